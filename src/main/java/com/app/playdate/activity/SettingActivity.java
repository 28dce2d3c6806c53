/*
 * Settings menu: each row opens its own screen, Help opens the web view, and Sign out shows a
 * confirmation dialog that calls back OnSignOut. OnSignOut clears the login prefs that requests
 * read their credentials from, then starts LoginActivity in a fresh task. The activity keeps no
 * state beyond its two toolbar views.
 */
package com.app.playdate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.playdate.R;
import com.app.playdate.dialogs.SignOutDialog;
import com.app.playdate.utility.PrefData;

/**
 * Settings hub: opens each settings screen, help, and the sign-out dialog.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener, SignOutDialog.OnSignOutListener {
    private TextView tvToolbarTitleProfile;
    private ImageView img_back_arr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setUpControls();
    }

    private void setUpControls() {
        tvToolbarTitleProfile = findViewById(R.id.tvToolbarTitleProfile);
        img_back_arr = findViewById(R.id.img_back_arr);
        tvToolbarTitleProfile.setText(getResources().getString(R.string.settings));
        img_back_arr.setVisibility(View.VISIBLE);
        img_back_arr.setOnClickListener(this);
        findViewById(R.id.text_notification_setting).setOnClickListener(this);
        findViewById(R.id.text_profile_visibility).setOnClickListener(this);
        findViewById(R.id.text_block_users).setOnClickListener(this);
        findViewById(R.id.text_change_password).setOnClickListener(this);
        findViewById(R.id.text_help).setOnClickListener(this);
        findViewById(R.id.text_sign_out).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back_arr:
                finish();
                break;
            case R.id.text_notification_setting:
                startActivity(new Intent(this, NotificationSettingActivity.class));
                break;
            case R.id.text_profile_visibility:
                startActivity(new Intent(this, ProfileVisibilityActivity.class));
                break;
            case R.id.text_block_users:
                startActivity(new Intent(this, BlockUserActivity.class));
                break;
            case R.id.text_change_password:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            case R.id.text_help:
                Intent intentHelp = new Intent(this, WebViewPrivacyActivity.class);
                // Flag 3 selects help in WebViewPrivacyActivity; SignUpActivity uses 1 for the
                // privacy policy and 2 for the terms.
                intentHelp.putExtra("flag", 3);
                startActivity(intentHelp);
                break;
            case R.id.text_sign_out:
                // Signing out happens only through the dialog's OnSignOut callback, not here.
                new SignOutDialog(this).show();
                break;
        }
    }

    // Ends the login kept in prefs and goes back to the login screen with nothing behind it.
    @Override
    public void OnSignOut() {
        // These are the keys set at login or sign-up. Once they are null, requests have no
        // credentials until the user logs in again.
        PrefData.setBooleanPrefs(this, "isLoggedIn", false);
        PrefData.setStringPrefs(this, "user", null);
        PrefData.setStringPrefs(this, "userId", null);
        PrefData.setStringPrefs(this, "secretKey", null);
        PrefData.setStringPrefs(this, "accessKey", null);
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK takes effect only together with NEW_TASK; the pair removes every activity of
        // the current task before LoginActivity starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
