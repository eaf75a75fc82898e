package app.resources;

public final class LayoutIds {
    public static final int dialogLayout = 2131492917;
    public static final int headerLayout = 2131492919;
    public static final int providerItemLayout = 2131492964;
}
