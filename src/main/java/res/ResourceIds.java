/*
 * Holds int arrays and named positions into them, all set once during class initialization. Each
 * xxxIndexN field is position N in the matching xxxAttrs array. For example,
 * themeAttrsPrimaryIndex6 = 6 is the last of the seven entries in themeAttrsPrimary. Field
 * initializers and the static block run in textual order when the class is first used, so outside
 * code sees only the final values. The fields are public and not final, so they are not
 * compile-time constants and are read at run time.
 */
package res;

/**
 * Abstract and with only static members, so it cannot be instantiated directly.
 */
public abstract class ResourceIds {
    /**
     * dimenAttrs has ten entries, so its valid positions run from 0 to 9.
     */
    public static int dimenAttrsIndex6 = 6;
    public static int dimenAttrsIndex8 = 8;
    public static int dimenAttrsIndex9 = 9;
    /**
     * toolbarAttrs has a single entry, so 0 is its only position.
     */
    public static int toolbarAttrsIndex0 = 0;
    public static int dividerAttrsIndex0 = 0;
    public static int dividerAttrsIndex1 = 1;
    /**
     * menuAttrs has nine entries, and these fields name positions 0 to 7.
     */
    public static int menuAttrsIndex0 = 0;
    public static int menuAttrsIndex1 = 1;
    public static int menuAttrsIndex2 = 2;
    public static int menuAttrsIndex3 = 3;
    public static int menuAttrsIndex4 = 4;
    public static int menuAttrsIndex5 = 5;
    public static int menuAttrsIndex6 = 6;
    public static int menuAttrsIndex7 = 7;
    /**
     * miscAttrs has four entries, and these fields name positions 1 to 3.
     */
    public static int miscAttrsIndex1 = 1;
    public static int miscAttrsIndex2 = 2;
    public static int miscAttrsIndex3 = 3;
    public static int textAppearanceAttrsIndex0 = 0;
    public static int textAppearanceAttrsIndex1 = 1;
    public static int textAppearanceAttrsIndex2 = 2;
    public static int textAppearanceAttrsIndex3 = 3;
    public static int textAppearanceAttrsIndex4 = 4;
    public static int themeAttrsPrimaryIndex0 = 0;
    public static int textAppearanceAttrsIndex5 = 5;
    /**
     * Fields without an initializer hold 0 until the static block below assigns them.
     */
    public static int themeAttrsPrimaryIndex1;
    public static int textAppearanceAttrsIndex6;
    public static int themeAttrsPrimaryIndex2;
    public static int textAppearanceAttrsIndex7;
    public static int themeAttrsPrimaryIndex3;
    public static int textAppearanceAttrsIndex8;
    public static int themeAttrsPrimaryIndex4;
    public static int textAppearanceAttrsIndex9;
    public static int themeAttrsPrimaryIndex5;
    public static int textAppearanceAttrsIndex10;
    public static int themeAttrsPrimaryIndex6;
    public static int textAppearanceAttrsIndex11;
    public static int textAppearanceAttrsIndex12;
    public static int themeAttrsSecondaryIndex0;
    public static int textAppearanceAttrsIndex13;
    public static int themeAttrsSecondaryIndex1;
    public static int themeAttrsSecondaryIndex2;
    public static int themeAttrsSecondaryIndex3;
    public static int themeAttrsSecondaryIndex4;
    public static int themeAttrsSecondaryIndex5;
    public static int themeAttrsSecondaryIndex6;
    public static int themeAttrsSecondaryIndex7;
    public static int themeAttrsSecondaryIndex8;
    public static int themeAttrsSecondaryIndex9;
    public static int dimenAttrsIndex0;
    public static int dimenAttrsIndex1;
    public static int dimenAttrsIndex2;
    public static int dimenAttrsIndex3;
    public static int dimenAttrsIndex4;
    public static int dimenAttrsIndex5;
    /**
     * The arrays are null until the static block creates them.
     */
    public static int[] themeAttrsPrimary;
    public static int[] themeAttrsSecondary;
    public static int[] dimenAttrs;
    public static int[] toolbarAttrs;
    public static int[] dividerAttrs;
    public static int[] menuAttrs;
    public static int[] miscAttrs;
    public static int[] textAppearanceAttrs;

    static {
        textAppearanceAttrsIndex12 = 12;
        themeAttrsSecondaryIndex0 = 0;
        dimenAttrsIndex0 = 0;
        themeAttrsPrimaryIndex1 = 1;
        themeAttrsPrimaryIndex2 = 2;
        themeAttrsPrimaryIndex3 = 3;
        themeAttrsPrimaryIndex4 = 4;
        themeAttrsPrimaryIndex5 = 5;
        themeAttrsPrimaryIndex6 = 6;
        textAppearanceAttrsIndex13 = 13;
        themeAttrsSecondaryIndex2 = 2;
        themeAttrsSecondaryIndex3 = 3;
        themeAttrsSecondaryIndex4 = 4;
        themeAttrsSecondaryIndex5 = 5;
        themeAttrsSecondaryIndex6 = 6;
        themeAttrsSecondaryIndex7 = 7;
        themeAttrsSecondaryIndex8 = 8;
        themeAttrsSecondaryIndex9 = 9;
        dimenAttrsIndex1 = 1;
        dimenAttrsIndex2 = 2;
        dimenAttrsIndex3 = 3;
        dimenAttrsIndex4 = 4;
        dimenAttrsIndex5 = 5;
        textAppearanceAttrsIndex6 = 6;
        textAppearanceAttrsIndex7 = 7;
        textAppearanceAttrsIndex8 = 8;
        textAppearanceAttrsIndex9 = 9;
        textAppearanceAttrsIndex10 = 10;
        textAppearanceAttrsIndex11 = 11;
        themeAttrsSecondaryIndex1 = 1;
        // The lengths match the index fields: seven entries here for themeAttrsPrimaryIndex0 to 6,
        // and ten in the next array for themeAttrsSecondaryIndex0 to 9.
        themeAttrsPrimary = new int[]{2130969150, 2130969151, 2130969769, 2130969793, 2130969806, 2130969811, 2130969815};
        themeAttrsSecondary = new int[]{2130968653, 2130968875, 2130968944, 2130968946, 2130968949, 2130969107, 2130969108, 2130969109, 2130969186, 2130969723};
        dimenAttrs = new int[]{2130968623, 2130968624, 2130968625, 2130968627, 2130968629, 2130968630, 2130968631, 2130968632, 2130968633, 2130968634};
        toolbarAttrs = new int[]{2130969105};
        dividerAttrs = new int[]{2130969110, 2130969111};
        menuAttrs = new int[]{2130968623, 2130968624, 2130968625, 2130968626, 2130968627, 2130968628, 2130968632, 2130968633, 2130968635};
        miscAttrs = new int[]{2130968624, 2130968625, 2130968627, 2130968632};
        // Fourteen entries, matching textAppearanceAttrsIndex0 to 13.
        textAppearanceAttrs = new int[]{16843037, 2130969565, 2130969566, 2130969567, 2130969568, 2130969569, 2130969570, 2130969571, 2130969572, 2130969573, 2130969574, 2130969575, 2130969576, 2130969577};
    }
}
