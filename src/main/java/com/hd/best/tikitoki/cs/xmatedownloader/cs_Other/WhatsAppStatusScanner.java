/*
 * Lists image files from the status folder under external storage that were changed recently,
 * newest first, and reports the screen width. listStatusImages sorts the folder by modification
 * time and formats each time as English relative text with PrettyTime. It keeps a file only when
 * its extension is in AppUtils.imageExtensions and the text names no week, month or year.
 */
package com.hd.best.tikitoki.cs.xmatedownloader.cs_Other;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class WhatsAppStatusScanner
{
    private Context context;

    public WhatsAppStatusScanner(final Context c) {
        this.context = c;
    }

    /**
     * Takes the text after the last dot, so a.JPEG gives jpeg after lowering and matches. A path
     * without a dot is compared as a whole and fails.
     */
    private boolean isImageFile(final String path) {
        final String extension = path.substring(path.lastIndexOf(".") + 1, path.length());
        return AppUtils.imageExtensions.contains(extension.toLowerCase(Locale.getDefault()));
    }

    public ArrayList<String> listStatusImages() {
        final ArrayList<String> listOfImages = new ArrayList<String>();
        File dir = new File(Environment.getExternalStorageDirectory() + "/Whatsapp/Media/.Statuses/");

        if (dir.isDirectory()) {
            final File[] listFile = dir.listFiles();
            // null when the folder cannot be read
            if (listFile == null) {
                return listOfImages;
            }
            Arrays.sort(listFile, new ScanNewestFirstComparator());
            final org.ocpsoft.prettytime.PrettyTime dateUtils = new org.ocpsoft.prettytime.PrettyTime(Locale.ENGLISH);
            if (listFile.length > 0) {
                for (final File aListFile : listFile) {
                    // A file changed five hours ago reads like "5 hours ago" and is kept; one from
                    // last month reads like "1 month ago" and is dropped.
                    final String date = dateUtils.format(new Date(aListFile.lastModified()));
                    final String path = aListFile.getAbsolutePath();
                    // The date text is English, so the words week, month and year can be checked.
                    if (isImageFile(path) && !date.contains("week") && !date.contains("month") && !date.contains("year")) {
                        listOfImages.add(path);
                    }
                }
            }
            else {
                Log.d("No images", "Error");
            }
        }
        return listOfImages;
    }

    /**
     * Display.getSize fills the point from HONEYCOMB_MR2 on; if that method is missing at run
     * time, the older getWidth and getHeight are used. Only the width is returned.
     */
    public int getDisplayWidthFallback() {
        final WindowManager wm = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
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

    private class ScanNewestFirstComparator implements Comparator<File>
    {
        public int compare(final File file1, final File file2) {
            return file1.lastModified() > file2.lastModified() ? -1 : (file1.lastModified() < file2.lastModified() ? 1 : 0);
        }
    }
}
