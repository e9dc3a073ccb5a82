/*
 * Runs the launch screen. It first picks the UI language from the system locale. If a network is
 * active, it asks the server for start-up settings through GetNetworkDataTask, and the task
 * reports back through callBackData. The first record of the reply is copied into GlobalData and
 * GlobalApp. The installed version name, read into currentVersion before the request starts, is
 * then compared with the server's Android version. An older install gets a blocking update dialog;
 * otherwise MainActivity opens after splashLogoTime milliseconds. With no active network a retry
 * dialog appears, and a nonzero server error code shows a dialog that restarts the activity.
 */
package kr.co.evvavel.sf9;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.os.ConfigurationCompat;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import java.util.ArrayList;
import java.util.Locale;

import kr.co.evvavel.sf9.global.GlobalApp;
import kr.co.evvavel.sf9.global.GlobalData;
import kr.co.evvavel.sf9.network.AppNetworkSplashLogoDataModel;
import kr.co.evvavel.sf9.network.GetNetworkDataTask;
import kr.co.evvavel.sf9.utils.ObjectUtils;
import kr.co.evvavel.sf9.utils.Version;

public class SplashLogoActivity extends LocalizationActivity {
    /**
     * Shared singleton that receives the server's notice, livestream and version-control values so
     * that later screens can read them.
     */
    public GlobalApp globalApp = GlobalApp.getInstance();

    public Context mContext;

    public ArrayList<AppNetworkSplashLogoDataModel> appNetworkSplashLogoDataModelArrayList;
    public GlobalData globalData = GlobalData.getInstance();

    /**
     * Delay in milliseconds before MainActivity opens; 1000 gives one second of splash.
     */
    public int splashLogoTime = 1000;
    public String url = "";
    /**
     * Node name passed with url to GetNetworkDataTask for the start-up request.
     */
    public String nodename = "intro";
    /**
     * Keeps "0" until a successful reply overwrites it in callBackData.
     */
    public String app_version_control = "0";
    public String app_version;
    /**
     * Installed version name; checkApplicationCurrentVersion fills it in onCreate before the
     * request is sent, so it is set by the time callBackData compares versions.
     */
    public String currentVersion = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //locale
        Locale appLocale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        // The language comes from the system configuration's first locale, not from the app's
        // resources. setLanguage runs before super.onCreate, so the LocalizationActivity starts in
        // the chosen language.
        globalApp.setCurrentLanguge(appLocale.getLanguage());
        Log.d("locale", appLocale.getLanguage());
        if (appLocale.getLanguage().equals("ko")) {
            setLanguage("ko");
        } else if (appLocale.getLanguage().equals("en")) {
            setLanguage("en");
        } else if (appLocale.getLanguage().equals("ja")) {
            setLanguage("ja");
        } else if (appLocale.getLanguage().equals("th")) {
            setLanguage("th");
        } else if (appLocale.getLanguage().equals("fr")) {
            setLanguage("fr");
        } else if (appLocale.getLanguage().equals("pt")) {
            // Portuguese, Arabic and Chinese map to region-qualified tags; any language not listed
            // falls back to English.
            setLanguage("pt_rBR");
        } else if (appLocale.getLanguage().equals("ar")) {
            setLanguage("ar_rSA");
        } else if (appLocale.getLanguage().equals("zh")) {
            setLanguage("zh_HK");
        } else {
            setLanguage("en");
        }
        super.onCreate(savedInstanceState);



        //타이틀바 제거
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature has to come before setContentView, or the window feature cannot be
        // applied.
        setContentView(R.layout.activity_splash_logo);



