/*
 * Plays one video file, given by path in the "url" extra, in a looping VideoView and lets the user
 * save, share or delete it. The "issaved" extra picks the mode: a saved video shows Delete, any
 * other shows Download. Saving runs createSavedFile, which picks a target or returns null when one
 * already exists, and then copyFile, which streams the bytes and refreshes the media store.
 * Deleting asks for confirmation, removes the file, rescans and closes the screen through
 * onBackPressed. Every action reads the shared videoUrl field, so onCreate has to set it before
 * initViews and the listeners run.
 */
package com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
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

public class CS_PlayVideo extends AppCompatActivity {

    /**
     * Local path of the video, read from the "url" extra and used as a File path for playing,
     * copying, sharing and deleting; it stays null when the intent has no extras.
     */
    public String videoUrl;
    /**
     * Set once in onCreate from the "issaved" extra and read by initViews to pick the buttons and
     * by onBackPressed.
     */
    boolean isSavedVideo = false;
    Toolbar toolbar;
    VideoView videoView;
    TextView downloadText, shareText, deleteText;

    /**
     * Must run after onCreate has read the extras, since the button visibility comes from
     * isSavedVideo and the video path from videoUrl.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        downloadText = (TextView) findViewById(R.id.txt_download);
        shareText = (TextView) findViewById(R.id.txt_share);
        deleteText = (TextView) findViewById(R.id.txt_delete);

        if (isSavedVideo) {
            deleteText.setVisibility(View.VISIBLE);
            downloadText.setVisibility(View.GONE);

        } else {
            deleteText.setVisibility(View.GONE);
            downloadText.setVisibility(View.VISIBLE);
        }

        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setVideoPath(videoUrl);

        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        // The completion listener restarts playback, so the video loops until the screen is left.
        videoView.setOnCompletionListener(new VideoCompletionListener());
        videoView.start();
        // The error listener returns true, which tells MediaPlayer the error is handled, so the
        // completion listener is not also called after a failure.
        videoView.setOnErrorListener(new VideoErrorListener());
    }

    /**
     * The views are assigned in initViews, so this has to run after it or the listeners would be
     * set on null fields.
     */
    private void setupListeners() {
        downloadText.setOnClickListener(new SaveClickListener());
        shareText.setOnClickListener(new ShareClickListener());
        deleteText.setOnClickListener(new DeleteClickListener());
    }

