/*
 * Serves as the single entry point a game calls to set up tracking, log players in, take payments
 * and manage the floating menu. AppInit configures analytics and networking. MFInit stores the
 * key, server name and game listener, registers Amazon purchasing, starts the float and polling
 * services and requests init data; Login, Logout and the pay methods check for MFInit first.
 * Results from login, logout and payment flows go through sdkConfig.listener, which packs them
 * into Messages for the private handler. That handler dismisses the shared progress dialog,
 * updates login state (initialized, userName, sessionToken), starts message polling and then
 * forwards the result to the game's IMFListenter. Much state is static and shared (mContext,
 * mProgressDialog, sdkConfig and the SdkConfig flags), so setters such as setSingleActivity or
 * setStatistics only affect steps that run after them.
 */
package com.dropbox.mfsdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.a.a.c.d;
import com.a.a.i;
import com.a.a.j;
import com.a.a.m;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amazon.device.iap.PurchasingService;
import com.appsflyer.AppsFlyerLib;
import com.dropbox.mfsdk.model.InitResponse;
import com.dropbox.mfsdk.model.LoginResponse;
import com.dropbox.mfsdk.model.OrderResponse;
import com.dropbox.mfsdk.model.PayOrder;
import com.dropbox.mfsdk.model.SdkConstants;
import com.dropbox.mfsdk.model.UserResponse;
import com.dropbox.mfsdk.amazon.AmazonPayHandler;
import com.dropbox.mfsdk.amazon.AmazonPayState;
import com.dropbox.mfsdk.amazon.SampleIapManager;
import com.dropbox.mfsdk.amazon.SamplePurchasingListener;
import com.dropbox.mfsdk.log.Logger;
import com.dropbox.mfsdk.analytics.AnalyticsManager;
import com.dropbox.mfsdk.asset.AssetReader;
import com.dropbox.mfsdk.callback.LoginCallback;
import com.dropbox.mfsdk.callback.ChatMessageCallback;
import com.dropbox.mfsdk.fcm.FcmPush;
import com.dropbox.mfsdk.floatview.FloatViewManager;
import com.dropbox.mfsdk.floatwindow.FloatViewService;
import com.dropbox.mfsdk.google.GPBridgeActivity;
import com.dropbox.mfsdk.google.PurchaseManager;
import com.dropbox.mfsdk.onestore.OneStorePay;
import com.dropbox.mfsdk.request.InitRequest;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.AdvertisingIdHelper;
import com.dropbox.mfsdk.utils.CredentialStore;
import com.dropbox.mfsdk.utils.Crypto;
import com.dropbox.mfsdk.utils.DeviceIdUtils;
import com.dropbox.mfsdk.utils.MetaDataUtils;
import com.dropbox.mfsdk.utils.ObjectMapUtils;
import com.dropbox.mfsdk.utils.PackageInfoUtils;
import com.dropbox.mfsdk.utils.PermissionUtils;
import com.dropbox.mfsdk.utils.PreferenceUtils;
import com.dropbox.mfsdk.utils.ResourceResolver;
import com.dropbox.mfsdk.view.ForceUpdateController;
import com.dropbox.mfsdk.view.ForceUpdateDialog;
import com.dropbox.mfsdk.view.MFActivity;
import com.dropbox.mfsdk.view.ProgressDialog2;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renlerel.gp.Singnature;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class MFSdk {

    /**
     * Shared loading dialog. Each flow that starts a request replaces it, and the handler
     * dismisses whichever one is current when any result arrives. onDestory sets it to null.
     */
    public static ProgressDialog2 mProgressDialog;
    private static MFSdk instance;
    /**
     * Set by MFInit. Login, Logout, OpenPayCenter and MOLPay treat null as not initialized and
     * show a toast instead of proceeding.
     */
    public static Context mContext;
    /**
     * The game's callback, set in MFInit. The handler calls it for every success and failure, so
     * it has to be set before any login or payment result arrives.
     */
    private static IMFListenter listener;
    /**
     * Its listener is replaced in the constructor by the Message-posting wrapper, so internal
     * flows report through sdkConfig.listener rather than calling the game listener directly.
     */
    public static SdkConfig sdkConfig = new SdkConfig();
    /**
     * Created and activated in MFInit from the context cast to Activity; the Amazon purchasing
     * listener is built around it.
     */
    private SampleIapManager iapManager;

    /**
     * Set in onServiceConnected and cleared on disconnect. It stays null in single-activity mode,
     * where floatViewManager is used instead.
     */
    private FloatViewService floatService;
    /**
     * Created at the end of MFInit; the handler's login branch schedules message polling on it.
     */
    private TaskHandler taskHandler;

    /**
     * Polls for unread customer-service messages while logged in and toggles the red dot on
     * whichever float view is active. It reaches the SDK through a WeakReference, so a pending
     * delayed message does not hold the singleton strongly.
     */
    private static final class TaskHandler extends Handler {
        WeakReference<MFSdk> sdkRef;

        TaskHandler(MFSdk sdk) {
            this.sdkRef = new WeakReference<>(sdk);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1516 is the only message handled. It is first posted 1000 ms after a login result.
            // After that it re-posts itself every 300000 ms (five minutes) whether or not the
            // request succeeds, and nothing in this class removes it.
            if (msg.what == 1516) {
                RequestApi.getCsMessages(new ChatMessageCallback() {
                    @Override
                    public void onSuccess(String data) {
                        boolean has_msg;
                        try {
                            JSONObject json = JSONObject.parseObject(data);
                            JSONObject msgData = json.getJSONObject("data");
                            // 记录新消息
                            int msgCount = msgData.getInteger("msg");
                            // msg holds the unread count. Any nonzero count, for example 3, lights
                            // the dot, and 0 clears it. A missing data object or count throws, and
                            // the exception is only logged.
                            has_msg = msgCount != 0;
                            // Single-activity mode draws the dot through the FloatViewManager
                            // singleton; otherwise the bound service draws it.
                            if (SdkConfig.singleActivity) {
                                FloatViewManager.getInstance().setRedDot(has_msg);
                            } else {
                                sdkRef.get().floatService.showDot(has_msg);
                            }
                        } catch (Exception e) {
                            Logger.log(e.getMessage());
                        }
                    }
                });
                // Scheduled outside the callback, so the next poll is timed from this message and
                // does not wait for the network response.
                sdkRef.get().taskHandler.sendEmptyMessageDelayed(1516, 300000);
            }
        }
    }

    /**
     * Private, so getInstance is the only way to get an instance. The wrapper turns every callback
     * into a Message: arg1 is the flow state, arg2 the error code (0 on success) and obj the text.
     * The handler tells success from failure by arg2 alone, and game callbacks run on the
     * handler's thread.
     */
    private MFSdk() {
        sdkConfig.listener = new IMFListenter() {
            @Override
            public void onSuccess(int state, String message) {
                Message msg = new Message();
                msg.arg1 = state;
                msg.arg2 = 0;
                msg.obj = message;
                handler.sendMessage(msg);
            }

            @Override
            public void onFaild(int state, int ec, String errMsg) {
                Message msg = new Message();
                msg.arg1 = state;
                msg.arg2 = ec;
                msg.obj = errMsg;
                handler.sendMessage(msg);
            }
        };
    }

    /**
     * Lazily builds the singleton; synchronized so two threads cannot both construct it. The
     * thread of the first call also supplies the handler's Looper, because the no-argument Handler
     * constructor binds to the current thread.
     */
    public static synchronized MFSdk getInstance() {
        if (instance == null) {
            instance = new MFSdk();
        }
        return instance;
    }

    /**
     * Used instead of floatService when SdkConfig.singleActivity was true during MFInit.
     */
    private FloatViewManager floatViewManager;

    /**
     * Process-level setup meant to run before MFInit. It starts the advertising-id fetch and push
     * registration, and starts AppsFlyer and Firebase Analytics only when SdkConfig.xtjEnabled is
     * already true. It also reads the Facebook app id from manifest metadata and records the SDK
     * version string.
     */
    public void AppInit(Context context, String version) {
        AdvertisingIdHelper.fetchAdvertisingIdAsync(context);

        FcmPush.init(context);

        // setStatistics or setTwCkeck must run before this call for the flag to change whether
        // tracking starts.
        if (SdkConfig.xtjEnabled) {
            AppsFlyerLib.getInstance().setDebugLog(true);
            AppsFlyerLib.getInstance().setAndroidIdData(DeviceIdUtils.getAndroidId(context));
            AppsFlyerLib.getInstance().startTracking((Application) context.getApplicationContext(), "YOUR_APPSFLYER_DEV_KEY");
            AnalyticsManager.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        // Read from manifest meta-data; LogEvent passes it to the Facebook event logger.
        SdkConfig.fbAppId = MetaDataUtils.getMetaData(context, "com.facebook.sdk.ApplicationId");
        Logger.log("fb_id:" + SdkConfig.fbAppId);
        SdkConstants.sdkVersion = version;
        m.a(i.a(context).a(10000)
                .b(10000)
                .a(new com.a.a.b.d(context).a(false))
                .a(new d(context).a(false))
                .c(3)
                .a());
        j.a(false);
        j.a("MFSDK");
    }

    /**
     * Sets up per-game state and services in a fixed order: config and listener, loading dialog,
     * preferences store, Amazon IAP, float UI, Google billing, polling service, then the server
     * init request. The context must be an Activity because of the cast for the IAP manager.
     */
    public void MFInit(Context context, String key, String name, IMFListenter gameListener) {
        mContext = context;
        sdkConfig.appKey = key;
        sdkConfig.serverName = name;
        sdkConfig.appVersion = PackageInfoUtils.getVersionName(mContext);
        listener = gameListener;
        mProgressDialog = ProgressDialog2.showLoading(mContext);
        // prefsStore must exist before any pay call, which reads the cached init response from it.
        SdkConfig.prefsStore = PreferenceUtils.getInstance(context);
        iapManager = new SampleIapManager((Activity) mContext);
        iapManager.activate();
        SamplePurchasingListener spl = new SamplePurchasingListener(iapManager);
        Log.d("Amazon", "onCreate: registering PurchasingListener");
        PurchasingService.registerListener(mContext.getApplicationContext(), spl);
        Log.d("Amazon", "IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);
        // The contents of payway.txt in assets become device_type in every signed pay and MOL URL.
        String payway = AssetReader.readAsset(mContext, "payway.txt");
        SdkConfig.deviceType = payway;
        // The float mode is fixed here, so setSingleActivity has to be called before MFInit.
        // startService keeps the service running, and bindService delivers floatService through
        // serviceConnection.
        if (! SdkConfig.singleActivity) {
            Intent intent = new Intent(mContext, FloatViewService.class);
            mContext.startService(intent);
            mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            floatViewManager = FloatViewManager.getInstance();
        }
        // PurchaseManager receives the game listener directly, not the Message-posting wrapper.
        PurchaseManager.getOrCreate(context, listener);
        context.startService(new Intent(context, PollingService.class));
        RequestApi.xtjInit();
        InitRequest.requestInit(true);
        // The handler's login branch schedules polling on this, so a login result must not arrive
        // before MFInit returns.
        this.taskHandler = new TaskHandler(this);
    }

    /**
     * Switches RemoteRequestUrl to or from its debug mode.
     */
    public void setDebug(boolean debug) {
        RemoteRequestUrl.setDebug(debug);
        j.a(debug);
        j.a("MFSDK");
    }

    /**
     * Enabling the check also turns off third-party tracking. Disabling it leaves xtjEnabled
     * unchanged.
     */
    public void setTwCkeck(boolean check) {
        RemoteRequestUrl.setTwCheck(check);
        if(check){
            SdkConfig.xtjEnabled = false;
        }
    }

    public void setKoLocal(boolean local) {
        RemoteRequestUrl.setKoLocal(local);
    }

    /**
     * Stores the server and role names for later flows and reports the server entry for the
     * current user, sending newServer as "1" or "0".
     */
    public void updateUserInfo(String serverId, String serverName, String roleName, boolean newServer) {
        SdkConfig.gameServerName = serverName;
        SdkConfig.roleName = roleName;
        RequestApi.xtjEnterEvent(SdkConfig.userName, serverId, serverName, newServer ? "1" : "0");
    }

    /**
     * Affects AppInit only if called before it; LogEvent reads the flag on every call.
     */
    public void setStatistics(boolean xtj) {
        SdkConfig.xtjEnabled = xtj;
    }

    @Deprecated
    public void setIsNeedHideNav(boolean need) {
        SdkConfig.needHideNav = need;
    }


    /**
     * Call from the host's onResume. It shows the float button when logged in and asks Google
     * billing to reload owned purchases on every resume.
     */
    public void onResume(Context context) {
        showFloat();
        if (PurchaseManager.getInstance() != null) {
            PurchaseManager.getInstance().billingProcessor.loadOwnedPurchasesFromGoogle();
        }
    }

    public void onPause(Context context) {
        hideFloat();
    }

    /**
     * Stops the float service, unbinds it in service mode and releases Google billing. Exceptions
     * are swallowed, so a failure in one step silently skips the steps after it.
     */
    public void onDestory(Context context) {
        mProgressDialog = null;
        try {
            context.stopService(new Intent(context, FloatViewService.class));
            if (!SdkConfig.singleActivity) {
                context.unbindService(serviceConnection);
            }
            if (PurchaseManager.getInstance() != null) {
                PurchaseManager.getInstance().billingProcessor.release();
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * autologin
     */
    public void AutoLogin(Context activity, IAutoLoginListener listener) {
        // Null when no token is stored, for example after Logout removed it. In that case only
        // onError runs, and Login then opens the login screen.
        String token = PreferenceUtils.getInstance(activity).getString("token");
        if (null != token) {
            RequestApi.autoLogin(token, new LoginCallback<UserResponse>() {
                @Override
                public void onSuccess(UserResponse userResponse) {
                    try {
                        // The response is turned into a map so the stored token can be added. The
                        // old signature is removed before signing so it is not part of the new
                        // signature's input.
                        Map<String, Object> objectMap = ObjectMapUtils.toMap(userResponse);
                        objectMap.remove("signature");
                        objectMap.put("token", token);
                        objectMap.put("signature", Singnature.singnature(objectMap));
                        // State 2 is login; the handler reads username and uuid from this JSON.
                        sdkConfig.listener.onSuccess(2, JSON.toJSONString(objectMap));
                    } catch (Exception e) {
                        // The -12 code only reaches LoginFail, which reports a fixed 204 to the
                        // game.
                        onFaild(-12, "signature fail" + e);
                    }
                }

                @Override
                public void onFaild(int ec, String errMsg) {
                    LoginFail(ec, errMsg);
                    if (listener != null) {
                        listener.onError();
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onError();
            }
        }
    }


    /**
     * Checks init first, then the forced update, then tries the stored token. The login screen
     * opens only when auto login fails or no token exists.
     */
    public void Login(final Context context) {
        AnalyticsManager.getInstance().onLoginStart();
        if (mContext == null) {
            Toast.makeText(context, "Please init first!", Toast.LENGTH_SHORT).show();
            return;
        }

        // An empty updateUrl or a disabled forceUpdateEnabled skips the update dialog and lets
        // login continue.
        if (!SdkConstants.updateUrl.equals("") && SdkConfig.forceUpdateEnabled) {
            ForceUpdate(context);
            return;
        }

        // The handler dismisses this when either a success or a failure result arrives.
        mProgressDialog = ProgressDialog2.showLoading(context);

        AutoLogin(context, new IAutoLoginListener() {
            @Override
            public void onError() {
                startMFActivity(context);
            }
        });

    }

    public void ActiveApp(Context context, String appKey) {
        AnalyticsManager.getInstance().activate(context, appKey);
    }


    /**
     * Does nothing unless tracking is enabled. Otherwise it sends the same event name to Facebook,
     * AppsFlyer and the SDK server, along with the current session token.
     */
    public void LogEvent(Context context, String eventName) {
        if (!SdkConfig.xtjEnabled) {
            return;
        }
        AppEventsLogger logger = AppEventsLogger.newLogger(context, SdkConfig.fbAppId);
        logger.logEvent(eventName);
        AppsFlyerLib.getInstance().trackEvent(context, eventName, null);

        RequestApi.logEvent(null, eventName, SdkConfig.sessionToken, null, null);
    }

    /**
     * start MFActivity
     */
    private void startMFActivity(Context context) {
        // NEW_TASK lets a non-Activity context start the screen. V is 101 here, while the pay
        // center uses 103 and MOL uses 104.
        Intent intent = new Intent(context, MFActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("V", 101);
        context.startActivity(intent);
    }

    /*
     * request android os permission
     * */
    public void RequestPermissions(final Context context, final OnPermissionListener permissionListener) {
        // Only WRITE_EXTERNAL_STORAGE is checked, and if it is already granted the listener fires
        // at once. Otherwise an explanation dialog appears and only its positive button requests
        // the permission, so cancelling the dialog calls neither listener method.
        final Activity activity = (Activity) context;
        if (PermissionUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionListener.onPermissionGranted();
            return;
        }

        AlertDialog.Builder fmBuilder = new AlertDialog.Builder(activity);
        fmBuilder.setTitle(ResourceResolver.getString(activity, "auth_notice"));
        fmBuilder.setMessage(ResourceResolver.getString(activity, "auth_notice_msg"));
        fmBuilder.setCancelable(true);
        fmBuilder.setPositiveButton(ResourceResolver.getString(activity, "auth_ok"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        requestStoragePermission(activity, permissionListener);
                    }
                });
        fmBuilder.create().show();
    }

    /**
     * The host activity must forward its permission result here so PermissionUtils can route it to
     * the callback registered in requestStoragePermission.
     */
    public void onRequestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions, int[] grantResults) {
        PermissionUtils.handleResult(activity, requestCode, permissions, grantResults);
    }

    private void requestStoragePermission(Context context, final OnPermissionListener permissionListener) {
        final Activity activity = (Activity) context;
        // Request code 1002 is used both for this request and for the settings screen opened on
        // silent denial.
        PermissionUtils.request(context, 1002, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                permissionListener.onPermissionGranted();
            }

            @Override
            public void onPermissionDenied(String[] permissions, boolean denySilently) {
                // When denySilently is set, this app's details settings screen opens and neither
                // listener method is called. A normal denial reports onPermissionDenied.
                if (denySilently) {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivityForResult(intent, 1002);
                } else {
                    permissionListener.onPermissionDenied();
                }
            }
        });
    }

    public void Login3(final Context context) {
        tryLogin(context);
    }

    /**
     * Guest login keyed on the Android id. The server returns a username and token, and the token
     * is stored under "token". AutoLogin then completes the login with it, so the game sees the
     * same state 2 result as a normal auto login.
     */
    public void tryLogin(final Context context) {
        try {
            RequestApi.tryLogin(DeviceIdUtils.getAndroidId(context), new LoginCallback<LoginResponse>() {
                @Override
                public void onSuccess(LoginResponse loginResponse) {
                    // The guest username is saved with a fixed password string.
                    CredentialStore.save(context, loginResponse.username, "TRY_LOGIN_PASSWORD");
                    String token = loginResponse.token;
                    PreferenceUtils.getInstance(context).putString("token", "" + token);
                    // new_ == 1 marks a first-time account and fires the new-user analytics event.
                    if (loginResponse.new_ == 1) {
                        AnalyticsManager.getInstance().onNewUser(context);
                    }
                    // onError is left empty because AutoLogin's own failure path already reports
                    // through LoginFail.
                    AutoLogin(context, new IAutoLoginListener() {
                        @Override
                        public void onError() {

                        }
                    });
                }

                @Override
                public void onFaild(int ec, String errMsg) {
                    LoginFail(ec, errMsg);
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while starting the request land here; request failures arrive
            // in onFaild.
            Logger.log(e.getMessage());
        }

    }

    /**
     * 注销
     */
    public void Logout(Context consumerActivity) {
        if (mContext == null) {
            Toast.makeText(consumerActivity, "Please init first!", Toast.LENGTH_SHORT).show();
            return;
        }
        // With the token removed, the next Login skips auto login and opens the login screen.
        PreferenceUtils.getInstance(consumerActivity).remove("token");
        hideFloat();
        Log.e("TAG", "remove cookie");
        // createInstance has to run before CookieManager is used on old Android versions. Then
        // every WebView cookie of the app is removed.
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        // State 4 makes the handler clear initialized and hide the float before it notifies the
        // game.
        sdkConfig.listener.onSuccess(4, "success");
    }

    /**
     * Type 0 selects Google Play when the store path is taken.
     */
    public void OpenPayCenter(Context context, final String productId, final String productPrice, final int productLevel, final String ext) {
        OpenPayCenter(context, productId, productPrice, productLevel, ext, 0);
    }

    /**
     * Type 2 selects AmazonPay when the store path is taken.
     */
    public void OpenPayCenterToAWS(Context context, final String productId, final String productPrice, final int productLevel, final String ext) {
        OpenPayCenter(context, productId, productPrice, productLevel, ext, 2);
    }

    /**
     * Type 3 selects OneStorePay when the store path is taken.
     */
    public void OpenPayCenterToOneStore(Context context, final String productId, final String productPrice, final int productLevel, final String ext) {
        OpenPayCenter(context, productId, productPrice, productLevel, ext, 3);
    }

    /**
     * Chooses between the signed web pay center and a store purchase. It requires MFInit and a
     * session token, which only the handler's login branch sets.
     */
    public void OpenPayCenter(final Context context, final String productId, final String productPrice, final int productLevel, final String ext, final int type) {
        if (mContext == null) {
            Toast.makeText(context, "Please init first!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(SdkConfig.sessionToken)) {
            Toast.makeText(context, "Please login first!", Toast.LENGTH_SHORT).show();
            return;
        }
        SdkConfig.purchasePrice = productPrice;
        mProgressDialog = ProgressDialog2.showLoading(context);
        AmazonPayState.productId = productId;
        // The cached init response decides the path. With none cached, both clauses below are
        // false and the store path is taken.
        InitResponse init = (InitResponse) SdkConfig.prefsStore.getObject("init");
        // && binds tighter than ||. The web pay center is used either when verify_mode is not "on"
        // and verify_version differs from this app's version, or when min_level is nonzero and at
        // most productLevel. Example: min_level "10" with productLevel 12 goes to the web center,
        // while min_level "0" never passes the second clause.
        if (null != init && !init.verify_mode.equals("on") && !init.verify_version.equals(PackageInfoUtils.getVersionName(context))
                || null != init && Integer.parseInt(init.min_level) <= productLevel && Integer.parseInt(init.min_level) != 0) {
            RequestApi.getOrder(new LoginCallback<OrderResponse>() {
                @Override
                public void onSuccess(OrderResponse orderResponse) {
                    String token = PreferenceUtils.getInstance(context).getString("token");
                    // The signed parameter set mirrors the URL query field by field. ext is signed
                    // raw but sent URI-encoded, and signature is the only query field left out of
                    // the signed map.
                    Map<String, String> param = new HashMap<>();
                    param.put("app_id", sdkConfig.appKey);
                    param.put("uuid", SdkConfig.sessionToken);
                    param.put("order_id", orderResponse.id);
                    param.put("product_id", productId);
                    param.put("tag", "1");
                    param.put("token", token);
                    param.put("extInfo", ext);
                    param.put("device_type", SdkConfig.deviceType);
                    String sign = Crypto.signParams(param);

                    String url = RemoteRequestUrl.PayCenter() + "?app_id=" + sdkConfig.appKey
                            + "&uuid=" + SdkConfig.sessionToken + "&order_id=" + orderResponse.id
                            + "&product_id=" + productId + "&tag=1&token=" + token
                            + "&extInfo=" + Uri.encode(ext) + "&device_type=" + SdkConfig.deviceType
                            + "&signature=" + sign;
                    Logger.log(RemoteRequestUrl.PayCenter());
                    Intent intent = new Intent(context, MFActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // R carries the pay URL and P the product id to MFActivity.
                    intent.putExtra("V", 103);
                    intent.putExtra("R", url);
                    intent.putExtra("P", productId);
                    context.startActivity(intent);

                }

                @Override
                public void onFaild(int ec, String errMsg) {
                    // State 3 is the payment flow, so the handler only dismisses the dialog and
                    // forwards the failure.
                    sdkConfig.listener.onFaild(3, ec, errMsg);
                }
            });
        } else {
            // Any type other than 2 or 3, including 0, goes to Google Play.
            if (type == 2) {
                AmazonPay(context, SdkConfig.sessionToken, productId, ext);
            } else if (type == 3) {
                OneStorePay(context, SdkConfig.sessionToken, productId, ext);
            } else {
                GooglePay(context, SdkConfig.sessionToken, productId, ext);
            }
        }
    }


    /**
     * Uses the same sign-and-open pattern as the web pay center, but no server order is created
     * and no product is sent, so P is empty.
     */
    public void MOLPay(Context context, String ext) {
        if (mContext == null) {
            Toast.makeText(context, "Please init first!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(SdkConfig.sessionToken)) {
            Toast.makeText(context, "Please login first!", Toast.LENGTH_SHORT).show();
            return;
        }

        mProgressDialog = ProgressDialog2.showLoading(context);

        String token = PreferenceUtils.getInstance(context).getString("token");
        Map<String, String> param = new HashMap<>();
        param.put("app_id", sdkConfig.appKey);
        param.put("uuid", SdkConfig.sessionToken);
        param.put("tag", "1");
        param.put("token", token);
        param.put("extInfo", ext);
        param.put("device_type", SdkConfig.deviceType);
        String sign = Crypto.signParams(param);

        String url = RemoteRequestUrl.Mol() + "?app_id=" + sdkConfig.appKey
                + "&uuid=" + SdkConfig.sessionToken + "&tag=1&token=" + token
                + "&extInfo=" + Uri.encode(ext) + "&device_type=" + SdkConfig.deviceType
                + "&signature=" + sign;

        Logger.log(RemoteRequestUrl.Mol());
        Intent intent = new Intent(context, MFActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("V", 104);
        intent.putExtra("R", url);
        intent.putExtra("P", "");
        context.startActivity(intent);
    }

    /**
     * google pay
     */
    public void GooglePay(final Context context, String uuid, final String product, String gameOrderId) {
        // Creates a server order first, then gives GPBridgeActivity the SKU and the server order
        // id as extraData. OpenPayCenter passes the game's ext string as gameOrderId.
        String token = PreferenceUtils.getInstance(context).getString("token");
        RequestApi.getGpOrder(uuid, product, token, gameOrderId, new LoginCallback<PayOrder>() {
            @Override
            public void onSuccess(PayOrder payOrder) {
                Intent intent = new Intent(context, GPBridgeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("sku", product);
                intent.putExtra("extraData", payOrder.order_id);
                context.startActivity(intent);
            }

            @Override
            public void onFaild(int ec, String errMsg) {
                sdkConfig.listener.onFaild(3, ec, errMsg);
            }
        });
    }

    /**
     * onestore pay
     */
    public void OneStorePay(final Context context, String uuid, final String product, String gameOrderId) {
        // Same order-then-launch sequence as GooglePay, but it uses the OneStore order request and
        // starts OneStorePay.
        String token = PreferenceUtils.getInstance(context).getString("token");
        RequestApi.getOneStoreOrder(uuid, product, token, gameOrderId, new LoginCallback<PayOrder>() {
            @Override
            public void onSuccess(PayOrder payOrder) {
                Intent intent = new Intent(context, OneStorePay.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("sku", product);
                intent.putExtra("extraData", payOrder.order_id);
                context.startActivity(intent);
            }

            @Override
            public void onFaild(int ec, String errMsg) {
                sdkConfig.listener.onFaild(3, ec, errMsg);
            }
        });
    }

    /**
     * Amazon pay
     */
    public void AmazonPay(final Context context, String uuid, final String product, String gameOrderId) {
        // Requests the server order through getGpOrder, then starts the Amazon purchase with
        // mContext. The order id goes into AmazonPayState after pay is called; productId there was
        // set earlier by OpenPayCenter.
        String token = PreferenceUtils.getInstance(context).getString("token");
        RequestApi.getGpOrder(uuid, product, token, gameOrderId, new LoginCallback<PayOrder>() {
            @Override
            public void onSuccess(PayOrder payOrder) {
                new AmazonPayHandler().pay(mContext, payOrder.order_id);
                AmazonPayState.orderId = payOrder.order_id;
            }

            @Override
            public void onFaild(int ec, String errMsg) {
                sdkConfig.listener.onFaild(3, ec, errMsg);
            }
        });
    }

    /**
     * Reports a login failure as state 2 with the fixed error code 204. ec is not forwarded, so
     * the game never sees the original code.
     */
    public void LoginFail(int ec, String msg) {
        sdkConfig.listener.onFaild(2, 204, msg);
    }

    /**
     * 强制更新对话框
     */
    public void ForceUpdate(final Context context) {
        // The controller receives mContext, the context given to MFInit, not the one passed here.
        // The window is set fullscreen with 10 px side padding and centered gravity.
        ForceUpdateDialog forceUpdateDialog = ForceUpdateDialog.create(context);
        forceUpdateDialog.setController(new ForceUpdateController(mContext, forceUpdateDialog));
        Window window = forceUpdateDialog.getWindow();
        assert window != null;
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setPadding(10, 0, 10, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }


    /**
     * Works only after login. Service mode takes precedence; single-activity mode opens customer
     * service through FloatViewManager.
     */
    public void openFeedback(Context context) {
        if (null != floatService && SdkConfig.initialized) {
            floatService.openFeedback();
        } else if (null != floatViewManager && SdkConfig.initialized) {
            floatViewManager.openCustomerService();
        }
    }


    /**
     * Same precedence as openFeedback: the bound service if present, else FloatViewManager, and
     * only after login.
     */
    public void openUserCenter() {
        if (null != floatService && SdkConfig.initialized) {
            floatService.openUserCenter();
        } else if (null != floatViewManager && SdkConfig.initialized) {
            floatViewManager.openUserCenter();
        }
    }


    /**
     * Service mode calls openFs, while single-activity mode opens the Facebook page through
     * FloatViewManager.
     */
    public void openFs(Context consumerActivity) {
        if (null != floatService && SdkConfig.initialized) {
            floatService.openFs();
        } else if (null != floatViewManager && SdkConfig.initialized) {
            floatViewManager.openFbPage();
        }
    }

    /**
     * @param activity        consumer activity
     * @param fbPageUrl       url
     */
    public void RequestOpenFaceBook(Context activity, String fbPageUrl) {
        PackageManager packageManager = activity.getPackageManager();
        Uri uri = Uri.parse(fbPageUrl);
        Intent intent = null;
        try {
            intent = new Intent(Intent.ACTION_VIEW);
            if (packageManager.getApplicationInfo("com.facebook.katana", 0).enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + fbPageUrl);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            intent.setData(uri);
            activity.startActivity(intent);
        }
    }

    /**
     * Both stay 0 until setResId is called; callers read them through the getters.
     */
    private int fbIconResId = 0;
    private int visiterIconResId = 0;

    /**
     * @param fbIconResId  facebook icon resource id
     * @param visiterResId visitor icon resource id
     */
    public void setResId(int fbIconResId, int visiterResId) {
        this.fbIconResId = fbIconResId;
        this.visiterIconResId = visiterResId;
    }

    public void setLogo(int logoResId) {
        SdkConfig.logoResId = logoResId;
    }

    /**
     * Must be called before MFInit, which picks between the bound service and FloatViewManager.
     */
    public void setSingleActivity(boolean flag) {
        SdkConfig.singleActivity = flag;
    }

    public void setChessClass(boolean chess) {
        RemoteRequestUrl.setChessClass(chess);
    }


    public int getFbIconResId() {
        return fbIconResId;
    }

    public int getVisiterIconResId() {
        return visiterIconResId;
    }

    /**
     * Connects the bindService call in MFInit to floatService. Until the connection completes,
     * floatService is null and float calls that depend on it do nothing.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            floatService = ((FloatViewService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            floatService = null;
            Logger.log("--------------disconnect");
        }
    };

    /**
     * Shows nothing while setIsNeedHideFloatButton is on or before login. Both float views are
     * checked, though only one is set for a given mode.
     */
    public void showFloat() {
        if (SdkConfig.needHideFloatButton)
            return;
        if (null != floatService && SdkConfig.initialized) {
            Logger.log("show");

            floatService.showFloat();
        }
        if (null != floatViewManager && SdkConfig.initialized) {
            floatViewManager.showFloatView();
        }
    }

    /**
     * Unlike showFloat, hides both views regardless of login state or the hide flag.
     */
    public void hideFloat() {
        if (null != floatService) {
            floatService.hideFloat();
        }
        if (null != floatViewManager) {
            floatViewManager.hideFloatView();
        }
    }

    public void setIsNeedHideFloatButton(boolean flag) {
        SdkConfig.needHideFloatButton = flag;
    }


    /**
     * Applies the flags only when needHideNav is set. KitKat and later use sticky immersive mode,
     * and older versions use low profile instead. A non-Activity context throws on the cast, and
     * that exception is swallowed.
     */
    public void hideNav(Context context) {
        if (!SdkConfig.needHideNav)
            return;
        try {
            int flags;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            else
                flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(flags);
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the Looper of the thread that created the singleton. arg2 == 0 selects the success
     * path, so failures need a nonzero error code to take the failure branch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg2 == 0) {
                int arg = msg.arg1;
                String message = (String) msg.obj;
                // 隐藏进度条
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // State 2 is login. It marks the SDK initialized, shows the float button, stores
                // username and uuid as the session token, starts message polling after 1000 ms and
                // tags AppsFlyer and Facebook with the session token.
                if (arg == 2) {
                    SdkConfig.initialized = true;
                    showFloat();
                    // A JSON body without username or uuid leaves these null, and OpenPayCenter
                    // then keeps asking the user to log in.
                    Map<String, Object> loginMessage = JSONObject.parseObject(message);
                    SdkConfig.userName = (String) loginMessage.get("username");
                    SdkConfig.sessionToken = (String) loginMessage.get("uuid");
                    taskHandler.sendEmptyMessageDelayed(1516, 1000);
                    AppsFlyerLib.getInstance().setCustomerUserId(SdkConfig.sessionToken);
                    AppEventsLogger.setUserID(SdkConfig.sessionToken);

                    AnalyticsManager.getInstance().onLoginSuccess();
                }
                // State 4 is logout and undoes the initialized flag and the float button.
                if (arg == 4) {
                    SdkConfig.initialized = false;
                    hideFloat();
                }
                MFSdk.listener.onSuccess(arg, message);
                // Re-applies navigation hiding through mContext after every result, whether it
                // succeeded or failed.
                hideNav(mContext);
            } else {
                int arg = msg.arg1;
                int ec = msg.arg2;
                String message = (String) msg.obj;
                // 隐藏进度条
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                MFSdk.listener.onFaild(arg, ec, message);
                hideNav(mContext);
            }
        }
    };

    /**
     * Callbacks for RequestPermissions. onPermissionDenied fires only for a denial that is not
     * silent.
     */
    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }
}
