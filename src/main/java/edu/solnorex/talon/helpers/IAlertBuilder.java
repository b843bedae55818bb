package edu.solnorex.talon.helpers;

/**
 * Sets up and shows a modal alert; its buttons notify handlers by message id.
 */
public interface IAlertBuilder {
    void SetTitle(String title);
    void SetMessage(String message);
    void SetButton(AlertBuilderButton button);
    void SetButtons(AlertBuilderButton button1, AlertBuilderButton button2);
    void ShowModal();
}
