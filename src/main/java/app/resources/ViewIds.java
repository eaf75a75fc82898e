/*
 * Gives the consent dialog's view ids names in the app.resources package. Each constant equals the
 * R.id of the same name, so consent code reads ids here instead of through that R class. A view
 * added to the dialog layout needs a line here before that code can find it.
 */
package app.resources;

import com.bridemex.motorcycleusafreemium.R;

/** Ids of the consent dialog's views (layout LayoutIds.dialogLayout). */
public final class ViewIds {
    /**
     * The dialog's four pages: consent, privacy, and a no-thanks page for each of the full and
     * split modes.
     */
    public static final int consentPage = R.id.consentPage;
    public static final int privacyPage = R.id.privacyPage;
    public static final int fullNoThanksPage = R.id.fullNoThanksPage;
    public static final int splitNoThanksPage = R.id.splitNoThanksPage;
    public static final int titleText = R.id.titleText;
    /**
     * Each mode has a container with its own buttons: full, split and exclusive.
     */
    public static final int fullModeContainer = R.id.fullModeContainer;
    public static final int fullAcceptButton = R.id.fullAcceptButton;
    public static final int fullNonPersonalizedButton = R.id.fullNonPersonalizedButton;
    public static final int fullProButton = R.id.fullProButton;
    public static final int splitModeContainer = R.id.splitModeContainer;
    public static final int splitAcceptButton = R.id.splitAcceptButton;
    public static final int splitNoThanksButton = R.id.splitNoThanksButton;
    public static final int splitProButton = R.id.splitProButton;
    public static final int splitNonPersonalizedButton = R.id.splitNonPersonalizedButton;
    public static final int splitPersonalizedButton = R.id.splitPersonalizedButton;
    public static final int exclusiveModeContainer = R.id.exclusiveModeContainer;
    public static final int exclusiveAcceptButton = R.id.exclusiveAcceptButton;
    public static final int backButton = R.id.backButton;
    public static final int fullNoThanksBackButton = R.id.fullNoThanksBackButton;
    public static final int fullNoThanksAcceptButton = R.id.fullNoThanksAcceptButton;
    public static final int privacyButton = R.id.privacyButton;
    public static final int privacyUrlButton = R.id.privacyUrlButton;
    public static final int providerGrid = R.id.providerGrid;
}
