/*
 * Holds the data object's ad-screen flag, ad unit IDs and featured app; Gson leaves a field null
 * when its key is absent.
 */
package com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads.model;

import com.google.gson.annotations.SerializedName;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads.model.data.AdIds;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads.model.data.TopApp;

public class AdResponse {

    /**
     * Raw string from the server; callers interpret it.
     */
    @SerializedName("is_ad_screen")
    private String isAdScreen;

    @SerializedName("ad_data")
    private AdIds adData;

    @SerializedName("app_info")
    private TopApp appInfo;

    public String getIsAdScreen() {
        return isAdScreen;
    }

    public AdIds getAdData() {
        return adData;
    }

    public TopApp getAppInfo() {
        return appInfo;
    }
}
