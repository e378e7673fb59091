package tunein.model.common;

import com.google.gson.annotations.SerializedName;

/**
 * An echo (a comment on an item): what is posted, and the echo state of a guide item.
 */
public class Echo {
    @SerializedName("Comment")
    public String comment;

    @SerializedName("Scope")
    public String scope;

    @SerializedName("TargetItemId")
    public String targetItemId;

    @SerializedName("SourceId")
    public String sourceId;

    @SerializedName("Token")
    public String token;

    @SerializedName("Url")
    public String url;

    @SerializedName("CanEcho")
    public boolean canEcho;

    @SerializedName("EchoCount")
    public int echoCount;
}
