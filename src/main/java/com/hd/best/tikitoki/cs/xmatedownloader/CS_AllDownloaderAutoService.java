/*
 * Turns text copied to the clipboard into a download. onCreate posts a foreground notification and
 * registers ClipChangeListener. Each qualifying clip starts a ClipDownloadTask thread. That thread
 * calls extractVideoUrl to fetch the page and pick a media link by site, then enqueueDownload to
 * hand the link to DownloadManager. extractVideoUrl and its helpers write the shared fields
 * videoName and videoUrl, and enqueueDownload reads videoName for the title and file name, so for
 * each clip extraction must run before enqueueing. Failures on the worker thread reach the user
 * through showErrorToast, which posts to the main looper.
 */
package com.hd.best.tikitoki.cs.xmatedownloader;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity.CS_MainAllDownload;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Other.AppUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Random;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Foreground service that watches the clipboard, resolves a media link from each copied page URL
 * and hands it to the system download manager. videoName and videoUrl are fields; videoUrl is
 * cleared for each clip, so a clip that yields no link is reported and nothing is downloaded.
 */
public class CS_AllDownloaderAutoService extends Service {
    ClipboardManager clipboard;
    ClipChangeListener clipListener;
    /**
     * Enabled state last read for the system downloads provider package; each worker thread writes
     * it just before deciding whether to enqueue.
     */
    int downloadsEnabledSetting;
    Random random;
    String videoName;
    String videoUrl;

    /**
     * Shows the generic problem message. showErrorToast posts it to the main looper because its
     * callers run on plain worker threads, which have no looper for a Toast.
     */
    class ToastRunnable implements Runnable {
        ToastRunnable() {
        }

        @Override
        public void run() {
            Toast.makeText(CS_AllDownloaderAutoService.this, R.string.problem, Toast.LENGTH_SHORT).show();
        }
    }


    public CS_AllDownloaderAutoService() {
        this.clipListener = new ClipChangeListener();
        this.random = new Random();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public class ClipChangeListener implements ClipboardManager.OnPrimaryClipChangedListener {
        public ClipChangeListener() {
        }


        /**
         * Acts only on a clip whose first item has text and whose description lists text/plain. It
         * starts a new thread for each such clip, so the page fetch and download setup never run
         * on the thread that delivers this callback.
         */
        @Override
        public void onPrimaryClipChanged() {
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                ClipData.Item item = clip.getItemAt(0);
                if (item.getText() != null && clipboard.hasPrimaryClip()) {
                    clip = clipboard.getPrimaryClip();
                    if (clip.getDescription().hasMimeType("text/plain") && clip != null) {
                        new Thread(new ClipDownloadTask(clipboard.getPrimaryClip())).start();
                    }
                }
            }
        }


        class ClipDownloadTask implements Runnable {
            ClipData clip;


            ClipDownloadTask(ClipData clip) {
                this.clip = clip;
            }


            @Override
            public void run() {
                // Only the first item's text is used. Text without "http" anywhere is ignored with
                // no toast.
                String url = this.clip.getItemAt(0).getText().toString();

                if (url.contains("http")) {
                    try {
                        // This local shadows the field and holds the value extractVideoUrl
                        // returned, which is what gets downloaded; the title and file name come
                        // from the videoName field that the same call set.
                        String videoUrl = extractVideoUrl(url);
                        // Only the enabled and default states go on to enqueue; any disabled state
                        // gets the toast instead of a request.
                        downloadsEnabledSetting = getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
                        if (downloadsEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED || downloadsEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                            enqueueDownload(videoUrl);
                        } else {
                            showErrorToast();
                        }
                    } catch (Exception e) {
                        // Catches every exception from extraction, the enabled-state lookup and
                        // enqueueing, so each failed clip ends in a single toast.
                        e.printStackTrace();
                        showErrorToast();
                    }
                }
            }
        }
    }


    /**
     * Creates the channel that the foreground notification needs from API 26 on and returns its
     * id. The channel's importance is high; the builder's minimum priority only matters below API
     * 26, where channels do not exist.
     */
    private String createNotificationChannel() {
        String channelId = "com.hd.best.tikitoki.cs.xmatedownloader";
        String channelName = "VigSaver Service";
        NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        assert notificationManager != null;
        notificationManager.createNotificationChannel(chan);

        return channelId;
    }


