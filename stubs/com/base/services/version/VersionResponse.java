// Stand-in for the maker's version service: the latest version as the service reports it.
package com.base.services.version;

public class VersionResponse {
    private final int versionCode;
    private final String versionName;
    private final String downloadUrl;
    private final int forceFlag;
    private final String changeLog;
    private final String dialogConfig;

    VersionResponse(int versionCode, String versionName, String downloadUrl, int forceFlag, String changeLog,
                    String dialogConfig) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.downloadUrl = downloadUrl;
        this.forceFlag = forceFlag;
        this.changeLog = changeLog;
        this.dialogConfig = dialogConfig;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getForceFlag() {
        return forceFlag;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public boolean hasDialogConfig() {
        return dialogConfig != null;
    }

    public String getDialogConfig() {
        return dialogConfig;
    }
}
