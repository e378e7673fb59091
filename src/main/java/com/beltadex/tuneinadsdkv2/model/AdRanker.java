package com.beltadex.tuneinadsdkv2.model;

import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Ranks ads.
 *
 */
public class AdRanker {

    /**
     * Keep sets that are null or empty allow everything. A reject entry wins over a keep entry. An
     * undefined orientation disables network orientation filtering.
     */
    public static class RankingFilter {

        private int mOrientation = Configuration.ORIENTATION_UNDEFINED;

        private HashSet<String> mKeepSlots;

        private HashSet<String> mRejectSlots;

        private HashSet<String> mKeepFormats;

        private HashSet<String> mRejectFormats;

        /**
         * Add items to the specified set.
         *
         * @param items   Item names
         * @param hashSet Hash set
         */
        private void addToSet(String[] items, HashSet<String> hashSet) {
            // The set must already exist, because this is a no-op on null. items must be non-null.
            if (hashSet != null) {
                for (int i = 0; i < items.length; i++) {
                    hashSet.add(items[i]);
                }
            }
        }

        /**
         * Return true if specified format is a keep format.
         *
         * @param format Format
         *
         * @return true if format is a keep format
         */
        private boolean containsKeepFormat(String format) {
            boolean result;
            if (mKeepFormats == null || mKeepFormats.isEmpty()) {
                // if no keep formats have been specified then
                // we allow all formats, so return true
                result = true;
            } else {
                result = mKeepFormats.contains(format);
            }

            return result;
        }

        /**
         * Return true if specified slot is a keep slot.
         *
         * @param slotName Slot name
         *
         * @return true if slot is a keep slot
         */
        private boolean containsKeepSlot(String slotName) {
            boolean result;
            if (mKeepSlots == null || mKeepSlots.isEmpty()) {
                // if no keep slots have been specified then
                // we allow all slots, so return true
                result = true;
            } else {
                result = mKeepSlots.contains(slotName);
            }

            return result;
        }

        /**
         * Return true if format is a reject format.
         *
         * @param format Format
         *
         * @return true if format is a reject format
         */
        private boolean containsRejectFormat(String format) {
            boolean result;
            if (mRejectFormats != null && mRejectFormats.contains(format)) {
                result = true;
            } else {
                result = false;
            }

            return result;
        }

        /**
         * Return true if slot is a reject slot.
         *
         * @param slotName Slot name
         *
         * @return true if slot is a reject slot
         */
        private boolean containsRejectSlot(String slotName) {
            boolean result;
            if (mRejectSlots != null && mRejectSlots.contains(slotName)) {
                result = true;
            } else {
                result = false;
            }

            return result;
        }

        /**
         * Remove items from the specified set.
         *
         * @param items   Item names
         * @param hashSet Hash set
         */
        private void removeFromSet(String[] items, HashSet<String> hashSet) {
            // A no-op on a null set. Removing a reject entry does not add it back to any keep set.
            if (hashSet != null) {
                for (int i = 0; i < items.length; i++) {
                    hashSet.remove(items[i]);
                }
            }
        }

        /**
         * Add formats to keep.
         *
         * @param formats Array of format names
         */
        public void addKeepFormats(String[] formats) {
            if (mKeepFormats == null) {
                mKeepFormats = new HashSet<String>();
            }

            addToSet(formats, mKeepFormats);
        }

        /**
         * Add slots to keep.
         *
         * @param slots Array of slot names
         */
        public void addKeepSlots(String[] slots) {
            if (mKeepSlots == null) {
                mKeepSlots = new HashSet<String>();
            }

            addToSet(slots, mKeepSlots);
        }

        /**
         * Add formats to reject.
         *
         * @param formats Array of format names
         */
        public void addRejectFormats(String[] formats) {
            if (mRejectFormats == null) {
                mRejectFormats = new HashSet<String>();
            }

            addToSet(formats, mRejectFormats);
        }

        /**
         * Add slots to reject.
         *
         * @param slots Array of slot names
         */
        public void addRejectSlots(String[] slots) {
            if (mRejectSlots == null) {
                mRejectSlots = new HashSet<String>();
            }

            addToSet(slots, mRejectSlots);
        }

        /**
         * Sets are compared by content, so insertion order does not matter. A null set and an
         * empty set are not equal here, although they filter the same way.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            RankingFilter that = (RankingFilter) o;

            if (mOrientation != that.mOrientation) {
                return false;
            }
            if (mKeepSlots != null ? !mKeepSlots.equals(that.mKeepSlots) :
                    that.mKeepSlots != null) {
                return false;
            }
            if (mRejectSlots != null ? !mRejectSlots.equals(that.mRejectSlots) :
                    that.mRejectSlots != null) {
                return false;
            }
            if (mKeepFormats != null ? !mKeepFormats.equals(that.mKeepFormats) :
                    that.mKeepFormats != null) {
                return false;
            }
            return mRejectFormats != null ? mRejectFormats.equals(that.mRejectFormats) :
                    that.mRejectFormats == null;
        }

        /**
         * Return true if the keep slot hash set contains slots.
         *
         * @return true if keep slot hash set contains slots.
         */
        public boolean hasKeepSlots() {
            // An allocated but empty set counts as no keep slots.
            return mKeepSlots != null && !mKeepSlots.isEmpty();
        }

