package com.calmeria.rd.kiosk.engine.netcore.vpn.model;

/**
 * One VPN server of the asset servers.json: the country and flag the list shows, and the OpenVPN
 * profile the engine connects with.
 */
public class Server {
    private String country;
    private int flag;
    private String ovpn;

    public Server(String country, int flag, String ovpn) {
        this.country = country;
        this.flag = flag;
        this.ovpn = ovpn;
    }

    public String getCountry() {
        return country;
    }

    public int getFlag() {
        return flag;
    }

    public String getOvpn() {
        return ovpn;
    }
}
