/*
 * Holds one concert's data as a plain mutable bean: an int error code plus text fields for its
 * identity, artist, device, name, date, time, place, country code, seat-data flags, the QR flag, a
 * picker URL and two poster URLs. Every field is public and also has a getter and setter that read
 * or write it directly, with no checks or conversion, so a null goes in and comes out unchanged.
 * The input-type screen reads a concert item through GlobalData using getters with these same
 * names.
 */
package kr.co.evvavel.sf9.network;

/**
 * 콘서트 데이터 모델 클래스
 */
public class AppNetworkConcertItemDataModel {

    // error code
    public int error_code;
    public String nodename;
    /**
     * Kept as text; the input-type screen appends it after "ci=" in the seat-data query without
     * encoding it, so characters such as & or = in it would change that query.
     */
    public String concert_id ;
    public String concert_artist;
    public String concert_device ;
    public String concert_name ;
    /**
     * The input-type screen cuts this at characters 0-3, 5-6 and 8-9 and parses each part as an
     * int, so a value shaped like YYYY-MM-DD gives year, month and day. A string shorter than 10
     * characters throws StringIndexOutOfBoundsException, and non-digits in those places throw
     * NumberFormatException.
     */
    public String concert_date ;
    public String concert_time ;
    public String concert_location;
    public String concert_countrycode ;

    public String seatdata_existence ;
    public String seatdata_existencedate ;
    /**
     * Text, not a boolean: the input-type screen shows its QR button only when this equals "true"
     * exactly, so "True" or "1" leave the button hidden, and a null value throws at that equals
     * call.
     */
    public String inputtype_qr ;
    public String picker_url;
    /**
     * The input-type screen loads this into its background poster with Glide and also saves it in
     * preferences under the key "imgUrl".
     */
    public String app_image_poster1_url;
    public String app_image_poster2_url;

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

    public String getConcert_id() {
        return concert_id;
    }

    public void setConcert_id(String concert_id) {
        this.concert_id = concert_id;
    }

    public String getConcert_artist() {
        return concert_artist;
    }

    public void setConcert_artist(String concert_artist) {
        this.concert_artist = concert_artist;
    }

    public String getConcert_device() {
        return concert_device;
    }

    public void setConcert_device(String concert_device) {
        this.concert_device = concert_device;
    }

    public String getConcert_name() {
        return concert_name;
    }

    public void setConcert_name(String concert_name) {
        this.concert_name = concert_name;
    }

    public String getConcert_date() {
        return concert_date;
    }

    public void setConcert_date(String concert_date) {
        this.concert_date = concert_date;
    }

    public String getConcert_time() {
        return concert_time;
    }

    public void setConcert_time(String concert_time) {
        this.concert_time = concert_time;
    }

    public String getConcert_location() {
        return concert_location;
    }

    public void setConcert_location(String concert_location) {
        this.concert_location = concert_location;
    }

    public String getConcert_countrycode() {
        return concert_countrycode;
    }

    public void setConcert_countrycode(String concert_countrycode) {
        this.concert_countrycode = concert_countrycode;
    }

    public String getSeatdata_existence() {
        return seatdata_existence;
    }

    public void setSeatdata_existence(String seatdata_existence) {
        this.seatdata_existence = seatdata_existence;
    }

    public String getSeatdata_existencedate() {
        return seatdata_existencedate;
    }

    public void setSeatdata_existencedate(String seatdata_existencedate) {
        this.seatdata_existencedate = seatdata_existencedate;
    }

    public String getInputtype_qr() {
        return inputtype_qr;
    }

    public void setInputtype_qr(String inputtype_qr) {
        this.inputtype_qr = inputtype_qr;
    }

    public String getPicker_url() {
        return picker_url;
    }

    public void setPicker_url(String picker_url) {
        this.picker_url = picker_url;
    }

    public String getApp_image_poster1_url() {
        return app_image_poster1_url;
    }

    public void setApp_image_poster1_url(String app_image_poster1_url) {
        this.app_image_poster1_url = app_image_poster1_url;
    }

    public String getApp_image_poster2_url() {
        return app_image_poster2_url;
    }

    public void setApp_image_poster2_url(String app_image_poster2_url) {
        this.app_image_poster2_url = app_image_poster2_url;
    }

    /**
     * Joins every field in declaration order; error_code is printed bare and each text field is
     * printed inside single quotes, so a null field shows as 'null'.
     */
    @Override
    public String toString() {
        return "AppNetworkConcertItemDataModel{" +
                "error_code=" + error_code +
                ", nodename='" + nodename + '\'' +
                ", concert_id='" + concert_id + '\'' +
                ", concert_artist='" + concert_artist + '\'' +
                ", concert_device='" + concert_device + '\'' +
                ", concert_name='" + concert_name + '\'' +
                ", concert_date='" + concert_date + '\'' +
                ", concert_time='" + concert_time + '\'' +
                ", concert_location='" + concert_location + '\'' +
                ", concert_countrycode='" + concert_countrycode + '\'' +
                ", seatdata_existence='" + seatdata_existence + '\'' +
                ", seatdata_existencedate='" + seatdata_existencedate + '\'' +
                ", inputtype_qr='" + inputtype_qr + '\'' +
                ", picker_url='" + picker_url + '\'' +
                ", app_image_poster1_url='" + app_image_poster1_url + '\'' +
                ", app_image_poster2_url='" + app_image_poster2_url + '\'' +
                '}';
    }
} // ============ Class 끝 =================
