package app.resources;

public final class StringIds {
    public static final int title = 2131820631;
    public static final int subtitle = 2131820634;
    public static final int titleWithAccept = 2131820635;
    public static final int titleWithoutAccept = 2131820636;
}
