package app.consent;

import android.content.Context;

public class ConsentRequest {
    protected Context context;
    protected Runnable onComplete;
    protected int mode;
    protected String privacyUrl;
    protected String publisherId;

    /**
     * Construct a ConsentRequest.
     */
    public ConsentRequest(Context context) {
        this.context = context;

        // default mode: split render style

        this.mode = 2;
    }

    public void runCallback() {
        if (onComplete != null) onComplete.run();
    }

    /** Request a callback when consent flow is completed */
    public ConsentRequest setOnComplete(Runnable onComplete) {
        this.onComplete = onComplete;
        return this;
    }

    // choose render style
    public ConsentRequest setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public ConsentRequest setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
        return this;
    }

    /**
     * Set the publisher Id to use when building the request
     */
    public ConsentRequest setPublisherId(String publisherId) {
        this.publisherId = publisherId;
        return this;
    }
}
