/*
 * Holds one server version response: code, name, download link, force flag, change log and an
 * optional dialog config, stamped with the time it was built. isCacheValid ages that stamp against
 * seven days. VersionDialogConfig parses the dialog config's JSON string into a title, mode, show
 * limit and banner list.
 */
package com.hd.wallpaper.backgrounds.version;

import android.text.TextUtils;

import com.base.services.version.VersionResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <br>Description: 版本更新信息
 */

public class VersionInfo {
    /**
     * Package-private so VersionChecker compares it directly; -1 only until the constructor
     * assigns the response's code.
     */
    int latestVersionCode = -1;
    private String changeLog;
    private String versionName = null;
    private String downloadUrl = null;
    private int forceFlag;
    private VersionDialogConfig dialogConfig;
    /**
     * Creation time, the start of the seven-day validity window.
     */
    private long fetchTime = System.currentTimeMillis();

    VersionInfo(VersionResponse body) {
        this.latestVersionCode = body.getVersionCode();
        this.versionName = body.getVersionName();
        this.downloadUrl = body.getDownloadUrl();
        this.forceFlag = body.getForceFlag();
        this.changeLog = body.getChangeLog();
        if (body.hasDialogConfig()) {
            dialogConfig = new VersionDialogConfig(body.getDialogConfig());
        }
    }

    public int getLatestVersionCode() {
        return latestVersionCode;
    }

    public boolean isCacheValid() {
        // The window is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
        return System.currentTimeMillis() - fetchTime < 7 * 24 * 60 * 60 * 1000L;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isForceUpdate() {
        // Only a flag of exactly 1 means forced; 0, 2 or any other value does not.
        return forceFlag == 1;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public VersionDialogConfig getDialogConfig() {
        return dialogConfig;
    }


    public static class VersionDialogConfig {
        public String title;
        public int autoDialogMode;
        public int dialogLimit;
        public List<String> banners;

        VersionDialogConfig(String rawStr) {
            // 去掉转义用的反斜杠后再解析
            rawStr = rawStr.replace("\\", "");

            try {
                JSONObject jsonObject = new JSONObject(rawStr);
                this.title = jsonObject.optString("title");

                this.autoDialogMode = jsonObject.optInt("Auto_dialog");

                // A missing Dialog_limit gives 3; a missing Auto_dialog gives 0 and a missing
                // title gives an empty string.
                this.dialogLimit = jsonObject.optInt("Dialog_limit", 3);

                banners = new ArrayList<>();
                // The key count bounds the search. With title, Auto_dialog, Dialog_limit, Banner1
                // and Banner2 there are five keys, so Banner1 to Banner5 are tried and only the
                // non-empty two are kept.
                int bannerCount = jsonObject.length();
                for (int i = 1; i <= bannerCount; i++) {
                    String bannerUrl = jsonObject.optString("Banner" + i);
                    if (!TextUtils.isEmpty(bannerUrl)) {
                        banners.add(bannerUrl);
                    }
                }
            } catch (Exception e) {
                // A parse failure is only printed; fields set before it keep their values, and
                // banners stays null if the JSON itself fails to parse.
                e.printStackTrace();
            }
        }

    }

}
