package com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads.api;

import com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads.model.AdDataResponse;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads.model.data.AdPayload;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Relative paths resolve against the ApiClient base URL. Every call posts one form field named
 * packagename. checkAdScreen and updateAppDownload share the AdDataResponse body type.
 */
public interface AdService {

    // checks whether the ad screen is active for the given package
    @FormUrlEncoded
    @POST("is_adscreen_active.php")
    Call<AdDataResponse> checkAdScreen(@Field("packagename") String packageName);

    // fetches the apps to show on the ad screen
    @FormUrlEncoded
    @POST("get_all_ads_service.php")
    Call<AdPayload> getAllAds(@Field("packagename") String packageName);

    // reports an app download for the given package
    @FormUrlEncoded
    @POST("update_app_download_service.php")
    Call<AdDataResponse> updateAppDownload(@Field("packagename") String packageName);
}
