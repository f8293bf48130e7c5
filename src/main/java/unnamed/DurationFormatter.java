/*
 * Formats a millisecond duration as a signed compact string such as +1h2m3s4ms and prints it to a
 * PrintWriter. The print methods call formatDurationInto while holding bufferLock.
 * formatDurationInto splits the value into days, hours, minutes, seconds and millis. When a width
 * is given, it measures the text with fieldWidth and writes leading spaces first. It then writes
 * each field with appendField into the shared static buffer and returns the length that gets
 * printed.
 */
package unnamed;

import java.io.PrintWriter;

/**
 * Helper class for printing duration information.
 */
public final class DurationFormatter {

    /**
     * Guards buffer, which every call formats into and which formatDurationInto may replace with a
     * larger array.
     */
    private static final Object bufferLock = new Object();
    private static char[] buffer = new char[24];

    /**
     * Writes value and its unit letter at pos and returns the next free position; nothing is
     * written when always is false and value is 0. Leading zeros appear only when always is set
     * and zeropad asks for them, so 5 with zeropad 2 gives 05; value must stay below 1000 to fit
     * the three digits.
     */
    private static int appendField(char[] buffer, int value, char unit, int pos,
                     boolean always, int zeropad) {
        if (always || value > 0) {
            int startPos = pos;
            if ((always && zeropad >= 3) || value > 99) {
                int dig = value/100;
                buffer[pos] = (char)(dig + '0');
                pos++;
                value -= (dig*100);
            }
            // The startPos check forces the tens digit once a hundreds digit was written, so 105
            // gives 105 rather than 15.
            if ((always && zeropad >= 2) || value > 9 || startPos != pos) {
                int dig = value/10;
                buffer[pos] = (char)(dig + '0');
                pos++;
                value -= (dig*10);
            }
            buffer[pos] = (char)(value + '0');
            pos++;
            buffer[pos] = unit;
            pos++;
        }
        return pos;
    }

    /**
     * Returns the width appendField would write for the same value, always and zeropad, where
     * digits is the width of the unit (2 for ms); it returns 0 when the field would be skipped.
     */
    private static int fieldWidth(int value, int digits, boolean always, int zeropad) {
        if (value <= 99 && (!always || zeropad < 3)) {
            if (value <= 9 && (!always || zeropad < 2)) {
                if (!always && value <= 0) {
                    return 0;
                }
                return digits+1;
            }
            return digits+2;
        }
        return digits+3;
    }

    private static int formatDurationInto(long duration, int width) {
        if (buffer.length < (width)) {
            buffer = new char[(width)];
        }
        char[] tmpBuffer = buffer;
        int tmpLen;
        // A zero duration prints just 0, with no sign, unit or padding; the rest of the buffer is
        // blanked but only length 1 is returned.
        if (duration == 0) {
            int pos = width - 1;
            while(pos > 0) {
                tmpBuffer[pos] = ' ';
                pos--;
            }
            tmpBuffer[0] = '0';
            return 1;
        }

        int prefix;
        if (duration > 0) {
            prefix = '+';
        } else {
            prefix = '-';
            duration = -duration;
        }

        // For 3723004 ms this gives millis 4 and seconds 3723, which the steps below split into 1
        // hour, 2 minutes and 3 seconds.
        int millis = (int) (duration % 1000);
        int seconds = (int) Math.floor(duration / 1000);
        int days = 0;
        int hours = 0;
        int minutes = 0;
        if (seconds >= 86400) {
            days = seconds / 86400;
            seconds -= 86400 * days;
        }
        if (seconds >= 3600) {
            hours = seconds / 3600;
            seconds -= hours * 3600;
        }
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds -= minutes * 60;
        }

        int pos = 0;

        if (width != 0) {
            // measure the text first so it can be left-padded to width
            tmpLen = fieldWidth(days, 1, false, 0);
            tmpLen += fieldWidth(hours, 1, tmpLen > 0, 2);
            tmpLen += fieldWidth(minutes, 1, tmpLen > 0, 2);
            tmpLen += fieldWidth(seconds, 1, tmpLen > 0, 2);
            // The +1 counts the sign; for 3723004 ms the widths are 2 + 3 + 3 + 5 + 1 = 14,
            // matching +1h02m03s004ms.
            tmpLen += fieldWidth(millis, 2, true, tmpLen > 0 ? 3 : 0) + 1;
            while (tmpLen < width) {
                tmpBuffer[pos] = ' ';
                pos++;
                tmpLen++;
            }
        }

        tmpBuffer[pos] = (char)prefix;
        pos++;

        int start = pos;
        // Zero padding is used only in padded mode; unpadded, the same value prints as +1h2m3s4ms.
        // Once an earlier field was written (pos != start), later fields are forced, so a zero
        // minute count between hours and seconds still shows.
        boolean zeropad = width != 0;
        pos = appendField(tmpBuffer, days, 'd', pos, false, 0);
        pos = appendField(tmpBuffer, hours, 'h', pos, pos != start, zeropad ? 2 : 0);
        pos = appendField(tmpBuffer, minutes, 'm', pos, pos != start, zeropad ? 2 : 0);
        pos = appendField(tmpBuffer, seconds, 's', pos, pos != start, zeropad ? 2 : 0);
        pos = appendField(tmpBuffer, millis, 'm', pos, true, (zeropad && pos != start) ? 3 : 0);
        // The millis field wrote only its m; this adds the s of ms.
        tmpBuffer[pos] = 's';
        return pos+1;
    }

    /**
     * Prints the duration to the writer, left-padded with spaces to width.
     */
    public static void printPaddedDuration(long duration, PrintWriter pw, int width) {
        synchronized (bufferLock) {
            int len = formatDurationInto(duration, width);
            pw.print(new String(buffer, 0, len));
        }
    }

    /**
     * Print a formatted duration with no padding.
     */
    public static void printDuration(long duration, PrintWriter pw) {
        printPaddedDuration(duration, pw, 0);
    }

    /**
     * Prints -- when now is 0, otherwise the unpadded difference now minus then.
     */
    public static void printElapsed(long now, long then, PrintWriter pw) {
        if (now == 0) {
            pw.print("--");
        } else {
            printPaddedDuration(now-then, pw, 0);
        }
    }
}
