/*
 * Fallback style ConsentDialog uses when the theme lacks its attribute.
 */
package app.resources;

import com.bridemex.motorcycleusafreemium.R;

public final class StyleIds {
    public static final int defaultTheme = R.style.ConsentDialogTheme;
}
