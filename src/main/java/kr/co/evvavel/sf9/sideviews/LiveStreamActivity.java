/*
 * Drives a Bluetooth light stick through the EvvaVel library and keeps it in step with a
 * clock-based play position. Each onResume checks GPS and runtime permissions. Tapping the connect
 * image opens a bottom dialog and starts an EvvaVel scan, using the concert id as the sync key.
 * When onStateChanged reports a connection, the dialog closes and the controls appear. A Handler
 * tick then runs every 100 ms: it sets currentPlayTime to liveUtcTime plus elapsed uptime plus a
 * manual offset, shows it as hh:mm:ss and pushes it to EvvaVel. The back and forward buttons move
 * the offset by the unit picked in the hour, minute or second view, and play/pause freezes or
 * resumes the position.
 */
package kr.co.evvavel.sf9.sideviews;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bumptech.glide.Glide;
import com.evvavel.vlive.EvvaVel;
import com.evvavel.vlive.EvvaVelDeviceError;
import com.evvavel.vlive.EvvaVelDeviceState;
import com.evvavel.vlive.EvvaVelListener;

import java.text.SimpleDateFormat;

import kr.co.evvavel.sf9.MainActivity;
import kr.co.evvavel.sf9.R;
import kr.co.evvavel.sf9.global.GlobalApp;
import kr.co.evvavel.sf9.utils.ObjectUtils;

@RequiresApi(api = Build.VERSION_CODES.O)
public class LiveStreamActivity extends LocalizationActivity implements EvvaVelListener {

    /**
     * The connect dialog. showAlertDialog builds a new one on every call, and
     * STATE_DEVICE_CONNECTED dismisses it.
     */
    public Dialog alertDialog;
    /**
     * Created in onCreate with this activity as its listener, and released in onDestroy.
     */
    public EvvaVel evvaVel;

    //active location service
    public LocationManager locationManager;
    /**
     * Result of the last CheckGpsStatus call.
     */
    public boolean GpsStatus;

    public String syncKey = "";
    public String LIVE_SYNC_KEY = "";
    /**
     * Passed to evvaVel.start as the live flag, together with stickName and syncKey.
     */
    public boolean isLive = true;
    public String stickName = "SF9 LIGHT STICK";
    /**
     * Set true on STATE_DEVICE_CONNECTED, or when isConnected reports true at a tap. Set false on
     * ERROR_DEVICE_DISCONNECTED. While it is false, a tap on the connect image opens the dialog
     * and scans.
     */
    public boolean bleConnected = false;
    /**
     * Hours added to the UTC hour before the mod 24 in the clock display. With 9, a position at
     * 15:xx UTC shows as 00:xx.
     */
    public int timezone = 9;

    /**
     * Uptime in milliseconds when the connection was made or play last started. The tick measures
     * elapsed time from it.
     */
    public long tStart;
    public long tMilliSec;
    /**
     * Added to the elapsed time in the tick. The pause branch resets it to 0.
     */
    public long tBuff = 0;
    /**
     * Elapsed play time in milliseconds. The tick updates it only while running is true; otherwise
     * it keeps its last value.
     */
    public long tUpdate = 0;

    public long localeTime;

    /**
     * seconds, running and wasRunning are written in onSaveInstanceState and read back in onCreate
     * after recreation.
     */
    public int seconds = 0;
    public boolean running;
    public boolean wasRunning;

    /**
     * Manual offset in milliseconds, changed by back and forward. On pause it is folded into
     * liveUtcTime and reset to 0, so the shown position does not move.
     */
    public long timerAdjustValue = 0;
    /**
     * Base position in epoch milliseconds. It is set to the wall clock on connect and to the
     * current position on pause.
     */
    public long liveUtcTime = 0;

    /**
     * Stays null until runTimer runs, and each runTimer call replaces it with a new Handler.
     */
    public Handler handler = null;

