/*
 * Holds one version-check result: the four strings are fixed at construction and only readable
 * after, while type stays public and writable. Platform.setVersionEntity is where the
 * download-screen tests hand one over.
 */
package com.game.sdk.reconstract.model;

public class NewVersionCheckResultEntity {
    private String download_url;
    private String sdk_version;
    private String version_code;
    private String version_name;
    public int type; // 1: 可选更新, 2: 强制更新

    public NewVersionCheckResultEntity(String download_url, String sdk_version, String version_code, String version_name, int type) {
        this.download_url = download_url;
        this.sdk_version = sdk_version;
        this.version_code = version_code;
        this.version_name = version_name;
        this.type = type;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getSdk_version() {
        return sdk_version;
    }

    public String getVersion_code() {
        return version_code;
    }

    public String getVersion_name() {
        return version_name;
    }
}
