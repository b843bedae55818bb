/*
 * Decides whether the user must accept the licence by comparing the version stored under EULA_KEY
 * with the version from IConfig. If the stored one is lower, it shows a modal whose accept and
 * decline buttons post to eulaHandler. eulaHandler saves acceptance and forwards the result code
 * to the Handler given to displayEula. displayEula must run first, because it sets that Handler.
 */
package edu.solnorex.talon.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import edu.solnorex.talon.helpers.IConfig;
import edu.solnorex.talon.helpers.ISharedPreferencesWrapper;
import edu.solnorex.talon.helpers.AlertBuilderButton;
import edu.solnorex.talon.helpers.IAlertBuilder;
import com.google.inject.Inject;
import com.google.inject.Provider;

import edu.solnorex.talon.R;

import roboguice.inject.InjectResource;

/**
 * The EulaBuilder class has methods for displaying an end user license agreement
 * modal.
 */
public class EulaBuilder implements IEulaBuilder {
    @InjectResource(R.string.eula) protected String eula;
    @InjectResource(R.string.acceptLabel) protected String acceptLabel;
    @InjectResource(R.string.declineLabel) protected String declineLabel;
    @InjectResource(R.string.eulaTitle) protected String eulaTitle;
    @InjectResource(R.string.app_name) protected String appName;

    public static final String EULA_KEY = "eula";

    @Inject protected IAlertBuilder alertBuilder;

    private ISharedPreferencesWrapper preferences;
    private IConfig config;
    private Handler handler;

    @Inject
    public EulaBuilder(Provider<Context> context, ISharedPreferencesWrapper preferencesWrapper, IConfig config) {
        this.preferences = preferencesWrapper;
        this.config = config;
    }

    private void displayModal() {
        // Display the accept / decline modal
        alertBuilder.SetTitle(eulaTitle);
        alertBuilder.SetMessage(eula);
        // Each button carries eulaHandler and its result code, so a tap arrives there as msg.what.
        alertBuilder.SetButtons(new AlertBuilderButton(acceptLabel, eulaHandler, IEulaBuilder.EULA_ACCEPT), new AlertBuilderButton(declineLabel, eulaHandler, IEulaBuilder.EULA_DENY));
        alertBuilder.ShowModal();
    }

    /**
     * @see IEulaBuilder#displayEula(Handler)
     */
    @Override
    public void displayEula(Handler handler) {
        this.handler = handler;

        // 0 is the default when nothing is stored, so a first run with config version 1 shows the
        // modal. Stored 3 against config 3 skips it.
        Long user_version = this.preferences.getLong(EULA_KEY, 0L);
        Long version = (long) config.getEulaVersion();

        if (user_version < version) {
            displayModal();
        }
        else {
            // Already accepted: the caller gets the same accept message it would get from the
            // modal.
            handler.sendEmptyMessage(IEulaBuilder.EULA_ACCEPT);
        }
    }

    /**
     * A Handler made with no Looper is bound to the thread that constructs this EulaBuilder.
     */
    public Handler eulaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive before displayEula has set the caller's Handler are dropped.
            if (handler != null) {
                switch (msg.what) {
                    case IEulaBuilder.EULA_ACCEPT:
                        // Save in preferences
                        preferences.putLong(EULA_KEY, (long) config.getEulaVersion());
                        preferences.commit();
                        handler.sendEmptyMessage(IEulaBuilder.EULA_ACCEPT);
                        break;

                    case IEulaBuilder.EULA_DENY:
                        // Declining stores nothing, so the modal appears again on the next
                        // displayEula.
                        handler.sendEmptyMessage(IEulaBuilder.EULA_DENY);
                        break;
                }
            }
        }
    };
}
