/*
 * Builds a non-cancelable dialog showing the progress layout; the caller shows and dismisses it.
 */
package com.app.playdate.utility.progressdialog;

import android.app.AlertDialog;
import android.content.Context;

import com.app.playdate.R;

public class CustomProgressDialog {

    public static class Builder {
        private Context context;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * setContext must come first, since the dialog is built on that context; back presses and
         * outside taps do not close it.
         */
        public AlertDialog build() {
            return new AlertDialog.Builder(context)
                    .setView(R.layout.layout_progress_dialog)
                    .setCancelable(false)
                    .create();
        }
    }
}
