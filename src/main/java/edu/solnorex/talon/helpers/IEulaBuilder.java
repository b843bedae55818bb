package edu.solnorex.talon.helpers;

import android.os.Handler;

public interface IEulaBuilder {
    /**
     * Message what codes sent to the handler given to displayEula.
     */
    public static final int EULA_ACCEPT = 9000;
    public static final int EULA_DENY = 9001;

    /**
     * Display the eula
     * @param handler The handler that receives the accept or decline message.
     */
    void displayEula(Handler handler);
}
