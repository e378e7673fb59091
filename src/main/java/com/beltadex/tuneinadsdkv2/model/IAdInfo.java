/*
 * The read-only view of one ad's config and request state, shared by the provider, the adapters
 * and the reports. The adapters read the unit id, host, zone and timeout from it.
 */
package com.beltadex.tuneinadsdkv2.model;

/**
 * What the provider, adapters and reports read from one ad to request.
 */
public interface IAdInfo {
    String getAdProvider();

    String getAdUnitId();

    int getCampaignId();

    int getCpm();

    String getDependsOn();

    String getFormat();

    Format.Options getFormatOptions();

    String getHost();

    String getName();

    int getRefreshRate();

    long getRequestTimestamp();

    String getSlot();

    Integer getTimeout();

    String getUUID();

    String getZoneId();

    boolean hasCompanion();

    boolean isInstream();

    /**
     * This is the only setter. The request time is stamped on the info object itself, so every
     * holder of it sees the same value.
     */
    void setRequestTimestamp(long timestamp);

    boolean shouldApplyFalseImpressionFix();

    boolean shouldReportError();

    boolean shouldReportImpression();

    boolean shouldReportRequest();

    boolean shouldSuppressDuplicateImpressionReports();

    String toLabelString();
}