        // TaskDescription needs API 21; it sets the label, icon and colour shown in the
        // recent-tasks list. The icon bitmap is recycled once it has been handed over.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String label = getString(R.string.app_name);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_sf9_launcher);
            int colorPrimary = ResourcesCompat.getColor(getResources(), R.color.black, null);
            setTaskDescription(new ActivityManager.TaskDescription(label, icon, colorPrimary));
            if (!ObjectUtils.isEmpty(icon)) {
                icon.recycle();
            }
        }

        Log.d("TEST_SONG", "SPLASHACTIVITY_CREATED");

        // Must be set before checkApplicationCurrentVersion, which reads the package manager
        // through mContext.
        mContext = getApplicationContext();

        checkApplicationCurrentVersion();
        url = globalApp.getUrl_appintrover();
        // getNetworkInfo returns null when no network is active, which leads to the retry dialog
        // instead of a request.
        NetworkInfo activeNetwork = getNetworkInfo();
        if(activeNetwork != null){
            // Wi-Fi, mobile or any other connected type (ethernet, for one) starts the request.
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI||activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE||activeNetwork.isConnected()){
                // The reply arrives later in callBackData, which decides between the update
                // dialog, MainActivity and the error dialog.
                new GetNetworkDataTask(this, url, nodename).execute();
            }

        }else {
            show();
        }



    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // The back key never reaches super.onKeyDown, so pressing it does not close the splash
        // screen.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private NetworkInfo getNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * Offline dialog. It cannot be cancelled, so its only button launches a fresh
     * SplashLogoActivity and finishes this one, which runs the network check again.
     */
    public void show()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.alertdialog_wifi_title));
        builder.setMessage(getResources().getString(R.string.alertdialog_wifi_message));

        builder.setCancelable(false);

        builder.setPositiveButton(getResources().getString(R.string.alertdialog_wifi_positive),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        Intent intent = new Intent(getApplicationContext(),
                                SplashLogoActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
        builder.show();
    }

    /**
     * Server-error dialog; the code is appended to the title text, so code 3 shows the title
     * followed by 3. Its button finishes and relaunches with the same intent, which repeats the
     * whole start-up request.
     */
    public void show(int error_code)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.alertdialog_server_errorcode_title) + error_code);
        builder.setMessage(getResources().getString(R.string.alertdialog_server_errorcode_message));
        builder.setPositiveButton(getResources().getString(R.string.alertdialog_server_errorcode_positive),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {



                        Intent intent = getIntent();
                        finish();
                        startActivity(intent);
                    }
                });

        builder.show();
    }


    /**
     * Called by GetNetworkDataTask with the parsed reply. An error_code of 0 in the first element
     * counts as success; any other value goes to the error dialog.
     */
    public void callBackData(ArrayList<AppNetworkSplashLogoDataModel> callBackData) {

        appNetworkSplashLogoDataModelArrayList = callBackData;

        if (appNetworkSplashLogoDataModelArrayList.get(0).getError_code() == 0){
            for (int i = 0;i<callBackData.size();i++){

            }

            if (appNetworkSplashLogoDataModelArrayList.size() == 0 || appNetworkSplashLogoDataModelArrayList.equals("null")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.sla_toast_no_data) , Toast.LENGTH_SHORT).show();

            }
            else {
                // Only the first record is used; its fields are stored globally before the version
                // check.
                globalData.setSplashLogoDataModel(appNetworkSplashLogoDataModelArrayList.get(0));
                /**
                 * 값 세팅...
                 */
                app_version_control = appNetworkSplashLogoDataModelArrayList.get(0).getApp_version_control();
                app_version = appNetworkSplashLogoDataModelArrayList.get(0).getApp_android_version();
                globalApp.setApp_version_control(app_version_control);


                globalApp.setApp_notice_concert_text(appNetworkSplashLogoDataModelArrayList.get(0).getApp_notice_concert_text());
                globalApp.setApp_notice_self_text(appNetworkSplashLogoDataModelArrayList.get(0).getApp_notice_self_text());
                globalApp.setApp_main_notice(appNetworkSplashLogoDataModelArrayList.get(0).getApp_main_notice());
                globalApp.setApp_livestream_control(appNetworkSplashLogoDataModelArrayList.get(0).getApp_livestream_control());
                globalApp.setApp_livestream_concertid(appNetworkSplashLogoDataModelArrayList.get(0).getApp_livestream_concertid());

                // A negative compareTo means the installed version sorts before the server's
                // Android version, which forces the update path.
                Version a = new Version(currentVersion);
                Version b = new Version(app_version);
                int com = a.compareTo(b);
                boolean equals = a.equals(b);
                Log.d("Version", "a:"+currentVersion + "/b:"+app_version + ":::::compare:" + com + "/equals:" + equals);

                if (a.compareTo(b) < 0 ){
                    Log.d("versionupdate", "versionupdate current:" +currentVersion+"/new:"+app_version);
                    // Not cancelable, so the only way on is the button. It opens the app's store
                    // page through a market URI and finishes, and MainActivity is never reached on
                    // this path.
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setMessage(getResources().getString(R.string.splash_version_upgrade_dialog_message))
                            .setPositiveButton(getResources().getString(R.string.splash_version_upgrade_dialog_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getPackageName())));
                                    finish();
                                }
                            });
                    androidx.appcompat.app.AlertDialog dialog = builder.create();
                    dialog.show();

                }else {
                    Log.d("versionupdate", "NO versionupdate current:" +currentVersion+"/new:"+app_version);
                    // An equal or newer installed version continues to MainActivity after the
                    // splash delay.
                    splashLogoToMain(); /**< splash Logo -> main*/
                }

            }


        }
        else {
            show(callBackData.get(0).getError_code());

        }
    }

    /**
     * Posts a delayed empty message. When it fires after splashLogoTime, MainActivity starts and
     * the splash finishes, so back does not return to it.
     */
    public void splashLogoToMain() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Intent intent = new Intent(SplashLogoActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        };

        handler.sendEmptyMessageDelayed(0, splashLogoTime);
    }

    /**
     * Reads the versionName of this app's own package from the package manager into
     * currentVersion, which callBackData later compares with the server's value.
     */
    public void checkApplicationCurrentVersion(){
        PackageManager pm = mContext.getPackageManager();
        PackageInfo pi = null;
        try{
            pi = pm.getPackageInfo(mContext.getPackageName(),0);
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        currentVersion = pi.versionName;
        Log.d("currentVersion", currentVersion);

    }


}
