// Stand-in for the Facebook SDK share dialog: there is no Facebook to share to, so show does nothing visible.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareMediaContent;

public class ShareDialog {
    public enum Mode { AUTOMATIC, NATIVE, WEB, FEED }

    public ShareDialog(Activity activity) {
    }

    public void show(ShareMediaContent content, Mode mode) {
        Log.i("ShareDialog", "stand-in: not shared (" + content.getMedia().size() + " media)");
    }
}
