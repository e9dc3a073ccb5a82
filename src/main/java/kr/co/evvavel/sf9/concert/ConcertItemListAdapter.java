/*
 * Adapter for the concert pager: each page shows a poster loaded with Glide, name, location and
 * date text, and its own row of indicator dots. The list passed to the constructor is kept by
 * reference and read directly for size and binding. onBindViewHolder fills each holder in two
 * steps, first the concert data and then the dots, whose count is the list size and whose active
 * dot is the page's own position.
 */
package kr.co.evvavel.sf9.concert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import kr.co.evvavel.sf9.R;
import kr.co.evvavel.sf9.global.GlobalData;
import kr.co.evvavel.sf9.network.AppNetworkConcertItemDataModel;

public class ConcertItemListAdapter extends RecyclerView.Adapter<ConcertItemListAdapter.ViewHolder> {

    public Context mContext;
    public GlobalData globalData = GlobalData.getInstance();

    public List<AppNetworkConcertItemDataModel> appNetworkConcertItemDataModelList;

    public OnItemClickListener mOnItemClickListener = null;

    // call back interface
    public interface OnItemClickListener{
        void onItemClick(View v, AppNetworkConcertItemDataModel obj, int pos);
    }

    // 리스너 객체 생성 및 전달 함수 설정
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    public ConcertItemListAdapter(Context mContext, List<AppNetworkConcertItemDataModel> appNetworkConcertItemDataModelList) {
        this.mContext = mContext;
        this.appNetworkConcertItemDataModelList = appNetworkConcertItemDataModelList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated with the parent for its layout params but not attached, since RecyclerView
        // attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_container_concertlist,
                parent,
                false
                );


        return new ViewHolder(view);
    }



    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setLocationData(appNetworkConcertItemDataModelList.get(position));

        // Example: with 3 concerts, binding position 1 draws three dots with only the middle one
        // active.
        holder.setSliderDotsPanel(appNetworkConcertItemDataModelList.get(position), appNetworkConcertItemDataModelList.size(), position);

    }

    @Override
    public int getItemCount() {
        return appNetworkConcertItemDataModelList.size();
    }

    @Override
    public long getItemId(int position) {
        // Without stable ids turned on, the base implementation returns RecyclerView.NO_ID.
        return super.getItemId(position);
    }

    public void getItemList(){
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView iv_img_concertlist;
        public TextView tv_concert_info_city, tv_concert_info_location, tv_concert_info_time;
        public LinearLayout sliderDotsPanel;
        public int dotscount;
        public ImageView[] dots;

        public Context context;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_img_concertlist = itemView.findViewById(R.id.iv_img_concertlist);
            tv_concert_info_city = itemView.findViewById(R.id.tv_concert_info_city);
            tv_concert_info_location = itemView.findViewById(R.id.tv_concert_info_location);
            tv_concert_info_time = itemView.findViewById(R.id.tv_concert_info_time);
            sliderDotsPanel = itemView.findViewById(R.id.sliderDots);

            context = itemView.getContext();

        }

        public void setSliderDotsPanel(@NonNull AppNetworkConcertItemDataModel locationData, int item_size, int position){
            dotscount = item_size;
            // A new array on every binding, sized to the current list; item_size must be larger
            // than position or the active-dot line below indexes past the end.
            dots = new ImageView[dotscount];

            // a recycled holder still holds the dots of its previous binding
            sliderDotsPanel.removeAllViews();

            for(int i = 0; i <dotscount; i++){
                dots[i] = new ImageView(context);
                dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.non_active_dot));

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // setMargins takes pixels, so each dot gets 8 px on the left and right at any
                // screen density.
                layoutParams.setMargins(8, 0, 8, 0);
                sliderDotsPanel.addView(dots[i], layoutParams);
            }

            for(int i = 0; i <dotscount; i++) {
                dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.non_active_dot));
            }

            // An empty list never reaches here, because getItemCount is then 0 and nothing is
            // bound.
            dots[position].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.active_dot));
        }

        public void setLocationData(@NonNull AppNetworkConcertItemDataModel locationData){
            // Uses the adapter's context from the activity, and shows a half-size thumbnail while
            // the full poster loads.
            Glide
                    .with(mContext)
                    .load(locationData.getApp_image_poster1_url())
                    .thumbnail(0.5f)
                    .into(iv_img_concertlist);
            tv_concert_info_city.setText(locationData.getConcert_name());
            tv_concert_info_location.setText(locationData.getConcert_location());
            // String.valueOf makes text of the date whatever its type; a null object becomes the
            // text "null".
            tv_concert_info_time.setText(String.valueOf(locationData.getConcert_date()));
        }
    }
}
