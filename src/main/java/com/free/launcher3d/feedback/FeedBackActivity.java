/*
 * Feedback screen that collects a message and an email address, rejects the submit when either is
 * empty, then packs both with a device-info string into a FeedBackBean. The bean is serialized
 * with Gson, passed through IconInfo's encode, and posted through UserUseCase, and the Rx
 * subscriber reports the outcome with a toast. A banner ad is loaded only when
 * Launcher.sShowStatusBar is false, and the activity's pause, resume and destroy callbacks are
 * forwarded to that ad view.
 */
package com.free.launcher3d.feedback;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.free.launcher3d.Launcher;
import com.free.launcher3d.R;
import com.free.launcher3d.admobi.AdRequestFactory;
import com.free.launcher3d.api.UserUseCase;
import com.free.launcher3d.bean.ApiCallbackBean;
import com.free.launcher3d.bean.FeedBackBean;
import com.free.launcher3d.utils.IconInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import java.util.Locale;

import rx.Subscriber;

public class FeedBackActivity extends AppCompatActivity {
    private AdView adView;
    private Toolbar toolbar;
    private EditText contentEditText;
    private EditText emailEditText;
    private Button sendButton;
    private String facebookId = "example.user.1";
    private String facebookGroupUrl = "https://community.example/groups/000000000000000/";

    public static String getLanguage(){
        return Locale.getDefault().getLanguage();
    }
    public static String getReleaseVersion(){
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getModel(){
        return Build.MODEL;
    }

    public static String getBrand(){
        return Build.BRAND;
    }

    /**
     * Requests a banner ad for adView. The listener ignores every callback except onAdClosed,
     * which requests a fresh ad so the slot is filled again after the user closes one.
     */
    private void loadAd() {
        AdRequest adRequest = AdRequestFactory.createAdRequest();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                adView.loadAd(AdRequestFactory.createAdRequest());
            }
        });
    }

    /**
     * Joins the device fields into one comma-separated string in a fixed order: brand, model,
     * language, release. Every field is followed by a comma, so the result ends with a trailing
     * comma.
     */
    private String buildMobileInfo() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(getBrand()+",");
        stringBuffer.append(getModel()+",");
        stringBuffer.append(getLanguage()+",");
        stringBuffer.append(getReleaseVersion()+",");
        stringBuffer.append(getReleaseVersion()+",");
        return stringBuffer.toString();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        adView = (AdView) findViewById(R.id.adView);
        sendButton = (Button) findViewById(R.id.button2);
        contentEditText = (EditText)findViewById(R.id.editText);
        emailEditText = (EditText)findViewById(R.id.editText2);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The ad is requested only while the status bar is hidden. Otherwise the view is set to
        // GONE so it takes no layout space, and no request is made.
        if(!Launcher.sShowStatusBar) {
            loadAd();
        } else {
            adView.setVisibility(View.GONE);
        }

       sendButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The content is checked before the email, so when both are empty only the content
               // message appears. Either check returning early means no bean is built and nothing
               // is sent.
               if(TextUtils.isEmpty(contentEditText.getText().toString())) {
                   Toast.makeText(FeedBackActivity.this, getString(R.string.launcher_feedback_edit_empty), Toast.LENGTH_SHORT).show();
                   return ;
               }

               if(TextUtils.isEmpty(emailEditText.getText().toString())) {
                   Toast.makeText(FeedBackActivity.this, getString(R.string.launcher_feedback_edit_empty_email), Toast.LENGTH_SHORT).show();
                   return ;
               }

               FeedBackBean feedBackBean = new FeedBackBean();
               feedBackBean.email = emailEditText.getText().toString();
               feedBackBean.feedback = contentEditText.getText().toString();
               feedBackBean.mobile = buildMobileInfo();
               // The bean is turned into JSON here, and the JSON is encoded by IconInfo before
               // being handed to postFeedback.
               String json = new Gson().toJson(feedBackBean);
                try {
                    // The outcome is shown as a toast. onNext reports success only when
                    // recordCount equals 200, and any other count, as well as onError, shows the
                    // failure toast. onCompleted does nothing.
                    UserUseCase.postFeedback("http://203.0.113.10/api.do", "Feedback_queryForAndroid_SAVE", IconInfo.getInstance().encode(json)).subscribe(new Subscriber<ApiCallbackBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(FeedBackActivity.this, "Feedback failure!", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(ApiCallbackBean apiCallbackBean) {
                            if(apiCallbackBean.recordCount == 200) {
                                Toast.makeText(FeedBackActivity.this, "Feedback success!", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(FeedBackActivity.this, "Feedback failure!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

           }
       });
    }

    @Override
    protected void onDestroy() {
        // The ad view is released before the superclass teardown, and the null check guards
        // against a view that was never bound.
        if(adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if(adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if(adView != null) {
            adView.resume();
        }
        super.onResume();
    }
}
