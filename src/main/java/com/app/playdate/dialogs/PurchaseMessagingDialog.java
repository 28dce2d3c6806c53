/*
 * Offers three messaging subscription tiers in a borderless dialog and reports the chosen tier to
 * a listener. Unlike the other purchase dialogs, it takes the purchase listener through the
 * constructor and keeps it for the dialog's lifetime. The close callback is still obtained by
 * casting the Context at click time. onCreate inflates the layout, init binds five views to
 * onClick, and onClick maps each view id to a fixed title, product id and price string before
 * dismissing.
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

public class PurchaseMessagingDialog extends Dialog implements
        View.OnClickListener {
    private static final String TAG = "PurchaseMessagingDialog";
    private Context mcontext;

    private onPurchaseClickListener onPurchaseClickListener;

    public interface onPurchaseClickListener {

        void onPurchaseClick(
                String display_title,
                String product_id,
                String price
        );
    }
    private onCloseClickListener onCloseClickListener;

    public interface onCloseClickListener {

        void onCloseClick();
    }

    public PurchaseMessagingDialog
            (Context context, PurchaseMessagingDialog.onPurchaseClickListener onPurchaseClickListener) {
        super(context);
        mcontext = context;
        // If null is passed here, any tier tap throws a NullPointerException that the catch in
        // onClick only logs, and the dialog stays open.
        this.onPurchaseClickListener = onPurchaseClickListener;
    }

    @Override
    public void onClick(View v) {

        try {
            switch (v.getId()) {
                case R.id.img_back_purchase:
                    // Here dismiss runs before the close callback, so the dialog closes even if
                    // the Context cast below fails.
                    dismiss();
                    onCloseClickListener = (onCloseClickListener) mcontext;
                    onCloseClickListener.onCloseClick();
                    break;
                case R.id.text_one_month_purchase:
                    // Prices are preformatted display strings passed through without parsing, for
                    // example "$25.00" for the one-month tier.
                    onPurchaseClickListener.onPurchaseClick("1 Month", "com.one_month_free_message","$25.00");
                    dismiss();
                    break;
                case R.id.text_six_month_purchase:
                    onPurchaseClickListener.onPurchaseClick("6 Months", "com.six_month_free_message","$20.00");
                    dismiss();
                    break;
                case R.id.text_one_year_purchase:
                    onPurchaseClickListener.onPurchaseClick("1 Year","one_year_free_messaging","$100");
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
        // Every id bound in init must exist in this layout; if one is missing, findViewById
        // returns null and setOnClickListener throws out of onCreate.
        this.setContentView(R.layout.dialog_purchase_message);

        init();
    }

    private void init() {

        ImageView img_back_purchase = findViewById(R.id.img_back_purchase);
        TextView text_one_month_purchase = findViewById(R.id.text_one_month_purchase);
        TextView text_six_month_purchase = findViewById(R.id.text_six_month_purchase);
        TextView text_one_year_purchase = findViewById(R.id.text_one_year_purchase);
        TextView text_cancel = findViewById(R.id.text_cancel);

        img_back_purchase.setOnClickListener(this);
        text_one_month_purchase.setOnClickListener(this);
        text_six_month_purchase.setOnClickListener(this);
        text_one_year_purchase.setOnClickListener(this);
        text_cancel.setOnClickListener(this);
    }


}
