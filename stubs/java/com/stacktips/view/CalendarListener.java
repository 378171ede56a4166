/*
 * Stand-in for the calendar library that HMA_J_Activity uses, which no registry here serves.
 * Written for this project from its callers: the callback of CustomCalendarView.
 */
package com.stacktips.view;

import java.util.Date;

public interface CalendarListener {

    /** A day cell was tapped; date is that day. */
    void onDateSelected(Date date);

    /** The previous or next month control was used; date is the first day of the new month. */
    void onMonthChanged(Date date);
}
