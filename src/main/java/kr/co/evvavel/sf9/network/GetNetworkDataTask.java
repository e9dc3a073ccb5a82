/*
 * Fetches JSON over HTTP GET off the UI thread for one of five screens and turns it into a list of
 * data models for the screen that started it. A constructor records the screen, the URL and a node
 * name. onPreExecute prepares a progress dialog, doInBackground downloads the body, and the node
 * name picks which json_ method parses it into the matching list field. Errors come back inside
 * the list rather than as exceptions: the list then holds a model whose error code says what
 * failed. onPostExecute dismisses the dialog and passes the list to the screen's callBackData,
 * while the picker and seat paths also write state into the shared GlobalData singleton.
 */
package kr.co.evvavel.sf9.network;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import kr.co.evvavel.sf9.R;
import kr.co.evvavel.sf9.SplashLogoActivity;
import kr.co.evvavel.sf9.TicketCheckActivity;
import kr.co.evvavel.sf9.concert.ConcertItemListActivity;
import kr.co.evvavel.sf9.global.GlobalData;
import kr.co.evvavel.sf9.inputtype.InputManualActivity;
import kr.co.evvavel.sf9.inputtype.SelectInputTypeActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result type is a raw ArrayList whose element type depends on nodename: splash, concert,
 * picker or seat models. Callers therefore have to know which node they asked for before casting.
 * doInBackground reads its URL from url_link and does not use the String arguments passed to
 * execute.
 */
public class GetNetworkDataTask extends AsyncTask<String, String, ArrayList> {
    /**
     * Created in onPreExecute for every screen but shown for only one of them. Every later dismiss
     * first checks isShowing, so the dismiss paths do nothing for a dialog that was never shown.
     */
    public ProgressDialog pDialog;
    public String TAG = GetNetworkDataTask.class.getSimpleName();
    /**
     * Assigned in the first try block of doInBackground and disconnected in the finally block of
     * the second. It is set by the time the second block runs, because every failure in the setup
     * block returns early.
     */
    public HttpURLConnection conn;
    /**
     * Shared singleton. The PickerInfo and seatdata paths write a network switch and seat data
     * into it, so those values outlive this task.
     */
    public GlobalData globalData = GlobalData.getInstance();
    /**
     * One result list per node name. Only the list matching nodename is filled and returned.
     * Because an AsyncTask instance can be executed only once, each list starts empty for its
     * fetch.
     */
    public ArrayList<AppNetworkPickerDataModel> appNetworkPickerDataModelArrayList = new ArrayList<>();
    public ArrayList<AppNetworkSplashLogoDataModel> appNetworkSplashLogoDataModelArrayList = new ArrayList<>();
    public ArrayList<AppNetworkConcertItemDataModel> appNetworkConcertItemDataModelArrayList = new ArrayList<>();
    public ArrayList<AppNetworkSeatDataModel> appNetworkSeatDataModelArrayList = new ArrayList<>();

    /**
     * Only the field for the screen passed to the constructor is set. activity_who records which
     * one, and onPreExecute and onPostExecute use it to choose the dialog context and the callback
     * target.
     */
    public InputManualActivity inputManualActivity;
    public ConcertItemListActivity concertItemListActivity;
    public SplashLogoActivity splashLogoActivity;
    public SelectInputTypeActivity selectInputTypeActivity;
    public TicketCheckActivity ticketCheckActivity;
    /**
     * 1 is manual input, 2 the concert list, 3 the splash logo, 4 input type selection and 5
     * ticket check. Every constructor overwrites the default 0, so no branch in this class handles
     * 0.
     */
    public int activity_who = 0;

    /**
     * Both timeouts are in milliseconds: 25 s to wait for data once connected and 30 s to
     * establish the connection. Hitting either one raises SocketTimeoutException, which
     * doInBackground turns into error code 3.
     */
    public static final int READ_TIMEOUT = 25000;
    public static final int CONNECTION_TIMEOUT = 30000;
    public ArrayList<HashMap<String, String>> contactList;
    public URL url = null;
    public String url_link;
    /**
     * Selects the parser in doInBackground and is also the JSON key read by json_concert,
     * json_pickerinfo and json_seatdata. The match is case-sensitive, and only "intro", "concert",
     * "PickerInfo" and "seatdata" are handled; any other value makes doInBackground return null.
     */
    public String nodename;

    /**
     * Constructor for the manual input screen. url must be non-null, because it is logged through
     * toString before anything else is stored.
     */
    public GetNetworkDataTask(InputManualActivity activity, String url, String nodename) {
        inputManualActivity = activity;
        url_link = url;
        Log.d("url_link", url_link.toString());
        this.nodename = nodename;
        contactList = new ArrayList<>();
        activity_who = 1;
    }

    /**
     * Matches the other constructors apart from the screen it targets and the activity_who value
     * it sets; unlike the manual input and splash constructors, it does not log the URL.
     */
    public GetNetworkDataTask(ConcertItemListActivity activity, String url, String nodename) {
        concertItemListActivity = activity;
        url_link = url;
        this.nodename = nodename;
        activity_who = 2;
    }

    public GetNetworkDataTask(SplashLogoActivity activity, String url, String nodename) {
        splashLogoActivity = activity;
        url_link = url;
        Log.d("url_link", url_link.toString());
        this.nodename = nodename;
        activity_who = 3;
    }

