/*
 * Converts two fixed dp spacings to pixels when built, and for each item works out its column, its
 * row and the last row index of a two-column grid from its adapter position and the adapter's item
 * count.
 */
package kr.co.evvavel.sf9.concert;

import android.app.Activity;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemDecoration extends RecyclerView.ItemDecoration {
    public int spacing; // 공통 간격
    public int outerMargin; // 가로 간격
    public int spanCount = 2; // my_recyclerview_item 개수
    public ItemDecoration(Activity activity) {
        // 간격 계산
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                12, activity.getResources().getDisplayMetrics());
        // Example: at a display density of 2, spacing is 24 px and outerMargin is 100 px.
        outerMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                50, activity.getResources().getDisplayMetrics());
    }
    @Override
    public void getItemOffsets(Rect outRect, View itemView,
                               RecyclerView parent, RecyclerView.State state) {
        int itemCount = parent.getAdapter().getItemCount();
        // 아이템 위치
        int position = parent.getChildAdapterPosition(itemView);
        // 열 위치
        int column = position % spanCount;
        // 행 위치
        int row = position / spanCount;
        // 마지막 행 위치
        int lastRow = (itemCount - 1) / spanCount;

    }

}
