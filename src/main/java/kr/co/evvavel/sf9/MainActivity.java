/*
 * Runs the app's main screen. On creation it sets the task label and icon, reapplies a Korean or
 * English locale, installs a custom action bar, and animates two mode cards whose taps check the
 * server flag held in GlobalApp. It may then show a server notice dialog and, on Android 6.0 and
 * later, check GPS and location permission, and it sets up the live-stream button and the
 * navigation drawer. navisetup runs from onCreate, onResume and the broadcast receiver, so it
 * rebuilds the drawer titles, the bell and the listeners each time. A back press only exits when
 * it follows the previous one within two seconds.
 */
package kr.co.evvavel.sf9;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.akexorcist.localizationactivity.core.LocalizationActivityDelegate;
import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.Locale;

import kr.co.evvavel.sf9.concert.ConcertItemListActivity;
import kr.co.evvavel.sf9.global.GlobalApp;
import kr.co.evvavel.sf9.sideviews.ColorWheelActivity;
import kr.co.evvavel.sf9.sideviews.EvvavelWebViewActivity;
import kr.co.evvavel.sf9.sideviews.LiveStreamActivity;
import kr.co.evvavel.sf9.sideviews.MultiLanguageSelectActivity;
import kr.co.evvavel.sf9.utils.ObjectUtils;
import kr.co.evvavel.sf9.utils.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends LocalizationActivity {
    /**
     * Shared application object that supplies the server-driven values read here: the
     * version-control and live-stream flags, the notice array and texts, and the selected mode.
     */
    public GlobalApp globalApp = GlobalApp.getInstance();
    /**
     * Window in milliseconds within which a second back press exits, compared against the gap
     * measured in onBackPressed.
     */
    public final long FINISH_INTERVAL_TIME = 2000;
    /**
     * Time of the last back press that showed the toast. Starting at 0 makes the first press's gap
     * far larger than the window, so it only shows the toast.
     */
    public long BACK_PRESSED_TIME = 0;
    /**
     * Overwritten with the locale string each time the bell or a drawer item is tapped. The
     * drawer's page switches read it.
     */
    public String currentLanguage = "en";
    /**
     * Assigned in navisetup after the drawer button's listener is created. That listener reads it
     * only when tapped, by which time it is set.
     */
    public DrawerLayout mDrawerLayout;
    public Button bt_livestream;

    /**
     * Copied from GlobalApp in onCreate after cardviewsetup has already attached the card
     * listeners. Those listeners read the field at tap time, so they see the copied value. "0"
     * enables both cards, "1" or "2" only self mode and "3" only concert mode; any other value
     * makes both cards show their notice dialogs.
     */
    public String app_version_control = "0";
    /**
     * 1 makes navisetup show the notice bell. navisetup reloads it from the stored preference on
     * every call.
     */
    public int fcm_onMessageReceived = 0;
    public LocationManager locationManager;
    public boolean GpsStatus;

    /**
     * Rebuilt from the server array on every mainnotice call.
     */
    public ArrayList<NoticeMain> noticeMainArrayList;
    public JSONArray app_main_notice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before cardviewsetup, navisetup and the findViewById calls below,
        // or those views would not be found.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The task-description form with a bitmap icon needs API 21. It sets the label, icon and
        // colour shown for this task in the recents screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String activityLabel = getString(R.string.app_name);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_sf9_launcher);
            int colorPrimary = ResourcesCompat.getColor(getResources(), R.color.black, null);
            setTaskDescription(new ActivityManager.TaskDescription(activityLabel, icon, colorPrimary));

            // Recycles the decoded launcher bitmap after passing it to the task description,
            // unless ObjectUtils reports it as empty.
            if (!ObjectUtils.isEmpty(icon)) icon.recycle();
        }

        //ABOUT ACTIONBAR - CUSTOM ACTIONBAR
        LocalizationActivityDelegate localizationActivityDelegate = new LocalizationActivityDelegate(this);
        // Only "ko" and "en" reapply a locale through a new delegate; every other language is left
        // as it is. Locale.KOREA prints as "ko_KR", so after that branch runs, a later launch that
        // reads "ko_KR" matches neither test.
        Log.d("TEST_LEE", "MAINACTIVITY_CREATED/curentlang:"+getCurrentLanguage());
        if(getCurrentLanguage().toString().equals("ko")){
            localizationActivityDelegate.setLanguage(MainActivity.this, Locale.KOREA);
        }else if(getCurrentLanguage().toString().equals("en")){
            localizationActivityDelegate.setLanguage(MainActivity.this, Locale.ENGLISH);
        }

        // getSupportActionBar is dereferenced directly, so the activity theme has to provide an
        // action bar. The custom layout replaces the default title area on a dark grey background.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(30, 30, 30)));
        getSupportActionBar().setCustomView(R.layout.actionbar_layout);

        //ABOUT CARDVIEW
        cardviewsetup();


        //ABOUT NOTICE-DIALOG
        mainnotice();

        //ABOUT GPS
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            CheckGpsStatus();
            checkVerify();
        }
        app_version_control = globalApp.getApp_version_control();

        // Fetches the Firebase instance ID asynchronously. A failed task only logs its exception
        // and returns, and nothing else in this screen waits on the result.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.d("FCM_LOG", "getInstenceId failed", task.getException());
                            return;
                        }
                        task.getResult().getToken();
                    }
                });

        //ABOUT LIVESTREAM BUTTON
        bt_livestream = findViewById(R.id.bt_livestream);
        // The button is visible only when the flag is exactly "1". INVISIBLE keeps its layout
        // space, so the other views do not shift when it is hidden.
        if(globalApp.app_livestream_control.equals("1")){
            bt_livestream.setVisibility(View.VISIBLE);
        }else{
            bt_livestream.setVisibility(View.INVISIBLE);
        }
        bt_livestream.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(getApplicationContext(), LiveStreamActivity.class);
                // REORDER_TO_FRONT brings an existing LiveStreamActivity forward instead of
                // stacking a second copy; the other launches here use the same flag.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(mIntent);
            }
        });

        //ABOUT DRAWER LAYOUT - NAVIGATION VIEW
        navisetup();
    }
    /**
     * If the GPS provider is off, this shows a dialog that cannot be dismissed by back or by an
     * outside tap. Its only button closes the screen, and nothing rechecks GPS afterward.
     */
    public void CheckGpsStatus() {
        locationManager = (LocationManager)getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!GpsStatus) {
            new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.gps_dialog_message)) // 메시지
                    .setPositiveButton(getResources().getString(R.string.gps_dialog_confirm),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).setCancelable(false).show();
        }
    }
    /**
     * Checks two storage permissions and two location permissions. If any one is missing, it
     * requests only the two location permissions under request code 1, which
     * onRequestPermissionsResult matches. For example, with storage denied and location granted,
     * location is still requested again.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void checkVerify(){
        int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionCheck1 = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionCheck2= checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        int permissionCheck3= checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);

        if(permissionCheck != PackageManager.PERMISSION_GRANTED || permissionCheck1 != PackageManager.PERMISSION_GRANTED || permissionCheck2 != PackageManager.PERMISSION_GRANTED || permissionCheck3 != PackageManager.PERMISSION_GRANTED){
            shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 from checkVerify is handled. An empty result array, as when the
        // request is interrupted, falls through without any dialog.
        if(requestCode==1){
            if(grantResults.length > 0){
                for(int i=0; i<grantResults.length;i++){
                    // The first denied entry opens a non-cancelable dialog whose button finishes
                    // the activity. The return stops later denied entries from stacking more
                    // dialogs.
                    if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                        new AlertDialog.Builder(this)
                                .setTitle("알림")
                                .setMessage("권한을 허용해주셔야 앱을 이용할 수 있습니다.")
                                .setPositiveButton("종료", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }).setCancelable(false).show();
                        return;
                    }
                }
            }
        }
    }
    /**
     * Worked example: a press at 10000 ms measures 10000 - 0 against the 2000 ms window, which is
     * too large, so it shows the toast and stores 10000. A press at 11500 gives 1500 and exits. A
     * press at 12500 instead gives 2500, shows the toast again and restarts the window. The 0 <=
     * test rejects a negative gap if the clock moved backward.
     */
    @Override
    public void onBackPressed() {
        long tempTime = System.currentTimeMillis();
        long intervalTime = tempTime - BACK_PRESSED_TIME;

        if ( 0 <= intervalTime && FINISH_INTERVAL_TIME >= intervalTime ) {
            super.onBackPressed();
        }
        else {
            BACK_PRESSED_TIME = tempTime;
            Toast.makeText( getApplicationContext(), getResources().getString(R.string.main_backpress_toast), Toast.LENGTH_SHORT ).show();
        }
    }

    /**
     * Parses the server array of {countrycode, noticetext} objects. If it holds an entry for the
     * current language, shows one dialog with its text. A null array shows nothing. A
     * JSONException, such as a missing key, aborts the loop before any dialog appears.
     */
    public void mainnotice() {
        app_main_notice = globalApp.getApp_main_notice();

        noticeMainArrayList = new ArrayList<>();
        // Compared by exact string equality with each countrycode, so "ko_KR" does not match an
        // entry coded "ko".
        String currentLanguageInfo = getCurrentLanguage().toString();
        // Stays empty when no entry matches, and then no dialog opens.
        String noticeMessageStr = "";

        if (app_main_notice != null) {
            try {
                for (int i = 0; i < app_main_notice.length(); i++) {
                    // These are casts, so a non-object element or a non-string value throws
                    // ClassCastException. That exception is not caught by the JSONException
                    // handler below.
                    JSONObject jsonObject = (JSONObject) app_main_notice.get(i);
                    String noticecountry = (String) jsonObject.get("countrycode");
                    String noticetext = (String) jsonObject.get("noticetext");
                    NoticeMain noticeMain = new NoticeMain();
                    noticeMain.setCountrycode(noticecountry);
                    noticeMain.setNoticetext(noticetext);
                    noticeMainArrayList.add(noticeMain);
                }

                if(noticeMainArrayList.size() != 0) {
                    for (int k = 0; k < noticeMainArrayList.size(); k++) {
                        // Every entry is scanned with no early exit, so when two entries share the
                        // current code, the later one's text is shown.
                        if(currentLanguageInfo.equals(noticeMainArrayList.get(k).getCountrycode())){ noticeMessageStr = noticeMainArrayList.get(k).getNoticetext();}
                        Log.d("main_notic_splash2","listcountry:"+noticeMainArrayList.get(k).getCountrycode()+"/listnoticetext:"+noticeMainArrayList.get(k).getNoticetext()+"/listcount:"+k);

                    }
                    // The dialog is built whenever the list has entries but is shown only with
                    // non-empty text. A matching entry whose noticetext is "" therefore also shows
                    // nothing.
                    AlertDialog.Builder alert_ex = new AlertDialog.Builder(MainActivity.this);
                    alert_ex.setCancelable(false);
                    alert_ex.setMessage(noticeMessageStr);
                    alert_ex.setPositiveButton(getResources().getString(R.string.alertdialog_server_error_bt_positive), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    if (!noticeMessageStr.isEmpty()) alert_ex.show();

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Both cards run one shared ScaleAnimation that grows them from 80% to full size about their
     * centres over one second. setFillAfter keeps the final scale once it ends.
     */
    public void cardviewsetup(){
        final CardView cv_selectconcertmode = findViewById(R.id.cv_selectconcertmode);
        final CardView cv_selectselfmode = findViewById(R.id.cv_selectselfmode);

        ScaleAnimation anim = new ScaleAnimation(0.8f,1.0f,0.8f,1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        anim.setDuration(1000);
        anim.setFillAfter(true);
        cv_selectconcertmode.startAnimation(anim);
        cv_selectselfmode.startAnimation(anim);

        cv_selectconcertmode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The concert card is disabled for 1500 ms after each tap, so a quick second tap
                // cannot start ConcertItemListActivity again before the first launch appears.
                cv_selectconcertmode.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cv_selectconcertmode.setEnabled(true);
                    }
                },1500);

                // Concert mode opens only for flag "0" or "3". Otherwise the server-supplied
                // concert notice text is shown in a non-cancelable dialog with a single dismiss
                // button.
                if(app_version_control.equals("0") || app_version_control.equals("3")) {
                    // Records the chosen mode in GlobalApp before the next screen starts.
                    globalApp.setSelectedMode(globalApp.CONCERTMODE);
                    Intent mIntent = new Intent(getApplicationContext(), ConcertItemListActivity.class);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(mIntent);
                } else {
                    String noticeMessage = globalApp.getApp_notice_concert_text();

                    AlertDialog.Builder alert_ex = new AlertDialog.Builder(MainActivity.this);
                    alert_ex.setCancelable(false);
                    alert_ex.setMessage(noticeMessage);
                    alert_ex.setPositiveButton(getResources().getString(R.string.alertdialog_server_error_bt_positive), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert_ex.show();
                }
            }
        });

        cv_selectselfmode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Self mode opens only for flag "0", "1" or "2". Otherwise the server-supplied
                // self-mode notice text is shown the same way.
                if(app_version_control.equals("0") || app_version_control.equals("1") || app_version_control.equals("2")) {
                    globalApp.setSelectedMode(globalApp.SELFMODE);
                    Intent mIntent = new Intent(getApplicationContext(), ColorWheelActivity.class);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(mIntent);
                } else {
                    String noticeMessage = globalApp.getApp_notice_self_text();

                    AlertDialog.Builder alert_ex = new AlertDialog.Builder(MainActivity.this);
                    alert_ex.setCancelable(false);
                    alert_ex.setMessage(noticeMessage);
                    alert_ex.setPositiveButton(getResources().getString(R.string.alertdialog_server_error_bt_positive), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert_ex.show();
                }
            }
        });
    }
    public void navisetup(){
        // The stored "onMessageReceived" integer decides the bell. Because this runs in onResume
        // too, a value written while the screen was away takes effect on return.
        fcm_onMessageReceived = PreferenceManager.getInt(MainActivity.this, "onMessageReceived");
        Log.d("fcm","fcm_omr:"+ fcm_onMessageReceived);
        NavigationView navigationView = findViewById(R.id.navigation_view);
        // Menu titles are set again from string resources on every call, so they follow whatever
        // locale resources are active at that moment.
        if(navigationView != null){
            Menu menu_nav = navigationView.getMenu();
            menu_nav.findItem(R.id.navigation_item_myticketpage).setTitle(getResources().getString(R.string.drawer_menu_maintext_myticketpage));
            menu_nav.findItem(R.id.navigation_item_howtouse).setTitle(getResources().getString(R.string.drawer_menu_maintext_howtouse));
            menu_nav.findItem(R.id.navigation_item_qa).setTitle(getResources().getString(R.string.drawer_menu_maintext_qa));
            menu_nav.findItem(R.id.navigation_item_notice).setTitle(getResources().getString(R.string.drawer_menu_maintext_notice));
            menu_nav.findItem(R.id.navigation_item_userpolicy).setTitle(getResources().getString(R.string.drawer_menu_maintext_userpolicy));
            menu_nav.findItem(R.id.navigation_item_language).setTitle(getResources().getString(R.string.drawer_menu_maintext_language));
        }


        // Toggles the start-side drawer. It uses mDrawerLayout, which is assigned further down in
        // this same method before any tap can reach the listener.
        ImageButton btn_drawer = findViewById(R.id.btn_menu);
        btn_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                }
                else {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });

        ImageButton bt_notice_bell = findViewById(R.id.bt_notice_bell);
        // The bell is visible and gets a click listener only when the flag is exactly 1. Any other
        // value hides it with INVISIBLE, keeping its space in the action bar.
        if(fcm_onMessageReceived == 1) {
            bt_notice_bell.setVisibility(View.VISIBLE);
            bt_notice_bell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The locale string is mapped to a page suffix as the drawer's notice item
                    // below maps it, and an unlisted locale falls back to English.
                    String tempCurrentLanguage = getCurrentLanguage().toString();
                    currentLanguage = tempCurrentLanguage;
                    switch (tempCurrentLanguage){
                        case "ko" : case "en" : case "fr" : case "th" : case "ja" : break;
                        case "ko_KR" : tempCurrentLanguage = "ko"; break;
                        case "ar_RSA" : tempCurrentLanguage = "ar_rsa"; break;
                        case "zh_RCN" : tempCurrentLanguage = "zh_cn"; break;
                        case "zh_HK" : tempCurrentLanguage = "zh_hk"; break;
                        case "pt_RBR" : tempCurrentLanguage = "pt_rbr"; break;
                        default : tempCurrentLanguage = "en"; break;
                    }
                    Intent mintent = new Intent(getApplicationContext(), EvvavelWebViewActivity.class);
                    // The notice page address is the fixed prefix with the mapped suffix appended;
                    // for example, "zh_RCN" gives the "zh_cn" page.
                    mintent.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-notice-"+tempCurrentLanguage));
                    mintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(mintent);
                }
            });
        }else{
            bt_notice_bell.setVisibility(View.INVISIBLE);
        }

        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Sets the colour that dims the main content while the drawer is open.
        mDrawerLayout.setScrimColor(ContextCompat.getColor(this, R.color.drawerlayout_fadecolor));

        // This listener is replaced on every navisetup call. It reads the locale at tap time, so a
        // language changed elsewhere is picked up without rebuilding.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // Marks the item, then closes the drawer before starting the next screen, so the
                // drawer is already shut when the user comes back.
                menuItem.setChecked(true);
                mDrawerLayout.closeDrawers();
                String tempCurrentLanguage = getCurrentLanguage().toString();
                currentLanguage = tempCurrentLanguage;
                switch (menuItem.getItemId()){
                    case R.id.navigation_item_myticketpage:
                        Intent intent0 = new Intent(getApplicationContext(), TicketCheckActivity.class);
                        // setFlags replaces the intent's flags instead of adding to them. This new
                        // intent has no other flags, so the result matches the addFlags calls in
                        // the other branches.
                        intent0.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent0);
                        break;

                    case R.id.navigation_item_howtouse:
                        Intent intent1 = new Intent(getApplicationContext(), EvvavelWebViewActivity.class);
                        // Each web item maps the locale string to a page suffix: "ko" and "ko_KR"
                        // share the Korean page, and any unlisted string falls back to English.
                        // For example, "de" opens the English how-to page.
                        switch (currentLanguage){
                            case "ko" : intent1.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-howtouse-ko")); break;
                            case "ko_KR" : intent1.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-howtouse-ko")); break;

                            case "en" : intent1.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-howtouse-en")); break;
                            case "fr" : intent1.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-howtouse-fr")); break;
                            case "th" : intent1.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-howtouse-th")); break;

                            case "ar_RSA" : intent1.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-howtouse-ar_rsa")); break;
                            case "ja" : intent1.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-howtouse-ja")); break;
                            case "zh_RCN" : intent1.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-howtouse-zh_cn")); break;
                            case "zh_HK" : intent1.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-howtouse-zh_hk")); break;
                            case "pt_RBR" : intent1.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-howtouse-pt_rbr")); break;

                            default : intent1.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-howtouse-en")); break;
                        }

                        intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent1);
                        break;

                    case R.id.navigation_item_qa:
                        Intent intent2 = new Intent(getApplicationContext(), EvvavelWebViewActivity.class);
                        // Uses the same locale mapping and fallback as the how-to switch, with the
                        // Q&A page prefix.
                        switch (currentLanguage){
                            case "ko" : intent2.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-qna-ko")); break;
                            case "ko_KR" : intent2.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-qna-ko")); break;

                            case "en" : intent2.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-qna-en")); break;
                            case "fr" : intent2.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-qna-fr")); break;
                            case "th" : intent2.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-qna-th")); break;

                            case "ar_RSA" : intent2.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-qna-ar_rsa")); break;
                            case "ja" : intent2.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-qna-ja")); break;
                            case "zh_RCN" : intent2.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-qna-zh_cn")); break;
                            case "zh_HK" : intent2.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-qna-zh_hk")); break;
                            case "pt_RBR" : intent2.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-qna-pt_rbr")); break;

                            default : intent2.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-qna-en")); break;
                        }

                        intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent2);
                        break;

                    case R.id.navigation_item_notice:
                        Intent intent3 = new Intent(getApplicationContext(), EvvavelWebViewActivity.class);
                        // Uses the same mapping as the bell's notice button above, so both entry
                        // points open the same page for a given locale.
                        switch (currentLanguage){
                            case "ko" : intent3.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-notice-ko")); break;
                            case "ko_KR" : intent3.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-notice-ko")); break;

                            case "en" : intent3.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-notice-en")); break;
                            case "fr" : intent3.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-notice-fr")); break;
                            case "th" : intent3.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-notice-th")); break;

                            case "ar_RSA" : intent3.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-notice-ar_rsa")); break;
                            case "ja" : intent3.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-notice-ja")); break;
                            case "zh_RCN" : intent3.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-notice-zh_cn")); break;
                            case "zh_HK" : intent3.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-notice-zh_hk")); break;
                            case "pt_RBR" : intent3.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-notice-pt_rbr")); break;

                            default : intent3.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-notice-en")); break;
                        }

                        intent3.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent3);
                        break;

                    case R.id.navigation_item_userpolicy:
                        Intent intent4 = new Intent(getApplicationContext(), EvvavelWebViewActivity.class);
                        // Uses the same locale mapping and English fallback, with the user-policy
                        // page prefix.
                        switch (currentLanguage){
                            case "ko" : intent4.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-userpolicy-ko")); break;
                            case "ko_KR" : intent4.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-userpolicy-ko")); break;

                            case "en" : intent4.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-userpolicy-en")); break;
                            case "fr" : intent4.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-userpolicy-fr")); break;
                            case "th" : intent4.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-userpolicy-th")); break;

                            case "ar_RSA" : intent4.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-userpolicy-ar_rsa")); break;
                            case "ja" : intent4.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-userpolicy-ja")); break;
                            case "zh_RCN" : intent4.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-userpolicy-zh_cn")); break;
                            case "zh_HK" : intent4.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-userpolicy-zh_hk")); break;
                            case "pt_RBR" : intent4.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-userpolicy-pt_rbr")); break;

                            default : intent4.putExtra("web_uri_identifier", Uri.parse("http://stagelight.example/sf9-userpolicy-en")); break;
                        }
                        intent4.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent4);
                        break;

                    case R.id.navigation_item_language:
                        // Language selection happens in its own activity. This screen picks up the
                        // result only when it next runs onCreate or navisetup.
                        Intent intent5 = new Intent(getApplicationContext(), MultiLanguageSelectActivity.class);
                        intent5.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent5);
                        break;
                }
                // Returning true tells NavigationView the selection was handled, so the tapped
                // item is shown as selected.
                return true;

            }
        });

    }

    /**
     * Shows the notice bell when a "firebaseMessaging" local broadcast arrives. The message text is
     * not kept. Because of the onResume/onPause pairing, it only receives while this screen is in
     * the foreground.
     */
    public BroadcastReceiver mFireBaseMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The message extra is read but not kept.
            intent.getStringExtra("Message");
            // navisetup, called next, first reloads this field from the stored preference. The
            // bell shown afterward therefore follows the stored value.
            fcm_onMessageReceived = 1;
            navisetup();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and unregistered in onPause, so exactly one registration
        // exists while the screen is in the foreground. Broadcasts sent while it is paused are not
        // received.
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(mFireBaseMessageReceiver, new IntentFilter("firebaseMessaging"));
        // Rebuilds the drawer, bell and titles so that changes made while another screen was on
        // top show up on return.
        navisetup();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must pair with the registration in onResume. Registering again without this would leave
        // a stale registration behind.
        LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(mFireBaseMessageReceiver);
    }
}
