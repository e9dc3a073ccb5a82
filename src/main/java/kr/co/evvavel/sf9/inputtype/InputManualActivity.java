/*
 * Lets the user pick ticket details for the concert held in GlobalData from a row of NumberPicker
 * columns, then asks the server for a matching seat. onCreate fills the header, loads the poster
 * and starts a network task for the picker definitions. callBackData takes a list of picker or
 * seat models and picks its branch from the network switch in GlobalData. For picker data it
 * builds one column per entry and records each column's choice in GlobalData's selected-ticket
 * list as a row of label, shown text and server value. The select button turns those server values
 * into d1 to d10 query parameters, so it needs the picker reply to have filled that list first; a
 * seat reply then opens ConcertResultActivity or shows a no-seat dialog.
 */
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.evvavel.sf9.MainActivity;
import kr.co.evvavel.sf9.R;
import kr.co.evvavel.sf9.concert.ConcertResultActivity;
import kr.co.evvavel.sf9.global.GlobalApp;
import kr.co.evvavel.sf9.global.GlobalData;
import kr.co.evvavel.sf9.network.AppNetworkPickerDataModel;
import kr.co.evvavel.sf9.network.AppNetworkSeatDataModel;
import kr.co.evvavel.sf9.network.GetNetworkDataTask;
import kr.co.evvavel.sf9.utils.ObjectUtils;

/**
 * Localized activity whose public fields hold the state shared by onCreate, the button handler,
 * callBackData and the picker listeners.
 */
public class InputManualActivity extends LocalizationActivity {
    public GlobalData globalData = GlobalData.getInstance();
    public GlobalApp globalApp = GlobalApp.getInstance();

    public TextView tv_ticketwrite_location1, tv_ticketwrite_location2, tv_ticketwrite_date;
    public ImageView iv_ticketwrite_poster2;

    public Button bt_input_manual_select;

    public Context mContext;

    /**
     * Node name passed with the seat request; the picker request uses nodename_pickerinfo instead.
     */
    public String NODENAME_SEATDATA = "seatdata";
    public String url_seatdata_datareturn_manual = "";

    /**
     * Index into appNetworkPickerDataModelArrayList of the model that currently feeds columns 1
     * and up. It starts at 1 to match the first column's initial option 0, and becomes newVal + 1
     * whenever the first column moves.
     */
    public int indexofpicker1 = 1;

    public ArrayList<AppNetworkPickerDataModel> appNetworkPickerDataModelArrayList;
    public ArrayList<AppNetworkSeatDataModel> appNetworkSeatDataModelArrayList;
    public LinearLayout layout_pickerbox, layout_picker;
    public String picker_url;
    public String nodename_pickerinfo = "PickerInfo";

