// Stand-in for the Google consent SDK's AdProvider: an ad technology provider and its privacy policy.
package com.google.ads.consent;

public class AdProvider {
    private final String name;
    private final String privacyPolicyUrl;

    public AdProvider(String name, String privacyPolicyUrl) {
        this.name = name;
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public String getName() {
        return name;
    }

    public String getPrivacyPolicyUrlString() {
        return privacyPolicyUrl;
    }
}
