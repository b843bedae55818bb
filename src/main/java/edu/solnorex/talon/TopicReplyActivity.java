/*
 * A screen for writing a top-level reply to a discussion topic. It loads the topic by id from the
 * discussion model, shows the title as cleaned HTML text and the body in a WebView, and lets the
 * user switch between the editor and the full topic body. The preview button sends the subject,
 * the body, a preview post tied to the topic and the course to DiscussionPreviewActivity for a
 * result. An OK result is passed back and ends this screen. Back and up ask for confirmation when
 * either field has text, and both share handleOnBack through the onUpPressed flag.
 */
package edu.solnorex.talon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.PostWithChildren;
import edu.solnorex.talon.helpers.DiscussionModelShortcut;
import edu.solnorex.talon.helpers.IDiscussionModelShortcut;
import edu.solnorex.talon.services.IAllPostsClient;
import edu.solnorex.talon.errors.ErrorHandler;
import edu.solnorex.talon.helpers.IAlertBuilder;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import com.google.inject.Inject;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class TopicReplyActivity extends TopicTrackingActivity {

	/**
	 * Both values come from the starting intent: topicId selects the topic and course is passed on
	 * to the preview.
	 */
	@InjectExtra ("topicId") protected long topicId;
	@InjectExtra ("course") protected Course course;

	@Inject protected IProgressDialogBuilder progressBuilder;
	@Inject protected IAlertBuilder alertBuilder;
	@Inject protected IAllPostsClient postsClient;
	@Inject protected ErrorHandler errorHandler;
	@Inject protected IDiscussionModelShortcut discussionModelShortcut;
	DiscussionModelShortcut.DiscussionCollection discussionCollection;
	
	static int POST_SEND_MESSAGE_ID = 1;
	
	@InjectView(R.id.newPostBody)	protected EditText newPostBody;
    @InjectView(R.id.newPostSubject)	protected EditText newPostSubject;
    
    @InjectView(R.id.topButton)	protected Button newPostSubmit;
    
    @InjectView(R.id.editLayout)	protected View editLayout;
    
    @InjectView(R.id.replyToPostTitle)	protected TextView replyToPostTitle;
    @InjectView(R.id.expandedReplyBodyDescription) protected WebView expandedReplyBodyDescription;
    @InjectView(R.id.topicBodyInfo)	protected View topicBodyInfo;
    @InjectView(R.id.topicBodyInfoText)	protected TextView topicBodyInfoText;

    /**
     * Created along with the activity on the main thread, so runnables posted from the touch
     * listener run on the UI thread after the touch is handled.
     */
    private Handler myHandler  = new Handler();
	/**
	 * Lets the anonymous listeners use the activity as the Intent's context.
	 */
	protected TopicReplyActivity activity = this;
	/**
	 * True while the editor is shown and false while the topic body is shown;
	 * onConfigurationChanged reads it.
	 */
	protected boolean showEditor;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.topic_reply);
		
		// The flags are combined with bitwise OR, so the bar shows both an up control and a text
		// button.
		setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP | ActionBarActivity.TopBar.TOP_TYPE_BUTTON);
		setTopButtonText(getString(R.string.replyPreview));
		setTopTitle(getString(R.string.replyToTopicTitle));
		
		setUpButtonListener(new TopicReplyUpButtonListener());
		
		// getTopic is dereferenced below, so the model must hold a topic for this id.
		this.discussionCollection = this.discussionModelShortcut.getDiscussionModelByTopicId(this.topicId);
		
		// Jsoup wraps the title in a full document and removes the elements matched by the
		// selector; html() then serializes what is left for Html.fromHtml.
		Document doc = Jsoup.parse(this.discussionCollection.getTopic().getTitle());
		doc.select("script, style, meta, link, comment, CDATA, #comment").remove();
        replyTitleText = doc.html();
		replyTitleText = replyTitleText.replaceAll("<br>", "<br/>");
		Spanned replyTitleFromHTML = Html.fromHtml(replyTitleText);
        replyToPostTitle.setText(replyTitleFromHTML);
        String topicBody = this.discussionCollection.getTopic().getBody();
        // These typographic characters become named entities. Other non-ASCII characters pass
        // through unchanged, and loadDataWithBaseURL takes the body as it is, "%" and "#" too.
        topicBody = topicBody.replaceAll("\u2014","&mdash;").replaceAll("\u2013", "&ndash;").replaceAll("\u2018", "&lsquo;").replaceAll("\u2018", "&lsquo;").replaceAll("\u2019", "&rsquo;").replaceAll("\u201A", "&sbquo;").replaceAll("\u201C", "&ldquo;").replaceAll("\u201D", "&rdquo;").replaceAll("\u201E", "&bdquo;").replaceAll("\u2020", "&dagger;").replaceAll("\u2021", "&Dagger;").replaceAll("\u2022", "&bull;").replaceAll("\u2026", "&hellip;").replaceAll("\u2030", "&permil;").replaceAll("\u2032", "&prime;").replaceAll("\u2033", "&Prime;").replaceAll("\u2039", "&lsaquo;").replaceAll("\u203A", "&rsaquo;").replaceAll("\u203E", "&oline;").replaceAll("\u2044", "&frasl;");
        // With a null base URL, relative links in the body resolve against about:blank.
        expandedReplyBodyDescription.loadDataWithBaseURL(null, topicBody, "text/html", "UTF-8", null);
        
		this.expandedReplyBodyDescription.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		   
		        // Hiding the keyboard is deferred until the touch has been dispatched, and
		        // returning false lets the WebView still handle the touch itself.
		        myHandler.post(new Runnable() {
		            @Override
		            public void run() {
		                InputMethodManager mgr =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		                mgr.hideSoftInputFromWindow(expandedReplyBodyDescription.getWindowToken(), 0);
		            }
		        });
		        return false;
		    }
		});
		
		// The screen opens in editor mode with focus on the subject.
		newPostSubject.requestFocus();
		showEditor = true;
		
		this.newPostSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both fields must be non-empty, and whitespace counts as text, so a subject of "
				// " passes this check.
				if(newPostSubject.getText().toString().length() > 0 
						&& newPostBody.getText().toString().length() > 0){
					
					// The preview post carries only the topicId; the title and body travel as
					// separate extras.
					PostWithChildren previewPost = new PostWithChildren();
					previewPost.setTopicId(topicId);
					
					Intent previewIntent = new Intent(activity,DiscussionPreviewActivity.class);
					// The extras are given to activityStarter, not put on previewIntent itself.
					activityStarter.putExtra("isTopLevel", true);
					activityStarter.putExtra("previewPost", previewPost);
					activityStarter.putExtra("previewTitle", newPostSubject.getText().toString());
					activityStarter.putExtra("previewBody", newPostBody.getText().toString());
					activityStarter.putExtra("course", course);	
					activityStarter.startActivityForResult(previewIntent);
				} else {
					alertBuilder.SetTitle(getString(R.string.previewErrorTitle));
					alertBuilder.SetMessage(getString(R.string.previewErrorMessage));
					alertBuilder.ShowModal();
				}
			}
		});
		
		this.topicBodyInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// While the editor is visible, a tap hides it and the keyboard, shows the body and
				// lets the title wrap; otherwise the reverse happens and the subject gets focus
				// again.
				if(editLayout.getVisibility() == View.VISIBLE){
					editLayout.setVisibility(View.GONE);
					replyToPostTitle.setSingleLine(false);
					topicBodyInfoText.setText(getString(R.string.replyHide));
					InputMethodManager inputManager = (InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE); 
					inputManager.hideSoftInputFromWindow(newPostSubject.getWindowToken(),0);
					expandedReplyBodyDescription.setVisibility(View.VISIBLE);
					showEditor = false;
				} else {
					expandedReplyBodyDescription.setVisibility(View.GONE);
					replyToPostTitle.setSingleLine(true);
					topicBodyInfoText.setText(getString(R.string.replyShow));
					editLayout.setVisibility(View.VISIBLE);
					newPostSubject.requestFocus();
					showEditor = true;
				}
			}
		});
	}
	
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result from the preview is passed to this activity's caller and closes the screen;
		// any other result leaves the draft in place.
		if(resultCode == Activity.RESULT_OK){
			setResult(resultCode);
			finish();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);

	    // Only body mode is applied again after a configuration change that this activity
	    // receives; editor mode is left as it is.
	    if(!showEditor){
			editLayout.setVisibility(View.GONE);
			InputMethodManager inputManager = (InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputManager.hideSoftInputFromWindow(newPostSubject.getWindowToken(),0);
			expandedReplyBodyDescription.setVisibility(View.VISIBLE);        
	    }
	}
	
	/**
	 * Tells the Yes button in handleOnBack whether the dialog came from the up button (true, calls
	 * onUpClicked) or the back key (false, calls finish).
	 */
	protected boolean onUpPressed;
	
	@Override
	public void onBackPressed(){
		// If either field has text, back asks first; if both are empty, the activity finishes at
		// once.
		if(newPostSubject.getText().toString().length() > 0 
				|| newPostBody.getText().toString().length() > 0){
			onUpPressed = false;
			handleOnBack();
		} else {
			finish();
		}
	}
	
	public void handleOnBack(){
		// No dismisses the dialog and keeps the draft.
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.replyAlertTitle))
		.setMessage(getString(R.string.replyAlertMessage))
		.setPositiveButton(getString(R.string.alertYes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(onUpPressed){
					
					onUpClicked();
					
				} else {
					finish();
				}
	        }
		}).setNegativeButton(getString(R.string.alertNo), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) { 
	        	//Do nothing
	        }
		}).create().show();
	}
	
	/**
	 * Holds the cleaned title markup built in onCreate.
	 */
	String replyTitleText = "";
	String topicBodyText = "";

	class TopicReplyUpButtonListener extends UpButtonListener{
		@Override
		public void onUpButtonClicked() {
			// Same draft check as onBackPressed, but it sets onUpPressed so that Yes navigates up
			// instead of finishing.
			if(newPostSubject.getText().toString().length() > 0 
					|| newPostBody.getText().toString().length() > 0){
				
				onUpPressed = true;
				handleOnBack();
				
			} else {
				onUpClicked();
			}
		}
	}
}