    public GetNetworkDataTask(SelectInputTypeActivity activity, String url, String nodename) {
        selectInputTypeActivity = activity;
        url_link = url;
        this.nodename = nodename;
        activity_who = 4;
    }

    public GetNetworkDataTask(TicketCheckActivity activity, String url, String nodename) {
        ticketCheckActivity = activity;
        url_link = url;
        this.nodename = nodename;
        activity_who = 5;
    }

    /**
     * Runs on a worker thread. It connects, reads the whole body into one string and records an
     * outcome code, then picks the model list by nodename in the finally block. On code 0 the
     * matching json_ parser fills the list. On any other code the list gets one otherwise blank
     * model carrying that code. The parsers use code 5 for bad JSON, so callers receive error
     * codes 1 to 5.
     */
    @Override
    public ArrayList doInBackground(String... params) {

        String result = "";

        // Blank models used only to carry a network error code. Successful parses build their own
        // models inside the json_ methods.
        AppNetworkPickerDataModel appNetworkPickerDataModel = new AppNetworkPickerDataModel();
        AppNetworkSplashLogoDataModel appNetworkSplashLogoDataModel = new AppNetworkSplashLogoDataModel();
        AppNetworkConcertItemDataModel appNetworkConcertItemDataModel = new AppNetworkConcertItemDataModel();
        AppNetworkSeatDataModel appNetworkSeatDataModel = new AppNetworkSeatDataModel();

        // Stays 0 only when the server answered 200 and the body was read without an exception.
        int result_code = 0;
        try {

            // new URL throws MalformedURLException for a missing or unknown protocol. The catch
            // below turns that into a null result.
            url = new URL(url_link);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setRequestMethod("GET");
            // No request body is sent. openConnection does not contact the server yet; the request
            // first goes out at getResponseCode below, so network failures land in the second try
            // block.
            conn.setDoOutput(false);

        } catch (MalformedURLException e) {
            // Setup failures return null, which onPostExecute drops after dismissing the dialog,
            // so the calling activity gets no callback.
            e.printStackTrace();
            return null;
        } catch (ProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        try {

            // A status such as 404 or 500 skips the read and sets code 1. That code reaches the
            // callback as a model with error code 1.
            int response_code = conn.getResponseCode();

            if (response_code == HttpURLConnection.HTTP_OK) {

                // Read data from response.
                InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                String line = null;

                BufferedReader reader = null;

                reader = new BufferedReader(isr);
                StringBuilder stringBuilder = new StringBuilder();

                // readLine strips line terminators and the lines are appended with nothing between
                // them. For example, the lines "{" and "}" become "{}", which still parses because
                // line breaks between JSON tokens are only whitespace.
                while ((line = reader.readLine()) != null) {

                    stringBuilder.append(line);

                }
                // An empty body leaves result as an empty string. new JSONObject("") then throws,
                // so the parser records error code 5 rather than a network code.
                result = stringBuilder.toString();
            } else {
                result_code = 1;

            }

        } catch (UnknownHostException e) {
            // Failure to resolve the host name gives code 2.
            result_code = 2;
        } catch (SocketTimeoutException e) {
            result_code = 3;
        } catch (Exception e) {
            e.printStackTrace();
            result_code = 4;
            Log.d("http_okhttperro", "2:" + e);
        } finally {

            // Runs on every path through the second try block, so the connection is released
            // whether the read succeeded or failed.
            conn.disconnect();

            // Error codes: 1 = non-OK response, 2 = unknown host, 3 = timeout, 4 = other failure
            switch (nodename) {
                case "intro":
                    if (result_code == 0) {
                        // json_intro always appends exactly one model: either the parsed one or
                        // one carrying error code 5. The returned list therefore has one element
                        // on this path.
                        json_intro(result);
                        return appNetworkSplashLogoDataModelArrayList;
                    } else if (result_code == 2) {
                        appNetworkSplashLogoDataModel.setError_code(2);
                        appNetworkSplashLogoDataModelArrayList.add(appNetworkSplashLogoDataModel);
                        return appNetworkSplashLogoDataModelArrayList;
                    } else if (result_code == 3) {
                        appNetworkSplashLogoDataModel.setError_code(3);
                        appNetworkSplashLogoDataModelArrayList.add(appNetworkSplashLogoDataModel);
                        return appNetworkSplashLogoDataModelArrayList;
                    } else if (result_code == 4) {
                        appNetworkSplashLogoDataModel.setError_code(4);
                        appNetworkSplashLogoDataModelArrayList.add(appNetworkSplashLogoDataModel);
                        return appNetworkSplashLogoDataModelArrayList;
                    } else {
                        appNetworkSplashLogoDataModel.setError_code(result_code);
                        appNetworkSplashLogoDataModelArrayList.add(appNetworkSplashLogoDataModel);
                        return appNetworkSplashLogoDataModelArrayList;
                    }
                case "concert":
                    if (result_code == 0) {
                        // json_concert adds one model per array element. An empty array leaves the
                        // list empty, and onPostExecute then gives no callback at all.
                        json_concert(result);
                        return appNetworkConcertItemDataModelArrayList;
                    } else if (result_code == 2) {
                        appNetworkConcertItemDataModel.setError_code(2);
                        appNetworkConcertItemDataModelArrayList.add(appNetworkConcertItemDataModel);
                        return appNetworkConcertItemDataModelArrayList;
                    } else if (result_code == 3) {
                        appNetworkConcertItemDataModel.setError_code(3);
                        appNetworkConcertItemDataModelArrayList.add(appNetworkConcertItemDataModel);
                        return appNetworkConcertItemDataModelArrayList;
                    } else if (result_code == 4) {
                        appNetworkConcertItemDataModel.setError_code(4);
                        appNetworkConcertItemDataModelArrayList.add(appNetworkConcertItemDataModel);
                        return appNetworkConcertItemDataModelArrayList;
                    } else {
                        appNetworkConcertItemDataModel.setError_code(result_code);
                        appNetworkConcertItemDataModelArrayList.add(appNetworkConcertItemDataModel);
                        return appNetworkConcertItemDataModelArrayList;
                    }
                case "PickerInfo":
                    if (result_code == 0) {
                        // The switch is set before parsing, so it holds the picker value even if
                        // the body then fails to parse.
                        globalData.setNetworkswitch(globalData.NETWORKSWITCH_PICKERDATA);
                        json_pickerinfo(result);
                        return appNetworkPickerDataModelArrayList;
                    } else if (result_code == 2) {
                        appNetworkPickerDataModel.setError_code(2);
                        appNetworkPickerDataModelArrayList.add(appNetworkPickerDataModel);
                        return appNetworkPickerDataModelArrayList;
                    } else if (result_code == 3) {
                        appNetworkPickerDataModel.setError_code(3);
                        appNetworkPickerDataModelArrayList.add(appNetworkPickerDataModel);
                        return appNetworkPickerDataModelArrayList;
                    } else if (result_code == 4) {
                        appNetworkPickerDataModel.setError_code(4);
                        appNetworkPickerDataModelArrayList.add(appNetworkPickerDataModel);
                        return appNetworkPickerDataModelArrayList;
                    } else {
                        appNetworkPickerDataModel.setError_code(result_code);
                        appNetworkPickerDataModelArrayList.add(appNetworkPickerDataModel);
                        return appNetworkPickerDataModelArrayList;
                    }
                case "seatdata":
                    if (result_code == 0) {
                        // As in the picker case, the seat switch is set before parsing and stays
                        // set when parsing fails.
                        globalData.setNetworkswitch(globalData.NETWORKSWITCH_SEATDATA);
                        json_seatdata(result);
                        return appNetworkSeatDataModelArrayList;
                    } else if (result_code == 2) {
                        appNetworkSeatDataModel.setError_code(2);
                        appNetworkSeatDataModelArrayList.add(appNetworkSeatDataModel);
                        return appNetworkSeatDataModelArrayList;
                    } else if (result_code == 3) {
                        appNetworkSeatDataModel.setError_code(3);
                        appNetworkSeatDataModelArrayList.add(appNetworkSeatDataModel);
                        return appNetworkSeatDataModelArrayList;
                    } else if (result_code == 4) {
                        appNetworkSeatDataModel.setError_code(4);
                        appNetworkSeatDataModelArrayList.add(appNetworkSeatDataModel);
                        return appNetworkSeatDataModelArrayList;
                    } else {
                        appNetworkSeatDataModel.setError_code(result_code);
                        appNetworkSeatDataModelArrayList.add(appNetworkSeatDataModel);
                        return appNetworkSeatDataModelArrayList;
                    }
            }
        }
        // Reached only when nodename matches none of the four cases. onPostExecute then just
        // dismisses the dialog and calls nothing.
        return null;
    }

    /**
     * Runs on the UI thread before doInBackground. Every branch uses the same title and loading
     * text, and setCancelable(false) keeps the back key from closing the dialog. A shown dialog
     * stays up until one of the dismiss calls in this class runs.
     */
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Prepare the progress dialog; it is only shown for manual input
        if (activity_who == 1) {

            pDialog = new ProgressDialog(inputManualActivity);
            pDialog.setCancelable(false);
            pDialog.setTitle(inputManualActivity.getResources().getString(R.string.gndt_dialog_info_title));
            pDialog.setMessage(inputManualActivity.getResources().getString(R.string.gndt_dialog_info_loading));
            pDialog.show();

        } else if (activity_who == 2) {
            // This dialog is built but not shown, so the dismiss calls for this screen find
            // isShowing false and skip it. The same holds for screens 3 to 5.
            pDialog = new ProgressDialog(concertItemListActivity);
            pDialog.setCancelable(false);
            pDialog.setTitle(concertItemListActivity.getResources().getString(R.string.gndt_dialog_info_title));
            pDialog.setMessage(concertItemListActivity.getResources().getString(R.string.gndt_dialog_info_loading));
        } else if (activity_who == 3) {
            pDialog = new ProgressDialog(splashLogoActivity);
            pDialog.setCancelable(false);
            pDialog.setTitle(splashLogoActivity.getResources().getString(R.string.gndt_dialog_info_title));
            pDialog.setMessage(splashLogoActivity.getResources().getString(R.string.gndt_dialog_info_loading));
        } else if (activity_who == 4) {
            pDialog = new ProgressDialog(selectInputTypeActivity);
            pDialog.setCancelable(false);
            pDialog.setTitle(selectInputTypeActivity.getResources().getString(R.string.gndt_dialog_info_title));
            pDialog.setMessage(selectInputTypeActivity.getResources().getString(R.string.gndt_dialog_info_loading));
        } else if (activity_who == 5) {
            pDialog = new ProgressDialog(ticketCheckActivity);
            pDialog.setCancelable(false);
            pDialog.setTitle(ticketCheckActivity.getResources().getString(R.string.gndt_dialog_info_title));
            pDialog.setMessage(ticketCheckActivity.getResources().getString(R.string.gndt_dialog_info_loading));
        }
    }

