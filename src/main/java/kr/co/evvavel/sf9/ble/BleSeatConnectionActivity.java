/*
 * Binding the service triggers the first attempt; after that the flow is driven by the service's
 * local broadcasts. The receiver turns a connection into a seat write. A not-found, disconnect or
 * write failure becomes a status line with the retry button, which runs start() again. The written
 * flag ties the steps together: start() clears it and a confirmed write sets it, so a later
 * disconnect is no longer reported as a failure.
 */
package kr.co.evvavel.sf9.ble;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import kr.co.evvavel.sf9.MainActivity;
import kr.co.evvavel.sf9.R;
import kr.co.evvavel.sf9.global.GlobalApp;
import kr.co.evvavel.sf9.global.GlobalData;
import kr.co.evvavel.sf9.utils.PreferenceManager;

/**
 * Writes the seat data to the user's stick: connects through BluetoothLeService, writes GlobalData's
 * seat array as the seat packet and shows the outcome. In concert mode a written seat is saved as
 * the ticket that TicketCheckActivity shows.
 */
public class BleSeatConnectionActivity extends LocalizationActivity {
    public GlobalApp globalApp = GlobalApp.getInstance();
    public GlobalData globalData = GlobalData.getInstance();

    public TextView tv_bleseatconnect_status;
    public ProgressBar pb_bleseatconnect;
    public Button bt_bleseatconnect_retry;
    public Button bt_bleseatconnect_home;

    public BluetoothLeService mBluetoothLeService;
    public boolean written = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_seat_connection);

        tv_bleseatconnect_status = findViewById(R.id.tv_bleseatconnect_status);
        pb_bleseatconnect = findViewById(R.id.pb_bleseatconnect);
        bt_bleseatconnect_retry = findViewById(R.id.bt_bleseatconnect_retry);
        bt_bleseatconnect_home = findViewById(R.id.bt_bleseatconnect_home);

        bt_bleseatconnect_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
        bt_bleseatconnect_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP returns to an existing MainActivity and drops the screens above it;
                // finish() closes this screen in either case.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        // The receiver is registered before binding, so it already catches the broadcasts caused
        // by the first start() after binding.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, BluetoothLeService.makeIntentFilter());

        bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // The service is kept in GlobalApp so other code can reach the same instance.
            globalApp.setBluetoothLeService(mBluetoothLeService);
            // The first attempt waits for the binding, since start() calls into the service.
            start();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBluetoothLeService = null;
        }
    };

    /**
     * Writes at once to a connected stick, else looks for it first.
     */
    public void start() {
        written = false;
        bt_bleseatconnect_retry.setVisibility(View.GONE);
        // Connected here means discovery found the write characteristic, so the seat can go out
        // without a scan.
        if (mBluetoothLeService.isConnected()) {
            writeSeat();
        } else if (mBluetoothLeService.scanAndConnect()) {
            showProgress(R.string.bleseatconnect_searching);
        } else {
            showFailure(R.string.bleseatconnect_bluetooth_off);
        }
    }

    /**
     * In ticket-check mode the seat data comes with the ticket page's seat check; without it the
     * write fails and can be retried.
     */
    public void writeSeat() {
        showProgress(R.string.bleseatconnect_writing);
        String[] seatdataArray = globalData.getSeatdataArray();
        // A false return means the write never started. A started write reports later as
        // ACTION_DATA_WRITTEN or ACTION_WRITE_FAILED.
        if (seatdataArray == null || !mBluetoothLeService.writeSeat(seatdataArray)) {
            showFailure(R.string.bleseatconnect_write_failed);
        }
    }

    public void showProgress(int message) {
        pb_bleseatconnect.setVisibility(View.VISIBLE);
        tv_bleseatconnect_status.setText(message);
    }

    /**
     * Only the failure state shows retry, and start() hides it again.
     */
    public void showFailure(int message) {
        pb_bleseatconnect.setVisibility(View.GONE);
        tv_bleseatconnect_status.setText(message);
        bt_bleseatconnect_retry.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the written seat under the keys TicketCheckActivity reads.
     */
    public void saveTicket() {
        // In concert mode, GlobalData must hold both the seat model and the concert model before a
        // write completes.
        PreferenceManager.setString(this, "id", globalData.getSeatDataModel().getId());
        PreferenceManager.setString(this, "desc", globalData.getSeatDataModel().getDesc());
        PreferenceManager.setString(this, "concert_name", globalData.getConcertItemDataModel().getConcert_name());
        PreferenceManager.setString(this, "concert_location", globalData.getConcertItemDataModel().getConcert_location());
        PreferenceManager.setString(this, "concert_date", globalData.getConcertItemDataModel().getConcert_date());
        PreferenceManager.setString(this, "concert_id", globalData.getConcertItemDataModel().getConcert_id());
    }

    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothLeService.ACTION_GATT_CONNECTED:
                    // This is reached after a scan and connection, and the seat is written
                    // straight away.
                    writeSeat();
                    break;
                case BluetoothLeService.ACTION_DEVICE_NOT_FOUND:
                    showFailure(R.string.bleseatconnect_not_found);
                    break;
                case BluetoothLeService.ACTION_GATT_DISCONNECTED:
                    // a stick that already has the seat may go
                    if (!written) {
                        showFailure(R.string.bleseatconnect_write_failed);
                    }
                    break;
                case BluetoothLeService.ACTION_WRITE_FAILED:
                    showFailure(R.string.bleseatconnect_write_failed);
                    break;
                case BluetoothLeService.ACTION_DATA_WRITTEN:
                    written = true;
                    // Outside concert mode the write is shown as done, but nothing is stored.
                    if (globalApp.getSelectedMode() == globalApp.CONCERTMODE) {
                        saveTicket();
                    }
                    pb_bleseatconnect.setVisibility(View.GONE);
                    tv_bleseatconnect_status.setText(R.string.bleseatconnect_done);
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Unbinding drops this screen's hold on the service. Once nothing else binds or starts it,
        // the service is destroyed and its onDestroy disconnects the stick.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        unbindService(mServiceConnection);
        super.onDestroy();
    }
}
