package com.amazon.device.iap.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

import com.amazon.device.iap.internal.model.PriceBuilder;
import com.amazon.device.iap.internal.util.d;

import java.math.BigDecimal;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an amount in a given currency.
 * <p>
 * <strong> Summary </strong> <br>
 * Price holds a currency and a value represented as BigDecimal.
 *
 */
public final class Price implements Parcelable {

    /**
     * Currency key.
     */
    private static final String CURRENCY = "currency";

    /**
     * Value key.
     */
    private static final String VALUE = "value";

    /**
     * Currency of this price.
     */
    private final Currency currency;

    /**
     * Amount without currency sign.
     */
    private final BigDecimal value;

    /**
     * Private constructor called by Parcel.
     *
     * @param in The {@link Parcel} containing the data.
     */
    private Price(Parcel in) {
        // Reads fields in the same order writeToParcel writes them, currency code first and then
        // value. Changing the order on either side breaks unparceling.
        currency = Currency.getInstance(in.readString());
        // BigDecimal(String) parses the toString form exactly, including scale and exponent
        // notation, so 1.50 comes back as 1.50, not 1.5.
        value = new BigDecimal(in.readString());
    }

    /**
     * Constructor.
     *
     * @param priceBuilder The {@link PriceBuilder} to build the price with.
     */
    public Price(PriceBuilder priceBuilder) {
        d.a(priceBuilder.getCurrency(), CURRENCY);
        d.a(priceBuilder.getValue(), VALUE);
        currency = priceBuilder.getCurrency();
        value = priceBuilder.getValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel.
        return 0;
    }

    /**
     * Returns the currency of this price.
     *
     * @return the currency
     */
    public Currency getCurrency() {
        return currency;
    }

    /**
     * Returns the value of this price.
     *
     * @return the value
     */
    public BigDecimal getValue() {
        return value;
    }

    /**
     * Returns a JSONObject which defines this object.
     *
     * @return the JSON representing this object
     * @throws JSONException if a value cannot be put into the JSON object
     */
    public JSONObject toJSON() throws JSONException {
        final JSONObject jsonPrice = new JSONObject();

        jsonPrice.put(CURRENCY, currency);
        jsonPrice.put(VALUE, value);

        return jsonPrice;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        try {
            // Pretty-printed with an indent of four spaces.
            return toJSON().toString(4);
        } catch (JSONException e) {
            // Callers of toString can receive null here instead of text.
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ISO code is written. Currency.getInstance on the reading side throws for codes
        // this runtime does not know.
        dest.writeString(currency.getCurrencyCode());
        dest.writeString(value.toString());
    }

    /**
     * Creator reproducing {@link Parcelable} object.
     */
    public static final Creator<Price> CREATOR = new Creator<Price>() {
        @Override
        public Price[] newArray(int size) {
            return new Price[size];
        }

        @Override
        public Price createFromParcel(Parcel in) {
            return new Price(in);
        }
    };

}
