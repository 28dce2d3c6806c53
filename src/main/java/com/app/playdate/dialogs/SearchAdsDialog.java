/*
 * Lets the user choose one of three advert options, each of which launches
 * RewardAdvertisementActivity with an int "flag" extra identifying the choice. onCreate inflates
 * the layout, init binds the back, three choice and cancel views, and onClick dispatches on the
 * view id. The back action casts the Context to PurchaseFilterDialog's close listener rather than
 * the one declared here, so the host must implement that interface. Each launch goes through the
 * dialog's own Context.
 */
package com.app.playdate.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.playdate.R;
import com.app.playdate.activity.RewardAdvertisementActivity;

public class SearchAdsDialog extends Dialog implements
        View.OnClickListener {
    private static final String TAG = PurchaseFilterDialog.class.getSimpleName();
    private Context mcontext;

    private PurchaseFilterDialog.onPurchaseClickListener onPurchaseClickListener;

    public interface onPurchaseClickListener {

        void onPurchaseClick(
                String display_title,
                String product_id
        );
    }
    /**
     * This field is typed to PurchaseFilterDialog's interface, so a host that implements only this
     * class's onCloseClickListener fails the cast in onClick.
     */
    private PurchaseFilterDialog.onCloseClickListener onCloseClickListener;

    public interface onCloseClickListener {

        void onCloseClick();
    }

    public SearchAdsDialog(Context context) {
        super(context);
        mcontext = context;

    }

    @Override
    public void onClick(View v) {

        try {
            switch (v.getId()) {
                case R.id.img_back_purchase:
                    onCloseClickListener = (PurchaseFilterDialog.onCloseClickListener) mcontext;
                    onCloseClickListener.onCloseClick();
                    dismiss();
                    break;
                // Each choice maps to its own flag value: 103, 104 and 105 for the first, second
                // and third options, all under the same "flag" key.
                case R.id.text_one_add:
                    Intent intent = new Intent(mcontext, RewardAdvertisementActivity.class);
                    intent.putExtra("flag", 103);
                    // startActivity comes before dismiss, so if the launch throws, the exception
                    // is logged and the dialog stays visible.
                    mcontext.startActivity(intent);
                    dismiss();
                    break;

                case R.id.text_two_add:
                    Intent two = new Intent(mcontext, RewardAdvertisementActivity.class);
                    two.putExtra("flag", 104);
                    mcontext.startActivity(two);
                    dismiss();
                    break;

                case R.id.text_three_add:
                    Intent three = new Intent(mcontext, RewardAdvertisementActivity.class);
                    three.putExtra("flag", 105);
                    mcontext.startActivity(three);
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
        this.setContentView(R.layout.dialog_search_ads);

        init();
    }

    private void init() {

        ImageView img_back_purchase = findViewById(R.id.img_back_purchase);
        TextView text_one_add = findViewById(R.id.text_one_add);
        TextView text_two_add = findViewById(R.id.text_two_add);
        TextView text_three_add = findViewById(R.id.text_three_add);
        TextView text_cancel = findViewById(R.id.text_cancel);

        img_back_purchase.setOnClickListener(this);
        text_one_add.setOnClickListener(this);
        text_two_add.setOnClickListener(this);
        text_three_add.setOnClickListener(this);
        text_cancel.setOnClickListener(this);
    }


}
