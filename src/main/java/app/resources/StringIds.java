/*
 * String resource IDs for the consent dialog; ConsentDialog picks titleWithAccept or
 * titleWithoutAccept by the mode's accept bit.
 */
package app.resources;

import com.bridemex.motorcycleusafreemium.R;

public final class StringIds {
    public static final int title = R.string.consent_title;
    public static final int subtitle = R.string.consent_subtitle;
    public static final int titleWithAccept = R.string.consent_title_with_accept;
    public static final int titleWithoutAccept = R.string.consent_title_without_accept;
}