    /**
     * Only Yes leads to deletion; No just closes the dialog.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete");
        builder.setMessage("Are you sure you want to delete?");
        builder.setPositiveButton("Yes", new DeleteConfirmListener());
        builder.setNegativeButton("No", new DismissDialogListener());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The target name is the text after the last slash of videoUrl, so "dir/clip.mp4" gives
     * "clip.mp4", placed in a folder named after the app. Returns null when that target already
     * exists, which the save listener reads as already saved; an IOException from createNewFile
     * goes to the caller.
     */
    public File createSavedFile(String videoUrl) throws IOException {
        File file = null;
        String filename = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
        // With external storage mounted, the folder sits at the storage root and the empty target
        // is created here, before copyFile fills it.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File root = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
            file = new File(root.getAbsolutePath() + "/" + filename);
            // mkdir makes only this one level, which is enough because its parent is the storage
            // root.
            if (!root.exists()) {
                root.mkdir();
            }
            if (file.exists()) {
                file = null;
            } else {
                file.createNewFile();
            }
        } else {
            // Used when external storage is not mounted. The target then goes under the app's
            // private files folder; only its parent folders are made here, copyFile creates it.
            file = new File(getFilesDir(), getString(R.string.app_name) + "/" + filename);
            if (file.exists()) {
                file = null;
            } else {
                file.getParentFile().mkdirs();
            }
        }
        return file;
    }

    /**
     * Shown by the playback error listener; Ok only dismisses, so the user stays on this screen.
     */
    public void showErrorDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Video Error");
        builder.setMessage("Open Vigo app and watch full cs_videoPlayerVideo\nThis cs_videoPlayerVideo is not completely loaded");
        builder.setPositiveButton("Ok", new CloseErrorDialogListener());
        builder.create().show();
    }

    /**
     * A missing file, or one that cannot be deleted, only shows a toast. Otherwise playback is
     * paused, the media store is told, and the screen closes.
     */
    public void deleteVideo(File file) {
        if (file.exists() && file.delete()) {
            // Pauses only when the view exists and is playing; a stopped player is left alone.
            if (!(videoView == null || !(videoView.isPlaying()))) {
                videoView.pause();
            }
            scanDeletedFile(file);
        } else {
            AppUtils.showToast(this, "Problem occured while deleting", Toast.LENGTH_LONG);
        }
    }

    /**
     * Copies sourceFile into destFile, the target createSavedFile chose. Every outcome ends with a
     * media-store refresh: KitKat and later scan the single path, while older releases broadcast
     * ACTION_MEDIA_MOUNTED for it.
     */
    public void copyFile(File sourceFile, File destFile) {
        // A failed copy deletes destFile, so a later save is not taken as done, and reports the
        // error once; a finished copy shows the saved message. Each refreshes the media store.
        try {
            InputStream in = new FileInputStream(sourceFile);
            OutputStream out;
            try {
                // The output is opened on its own, so a failure here is handled before any bytes
                // are read.
                out = new FileOutputStream(destFile);
            } catch (FileNotFoundException e) {
                Log.e("tag", e.getMessage());
                AppUtils.showToast(this, "Error while saving", Toast.LENGTH_LONG);
                destFile.delete();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(destFile)));
                } else {
                    MediaScannerConnection.scanFile(this, new String[]{destFile.getAbsolutePath()}, null, new ScanCompletedListener());
                }
                return;
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
                AppUtils.showToast(this, "Error while saving", Toast.LENGTH_LONG);
                destFile.delete();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    MediaScannerConnection.scanFile(this, new String[]{destFile.getAbsolutePath()}, null, new ScanCompletedListener());
                } else {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(destFile)));
                }
                return;
            }
            // Copies in 1024-byte chunks; a 2500-byte file takes reads of 1024, 1024 and 452, and
            // then -1 ends the loop and closes the input.
            byte[] buffer = new byte[1024];
            while (true) {
                int size = in.read(buffer);
                if (size == -1) {
                    in.close();
                    break;
                }
                // Writes only the bytes read this time, since the last chunk is usually shorter
                // than the buffer.
                out.write(buffer, 0, size);
            }
            // Flushed and closed only after the whole stream is copied; an IOException during the
            // copy goes to the catch below.
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            Log.e("tag", e.getMessage());
            AppUtils.showToast(this, "Error while saving", Toast.LENGTH_LONG);
            destFile.delete();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(destFile)));
            } else {
                MediaScannerConnection.scanFile(this, new String[]{destFile.getAbsolutePath()}, null, new ScanCompletedListener());
            }
            return;
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
            AppUtils.showToast(this, "Error while saving", Toast.LENGTH_LONG);
            destFile.delete();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(this, new String[]{destFile.getAbsolutePath()}, null, new ScanCompletedListener());
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(destFile)));
            }
            return;
        }
        // Reached only when the copy finished without an exception.
        AppUtils.showToast(this, "Saved Successfully", Toast.LENGTH_LONG);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(this, new String[]{destFile.getAbsolutePath()}, null, new ScanCompletedListener());
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(destFile)));
        }
    }

    /**
     * Refreshes the media store after a delete, then shows a toast and closes the screen through
     * onBackPressed. Before Ice Cream Sandwich it rescans the whole external storage root instead
     * of the one path.
     */
    public void scanDeletedFile(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Log.e("ExternalStorage", "Scanned " + path + ":");
                }
            });
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
        AppUtils.showToast(this, "Deleted", Toast.LENGTH_LONG);
        onBackPressed();
    }

    /**
     * Both branches close the screen and pass right_in_anim for both sides of the transition;
     * errors from overridePendingTransition are ignored.
     */
    public void onBackPressed() {
        if (isSavedVideo) {
            finish();
            super.onBackPressed();
            try {
                overridePendingTransition(R.anim.right_in_anim, R.anim.right_in_anim);
                return;
            } catch (Exception e) {
                return;
            }
        }
        super.onBackPressed();
        try {
            overridePendingTransition(R.anim.right_in_anim, R.anim.right_in_anim);
        } catch (Exception e2) {
        }
    }

    /**
     * The extras are read before initViews, which needs them; without extras videoUrl stays null
     * and the screen opens in download mode.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs_video);
        if (getIntent().getExtras() != null) {
            videoUrl = getIntent().getStringExtra("url");
            isSavedVideo = getIntent().getBooleanExtra("issaved", false);
        }
        initViews();
        setupListeners();
    }

    /**
     * The toolbar's up arrow takes the same path as the back key.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Calls createSavedFile before touching the source, so an existing copy is reported without
     * reading anything.
     */
    private class SaveClickListener implements View.OnClickListener {
        private SaveClickListener() {
        }

        public void onClick(View v) {
            try {
                File saveFile = createSavedFile(videoUrl);
                File sourceFile = new File(videoUrl);
                // Null from createSavedFile means the target name is already taken.
                if (saveFile == null) {
                    AppUtils.showToast(CS_PlayVideo.this, "Video Already Saved !", Toast.LENGTH_LONG);
                    return;
                }
                copyFile(sourceFile, saveFile);
            } catch (IOException e) {
                // Thrown by createNewFile when the empty target cannot be made.
                e.printStackTrace();
                AppUtils.showToast(CS_PlayVideo.this, "Error while saving", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Shared by every scan in copyFile; it only logs the scanned path.
     */
    private class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
        private ScanCompletedListener() {
        }

        public void onScanCompleted(String path, Uri uri) {
            Log.e("ExternalStorage", "Scanned " + path + ":");
        }
    }

    private class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
        private VideoCompletionListener() {
        }

        /**
         * Restarts the same video when it ends.
         */
        public void onCompletion(MediaPlayer mp) {
            videoView.start();
        }
    }

    private class VideoErrorListener implements MediaPlayer.OnErrorListener {
        private VideoErrorListener() {
        }

        /**
         * Logs only the extra code, not what, before showing the error dialog.
         */
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.e("OnError", "extra:" + extra);
            showErrorDialog(CS_PlayVideo.this);
            return true;
        }
    }

    private class CloseErrorDialogListener implements DialogInterface.OnClickListener {
        private CloseErrorDialogListener() {
        }

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    private class ShareClickListener implements View.OnClickListener {
        private ShareClickListener() {
        }

        public void onClick(View v) {
            // The authority is the package name plus a fixed suffix and has to match a
            // FileProvider the app declares; getUriForFile throws IllegalArgumentException for a
            // file outside that provider's configured paths.
            Uri fileURI = FileProvider.getUriForFile(CS_PlayVideo.this,
                    getApplicationContext().getPackageName() + ".com.hd.best.tikitoki.cs.xmatedownloader.provider"
                    , new File(videoUrl));;
            if (fileURI != null) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileURI);
                // Gives the receiving app read access to the content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share cs_videoPlayerVideo"));
            }
        }
    }

    private class DeleteConfirmListener implements DialogInterface.OnClickListener {
        private DeleteConfirmListener() {
        }

        /**
         * Delete is only visible in saved mode, so this removes the file at videoUrl itself.
         */
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            deleteVideo(new File(videoUrl));
        }
    }

    private class DismissDialogListener implements DialogInterface.OnClickListener {
        private DismissDialogListener() {
        }

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Opens the confirmation dialog instead of deleting at once.
     */
    private class DeleteClickListener implements View.OnClickListener {
        private DeleteClickListener() {
        }

        public void onClick(View v) {
            showDeleteDialog();
        }
    }
}
