/*
 * Gson model of an OPML response: a head with status and fault details, and a body of nested
 * elements. isError treats anything but a status of "200" as an error, and getErrorMessage returns
 * the fault text for such responses.
 */
package tunein.model.common;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class OpmlResponseObject
{
    @SerializedName("head")
    public Head head;
    @SerializedName("body")
    public Element[] body;

    /**
     * A missing head, or any status other than the exact string "200", counts as an error.
     */
    public boolean isError()
    {
        if (head != null && "200".equals(head.status))
        {
            return false;
        }

        return true;
    }

    /**
     * Prefers the fault text and falls back to fault_code when fault is empty. Returns null for
     * success, and also when the head is missing, even though that counts as an error.
     */
    public String getErrorMessage()
    {
        if (isError() && head != null)
        {
            String errorMessage = head.fault;
            if (TextUtils.isEmpty(errorMessage))
            {
                errorMessage = head.faultCode;
            }

            return errorMessage;
        }

        return null;
    }

    public static class Head
    {
        @SerializedName("status")
        public String status;
        @SerializedName("ttl")
        public String ttl;
        @SerializedName("fault")
        public String fault;
        @SerializedName("fault_code")
        public String faultCode;
    }

    public static class Element
    {
        @SerializedName("element")
        public String element;
        @SerializedName("text")
        public String text;
        @SerializedName("key")
        public String key;
        /**
         * Elements nest recursively through children.
         */
        @SerializedName("children")
        public Element[] children;
        @SerializedName("config")
        public String config;
        @SerializedName("options")
        public String options;
    }
}
