// Stand-in for the media picker options: which kinds of media the picker lists.
package vn.tungdx.mediapicker;

import java.util.List;

public class MediaOptions {
    private final boolean photos, videos;

    private MediaOptions(boolean photos, boolean videos) {
        this.photos = photos;
        this.videos = videos;
    }

    public boolean canSelectPhoto() {
        return photos;
    }

    public boolean canSelectVideo() {
        return videos;
    }

    public static class Builder {
        private boolean photos = true, videos;

        public Builder canSelectBothPhotoVideo() {
            photos = videos = true;
            return this;
        }

        public Builder canSelectMultiPhoto(boolean multi) {
            return this;
        }

        public Builder canSelectMultiVideo(boolean multi) {
            return this;
        }

        public Builder setMaxVideoDuration(int maxDuration) {
            return this;
        }

        public Builder setMediaListSelected(List<MediaItem> selected) {
            return this;
        }

        public MediaOptions build() {
            return new MediaOptions(photos, videos);
        }
    }
}
