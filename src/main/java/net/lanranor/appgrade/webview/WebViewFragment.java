/*
 * Shows a URL, an HTML body or an asset file in a WebView, with an optional bottom navigation bar
 * and optional zoom. newInstance stores the options as arguments and onCreate reads them back.
 * onCreateView binds the views, sets the title and calls configureView, which applies WebView
 * settings, loads content by mode and installs the chrome and view clients. The view client uses a
 * first-screen flag to decide when to re-enable zoom and reload. It sends links to mail, phone or
 * the browser, logging each one, and switches to a retry screen when a load fails offline. HTML
 * content is wrapped with a stylesheet from assets whose colour placeholders are filled in.
 */
package net.lanranor.appgrade.webview;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.TryConnectionFragment;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.util.Chrome;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BottomImageButton;

public class WebViewFragment extends ContentFragment {

	/**
	 * Holds a URL in "url" mode, a markup body in "html" mode, or an asset path in "file" and
	 * "about_app" modes.
	 */
	private String mUrlOrBody;
	private String mTitle;
	private Boolean mHasZoomControls;
	private Boolean mHasNavigationControls;
	/**
	 * Chooses how setContent loads; any value other than the four it checks loads nothing.
	 */
	private String mMode;

	private String mTrackName;

    /**
     * Read once when the class is initialized, so later changes to mainColor are not seen here.
     */
    private static final int MAIN_COLOR = AppgradeApplication.mainColor;
    
	@Bind(R.id.progressbar)
	ProgressBar mProgressBar;

	@Bind(R.id.webview)
	WebView mWebView;

	@Bind(R.id.back_button)
	BottomImageButton mBackButton;

	@Bind(R.id.forward_button)
	BottomImageButton mForwardButton;

	@Bind(R.id.reload_button)
	BottomImageButton mReloadButton;

	@Bind(R.id.navigation)
	LinearLayout mBottomBar;

	/**
	 * Starts true, is cleared after the first page finishes, and is set again when a later page
	 * finishes with back history.
	 */
	private boolean isFirstScreen = true;

    public WebViewFragment() {
    }

    public static WebViewFragment newInstance(String url, String title) {
        // Short form: no zoom, no navigation bar, URL mode, tracked as "webview".
        return newInstance(url, title, false, false, "url", "webview");
    }

