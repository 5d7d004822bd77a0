/*
 * Body of getAllAds; Gson maps its data object into AppAds, null if absent.
 */
package com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads.model.data;

import com.google.gson.annotations.SerializedName;

public class AdPayload {

    @SerializedName("data")
    private AppAds data;

    public AppAds getData() {
        return data;
    }
}
