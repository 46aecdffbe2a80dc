/*
 * Builds every endpoint from a backend base address, which the "dormevan.backend" system property
 * can override. Each endpoint constant is the shared API path plus a fixed name. All values are
 * fixed when the class loads, so setting the property later has no effect.
 */
package com.dormevan;

public class URLS {
    // the backend's address (scheme, host, port) and the payment gateway's: settings read once
    public static final String BASE = System.getProperty("dormevan.backend", "https://app-backend.example");
    public static final String GATEWAY = System.getProperty("dormevan.gateway", "https://pg.myongo.co.in:8000");
    /**
     * The trailing slash lets each endpoint append a bare name, such as API + "login".
     */
    static final String API = BASE + "/recharge/App_json/";

    /**
     * CircleSelectionActivity loads circles from this endpoint by sending a "type" form field.
     */
    public static final String Recharge = API + "operators";
    public static final String Rechargeurl = API + "recharge";
    public static final String Rechargeurl_Elect = API + "electricity";
    public static final String UpdateCoinBalance = API + "redeem";
    public static final String forgotpassword = API + "forgotpassword";
    public static final String ref_his = API + "ref_his";
    public static final String registration = API + "registration";
    public static final String registrationV = API + "registrationV";
    public static final String sendsms = API + "sendsms";
    public static final String total_biocoin = API + "total_biocoin";
    public static final String update_app_profile = API + "update_app_profile";
    public static final String view_app_profile = API + "view_app_profile";
    public static final String login = API + "login";
    public static final String buy_coins = API + "buy_coins";
    public static final String register_token = API + "register_token";
}
