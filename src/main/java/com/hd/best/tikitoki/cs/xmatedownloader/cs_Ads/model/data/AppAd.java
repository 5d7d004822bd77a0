/*
 * One entry of the bottom_app list, holding four strings that TopApp also reads.
 */
package com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads.model.data;

import com.google.gson.annotations.SerializedName;

/**
 * Lacks rating, category, version and size; Gson skips such keys when an entry carries them.
 */
public class AppAd {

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
