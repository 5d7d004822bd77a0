/*
 * Binds a list of app ads into RecyclerView rows, one row per item, using a row layout chosen by
 * the caller. onCreateViewHolder inflates that layout and wraps it in an AdViewHolder that looks
 * up the container, name, downloads and icon views. onBindViewHolder casts the holder back and
 * passes it to bindAd. bindAd loads the icon with Picasso, fills the texts and makes the row open
 * that app's market listing through the stored context.
 */
package com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hd.best.tikitoki.cs.xmatedownloader.R;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads.model.data.AppAd;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Extends the raw RecyclerView.Adapter, so holders arrive typed as the base class and must be cast
 * in onBindViewHolder.
 */
public class AdListAdapter extends RecyclerView.Adapter {

    private List<AppAd> ads;
    private int layoutId;
    private Context context;

    /**
     * The adapter keeps the caller's list reference, and the row count follows its size. The
     * layout must contain the four ids that AdViewHolder looks up.
     */
    public AdListAdapter(List<AppAd> ads, int layoutId, Context context) {
        this.ads = ads;
        this.layoutId = layoutId;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return ads.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAdViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        AdListAdapter.AdViewHolder adViewHolder = (AdListAdapter.AdViewHolder) holder;
        bindAd(adViewHolder, position);
    }

    public void bindAd(AdListAdapter.AdViewHolder adViewHolder, @SuppressLint("RecyclerView") final int position) {
        Picasso.get().load(this.ads.get(position).getAppIcon()).into(adViewHolder.image);
        adViewHolder.downloadsText.setText(ads.get(position).getAppDownload());
        adViewHolder.nameText.setText(ads.get(position).getAppName());
        // The listener captures the position given at bind time; when a recycled holder is bound
        // again, its listener is replaced.
        adViewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ads.get(position).getPackageName())));
            }
        });
    }

    public AdListAdapter.AdViewHolder createAdViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself. The parent is still
        // passed so that the row's layout params are resolved against it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(this.layoutId, parent, false);
        return new AdListAdapter.AdViewHolder(itemView);
    }

    static class AdViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mainLayout;
        TextView nameText, downloadsText;
        ImageView image;

        AdViewHolder(View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.single_main_layout);
            nameText = itemView.findViewById(R.id.tv_app_name_single);
            downloadsText = itemView.findViewById(R.id.tv_app_downloads_single);
            image = itemView.findViewById(R.id.img_single);
        }

    }
}