    public static WebViewFragment newInstance(String url, String title, boolean hasZoomControls, boolean hasNavigationControls, String mode, String trackname) {
        WebViewFragment fragment = new WebViewFragment();

        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        args.putBoolean("hasZoomControls", hasZoomControls);
        args.putBoolean("hasNavigationControls", hasNavigationControls);
        args.putString("mode", mode);
        args.putString("trackName", trackname);

        fragment.setArguments(args);

        return fragment;
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments the mode stays null.
		mUrlOrBody = getArguments() != null ? getArguments().getString("url") : null;
		mTitle = getArguments() != null ? getArguments().getString("title") : "";
		mHasZoomControls = getArguments() != null ? getArguments().getBoolean("hasZoomControls") : false;
		mHasNavigationControls = getArguments() != null ? getArguments().getBoolean("hasNavigationControls") : false;
		mMode = getArguments() != null ? getArguments().getString("mode") : null;
		mTrackName = getArguments() != null ? getArguments().getString("trackName") : null;

	}

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_webview, null);

		ButterKnife.bind(this, v);

		// Hides the activity's banner while this page is shown.
		getBaseActivity().setBannerBehavior(View.GONE);

		setTitle();
		configureView();

        return v;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The same track name fills all three tracking fields.
		Analytics.trackPage(mTrackName, mTrackName, mTrackName);
	}
    
    private void configureView() {
		// The progress spinner and the bottom bar take the app's main colour.
		mProgressBar.getIndeterminateDrawable().setColorFilter(MAIN_COLOR, PorterDuff.Mode.SRC_ATOP);
		mBottomBar.setBackgroundColor(MAIN_COLOR);

		enableHTML5AppCache(mWebView);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The mixed-content setting exists only from Lollipop on, so it is set only there.
			mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

		// Zoom is set before loading starts; onPageFinished applies it again on the first screen.
		setZoomControls();
				
		setNavigationControls();
		
		setContent();

		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				
				try {
					// The spinner is hidden once progress passes 90. Activity progress runs from 0
					// to 10000, so 50 percent becomes 5000. Any exception here is printed and
					// ignored.
					if (newProgress > 90 && mProgressBar != null) {
						mProgressBar.setVisibility(View.INVISIBLE);
					}

					getBaseActivity().setProgress(newProgress * 100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView webView, String url, Bitmap favicon) {
				// True when the spinner is already hidden, that is, after an earlier load passed
				// 90 percent. The bottom bar is then shown even when navigation controls were
				// removed, and zoom is turned on if there is back history.
				boolean visible = mProgressBar.getVisibility() == View.INVISIBLE;
				
				if (visible) {
					mBottomBar.setVisibility(View.VISIBLE);
					if (mWebView.canGoBack()) {
						enableZoomControls();
					}
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				// Callbacks that arrive after the fragment is no longer visible are ignored.
				if (!isVisible()) return;
				
				if (view != null) {
					// The back and forward buttons follow the WebView's history.
					mForwardButton.setEnabled(mWebView.canGoForward());
					mBackButton.setEnabled(mWebView.canGoBack());

					// On the first screen the configured zoom is applied again. In html mode the
					// spinner goes and reload is disabled, since the body was loaded from data.
					// The flag is then cleared. A later page with back history sets the flag again
					// and enables zoom and reload.
					if (isFirstScreen ()) {
						setZoomControls();

						if (mMode.equals("html")) {
							mProgressBar.setVisibility(View.GONE);
							disableReloadButton();
						}

						isFirstScreen = false;
					} else {
						if (mWebView.canGoBack()) {
							isFirstScreen = true;
							enableZoomControls();
							enableReloadButton();
						}
					}
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (!isVisible()) return;
				
				if (view != null) {
					// Only offline failures are handled. Loading stops, and for the "Custom Item"
					// and "Image" track names this fragment is popped first. The retry screen then
					// receives the title and the URL or body. Online errors leave the page as it
					// is.
					boolean isOnline = Reachability.isConnected();
					
					if (!isOnline) {
						mWebView.stopLoading();

						if (mTrackName.equals("Custom Item") || mTrackName.equals("Image")) {
							getFragmentManager().popBackStack();
						}

                        getBaseActivity().switchContent(TryConnectionFragment.newInstance(mTitle, mUrlOrBody));
					}
				}
			}

			@Override
			public void onReceivedSslError (final WebView view, final SslErrorHandler handler, final SslError error) {
				// A page whose certificate is not trusted is never loaded; the alert tells why.
				handler.cancel();
				if (!isVisible()) return;
				
				if (view != null) {
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
					alert.setTitle(ResourceManager.getString(R.string.ssl_security_alert_title));
					alert.setMessage(ResourceManager.getString(R.string.ssl_security_alert_description));
					alert.setPositiveButton(R.string.ok, null);

					alert.create().show();
				}
			}

			private boolean isFirstScreen () {
				// Counts as the first screen only with no back history and the flag still set.
				return !mWebView.canGoBack() && isFirstScreen;
			}
			
			private void disableReloadButton() {
				if (mReloadButton != null) {
					mReloadButton.setEnabled(false);
				}
			}

			private void enableReloadButton() {
				if (mReloadButton != null) {
					mReloadButton.setEnabled(true);
				}
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Stays empty for links that go to the browser.
				String label = "";
				
				if (url.startsWith("mailto:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(url);
					intent.setData(uri);
					try {
						getBaseActivity().startActivity(intent);
					} catch (ActivityNotFoundException ignored) {
						// No app on the device takes the link: it opens nothing.
					}
					label = "Email";
				} else if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(url);
					intent.setData(uri);
					try {
						getBaseActivity().startActivity(intent);
					} catch (ActivityNotFoundException ignored) {
						// No app on the device takes the link: it opens nothing.
					}
					label = "Phone";
				} else {
					// Every other link opens through Chrome.Companion.open; returning true keeps
					// the WebView itself from loading any link.
					Chrome.Companion.open(url);
				}
				
				// One analytics event is sent per link, labelled "Email", "Phone" or empty.
				saveAnalytics(label);
				
				return true;
			}
		});
	}
    
    private void setContent () {
    	// "file" loads the asset named by mUrlOrBody with the default styles, and "about_app"
    	// loads it with styles_about.css.
    	if (mMode.equals("html")) {
    		loadHtml(mUrlOrBody);
    	} else if (mMode.equals("url")) {
    		loadUrl(mUrlOrBody);
    	} else if (mMode.equals("file")) {
    		loadHtml(getFile());
    	} else if (mMode.equals("about_app")) {
    		loadHtml(getFile(), "styles_about.css");
    	}
    }
	
	private void loadUrl (String url) {
		// A cached copy is used when present; otherwise the page comes from the network.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.loadUrl(url);
	}

    private void loadHtml (String body) {
        loadHtml(body, null);
    }
	
	private void loadHtml (String body, String styleFile) {
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// The stylesheet goes in the head and the body in the body; there is no base URL or
		// history URL.
		String htmlString = String.format("<html><head><style type=\"text/css\">%1$s</style></head><body>%2$s</body></html>", getStyles(styleFile), body);
		mWebView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
	}

	private void saveAnalytics (String label) {
		String analyticsAction;

		if (mTrackName.equals("Info About lanraNor")) {
			// The "Info About lanraNor" page is logged under its own action, and a label equal to
			// the title is logged as "Site".
			analyticsAction = "Acme";

			if (label.equals(mTitle)) {
				label = "Site";
			}
		} else {
			analyticsAction = "Links";
		}

		// The screen name is set on the shared tracker before the event, so the event is recorded
		// under "Information".
		AppgradeApplication.getTracker().setScreenName("Information");
		Tracker tracker = AppgradeApplication.getTracker();
		tracker.send(new HitBuilders.EventBuilder()
				.setAction(analyticsAction)
				.setLabel(label)
				.build()
				);
	}
	
	private void setNavigationControls () {
		// The bar is only ever removed here; when controls are wanted it stays as laid out.
		if (!mHasNavigationControls) {
			removeNavigationControls();
		}
	}
	
	private void setZoomControls () {
		if (mHasZoomControls) {
			enableZoomControls();
		} else {
			disableZoomControl();
		}			
	}
	
	private void setTitle () {
		getBaseActivity().configureActionBar(mTitle);
	}

	private void removeNavigationControls () {
		mBottomBar.setVisibility(View.GONE);
	}
	
	/**
	 * Pinch zoom is on while the on-screen zoom buttons stay hidden; overview mode and the wide
	 * viewport make the page fit the screen width.
	 */
	private void enableZoomControls () {
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setSupportZoom(true);
	}
	
	private void disableZoomControl () {
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setLoadWithOverviewMode(false);
		mWebView.getSettings().setUseWideViewPort(false);
		mWebView.getSettings().setSupportZoom(false);
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void enableHTML5AppCache(WebView webView) {
	    // Enables DOM storage, file access and an app cache kept in the application's cache
	    // directory.
	    webView.getSettings().setDomStorageEnabled(true);

	    // Get the application's cache directory.
	    String appCachePath = getBaseActivity().getApplicationContext().getCacheDir().getAbsolutePath();

	    // Enable HTML5 AppCache
	    webView.getSettings().setAppCachePath(appCachePath);
	    webView.getSettings().setAllowFileAccess(true);
	    webView.getSettings().setAppCacheEnabled(true);
	}

	@OnClick (R.id.reload_button)
	public void reloadButtonOnClickListener () {
		mWebView.reload();
	}
	
	@OnClick (R.id.back_button)
	public void backButtonOnClickListener () {
		mWebView.goBack();
	}

	@OnClick  (R.id.forward_button)
	public void forwardButtonOnClickListener () {
		mWebView.goForward();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The WebView is paused and resumed along with the fragment, and the keyboard is hidden on
		// pause.
		mWebView.onPause();
		KeyboardResources.hideKeyboard(getBaseActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	protected String getPageName() {
		return mTrackName;
	}

	/**
	 * With no file given, default_styles.css is read. An IOException is rethrown unchecked. The
	 * placeholders are then replaced with theme colours.
	 */
	private String getStyles (String stylesFile) {
		String result;
		byte[] data;

		if (stylesFile == null) {
			stylesFile = "default_styles.css";
		}

		try {
			InputStream inputStream = getActivity().getAssets().open(stylesFile);
			data = new byte[inputStream.available()];
			inputStream.read(data);
			inputStream.close();

			result = new String(data);

		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		// replaceAll treats its first argument as a regex; % has no special meaning there, so each
		// placeholder matches literally.
		result = result.replaceAll("%ACCENT_COLOR%", getHexColor(R.color.list_section_color));
		// The "#66" prefix turns the colour into ARGB at about 40% opacity, e.g. #FF8800 becomes
		// #66FF8800.
		result = result.replaceAll("%ACCENT_COLOR_HIGHLIGHT%", getHexColor(R.color.list_section_color).replace("#", "#66"));
		result = result.replaceAll("%BUTTON_COLOR%", getHexColor(R.color.button_color));
		result = result.replaceAll("%BUTTON_COLOR_HIGHLIGHT%", getHexColor(R.color.button_color).replace("#", "#66"));

		return result;
	}

	private String getHexColor (int colorResourceId) {
		// Drops the alpha digits of the ARGB value: for an opaque colour, 0xFFFF8800 gives
		// "ffff8800" and then "#ff8800".
		return "#" + Integer.toHexString(ResourceManager.getColor(colorResourceId)).substring(2);
	}

	/**
	 * Reads the asset named by mUrlOrBody into a string using the platform default charset; an
	 * IOException is rethrown unchecked.
	 */
	private String getFile(){
		String result;
		byte[] data;

		try {
			InputStream inputStream = getActivity().getAssets().open(mUrlOrBody);
			data = new byte[inputStream.available()];
			inputStream.read(data);
			inputStream.close();

			result = new String(data);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		return result;
	}
}
