/*
 * Wraps a billing library Purchase as a Product whose ID is the purchase's SKU. Equality, hashing
 * and text are all delegated to the wrapped Purchase, so two Products match exactly when their
 * Purchases do and can be stored in hashed collections.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

/**
 * Wraps a {@link Purchase} so it can be used elsewhere.
 */
@SuppressWarnings({"WeakerAccess", "DefaultLocale"})
public class Product {
    private final Purchase details;

    protected Product(Purchase details) {
        this.details = details;
    }

    public String getProductId() {
        return details.getSku();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Product)) return false;
        return details.equals(((Product) o).details);
    }

    @Override
    public int hashCode() {
        return details.hashCode();
    }

    @Override
    public String toString() {
        return details.toString();
    }
}
