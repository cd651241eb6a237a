/*
 * Small text helpers for file-name checks, SQL LIKE patterns, grouped counts and removing
 * whitespace.
 */
package app.core;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class StringUtils {

    public static String findInvalidFileChars(String input) {
        Pattern pattern = Pattern.compile("[\\[\\\\/:*?\"<>|\\]]");
        Matcher matcher = pattern.matcher(input);
        boolean found = false;
        // Returns null when the input has none of the listed characters; otherwise returns a fixed
        // string of characters to show as disallowed.
        if (matcher.matches() || matcher.find()) {
            found = true;
        }
        if (!found) {
            return null;
        } else {
            return "[\\\"/|:*?<>]";
        }
    }

    public static String toLikePattern(String query) {
        // Backslash is escaped first so the escapes added afterwards are not doubled, for a LIKE
        // clause with backslash as escape; 50%_a becomes %50\%\_a%, and null becomes %.
        return query == null ? "%" : "%" + query.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_").replace("-", "\\-") + "%";
    }

    private static DecimalFormat numberFormat;

    public static String formatCount(int n) {
        if (numberFormat == null) {
            numberFormat = new DecimalFormat("#,###");
        }
        return numberFormat.format(n);
    }

    public static String removeWhitespace(String str) {
        if (str != null) {
            String dest = "";
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            // Removes every whitespace character; null input gives an empty string.
            dest = m.replaceAll("");
            return dest;
        } else {
            return "";
        }
    }
}
