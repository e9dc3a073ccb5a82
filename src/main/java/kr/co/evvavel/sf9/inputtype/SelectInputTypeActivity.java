package kr.co.evvavel.sf9.inputtype;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bumptech.glide.Glide;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

import kr.co.evvavel.sf9.MainActivity;
import kr.co.evvavel.sf9.R;
import kr.co.evvavel.sf9.concert.ConcertResultActivity;
import kr.co.evvavel.sf9.global.GlobalApp;
import kr.co.evvavel.sf9.global.GlobalData;
import kr.co.evvavel.sf9.network.AppNetworkSeatDataModel;
import kr.co.evvavel.sf9.network.GetNetworkDataTask;
import kr.co.evvavel.sf9.utils.Dday;
import kr.co.evvavel.sf9.utils.ObjectUtils;
import kr.co.evvavel.sf9.utils.PreferenceManager;

/**
 * 선택한 콘서트에 대한 수동 입력, QR 코드 입력 중 하나를 선택하는 액티비티
 */
public class SelectInputTypeActivity extends LocalizationActivity {

    public GlobalData globalData = GlobalData.getInstance();
    public GlobalApp globalApp = GlobalApp.getInstance();

    public Context mContext;

    // 버튼 정의
    public Button bt_select_input_type_manual;
    public Button bt_select_input_type_qr;

    // 타이틀 .. (콘서트, 아티스트)
    public TextView tv_concertlist_location1, tv_concertlist_location2, tv_concertlist_date;

    // 배경 이미지 define
    public ImageView iv_concertlist_poster1;

    //  좌석 데이터 통신 콜백
    public ArrayList<AppNetworkSeatDataModel> appNetworkSeatDataModelArrayList;


