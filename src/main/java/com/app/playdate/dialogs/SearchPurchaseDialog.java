/*
 * Acts as the first step of the search top-up flow, letting the user choose between buying
 * searches and watching adverts. onClick opens PurchaseSearchDialog or SearchAdsDialog with the
 * same Context and then dismisses itself. The Context this dialog was built with therefore also
 * serves as the listener host for those follow-up dialogs.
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
import android.widget.TextView;

import com.app.playdate.R;

public class SearchPurchaseDialog extends Dialog implements
        View.OnClickListener  {
    private static final String TAG = MessagingSubscriptionDialog.class.getSimpleName();
    private Context mcontext;

    public SearchPurchaseDialog(Context context) {
        super(context);
        mcontext = context;

    }

    @Override
    public void onClick(View v) {

        try {
            switch (v.getId()) {
                case R.id.text_purchase_search:
                    // The next dialog is shown before this one is dismissed, and because both use
                    // the same Context, the new dialog does not rely on this one staying alive.
                    new PurchaseSearchDialog(mcontext).show();
                    dismiss();
                    break;
                case R.id.text_watch_ads:
                    new SearchAdsDialog(mcontext).show();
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
        // Every id that init looks up must exist in this layout, or setOnClickListener on the null
        // result throws out of onCreate.
        this.setContentView(R.layout.dialog_search);

        init();
    }

    private void init() {

        TextView text_watch_ads = findViewById(R.id.text_watch_ads);
        TextView text_purchase_search = findViewById(R.id.text_purchase_search);
        TextView text_cancel = findViewById(R.id.text_cancel);

        text_watch_ads.setOnClickListener(this);
        text_purchase_search.setOnClickListener(this);
        text_cancel.setOnClickListener(this);
    }

    public interface onCloseClickListener {

        void onCloseClick();
    }
}
