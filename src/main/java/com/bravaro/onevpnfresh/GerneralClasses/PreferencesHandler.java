/*
 * Persists the app's VPN and account settings as strings in one private SharedPreferences file
 * named "Cas_vpn", with a getter and a setter for each key. The preferences object and its editor
 * live in static fields that the Context constructor fills, so that constructor has to run before
 * any getter or setter on any instance, including instances made with the no-argument constructor.
 * Flags are stored as the strings "true"/"false" (ping sorting uses "no") rather than as booleans,
 * and each getter supplies its own default when its key is absent. Every setter writes through the
 * shared editor with apply() and then commit().
 */
package com.bravaro.onevpnfresh.GerneralClasses;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHandler {
    /**
     * These strings are the key names written to disk. Changing one makes values saved under the
     * old name unreachable, and the matching getter then returns its default.
     */
    private static final String CURRENT_DATE = "current_date";
    private static final String APP_FIRST_TIME = "app_first_time";
    private static final String ISVPNCONNECTED = "isvpnconnected";
    private static final String UEMAIL = "uemail";
    private static final String UPWD = "upwd";
    private static final String ISAUTOCHECK = "isautocheck";
    private static final String CURRENT_PROTOCOL = "current_protocol";
    private static final String CURRENT_PURPOSE = "current_purpose";
    private static final String EVENT_RUN_AT_START = "event_run_at_start";
    private static final String EVENT_AUTO_CONNECT = "event_auto_connect";
    private static final String EVENT_KILL_SWITCH = "event_kill_switch";
    private static final String VPN_STATUS = "vpn_status";
    private static final String IS_REFRESH_SERVERLIST ="is_refresh_serverlist";
    /**
     * Unlike the keys above, these keys are public, so other code can use the same key names.
     */
    public static final String ACCOUNT_EXPIRE = "account_expire";
    public static final String ISPINGED = "ispinged";
    /**
     * The stored key is spelled differently from the constant name. Saved data is read under this
     * exact string.
     */
    public static final String IS_ADVANCE_OPTION_ON = "isadvanceotpon";
    public static final String BASEURL = "baseurl";
    public static final String SORTBYPING = "sortbyping";
    public static final String SERVER_ID = "server_id";
    public static final String COUNTRY = "country";
    public static final String PORT = "port";
    public static final String DNS = "dns";
    private static final String CURRENT_PURPOSE_SELECTED = "current_purpose_seleted";

    /**
     * Because this field is static, every instance uses the handle set by the most recent Context
     * constructor. It stays null until that constructor has run, and every getter dereferences it.
     */
    private static SharedPreferences pref;
    /**
     * A single editor serves every setter on every instance. A put staged through one instance is
     * written by whichever instance next calls apply or commit.
     */
    private static SharedPreferences.Editor editor;

    /**
     * This constructor leaves pref and editor as they are. Instances made here work only after an
     * earlier PreferencesHandler(Context) call in the same process.
     */
    public PreferencesHandler() {
    }

    /**
     * Every instance built this way reopens the same private "Cas_vpn" file and replaces the
     * shared static pref and editor.
     */
    public PreferencesHandler(Context context) {

        // getSharedPreferences hands back the same cached object for the same file name within a
        // process, so repeated construction sees the same values.
        pref = context.getSharedPreferences("Cas_vpn", Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public String getCountry() {
        // Returns "" when no country has been saved, which callers cannot tell apart from a saved
        // empty string.
        return pref.getString(COUNTRY,"");
    }

    public void setCountry(String country) {
        // In this and every other setter, passing null to putString removes the key. The next get
        // then returns the getter's default, "" here.
        editor.putString(COUNTRY, country);
        // apply() updates the in-memory values at once and queues the disk write. The commit()
        // that follows then writes synchronously on the calling thread, and its boolean result is
        // discarded.
        editor.apply();
        editor.commit();
    }
    public String getPort() {
        return pref.getString(PORT,"");
    }

    public void setPort(String port) {
        editor.putString(PORT, port);
        editor.apply();
        editor.commit();
    }

    public String getDns() {
        return pref.getString(DNS,"");
    }

    public void setDns(String dns) {
        editor.putString(DNS, dns);
        editor.apply();
        editor.commit();
    }

    public String getIsRefreshServerlist(){
        // Defaults to "false" when unset. The stored value is whatever string the caller passed
        // and is not checked against "true" or "false".
        return pref.getString(IS_REFRESH_SERVERLIST,"false");
    }
    public void setIsRefreshServerlist(String isRefreshServerlist){
        editor.putString(IS_REFRESH_SERVERLIST,isRefreshServerlist);
        editor.apply();
        editor.commit();
    }
    public String getAppFirstTime() {
        // Defaults to "true", so a fresh install reads as a first run until setAppFirstTime stores
        // another value.
        return pref.getString(APP_FIRST_TIME,"true");
    }

    public void setAppFirstTime(String appFirstTime) {
        editor.putString(APP_FIRST_TIME, appFirstTime);
        editor.apply();
        editor.commit();
    }
    public String getIsvpnconnected() {
        return pref.getString(ISVPNCONNECTED,"false");
    }

    public void setIsvpnconnected(String isvpnconnected) {
        editor.putString(ISVPNCONNECTED,isvpnconnected);
        editor.apply();
        editor.commit();
    }

    public String getUemail() {
        return pref.getString(UEMAIL,"");
    }

    public void setUemail(String uemail) {
        editor.putString(UEMAIL, uemail);
        editor.apply();
        editor.commit();
    }

    public String getUpwd() {
        return pref.getString(UPWD,"");
    }

    public void setUpwd(String upwd) {
        editor.putString(UPWD, upwd);
        editor.apply();
        editor.commit();
    }

    public String getIsautocheck() {
        return pref.getString(ISAUTOCHECK,"false");
    }

    public void setIsautocheck(String isautocheck) {
        editor.putString(ISAUTOCHECK, isautocheck);
        editor.apply();
        editor.commit();
    }

    public String getCurrentProtocol() {
        // An unset protocol reads as "udp".
        return pref.getString(CURRENT_PROTOCOL,"udp");
    }

    public void setCurrentProtocol(String currentProtocol) {
        editor.putString(CURRENT_PROTOCOL, currentProtocol);
        editor.apply();
        editor.commit();
    }

    public String getCurrentPurpose() {
        // An unset purpose reads as "videostreaming", which is separate from the "All" default of
        // the selected purpose below.
        return pref.getString(CURRENT_PURPOSE,"videostreaming");
    }
    public void setCurrentPurpose(String currentPurpose) {
        editor.putString(CURRENT_PURPOSE, currentPurpose);
        editor.apply();
        editor.commit();
    }
    public String getCurrentPurposeSelected() {
        return pref.getString(CURRENT_PURPOSE_SELECTED,"All");
    }

    public void setCurrentPurposeSelected(String currentPurposeSelected) {
        editor.putString(CURRENT_PURPOSE_SELECTED, currentPurposeSelected);
        editor.apply();
        editor.commit();
    }

    public String getEventRunAtStart() {
        return pref.getString(EVENT_RUN_AT_START,"false");
    }

    public void setEventRunAtStart(String eventRunAtStart) {
        editor.putString(EVENT_RUN_AT_START, eventRunAtStart);
        editor.apply();
        editor.commit();
    }

    public String getEventAutoConnect() {
        return pref.getString(EVENT_AUTO_CONNECT,"false");
    }

    public void setEventAutoConnect(String eventAutoConnect) {
        editor.putString(EVENT_AUTO_CONNECT,eventAutoConnect);
        editor.apply();
        editor.commit();
    }

    public String getEventKillSwitch() {
        return pref.getString(EVENT_KILL_SWITCH,"false");
    }

    public void setEventKillSwitch(String eventKillSwitch) {
        editor.putString(EVENT_KILL_SWITCH,eventKillSwitch);
        editor.apply();
        editor.commit();
    }

    public String getVpnStatus() {
        return pref.getString(VPN_STATUS,"");
    }

    public void setVpnStatus(String vpnStatus) {
        editor.putString(VPN_STATUS,vpnStatus);
        editor.apply();
        editor.commit();
    }

    public String getCurrentDate() {
        return pref.getString(CURRENT_DATE,"");
    }

    public void setCurrentDate(String currentDate) {
        editor.putString(CURRENT_DATE , currentDate);
        editor.apply();
        editor.commit();
    }
    public String getAccountExpire() {
        // Despite the name, an absent value reads as the string "false", not as a date.
        return pref.getString(ACCOUNT_EXPIRE,"false");
    }

    public void setAccountExpire(String account_expire) {
        editor.putString(ACCOUNT_EXPIRE , account_expire);
        editor.apply();
        editor.commit();
    }
    public String getIspinged() {
        return pref.getString(ISPINGED,"false");
    }

    public void setIspinged(String ispinged) {
        editor.putString(ISPINGED , ispinged);
        editor.apply();
        editor.commit();
    }

    public String getIsAdvanceOptionOn() {
        return pref.getString(IS_ADVANCE_OPTION_ON,"false");
    }

    public void setIsAdvanceOptionOn(String isAdvanceOptionOn) {
        editor.putString(IS_ADVANCE_OPTION_ON , isAdvanceOptionOn);
        editor.apply();
        editor.commit();
    }
    public String getBaseUrl() {
        return pref.getString(BASEURL,"");
    }

    public void setBaseurl(String baseurl) {
        editor.putString(BASEURL , baseurl);
        editor.apply();
        editor.commit();
    }
    public String getSortbyping() {
        // This flag defaults to "no" rather than "false", so comparing it with "false" does not
        // match the unset state.
        return pref.getString(SORTBYPING,"no");
    }

    public void setSortbyping(String sortByPing) {
        editor.putString(SORTBYPING , sortByPing);
        editor.apply();
        editor.commit();
    }
    public String getServerId() {
        // Before any id is saved this reads as "1". The id is stored as a string, so numeric use
        // requires the caller to parse it.
        return pref.getString(SERVER_ID , "1");
    }

    public void setServerId(String serverId) {
        editor.putString(SERVER_ID , serverId);
        editor.apply();
        editor.commit();
    }
}