    /**
     * Play position in epoch milliseconds. It is multiplied by 1000 whenever it is handed to
     * EvvaVel.
     */
    public long currentPlayTime = 0;

    public TextView tv_streamplayer_info;
    public Button bt_streamplayer_bledisconnect;
    public ImageButton bt_streamplayer_bleconnect;

    public LinearLayout ll_streamplayer_timer;
    public LinearLayout ll_streamplayer_buttons;

    public ImageButton ib_streamplayer_back;
    public ImageButton ib_streamplayer_playstop;
    public ImageButton ib_streamplayer_forward;

    //for count up
    public TextView tv_hour;
    public TextView tv_minute;
    public TextView tv_second;

    /**
     * True while playing. It decides whether back and forward redraw the clock at once, and which
     * icon the tick shows.
     */
    public boolean onPlay = false;

    /**
     * Set by tapping the hour, minute or second view. It picks the step used by back and forward:
     * 1000, 60000 or 3600000 ms.
     */
    public int timerTextStatus = 1;  //1 : sec, 2 : minute, 3 : hour

    /**
     * Shared application object that supplies the concert id used as the sync key.
     */
    public GlobalApp globalApp = GlobalApp.getInstance();

    /**
     * Wires up the views, EvvaVel and the click listeners. The timer, player buttons and
     * disconnect button start hidden and appear only once a device connects.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_livestream);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Log.d("Hana_test", "livestream_control:" + globalApp.getApp_livestream_control() + " / livestream_concertid:" + globalApp.getApp_livestream_concertid());

        LIVE_SYNC_KEY = globalApp.getApp_livestream_concertid();

        evvaVel = new EvvaVel();

        evvaVel.setScanTimeout(20000L);

        EvvaVel.Companion.setLogEnabled(true);
        EvvaVel.Companion.setVerboseLogEnabled(true);

        // The handler is registered here, before any start call, so every state and error callback
        // reaches onStateChanged or onError.
        evvaVel.setEventHandler(this);
        // syncKey is the concert id read from GlobalApp and is passed to evvaVel.start.
        syncKey = this.LIVE_SYNC_KEY;

        tv_streamplayer_info = this.findViewById(R.id.tv_streamplayer_info);

        bt_streamplayer_bledisconnect = this.findViewById(R.id.bt_streamplayer_bledisconnect);

        ll_streamplayer_timer = this.findViewById(R.id.ll_streamplayer_timer);

        ll_streamplayer_buttons = this.findViewById(R.id.ll_streamplayer_buttons);

        bt_streamplayer_bleconnect = this.findViewById(R.id.bt_streamplayer_bleconnect);
        Glide.with(this)
                .load(getDrawable(R.drawable.img_connectpage1))
                .thumbnail(0.5f)
                .into(bt_streamplayer_bleconnect);


        ib_streamplayer_back = this.findViewById(R.id.ib_streamplayer_back);
        ib_streamplayer_playstop = this.findViewById(R.id.ib_streamplayer_playstop);
        ib_streamplayer_forward = this.findViewById(R.id.ib_streamplayer_forward);

        tv_hour = this.findViewById(R.id.tv_hour);
        tv_minute = this.findViewById(R.id.tv_minute);
        tv_second = this.findViewById(R.id.tv_second);

        // These three stay hidden until STATE_DEVICE_CONNECTED makes them visible.
        bt_streamplayer_bledisconnect.setVisibility(View.GONE);
        ll_streamplayer_timer.setVisibility(View.GONE);
        ll_streamplayer_buttons.setVisibility(View.GONE);

        if (savedInstanceState != null) {
            seconds = savedInstanceState.getInt("seconds");
            running = savedInstanceState.getBoolean("running");
            wasRunning = savedInstanceState.getBoolean("wasRunning");
        }

        bt_streamplayer_bleconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is refreshed from EvvaVel first, so an existing connection never
                // reopens the dialog or restarts the scan.
                if (evvaVel.isConnected()) {
                    bleConnected = true;
                }

                if(!bleConnected) {
                    showAlertDialog(R.layout.dialog_streamplayer_bleconnect_layout);
                }

            }
        });

        // Moves the position back by the selected unit. While playing, only the offset changes and
        // the next tick applies it within about 100 ms. While paused, the position is recomputed
        // and drawn at once. Example: paused at 21:00:30 with the minute unit, the offset drops by
        // 60000 and the clock shows 20:59:30.
        ib_streamplayer_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (timerTextStatus) {
                    case 1 :    //second

                        if(onPlay) {
                            timerAdjustValue -= 1000L;
                        }else {
                            timerAdjustValue -= 1000L;
                            currentPlayTime = liveUtcTime + timerAdjustValue;
                            setTimeToClock();
                        }

                        Log.d("Test_hana", "timer:" + timerAdjustValue);

                        break;

                    case 2 :    //minute

                        if(onPlay) {
                            timerAdjustValue -= 60000L;
                        }else {
                            timerAdjustValue -= 60000L;
                            currentPlayTime = liveUtcTime + timerAdjustValue;
                            setTimeToClock();
                        }


                        Log.d("Test_hana", "timer:" + timerAdjustValue);

                        break;

                    case 3 :    //hour

                        if(onPlay) {
                            timerAdjustValue -= 3600000L;
                        }else {
                            timerAdjustValue -= 3600000L;
                            currentPlayTime = liveUtcTime + timerAdjustValue;
                            setTimeToClock();
                        }

                        Log.d("Test_hana", "timer:" + timerAdjustValue);

                        break;

                    default :
                        break;
                }

            }
        });

        // Toggles play and pause. A pause sends the paused position, stops the tick and folds the
        // offset into the base. For example, with base L, 5000 ms elapsed and offset 2000, the
        // position L+7000 becomes the new base with offset 0. Play restarts elapsed time from a
        // new tStart on top of that base.
        ib_streamplayer_playstop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPlay) {
                    ib_streamplayer_playstop.setImageResource(R.drawable.ic_streamplayer_play);
                    // Positions are kept in milliseconds and scaled by 1000 in every EvvaVel
                    // player call.
                    evvaVel.setPlayerPaused(currentPlayTime * 1000);
                    liveUtcTime = currentPlayTime;
                    timerAdjustValue = 0;
                    tBuff = 0;
                    onPlay = false;
                    running = false;
                    // handler is set at this point: onPlay only becomes true right after runTimer
                    // on connect or play, so the tick is known to have started.
                    handler.removeCallbacks(myRunnable);
                }else {
                    tStart = SystemClock.uptimeMillis();
                    // Resumes from the paused position, including any offset added by back or
                    // forward while paused. The tick keeps adding that offset.
                    evvaVel.setPlayerPlaying(currentPlayTime * 1000);
                    runTimer();
                    onPlay = true;
                    running = true;
                    ib_streamplayer_playstop.setImageResource(R.drawable.ic_streamplayer_pause);
                }
            }
        });

        // Mirror of the back button: it adds the selected unit instead of subtracting it, with the
        // same playing and paused handling.
        ib_streamplayer_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (timerTextStatus) {
                    case 1 :    //second

                        if(onPlay) {
                            timerAdjustValue += 1000L;
                        }else {
                            timerAdjustValue += 1000L;
                            currentPlayTime = liveUtcTime + timerAdjustValue;
                            setTimeToClock();
                        }


                        Log.d("Test_hana", "timer:" + timerAdjustValue);

                        break;

                    case 2 :    //minute

                        if(onPlay) {
                            timerAdjustValue += 60000L;
                        }else {
                            timerAdjustValue += 60000L;
                            currentPlayTime = liveUtcTime + timerAdjustValue;
                            setTimeToClock();
                        }


                        Log.d("Test_hana", "timer:" + timerAdjustValue);

                        break;

                    case 3 :    //hour

                        if(onPlay) {
                            timerAdjustValue += 3600000L;
                        }else {
                            timerAdjustValue += 3600000L;
                            currentPlayTime = liveUtcTime + timerAdjustValue;
                            setTimeToClock();
                        }


                        Log.d("Test_hana", "timer:" + timerAdjustValue);

                        break;

                    default :
                        break;
                }

            }
        });

        // Selects the hour unit and highlights only the hour view. The minute and second listeners
        // below do the same for their units.
        tv_hour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_hour.setBackgroundResource(R.drawable.border_color_textview_selected);
                tv_minute.setBackgroundResource(R.drawable.border_color_textview_default);
                tv_second.setBackgroundResource(R.drawable.border_color_textview_default);

                timerTextStatus = 3;
            }
        });

        tv_minute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tv_hour.setBackgroundResource(R.drawable.border_color_textview_default);
                tv_minute.setBackgroundResource(R.drawable.border_color_textview_selected);
                tv_second.setBackgroundResource(R.drawable.border_color_textview_default);

                timerTextStatus = 2;
            }
        });

        tv_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tv_hour.setBackgroundResource(R.drawable.border_color_textview_default);
                tv_minute.setBackgroundResource(R.drawable.border_color_textview_default);
                tv_second.setBackgroundResource(R.drawable.border_color_textview_selected);

                timerTextStatus = 1;
            }
        });

        // Returns to MainActivity with CLEAR_TOP, which brings an existing MainActivity instance
        // in the task to the top and finishes the activities above it. No EvvaVel call is made
        // here.
        bt_streamplayer_bledisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });

    }

    /**
     * Shows currentPlayTime as hh:mm:ss in the local zone, from whole hours, minutes and seconds
     * since the epoch. Example: 54,000,000 ms is 15 h, so (15+9)%24 = 0, minutes 900%60 = 0 and
     * seconds 54000%60 = 0, which gives 00:00:00.
     */
    public void setTimeToClock() {
        long timerTime = currentPlayTime;
        long Hours = ((timerTime / (1000*60*60)) + timezone) % 24;
        long Minutes = (timerTime / (1000*60)) % 60;
        long Seconds = (timerTime / 1000) % 60;

        tv_hour.setText(String.format("%02d", Hours));
        tv_minute.setText(String.format("%02d", Minutes));
        tv_second.setText(String.format("%02d", Seconds));
    }

