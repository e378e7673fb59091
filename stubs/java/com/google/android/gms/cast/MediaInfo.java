/**
 * Stand-in for Google Play services' MediaInfo: what a Cast receiver is told to play (its content id
 * is the URL). The stand-in receiver plays any URL alike, so content and stream type are not kept.
 */
package com.google.android.gms.cast;

public final class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String mContentId;

    private MediaInfo(String contentId) {
        mContentId = contentId;
    }

    public String getContentId() {
        return mContentId;
    }

    public static class Builder {
        private final MediaInfo mMediaInfo;

        public Builder(String contentId) {
            mMediaInfo = new MediaInfo(contentId);
        }

        public Builder setContentType(String contentType) {
            return this;
        }

        public Builder setStreamType(int streamType) {
            return this;
        }

        public MediaInfo build() {
            return mMediaInfo;
        }
    }
}
