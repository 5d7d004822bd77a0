package com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads.model.data;

import com.google.gson.annotations.SerializedName;

/**
 * The single top_app entry. It has the same keys as AppAd, so a key change must be made in both
 * classes.
 */
public class TopApp {

    @SerializedName("app_download")
    private String appDownload;

    @SerializedName("app_icon")
    private String appIcon;

    @SerializedName("app_name")
    private String appName;

    @SerializedName("package_name")
    private String packageName;

    public String getAppDownload() {
        return appDownload;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }
}
