/** Stand-in for the MoPub SDK's ad error codes (the ones the stand-ins give). */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL,
    MISSING_AD_UNIT_ID
}
