/*
 * Shows a detail screen that loads either an HTML body string or a URL into a WebView, with an
 * optional heading, optional zoom settings, optional create tracking and optional up navigation.
 * Every input arrives through injected fields: intent extras, string resources and bound helpers.
 * onCreate shows a progress loader before loading, and the WebViewClient hides it when the page
 * finishes or fails. A load error opens a modal alert whose Cancel button posts a message to
 * errorHandler, which finishes the activity. Clicked links are handed to an ACTION_VIEW intent
 * instead of loading in place.
 */
package edu.solnorex.talon;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import edu.solnorex.talon.helpers.AlertBuilderButton;
import edu.solnorex.talon.helpers.IAlertBuilder;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import com.google.inject.Inject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class DetailViewActivity extends MenuTrackingActivity {

	@InjectView(R.id.webview)
	protected WebView webView;

	@InjectResource(R.string.genericErrorTitle)
	protected String webErrorTitle;

	@InjectResource(R.string.webExceptionMessage)
	protected String webErrorMessage;

	@Inject
	protected IAlertBuilder alertBuilder;

	@InjectExtra("title")
	protected String titleString;

	@InjectExtra(value = "bodyTitle", optional = true)
	protected String bodyTitleString;

	@InjectExtra(value = "body", optional = true)
	protected String body;

	@InjectExtra(value = "url", optional = true)
	protected String url;

	@InjectView(R.id.bodyTitle)
	protected TextView bodyTitle;

	@InjectExtra(value = "parent", optional = true)
	protected Class<? extends Activity> parentClass;

	@InjectExtra(value = "parentExtras", optional = true)
	protected Bundle parentExtras;

	@InjectExtra(value = "trackCreateString", optional = true)
	protected String trackCreateString;

	@Inject
	protected IProgressDialogBuilder progressBuilder;
	
	@InjectExtra(value="courseMenuFlag", optional = true)
	protected boolean courseMenuFlag = false;

	@InjectExtra(optional = true, value = "zoomOut")
	protected Boolean startZoomedOut = false;

	@InjectExtra(optional = true, value = "enableZoomControls")
	protected Boolean enableZoomControls = false;
	
	final Activity activity = this;

	public Handler errorHandler;
	
	private final static int WEBVIEW_CANCEL_MESSAGE_ID = 0;
	
	public DetailViewActivity() {
		// The Handler is created in the constructor, so it uses the looper of the thread that
		// constructs the activity. Only a message whose what equals WEBVIEW_CANCEL_MESSAGE_ID (0)
		// finishes the activity; any other message is ignored.
		errorHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				if(msg.what == WEBVIEW_CANCEL_MESSAGE_ID)
					finish();
			}
		};
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP);
		
		setCourseSubMenuFlag(courseMenuFlag);
		
		// The loader stays visible until onPageFinished or onReceivedError calls loaderhide.
		progressBuilder.loadershow();
		if(trackCreateString!=null)
			trackCreate(trackCreateString);
		if(titleString != null)
			setTopTitle(titleString);
		if(bodyTitleString != null)
		{
			bodyTitle.setVisibility(View.VISIBLE);
			bodyTitle.setText(bodyTitleString);
		}
		webView.clearCache(true);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		if(enableZoomControls)
			webView.getSettings().setBuiltInZoomControls(true);
		// startZoomedOut is a boxed Boolean filled from an optional extra, so the null check
		// guards the unboxing.
		if (startZoomedOut != null && startZoomedOut) {
			// An initial scale of 1 together with a wide viewport starts the page zoomed fully
			// out, and built-in zoom lets the user zoom back in.
			webView.setInitialScale(1);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setUseWideViewPort(true);
		}

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				progressBuilder.loaderhide();
				alertBuilder.SetTitle(webErrorTitle);
				alertBuilder.SetMessage(webErrorMessage);
				alertBuilder.SetButton(new AlertBuilderButton("Cancel", errorHandler, WEBVIEW_CANCEL_MESSAGE_ID));
				alertBuilder.ShowModal();
			}

			public void onPageFinished(WebView view, String url) {
				progressBuilder.loaderhide();
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				
				if(url.startsWith("//") && !url.startsWith("http://"))
					url = "http:" + url;
				
				i.setData(Uri.parse(url));
				startActivity(i);
				// Returning true stops the WebView from loading the link itself, so every
				// navigation from a clicked link leaves for whatever app handles the intent.
				return true;
			}
		});
		
		// A body extra takes precedence over url. Its relative references resolve against the
		// service URL, and the history URL is left null.
		if(body != null)
			webView.loadDataWithBaseURL(config.getServiceUrl(), body, "text/html", "utf-8",
				null);
		else
			webView.loadUrl(url);


		
		// The up listener is installed only when a parent class was passed. It relaunches that
		// parent with the saved parentExtras, if any.
		if (parentClass != null)
			super.setUpButtonListener(new ActionBarActivity.UpButtonListener() {
				@Override
				public void onUpButtonClicked() {
					Intent intent = intentProxy.getIntent(parentClass);
					if (parentExtras != null)
						intent.putExtras(parentExtras);
					activityStarter.startActivity(intent);
				}
			});
	}

}
