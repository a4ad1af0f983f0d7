/*
 * A seven-bit mask of weekdays, with bit 0 for Monday through bit 6 for Sunday. It supports
 * testing and changing single days and a readable description of the set. calendarDays maps each
 * bit index to its Calendar constant, which indexes the weekday name arrays; AppSettings stores
 * the raw mask and wraps it in this class when scheduling alarms.
 */
package privono.com.util;

import android.content.Context;

import privono.com.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * A set of flags that identify a set of days of the week
 */
public class WeekdaySet {
    private int bits; //one bit per day of the week, Monday is bit 0
    /**
     * The array index is the bit number, and the value is the Calendar constant used to index the
     * DateFormatSymbols weekday arrays.
     */
    private static int[] calendarDays = new int[] {Calendar.MONDAY, Calendar.TUESDAY,
        Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

    public WeekdaySet(int days) {
        bits = days;
    }

    public String describe(Context context) {
        return describe(context, false);
    }

    public String describe(Context context, boolean shortLabels) {
        final StringBuilder describingText = new StringBuilder();
        int count = 0;
        // This assignment changes the set itself, so after describe an empty set reports 0x7f from
        // getBits.
        if (bits == 0) bits = 0x7f; // no days means every day
        int cur = bits;

        // With short labels the every-day text is skipped and all seven abbreviations are listed
        // instead.
        if (!shortLabels && cur == 0x7f) {
            // Everyday
            return context.getText(R.string.every_day).toString();
        }

        // Count selected days
        int dow;
        // Counts the set bits, stopping after the highest one; for example, 0x15 (Monday,
        // Wednesday, Friday) gives 3.
        for (dow = 0; cur > 0; dow++) {
            if ((cur & 1) == 1) count++;
            cur >>= 1;
        }

        // Localized day names, or US names for short labels
        DateFormatSymbols dfs = shortLabels ? new DateFormatSymbols(Locale.US) : new DateFormatSymbols();
        // A single day uses its full name and several days use abbreviations; for example, 0x05
        // with short labels gives "Mon, Wed".
        String[] labels = shortLabels || count > 1 ? dfs.getShortWeekdays() : dfs.getWeekdays();

        // Format days enumeration
        for (dow = 0; dow < 7; dow++) {
            if ((bits & (1 << dow)) != 0) {
                // Selected day
                describingText.append(labels[calendarDays[dow]]);
                // count falls to zero at the last selected day, so no separator follows it.
                --count;

                // Insert separator
                if (count > 0) describingText.append(", ");
            }
        }

        return describingText.toString();
    }

    /**
     * dow is a bit index, where 0 is Monday; AppSettings passes 0 through 6.
     */
    public boolean isDaySet(int dow) {
        return ((bits & (1 << dow)) > 0);
    }

    /**
     * Sets or clears one bit and leaves the others unchanged.
     */
    public void setDay(int dow, boolean value) {
        if (value) {
            bits |= 1 << dow;
        } else {
            bits &= ~(1 << dow);
        }
    }

    public void copyFrom(WeekdaySet weekdaySet) {
        this.bits = weekdaySet.bits;
    }

    public int getBits() {
        return bits;
    }

    /**
     * Index i mirrors bit i, starting from Monday.
     */
    public boolean[] toBooleanArray() {
        boolean[] ret = new boolean[7];
        for (int i = 0; i < 7; i++) {
            ret[i] = isDaySet(i);
        }
        return ret;
    }

}
