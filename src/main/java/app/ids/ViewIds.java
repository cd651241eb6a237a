package app.ids;

public abstract class ViewIds {
    /**
     * Fields are non-final statics, so callers read them at runtime.
     */
    public static int viewIdFirst = 2131362293;
    public static int viewIdSecond = 2131362346;
    public static int viewIdThird = 2131363718;
}
