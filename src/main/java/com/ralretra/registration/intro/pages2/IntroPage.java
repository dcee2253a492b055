/*
 * Base for the intro pager's pages: each page is a fragment showing one web page in a WebView,
 * with the URL and page number supplied by a subclass. onCreateView inflates the shared intro_web
 * layout and keeps references to its views. onActivityCreated then uses them to set the button
 * label, wire the skip area, load the URL and attach a progress callback. The skip area's click
 * handler drives the host IntroActivity's pager directly, so the fragment must be hosted by an
 * IntroActivity.
 */
package com.ralretra.registration.intro.pages2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralretra.BaseFragment;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.registration.intro.IntroActivity;

@SuppressLint("ValidFragment")
public abstract class IntroPage extends BaseFragment {
    private String url;
    private ImageView dotsImage;
    private WebView webView;
    private TextView nextText;
    private LinearLayout skipLayout;
    ProgressBar progressBar;

    /**
     * Called from onActivityCreated, when the fragment is attached, so subclasses can resolve it
     * through getString.
     */
    public abstract String getPageUrl();

    /**
     * Used in onActivityCreated to pick the button label: page 1 gets intro_end, any other number
     * gets intro_next.
     */
    public abstract int getPageNumber();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View rootView = inflater.inflate(R.layout.intro_web, container, false);
        nextText = (TextView) rootView.findViewById(R.id.go);
        webView = (WebView) rootView.findViewById(R.id.view);
        skipLayout = (LinearLayout) rootView.findViewById(R.id.skip);
        dotsImage = (ImageView) rootView.findViewById(R.id.dots);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.e("Fragment rate activity created");
        if (getPageNumber() == 1)
            nextText.setText(R.string.intro_end);
        else
            nextText.setText(R.string.intro_next);
        dotsIndicatorListener();
        url = getPageUrl();
        webView.loadUrl(this.url);
        // Show the progress bar while the page loads and hide it once loading completes
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public final void onProgressChanged(WebView view, int progress) {
                // Example: progress 40 with the bar hidden shows it and sets 40; progress 100 sets
                // 100 and then hides it, so the next load starts with the bar hidden.
                if (progress < 100 && progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                if (progress == 100)
                    progressBar.setVisibility(View.GONE);
            }
        });
        super.onActivityCreated(savedInstanceState);
    }

    private void dotsIndicatorListener() {
        // Move to the next intro page, or finish the intro after the last one
        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The cast throws ClassCastException if the host activity is not an IntroActivity.
                IntroActivity parent2 = ( IntroActivity)getActivity();
                // With three pages, item 1 gives 2 < 3, so the pager moves to item 2 and
                // Intro_Page_2 is pushed, because the index is read after the move; item 2 gives 3
                // < 3, which fails, so the intro finishes.
                if (parent2.viewPager.getCurrentItem() + 1 < parent2.pagerAdapter.getCount()) {
                    parent2.viewPager.setCurrentItem(parent2.viewPager.getCurrentItem() + 1, true);
                    parent2.pushScreenName("Intro_Page_" + parent2.viewPager.getCurrentItem());
                }
                else {
                    parent2.finishIntro();
                }
            }
        });
    }
}
