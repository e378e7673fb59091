/*
 * Holds an analytics event's category, action and label. Its toString gives the pipe-joined text
 * that AdReporter.reportEvent posts, so ("ad", "tap", "x") gives "ad|tap|x".
 */
package com.beltadex.tuneinadsdkv2.util;

public class EventReport {
    private String mAction;
    private String mCategory;
    private String mLabel;

    public EventReport(String category, String action, String label) {
        mCategory = category;
        mAction = action;
        mLabel = label;
    }

    public String getAction() {
        return mAction;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getLabel() {
        return mLabel;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // StringBuilder writes a null part as the text "null".
        sb.append(getCategory());
        sb.append("|");
        sb.append(getAction());
        sb.append("|");
        sb.append(getLabel());
        return sb.toString();
    }
}
