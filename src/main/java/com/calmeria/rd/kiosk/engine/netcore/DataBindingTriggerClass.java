package com.calmeria.rd.kiosk.engine.netcore;

/**
 * A generated class to prevent trigger compile errors.
 * generated
 */
@androidx.annotation.Keep
@SuppressWarnings("unused")
public class DataBindingTriggerClass {
}
