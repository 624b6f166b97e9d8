// Small working replacement for stfalcon ChatKit's DateFormatter (not served here): the two
// helpers the feedback chat calls, reading and writing message times as "yyyy-MM-dd'T'HH:mm:ssZ"
// (the form the ticket server sends), so a message written now reads back as a date.
package com.stfalcon.chatkit.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateFormatter {
    private static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    // The app's display form, used by its own TimeUtils.getDateNow.
    private static final String LOCAL_FORMAT = "HH:mm dd/MM/yyyy";

    private DateFormatter() {
    }

    /** Null when the text is missing or in neither form. */
    public static Date getDateToString(String date) {
        if (date == null) return null;
        try {
            return new SimpleDateFormat(SERVER_FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat(LOCAL_FORMAT, Locale.US).parse(date);
            } catch (ParseException e2) {
                return null;
            }
        }
    }

    public static String getDateNow() {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
