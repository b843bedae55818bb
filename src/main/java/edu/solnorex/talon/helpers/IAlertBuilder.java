/*
 * Builds and shows a modal alert with a title, a message, one or two buttons, a Handler-backed
 * back action, or a list of items.
 */
package edu.solnorex.talon.helpers;

import android.content.DialogInterface;
import android.os.Handler;

public interface IAlertBuilder {
    void SetTitle(String title);
    void SetMessage(String message);
    void SetButton(AlertBuilderButton button);
    void SetButtons(AlertBuilderButton button1, AlertBuilderButton button2);
    void ShowModal();
    void SetBackAction(Handler handler, int messageId);
    void setItems(CharSequence[] items, DialogInterface.OnClickListener listener);
}
