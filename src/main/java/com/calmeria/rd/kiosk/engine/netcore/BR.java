package com.calmeria.rd.kiosk.engine.netcore;

/**
 * A generated class to help track the names & ids of properties used with data binding.
 * generated
 * @hide
 */
@androidx.annotation.Keep
@SuppressWarnings("unused")
public class BR {
    /**
     * Property id 0 is the data binding id meaning all properties.
     */
    public static final int _all = 0;
}
