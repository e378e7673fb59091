/*
 * Supplies a placeholder ad result: ad_settings ignores the match and returns a one-element list
 * of settings marked "empty", with empty lists and context and no creative info.
 */
package com.obleno.adinfo;

import com.obleno.adinfo.filter.vo.AdMatch;
import com.obleno.adinfo.vo.AdSettings;

import java.util.ArrayList;

public class EmptyAdInfoLeaf extends AdInfo {
    @Override
    public ArrayList<AdSettings> ad_settings(AdMatch adMatch) {
        AdSettings adSettings = new AdSettings();
        adSettings.leafType = "empty";
        adSettings.impressions = new ArrayList<>();
        adSettings.context = "";
        adSettings.etag_impressions = new ArrayList<>();
        adSettings.errors = new ArrayList<>();
        // Appends one empty entry to adSystems; this relies on AdSettings creating that list
        // itself.
        adSettings.adSystems.add("");
        adSettings.linearCreativeInfo = null;
        adSettings.nonLinearCreativeInfos = null;

        ArrayList<AdSettings> settings = new ArrayList<AdSettings>();
        settings.add(adSettings);
        return settings;
    }

}
