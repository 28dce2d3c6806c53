/*
 * Shows a borderless, title-less dialog that offers one monthly filter purchase and reports the
 * user's choice back to the hosting Context. onCreate inflates the layout, and init wires its
 * three views to onClick, which dispatches on the view id. Purchase and close events reach the
 * host by casting the constructor's Context to the matching listener interface at click time. The
 * Context must therefore implement each interface whose button the user can tap.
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

public class PurchaseFilterDialog extends Dialog implements
        View.OnClickListener {
    private static final String TAG = "PurchaseFilterDialog";
    /**
     * Used to build the dialog and also as the target of the listener casts in onClick.
     */
    private Context mcontext;

    private onPurchaseClickListener onPurchaseClickListener;

    /**
     * Callback for a chosen product; it receives a display title and a product id string.
     */
    public interface onPurchaseClickListener {

        void onPurchaseClick(
                String display_title,
                String product_id
        );
    }
    private onCloseClickListener onCloseClickListener;

    public interface onCloseClickListener {

        void onCloseClick();
    }

    public PurchaseFilterDialog
            (Context context) {
        super(context);
        mcontext = context;

    }

    @Override
    public void onClick(View v) {

        // A failed cast or a listener error is caught and only logged, and because dismiss comes
        // after the callback, the dialog then stays open.
        try {
            switch (v.getId()) {
                case R.id.img_back_purchase:
                    onCloseClickListener = (onCloseClickListener) mcontext;
                    onCloseClickListener.onCloseClick();
                    dismiss();
                    break;
                case R.id.text_monthly_subscription:
                    onPurchaseClickListener = (onPurchaseClickListener) mcontext;
                    // The title and product id are fixed literals, and this dialog passes no
                    // price, unlike the messaging and search dialogs.
                    onPurchaseClickListener.onPurchaseClick("1 Month", "com.one_month_free_filetrs");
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
        // This must run before setContentView, because the framework rejects window feature
        // requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(true);
        this.setContentView(R.layout.dialog_purchase_filter);

        // init depends on the content view already being set, because findViewById searches the
        // inflated layout and returns null before that.
        init();
    }

    private void init() {

        ImageView img_back_purchase = findViewById(R.id.img_back_purchase);
        TextView text_monthly_subscription = findViewById(R.id.text_monthly_subscription);
        TextView text_cancel = findViewById(R.id.text_cancel);

        img_back_purchase.setOnClickListener(this);
        text_monthly_subscription.setOnClickListener(this);
        text_cancel.setOnClickListener(this);
    }


}
