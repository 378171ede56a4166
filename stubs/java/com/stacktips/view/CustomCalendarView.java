/*
 * Stand-in for the calendar library that HMA_J_Activity uses, which no registry here serves.
 * Written for this project from its callers: a month view with previous/next controls, a title
 * and a 7-column grid of DayView cells. Decorators style every cell each time a month is drawn;
 * the listener hears of day taps and month changes. It builds its views in code and needs no
 * resources.
 */
package com.stacktips.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CustomCalendarView extends LinearLayout {

    private final TextView title;
    private final LinearLayout grid;
    private final int cellHeight;

    private Calendar month;
    private List<DayDecorator> decorators = new ArrayList<DayDecorator>();
    private CalendarListener calendarListener;

    public CustomCalendarView(Context context, AttributeSet attrs) {
        // The AttributeSet is only handed to LinearLayout here, so XML styling attributes change
        // nothing in this stub, whereas the library's CustomCalendarView reads its own styled
        // attributes, such as its colours, from it.
        super(context, attrs);
        setOrientation(VERTICAL);
        cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);

        Button previous = new Button(context);
        previous.setText("<");
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(-1);
            }
        });

        title = new TextView(context);
        title.setGravity(Gravity.CENTER);

        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(1);
            }
        });

        header.addView(previous, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Weekday names, starting on the locale's first day of the week like the grid.
        LinearLayout weekdays = new LinearLayout(context);
        weekdays.setOrientation(HORIZONTAL);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        int firstDay = Calendar.getInstance().getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setText(names[(firstDay - 1 + i) % 7 + 1]);
            weekdays.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekdays, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        refreshCalendar(Calendar.getInstance());
    }

    public void setDecorators(List<DayDecorator> decorators) {
        this.decorators = decorators;
    }

    public void setCalendarListener(CalendarListener calendarListener) {
        this.calendarListener = calendarListener;
    }

    /** Draws the month that holds the given day, and decorates each of its day cells. */
    public void refreshCalendar(Calendar calendar) {
        month = Calendar.getInstance();
        month.clear();
        month.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);

        title.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
        grid.removeAllViews();

        int blanks = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar day = (Calendar) month.clone();

        LinearLayout row = null;
        for (int cell = 0; cell < blanks + days || cell % 7 != 0; cell++) {
            if (cell % 7 == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                grid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, cellHeight));
            }
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            if (cell < blanks || cell >= blanks + days) {
                row.addView(new View(getContext()), params);
                continue;
            }

            final DayView dayView = new DayView(getContext());
            dayView.bind(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, 1);
            dayView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (calendarListener != null) {
                        calendarListener.onDateSelected(dayView.getDate());
                    }
                }
            });
            if (decorators != null) {
                for (DayDecorator decorator : decorators) {
                    decorator.decorate(dayView);
                }
            }
            row.addView(dayView, params);
        }
    }

    private void changeMonth(int step) {
        Calendar calendar = (Calendar) month.clone();
        calendar.add(Calendar.MONTH, step);
        refreshCalendar(calendar);
        if (calendarListener != null) {
            calendarListener.onMonthChanged(month.getTime());
        }
    }
}
