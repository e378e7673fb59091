/** Stand-in for the Amazon In-App Purchasing SDK's PriceBuilder: the currency and value a Price is built from. */
package com.amazon.device.iap.internal.model;

import java.math.BigDecimal;
import java.util.Currency;

public class PriceBuilder {
    private Currency mCurrency;
    private BigDecimal mValue;

    public Currency getCurrency() {
        return mCurrency;
    }

    public BigDecimal getValue() {
        return mValue;
    }
}
