/*
 * Previews a discussion reply, made of its title and its body plus the user's signature, and
 * submits it after the user confirms. Pressing Submit checks that both texts are non-empty and
 * then opens a confirm alert. Its Send button posts POST_SEND_MESSAGE_ID to PostHandler, which
 * builds a PostRequest and runs NewPostSaveTask. The task saves the post off the UI thread and
 * tracks the reply on success. onPostExecute then either returns RESULT_OK with the new post's id
 * or shows an error dialog that ends with RESULT_CANCELED. Back also ends with RESULT_CANCELED, so
 * the caller sees a result on each of these exits.
 */
package edu.solnorex.talon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import edu.solnorex.talon.contracts.Post;
import edu.solnorex.talon.contracts.PostRequest;
import edu.solnorex.talon.contracts.PostWithChildren;
import edu.solnorex.talon.helpers.DiscussionModelShortcut;
import edu.solnorex.talon.helpers.IDiscussionModelShortcut;
import edu.solnorex.talon.helpers.ISessionHandler;
import edu.solnorex.talon.helpers.SignatureHelper;
import edu.solnorex.talon.services.IAllPostsClient;
import edu.solnorex.talon.services.ServiceResponse;
import edu.solnorex.talon.errors.ErrorHandler;
import edu.solnorex.talon.helpers.AlertBuilderButton;
import edu.solnorex.talon.helpers.IAlertBuilder;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import com.google.inject.Inject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class DiscussionPreviewActivity extends TopicTrackingActivity {

	protected Handler handler;
	/**
	 * This is the message id that the Send button of the confirm alert posts and that PostHandler
	 * matches.
	 */
	protected static int POST_SEND_MESSAGE_ID = 1;

	@InjectResource(R.string.signature_name)
	String nameFormat;

	@InjectResource(R.string.signature_title)
	String titleFormat;

	@InjectResource(R.string.signature_email)
	String emailFormat;
	@Inject
	protected IDiscussionModelShortcut discussionModelShortcut;
	@InjectExtra("previewPost")
	protected PostWithChildren post;
	@InjectView(R.id.previewBody)
	protected TextView previewBodyTextView;
	@InjectView(R.id.previewTitle)
	protected TextView previewTitleTextView;
	@InjectView(R.id.topButton)
	protected Button postButton;
	@Inject
	protected SignatureHelper signatureHelper;
	@Inject
	protected ISessionHandler sessionHandler;
	@Inject
	protected IProgressDialogBuilder progressBuilder;
	@InjectExtra("previewTitle")
	protected String previewTitle;
	@InjectExtra("previewBody")
	protected String previewBody;
	@InjectExtra("isTopLevel")
	protected Boolean isTopLevel;
	@Inject
	protected IAlertBuilder alertBuilder;
	@Inject
	protected ErrorHandler errorHandler;
	@Inject
	protected IAllPostsClient postsClient;

	@InjectResource(R.string.GACategoryDiscussions)
	private String categoryDiscussions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discussion_preview);
		timeDispatched = true;
		setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP | ActionBarActivity.TopBar.TOP_TYPE_BUTTON);
		setTopButtonText(getString(R.string.previewSubmit));
		setTopTitle(getString(R.string.discussionPreviewTitle));
		previewTitleTextView.setText(previewTitle);
		// The formats must be set before any getSignature call. The preview text is built right
		// after this with the flag false, while the saved body uses true.
		signatureHelper.setFormats(nameFormat, titleFormat, emailFormat);
		previewBodyTextView
				.setText(previewBody
						+ signatureHelper.getSignature(sessionHandler
								.getProfile().getUsername(), false));

		this.handler = new PostHandler();
		postButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both text views must be non-empty to continue. Otherwise an error alert opens
				// with no Send action.
				if (previewTitleTextView.getText().toString().length() > 0
						&& previewBodyTextView.getText().toString().length() > 0) {
					alertBuilder.SetTitle(getString(R.string.previewAlertTitle));
					alertBuilder
							.SetMessage(getString(R.string.previewAlertMessage));
					// Only Send carries the handler and message id. Cancel just closes the alert.
					alertBuilder.SetButtons(new AlertBuilderButton(
							getString(R.string.alertSend), handler,
							POST_SEND_MESSAGE_ID),
							new AlertBuilderButton(
									getString(R.string.alertCancel)));
					alertBuilder.ShowModal();
				} else {
					alertBuilder
							.SetTitle(getString(R.string.previewErrorTitle));
					alertBuilder
							.SetMessage(getString(R.string.previewErrorMessage));
					alertBuilder.ShowModal();
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Backing out discards the post and reports a canceled result to the caller.
		dispatchTime();
		setResult(RESULT_CANCELED);
		finish();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return true;
	}

	public class PostHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == POST_SEND_MESSAGE_ID) {
				PostRequest newPost = new PostRequest();
				// Newlines become HTML breaks before saving, e.g. "a\nb" becomes "a<br/>b". The
				// field itself is overwritten, so the converted text is kept.
				previewBody = previewBody.replaceAll("\n", "<br/>");
				newPost.setTitle(previewTitle);
				newPost.setBody((previewBody + signatureHelper.getSignature(
						sessionHandler.getProfile().getUsername(), true)));
				new NewPostSaveTask().execute(newPost);
			}
		}
	}

	final class NewPostSaveTask extends
			AsyncTask<PostRequest, Void, ServiceResponse<Post[]>> {
		@Override
		protected void onPreExecute() {
			progressBuilder.loadershow();
		}

		@Override
		protected ServiceResponse<Post[]> doInBackground(PostRequest... args) {
			ServiceResponse<Post[]> response;
			// Course and topic are looked up through the topic id of the post passed in the
			// extras.
			DiscussionModelShortcut.DiscussionCollection dc = discussionModelShortcut
					.getDiscussionModelByTopicId(post.getTopicId());
			// A top-level reply is saved to the topic itself. Otherwise post.getId() is passed as
			// the parent post.
			if (isTopLevel)
				response = postsClient.save(dc.getCourse().getLmsId(), dc
						.getTopic().getThreadId(), dc.getTopic().getId(),
						args[0]);
			else
				response = postsClient.save(dc.getCourse().getLmsId(), dc
						.getTopic().getThreadId(), dc.getTopic().getId(),
						post.getId(), args[0]);
			// A click is tracked only when the save succeeds, labeled "Topic" or "Post" to match
			// the kind of reply.
			if (!response.isError()) {
				if (isTopLevel)
					trackClick(categoryDiscussions, "Reply", "Topic", 0);
				else
					trackClick(categoryDiscussions, "Reply", "Post", 0);
			}
			return response;
		}

		@Override
		protected void onPostExecute(ServiceResponse<Post[]> response) {
			progressBuilder.loaderhide();
			if (response.isError()) {
				// The returned strings are used as message, title and code, e.g.
				// {"Failed","Error","500"} shows the title "Error" and the message "Failed (Error
				// 500)".
				String[] errorResponse = errorHandler
						.getErrorStrings(response);
				String message = errorResponse[0] + " (Error "
						+ errorResponse[2] + ")";

				AlertDialog.Builder dialog = new AlertDialog.Builder(
						DiscussionPreviewActivity.this);
				dialog.setTitle(errorResponse[1]);
				dialog.setMessage(message);
				// The dialog cannot be cancelled, so Ok is the only way to close it, and Ok
				// finishes with RESULT_CANCELED.
				dialog.setCancelable(false);
				dialog.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								setResult(RESULT_CANCELED);
								finish();
							}
						});
				AlertDialog alert = dialog.create();
				alert.show();
			} else {
				Intent intent = new Intent();
				// The first element of the returned array is taken as the created post, and its id
				// is passed back as "newPostId".
				Post newPost = response.getResponse()[0];
				intent.putExtra("newPostId", newPost.getId());
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
}
