/*
 * Fills a grid of image thumbnails from a list of path or URL strings, with Glide loading each
 * string into a recycled cell and the cell's video marker hidden. Tapping a thumbnail opens the
 * full-screen slide viewer and hands it the whole list, the tapped index and the saved flag, so
 * the viewer can start at that item. The list is held by reference, so later changes to it show up
 * both in getCount and in what the viewer receives.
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
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity.CS_ImageWhatsSliding;

import java.util.ArrayList;

public class ImageThumbAdapter extends BaseAdapter {
    public Activity activity;
    private ArrayList<String> items;
    boolean saved;

    public ImageThumbAdapter(Activity activity, ArrayList<String> items, boolean saved) {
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
     * The cell layout is inflated only when the list has no recycled cell to pass in. A recycled
     * cell still holds the previous image and click listener, so both are replaced on every call.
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
        // The same cell layout also carries a video marker, so this image-only grid hides it on
        // every bind.
        img_video.setVisibility(View.GONE);
        return convertView;
    }

    private class ItemClickListener implements View.OnClickListener {
        int position;

        /**
         * The index is captured when the cell is bound, so a tap reports the item the cell showed
         * at that time.
         */
        ItemClickListener(int position) {
            this.position = position;
        }

        public void onClick(View v) {
            Bundle bundlee = new Bundle();
            bundlee.putStringArrayList("images", items);
            bundlee.putInt("position", position);
            bundlee.putBoolean("issaved", saved);
            Intent i = new Intent(activity.getApplicationContext(), CS_ImageWhatsSliding.class);
            i.putExtras(bundlee);
            // Starting an activity from a context that is not an Activity requires this flag.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.getApplicationContext().startActivity(i);
            // This comes right after startActivity so the slide-in animation applies to this
            // launch.
            activity.overridePendingTransition(R.anim.left_in_anim, R.anim.left_out_anim);
        }
    }
}
