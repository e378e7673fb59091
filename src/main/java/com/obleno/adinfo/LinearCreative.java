package com.obleno.adinfo;

import com.obleno.adinfo.vo.MediaFile;

import java.util.ArrayList;

/**
 * A creative that plays in line (audio or video), with its media files.
 */
public class LinearCreative extends Creative {

    /**
     * Null unless a subclass reads media files from its XML.
     */
    public ArrayList<MediaFile> getMediaFiles() {
        return null;
    }

    public MediaFile getMediaFile() {
        return null;
    }
}
