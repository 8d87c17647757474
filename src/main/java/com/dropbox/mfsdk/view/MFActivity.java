/*
 * Hosts the SDK's full-screen screens in a single FrameLayout container. It picks the first screen
 * from the int extra "V" and swaps screens through showView. While open it installs a new loading
 * dialog as MFSdk.mProgressDialog and puts the previous one back in finish. It also routes
 * activity results: every result goes to LoginView.callbackManager when that is set. Request code
 * 1009 is read as a Google Sign-In result and exchanged for a session through
 * RequestApi.googleLogin. Request code 9001 hands a chosen file to BrowserView's pending file
 * callback.
 */
package com.dropbox.mfsdk.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.RequestApi;
import com.dropbox.mfsdk.analytics.AnalyticsManager;
import com.dropbox.mfsdk.callback.LoginCallback;
import com.dropbox.mfsdk.fcm.FcmPush;
import com.dropbox.mfsdk.floatwindow.FloatLoginView;
import com.dropbox.mfsdk.log.Logger;
import com.dropbox.mfsdk.model.LoginResponse;
import com.dropbox.mfsdk.utils.CredentialStore;
import com.dropbox.mfsdk.utils.PermissionUtils;
import com.dropbox.mfsdk.utils.PreferenceUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class MFActivity extends FragmentActivity {
    private ProgressDialog2 dialog;
    private FrameLayout fly;
    public GoogleApiClient googleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = getWindow();
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        // hideNav runs again on every system UI visibility change, so the navigation bar is hidden
        // again whenever it reappears.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        MFSdk.getInstance().hideNav(MFActivity.this);
                    }
                }
        );

        // Keep the previous dialog so it can be restored when this activity finishes
        dialog = MFSdk.mProgressDialog;
        // showLoading dismisses the dialog it last created, which may be the one just saved, and
        // returns the new dialog without showing it.
        MFSdk.mProgressDialog = ProgressDialog2.showLoading(this);

        fly = new FrameLayout(this);
        fly.setBackground(null);
        // Consume all touches on the container
        fly.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        setContentView(fly);
        ActivityHelper.attach(this);

        MFSdk.getInstance().hideNav(MFActivity.this);
        // A missing "V" extra yields -1, which falls to the default case and closes the activity
        // at once.
        openPage(getIntent().getIntExtra("V", -1));
    }

    private void openPage(int screen) {
        switch (screen) {
            // googleApiClient is assigned only for screen 101; for every other screen it stays
            // null.
            case 101:
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.
                        DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestIdToken(FcmPush.OAUTH_ID)
                        .build();

                googleApiClient = new GoogleApiClient.Builder(this)
                        .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                            }
                        })
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();

                showView(new LoginView(this, 0, 0));
                break;
            case 102:
                // Codes 102 and 1021 build the same FloatLoginView from extra "R", and 1021 first
                // locks portrait orientation; the default case sitting above 1021 does not change
                // which case matches.
                showView(new FloatLoginView(MFSdk.mContext, this, getIntent().getStringExtra("R")));
                break;
            case 103:
                // Codes 103 and 104 build identical ProcessViews from extras "R" and "P".
                showView(new ProcessView(this, this, getIntent().getStringExtra("R"), getIntent().getStringExtra("P")));
                break;
            case 104:
                showView(new ProcessView(this, this, getIntent().getStringExtra("R"), getIntent().getStringExtra("P")));
                break;
            default:
                finish();
                break;

            case 1021:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                showView(new FloatLoginView(MFSdk.mContext, this, getIntent().getStringExtra("R")));
                break;
        }
    }

    public void showView(View view) {
        // Only one screen is attached at a time; the previous one is removed before the new one
        // fills the container.
        fly.removeAllViews();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        fly.addView(view, lp);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionUtils.handleResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void finish() {
        // The back key, the sign-in handler and the hosted views all close through here, so the
        // saved dialog is restored however the screen closes; a second call just writes the same
        // value again.
        super.finish();
        MFSdk.mProgressDialog = dialog;
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole activity rather than stepping back through earlier screens.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The static callback manager sees every result first, whatever the request code.
        if (LoginView.callbackManager != null)
            LoginView.callbackManager.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1009) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }else if(requestCode == 9001){
            handleFileChooserResult(requestCode, resultCode, data);
        }

    }

    private void handleSignInResult(GoogleSignInResult result) {
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            try {
                // The activity closes before the network call, so the callbacks use
                // MFActivity.this only as a context.
                finish();

                Logger.log(account.getId());
                // A null account makes getId() throw, and the catch below logs that instead of
                // letting it propagate.
                RequestApi.googleLogin(account.getId(), account.getEmail(), account.getDisplayName(), new LoginCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleLogin((LoginResponse) o);
                    }

                    public void handleLogin(LoginResponse rep) {
                        PreferenceUtils.getInstance(MFActivity.this).putString("token", rep.token + "");
                        // The account username, not a token, is saved under GG_LOGIN_PASSWORD.
                        CredentialStore.save(MFActivity.this, rep.username, "GG_LOGIN_PASSWORD");

                        if (rep.new_ == 1) {
                            AnalyticsManager.getInstance().onNewUser(MFActivity.this);
                        }
                        MFSdk.getInstance().AutoLogin(MFActivity.this, null);
                    }

                    @Override
                    public void onFaild(int code, String msg) {
                        MFSdk.getInstance().LoginFail(code, msg);
                    }
                });
            } catch (Exception e) {
                Logger.log(e.getMessage());
            }
        }
    }

    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        // Lollipop and later use the array callback filesCallback; older versions use the
        // single-Uri fileCallback.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Uri[] chooseRes = null;

            if(BrowserView.filesCallback == null){
                return;
            }

            if (resultCode == RESULT_OK) {

                // The intent's data Uri is preferred; only when the intent has no data is
                // BrowserView.lastImagePath used instead.
                if(intent != null && intent.getData() != null) {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        chooseRes = new Uri[]{Uri.parse(dataString)};
                    }
                } else if(BrowserView.lastImagePath != null){
                    chooseRes = new Uri[]{Uri.parse(BrowserView.lastImagePath)};
                }
            }

            // A cancelled pick delivers null, and clearing the callback afterwards stops a later
            // result from answering the same request.
            BrowserView.filesCallback.onReceiveValue(chooseRes);
            BrowserView.filesCallback = null;
        } else {

            if(BrowserView.fileCallback == null){
                return;
            }

            Uri res = null;
            if(intent != null && resultCode == RESULT_OK) {
                res = intent.getData();
            }
            // Here too null is delivered on cancel or missing data, and the callback is cleared
            // after one use.
            BrowserView.fileCallback.onReceiveValue(res);
            BrowserView.fileCallback = null;
        }
    }
}
