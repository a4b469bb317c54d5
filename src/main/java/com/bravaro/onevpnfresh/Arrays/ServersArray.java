/*
 * Holds the same 24 server values as the getter-based row class, but as public fields that are
 * read and written directly. Every field except psk starts as an empty string; psk starts null.
 */
package com.bravaro.onevpnfresh.Arrays;

public class ServersArray {

    public String sid ="";
    public String country = "";
    public String dns = "";
    public String enable = "";
    public String ikev2 = "";
    public String iso = "";
    public String l2tp = "";
    public String maintmode = "";
    public String openconnect = "";
    public String p2p = "";
    public String port = "";
    public String pptp = "";
    public String psk;
    public String security = "";
    public String tcp = "";
    public String sstp = "";
    public String udp = "";
    public String videostreaming = "";
    public String voip = "";
    public String flag = "";
    public String free = "";
    public String fav = "";
    public String connected = "";
    public String ping = "";


}
