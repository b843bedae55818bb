/*
 * Shows and hides one blocking, indeterminate progress dialog per context. Each show builds a
 * fresh dialog after dismissing the old one. reshow reuses the current dialog and falls back to
 * show when that fails. The loader methods use the same progress dialog. loaderhide also dismisses
 * the separate animated loader dialog, if one exists, before hiding the progress dialog.
 */
package edu.solnorex.talon.helpers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.widget.ImageView;

import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import com.google.inject.Inject;

import edu.solnorex.talon.R;

import roboguice.inject.ContextSingleton;
import roboguice.util.Ln;

@ContextSingleton
public class ProgressDialogBuilder implements IProgressDialogBuilder {
	
	@Inject
	private Context activity;
	
	private ProgressDialog progress;
	private String defaultMessage;
	private Dialog loaderprogress;

	public ProgressDialogBuilder() {}


	@Override
	public void show(String message)
	{
		// A null message falls back to defaultMessage; an empty string is kept as given.
		message = defaultMessageIfEmpty(message);
		
		create();
		progress.setMessage(message);
		progress.show();
	}
	
	public void show()
	{
		show(null);
	}
	

	
	@Override
	public void reshow(String message)
	{
		message = defaultMessageIfEmpty(message);
		// If no dialog exists yet or it cannot be shown, the exception is swallowed and a new
		// dialog is built instead.
		try {
			progress.setMessage(message);
			progress.show();
		} catch (Exception e) {
		  	show(message);
		}
	}
	
	public void hide()
	{
		destroy();
	}
	private String defaultMessageIfEmpty(String message)
	{
		return message == null 
				? defaultMessage
				: message;
	}
	
	/**
	 * Each call dismisses the dialog before replacing it, so no earlier dialog stays on screen.
	 */
	private void create()
	{
		destroy();
		progress = new ProgressDialog(activity);
		// Not cancelable, so the back button cannot close it; only hide closes it.
		progress.setCancelable(false);
		progress.setIndeterminate(true);
	}
	
    private void loadercreate() {

        loaderprogress = new Dialog(activity, R.style.Dialog);
        loaderprogress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loaderprogress.setContentView(R.layout.loading_dialog);
        loaderprogress.setCancelable(false);
        // The frame animation starts only once the dialog is shown. The null check covers the case
        // where loaderhide has already cleared the field.
        loaderprogress.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if(loaderprogress != null) {
                    ImageView spinner = (ImageView) loaderprogress.findViewById(R.id.loaderImage);
                    AnimationDrawable frameAnimation = (AnimationDrawable) spinner.getBackground();
                    frameAnimation.start();
                }
            }
        });
    }
	
	private void destroy()
	{
		try {
			if(progress != null) {
				progress.dismiss();
			}
		} catch (IllegalArgumentException e) {
			Ln.v("Parent activity likely died: " + e.getMessage());
		}
	}
	
	@Override
	public void reshow() {
			progress.show();
	}
	
	@Override
	public void loadershow() {
			show();
	}
	
	@Override
	public void loaderreshow() {
		loadershow();
	}
	
	@Override
	public void loaderhide() {
		try {
			if(loaderprogress != null) {
				loaderprogress.dismiss();
				// Cleared so a later loaderhide does not dismiss the same dialog again and the
				// show listener skips it.
				loaderprogress = null;
			}
		} catch (IllegalArgumentException e) {
			Ln.v("Parent activity likely died: " + e.getMessage());
		}
		hide();
	}
	
	public void loaderdisplay() {
		create();
		show();
	}
}
