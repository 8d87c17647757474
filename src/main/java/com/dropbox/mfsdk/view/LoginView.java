/*
 * Builds the login screen and sends each of its buttons to an account, Facebook, Google or visitor
 * sign-in flow. initViews inflates the layout by resource name into this view and refills saved
 * credentials after decrypting them. It uses the cached init configuration to decide which social
 * buttons appear, then wires every button to onClick. onClick branches on the clicked view's id; a
 * successful account or Facebook login stores the token, saves credentials through CredentialStore
 * and calls MFSdk AutoLogin. Some fixed password values turn the login button into a shortcut to
 * the social or visitor flows instead of a server call. The config loaded in initViews is read
 * again in onClick, so initViews must run first, as the constructor ensures.
 */
package com.dropbox.mfsdk.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.RequestApi;
import com.dropbox.mfsdk.SdkConfig;
import com.dropbox.mfsdk.model.InitResponse;
import com.dropbox.mfsdk.model.LoginResponse;
import com.dropbox.mfsdk.log.Logger;
import com.dropbox.mfsdk.analytics.AnalyticsManager;
import com.dropbox.mfsdk.callback.LoginCallback;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.CryptoUtils;
import com.dropbox.mfsdk.utils.CredentialStore;
import com.dropbox.mfsdk.utils.PermissionUtils;
import com.dropbox.mfsdk.utils.PreferenceUtils;
import com.dropbox.mfsdk.utils.ResourceResolver;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginView extends LinearLayout implements View.OnClickListener {


    private Context context;

    private MFActivity activity;

    private View rootView;

    /**
     * All ids below are found by name at runtime; getIdentifier returns 0 when no resource of that
     * name exists.
     */
    private int signUpId = 0;

    private int forgotPasswordId = 0;

    private int loginId;

    /**
     * Same resource name as fbButtonId, so both fields hold one id.
     */
    private int fbLoginId;

    private int fbButtonId;

    private int fbNativeLoginId;

    private int googleLoginId;

    private int visitorLoginId;

    private int logoId;

    /**
     * Cached init response; its facebook_auth, google_auth and login_portal values choose which
     * login paths appear and how they run.
     */
    private InitResponse config;


    private String packageName;

    private Resources resources;

    private EditText accountField;

    private EditText passwordField;

    /**
     * Last typed account and password, read later by the login callback when saving credentials.
     */
    String account = "";

    String password = "";

    SharedPreferences prefs;


    /**
     * Created only when facebook_auth is 1; loginWithFacebook registers the Facebook login
     * callback on it.
     */
    public static CallbackManager callbackManager;

    public LoginView(Context mContext, int signUpId, int forgotPasswordId) {
        super(mContext);
        this.context = mContext;
        // The context must be an MFActivity; onClick uses it to swap views, finish and start
        // activities for results.
        this.activity = (MFActivity) mContext;
        initViews();

    }

    public void initViews() {
        resources = context.getResources();
        packageName = context.getPackageName();
        prefs = context.getSharedPreferences("info", Context.MODE_PRIVATE);
        signUpId = resources.getIdentifier("sign_up", "id", packageName);
        forgotPasswordId = resources.getIdentifier("forgot_psw", "id", packageName);
        loginId = resources.getIdentifier("login", "id", packageName);
        rootView = LayoutInflater.from(context).inflate(resources.getIdentifier("mf_user_login_layout", "layout", packageName), this);
        accountField = rootView.findViewById(resources.getIdentifier("account", "id", packageName));
        passwordField = rootView.findViewById(resources.getIdentifier("password", "id", packageName));
        // With "" as the default, getString returns non-null when the key is absent, so this
        // branch runs only when a saved account exists.
        if (prefs.getString("sharep", "") != null && !prefs.getString("sharep", "").equals("")) {
            String savedAccount = prefs.getString("sharep", "");
            String pwd = prefs.getString("sharep1", "");
            try {
                // Saved values are Base64 text of CryptoUtils ciphertext; decoding runs Base64
                // decode, then decrypt, then UTF-8.
                byte accountBytes[] = CryptoUtils.decrypt(Base64.decode(savedAccount.getBytes("UTF-8"), Base64.DEFAULT));
                String decodedAccount = new String(accountBytes, "UTF-8");
                byte passwordBytes[] = CryptoUtils.decrypt(Base64.decode(pwd.getBytes("UTF-8"), Base64.DEFAULT));
                String decodedPassword = new String(passwordBytes, "UTF-8");

                // Both fields are set only after both values decode, so any failure leaves both
                // empty and the exception is dropped.
                accountField.setText(decodedAccount);
                passwordField.setText(decodedPassword);

            } catch (Exception e) {
            }
        }
        visitorLoginId = resources.getIdentifier("account_login_visitor", "id", packageName);
        fbLoginId = resources.getIdentifier("account_login_fb", "id", packageName);
        googleLoginId = resources.getIdentifier("account_login_google", "id", packageName);
        fbButtonId = resources.getIdentifier("account_login_fb", "id", packageName);
        fbNativeLoginId = resources.getIdentifier("account_login_fb2", "id", packageName);
        logoId = resources.getIdentifier("mf_logo", "id", packageName);

        // Read from prefsStore under key "init" and kept for onClick's facebook_auth and
        // google_auth checks.
        config = (InitResponse) SdkConfig.prefsStore.getObject("init");
        // The Google button is made visible only when login_portal names "google"; otherwise it
        // keeps the visibility set in the layout.
        if (config.login_portal != null && config.login_portal.contains("google")) {
            rootView.findViewById(googleLoginId).setVisibility(VISIBLE);
        }
        // facebook_auth 1 shows the native Facebook SDK button; any other value shows the button
        // that opens FbLoginView.
        if (config.facebook_auth == 1) {
            callbackManager = CallbackManager.Factory.create();
            rootView.findViewById(fbButtonId).setVisibility(GONE);
            rootView.findViewById(fbNativeLoginId).setVisibility(VISIBLE);
            rootView.findViewById(fbNativeLoginId).setOnClickListener(this);
        } else {
            rootView.findViewById(fbButtonId).setVisibility(VISIBLE);
            rootView.findViewById(fbNativeLoginId).setVisibility(GONE);
        }


        // The chess logo is used only when no custom logo is set; a nonzero SdkConfig.logoResId
        // replaces it on the next check.
        if (RemoteRequestUrl.IsChessClass && SdkConfig.logoResId == 0) {
            int chesLogoId = resources.getIdentifier("chess_logo", "drawable", packageName);
            ((ImageView) rootView.findViewById(logoId)).setImageResource(chesLogoId);
        }
        if (SdkConfig.logoResId != 0) {
            ((ImageView) rootView.findViewById(logoId)).setImageResource(SdkConfig.logoResId);
        }
        int versionId = resources.getIdentifier("version", "id", packageName);
        ((TextView) rootView.findViewById(versionId)).setText(SdkConfig.sdkVersion);
        Log.e("SDK", "SDK VERSION:" + SdkConfig.sdkVersion);

        rootView.findViewById(signUpId).setOnClickListener(this);
        rootView.findViewById(forgotPasswordId).setOnClickListener(this);
        rootView.findViewById(loginId).setOnClickListener(this);
        rootView.findViewById(visitorLoginId).setOnClickListener(this);
        rootView.findViewById(fbLoginId).setOnClickListener(this);
        rootView.findViewById(googleLoginId).setOnClickListener(this);

        AnalyticsManager.getInstance().trackLoginView();
    }

    @Override
    public void onClick(View v) {
        // Each button shares this listener, so the clicked view's id alone selects the flow.
        if (v.getId() == signUpId) {
            //注册事件
            AnalyticsManager.getInstance().trackClick();
            activity.showView(new RegisterView(activity));
        } else if (v.getId() == forgotPasswordId) {
            //忘记密码
            activity.showView(new ForgotPasswordView(activity));
        } else if (v.getId() == loginId) {
            //登录事件
            account = accountField.getText().toString();
            password = passwordField.getText().toString();


            // Fixed password values are checked before any server call. After a Facebook login,
            // CredentialStore saves "FB_LOGIN_PASSWORD" as the password, so a refilled Facebook
            // account returns to Facebook login here.
            if ("FB_LOGIN_PASSWORD".equals(password)) {
                if (config.facebook_auth == 1) {
                    loginWithFacebook();
                } else {
                    activity.showView(new FbLoginView(context, activity));
                }

                return;
            }

            if ("TRY_LOGIN_PASSWORD".equals(password)) {
                // This shortcut starts visitor login without the storage permission that the
                // visitor button asks for.
                activity.finish();
                MFSdk.getInstance().Login3(activity);
                return;
            }
            if ("GG_LOGIN_PASSWORD".equals(password)) {
                if (config.google_auth == 1) {
                    // 1009 is the request code for the Google sign-in intent, built from the
                    // activity's googleApiClient.
                    activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(activity.googleApiClient), 1009);
                } else {
                    activity.showView(new GgLoginView(context, activity));
                }

                return;
            }
            // Account and password go to the server as typed, with no checks in this view.
            RequestApi.login(account, password, new LoginCallback() {
                @Override
                public void onSuccess(Object o) {
                    LoginResponse loginResponse = (LoginResponse) o;
                    handleLoginResponse(loginResponse);
                }

                // "" + token stores the text "null" when the server sends no token; the activity
                // finishes before the credentials are saved and AutoLogin runs.
                public void handleLoginResponse(LoginResponse loginResponse) {
                    PreferenceUtils.getInstance(getContext()).putString("token", "" + loginResponse.token);
                    activity.finish();
                    CredentialStore.save(context, account, password);
                    MFSdk.getInstance().AutoLogin(getContext(), null);
                }

                @Override
                public void onFaild(int errorCode, String errorMessage) {
                    MFSdk.getInstance().LoginFail(errorCode, errorMessage);
                    // A null message is shown as the localized mf_net_exception text; otherwise
                    // the server message is shown.
                    if (errorMessage == null) {
                        String netExceptionMsg = ResourceResolver.getString(context, "mf_net_exception");
                        Toast.makeText(getContext(), netExceptionMsg, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(), errorMessage + "", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else if (v.getId() == fbLoginId) {
            //fb登录
            AnalyticsManager.getInstance().trackClick();
            activity.showView(new FbLoginView(context, activity));
        } else if (v.getId() == fbNativeLoginId) {
            //fb登录
            AnalyticsManager.getInstance().trackClick();
            loginWithFacebook();
        } else if (v.getId() == googleLoginId) {
            //google登录
            AnalyticsManager.getInstance().trackClick();
            if (config.google_auth == 1) {
                activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(activity.googleApiClient), 1009);
            } else {
                activity.showView(new GgLoginView(context, activity));
            }
        } else if (v.getId() == visitorLoginId) {
            //游客登录
            AnalyticsManager.getInstance().trackClick();
            // Visitor login runs only once WRITE_EXTERNAL_STORAGE is granted.
            requestStoragePermission();
        }


    }

    /**
     * Asks for storage permission with request code 1002, starts visitor login on grant, and on
     * denial either opens settings or explains and offers to ask again.
     */
    public void requestStoragePermission() {
        PermissionUtils.request(activity, 1002, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.PermissionCallback() {
            @Override
            public void onPermissionGranted() {

                MFSdk.getInstance().Login3(activity);
                activity.finish();
            }

            @Override
            public void onPermissionDenied(String[] deniedPermission, boolean neverAsk) {

                // When the user chose not to be asked again, the app's system settings page opens,
                // also with request code 1002, since no prompt can be shown.
                if (neverAsk) {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    activity.startActivityForResult(intent, 1002);

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(ResourceResolver.getString(activity, "auth_notice"));
                    builder.setMessage(ResourceResolver.getString(activity, "auth_notice_msg"));
                    builder.setCancelable(true);
                    builder.setPositiveButton(ResourceResolver.getString(activity, "auth_ok"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Calls this method again, so the permission prompt appears again.
                            requestStoragePermission();
                        }
                    });
                    // Cancel does nothing, leaving the login screen as it was.
                    builder.setNegativeButton(ResourceResolver.getString(activity, "auth_cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    builder.create().show();
                }
            }
        });

    }

    /**
     * Both callers reach here only when facebook_auth is 1, the only branch that creates
     * callbackManager. Logging out first clears any cached Facebook session, and the callback is
     * registered before the login starts so that it receives the result.
     */
    private void loginWithFacebook() {
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        handleFbResult(loginResult);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Logger.log(exception.toString());
                    }

                    // Asks the Graph API for the user's profile, then signs in to the SDK server
                    // with the Facebook id, email and name.
                    public void handleFbResult(final LoginResult loginResult) {
                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject fbUser, GraphResponse response) {

                                        try {
                                            // id and name are required, and a missing one throws;
                                            // email defaults to "". Any exception, including a
                                            // null fbUser, is only logged, and the activity stays
                                            // open because finish comes after these reads.
                                            String fbId = fbUser.getString("id");
                                            String email = fbUser.optString("email", "");
                                            String userName = fbUser.getString("name");
                                            // The activity closes before the server replies, so a
                                            // failure is reported only through LoginFail, with no
                                            // toast.
                                            activity.finish();
                                            RequestApi.fbLoginWithEmail(fbId, email, userName, new LoginCallback() {
                                                @Override
                                                public void onSuccess(Object o) {

                                                    LoginResponse response = (LoginResponse) o;
                                                    handleLoginResponse(response);

                                                }

                                                public void handleLoginResponse(LoginResponse loginResponse) {
                                                    PreferenceUtils.getInstance(context).putString("token", "" + loginResponse.token);


                                                    // Saves the server's username with the fixed
                                                    // "FB_LOGIN_PASSWORD", which onClick later sends
                                                    // back to Facebook login.
                                                    CredentialStore.save(context, loginResponse.username, "FB_LOGIN_PASSWORD");
                                                    // new_ == 1 marks an account the server has just
                                                    // created, which is reported as a new user.
                                                    if (loginResponse.new_ == 1) {
                                                        AnalyticsManager.getInstance().onNewUser(context);
                                                    }
                                                    MFSdk.getInstance().AutoLogin(context, null);
                                                }

                                                @Override
                                                public void onFaild(int errorCode, String errorMessage) {
                                                    MFSdk.getInstance().LoginFail(errorCode, errorMessage);

                                                }
                                            });
                                        } catch (Exception e) {
                                            Logger.log("--------" + e.getMessage());
                                        }

                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Fields asked from the Graph API; only id, name and email are read above.
                        parameters.putString("fields", "name,email,gender,verified,link");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }
                });
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));

    }


}
