package app.common.services.resources;

import android.content.Context;

/**
 * Process-wide holder of the flag that the splash sets when a session starts.
 */
public class ResourceHelper {

    private static ResourceHelper instance;
    private boolean enabled;

    public static ResourceHelper getInstance(Context context) {
        if (instance == null) instance = new ResourceHelper();
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
