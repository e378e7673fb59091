/*
 * Holds one analytics event. Category, action and label are fixed at creation from the enum
 * constants' toString. A guide id, item token and container can be added afterwards through the
 * setters or the chaining with* methods. isValid checks that the fixed fields form an accepted
 * combination, and toString prints every field for logs.
 */
package tunein.model.report;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import tunein.analytics.AnalyticsConstants.EventAction;
import tunein.analytics.AnalyticsConstants.EventCategory;
import tunein.analytics.AnalyticsConstants.EventLabel;

/**
 * Event report model
 */
public class EventReport {
    private final String mAction;
    private final String mCategory;
    private String mContainer;
    private String mGuideId;
    private String mItemToken;
    private final String mLabel;
    private Integer mValue;

    private EventReport(String category, String action, String label) {
        mCategory = category;
        mAction = action;
        mLabel = label;
    }

    /**
     * category must be non-null because its toString is called directly; action and label are
     * stored as given.
     */
    public static EventReport create(@NonNull EventCategory category, String action, String label) {
        return new EventReport(category.toString(), action, label);
    }

    /**
     * A null action becomes a null action string rather than failing, and the label is null.
     */
    public static EventReport create(@NonNull EventCategory category, EventAction action) {
        return new EventReport(category.toString(), (action != null) ? action.toString() : null, null);
    }

    public static EventReport create(@NonNull EventCategory category, EventAction action, String label) {
        return new EventReport(category.toString(), (action != null) ? action.toString() : null, label);
    }

    /**
     * Action and label each map to null when null, so either can be left out.
     */
    public static EventReport create(@NonNull EventCategory category, EventAction action, EventLabel label) {
        return new EventReport(category.toString(),
                (action != null) ? action.toString() : null,
                (label != null) ? label.toString() : null);
    }

    /**
     * The report of a user event, built like create; callers add what they know with the with*
     * methods.
     */
    public static EventReport createDefault(@NonNull EventCategory category, EventAction action, EventLabel label) {
        return create(category, action, label);
    }

    public String getAction() {
        return mAction;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getContainer() {
        return mContainer;
    }

    public String getGuideId() {
        return mGuideId;
    }

    public String getItemToken() {
        return mItemToken;
    }

    public String getLabel() {
        return mLabel;
    }

    public Integer getValue() {
        return mValue;
    }

    /**
     * Needs a non-empty category, and also an action whenever a label is present. Example: a
     * category with label "x" and a null action gives false; a category with both action and label
     * empty gives true.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(mCategory) && (TextUtils.isEmpty(mLabel) || !TextUtils.isEmpty(mAction));
    }

    public void setGuideId(String guideId) {
        mGuideId = guideId;
    }

    public void setItemToken(String token) {
        mItemToken = token;
    }

    @Override
    public String toString() {
        // Prints every field, and null fields appear as the text null.
        return "EventReport{" +
                "mCategory='" + mCategory + '\'' +
                ", mAction='" + mAction + '\'' +
                ", mLabel='" + mLabel + '\'' +
                ", mValue=" + mValue +
                ", mGuideId='" + mGuideId + '\'' +
                ", mItemToken='" + mItemToken + '\'' +
                ", mContainer='" + mContainer + '\'' +
                '}';
    }

    /**
     * Sets the id through setGuideId and returns this, so calls can be chained after create.
     */
    public EventReport withGuideId(String guideId) {
        setGuideId(guideId);
        return this;
    }

    /**
     * Names the container (e.g. the item title) the event happened in.
     */
    public EventReport withContainer(String container) {
        mContainer = container;
        return this;
    }

    public EventReport withItemToken(String token) {
        setItemToken(token);
        return this;
    }
}
