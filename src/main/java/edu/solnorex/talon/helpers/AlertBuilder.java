/*
 * Shows a modal Android alert built step by step: title, message, one or two buttons, a back
 * action, or a list of items. Every setting goes onto the single alert field. When the user
 * presses a button, picks an item or cancels, handleButtonSelected dismisses the alert, swaps in a
 * blank one and sends the chosen message id to the matching handler. Settings therefore last for
 * one showing and must be made again before the next ShowModal.
 */
package edu.solnorex.talon.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.google.inject.Inject;
import com.google.inject.Provider;

public class AlertBuilder implements IAlertBuilder {
    private AlertDialog alert;
    /**
     * Set by any button or list setup. If it is still false at ShowModal, a default Ok button is
     * added so the dialog has a way to close.
     */
    private Boolean hasCustomButton;
    private Context context;
    /**
     * Kept apart from the dialog's own title so setItems can carry it into the rebuilt dialog.
     */
    private String title;
    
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
        title = null;
    }
    
    public void SetTitle(String title) {
        this.title = title;
        alert.setTitle(title);
    }

    public void SetMessage(String message) {
        alert.setMessage(message);
    }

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
        // The first button fills the dialog's first button slot and the second fills the second
        // slot. Each click reports its own button's handler and message id.
        alert.setButton2(button2.getTitle(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                handleButtonSelected(button2.getHandler(), button2.getMessageId());
            }});
    }
    
    /**
     * Back (cancelling the dialog) then acts like a button: the handler gets messageId.
     */
    public void SetBackAction(final Handler handler, final int messageId) {
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                handleButtonSelected(handler, messageId);
            }});
    }

    /**
     * A list dialog needs no button: picking an item closes it and passes the item's index to the
     * listener. The dialog is built anew, since items cannot be added to a created one; the title
     * set so far is kept.
     */
    public void setItems(CharSequence[] items, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(0);
        builder.setTitle(title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The list is dismissed and replaced before the caller's listener runs. The
                // listener still gets the old dialog and the picked index, e.g. 2 for the third
                // item.
                handleButtonSelected(null, 0);
                listener.onClick(dialog, which);
            }});
        alert = builder.create();
        hasCustomButton = true;
    }

    public void ShowModal() {
        if (!hasCustomButton)
            SetButton(new AlertBuilderButton("Ok"));
        alert.show();
    }
    
    private void handleButtonSelected(Handler handler, int messageId) {
        // Dismissing does not fire the cancel listener, so a back action is reported only on a
        // real cancel, never after a button. The reset comes before the message is sent, so the
        // builder is blank again by the time the handler runs.
        alert.dismiss();
        resetAlertDialog();
        
        if (handler != null) {
            handler.sendEmptyMessage(messageId);    
        }
    }
}
