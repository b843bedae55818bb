package edu.solnorex.talon.helpers;

import com.google.inject.Inject;

import edu.solnorex.talon.UserPreferencesActivity;
import edu.solnorex.talon.contracts.Authenticate;

/**
 * Builds the signature put under a post from the signed-in profile: a name line, a title line (the
 * role) and an e-mail line, each through its format. What the user saved in the preferences
 * (UserPreferencesActivity) replaces the profile's value. Lines with nothing to show are left out.
 */
public class SignatureHelper {
    protected @Inject ISessionHandler sessionHandler;
    protected @Inject ISharedPreferencesWrapper preferences;
    protected String nameFormat = "%s";
    protected String titleFormat = "%s";
    protected String emailFormat = "%s";

    public void setFormats(String nameFormat, String titleFormat, String emailFormat) {
        this.nameFormat = nameFormat;
        this.titleFormat = titleFormat;
        this.emailFormat = emailFormat;
    }

    /**
     * html gives "<br/>" line breaks for a saved body, otherwise "\n" for the preview.
     */
    public String getSignature(String username, boolean html) {
        String newLine = html ? "<br/>" : "\n";

        StringBuilder signature = new StringBuilder();
        signature.append(newLine).append(newLine).append(String.format(nameFormat, getName(username)));
        String title = getTitle(username);
        if (title.length() > 0) {
            signature.append(newLine).append(String.format(titleFormat, title));
        }
        String email = getEmail(username);
        if (email != null && email.length() > 0) {
            signature.append(newLine).append(String.format(emailFormat, email));
        }
        return signature.toString();
    }

    /** The saved name, else the profile's name, else the username. */
    public String getName(String username) {
        Authenticate profile = sessionHandler.getProfile();
        String name = (profile.getFirstName() + " " + profile.getLastName()).trim();
        return preferences.getString(username + UserPreferencesActivity.SIGNATURE_NAME_KEY, name.length() > 0 ? name : username);
    }

    /** The saved title, else the role with a capital first letter. */
    public String getTitle(String username) {
        String role = sessionHandler.getProfile().getRole();
        String title = role != null && role.length() > 0 ? role.substring(0, 1).toUpperCase() + role.substring(1) : "";
        return preferences.getString(username + UserPreferencesActivity.SIGNATURE_TITLE_KEY, title);
    }

    /** The saved e-mail, else the profile's. */
    public String getEmail(String username) {
        return preferences.getString(username + UserPreferencesActivity.SIGNATURE_EMAIL_KEY, sessionHandler.getProfile().getEmailAddress());
    }
}