        @Override
        public int hashCode() {
            int result = mOrientation;
            result = 31 * result + (mKeepSlots != null ? mKeepSlots.hashCode() : 0);
            result = 31 * result + (mRejectSlots != null ? mRejectSlots.hashCode() : 0);
            result = 31 * result + (mKeepFormats != null ? mKeepFormats.hashCode() : 0);
            result = 31 * result + (mRejectFormats != null ? mRejectFormats.hashCode() : 0);
            return result;
        }

        /**
         * Remove formats to reject.
         *
         * @param formats Array of format names
         */
        public void removeRejectFormats(String[] formats) {
            removeFromSet(formats, mRejectFormats);
        }

        /**
         * Remove slots to reject.
         *
         * @param slots Array of slot names
         */
        public void removeRejectSlots(String[] slots) {
            removeFromSet(slots, mRejectSlots);
        }

        /**
         * Set orientation.
         *
         * @param orientation Orientation
         */
        public void setOrientation(int orientation) {
            mOrientation = orientation;
        }

        /**
         * Returns true if specified format should be kept.
         *
         * @param format Format
         *
         * @return true if ad of specified format should be kept
         */
        public boolean shouldKeepFormat(String format) {
            boolean isKeepFormat = containsKeepFormat(format);
            boolean isRejectFormat = containsRejectFormat(format);

            // Example: keep {a,b}, reject {b}. Then a is kept, b is rejected, and c is rejected
            // because the keep set is non-empty.
            return isKeepFormat && !isRejectFormat;
        }

