/*
 * Body of checkAdScreen and updateAppDownload; Gson maps its data object into AdResponse.
 */
package com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads.model;

import com.google.gson.annotations.SerializedName;

public class AdDataResponse {

    @SerializedName("data")
    private AdResponse data;

    public AdResponse getData() {
        return data;
    }
}
