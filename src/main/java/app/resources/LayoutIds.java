/*
 * Collects layout resource IDs for the consent screens as named int constants.
 */
package app.resources;

import com.bridemex.motorcycleusafreemium.R;

public final class LayoutIds {
    public static final int dialogLayout = R.layout.consent_dialog;
    public static final int headerLayout = R.layout.consent_header;
    public static final int providerItemLayout = R.layout.consent_provider_item;
}
