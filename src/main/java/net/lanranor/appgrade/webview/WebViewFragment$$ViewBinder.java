/*
 * Connects a WebViewFragment's views to its fields and click handlers through ButterKnife's
 * Finder. bind looks up each required view by id in source, casts it to the field's type and
 * assigns it. It then attaches debounced click listeners to the reload, back and forward buttons,
 * each calling the matching method on the target. unbind sets the six view fields to null but
 * leaves the listeners on the views.
 */
package net.lanranor.appgrade.webview;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import net.lanranor.R;
import net.lanranor.views.BottomImageButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * T is bound to WebViewFragment so that bind and unbind can reach its view fields and click
 * methods directly.
 */
public class WebViewFragment$$ViewBinder<T extends WebViewFragment> implements ButterKnife.ViewBinder<T> {

    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails when the id is missing and castView fails when the view has
        // another type; the description string names the field in either error.
        target.mProgressBar = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.progressbar, "field 'mProgressBar'"), R.id.progressbar, "field 'mProgressBar'");
        target.mWebView = (WebView) finder.castView((View) finder.findRequiredView(source, R.id.webview, "field 'mWebView'"), R.id.webview, "field 'mWebView'");
        target.mBackButton = (BottomImageButton) finder.castView((View) finder.findRequiredView(source, R.id.back_button, "field 'mBackButton'"), R.id.back_button, "field 'mBackButton'");
        target.mForwardButton = (BottomImageButton) finder.castView((View) finder.findRequiredView(source, R.id.forward_button, "field 'mForwardButton'"), R.id.forward_button, "field 'mForwardButton'");
        target.mReloadButton = (BottomImageButton) finder.castView((View) finder.findRequiredView(source, R.id.reload_button, "field 'mReloadButton'"), R.id.reload_button, "field 'mReloadButton'");
        target.mBottomBar = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.navigation, "field 'mBottomBar'"), R.id.navigation, "field 'mBottomBar'");
        ((View) finder.findRequiredView(source, R.id.reload_button, "method 'reloadButtonOnClickListener'")).setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.reloadButtonOnClickListener();
            }
        });
        ((View) finder.findRequiredView(source, R.id.back_button, "method 'backButtonOnClickListener'")).setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.backButtonOnClickListener();
            }
        });
        ((View) finder.findRequiredView(source, R.id.forward_button, "method 'forwardButtonOnClickListener'")).setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.forwardButtonOnClickListener();
            }
        });
    }

    public void unbind(T target) {
        // Clearing the references stops the fragment from holding views after they are unbound.
        target.mProgressBar = null;
        target.mWebView = null;
        target.mBackButton = null;
        target.mForwardButton = null;
        target.mReloadButton = null;
        target.mBottomBar = null;
    }
}
