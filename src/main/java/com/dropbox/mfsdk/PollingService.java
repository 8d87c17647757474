/*
 * Clears unconsumed in-app purchases on an IntentService worker thread: onHandleIntent walks the
 * owned products from PurchaseManager's billingProcessor three times, sending recent purchases to
 * reportPurchase and older ones to uploadTimeoutLog. Both paths send the raw purchase data and
 * signature through RequestApi, and they consume the product only inside the reply callback.
 */
package com.dropbox.mfsdk;

import android.app.IntentService;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.dropbox.mfsdk.log.Logger;
import com.dropbox.mfsdk.analytics.AnalyticsManager;
import com.dropbox.mfsdk.callback.ApiResponse;
import com.dropbox.mfsdk.callback.LoginCallback;
import com.dropbox.mfsdk.google.PurchaseManager;
import com.google.billing.v3.PurchaseInfo;
import com.google.billing.v3.TransactionDetails;

import java.util.Date;
import java.util.List;

public class PollingService extends IntentService {

    public PollingService() {
        super("MF_PollingService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // 轮询三次 处理未消耗的订单
        for(int i=0;i<3;i++) {
            List<String> items = PurchaseManager.getInstance().billingProcessor.listOwnedProducts();
            for (String s : items) {
                Logger.log(s);
                TransactionDetails detail = PurchaseManager.getInstance().billingProcessor.getPurchaseTransactionDetails(s);
                if(detail==null)continue;
                final PurchaseInfo purchaseInfo = detail.purchaseInfo;

                Logger.log(s+"--------"+purchaseInfo.purchaseData.developerPayload);
                // The window is 48*60*60*1000 = 172,800,000 ms, which fits in an int before it is
                // added to the long purchase time. A purchase made 50 hours ago fails this test
                // and goes to uploadTimeoutLog.
                if (purchaseInfo.purchaseData.purchaseTime.getTime() + (48 * 60 * 60 * 1000) > new Date().getTime()) {
                    reportPurchase(purchaseInfo);
                } else {
                    Logger.log("----time out");
                    uploadTimeoutLog(purchaseInfo);
                }
                try{
                    // Ten seconds per product: with two owned products, each pass waits 20 s and
                    // all three passes wait 60 s.
                    Thread.sleep(10000);
                }catch (Exception e){}
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public void reportPurchase(final PurchaseInfo purchaseInfo) {
        final String originalJson = purchaseInfo.responseData;
        final String signatures = purchaseInfo.signature;
        // The order id is the last colon-separated segment of developerPayload, so "x:y:ORD9"
        // gives "ORD9". A payload of just ":" splits to an empty array, which is what the
        // empty-string branch handles.
        String [] sa = purchaseInfo.purchaseData.developerPayload.split(":");
        final String order;
        if(sa.length!=0) {
            order = sa[sa.length - 1];
        }else{
            order = "";
        }
        RequestApi.gpgpNotify(originalJson, signatures, order, new LoginCallback() {
            @Override
            public void onSuccess(Object reply) {
                // Only a reply of exactly "ok" consumes the product, notifies the SDK listener
                // with code 3 and records analytics. Any other text goes to uploadTimeoutLog.
                if(((String)reply).equals("ok")) {
                    PurchaseManager.getInstance().billingProcessor.consumePurchase(purchaseInfo.purchaseData.productId);
                    MFSdk.sdkConfig.listener.onSuccess(3, "success");
                    // purchasePrice defaults to "0", giving 0.0. Non-numeric text throws
                    // NumberFormatException here, after the product has already been consumed.
                    double price = Double.valueOf(SdkConfig.purchasePrice);
                    AnalyticsManager.getInstance().trackPurchase(order,price);
                }else{
                    uploadTimeoutLog(purchaseInfo);
                }
            }

            @Override
            public void onFaild(int code, String msg) {

            }
        });
    }


    private void uploadTimeoutLog(final PurchaseInfo purchaseInfo) {
        final String originalJson = purchaseInfo.responseData;
        final String signatures = purchaseInfo.signature;
        // The purchase time is passed as milliseconds, and RequestApi.uploadLog turns it into a
        // date string.
        final long occurmills = purchaseInfo.purchaseData.purchaseTime.getTime();
        final String error_detail = "GPNotify Time out";
        String [] sa = purchaseInfo.purchaseData.developerPayload.split(":");
        final String order;
        if(sa.length!=0) {
            order = sa[sa.length - 1];
        }else{
            order = "";
        }
        RequestApi.uploadLog(originalJson,signatures,order,occurmills,error_detail,new LoginCallback() {
            @Override
            public void onSuccess(Object reply) {
                Logger.log((String)reply);
                try {
                    ApiResponse<String> apiResponse = JSONObject.parseObject((String) reply, new TypeReference<ApiResponse<String>>() {
                    });
                    // Only messageCode 10770 consumes the product; any other code, or a reply that
                    // fails to parse, just logs.
                    if(apiResponse.messageCode == 10770){
                        Logger.log("log upload success");
                        PurchaseManager.getInstance().billingProcessor.consumePurchase(purchaseInfo.purchaseData.productId);
                    }
                }catch (Exception e){
                    Logger.log("log upload server response exception!");
                }
            }

            @Override
            public void onFaild(int code, String msg) {
                Logger.log("log upload server err");
            }
        });
    }
}
