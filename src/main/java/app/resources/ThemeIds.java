package app.resources;

public final class ThemeIds {
    public static final int dialogTheme = 2130968792;
}
