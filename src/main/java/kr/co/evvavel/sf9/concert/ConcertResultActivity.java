/*
 * Confirmation screen that shows the concert and seat chosen on earlier screens before moving on
 * to the seat connection screen. Everything shown is read in onCreate from the GlobalData and
 * GlobalApp singletons: the concert name, location, date and second poster come from the stored
 * concert model. Seat rows are built on one of two paths chosen by the selected input type. Manual
 * input takes label/value pairs from the stored picker list, and barcode input parses the seat
 * description with toSpliteString and '|' splits. Each seat row is an inflated container with a
 * label view and a value view, added with equal weight.
 */
package kr.co.evvavel.sf9.concert;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bumptech.glide.Glide;

import java.util.Arrays;

import kr.co.evvavel.sf9.MainActivity;
import kr.co.evvavel.sf9.R;
import kr.co.evvavel.sf9.ble.BleSeatConnectionActivity;
import kr.co.evvavel.sf9.global.GlobalApp;
import kr.co.evvavel.sf9.global.GlobalData;
import kr.co.evvavel.sf9.utils.ObjectUtils;

public class ConcertResultActivity extends LocalizationActivity{

    public Context mContext;

    public Button bt_concert_result_continue;
    public TextView tv_ticketwrite_check_location1, tv_ticketwrite_check_location2, tv_ticketwrite_check_date;
    public ImageView iv_ticketwrite_check_poster2;

    public GlobalData globalData = GlobalData.getInstance();
    public GlobalApp globalApp = GlobalApp.getInstance();

