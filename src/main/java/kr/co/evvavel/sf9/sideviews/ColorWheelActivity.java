/*
 * The screen builds its views in code, binds to the shared BLE service, and only then reports the
 * stick connected or starts a search. Each touch down or move turns the touch point into a fully
 * saturated colour. If the stick is connected, that colour is written as one colour packet;
 * otherwise the touch starts a search, unless one is already running. The status line follows the
 * service's connection broadcasts and ignores write results.
 */
package kr.co.evvavel.sf9.sideviews;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import kr.co.evvavel.sf9.R;
import kr.co.evvavel.sf9.ble.BluetoothLeService;
import kr.co.evvavel.sf9.global.GlobalApp;

/**
 * Self mode: a colour wheel whose touched colour shows on the stick. The hue follows the angle
 * around the wheel's centre; the stick is connected through BluetoothLeService first when needed.
 */
public class ColorWheelActivity extends LocalizationActivity {
    public GlobalApp globalApp = GlobalApp.getInstance();
    /**
     * Null before the binding completes and after the service disconnects; onColorPicked checks
     * for this.
     */
    public BluetoothLeService mBluetoothLeService;
    public TextView tv_colorwheel_status;
    public ColorWheelView colorWheelView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        tv_colorwheel_status = new TextView(this);
        tv_colorwheel_status.setTextColor(Color.WHITE);
        tv_colorwheel_status.setGravity(Gravity.CENTER);
        // Padding is in pixels, not dp.
        tv_colorwheel_status.setPadding(0, 24, 0, 24);
        colorWheelView = new ColorWheelView(this);
        // the wheel takes the whole screen, so a touch anywhere picks the colour at its angle
        layout.addView(colorWheelView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // FrameLayout draws later children on top, so the status line, added second, sits over the
        // wheel.
        layout.addView(tv_colorwheel_status, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setContentView(layout);

        // Registered before binding, so the broadcasts of the first search are caught.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, BluetoothLeService.makeIntentFilter());

        bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            globalApp.setBluetoothLeService(mBluetoothLeService);
            // A stick already connected through the shared service, for example by the seat
            // screen, is used as it is.
            if (mBluetoothLeService.isConnected()) {
                tv_colorwheel_status.setText(R.string.colorwheel_connected);
            } else {
                connect();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBluetoothLeService = null;
        }
    };

    /**
     * Looks for the stick unless a search is under way.
     */
    public void connect() {
        // Touches call connect() on every move event, so without this check each one would restart
        // the scan and its ten-second timeout.
        if (mBluetoothLeService.isSearching()) {
            return;
        }
        // A false return means Bluetooth is off, and no scan runs in that case.
        tv_colorwheel_status.setText(mBluetoothLeService.scanAndConnect()
                ? R.string.bleseatconnect_searching : R.string.bleseatconnect_bluetooth_off);
    }

    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothLeService.ACTION_GATT_CONNECTED:
                    tv_colorwheel_status.setText(R.string.colorwheel_connected);
                    break;
                case BluetoothLeService.ACTION_DEVICE_NOT_FOUND:
                    tv_colorwheel_status.setText(R.string.bleseatconnect_not_found);
                    break;
                case BluetoothLeService.ACTION_GATT_DISCONNECTED:
                    tv_colorwheel_status.setText(R.string.colorwheel_disconnected);
                    break;
            }
        }
    };

    /**
     * Touching the wheel picks the colour at the touched angle; a stick not yet connected is looked
     * for again.
     */
    public void onColorPicked(int color) {
        // Touches before the binding completes are dropped.
        if (mBluetoothLeService == null) {
            return;
        }
        if (mBluetoothLeService.isConnected()) {
            // Color.red, green and blue return 0 to 255, so writeColor's byte casts never wrap. A
            // drag sends one packet per move event.
            mBluetoothLeService.writeColor(Color.red(color), Color.green(color), Color.blue(color));
        } else {
            connect();
        }
    }

    public class ColorWheelView extends View {
        /**
         * Red appears at both ends so the sweep closes without a seam. With null positions, the
         * seven stops sit 60 degrees apart at the HSV hues 0, 60, 120, 180, 240, 300 and 360,
         * which is what colorAt relies on.
         */
        private final int[] hues = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public ColorWheelView(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The shader is rebuilt on resize so the sweep's centre stays at the view centre that
            // colorAt measures from.
            paint.setShader(new SweepGradient(w / 2f, h / 2f, hues, null));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The radius is half the shorter side, so the disc touches the shorter edges.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        }

        /**
         * The colour at a point: its angle clockwise from the centre's right side is the hue, as the
         * sweep gradient draws it.
         */
        public int colorAt(float x, float y) {
            // Screen y grows downward, so atan2 gives a clockwise angle between -180 and 180. A
            // point straight above the centre gives -90, which becomes 270, between blue and
            // magenta. The exact centre gives 0, which is red.
            double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
            float hue = (float) ((angle + 360) % 360);
            // Saturation and value are fixed at 1, so hue 0 gives (255, 0, 0), and the wheel never
            // yields white or dark colours.
            return Color.HSVToColor(new float[]{hue, 1f, 1f});
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // ACTION_UP is ignored, so lifting the finger leaves the last colour on the stick.
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                onColorPicked(colorAt(event.getX(), event.getY()));
            }
            // Returning true for every event, ACTION_DOWN included, keeps the move events coming.
            return true;
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        unbindService(mServiceConnection);
        super.onDestroy();
    }
}
