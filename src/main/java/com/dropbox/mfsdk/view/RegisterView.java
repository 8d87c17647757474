/*
 * Shows the registration form and sends its data to the server. initViews inflates the layout by
 * resource name into this view and wires the back, sign-up and rules buttons to onClick. Sign-up
 * reads account, password, confirmation and email, adds the Android ID, and calls
 * RequestApi.register. On success it finishes the activity, stores the token, reports a new user,
 * saves the credentials and starts MFSdk AutoLogin. Back swaps in a new LoginView, and rules shows
 * RuleView.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.RequestApi;
import com.dropbox.mfsdk.model.LoginResponse;
import com.dropbox.mfsdk.analytics.AnalyticsManager;
import com.dropbox.mfsdk.callback.LoginCallback;
import com.dropbox.mfsdk.utils.CredentialStore;
import com.dropbox.mfsdk.utils.DeviceIdUtils;
import com.dropbox.mfsdk.utils.PreferenceUtils;

public class RegisterView extends LinearLayout implements View.OnClickListener {

    private Context context;

    private MFActivity activity;

    private View rootView;

    private int backId;

    private int signUpId;

    private int ruleId;


    private String packageName;

    private Resources resources;

    private EditText accountField;

    private EditText passwordField;

    private EditText rePasswordField;

    private EditText emailField;

    /**
     * Kept as fields so the register callback can save the credentials typed at click time.
     */
    String account;
    String password;

    public RegisterView(Context mContext) {
        super(mContext);
        this.context = mContext;
        // The context must be an MFActivity, which performs the view swaps and finish.
        this.activity = (MFActivity) mContext;
        initViews();

    }

    public void initViews() {
        resources = context.getResources();
        packageName = context.getPackageName();
        backId = resources.getIdentifier("back", "id", packageName);
        signUpId = resources.getIdentifier("sign_up", "id", packageName);
        ruleId = resources.getIdentifier("rule", "id", packageName);
        rootView = LayoutInflater.from(context).inflate(resources.getIdentifier("mf_register_layout", "layout", packageName), this);
        accountField = rootView.findViewById(resources.getIdentifier("account", "id", packageName));
        passwordField = rootView.findViewById(resources.getIdentifier("password", "id", packageName));
        rePasswordField = rootView.findViewById(resources.getIdentifier("re_password", "id", packageName));
        emailField = rootView.findViewById(resources.getIdentifier("email", "id", packageName));

        rootView.findViewById(backId).setOnClickListener(this);
        rootView.findViewById(signUpId).setOnClickListener(this);
        rootView.findViewById(ruleId).setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backId) {
            // A fresh LoginView is built, so saved credentials and button visibility are loaded
            // again.
            activity.showView(new LoginView(getContext(), 0, 0));
        } else if (v.getId() == signUpId) {
            //注册框执行注册操作
            account = accountField.getText().toString();
            password = passwordField.getText().toString();

            String rePsw = rePasswordField.getText().toString();
            String email = emailField.getText().toString();

            // If the Android ID lookup throws, an empty id is sent and registration still goes
            // ahead.
            String uid = "";
            try {
                uid = DeviceIdUtils.getAndroidId(v.getContext());
            } catch (Exception ex) {
            }

            // Password and confirmation are both passed on; this view does not compare them.
            RequestApi.register(account, password, rePsw, email, uid, new LoginCallback() {
                @Override
                public void onSuccess(Object o) {

                    LoginResponse loginResponse = (LoginResponse) o;
                    handleLoginResponse(loginResponse);

                }

                // Finishes the activity first; the token is stored as "" + token, so a null token
                // becomes the text "null".
                public void handleLoginResponse(LoginResponse loginResponse) {
                    activity.finish();
                    PreferenceUtils.getInstance(getContext()).putString("token", "" + loginResponse.token);
                    AnalyticsManager.getInstance().onNewUser(context);
                    CredentialStore.save(context, account, password);
                    MFSdk.getInstance().AutoLogin(getContext(), null);
                }

                @Override
                public void onFaild(int errorCode, String errorMessage) {
                    MFSdk.getInstance().LoginFail(errorCode, errorMessage);
                    // errorMessage + "" turns a null message into the text "null".
                    Toast.makeText(getContext(), errorMessage + "", Toast.LENGTH_LONG).show();
                }
            });
        } else if (v.getId() == ruleId) {
//注册规定
            activity.showView(new RuleView(context, activity));
        }
    }
}
