/*
 * Callback told the position of a navigation item that was clicked.
 */
package com.calmeria.rd.kiosk.engine.netcore.vpn.interfaces;

public interface NavItemClickListener {

    void clickedItem(int position);
}
