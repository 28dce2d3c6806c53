/*
 * Offers free use through advertisements or a purchase, with its text chosen by the flag given at
 * construction. A flag of 101 describes watching one advertisement to change location for 24
 * hours; any other value shows the three-advertisement messaging offer. Watching starts
 * RewardAdvertisementActivity with the same flag, purchase opens PurchaseMessagingDialog, and
 * cancel just dismisses. Each action dismisses this dialog.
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

public class MessagingSubscriptionDialog extends Dialog implements View.OnClickListener, PurchaseMessagingDialog.onPurchaseClickListener {
    private static final String TAG = MessagingSubscriptionDialog.class.getSimpleName();
    TextView text_watch_ads;

    /**
     * Passed unchanged as the flag extra, so the advertisement screen sees the same value that
     * picked the labels.
     */
    private int isFlag=0;
    private Context mcontext;


    /**
     * The context must implement PurchaseMessagingDialog.onPurchaseClickListener for the purchase
     * option to work.
     */
    public MessagingSubscriptionDialog(Context context,int val) {
        super(context);
        this.mcontext = context;
        isFlag=val;

    }


    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.text_cancel: {
                    dismiss();
                    break;
                }
                case R.id.text_watch_ads: {
                    Intent intent=new Intent(mcontext,RewardAdvertisementActivity.class);
                    intent.putExtra("flag",isFlag);

                    mcontext.startActivity(intent);
                    dismiss();
                    break;
                }
                case R.id.text_purchase_msg: {
                    // The purchase dialog gets the hosting context as its listener, and this
                    // dialog is dismissed right after showing it.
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
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_message_subscription);
        init();
    }

    private void init() {

        text_watch_ads= findViewById(R.id.text_watch_ads);
        TextView textNote= findViewById(R.id.textNote);

        TextView text_purchase_msg = findViewById(R.id.text_purchase_msg);
        TextView text_cancel = findViewById(R.id.text_cancel);
        text_watch_ads.setOnClickListener(this);
        text_purchase_msg.setOnClickListener(this);
        text_cancel.setOnClickListener(this);

        // For example, new MessagingSubscriptionDialog(activity, 101) shows the location text,
        // while 0 or any other value shows the messaging text from earn_free_msg.
        if(isFlag==101){
            text_watch_ads.setText("Watch 1 Advertisement to Change Location For 24 Hours.");
            textNote.setText("Get Change Location Service");
        }else {
            text_watch_ads.setText("Watch 3 advertisements.");
            textNote.setText(R.string.earn_free_msg);
        }


    }

    /**
     * Closes this dialog when a purchase is chosen; the price, package and interval are ignored.
     */
    @Override
    public void onPurchaseClick(String messagingPrice, String messagingPackage, String interval_type) {
        dismiss();
    }
}
