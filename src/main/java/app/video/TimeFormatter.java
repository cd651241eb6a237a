/*
 * Formats a millisecond count as zero-padded hours, minutes and seconds.
 */
package app.video;

public abstract class TimeFormatter {
    public static String format(long value) {
        // Values of 1 or less give 00:00:00, and values up to 1000 give 00:00:01, so 2 to 999
        // rounds up to one second.
        if (value <= 1) {
            return "00:00:00";
        }
        if (value <= 1000) {
            return "00:00:01";
        }
        int[] time = new int[3];
        // For example, 3723000 becomes 3723 seconds, giving 01:02:03; hours are not capped at two
        // digits.
        time[0] = (int) (value / 1000) / 3600;
        time[1] = (int) (value / 1000) / 60 % 60;
        time[2] = (int) (value / 1000) % 60;
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < time.length; i++) {
            if (time[i] < 10) {
                buffer.append("0");
            }
            buffer.append(time[i]);
            if (i != time.length - 1) {
                buffer.append(":");
            }
        }
        return buffer.toString();
    }
}
