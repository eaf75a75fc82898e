package app.resources;

public final class StyleIds {
    public static final int defaultTheme = 2131886319;
}
