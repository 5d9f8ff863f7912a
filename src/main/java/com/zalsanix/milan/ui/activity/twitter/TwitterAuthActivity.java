/*
 * Gets a Twitter OAuth access token, either from stored keys or through a sign-in page in a
 * WebView, and builds the shared Twitter client in TwitterObjectManager. It then passes the text
 * to tweet on to TwitterTweetActivity. onCreate restores stored keys, and only when both are null
 * does obtainOauthUrl fetch a request token and load the sign-in page. When the page redirects to
 * the callback URL, saveOAuthKeys exchanges the request token and verifier for an access token,
 * stores it and builds the client before the tweet screen opens. Consumer key and secret are read
 * by name from the application's string resource class, found by reflection.
 */
package com.zalsanix.milan.ui.activity.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalsanix.milan.api.utils.ResourceUtils;
import com.zalsanix.milan.api.utils.TwitterKeysUtil;
import com.zalsanix.milan.ui.R;
import com.zalsanix.milan.ui.managers.TwitterObjectManager;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.http.AccessToken;
import twitter4j.http.RequestToken;

public class TwitterAuthActivity extends Activity {
    
    private static final String TAG = "TwitterOauthActivity";
    
    /**
     * Replaced by restoreOAuthKeys before any use.
     */
    private String oAuthToken = "", oAuthTokenSecret = "", oAuthVerifier = "";
    
    private WebView twitterAuthWebView;
    
    /**
     * Set by obtainOauthUrl and read by saveOAuthKeys, so the exchange depends on the URL having
     * been obtained earlier in this instance.
     */
    private RequestToken REQUEST_TOKEN;
    
    /**
     * The R$string class of the package reported by getPackageName, which need not be this class's
     * package; ResourceUtils looks up the consumer key and secret ids on it.
     */
    private Class<?> rClass;
    private String contentToTweet;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.milan_lib_ui_web_view_twitter_authorization);
        
        // getExtras() is dereferenced directly, so the starting intent must carry extras; the text
        // itself may be null and is passed along unchanged.
        contentToTweet = getIntent().getExtras().getString("content.to.tweet");
        //Fetching the app's string resource class, which holds twitter_consumer_key and twitter_consumer_secret
        try {
            rClass = Class.forName(getPackageName() + ".R$string");
        } catch(ClassNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        
        restoreOAuthKeys();
        
        // The sign-in flow starts only when both values are null; if either was restored, the
        // tweet screen opens directly.
        if(oAuthToken == null && oAuthTokenSecret == null){
            String url = obtainOauthUrl();
            twitterAuthWebView = (WebView)findViewById(R.id.twitter_auth_web_view);
            twitterAuthWebView.getSettings().setJavaScriptEnabled(true);
            twitterAuthWebView.getSettings().setPluginsEnabled(true);
            twitterAuthWebView.setWebViewClient(new WebViewClient(){
                
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    
                    Log.d(TAG, "@ shouldOverrideUrlLoading()");
                    
                    // Returning true for every URL means the WebView loads none of the links
                    // itself; only the callback URL is acted on.
                    Uri uri = Uri.parse(url);
                    
                    // Non-null tokens mean the exchange already happened, so any later navigation
                    // just closes the screen.
                    if (oAuthToken != null && oAuthTokenSecret != null) {
                        finish();
                    } else if (uri != null && uri.toString().startsWith(getResources().getString(R.string.twitter_callback_url))) {
                        // The verifier comes from the callback's oauth_verifier query parameter,
                        // and the exchange needs it.
                        oAuthVerifier = uri.getQueryParameter("oauth_verifier");
                        saveOAuthKeys();
                        // A failed exchange has already finished this screen.
                        if (!isFinishing()) {
                            launchTwitterTweetActivity();
                        }
                    }
                    
                    return true;
                }
            });
            
            twitterAuthWebView.loadUrl(url);
        } else {
            launchTwitterTweetActivity();
        }
    }
    
    private void launchTwitterTweetActivity() {
        Bundle bundle = new Bundle();
        // The text is passed on under the same extra key it arrived with.
        bundle.putString("content.to.tweet", contentToTweet);
        Intent intent = new Intent(getApplicationContext(), TwitterTweetActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        // Finishing keeps this sign-in screen out of the back stack behind the tweet screen.
        finish();
    }
    
    private void createTwitterObject() {
        ConfigurationBuilder configBuilder = new ConfigurationBuilder();
        // The access token and secret, together with the consumer key and secret, are the four
        // values the client signs its requests with.
        configBuilder.setOAuthAccessToken(oAuthToken);
        configBuilder.setOAuthAccessTokenSecret(oAuthTokenSecret);
        try {
            configBuilder.setOAuthConsumerKey(getString(ResourceUtils.getResourceByName(rClass, "twitter_consumer_key")));
            configBuilder.setOAuthConsumerSecret(getString(ResourceUtils.getResourceByName(rClass, "twitter_consumer_secret")));
            Twitter twitterObject = new TwitterFactory(configBuilder.build()).getInstance();
            
            // The client is shared through the TwitterObjectManager singleton, which
            // TwitterTweetActivity reads when posting.
            TwitterObjectManager.getInstance().setTwitterObj(twitterObject);
            
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "twitter key or secret was not found!", Toast.LENGTH_LONG).show();
            finish();
        }
    }
    
    private void saveOAuthKeys(){
        // A separate client holding only the consumer credentials swaps the request token and
        // verifier for an access token.
        Twitter twitterObj = new TwitterFactory().getInstance();
        try {
            twitterObj.setOAuthConsumer(getString(ResourceUtils.getResourceByName(rClass, "twitter_consumer_key")), getString(ResourceUtils.getResourceByName(rClass, "twitter_consumer_secret")));
            AccessToken accessToken= twitterObj.getOAuthAccessToken(REQUEST_TOKEN, oAuthVerifier);
            oAuthToken = accessToken.getToken();
            oAuthTokenSecret = accessToken.getTokenSecret();
        } catch (TwitterException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
            return;
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "twitter key or secret was not found!", Toast.LENGTH_LONG).show();
            finish();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),  "twitter key or secret was not found!", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        
        // Reached only after a successful exchange; the keys are stored before the shared client
        // is built from them.
        TwitterKeysUtil.saveOAuthKeys(this, oAuthToken, oAuthTokenSecret);
        createTwitterObject();
    }
    
    private void restoreOAuthKeys(){
        oAuthToken = TwitterKeysUtil.restoreOAuthToken(this);
        oAuthTokenSecret = TwitterKeysUtil.restoreOAuthSecret(this);
        // The client is built only when both parts were restored.
        if(oAuthToken != null && oAuthTokenSecret != null ){
            createTwitterObject();
        }
    }
    
    private String obtainOauthUrl(){
        // The callback URL sent with the request token is the same resource that the WebView
        // client matches against.
        Uri callbackUri = Uri.parse(getString(R.string.twitter_callback_url));
        
        Twitter twitter = new TwitterFactory().getInstance();
        try {
            twitter.setOAuthConsumer(getString(ResourceUtils.getResourceByName(rClass, "twitter_consumer_key")), getString(ResourceUtils.getResourceByName(rClass, "twitter_consumer_secret")));
            REQUEST_TOKEN = twitter.getOAuthRequestToken(callbackUri.toString());
            return REQUEST_TOKEN.getAuthenticationURL();
        } catch (IllegalStateException e) {
            // An IllegalStateException is only printed, with no toast or finish; every failure
            // path returns null.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error obtaining Oauth Url: " + e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
        return null;
    }
}
