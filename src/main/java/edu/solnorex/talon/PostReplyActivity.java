/*
 * Shows the screen for replying to a discussion post: it fills a subject field from the parent
 * post's title and shows the parent post's body in a WebView. It then sends the typed subject and
 * body to a preview screen. A header toggle switches between the editor and the original post, and
 * the showEditor flag records which is visible so a configuration change can restore it. Back and
 * up both ask for confirmation when the body has text, and the onUpPressed flag tells the shared
 * dialog which exit to take. A successful result from the preview is passed back to this screen's
 * caller.
 */
package edu.solnorex.talon;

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
import edu.solnorex.talon.contracts.Enrollee;
import edu.solnorex.talon.contracts.PostWithChildren;
import edu.solnorex.talon.helpers.IDiscussionModelShortcut;
import edu.solnorex.talon.models.IEnrolleesDb;
import edu.solnorex.talon.services.IAllPostsClient;
import edu.solnorex.talon.errors.ErrorHandler;
import edu.solnorex.talon.helpers.IAlertBuilder;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import com.google.inject.Inject;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * Handles user interaction on the Reply to Post page.
 * 
 */

public class PostReplyActivity extends TopicTrackingActivity{

	@InjectView(R.id.newPostSubject)
	protected EditText newPostSubject;
	@InjectView(R.id.newPostBody)
	protected EditText newPostBody;
	@InjectView(R.id.topButton)
	protected Button newPostSubmit;
	@InjectView(R.id.replyToPostTitle)
	protected TextView postReplyToTitle;
	@InjectView(R.id.expandedReplyBodyDescription)
	protected WebView expandedPostReplyBody;

	@InjectResource(R.string.savingPleaseWait)
	protected String savingPleaseWait;
	@Inject
	protected IProgressDialogBuilder progressBuilder;
	@Inject
	protected IAllPostsClient postsClient;
	@Inject
	protected ErrorHandler errorHandler;
	@Inject
	protected IAlertBuilder alertBuilder;
	@InjectExtra("course")
	protected Course course;
	@Inject
	protected IEnrolleesDb enrolleesStorage;
	@InjectExtra("post")
	protected PostWithChildren post;
	@Inject
	protected IDiscussionModelShortcut discussionModelShortcut;

	@InjectResource(R.string.replyToText)
	protected String postReplyTo;
	
	@InjectView(R.id.topicBodyInfo)
	protected View topicBodyInfo;
	
	@InjectView(R.id.topicBodyInfoText)
	protected TextView topicBodyInfoText;
	
	@InjectView(R.id.editLayout)
	protected View editLayout;
	
	/**
	 * True while the editor is showing and false while the original post is expanded in its place;
	 * onConfigurationChanged reads it to put the hidden-editor layout back.
	 */
	protected boolean showEditor; 
	
