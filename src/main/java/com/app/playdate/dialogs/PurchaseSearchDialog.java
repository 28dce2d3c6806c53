/*
 * Presents three packs of searches for purchase, plus back and cancel actions, in a borderless
 * dialog. onClick routes each tap by view id. A pack tap casts the constructor's Context to the
 * purchase listener and passes a title, product id, display price and the number of searches the
 * pack grants. A back tap casts the Context to the close listener instead. Both casts happen per
 * click, so if the Context lacks the interface, the ClassCastException is logged and the dialog
 * remains open.
 */
package com.app.playdate.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.playdate.R;

public class PurchaseSearchDialog extends Dialog implements
        View.OnClickListener {
    private static final String TAG = PurchaseFilterDialog.class.getSimpleName();
    private Context mcontext;

    private onPurchaseClickListener onPurchaseClickListener;

    public interface onPurchaseClickListener {

        /**
         * The trailing int repeats the count written in the title, so a listener can credit
         * searches without parsing the title text.
         */
        void onPurchaseClick(
                String display_title,
                String product_id,
                String price,
                int searc_count
        );
    }
    private onCloseClickListener onCloseClickListener;

    public interface onCloseClickListener {

        void onCloseClick();
    }

    public PurchaseSearchDialog(Context context) {
        super(context);
        mcontext = context;

    }

    @Override
    public void onClick(View v) {

        try {
            switch (v.getId()) {
                case R.id.img_back_purchase:
                    onCloseClickListener = (onCloseClickListener) mcontext;
                    onCloseClickListener.onCloseClick();
                    dismiss();
                    break;
                case R.id.text_ten_search:
                    onPurchaseClickListener = (onPurchaseClickListener) mcontext;
                    // For example, the ten pack sends ("10 Search", "com.ten_search", "$2.00",
                    // 10), and the twenty and forty packs follow the same shape with their own
                    // values.
                    onPurchaseClickListener.onPurchaseClick("10 Search", "com.ten_search","$2.00",10);
                    dismiss();
                    break;
                case R.id.text_twenty_search:
                    onPurchaseClickListener = (onPurchaseClickListener) mcontext;
                    onPurchaseClickListener.onPurchaseClick("20 Search", "com.twenty_search","$5.00",20);
                    dismiss();
                    break;
                    case R.id.text_forty_search:
                    onPurchaseClickListener = (onPurchaseClickListener) mcontext;
                    onPurchaseClickListener.onPurchaseClick("40 Search","com.forty_search","$8.00",40);
                    dismiss();
                    break;
                case R.id.text_cancel:
                    dismiss();
                    break;
            }

        } catch (Exception e) {
            Log.e(TAG, "onClick Exception : ", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(true);
        this.setContentView(R.layout.dialog_purchase_search);

        init();
    }

    /**
     * The order of the setOnClickListener calls has no effect, because every view shares this
     * dialog as its single listener and onClick tells them apart by id.
     */
    private void init() {

        ImageView img_back_purchase = findViewById(R.id.img_back_purchase);
        TextView text_twenty_search = findViewById(R.id.text_twenty_search);
        TextView text_ten_search = findViewById(R.id.text_ten_search);
        TextView text_forty_search = findViewById(R.id.text_forty_search);

        TextView text_cancel = findViewById(R.id.text_cancel);

        text_forty_search.setOnClickListener(this);
        img_back_purchase.setOnClickListener(this);
        text_ten_search.setOnClickListener(this);
        text_twenty_search.setOnClickListener(this);
        text_cancel.setOnClickListener(this);
    }


}
