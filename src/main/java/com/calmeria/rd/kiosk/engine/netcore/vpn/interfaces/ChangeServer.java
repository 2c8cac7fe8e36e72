/*
 * Callback that receives a Server chosen as the new server.
 */
package com.calmeria.rd.kiosk.engine.netcore.vpn.interfaces;

import com.calmeria.rd.kiosk.engine.netcore.vpn.model.Server;

public interface ChangeServer {

    void newServer(Server server);
}
