/*
 * Shows a camera barcode scanner using ZXing's CaptureManager and DecoratedBarcodeView, with a
 * custom action bar, a button that switches to manual input and a logo that returns to
 * MainActivity. onCreate builds the views and starts decoding. The lifecycle callbacks then pass
 * resume, pause, destroy and state saving on to the CaptureManager, which must already exist by
 * the time onResume runs. Decoding and delivery of the result are left to CaptureManager.
 */
package kr.co.evvavel.sf9.inputtype;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import kr.co.evvavel.sf9.MainActivity;
import kr.co.evvavel.sf9.R;
import kr.co.evvavel.sf9.utils.ObjectUtils;

/**
 * Registered in onCreate as the scanner view's torch listener.
 */
public class BarcodeScannerActivity extends LocalizationActivity implements DecoratedBarcodeView.TorchListener {

    public CaptureManager capture;
    public DecoratedBarcodeView barcodeScannerView;
    public Button switchFlashlightButton;

    public DrawerLayout mDrawerLayout;
    public Button bt_inputmanual;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner);

        // The custom layout replaces the default title bar, shown on a black background.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        getSupportActionBar().setCustomView(R.layout.actionbar_layout);

        // The TaskDescription constructor with a bitmap needs API 21; it sets the label, icon and
        // colour shown for this task in the recent-apps list.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            String name = getString(R.string.app_name);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_sf9_launcher);
            int color = ResourcesCompat.getColor(getResources(), R.color.black, null);
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(name,
                    icon, color);
            setTaskDescription(taskDesc);
            // Recycle bitmap
            if (!ObjectUtils.isEmpty(icon)) {
                icon.recycle();
            }
        }
        navisetup();

        bt_inputmanual = findViewById(R.id.bt_inputmanual);
        bt_inputmanual.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getApplicationContext(), InputManualActivity.class);
                // Finishing after the switch means Back from the manual input screen does not
                // return to the scanner.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        barcodeScannerView.setTorchListener(this);
        if(!hasFlash() && switchFlashlightButton != null)
        {
            switchFlashlightButton.setVisibility(View.GONE);
        }

        // CaptureManager reads scan options from the launching intent and restores its state from
        // savedInstanceState before decode starts watching the camera for a barcode.
        capture = new CaptureManager(this, barcodeScannerView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    public void navisetup()
    {
        ImageButton btnMenu = findViewById(R.id.btn_menu);
        ImageButton iconLogo = findViewById(R.id.icon_navi_logo);
        // INVISIBLE rather than GONE, so the hidden menu button still takes up space and the logo
        // keeps its place in the bar.
        btnMenu.setVisibility(View.INVISIBLE);

        iconLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /*
                * 앱 메인으로 가야 함.
                * */
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP returns to an existing MainActivity instead of stacking a new one, and
                // finish removes this scanner screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passed on after super so CaptureManager resumes the camera preview whenever the screen
        // becomes visible.
        capture.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera while the screen is not visible.
        capture.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets CaptureManager keep its own state, which it restores through initializeFromIntent
        // on recreation.
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view handles key presses first, for example the volume keys, which switch
        // the torch; any key it does not consume goes to the default handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    public void switchFlashlight(View view) {

    }

    /**
     * Asks the PackageManager whether the device reports a camera flash.
     */
    private boolean hasFlash() {
        return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }


    @Override
    public void onTorchOn() {


    }

    @Override
    public void onTorchOff() {


    }
}