	/**
	 * Bound to the thread that builds the activity, so runnables posted from touch callbacks run
	 * later on the UI thread.
	 */
	private Handler myHandler = new Handler();
	/**
	 * Gives the anonymous listeners below a reference to the activity for building intents.
	 */
	protected PostReplyActivity activity = this;
	String postSubjectText = "";
	static int POST_SEND_MESSAGE_ID = 1;
	/**
	 * Set just before handleOnBack runs: true when the up button opened the dialog, false when
	 * back did, so "yes" leaves by the same route.
	 */
	protected boolean onUpPressed;
	
	
	/**
	 * Sets up the xml layout and initializes EditTexts to handle user input.
	 * Also sets up the listener for the preview button.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_reply);
		
		
		// The top bar gets both an up arrow and a text button, and the button acts as "preview"
		// (its click listener is set further down).
		setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP | ActionBarActivity.TopBar.TOP_TYPE_BUTTON);
		setTopButtonText(getString(R.string.replyPreview));
		setTopTitle(getString(R.string.replyToPostTitle));
		setUpButtonListener(new PostReplyUpButtonListener());
		
		
	    // The enrollee found for the post supplies the abbreviated name in the "reply to" line.
	    Enrollee enrollee = enrolleesStorage.fetchByPost(post);
		postReplyToTitle.setText(postReplyTo + enrollee.getNameAbbreviated());
		
		String subject = post.getTitle();
		// The check is case-sensitive and looks only at the start: "Week 2" becomes "RE: Week 2",
		// "RE: Week 2" stays as it is, and "Re: Week 2" becomes "RE: Re: Week 2".
		if(!subject.startsWith("RE:"))
		{
			subject = "RE: " + subject;
	    }
		Document doc;
		// The title may hold HTML, so Jsoup parses it and drops script, style, meta, link and
		// comment nodes before it reaches the text field.
		doc = Jsoup.parse(subject);

		doc.select("script, style, meta, link, comment, CDATA, #comment").remove();
		// doc.html() returns the whole parsed document, wrapper tags included; Html.fromHtml below
		// turns it into styled text, so the tags themselves do not appear in the field.
		postSubjectText = doc.html();
		postSubjectText = postSubjectText.replaceAll("<br>", "<br/>");
		Spanned subjectSpanned = Html.fromHtml(postSubjectText);
		newPostSubject.setText(subjectSpanned);


		// Replace typographic characters with HTML entities before loading the body into the WebView
		String postBodyText = post.getBody();
		postBodyText = postBodyText.replaceAll("\u2014", "&mdash;");
		postBodyText = postBodyText.replaceAll("\u2013", "&ndash;");
		postBodyText = postBodyText.replaceAll("\u2018", "&lsquo;");
		postBodyText = postBodyText.replaceAll("\u2018", "&lsquo;");
		postBodyText = postBodyText.replaceAll("\u2019", "&rsquo;");
		postBodyText = postBodyText.replaceAll("\u201a", "&sbquo;");
		postBodyText = postBodyText.replaceAll("\u201c", "&ldquo;");
		postBodyText = postBodyText.replaceAll("\u201d", "&rdquo;");
		postBodyText = postBodyText.replaceAll("\u201e", "&bdquo;");
		postBodyText = postBodyText.replaceAll("\u2020", "&dagger;");
		postBodyText = postBodyText.replaceAll("\u2021", "&Dagger;");
		postBodyText = postBodyText.replaceAll("\u2022", "&bull;");
		postBodyText = postBodyText.replaceAll("\u2026", "&hellip;");
		postBodyText = postBodyText.replaceAll("\u2030", "&permil;");
		postBodyText = postBodyText.replaceAll("\u2032", "&prime;");
		postBodyText = postBodyText.replaceAll("\u2033", "&Prime;");
		postBodyText = postBodyText.replaceAll("\u2039", "&lsaquo;");
		postBodyText = postBodyText.replaceAll("\u203a", "&rsaquo;");
		postBodyText = postBodyText.replaceAll("\u203e", "&oline;");
		postBodyText = postBodyText.replaceAll("\u2044", "&frasl;");
		
		// A null base URL with the "text/html" type and UTF-8 encoding makes the WebView render
		// the body as an HTML document.
		expandedPostReplyBody.loadDataWithBaseURL(null, postBodyText, "text/html", "UTF-8", null);
		
		expandedPostReplyBody.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hiding the keyboard is posted rather than run inline, so it happens after this
				// touch event has been handled.
				myHandler.post(new Runnable() {
			        @Override
			        public void run() {
			        	InputMethodManager imm = (InputMethodManager)getSystemService(
			        		      Context.INPUT_METHOD_SERVICE);
			        	imm.hideSoftInputFromWindow(
			        		      expandedPostReplyBody.getWindowToken(), 0);
			        }
			    });
				// Returning false leaves the event unconsumed, so the WebView still handles the
				// touch itself, for example to scroll.
				return false;
			}
		});
		
		// The body gets focus first; onResume asks for it again each time the screen returns.
		newPostBody.requestFocus();
		
		showEditor = true;
		
		newPostSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both subject and body must be non-empty (length over zero, spaces counting as
				// text), or a modal error appears instead of the preview.
				if (newPostSubject.getText().toString().length()>0 && newPostBody.getText().toString().length()>0)
				{
					Intent intent = new Intent(activity, DiscussionPreviewActivity.class);
					// The extras are put on activityStarter, not on the local intent, and
					// activityStarter then starts the preview for a result, which comes back in
					// onActivityResult.
					activityStarter.putExtra("isTopLevel", false);
					activityStarter.putExtra("previewPost", post);
					activityStarter.putExtra("previewTitle", newPostSubject.getText().toString());
					activityStarter.putExtra("previewBody", newPostBody.getText().toString());
					activityStarter.putExtra("course", course);
					activityStarter.startActivityForResult(intent);
				}
				else
				{
					alertBuilder.SetTitle(getString(R.string.previewErrorTitle));
					alertBuilder.SetMessage(getString(R.string.previewErrorMessage));
					alertBuilder.ShowModal();
				}

			}
		});
		
		topicBodyInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between two states: editor visible and original post hidden, or the
				// reverse. The title wraps to several lines while the post is shown and stays on
				// one line while editing.
				if(editLayout.getVisibility() == View.VISIBLE)
				{
					editLayout.setVisibility(View.GONE);
					postReplyToTitle.setSingleLine(false);
					topicBodyInfoText.setText(getString(R.string.replyHide));
					InputMethodManager imm = (InputMethodManager)getSystemService(
		        		      Context.INPUT_METHOD_SERVICE);
		        	// The keyboard is closed because the fields it was typing into are about to be
		        	// hidden.
		        	imm.hideSoftInputFromWindow(
		        		      newPostSubject.getWindowToken(), 0);
					expandedPostReplyBody.setVisibility(View.VISIBLE);
					showEditor = false;
				}
				else
				{
					expandedPostReplyBody.setVisibility(View.GONE);
					postReplyToTitle.setSingleLine(true);
					topicBodyInfoText.setText(getString(R.string.replyShow));
					editLayout.setVisibility(View.VISIBLE);
					// Focus goes back to the subject field when the editor returns, not the body
					// field.
					newPostSubject.requestFocus();
					showEditor = true;
				}
				
			}
		});
		
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		newPostBody.requestFocus();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK from the preview closes this screen and passes the result and data up;
		// any other result leaves the draft open for more edits.
		if(resultCode == RESULT_OK)
		{
			setResult(resultCode, data);
			finish();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    
	    // Only the hidden-editor state is reapplied; when the editor is showing, nothing is
	    // changed.
	    if(!showEditor)
	    {
	    	editLayout.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager)getSystemService(
        		      Context.INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(
        		      newPostSubject.getWindowToken(), 0);
			expandedPostReplyBody.setVisibility(View.VISIBLE);
	    }
	    
	}
	
	@Override
	public void onBackPressed(){
		// Only the body is checked: with an empty body the screen closes at once even if the
		// subject was edited.
		if(newPostBody.getText().toString().length()>0){
			onUpPressed = false;
			handleOnBack();
		}
		else {
			finish();
		}
	}
	
	/**
	 * Shows a yes/no confirmation before the draft is discarded. Callers must set onUpPressed
	 * before calling this.
	 */
	public void handleOnBack() {

        AlertDialog dialog = new AlertDialog.Builder(this)
        .setTitle(getString(R.string.replyAlertTitle))
        .setMessage(getString(R.string.replyAlertMessage)).setPositiveButton(getString(R.string.alertYes), new DialogInterface.OnClickListener() {



            @Override

            public void onClick(DialogInterface dialog, int which) {
               
            		// Yes takes the up-navigation route when the up button opened the dialog, and
            		// otherwise simply finishes.
            		if(onUpPressed)
            		{
            			onUpClicked();
            		}
            		else
            		{
            			finish();
            		}
            }

        }).setNegativeButton(getString(R.string.alertNo), new DialogInterface.OnClickListener() {



            // No does nothing beyond the dialog closing, so the draft and focus stay as they were.
            @Override

            public void onClick(DialogInterface dialog, int which) {
                

            }

        }).create();

        dialog.show();

    }
	
	class PostReplyUpButtonListener extends ActionBarActivity.UpButtonListener{

		@Override
		public void onUpButtonClicked() {
			// Same rule as onBackPressed, but it sets onUpPressed to true so that confirming goes
			// through onUpClicked instead of finish.
			if(newPostBody.getText().toString().length()>0){
				onUpPressed = true;
				handleOnBack();
			}
			else {
				onUpClicked();
			}
		}
	}
	

}
