// Stand-in for the maker's version service: the latest version as the service reports it.
package com.base.services.version;

public class VersionResponse {
    private final int versionCode;
    private final String versionName;

    VersionResponse(int versionCode, String versionName) {
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return null;
    }

    public int getForceFlag() {
        return 0;
    }

    public String getChangeLog() {
        return "";
    }

    public boolean hasDialogConfig() {
        return false;
    }

    public String getDialogConfig() {
        return null;
    }
}
