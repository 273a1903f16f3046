/*
 * Hosts a WebView that opens the page named by the "url" argument by sending that URL's query
 * string as a POST body, and it keeps its own back history. The page-start callback records
 * visited URLs on uriStack. interruptBack walks that stack back and re-posts the arguments' query,
 * plus any extra parameters the page passed in through the JavaScript bridge. The chrome client
 * shows alert and confirm as app dialogs and starts pickers for file inputs; the results come back
 * through onActivityResult into the stored callbacks. Page callbacks and page script both toggle
 * the loading indicator, using the fragment object as the shared lock.
 */
package kr.ac.welvonix.attend.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Stack;

import dialog.ListDialog;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.ui.activity.BaseActivity;
import kr.ac.welvonix.attend.ui.component.ActionBar;
import app.network.BaseNetworkManager;

public class WebContainerFragment extends BaseOptionsFragment {

    private String TAG = "WebContainerFragment";


    /**
     * Request code for the single-Uri chooser started by openFileChooser; onActivityResult uses it
     * to pick which stored callback to answer.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    /**
     * Request code for the chooser started by onShowFileChooser, which is answered with a Uri
     * array.
     */
    private final static int FILECHOOSER_RESULTCODE_FOR5 = 2;

    private WebView webView;
    /**
     * Extra form parameters set by page script through sendPostData. They are used once by the
     * next back navigation and then reset to empty.
     */
    private String postParam = "";
    /**
     * Pending callbacks from the WebView's file choosers. Each is answered and cleared when its
     * picker result arrives.
     */
    private ValueCallback<Uri> uploadMessage = null;
    private ValueCallback<Uri[]> uploadMessageFor5 = null;

    /**
     * Visited page URLs, with the current page on top. It is created in init, filled by
     * onPageStarted and unwound by interruptBack.
     */
    private Stack<String> uriStack;

    @Override
    public String getCustomTag() {
        // Adds the hash of the "url" argument, so fragments opened on different URLs get different
        // tags.
        String result = super.getCustomTag();

        Bundle bundle = getArguments();
        if (bundle != null) {
            String url = bundle.getString("url");
            result += url.hashCode();
        }

        return result;
    }

    /**
     * Returns the path part of the URL, or null when the string cannot be parsed as a URL.
     */
    private String getPath(String url) {
        String result = null;
        URL u = null;

        try {
            u = new URL(url);
        } catch (MalformedURLException ignored) {
        }

        if (u != null) {
            result = u.getPath();
        }

        return result;
    }

    private String getQueryParamsFromURL(String strUrl) {
        String result = "";
        if (!TextUtils.isEmpty(strUrl)) {
            result = Uri.parse(strUrl).getQuery();
            // A url without a query gives an empty body, not null.
            if (result == null) {
                result = "";
            }
            // The raw substring replaces the parsed query whenever '?' appears after the first
            // character. Because of this, anything after a '#' stays part of the returned text.
            int pos = strUrl.indexOf("?");
            if (pos > 0) {
                String temp = strUrl.substring(0, pos);
                result = strUrl.substring(temp.length() + 1, strUrl.length());
            }
        }

        return result;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The WebView must exist and be configured before init posts the first page.
        View view = inflater.inflate(R.layout.fragment_web_container, container, false);

        webView = view.findViewById(R.id.WEB_CONTAINER_CONTAINER);
        initializeWebView(webView);

        init();
        return view;
    }

