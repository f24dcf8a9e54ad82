/*
 * Name and id pair, both set once in the constructor and only read afterwards.
 */
package com.game.sdk.reconstract.model;

public class User {
    private String name;
    private String id; // 身份证号

    public User(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