    /**
     * Loads the page at the first URL that AppUtils.extractUrls finds in the copied text, then
     * picks the media link by which site name the text contains. The names are tested in order, so
     * text matching two names takes the first branch. videoUrl is reset at the top, but videoName
     * is not, and only some branches set it.
     */
    public String extractVideoUrl(String videoPageUrl) {
        this.videoUrl = null;

        try {
            try {
                // The request sends an Accept header for HTML and a desktop Chrome user agent.
                // Jsoup's get throws on a failed status or a network error, and the catches below
                // handle those.
                Document doc = org.jsoup.Jsoup.connect(AppUtils.extractUrls(videoPageUrl).get(0)).header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8").userAgent("Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.143 Safari/537.36").get();
                if (doc != null) {
                    if (videoPageUrl.contains("facebook")) {

                        // nextInt(899999999) yields 0 to 899999998, giving names like Fb_4821; the
                        // number only separates files and can repeat.
                        this.videoName = "Fb_" + random.nextInt(899999999);
                        Element urlElem = doc.select("meta[property=og:video]").first();

                        if (urlElem != null) {
                            this.videoUrl = urlElem.attr("content");
                        }
                    } else if (videoPageUrl.contains("instagram")) {
                        // Also sets videoName as a side effect; the return value is that same
                        // field.
                        this.videoName = parseInstagramUsername(doc);
                        Element urlElem = doc.select("meta[property=og:video]").first();

                        Element imageElem = doc.select("meta[property=og:image]").first();
                        // A video tag is preferred. A post with only an image falls back to
                        // og:image, which enqueueDownload saves as .jpg when the link contains
                        // that extension.
                        if (urlElem != null) {
                            this.videoUrl = urlElem.attr("content");
                        } else if (imageElem != null) {
                            this.videoUrl = imageElem.attr("content");
                        }
                    } else if (videoPageUrl.contains("tiktok")) {
                        Element urlElem = doc.select("meta[name=description]").first();
                        if (urlElem != null) {
                            // Keeps the text before the first "has", so a description "alice has
                            // 10 likes" names the file alice.
                            String[] parts = urlElem.attr("content").split("has", 2);
                            this.videoName = parts[0].trim();
                        }
                        // Returns "" rather than null when the page has no API link.
                        this.videoUrl = findApiVideoUrl(doc);
                    } else if (videoPageUrl.contains("youtu")) {
                        // YouTube links are not handled
                    } else if (videoPageUrl.contains("vigovideo")) {
                        Element urlElem = doc.select("meta[name=twitter:creator]").first();

                        if (urlElem != null) {
                            this.videoName = urlElem.attr("content");
                        }
                        // Reuses urlElem for the player container, whose data-src attribute holds
                        // the link.
                        urlElem = doc.select("div[class=player-container]").first();

                        if (urlElem != null) {
                            this.videoUrl = urlElem.attr("data-src");
                        }

                    } else if (videoPageUrl.contains("like-video")) {

                        this.videoName = "LikeVideo_" + random.nextInt(899999999);


                        // Without a source tag, videoUrl is returned still null.
                        if (!doc.toString().contains("<source src="))
                            return videoUrl;


                        // Worked example: for page text holding <source src="X?a=1&amp;b=2", the
                        // substring starts at the tag. Splitting on &amp keeps <source src="X?a=1,
                        // the replace removes the tag text, and substring(1) drops the opening
                        // quote, leaving X?a=1.
                        String sourceTag = doc.toString().substring(doc.toString().indexOf("<source src="));
                        String[] parts = sourceTag.split("&amp");
                        videoUrl = parts[0];
                        videoUrl = videoUrl.replace("<source src=", "");
                        videoUrl = videoUrl.substring(1);

                    } else {
                        // For any other site, og:video is tried first and og:video:url second.
                        this.videoName = "Video_" + random.nextInt(899999999);
                        Element elem = doc.select("meta[property=og:video]").first();
                        if (elem == null) {
                            elem = doc.select("meta[property=og:video:url]").first();
                        }
                        if (elem != null) {
                            this.videoUrl = elem.attr("content");
                        }
                    }
                }
            } catch (UnknownHostException unknownHostException) {
                // host not reachable: no link
            } catch (org.jsoup.HttpStatusException unused) {
                // page could not be loaded: no link
            }
        } catch (IOException e1) {
            // Other I/O errors are printed and, like the two cases above, leave videoUrl as it was
            // reset at the top.
            e1.printStackTrace();
        }
        // Branches that find nothing, and failed loads, leave videoUrl null (tiktok gives ""); the
        // download request then refuses it and the task shows the error toast.
        return this.videoUrl;
    }


    /**
     * Cuts the page text from the first API prefix up to the first "&line", then removes every
     * double quote. With P standing for the prefix, page text P/x?id=7"&line=0 gives P/x?id=7.
     * Without the prefix the result is "".
     */
    public String findApiVideoUrl(Document document) {
        String apiUrl = "";
        if (document.toString().contains("https://api2.musical.ly/aweme")) {
            apiUrl = document.toString().substring(document.toString().indexOf("https://api2.musical.ly/aweme"));
            apiUrl = apiUrl.split("&line")[0];
            StringBuilder oUrl = new StringBuilder();
            if (!apiUrl.contains("http")) {
                oUrl.append("http://");
            }
            apiUrl = oUrl.append(apiUrl.replaceAll("\"", "")).toString();
        }
        return apiUrl;
    }


    /**
     * Builds the ongoing notification and moves the service to the foreground with it. onCreate
     * calls this before registering the clipboard listener.
     */
    @SuppressLint("WrongConstant")
    public void showForegroundNotification() {
        PendingIntent resultPendingIntent;
        String channelId = "";
        // The channel is created from API 26 on; before it channelId stays "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel();
        }
        String appName = getString(R.string.app_name);


