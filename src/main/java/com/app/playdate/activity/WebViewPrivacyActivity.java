/*
 * Shows one of three web pages, chosen by the int extra "flag": 1 for the privacy policy, 2 for
 * terms of service, 3 for help and support. Each page gets a matching toolbar title and a back
 * arrow that closes the screen. Links open inside the same WebView. A progress dialog is shown
 * when each page starts and hidden when it finishes. The back key walks the WebView's history
 * before closing the activity.
 */
package com.app.playdate.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.playdate.R;

 public class WebViewPrivacyActivity extends AppCompatActivity {

  WebView wView;

  private ProgressDialog progressdialog;

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
   super.onCreate(savedInstanceState);

   setContentView(R.layout.activity_web_view_privacy);

   Intent intent = getIntent();

   // Defaults to 0 when the extra is absent; 0 or any value other than 1, 2 or 3 loads nothing and
   // leaves the title and back arrow untouched.
   int flag = intent.getIntExtra("flag", 0);

   wView = findViewById(R.id.webviewPrivacy);

   TextView tvToolbarTitle = findViewById(R.id.tvToolbarTitleProfile);
   ImageView img_back_arr = findViewById(R.id.img_back_arr);

   WebSettings webSettings = wView.getSettings();
   webSettings.setAllowContentAccess(true);
   webSettings.setUseWideViewPort(true);
   webSettings.setLoadWithOverviewMode(true);
   // LOAD_NO_CACHE makes every load go to the network rather than reuse cached responses.
   webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
   webSettings.setAppCacheEnabled(true);
   webSettings.setAppCachePath("");
   // Replaces the whole default user agent string, so pages see only this fixed value.
   webSettings.setUserAgentString("AndroidWebView");
   webSettings.setDatabaseEnabled(true);
   webSettings.setDomStorageEnabled(true);
   webSettings.setBuiltInZoomControls(false);
   webSettings.setDisplayZoomControls(false);
   webSettings.setJavaScriptEnabled(true);

   progressdialog = new ProgressDialog(this);
   progressdialog.setMessage("Please Wait....");
   // Cancelable, so the user can dismiss it while a page is loading.
   progressdialog.setCancelable(true);

   wView.setWebViewClient(new WebViewClient() {
    // Returning true after loadUrl keeps navigation inside this WebView instead of handing links
    // to another app.
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
     view.loadUrl(url);
     return true;
    }

    public void onPageFinished(WebView view, String url) {
     // hide rather than dismiss keeps the same dialog ready for the next onPageStarted.
     progressdialog.hide();
     super.onPageFinished(view, url);
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {

     progressdialog.show();
     super.onPageStarted(view, url, favicon);

    }
   });

   // Each branch loads its page, sets the title and wires the arrow. The arrow's listener only
   // finishes the activity, unlike the back key, which first goes back in the page history.
   if (flag == 1){
    try {
     wView.loadUrl("https://vendor.example/playdate/privacy-policy");

      tvToolbarTitle.setText("Privacy Policy");

     img_back_arr.setVisibility(View.VISIBLE);
     img_back_arr.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
       finish();
      }
     });

    } catch (NullPointerException e) {
     e.printStackTrace();
    }
   }
   else if (flag == 2){
    try {
     try {
      wView.loadUrl("https://vendor.example/playdate/terms-and-conditions");

      tvToolbarTitle.setText("Terms of service");

      img_back_arr.setVisibility(View.VISIBLE);
      img_back_arr.setOnClickListener(new View.OnClickListener() {
       @Override
       public void onClick(View v) {
        finish();
       }
      });

     } catch (Exception e) {
      e.printStackTrace();
     }
    } catch (NullPointerException e) {
     e.printStackTrace();
    }
   }
   else if (flag == 3){
    try {
     try {
      wView.loadUrl("https://vendor.example/playdate/help-support");

      tvToolbarTitle.setText("Help & Support");

      img_back_arr.setVisibility(View.VISIBLE);
      img_back_arr.setOnClickListener(new View.OnClickListener() {
       @Override
       public void onClick(View v) {
        finish();
       }
      });

     } catch (Exception e) {
      e.printStackTrace();
     }
    } catch (NullPointerException e) {
     e.printStackTrace();
    }
   }

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
   // Only the press is handled, not the release; returning true consumes the back key so the
   // default handling does not also run.
   if (event.getAction() == KeyEvent.ACTION_DOWN) {
    switch (keyCode) {
     case KeyEvent.KEYCODE_BACK:
      if (wView.canGoBack()) {
       wView.goBack();
      } else {
       finish();
      }
      return true;
    }

   }
   return super.onKeyDown(keyCode, event);
  }
  @Override
  protected void onDestroy() {
   super.onDestroy();

  }
 }
