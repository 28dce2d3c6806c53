/*
 * Shows one alert at a time, held in a static field. Each show call first dismisses any dialog
 * still showing, then builds a new one from alert_dialog_custom with the style from
 * AnimationHelper.animateDialog. It fills in the title, message and buttons and shows the dialog
 * unless the host activity is finishing. dismissDialog closes the dialog and clears the field, and
 * the default positive button calls it.
 */
package com.app.playdate.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.playdate.R;
import com.app.playdate.utility.HelperMethod;

/**
 * This is PopUp dialog class. This class is used to show custom PopUp dialog to show
 * the alert to user.
 */
public class AlertPopUP {

    /**
     * Shared by every caller; dismissDialog clears it only when the dialog is currently showing.
     */
    private static Dialog dlg;

    public static void showAlertCustom(Context context, final AnimationHelper.AnimationType animation, String title, String message, String positiveText, String negativeText, boolean isOutsideCancellable, View.OnClickListener mClickListener) {
        dismissDialog();

        dlg = new Dialog(context, AnimationHelper.animateDialog(animation));
        dlg.setContentView(R.layout.alert_dialog_custom);
        dlg.setCanceledOnTouchOutside(isOutsideCancellable);

        Rect rect = new Rect();
        Window win = dlg.getWindow();
        win.getDecorView().getWindowVisibleDisplayFrame(rect);
        // The dialog takes 80% of the visible frame width, with its height wrapping the content.
        // For a frame 1080 pixels wide that is 864 pixels.
        win.setLayout((int) (rect.width() * 0.8f), WindowManager.LayoutParams.WRAP_CONTENT);


        Button btnPositive = dlg.findViewById(R.id.btnPositive);
        Button btnNegative = dlg.findViewById(R.id.btnNegative);
        TextView alertTitle = dlg.findViewById(R.id.textTitle);
        TextView alertMessage = dlg.findViewById(R.id.textSubMessage);
        RelativeLayout relativeLayout = dlg.findViewById(R.id.layoutMain);

        btnPositive.setText(positiveText);

        if (negativeText != null) {
            btnNegative.setText(negativeText);
        } else {
            btnNegative.setVisibility(View.GONE);
        }

        // A null or empty title falls back to the app name, whereas a null message hides the
        // message view and an empty one shows as blank.
        if (title != null && title.length() > 0) {
            alertTitle.setText(title);
        } else {
            alertTitle.setText(context.getString(R.string.app_name));
        }

        if (message != null) {
            alertMessage.setText(message);
        } else {
            alertMessage.setVisibility(View.GONE);
        }
        // With no listener, only the positive button gets a handler, and it dismisses the dialog.
        // With a listener, both buttons share it, the caller tells them apart by the tags set
        // below, and the dialog stays open unless the listener dismisses it.
        if (mClickListener == null) {

            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });
        } else {
            btnPositive.setOnClickListener(mClickListener);
            btnNegative.setOnClickListener(mClickListener);
        }

        btnPositive.setTag(Dialog.BUTTON_POSITIVE);
        btnNegative.setTag(Dialog.BUTTON_NEGATIVE);

        HelperMethod.setCornerRadius(relativeLayout, Color.WHITE);
        // The context is cast to Activity, so callers must pass an Activity. If that activity is
        // finishing, the dialog is built but never shown.
        if (!((Activity) context).isFinishing()) {
            dlg.show();
        }

    }


    /**
     * Dismiss the dialog
     */
    public static void dismissDialog() {
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
            dlg = null;
        }
    }
}
