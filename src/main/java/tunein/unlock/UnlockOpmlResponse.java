/*
 * Gson target for the unlock reply: a head with a numeric status, and a body array of unlock
 * details.
 */
package tunein.unlock;

import com.google.gson.annotations.SerializedName;

class UnlockOpmlResponse {
    public static class Head {
        @SerializedName("status")
        public int status;
    }

    @SerializedName("head")
    public Head head;

    @SerializedName("body")
    public UnlockDetail[] body;
}
