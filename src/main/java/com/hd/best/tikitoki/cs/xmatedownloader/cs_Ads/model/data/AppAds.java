/*
 * Ad-screen apps: a bottom_app list of AppAd and one TopApp under top_app.
 */
package com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads.model.data;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class AppAds {

    @SerializedName("bottom_app")
    private List<AppAd> bottomApp;

    @SerializedName("top_app")
    private TopApp topApp;

    /**
     * Null, not empty, when bottom_app is missing.
     */
    public List<AppAd> getBottomApp() {
        return bottomApp;
    }

    public TopApp getTopApp() {
        return topApp;
    }
}
