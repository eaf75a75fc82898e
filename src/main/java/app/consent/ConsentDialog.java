/*
 * Builds and shows the consent dialog: one inflated layout holding four pages, of which one is
 * visible at a time, plus containers for three render styles chosen by the request's mode. Button
 * handlers log an event and then either switch pages or record a consent status (and, for the pro
 * choice, an ad-free preference) and dismiss. Any dismissal writes the recorded status into the
 * shared ConsentInformation and passes it to the callback. Instances come only from Builder; the
 * constructor inflates and wires everything, and show only displays it.
 */
package app.consent;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.gridlayout.widget.GridLayout;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.iteration.legal.util.DialogUtils;
import com.iteration.legal.util.EventLogger;
import com.iteration.legal.util.LayoutDecorator;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.StyleIds;
import app.resources.ThemeIds;
import app.resources.ViewIds;

import java.util.List;

public class ConsentDialog {
    private ConsentRequest request;
    private ConsentCallback callback;

    private Context context;
    private AlertDialog dialog;
    private GridLayout gridLayout;
    /**
     * Indexed 0 consent, 1 privacy, 2 full-mode no thanks, 3 split-mode no thanks; handlers pass
     * these indices to showPage.
     */
    private View[] pages;

    /**
     * Starts as the stored status and is overwritten by whichever button dismisses; onDismissed
     * saves this value.
     */
    private ConsentStatus consentStatus;
    /**
     * Set true only by the pro buttons, which also set the status to UNKNOWN.
     */
    private boolean prefersAdFree;

    private ConsentDialog(Builder builder) {
        this.request = builder.request;
        this.context = builder.request.context;
        // A missing callback becomes a no-op ConsentCallback so onDismissed can call it
        // unconditionally.
        this.callback = builder.callback != null ? builder.callback : new ConsentCallback();

        buildDialog();
    }

