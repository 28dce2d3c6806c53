/*
 * Runs the login screen. If the stored "isLoggedIn" flag is set, it jumps straight to
 * HostActivity. Otherwise it offers email/password login, Facebook login, sign-up and
 * forgot-password. Before any of the first three can proceed, "latitude" and "longitude" must be
 * in PrefData; when they are missing, a chain of permission, GPS-settings and tracker calls fills
 * them in. Every server call goes through one WebserviceWrapper and returns to onResponse by its
 * tag string. That handler stores the temp token, global password, user token and user record in
 * PrefData, then chooses the next screen.
 */
package com.app.playdate.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.app.playdate.R;
import com.app.playdate.dialogs.ForgotPasswordDialog;
import com.app.playdate.socket.AES_Helper;
import com.app.playdate.utility.GPSTracker;
import com.app.playdate.utility.Global;
import com.app.playdate.utility.PrefData;
import com.app.playdate.utility.Utility;
import com.app.playdate.utility.progressdialog.CustomProgressDialog;
import com.app.playdate.ws.RequestObject.SignUpRequest;
import com.app.playdate.ws.ResponseObject.AdminConfig;
import com.app.playdate.ws.ResponseObject.ResponseHandler;
import com.app.playdate.ws.ResponseObject.User;
import com.app.playdate.ws.helper.WebserviceResponse;
import com.app.playdate.ws.helper.WebserviceWrapper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.iid.FirebaseInstanceId;
import com.app.playdate.utility.InputValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

