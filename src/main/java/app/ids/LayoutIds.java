package app.ids;

public abstract class LayoutIds {
    /**
     * Non-final static, so the value is read at runtime, not inlined.
     */
    public static int layoutIdMain = 2131558513;
}
