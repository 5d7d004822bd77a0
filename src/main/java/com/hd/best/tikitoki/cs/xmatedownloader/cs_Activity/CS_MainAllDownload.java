/*
 * Screen where the user pastes a post link; the page is fetched and scraped for a media address,
 * which is then handed to the system DownloadManager. A click on the download text checks the
 * field and starts LinkDownloadTask. Its doInBackground picks a scraping rule by words found in
 * the link and writes the shared fileTitle field and its own mediaUrl; onPostExecute then passes
 * the result to startDownload on the main thread. A switch starts or stops
 * CS_AllDownloaderAutoService and keeps that state in the "service" flag stored through AppUtils;
 * a "close" extra in the launching intent clears the flag.
 */
package com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hd.best.tikitoki.cs.xmatedownloader.CS_AllDownloaderAutoService;
import com.hd.best.tikitoki.cs.xmatedownloader.R;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Other.AppUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Random;

import org.jsoup.nodes.Element;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CS_MainAllDownload extends AppCompatActivity {


    EditText linkInput;
    TextView  howToUseText, pasteText,downloadText;
    public Intent serviceIntent;
    SwitchCompat serviceSwitch;
    /**
     * Written by the background task or by extractInstagramUsername and read later by
     * startDownload. A branch that sets no title leaves the value from an earlier download in
     * place, or null on the first one.
     */
    private String fileTitle;
    /**
     * Source of the numeric suffix in generated titles; nextInt(899999999) yields 0 to 899999998,
     * so a title looks like Fb_123456.
     */
    Random random = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs_main_allvideo);
        // Panning keeps the focused link field visible above the keyboard, instead of resizing the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        initViews();
    }

    private void initViews() {
        bindViews();
        setListeners();
    }

    private void setListeners() {
        downloadText.setOnClickListener(new DownloadClickListener());
        howToUseText.setOnClickListener(new HowToUseClickListener());
        pasteText.setOnClickListener(new PasteClickListener());
    }



    private void bindViews() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("All Video Downloader");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        howToUseText = (TextView) findViewById(R.id.txt_how_to_use);
        pasteText = (TextView) findViewById(R.id.txt_paste);
        linkInput = (EditText) findViewById(R.id.edtLink);
        downloadText=(TextView)findViewById(R.id.txt_download);

        serviceSwitch = (SwitchCompat) findViewById(R.id.switchButton);
        serviceIntent = new Intent(CS_MainAllDownload.this, CS_AllDownloaderAutoService.class);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // A true "close" extra stores false and stops the service before the stored flag is
            // read below, so the switch ends up unchecked.
            if (extras.getBoolean("close")) {
                serviceSwitch.setChecked(false);
                if (serviceIntent != null) {
                    AppUtils.putBoolean(CS_MainAllDownload.this, false, "service");
                    serviceSwitch.setChecked(false);
                    stopService(serviceIntent);

                }

            }
        }

        // The switch is set from the stored flag before its listener is attached at the end of
        // this method, so these setChecked calls start and stop nothing.
        if (AppUtils.getBoolean(CS_MainAllDownload.this, "service")) {
            serviceSwitch.setChecked(true);
        } else {
            serviceSwitch.setChecked(false);
        }

        serviceSwitch.setOnCheckedChangeListener(new ServiceSwitchListener());


    }

    private class ServiceSwitchListener implements SwitchCompat.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Each user toggle both starts or stops the service and stores the new state, which
            // the next launch of this screen reads back.
            if (isChecked) {
                startService(serviceIntent);
                AppUtils.putBoolean(CS_MainAllDownload.this, true, "service");
            } else {

                if (serviceIntent != null) {
                    AppUtils.putBoolean(CS_MainAllDownload.this, false, "service");
                    stopService(serviceIntent);

                }
            }
        }
    }
    private class PasteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            pasteFromClipboard();
        }
    }

    private class HowToUseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            startActivity(new Intent(CS_MainAllDownload.this, CS_HowToUse_AllDownloader.class));
            overridePendingTransition(R.anim.left_in_anim,R.anim.left_out_anim);
        }
    }

    private class DownloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {



            // The keyboard is hidden first so the progress dialog and any toast are not covered.
            View focusedView = getCurrentFocus();
            if (focusedView != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }

            String link = linkInput.getText().toString().trim();

            if (link.contains("youtube")|| link.contains("youtu")) {
                linkInput.getText().clear();
                linkInput.setError(getString(R.string.setpFinal));

            } else {

                if (!AppUtils.isNetworkAvailable(CS_MainAllDownload.this)) {
                    Toast.makeText(CS_MainAllDownload.this, "Internet is not working, Make sure that you have active internet connection", Toast.LENGTH_LONG).show();

                } else if (link.equals("")) {
                    linkInput.setError("Please enter the link");

                } else if (link.contains("http")) {
                    // The field is cleared before the task starts, so the link is no longer
                    // available to retry from the screen.
                    linkInput.getText().clear();
                    new LinkDownloadTask().execute(link);

                } else {
                    linkInput.setError("This link is not available for download");
                }
            }

        }
    }



    /**
     * Each instance handles one link; mediaUrl starts null and is the task's only output besides
     * fileTitle on the activity.
     */
    public class LinkDownloadTask extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;
        private String mediaUrl;

        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            try {
                // Only the first address that AppUtils.extractUrls finds in the typed text is
                // fetched, with desktop browser headers.
                List<String> urls = AppUtils.extractUrls(url);

                org.jsoup.nodes.Document document = org.jsoup.Jsoup.connect(urls.get(0)).header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8")
                        .userAgent("Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.143 Safari/537.36").get();

                if (document != null) {
                    // The first matching word wins, and the full typed text is tested, not the
                    // extracted address. For example, text containing both "facebook" and
                    // "instagram" takes the first rule.
                    if (url.contains("facebook")) {
                        fileTitle="Fb_"+random.nextInt(899999999);
                        Element e = document.select("meta[property=og:video]").first();
                        if (e != null) {
                            mediaUrl = e.attr("content");
                        }
                    } else if (url.contains("instagram")) {
                        // The title becomes the post owner's user name when the embedded data
                        // parses. A video tag is preferred, and the image tag is used only when
                        // there is no video, which later gives a .jpg file name if the address
                        // contains ".jpg".
                        fileTitle =extractInstagramUsername(document);
                        Element el = document.select("meta[property=og:video]").first();
                        Element el2 = document.select("meta[property=og:image]").first();

                        if (el != null) {
                            mediaUrl = el.attr("content");
                        } else if (el2 != null) {
                            mediaUrl = el2.attr("content");
                        }
                    }


                    else if (url.contains("tiktok")) {

                        Element e = document.select("meta[name=description]").first();
                        if (e != null) {
                            // Keeps the text before the first "has" in the page description; for
                            // example, "alice has 10 likes" gives the title "alice".
                            fileTitle = e.attr("content").split("has", 2)[0].trim();
                        }

                        // extractTikTokUrl returns an empty string when the page holds no matching
                        // address.
                        mediaUrl = extractTikTokUrl(document);

                    }else if (url.contains("youtu")) {
                        // YouTube links are not resolved here

                    }
                    else if (url.contains("vigovideo")) {
                        // The title comes from the creator meta tag, and the media address from
                        // data-src of a div whose class attribute is exactly "player-container".
                        Element e = document.select("meta[name=twitter:creator]").first();
                        if (e != null) {
                            fileTitle = e.attr("content");
                        }
                        Element el2 = document.select("div[class=player-container]").first();
                        if (el2 != null) {
                            mediaUrl = el2.attr("data-src");
                        }

                    } else if (url.contains("like-video")) {

                        fileTitle="LikeVideo_"+random.nextInt(899999999);
                        if (document.toString().contains("<source src=")) {
                            // Takes the page text from "<source src=", cuts it at "&amp", drops
                            // the tag prefix, then drops the opening quote. For example,
                            // src="abc.mp4&amp;t=1" becomes abc.mp4.
                            mediaUrl = document.toString().substring(document.toString().indexOf("<source src="));
                            mediaUrl = mediaUrl.split("&amp")[0];
                            mediaUrl = mediaUrl.replace("<source src=", "");
                            mediaUrl = mediaUrl.substring(1);
                        }
                    } else {
                        // Any other site uses the og:video tag, falling back to og:video:url; if
                        // neither exists, mediaUrl stays null.
                        fileTitle="Video_"+random.nextInt(899999999);
                        Element e = document.select("meta[property=og:video]").first();
                        if (e == null) {
                            e = document.select("meta[property=og:video:url]").first();
                        }

                        if (e != null) {
                            mediaUrl = e.attr("content");
                        }
                    }
                }

            } catch (UnknownHostException e) {
            } catch (IOException e) {
                // A network failure leaves mediaUrl null. An unknown host is swallowed silently,
                // and other I/O errors are only printed.
                e.printStackTrace();
            }
            return mediaUrl;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog created in onPreExecute is closed before the download request is built.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {

                // Uses the task's mediaUrl field, which equals s. Any exception thrown while
                // building or queuing the request is caught and reported as "Download Not
                // Available".
                startDownload(mediaUrl);

            } catch (Exception e) {
                Toast.makeText(CS_MainAllDownload.this, "Download Not Available", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CS_MainAllDownload.this);
            progressDialog.setMessage("Checking link, please wait.");
            progressDialog.show();
        }
    }


    // Pulls the video API address out of the page source
    public String extractTikTokUrl(org.jsoup.nodes.Document document) {
        String relativeUrl = "", videoUrl = "", url = "";

        // Cuts the page text from the first occurrence of the fixed API prefix up to "&line", then
        // removes every double quote. When the prefix is absent, the result is the empty string.
        if (document.toString().contains("https://api2.musical.ly/aweme")) {

            relativeUrl = document.toString().substring(document.toString().indexOf("https://api2.musical.ly/aweme"));
            relativeUrl = relativeUrl.split("&line")[0];

            if (!relativeUrl.contains("http")) {
                url += "http://";
            }

            url += relativeUrl.replaceAll("\"", "");


        }

        return url;
    }



    /**
     * Builds one DownloadManager request from the scraped address and the current fileTitle, then
     * queues it. The toast is shown before the request is built, so it appears even when building
     * fails.
     */
    public void startDownload(String url) {
        AppUtils.showToast(this, "Download will start in Notification Bar", Toast.LENGTH_LONG);
        String fileName;
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Above API 13, the notification stays after completion; on older versions it is visible
        // only while downloading.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        } else {

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        }
        request.setTitle(fileTitle);
        String baseName = toFileName(fileTitle);
        // The extension is chosen only by whether ".jpg" appears anywhere in the address;
        // everything else is saved as .mp4. The title set above is replaced here with the "'s
        // photo" or "'s video" form.
        if (url.contains(".jpg")) {
            fileName = baseName + ".jpg";
            request.setTitle(fileTitle+"'s photo");
        } else {
            fileName = baseName + ".mp4";
            request.setTitle(fileTitle+"'s video");
        }

        // The file goes into a public external folder named after the app, with the same
        // folder/name pair shown as the description.
        request.setDestinationInExternalPublicDir(getString(R.string.app_name), fileName);

        request.setDescription(getString(R.string.app_name)+"/"+fileName);


        request.allowScanningByMediaScanner();
        downloadManager.enqueue(request);
    }

    /**
     * String.valueOf turns a null title into "null", and slashes and backslashes become
     * underscores, so "a/b" is saved as "a_b.mp4".
     */
    private static String toFileName(String title) {
        return String.valueOf(title).replaceAll("[/\\\\]", "_");
    }

    // Reads the post owner's user name from the embedded shared data script
    public String extractInstagramUsername(org.jsoup.nodes.Document document) {
        // Scans every text/javascript script. A script is parsed only if it contains the
        // shared-data marker, ends with ";", and after that ";" is removed starts with the exact
        // assignment prefix.
        org.jsoup.select.Elements elements = document.select("script[type=text/javascript]");
        JSONObject definitionNode;
        for (int i = 0, size = elements.size(); i < size; i++) {

            String nodeData = elements.get(i).data();


            if (nodeData.contains("window._sharedData") && nodeData.endsWith(";")) {
                nodeData = nodeData.substring(0, nodeData.length() - 1);

                if (nodeData.startsWith("window._sharedData = ")) {
                    try {
                        definitionNode = new JSONObject(nodeData.replaceFirst("window._sharedData = ", ""));
                        JSONObject entryDataNode = definitionNode.getJSONObject("entry_data");

                        // Reads entry_data.PostPage[0].graphql.shortcode_media.owner.username. A
                        // later matching script overwrites an earlier result, and on a
                        // JSONException fileTitle keeps its previous value.
                        JSONArray postPageNode = entryDataNode.getJSONArray("PostPage");


                            fileTitle=postPageNode.getJSONObject(0).getJSONObject("graphql")
                                    .getJSONObject("shortcode_media").getJSONObject("owner").get("username").toString();


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        return fileTitle;
    }


    /**
     * Only the first clip item is read. A non-text item puts an empty string in the field, and
     * with no clip at all the field is left unchanged.
     */
    public void pasteFromClipboard() {

        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) {


            ClipData clip = clipboard.getPrimaryClip();
            ClipData.Item item = clip.getItemAt(0);

            String pasteData = item != null && item.getText() != null ? item.getText().toString() : "";

            linkInput.setText(pasteData);



        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * The slide-out animation runs after the default back handling; any exception it throws is
     * ignored.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            overridePendingTransition(R.anim.right_in_anim,R.anim.right_out_anim);
        } catch (Exception e) {
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            // The toolbar's up arrow reuses onBackPressed, so it closes the screen with the same
            // animation.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
