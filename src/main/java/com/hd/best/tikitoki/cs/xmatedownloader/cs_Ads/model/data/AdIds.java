/*
 * Ad unit IDs from ad_data, one string per key: the g_ and f_ groups each give banner,
 * interstitial and native IDs, and only g_ adds a reward ID.
 */
package com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads.model.data;

import com.google.gson.annotations.SerializedName;

public class AdIds {

    @SerializedName("start_app_ad_id")
    private String startAppAdId;

    @SerializedName("g_banner_ad_id")
    private String gBannerAdId;

    /**
     * Gson matches this key exactly, so it must keep the server's spelling or the field stays
     * null.
     */
    @SerializedName("g_interstial_ad_id")
    private String gInterstialAdId;

    @SerializedName("g_native_ad_id")
    private String gNativeAdId;

    @SerializedName("g_reward_ad_id")
    private String gRewardAdId;

    @SerializedName("f_banner_ad_id")
    private String fBannerAdId;

    @SerializedName("f_interstial_ad_id")
    private String fInterstialAdId;

    @SerializedName("f_native_ad_id")
    private String fNativeAdId;


    /**
     * Gson writes the fields directly, so renaming a getter leaves parsing unchanged.
     */
    public String getStartAppAdId() {
        return startAppAdId;
    }

    public String getGBannerAdId() {
        return gBannerAdId;
    }

    public String getGInterstialAdId() {
        return gInterstialAdId;
    }

    public String getGNativeAdId() {
        return gNativeAdId;
    }

    public String getGRewardAdId() {
        return gRewardAdId;
    }

    public String getFBannerAdId() {
        return fBannerAdId;
    }

    public String getFInterstialAdId() {
        return fInterstialAdId;
    }

    public String getFNativeAdId() {
        return fNativeAdId;
    }
}
