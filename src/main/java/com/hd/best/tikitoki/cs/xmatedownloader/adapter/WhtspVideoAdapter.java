/*
 * Binds video thumbnails the same way as the other video grid, keeping the play marker visible and
 * loading each list string with Glide. A tap sends the tapped item's string under "url" and the
 * saved flag to a separate player activity. Unlike the other two adapters, it sets no custom
 * transition after launching, so the platform's default animation is used.
 */
package com.hd.best.tikitoki.cs.xmatedownloader.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.hd.best.tikitoki.cs.xmatedownloader.R;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity.CS_WhtspVideoPlay;

import java.util.ArrayList;

public class WhtspVideoAdapter extends BaseAdapter {
    private ArrayList<String> items;
    public Activity activity;
    boolean saved;

    public WhtspVideoAdapter(Activity activity, ArrayList<String> items, boolean saved) {
        this.activity = activity;
        this.items = items;
        this.saved = saved;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses a recycled cell when one is passed in. The image, listener and marker are reset on
     * every call.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.csraw_image, parent, false);
        }
        ImageView img_story = (ImageView) convertView.findViewById(R.id.img_story);
        ImageView img_video = (ImageView) convertView.findViewById(R.id.img_video);
        Glide.with(activity.getApplicationContext()).load(items.get(position)).into(img_story);
        img_story.setOnClickListener(new ItemClickListener(position));
        img_video.setVisibility(View.VISIBLE);
        return convertView;
    }

    private class ItemClickListener implements View.OnClickListener {
        int position;

        ItemClickListener(int position) {
            this.position = position;
        }

        public void onClick(View v) {
            Bundle bundlee = new Bundle();
            // Only the single tapped item is passed, looked up by the index stored when the cell
            // was bound.
            bundlee.putString("url", items.get(position));
            bundlee.putBoolean("issaved", saved);
            Intent i = new Intent(activity.getApplicationContext(), CS_WhtspVideoPlay.class);
            i.putExtras(bundlee);
            // The application context can start an activity only with this flag.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.getApplicationContext().startActivity(i);
        }
    }
}
