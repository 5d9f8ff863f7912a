/*
 * Shows one web page in a full-screen WebView, with a toolbar for back, forward, refresh and stop,
 * and a header button that opens a share menu for Facebook, Twitter or email. The start URL and
 * the two display flags come from the launching intent's extras in onCreate, and the anonymous
 * WebView callbacks read them later. onPageStarted and onPageFinished act as a pair: the first
 * shows the progress bar and Stop and hides refresh and share, and the second reverses that and
 * refreshes back/forward state from the WebView's history. Each share action sends
 * getCurrentUrl(), which prefers the page now shown over the start URL.
 */
package com.zalsanix.milan.ui.activity.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsanix.milan.api.app.MilanApp;
import com.zalsanix.milan.api.assistants.EmailAssistant;
import com.zalsanix.milan.api.interfaces.IShareActivity;
import com.zalsanix.milan.ui.R;
import com.zalsanix.milan.ui.activity.facebook.FacebookShareActivity;
import com.zalsanix.milan.ui.activity.twitter.TwitterAuthActivity;

@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class WebSiteViewerActivity extends Activity implements IShareActivity {

    // Default user agent for every page; the host check in onCreate replaces it for one site.
    private static final String USER_AGENT_STRING = "Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en) AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A543a Safari/419.3";

    private WebView webView;

    // When true, the title bar never shows page titles and is blanked once a page finishes
    // loading.
    private boolean hideTitle;
    // When true, the share button stays hidden even after a page finishes. Like hideTitle, it
    // defaults to false when the extra is absent.
    private boolean dissableShare;
    // Start URL from the intent. It gates the share menu items and is the last fallback in
    // getCurrentUrl().
    private String url;
    private Button backButton, forwardButton, refreshButton, cancelButton;
    private ProgressBar pbProgress;

    private Button headerShareButton;
    private TextView titleBarTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.milan_lib_ui_web_view_layout);

        // The intent must carry extras with a "url" entry, because extras and url are dereferenced
        // below without null checks.
        Bundle extras = getIntent().getExtras();

        this.url = extras.getString("url");
        if (extras.containsKey("DissableShare")) {
            this.dissableShare = extras.getBoolean("DissableShare");
        } else {
            this.dissableShare = false;
        }
        if (extras.containsKey("hideTitle")) {
            this.hideTitle = extras.getBoolean("hideTitle");
        } else {
            this.hideTitle = false;
        }

        this.headerShareButton = (Button) findViewById(R.id.header_button_share);
        // The button is hidden while a page loads; onPageFinished shows it unless sharing is
        // disabled.
        this.headerShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptionsMenu();
            }
        });
        titleBarTextView = (TextView) findViewById(R.id.titleBarTitle);
        // Placeholder text until onReceivedTitle supplies the page title.
        titleBarTextView.setText("Loading...");

        // toolbar elements
        cancelButton = (Button) findViewById(R.id.btnCancel);
        backButton = (Button) findViewById(R.id.btnPageBack);
        forwardButton = (Button) findViewById(R.id.btnPageForward);
        refreshButton = (Button) findViewById(R.id.btnPageRefresh);

        // progress bar
        pbProgress = (ProgressBar) findViewById(R.id.progress_bar);

        // Setup buttons
        cancelButton.setWidth(getResources().getDisplayMetrics().widthPixels / 3);
        backButton.setWidth(getResources().getDisplayMetrics().widthPixels / 3);
        forwardButton.setWidth(getResources().getDisplayMetrics().widthPixels / 3);
        refreshButton.setWidth(getResources().getDisplayMetrics().widthPixels / 3);

        // Event Listeners
        refreshButton.setOnClickListener(onWebMenuClick);

        cancelButton.setOnClickListener(onWebMenuClick);
        backButton.setOnClickListener(onWebMenuClick);
        forwardButton.setOnClickListener(onWebMenuClick);
        cancelButton.setOnTouchListener(onWebMenuTouch);
        backButton.setOnTouchListener(onWebMenuTouch);
        forwardButton.setOnTouchListener(onWebMenuTouch);
        refreshButton.setOnTouchListener(onWebMenuTouch);

        // Cancel starts hidden and appears only while onPageStarted reports a load in progress.
        cancelButton.setVisibility(ViewGroup.GONE);

        // WebView
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginsEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.getSettings().setSupportZoom(true);
        // A cached copy is used even when expired, and the network only on a miss.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUserAgentString(USER_AGENT_STRING);
        // This must run after the default user agent is set, because it overrides it. It is a
        // substring match on the start URL only, not on later pages.
        if (url.contains("www.dailytargum.com")) {
            webView.getSettings().setUserAgentString("Mozilla/5.0");
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Swaps refresh for Stop and hides sharing while the page loads.
                pbProgress.setVisibility(ViewGroup.VISIBLE);
                cancelButton.setVisibility(ViewGroup.VISIBLE);
                refreshButton.setVisibility(ViewGroup.GONE);
                headerShareButton.setVisibility(ViewGroup.GONE);

                if (url.contains(".mp4") || url.contains(".mp3") || url.contains(".mov")
                        || url.contains(".mpeg") || url.contains("youtube")) {
                    view.stopLoading();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    Uri videoUri = Uri.parse(url);
                    i.setData(videoUri);
                    startActivity(i);

                }
                // Zoom drops to MEDIUM for these hosts and is not set back to FAR for later pages
                // in this activity.
                if (url.contains("facebook.com") || url.contains("twitter.com")) {
                    webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                }
                cancelButton.setText("Stop");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // the facebook share callback is not loaded in the view
                return url.startsWith("fbconnect://success");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                cancelButton.setVisibility(ViewGroup.GONE);
                pbProgress.setVisibility(ViewGroup.GONE);
                refreshButton.setVisibility(ViewGroup.VISIBLE);

                // Back/forward enabled state is refreshed only when a load finishes, so during a
                // load it still reflects the previous page.
                forwardButton.setEnabled(view.canGoForward());
                backButton.setEnabled(view.canGoBack());

                webView.requestFocus(View.FOCUS_DOWN);

                if (dissableShare) {
                    headerShareButton.setVisibility(ViewGroup.GONE);
                } else {
                    headerShareButton.setVisibility(ViewGroup.VISIBLE);
                }

                // Clears any title that onReceivedTitle may have set, since the title view starts
                // as "Loading...".
                if (hideTitle == true) {
                    titleBarTextView.setText("");
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Page alerts are confirmed at once without any dialog, and returning true tells
                // the WebView the alert was handled, so page scripts continue.
                result.confirm();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (hideTitle == false) {
                    titleBarTextView.setText(title);
                }
            }
        });

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Gives the WebView focus on touch down and up. Returning false leaves the event
                // to the WebView's own handling, such as scrolling and link taps.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }

                return false;
            }
        });

        // Loads only after both clients are installed, so the first page already triggers the
        // toolbar callbacks.
        webView.loadUrl(url);
    }

    // Its public (View) signature is the form Android uses for layout onClick handlers. The cast
    // needs the app's Application object to be a MilanApp.
    public void onClickHome(View view) {
        Intent intent = new Intent(getApplicationContext(),
                ((MilanApp) getApplication()).getHomeActivityClass());
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, so Back leaves this screen instead of stepping back in page
        // history; the toolbar back button does that. clearCache(true) also deletes disk cache
        // files, which the LOAD_CACHE_ELSE_NETWORK mode would otherwise keep serving.
        super.onBackPressed();
        webView.clearCache(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The header share button opens this menu through openOptionsMenu().
        inflater.inflate(R.menu.milan_lib_ui_share_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Each share item is reported as handled (true) even when url is null and nothing is
        // shared.
        switch (item.getItemId()) {
            case R.id.facebook:
                if (this.url != null) {
                    shareViaFacebook();
                }
                result = true;
                break;
            case R.id.twitter:
                if (this.url != null) {
                    shareViaTwitter();
                }
                result = true;
                break;
            case R.id.email:
                if (this.url != null) {
                    shareViaEmail();
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * @see com.zalsanix.milan.api.interfaces.IShareActivity#shareViaFacebook()
     */
    @Override
    public void shareViaFacebook() {
        // Shares the page now shown, not the start URL, e.g. after following links.
        String url = getCurrentUrl();

        Bundle extras = new Bundle();
        extras.putString("facebook.attachment", url);
        Intent intent = new Intent(WebSiteViewerActivity.this, FacebookShareActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * @see com.zalsanix.milan.api.interfaces.IShareActivity#shareViaTwitter()
     */
    @Override
    public void shareViaTwitter() {
        String url = getCurrentUrl();

        Bundle extras = new Bundle();
        // Passes the URL as the tweet text under the "content.to.tweet" key.
        extras.putString("content.to.tweet", url);
        Intent intent = new Intent(WebSiteViewerActivity.this, TwitterAuthActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * @see com.zalsanix.milan.api.interfaces.IShareActivity#shareViaEmail()
     */
    @Override
    public void shareViaEmail() {
        String url = getCurrentUrl();

        // The subject and title come from the title bar, which can still read "Loading..." or be
        // empty when hideTitle is set.
        String emailContent = EmailAssistant.composeShareEmail(url,
                this.titleBarTextView.getText().toString(),
                getResources().getString(R.string.app_name),
                getResources().getString(R.string.android_app),
                getResources().getString(R.string.download_the_app_at),
                getResources().getString(R.string.apple),
                getResources().getString(R.string.android),
                getResources().getString(R.string.apple_download_link),
                getResources().getString(R.string.android_download_link));

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.titleBarTextView.getText().toString());
        emailIntent.setType("text/html");
        // Checks the start URL field, not the resolved current URL, to decide between the composed
        // email and the fixed placeholder text.
        if (this.url == null || this.url.trim().equalsIgnoreCase("")) {
            emailIntent.putExtra(Intent.EXTRA_TEXT, "nothing to share");
        } else {
            emailIntent.putExtra(Intent.EXTRA_TEXT, emailContent);
        }
        this.startActivity(emailIntent);
    }

    // Tries the WebView's current URL, then its original URL, then the start URL, treating null or
    // "" as missing at each step. It returns null only when all three are null or empty.
    private String getCurrentUrl() {
        String url = webView.getUrl();
        if (url == null || url.length() < 1) {
            url = webView.getOriginalUrl();
            if (url == null || url.length() < 1) {
                url = this.url;
            }
        }

        return url;
    }

    // Tints an enabled button while pressed and clears it on release, cancel or outside touch.
    // Returning false lets the click listener still fire. Disabled back/forward buttons get no
    // tint.
    View.OnTouchListener onWebMenuTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.isEnabled() == true) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // highlight while pressed
                        v.setBackgroundColor(0x5500AFD5);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        // revert to normal
                        v.setBackgroundColor(0x00000000);
                        break;
                }
            }

            return false;
        }
    };

    View.OnClickListener onWebMenuClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // canGoBack/canGoForward are checked again because the enabled state set in
                // onPageFinished can be stale during a load.
                case R.id.btnPageBack:
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                    break;
                case R.id.btnPageForward:
                    if (webView.canGoForward()) {
                        webView.goForward();
                    }
                    break;
                case R.id.btnPageRefresh:
                    webView.reload();
                    break;
                case R.id.btnCancel:
                    webView.stopLoading();
                    break;
            }
        }
    };

}
