/*
 * Holds the details of one playable stream: bitrate, codec, guide id, name, url and guide
 * category. Only the guide id can be read back. Both constructors start the string fields at ""
 * and the category at Unknown.
 */
package audio.playlist;

import tunein.player.TuneInGuideCategory;

public class StreamInfo {
    private int bitrate;
    private String codec;
    private String guideId;
    private String name;
    private TuneInGuideCategory opmlType = TuneInGuideCategory.Unknown;
    private String url;

    public StreamInfo() {
        this.codec = "";
        this.guideId = "";
        this.name = "";
        this.url = "";
    }

    public StreamInfo(int bitrate, String codec, String guideId, String name, String url, TuneInGuideCategory opmlType) {
        this.codec = "";
        this.guideId = "";
        this.name = "";
        this.url = "";
        // Arguments replace the "" defaults exactly as passed, so a null argument leaves its field
        // null.
        this.bitrate = bitrate;
        this.codec = codec;
        this.guideId = guideId;
        this.name = name;
        this.url = url;
        this.opmlType = opmlType;
    }

    public String getGuideId() {
        return this.guideId;
    }
}
