/*
 * Shows one employee's attendance for a date range from a local SQLite cache, and refreshes that
 * cache from a remote stored procedure. onCreate runs start_move, which opens the database, checks
 * the local verification record through chk_auth, picks the employee and sets the default or
 * last-synced range through set_date. It then binds the list and, on first entry without a sync
 * record, starts download. download shows a spinner and runs the view_attendance task, whose
 * QuerySQL2 fills staging tables and, when rows arrive, copies them into view_attn_4 and
 * view_attn_4_time before the activity restarts itself with an "OK" or "ERR" extra. sel_emp,
 * sel_from_dt and sel_to_dt are read by both the UI code and the task, and color_arr must stay in
 * the same order as the list rows for CustomAdapter.
 */
package belvebex.webapp.humanapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HMA_L4_Activity extends Activity {

    /**
     * Key for the intent extra that tells onCreate how it was reached: "OK" after a successful
     * download, "ERR" after a failed one, and absent for a normal entry.
     */
    public final static String extra_message_HMA_L4_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_L4_01";
    /**
     * Per-row lists. color_arr is filled in the same order as the list data, so CustomAdapter can
     * find a row's COLOR_MARK by position; slno_arr receives each row's EMP_ID.
     */
    ArrayList<String> slno_arr, color_arr, loc_arr, emp_typ_arr, shift_arr;
    String sel_emp;
    TextView txt_l4_notf, txt_l4_fromdate, txt_l4_todate;
    ListView lv_l4_main;
    Button btn_l4_getdata;
    CustomAdapter AD;

    ProgressDialog progressBar;
    private int progressBarStatus = 0;
    /**
     * Set to 0 when download starts and to 100 by enter3 or enter4; the watcher thread in download
     * reads it to decide whether to dismiss the spinner. Being static, it is shared by every
     * instance, including the one each download relaunches.
     */
    private static int loading_completed;

    /**
     * Holds the running download task; onPostExecute clears it before relaunching.
     */
    private view_attendance mAuthTask = null;

    /**
     * Static and reassigned by each start_move, so every instance uses the handle opened most
     * recently.
     */
    static SQLiteDatabase hma_db;
    /**
     * Static, so all instances share these. start_move resets most of them, and set_date rewrites
     * sel_from_dt and sel_to_dt in the year-month-day form passed to the stored procedure.
     */
    static String sel_usrcd, sel_desg, sel_today_date, sel_today_day, sel_from_dt, sel_to_dt, sel_usrname;

    /**
     * Months are zero-based, as Calendar and DatePicker use them. The From triple starts six days
     * before the To triple unless a synced range is stored.
     */
    private int yearFrom, monthFrom, dayFrom;
    private int year, month, day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hma_l4);
        // Must run before the switch: it opens hma_db, finds the views and fills sel_emp, and the
        // queries below need all of these. It can finish the activity when no verified record
        // exists, which is why the next check returns early.
        start_move();
        if (isFinishing()) {
            return;
        }

        String message = getIntent().getStringExtra(extra_message_HMA_L4_01);
        // A missing extra means a normal entry; turning null into an empty string keeps the string
        // switch from throwing a NullPointerException.
        if (message == null){
            message = "";
        }
        switch (message) {
            case "OK":
                // The sync row holds the label of the last successful download for this employee;
                // only time_to_show is displayed.
                Cursor time_cursor = hma_db.rawQuery("SELECT time_load, time_to_show FROM view_attn_4_time where emp_id = ?;", emp_args());
                if (time_cursor.getCount() < 1) {
                    txt_l4_notf.setText("No data found!!");
                } else {
                    time_cursor.moveToFirst();
                    String time_to_show = time_cursor.getString(time_cursor.getColumnIndex("time_to_show")).trim().toUpperCase();
                    txt_l4_notf.setText("Data synced at " + time_to_show);
                }
                time_cursor.close();
                bind_screen(0);
                break;
            // Normal entry: with no sync row for the employee yet, a download starts at once;
            // otherwise the cached list is shown as it is.
            case "":
                Cursor time_cursor1 = hma_db.rawQuery("SELECT time_load, time_to_show FROM view_attn_4_time where emp_id = ? ;", emp_args());
                if (time_cursor1.getCount() < 1) {
                    txt_l4_notf.setText("No data found!!");
                    download();
                } else {
                    time_cursor1.moveToFirst();
                    String time_to_show = time_cursor1.getString(time_cursor1.getColumnIndex("time_to_show")).trim().toUpperCase();
                    txt_l4_notf.setText("Data synced at " + time_to_show);
                }
                time_cursor1.close();
                bind_screen(0);
                break;
            // After a failed download the cached list is still shown, and then an alert explains
            // the failure.
            case "ERR":
                Cursor time_cursor2 = hma_db.rawQuery("SELECT time_load, time_to_show FROM view_attn_4_time where emp_id = ? ;", emp_args());
                if (time_cursor2.getCount() < 1) {
                    txt_l4_notf.setText("No data found!!");
                } else {
                    time_cursor2.moveToFirst();
                    String time_to_show = time_cursor2.getString(time_cursor2.getColumnIndex("time_to_show")).trim().toUpperCase();
                    txt_l4_notf.setText("Data synced at " + time_to_show);
                }
                time_cursor2.close();
                bind_screen(0);
                AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
                myAlertDialog.setMessage("Failed to download Attendance. \nPlease check connection and try again.");
                myAlertDialog.setCancelable(true);
                myAlertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                myAlertDialog.create().show();
                break;
        }
        // sel_usrname is the employee name chk_auth read from emp_mast, or empty when none was
        // found.
        getActionBar().setTitle(sel_usrname);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    @Override
    public void onBackPressed() {
        // Back always goes to HMA_D1_Activity and closes this screen, instead of returning to the
        // previous activity.
        go_home();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hma__l1_, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // Refresh downloads again for the range currently held in sel_from_dt and sel_to_dt.
            case R.id.action_l1_refresh:
                download();
                break;
            // Sort flips the stored order and rebinds; see bind_screen.
            case R.id.action_l1_sort:
                bind_screen(1);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Uses whatever range the pickers last set, because each date choice updates sel_from_dt or
     * sel_to_dt at once.
     */
    public void btn_l4_getdata_click(View v) {
        download();
    }

    public void txt_l4_fromdate_click(View v){
        // Dialog ids 1 (From) and 2 (To) are resolved in onCreateDialog. With the managed dialog
        // methods, the dialog built for an id is kept and shown again, so its starting date is the
        // one that was current when it was first opened.
        showDialog(1);
    }
    public void txt_l4_fromto_click(View v){
        showDialog(2);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                return new DatePickerDialog(this, datePickerListenerFrom, yearFrom, monthFrom,dayFrom);
            case 2:
                return new DatePickerDialog(this, datePickerListenerTo, year, month,day);
        }
        // Any other id yields no dialog.
        return null;
    }

    private DatePickerDialog.OnDateSetListener datePickerListenerFrom
            = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            yearFrom = selectedYear;
            monthFrom = selectedMonth;
            dayFrom = selectedDay;
            // Passing "OK" tells set_date the month is already zero-based, as DatePicker gives it,
            // so no shift is applied.
            set_date("OK", "FROM", yearFrom, monthFrom, dayFrom);
        }
    };
    private DatePickerDialog.OnDateSetListener datePickerListenerTo
            = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            set_date("OK", "TO", year, month, day);
        }
    };

    /**
     * Selection arguments for the queries keyed by employee. String.valueOf turns a null sel_emp
     * into the text "null", and those queries then look for that text as the emp_id.
     */
    private String[] emp_args() {
        return new String[]{String.valueOf(sel_emp)};
    }

    /**
     * True only when an active network exists and is connected or connecting; with no active
     * network it returns false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    /**
     * Returns to HMA_A_Activity and closes this screen, the same target chk_auth uses when
     * verification is missing.
     */
    public void err(){

        Intent intent = new Intent(this, HMA_A_Activity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        finish();
    }
    public void go_home() {
        Intent intent = new Intent(this, HMA_D1_Activity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        finish();
    }

    /**
     * Opens the local database, resets the shared fields, looks up the views and sets the date
     * range. Default range: To is today and From is today minus six days, so seven days inclusive.
     * For example, when today is the 10th, From is the 4th of the same month, and Calendar.add
     * rolls back into the previous month when needed.
     */
    protected void start_move(){
        hma_db = openOrCreateDatabase("HMA_1_0", Context.MODE_PRIVATE, null);
        slno_arr = new ArrayList<>();
        color_arr = new ArrayList<>();
        loc_arr = new ArrayList<>();
        emp_typ_arr = new ArrayList<>();
        shift_arr = new ArrayList<>();
        sel_usrcd = "";
        sel_desg = "";
        sel_today_date = "";
        sel_today_day = "";
        sel_usrname = "";

        lv_l4_main = (ListView) findViewById(R.id.lv_l4_main);
        txt_l4_notf = (TextView) findViewById(R.id.txt_l4_notf);
        txt_l4_fromdate = (TextView) findViewById(R.id.txt_l4_fromdate);
        txt_l4_todate = (TextView) findViewById(R.id.txt_l4_todate);
        btn_l4_getdata = (Button) findViewById(R.id.btn_l4_getdata);

        final Calendar c = Calendar.getInstance();
        // Adding zero days leaves the calendar on today.
        c.add(Calendar.DAY_OF_MONTH, 0);
        year = 0;
        month = 0;
        day = 0;
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        final Calendar cFrom = Calendar.getInstance();
        cFrom.add(Calendar.DAY_OF_MONTH, -6);
        yearFrom = 0;
        monthFrom = 0;
        dayFrom = 0;
        yearFrom = cFrom.get(Calendar.YEAR);
        monthFrom = cFrom.get(Calendar.MONTH);
        dayFrom = cFrom.get(Calendar.DAY_OF_MONTH);

        // chk_auth sets sel_emp, which the range lookup below needs. If it redirected, the
        // activity is finishing and nothing else should run.
        chk_auth();
        if (isFinishing()) {
            return;
        }

        // A stored sync row replaces the default range with the range last downloaded, so the
        // pickers and the next server call reuse it.
        Cursor time_cursor = hma_db.rawQuery("SELECT from_dt, to_dt FROM view_attn_4_time where emp_id = ? ;", emp_args());
        if (time_cursor.getCount() > 0) {
            time_cursor.moveToFirst();
            String from_dt = time_cursor.getString(time_cursor.getColumnIndex("from_dt"));
            String to_dt = time_cursor.getString(time_cursor.getColumnIndex("to_dt"));
            txt_l4_fromdate.setText(from_dt);
            txt_l4_todate.setText(to_dt);
            // The stored dates are expected as day-month-year with a short month name, the same
            // layout set_date shows. Month names are English, as the server writes them.
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            Date dt1 = null;
            try {
                dt1 = sdf1.parse(from_dt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar cFrom1 = Calendar.getInstance();
            cFrom1.setTime(dt1);
            yearFrom = 0;
            monthFrom = 0;
            dayFrom = 0;
            yearFrom = cFrom1.get(Calendar.YEAR);
            monthFrom = cFrom1.get(Calendar.MONTH);
            dayFrom = cFrom1.get(Calendar.DAY_OF_MONTH);

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            Date dt = null;
            try {
                dt = sdf.parse(to_dt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar c1 = Calendar.getInstance();
            c1.setTime(dt);
            year = 0;
            month = 0;
            day = 0;
            year = c1.get(Calendar.YEAR);
            month = c1.get(Calendar.MONTH);
            day = c1.get(Calendar.DAY_OF_MONTH);
        }
        time_cursor.close();

        // Both calls are needed even though the stored texts are already shown: they build
        // sel_from_dt and sel_to_dt in the server form and redraw the labels in the same layout.
        set_date("OK", "FROM", yearFrom, monthFrom, dayFrom);
        set_date("OK", "TO", year, month, day);
    }
    /**
     * Formats one end of the range from a year, a zero-based month and a day. With flow "MODIFY"
     * the month is read as one-based and shifted down first. It writes the server string to
     * sel_from_dt or sel_to_dt and the label "dd-Mon-year " to the matching TextView; for example,
     * m=2 and d=5 give mon "03", day "05" and mon_nm "Mar". A fromto other than "FROM" or "TO"
     * sets neither. sel_today_date is always overwritten, so after start_move it holds the To
     * date.
     */
    public void set_date(String flow, String fromto, int y, int m, int d) {
        if (flow.equals("MODIFY")) {
            m = m - 1;
        }
        String mon_nm = "Jan";
        String mon = "";
        // This local day hides the field of the same name, so the field is left untouched here.
        String day = "";

        // m is zero-based, so m < 9 covers months 1 to 9, which need a leading zero; m=9 already
        // gives "10".
        if (m < 9) {
            mon = "0" + Integer.toString(m + 1);
        } else {
            mon = Integer.toString(m + 1);
        }
        if (d < 10) {
            day = "0" + Integer.toString(d);
        } else {
            day = Integer.toString(d);
        }
        // A month outside 0 to 11 keeps the "Jan" default name, while mon still shows the
        // out-of-range number.
        if (m == 0) {
            mon_nm = "Jan";
        }
        if (m == 1) {
            mon_nm = "Feb";
        }
        if (m == 2) {
            mon_nm = "Mar";
        }
        if (m == 3) {
            mon_nm = "Apr";
        }
        if (m == 4) {
            mon_nm = "May";
        }
        if (m == 5) {
            mon_nm = "Jun";
        }
        if (m == 6) {
            mon_nm = "Jul";
        }
        if (m == 7) {
            mon_nm = "Aug";
        }
        if (m == 8) {
            mon_nm = "Sep";
        }
        if (m == 9) {
            mon_nm = "Oct";
        }
        if (m == 10) {
            mon_nm = "Nov";
        }
        if (m == 11) {
            mon_nm = "Dec";
        }

        if (fromto.equals("FROM")) {
            // The server string has a fixed time part; only the year, month and day vary.
            sel_from_dt = Integer.toString(y) + "-" + mon + "-" + day + " 00:00:00.001";
            txt_l4_fromdate.setText(day + "-" + mon_nm + "-" + y + " ");
        }
        if (fromto.equals("TO")) {
            sel_to_dt = Integer.toString(y) + "-" + mon + "-" + day + " 00:00:00.001";
            txt_l4_todate.setText(day + "-" + mon_nm + "-" + y + " ");
        }
        sel_today_date = day + " " + mon_nm + " " + Integer.toString(y);
    }

    /**
     * Loads who is signed in and which employee to show, from single-row tables. Without a
     * verf_dtl row whose stat_verf is 'OK', it opens HMA_A_Activity, finishes and returns, leaving
     * sel_emp and the name unset, so callers must check isFinishing afterwards. Otherwise it takes
     * the first row of usr_fdtl, of sel_emp and of emp_mast for that employee, trimming each value
     * and upper-casing the codes. An empty table leaves the matching field as it was.
     */
    public void chk_auth() {
        Cursor verf_cursor = hma_db.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);
        if (verf_cursor.getCount() == 0) {
            verf_cursor.close();
            Intent intent = new Intent(this, HMA_A_Activity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            finish();
            return;
        } else {
            verf_cursor.close();
            Cursor usr_cursor = hma_db.rawQuery("select * from usr_fdtl;", null);
            if (usr_cursor.getCount() > 0) {
                usr_cursor.moveToFirst();
                String usrcd = usr_cursor.getString(usr_cursor.getColumnIndex("usrcd")).trim().toUpperCase();
                String desg = usr_cursor.getString(usr_cursor.getColumnIndex("desg")).trim().toUpperCase();
                sel_usrcd = usrcd;
                sel_desg = desg;
            }
            usr_cursor.close();
        }

        Cursor emp_cursor = hma_db.rawQuery("select * from sel_emp;", null);
        if (emp_cursor.getCount() > 0) {
            emp_cursor.moveToFirst();
            String emp = emp_cursor.getString(emp_cursor.getColumnIndex("emp_id")).trim().toUpperCase();
            sel_emp = emp;
        }
        emp_cursor.close();

        Cursor name_cursor = hma_db.rawQuery("select emp_name from emp_mast WHERE emp_id = ?;", emp_args());
        if (name_cursor.getCount() > 0) {
            name_cursor.moveToFirst();
            String name = name_cursor.getString(name_cursor.getColumnIndex("emp_name")).trim();
            sel_usrname = name;
        }
        name_cursor.close();
    }

    /**
     * Rebuilds the list from view_attn_4 for sel_emp. check_slno is spliced into the SQL right
     * after the emp_id filter, so it must be blank or a valid extra clause such as an AND
     * condition, and asc_desc must be ASC or DESC. Rows are ordered by SL cast to an integer, so
     * "10" follows "9" rather than "1". The range labels are reset from the stored sync row, which
     * may differ from the picked dates held in sel_from_dt and sel_to_dt.
     */
    public void bind_list_view(String check_slno, String asc_desc, int from) {
        // Fresh lists, so color_arr lines up with the new data by position.
        slno_arr = new ArrayList<>();
        color_arr = new ArrayList<>();
        Cursor time_cursor = hma_db.rawQuery("SELECT from_dt, to_dt FROM view_attn_4_time where emp_id = ? ;", emp_args());
        if (time_cursor.getCount() > 0) {
            time_cursor.moveToFirst();
            String from_dt = time_cursor.getString(time_cursor.getColumnIndex("from_dt"));
            String to_dt = time_cursor.getString(time_cursor.getColumnIndex("to_dt"));
            txt_l4_fromdate.setText(from_dt);
            txt_l4_todate.setText(to_dt);
        }
        time_cursor.close();

        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        Cursor attn_cursor = hma_db.rawQuery("SELECT EMP_ID, ATTN_DT , DY , SHIFT , REG_IN , REG_OUT , TM_LIST , REMARKS, COLOR_MARK, SL FROM view_attn_4 where emp_id = ? " + check_slno + " order by cast(SL as INT) " + asc_desc, emp_args());
        int j = attn_cursor.getCount();
        if (j > 0) {
            // The loop runs exactly getCount times and moves forward one row on each pass.
            attn_cursor.moveToFirst();
            for (int i = 0; i < j; i++) {
                String emp_id = attn_cursor.getString(attn_cursor.getColumnIndex("EMP_ID")).trim();
                String attn_dt = attn_cursor.getString(attn_cursor.getColumnIndex("ATTN_DT")).trim();
                String dy = attn_cursor.getString(attn_cursor.getColumnIndex("DY")).trim();
                String shift = attn_cursor.getString(attn_cursor.getColumnIndex("SHIFT")).trim();
                String reg_in = attn_cursor.getString(attn_cursor.getColumnIndex("REG_IN")).trim();
                String reg_out = attn_cursor.getString(attn_cursor.getColumnIndex("REG_OUT")).trim();
                String tm_list = attn_cursor.getString(attn_cursor.getColumnIndex("TM_LIST")).trim();
                String remarks = attn_cursor.getString(attn_cursor.getColumnIndex("REMARKS")).trim();
                String cl_mark = attn_cursor.getString(attn_cursor.getColumnIndex("COLOR_MARK")).trim();

                // Keys A to D reach the row views through from1 and to1 below; the day name is
                // shown in brackets after the date.
                Map<String, String> datum = new HashMap<String, String>(2);
                datum.put("A", attn_dt + " (" + dy + ")");
                datum.put("A2", shift);
                datum.put("B", reg_in);
                datum.put("B1", reg_out);
                datum.put("C", tm_list);
                datum.put("D", remarks);

                data.add(datum);
                slno_arr.add(emp_id);
                color_arr.add(cl_mark);
                attn_cursor.moveToNext();
            }
        }

        attn_cursor.close();
        // from1 and to1 must keep the same length and order, because each key feeds the view id at
        // the same index.
        String[] from1 = {"A", "A2", "B", "B1", "C", "D"};
        int[] to1 = {R.id.txt_va_date, R.id.txt_va_shift, R.id.txt_va_in, R.id.txt_va_out, R.id.txt_va_punches, R.id.txt_va_remarks};
        AD = new CustomAdapter(HMA_L4_Activity.this, data, R.layout.view_attendance, from1, to1);
        lv_l4_main.setAdapter(AD);
    }

    /**
     * Chooses the sort order and binds the list. With toggle_sort 0 the order is ascending and the
     * stored preference is not read. With 1 it reads the stored value, flips it and saves it as
     * the only row, so repeated taps alternate; for example, a stored "ASC" becomes "DESC", and an
     * empty table also yields "DESC" because the default "ASC" is flipped.
     */
    public void bind_screen(int toggle_sort) {
        slno_arr = new ArrayList<>();
        color_arr = new ArrayList<>();
        String sort_desc = "ASC";
        if (toggle_sort == 1) {
            Cursor sort_cursor = hma_db.rawQuery("select * from sel_view_attn_sort;", null);
            if (sort_cursor.getCount() > 0) {
                sort_cursor.moveToFirst();
                String desc = sort_cursor.getString(sort_cursor.getColumnIndex("sort_desc")).trim().toUpperCase();
                sort_desc = desc;
            }
            sort_cursor.close();
            if (sort_desc.equals("ASC")) {
                sort_desc = "DESC";
            } else {
                sort_desc = "ASC";
            }
            hma_db.execSQL("DELETE FROM sel_view_attn_sort");
            hma_db.execSQL("INSERT INTO sel_view_attn_sort VALUES (?);", new Object[]{sort_desc});
        }
        // A single space as the filter adds nothing to the query.
        bind_list_view(" ", sort_desc, 1);
    }


    /**
     * Starts a refresh. It shows a spinner that cannot be cancelled, resets loading_completed and
     * hands off to a thread that launches the task through showProgress and may later dismiss the
     * spinner. enter3 and enter4 also dismiss the spinner when the task ends.
     */
    public void download() {
        progressBar = new ProgressDialog(this, -1);
        progressBar.setCancelable(false);
        progressBar.setMessage("Please Wait!! \nLoading Details!!");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();

        // Reset before the thread starts, so a value of 100 left by an earlier download cannot
        // stop the watcher from entering its loop.
        loading_completed = 0;

        progressBarStatus = 0;
        new Thread(new Runnable() {
            public void run() {
                showProgress(true);
                // Each pass waits 4 seconds. The loop continues only while loading_completed
                // equals 50 and ends at once for any other value.
                while (loading_completed != 100) {
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (loading_completed != 50) {
                        break;
                    }
                }
                // If the task has already finished (100), the spinner is dismissed after another 4
                // seconds; when the value is still 0, no dismiss happens here.
                if (loading_completed == 100) {
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progressBar.dismiss();
                }
                if (loading_completed == 50) {
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progressBar.dismiss();
                }
            }
        }).start();
    }

    /**
     * Creates and starts a new view_attendance task. Each download needs its own task, since an
     * AsyncTask can be executed only once.
     */
    public void showProgress(boolean show) {
        mAuthTask = new  HMA_L4_Activity.view_attendance();
        mAuthTask.execute((Void) null);
    }

    /**
     * Downloads the attendance for sel_emp over the picked range in the background. doInBackground
     * returns false when offline, when interrupted or on any exception, and onPostExecute turns
     * the result into a relaunch of the activity.
     */
    public class view_attendance extends AsyncTask<Void, Void, Boolean> {
        /**
         * Set to true when the failure came from a missing network or from an exception.
         */
        boolean doit = false;
        Connection CONN;

        @Override
        protected Boolean doInBackground(Void... p) {
            // Every download pauses 4 seconds before the network check.
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                return false;
            }

            if (!isOnline()) {
                doit = true;
                return false;
            } else {

                // Any exception from the remote call or from the local writes is reported as a
                // plain failure.
                try {
                    return spin_details();
                } catch (Exception e) {
                    doit = true;
                    return false;
                }
            }
        }


        protected Boolean spin_details() {


            // JDBC call escape with three inputs, which QuerySQL2 binds in this order: employee,
            // from date, to date.
            String param = "{CALL HMAPP_SP_VIEW_ATTENDANCE_D_1(?,?,?)}";
            return QuerySQL2(param);
        }


        /**
         * Runs the stored procedure and copies its result sets into local tables. The output is
         * read strictly in sequence: one or more sets until a START value of "Y", then the
         * attendance rows, the sync info and two colour tables, each reached through
         * getMoreResults. j counts the rows from all four sets, and only when it is positive are
         * the live view_attn_4 and view_attn_4_time rows for the employee replaced, so an empty
         * answer leaves the old cache. Returns true only if every step completes.
         */
        public boolean QuerySQL2(String pm) {

            // Staging and colour tables are emptied first, so rows from an earlier download never
            // mix with this one.
            hma_db.execSQL("DELETE FROM t_view_attn_4;");
            hma_db.execSQL("DELETE FROM t_view_attn_4_time;");
            hma_db.execSQL("DELETE FROM color_coding;");
            hma_db.execSQL("DELETE FROM color_coding1;");
            CallableStatement call;
            ResultSet rs, start;

            boolean started = false;
            int j = 0;

            try {
                // A connection or call failure returns false before any staging rows are written.
                call = BasicFunction.Conn8().prepareCall(pm);

                call.setString(1, sel_emp);              //emp
                // Both dates are the strings set_date built.
                call.setString(2, sel_from_dt);
                call.setString(3, sel_to_dt);


                call.execute();
                j = 0;
                start = call.getResultSet();

            } catch (Exception ex) {
                return false;
            }
            // wait for the procedure's START flag before reading the data sets
            while (!started) {

                try {
                    if (start != null) {
                        while (start.next()) {
                            String start_value = start.getString("START").trim();
                            try {
                                // "Y" ends the wait and leaves the call positioned for the data
                                // sets that follow.
                                if (start_value.equals("Y")) {
                                    started = true;
                                    break;
                                } else if (start_value.equals("N")) {
                                    hma_db.execSQL("DELETE FROM view_attn_4 where emp_id = ? ;", emp_args());
                                    start.close();
                                    call.close();
                                    return false;
                                }
                            } catch (Exception ex1) {
                                start.close();
                                call.close();
                                return false;
                            }
                        }
                        // A set used up without "Y" or "N": move on to the next one.
                        if (!started) {
                            start = null;
                        }
                    } else {
                        try {
                            // Under JDBC, getMoreResults returning false together with an update
                            // count of -1 means no results remain. That means no "Y" or "N" ever
                            // arrived, so the download fails.
                            if (!call.getMoreResults() && call.getUpdateCount() == -1) {
                                call.close();
                                return false;
                            }
                            start = call.getResultSet();
                        } catch (Exception ex2) {
                            start.close();
                            call.close();
                            return false;
                        }
                    }
                } catch (Exception ex) {

                    try {
                        start.close();
                        call.close();
                        return false;
                    } catch (Exception ex2) {
                        return false;
                    }


                }
            }

            try {
                // Each getMoreResults call moves to the next set and, by JDBC default, closes the
                // current one, so these four blocks must stay in the procedure's output order.
                call.getMoreResults();
                rs = call.getResultSet();

                try {
                    if (rs != null) {    //get data
                        while (rs.next()) {

                            String sl = rs.getString("SL");
                            String attn_dt = rs.getString("ATTN_DT");
                            String dy = rs.getString("DY");
                            String emp_id = rs.getString("EMP_ID");
                            String shift = rs.getString("SHIFT");
                            String emp_name = rs.getString("EMP_NAME");
                            String desg = rs.getString("DESG");
                            String reg_in = rs.getString("REG_IN");
                            String reg_out = rs.getString("REG_OUT");
                            String tm_list = rs.getString("TM_LIST");
                            String remarks = rs.getString("REMARKS");
                            String cl_mark = rs.getString("COLOR_MARK");

                            // Nulls become empty strings, so the replace calls below cannot throw
                            // and the local columns never get null.
                            if (sl == null) {
                                sl = "";
                            }
                            if (attn_dt == null) {
                                attn_dt = "";
                            }
                            if (dy == null) {
                                dy = "";
                            }
                            if (emp_id == null) {
                                emp_id = "";
                            }
                            if (shift == null) {
                                shift = "";
                            }
                            if (reg_in == null) {
                                reg_in = "";
                            }
                            if (reg_out == null) {
                                reg_out = "";
                            }
                            if (tm_list == null) {
                                tm_list = "";
                            }
                            if (remarks == null) {
                                remarks = "";
                            }
                            if (cl_mark == null) {
                                cl_mark = "";
                            }
                            if (emp_name == null) {
                                emp_name = "";
                            }
                            if (desg == null) {
                                desg = "";
                            }

                            // Single quotes are stripped from every value before it is stored.
                            sl = sl.replace("'", "");
                            attn_dt = attn_dt.replace("'", "");
                            dy = dy.replace("'", "");
                            emp_id = emp_id.replace("'", "");
                            shift = shift.replace("'", "");
                            reg_in = reg_in.replace("'", "");
                            reg_out = reg_out.replace("'", "");
                            tm_list = tm_list.replace("'", "");
                            remarks = remarks.replace("'", "");
                            cl_mark = cl_mark.replace("'", "");
                            emp_name = emp_name.replace("'", "");
                            desg = desg.replace("'", "");

                            // The values are bound as arguments in the same order as the column
                            // list.
                            hma_db.execSQL("INSERT INTO t_view_attn_4 (SL, ATTN_DT, DY, EMP_ID, SHIFT, REG_IN, REG_OUT, TM_LIST, REMARKS, COLOR_MARK) VALUES(?,?,?,?,?,?,?,?,?,?);",
                                    new Object[]{sl, attn_dt, dy, emp_id, shift, reg_in, reg_out, tm_list, remarks, cl_mark});
                            j++;
                        }
                    }
                } catch (Exception ex2) {
                    rs.close();
                    call.close();
                    return false;
                }


                call.getMoreResults();
                rs = call.getResultSet();

                try {
                    if (rs != null) {    //get data
                        while (rs.next()) {

                            String time_load = rs.getString("TIME_LOAD");
                            String time_to_show = rs.getString("TIME_TO_SHOW");
                            String emp_id = rs.getString("EMP_ID");
                            String from_dt = rs.getString("FROM_DT");
                            String to_dt = rs.getString("TO_DT");


                            if (time_load == null) {
                                time_load = "";
                            }
                            if (time_to_show == null) {
                                time_to_show = "";
                            }
                            if (emp_id == null) {
                                emp_id = "";
                            }
                            if (from_dt == null) {
                                from_dt = "";
                            }
                            if (to_dt == null) {
                                to_dt = "";
                            }
                            // No column list is given, so the values must follow the table's own
                            // column order: from_dt, to_dt, time_load, time_to_show, emp_id, the
                            // order the copy below also names.
                            hma_db.execSQL("INSERT INTO t_view_attn_4_time values (?,?,?,?,?);",
                                    new Object[]{from_dt.trim(), to_dt.trim(), time_load.trim(), time_to_show.trim(), emp_id.trim()});
                            j++;
                        }
                    }
                } catch (Exception ex2) {
                    rs.close();
                    call.close();
                    return false;
                }

                call.getMoreResults();
                rs = call.getResultSet();
                try {
                    if (rs != null) {    //get data
                        while (rs.next()) {

                            String sl_no = rs.getString("sl_no");
                            String color = rs.getString("color");
                            String caption = rs.getString("caption");

                            if (sl_no == null) {
                                sl_no = "";
                            }
                            if (color == null) {
                                color = "";
                            }
                            if (caption == null) {
                                caption = "";
                            }


                            // Colour rows go straight to their final tables, which were emptied at
                            // the start, so a failure part way leaves them empty or partly filled.
                            hma_db.execSQL("INSERT INTO color_coding values (?,?,?);",
                                    new Object[]{sl_no.trim(), color.trim(), caption.trim()});
                            j++;
                        }
                    }
                } catch (Exception ex2) {
                    rs.close();
                    call.close();
                    return false;
                }

                call.getMoreResults();
                rs = call.getResultSet();
                try {
                    if (rs != null) {    //get data
                        while (rs.next()) {

                            String sl_no = rs.getString("sl_no");
                            String color = rs.getString("color");
                            String caption = rs.getString("caption");

                            if (sl_no == null) {
                                sl_no = "";
                            }
                            if (color == null) {
                                color = "";
                            }
                            if (caption == null) {
                                caption = "";
                            }


                            hma_db.execSQL("INSERT INTO color_coding1 values (?,?,?);",
                                    new Object[]{sl_no.trim(), color.trim(), caption.trim()});
                            j++;
                        }
                    }
                } catch (Exception ex2) {
                    rs.close();
                    call.close();
                    return false;
                }

            } catch (Exception ex) {
                return false;
            }

            // For example, 7 attendance rows plus 1 sync row give j=8 and the live rows are
            // replaced; with j=0 nothing is copied.
            if (j > 0) {
                try {
                    // Delete, then insert, for each employee. The insert copies every staging row,
                    // and staging is cleared afterwards so the next download starts empty.
                    hma_db.execSQL("DELETE FROM view_attn_4 where emp_id = ? ", emp_args());
                    hma_db.execSQL("INSERT INTO view_attn_4 (SL , ATTN_DT , DY , EMP_ID , SHIFT , REG_IN , REG_OUT , TM_LIST , REMARKS, COLOR_MARK) SELECT SL , ATTN_DT , DY , EMP_ID , SHIFT , REG_IN , REG_OUT , TM_LIST , REMARKS, COLOR_MARK FROM t_view_attn_4");
                    hma_db.execSQL("DELETE FROM t_view_attn_4");
                    hma_db.execSQL("DELETE FROM view_attn_4_time where emp_id = ? ", emp_args());
                    hma_db.execSQL("INSERT INTO view_attn_4_time (from_dt, to_dt, time_load, time_to_show, emp_id) SELECT from_dt, to_dt, time_load, time_to_show, emp_id FROM t_view_attn_4_time");
                    hma_db.execSQL("DELETE FROM t_view_attn_4_time");
                } catch (Exception ex) {
                    return false;
                }
            }
            try {
                rs.close();
                call.close();
                return true;
            } catch (Exception ex) {
                return false;
            }
        }


        @Override
        protected void onPostExecute(Boolean result) {
            mAuthTask = null;
            if (result) {
                enter3();
            } else {
                enter4();
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task is treated as a failure.
            enter4();
        }
    }

    /**
     * Marks loading as finished, closes the spinner and restarts this activity with "OK", so
     * onCreate rereads the newly copied sync row and list. The new instance runs start_move again,
     * which reloads the stored range.
     */
    public void enter3(){
        loading_completed = 100;
        progressBar.dismiss();
        Intent intent = new Intent(this, HMA_L4_Activity.class);
        intent.putExtra(extra_message_HMA_L4_01, "OK");
        startActivity(intent);
        finish();
    }
    /**
     * The same relaunch with "ERR", which makes onCreate show the cached data and the failure
     * alert.
     */
    public void enter4(){
        loading_completed = 100;
        progressBar.dismiss();
        Intent intent = new Intent(this, HMA_L4_Activity.class);
        intent.putExtra(extra_message_HMA_L4_01, "ERR");
        startActivity(intent);
        finish();
    }
    /**
     * Adapter that adds padding and a translucent background to each row from color_arr, which
     * must hold an entry for every data row at the same position.
     */
    public class CustomAdapter extends SimpleAdapter {


        public CustomAdapter(Context context, List<? extends Map<String, ?>> data,
                             int resource, String[] from, int[] to) {

            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = super.getView(position, convertView, parent);

            // Padding values are in pixels and are applied to every row view, recycled ones
            // included.
            view.setPadding(10, 10, 10, 10);

            // Inserting "66" after "#" adds an alpha byte of 0x66, about 40% opacity. For example,
            // "#FF0000" becomes "#66FF0000". A COLOR_MARK that is empty or not a hex color makes
            // Color.parseColor throw, and the row keeps the view's own background.
            String hexcolor = color_arr.get(position).replace("#", "#66");
            try {
                view.setBackgroundColor(Color.parseColor(hexcolor));
            } catch (Exception e) {
                // no tint for this row
            }

            return view;
        }

    }

    /**
     * Opens HMA_J_Activity and finishes this one.
     */
    public void btn_l4_seeInCalendar_click(View v) {
        Intent intent = new Intent(this, HMA_J_Activity.class);
        startActivity(intent);
        finish();
    }

}
