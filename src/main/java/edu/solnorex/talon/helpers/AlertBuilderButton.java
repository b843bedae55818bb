package edu.solnorex.talon.helpers;

import android.os.Handler;

/**
 * A dialog button: its title, and the handler that gets messageId when it is tapped. Without a
 * handler the button only closes the dialog.
 */
public class AlertBuilderButton {
    private String title;
    private Handler handler;
    private int messageId;

    public AlertBuilderButton(String title) {
        this(title, null, 0);
    }

    public AlertBuilderButton(String title, Handler handler, int messageId) {
        this.title = title;
        this.handler = handler;
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public Handler getHandler() {
        return handler;
    }

    public int getMessageId() {
        return messageId;
    }
}
