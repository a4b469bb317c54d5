/*
 * Holds one server row as 24 strings, one for each data column of the helper's server table, with
 * a getter and a setter for each. Nothing is parsed or checked here, so flags, ports, ping results
 * and connection times all stay as text. The helper's queries compare the flag columns to 1 or 0,
 * and they read ping as a number only when sorting. The constructor takes its arguments in the
 * same order as insertDataServer, so one argument list can feed both.
 */
package com.bravaro.onevpnfresh.Arrays;

public class ServerlistArray {
    /**
     * Kept as text. The helper matches it with server_id=? when it updates favourites or
     * connection times, so the value must equal the stored text exactly.
     */
    private String Server_id;
    private String Country;
    private String Dns;
    private String Enable;
    private String Ikev2;
    private String Iso;
    private String L2tp;
    /**
     * The helper's listing and favourite queries keep only rows whose maintmode is 0.
     */
    private String Maintmode;
    private String Openconnect;
    private String P2p;
    private String Port;
    private String Pptp;
    private String Psk;
    private String Security;
    private String Tcp;
    private String Sstp;
    private String Udp;
    private String Videostreaming;
    private String Voip;
    private String Flag;
    /**
     * The free-only queries add free=1 to their filters.
     */
    private String Free;
    /**
     * Favourite queries keep rows where fav is 1. updateFavOrNotServer always writes fav together
     * with flag.
     */
    private String Fav;
    /**
     * History queries skip any value containing "not connect". They sort the rest as text in
     * descending order and keep the top three.
     */
    private String Connected;
    /**
     * Ping-sorted queries drop "0" and any text containing "ping required". They then order the
     * remaining rows by the value cast to a number.
     */
    private String Ping;

    /**
     * Parameters follow the table's column order, not the field order above. Every argument is a
     * String, so swapping two neighbours still compiles but stores each value in the other's
     * field.
     */
    public  ServerlistArray(String server_id, String country, String dns, String port, String psk, String pptp, String l2tp, String tcp, String udp, String openconnect, String ikev2, String sstp, String p2p, String videostreaming, String security, String voip, String enable, String maintmode, String flag, String iso, String free, String fav, String connected, String ping){
       this.Server_id = server_id;
       this.Country = country;
       this.Dns = dns;
       this.Enable = enable;
       this.Ikev2 = ikev2;
       this.Iso = iso;
       this.L2tp = l2tp;
       this.Maintmode = maintmode;
       this.Openconnect = openconnect;
       this.P2p = p2p;
       this.Port = port;
       this.Pptp = pptp;
       this.Psk = psk;
       this.Security = security;
       this.Tcp = tcp;
       this.Sstp = sstp;
       this.Udp = udp;
       this.Videostreaming = videostreaming;
       this.Voip = voip;
       this.Flag = flag;
       this.Free = free;
       this.Fav = fav;
       this.Connected = connected;
       this.Ping = ping;
    }

    public String getServer_id() {
        return Server_id;
    }

    public void setServer_id(String server_id) {
        Server_id = server_id;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getDns() {
        return Dns;
    }

    public void setDns(String dns) {
        Dns = dns;
    }

    public String getEnable() {
        return Enable;
    }

    public void setEnable(String enable) {
        Enable = enable;
    }

    public String getIkev2() {
        return Ikev2;
    }

    public void setIkev2(String ikev2) {
        Ikev2 = ikev2;
    }

    public String getIso() {
        return Iso;
    }

    public void setIso(String iso) {
        Iso = iso;
    }

    public String getL2tp() {
        return L2tp;
    }

    public void setL2tp(String l2tp) {
        L2tp = l2tp;
    }

    public String getMaintmode() {
        return Maintmode;
    }

    public void setMaintmode(String maintmode) {
        Maintmode = maintmode;
    }

    public String getOpenconnect() {
        return Openconnect;
    }

    public void setOpenconnect(String openconnect) {
        Openconnect = openconnect;
    }

    public String getP2p() {
        return P2p;
    }

    public void setP2p(String p2p) {
        P2p = p2p;
    }

    public String getPort() {
        return Port;
    }

    public void setPort(String port) {
        Port = port;
    }

    public String getPptp() {
        return Pptp;
    }

    public void setPptp(String pptp) {
        Pptp = pptp;
    }

    public String getPsk() {
        return Psk;
    }

    public void setPsk(String psk) {
        Psk = psk;
    }

    public String getSecurity() {
        return Security;
    }

    public void setSecurity(String security) {
        Security = security;
    }

    public String getTcp() {
        return Tcp;
    }

    public void setTcp(String tcp) {
        Tcp = tcp;
    }

    public String getSstp() {
        return Sstp;
    }

    public void setSstp(String sstp) {
        Sstp = sstp;
    }

    public String getUdp() {
        return Udp;
    }

    public void setUdp(String udp) {
        Udp = udp;
    }

    public String getVideostreaming() {
        return Videostreaming;
    }

    public void setVideostreaming(String videostreaming) {
        Videostreaming = videostreaming;
    }

    public String getVoip() {
        return Voip;
    }

    public void setVoip(String voip) {
        Voip = voip;
    }

    public String getFree() {
        return Free;
    }

    public void setFree(String free) {
        Free = free;
    }

    public String getFlag() {
        return Flag;
    }

    public void setFlag(String flag) {
        Flag = flag;
    }

    public String getFav() {
        return Fav;
    }

    public void setFav(String fav) {
        Fav = fav;
    }

    public String getConnected() {
        return Connected;
    }

    public void setConnected(String connected) {
        Connected = connected;
    }

    public String getPing() {
        return Ping;
    }

    public void setPing(String ping) {
        Ping = ping;
    }
}