    public LinearLayout layout_concertresultcheck_seatinfo;
    public LinearLayout layout_picker_result;
    public TextView tv_result_label_data, tv_result_picker_data;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concert_result);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(30, 30, 30)));
        getSupportActionBar().setCustomView(R.layout.actionbar_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String title = getString(R.string.app_name);
            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_sf9_launcher);
            int colorPrimary = ResourcesCompat.getColor(getResources(), R.color.black, null);

            ActivityManager.TaskDescription taskDesc;
            taskDesc = new ActivityManager.TaskDescription(title, icon, colorPrimary);

            setTaskDescription(taskDesc);

            if (!ObjectUtils.isEmpty(icon)) {
                icon.recycle();
            }
        }

        //네비게이션 바 set
        navisetup();


        bt_concert_result_continue = findViewById(R.id.bt_concert_result_continue);
        bt_concert_result_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), BleSeatConnectionActivity.class);

                // REORDER_TO_FRONT brings an existing instance of the seat connection screen to
                // the front of the task instead of starting another one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                startActivity(intent);
            }
        });
        tv_ticketwrite_check_location1 = findViewById(R.id.tv_ticketwrite_check_location1);
        tv_ticketwrite_check_location2 = findViewById(R.id.tv_ticketwrite_check_location2);
        tv_ticketwrite_check_date = findViewById(R.id.tv_ticketwrite_check_date);

        // These fields depend on the concert model that the list screen stored on page selection.
        tv_ticketwrite_check_location1.setText(
                globalData.getConcertItemDataModel().getConcert_name()
        );
        tv_ticketwrite_check_location2.setText(
                globalData.getConcertItemDataModel().getConcert_location()
                );

        tv_ticketwrite_check_date.setText(
                globalData.getConcertItemDataModel().getConcert_date()
                );



        /**
         * set picker result
         */
        if(globalApp.getSelectedInputType() == globalApp.MANUALINPUTTYPE){

            // Each list entry is a String array holding the label at index 0 and the value at
            // index 1.
            for(int k =0; k<globalData.getSelectedTicketPickerDataArrayList().size(); k++){
                layout_concertresultcheck_seatinfo = findViewById(R.id.layout_concertresultcheck_seatinfo);
                // The weight sum equals the row count and every row has weight 1, so rows share
                // the space equally; with 3 entries each row gets a third.
                layout_concertresultcheck_seatinfo.setWeightSum(globalData.getSelectedTicketPickerDataArrayList().size());

                // Inflated without a parent, so the row gets its layout params only when addView
                // attaches it below.
                layout_picker_result = (LinearLayout) View.inflate(this, R.layout.layout_picker_result, null);
                LinearLayout.LayoutParams layout_picker_result_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layout_picker_result_params.weight = 1.0f;

                // Inflating against the row with attachToRoot false gives each text view
                // LinearLayout params from its layout file without attaching it, which the two
                // addView calls then do in label, value order.
                tv_result_label_data = (TextView) getLayoutInflater().inflate(R.layout.layout_ticket_result_label_textview, layout_picker_result, false);
                tv_result_picker_data = (TextView) getLayoutInflater().inflate(R.layout.layout_ticket_result_picker_data_textview, layout_picker_result, false);


                tv_result_label_data.setText(globalData.getSelectedTicketPickerDataArrayList().get(k)[0]);
                tv_result_picker_data.setText(globalData.getSelectedTicketPickerDataArrayList().get(k)[1]);


                layout_picker_result.addView(tv_result_label_data);
                layout_picker_result.addView(tv_result_picker_data);

                layout_concertresultcheck_seatinfo.addView(
                        layout_picker_result,
                        layout_picker_result_params
                );
            }
        } else if(globalApp.getSelectedInputType() == globalApp.BARCODEINPUTTYPE){
            // desc holds "labels:values", each side separated by '|' with matching positions.
            // Example: "Zone|Row:A|3" gives the rows Zone/A and Row/3. Without ':' the values are
            // empty.
            String[] result_split_desc = toSpliteString(globalData.getSeatDataModel().getDesc());

            // For non-null text, toSpliteString returns at least two entries, so indexes 0 and 1
            // exist; with extra ':' pieces such as "a:b:c", only "a" and "b" are used here.
            Log.d("ConcertResultActivity", "test1:" + result_split_desc[0] + "/test2:" +result_split_desc[1]);

            String result_split_desc_label = result_split_desc[0];
            String result_split_desc_picker = result_split_desc[1];
            String[] result_split_desc_label_split = result_split_desc_label.split("\\|");
            // String.split drops trailing empty pieces, so "A|3|" gives ["A","3"], while an empty
            // value side gives [""], one entry.
            String[] result_split_desc_picker_split = result_split_desc_picker.split("\\|");

            Log.d("ConcertResultActivity", "label:" + Arrays.toString(result_split_desc_label_split) + "/picker:" + Arrays.toString(result_split_desc_picker_split));


            // The loop is bounded by the label count; a label without a value shows an empty
            // value.
            for(int k =0; k<result_split_desc_label_split.length; k++){
                layout_concertresultcheck_seatinfo = findViewById(R.id.layout_concertresultcheck_seatinfo);
                // Same equal-weight scheme as the manual path, counted by labels.
                layout_concertresultcheck_seatinfo.setWeightSum(result_split_desc_label_split.length);

                layout_picker_result = (LinearLayout) View.inflate(this, R.layout.layout_picker_result, null);
                LinearLayout.LayoutParams layout_picker_result_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layout_picker_result_params.weight = 1.0f;

                tv_result_label_data = (TextView) getLayoutInflater().inflate(R.layout.layout_ticket_result_label_textview, layout_picker_result, false);
                tv_result_picker_data = (TextView) getLayoutInflater().inflate(R.layout.layout_ticket_result_picker_data_textview, layout_picker_result, false);


                tv_result_label_data.setText(result_split_desc_label_split[k]);
                // Example: desc "Zone|Row:A" gives labels [Zone,Row] and values [A], so the Row
                // row shows an empty value.
                tv_result_picker_data.setText(k < result_split_desc_picker_split.length ? result_split_desc_picker_split[k] : "");


                layout_picker_result.addView(tv_result_label_data);
                layout_picker_result.addView(tv_result_picker_data);

                layout_concertresultcheck_seatinfo.addView(
                        layout_picker_result,
                        layout_picker_result_params
                );
            }
        }


        iv_ticketwrite_check_poster2 = findViewById(R.id.iv_ticketwrite_check_poster2);
        // With the activity as context, Glide ties the poster load to this activity's lifecycle.
        mContext = this;
        String getconcert_data_img_url = globalData.getConcertItemDataModel().getApp_image_poster2_url();

        Glide.with(mContext).load(getconcert_data_img_url).thumbnail(0.5f).into(iv_ticketwrite_check_poster2);

    }

    /**
     * 네비게이션 바 set
     */
    public void navisetup(){

        ImageButton btn_menu = findViewById(R.id.btn_menu);
        ImageButton icon_navi_logo = findViewById(R.id.icon_navi_logo);
        btn_menu.setVisibility(View.INVISIBLE);

        icon_navi_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
                finish();
            }
        });
    }



    /**
     * null in gives null out. Text containing ':' is split on every ':', keeping empty pieces.
     * Text without ':' gives the text and an empty value. Example: "a:b" gives ["a","b"], "a:"
     * gives ["a",""] and "ab" gives ["ab",""].
     */
    public static String[] toSpliteString(String string){

        if(string == null){
            return null;
        }

        // Default result for text with no ':' on the matches() test, returned unchanged.
        String[] split_result = {string, ""};

        // matches() must cover the whole string and '.' does not cross line breaks. So "a\nb:c"
        // does not match and yields ["a\nb:c",""].
        String regex = ".*[:].*";
        if(string.matches(regex)){
            split_result = string.split(":", -1);
            return split_result;
        }

        return split_result;
    }
}
