/*
 * Static calls to the SDK's server, none of which returns a value. Each builds a HashMap of form
 * fields, mostly with the app key from MFSdk.sdkConfig and the shared SdkConfig.uaid. It adds a
 * signature from Crypto.signMap over the fields present so far, then queues the request on
 * HttpDispatcher with a numeric id and a JsonResponseCallback, RawResponseCallback or
 * TextResponseCallback wrapped around the caller's callback. Results reach callers only through
 * those callbacks. Most methods dereference MFSdk.sdkConfig, so it must be assigned before they
 * are called.
 */
package com.dropbox.mfsdk;

import android.net.Uri;

import com.a.a.f.e;
import com.a.a.m;
import com.a.a.q;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dropbox.mfsdk.log.Logger;
import com.dropbox.mfsdk.net.HttpDispatcher;
import com.dropbox.mfsdk.callback.ChatMessageCallback;
import com.dropbox.mfsdk.callback.JsonResponseCallback;
import com.dropbox.mfsdk.callback.LoginCallback;
import com.dropbox.mfsdk.callback.RawResponseCallback;
import com.dropbox.mfsdk.callback.TextResponseCallback;
import com.dropbox.mfsdk.fcm.FcmPush;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.Crypto;
import com.dropbox.mfsdk.utils.DeviceIdUtils;
import com.dropbox.mfsdk.utils.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RequestApi {

    public static void register(String account, String password, String confirmPassword, String email, String devId,LoginCallback listener) {
        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("app_id",MFSdk.sdkConfig.appKey);
        reqMap.put("account",account);
        reqMap.put("password",password);
        reqMap.put("confirm_password",confirmPassword);
        reqMap.put("email", email);
        reqMap.put("device_id", devId);
        reqMap.put("uaid",SdkConfig.uaid);
        // The signature is computed before it is put into the map, so it covers exactly the seven
        // fields above it; a field added after this line would be sent outside the signature.
        // Every signing method below keeps this put-signature-last order.
        reqMap.put("signature",Crypto.signMap(reqMap));
        // Dispatcher ids are reused across related calls: 9 for amazonNotify, gpgpNotify and
        // getCsMessages, and 10 for both order calls.
        e<String> requestObject = m.a(RemoteRequestUrl.Register(), q.POST);
        requestObject.a(reqMap);
        HttpDispatcher.getInstance().add(3, requestObject,new JsonResponseCallback(listener));
    }

    /**
     * Signs only the email; unlike register, it sends no app_id.
     */
    public static void forgotPassword(String email,LoginCallback listener) {
        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("email", email);
        reqMap.put("signature",Crypto.signMap(reqMap));
        e<String> requestObject = m.a(RemoteRequestUrl.ForgotPassword(), q.POST);
        requestObject.a(reqMap);
        HttpDispatcher.getInstance().add(3, requestObject,new JsonResponseCallback(listener));
    }


    /**
     * Only app key, account and password are signed; unlike register and tryLogin, no uaid is
     * sent.
     */
    public static void login(String account, String password,LoginCallback listener) {
        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("app_id",MFSdk.sdkConfig.appKey);
        reqMap.put("account",account);
        reqMap.put("password",password);
        reqMap.put("signature",Crypto.signMap(reqMap));
        e<String> requestObject = m.a(RemoteRequestUrl.Login(), q.POST);
        requestObject.a(reqMap);
        HttpDispatcher.getInstance().add(5, requestObject,new JsonResponseCallback(listener));
    }

    public static void autoLogin(String token,LoginCallback listener) {
        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("token",token);
        reqMap.put("dv_id",DeviceIdUtils.getAndroidId(MFSdk.mContext));
        reqMap.put("uaid",SdkConfig.uaid);
        // fcm_token is added only when the token is non-null and non-empty. It is added before
        // signing, so the signature covers it when present. The log line below prints the token
        // even when it is null.
        String fcmToken = FcmPush.getToken();
        if(fcmToken!=null&&!fcmToken.equals("")){
            reqMap.put("fcm_token",fcmToken);
        }
        reqMap.put("signature", Crypto.signMap(reqMap));
        Logger.log("fcm=====|"+fcmToken);
        e<String> requestObject = m.a(RemoteRequestUrl.AutoLogin(), q.POST);
        requestObject.a(reqMap);
        HttpDispatcher.getInstance().add(6, requestObject,new JsonResponseCallback(listener));
    }

    /**
     * Device-only login: app key, device id and uaid are the only signed fields, with no account
     * or password.
     */
    public static void tryLogin(final String devId,LoginCallback listener) {
        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("app_id",MFSdk.sdkConfig.appKey);
        reqMap.put("device_id", devId);
        reqMap.put("uaid", SdkConfig.uaid);
        reqMap.put("signature",Crypto.signMap(reqMap));
        e<String> requestObject = m.a(RemoteRequestUrl.TryLogin(), q.POST);
        requestObject.a(reqMap);
        HttpDispatcher.getInstance().add(7, requestObject,new JsonResponseCallback(listener));
    }

    /**
     * Plain GET with no parameters.
     */
    public static void getOrder(LoginCallback listener) {
        e<String> requestObject = m.a(RemoteRequestUrl.GetOrder(), q.GET);
        HttpDispatcher.getInstance().add(8, requestObject,new JsonResponseCallback(listener));
    }

    public static void fbLogin(String accessToken,LoginCallback listener) {
        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("account",accessToken);
        reqMap.put("app_id",MFSdk.sdkConfig.appKey);
        reqMap.put("uaid",SdkConfig.uaid);
        reqMap.put("signature", Crypto.signMap(reqMap));
        e<String> requestObject = m.a(RemoteRequestUrl.FBLogin(), q.POST);
        requestObject.a(reqMap);
        // fbLogin, fbLoginWithEmail, googleLogin and jsggLogin all queue under the same dispatcher
        // id 70.
        HttpDispatcher.getInstance().add(70, requestObject,new JsonResponseCallback(listener));
    }

    /**
     * Same fields and fixed device_type "0" as googleLogin; the two differ only in the URL.
     */
    public static void fbLoginWithEmail(String id,String email,String name,LoginCallback listener) {
        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("account",id);
        reqMap.put("device_type","0");
        reqMap.put("email",email);
        reqMap.put("name",name);
        reqMap.put("app_id",MFSdk.sdkConfig.appKey);
        reqMap.put("uaid",SdkConfig.uaid);
        reqMap.put("signature", Crypto.signMap(reqMap));
        e<String> requestObject = m.a(RemoteRequestUrl.FbLoginWithEmail(), q.POST);
        requestObject.a(reqMap);
        HttpDispatcher.getInstance().add(70, requestObject,new JsonResponseCallback(listener));
    }


    public static void googleLogin(String id,String email,String name,LoginCallback listener) {
        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("account",id);
        reqMap.put("device_type","0");
        reqMap.put("email",email);
        reqMap.put("name",name);
        reqMap.put("app_id",MFSdk.sdkConfig.appKey);
        reqMap.put("uaid",SdkConfig.uaid);
        reqMap.put("signature", Crypto.signMap(reqMap));
        e<String> requestObject = m.a(RemoteRequestUrl.GoogleLogin(), q.POST);
        requestObject.a(reqMap);
        HttpDispatcher.getInstance().add(70, requestObject,new JsonResponseCallback(listener));
    }

    public static void jsggLogin(String gid,LoginCallback listener) {
        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("account",gid);
        reqMap.put("app_id",MFSdk.sdkConfig.appKey);
        reqMap.put("signature",Crypto.signMap(reqMap));
        e<String> requestObject = m.a(RemoteRequestUrl.JSGG(), q.POST);
        requestObject.a(reqMap);
        HttpDispatcher.getInstance().add(70, requestObject,new JsonResponseCallback(listener));
    }

    public static void amazonNotify(String user,String orderId,String sign,LoginCallback listener) {
        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("user",user);
        reqMap.put("receiptId",orderId);
        reqMap.put("orderId",sign);
        reqMap.put("s",MFSdk.sdkConfig.appVersion);
        reqMap.put("signature",Crypto.signMap(reqMap));
        e<String> requestObject = m.a(RemoteRequestUrl.AmazonNotify(), q.POST);
        requestObject.a(reqMap);
        HttpDispatcher.getInstance().add(9, requestObject,new RawResponseCallback(listener));
    }



    /**
     * The reply is wrapped in TextResponseCallback; PollingService.reportPurchase casts it to
     * String and accepts only "ok". The app version travels in field "s".
     */
    public static void gpgpNotify(String originalJson,String signatures,String order_id,LoginCallback listener) {
        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("originalJson" , originalJson);
        reqMap.put("signatures" , signatures);
        reqMap.put("order_id" , order_id);
        reqMap.put("s" , MFSdk.sdkConfig.appVersion);
        reqMap.put("app_id",MFSdk.sdkConfig.appKey);
        reqMap.put("signature",Crypto.signMap(reqMap));

        e<String> requestObject = m.a(RemoteRequestUrl.GPGPNotify(), q.POST);
        requestObject.a(reqMap);
        HttpDispatcher.getInstance().add(9, requestObject,new TextResponseCallback(listener));
    }

    /**
     * Same signed fields as gpgpNotify; only the URL, dispatcher id 91 and the RawResponseCallback
     * wrapper differ.
     */
    public static void oneStoreNotify(String originalJson,String signatures,String order_id,LoginCallback listener) {
        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("originalJson" , originalJson);
        reqMap.put("signatures" , signatures);
        reqMap.put("order_id" , order_id);
        reqMap.put("s" , MFSdk.sdkConfig.appVersion);
        reqMap.put("app_id",MFSdk.sdkConfig.appKey);
        reqMap.put("signature",Crypto.signMap(reqMap));

        e<String> requestObject = m.a(RemoteRequestUrl.OneStoreNotify(), q.POST);
        requestObject.a(reqMap);
        HttpDispatcher.getInstance().add(91, requestObject,new RawResponseCallback(listener));
    }

    public static void getCsMessages(ChatMessageCallback callback) {
        // The query string is built by hand, so both values go through Uri.encode. A userName of
        // "a b&c" becomes "a%20b%26c" and cannot split the query into extra parameters.
        e<String> requestObject = m.a(RemoteRequestUrl.CsMsg()+"?app_id="+Uri.encode(MFSdk.sdkConfig.appKey)+"&username="+Uri.encode(SdkConfig.userName), q.GET);
        HttpDispatcher.getInstance().add(9, requestObject,new TextResponseCallback(callback));
    }


    /**
     * server_id is sent under the field name "token", and device_type comes from the shared
     * SdkConfig.deviceType.
     */
    public static void getGpOrder(String uuid,String productId,String server_id,String extInfo,LoginCallback listener) {
        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("uuid" , uuid);
        reqMap.put("product_id" , productId);
        reqMap.put("device_type" , SdkConfig.deviceType);
        reqMap.put("app_id" , MFSdk.sdkConfig.appKey);
        reqMap.put("token" , server_id);
        reqMap.put("extInfo" , extInfo);

        reqMap.put("signature" , Crypto.signMap(reqMap));
        e<String> requestObject = m.a(RemoteRequestUrl.GetGPOrder(), q.POST);
        requestObject.a(reqMap);
        HttpDispatcher.getInstance().add(10, requestObject,new JsonResponseCallback(listener));
    }

    /**
     * Same URL and fields as getGpOrder plus tag "OneStore", which is added before signing so the
     * signature covers it.
     */
    public static void getOneStoreOrder(String uuid,String productId,String server_id,String extInfo,LoginCallback listener) {
        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("uuid" , uuid);
        reqMap.put("product_id" , productId);
        reqMap.put("device_type" , SdkConfig.deviceType);
        reqMap.put("app_id" , MFSdk.sdkConfig.appKey);
        reqMap.put("token" , server_id);
        reqMap.put("extInfo" , extInfo);
        reqMap.put("tag" , "OneStore");
        reqMap.put("signature" , Crypto.signMap(reqMap));
        e<String> requestObject = m.a(RemoteRequestUrl.GetGPOrder(), q.POST);
        requestObject.a(reqMap);
        HttpDispatcher.getInstance().add(10, requestObject,new JsonResponseCallback(listener));
    }

    public static void uploadLog(String data,String signature,String orderId,long occurTime,String errorDetail, LoginCallback listener){
        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("originalJson" , data);
        reqMap.put("signatures" , signature);
        reqMap.put("order_id" , orderId);
        reqMap.put("error_detail" , errorDetail);
        // The time is formatted in 24-hour form with the device's default time zone; for example,
        // 0 ms gives "1970-01-01 00:00:00" on a UTC device. The formatted string, not the raw
        // milliseconds, is what gets signed.
        String occmillsStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(occurTime));
        reqMap.put("occured_time" , occmillsStr);
        reqMap.put("app_id" , MFSdk.sdkConfig.appKey);
        reqMap.put("signature" , Crypto.signMap(reqMap));

        e<String> requestObject = m.a(RemoteRequestUrl.Log(), q.POST);
        requestObject.a(reqMap);
        HttpDispatcher.getInstance().add(11, requestObject,new TextResponseCallback(listener));
    }

    /**
     * appId is stored first and replaced by the configured app key only when null, so a caller's
     * value wins. Optional fields that are null are left out, so they are neither sent nor signed.
     * The reply is only logged.
     */
    public static void logEvent(String appId,String eventName,String userName,String anExtra,String mExtra){
        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("app_id",appId);
        if(appId==null) {
            reqMap.put("app_id", MFSdk.sdkConfig.appKey);
        }
        reqMap.put("event_name",eventName);
        if(userName!=null)reqMap.put("user_id" , userName);
        if(anExtra!=null)reqMap.put("amount" , anExtra);
        if(mExtra!=null)reqMap.put("ext" , mExtra);
        reqMap.put("signature" , Crypto.signMap(reqMap));
        e<String> requestObject = m.a(RemoteRequestUrl.EventLog(), q.POST);
        requestObject.a(reqMap);
        HttpDispatcher.getInstance().add(13,requestObject,new TextResponseCallback(new LoginCallback<String>() {
            @Override
            public void onSuccess(String reply) {
                Logger.log(reply);
            }
        }));

    }

    public static void xtjInit() {
        if(SdkConfig.xtjEnabled == false){
            return;
        }
        // Returns early once an "xtj_token" preference exists, so after one successful reply later
        // calls send nothing.
        if(PreferenceUtils.getInstance(MFSdk.mContext).getString("xtj_token") != null){
            return;
        }
        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("app_id" , MFSdk.sdkConfig.appKey);
        reqMap.put("device_type" , "0");
        reqMap.put("device_id" , DeviceIdUtils.getAndroidId(MFSdk.mContext));

        // The platform code comes from the first true flag in the order IsChessClass, IsDebug,
        // IsKoLocal. With IsDebug and IsKoLocal both set it is "-1", and with none set it is "2".
        if(RemoteRequestUrl.IsChessClass) {
            reqMap.put("platform", "3");
        }else if(RemoteRequestUrl.IsDebug){
            reqMap.put("platform", "-1");
        }else if(RemoteRequestUrl.IsKoLocal) {
            reqMap.put("platform", "5");
        }else{
            reqMap.put("platform" , "2");
        }

        e<String> requestObject = m.a(RemoteRequestUrl.XTJ_Init(), q.POST);
        requestObject.a(reqMap);
        HttpDispatcher.getInstance().add(112, requestObject,new TextResponseCallback(new LoginCallback<String>() {
            @Override
            public void onSuccess(String reply) {
                try {
                    Logger.log(reply);

                    JSONObject apiResponse = JSON.parseObject(reply);
                    int code = apiResponse.getIntValue("messageCode");
                    // Only messageCode 1200 stores data.token. Any other code, or a parse failure
                    // swallowed by the catch, leaves no token, so the next xtjInit call sends the
                    // request again.
                    if(code == 1200){
                        String token = apiResponse.getJSONObject("data").getString("token");
                        PreferenceUtils.getInstance(MFSdk.mContext).putString("xtj_token",token);
                    }
                }catch (Exception e){

                }
            }
        }));

    }

    public static void xtjEnterEvent(String username,String currentServerId,String currentServerName,String servNew){
        if (SdkConfig.xtjEnabled == false){
            return;
        }

        // The event details are serialised with JSON.toJSONString into the single "data" field,
        // next to the token stored by xtjInit.
        Map data = new HashMap();
        data.put("username",username);
        data.put("server_id" , currentServerId);
        data.put("server_name" , currentServerName);
        data.put("serv_new" , servNew);

        // If xtjInit has not stored a token yet, the value sent is whatever getString returns for
        // the missing key.
        String token = PreferenceUtils.getInstance(MFSdk.mContext).getString("xtj_token");
        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("event" , "entered");
        reqMap.put("data" , JSON.toJSONString(data));
        reqMap.put("token",token);


        e<String> requestObject = m.a(RemoteRequestUrl.XTJ_Event(), q.POST);
        requestObject.a(reqMap);
        HttpDispatcher.getInstance().add(113, requestObject,new TextResponseCallback(new LoginCallback<String>() {
            @Override
            public void onSuccess(String reply) {
                Logger.log(reply);
            }
        }));
    }

}