        Intent downloadsIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Opens the system list of downloads.
        PendingIntent downloadsPendingIntent = PendingIntent.getActivity(this, 0, downloadsIntent, 0);

        // notifyIntent and closeIntent share request code 0 and the same target class. The
        // launcher category, added only here, makes them differ for PendingIntent matching, so
        // FLAG_UPDATE_CURRENT on the close intent does not put the close extra onto the content
        // intent.
        Intent notifyIntent = new Intent(this, CS_MainAllDownload.class);
        notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // setFlags replaces the flags rather than adding to them, so this intent ends with only
        // CLEAR_TOP and SINGLE_TOP.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultPendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        
         Intent closeIntent = new Intent(this, CS_MainAllDownload.class);
        closeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        closeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        closeIntent.putExtra("close", true);
        // As the last setFlags call, this leaves only CLEAR_TOP on the close intent.
        closeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent closePendingIntent = PendingIntent.getActivity(this, 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);



        Notification notification = new NotificationCompat.Builder(this, channelId).setOngoing(true).setContentTitle(appName).setContentText("Click Copy Link To Download").setSmallIcon(R.drawable.cs_downs).addAction(R.drawable.cs_galary, "Downloads", downloadsPendingIntent).addAction(R.drawable.ic_exit, "Close", closePendingIntent).setPriority(NotificationCompat.PRIORITY_MIN).setContentIntent(resultPendingIntent).build();
        // The user cannot swipe the notification away.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(7524583, notification);
    }


    public void showErrorToast() {
        new Handler(Looper.getMainLooper()).post(new ToastRunnable());
    }


    /**
     * Scans every text/javascript script for one that starts with the window._sharedData
     * assignment and ends with ";". It strips both and reads
     * entry_data.PostPage[0].graphql.shortcode_media.owner.username from the JSON. A later
     * matching script overrides an earlier one. With no match or a JSON error, videoName keeps
     * what it already held, including a previous clip's name.
     */
    public String parseInstagramUsername(Document doc) {
        org.jsoup.select.Elements scripts = doc.select("script[type=text/javascript]");
        for (int i = 0; i < scripts.size(); i++) {
            String jsonText = scripts.get(i).data();
            if (jsonText.contains("window._sharedData") && jsonText.endsWith(";")) {
                jsonText = jsonText.substring(0, jsonText.length() - 1);
                if (jsonText.startsWith("window._sharedData = ")) {
                    try {
                        this.videoName = new JSONObject(jsonText.replaceFirst("window._sharedData = ", "")).getJSONObject("entry_data").getJSONArray("PostPage").getJSONObject(0).getJSONObject("graphql").getJSONObject("shortcode_media").getJSONObject("owner").get("username").toString();
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return this.videoName;
    }


    /**
     * Reads videoName, so extractVideoUrl must have run for this clip first. The file goes to the
     * external public directory named by the app_name string. A .jpg link is saved as .jpg with a
     * photo title; a link containing .mp4, or neither extension, is saved as .mp4 with a video
     * title.
     */
    public void enqueueDownload(String link) {
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));
        // The download notification shows while running and after completion.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        } else {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        }
        request.setTitle(this.videoName);
        String dirType;
        // toFileName turns "a/b" into "a_b", so a name cannot add subdirectories; a null name
        // becomes "null" through String.valueOf.
        String fileName = toFileName(this.videoName);

        if (link.contains(".mp4")) {
            dirType = fileName + ".mp4";



            request.setDestinationInExternalPublicDir(getString(R.string.app_name), dirType);

            request.setTitle(this.videoName + "'s video");

            request.setDescription(getString(R.string.app_name) + "/" + dirType);
        } else if (link.contains(".jpg")) {

            dirType= fileName + ".jpg";




            request.setDestinationInExternalPublicDir(getString(R.string.app_name), dirType);
            request.setTitle(this.videoName + "'s photo");
            request.setDescription(getString(R.string.app_name) + "/" + dirType);

        }else{// other downloads
            dirType = fileName + ".mp4";



            request.setDestinationInExternalPublicDir(getString(R.string.app_name), dirType);

            request.setTitle(this.videoName + "'s video");

            request.setDescription(getString(R.string.app_name) + "/" + dirType);

        }


        // Lets the media scanner index the finished file so gallery apps can list it.
        request.allowScanningByMediaScanner();

        downloadManager.enqueue(request);
    }


    private static String toFileName(String name) {
        return String.valueOf(name).replace('/', '_').replace('\\', '_');
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system restarts the service after killing it, passing a null intent.
        return START_STICKY;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The notification comes first, so the service is in the foreground before any clip is
        // handled; the listener stays registered until onDestroy removes it.
        showForegroundNotification();
        this.clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        this.clipboard.addPrimaryClipChangedListener(this.clipListener);
    }


    @Override
    public void onDestroy() {
        if (this.clipListener != null) {
            this.clipboard.removePrimaryClipChangedListener(this.clipListener);
        }
        stopSelf();
        stopForeground(true);
        super.onDestroy();
    }
}
