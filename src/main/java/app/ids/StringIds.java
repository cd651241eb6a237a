package app.ids;

public abstract class StringIds {
    /**
     * Non-final statics, so callers read these values at runtime, not inlined.
     */
    public static int stringIdFirst = 2131886461;
    public static int stringIdSecond = 2131887226;
    public static int stringIdThird = 2131887608;
    public static int stringIdFourth = 2131887910;
}
