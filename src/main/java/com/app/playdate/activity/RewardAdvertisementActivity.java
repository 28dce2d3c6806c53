/*
 * Runs a screen where the user watches rewarded video ads to unlock a benefit chosen by the
 * integer "flag" extra. A countdown timer and an ad load start together. When the countdown ends,
 * the first loaded ad plays on its own, and later ads play when the user presses the button. Each
 * reward callback counts one watched ad. Once the count for the current flag is reached, the
 * screen shows a congratulation panel and sends one web request, whose reply `onResponse` stores
 * as a preference flag. Counter, timer and pause state are shared fields, updated by the ad
 * callbacks and the lifecycle methods.
 */
package com.app.playdate.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.app.playdate.R;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.utility.progressdialog.CustomProgressDialog;
import com.app.playdate.ws.RequestObject.CommonRequest;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Handles playing an Advertisement Activity with Rewarded Video Ads.
 */
public class RewardAdvertisementActivity extends Activity implements WebserviceResponse {
    /**
     * Bundle keys used by `onSaveInstanceState` and `onRestoreInstanceState`; the two methods must
     * use the same key for each value.
     */
    private static final String COIN_COUNT_KEY = "COIN_COUNT";
    private static final String TIME_REMAINING_KEY = "TIME_REMAINING";
    private static final String GAME_PAUSE_KEY = "IS_GAME_PAUSED";
    private static final String GAME_OVER_KEY = "IS_GAME_OVER";
    /**
     * Countdown length in seconds; `createTimer` multiplies it by 1000 to get milliseconds.
     */
    private static final long COUNTER_TIME = 10;
    private static final int GAME_OVER_REWARD = 1;
    private AlertDialog customProgressDialog;
    private WebserviceWrapper webserviceWrapper;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Number of rewards received in this activity instance; compared with each flag's target (1,
     * 3, 1, 2 or 3 for flags 101 to 105). It is not saved in the bundle, so it restarts at zero
     * when the activity is recreated.
     */
    private int totalShowsAds = 0;
    /**
     * Read once from the launching intent; it selects both the button and toolbar texts and the
     * reward rules.
     */
    private int flag = 0;
    /**
     * Records which purchase type was last sent (1 or 2), so `onResponse` knows which preference
     * to set; any other type leaves the earlier value.
     */
    private int apiCall = 0;
    private TextView game_title;
    private TextView tvToolbarTitleProfile;
    private ImageView img_back_arr;


    private TextView text_congratulations;


    private TextView mCoinCountText;
    private TextView mShowVideoButton;
    private CountDownTimer mCountDownTimer;
    /**
     * Reward amounts summed by `addCoins`; saved and restored across recreation.
     */
    private int mCoinCount;
    /**
     * Whole seconds left on the countdown, rounded up by `onTick`; `resumeGame` restarts the timer
     * from this value.
     */
    private long mTimeRemaining;

    /**
     * Set by `pauseGame` and cleared when a timer is started; `onResume` restarts the timer only
     * when this is true and `mGameOver` is false.
     */
    private boolean mGamePaused;
    private boolean mGameOver;

    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Ensures only the first finished countdown shows an ad on its own; after that the user must
     * press the button.
     */
    boolean isFirstTime = true;
     LinearLayout linearCongo;
    private boolean is_add_failed=true;
    /**
     * Builds the views, reads the flag, registers the ad listener, and starts the first countdown
     * and ad load only on a fresh start. On recreation the restored state drives the timer from
     * `onResume` instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_advertisement_copy);

        customProgressDialog = new CustomProgressDialog.Builder()
                .setContext(this)
                .build();
        Intent i = getIntent();
        // The default is 0, which matches no branch below or in the listener, so rewards then only
        // add coins.
        flag = i.getIntExtra("flag", 0);
        // Use an activity context to get the rewarded video instance.
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        webserviceWrapper = new WebserviceWrapper(this, this);
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        tvToolbarTitleProfile=findViewById(R.id.tvToolbarTitleProfile);
        img_back_arr=findViewById(R.id.img_back_arr);
        img_back_arr.setVisibility(View.VISIBLE);
        tvToolbarTitleProfile.setTextSize(16);
        img_back_arr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        mShowVideoButton = findViewById(R.id.watch_video);
        // Flags 104 and 105 set only the toolbar title, so the button keeps the text from the
        // layout.
        if (flag == 101) {
            mShowVideoButton.setText("Watch Advertisement");
            tvToolbarTitleProfile.setText("Earn Free Change Location Service");
        }
        else if (flag == 102) {
            mShowVideoButton.setText("Loading your first Advertisement");
            tvToolbarTitleProfile.setText("Earn Free Messaging");
        }
        else if (flag == 103) {
            mShowVideoButton.setText("Watch Advertisement");
            tvToolbarTitleProfile.setText("Earn Additional Searches");
        }
        else if (flag == 104) {
            tvToolbarTitleProfile.setText("Earn Additional Searches");
        }
        else if (flag == 105) {
            tvToolbarTitleProfile.setText("Earn Additional Searches");
        }
        mCoinCountText = findViewById(R.id.coin_count_text);
        game_title = findViewById(R.id.game_title);
        text_congratulations = findViewById(R.id.text_congratulations);
        linearCongo = findViewById(R.id.linearCongo);

        // The listener must be set before `startGame` calls `loadAd`, or the load callbacks would
        // be missed.
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem reward) {
                // Runs before the flag branches, so for flags 102, 104 and 105 the "Coins" text is
                // at once replaced by a remaining-ads message.
                addCoins(reward.getAmount());
                if (flag == 101) {
                    totalShowsAds++;
                    // One ad is enough here. The panel replaces the button, and purchase type "2"
                    // is sent, which `onResponse` maps to the location preference.
                    if (totalShowsAds == 1) {
                        Toast.makeText(getBaseContext(), "Congratulations!!!You have been awarded free Change Location services for 24 hours.", Toast.LENGTH_LONG).show();
                        text_congratulations.setVisibility(View.VISIBLE);
                        text_congratulations.setText("Congratulations !! Your 24 hours change location service is activated.");
                        linearCongo.setVisibility(View.VISIBLE);
                        mCoinCountText.setVisibility(View.INVISIBLE);
                        mShowVideoButton.setVisibility(View.GONE);
                        callApiAddAdvertisement("2");
                    }
                } else if (flag == 102) {
                    totalShowsAds++;
                    // Example: the second reward gives totalShowsAds 2, which is not 3, so the
                    // else branch shows "Watch 1 more". The third reward sends purchase type "1".
                    if (totalShowsAds == 3) {
                        Toast.makeText(getBaseContext(), "Your 24 hours messaging service is activated.", Toast.LENGTH_SHORT).show();
                        text_congratulations.setVisibility(View.VISIBLE);
                        linearCongo.setVisibility(View.VISIBLE);
                        mCoinCountText.setVisibility(View.INVISIBLE);
                        text_congratulations.setText("Congratulations !! Your 24 hours messaging service is activated.");
                        mShowVideoButton.setVisibility(View.GONE);
                        callApiAddAdvertisement("1");
                    } else {
                        mCoinCountText.setVisibility(View.VISIBLE);
                        int finalCount = 3 - totalShowsAds;
                        mCoinCountText.setText("Watch "+String.valueOf(finalCount)+" more advertisements to earn free messaging");
                        Toast.makeText(getBaseContext(), "Watch more to get 24 hours messaging service free.", Toast.LENGTH_SHORT).show();
                    }
                } else if (flag == 103) {
                    totalShowsAds++;
                    if (totalShowsAds == 1) {
                        Toast.makeText(getBaseContext(), "Your 2 additional search is activated.", Toast.LENGTH_SHORT).show();
                        text_congratulations.setVisibility(View.VISIBLE);
                        text_congratulations.setText("Congratulations !! Your 2 additional searches are activated");
                        linearCongo.setVisibility(View.VISIBLE);
                        mCoinCountText.setVisibility(View.INVISIBLE);
                        mShowVideoButton.setVisibility(View.GONE);
                        callApiAddSearchCounts(2);
                    }
                } else if (flag == 104) {
                    totalShowsAds++;
                    if (totalShowsAds == 2) {
                        Toast.makeText(getBaseContext(), "Congratulations !! Your 4 additional search is activated", Toast.LENGTH_SHORT).show();
                        text_congratulations.setVisibility(View.VISIBLE);
                        linearCongo.setVisibility(View.VISIBLE);
                        text_congratulations.setText("Congratulations !! Your 4 additional searches are activated");
                        mCoinCountText.setVisibility(View.INVISIBLE);
                        mShowVideoButton.setVisibility(View.GONE);
                        callApiAddSearchCounts(4);
                    }else{
                        mCoinCountText.setVisibility(View.VISIBLE);
                        // With a target of 2, only the first reward reaches this branch, giving 2
                        // - 1 = 1 remaining.
                        int finalCount = 2 - totalShowsAds;
                        mCoinCountText.setText("Watch "+String.valueOf(finalCount)+" more advertisements to earn free search");
                        Toast.makeText(getBaseContext(), "Watch more to get 4 additional search free.", Toast.LENGTH_SHORT).show();
                    }
                } else if (flag == 105) {
                    totalShowsAds++;
                    if (totalShowsAds == 3) {
                        Toast.makeText(getBaseContext(), "Congratulations !! Your 6 additional search is activated", Toast.LENGTH_SHORT).show();
                        text_congratulations.setVisibility(View.VISIBLE);
                        linearCongo.setVisibility(View.VISIBLE);
                        text_congratulations.setText("Congratulations...!! Your 6 additional searches are activated");
                        mCoinCountText.setVisibility(View.INVISIBLE);
                        mShowVideoButton.setVisibility(View.GONE);
                        callApiAddSearchCounts(6);
                    }else{
                        mCoinCountText.setVisibility(View.VISIBLE);
                        // Example: the first reward shows 3 - 1 = 2 and the second shows 1; the
                        // third triggers the credit request for 6 searches.
                        int finalCount = 3 - totalShowsAds;
                        mCoinCountText.setText("Watch "+String.valueOf(finalCount)+" more advertisements to earn free search");
                        Toast.makeText(getBaseContext(), "Watch more to get 6 additional search free.", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                // The button is enabled only here, once an ad is ready, and is disabled again when
                // an ad opens or closes.
                mShowVideoButton.setBackgroundColor(getResources().getColor(R.color.blue_normal));
                mShowVideoButton.setTextColor(getResources().getColor(R.color.white));
                mShowVideoButton.setEnabled(true);
             }

            @Override
            public void onRewardedVideoAdOpened() {
                // Disabling the button while the ad is on screen prevents a second `show` call on
                // the same ad.
                mShowVideoButton.setBackgroundColor(getResources().getColor(R.color.white));
                mShowVideoButton.setTextColor(getResources().getColor(R.color.black));
                mShowVideoButton.setEnabled(false);
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Every branch greys out the button. If the flag's target has not been reached,
                // `startGame` begins a new countdown and loads the next ad. Otherwise nothing more
                // loads, because the congratulation panel has already replaced the button.
                if (flag == 101) {
                    mShowVideoButton.setBackgroundColor(getResources().getColor(R.color.white));
                    mShowVideoButton.setTextColor(getResources().getColor(R.color.black));
                    mShowVideoButton.setEnabled(false);
                    if (totalShowsAds != 1) {
                        startGame();
                    }
                } else if (flag == 102) {
                    mShowVideoButton.setBackgroundColor(getResources().getColor(R.color.white));
                    mShowVideoButton.setTextColor(getResources().getColor(R.color.black));
                    mShowVideoButton.setEnabled(false);
                    mShowVideoButton.setText("Watch Next Advertisement");
                    if (totalShowsAds != 3) {
                        startGame();
                    }
                } else if (flag == 103) {
                    mShowVideoButton.setBackgroundColor(getResources().getColor(R.color.white));
                    mShowVideoButton.setTextColor(getResources().getColor(R.color.black));
                    mShowVideoButton.setEnabled(false);
                    mShowVideoButton.setText("Watch Next Advertisement");
                    if (totalShowsAds != 1) {
                        startGame();
                    }
                }else if (flag == 104) {
                    mShowVideoButton.setBackgroundColor(getResources().getColor(R.color.white));
                    mShowVideoButton.setTextColor(getResources().getColor(R.color.black));
                    mShowVideoButton.setEnabled(false);
                    mShowVideoButton.setText("Watch Next Advertisement");
                    if (totalShowsAds != 2) {
                        startGame();
                    }
                }else if (flag == 105) {
                    mShowVideoButton.setBackgroundColor(getResources().getColor(R.color.white));
                    mShowVideoButton.setTextColor(getResources().getColor(R.color.black));
                    mShowVideoButton.setEnabled(false);
                    mShowVideoButton.setText("Watch Next Advertisement");
                    if (totalShowsAds != 3) {
                        startGame();
                    }
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Toast.makeText(getBaseContext(), "Ad left application.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                startGame();
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });

        // A non-null bundle means the activity is being recreated. The timer is then rebuilt in
        // `onResume` from the restored state, so starting the game here as well would run two
        // timers.
        if (savedInstanceState == null) {
            mCoinCount = 0;
            mCoinCountText.setText("Coins: " + mCoinCount);
            game_title.setText("Please retry for new advertise.");
            startGame();
        }
    }

    /**
     * Sends the "addAdvertisementDuration" request using credentials read from preferences. When
     * offline, only an alert is shown and `apiCall` is left unchanged.
     */
    private void callApiAddAdvertisement(String purchuse_type) {
        if (Utility.isConnected(this)) {
            CommonRequest commonRequest = new CommonRequest(PrefData.getStringPrefs(this, "accessKey"));
            commonRequest.setUser_id(PrefData.getStringPrefs(this, "userId"));
            commonRequest.setSecret_key(PrefData.getStringPrefs(this, "secretKey"));
            commonRequest.setPurchase_type(purchuse_type);
            commonRequest.setDevice_type(1);
            if(purchuse_type.equals("2"))
         apiCall =2 ;
        else if(purchuse_type.equals("1"))
         apiCall =1 ;
            // The request is tagged with the class name, which `onDestroy` uses to cancel anything
            // still pending.
            webserviceWrapper.addOrCallRequest("addAdvertisementDuration", 1, commonRequest, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.PARALLEL);
        } else {
            Utility.alertOffline(this);
        }
    }


    /**
     * Sends "addSearchCredits" with the number of searches earned (2, 4 or 6). The reply only
     * toggles a preference in `onResponse`.
     */
    private void callApiAddSearchCounts(int current_counts) {
        if (Utility.isConnected(this)) {
            CommonRequest commonRequest = new CommonRequest(PrefData.getStringPrefs(this, "accessKey"));
            commonRequest.setUser_id(PrefData.getStringPrefs(this, "userId"));
            commonRequest.setSecret_key(PrefData.getStringPrefs(this, "secretKey"));
            commonRequest.setCounts(current_counts);

            webserviceWrapper.addOrCallRequest("addSearchCredits", 1, commonRequest, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.PARALLEL);
        } else {
            Utility.alertOffline(this);
        }

    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore the instance state.
        mGamePaused = savedInstanceState.getBoolean(GAME_PAUSE_KEY);
        // Runs after `onCreate` and before `onResume`, so the restored pause and over flags decide
        // whether `onResume` restarts the countdown.
        mGameOver = savedInstanceState.getBoolean(GAME_OVER_KEY);
        mTimeRemaining = savedInstanceState.getLong(TIME_REMAINING_KEY);
        mCoinCount = savedInstanceState.getInt(COIN_COUNT_KEY);
        mCoinCountText.setText(String.format("Coins: %d", mCoinCount));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the user's state so it's available if the activity gets created again.
        outState.putBoolean(GAME_PAUSE_KEY, mGamePaused);
        outState.putBoolean(GAME_OVER_KEY, mGameOver);
        outState.putLong(TIME_REMAINING_KEY, mTimeRemaining);
        outState.putInt(COIN_COUNT_KEY, mCoinCount);
        super.onSaveInstanceState(outState);
    }

    /**
     * Stopping the timer here and recording the pause lets `onResume` continue from
     * `mTimeRemaining` instead of a full 10 seconds.
     */
    @Override
    public void onPause() {
        super.onPause();
        pauseGame();
        mRewardedVideoAd.pause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only requests queued under this class name, the tag both request methods use.
        webserviceWrapper.cancelRequestQueue(getClass().getName());
        mRewardedVideoAd.destroy(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On a fresh start `startGame` has already cleared `mGamePaused`, so no second timer is
        // created here.
        if (!mGameOver && mGamePaused) {
            resumeGame();
        }

        // Shows the button again if the countdown finished while the activity was in the
        // background and an ad is ready.
        if (mGameOver && mRewardedVideoAd.isLoaded()) {
            mShowVideoButton.setVisibility(View.VISIBLE);
        }
        mRewardedVideoAd.resume(this);
    }

    /**
     * The null check covers a pause before any timer was created.
     */
    private void pauseGame() {
        if (mCountDownTimer!=null){
            mCountDownTimer.cancel();
        }
        mGamePaused = true;
    }

    /**
     * Example: pausing at 3.4 seconds left stores 4, so the resumed countdown runs for a full 4
     * seconds.
     */
    private void resumeGame() {
        createTimer(mTimeRemaining);
        mGamePaused = false;
    }

    /**
     * Updates both the running total and its label; the reward callback may later overwrite the
     * label.
     */
    private void addCoins(int coins) {
        mCoinCount += coins;
        mCoinCountText.setText(String.format("Coins: %d", mCoinCount));
    }

    /**
     * Starts the countdown and the ad request at the same time, so the ad loads while the user
     * waits. Called from `onCreate`, after a closed ad and after a failed load.
     */
    private void startGame() {
        // Create the timer that counts down until the advertisement is shown,
        // then request a new rewarded video.
        createTimer(COUNTER_TIME);
        mGamePaused = false;
        mGameOver = false;
        // The test-device identifiers are passed to the ad request builder as given.
        mRewardedVideoAd.loadAd(getString(R.string.ad_unit_id), new AdRequest.Builder().addTestDevice("F05DCFD5A1635A6B7C3D875B58B67A37").
                addTestDevice("CB4D3946B5EC0F70744AE9FE6C49B24E").addTestDevice("D01A2A303B30D2DC1FF676C03AE94752").build());
    }

    /**
     * Replaces any running timer, so at most one countdown is active. The tick is every 50 ms, so
     * the seconds label updates smoothly.
     */
    private void createTimer(long seconds) {
        if (mCountDownTimer!=null){
            mCountDownTimer.cancel();
        }

        // Count down to zero, then show the advertisement if it is loaded.
        mCountDownTimer = new CountDownTimer(seconds * 1000, 50) {
            @Override
            public void onTick(long millisUnitFinished) {
                // Integer division plus one rounds up. For example, 9,950 ms left gives 9 + 1 =
                // 10, and 450 ms gives 1, so the label never shows 0 before `onFinish`.
                mTimeRemaining = ((millisUnitFinished / 1000) + 1);
                game_title.setText(String.format("Advertisement loading: %d", mTimeRemaining));
            }
            @Override
            public void onFinish() {
                gameOver();
            }
        };
        // The timer's callbacks update the views and fields of this activity instance.
        mCountDownTimer.start();
    }

    /**
     * Called when the countdown reaches zero. If no ad has loaded yet, it only sets the title and
     * the game-over flag, and the button appears later through `onRewardedVideoAdLoaded` or
     * `onResume`.
     */
    private void gameOver() {
        if (mRewardedVideoAd.isLoaded()) {
            mShowVideoButton.setVisibility(View.VISIBLE);
            // The first time, the ad plays without a tap; later finished countdowns only reveal
            // the button.
            if(isFirstTime) {
                mRewardedVideoAd.show();
                isFirstTime = false;
                mShowVideoButton.setText("Watch Next Advertisement");
            }
        }
        game_title.setText("Advertisement loaded.");
        mGameOver = true;
    }

    /**
     * Takes a View so it matches the click-handler signature. If no ad is loaded, it only changes
     * the title.
     */
    public void showRewardedVideo(View view) {
        game_title.setText("Load advertisement: ");
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }

    /**
     * Handles both requests by the name they were sent with; a status of "1" counts as success. A
     * null response is ignored.
     */
    @Override
    public void onResponse(String url, Object response) {
        customProgressDialog.cancel();
        switch (url){
            case "addAdvertisementDuration":
                if (response != null) {
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        // Uses the type recorded when the request was sent, since the reply does
                        // not carry the purchase type here.
                        if(apiCall == 1){
                            Toast.makeText(RewardAdvertisementActivity.this, "Your 24 hours Messaging service is activated.", Toast.LENGTH_SHORT).show();
                            PrefData.setBooleanPrefs(RewardAdvertisementActivity.this, "is_messaging_add_free", true);
                        }else if(apiCall == 2){
                            Toast.makeText(RewardAdvertisementActivity.this, "Your 24 hours Search location service is activated.", Toast.LENGTH_SHORT).show();
                            PrefData.setBooleanPrefs(RewardAdvertisementActivity.this, "is_location_free", true);
                        }
                    }
                    else {
                        Toast.makeText(RewardAdvertisementActivity.this, ""+ responseHandler.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "addSearchCredits":
                if (response != null) {
                    ResponseHandler responseHandler = (ResponseHandler) response;
                    // The search preference is set to true on success and explicitly to false on
                    // any other status.
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        PrefData.setBooleanPrefs(RewardAdvertisementActivity.this, "is_search_ADD_free", true);
                    }
                    else {
                        PrefData.setBooleanPrefs(RewardAdvertisementActivity.this, "is_search_ADD_free", false);
                        Toast.makeText(RewardAdvertisementActivity.this, responseHandler.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Network or parse failures for either request only show the error text; no preference is
     * changed.
     */
    @Override
    public void onErrorResponse(String url, Exception error, String errorMessage) {
        customProgressDialog.cancel();
        Toast.makeText(RewardAdvertisementActivity.this, ""+errorMessage, Toast.LENGTH_SHORT).show();
    }
}
