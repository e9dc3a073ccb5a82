/*
 * Holds the configuration delivered for the splash step as a plain mutable bean: an int error
 * code, a node name, several URL strings, version and notice data, notice status and text pairs,
 * and livestream settings. Two fields, app_version and app_main_notice, stay as raw org.json
 * JSONArray objects, and every other field is text with no parsing or checks. Each getter and
 * setter reads or writes its field directly, so null passes through unchanged and the arrays are
 * shared, not copied.
 */
package kr.co.evvavel.sf9.network;

import org.json.JSONArray;

/**
 * 스플레쉬 데이터 모델 클래스
 */
public class AppNetworkSplashLogoDataModel {

    // error code
    public int error_code;
    public String nodename ;
    /**
     * Plain URL text; nothing here checks its form, so an empty or malformed value reaches
     * whatever code opens it.
     */
    public String app_main_url;
    public String app_artist_url;
    public String app_sub1_url;
    public String app_sub2_url;
    public String app_intro_ver_url;
    public String app_concert_list_url;
    /**
     * Text, not a boolean, so any test of its value is a string comparison done by the code that
     * reads it; nothing here ties it to the app_version array.
     */
    public String app_version_control;
    /**
     * Kept as a raw JSONArray, so callers read its elements with the org.json get methods, which
     * throw JSONException when an index has no value.
     */
    public JSONArray  app_version;
    /**
     * Same raw JSONArray form as app_version; getApp_main_notice returns this very object, so
     * adding to it or removing from it changes it for every holder of this model.
     */
    public JSONArray app_main_notice;

    /**
     * Version kept as text; compared as plain strings, "10" sorts before "9", so readers need to
     * split or parse it before ordering versions.
     */
    public String app_android_version ;
    public String app_android_url_market ;
    /**
     * Each status is stored as text beside its matching text field, and nothing here relates the
     * two or limits which values they may hold.
     */
    public String app_notice_concert_status ;
    public String app_notice_concert_text ;
    public String app_notice_self_status ;
    public String app_notice_self_text ;
    public String app_image_concertlist_url;

    public String app_livestream_control ;
    /**
     * Held as text with no number parsing, so leading zeros or letters are kept exactly as given.
     */
    public String  app_livestream_concertid ;

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getNodename() {
        return nodename;
    }

    public void setNodename(String nodename) {
        this.nodename = nodename;
    }

    public String getApp_main_url() {
        return app_main_url;
    }

    public void setApp_main_url(String app_main_url) {
        this.app_main_url = app_main_url;
    }

    public String getApp_artist_url() {
        return app_artist_url;
    }

    public void setApp_artist_url(String app_artist_url) {
        this.app_artist_url = app_artist_url;
    }

    public String getApp_sub1_url() {
        return app_sub1_url;
    }

    public void setApp_sub1_url(String app_sub1_url) {
        this.app_sub1_url = app_sub1_url;
    }

    public String getApp_sub2_url() {
        return app_sub2_url;
    }

    public void setApp_sub2_url(String app_sub2_url) {
        this.app_sub2_url = app_sub2_url;
    }

    public String getApp_intro_ver_url() {
        return app_intro_ver_url;
    }

    public void setApp_intro_ver_url(String app_intro_ver_url) {
        this.app_intro_ver_url = app_intro_ver_url;
    }

    public String getApp_concert_list_url() {
        return app_concert_list_url;
    }

    public void setApp_concert_list_url(String app_concert_list_url) {
        this.app_concert_list_url = app_concert_list_url;
    }

    public String getApp_version_control() {
        return app_version_control;
    }

    public void setApp_version_control(String app_version_control) {
        this.app_version_control = app_version_control;
    }

    public JSONArray getApp_version() {
        return app_version;
    }

    public void setApp_version(JSONArray app_version) {
        this.app_version = app_version;
    }

    public JSONArray getApp_main_notice() {
        return app_main_notice;
    }

    public void setApp_main_notice(JSONArray app_main_notice) {
        this.app_main_notice = app_main_notice;
    }

    public String getApp_android_version() {
        return app_android_version;
    }

    public void setApp_android_version(String app_android_version) {
        this.app_android_version = app_android_version;
    }

    public String getApp_android_url_market() {
        return app_android_url_market;
    }

    public void setApp_android_url_market(String app_android_url_market) {
        this.app_android_url_market = app_android_url_market;
    }

    public String getApp_notice_concert_status() {
        return app_notice_concert_status;
    }

    public void setApp_notice_concert_status(String app_notice_concert_status) {
        this.app_notice_concert_status = app_notice_concert_status;
    }

    public String getApp_notice_concert_text() {
        return app_notice_concert_text;
    }

    public void setApp_notice_concert_text(String app_notice_concert_text) {
        this.app_notice_concert_text = app_notice_concert_text;
    }

    public String getApp_notice_self_status() {
        return app_notice_self_status;
    }

    public void setApp_notice_self_status(String app_notice_self_status) {
        this.app_notice_self_status = app_notice_self_status;
    }

    public String getApp_notice_self_text() {
        return app_notice_self_text;
    }

    public void setApp_notice_self_text(String app_notice_self_text) {
        this.app_notice_self_text = app_notice_self_text;
    }

    public String getApp_image_concertlist_url() {
        return app_image_concertlist_url;
    }

    public void setApp_image_concertlist_url(String app_image_concertlist_url) {
        this.app_image_concertlist_url = app_image_concertlist_url;
    }

    public String getApp_livestream_control() {
        return app_livestream_control;
    }

    public void setApp_livestream_control(String app_livestream_control) {
        this.app_livestream_control = app_livestream_control;
    }

    public String getApp_livestream_concertid() {
        return app_livestream_concertid;
    }

    public void setApp_livestream_concertid(String app_livestream_concertid) {
        this.app_livestream_concertid = app_livestream_concertid;
    }

    @Override
    public String toString() {
        // Joins every field in declaration order; text fields are wrapped in single quotes, while
        // the two JSONArray fields are printed bare through JSONArray.toString, which gives
        // compact JSON text, or null when the field is unset.
        return "AppNetworkSplashLogoDataModel{" +
                "error_code=" + error_code +
                ", nodename='" + nodename + '\'' +
                ", app_main_url='" + app_main_url + '\'' +
                ", app_artist_url='" + app_artist_url + '\'' +
                ", app_sub1_url='" + app_sub1_url + '\'' +
                ", app_sub2_url='" + app_sub2_url + '\'' +
                ", app_intro_ver_url='" + app_intro_ver_url + '\'' +
                ", app_concert_list_url='" + app_concert_list_url + '\'' +
                ", app_version_control='" + app_version_control + '\'' +
                ", app_version=" + app_version +
                ", app_main_notice=" + app_main_notice +
                ", app_android_version='" + app_android_version + '\'' +
                ", app_android_url_market='" + app_android_url_market + '\'' +
                ", app_notice_concert_status='" + app_notice_concert_status + '\'' +
                ", app_notice_concert_text='" + app_notice_concert_text + '\'' +
                ", app_notice_self_status='" + app_notice_self_status + '\'' +
                ", app_notice_self_text='" + app_notice_self_text + '\'' +
                ", app_image_concertlist_url='" + app_image_concertlist_url + '\'' +
                ", app_livestream_control='" + app_livestream_control + '\'' +
                ", app_livestream_concertid='" + app_livestream_concertid + '\'' +
                '}';
    }
} // ============ Class 끝=================
