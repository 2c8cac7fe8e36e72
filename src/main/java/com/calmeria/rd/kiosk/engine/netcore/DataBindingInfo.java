/*
 * Declares a public class with no fields, methods or constructors beyond the default.
 */
package com.calmeria.rd.kiosk.engine.netcore;

public class DataBindingInfo {
}
