/*
 * Opens the page named by the "url" extra in a WebView, with the optional "title" extra shown in a
 * label. onCreate shows a progress loader, configures the view and starts the load. The
 * WebViewClient hides the loader when a page finishes; on a load error it hides the loader and
 * shows a modal alert. That alert's Cancel button sends WEBVIEW_CANCEL_MESSAGE_ID to errorHandler,
 * which finishes the activity. Links followed inside the page load in the same WebView.
 */
package edu.solnorex.talon;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.inject.Inject;

import edu.solnorex.talon.helpers.AlertBuilderButton;
import edu.solnorex.talon.helpers.IAlertBuilder;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class WebViewActivity extends MenuTrackingActivity {
	/**
	 * Message code carried by the error alert's Cancel button; errorHandler acts only on this
	 * value.
	 */
	private static final int WEBVIEW_CANCEL_MESSAGE_ID = 0;
	@InjectView(R.id.webview)
	protected WebView webView;
	@InjectExtra("url")
	protected String url;
	@InjectView(R.id.titleLabel)
	protected TextView titleLabel;
	@InjectExtra("title")
	protected String titleString;
	/**
	 * Optional extra that stays false when absent; the field is a Boolean, so onCreate checks it
	 * for null before unboxing.
	 */
	@InjectExtra(optional = true, value = "zoomOut")
	protected Boolean startZoomedOut = false;
	@Inject
	protected IProgressDialogBuilder progressBuilder;
	@Inject
	protected IAlertBuilder alertBuilder;
	/**
	 * Kept so the anonymous Handler can finish this activity, because inside the Handler "this" is
	 * the Handler.
	 */
	final Activity activity = this;
	@InjectResource(R.string.webExceptionMessage)
	protected String webErrorMessage;
	@InjectResource(R.string.genericErrorTitle)
	protected String webErrorTitle;

	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.web);
	        // Shown before loading starts and hidden by onPageFinished or onReceivedError.
	        this.progressBuilder.loadershow();
	        if (this.titleString != null)
	        {
	        	this.titleLabel.setText(this.titleString);
	        }
	        // Passing true also clears cached files on disk, so the page is fetched again rather
	        // than served from an earlier visit.
	        webView.clearCache(true);
	    	webView.getSettings().setJavaScriptEnabled(true);
	    	if (startZoomedOut != null && startZoomedOut)
	    	{
	    		// A 1 percent scale is raised to the smallest zoom the view allows, so with the
	    		// wide viewport the page opens fully zoomed out.
	    		webView.setInitialScale(1);
	    		webView.getSettings().setBuiltInZoomControls(true);
	    		webView.getSettings().setUseWideViewPort(true);
	    	}
	    	webView.setWebViewClient(new WebViewClient() {
	    		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    			progressBuilder.loaderhide();
	    			alertBuilder.SetTitle(webErrorTitle);
	    			alertBuilder.SetMessage(webErrorMessage);
	    			alertBuilder.SetButton(new AlertBuilderButton("Cancel", errorHandler, WEBVIEW_CANCEL_MESSAGE_ID));
	    			alertBuilder.ShowModal();
	    	   }

	    		public void onPageFinished(WebView v, String u)
	    		{
	    			progressBuilder.loaderhide();
	    		}
	    	  	@Override
	    	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	        view.loadUrl(url);
	    	        return true;
	    	    }
	    	});

	    	webView.loadUrl(url);
	    }

	    public Handler errorHandler = new Handler() {
	        @Override
		    public void handleMessage(Message msg) {
	        	// Any other message code is ignored, which leaves the activity open.
	        	if (msg.what == WEBVIEW_CANCEL_MESSAGE_ID)
				{
	        		//Just finish the activity
	        		activity.finish();
				}
	        }
		};
}
