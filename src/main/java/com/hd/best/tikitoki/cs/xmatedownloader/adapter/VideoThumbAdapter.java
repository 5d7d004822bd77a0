/*
 * Shows video thumbnails in a grid, with Glide loading each string in the list into a cell whose
 * play marker stays visible. A tap starts the video player with only the tapped item's string
 * under "url" and the saved flag, not the whole list. The binding and launch steps match the image
 * adapter and differ only in the marker and the extras passed.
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
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity.CS_PlayVideo;

import java.util.ArrayList;

public class VideoThumbAdapter extends BaseAdapter {
    private ArrayList<String> items;
    public Activity activity;
    boolean saved;

    public VideoThumbAdapter(Activity activity, ArrayList<String> items, boolean saved) {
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
     * Inflates only when no recycled cell is given. The thumbnail, listener and marker visibility
     * are set on every call, so a reused cell never keeps another item's state.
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
        // Set explicitly each time rather than relying on the layout's default visibility.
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
            // The player receives a single string, looked up by the index captured at bind time.
            bundlee.putString("url", items.get(position));
            bundlee.putBoolean("issaved", saved);
            Intent i = new Intent(activity.getApplicationContext(), CS_PlayVideo.class);
            i.putExtras(bundlee);
            // The application context is used to launch, and it needs this flag to start an
            // activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.getApplicationContext().startActivity(i);
            // Applied after the launch so the slide-in plays for the player opening.
            activity.overridePendingTransition(R.anim.left_in_anim, R.anim.left_out_anim);
        }
    }
}
