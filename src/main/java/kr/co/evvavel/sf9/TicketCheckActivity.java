/*
 * Shows the concert ticket saved in preferences. selectedTicketPref reads the saved id, desc and
 * concert fields and builds one label-and-value column for each desc label. It also fills the
 * concert text and sends a seatdata request with the concert id and ticket id; callBackData only
 * logs the reply. If no id is saved, the detail views are hidden and a notice dialog appears. The
 * check button sets TICKETCHECKMODE in GlobalApp and opens BleSeatConnectionActivity. The retry
 * link clears preferences and returns to MainActivity, and the logo also returns to MainActivity.
 * The poster is loaded from the saved imgUrl with Glide.
 */
package kr.co.evvavel.sf9;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;

import kr.co.evvavel.sf9.ble.BleSeatConnectionActivity;
import kr.co.evvavel.sf9.global.GlobalApp;
import kr.co.evvavel.sf9.global.GlobalData;
import kr.co.evvavel.sf9.network.GetNetworkDataTask;
import kr.co.evvavel.sf9.utils.ObjectUtils;
import kr.co.evvavel.sf9.utils.PreferenceManager;

public class TicketCheckActivity extends LocalizationActivity{

    public TextView tv_ticketcheckpage_title,tv_ticketcheck_location1,tv_ticketcheck_location2,tv_ticketcheck_date, tv_ticketcheckretry;
    public LinearLayout layout_picker_result;
    public TextView tv_result_label_data;
    public TextView tv_result_picker_data;
    public LinearLayout layout_ticketcheck_seatinfo;
    public Button bt_checkticket;

    public DrawerLayout mDrawerLayout;

    public GlobalData globalData = GlobalData.getInstance();
    public GlobalApp globalApp = GlobalApp.getInstance();
    public String currentLanguage="ja";

    public String desc;
    public String id;
    public String concert_name;
    public String concert_location;
    public String concert_date;

    /**
     * Set by selectedTicketPref: true only when a non-empty id is saved.
     */
    public boolean ticketexists = false;

    /**
     * mContext is used for the Glide poster load; context is set in onCreate and later used by the
     * retry dialog to clear preferences.
     */
    public Context mContext;
    public Context context;


