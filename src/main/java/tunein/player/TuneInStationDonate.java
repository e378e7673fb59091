/*
 * Holds a station's donation link and text; the constructor, which takes the URL first, turns null
 * into "", so canDonateViaWeb is true only when a non-empty URL was given.
 */
package tunein.player;

import android.text.TextUtils;

public class TuneInStationDonate {
    private String donationText;
    private String donationUrl;

    public TuneInStationDonate(String donationUrl, String donationText) {
        this.donationUrl = (donationUrl == null ? "" : donationUrl);
        this.setDonationText(donationText == null ? "" : donationText);
    }

    public boolean canDonateViaWeb() {
        return !TextUtils.isEmpty(donationUrl);
    }

    public String getDonationText() {
        return donationText;
    }

    public String getDonationUrl() {
        return donationUrl;
    }

    public void setDonationText(String donationText) {
        this.donationText = donationText;
    }
}
