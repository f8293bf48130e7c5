/*
 * Loads the Facebook comments plugin for one episode into a WebView and passes two events from the
 * page to the host. onCreateView sets up the WebView, registers CommentsBridge, and loads the HTML
 * that buildPage writes around the episode's mapping URL. Once the plugin renders, the page's
 * script calls commentLoaded; the bridge moves to the UI thread, hides the spinner and tells the
 * host. Taps on links that leave the base URL are stopped and sent to the host. onDestroyView
 * takes the bridge down, so any callback that arrives later does nothing.
 */
package com.mellenex.tvfplay.upnextdrag;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.model.episode.EpisodeBean;

import unnamed.DeviceInfo2;

import utilities.AppUtils;

/**
 * The comments page of the player and cast screens: the Facebook comments plugin for the episode
 * (argument "episodeBean", its mapping_url) in a WebView. The host (parent fragment, else the
 * activity) hears when the list has rendered (CommentsLoadListener) and when a link in it is
 * tapped (ImageLinkListener); links open nowhere else.
 */
public class FacebookCommentsFragment extends Fragment {

    /** Told of a link tapped inside the comments, with its URL. */
    public interface ImageLinkListener {
        void onImageLinkClicked(String url);
    }

    private static final String BASE_URL = "http://streaming.example";

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_facebook_comments, container, false);
        webView = view.findViewById(R.id.web_view_comments);
        progressBar = view.findViewById(R.id.progress_comments);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // This name must match the JSInterface.commentLoaded() call in buildPage's script and the
        // removal in onDestroyView.
        webView.addJavascriptInterface(new CommentsBridge(), "JSInterface");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs under the page's own base URL return false, so the WebView loads them
                // itself. Any other URL goes to the host and returns true, so the WebView stays on
                // the comments page, even when no host is listening.
                if (url.startsWith(BASE_URL)) {
                    return false;
                }
                Object host = getHost(ImageLinkListener.class);
                if (host != null) {
                    ((ImageLinkListener) host).onImageLinkClicked(url);
                }
                return true;
            }
        });

        EpisodeBean episode = getArguments() == null ? null : getArguments().getParcelable("episodeBean");
        // If there are no arguments, no episode or no mapping URL, the plugin gets an empty
        // data-href.
        String mappingUrl = episode == null || episode.getMapping_url() == null ? "" : episode.getMapping_url();
        // The inline page takes BASE_URL as its origin, which is the same prefix that
        // shouldOverrideUrlLoading lets through.
        webView.loadDataWithBaseURL(BASE_URL, buildPage(inflater.getContext(), mappingUrl), "text/html", null, null);
        return view;
    }

    private String buildPage(Context context, String mappingUrl) {
        String language = DeviceInfo2.getLanguage(context);
        // An empty language or "en" in any case, such as "EN", gives en_US. Any other language
        // gives hi_IN.
        String locale = (TextUtils.isEmpty(language) || language.equalsIgnoreCase("en")) ? "en_US" : "hi_IN";
        // The plugin's app id comes from preferences and falls back to "0" when it is not set.
        String appId = AppUtils.getPreference(context, context.getString(R.string.setting), context.getString(R.string.facebook_id_comment), "0");
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=0\"></head>"
                + "<body style=\"background-color:#000000\"><div id=\"fb-root\"></div>"
                + "<script>(function(d, s, id) { var js, fjs = d.getElementsByTagName(s)[0]; if (d.getElementById(id)) return;"
                + " js = d.createElement(s); js.id = id; js.src = \"https://connect.facebook.net/" + locale + "/sdk.js#xfbml=1&version=v3.2&appId=" + appId + "\";"
                + " fjs.parentNode.insertBefore(js, fjs); }(document, 'script', 'facebook-jssdk'));</script>"
                + "<div class=\"fb-comments\" data-href=\"" + TextUtils.htmlEncode(mappingUrl) + "\" data-numposts=\"10\" colorscheme=\"dark\" data-mobile=\"true\" data-width=\"100%\"></div></body>"
                + "<script>window.fbAsyncInit = function(){ FB.Event.subscribe('xfbml.render', function(response){ JSInterface.commentLoaded(); }); };</script></html>";
    }

    /** The parent fragment when it implements type, else the activity when it does, else null. */
    private Object getHost(Class<?> type) {
        // The parent fragment is checked first, so it wins when both it and the activity implement
        // the type.
        if (type.isInstance(getParentFragment())) {
            return getParentFragment();
        }
        return type.isInstance(getActivity()) ? getActivity() : null;
    }

    @Override
    public void onDestroyView() {
        // The bridge is removed before destroy, so the page can no longer reach this fragment.
        webView.removeJavascriptInterface("JSInterface");
        webView.destroy();
        // With progressBar null, a render callback that arrives after the view is gone returns
        // early in the UI-thread block.
        progressBar = null;
        super.onDestroyView();
    }

    /** Called from the page's script when the plugin has rendered. */
    class CommentsBridge {
        @JavascriptInterface
        public void commentLoaded() {
            // JavascriptInterface calls do not arrive on the UI thread, hence runOnUiThread. A
            // detached fragment has no activity and drops the call.
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(() -> {
                if (progressBar == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                Object host = getHost(CommentsLoadListener.class);
                if (host != null) {
                    ((CommentsLoadListener) host).onCommentsLoaded();
                }
            });
        }
    }
}
