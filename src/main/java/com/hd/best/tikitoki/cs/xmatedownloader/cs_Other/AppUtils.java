/*
 * Static helpers shared by the other classes: extension lists used to sort status files into
 * images and videos, two flags that pick which cache folder VideoCacheManager reads, string and
 * boolean settings kept in one private preferences file, link extraction from text, a network
 * check, toasts and two information dialogs. The four preference methods all open the same
 * "XMATEVIDEO" file, so a value written by putString or putBoolean is read back by getString or
 * getBoolean under the same key.
 */
package com.hd.best.tikitoki.cs.xmatedownloader.cs_Other;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {
    /**
     * These lists are compared against the lower-cased text after the last dot of a path, so
     * entries must stay lower case.
     */
    public static final List<String> imageExtensions = Arrays.asList(new String[] { "jpg", "jpeg", "png" });
    public static final List<String> videoExtensions = Arrays.asList(new String[] { "mp4", "3gp" });
    /**
     * The VideoCacheManager constructor reads these flags. useBoom wins when both are true, and
     * the second folder is used only when useBoomLite is true and useBoom is false.
     */
    public static boolean useBoom = false;
    public static boolean useBoomLite = false;
    // Set once a toast has been shown, so a message is not repeated after it.
    public static boolean isShowing = false;
    private static final Pattern urlPattern = Pattern.compile("https?://[^\\s\"'<>]+", Pattern.CASE_INSENSITIVE);


    /**
     * Returns an empty string, not null, when the key was never stored.
     */
    public static String getString(final Context context, final String key) {
        final SharedPreferences settings = context.getSharedPreferences("XMATEVIDEO", Context.MODE_PRIVATE);
        return settings.getString(key, "");
    }

    /**
     * Does nothing when activity is null. The toast is always short, whatever is passed as
     * length.
     */
    public static void showToast(final Activity activity, final String message, final int length) {
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            isShowing = true;
        }
    }

    /**
     * The http and https links in text, in the order they appear.
     */
    public static List<String> extractUrls(final String text) {
        final List<String> urls = new ArrayList<String>();
        final Matcher matcher = urlPattern.matcher(text);
        while (matcher.find()) {
            urls.add(matcher.group());
        }
        return urls;
    }

    /**
     * True when the active network is connected or still connecting.
     */
    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Builds the dialog and shows it at once. The Ok button only dismisses it, so nothing runs
     * after the user closes it.
     */
    public static void showEmptyDialog(final Context mainActivity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle("No Status found");
        builder.setMessage("Open Whatsapp and watch the status which you want to download, then come back here.");
        builder.setPositiveButton("Ok", new DialogDismissListener());
        builder.create().show();
    }

    public static void showNoVideoDialog(final Context mainActivity) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle("No Vigo Video found");
        builder.setMessage("Open Vigo app and watch full video which you want to download.\nOR\nIf you already watched full video and still not able to see video here you need to watch video again");
        builder.setPositiveButton("Ok", new DialogDismissListener());
        builder.create().show();
    }

    private static class DialogDismissListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            dialog.dismiss();
        }
    }


    /**
     * The value comes before the key in the arguments. commit writes synchronously, and its
     * result, true on success, is passed back.
     */
    public static boolean putString(final Context context, final String value, final String key) {
        final SharedPreferences shared = context.getSharedPreferences("XMATEVIDEO", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = shared.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static boolean putBoolean(final Context context, final boolean value, final String key) {
        final SharedPreferences shared = context.getSharedPreferences("XMATEVIDEO", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * Returns false when the key was never stored.
     */
    public static boolean getBoolean(final Context context, final String key) {
        final SharedPreferences settings = context.getSharedPreferences("XMATEVIDEO", Context.MODE_PRIVATE);
        return settings.getBoolean(key, false);
    }


}
