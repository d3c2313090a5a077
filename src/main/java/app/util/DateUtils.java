/*
 * Date helpers that work in the device's default time zone and locale unless a method sets
 * otherwise: whole calendar days between two instants, a relative phrase with a string-resource
 * fallback, an age in whole years, and reformatting of date text read as GMT. Each method is
 * static and builds its own Calendar or formatter per call, so no state is shared between calls.
 */
package app.util;

import br.com.cni.talkative.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.ocpsoft.prettytime.PrettyTime;
import media.talkative.mobify.base.MobifyApplication;

public class DateUtils {

    /**
     * Both dates are cut to local midnight so only calendar days count, and the difference is
     * taken as absolute, so argument order does not matter; 23:00 on one day and 01:00 on the next
     * give 1.
     */
    public static long daysBetween(Date date1, Date date2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(date1.getTime());
        c1.set(Calendar.HOUR_OF_DAY, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.SECOND, 0);
        c1.set(Calendar.MILLISECOND, 0);

        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(date2.getTime());
        c2.set(Calendar.HOUR_OF_DAY, 0);
        c2.set(Calendar.MINUTE, 0);
        c2.set(Calendar.SECOND, 0);
        c2.set(Calendar.MILLISECOND, 0);

        long diff = c2.getTimeInMillis() - c1.getTimeInMillis();
        // Rounding rather than truncating absorbs 23- or 25-hour days at daylight-saving changes,
        // where truncation would turn a one-day gap of 23 hours into 0.
        long days = Math.round(Math.abs(diff) / (double) TimeUnit.DAYS.toMillis(1));

        return days;
    }

    public static String getRelativeTime(Date date) {
        PrettyTime dateFormatter = new PrettyTime();
        String relativeDate = dateFormatter.format(date);
        // When PrettyTime yields null or empty text, the application's "right now" resource string
        // is returned instead.
        if (relativeDate == null || relativeDate.isEmpty()) {
            relativeDate = MobifyApplication.getInstance().getString(R.string.right_now);
        }

        return relativeDate;
    }

    public static int getAgeInYears(Date dateOfBirth) {
        Calendar dob = Calendar.getInstance();
        dob.setTime(dateOfBirth);
        Calendar today = Calendar.getInstance();

        // A birth date later than now yields -1 instead of a negative age.
        if(today.getTimeInMillis() < dob.getTimeInMillis()){
            return -1;
        }

        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        // Subtract one when this year's birthday has not come yet; a year gap of 24 with the
        // birthday on the 15th and today the 10th of that month gives 23.
        if (dob.get(Calendar.MONTH) > today.get(Calendar.MONTH)){
            age--;
        } else if (dob.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                && dob.get(Calendar.DAY_OF_MONTH) > today.get(Calendar.DAY_OF_MONTH)){
            age--;
        }

        return age;
    }

    public static String reformatDate(String dateString, String oldFormat, String newFormat) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(oldFormat, Locale.getDefault());
        // Input is read as GMT, but the output formatter keeps the default zone, so the printed
        // time is shifted to local time; a parse failure is only logged and null is returned.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat newDateFormat = new SimpleDateFormat(newFormat, Locale.getDefault());
        String reformatedDate = null;
        try {
            reformatedDate = newDateFormat.format(dateFormat.parse(dateString));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return reformatedDate;
    }
}