    /**
     * Opens the string with an ACTION_VIEW intent through the request's context; used for provider
     * policies and the privacy link.
     */
    private void openUrl(String urlStr) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(urlStr));
        context.startActivity(i);
    }

    private View.OnClickListener privacyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventLogger.logEvent(context, "show_privacy");
            showPage(1, true);
        }
    };

    /**
     * The tag holds the provider's privacy policy URL, set when the grid is filled.
     */
    private void onProviderClicked(View view) {
        openUrl((String) view.getTag());
    }

    private View.OnClickListener providerListener = v -> onProviderClicked(v);

    private View.OnClickListener privacyUrlListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventLogger.logEvent(context, "show_privacy_url");
            openUrl(request.privacyUrl);
        }
    };

    /**
     * Shows only the page at position and hides the rest with GONE, so an index outside 0..3 hides
     * every page.
     */
    private void showPage(int position, boolean animate) {
        for (int i = 0; i < pages.length; i++) {
            View page = pages[i];
            page.setVisibility(position == i ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * The pro choice leaves the status UNKNOWN and marks the ad-free preference; onDismissed
     * stores that UNKNOWN.
     */
    private void acceptProAndDismiss(String message) {
        EventLogger.logEvent(context, message);
        consentStatus = ConsentStatus.UNKNOWN;
        prefersAdFree = true;
        dialog.dismiss();
    }

    /**
     * The personalized and non-personalized choices leave prefersAdFree at false.
     */
    private void acceptNonPersonalizedAndDismiss(String message) {
        EventLogger.logEvent(context, message);
        consentStatus = ConsentStatus.NON_PERSONALIZED;
        dialog.dismiss();
    }

    private void acceptPersonalizedAndDismiss(String message) {
        EventLogger.logEvent(context, message);
        consentStatus = ConsentStatus.PERSONALIZED;
        dialog.dismiss();
    }

    /**
     * Returns to page 0 after logging; onBackClicked passes null as the message.
     */
    private void backToFirstPage(String message) {
        EventLogger.logEvent(context, message);
        showPage(0, true);
    }

    private void onBackClicked(View view) {
        backToFirstPage(null);
    }
    private void onExclusiveAcceptApClicked(View view) {
        acceptPersonalizedAndDismiss("exclusive_mode_accept_ap");
    }
    private void onSplitApNoThanksClicked(View view) {
        acceptPersonalizedAndDismiss("split_mode_no_thanks_ap");
    }
    private void onSplitAnpNoThanksClicked(View view) {
        acceptNonPersonalizedAndDismiss("split_mode_no_thanks_anp");
    }

    private void onSplitProNoThanksClicked(View view) {
        acceptProAndDismiss("split_mode_no_thanks_pro");
    }

    private void buildDialog() {
        // The same shared ConsentInformation is read again in onDismissed.
        ConsentInformation info = ConsentManager.getInstance(context).getConsentInformation();

        // Seeding with the current status means a dismissal without a choice writes that same
        // status back.
        consentStatus = info.getConsentStatus();
        prefersAdFree = false;

        // Inflation and the AlertDialog both use the resolved theme, so the views and the dialog
        // frame match.
        int themeId = resolveDialogTheme(context);
        Context dialogContext = new ContextThemeWrapper(context, themeId);

        View layout = LayoutInflater
                .from(dialogContext)
                .inflate(LayoutIds.dialogLayout, null);

        pages = new View[] {
                layout.findViewById(ViewIds.consentPage),
                layout.findViewById(ViewIds.privacyPage),
                layout.findViewById(ViewIds.fullNoThanksPage),
                layout.findViewById(ViewIds.splitNoThanksPage)
        };

        // Page 0 comes first; later page changes come only from button handlers.
        showPage(0, false);

        //+++ full mode

        int renderStyle = request.mode & 0xf;
        // mode packs the render style in its low four bits and the accept flag in bit 0x10; e.g.
        // 0x12 gives style 2 (split) with the pro buttons shown, while the default 2 gives split
        // without them.
        boolean withAccept = (request.mode & 0x10) != 0;

        // Only the container matching the style is visible, so an unknown style shows none, though
        // all listeners are still wired.
        layout.findViewById(ViewIds.fullModeContainer)
                .setVisibility(renderStyle == 1 ? View.VISIBLE : View.GONE);

        layout.findViewById(ViewIds.fullAcceptButton).setOnClickListener(v -> onFullApClicked(v));
        layout.findViewById(ViewIds.fullNonPersonalizedButton).setOnClickListener(v -> onFullAnpClicked(v));

        View proButton = layout.findViewById(ViewIds.fullProButton);
        proButton.setOnClickListener(v -> onFullProClicked(v));
        proButton.setVisibility(withAccept ? View.VISIBLE : View.GONE);

        TextView titleView = layout.findViewById(ViewIds.titleText);
        // The title follows the same accept bit as the pro buttons.
        titleView.setText(withAccept ? StringIds.titleWithAccept : StringIds.titleWithoutAccept);

        //+++ split mode

        layout.findViewById(ViewIds.splitModeContainer)
                .setVisibility(renderStyle == 2 ? View.VISIBLE : View.GONE);

        layout.findViewById(ViewIds.splitAcceptButton).setOnClickListener(v -> onSplitApAcceptClicked(v));
        // In split mode this leads to page 3 instead of dismissing.
        layout.findViewById(ViewIds.splitNoThanksButton).setOnClickListener(v -> onSplitNoThanksClicked(v)); // "no thanks"

        View splitPro = layout.findViewById(ViewIds.splitProButton);
        splitPro.setOnClickListener(v -> onSplitProNoThanksClicked(v));
        splitPro.setVisibility(withAccept ? View.VISIBLE : View.GONE);

        layout.findViewById(ViewIds.splitNonPersonalizedButton).setOnClickListener(v -> onSplitAnpNoThanksClicked(v));
        layout.findViewById(ViewIds.splitPersonalizedButton).setOnClickListener(v -> onSplitApNoThanksClicked(v));

        //+++ exclusive mode

        layout.findViewById(ViewIds.exclusiveModeContainer)
                .setVisibility(renderStyle == 3 ? View.VISIBLE : View.GONE);

        layout.findViewById(ViewIds.exclusiveAcceptButton).setOnClickListener(v -> onExclusiveAcceptApClicked(v));
        layout.findViewById(ViewIds.backButton).setOnClickListener(v -> onBackClicked(v));

        //+++ full mode no thanks

        layout.findViewById(ViewIds.fullNoThanksBackButton).setOnClickListener(v -> onFullNpBackClicked(v));
        layout.findViewById(ViewIds.fullNoThanksAcceptButton).setOnClickListener(v -> onFullNpAcceptClicked(v));

        //+++ shared components

        layout.findViewById(ViewIds.privacyButton).setOnClickListener(privacyListener);

        layout.findViewById(ViewIds.privacyUrlButton).setOnClickListener(privacyUrlListener);

        // Provider buttons are added to this grid below.
        gridLayout = layout.findViewById(ViewIds.providerGrid);

        List<AdProvider> providers = info.getAdProviders();
        // Providers fill two columns row by row: index i goes to column i % 2 and row i / 2, e.g.
        // i = 4 lands at column 0, row 2.
        for (int i = 0; i < providers.size(); i++) {
            AdProvider provider;
            // A skipped index still advances i, so later providers keep their grid positions.
            try {
                provider = providers.get(i);
            } catch (Exception e) {
                // skip providers that cannot be read
                continue;
            }

            TextView button =
                    (TextView) LayoutInflater.from(dialogContext).inflate(LayoutIds.providerItemLayout, gridLayout, false);

            // add buttons, link to privacy policy
            button.setText(provider.getName());
            // Stored as the tag so the shared providerListener can open the right policy.
            button.setTag(provider.getPrivacyPolicyUrlString());
            button.setOnClickListener(providerListener);
            gridLayout.addView(button);

            // specify position of button in 2 columns
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(button.getLayoutParams());
            // Equal weights on both specs let the two columns and all rows share space evenly.
            float weight = 1f;
            params.columnSpec = GridLayout.spec(i % 2, weight); // x
            params.rowSpec = GridLayout.spec(i / 2, weight); // y
            button.setLayoutParams(params);
        }

        LayoutDecorator.from(context).decorate(layout);

        //+++ actually build the dialog now
        
        AlertDialog.Builder builder =
                new AlertDialog.Builder(dialogContext, themeId);

        builder.setView(layout);
        // Every dismissal, whether from a button or a cancel, goes through onDismissed.
        builder.setOnDismissListener(dialog -> {
            onDismissed(dialog);
        });

        // The dialog can be cancelled (e.g. with back) only when a status is already stored; with
        // UNKNOWN the user must pick a button.
        boolean allowOnBackPressed = info.getConsentStatus() != ConsentStatus.UNKNOWN;

        builder.setCancelable(allowOnBackPressed);
        
        this.dialog = builder.create();
    }

    /**
     * Uses the attribute's resource when the context theme defines it, otherwise the default
     * style.
     */
    public static int resolveDialogTheme(Context context) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(ThemeIds.dialogTheme, value, true)
                ? value.resourceId
                : StyleIds.defaultTheme;
    }

    private void onFullNpBackClicked(View view) {
        backToFirstPage("full_mode_np_back");
    }


    /**
     * In full mode the non-personalized button opens page 2 instead of dismissing.
     */
    private void onFullAnpClicked(View view) {
        EventLogger.logEvent(context, "full_mode_anp");
        EventLogger.logEvent(context, "show_full_mode_np");
        showPage(2, true);
    }

    private void onFullApClicked(View view) {
        acceptPersonalizedAndDismiss("full_mode_ap");
    }

    private void onFullProClicked(View view) {
        acceptProAndDismiss("full_mode_pro");
    }

    private void onFullNpAcceptClicked(View view) {
        acceptNonPersonalizedAndDismiss("full_mode_np_accept");
    }

    /**
     * The recorded status is written to ConsentInformation before the callback, and prefersAdFree
     * is boxed into the callback's Boolean.
     */
    private void onDismissed(DialogInterface dialog) {
        ConsentInformation info = ConsentManager.getInstance(context).getConsentInformation();

        info.setConsentStatus(consentStatus);

        callback.onConsentResult(consentStatus, prefersAdFree);
    }

    private void onSplitApAcceptClicked(View view) {
        acceptPersonalizedAndDismiss("split_mode_accept_ap");
    }

    /**
     * Opens page 3, where the user picks personalized, non-personalized or pro.
     */
    private void onSplitNoThanksClicked(View view) {
        EventLogger.logEvent(context, "split_mode_no_thanks");
        EventLogger.logEvent(context, "show_split_mode_no_thanks");
        showPage(3, true);
    }

    /** Show the created consent dialog */
    public void show() {
        // Logs the start event after displaying, then one event for the render style; an unknown
        // style logs nothing more. Any exception from showing or logging is swallowed and show
        // returns.
        try {
            DialogUtils.show(dialog);
            EventLogger.logEvent(context, "start_itm_eu_consent");

            switch (request.mode & 0xf) {
                case 1: EventLogger.logEvent(context, "show_consent_full_mode"); break;
                case 2: EventLogger.logEvent(context, "show_consent_split_mode"); break;
                case 3: EventLogger.logEvent(context, "show_consent_exclusive_mode"); break;
                default: return; // unknown render mode
            }

        } catch (Exception e) {
            return;
        }
    }

    /** Use ConsentDialog.Builder to create a new ConsentDialog */
    public static class Builder {
        private ConsentRequest request;
        private ConsentCallback callback;

        /** Create a new Builder */
        public Builder(ConsentRequest request) {
            // request must be non-null, since the constructor reads its context and mode.
            this.request = request;
        }

        /** Create a new ConsentDialog */
        public ConsentDialog build() {
            // Building inflates the layout and reads consent info at once, so the request's
            // context must be able to inflate views.
            return new ConsentDialog(this);
        }

        /** Add a listener that will be called on result */
        public Builder setCallback(ConsentCallback callback) {
            this.callback = callback;
            return this;
        }
    }
}