    public ImageView iv_ticketcheck_poster;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_check);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLACK));                    //액션바 배경색상 설정을 위해 추가
        getSupportActionBar().setCustomView(R.layout.actionbar_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String label = getString(R.string.app_name);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_sf9_launcher);
            int colorPrimary = ResourcesCompat.getColor(getResources(), R.color.black, null);
            setTaskDescription(new ActivityManager.TaskDescription(label, icon, colorPrimary));
            if (!ObjectUtils.isEmpty(icon)) {
                icon.recycle();
            }
        }

        // These lookups must come before selectedTicketPref, which writes concert text into these
        // views.
        tv_ticketcheckpage_title = findViewById(R.id.tv_ticketcheckpage_title);
        tv_ticketcheck_location1 = findViewById(R.id.tv_ticketcheck_location1);
        tv_ticketcheck_location2 = findViewById(R.id.tv_ticketcheck_loaction2);
        tv_ticketcheck_date = findViewById(R.id.tv_ticketcheck_date);
        tv_ticketcheckretry = findViewById(R.id.tv_ticketcheckretry);
        bt_checkticket = findViewById(R.id.bt_checkticket);

        iv_ticketcheck_poster = findViewById(R.id.iv_ticketcheck_poster);
        context = this;



        // With a saved ticket, only the retry link gets wired here. Without one, the ticket views
        // are hidden and a single-button notice is shown instead.
        if(selectedTicketPref()){
            ticketcheckretry();
        }else {
            tv_ticketcheck_location1.setVisibility(View.INVISIBLE);
            tv_ticketcheck_location2.setVisibility(View.INVISIBLE);
            tv_ticketcheck_date.setVisibility(View.INVISIBLE);
            tv_ticketcheckretry.setVisibility(View.INVISIBLE);
            bt_checkticket.setVisibility(View.INVISIBLE);
            iv_ticketcheck_poster.setVisibility(View.INVISIBLE);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(getResources().getText(R.string.toast_ticketcheck_noseat)+"\n");
            // The button only closes the dialog; the screen stays with its views hidden.
            builder.setPositiveButton(getResources().getText(R.string.bleseatconnect_confirm_no68), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {



                }
            });
            builder.show();
        }

        // Both run whatever branch was taken, so the hidden check button still gets its click
        // listener.
        navisetup();
        checkticket();

        mContext = this;
        // Both branches load the same saved imgUrl, so the concert item in GlobalData does not
        // change the result.
        if (ObjectUtils.isEmpty(globalData.getConcertItemDataModel())) {
            String imgUrl = PreferenceManager.getString(this, "imgUrl");
            Glide.with(mContext).load(imgUrl).thumbnail(0.5f).into(iv_ticketcheck_poster);
        } else {
            String imgUrl = PreferenceManager.getString(this, "imgUrl");
            Glide.with(mContext).load(imgUrl).thumbnail(0.5f).into(iv_ticketcheck_poster);
        }




    }

    /**
     * Returns whether a ticket id is saved. As side effects it fills the ticket fields, builds the
     * seat columns, sets the concert text and starts the seatdata request.
     */
    public boolean selectedTicketPref(){
        if (ObjectUtils.isEmpty(PreferenceManager.getString(this,"id"))) {
            ticketexists = false;
        }else {
            ticketexists = true;
            desc = PreferenceManager.getString(this, "desc");
            id = PreferenceManager.getString(this, "id");
            concert_name = PreferenceManager.getString(this, "concert_name");
            concert_location = PreferenceManager.getString(this, "concert_location");
            concert_date = PreferenceManager.getString(this, "concert_date");

            // desc holds labels and values split by ':', each side a '|'-separated list. For
            // example, "Floor|Row|Seat:A|3|12" gives three columns: A, 3 and 12. A label without
            // a value shows an empty value.
            String[] split = toSpliteString(desc);
            Log.d("ConcertResultActivity", "test1:" + split[0] + "/test2:" + split[1]);
            // The backslash escapes '|' because String.split takes a regular expression, where a
            // bare '|' would split between every character.
            String[] str_label = split[0].split("\\|");
            String[] str_picker = split[1].split("\\|");
            Log.d("TicketCheckActivity", "label:" + Arrays.toString(str_label)+"/picker:"+Arrays.toString(str_picker));

            for (int i = 0; i < str_label.length ; i++) {

                // With weightSum equal to the label count and each column at weight 1, the columns
                // share the width equally; three labels give each column one third.
                layout_ticketcheck_seatinfo = findViewById(R.id.layout_ticketcheck_seatinfo);
                layout_ticketcheck_seatinfo.setWeightSum(str_label.length);
                layout_picker_result = (LinearLayout) View.inflate(this, R.layout.layout_picker_result, null);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                param.weight = 1.0f;
                // Inflated with attachToRoot false, so each TextView takes layout params from the
                // column but is attached only by the addView calls below.
                tv_result_label_data = (TextView) getLayoutInflater().inflate(R.layout.layout_ticket_result_label_textview, layout_picker_result, false);
                tv_result_picker_data = (TextView) getLayoutInflater().inflate(R.layout.layout_ticket_result_picker_data_textview, layout_picker_result, false);
                tv_result_label_data.setText(str_label[i]);
                tv_result_picker_data.setText(i < str_picker.length ? str_picker[i] : "");

                tv_result_label_data.setTextColor(getColor(TicketCheckActivity.this,R.color.gold));
                tv_result_picker_data.setTextColor(getColor(TicketCheckActivity.this,R.color.gold));
                layout_picker_result.addView(tv_result_label_data);
                layout_picker_result.addView(tv_result_picker_data);
                layout_ticketcheck_seatinfo.addView(layout_picker_result, param);
            }


            String showDetailName = PreferenceManager.getString(this, "concert_name");
            String concertLocation = PreferenceManager.getString(this, "concert_location");
            String showTime = PreferenceManager.getString(this, "concert_date");
            // The concert id is read only to build the request query below.
            String ci = PreferenceManager.getString(this, "concert_id");


            tv_ticketcheck_location1.setText(showDetailName);
            tv_ticketcheck_location2.setText(concertLocation);
            tv_ticketcheck_date.setText(showTime);

            String url = globalApp.getUrl_seatdata_datareturn_check();
            String nodename = "seatdata";
            // Query parameters are appended straight to the base URL, for example url +
            // "ci=7&tci=42". The reply comes back to callBackData.
            new GetNetworkDataTask(TicketCheckActivity.this, url + "ci=" + ci + "&tci=" + id, nodename).execute();

        }

        return ticketexists;
    }
    /**
     * Uses ContextCompat on API 23 and later, and the older Resources.getColor below that.
     */
    public static final int getColor(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }
    public void checkticket(){
        bt_checkticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is stored globally before BleSeatConnectionActivity starts.
                globalApp.setSelectedMode(globalApp.TICKETCHECKMODE);
                Intent intent = new Intent(getApplicationContext(), BleSeatConnectionActivity.class);
                // REORDER_TO_FRONT brings an existing BleSeatConnectionActivity instance forward
                // instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                startActivity(intent);

            }
        });
    }
    public void ticketcheckretry(){
        // OR-ing the underline flag keeps the view's existing paint flags.
        tv_ticketcheckretry.setPaintFlags(tv_ticketcheckretry.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_ticketcheckretry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TicketCheckActivity.this);
                builder.setCancelable(false);
                builder.setTitle(getResources().getText(R.string.ad_ticketcheck_label));
                builder.setMessage(getResources().getText(R.string.ad_ticketcheck_message)+"\n");
                builder.setPositiveButton(getResources().getText(R.string.ad_ticketcheck_positive), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // PreferenceManager.clear runs with the context saved in onCreate.
                        // MainActivity is then brought to the top with CLEAR_TOP, which removes
                        // the activities above it.
                        PreferenceManager.clear(context);
                        Intent intent = new Intent(TicketCheckActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(getResources().getText(R.string.ad_ticketcheck_negative), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });
    }

    public void navisetup() {
        ImageButton ib_menu, icon_navi_logo;
        ib_menu = findViewById(R.id.btn_menu);
        icon_navi_logo = findViewById(R.id.icon_navi_logo);

        // The menu button is hidden, which leaves the logo as the only navigation on this screen.
        ib_menu.setVisibility(View.INVISIBLE);


        icon_navi_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP pops the activities above an existing MainActivity, and finish closes
                // this screen as well.
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                finish();
            }
        });
    }
    /**
     * Returns null for null input. A string containing ':' is split on every colon, keeping empty
     * pieces, e.g. "A:B" gives ["A", "B"] and "A:" gives ["A", ""]. A string without one gives
     * [str, ""].
     */
    public static String[] toSpliteString(String str)
    {
        if(str == null)
            return null;

        String[] ret = {str, ""};
        // The pattern matches any string that contains a colon; the limit of -1 keeps trailing
        // empty pieces.
        return ( (str.matches(".*[:].*") ) ? (str.split(":", -1)) : ret );
    }

    /**
     * Receives the seatdata reply from GetNetworkDataTask; the contents are only written to the
     * log.
     */
    public void callBackData(ArrayList callBackData) {
        Log.d("ticketcheck", "" + Arrays.toString(callBackData.toArray()));
    }
}
