/*
 * A titleless dialog with a transparent background, built on the dialog_message_subscription
 * layout with fixed labels. It offers three choices: cancel, watch an advertisement, or purchase.
 * Watching starts RewardAdvertisementActivity with flag 101, the value MessagingSubscriptionDialog
 * treats as the change-location case. Purchasing opens PurchaseMessagingDialog. Both actions then
 * dismiss this dialog.
 */
package com.app.playdate.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.app.playdate.R;
import com.app.playdate.activity.RewardAdvertisementActivity;

public class FilterPurchaseDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = MessagingSubscriptionDialog.class.getSimpleName();
    private static final String TAG2 = PurchaseFilterDialog.class.getSimpleName();

    /**
     * Used to build the intent and the purchase dialog. The purchase path casts it to
     * PurchaseMessagingDialog.onPurchaseClickListener, so the context must implement that
     * interface.
     */
    private Context mcontext;


    public FilterPurchaseDialog(Context context) {
        super(context);
        this.mcontext = context;

    }


    @Override
    public void onClick(View view) {
        // A failed cast or launch is logged and swallowed, and the dialog then stays open because
        // dismiss comes after the failing step.
        try {
            switch (view.getId()) {
                case R.id.text_cancel: {
                    dismiss();
                    break;
                }
                case R.id.text_watch_ads: {
                    Intent intent=new Intent(mcontext,RewardAdvertisementActivity.class);
                    intent.putExtra("flag",101);

                    mcontext.startActivity(intent);
                    dismiss();
                    break;
                }
                case R.id.text_purchase_msg: {
                    PurchaseMessagingDialog purchaseMessagingDialog = new PurchaseMessagingDialog(mcontext, (PurchaseMessagingDialog.onPurchaseClickListener) mcontext);
                    purchaseMessagingDialog.show();
                    dismiss();
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onClick Exception : ", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        // Unlike the forgot-password and image picker dialogs, this one closes on a touch outside
        // it.
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_message_subscription);
        init();
    }

    private void init() {

        TextView text_watch_ads = findViewById(R.id.text_watch_ads);
        // The labels are set in code, replacing the layout's own text so this shared layout reads
        // as the filter offer.
        text_watch_ads.setText("Watch 1 advertisements");
        TextView text_purchase_msg = findViewById(R.id.text_purchase_msg);
        text_purchase_msg.setText("Purchase Location & Messaging");
        TextView text_cancel = findViewById(R.id.text_cancel);
        text_watch_ads.setOnClickListener(this);
        text_purchase_msg.setOnClickListener(this);
        text_cancel.setOnClickListener(this);
    }

    public interface onCloseClickListener {
        void onCloseClick();
    }
}
