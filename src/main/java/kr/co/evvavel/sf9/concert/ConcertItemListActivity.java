/*
 * Screen that shows concerts as swipeable pages and lets the user go on to choosing an input type.
 * onCreate sets up the action bar, the recent-apps entry, the continue button and the logo link
 * home, then starts a network task for the concert list. The pager gets no adapter until
 * callBackData receives a list and calls init(). Each selected page is stored in the shared
 * GlobalData singleton as the current concert id and model, which ConcertResultActivity later
 * reads. The continue button and onItemClick open the next screen without extras, so the chosen
 * concert travels only through GlobalData.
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
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import java.util.ArrayList;
import java.util.List;

import kr.co.evvavel.sf9.MainActivity;
import kr.co.evvavel.sf9.R;
import kr.co.evvavel.sf9.global.GlobalApp;
import kr.co.evvavel.sf9.global.GlobalData;
import kr.co.evvavel.sf9.inputtype.SelectInputTypeActivity;
import kr.co.evvavel.sf9.network.AppNetworkConcertItemDataModel;
import kr.co.evvavel.sf9.network.GetNetworkDataTask;
import kr.co.evvavel.sf9.utils.ObjectUtils;

public class ConcertItemListActivity extends LocalizationActivity implements ConcertItemListAdapter.OnItemClickListener {
    public List<AppNetworkConcertItemDataModel> appNetworkConcertItemDataModelList = new ArrayList<>();

    public ViewPager2 locationsViewPager;
    public RecyclerView rcc_concertlist;
    public ConcertItemListAdapter concertItemListAdapter;

    public Context mContext;

    public Button bt_concert_item_list_select;

    public GlobalData globalData = GlobalData.getInstance();
    public GlobalApp globalApp = GlobalApp.getInstance();
    public String concert_url = globalApp.url_appconcertlist;
    public String nodename_concert = "concert";

    public TextView tv_indicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
     
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concert_item_list);



        // Replaced by the activity itself further down, before any code here reads it.
        mContext = getApplicationContext();
        locationsViewPager = findViewById(R.id.locationViewPager);


        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(30, 30, 30)));
        getSupportActionBar().setCustomView(R.layout.actionbar_layout);

        // A TaskDescription with title, icon and colour needs API 21, hence the version check; it
        // sets how this task looks in the recent-apps list.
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


        bt_concert_item_list_select = findViewById(R.id.bt_concert_item_list_select);
        bt_concert_item_list_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ConcertItemListActivity.this, SelectInputTypeActivity.class);

                startActivity(intent);
            }
        });


        //네비게이션 바 set
        navisetup();


        // From here on mContext is the activity, so the adapter built later in init() gets an
        // activity context and Glide ties its image loads to this activity's lifecycle.
        mContext = this;


        globalData.getSplashLogoDataModel().getApp_image_concertlist_url();


        // The task gets this activity, the list URL and the node name "concert"; the pager stays
        // empty until callBackData is called with a list.
        new GetNetworkDataTask(this, concert_url, nodename_concert).execute();
    }


    /**
     * 네비게이션 바 set
     */
    public void navisetup(){

        ImageButton btn_menu = findViewById(R.id.btn_menu);
        ImageButton icon_navi_logo = findViewById(R.id.icon_navi_logo);
        // INVISIBLE hides the menu button but keeps its space in the bar layout.
        btn_menu.setVisibility(View.INVISIBLE);

        icon_navi_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);

                // CLEAR_TOP closes the activities above an existing MainActivity in this task and
                // returns to it; finish() also removes this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
                finish();
            }
        });
    }

    private void init(){
        // The adapter wraps the current list, so with an empty list the pager has no page and
        // onPageSelected has nothing to store.
        concertItemListAdapter = new ConcertItemListAdapter(mContext, appNetworkConcertItemDataModelList);
        locationsViewPager.setAdapter(concertItemListAdapter);

        locationsViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // position indexes the same list the adapter shows, so the stored id and model
                // belong to the visible page.
                globalData.setConcertId(appNetworkConcertItemDataModelList.get(position).getConcert_id());
                globalData.setConcertItemDataModel(appNetworkConcertItemDataModelList.get(position));


            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });


    }

    @Override
    public void onItemClick(View view, AppNetworkConcertItemDataModel obj, int pos) {
        // The clicked item and position are not used; the concert that goes forward is the one
        // last stored by onPageSelected.
        Intent intent = new Intent(ConcertItemListActivity.this, SelectInputTypeActivity.class);
        startActivity(intent);
    }

    public void callBackData(ArrayList<AppNetworkConcertItemDataModel> appnetworkconcertitemdatamodel_list){
        Log.d("ConcertListItemNetwork", "" + appnetworkconcertitemdatamodel_list.toString());
        // The field is replaced by the received list rather than filled, and init() then builds a
        // new adapter around it; a null argument throws in the log call above.
        this.appNetworkConcertItemDataModelList = appnetworkconcertitemdatamodel_list;
        init();
    }
}
