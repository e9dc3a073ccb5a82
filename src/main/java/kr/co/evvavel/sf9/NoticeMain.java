/*
 * Holds one server notice entry, a country code and its text, as mainnotice builds them and
 * matches the code against the current language.
 */
package kr.co.evvavel.sf9;

public class NoticeMain {
    public String countrycode;
    public String noticetext;

    public String getCountrycode() {
        return countrycode;
    }

    public void setCountrycode(String countrycode) {
        this.countrycode = countrycode;
    }

    public String getNoticetext() {
        return noticetext;
    }

    public void setNoticetext(String noticetext) {
        this.noticetext = noticetext;
    }

}
