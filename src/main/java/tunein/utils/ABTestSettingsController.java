/*
 * Stores and reads debug overrides for A/B test settings through ExternalPropertiesUtil: test ids,
 * a first-visit date and partner key/value pairs, plus a list of trace ids. Setters strip
 * whitespace and remove the property when the result is empty, so an empty stored value means no
 * override. hasOverriddenValues reports whether any override key is set, and
 * toggleSettingsModifiedBorder uses it to show or hide a border view on the activity window.
 */
package tunein.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import tunein.library.R;

import utility.Utils;

public class ABTestSettingsController {

    /**
     * Keys checked by hasOverriddenValues and cleared by removeAllOverriddenAbTestSettings; the
     * trace id key is not among them, so stored trace ids alone never count as an override.
     */
    public static final String[] AB_TEST_OVERRIDE_KEYS = new String[] { "abtest_idsOverride", "abtest_firstVisitOverride", "abtest_partnerSettingsOverride" };
    
    /**
     * Merges the new id into the stored ones through a HashSet, so duplicates collapse and stored
     * order is not kept; whitespace is stripped from the new id only. With stored a,b, and new c
     * d, the result holds a, b and cd, each followed by a comma.
     */
    public static void addTraceId(String traceId) {
        if (TextUtils.isEmpty(traceId))
            return;
        
        Set<String> existingTraceIds = new HashSet<String>();
        List<String> abTraceIdList = getTraceIds();
        if (abTraceIdList != null)
            for (String id : abTraceIdList)
                existingTraceIds.add(id);
        existingTraceIds.add(traceId.replaceAll("\\s+", ""));
        
        String traceIds = "";
        for (String id : existingTraceIds)
            traceIds += id + ",";
        
        ExternalPropertiesUtil.setProperty("abtest_traceIds", traceIds);
    }
    
    /**
     * Date.getYear counts years since 1900 and getMonth is zero-based, hence the two corrections.
     * A month index of 2 and a day of 5 give -03-05, zero-padded to the yyyy-MM-dd form that
     * stringToDate parses.
     */
    public static String dateToString(Date inputDate) {
        int year = inputDate.getYear();
        int month = inputDate.getMonth() + 1;
        int date = inputDate.getDate();
        
        String monthString = month < 10 ? "0" + String.valueOf(month) : String.valueOf(month);  
        String dateString = date < 10 ? "0" + String.valueOf(date) : String.valueOf(date);
        
        return (1900 + year) + "-" + monthString + "-" + dateString;
    }
    
    public static String getAbTestIdsOverride() {
        return ExternalPropertiesUtil.getProperty("abtest_idsOverride");
    }
    
    public static String getAbTestIdsOverride(String defaultValue) {
        return ExternalPropertiesUtil.getProperty("abtest_idsOverride", defaultValue);
    }
    
    public static Map<String, String> getAllPartnerSettingsOverride() {
        String partnerSettings = ExternalPropertiesUtil.getProperty("abtest_partnerSettingsOverride");
        return Utils.parseConfiguration(partnerSettings);
    }
    
    
    /**
     * Null when nothing is stored or the stored text fails to parse.
     */
    public static Date getFirstVisitDateOverride() {
        String dateString = ExternalPropertiesUtil.getProperty("abtest_firstVisitOverride");
        if (TextUtils.isEmpty(dateString))
            return null;
        else
            return stringToDate(dateString);
    }
    
    /**
     * Splits on commas; the trailing comma that addTraceId writes adds no empty entry, because
     * String.split drops trailing empty strings. Returns null, not an empty list, when nothing is
     * stored.
     */
    public static List<String> getTraceIds() {
        String traceIdsString = ExternalPropertiesUtil.getProperty("abtest_traceIds");
        if (!TextUtils.isEmpty(traceIdsString)) {
            List<String> traceIds = new ArrayList<String>();
            for (String id : traceIdsString.split(","))
                traceIds.add(id);
            return traceIds;
        }
        
        return null;
    }
    
