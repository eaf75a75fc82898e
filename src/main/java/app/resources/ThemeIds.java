/*
 * Names the theme attribute ConsentDialog resolves to choose its theme.
 */
package app.resources;

import com.bridemex.motorcycleusafreemium.R;

public final class ThemeIds {
    public static final int dialogTheme = R.attr.consentDialogTheme;
}
