/*
 * Sets up a WebView once in its constructor. Its WebViewClient decides for each link whether the
 * view loads it or an outside activity gets it as an ACTION_VIEW intent.
 */
package meldatia.fancyview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView with JavaScript on (pages are styled through javascript: URLs) that opens http links
 * inside itself and hands other links (app schemes, mail, store) to the activity that shows them.
 */
public class AdvanceWebView extends WebView {

    public AdvanceWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https itself; the prefix test is
                // case-sensitive.
                if (url.startsWith("http:") || url.startsWith("https:"))
                    return false;
                try {
                    // A link that no installed app handles is only logged, and the page stays
                    // where it is.
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException ex) {
                    Log.w("meldatia", "no activity for " + url);
                }
                // true tells the WebView not to load this url itself.
                return true;
            }
        });
    }
}