    /**
     * Runs on the UI thread with the list from doInBackground. A null or empty list only dismisses
     * the dialog, with no callback. Otherwise the dialog is dismissed and the list goes to the
     * activity chosen by activity_who.
     */
    @Override
    public void onPostExecute(ArrayList result) {
        if (result == null || result.isEmpty()) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } else {
            if (activity_who == 1) {

                // The dismiss is skipped while the screen is finishing, but callBackData is still
                // called. The callback therefore runs even for a finishing screen.
                if (!inputManualActivity.isFinishing()) {
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                }
                // The list may be a single error-carrier model, and callBackData can tell it apart
                // from real data only by that model's error code.
                inputManualActivity.callBackData(result);

            } else if (activity_who == 2) {

                if (!concertItemListActivity.isFinishing()) {
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                }
                concertItemListActivity.callBackData(result);

            } else if (activity_who == 3) {

                if (!splashLogoActivity.isFinishing()) {
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                }
                splashLogoActivity.callBackData(result);

            } else if (activity_who == 4) {

                if (!selectInputTypeActivity.isFinishing()) {
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                }
                selectInputTypeActivity.callBackData(result);

            } else if (activity_who == 5) {

                if (!ticketCheckActivity.isFinishing()) {
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                }
                ticketCheckActivity.callBackData(result);

            }

        }
    }


    /**
     * Parses the object under the "intro" key into one splash model. Every field except
     * app_main_notice is read with getString or getJSONArray, which throw when a key is missing. A
     * throw discards everything read so far, and a model carrying only error code 5 is added
     * instead.
     */
    public void json_intro(String result) {
        AppNetworkSplashLogoDataModel appNetworkSplashLogoDataModel = new AppNetworkSplashLogoDataModel();

        // result cannot be null on the path from doInBackground, because that method starts the
        // body as an empty string and passes it on.
        if (result != null) {
            try {
                JSONObject jsonObj = new JSONObject(result);

                JSONObject intro = jsonObj.getJSONObject("intro");

                String app_main_url = intro.getString("app_main_url");
                String app_artist_url = intro.getString("app_artist_url");
                String app_sub1_url = intro.getString("app_sub1_url");
                String app_sub2_url = intro.getString("app_sub2_url");
                String app_concert_list_url = intro.getString("app_concert_list_url");
                String app_intro_ver_url = intro.getString("app_intro_ver_url");
                String app_version_control = intro.getString("app_version_control");
                // app_version is kept as a JSONArray rather than a string. getJSONArray throws if
                // the value is not an array, which also ends in error code 5.
                JSONArray app_version = intro.getJSONArray("app_version");
                String app_android_version = intro.getString("app_android_version");
                String app_android_url_market = intro.getString("app_android_url_market");
                String app_notice_concert_status = intro.getString("app_notice_concert_status");
                String app_notice_concert_text = intro.getString("app_notice_concert_text");
                String app_notice_self_status = intro.getString("app_notice_self_status");
                String app_notice_self_text = intro.getString("app_notice_self_text");
                String app_image_concertlist_url = intro.getString("app_image_concertlist_url");
                String app_livestream_control = intro.getString("app_livestream_control");
                String app_livestream_concertid = intro.getString("app_livestream_concertid");

                // Starts as an empty array, but the setter below runs only when the key exists.
                // When the key is absent, app_main_notice is never set on the model here.
                JSONArray app_main_notice = new JSONArray();
                if (intro.has("app_main_notice")) {
                    app_main_notice = intro.getJSONArray("app_main_notice");
                }

                appNetworkSplashLogoDataModel.setApp_main_url(app_main_url);
                appNetworkSplashLogoDataModel.setApp_artist_url(app_artist_url);
                appNetworkSplashLogoDataModel.setApp_sub1_url(app_sub1_url);
                appNetworkSplashLogoDataModel.setApp_sub2_url(app_sub2_url);
                appNetworkSplashLogoDataModel.setApp_concert_list_url(app_concert_list_url);
                appNetworkSplashLogoDataModel.setApp_intro_ver_url(app_intro_ver_url);
                appNetworkSplashLogoDataModel.setApp_version_control(app_version_control);
                appNetworkSplashLogoDataModel.setApp_version(app_version);
                appNetworkSplashLogoDataModel.setApp_android_version(app_android_version);
                appNetworkSplashLogoDataModel.setApp_android_url_market(app_android_url_market);

                appNetworkSplashLogoDataModel.setApp_notice_concert_status(app_notice_concert_status);
                appNetworkSplashLogoDataModel.setApp_notice_concert_text(app_notice_concert_text);
                appNetworkSplashLogoDataModel.setApp_notice_self_status(app_notice_self_status);
                appNetworkSplashLogoDataModel.setApp_notice_self_text(app_notice_self_text);

                appNetworkSplashLogoDataModel.setApp_image_concertlist_url(app_image_concertlist_url);

                appNetworkSplashLogoDataModel.setApp_livestream_control(app_livestream_control);
                appNetworkSplashLogoDataModel.setApp_livestream_concertid(app_livestream_concertid);

                if (intro.has("app_main_notice")) {
                    appNetworkSplashLogoDataModel.setApp_main_notice(app_main_notice);
                }

                appNetworkSplashLogoDataModelArrayList.add(appNetworkSplashLogoDataModel);
            } catch (JSONException e) {
                // This dismissal happens before onPostExecute runs. onPostExecute then finds the
                // dialog not showing and skips its own dismiss.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                // Code 5 marks a parse failure and is kept apart from the network codes 1 to 4 set
                // in doInBackground.
                appNetworkSplashLogoDataModel.setError_code(5);
                appNetworkSplashLogoDataModelArrayList.add(appNetworkSplashLogoDataModel);
                Log.e(TAG, "Json parsing error: " + e.getMessage());
            }

        } else {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            appNetworkSplashLogoDataModel.setError_code(5);
            appNetworkSplashLogoDataModelArrayList.add(appNetworkSplashLogoDataModel);
            Log.e(TAG, "Couldn't get json from server no data");
        }
    }


    /**
     * Reads the array under nodename, which is "concert" when called from doInBackground, and
     * builds one model per element. All fourteen string fields of an element are required, and
     * each model also records the node name.
     */
    public void json_concert(String result) {

        AppNetworkConcertItemDataModel appNetworkConcertItemDataModel = new AppNetworkConcertItemDataModel();

        if (result != null) {
            try {
                JSONObject jsonObj = new JSONObject(result);

                // Getting JSON Array node
                JSONArray contacts = jsonObj.getJSONArray(nodename);

                // A zero-length array skips the loop and leaves the list empty. onPostExecute
                // treats an empty list as no data and makes no callback.
                if (contacts != null && contacts.length() > 0) {
                    for (int i = 0; i < contacts.length(); i++) {
                        // Each element gets a fresh model. Suppose elements 0 and 1 parse and
                        // element 2 lacks concert_time: the list holds two full models plus
                        // element 2's model, which has no fields set and only error code 5.
                        appNetworkConcertItemDataModel = new AppNetworkConcertItemDataModel();
                        JSONObject c = contacts.getJSONObject(i);

                        String concert_id = c.getString("concert_id");
                        String concert_artist = c.getString("concert_artist");
                        String concert_device = c.getString("concert_device");
                        String concert_name = c.getString("concert_name");
                        String concert_date = c.getString("concert_date");
                        String concert_time = c.getString("concert_time");
                        String concert_location = c.getString("concert_location");

                        String concert_countrycode = c.getString("concert_countrycode");

                        String seatdata_existence = c.getString("seatdata_existence");
                        String seatdata_existencedate = c.getString("seatdata_existencedate");
                        String inputtype_qr = c.getString("inputtype_qr");
                        String picker_url = c.getString("picker_url");
                        String app_image_poster1_url = c.getString("app_image_poster1_url");
                        String app_image_poster2_url = c.getString("app_image_poster2_url");

                        appNetworkConcertItemDataModel.setConcert_id(concert_id);
                        appNetworkConcertItemDataModel.setConcert_artist(concert_artist);
                        appNetworkConcertItemDataModel.setConcert_device(concert_device);
                        appNetworkConcertItemDataModel.setConcert_name(concert_name);
                        appNetworkConcertItemDataModel.setConcert_date(concert_date);
                        appNetworkConcertItemDataModel.setConcert_time(concert_time);
                        appNetworkConcertItemDataModel.setConcert_location(concert_location);

                        appNetworkConcertItemDataModel.setConcert_countrycode(concert_countrycode);

                        appNetworkConcertItemDataModel.setSeatdata_existence(seatdata_existence);
                        appNetworkConcertItemDataModel.setSeatdata_existencedate(seatdata_existencedate);
                        appNetworkConcertItemDataModel.setInputtype_qr(inputtype_qr);
                        appNetworkConcertItemDataModel.setPicker_url(picker_url);
                        appNetworkConcertItemDataModel.setApp_image_poster1_url(app_image_poster1_url);
                        appNetworkConcertItemDataModel.setApp_image_poster2_url(app_image_poster2_url);

                        appNetworkConcertItemDataModel.setNodename(nodename);
                        appNetworkConcertItemDataModelArrayList.add(appNetworkConcertItemDataModel);
                    }
                }
            } catch (final JSONException e) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                appNetworkConcertItemDataModel.setError_code(5);
                appNetworkConcertItemDataModelArrayList.add(appNetworkConcertItemDataModel);
                Log.e(TAG, "Json parsing error: " + e.getMessage());
            }

        } else {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            appNetworkConcertItemDataModel.setError_code(5);
            appNetworkConcertItemDataModelArrayList.add(appNetworkConcertItemDataModel);
            Log.e(TAG, "Couldn't get json from server no data");
        }
    }

    /**
     * Each array element becomes one picker model holding exactly ten labels and ten matrices, for
     * slots 1 to 10 in order. These keys are optional: optString gives an empty string for a
     * missing label and optJSONArray gives null, which toMatrixArray passes through. A slot can
     * therefore be "" with a null matrix.
     */
    public void json_pickerinfo(String result) {

        AppNetworkPickerDataModel appNetworkPickerDataModel = new AppNetworkPickerDataModel();

        if (result != null) {
            try {
                JSONObject jsonObj = new JSONObject(result);

                // Getting JSON Array node
                JSONArray contacts = jsonObj.getJSONArray(nodename);

                if (contacts != null && contacts.length() > 0) {
                    for (int i = 0; i < contacts.length(); i++) {
                        appNetworkPickerDataModel = new AppNetworkPickerDataModel();

                        // labels and arrays stay index-aligned: index k holds PickerLabel(k+1) and
                        // the matrix built from PickerArray(k+1).
                        ArrayList<String> labels = new ArrayList<>();
                        ArrayList<String[][]> arrays = new ArrayList<>();
                        JSONObject c = contacts.getJSONObject(i);

                        labels.add(c.optString("PickerLabel1"));
                        arrays.add(toMatrixArray(c.optJSONArray("PickerArray1")));

                        labels.add(c.optString("PickerLabel2"));
                        arrays.add(toMatrixArray(c.optJSONArray("PickerArray2")));
                        labels.add(c.optString("PickerLabel3"));
                        arrays.add(toMatrixArray(c.optJSONArray("PickerArray3")));
                        labels.add(c.optString("PickerLabel4"));
                        arrays.add(toMatrixArray(c.optJSONArray("PickerArray4")));
                        labels.add(c.optString("PickerLabel5"));
                        arrays.add(toMatrixArray(c.optJSONArray("PickerArray5")));
                        labels.add(c.optString("PickerLabel6"));
                        arrays.add(toMatrixArray(c.optJSONArray("PickerArray6")));
                        labels.add(c.optString("PickerLabel7"));
                        arrays.add(toMatrixArray(c.optJSONArray("PickerArray7")));
                        labels.add(c.optString("PickerLabel8"));
                        arrays.add(toMatrixArray(c.optJSONArray("PickerArray8")));
                        labels.add(c.optString("PickerLabel9"));
                        arrays.add(toMatrixArray(c.optJSONArray("PickerArray9")));
                        labels.add(c.optString("PickerLabel10"));
                        arrays.add(toMatrixArray(c.optJSONArray("PickerArray10")));

                        appNetworkPickerDataModel.setPicker_label(labels);
                        appNetworkPickerDataModel.setPicker_matrix(arrays);
                        appNetworkPickerDataModel.setNodename(nodename);
                        appNetworkPickerDataModelArrayList.add(appNetworkPickerDataModel);
                        Log.d("network", "ContectsLength:" + contacts.length() + "/DATA2:" + c.toString());
                    }
                }
            } catch (final JSONException e) {
                // Only the JSONObject constructor, getJSONArray and getJSONObject can throw here.
                // A failure means the body is not a JSON object, the node is missing or not an
                // array, or an element is not an object.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                appNetworkPickerDataModel.setError_code(5);
                appNetworkPickerDataModelArrayList.add(appNetworkPickerDataModel);
                Log.e(TAG, "Json parsing error: " + e.getMessage());
            }

        } else {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            appNetworkPickerDataModel.setError_code(5);
            appNetworkPickerDataModelArrayList.add(appNetworkPickerDataModel);
            Log.e(TAG, "Couldn't get json from server no data");
        }
    }

    /**
     * Reads the array under nodename and turns each element into one seat model. Slot 0 of a
     * 54-slot string array holds concertno, and slots 1 to 53 hold a1 to a53, so slot n holds an.
     * The array is handed to GlobalData, then its slots feed the model's setters. Every key is
     * required, including id, barcodeid, desc and data1 to data10.
     */
    public void json_seatdata(String result) {

        AppNetworkSeatDataModel appNetworkSeatDataModel = new AppNetworkSeatDataModel();

        if (result != null) {
            try {
                JSONObject jsonObj = new JSONObject(result);

                // Getting JSON Array node
                JSONArray contacts = jsonObj.getJSONArray(nodename);

                if (contacts != null && contacts.length() > 0) {
                    // Allocated once before the loop. Each element overwrites all 54 slots before
                    // the array is passed to GlobalData.
                    String[] seatdataArrays = new String[54];
                    for (int i = 0; i < contacts.length(); i++) {
                        appNetworkSeatDataModel = new AppNetworkSeatDataModel();
                        JSONObject c = contacts.getJSONObject(i);

                        String id = c.getString("id");
                        seatdataArrays[0] = c.getString("concertno");
                        seatdataArrays[1] = c.getString("a1"); //x2
                        seatdataArrays[2] = c.getString("a2"); //x1
                        seatdataArrays[3] = c.getString("a3"); //x2e
                        seatdataArrays[4] = c.getString("a4"); //x1e
                        seatdataArrays[5] = c.getString("a5"); //y2
                        seatdataArrays[6] = c.getString("a6"); //y1
                        seatdataArrays[7] = c.getString("a7"); //y2e
                        seatdataArrays[8] = c.getString("a8"); //y1e
                        seatdataArrays[9] = c.getString("a9"); //textx
                        seatdataArrays[10] = c.getString("a10"); //textxe
                        seatdataArrays[11] = c.getString("a11"); //texty
                        seatdataArrays[12] = c.getString("a12"); //gx
                        seatdataArrays[13] = c.getString("a13"); //gy
                        seatdataArrays[14] = c.getString("a14");
                        seatdataArrays[15] = c.getString("a15");
                        seatdataArrays[16] = c.getString("a16");
                        seatdataArrays[17] = c.getString("a17");
                        seatdataArrays[18] = c.getString("a18");
                        seatdataArrays[19] = c.getString("a19");
                        seatdataArrays[20] = c.getString("a20");
                        seatdataArrays[21] = c.getString("a21");
                        seatdataArrays[22] = c.getString("a22");
                        seatdataArrays[23] = c.getString("a23");
                        seatdataArrays[24] = c.getString("a24");
                        seatdataArrays[25] = c.getString("a25");
                        seatdataArrays[26] = c.getString("a26");
                        seatdataArrays[27] = c.getString("a27");
                        seatdataArrays[28] = c.getString("a28");
                        seatdataArrays[29] = c.getString("a29");
                        seatdataArrays[30] = c.getString("a30");
                        seatdataArrays[31] = c.getString("a31");
                        seatdataArrays[32] = c.getString("a32");
                        seatdataArrays[33] = c.getString("a33");
                        seatdataArrays[34] = c.getString("a34");
                        seatdataArrays[35] = c.getString("a35");
                        seatdataArrays[36] = c.getString("a36");
                        seatdataArrays[37] = c.getString("a37");
                        seatdataArrays[38] = c.getString("a38");
                        seatdataArrays[39] = c.getString("a39");
                        seatdataArrays[40] = c.getString("a40");
                        seatdataArrays[41] = c.getString("a41");
                        seatdataArrays[42] = c.getString("a42");
                        seatdataArrays[43] = c.getString("a43");
                        seatdataArrays[44] = c.getString("a44");
                        seatdataArrays[45] = c.getString("a45");
                        seatdataArrays[46] = c.getString("a46");
                        seatdataArrays[47] = c.getString("a47");
                        seatdataArrays[48] = c.getString("a48");
                        seatdataArrays[49] = c.getString("a49");
                        seatdataArrays[50] = c.getString("a50");
                        seatdataArrays[51] = c.getString("a51");
                        seatdataArrays[52] = c.getString("a52");
                        seatdataArrays[53] = c.getString("a53");
                        // Called once per element. With several elements, the last call passes the
                        // array as filled from the last element.
                        globalData.setSeatdataArray(seatdataArrays);

                        String barcodeid = c.getString("barcodeid");
                        String desc = c.getString("desc");
                        String sdata1 = c.getString("data1");
                        String sdata2 = c.getString("data2");
                        String sdata3 = c.getString("data3");
                        String sdata4 = c.getString("data4");
                        String sdata5 = c.getString("data5");
                        String sdata6 = c.getString("data6");
                        String sdata7 = c.getString("data7");
                        String sdata8 = c.getString("data8");
                        String sdata9 = c.getString("data9");
                        String sdata10 = c.getString("data10");

                        // Slots 1 to 13 map to the coordinate and text setters as marked above.
                        // Slots 14 to 53 map to G1 to G40, so setGk takes slot k+13; for example,
                        // a14 lands in G1 and a53 in G40.
                        appNetworkSeatDataModel.setId(id);
                        appNetworkSeatDataModel.setConcertno(seatdataArrays[0]);

                        appNetworkSeatDataModel.setX2(seatdataArrays[1]);
                        appNetworkSeatDataModel.setX1(seatdataArrays[2]);
                        appNetworkSeatDataModel.setX2e(seatdataArrays[3]);
                        appNetworkSeatDataModel.setX1e(seatdataArrays[4]);
                        appNetworkSeatDataModel.setY2(seatdataArrays[5]);
                        appNetworkSeatDataModel.setY1(seatdataArrays[6]);
                        appNetworkSeatDataModel.setY2e(seatdataArrays[7]);
                        appNetworkSeatDataModel.setY1e(seatdataArrays[8]);
                        appNetworkSeatDataModel.setTextx(seatdataArrays[9]);
                        appNetworkSeatDataModel.setTextxe(seatdataArrays[10]);
                        appNetworkSeatDataModel.setTexty(seatdataArrays[11]);

                        appNetworkSeatDataModel.setGx(seatdataArrays[12]);
                        appNetworkSeatDataModel.setGy(seatdataArrays[13]);
                        appNetworkSeatDataModel.setG1(seatdataArrays[14]);
                        appNetworkSeatDataModel.setG2(seatdataArrays[15]);
                        appNetworkSeatDataModel.setG3(seatdataArrays[16]);
                        appNetworkSeatDataModel.setG4(seatdataArrays[17]);
                        appNetworkSeatDataModel.setG5(seatdataArrays[18]);
                        appNetworkSeatDataModel.setG6(seatdataArrays[19]);
                        appNetworkSeatDataModel.setG7(seatdataArrays[20]);
                        appNetworkSeatDataModel.setG8(seatdataArrays[21]);
                        appNetworkSeatDataModel.setG9(seatdataArrays[22]);
                        appNetworkSeatDataModel.setG10(seatdataArrays[23]);
                        appNetworkSeatDataModel.setG11(seatdataArrays[24]);
                        appNetworkSeatDataModel.setG12(seatdataArrays[25]);
                        appNetworkSeatDataModel.setG13(seatdataArrays[26]);
                        appNetworkSeatDataModel.setG14(seatdataArrays[27]);
                        appNetworkSeatDataModel.setG15(seatdataArrays[28]);
                        appNetworkSeatDataModel.setG16(seatdataArrays[29]);
                        appNetworkSeatDataModel.setG17(seatdataArrays[30]);
                        appNetworkSeatDataModel.setG18(seatdataArrays[31]);
                        appNetworkSeatDataModel.setG19(seatdataArrays[32]);
                        appNetworkSeatDataModel.setG20(seatdataArrays[33]);
                        appNetworkSeatDataModel.setG21(seatdataArrays[34]);
                        appNetworkSeatDataModel.setG22(seatdataArrays[35]);
                        appNetworkSeatDataModel.setG23(seatdataArrays[36]);
                        appNetworkSeatDataModel.setG24(seatdataArrays[37]);
                        appNetworkSeatDataModel.setG25(seatdataArrays[38]);
                        appNetworkSeatDataModel.setG26(seatdataArrays[39]);
                        appNetworkSeatDataModel.setG27(seatdataArrays[40]);
                        appNetworkSeatDataModel.setG28(seatdataArrays[41]);
                        appNetworkSeatDataModel.setG29(seatdataArrays[42]);
                        appNetworkSeatDataModel.setG30(seatdataArrays[43]);
                        appNetworkSeatDataModel.setG31(seatdataArrays[44]);
                        appNetworkSeatDataModel.setG32(seatdataArrays[45]);
                        appNetworkSeatDataModel.setG33(seatdataArrays[46]);
                        appNetworkSeatDataModel.setG34(seatdataArrays[47]);
                        appNetworkSeatDataModel.setG35(seatdataArrays[48]);
                        appNetworkSeatDataModel.setG36(seatdataArrays[49]);
                        appNetworkSeatDataModel.setG37(seatdataArrays[50]);
                        appNetworkSeatDataModel.setG38(seatdataArrays[51]);
                        appNetworkSeatDataModel.setG39(seatdataArrays[52]);
                        appNetworkSeatDataModel.setG40(seatdataArrays[53]);

                        appNetworkSeatDataModel.setBarcodeid(barcodeid);
                        appNetworkSeatDataModel.setDesc(desc);
                        appNetworkSeatDataModel.setSdata1(sdata1);
                        appNetworkSeatDataModel.setSdata2(sdata2);
                        appNetworkSeatDataModel.setSdata3(sdata3);
                        appNetworkSeatDataModel.setSdata4(sdata4);
                        appNetworkSeatDataModel.setSdata5(sdata5);
                        appNetworkSeatDataModel.setSdata6(sdata6);
                        appNetworkSeatDataModel.setSdata7(sdata7);
                        appNetworkSeatDataModel.setSdata8(sdata8);
                        appNetworkSeatDataModel.setSdata9(sdata9);
                        appNetworkSeatDataModel.setSdata10(sdata10);

                        appNetworkSeatDataModel.setNodename(nodename);
                        // GlobalData is handed each model in turn, so after a fetch with several
                        // rows the last call carries the last element's model.
                        globalData.setSeatDataModel(appNetworkSeatDataModel);
                        appNetworkSeatDataModelArrayList.add(appNetworkSeatDataModel);
                    }
                }
            } catch (final JSONException e) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                // The model built for the failing element gets error code 5. Seat models from
                // earlier elements stay in the list, as do any values already passed to
                // GlobalData.
                appNetworkSeatDataModel.setError_code(5);
                appNetworkSeatDataModelArrayList.add(appNetworkSeatDataModel);
                Log.e(TAG, "Json parsing error: " + e.getMessage());
            }

        } else {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            appNetworkSeatDataModel.setError_code(5);
            appNetworkSeatDataModelArrayList.add(appNetworkSeatDataModel);
            Log.e(TAG, "Couldn't get json from server no data");
        }
    }

    /* Converts a JSON array into a string array */
    public static String[] toStringArray(JSONArray array) {
        // A null array gives null, not an empty array. optString turns non-string elements into
        // their string form, so the number 3 becomes "3".
        if (array == null)
            return null;

        String[] arr = new String[array.length()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = array.optString(i);
        }
        return arr;
    }

    /* Builds a two-column matrix; "a:b" entries are split, others are used for both columns */
    public static String[][] toMatrixArray(JSONArray array) {
        // Null in, null out. This keeps an absent PickerArray slot as a null matrix in the picker
        // model.
        if (array == null)
            return null;

        // Every element is first turned into a string with optString. A numeric entry such as 7
        // becomes "7" and is handled like any other entry without a colon.
        String[] splited_aray = new String[array.length()];
        for (int i = 0; i < splited_aray.length; i++) {
            splited_aray[i] = array.optString(i);
        }
        int row = splited_aray.length;
        int col = 2;
        int cnt = 0;
        // One row per element. Each row starts with two null columns and is either filled in place
        // or replaced whole by a split result.
        String[][] matrix = new String[row][col];
        String[] Label;
        for (String store : splited_aray) {
            // The pattern only tests for a colon anywhere in the entry. Splitting "A:1" gives the
            // row {"A","1"}. An entry with more colons, such as "A:1:x", gives a three-element
            // row, because the split result replaces the row instead of filling two columns.
            if (store.matches(".*[:].*")) {
                Label = store.split(":");
                matrix[cnt] = Label;
            } else {
                // Without a colon the entry fills both columns. For example, ["A:1","B"] becomes
                // [["A","1"],["B","B"]].
                matrix[cnt][0] = store;
                matrix[cnt][1] = store;
            }
            cnt++;
        }
        Log.d("Matrix", "matirx:" + Arrays.deepToString(matrix));
        return matrix;

    }
}
