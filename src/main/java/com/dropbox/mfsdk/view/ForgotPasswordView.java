/*
 * Shows a password-reset form and handles both of its buttons in one click listener. Back swaps
 * the activity to a new LoginView. The reset button sends the typed email to
 * RequestApi.forgotPassword. On success it toasts a confirmation and returns to LoginView; on
 * failure it toasts the server's message and keeps the form open.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dropbox.mfsdk.RequestApi;
import com.dropbox.mfsdk.callback.LoginCallback;

public class ForgotPasswordView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private MFActivity activity;

    private Resources resources;
    private String packageName;

    private int backButtonId;
    private int findPswButtonId;

    private EditText emailInput;
    private View rootView;

    public ForgotPasswordView(Context context) {
        super(context);

        this.context = context;
        // The context must be the MFActivity itself; any other context makes this cast throw
        // ClassCastException.
        this.activity = (MFActivity) context;

        setupViews();
    }

    public void setupViews() {
        resources = context.getResources();
        packageName = context.getPackageName();

        // Ids are resolved before inflation so onClick can compare against them; getIdentifier
        // returns 0 when a name is missing.
        findPswButtonId = resources.getIdentifier("find_psw", "id", packageName);
        backButtonId = resources.getIdentifier("back", "id", packageName);

        rootView = LayoutInflater.from(context).inflate(resources.getIdentifier(
                "mf_forgot_password_layout",
                "layout", packageName),
                this);

        emailInput = rootView.findViewById(resources.getIdentifier("email", "id", packageName));

        rootView.findViewById(backButtonId).setOnClickListener(this);
        rootView.findViewById(findPswButtonId).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backButtonId) {
            activity.showView(new LoginView(activity, 0, 0));
        } else if (v.getId() == findPswButtonId) {
            // The email is sent exactly as typed with no local check, so an empty field still
            // produces a request.
            RequestApi.forgotPassword(emailInput.getText().toString(), new LoginCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    // Passing an int to Toast.makeText treats it as a string resource id, so the
                    // text comes from mf_send_email_success.
                    Toast.makeText(
                            getContext(),
                            resources.getIdentifier(
                                    "mf_send_email_success",
                                    "string",
                                    packageName
                            ),
                            Toast.LENGTH_LONG
                    ).show();
                    activity.showView(new LoginView(activity, 0, 0));
                }

                @Override
                public void onFaild(int errCode, String error) {
                    Toast.makeText(
                            getContext(),
                            error + "",
                            Toast.LENGTH_LONG
                    ).show();
                }
            });
        }
    }

}
