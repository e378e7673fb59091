/*
 * Holds a named screen's ad slots read by Gson and ranks them through AdRanker on demand. The
 * unfiltered ranking is cached once, and each filtered ranking is cached under its filter's
 * hashCode.
 */
package com.beltadex.tuneinadsdkv2.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class ScreenConfig {

    @SerializedName("name")
    public String mName;
    @SerializedName("slots")
    public Slot[] mSlots;

    private AdInfo[] mRankingAll;
    private HashMap<Integer, AdInfo[]> mRankingCache;

    public AdInfo[] getRanking(AdConfig config, AdRanker.RankingFilter filter) {
        AdInfo[] rank;
        if (filter != null) {
            if (mRankingCache == null) {
                mRankingCache = new HashMap<>();
            }
            // Keyed by hashCode alone, so two filters with equal hash codes share one cached
            // ranking.
            rank = mRankingCache.get(filter.hashCode());
            if (rank == null) {
                AdInfo[] adInfos = AdRanker.rankAds(mSlots, config.getFormats(), filter);
                mRankingCache.put(filter.hashCode(), adInfos);
                return adInfos;
            }
        }
        else {
            if (mRankingAll == null) {
                // Computed on the first unfiltered call only; later calls return this same array
                // even if mSlots changes.
                mRankingAll = AdRanker.rankAds(mSlots, config.getFormats(), null);
            }
            rank = mRankingAll;
        }
        return rank;
    }
}
