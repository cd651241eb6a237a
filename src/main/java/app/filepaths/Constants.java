/*
 * Holds two string resource ids as shared int constants.
 */
package app.filepaths;

import app.ids.StringIds;

public abstract class Constants {
    public static final int firstResId = StringIds.firstLabel;
    public static final int secondResId = StringIds.secondLabel;
}
