/*
 * Lets the user edit and post a tweet prefilled with the text passed in, showing how many of 140
 * characters remain. Posting uses the client stored in TwitterObjectManager, and success shows a
 * toast and closes the screen. On a failure whose message lacks "403", the stored keys are cleared
 * and TwitterAuthActivity starts again with the same text so the user can sign in anew.
 */
package com.zalsanix.milan.ui.activity.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsanix.milan.api.app.MilanApp;
import com.zalsanix.milan.api.utils.TwitterKeysUtil;
import com.zalsanix.milan.ui.R;
import com.zalsanix.milan.ui.managers.TwitterObjectManager;

import twitter4j.Twitter;

public class TwitterTweetActivity extends Activity{

    private String contentToTweet;
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.milan_lib_ui_layout_twitter_tweet);
        
        TextView title = (TextView)findViewById(R.id.titleBarTitle);
        title.setText("Twitter Share");
        
        try {
            // Missing extras only print a stack trace, which leaves the text null and the field
            // empty.
            contentToTweet = getIntent().getExtras().getString("content.to.tweet");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        final TextView twitterTextCount = (TextView)findViewById(R.id.twitter_text_count);
        final EditText twitterText = (EditText)findViewById(R.id.twitter_text_edit_text);
        twitterText.setText(contentToTweet);
        // The remaining count is 140 minus the text length, for example 135 for a five-character
        // text; it goes negative past 140, and nothing here blocks posting.
        twitterTextCount.setText(String.valueOf(140 - twitterText.length()));
        twitterText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed after every edit with the same formula.
                twitterTextCount.setText(String.valueOf(140 - s.length()));
            }
        });
        
        Button twitterTweetButton = (Button)findViewById(R.id.twitter_tweet_button);
        twitterTweetButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                try {
                    // This is the shared client built by TwitterAuthActivity; the button posts
                    // whatever the field holds at that moment.
                    Twitter twitter = TwitterObjectManager.getInstance().getTwitterObj();
                    twitter.updateStatus(twitterText.getText().toString());

                    Toast.makeText(getApplicationContext(), getString(R.string.twitter_tweet_success) , Toast.LENGTH_LONG).show();
                    finish();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(TwitterTweetActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    finish();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    // String.valueOf turns a null message into "null", so the check cannot throw;
                    // errors whose message mentions 403 keep the keys, and the screen stays open.
                    if (!String.valueOf(e.getMessage()).contains("403")) {
                        //delete existing keys and launch the twitter Oauth activity again
                        TwitterKeysUtil.saveOAuthKeys(TwitterTweetActivity.this, null, null);
                        Bundle bundle = new Bundle();
                        bundle.putString("content.to.tweet", contentToTweet);
                        Intent intent = new Intent(TwitterTweetActivity.this, TwitterAuthActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                } 
                
            }
        });
        
    }
    
    public void onClickHome (View v) {
        // Opens the home activity class supplied by MilanApp without finishing this screen.
        Intent intent = new Intent(getApplicationContext(), ((MilanApp) getApplication()).getHomeActivityClass());
        startActivity(intent);
    }
}