/**
 * Acts as its own click listener, web-service callback, forgot-password listener and Play-services
 * connection callback, so all of these arrive here on the main thread.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, WebserviceResponse,
        ForgotPasswordDialog.OnSendForgotPasswordListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    TextView text_signupFromLogin, text_login, text_login_with_fb, text_forgot_pass;
    ImageView img_back_arr;
    EditText edit_password_login, edit_email_login;
    WebserviceWrapper webserviceWrapper;
    private Context mContext;
    private boolean isTempTokenSet, isAdminConfigSet;
    /**
     * Shown just before each request is queued and cancelled at the start of both onResponse and
     * onErrorResponse, so one dialog covers whichever request is running.
     */
    private AlertDialog customProgressDialog;
    private CallbackManager callbackManager;
    private LoginManager loginManager;
    private ProfileTracker profileTracker;
    private Profile fbProfile;
    /**
     * Defaults to "0", and a Graph response without a gender field leaves the previous value in
     * place. The three Facebook values are written in continueAction's callback and read by
     * callApiLoginWithFb.
     */
    private String fbUserGender = "0", forgotPwdEmail, fbUserEmail, fbUserId;
    private ArrayList<AdminConfig> arrListAdminConfig;
    /*for identifying fb fetch data*/
    private int action;
    private InputValidator inputValidator;
    final private static int ACTION_LOGIN_FB = 1;

    /*for GPS Location*/
    private double current_latitude, current_longitude;
    /**
     * Built once in setUpControls and reused by requestPermission and permissionGrantedGPSTracker.
     * permissionGranted creates a fresh tracker each time instead.
     */
    GPSTracker gps;
    private LocationRequest mLocationRequest;
    private PendingResult<LocationSettingsResult> result;
    /**
     * Request codes that pair a started request with its callback. GPS_SETTINGS is matched in
     * onActivityResult; the two permission codes pick the branch in onRequestPermissionsResult.
     */
    private int GPS_SETTINGS = 100;
    private int PERMISSION_ACCESS_COARSE_LOCATION = 10;
    private int PERMISSION_ACCESS_COARSE_LOCATION_GPS_TRACKER = 11;
    /**
     * Static, so every LoginActivity instance shares one client. initGlobal builds it only while
     * it is null, and onDestroy disconnects and clears it.
     */
    public static GoogleApiClient mGoogleApiClient;


    /**
     * The logged-in check runs after setUpControls and initGlobal. A returning user therefore
     * still builds the Play-services client, and may queue a RefreshToken call, before finish()
     * runs; onDestroy then cancels that queue.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;
        setUpControls();
        initGlobal();
        if (PrefData.getBooleanPrefs(this, "isLoggedIn")) {
            Intent intent = new Intent(LoginActivity.this, HostActivity.class);
            intent.putExtra("flag", "2");
            startActivity(intent);
            finish();
        }
    }

    /**
     * Binds the views and routes the four text buttons to onClick. The GPSTracker is created here,
     * before initGlobal, so gps is non-null for any later permission callback.
     */
    private void setUpControls() {
        gps = new GPSTracker(this);
        text_signupFromLogin = findViewById(R.id.text_signupFromLogin);
        text_login = findViewById(R.id.text_simplelogin);
        text_login_with_fb = findViewById(R.id.text_login_with_fb);
        edit_password_login = findViewById(R.id.edit_password_login);
        text_forgot_pass = findViewById(R.id.text_forgot_pass);
        edit_email_login = findViewById(R.id.edit_email_login);
        text_signupFromLogin.setOnClickListener(this);
        text_login.setOnClickListener(this);
        text_login_with_fb.setOnClickListener(this);
        text_forgot_pass.setOnClickListener(this);
    }


    /**
     * Creates the helpers the rest of the class relies on: the wrapper, the validator, the
     * progress dialog and the Facebook callback manager. It also decides whether a token refresh
     * is needed and starts the location client. It must run before any click, because every
     * request path uses webserviceWrapper and customProgressDialog.
     */
    private void initGlobal() {
        final String getAdminConfig = PrefData.getStringPrefs(this, "adminConfig");
        String getTempToken = PrefData.getStringPrefs(this, "tempToken");

        // The two this arguments pass the context and the WebserviceResponse target, so every
        // reply lands in onResponse or onErrorResponse.
        webserviceWrapper = new WebserviceWrapper(this, this);
        inputValidator = new InputValidator(this);
        customProgressDialog = new CustomProgressDialog.Builder().setContext(this).build();
        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();
        // Facebook login results reach this callback only because onActivityResult forwards each
        // result to callbackManager. Cancel and error are ignored, so the screen simply stays as
        // it is.
        loginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResults) {
                        fbProfile = Profile.getCurrentProfile();
                        // Right after login the SDK may not have loaded the profile yet. In that
                        // case a tracker waits for the profile change, stores the new profile,
                        // stops itself and only then continues. callApiLoginWithFb reads names
                        // from fbProfile, so it must not run before this.
                        if (null == fbProfile) {
                            profileTracker = new ProfileTracker() {
                                @Override
                                protected void onCurrentProfileChanged(Profile profile, Profile currentProfile) {
                                    fbProfile = currentProfile;
                                    profileTracker.stopTracking();
                                    action = ACTION_LOGIN_FB;
                                    continueAction();
                                }
                            };
                        } else {
                            action = ACTION_LOGIN_FB;
                            continueAction();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                    }
                }
        );

        // Both the admin config and the temp token must read as non-null to skip the refresh. If
        // either one is missing, RefreshToken is called to fetch both.
        if (getAdminConfig != null && getTempToken != null) {
            isTempTokenSet = isAdminConfigSet = true;
        } else {
            callApiRefreshToken();
        }

        // Built only when no earlier instance left a client behind. askForLocation passes this
        // client to the settings check.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            mGoogleApiClient.connect();
        }
    }


    /**
     * Second step of Facebook login. It asks the Graph API for id, email and gender with the
     * current access token. The reply arrives asynchronously, and only a successful parse goes on
     * to the server sign-up call.
     */
    private void continueAction() {
        if (action == ACTION_LOGIN_FB) {
            Bundle parameters = new Bundle();
            // The field list limits the /me response to these three keys, and they are the only
            // ones read below.
            parameters.putString("fields", "id, email, gender");
            GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me",
                    parameters, HttpMethod.GET,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                            Log.e("WelcomeActivity", "Graph API JSONObject : " + response.getJSONObject());
                            JSONObject jsonObject = response.getJSONObject();
                            try {
                                /*for female gender will be 1 and for male 0*/
                                if (jsonObject.has("gender")) {
                                    // Keeps the raw Graph string here. callApiLoginWithFb maps it
                                    // to the server's code.
                                    fbUserGender = jsonObject.getString("gender");
                                }

                                // getString throws if email or id is absent. The catch below then
                                // logs it, and no sign-up request is sent.
                                fbUserEmail = jsonObject.getString("email");
                                fbUserId = jsonObject.getString("id");

                                callApiLoginWithFb(webserviceWrapper);
                            } catch (JSONException e) {

                                Log.e("WelcomeActivity", "Fetch user JSONException : ", e);
                            }
                        }
                    }
            );
            graphRequest.executeAsync();
        }
    }

    /**
     * Sends the Facebook identity to the "signUpWithFacebook" endpoint. The secret key is the temp
     * token from RefreshToken, and the coordinates are the stored prefs that onClick required
     * before login began. Any exception is printed and no request goes out.
     */
    private void callApiLoginWithFb(WebserviceWrapper webserviceWrapper) {
        try {
            if (Utility.isConnected(this)) {
                SignUpRequest signupLoginWithFbRequest = new SignUpRequest(Global.ACCESS_USERNAME);
                signupLoginWithFbRequest.setSecretKey(PrefData.getStringPrefs(this, "tempToken"));
                signupLoginWithFbRequest.setFirstName(fbProfile.getFirstName());
                signupLoginWithFbRequest.setLastName(fbProfile.getLastName());
                // The user name joins first and last name with an underscore, e.g. "Ann" and "Lee"
                // give "Ann_Lee".
                signupLoginWithFbRequest.setUserName(fbProfile.getFirstName() + "_" + fbProfile.getLastName());
                signupLoginWithFbRequest.setEmail_id(fbUserEmail);
                signupLoginWithFbRequest.setPhone_number("");
                // Only "female" in any case maps to "1"; "male", any other value and the default
                // "0" all map to "0". For example, "Female" gives "1" and a missing gender gives
                // "0".
                signupLoginWithFbRequest.setGender(fbUserGender.equalsIgnoreCase("female") ? "1" : "0");  //male=0, female=1
                signupLoginWithFbRequest.setLatitude(PrefData.getStringPrefs(this, "latitude"));
                signupLoginWithFbRequest.setLongitude(PrefData.getStringPrefs(this, "longitude"));
                signupLoginWithFbRequest.setAccount_setting("4");
                // Falls back to the fixed device token "1" when Firebase has no registration token
                // yet.
                if (FirebaseInstanceId.getInstance().getToken() != null) {
                    String fcmToken = FirebaseInstanceId.getInstance().getToken();
                    signupLoginWithFbRequest.setDevice_token(fcmToken);
                } else {
                    signupLoginWithFbRequest.setDevice_token("1");
                }
                signupLoginWithFbRequest.setDevice_type(Global.DEVICE_TYPE);
                signupLoginWithFbRequest.setFacebook_id(fbUserId);
                customProgressDialog.show();
                // The first argument is the tag that onResponse switches on. The class name is the
                // queue tag that onDestroy cancels.
                webserviceWrapper.addOrCallRequest("signUpWithFacebook", Request.Method.POST, signupLoginWithFbRequest, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);
            } else {
                Utility.alertOffline(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests are tied to this activity's queue tag and the static client holds this activity, so
     * both are released here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        webserviceWrapper.cancelRequestQueue(getClass().getName());
        // The static client holds this activity as context and callbacks; the next login screen
        // builds its own.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }
    }

    /**
     * Every result is first passed to the Facebook callback manager; that is how the login
     * callback in initGlobal receives its outcome. After that, a RESULT_OK from the
     * location-settings dialog re-enters the permission check, which can now find GPS enabled.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GPS_SETTINGS && resultCode == RESULT_OK) {
            switch (resultCode) {
                case RESULT_OK:
                    Log.e("GPS_SETTINGS", "In Location enabled by user");
                    try {
                        isLocationPermissoinGranted();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case RESULT_CANCELED:
                    Log.e("GPS_SETTINGS", "Location not enabled");
                    break;
            }
        }
    }

    /**
     * Fetches the temp token and admin config that later requests depend on. Only initGlobal calls
     * it, so if the device is offline at startup nothing is fetched until the activity is created
     * again.
     */
    private void callApiRefreshToken() {
        if (Utility.isConnected(this)) {
            customProgressDialog.show();
            // Carries only the access user name and no secret key, since this call is what
            // provides the temp token.
            SignUpRequest signupRefreshToken = new SignUpRequest(Global.ACCESS_USERNAME);
            webserviceWrapper.addOrCallRequest("RefreshToken", Request.Method.POST, signupRefreshToken, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);

        } else {
            Utility.alertOffline(this);
        }
    }

    /**
     * Dispatches on the id of the clicked view. Login, Facebook login and sign-up all need the
     * stored coordinates first; forgot-password does not.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_simplelogin:
                // Both validators run before the location check. If the input is invalid, or
                // either coordinate is missing, the code falls into the location branch rather
                // than sending a request.
                if (isInputValid() && PrefData.getStringPrefs(LoginActivity.this, "latitude") != null
                        && PrefData.getStringPrefs(LoginActivity.this, "longitude") != null) {

                    callApiLogin(webserviceWrapper);

                } else {
                    isLocationPermissoinGranted();
                }

                break;

            case R.id.text_login_with_fb:

                // Facebook login starts only when coordinates are already stored, because
                // callApiLoginWithFb sends them without checking.
                if (PrefData.getStringPrefs(LoginActivity.this, "latitude") != null
                        && PrefData.getStringPrefs(LoginActivity.this, "longitude") != null) {
                    loginManager.logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email"));
                } else {
                    isLocationPermissoinGranted();
                }
                break;
            case R.id.text_signupFromLogin:

                if (PrefData.getStringPrefs(LoginActivity.this, "latitude") != null
                        && PrefData.getStringPrefs(LoginActivity.this, "longitude") != null) {
                    // Finishes this screen after opening sign-up, so the back button does not
                    // return here.
                    startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
                    finish();
                } else {
                    isLocationPermissoinGranted();
                }


                break;
            case R.id.text_forgot_pass:
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                break;

        }
    }

    /**
     * Sends the typed email and password to "UserLogin". The secret key is the temp token saved by
     * RefreshToken, and the device token falls back to "1" as in the Facebook path.
     */
    private void callApiLogin(WebserviceWrapper webserviceWrapper) {

        if (Utility.isConnected(this)) {
            SignUpRequest signupLoginRequest = new SignUpRequest(Global.ACCESS_USERNAME);
            signupLoginRequest.setSecretKey(PrefData.getStringPrefs(this, "tempToken"));
            signupLoginRequest.setEmail_id(edit_email_login.getText().toString());
            signupLoginRequest.setPassword(edit_password_login.getText().toString());
            if (FirebaseInstanceId.getInstance().getToken() != null) {
                String fcmToken = FirebaseInstanceId.getInstance().getToken();
                signupLoginRequest.setDevice_token(fcmToken);
            } else {
                signupLoginRequest.setDevice_token("1");
            }
            signupLoginRequest.setDevice_type(Global.DEVICE_TYPE);
            customProgressDialog.show();
            webserviceWrapper.addOrCallRequest("UserLogin", Request.Method.POST, signupLoginRequest, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);

        } else {
            Utility.alertOffline(this);
        }
    }


    /**
     * The non-short-circuit & makes both checks run even when the email fails, so the password
     * field is validated on every press.
     */
    private boolean isInputValid() {
        return inputValidator.validateEmail(edit_email_login) & inputValidator.validateStringPresence(edit_password_login);
    }


    /**
     * Reached for every successful reply, with TAG equal to the first argument given to
     * addOrCallRequest. A status of "1" means success, and anything else shows the server's
     * message. A null result is ignored.
     */
    @Override
    public void onResponse(String TAG, Object result) {

        customProgressDialog.cancel();

        switch (TAG) {
            // On success the user token, first user record, user id and an encrypted access key
            // are saved. Where the user goes next depends on the user name and the new-user flag.
            case "signUpWithFacebook":
                if (result != null) {
                    ResponseHandler responseLoginWithFb = (ResponseHandler) result;
                    if (responseLoginWithFb.getStatus().equalsIgnoreCase("1")) {
                        if (responseLoginWithFb.getObjuser() != null && responseLoginWithFb.getObjuser().size() > 0) {
                            PrefData.setStringPrefs(this, "secretKey", responseLoginWithFb.getUserToken());
                            User userModelSaved = responseLoginWithFb.getObjuser().get(0);
                            PrefData.setObjectPreference(this, "user", userModelSaved);
                            PrefData.setStringPrefs(this, "userId", String.valueOf(responseLoginWithFb.getObjuser().get(0).getId()));
                            // The guid is encrypted with the globalPassword saved by RefreshToken,
                            // so that call must have completed earlier.
                            PrefData.setStringPrefs(this, "accessKey", AES_Helper.encrypt(responseLoginWithFb.getObjuser().get(0).getGuid(), PrefData.getStringPrefs(mContext, "globalPassword")));

                            // A non-empty user name means the profile is complete. A new user
                            // ("1") must accept the terms before the logged-in flag is set. Any
                            // other user is marked logged in and sent to HostActivity.
                            if (userModelSaved.getUser_name().length() > 0 && !userModelSaved.getUser_name().equalsIgnoreCase("")) {
                                if (responseLoginWithFb.getIs_new_user() != null && responseLoginWithFb.getIs_new_user().equalsIgnoreCase("1")) {
                                    showTermsDialog();
                                } else {
                                    PrefData.setBooleanPrefs(this, "isLoggedIn", true);
                                    Intent intent = new Intent(this, HostActivity.class);
                                    intent.putExtra("flag", "2");
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                // With no user name, AfterFacebookLoginActivity receives the
                                // new-user flag. isLoggedIn is not set here.
                                Intent intent = new Intent(LoginActivity.this, AfterFacebookLoginActivity.class);
                                intent.putExtra("is_new_user", responseLoginWithFb.getIs_new_user());
                                startActivity(intent);
                                finish();
                            }

                        }
                    } else {
                        Toast.makeText(mContext, responseLoginWithFb.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
                break;
            // Saves the same keys as the Facebook path and goes straight to HostActivity.
            // isLoggedIn is written before the encryption step, so it stays set even when the try
            // block throws and no navigation happens.
            case "UserLogin":
                if (result != null) {
                    ResponseHandler responseHandler = (ResponseHandler) result;
                    if (responseHandler.getStatus().equalsIgnoreCase("1")) {
                        if (responseHandler.getObjuser() != null && responseHandler.getObjuser().size() > 0) {
                            PrefData.setStringPrefs(this, "secretKey", responseHandler.getUserToken());
                            PrefData.setObjectPreference(this, "user", responseHandler.getObjuser().get(0));
                            PrefData.setBooleanPrefs(this, "isLoggedIn", true);
                            PrefData.setStringPrefs(this, "userId", String.valueOf(responseHandler.getObjuser().get(0).getId()));
                            try {
                                PrefData.setStringPrefs(this, "accessKey", AES_Helper.encrypt(responseHandler.getObjuser().get(0).getGuid(), PrefData.getStringPrefs(mContext, "globalPassword")));
                                Intent intent = new Intent(LoginActivity.this, HostActivity.class);
                                intent.putExtra("flag", "2");
                                startActivity(intent);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    } else {
                        Toast.makeText(mContext, responseHandler.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
                break;

            // Stores the temp token, the whole admin-config list and the global password. The
            // other requests and the access-key encryption read these later.
            case "RefreshToken":
                if (result != null) {
                    ResponseHandler responseRefreshToken = (ResponseHandler) result;
                    if (responseRefreshToken.getStatus().equalsIgnoreCase("1")) {
                        PrefData.setStringPrefs(this, "tempToken", responseRefreshToken.getTempToken());
                        isTempTokenSet = true;
                        arrListAdminConfig = responseRefreshToken.getAdminConfigs();
                        PrefData.setObjectPreference(this, "adminConfig", arrListAdminConfig);
                        isAdminConfigSet = true;
                        Log.e("size-> ", "" + responseRefreshToken.getAdminConfigs().size());
                        // The global password is read from the first admin-config entry only.
                        String globalPassword = responseRefreshToken.getAdminConfigs().get(0).getGlobalPassword();
                        PrefData.setStringPrefs(mContext, "globalPassword", globalPassword);

                    } else {
                        Toast.makeText(mContext, responseRefreshToken.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
                break;
            // Both outcomes show the server's message, so success and failure differ only in the
            // text.
            case "ForgotPassword":
                if (result != null) {
                    ResponseHandler responseForgotPass = (ResponseHandler) result;
                    if (responseForgotPass.getStatus().equalsIgnoreCase("1")) {
                        Toast.makeText(mContext, responseForgotPass.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, responseForgotPass.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Any transport error hides the dialog and shows the exception's message, whichever request
     * failed.
     */
    @Override
    public void onErrorResponse(String TAG, Exception error, String errorResponse) {
        customProgressDialog.cancel();
        Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
    }


    /**
     * Callback from ForgotPasswordDialog that hands the entered email to the ForgotPassword
     * request.
     */
    @Override
    public void OnSendForgotPassword(String emailId) {
        callApiForgotPassword(emailId);
    }

    /**
     * Uses the temp token as the secret key, like the login calls. Its reply is handled in the
     * "ForgotPassword" case of onResponse.
     */
    private void callApiForgotPassword(String emailId) {
        if (Utility.isConnected(this)) {
            customProgressDialog.show();
            SignUpRequest signUpRequestForgotPassword = new SignUpRequest(Global.ACCESS_USERNAME);
            signUpRequestForgotPassword.setSecretKey(PrefData.getStringPrefs(this, "tempToken"));
            signUpRequestForgotPassword.setEmail_id(emailId);
            webserviceWrapper.addOrCallRequest("ForgotPassword", Request.Method.POST, signUpRequestForgotPassword, ResponseHandler.class, getClass().getName(), null, WebserviceWrapper.WebserviceCallType.QUEUE);

        } else {
            Utility.alertOffline(this);
        }
    }


    /**
     * Entry point of the location flow. A disabled GPS provider goes to the settings dialog. A
     * missing permission goes to the runtime request. Otherwise permissionGranted reads and stores
     * the coordinates.
     */
    public void isLocationPermissoinGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The provider is checked before the permission, so the settings dialog always comes
            // first when GPS is off.
            if (checkIsProviderEnable(LoginActivity.this)) {
                int permissionCheck = LoginActivity.this.checkSelfPermission(
                        Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

                    permissionGranted();
                } else {

                    // The answer arrives in onRequestPermissionsResult under this request code,
                    // whose first branch calls permissionGranted on success.
                    requestPermissions(
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSION_ACCESS_COARSE_LOCATION);
                    // PERMISSION_ACCESS_COARSE_LOCATION is an
                    // app-defined int constant. The callback method gets the
                    // result of the request.
                }
            } else {
                askForLocation();
            }
        } else {

            // Below API 23 location permission is granted at install time, so the coordinates are
            // read directly.
            permissionGranted();//Api lessthan 23
        }
    }

    /**
     * Checks only the GPS provider; a device with just network location enabled still counts as
     * disabled.
     */
    public static Boolean checkIsProviderEnable(Context context) {
        LocationManager service = (LocationManager) context.getSystemService(LOCATION_SERVICE);
        boolean enabledGPS = service.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        if (enabledGPS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the current fix from a new GPSTracker and writes it to the latitude and longitude
     * prefs. Both branches store the values, so a 0.0 fix is saved too and satisfies the non-null
     * checks in onClick.
     */
    public void permissionGranted() {

        GPSTracker gpsTrackers = null;
        gpsTrackers = new GPSTracker(LoginActivity.this);

        if (gpsTrackers.canGetLocation()) {
            current_latitude = gpsTrackers.getLatitude();
            current_longitude = gpsTrackers.getLongitude();
            if (current_latitude != 0.0 && current_longitude != 0.0) {
                Log.e("lat" + current_latitude, " long" + current_longitude);
                PrefData.setStringPrefs(LoginActivity.this, "latitude", String.valueOf(current_latitude));
                PrefData.setStringPrefs(LoginActivity.this, "longitude", String.valueOf(current_longitude));
            } else {
                Log.e("lat" + current_latitude, " long" + current_longitude);
                PrefData.setStringPrefs(LoginActivity.this, "latitude", String.valueOf(current_latitude));
                PrefData.setStringPrefs(LoginActivity.this, "longitude", String.valueOf(current_longitude));
            }
        } else {
            // When the tracker reports it cannot get a location, it shows its own settings alert
            // and nothing is stored.
            gpsTrackers.showSettingsAlert();

        }
    }

    /**
     * Asks Play services whether the current settings allow a high-accuracy request. The
     * asynchronous result either opens the system resolution dialog or, when settings already
     * suffice, reads the location right away.
     */
    private void askForLocation() {

        try {
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            // Create LocationSettingsRequest object using location request
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(mLocationRequest);
            // setAlwaysShow(true) makes the resolution dialog appear even if the user declined it
            // before.
            builder.setAlwaysShow(true);

            // Check whether location settings are satisfied
            result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
            // Handles the settings check asynchronously. A resolvable status reports back through
            // onActivityResult with GPS_SETTINGS. An unfixable status ends the flow silently.
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {

                    final Status status = result.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. Show the user a dialog to
                            // upgrade location settings
                            Log.e("SUCCESS", "In RESOLUTION_REQUIRED");

                            try {
                                // Show the dialog by calling startResolutionForResult(), and check the result
                                // in onActivityResult().
                                status.startResolutionForResult(LoginActivity.this, GPS_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                            break;

                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            Log.e("SUCCESS", "In SETTINGS_CHANGE_UNAVAILABLE");
                            // Location settings are not satisfied. However, we have no way to fix the
                            // settings so we won't show the dialog.
                            break;


                        // Settings already satisfy the request, so the coordinates are read
                        // without asking the user.
                        case LocationSettingsStatusCodes.SUCCESS:
                            Log.e("SUCCESS", "In SUCCESS");
                            permissionGranted();
                            break;


                    }
                }
            });

        } catch (Exception e) {
            // Runs when building or submitting the settings check throws, asking the user to
            // enable location manually.
            Toast.makeText(mContext, "Please start your location service from setting.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * The Play-services connection callbacks take no action; the client is only passed to the
     * settings check in askForLocation.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Each request code resumes the path that started it. Exceptions are printed and otherwise
     * swallowed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        try {
            if (requestCode == PERMISSION_ACCESS_COARSE_LOCATION) {
                // A grant reads the location. On a denial, if no rationale should be shown, the
                // user is sent to Settings; otherwise the same permission is requested again at
                // once.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted();

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
                    Toast.makeText(this, "Go to Settings and Grant the permission to use this feature.", Toast.LENGTH_SHORT).show();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSION_ACCESS_COARSE_LOCATION);
                }
            } else if (requestCode == PERMISSION_ACCESS_COARSE_LOCATION_GPS_TRACKER) {

                // Result of requestPermission. A grant starts the delayed tracker read, and a
                // denial only shows a toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    permissionGrantedGPSTracker();
                else {
                    // permission denied, Disable the functionality that depends on this permission.
                    Toast.makeText(mContext, "You can not access location..!!", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Compat-based permission check for the same fine-location permission that
     * isLocationPermissoinGranted tests.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows the tracker's settings alert with an explanation when a rationale is due. Otherwise it
     * requests the permission under the GPS-tracker code, which onRequestPermissionsResult sends
     * to permissionGrantedGPSTracker.
     */
    private void requestPermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, ACCESS_FINE_LOCATION)) {
            gps.showSettingsAlert();
            Toast.makeText(this, "GPS permission allows us to access location data. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{ACCESS_FINE_LOCATION}, PERMISSION_ACCESS_COARSE_LOCATION_GPS_TRACKER);
        }
    }

    /**
     * Reads the shared tracker after a 300 ms delay on the main thread. Unlike permissionGranted,
     * it stores the coordinates only when both are non-zero.
     */
    public void permissionGrantedGPSTracker() {
        if (gps.canGetLocation()) {

            new Handler().postDelayed(new Runnable() {

                @Override

                public void run() {
                    current_latitude = gps.getLatitude();
                    current_longitude = gps.getLongitude();
                    if (current_latitude != 0.0 && current_longitude != 0.0) {
                        Log.e("lat" + current_latitude, " long" + current_longitude);
                        PrefData.setStringPrefs(LoginActivity.this, "latitude", String.valueOf(current_latitude));
                        PrefData.setStringPrefs(LoginActivity.this, "longitude", String.valueOf(current_longitude));
                    } else {
                        Log.e("lat" + current_latitude, " long" + current_longitude);
                    }

                }

            }, 300);


        } else {
            gps.showSettingsAlert();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shown to a new Facebook user with a complete user name. The dialog cannot be cancelled, so
     * Continue is the only way out, and it sets isLoggedIn and opens HostActivity.
     */
    void showTermsDialog() {
        final Dialog d = new Dialog(this);
        d.setContentView(R.layout.layout_dialog_terms_policy);
        d.setCancelable(false);
        TextView txtTerms = d.findViewById(R.id.txt_terms);
        TextView txtContinue = d.findViewById(R.id.txt_continue);
        SpannableString spannable = new SpannableString(txtTerms.getText().toString());

        // The layout text must contain the exact lowercase phrase, because indexOf returns -1
        // otherwise. For "Agree to terms of services", the start is 9 and the end is 9 + 17 = 26.
        int termStart = spannable.toString().indexOf("terms of services");
        int termEnd = "terms of services".length() + termStart;
        spannable.setSpan(new myClickableSpan(1), termStart, termEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Same approach for the second link, with a length of 14. For example, a start of 30 gives
        // an end of 44.
        int privacyStart = spannable.toString().indexOf("privacy policy");
        int privacyEnd = "privacy policy".length() + privacyStart;
        spannable.setSpan(new myClickableSpan(2), privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The movement method is what makes the spans respond to taps.
        txtTerms.setText(spannable);
        txtTerms.setMovementMethod(LinkMovementMethod.getInstance());

        txtContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                PrefData.setBooleanPrefs(LoginActivity.this, "isLoggedIn", true);
                Intent intent = new Intent(LoginActivity.this, HostActivity.class);
                intent.putExtra("flag", "2");
                startActivity(intent);
                finish();
            }
        });
        d.show();
    }

    /**
     * Opens the shared web-view screen with flag 1. TermsCondition uses the same screen with flag
     * 2.
     */
    public void PrivacyPolicy() {
        Intent intent = new Intent(LoginActivity.this, WebViewPrivacyActivity.class);
        intent.putExtra("flag", 1);
        startActivity(intent);
    }

    public void TermsCondition() {
        Intent intent = new Intent(LoginActivity.this, WebViewPrivacyActivity.class);
        intent.putExtra("flag", 2);
        startActivity(intent);
    }

    /**
     * Link span whose pos picks the target: 1 opens TermsCondition and 2 opens PrivacyPolicy. Any
     * other value does nothing.
     */
    class myClickableSpan extends ClickableSpan {
        int pos;

        myClickableSpan(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // Reacts only when the tapped widget is the terms text view that showTermsDialog
            // builds.
            if (widget.getId() == R.id.txt_terms) {
                if (pos == 1) {
                    TermsCondition();
                } else if (pos == 2) {
                    PrivacyPolicy();
                }
            }
        }
    }

    /**
     * Hides the soft keyboard when a touch ends or moves outside the focused text field. The event
     * is always passed on to super, so normal touch handling continues, and any exception is
     * printed and ignored.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            View view = this.getCurrentFocus();
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) {
                // Only plain EditText focus is handled. Views whose class name starts with
                // android.webkit are skipped.
                if (view instanceof EditText && !view.getClass().getName().startsWith("android.webkit.")) {
                    int[] scrcoords = new int[2];
                    view.getLocationOnScreen(scrcoords);
                    // Converts the raw screen touch point into the view's parent coordinates. For
                    // example, a field whose left edge is at screen x 100 and left 20 in its
                    // parent, touched at raw x 50, gives x = 50 + 20 - 100 = -30. That is below
                    // 20, so it counts as outside.
                    float x = ev.getRawX() + view.getLeft() - scrcoords[0];
                    float y = ev.getRawY() + view.getTop() - scrcoords[1];
                    // Any point outside the field's left, right, top or bottom edge closes the
                    // keyboard through the window token.
                    if (x < view.getLeft() || x > view.getRight() || y < view.getTop() || y > view.getBottom()) {
                        ((InputMethodManager) Objects.requireNonNull(this.getSystemService(Context.INPUT_METHOD_SERVICE))).hideSoftInputFromWindow((this.getWindow().getDecorView().getApplicationWindowToken()), 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchTouchEvent(ev);
    }
}
