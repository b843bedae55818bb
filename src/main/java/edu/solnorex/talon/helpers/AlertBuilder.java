package edu.solnorex.talon.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.google.inject.Inject;
import com.google.inject.Provider;

/**
 * Wraps one AlertDialog; pressing any button dismisses it and swaps in a fresh dialog, so the same
 * builder can be reused.
 */
public class AlertBuilder implements IAlertBuilder {
    private AlertDialog alert;
    private Boolean hasCustomButton;
    private Context context;
    
    @Inject
    public AlertBuilder(Provider<Context> contextProvider) {
        context = contextProvider.get();
        resetAlertDialog();
    }
    
    private void resetAlertDialog() {
        alert = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(0);
        alert = builder.create();
        hasCustomButton = false;
    }
    
    public void SetTitle(String title) {
        alert.setTitle(title);
    }

    public void SetMessage(String message) {
        alert.setMessage(message);
    }

    /**
     * The listener holds the button object, so its handler and message id are read when it is
     * clicked.
     */
    public void SetButton(final AlertBuilderButton button) {
        hasCustomButton = true;
        alert.setButton(button.getTitle(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                handleButtonSelected(button.getHandler(), button.getMessageId());
            }});
    }

    public void SetButtons(final AlertBuilderButton button1, final AlertBuilderButton button2) {
        hasCustomButton = true;
        alert.setButton(button1.getTitle(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                handleButtonSelected(button1.getHandler(), button1.getMessageId());
            }});
        alert.setButton2(button2.getTitle(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                handleButtonSelected(button2.getHandler(), button2.getMessageId());
            }});
    }
    
    /**
     * If the caller set no button, an "Ok" button with no handler is added so the dialog can still
     * be closed.
     */
    public void ShowModal() {
        if (!hasCustomButton)
            SetButton(new AlertBuilderButton("Ok"));
        alert.show();
    }
    
    /**
     * The reset runs before the handler is notified, so title, message and buttons never carry
     * over into the next alert. A null handler just closes the dialog.
     */
    private void handleButtonSelected(Handler handler, int messageId) {
        alert.dismiss();
        resetAlertDialog();
        
        if (handler != null) {
            handler.sendEmptyMessage(messageId);    
        }
    }
}
