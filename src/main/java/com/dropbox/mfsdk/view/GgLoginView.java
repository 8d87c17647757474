/*
 * Hosts a web login page in a BrowserView and takes the page's token through a JavaScript bridge,
 * following the same flow as FbLoginView with three differences. The page loads from
 * RemoteRequestUrl.JSGG() with no app id appended. A fixed desktop browser user-agent replaces the
 * WebView default. The back button only notifies the SDK listener and writes nothing to
 * preferences. A token from GG_Login goes to RequestApi.jsggLogin; success closes the activity,
 * stores credentials and calls AutoLogin, and failure closes it and calls LoginFail.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.RequestApi;
import com.dropbox.mfsdk.analytics.AnalyticsManager;
import com.dropbox.mfsdk.callback.LoginCallback;
import com.dropbox.mfsdk.model.LoginResponse;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.CredentialStore;
import com.dropbox.mfsdk.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GgLoginView extends FrameLayout {

    private FrameLayout root;
    private MFActivity activity;
    private BrowserView webView;
    private String pack;
    private Resources res;
    private Context context;

    public GgLoginView(Context context, MFActivity activity) {
        super(context);

        this.activity = activity;
        this.context = context;
        setupWebView();
    }

    public void setupWebView() {

        res = getContext().getResources();
        pack = getContext().getPackageName();

        // Passing this view as the parent makes inflate attach the layout here and return this
        // view, so root is this FrameLayout.
        root = (FrameLayout) LayoutInflater.from(this.getContext()).inflate(
                res.getIdentifier("mf_view_web",
                        "layout", pack),
                this);

        webView = new BrowserView(getContext());
        // Index 0 keeps the web view under the inflated children so the back button stays visible
        // above the page.
        root.addView(webView, 0);

        root.findViewById(res.getIdentifier("back", "id", pack)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();


                try {
                    JSONObject result = new JSONObject();
                    result.put("status", "fail");
                    String json = result.toString();
                    // Only the listener is told of the failure; nothing is written to the "info"
                    // preferences.
                    MFSdk.sdkConfig.listener.onFaild(2, 106, json);
                } catch (JSONException e){
                    e.printStackTrace();
                }

            }
        });
        // Set before loadUrl so the very first page request already carries this user-agent.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:46.0) Gecko/20100101 Firefox/46.0");
        webView.addJavascriptInterface(new GgJsBridge(), "Morefun");
        webView.loadUrl(RemoteRequestUrl.JSGG());
    }

    private class GgJsBridge {
        @JavascriptInterface
        public void GG_Login(final String token, String isNew, String t) {
            RequestApi.jsggLogin(token, new LoginCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleLogin((LoginResponse) o);
                }

                public void handleLogin(LoginResponse rep) {

                    activity.finish();

                    PreferenceUtils.getInstance(getContext()).putString("token", rep.token + "");
                    // The page token is saved under GG_LOGIN_PASSWORD, the same key MFActivity
                    // uses when it saves a username after its own sign-in.
                    CredentialStore.save(context, token, "GG_LOGIN_PASSWORD");

                    if(rep.new_ == 1){
                        AnalyticsManager.getInstance().onNewUser(context);
                    }
                    // AutoLogin receives null as its second argument, and this view's context is
                    // used because the activity has already been finished.
                    MFSdk.getInstance().AutoLogin(getContext(), null);
                }

                @Override
                public void onFaild(int code, String msg) {
                    activity.finish();

                    MFSdk.getInstance().LoginFail(code, msg);
                }
            });
        }
    }
}
