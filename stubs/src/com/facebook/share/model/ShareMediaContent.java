// Stand-in for the Facebook SDK media share content.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class ShareMediaContent {
    private final List<SharePhoto> media;

    private ShareMediaContent(List<SharePhoto> media) {
        this.media = media;
    }

    public List<SharePhoto> getMedia() {
        return media;
    }

    public static class Builder {
        private final List<SharePhoto> media = new ArrayList<>();

        public Builder addMedium(SharePhoto medium) {
            media.add(medium);
            return this;
        }

        public ShareMediaContent build() {
            return new ShareMediaContent(new ArrayList<>(media));
        }
    }
}
