/*
 * Compound button view that inflates its own layout into itself and exposes the inner text and
 * image views. The XML constructor also reads a text and an image from the ButtonSelectInputType
 * attributes and shows them. The code-only constructor leaves whatever the inflated layout
 * defines.
 */
package kr.co.evvavel.sf9.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.evvavel.sf9.R;

public class BtSelectInputTypeQR extends RelativeLayout {

    public TextView tv_bt_select_input_qr;
    public ImageView iv_bt_select_input_qr;

    public String bytton_select_input_type_text;
    public Drawable bytton_select_input_type_img;


    public BtSelectInputTypeQR(Context context) {
        super(context);
        init();
    }

    public BtSelectInputTypeQR(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);

    }



    private void init(){
        RelativeLayout.inflate(getContext(), R.layout.bt_select_input_qr, this);

        tv_bt_select_input_qr = findViewById(R.id.tv_bt_select_input_qr);
        iv_bt_select_input_qr = findViewById(R.id.iv_bt_select_input_qr);

    }

    private void init(Context context, AttributeSet attrs) {
        // Inflation has to come first, because the values read below are written into the child
        // views that init() looks up.
        init();

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ButtonSelectInputType, 0, 0);

        try {
            // styleable indices: 1 = text, 0 = image
            bytton_select_input_type_text = typedArray.getString(R.styleable.ButtonSelectInputType_bt_select_text);
            bytton_select_input_type_img = typedArray.getDrawable(R.styleable.ButtonSelectInputType_bt_select_image);
        } finally {
            // Recycling in finally returns the TypedArray even if reading the drawable throws.
            typedArray.recycle();
        }

        // An attribute left out of the XML reads as null, which shows empty text and no image.
        tv_bt_select_input_qr.setText(bytton_select_input_type_text);
        iv_bt_select_input_qr.setImageDrawable(bytton_select_input_type_img);

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

}
