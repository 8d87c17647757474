/*
 * Hosts the SDK's web pages in a WebView and ties page loading to the shared MFSdk progress
 * dialog. configureSettings enables JavaScript, zoom, wide viewport, popup windows, DOM storage
 * and an app cache in the app's cache directory, and installs the two inner clients.
 * BrowserWebClient shows the dialog when a page starts and hides it when the page finishes, sends
 * "sms" links and one payment URL prefix to outside activities, and cancels loads that hit SSL
 * errors. BrowserChromeClient also drives the dialog from load progress, opens popup windows as
 * nested BrowserViews, and answers file inputs with an image chooser. The static callback and
 * capture-path fields keep that chooser's state reachable after onShowFileChooser returns.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.log.Logger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BrowserView extends WebView {

    /**
     * Pending single-file callback; onShowFileChooser only handles the multi-file form in
     * filesCallback.
     */
    public static ValueCallback<Uri> fileCallback;
    public static ValueCallback<Uri[]> filesCallback;
    /**
     * Path of the last camera target, stored as "file:" plus an absolute path (for example
     * "file:/x/img_a.jpg").
     */
    public static String lastImagePath;
    private MFActivity activity;

    public BrowserView(Context mContext) {
        super(mContext);
        // The context must be an MFActivity, or this cast throws ClassCastException; the file
        // chooser needs the activity for its package manager and startActivityForResult.
        this.activity = (MFActivity) mContext;
        configureSettings();
    }

    private void configureSettings() {
        // 100 sets the initial scale to 100 percent.
        setInitialScale(100);
        setWebChromeClient(new BrowserChromeClient());
        setWebViewClient(new BrowserWebClient());
        getSettings().setJavaScriptEnabled(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setSupportZoom(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setSupportMultipleWindows(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setLoadsImagesAutomatically(true);
        getSettings().setLightTouchEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes, an 8 MiB app cache limit.
        getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = getContext().getCacheDir().getAbsolutePath();
        getSettings().setAppCachePath(appCachePath);
        getSettings().setAllowFileAccess(true);
        getSettings().setAppCacheEnabled(true);
        getSettings().setLoadWithOverviewMode(true);

    }

    /**
     * Navigation client: pairs page start and finish with showing and hiding the progress dialog,
     * and decides which URLs leave the WebView.
     */
    public class BrowserWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // MFSdk.mProgressDialog must already exist here; the isShowing check stops a second
            // show() on a visible dialog.
            if (!MFSdk.mProgressDialog.isShowing()) {
                MFSdk.mProgressDialog.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Re-enables network images after every page finish.
            getSettings().setBlockNetworkImage(false);
            super.onPageFinished(view, url);
            if (MFSdk.mProgressDialog.isShowing()) {
                MFSdk.mProgressDialog.dismiss();
            }
            if (url.contains("notice/detail")) {
                url.split("noticeID=");
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Plain prefix test, so any URL beginning with "sms" (such as "sms:" or "smsto:") goes
            // to the messaging app.
            if (url.startsWith("sms")) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setType("vnd.android-dir/mms-sms");
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
                return true;
            } else if (url.startsWith("https://web-pay.line.me")) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
                return true;
            } else {
                return false;
            }

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Aborts the load on any certificate error, so a page with an invalid certificate
            // never shows.
            handler.cancel();
        }
    }

    /**
     * Chrome client: drives the progress dialog from load progress, hosts popup windows, and
     * serves HTML file inputs.
     */
    public class BrowserChromeClient extends WebChromeClient {

        /**
         * Only the latest popup is kept; a second onCreateWindow replaces this reference, so
         * onCloseWindow removes only the newest child.
         */
        public WebView childView = null;

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // At 100 percent the dialog is closed; any lower value reopens it if hidden, so it
            // stays up through redirects.
            if (progress == 100) {
                MFSdk.mProgressDialog.dismiss();
            } else {
                if (!MFSdk.mProgressDialog.isShowing()) {
                    MFSdk.mProgressDialog.show();
                }
            }
            super.onProgressChanged(view, progress);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The popup is itself a BrowserView, so it gets the same settings and clients,
            // including this popup handling.
            childView = new BrowserView(getContext());
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );
            view.addView(childView, layoutParams);
            // WebView transport handshake: placing the new view in resultMsg's transport and
            // sending the message makes the WebView load the popup's content into childView;
            // returning true reports the window as created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(childView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(WebView view) {
            // Hides and detaches the child from the parent that received the close call.
            if (childView != null) {
                childView.setVisibility(GONE);
                view.removeView(childView);
            }
            if (MFSdk.mProgressDialog != null) {
                MFSdk.mProgressDialog.dismiss();
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A chooser still waiting from an earlier request gets null, which cancels it before
            // the new callback replaces it.
            if (filesCallback != null) {
                filesCallback.onReceiveValue(null);
            }
            filesCallback = filePathCallback;
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera block runs only when some activity can handle image capture.
            if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", lastImagePath);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    Logger.log("Image file creation failed" + ex);
                }
                if (photoFile != null) {
                    lastImagePath = "file:" + photoFile.getAbsolutePath();
                    // The authority is packageName + ".fileprovider"; getUriForFile throws
                    // IllegalArgumentException unless a FileProvider with that authority covers
                    // the file's directory.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photoFile));
                } else {
                    // No file could be created, so the camera entry is dropped from the chooser.
                    takePictureIntent = null;
                }
            }
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");
            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            // 9001 is the request code the hosting activity receives back with the chosen image.
            activity.startActivityForResult(chooserIntent, 9001);

            // Returning true tells the WebView that filesCallback will be answered later.
            return true;

        }

    }


    /**
     * Creates an empty JPEG file in the shared Pictures directory to receive a camera capture. The
     * timestamp has one-second precision, and createTempFile adds random digits between prefix and
     * suffix, so two calls in the same second still get distinct names such as
     * "img_<stamp>_<digits>.jpg". It throws IOException if the directory cannot be written.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }
}
