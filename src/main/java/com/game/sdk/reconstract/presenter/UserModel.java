/*
 * Lazily created, synchronized singleton holding the signed-in user; getUser returns null until
 * setUser is called, and setUser(null) clears it.
 */
package com.game.sdk.reconstract.presenter;

import com.game.sdk.reconstract.model.User;

// 当前登录的用户
public class UserModel {
    private static UserModel instance;
    private User user;

    private UserModel() {

    }

    public static synchronized UserModel getInstance() {
        if (instance == null) {
            instance = new UserModel();
        }
        return instance;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
