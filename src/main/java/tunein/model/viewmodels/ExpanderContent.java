/*
 * Gson-bound holder for an expandable cell's text, attribute list and expanded flag. The @Expose
 * marks let a parser that reads only exposed fields fill them, and the setters change them after
 * parsing.
 */
package tunein.model.viewmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Text and attributes of a cell that can be expanded or collapsed.
 */
public class ExpanderContent {
    @Expose
    @SerializedName("Text")
    String mText;

    @Expose
    @SerializedName("Attributes")
    ContentAttribute[] mAttributes;

    /**
     * Stays false when the JSON has no IsExpanded, so a cell starts collapsed unless the server
     * says otherwise.
     */
    @Expose
    @SerializedName("IsExpanded")
    boolean mIsExpanded;

    public boolean getIsExpanded() {
        return mIsExpanded;
    }

    public void setIsExpanded(boolean isExpanded) {
        mIsExpanded = isExpanded;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setAttributes(ContentAttribute[] attributes) {
        mAttributes = attributes;
    }
}