    /**
     * Reads the selected concert from GlobalData, so a concert item must already be set there
     * before this screen starts. Its name, location and date fill the header, and its QR flag
     * decides which input buttons show.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout and the custom action bar must be in place before any findViewById below,
        // including the lookups in navisetup. Views looked up earlier come back null.
        setContentView(R.layout.activity_select_input_type);

        // 액션바 커스텀 설정..
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(30, 30, 30)));
        getSupportActionBar().setCustomView(R.layout.actionbar_layout);

        // TaskDescription and setTaskDescription exist only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 최근 앱 화면에 표시될 태스크 정보 (제목, 아이콘, 색상) 설정
            String title = getString(R.string.app_name);
            Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_sf9_launcher);
            int colorPrimary = ResourcesCompat.getColor(getResources(), R.color.black, null);
            ActivityManager.TaskDescription description = new ActivityManager.TaskDescription(title, iconBitmap, colorPrimary);
            setTaskDescription(description);

            if (!ObjectUtils.isEmpty(iconBitmap)) {
                iconBitmap.recycle();
            }
        }

        // 타이틀 .. (콘서트, 아티스트)
        tv_concertlist_location1 = findViewById(R.id.tv_concertlist_location1);
        tv_concertlist_location2 = findViewById(R.id.tv_concertlist_location2);
        tv_concertlist_date = findViewById(R.id.tv_concertlist_date);

        // Setting : 해당 콘서트 정보 넣어주기
        tv_concertlist_location1.setText(globalData.getConcertItemDataModel().getConcert_name());
        tv_concertlist_location2.setText(globalData.getConcertItemDataModel().getConcert_location());
        tv_concertlist_date.setText(globalData.getConcertItemDataModel().getConcert_date());

        // [Setting : 앱 네비게이션 맨 위에 좌.. 로고 (메인화면 가기)]
        navisetup();

        // 입력받은 콘서트 날짜 YYYY-MM-DD 형식이며,
        // 0~3, 5~6, 8~9 의 위치를 Substring 하여 int 형 변환 선언
        int year = Integer.parseInt(globalData.getConcertItemDataModel().getConcert_date().substring(0, 4));
        // Example: "2019-08-24" gives year 2019, month 8 and day 24. The date must be at least 10
        // characters long with digits at these positions, otherwise substring or parseInt throws
        // and onCreate stops.
        int month = Integer.parseInt(globalData.getConcertItemDataModel().getConcert_date().substring(5, 7));
        int day = Integer.parseInt(globalData.getConcertItemDataModel().getConcert_date().substring(8, 10));

        // 오늘기준 D_Day 계산

        Dday.getInstance().caldate(year, month, day);

        // 수동 입력
        bt_select_input_type_manual = findViewById(R.id.bt_select_input_type_manual);
        // The input type is recorded before the next screen starts. REORDER_TO_FRONT brings an
        // existing InputManualActivity forward instead of creating a new one, so its onCreate does
        // not run again in that case.
        bt_select_input_type_manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 수동 입력 선택
                globalApp.setSelectedInputType(globalApp.MANUALINPUTTYPE);

                // 인텐트 객체 생성 (현재 액티비티, 이동할 액티비티)
                Intent intent = new Intent(getApplicationContext(), InputManualActivity.class);
                // 이미 실행 중인 액티비티가 있으면 앞으로 가져옴
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // 액티비티 화면 호출
                startActivity(intent);
            }
        });


        // QR 입력
        bt_select_input_type_qr = findViewById(R.id.bt_select_input_type_qr);
        // Scanning runs in BarcodeScannerActivity, and its result arrives in onActivityResult
        // below, not here. Leaving the orientation unlocked lets the scanner follow device
        // rotation.
        bt_select_input_type_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // QR 입력 선택
                globalApp.setSelectedInputType(globalApp.BARCODEINPUTTYPE);

                // QRcode 입력 -> zxing 스캔 호출
                IntentIntegrator integrator = new IntentIntegrator(SelectInputTypeActivity.this);

                // 밑의 위치는 qrcode 리더기 관련한 custom 부분
                integrator.setCaptureActivity(BarcodeScannerActivity.class);
                integrator.setOrientationLocked(false);
                integrator.initiateScan();
            }
        });

        // QR 입력 가능한 항목인지 리스트를 기준하여 보여주기, 안보여주기
        if (globalData.getConcertItemDataModel().getInputtype_qr().equals("true")) {
            // Only the exact text "true" shows the QR button, so "True" or "1" hide it.
            // inputtype_qr must not be null, because equals is called on it.
            bt_select_input_type_qr.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            bt_select_input_type_qr.setVisibility(View.INVISIBLE);
        }


        // 배경 포스터 이미지 로딩 (Glide)
        iv_concertlist_poster1 = findViewById(R.id.iv_concertlist_poster1);
        // mContext must be set before Glide.with below, which would otherwise receive null.
        mContext = this;

        // The poster URL is also saved under the key "imgUrl", and anything reading it back must
        // use the same key.
        String imgUrl = globalData.getConcertItemDataModel().getApp_image_poster1_url();
        // thumbnail(0.5f) first shows the same image at half size while the full image loads.
        Glide.with(mContext).load(imgUrl).thumbnail(0.5f).into(iv_concertlist_poster1);

        // 해당 이미지 URL 저장
        PreferenceManager.setString(this, "imgUrl", imgUrl);

    } // 메인 레이아웃 끝


    // 액션바 안의 좌측 메뉴 버튼과 로고 정의.
    public void navisetup() {
        // Hides the left menu button with INVISIBLE so it keeps its space, and makes the logo
        // return to MainActivity with CLEAR_TOP while finishing this screen.
        ImageButton btn_menu = findViewById(R.id.btn_menu);
        ImageButton icon_navi_logo = findViewById(R.id.icon_navi_logo);

        // [Setting : 앱 네비게이션 왼쪽 메뉴 버튼 안보이게 진행]
        btn_menu.setVisibility(View.INVISIBLE);

        // [Setting : 앱 네비게이션 맨 위에 좌.. 로고 (메인화면 가기)]
        icon_navi_logo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 메인으로 이동, 현재 액티비티는 종료

                // 인텐트 객체 생성 (현재 액티비티, 이동할 액티비티)
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // 이전 태스크에 액티비티가 존재하면, 해당 액티비티 이외에 모든 위의 액티비티는 제거
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // 액티비티 화면 호출
                startActivity(intent);
                finish();
            }
        });
    }


    // QR 스캔 결과 수신
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        // getContents is null when the scan is cancelled or returns nothing, and in that case no
        // request is sent.
        if (scanResult.getContents() != null) {
            // [DB qr 키 값 setting 및 통신]
            globalData.setTicketId(scanResult.getContents());

            // The ticket id is stored in GlobalData first and then read back, encoded, for the
            // query. "ci=<concert id>&ti=<ticket id>" is appended directly to the base URL, so the
            // base must already end where a query parameter can start. For example, "base?" with
            // concert 12 and ticket ABC gives "base?ci=12&ti=ABC".
            String url_seatdata_datareturn =
                    globalApp.getUrl_seatdata_datareturn();

            new GetNetworkDataTask(SelectInputTypeActivity.this, url_seatdata_datareturn +
                    "ci=" + globalData.getConcertItemDataModel().getConcert_id() + "&" +
                    "ti=" + Uri.encode(globalData.getTicketId()), "seatdata").execute();

        }


    }

    /*
            [ 좌석 데이터 통신 결과 처리 ]
     */

