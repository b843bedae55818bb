/*
 * Shows the licence agreement through the injected builder and waits for the user's choice as a
 * message on handler. Accepting opens the login screen with the caller's extras passed on; denying
 * just closes this screen. onCreate closes at once when the screen is brought to the front with
 * extras that lack credentials. onResume shows the agreement again on every resume.
 */
package edu.solnorex.talon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import edu.solnorex.talon.helpers.IConfig;
import com.telritia.ui.talon.helpers.IActivityStarter;
import edu.solnorex.talon.helpers.IIntentProxy;
import com.google.inject.Inject;

import edu.solnorex.talon.helpers.IEulaBuilder;

public class EulaActivity extends ActionBarActivity {

    @Inject
    protected IEulaBuilder eulaBuilder;
    @Inject
    protected IConfig config;
    @Inject
    protected IIntentProxy intentProxy;
    @Inject
    protected IActivityStarter activityStarter;

    /**
     * The builder posts EULA_ACCEPT or EULA_DENY here; other message codes are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // EULA accepted: continue to login
                case IEulaBuilder.EULA_ACCEPT: {
                    Intent loginIntent = getLoginIntent();
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activityStarter.startActivity(loginIntent);
                    // Zero resources turn off the transition animation before this screen
                    // finishes.
                    overridePendingTransition(0, 0);
                    finish();
                    break;
                }
                case IEulaBuilder.EULA_DENY: {
                    finish();
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Only the brought-to-front case is checked, and with null extras the screen still loads.
        if (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            if (intent.getExtras() != null) {
                String authorizationCredentials = intent.getExtras().getString("AuthorizationCredentials");
                if (authorizationCredentials == null) {
                    // brought to front without credentials: just close
                    finish();
                    return;
                }
            }
        }

        setContentView(R.layout.eula);
        trackClick("Interaction", "Launch", "", 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        eulaBuilder.displayEula(handler);
    }

    /**
     * Copies every extra of the launching intent, including the credentials checked in onCreate,
     * onto the login intent.
     */
    private Intent getLoginIntent() {
        Intent loginIntent = intentProxy.getIntent(LoginActivity.class);
        Intent callingIntent = getIntent();
        if (callingIntent != null && callingIntent.getExtras() != null) {
            loginIntent.putExtras(callingIntent.getExtras());
        }
        return loginIntent;
    }
}
