/*
 * Receives the consent dialog's outcome; the default method does nothing.
 */
package app.consent;

import com.google.ads.consent.ConsentStatus;

public class ConsentCallback {

    public void onConsentResult(
            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }
}
