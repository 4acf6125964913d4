/*
 * Shows a web page built from the comments plugin url with the entry's link appended, inside a
 * WebView that fills a FrameLayout made in code. The container is kept in a field so that
 * onRestart can post work to it once the activity comes back to the foreground.
 */
package SelmeNia.reader.app.ui.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import app.ui.listener.RemoveCommentsViewRunnable;

import com.SelmeNia.app.R;

/** The comments plugin page for the entry's link ("url" extra) in a WebView. */
public class FbCommentsActivity extends BaseActivity {
    public FrameLayout containerLayout;
    public WebView childView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        containerLayout = new FrameLayout(this);
        setContentView(containerLayout);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        loadComments();
    }

    public void loadComments() {
        childView = new WebView(this);
        childView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser app.
        childView.setWebViewClient(new WebViewClient());
        containerLayout.addView(childView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Uri.encode keeps the link inside one query value, for example "a/b?c=1" becomes
        // "a%2Fb%3Fc%3D1".
        childView.loadUrl(getString(R.string.comments_plugin_url) + Uri.encode(getIntent().getStringExtra("url")));
    }

    /** Back from a sign-in page, the comments are loaded again. */
    @Override
    public void onRestart() {
        super.onRestart();
        // Posting queues the runnable on the UI thread's message queue instead of running it
        // inside onRestart.
        containerLayout.post(new RemoveCommentsViewRunnable(this));
    }
}
