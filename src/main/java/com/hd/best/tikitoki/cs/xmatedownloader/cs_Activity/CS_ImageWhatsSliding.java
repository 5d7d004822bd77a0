/*
 * Shows a swipeable full-screen gallery of image files whose paths, start position and a saved
 * flag arrive as intent extras, and lets the user save, share or send the image on screen.
 * onCreate reads the extras before initViews, which hands the path list to ImagePagerAdapter and
 * sets the first page and the "n/total" counter; setListeners then attaches the three button
 * handlers. currentPosition, updated by PageChangeListener, is the shared state every button reads
 * to pick its path. Saving runs createSaveFile to reserve a target in a folder named after the
 * app, then copyFile to fill it and notify the media store.
 */
package com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.hd.best.tikitoki.cs.xmatedownloader.R;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Other.CS_TouchImageView;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Other.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class CS_ImageWhatsSliding extends AppCompatActivity {

    ViewPager viewPager;
    ImagePagerAdapter adapter;
    Toolbar toolbar;
    TextView downloadText;
    TextView shareText;
    TextView repostText;
    TextView pageNumberText;
    public String currentImageUrl;
    private ArrayList<String> imagePaths = new ArrayList<String>();
    boolean savedFlag = false;
    int currentPosition = 0;

    /**
     * Must run after the extras are read, because the adapter, the starting page and the counter
     * all use imagePaths and currentPosition as they stand at this point.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        downloadText = (TextView) findViewById(R.id.txt_download);
        shareText = (TextView) findViewById(R.id.txt_share);
        repostText = (TextView) findViewById(R.id.txt_repost);
        pageNumberText = (TextView) findViewById(R.id.txt_page_number);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new ImagePagerAdapter(CS_ImageWhatsSliding.this, imagePaths);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPosition);
        // The counter is 1-based while positions are 0-based: position 0 of 3 images reads "1/3".
        pageNumberText.setText(String.valueOf(currentPosition + 1) + "/" + String.valueOf(imagePaths.size()));
        viewPager.addOnPageChangeListener(new PageChangeListener());
        // false keeps the normal page drawing order; the transformer only rotates each page.
        viewPager.setPageTransformer(false, new RotatePageTransformer());
    }

    /**
     * Called after initViews, since it attaches handlers to the views found there.
     */
    private void setListeners() {
        downloadText.setOnClickListener(new SaveClickListener());
        shareText.setOnClickListener(new ShareListener());
        repostText.setOnClickListener(new ShareWhatsappListener());
    }

    /**
     * Returns a target file for the given source path, or null when a file with the same name is
     * already there, which the save button treats as already saved. The name is everything after
     * the last "/": "/x/y/img.jpg" gives "img.jpg", and a path without "/" is used whole because
     * lastIndexOf returns -1. With external storage mounted the file goes in an app-named folder
     * at the storage root and is created empty here; otherwise it goes under the app's private
     * files directory, where only the parent directories are made.
     */
    public File createSaveFile(String path) throws IOException {
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        File file;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File foldername = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
            file = new File(foldername.getAbsolutePath() + "/" + fileName);
            if (!foldername.exists()) {
                // mkdir makes only this one level, which is enough because its parent is the
                // storage root.
                foldername.mkdir();
            }
            if (file.exists())//file exists
            {
                file = null;
            } else {
                // Creating the empty file here means a second tap on the same image finds it and
                // gets null.
                file.createNewFile();
            }

        } else {
            file = new File(getFilesDir(), getString(R.string.app_name) + "/" + fileName);
            if (file.exists()) {
                file = null;
            } else {
                file.getParentFile().mkdirs();
            }
        }
        return file;
    }

    /**
     * Copies src into dst, then reports the save and asks the media scanner to pick up dst. Any
     * failure deletes dst, so a later save is not taken as done, and reports the error instead.
     */
    public void copyFile(File src, File dst) {
        try {
            InputStream in = new FileInputStream(src);
            OutputStream out = null;
            try {
                // Opening the output stream creates or truncates dst; a failure here leaves
                // nothing to copy into.
                out = new FileOutputStream(dst);
            } catch (FileNotFoundException ex) {
                Log.e("tag", ex.getMessage());
                AppUtils.showToast(CS_ImageWhatsSliding.this, "Error while saving", Toast.LENGTH_LONG);
                dst.delete();
                // Before KitKat the media-mounted broadcast asks for a rescan; from KitKat on the
                // scanner connection is used instead, because apps may no longer send that
                // broadcast.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(dst)));
                } else {
                    MediaScannerConnection.scanFile(CS_ImageWhatsSliding.this, new String[]{dst.getAbsolutePath()}, null, new MediaScanListener());
                }
                return;
            } catch (Exception ex) {
                Log.e("tag", ex.getMessage());
                AppUtils.showToast(CS_ImageWhatsSliding.this, "Error while saving", Toast.LENGTH_LONG);
                dst.delete();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    MediaScannerConnection.scanFile(CS_ImageWhatsSliding.this, new String[]{dst.getAbsolutePath()}, null, new MediaScanListener());
                } else {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(dst)));
                }
                if (AppUtils.isShowing) {
                    return;
                }
            }
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read fills up to 1024 bytes and returns -1 at end of stream; writing only len
                // bytes keeps the last partial chunk exact, so a 2500-byte file goes out as 1024,
                // 1024 and 452 bytes.
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                in.close();
                try {
                    out.flush();
                    out.close();
                } catch (FileNotFoundException ex) {
                    Log.e("tag", ex.getMessage());
                    AppUtils.showToast(CS_ImageWhatsSliding.this, "Error while saving", Toast.LENGTH_LONG);
                    dst.delete();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(dst)));
                    } else {
                        MediaScannerConnection.scanFile(CS_ImageWhatsSliding.this, new String[]{dst.getAbsolutePath()}, null, new MediaScanListener());
                    }
                    return;
                } catch (Exception ex) {
                    Log.e("tag", ex.getMessage());
                    AppUtils.showToast(CS_ImageWhatsSliding.this, "Error while saving", Toast.LENGTH_LONG);
                    dst.delete();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        MediaScannerConnection.scanFile(CS_ImageWhatsSliding.this, new String[]{dst.getAbsolutePath()}, null, new MediaScanListener());
                    } else {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(dst)));
                    }
                    if (AppUtils.isShowing) {
                        return;
                    }
                }
            } catch (FileNotFoundException ex) {
                Log.e("tag", ex.getMessage());
                AppUtils.showToast(CS_ImageWhatsSliding.this, "Error while saving", Toast.LENGTH_LONG);
                dst.delete();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(dst)));
                } else {
                    MediaScannerConnection.scanFile(CS_ImageWhatsSliding.this, new String[]{dst.getAbsolutePath()}, null, new MediaScanListener());
                }
                return;
            } catch (Exception ex) {
                Log.e("tag", ex.getMessage());
                AppUtils.showToast(CS_ImageWhatsSliding.this, "Error while saving", Toast.LENGTH_LONG);
                dst.delete();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    MediaScannerConnection.scanFile(CS_ImageWhatsSliding.this, new String[]{dst.getAbsolutePath()}, null, new MediaScanListener());
                } else {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(dst)));
                }
                if (AppUtils.isShowing) {
                    return;
                }
            }
        } catch (FileNotFoundException ex) {
            Log.e("tag", ex.getMessage());
            AppUtils.showToast(CS_ImageWhatsSliding.this, "Error while saving", Toast.LENGTH_LONG);
            dst.delete();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(dst)));
            } else {
                MediaScannerConnection.scanFile(CS_ImageWhatsSliding.this, new String[]{dst.getAbsolutePath()}, null, new MediaScanListener());
            }
            return;
        } catch (Exception ex) {
            Log.e("tag", ex.getMessage());
            AppUtils.showToast(CS_ImageWhatsSliding.this, "Error while saving", Toast.LENGTH_LONG);
            dst.delete();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(CS_ImageWhatsSliding.this, new String[]{dst.getAbsolutePath()}, null, new MediaScanListener());
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(dst)));
            }
            if (AppUtils.isShowing) {
                return;
            }
        }
        // Report the save and make the copy visible to the media scanner
        AppUtils.showToast(CS_ImageWhatsSliding.this, "Saved Successfully", Toast.LENGTH_LONG);
        // Same version split as the error paths: the scanner connection from KitKat on, the
        // broadcast before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(CS_ImageWhatsSliding.this, new String[]{dst.getAbsolutePath()}, null, new MediaScanListener());
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(dst)));
        }
    }

    /**
     * finish runs before the superclass handler and the transition override follows both, so the
     * right-side animations apply to this activity's exit; any exception from the override is
     * ignored.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
        try {
            overridePendingTransition(R.anim.right_in_anim, R.anim.right_out_anim);
        } catch (Exception ex) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs_imageview_whats);
        // Without extras the fields keep their defaults: position 0, an empty path list and
        // savedFlag false.
        if (getIntent().getExtras() != null) {
            currentPosition = getIntent().getIntExtra("position", 0);
            imagePaths = getIntent().getStringArrayListExtra("images");
            savedFlag = getIntent().getBooleanExtra("issaved", false);
        }
        initViews();
        setListeners();
    }

    /**
     * The toolbar's up arrow goes through onBackPressed, so it closes with the same transition as
     * the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnFlag;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                returnFlag = true;
                break;
            default:
                returnFlag = super.onOptionsItemSelected(item);
                break;
        }
        return returnFlag;
    }

    /**
     * Builds one CS_TouchImageView page per path, loading each file through Glide as the pager
     * asks for that page.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        private Context context;
        ArrayList<String> imagePaths;
        CS_TouchImageView imageView;

        public ImagePagerAdapter(Context context, ArrayList<String> imagePaths) {
            this.context = context;
            this.imagePaths = imagePaths;
        }

        @Override
        public int getCount() {
            // Counts the activity's list rather than the adapter's own field, so the pager follows
            // whatever list the activity holds.
            return CS_ImageWhatsSliding.this.imagePaths.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager discard and rebuild every page whenever
            // notifyDataSetChanged is called, instead of keeping existing views.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.custom_imageview, container, false);
            container.addView(view);
            imageView = (CS_TouchImageView) view.findViewById(R.id.full_image);
            // The pager also builds neighbouring pages ahead of a swipe, so currentImageUrl holds
            // the last page built, which can differ from the page on screen; the buttons use
            // currentPosition instead.
            currentImageUrl = CS_ImageWhatsSliding.this.imagePaths.get(position);
            Glide.with(context).load(currentImageUrl).into(imageView);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The inflated view is itself the key returned from instantiateItem, so an identity
            // comparison is enough.
            return view == object;
        }
    }

    private class RotatePageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            // position is the page's offset from the centre in page widths: the centred page (0)
            // stays flat, a page at -1 turns 30 degrees and one at 0.5 turns -15 degrees about the
            // vertical axis.
            page.setRotationY(position * -30);
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the shared index that the save and share buttons read, and refreshes the
            // counter.
            currentPosition = position;
            pageNumberText.setText(String.valueOf(currentPosition + 1) + "/" + String.valueOf(imagePaths.size()));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // A null result means a file with this name is already in the save folder. An
                // IOException from creating the file is reported as a failed save.
                File saveFile = createSaveFile(CS_ImageWhatsSliding.this.imagePaths.get(currentPosition));
                // The path that names the target is also the file copied from, so the saved copy
                // keeps the source's file name.
                File sourceFile = new File(imagePaths.get(currentPosition));
                if (saveFile == null) {
                    AppUtils.showToast(CS_ImageWhatsSliding.this, "Story Already Saved !", Toast.LENGTH_LONG);

                } else {
                    copyFile(sourceFile, saveFile);
                }

            } catch (IOException e) {
                e.printStackTrace();
                AppUtils.showToast(CS_ImageWhatsSliding.this, "Error while saving", Toast.LENGTH_LONG);
            }
        }
    }

    private class ShareListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The content URI is built even for a missing file, but the chooser opens only when
            // the file exists.
            File shareFile = new File(imagePaths.get(currentPosition));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpg");
            // The authority must match a FileProvider declared for this app; the read-grant flag
            // lets the chosen app open the content URI.
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(CS_ImageWhatsSliding.this, getApplicationContext().getPackageName() + ".com.hd.best.tikitoki.cs.xmatedownloader.provider", shareFile));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (shareFile.exists()) {
                startActivity(Intent.createChooser(shareIntent, "Share"));
            } else {
                AppUtils.showToast(CS_ImageWhatsSliding.this, "Error while sharing", Toast.LENGTH_LONG);
            }

        }
    }

    private class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Logs the path only; the URI the scanner assigned is not used.
            Log.e("ExternalStorage", "Scanned " + path + ":");
        }
    }

    private class ShareWhatsappListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Uri imageUri = FileProvider.getUriForFile(CS_ImageWhatsSliding.this, getApplicationContext().getPackageName() + ".com.hd.best.tikitoki.cs.xmatedownloader.provider",
                    new File(imagePaths.get(currentPosition)));
            if (imageUri != null) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.setType("image/*");
                // setPackage limits the intent to the com.whatsapp package, so the chooser lists
                // only that app's targets; the type is the wildcard image type, unlike the jpg
                // type in ShareListener.
                intent.setPackage("com.whatsapp");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share this story to Whatsapp.."));
            }
        }
    }
}