        /**
         * Returns true if specified network should be kept.
         *
         * @param network Network
         *
         * @return true if ad of specified network should be kept
         */
        public boolean shouldKeepNetwork(Network network) {
            // A network passes if no filter orientation is set or the network has none. Otherwise
            // the network's orientation string must match, ignoring case. Any other filter
            // orientation rejects every network that has one.
            if (mOrientation == Configuration.ORIENTATION_UNDEFINED) {
                return true;
            } else if (TextUtils.isEmpty(network.mOrientation)) {
                return true;
            } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                return "portrait".equalsIgnoreCase(network.mOrientation);
            } else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                return "landscape".equalsIgnoreCase(network.mOrientation);
            } else {
                return false;
            }
        }

        /**
         * Returns true if specified slot should be kept.
         *
         * @param slotName Slot name
         *
         * @return true if ad of specified slot should be kept
         */
        public boolean shouldKeepSlot(String slotName) {
            boolean isKeepSlot = containsKeepSlot(slotName);
            boolean isRejectSlot = containsRejectSlot(slotName);

            return isKeepSlot && !isRejectSlot;
        }

        /**
         * Produces keep slots minus reject slots, then keep formats minus reject formats, joined
         * by commas. Example: keep slots {s1}, keep formats {f1} gives "s1,f1". HashSet order
         * fixes the element order within each group. Reject-only filters give "".
         */
        public String toLabelString() {
            // remove reject slots from keep slots
            HashSet<String> slots = new HashSet<String>();
            if (mKeepSlots != null) {
                slots.addAll(mKeepSlots);
            }
            if (mRejectSlots != null) {
                slots.removeAll(mRejectSlots);
            }

            // remove reject formats from keep formats
            HashSet<String> formats = new HashSet<String>();
            if (mKeepFormats != null) {
                formats.addAll(mKeepFormats);
            }
            if (mRejectFormats != null) {
                formats.removeAll(mRejectFormats);
            }

            StringBuilder builder = new StringBuilder();
            Iterator<String> slotsIter = slots.iterator();
            while (slotsIter.hasNext()) {
                builder.append(slotsIter.next() + ",");
            }

            Iterator<String> formatsIter = formats.iterator();
            while (formatsIter.hasNext()) {
                builder.append(formatsIter.next() + ",");
            }

            int length = builder.length();
            // Drops the trailing comma. An empty builder returns "".
            if (length > 0 && builder.charAt(length - 1) == ',') {
                builder.deleteCharAt(length - 1);
            }

            return builder.toString();
        }
    }

    /**
     * Returns true if format exists in array of AdInfo instances.
     *
     * @param adInfos Ad information
     * @param format  Format
     *
     * @return true if format exists
     */
    public static boolean containsFormat(AdInfo[] adInfos, String format) {
        boolean result = false;

        // Returns false for a null or empty array or an empty format. The match ignores case.
        if (adInfos != null && adInfos.length != 0 && !TextUtils.isEmpty(format)) {
            for (int i = 0; i < adInfos.length; i++) {
                if (format.equalsIgnoreCase(adInfos[i].getFormat())) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Filters slots based on specified rankingFilter.
     *
     * @param slots         Slots
     * @param rankingFilter Ranking filter object with filter parameter
     *
     * @return slots  Slots
     */
    private static Slot[] filterSlots(Slot[] slots, RankingFilter rankingFilter) {
        Slot[] result;

        // Without a filter the same array is returned, not a copy.
        if (rankingFilter == null) {
            result = slots;
        } else {
            // filter slots
            ArrayList<Slot> filteredSlots = new ArrayList<>();
            for (int i = 0; i < slots.length; i++) {
                // check if this slot should be included
                if (rankingFilter.shouldKeepSlot(slots[i].mName)) {
                    filteredSlots.add(slots[i]);
                }
            }

            result = filteredSlots.toArray(new Slot[filteredSlots.size()]);
        }

        return result;
    }

    /**
     * Ranks the list of ads based on CPM.
     *
     * @param slots         Slots
     * @param formats       Formats
     * @param rankingFilter Ranking filter
     *
     * @return AdInfo[] Array of AdInfo
     */
    public static AdInfo[] rankAds(Slot[] slots, Map<String, Format> formats, RankingFilter rankingFilter) {
        ArrayList<AdInfo> adInfos = new ArrayList<AdInfo>();

        // Companion ad info for lookups
        HashMap<String, AdInfo> companionAdInfoMap = new HashMap<String, AdInfo>();

        if (slots != null) {
            // filter slots
            Slot[] filteredSlots = filterSlots(slots, rankingFilter);
            if (filteredSlots == null) {
                return null;
            }

            // if slots are present then build AdInfo from slots sorted by CPM
            for (int i = 0; i < filteredSlots.length; i++) {
                Slot slot = filteredSlots[i];
                // Each slot's format names are looked up in formats, so formats must be non-null.
                // Names not in the map are skipped.
                for (int j = 0; j < slot.mFormats.length; j++) {
                    Format format = formats.get(slot.mFormats[j]);
                    if (format == null) {
                        // unknown format, just ignore it and continue
                        continue;
                    }

                    // check if this format should be included
                    if (rankingFilter == null || rankingFilter.shouldKeepFormat(format.mName)) {
                        for (int k = 0; k < format.mNetworks.length; k++) {
                            Network network = format.mNetworks[k];

                            // check if this network should be included
                            if (rankingFilter == null || rankingFilter.shouldKeepNetwork(network)) {
                                AdInfo adInfo = new AdInfo(slot, format, network);

                                if (network.mIsCompanion) {
                                    // Companions are keyed by the name they depend on. A later
                                    // companion with the same dependsOn replaces the earlier one
                                    // in the map, but both stay in adInfos.
                                    companionAdInfoMap.put(adInfo.getDependsOn(), adInfo);
                                }

                                adInfos.add(adInfo);
                            }
                        }
                    }
                }
            }
        } else {
            // if no slots are available then build AdInfo from formats sorted by CPM
            for (Format format : formats.values()) {
                // check if this format should be included
                if (rankingFilter == null || rankingFilter.shouldKeepFormat(format.mName)) {
                    for (int i = 0; i < format.mNetworks.length; i++) {
                        Network network = format.mNetworks[i];

                        // check if this network should be included
                        if (rankingFilter == null || rankingFilter.shouldKeepNetwork(network)) {
                            AdInfo adInfo = new AdInfo(null, format, network);

                            if (network.mIsCompanion) {
                                companionAdInfoMap.put(adInfo.getDependsOn(), adInfo);
                            }

                            adInfos.add(adInfo);
                        }
                    }
                }
            }
        }

        // sort list of AdInfo by CPM
        AdInfo[] infos = new AdInfo[adInfos.size()];
        adInfos.toArray(infos);

        // Sorts by descending CPM using AdInfo.compareTo. Arrays.sort on objects is stable, so
        // entries with equal CPM keep their build order.
        Arrays.sort(infos);

        // Moves each mapped companion directly after the entry whose name equals its dependsOn.
        // Example: sorted [A 9, C 7 dependsOn B, B 3] becomes [A, B, C].
        if (companionAdInfoMap.size() > 0) {
            // look for companion ad in list by looking up AdInfo key
            ArrayList<AdInfo> index = new ArrayList<AdInfo>(Arrays.asList(infos));
            for (int i = 0; i < infos.length; i++) {
                AdInfo adInfo = infos[i];
                if (companionAdInfoMap.containsKey(adInfo.getName())) {
                    // remove the companion ad from the list for indexing
                    AdInfo companionAd = companionAdInfoMap.get(adInfo.getName());
                    // AdInfo does not override equals, so this removes that exact instance. A
                    // companion whose dependsOn matches no entry name keeps its CPM position.
                    index.remove(companionAd);
                }
            }

            // build a list and stick the companion ad after the dependent one
            ArrayList<AdInfo> list = new ArrayList<AdInfo>();
            for (AdInfo adInfo : index) {
                list.add(adInfo);

                if (companionAdInfoMap.containsKey(adInfo.getName())) {
                    // The companion is added after each entry carrying that name.
                    list.add(companionAdInfoMap.get(adInfo.getName()));
                }
            }

            infos = list.toArray(new AdInfo[list.size()]);
        }

        // An empty array when nothing passes the filters.
        return infos;
    }
}