    private void init() {
        uriStack = new Stack<String>();

        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                String url = bundle.getString("url");

                SLog.log(TAG, "args url=" + url);

                Uri uri = Uri.parse(url);

                String queryStr = "";
                int pos = url.indexOf("?");
                if (pos > 0) {
                    String temp = url.substring(0, pos);
                    queryStr = getQueryParamsFromURL(url);

                    url = temp;
                }

                SLog.d(TAG, "++ init() url : " + url);
                SLog.log(TAG, "++ init() body : " + queryStr);


                // getBytes uses the platform default charset for the body.
                webView.postUrl(url, queryStr.getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initializeWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webView.setWebChromeClient(new CustomWebChromeClient());
        // The fragment itself is passed as the lock that the client synchronizes on around
        // showLoading and hideLoading.
        webView.setWebViewClient(new CustomWebViewClient(this));
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to whatever app handles ACTION_VIEW for the URL. If no app
                // does, the download is dropped without a message.
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            }
        });
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webSettings.setJavaScriptEnabled(true);
        // Page script can call the JsBridge methods under the name "AppInterface" only because
        // JavaScript is enabled on the line above.
        webView.addJavascriptInterface(new JsBridge(getActivity(), this), "AppInterface");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
    }

    @Override
    public boolean interruptBack() {
        // The back press is handled only while at least two entries exist, so the first page is
        // never popped. Returning false leaves the back press to the caller.
        if (uriStack != null && uriStack.size() > 1) {
            // The popped entry is the current page.
            String beforeUrl = uriStack.pop();

            Bundle bundle = getArguments();
            String queryStr = "";
            if (bundle != null) {
                String url = bundle.getString("url");
                // The body is rebuilt from the fragment's "url" argument rather than from the
                // target page, with the bridge's postParam appended after '&' and then cleared.
                // For example, query "a=1" with postParam "b=2" gives "a=1&b=2".
                queryStr = getQueryParamsFromURL(url);

                if (!TextUtils.isEmpty(postParam)) {
                    queryStr += "&" + postParam;
                    postParam = "";
                }
                SLog.d(TAG, "++interruptBack() postbody=" + queryStr);
            }

            // Pages on the skip list are passed over when going back
            if (beforeUrl != null && beforeUrl.contains(BaseNetworkManager.SKIP_PATH)) {
                SLog.d(TAG, " ++ find skip list...");
                // If the entry just popped contains SKIP_PATH, the entry under it is removed as
                // well, but only while more than one remains. For example, [A, B, C] with C
                // matching goes back to A.
                if (uriStack.size() > 1) {
                    uriStack.pop();
                }
            }

            // The target is peeked, not popped. When it loads, onPageStarted finds its path in the
            // stack and overwrites that entry instead of pushing a duplicate.
            beforeUrl = uriStack.peek();

            SLog.d(TAG, "++interruptBack() curnUrl=" + beforeUrl);

            webView.postUrl(beforeUrl, queryStr.getBytes());

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Uri result;
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // A cancelled pick or a missing intent delivers null, which tells the page that no
            // file was chosen. The callback is cleared so it is answered only once.
            result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR5) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                Uri resultCamera = intent.getData();
            }
            // parseResult turns the picker result into a one-element array or null.
            if (uploadMessageFor5 != null) {
                uploadMessageFor5.onReceiveValue(parseResult(resultCode, intent));
                uploadMessageFor5 = null;
            }
        }
    }

    @Override
    public void setActionBar(ActionBar actionBar) {
        actionBar.setBackVisible(true);
        actionBar.setMenuVisible(true);
    }

    /**
     * Both dialogs return true, so the WebView waits until the JsResult is confirmed or cancelled.
     * Every button and the cancel path must call one of these, or page script stays blocked.
     */
    public class CustomWebChromeClient extends WebChromeClient {
        // alert() 메서드가 실행되는 경우
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog dialog = new AlertDialog.Builder(view.getContext())
                    .setMessage(message)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .show();
            ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
            dialog.show();

            return true;
        }

        // confirm() 메서드가 실행되는 경우
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            AlertDialog dialog = new AlertDialog.Builder(view.getContext())
                    .setMessage(message)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .show();
            ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
            dialog.show();

            return true;
        }

        // WebView의 진행 상태가 변경되는 경우
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }


        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // A request still waiting for an answer is finished with null first, so its callback
            // is not left unanswered when the new one replaces it.
            if (uploadMessageFor5 != null) {
                uploadMessageFor5.onReceiveValue(null);
                uploadMessageFor5 = null;
            }

            uploadMessageFor5 = filePathCallback;
            // The accept types in fileChooserParams are not read; this path always opens an image
            // picker.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");

            try {
                startActivityForResult(intent, FILECHOOSER_RESULTCODE_FOR5);
            } catch (ActivityNotFoundException e) {
                // Returning false reports to the WebView that no chooser was shown, so the stored
                // callback is dropped.
                uploadMessageFor5 = null;

                return false;
            }

            return true;
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            openFileChooser(valueCallback);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            openFileChooser(valueCallback);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            uploadMessage = valueCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(i, FILECHOOSER_RESULTCODE);
        }
    }

    /**
     * Cancelled picks and results without data both give null. An OK result with a Uri gives an
     * array holding just that Uri.
     */
    private Uri[] parseResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            return null;
        }
        Uri result = null;
        if (data != null && resultCode == Activity.RESULT_OK) {
            result = data.getData();
        }

        if (result != null) {
            return new Uri[]{result};
        }
        return null;
    }

    public class CustomWebViewClient extends WebViewClient {
        private String tag = "CustomWebViewClient";
        /**
         * The owning fragment, shared with JsBridge as the monitor around loading calls.
         */
        private Object lock;

        public CustomWebViewClient(Object lock) {
            this.lock = lock;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Only delegates to WebViewClient, whose default response to a certificate error
            // cancels the load.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // The default handling cancels the authentication request.
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            synchronized (lock) {
                hideLoading(tag);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            SLog.log(tag, "++ onPageStarted url : " + url);
            // getPath returns null for unparsable URLs. Every branch below tests for an empty path
            // first.
            String path = getPath(url);

            // File, insert-board and delete-board requests show loading but are never recorded, so
            // back navigation skips over them.
            if (!TextUtils.isEmpty(path) && path.contains("/files/")) {
                synchronized (lock) {
                    showLoading(tag);
                }
            } else if (!TextUtils.isEmpty(path) && (path.contains("insertBoard") || path.contains("studBoardDeleteMob"))) {
                synchronized (lock) {
                    showLoading(tag);
                }
            } else {
                // A path already in the history trims the stack back to it; a new one is pushed
                boolean hasValue = false;
                // The scan starts at the oldest entry, and matching uses substring containment. A
                // path such as "/a" also matches an entry for "/a/b".
                for (int index = 0; index < uriStack.size(); index++) {
                    String curr = uriStack.get(index);
                    if (!TextUtils.isEmpty(path) && curr.contains(path)) {
                        // Entries above the newest match are popped, and that match is overwritten
                        // with the new URL. For example, [X, Y, Z] with only X matching ends as
                        // [url].
                        for (int pos = uriStack.size() - 1; pos >= 0; pos--) {
                            String temp = uriStack.get(pos);
                            if (temp.contains(path)) {
                                uriStack.set(pos, url);
                                break;
                            } else {
                                uriStack.pop();
                            }
                        }

                        hasValue = true;
                        break;
                    }
                }

                // An empty path is never pushed, so URLs without a path do not enter the history.
                if (!hasValue && !TextUtils.isEmpty(path)) {
                    uriStack.push(url);
                }

                synchronized (lock) {
                    showLoading(tag);
                }
            }
        }
    }

    /**
     * Receives calls from page script. These calls run off the UI thread, so the UI work is posted
     * to a Handler.
     */
    public class JsBridge {
        private Context context;
        /**
         * The fragment, used as the lock and cast back to WebContainerFragment to set postParam.
         */
        private Object fragment;
        private Handler handler;
        private String tag = "Bridge";

        private Runnable showLoadingTask = new Runnable() {
            @Override
            public void run() {
                // Runs on the Handler's thread. The indicator is shown only when the context is a
                // BaseActivity.
                synchronized (fragment) {
                    if (context != null && context instanceof BaseActivity) {
                        ((BaseActivity) context).showLoading(tag);
                    }
                }
            }
        };

        private Runnable hideLoadingTask = new Runnable() {
            @Override
            public void run() {
                synchronized (fragment) {
                    if (context != null && context instanceof BaseActivity) {
                        ((BaseActivity) context).hideLoading(tag);
                    }
                }
            }
        };

        public JsBridge(Context context, Object fragment) {
            this.fragment = fragment;
            this.context = context;
            // Handler() binds to the Looper of the thread building the bridge, which is where
            // initializeWebView runs.
            this.handler = new Handler();
        }

        @JavascriptInterface
        public void sendPostData(final String param) {
            SLog.d(tag, "++ sendPostData() : " + param);
            ((WebContainerFragment) fragment).postParam = param;
        }

        @JavascriptInterface
        public void showLoading() {
            SLog.d(tag, "++ showLoading()");

            // Removing a queued show first keeps at most one pending show task.
            handler.removeCallbacks(showLoadingTask);
            handler.post(showLoadingTask);
        }

        @JavascriptInterface
        public void hideLoading() {
            SLog.d(tag, "++ hideLoading()");

            // Dropping a queued show keeps it from running after this hide. Dropping a queued hide
            // keeps the hide from running twice.
            handler.removeCallbacks(showLoadingTask);
            handler.removeCallbacks(hideLoadingTask);
            handler.post(hideLoadingTask);
        }
    }
}
