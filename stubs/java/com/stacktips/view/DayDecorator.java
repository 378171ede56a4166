/*
 * Stand-in for the calendar library that HMA_J_Activity uses, which no registry here serves.
 * Written for this project from its callers: styles one day cell of CustomCalendarView.
 */
package com.stacktips.view;

public interface DayDecorator {

    /** Called for every day cell each time a month is drawn. */
    void decorate(DayView dayView);
}