    public void callBackData(ArrayList aseatdataModelArrayList) {
        // Handles the seat data response. Only the first element is read, so the list must hold at
        // least one item. An error_code of 0 means success, and any other code goes to show.
        appNetworkSeatDataModelArrayList = aseatdataModelArrayList;
        if( appNetworkSeatDataModelArrayList.get(0).getError_code() == 0 ){

            // An id that is empty or the literal text "null" means no ticket matched. The dialog
            // only closes, so the user stays on this screen and can scan again.
            if( appNetworkSeatDataModelArrayList.get(0).getId().equals("null") ||
                appNetworkSeatDataModelArrayList.get(0).getId().equals("") ) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SelectInputTypeActivity.this);
                builder.setCancelable(false);
                builder.setMessage(getResources().getString(R.string.sci_toast_no_ticket));
                builder.setPositiveButton(getResources().getString(R.string.alertdialog_server_error_bt_positive),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                builder.show();
            } else { // 결과 화면으로 넘기기 ..

                // 인텐트 객체 생성 (현재 액티비티, 이동할 액티비티)
                Intent intent = new Intent(getApplicationContext(), ConcertResultActivity.class);
                // 이미 실행 중인 액티비티가 있으면 앞으로 가져옴
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // 액티비티 화면 호출
                startActivity(intent);
            }

        } else {
            // 서버 에러
            show(appNetworkSeatDataModelArrayList.get(0).getError_code());
        }
    }


    /*
    [ 서버 에러에 대한 처리 ]
     */
    public void show(int error_code) {

        // Code 3 gets the retry message and every other code gets the no-connection message. Both
        // dialogs put the code after the title and cannot be cancelled, so the restart behind the
        // button is the only way out.
        if(error_code != 3) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SelectInputTypeActivity.this);
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(R.string.alertdialog_server_error_title) + error_code);
            builder.setMessage(getResources().getString(R.string.alertdialog_server_error_noconnect_message));
            builder.setPositiveButton(getResources().getString(R.string.alertdialog_server_error_bt_positive),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {

                            /** Refresh Activity **/
                            Intent intent = getIntent();
                            // getIntent is read before finish. Starting that same intent recreates
                            // this screen, so onCreate runs again with the same GlobalData.
                            finish();
                            startActivity(intent);
                        }
                    });

            builder.show();
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(SelectInputTypeActivity.this);
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(R.string.alertdialog_server_error_title) + error_code);
            builder.setMessage(getResources().getString(R.string.alertdialog_server_error_retry_message));
            builder.setPositiveButton(getResources().getString(R.string.alertdialog_server_error_bt_positive),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {

                            /** Refresh Activity **/
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                        }
                    });
            builder.show();
        }

    }

}