    /**
     * Both lists get one entry per column in the order the columns are added, so position k in
     * either is column k. The listeners rely on this to map a picker back to its column and to the
     * same row of the selected-ticket list.
     */
    public ArrayList<NumberPicker> numberPickerArrayList = new ArrayList<>();
    public ArrayList<LinearLayout> numberPickerLayoutArrayList = new ArrayList<>();



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_manual);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(30, 30, 30)));
        getSupportActionBar().setCustomView(R.layout.actionbar_layout);

        // ActivityManager.TaskDescription with an icon and a color exists only from API 21, so
        // older devices keep the default recents entry.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){  // API 21
            final String taskLabel = getString(R.string.app_name);
            final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_sf9_launcher);
            final int colorPrimary = ResourcesCompat.getColor(getResources(), R.color.black, null);
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(taskLabel, bitmap, colorPrimary);
            setTaskDescription(taskDescription);

            if(!ObjectUtils.isEmpty(bitmap)) {
                bitmap.recycle();   // 더 이상 비트맵 이미지를 사용하지 않기 때문에 할당 해제
            }
        }

        tv_ticketwrite_location1 = findViewById(R.id.tv_ticketwrite_location1);
        tv_ticketwrite_location2 = findViewById(R.id.tv_ticketwrite_location2);
        tv_ticketwrite_date = findViewById(R.id.tv_ticketwrite_date);

        // Header texts come from the concert already chosen and held in GlobalData; nothing here
        // reloads them.
        tv_ticketwrite_location1.setText(globalData.getConcertItemDataModel().getConcert_name());
        tv_ticketwrite_location2.setText(globalData.getConcertItemDataModel().getConcert_location());
        tv_ticketwrite_date.setText(globalData.getConcertItemDataModel().getConcert_date());

        navisetup(); // 메인 상단 네비게이션 세팅
        // 티켓 선택 버튼
        bt_input_manual_select = findViewById(R.id.bt_input_manual_select);
        bt_input_manual_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables the button for 1.5 seconds, so repeated taps in that window cannot
                // start several seat requests at once.
                bt_input_manual_select.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bt_input_manual_select.setEnabled(true);
                    }
                }, 1500);

                url_seatdata_datareturn_manual = globalApp.getUrl_seatdata_datareturn_manual();
                String ci = globalData.getConcertItemDataModel().getConcert_id();

                // Always builds exactly ten values, taking index 2 (the server value) of each
                // selected row and padding with empty strings. For example, three selected rows
                // leave d4 to d10 empty, and rows past the tenth are not sent.
                List<String> dataList = new ArrayList<>();
                for(int i = 0; i < 10; i++){
                    if(i < globalData.getSelectedTicketPickerDataArrayList().size()){
                        dataList.add(globalData.getSelectedTicketPickerDataArrayList().get(i)[2]);
                    }
                    else{
                        dataList.add("");
                    }
                }
                Log.d("server", Arrays.toString(dataList.toArray()));

                // The base URL from GlobalApp is joined directly to "ci=", and each value is
                // appended as it is, without encoding.
                String url_seatdata = url_seatdata_datareturn_manual
                        + "ci=" + globalData.getConcertItemDataModel().getConcert_id()
                        + "&d1=" + dataList.get(0)
                        + "&d2=" + dataList.get(1)
                        + "&d3=" + dataList.get(2)
                        + "&d4=" + dataList.get(3)
                        + "&d5=" + dataList.get(4)
                        + "&d6=" + dataList.get(5)
                        + "&d7=" + dataList.get(6)
                        + "&d8=" + dataList.get(7)
                        + "&d9=" + dataList.get(8)
                        + "&d10=" + dataList.get(9);

                // callBackData tells this reply apart from the picker reply by GlobalData's
                // network switch, not by the node name given here.
                new GetNetworkDataTask(InputManualActivity.this,url_seatdata,NODENAME_SEATDATA).execute();

            }
        });

        iv_ticketwrite_poster2 = findViewById(R.id.iv_ticketwrite_poster2);

        mContext = this;

        // thumbnail(0.5f) lets Glide show a half-size version while the full poster loads.
        String poster2_url = globalData.getConcertItemDataModel().getApp_image_poster2_url();
        Glide.with(mContext).load(poster2_url).thumbnail(0.5f).into(iv_ticketwrite_poster2);

        picker_url = globalData.getConcertItemDataModel().getPicker_url();
        // The picker columns are built only once this request's data reaches callBackData; until
        // then the selected-ticket list holds whatever GlobalData already had.
        new GetNetworkDataTask(InputManualActivity.this, picker_url, nodename_pickerinfo).execute();
    }

    /**
     * Hides the menu button and makes the logo return to MainActivity. FLAG_ACTIVITY_CLEAR_TOP
     * removes activities above an existing MainActivity, and finish closes this one.
     */
    public void navisetup(){ // 메인 상단 네비게이션 세팅
        ImageButton btnNaviMenu = findViewById(R.id.btn_menu);
        ImageButton btnNaviLogo = findViewById(R.id.icon_navi_logo);

        btnNaviMenu.setVisibility(View.INVISIBLE);

        btnNaviLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * The raw list is assigned to the picker or seat model list, so its element type must match
     * the branch the network switch selects. In the picker list, element 0 describes the first
     * column, and element k + 1 describes columns 1 and up while the first column shows option k.
     */
    public void callBackData(ArrayList arrayList){
        if(globalData.getNetworkswitch() == globalData.NETWORKSWITCH_PICKERDATA){
            appNetworkPickerDataModelArrayList = arrayList;
            String appNetworkPickerDataModelArrayListLog = String.valueOf(Arrays.asList(appNetworkPickerDataModelArrayList));
            Log.d("network", "DATA:" + appNetworkPickerDataModelArrayListLog);
            ArrayList<String[]> dataList = new ArrayList<String[]>();

            // 피커 개수
            int countofpickerbox = 1;
            // The count is one column for the first picker plus one for each non-null entry of
            // element 1's picker_matrix. For example, two non-null entries give three columns.
            for(int i = 0; i < appNetworkPickerDataModelArrayList.get(1).picker_matrix.size(); i++){
                if(appNetworkPickerDataModelArrayList.get(1).picker_matrix.get(i) != null){
                    countofpickerbox++;
                }
            }

            // Each pass inflates a fresh layout_picker with weight 1. Because the weight sum
            // equals the column count, the columns share the row width evenly.
            for(int i = 0; i < countofpickerbox; i++){
                // initiate layout_pickerbox
                layout_pickerbox = findViewById(R.id.layout_pickerbox);
                // initiate layout_picker
                layout_picker = (LinearLayout)View.inflate(this, R.layout.layout_picker, null);

                // set weight of a layout_picker
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lp.weight = 1;

                // Column 0 takes its label and options from element 0 at index 0. Each row of an
                // option matrix is a pair: shown text at [0] and server value at [1].
                if(i == 0){
                    // set tv_data
                    TextView tv_data = layout_picker.findViewById(R.id.tv_data);
                    tv_data.setText(appNetworkPickerDataModelArrayList.get(i).getPicker_label().get(i));

                    // set minvalue & maxvalue
                    NumberPicker numberPicker = layout_picker.findViewById(R.id.number_picker);
                    numberPicker.setMinValue(0);
                    numberPicker.setMaxValue(appNetworkPickerDataModelArrayList.get(i).picker_matrix.get(i).length-1);

                    // set data for displayedvalues
                    String[][] values = appNetworkPickerDataModelArrayList.get(i).getPicker_matrix().get(i);
                    String [] pickerServer1 = new String[values.length];
                    String [] pickerServer2 = new String[values.length];

                    // The inner k loop repeats the same two assignments, so the net effect is that
                    // both fields of every row are copied once.
                    for(int j = 0; j < pickerServer1.length; j++){
                        for(int k = 0; k < 2; k++){
                            pickerServer1[j] = values[j][0];
                            pickerServer2[j] = values[j][1];
                        }
                    }
                    // apply displayedvalues
                    numberPicker.setDisplayedValues(pickerServer1);
                    numberPicker.setWrapSelectorWheel(true);

                    String stringPickerServer2 = Arrays.toString(pickerServer2);
                    Log.d("selectedPicker", "pickerServer2:" + stringPickerServer2);

                    // Records the first option as the initial choice, because the picker starts at
                    // value 0, and stores dataList back into GlobalData after each add.
                    dataList.add(new String[]{appNetworkPickerDataModelArrayList.get(i).getPicker_label().get(i),
                            pickerServer1[0], pickerServer2[0]});
                    globalData.setSelectedTicketPickerDataArrayList(dataList);

                }
                // i가 0이 아닐 때
                else{
                    // set tv_data
                    TextView tv_data = layout_picker.findViewById(R.id.tv_data);
                    // Columns 1 and up start from element 1, which matches indexofpicker1's
                    // starting value.
                    tv_data.setText(appNetworkPickerDataModelArrayList.get(1).getPicker_label().get(i));

                    // set minvalue & maxvalue
                    if(appNetworkPickerDataModelArrayList.get(1).picker_matrix.get(i).length == 0){
                        // An empty option matrix shows a single "-" entry. Its recorded row has
                        // empty shown text and server value, which become empty d-parameters in
                        // the seat request.
                        NumberPicker numberPicker = layout_picker.findViewById(R.id.number_picker);
                        numberPicker.setMinValue(0);

                        String[] pickerServer = new String[]{"-"};
                        // apply displayedvalues
                        numberPicker.setDisplayedValues(pickerServer);
                        numberPicker.setWrapSelectorWheel(true);

                    }
                    else{
                        NumberPicker numberPicker = layout_picker.findViewById(R.id.number_picker);
                        numberPicker.setMinValue(0);
                        numberPicker.setMaxValue(appNetworkPickerDataModelArrayList.get(1).picker_matrix.get(i).length-1);

                        // set data for displayedvalues
                        String[][] values = appNetworkPickerDataModelArrayList.get(1).getPicker_matrix().get(i);
                        String [] pickerServer1 = new String[values.length];
                        String [] pickerServer2 = new String[values.length];
                        if(pickerServer1.length == 0){
                            // do nothing
                        }
                        // case: not zero
                        else{
                            for(int j = 0; j < pickerServer1.length; j++){
                                for(int k = 0; k < 2; k++){
                                    pickerServer1[j] = values[j][0];
                                    pickerServer2[j] = values[j][1];
                                }
                            }
                            // apply displayedvalues
                            numberPicker.setDisplayedValues(pickerServer1);
                            numberPicker.setWrapSelectorWheel(true);
                        }
                    }

                    // The initial choice for this column is its first option, or empty strings
                    // when it has none. This keeps one row per column in the selected-ticket list,
                    // in column order.
                    String[][] pickers = appNetworkPickerDataModelArrayList.get(1).getPicker_matrix().get(i);

                    if(pickers.length == 0){
                        dataList.add(new String[]{appNetworkPickerDataModelArrayList.get(1).getPicker_label().get(i),
                                "", ""});
                        globalData.setSelectedTicketPickerDataArrayList(dataList);
                    }else{
                        dataList.add(new String[]{appNetworkPickerDataModelArrayList.get(1).getPicker_label().get(i),
                                pickers[0][0], pickers[0][1]});
                        globalData.setSelectedTicketPickerDataArrayList(dataList);
                    }
                }
                // adjust layout weight, then add layout_picker to layout_pickerbox
                numberPickerArrayList.add(layout_picker.findViewById(R.id.number_picker));
                numberPickerLayoutArrayList.add(layout_picker);
                layout_pickerbox.setWeightSum(countofpickerbox);
                layout_pickerbox.addView(layout_picker, lp);

            }

            for(String[] arr : globalData.getSelectedTicketPickerDataArrayList()){
                String str = Arrays.toString(arr);
                Log.d("selectedPicker", str);
            }

            // Listeners are attached only after every column exists, because the first column's
            // listener rewrites all the later ones.
            for(int i = 0; i < numberPickerLayoutArrayList.size(); i++){

                if(i == 0){
                    NumberPicker numberPicker1 = numberPickerLayoutArrayList.get(i).findViewById(R.id.number_picker);
                    numberPicker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                        @Override
                        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                            // Recounts columns from element 1 the same way the build loop did. The
                            // count must match the number of columns created, since layouts up to
                            // count - 1 are looked up by index.
                            int countofpickerbox = 1;
                            for(int l = 0; l < appNetworkPickerDataModelArrayList.get(1).picker_matrix.size(); l++){
                                if(appNetworkPickerDataModelArrayList.get(1).picker_matrix.get(l) != null){
                                    countofpickerbox++;
                                }
                            }
                            // 첫 번째 피커의 선택값(newVal + 1)에 해당하는 데이터로 나머지 피커를 갱신
                            for(int m = 1; m < countofpickerbox; m++){
                                NumberPicker numberPicker = numberPickerLayoutArrayList.get(m).findViewById(R.id.number_picker);
                                TextView tv_data = numberPickerLayoutArrayList.get(m).findViewById(R.id.tv_data);
                                tv_data.setText(appNetworkPickerDataModelArrayList.get(newVal+1).getPicker_label().get(m));
                                // Clears the old labels before changing the range, so a label
                                // array sized for the previous range is never paired with the new
                                // one. New labels of exactly matching length are set afterwards.
                                numberPicker.setDisplayedValues(null);
                                // For example, moving the first column to option 2 reads element 3
                                // for every later column's label and options. Non-empty columns
                                // are then reset to value 0.
                                if(appNetworkPickerDataModelArrayList.get(newVal+1).picker_matrix.get(m).length == 0){
                                    numberPicker.setMinValue(0);
                                    numberPicker.setMaxValue(0);

                                    String[] pickerServer1 = new String[]{"-"};
                                    // apply displayedvalues
                                    numberPicker.setDisplayedValues(pickerServer1);
                                    numberPicker.setWrapSelectorWheel(true);
                                }else{
                                    // set minvalue & maxvalue
                                    numberPicker.setMinValue(0);
                                    numberPicker.setMaxValue(appNetworkPickerDataModelArrayList.get(newVal+1).picker_matrix.get(m).length-1);
                                    // set data for displayedvalues
                                    String[][] values = appNetworkPickerDataModelArrayList.get(newVal+1).getPicker_matrix().get(m);
                                    String [] pickerServer1 = new String[values.length];

                                    for(int j = 0; j < pickerServer1.length; j++){
                                        for(int k = 0; k < 2; k++){
                                            pickerServer1[j] = values[j][0];
                                        }
                                    }
                                    // apply displayedvalues
                                    numberPicker.setDisplayedValues(pickerServer1);
                                    numberPicker.setValue(0);
                                }

                            }

                            // Row 0 is rebuilt from element 0's options at newVal. Each later row
                            // is reset to the new model's first option, or to empty strings,
                            // matching the pickers just refreshed.
                            String[][] values = appNetworkPickerDataModelArrayList.get(0).getPicker_matrix().get(0);

                            globalData.getSelectedTicketPickerDataArrayList().set(0, new String[]{appNetworkPickerDataModelArrayList.get(0).getPicker_label().get(0), values[newVal][0], values[newVal][1]});

                            for(int n = 1; n < countofpickerbox; n++){
                                String[][] pickers = appNetworkPickerDataModelArrayList.get(newVal+1).getPicker_matrix().get(n);

                                // oldVal : 이전 선택 인덱스 값, newVal : 현재 선택된 인덱스값임.
                                if(pickers.length == 0){
                                    globalData.getSelectedTicketPickerDataArrayList().set(n, new String[]{appNetworkPickerDataModelArrayList.get(newVal+1).getPicker_label().get(n),
                                            "", ""});
                                }else{
                                    globalData.getSelectedTicketPickerDataArrayList().set(n, new String[]{appNetworkPickerDataModelArrayList.get(newVal+1).getPicker_label().get(n),
                                            pickers[0][0], pickers[0][1]});
                                }
                            }

                            for(String[] arr : globalData.getSelectedTicketPickerDataArrayList()){
                                String str = Arrays.toString(arr);
                                Log.d("selectedPicker", str);
                            }

                            // Stored so the later columns' listeners read options from the same
                            // model the first column just selected.
                            indexofpicker1 = newVal+1;
                        }
                    });
                }
                else{
                    NumberPicker numberPicker = numberPickerLayoutArrayList.get(i).findViewById(R.id.number_picker);
                    numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                        @Override
                        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                            // indexOf finds this picker's column, which is also its row in the
                            // selected-ticket list. Only that row is replaced, using the option at
                            // newVal from the model at indexofpicker1.
                            int indexOfPicker = numberPickerArrayList.indexOf(picker);
                            String[][] pickers = appNetworkPickerDataModelArrayList.get(indexofpicker1).getPicker_matrix().get(indexOfPicker);

                            // oldVal : 이전 선택 인덱스 값, newVal : 현재 선택된 인덱스값임.
                            String[] dataString = new String[]{appNetworkPickerDataModelArrayList.get(indexofpicker1).getPicker_label().get(indexOfPicker), pickers[newVal][0], pickers[newVal][1]};

                            // 서버로 전달할 값
                            String laststringtopass = pickers[newVal][1];
                            // Index [1] of the chosen option is the server value that the select
                            // button later sends as this column's d-parameter.
                            globalData.getSelectedTicketPickerDataArrayList().set(indexOfPicker, dataString);

                            Log.d("selectedPicker", "pickerServer:" + laststringtopass);
                            for(String[] arr : globalData.getSelectedTicketPickerDataArrayList()){
                                String str = Arrays.toString(arr);
                                Log.d("selectedPicker", str);
                            }
                        }
                    });
                }
            }
        }
        else if(globalData.getNetworkswitch() == globalData.NETWORKSWITCH_SEATDATA){
            // A seat reply is judged only by its first element's id; an empty id or the text
            // "null" means no seat matched.
            appNetworkSeatDataModelArrayList = arrayList;

            if(appNetworkSeatDataModelArrayList.get(0).getId().equals("null") || appNetworkSeatDataModelArrayList.get(0).getId().equals("")){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Non-cancelable, so the dialog closes only through its button, and the user stays
                // here to change the selection.
                builder.setCancelable(false);
                builder.setMessage(getResources().getString(R.string.itm_toast_noseat));
                builder.setPositiveButton(getResources().getString(R.string.alertdialog_server_error_bt_positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();

            } else{
                // 어플리케이션 플로우 시작.
                Intent i = new Intent(getApplicationContext(), ConcertResultActivity.class);
                // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing ConcertResultActivity in the
                // task to the front instead of starting another. This activity is not finished.
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);

            }
        }
    }

}
