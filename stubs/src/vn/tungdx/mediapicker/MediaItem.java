// Stand-in for the media picker's picked item: a file URI tagged with its kind (#image or #video), since callers
// tell photos from videos by the URI text.
package vn.tungdx.mediapicker;

import android.content.Context;
import android.net.Uri;

public class MediaItem {
    private final Uri uriOrigin;

    public MediaItem(Uri uriOrigin) {
        this.uriOrigin = uriOrigin;
    }

    public Uri getUriOrigin() {
        return uriOrigin;
    }

    public String getPathOrigin(Context context) {
        return uriOrigin.getPath();
    }
}