    /**
     * Releases EvvaVel and stops the tick chain. handler stays null if no connection or play
     * happened, so the removal is guarded.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        evvaVel.destroy();
        if (!ObjectUtils.isEmpty(handler)) {
            handler.removeCallbacks(myRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remembers whether the timer was running so onResume can set it again.
        wasRunning = running;
    }

    /**
     * Runs the GPS and permission checks each time the activity comes back to the front. Returning
     * from the location settings screen therefore checks again.
     */
    @Override
    public void onResume() {
        super.onResume();

        CheckGpsStatus();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkVerify();
        }

        // Only ever sets running to true here; it never clears it.
        if (wasRunning) {
            running = true;
        }

    }

    public void onClickTvSecond() {
        Toast.makeText(LiveStreamActivity.this, "second", Toast.LENGTH_SHORT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the same three keys that onCreate reads back.
        super.onSaveInstanceState(outState);
        outState.putInt("seconds", seconds);
        outState.putBoolean("running", running);
        outState.putBoolean("wasRunning", wasRunning);
    }

    /**
     * Builds a bottom-anchored, full-screen, untitled dialog with no dim and a transparent
     * background, then starts the EvvaVel scan. The only caller is the connect tap, made while not
     * connected, so each such tap creates a new dialog and calls start again.
     */
    private void showAlertDialog(int resId) {
        alertDialog = new Dialog(LiveStreamActivity.this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(resId);

        getLayoutInflater().inflate(resId, null);
        // The layout must contain R.id.btnDialog; otherwise this is null and the listener call
        // below throws.
        Button dialogOkBtn = alertDialog.findViewById(R.id.btnDialog);
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);

        // The OK button only dismisses the dialog. The scan started below keeps running.
        dialogOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);


        // A factor of 1.0 makes the dialog match the full display width and height.
        int width = (int) (dm.widthPixels * 1.0F);
        int height = (int) (dm.heightPixels * 1.0F);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // Copies the current window attributes, including the animation and gravity set above, so
        // only the width and height change.
        params.copyFrom(alertDialog.getWindow().getAttributes());
        params.width = width;
        params.height = height;
        alertDialog.show();

        alertDialog.getWindow().setAttributes(params);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Starts the device search with the live flag, stick name and concert id. The result
        // arrives later through onStateChanged or onError.
        evvaVel.start(this, isLive, stickName, syncKey);

    }

    /**
     * Opens the location settings screen when the GPS provider is off. It does not wait for a
     * result; the next onResume checks again.
     */
    public void CheckGpsStatus(){

        locationManager = (LocationManager)getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (GpsStatus == false){
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        }
    }

    /**
     * If any of the four permissions is missing, it requests all four together under request code
     * 1, which onRequestPermissionsResult matches.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void checkVerify(){
        if(checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            requestPermissions(
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}
                        , 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 권한 체크에 동의를 하지 않으면 안드로이드 사용불가 메시지 보여주기
        if(requestCode==1){
            // An empty result array shows nothing. Otherwise the first denied entry opens a
            // non-cancelable dialog and returns, so at most one dialog appears. Its positive
            // button finishes the activity, and its negative button opens this app's details
            // settings.
            if (grantResults.length > 0) {
                for(int i = 0; i < grantResults.length; i++){
                    if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                        new AlertDialog.Builder(this)
                                .setTitle("알림")
                                .setMessage("권한을 허용해주셔야 앱을 이용할 수 있습니다.")
                                .setPositiveButton("종료", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                })
                                .setNegativeButton("권한 설정", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                        startActivity(intent);
                                    }
                                })
                                .setCancelable(false)
                                .show();

                        return ;
                    }
                }
            }
        }
    }

    /**********************************************************************************************/
    /* Fan Light Stuff                                                                            */
    /**********************************************************************************************/

    @Override
    public void onError(EvvaVelDeviceError error, int status) {
        // Only ERROR_DEVICE_DISCONNECTED changes state: it clears bleConnected so the next tap on
        // the connect image opens the dialog and scans again. Every other error is only logged,
        // and no view or timer state changes here.
        switch (error) {
            case ERROR_LOCATION_DISABLED:
                Log.d("Hana_ble", "Location disabled");
                break;
            case ERROR_BLUETOOTH_DISABLED:
                Log.d("Hana_ble", "BT disabled");
                break;
            case ERROR_DEVICE_NOT_FOUND:
                Log.d("Hana_ble", "Device not found");
                break;
            case ERROR_DEVICE_DISCONNECTED:
                bleConnected = false;
                Log.d("Hana_ble", "BT disconnected");
                break;
            case ERROR_SYNC_DATA_LOAD_FAILED:
                Log.d("Hana_ble", "Sync data load failed");
                break;
            case ERROR_LIVE_DATA_LOAD_FAILED:
                Log.d("Hana_ble", "Live data load failed");
                break;
            case ERROR_INTERNAL:
                Log.d("Hana_ble", "Internal error:" + status);
                break;
        }
    }

    @Override
    public void onStateChanged(EvvaVelDeviceState state) {
        // Only STATE_DEVICE_CONNECTED acts; every other state is just logged.
        switch (state) {
            case STATE_BLUETOOTH_CHECK:
                Log.d("Hana_ble", "BT checking");
                break;
            case STATE_BLUETOOTH_DISCOVERY:
                Log.d("Hana_ble", "BT discovery");
                break;
            case STATE_DEVICE_CONNECTING:
                Log.d("Hana_ble", "Device connecting");
                break;
            case STATE_DEVICE_CONNECTED:
                Log.d("Hana_ble", "Device connected");
                bleConnected = true;
                // evvaVel.start is only ever called after alertDialog is assigned, so it is set
                // by the time a connection is reported.
                alertDialog.dismiss();

                ll_streamplayer_buttons.setVisibility(View.VISIBLE);
                ll_streamplayer_timer.setVisibility(View.VISIBLE);
                bt_streamplayer_bledisconnect.setVisibility(View.VISIBLE);
                tv_streamplayer_info.setVisibility(View.INVISIBLE);

                // The base is the current wall-clock time, and any offset still held from before
                // keeps applying. Elapsed time is counted from this tStart.
                tStart = SystemClock.uptimeMillis();
                liveUtcTime = System.currentTimeMillis();
                currentPlayTime = liveUtcTime + timerAdjustValue;

                // Starts the player at the computed position, scaled by 1000 like every other
                // EvvaVel position.
                evvaVel.setPlayerPlaying(currentPlayTime * 1000);

                onPlay = true;
                running = true;
                runTimer();

                break;
            case STATE_SYNC_DATA_LOADING:
                Log.d("Hana_ble", "Sync data loading");
                break;
            case STATE_SYNC_DATA_LOADED:
                Log.d("Hana_ble", "Sync data loaded");
                break;
            case STATE_LIVE_DATA_LOADING:
                Log.d("Hana_ble", "Live data loading");
                break;
            case STATE_LIVE_DATA_LOADED:
                Log.d("Hana_ble", "Live data loaded");
                break;
        }
    }

    /**
     * Timer tick that recomputes the play position, updates the clock and play/pause icon, and
     * sends the position to EvvaVel.
     */
    public Runnable myRunnable = new Runnable() {
        // Elapsed time is uptime minus tStart, and the position is base plus elapsed plus offset.
        // Example: base L, tStart at uptime 10,000, now 12,500 and offset -60000 give tUpdate 2500
        // and a position of L-57,500.
        @Override
        public void run() {
            tMilliSec = SystemClock.uptimeMillis() - tStart;
            if (running) {
                tUpdate = tBuff + tMilliSec;
            }
            else {
                Log.d("Hana_Test", "not running");
            }

            currentPlayTime = liveUtcTime + tUpdate + timerAdjustValue;

            // The tick reschedules itself before the display work, so it repeats about every 100
            // ms until removeCallbacks runs on pause or destroy.
            handler.postDelayed(this, 100);

            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            long timerTime = currentPlayTime;
            // Same hour, minute and second arithmetic as setTimeToClock.
            long Hours = ((timerTime / (1000*60*60)) + timezone) % 24;
            long Minutes = (timerTime / (1000*60)) % 60;
            long Seconds = (timerTime / 1000) % 60;

            sf.format(System.currentTimeMillis());
            sf.format(liveUtcTime);
            sf.format(currentPlayTime);

            // The icon follows onPlay, and the clock digits are redrawn only while playing.
            if(onPlay) {
                ib_streamplayer_playstop.setImageResource(R.drawable.ic_streamplayer_pause);

                tv_hour.setText(String.format("%02d", Hours));
                tv_minute.setText(String.format("%02d", Minutes));
                tv_second.setText(String.format("%02d", Seconds));

            }else {
                ib_streamplayer_playstop.setImageResource(R.drawable.ic_streamplayer_play);
            }

            // The position, including the manual offset, is pushed to EvvaVel on every tick.
            evvaVel.setPlayerPosition(currentPlayTime * 1000);
        }
    };


    /**
     * The no-argument Handler binds to the calling thread's looper; every caller here is a UI
     * callback. post queues the first tick at once, and it then repeats itself.
     */
    private void runTimer() {
        handler = new Handler();
        handler.post(myRunnable);
    }
}
