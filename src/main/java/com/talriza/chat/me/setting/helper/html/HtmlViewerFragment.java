/*
 * Shows a web page inside the app from the URL stored in the fragment arguments under "html_url",
 * with a progress bar and a network error view over it. The web view client shows the progress bar
 * while a page loads, hides the error view when a page starts and shows it for connection-type
 * failures. The chrome client keeps the progress bar and the latest page title up to date. mailto
 * links open an email app, with the stored title used as the subject. If the layout cannot be
 * inflated, the URL is handed to an outside app and this fragment is popped.
 */
package com.talriza.chat.me.setting.helper.html;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseFragment3;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.net.NetworkConnectionErrorView;

public class HtmlViewerFragment extends BaseFragment3 {

    /**
     * Set only after a successful inflate, so it stays null on the fallback path; onDestroy and
     * reloadPage check for that.
     */
    private WebView webView;
    /**
     * Latest title from the chrome client; stays null until a title arrives, and then handleMailto
     * adds no subject.
     */
    private String pageTitle;
    private TextView titleView;
    private ProgressBar progressBar;

    /**
     * Callbacks run only after onCreateView has assigned progressBar, because the client is
     * attached there.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            // Every new load, including a reload from the error view, clears any error view still
            // showing.
            hideNetworkError();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Both the error code and the description text are checked, so proxy, tunnel and
            // offline failures that come with a generic code still count as network errors. Other
            // errors leave the page as the web view draws it.
            boolean showError = errorCode == WebViewClient.ERROR_TIMEOUT
                    || errorCode == WebViewClient.ERROR_HOST_LOOKUP
                    || errorCode == WebViewClient.ERROR_CONNECT
                    || errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE
                    || errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION

                    || "net::ERR_PROXY_CONNECTION_FAILED".equals(description)

                    || "net::ERR_INTERNET_DISCONNECTED".equals(description)
                    || "net::ERR_TUNNEL_CONNECTION_FAILED".equals(description);

            if (showError) {
                showNetworkError();
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The framework's default for this callback forwards main-frame errors to the older
            // overload above, so calling super is what brings those errors to the error view on
            // newer API levels.
            super.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if (handleMailto(uri)) {
                // Returning true stops the web view from trying to load the mailto URI itself.
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            pageTitle = title;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
        }
    };

    /**
     * The URL goes into arguments so it is kept when the fragment is recreated.
     */
    public static HtmlViewerFragment newInstance(String url) {
        HtmlViewerFragment fragment = new HtmlViewerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("html_url", url);
        fragment.setArguments(bundle);
        return fragment;
    }


    // Opens the url outside the app when the web view layout cannot be inflated
    private void openInExternalBrowser() {
        // Stays empty when there are no arguments, and then nothing is launched.
        String url = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString("html_url");
        }

        Context context = getContext();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The new-task flag lets the intent start even if the context is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                // Removes this fragment, because it only holds an empty placeholder view.
                manager.popBackStack();
            }
        } catch (Exception e) {
            LannetroLog.logException(e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view;
        try {
            view = inflater.inflate(R.layout.fragment_html_viewer, container, false);
        } catch (Exception e) {
            // Fallback for a failed inflate: a transparent placeholder view is returned. Posting
            // the launch to it delays openInExternalBrowser until the view is attached and the
            // fragment is in the back stack it then pops.
            View box_view = new View(getActivity());
            box_view.setBackgroundColor(0);
            box_view.post(() -> {
                openInExternalBrowser();
            });
            return wrapRootView(box_view);
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The toolbar title belongs to the host activity, not to this layout.
            titleView = activity.findViewById(R.id.toolbar_title);
        }

        String url = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString("html_url");
        }

        webView = view.findViewById(R.id.html_viewer);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);

        progressBar = view.findViewById(R.id.html_viewer_progressbar);

        webView.setBackgroundColor(0);
        webView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));

        if (!TextUtils.isEmpty(url)) {
            // With an empty or missing URL the web view stays blank and no callbacks fire.
            webView.loadUrl(url);
        }
        return wrapRootView(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Custom mode is switched on before the view is created.
        setCustomMode(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Stops any pending load so its callbacks do not fire after the fragment is gone.
            webView.stopLoading();
        }
    }

    /**
     * Returns true for every mailto URI, even when no email app could start, so the caller never
     * lets the web view load it. Example: page title "Help" gives the subject "[Help]".
     */
    public boolean handleMailto(Uri uri) {
        if (uri == null) {
            return false;
        }
        if (!"mailto".equals(uri.getScheme())) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

        if (!TextUtils.isEmpty(pageTitle)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, "[" + pageTitle + "]");
        }

        try {
            startActivity(intent);
        } catch (Exception e) {
            // An ActivityNotFoundException, for example, lands here and the user is asked to
            // install an email client.
            showToast(R.string.install_email_client);
            LannetroLog.logException(e);
        }

        return true;
    }

    private void showNetworkError() {
        View view = getView();
        if (view == null) {
            return;
        }

        NetworkConnectionErrorView errorView = view.findViewById(R.id.activity_web_view_network_error);
        errorView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        errorView.setVisibility(View.VISIBLE);
        // The retry listener reloads the web view, and the next onPageStarted hides this view
        // again.
        errorView.setLoadingListener(this::reloadPage);
    }

    private void reloadPage() {
        if (webView != null) {
            webView.reload();
        }
    }

    private void hideNetworkError() {
        View view = getView();
        if (view == null) {
            return;
        }

        view.findViewById(R.id.activity_web_view_network_error).setVisibility(View.GONE);
        // Clears the white background that showNetworkError set.
        view.findViewById(R.id.activity_web_view_network_error).setBackground(null);
    }

    @Override
    public String getClsName() {
        return "HtmlViewer";
    }
}