    public static boolean hasOverriddenValues() {
        for (String key : AB_TEST_OVERRIDE_KEYS) {
            if (!TextUtils.isEmpty(ExternalPropertiesUtil.getProperty(key))) {
                return true;
            }
        }
        
        return false;
    }
    
    public static void removeAllOverriddenAbTestSettings() {
        for (String key : AB_TEST_OVERRIDE_KEYS) {
            ExternalPropertiesUtil.removeProperty(key);
        }
        ExternalPropertiesUtil.removeProperty("abtest_traceIds");
    }
	
	public static void setAbTestIdsOverride(String abTestIdsOverride) {
	    // Null stays null and reaches the removal branch below.
	    if (abTestIdsOverride != null)
	        abTestIdsOverride = abTestIdsOverride.replaceAll("\\s+", "");
	    if (TextUtils.isEmpty(abTestIdsOverride))
	        ExternalPropertiesUtil.removeProperty("abtest_idsOverride");
	    else
	        ExternalPropertiesUtil.setProperty("abtest_idsOverride", abTestIdsOverride);
	}
	
	public static void setFirstVisitDateOverride(Date date) {
	    if (date != null)
	        ExternalPropertiesUtil.setProperty("abtest_firstVisitOverride", dateToString(date));
	    else
	        ExternalPropertiesUtil.removeProperty("abtest_firstVisitOverride");
	}
	
	/**
	 * Keys are whitespace-stripped and lowercased with Locale.US for both put and remove, so
	 * differently cased keys share one entry; values lose all whitespace. An empty value deletes
	 * the key, and an empty resulting configuration removes the property.
	 */
	public static void setPartnerSettingOverride(String key, String value) {
	    if (TextUtils.isEmpty(key))
	        return;
	    
	    Map<String, String> overridenSettings = getAllPartnerSettingsOverride();
	    // With no stored configuration, start from an empty map.
	    if (overridenSettings == null)
	        overridenSettings = new HashMap<String, String>();
	    
	    if (TextUtils.isEmpty(value))
	        overridenSettings.remove(key.replaceAll("\\s+", "").toLowerCase(Locale.US));
	    else
	        overridenSettings.put(key.replaceAll("\\s+", "").toLowerCase(Locale.US), value.replaceAll("\\s+", ""));
	    
	    String overrideValue = Utils.composeConfiguration(overridenSettings);
	    if (TextUtils.isEmpty(overrideValue))
	        ExternalPropertiesUtil.removeProperty("abtest_partnerSettingsOverride");
	    else
	        ExternalPropertiesUtil.setProperty("abtest_partnerSettingsOverride", overrideValue);
	}
	
	public static Date stringToDate(String inputString) {
	    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    try {
            // On a parse failure the stack trace is printed and null is returned, which callers
            // get as no date.
            return sdf.parse(inputString);
        } catch (ParseException e) { 
            e.printStackTrace();
            return null;
        }
	}

    /**
     * Finds the window's content view, then its parent's parent, cast to FrameLayout, and attaches
     * the border there.
     */
    public static void toggleSettingsModifiedBorder(final Activity activity) {
        final boolean hasOverriddenValue = ABTestSettingsController.hasOverriddenValues();
        
        final Window appWindow = activity.getWindow();
        if (appWindow == null)
            return;
        
        final ViewParent appRootView = appWindow.findViewById(android.R.id.content).getParent();
        if (appRootView == null)
            return;
        
        final FrameLayout parentFrameLayout = (FrameLayout)appRootView.getParent();
        if (parentFrameLayout == null)
            return;

        View modifiedBorder = parentFrameLayout.findViewById(R.id.settings_modified_border_view);
        // With no overrides and no existing border there is nothing to hide, so nothing is
        // inflated.
        if (!hasOverriddenValue && modifiedBorder == null)
            return;
        
        // The border is inflated once and reused; later calls only toggle its visibility.
        if (modifiedBorder == null) {
            modifiedBorder = LayoutInflater.from(activity).inflate(R.layout.settings_modified_border, null);
            parentFrameLayout.addView(modifiedBorder);
        }
        
        modifiedBorder.setVisibility(hasOverriddenValue ? View.VISIBLE : View.GONE);        
    }
}
