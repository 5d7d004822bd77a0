/*
 * Plays a local video whose path arrives in the "url" intent extra, restarting it each time it
 * ends, and offers three actions on that same file: save a copy, share it through a chooser, or
 * share it to WhatsApp. onCreate reads the extras first, then setupViews hands the path to the
 * VideoView, then setupListeners wires the buttons, so the path must be set before either runs.
 * Saving is two-step: createSaveFile picks the destination and returns null to mean a copy already
 * exists, and only a non-null result reaches copyFile, which streams the bytes and asks the media
 * scanner to index the result.
 */
package com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.hd.best.tikitoki.cs.xmatedownloader.R;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Other.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CS_WhtspVideoPlay extends AppCompatActivity {

    /**
     * Despite its name this is treated everywhere as a filesystem path: playback, saving and both
     * share actions each wrap or pass it directly, and it stays null when the intent carries no
     * extras.
     */
    public String videoUrl;
    VideoView videoView;
    TextView downloadButton, shareButton, repostButton;
    /**
     * Taken from the "issaved" extra and false when that extra or all extras are absent.
     */
    boolean saved = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs_video_whats);
        if (getIntent().getExtras() != null) {
            videoUrl = getIntent().getStringExtra("url");
            saved = getIntent().getBooleanExtra("issaved", false);
        }
        // Order matters: setupViews reads videoUrl, and setupListeners attaches to button fields
        // that setupViews looks up.
        setupViews();
        setupListeners();
    }

    private void setupViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.app_bar));
        // getSupportActionBar returns the toolbar installed on the line above, which also shows
        // the up arrow handled in onOptionsItemSelected.
        getSupportActionBar().setTitle("Status Downloader");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        downloadButton = (TextView) findViewById(R.id.txt_download);
        shareButton = (TextView) findViewById(R.id.txt_share);
        repostButton = (TextView) findViewById(R.id.txt_repost);
        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setVideoPath(videoUrl);
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        // The completion listener restarts the same view, so playback loops until the activity is
        // left.
        videoView.setOnCompletionListener(new VideoReplayListener());
        videoView.start();
    }

    private void setupListeners() {
        downloadButton.setOnClickListener(new SaveClickListener());
        shareButton.setOnClickListener(new ShareClickListener());
        repostButton.setOnClickListener(new ShareWhatsAppClickListener());
    }

    // Returns the destination for a saved copy, or null if one already exists.
    public File createSaveFile(String path) throws IOException {
        File saveFile = null;
        // Keeps only the last path segment, e.g. "/a/b/clip.mp4" gives "clip.mp4"; a path with no
        // slash gives lastIndexOf -1 and so the whole string.
        String fileName = path.substring(path.lastIndexOf("/") + 1);

        // With external storage mounted the copy goes to a folder named after the app at the
        // storage root, otherwise to the same folder name under app-private files.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File saveDir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
            saveFile = new File(saveDir.getAbsolutePath() + "/" + fileName);
            if (!saveDir.exists()) {
                // mkdir makes only the last directory; if it fails, createNewFile below throws
                // IOException, which SaveClickListener catches and reports.
                saveDir.mkdir();
            }
            if (saveFile.exists()) {
                saveFile = null;
            } else {
                // Creating the empty file here means a second tap finds it and gets null, even
                // before any bytes are copied.
                saveFile.createNewFile();
            }
        } else {
            saveFile = new File(getFilesDir(), getString(R.string.app_name) + "/" + fileName);
            if (saveFile.exists()) {
                saveFile = null;
            } else {
                // In this branch the file itself is not created, only its parent directories; the
                // FileOutputStream in copyFile creates it.
                saveFile.getParentFile().mkdirs();
            }
        }
        return saveFile;
    }

    /**
     * Streams sourceFile into destFile, then hands destFile to the media scanner so media apps can
     * list the new copy. Any failure deletes destFile, so a later save is not taken as done, and
     * reports the error once.
     */
    public void copyFile(File sourceFile, File destFile) {
        // Declared outside the try so the copy loop after the nested try can use both streams.
        InputStream fileInputStream = null;
        OutputStream fileOutputStream = null;
        try {
            fileInputStream = new FileInputStream(sourceFile);
            // The nested try separates a failure to open the destination from a failure to open
            // the source, which falls to the outer catches.
            try {
                fileOutputStream = new FileOutputStream(destFile);
            } catch (FileNotFoundException e) {
                Log.e("tag", e.getMessage());
                AppUtils.showToast(this, "Error while saving", Toast.LENGTH_LONG);
                destFile.delete();

                // Before KitKat the scanner is triggered by a media-mounted broadcast for the file
                // URI; from KitKat on scanFile is called directly. The generic catches test the
                // version the other way round but reach the same choice.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(destFile)));
                } else {
                    MediaScannerConnection.scanFile(this, new String[]{destFile.getAbsolutePath()} /*filePaths*/, null /*mimeTypes*/,
                            new MediaScanCallback());
                }
                return;
            } catch (Exception ex) {
                Log.e("tag", ex.getMessage());
                AppUtils.showToast(this, "Error while saving", Toast.LENGTH_LONG);
                destFile.delete();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    MediaScannerConnection.scanFile(this, new String[]{destFile.getAbsolutePath()} /*filePaths*/, null /*mimeTypes*/,
                            new MediaScanCallback());
                } else {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(destFile)));
                }
                return;
            }

            // Copies in 1024-byte chunks and writes only the bytes read, e.g. a 2500-byte file is
            // read as 1024, 1024 and 452 bytes until read returns -1.
            byte[] buffer = new byte[1024];
            int length;

            while ((length = fileInputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, length);
            }
            fileInputStream.close();

            // Flush and close get their own try so an error while pushing out the last bytes still
            // deletes the partial copy.
            try {
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (FileNotFoundException e) {
                Log.e("tag", e.getMessage());
                AppUtils.showToast(this, "Error while saving", Toast.LENGTH_LONG);
                destFile.delete();

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(destFile)));
                } else {
                    MediaScannerConnection.scanFile(this, new String[]{destFile.getAbsolutePath()} /*filePaths*/, null /*mimeTypes*/,
                            new MediaScanCallback());
                }
                return;
            } catch (Exception ex) {
                Log.e("tag", ex.getMessage());
                AppUtils.showToast(this, "Error while saving", Toast.LENGTH_LONG);
                destFile.delete();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    MediaScannerConnection.scanFile(this, new String[]{destFile.getAbsolutePath()} /*filePaths*/, null /*mimeTypes*/,
                            new MediaScanCallback());
                } else {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(destFile)));
                }
                return;
            }
        } catch (FileNotFoundException ex) {
            Log.e("tag", ex.getMessage());
            AppUtils.showToast(this, "Error while saving", Toast.LENGTH_LONG);
            destFile.delete();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(destFile)));
            } else {
                MediaScannerConnection.scanFile(this, new String[]{destFile.getAbsolutePath()} /*filePaths*/, null /*mimeTypes*/,
                        new MediaScanCallback());
            }
            return;
        } catch (Exception ex) {
            Log.e("tag", ex.getMessage());
            AppUtils.showToast(this, "Error while saving", Toast.LENGTH_LONG);
            destFile.delete();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(this, new String[]{destFile.getAbsolutePath()} /*filePaths*/, null /*mimeTypes*/,
                        new MediaScanCallback());
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(destFile)));
            }
            return;
        }
        // Reached only when no catch above returned, so success is reported at most once and after
        // the output is closed.
        AppUtils.showToast(this, "Saved Successfully", Toast.LENGTH_LONG);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(this, new String[]{destFile.getAbsolutePath()} /*filePaths*/, null /*mimeTypes*/,
                    new MediaScanCallback());
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(destFile)));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // Runs after super.onBackPressed has started finishing the activity; any exception
            // here is dropped so leaving the screen is not affected.
            overridePendingTransition(R.anim.right_in_anim, R.anim.right_out_anim);
        } catch (Exception e) {

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                ret = true;
                // The toolbar up arrow goes through onBackPressed so it finishes the screen with
                // the same exit animation.
                onBackPressed();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // An IOException from createSaveFile, such as a failed createNewFile, is handled
                // here; copyFile reports its own errors and never throws.
                File saveFile = createSaveFile(videoUrl);
                File sourceFile = new File(videoUrl);
                if (saveFile == null) {
                    AppUtils.showToast(CS_WhtspVideoPlay.this, "Story Already Saved !", Toast.LENGTH_LONG);
                } else {
                    copyFile(sourceFile, saveFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
                AppUtils.showToast(CS_WhtspVideoPlay.this, "Error while saving", Toast.LENGTH_LONG);
            }
        }
    }

    private class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // The authority must match a FileProvider declared by the app and the file must lie
            // under one of its configured paths, otherwise getUriForFile throws
            // IllegalArgumentException.
            Uri videoURI = FileProvider.getUriForFile(CS_WhtspVideoPlay.this, getApplicationContext().getPackageName() + ".com.hd.best.tikitoki.cs.xmatedownloader.provider", new File(videoUrl));
            if (videoURI != null) {
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
                // The read grant lets the receiving app open the content URI without storage
                // permission of its own.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share cs_waVideoPlay"));
            }
        }
    }

    private class ShareWhatsAppClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Uri videoURI = FileProvider.getUriForFile(CS_WhtspVideoPlay.this, getApplicationContext().getPackageName() + ".com.hd.best.tikitoki.cs.xmatedownloader.provider", new File(videoUrl));
            if (videoURI != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
                shareIntent.setType("video/*");
                // Limits the send intent to the WhatsApp package, so the chooser offers only that
                // app instead of every video handler.
                shareIntent.setPackage("com.whatsapp");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share this story to Whatsapp.."));
            }
        }
    }

    private class VideoReplayListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            videoView.start();
        }
    }

    private class MediaScanCallback implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Only the path is logged; the content URI the scanner returns is not used.
            Log.e("ExternalStorage", "Scanned " + path + ":");
        }
    }
}
