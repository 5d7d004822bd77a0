package com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads.model.data;

import com.google.gson.annotations.SerializedName;

/**
 * The single top_app entry, and the featured app under app_info. It has the keys of AppAd, so a
 * key change must be made in both classes, and four more that only the featured app fills.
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

    @SerializedName("rating")
    private String rating;

    @SerializedName("category")
    private String category;

    @SerializedName("version")
    private String version;

    @SerializedName("size")
    private String size;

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

    public String getRating() {
        return rating;
    }

    public String getCategory() {
        return category;
    }

    public String getVersion() {
        return version;
    }

    public String getSize() {
        return size;
    }
}
