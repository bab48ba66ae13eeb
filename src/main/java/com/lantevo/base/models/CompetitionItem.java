package com.lantevo.base.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CompetitionItem {
    public String title;
    /**
     * ISO 8601, such as "2026-12-01T09:30:00Z".
     */
    public String date;

    /**
     * Null when the date is missing or unreadable.
     */
    public Date getTimeInDate() {
        if (date == null) return null;
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
