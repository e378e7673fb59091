/*
 * Rewrites logo image URLs to pick a size variant, marked by one letter placed just before the
 * file extension. The letter is chosen either from the screen's shorter side or from a requested
 * pixel size.
 */
package tunein.utils;

import android.text.TextUtils;

import tunein.library.common.DeviceManager;

public class LogoUtil {

    public static String addLogoUrlSuffix(String logoUrl, char suffix) {
        String resultUrl = logoUrl;
        if ((!TextUtils.isEmpty(logoUrl)) && (!logoUrl.startsWith("file:"))) {
            int slashIndex = logoUrl.lastIndexOf('/');
            if ((slashIndex > 2) && (logoUrl.charAt(slashIndex - 1) != '/')) {
                int lastDotIndex = logoUrl.lastIndexOf('.');
                if (lastDotIndex > slashIndex) {
                    char charBeforeDot = logoUrl.charAt(lastDotIndex - 1);
                    // Example with suffix q: .../s123.png becomes .../s123q.png, and .../s123t.png
                    // becomes .../s123q.png. Any other character before the dot leaves the URL
                    // unchanged.
                    if (Character.isDigit(charBeforeDot)) {
                        resultUrl = logoUrl.substring(0, lastDotIndex) + suffix + logoUrl.substring(lastDotIndex);
                    } else if (isSuffix(charBeforeDot)) {
                        if (charBeforeDot != suffix) {
                            resultUrl = logoUrl.substring(0, lastDotIndex - 1) + suffix + logoUrl.substring(lastDotIndex);
                        }
                    }
                }
            }
        }
        return resultUrl;
    }
    
    private static boolean isSuffix(char ch) {
        return ((ch == 't') || (ch == 'q') || (ch == 'd') || (ch == 'g'));
    }

    public static String getResizedLogoUrl(String logoUrl) {
        if(TextUtils.isEmpty(logoUrl)) {
            return null;
        }
        // A shorter side up to 600 gets q, up to 800 gets d, and anything larger gets g.
        int screenMinSide = Math.min(DeviceManager.getScreenWidth(), DeviceManager.getScreenHeight());
        if(screenMinSide <= 600) {
            return addLogoUrlSuffix(logoUrl,'q');
        }
        if(screenMinSide <= 800) {
            return addLogoUrlSuffix(logoUrl,'d');
        }
        return addLogoUrlSuffix(logoUrl,'g');
    }

    /**
     * No emptiness check is needed here because addLogoUrlSuffix returns empty or null input
     * unchanged.
     */
    public static String getResizedLogoUrl(String logoUrl, int targetSize) {
        if(targetSize <= 75) {
            return addLogoUrlSuffix(logoUrl,'t');
        }
        if(targetSize <= 145) {
            return addLogoUrlSuffix(logoUrl,'q');
        }
        if(targetSize <= 300) {
            return addLogoUrlSuffix(logoUrl,'d');
        }
        return addLogoUrlSuffix(logoUrl,'g');
    }
}
