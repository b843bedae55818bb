package edu.solnorex.talon.helpers;

import android.widget.EditText;

/**
 * Validations interface.  This is used to show alerts to the user when form fields
 * are not valid.
 */
public interface IValidation {
    /**
     * Validates that a field is not empty.
     * If it is empty, an alert box will display to the user.
     * @return boolean
     */
    public Boolean notEmptyAlert(EditText field);

    /**
     * Validates that a field matches another field.
     * If they are not identical, an alert box will display to the user.
     * @return boolean
     */
    public Boolean mustMatchAlert(EditText totest, EditText parent);
}
