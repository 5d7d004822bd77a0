/*
 * Copies video files from another app's cache folder on external storage into this app's cache,
 * keeping only those a thumbnail can be made from, and lists the copies and the app's downloaded
 * videos newest first. The constructor must run first: it picks the source folder from the
 * AppUtils flags and sets the static cacheDir and context that copyVideosToCache and
 * getScreenWidth use, so the last instance built decides them for all. copyVideosToCache sorts the
 * source files and hands each to exportVideoWithThumbnail, which copies it and adds the copy's
 * path to the instance's list. The clear methods delete the source folder or a fixed data folder
 * recursively.
 */
package com.hd.best.tikitoki.cs.xmatedownloader.cs_Other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.hd.best.tikitoki.cs.xmatedownloader.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class VideoCacheManager
{
    /**
     * Copies are written here. The field is static, so every instance writes to the folder chosen
     * by the most recent constructor.
     */
    public static File cacheDir;
    private static Context context;
    static String Cachepath = "";
    /**
     * Filled by exportVideoWithThumbnail and never cleared, so each copyVideosToCache call on one
     * instance appends to what earlier calls added.
     */
    ArrayList<String> listCachedVideos = new ArrayList<String>();

    public VideoCacheManager(final Context c) {
        VideoCacheManager.context = c;
        if (AppUtils.useBoom) {
            Cachepath = "/Android/data/com.ss.android.ugc.boom/cache/video";
        }
        else if (AppUtils.useBoomLite) {
            Cachepath = "/Android/data/com.ss.android.ugc.boomlite/cache/video";
        }
        else {
            Cachepath = "/Android/data/com.ss.android.ugc.boom/cache/video";
        }



        // Unmounted storage puts the copies in internal cache. mkdir
        // creates only the last level, so the parent cache directory must already exist.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            VideoCacheManager.cacheDir = new File(c.getExternalCacheDir() + "/data");
        }
        else {
            VideoCacheManager.cacheDir = new File(c.getCacheDir() + "/data");
        }
        if (!VideoCacheManager.cacheDir.exists()) {
            VideoCacheManager.cacheDir.mkdir();
        }

    }

    /**
     * Works depth first, removing children before their directory. The first child that fails
     * stops the walk and returns false, leaving the rest in place. Returns false for null or for a
     * path that is neither a directory nor a file, such as one that does not exist.
     */
    public static boolean deleteRecursively(final File file) {
        if (file != null && file.isDirectory()) {
            final String[] children = file.list();
            for (final String child : children) {
                final boolean success = deleteRecursively(new File(file, child));
                if (!success) {
                    return false;
                }
            }
            return file.delete();
        }
        if (file != null && file.isFile()) {
            return file.delete();
        }
        return false;
    }

    /**
     * The source folder is the external storage root plus Cachepath. Each file gets a copy named
     * after it with .mp4 added, so a cached file abc becomes cacheDir/abc.mp4 whatever its own
     * type.
     */
    public ArrayList<String> copyVideosToCache() {
        final File dir = new File(Environment.getExternalStorageDirectory() + VideoCacheManager.Cachepath);
        if (dir.isDirectory()) {
            final File[] listFile = dir.listFiles();
            // null when the folder cannot be read
            if (listFile == null) {
                return this.listCachedVideos;
            }
            // Files are sorted newest first, so the returned list follows that order as far as
            // copies succeed.
            Arrays.sort(listFile, new CacheNewestFirstComparator());
            if (listFile.length > 0) {
                for (final File aListFile : listFile) {
                    this.exportVideoWithThumbnail(aListFile, new File(VideoCacheManager.cacheDir.getAbsolutePath() + "/" + aListFile.getName() + ".mp4"));
                }
            }
            else {
                Log.d("No images", "Error");
            }
        }
        return this.listCachedVideos;
    }

    /**
     * Lists every file of any type in the folder named after the app_name string at the external
     * storage root, newest first. Returns an empty list when the folder is missing or unreadable.
     */
    public ArrayList<String> listDownloadedVideos(final Context context) {
        final ArrayList<String> listOfVideos = new ArrayList<String>();
        final File dir = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name));
        if (dir.isDirectory()) {
            final File[] listFile = dir.listFiles();
            // null when the folder cannot be read
            if (listFile == null) {
                return listOfVideos;
            }
            Arrays.sort(listFile, new NewestFirstComparator());
            if (listFile.length > 0) {
                for (final File aListFile : listFile) {
                    listOfVideos.add(aListFile.getAbsolutePath());
                }
            }
            else {
                Log.d("No images", "Error");
            }
        }
        return listOfVideos;
    }

    /**
     * Orders by lastModified descending: files changed at 200 and 100 sort as 200 then 100, and
     * equal times compare as 0.
     */
    private class NewestFirstComparator implements Comparator<File>
    {
        public int compare(final File file1, final File file2) {
            return file1.lastModified() > file2.lastModified() ? -1 : (file1.lastModified() < file2.lastModified() ? 1 : 0);
        }
    }

    /**
     * Same descending lastModified order, used for the source cache files.
     */
    private class CacheNewestFirstComparator implements Comparator<File>
    {
        public int compare(final File file1, final File file2) {
            return file1.lastModified() > file2.lastModified() ? -1 : (file1.lastModified() < file2.lastModified() ? 1 : 0);
        }
    }

    // Copies the video into the cache and records it only if a thumbnail could be made from it.
    public void exportVideoWithThumbnail(final File videoFile, final File outputFile) {
        Bitmap thumb = null;
        try {
            // A null result means the file could not be decoded as video, so
            // it is neither copied nor listed.
            thumb = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
            // An output that already exists is not copied again, but thumb stays set, so its path
            // is still added below. Copies made by an earlier run are therefore listed again
            // without copying.
            if (!outputFile.exists() && thumb != null) {
                final InputStream in = new FileInputStream(videoFile);
                try {
                    final OutputStream out = new FileOutputStream(outputFile);
                    // Copies at most 1024 bytes per read until read returns -1 at end of file. A
                    // 3000-byte file is read as 1024, 1024 and 952 bytes.
                    final byte[] buffer = new byte[1024];
                    int read;
                    try {
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                        in.close();
                    }
                    catch (FileNotFoundException e2) {
                        Log.e("FileNotFoundException", e2.getMessage());
                    }
                    catch (Exception e3) {
                        Log.e("Exception", e3.getMessage());
                        outputFile.delete();
                        thumb = null;
                    }
                    try {
                        out.flush();
                        out.close();
                    }
                    catch (FileNotFoundException e) {
                        Log.e("FileNotFoundException", e.getMessage());
                    }
                    catch (Exception e2) {
                        Log.e("Exception", e2.getMessage());
                        outputFile.delete();
                        thumb = null;
                    }
                }
                catch (FileNotFoundException e4) {
                    Log.e("FileNotFoundException", e4.getMessage());
                    thumb = null;
                }
                catch (Exception e5) {
                    Log.e("Exception", e5.getMessage());
                    thumb = null;
                }
            }
        }
        catch (FileNotFoundException e6) {
            Log.e("FileNotFoundException", e6.getMessage());
            return;
        }
        catch (Exception e6x) {
            Log.e("Exception", e6x.getMessage());
            return;
        }
        // Reached only after a thumbnail was made; a failed copy has been deleted and cleared thumb,
        // so only a whole copy is recorded and a failed one is tried again next time.
        if (thumb == null) {
            return;
        }


        try {
            this.listCachedVideos.add(outputFile.getAbsolutePath());
        }
        catch (Exception e8) {
            Log.e("Exception", e8.getMessage());
        }
    }

    /**
     * Uses the static context set by the constructor. Display.getSize is used from HONEYCOMB_MR2
     * on; if that method is missing at run time, the older getWidth and getHeight fill the point
     * instead. Only the width is returned.
     */
    public int getScreenWidth() {
        final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final Point size = new Point();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                display.getSize(size);
            }
        }
        catch (NoSuchMethodError e) {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size.x;
    }


    /**
     * Removes the source cache folder under external storage, not the copies in cacheDir. Any
     * exception is ignored.
     */
    public void clearCachedVideos(final Context c) {
        try {
            deleteRecursively(new File(Environment.getExternalStorageDirectory() + VideoCacheManager.Cachepath));
        }
        catch (final Exception ex) {}
    }

    /**
     * Same walk as deleteRecursively at the top level, with every child handed to the static
     * deleteRecursively.
     */
    public boolean deleteTree(final File file) {
        if (file != null && file.isDirectory()) {
            final String[] children = file.list();
            for (final String child : children) {
                final boolean success = deleteRecursively(new File(file, child));
                if (!success) {
                    return false;
                }
            }
            return file.delete();
        }
        if (file != null && file.isFile()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Deletes the fixed data folder under this package's external Android/data cache path, with
     * everything in it. A failure only prints the stack trace.
     */
    public void clearDataCache(final Context c) {
        try {
            deleteTree(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.hd.best.tikitoki.cs.xmatedownloader/cache/data"));
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
