/*
 * Shows one employee's attendance rows from a local SQLite database in a list, and refreshes those
 * rows from a remote stored procedure. onCreate runs start_move first, which opens the database,
 * reads the verified user through chk_auth, works out the date three days back and binds the list.
 * onCreate then branches on the intent extra: it shows the stored sync time, starts a download, or
 * shows an error dialog. download shows a spinner and starts a thread that launches the
 * view_attendance AsyncTask. That task fills temp tables, copies them into view_attn and
 * view_attn_time, and then relaunches this activity with "OK" or "ERR". The database handle, the
 * user code and loading_completed are static and shared by all these steps.
 */
package belvebex.webapp.humanapp;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HMA_L1_Activity extends Activity {

    /**
     * Variable's
     */
    static SQLiteDatabase hma_db;
    /**
     * Trimmed, upper-cased user code read from the first usr_fdtl row by chk_auth. It filters
     * every emp_id query and is the stored procedure's only parameter. It stays "" when usr_fdtl
     * has no rows.
     */
    static String sel_usrcd;
    static String sel_desg;
    /**
     * Date text in "dd Mon yyyy" form built by set_date. bind_screen looks for it among the
     * ATTN_DT values to scroll the list to that row.
     */
    static String sel_today_date;
    /**
     * Intent extra key for the values "OK" and "ERR" set by enter3 and enter4. onCreate treats an
     * absent extra as "", which is the first-visit case.
     */
    public final static String extra_message_HMA_L1_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_L1_01";

    /**
     * UI Declaration
     */
    ListView lv_l1_main;
    TextView txt_l1_notf;
    /**
     * Each holds one entry per bound row, in the same order as the adapter's rows: the ATTN_DT
     * text and the COLOR_MARK text. getView reads color_arr by adapter position.
     */
    ArrayList<String> slno_arr = null;
    ArrayList<String> color_arr = null;

    /**
     * Inner Class
     */
    public class CustomAdapter extends SimpleAdapter {
        /**
         * Rows are bound through the keys and view ids passed in from and to; the only additions
         * are the padding and the tint in getView.
         */
        public CustomAdapter(Context context,
                             List<? extends Map<String, ?>> data, int resource,
                             String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            v.setPadding(10, 10, 10, 10);
            // Inserting 66 after '#' turns #RRGGBB into #66RRGGBB, which parseColor reads as
            // AARRGGBB, so the row tint is 0x66/0xFF, about 40% opaque. A mark that is not a #
            // colour makes parseColor throw, and the row keeps the view's own background.
            try {
                v.setBackgroundColor(Color.parseColor(color_arr.get(position).replace("#", "#66")));
            } catch (Exception ex) {
                // no tint for this row
            }
            return v;
        }
    }

    CustomAdapter AD;
    private int progressBarStatus = 0;
    /**
     * The running download task, created by showProgress and cleared in onPostExecute.
     */
    private view_attendance mAuthTask = null;
    /**
     * Static flag for the waiting thread in download. download sets it to 0, and enter3 and enter4
     * set it to 100 when the task's result has been handled.
     */
    private static int loading_completed = 0;
    ProgressDialog progressBar;
    /**
     * year, month and day hold the date three days before today, with month zero-based as Calendar
     * gives it.
     */
    private int year;
    private int month;
    private int day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hma_l1);
        // start_move can call finish through chk_auth when no verified record exists, so this
        // check stops onCreate from touching the screen further.
        start_move();
        if (isFinishing()) {
            return;
        }

        String message = "";
        Intent intent = getIntent();
        message = intent.getStringExtra(extra_message_HMA_L1_01);
        if (message == null) {
            message = "";
        }
        // "OK" means a download has just succeeded and the activity was relaunched. It shows the
        // stored sync time and binds again from the refreshed tables.
        if ("OK".equals(message)) {
            /**
             * First updating Notifications
             */
            Cursor C_l1_03 = hma_db.rawQuery("SELECT time_load, time_to_show FROM view_attn_time where emp_id = '" + sel_usrcd + "';", null);
            int rws_l1_03 = C_l1_03.getCount();
            if (rws_l1_03 < 1) {
                txt_l1_notf.setText("No data found!!");
            } else {
                C_l1_03.moveToFirst();
                String tm_lst = C_l1_03.getString(C_l1_03
                        .getColumnIndex("time_to_show")).trim().toUpperCase();
                txt_l1_notf.setText("Data synced at " + tm_lst);
            }
            C_l1_03.close();
            // start_move has already bound with the same data; binding again here resets the
            // adapter and the scroll position after the header is set.
            bind_screen(0);
        } else if ("".equals(message)) {
            /**
             * Calling Download
             */
            Cursor C_l1_03 = hma_db.rawQuery("SELECT time_load, time_to_show FROM view_attn_time where emp_id = '" + sel_usrcd + "';", null);
            int rws_l1_03 = C_l1_03.getCount();
            // With no stored sync time for this user, the local tables are taken as never filled.
            // A download starts, and the activity later reopens with "OK" or "ERR".
            if (rws_l1_03 < 1) {
                txt_l1_notf.setText("No data found!!");
                download();
            } else {
                C_l1_03.moveToFirst();
                String tm_lst = C_l1_03.getString(C_l1_03
                        .getColumnIndex("time_to_show")).trim().toUpperCase();
                txt_l1_notf.setText("Data synced at " + tm_lst);
                // When a sync time exists, the list is bound from what is stored and no network
                // call is made.
                bind_screen(0);
            }
            C_l1_03.close();
        } else if ("ERR".equals(message)) {
            /**
             * download failed
             */
            Cursor C_l1_03 = hma_db.rawQuery("SELECT time_load, time_to_show FROM view_attn_time where emp_id = '" + sel_usrcd + "';", null);
            int rws_l1_03 = C_l1_03.getCount();
            if (rws_l1_03 < 1) {
                txt_l1_notf.setText("No data found!!");
            } else {
                C_l1_03.moveToFirst();
                String tm_lst = C_l1_03.getString(C_l1_03
                        .getColumnIndex("time_to_show")).trim().toUpperCase();
                txt_l1_notf.setText("Data synced at " + tm_lst);
            }
            C_l1_03.close();
            bind_screen(0);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Failed to download Attendance. \n" +
                    "Please check connection and try again.");
            builder.setCancelable(true);
            builder.setNegativeButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert11 = builder.create();
            alert11.show();
        }
        /**
         * To Stop keyboard popping up
         */
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onBackPressed() {
        // Back always opens HMA_C1_Activity and finishes this screen rather than returning to the
        // previous stack entry.
        go_home();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hma__l1_, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            // Refresh reruns the full download, which ends by relaunching this activity.
            case R.id.action_l1_refresh:
                /**
                 * Download
                 */
                download();
                break;
            // Sort flips the stored order and binds again. As the last case it needs no break.
            case R.id.action_l1_sort:
                /**
                 * Sort
                 */
                bind_screen(1);
        }
        return true;
    }

    /**
     * Returns true only when an active network exists and is connected or connecting.
     * doInBackground calls it off the UI thread before contacting the server.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Sends the user to HMA_A_Activity with the slide animation and finishes this screen.
     */
    public void err() {
        Intent intent = new Intent(this, HMA_A_Activity.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        finish();
    }

    public void go_home() {
        Intent intent = new Intent(this, HMA_C1_Activity.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        finish();
    }

    /**
     * The order of steps matters. The database must be open before chk_auth queries it, and
     * set_date must run before bind_screen(0), which searches for sel_today_date.
     */
    protected void start_move() {
        /**
         * Variable initializations
         */
        hma_db = openOrCreateDatabase("HMA_1_0", MODE_PRIVATE, null);
        slno_arr = new ArrayList<String>();
        color_arr = new ArrayList<String>();
        sel_usrcd = "";
        sel_desg = "";
        sel_today_date = "";
        lv_l1_main = (ListView) findViewById(R.id.lv_l1_main);
        txt_l1_notf = (TextView) findViewById(R.id.txt_l1_notf);
        year = 0;
        month = 0;
        day = 0;
        final Calendar c = Calendar.getInstance();
        // Calendar rolls the month and year when the day goes below 1, so a day early in a month
        // gives a date near the previous month's end.
        c.add(Calendar.DAY_OF_MONTH,-3);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        set_date(year, month, day);
        chk_auth();
        if (isFinishing()) {
            return;
        }
        bind_screen(0);
    }

    /**
     * Turns a zero-based month and a day into the "dd Mon yyyy" text that must match ATTN_DT
     * exactly. For example, tmp_month 8 and tmp_day 5 give "05 Sep" followed by the year.
     */
    public void set_date(int tmp_year, int tmp_month, int tmp_day) {
        String tmp_mn = "Jan";
        String s_day = "";
        String s_month = "";
        // Zero-based months below 9 are months 1 to 9 once shifted, so they get a leading zero: 8
        // becomes "09".
        if (tmp_month < 9) {
            s_month = "0" + Integer.toString(tmp_month + 1);
        } else {
            s_month = Integer.toString(tmp_month + 1);
        }
        if (tmp_day < 10) {
            s_day = "0" + Integer.toString(tmp_day);
        } else {
            s_day = Integer.toString(tmp_day);
        }
        switch (tmp_month) {
            case 0:
                tmp_mn = "Jan";
                break;
            case 1:
                tmp_mn = "Feb";
                break;
            case 2:
                tmp_mn = "Mar";
                break;
            case 3:
                tmp_mn = "Apr";
                break;
            case 4:
                tmp_mn = "May";
                break;
            case 5:
                tmp_mn = "Jun";
                break;
            case 6:
                tmp_mn = "Jul";
                break;
            case 7:
                tmp_mn = "Aug";
                break;
            case 8:
                tmp_mn = "Sep";
                break;
            case 9:
                tmp_mn = "Oct";
                break;
            case 10:
                tmp_mn = "Nov";
                break;
            case 11:
                tmp_mn = "Dec";
                break;
        }
        sel_today_date = s_day + " " + tmp_mn + " " + Integer.toString(tmp_year);
    }

    /**
     * Without any verf_dtl row marked 'OK', the user is sent to HMA_A_Activity and this activity
     * finishes. Otherwise the first usr_fdtl row supplies the user code and designation.
     */
    public void chk_auth() {
        String usrcd = "", desg = "";
        Cursor C_c1 = hma_db.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);
        int rws_c1 = C_c1.getCount();
        // finish() does not stop this method's caller; start_move and onCreate check isFinishing
        // and stop there.
        if (rws_c1 == 0) {
            C_c1.close();
            Intent intent = new Intent(this, HMA_A_Activity.class);
            startActivity(intent);
            this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            finish();
        } else {
            C_c1.close();
            Cursor C_c2 = hma_db.rawQuery("select * from usr_fdtl;", null);
            int rws_c2 = C_c2.getCount();
            // If usr_fdtl is empty, sel_usrcd keeps the "" that start_move set, so later queries
            // match emp_id ''.
            if (rws_c2 > 0) {
                C_c2.moveToFirst();
                String tmp_str = C_c2.getString(C_c2
                        .getColumnIndex("usrcd"));
                usrcd = tmp_str.trim().toUpperCase();
                tmp_str = C_c2.getString(C_c2
                        .getColumnIndex("desg"));
                desg = tmp_str.trim().toUpperCase();
                sel_usrcd = usrcd;
                sel_desg = desg;
            }
            C_c2.close();
        }
    }

    /**
     * sort_lst 0 binds in ascending SL order and scrolls to sel_today_date. sort_lst 1 flips the
     * stored direction, saves it and binds in that order. Both rebuild slno_arr and color_arr so
     * their indexes match the new adapter.
     */
    public void bind_screen(int sort_lst) {
        slno_arr = new ArrayList<String>();
        color_arr = new ArrayList<String>();
        String srt_tp = "ASC";
        Cursor C_1 = null;
        String tmp_str = "";
        if (sort_lst == 1) {
            //Getting the latest Sort
            C_1 = hma_db.rawQuery("select * from sel_view_attn_sort;", null);
            int rws_1 = C_1.getCount();
            if (rws_1 > 0) {
                C_1.moveToFirst();
                tmp_str = C_1.getString(C_1
                        .getColumnIndex("sort_desc"));
                srt_tp = tmp_str.trim().toUpperCase();
            }
            C_1.close();
            // A stored "ASC", or no stored row at all, becomes "DESC"; any other stored value
            // becomes "ASC". So the first sort on an empty table gives descending order.
            if (srt_tp.equals("ASC")) {
                srt_tp = "DESC";
            } else {
                srt_tp = "ASC";
            }
            //Sort verified
            hma_db.execSQL("DELETE FROM sel_view_attn_sort");
            hma_db.execSQL("INSERT INTO sel_view_attn_sort VALUES ('" + srt_tp + "');");
        }
        List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
        // SL is cast to INT so the order is numeric: "10" sorts after "9", where text order would
        // put it before.
        Cursor C_2 = hma_db.rawQuery("SELECT ATTN_DT , DY , SHIFT , REG_IN , REG_OUT , TM_LIST , REMARKS, COLOR_MARK " +
                "FROM view_attn WHERE " +
                "emp_id = '" + sel_usrcd + "' " +
                "order by cast(SL as INT) " + srt_tp, null);
        int rws_2 = C_2.getCount();
        if (rws_2 > 0) {
            String slno = "";
            String attn_dt = "";
            String dy = "";
            String shift = "";
            String reg_in = "";
            String reg_out = "";
            String tm_list = "";
            String remarks = "";
            String color_mark = "";
            C_2.moveToFirst();
            // Rows written by QuerySQL1 have every column turned from null into "", so the trim
            // calls below get text for downloaded data.
            for (int i = 0; i < rws_2; i++) {
                attn_dt = C_2.getString(C_2.getColumnIndex("ATTN_DT"));
                dy = C_2.getString(C_2.getColumnIndex("DY"));
                shift = C_2.getString(C_2.getColumnIndex("SHIFT"));
                reg_in = C_2.getString(C_2.getColumnIndex("REG_IN"));
                reg_out = C_2.getString(C_2.getColumnIndex("REG_OUT"));
                tm_list = C_2.getString(C_2.getColumnIndex("TM_LIST"));
                remarks = C_2.getString(C_2.getColumnIndex("REMARKS"));
                color_mark = C_2.getString(C_2.getColumnIndex("COLOR_MARK"));
                attn_dt = attn_dt.trim();
                dy = dy.trim();
                shift = shift.trim();
                reg_in = reg_in.trim();
                reg_out = reg_out.trim();
                tm_list = tm_list.trim();
                remarks = remarks.trim();
                color_mark = color_mark.trim();
                HashMap<String, String> hm = new HashMap<String, String>();
                // The keys here match the from array below, which maps each key to a view id in
                // the view_attendance layout. A joins the date and the day as "date (day)".
                hm.put("A", attn_dt + " (" + dy + ")");
                hm.put("A2", shift);
                hm.put("B", reg_in);
                hm.put("B1", reg_out);
                hm.put("C", tm_list);
                hm.put("D", remarks);
                aList.add(hm);
                // These two lists are appended in step with aList, so position n in the adapter
                // matches index n here.
                slno_arr.add(attn_dt);
                color_arr.add(color_mark);
                C_2.moveToNext();
            }
        }
        C_2.close();
        String[] from = {"A", "A2", "B", "B1", "C", "D"};
        int[] to = {R.id.txt_va_date, R.id.txt_va_shift, R.id.txt_va_in, R.id.txt_va_out, R.id.txt_va_punches, R.id.txt_va_remarks};
        AD = new CustomAdapter(HMA_L1_Activity.this, aList, R.layout.view_attendance, from, to);
        lv_l1_main.setAdapter(AD);
        // Scrolling happens only on a plain bind, not after a sort. indexOf gives -1 when no row's
        // ATTN_DT equals sel_today_date.
        if (sort_lst == 0) {
            int frst_indx = 0;
            try {
                frst_indx = slno_arr.indexOf(sel_today_date);
                lv_l1_main.setSelection(frst_indx);
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }
    }

    /**
     * Shows a spinner that cannot be cancelled, resets the completion flag and starts a thread
     * that launches the task. After each 4-second sleep the thread loops on only while the flag is
     * 50. If it finds 50 or 100, it sleeps another 4 seconds and dismisses the spinner.
     */
    public void download() {
        progressBar = new ProgressDialog(this, -3);
        progressBar.setCancelable(false);
        progressBar.setMessage("Please Wait!! \nLoading Details!!");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
        loading_completed = 0;
        progressBarStatus = 0;
        new Thread(new Runnable() {
            public void run() {
                showProgress(true);
                while (loading_completed != 100) {
                    try {
                        Thread.sleep(4 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (loading_completed != 50) {
                        break;
                    }
                }
                if (loading_completed == 100) {
                    try {
                        Thread.sleep(4 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progressBar.dismiss();
                }
                if (loading_completed == 50) {
                    try {
                        Thread.sleep(4 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progressBar.dismiss();
                }
            }
        }).start();
    }

    /**
     * Creates and executes a new view_attendance on each call; the show argument is not read.
     */
    public void showProgress(final boolean show) {
        mAuthTask = new view_attendance();
        mAuthTask.execute((Void) null);
    }

    /**
     * Setting 100 lets the waiting thread know the result is handled. The activity then restarts
     * itself with "OK" so that onCreate rebinds from the refreshed tables.
     */
    public void enter3() {
        loading_completed = 100;
        progressBar.dismiss();
        Intent intent = new Intent(this, HMA_L1_Activity.class);
        intent.putExtra(extra_message_HMA_L1_01, "OK");
        startActivity(intent);
        finish();
    }

    /**
     * Same as enter3, but the restart carries "ERR" so that onCreate shows the failure dialog.
     */
    public void enter4() {
        loading_completed = 100;
        progressBar.dismiss();
        Intent intent = new Intent(this, HMA_L1_Activity.class);
        intent.putExtra(extra_message_HMA_L1_01, "ERR");
        startActivity(intent);
        finish();
    }

    /**
     * Waits, checks connectivity, runs the stored procedure in the background, then passes the
     * boolean result to enter3 or enter4 on the UI thread.
     */
    public class view_attendance extends AsyncTask<Void, Void, Boolean> {
        boolean doit = false;
        Connection CONN = null;

        @Override
        protected Boolean doInBackground(Void... params) {
            // An interrupt during the initial wait counts as a failed download.
            try {
                Thread.sleep(4 * 1000);
            } catch (InterruptedException e) {
                return false;
            }
            // When offline, the server is never called and the task returns false, which leads to
            // "ERR".
            if (isOnline()) {
                try {
                    return spin_details();
                } catch (Exception e2) {
                    doit = true;
                    // An exception thrown out of spin_details is a failed download, so the
                    // screen reopens with "ERR".
                    return false;
                }
            }
            doit = true;
            return false;
        }

        protected Boolean spin_details() {
            // The single placeholder is bound to sel_usrcd in QuerySQL1.
            String jdbc = "{CALL HMAPP_SP_VIEW_ATTENDANCE_A(?)}";
            return QuerySQL1(jdbc);
        }

        /**
         * Reads the procedure's results in a fixed order. First come sets with a START column: "Y"
         * goes on, "N" deletes this user's view_attn rows and returns false. Next comes a set of
         * attendance rows for t_view_attn, then a set of time rows for t_view_attn_time. When any
         * rows arrived, this user's rows in view_attn and view_attn_time are replaced from the
         * temp tables.
         */
        public boolean QuerySQL1(final String JDBC) {
            CallableStatement cs;
            ResultSet rst;
            int i = 0;
            boolean started = false;
            // The temp tables are emptied first so only this call's rows can be copied into the
            // live tables.
            hma_db.execSQL("DELETE FROM t_view_attn ;");
            hma_db.execSQL("DELETE FROM t_view_attn_time ;");
            try {
                cs = BasicFunction.Conn8().prepareCall(JDBC);
                cs.setString(1, sel_usrcd);
                cs.execute();
                rst = cs.getResultSet();
            } catch (Exception ex1) {
                // If the call itself fails, the live tables are untouched and the screen reopens
                // with "ERR".
                return false;
            }
            // Wait for the START flag: "Y" continues, "N" clears the stored attendance
            while (!started) {
                try {
                    if (null != rst) {
                        // Rows whose START value is neither "Y" nor "N" are skipped. A missing
                        // START column throws, and the outer catch returns false.
                        while (rst.next()) {
                            String tmp_str = rst.getString("START").trim();
                            try {
                                if (tmp_str.equals("Y")) {
                                    started = true;
                                    break;
                                } else if (tmp_str.equals("N")) {
                                    hma_db.execSQL("DELETE FROM view_attn WHERE emp_id = '" + sel_usrcd + "';");
                                    rst.close();
                                    cs.close();
                                    return false;
                                }
                            } catch (Exception ex3) {
                                rst.close();
                                cs.close();
                                return false;
                            }
                        }
                        // A set used up without "Y" or "N": move on to the next one.
                        if (!started) {
                            rst = null;
                        }
                        continue;
                    }
                    // No result set at this position, so move to the next one; none left fails.
                    if (!cs.getMoreResults() && cs.getUpdateCount() == -1) {
                        cs.close();
                        return false;
                    }
                    rst = cs.getResultSet();
                } catch (Exception ex4) {
                    try {
                        rst.close();
                        cs.close();
                    } catch (Exception ex7) {
                        // nothing more to release
                    }
                    return false;
                }
            }
            // Good. Working well. continuing now
            try {
                // Moving past the START set drops its remaining rows; the next result must hold
                // the attendance rows.
                cs.getMoreResults();
                rst = cs.getResultSet();
            } catch (Exception ex5) {
                return false;
            }
            if (rst != null) {
                String sl = "";
                String attn_dt = "";
                String dy = "";
                String emp_id = "";
                String shift = "";
                String reg_in = "";
                String reg_out = "";
                String tm_list = "";
                String remarks = "";
                String color_mark = "";
                try {
                    while (rst.next()) {
                        sl = rst.getString("SL");
                        attn_dt = rst.getString("ATTN_DT");
                        dy = rst.getString("DY");
                        emp_id = rst.getString("EMP_ID");
                        shift = rst.getString("SHIFT");
                        reg_in = rst.getString("REG_IN");
                        reg_out = rst.getString("REG_OUT");
                        tm_list = rst.getString("TM_LIST");
                        remarks = rst.getString("REMARKS");
                        color_mark = rst.getString("COLOR_MARK");
                        // Nulls become "" and single quotes are removed so each value fits between
                        // the quotes of the INSERT text. For example, a remark it's late is stored
                        // as its late.
                        sl = sl == null ? "" : sl;
                        attn_dt = attn_dt == null ? "" : attn_dt;
                        dy = dy == null ? "" : dy;
                        emp_id = emp_id == null ? "" : emp_id;
                        shift = shift == null ? "" : shift;
                        reg_in = reg_in == null ? "" : reg_in;
                        reg_out = reg_out == null ? "" : reg_out;
                        tm_list = tm_list == null ? "" : tm_list;
                        remarks = remarks == null ? "" : remarks;
                        color_mark = color_mark == null ? "" : color_mark;
                        sl = sl.replace("'", "");
                        attn_dt = attn_dt.replace("'", "");
                        dy = dy.replace("'", "");
                        emp_id = emp_id.replace("'", "");
                        shift = shift.replace("'", "");
                        reg_in = reg_in.replace("'", "");
                        reg_out = reg_out.replace("'", "");
                        tm_list = tm_list.replace("'", "");
                        remarks = remarks.replace("'", "");
                        color_mark = color_mark.replace("'", "");
                        hma_db.execSQL("INSERT INTO t_view_attn VALUES('" + sl + "','" + attn_dt + "','" + dy + "','" +
                                emp_id + "','" + shift + "','" + reg_in + "','" + reg_out + "','" + tm_list + "','" + remarks + "','" + color_mark + "');");
                        // i counts rows from both sets. At zero, nothing is copied and the stored
                        // attendance is kept.
                        i++;
                    }
                } catch (Exception ex10) {
                    try {
                        rst.close();
                        cs.close();
                    } catch (Exception ex11) {
                        // nothing more to release
                    }
                    return false;
                }
            }
            try {
                //Next result set
                cs.getMoreResults();
                rst = cs.getResultSet();
                if (rst != null) {
                    String time_load = "";
                    String time_to_show = "";
                    String emp_id = "";
                    try {
                        while (rst.next()) {
                            time_load = rst.getString("TIME_LOAD");
                            time_to_show = rst.getString("TIME_TO_SHOW");
                            emp_id = rst.getString("EMP_ID");
                            time_load = time_load == null ? "" : time_load;
                            time_to_show = time_to_show == null ? "" : time_to_show;
                            emp_id = emp_id == null ? "" : emp_id;
                            // Here a quote is doubled rather than removed. SQLite reads '' inside
                            // a literal as one quote, so the stored text keeps its quote.
                            time_load = time_load.replace("'", "''");
                            time_to_show = time_to_show.replace("'", "''");
                            emp_id = emp_id.replace("'", "''");
                            hma_db.execSQL("INSERT INTO t_view_attn_time values ('" + time_load.trim() + "','" + time_to_show.trim() + "','" + emp_id.trim() + "');");
                            i++;
                        }
                    } catch (Exception ex12) {
                        rst.close();
                        cs.close();
                        return false;
                    }
                }
                // If both sets were empty, the live tables keep their old rows, yet the method
                // still returns true and the screen reopens with "OK".
                if (i > 0) {
                    // The delete and copy are done per user, so other employees' rows in view_attn
                    // and view_attn_time are left as they are.
                    hma_db.execSQL("DELETE FROM view_attn WHERE emp_id = '" + sel_usrcd + "'");
                    hma_db.execSQL("INSERT INTO view_attn (SL , ATTN_DT , DY , EMP_ID , SHIFT , REG_IN , REG_OUT , " +
                            "TM_LIST , REMARKS, COLOR_MARK) " +
                            "SELECT SL , ATTN_DT , DY , EMP_ID , SHIFT , REG_IN , REG_OUT , TM_LIST , REMARKS, COLOR_MARK " +
                            "FROM t_view_attn");
                    hma_db.execSQL("DELETE FROM t_view_attn");
                    hma_db.execSQL("DELETE FROM view_attn_time WHERE emp_id = '" + sel_usrcd + "'");
                    hma_db.execSQL("INSERT INTO view_attn_time (time_load, time_to_show, emp_id) " +
                            "SELECT time_load, time_to_show, emp_id FROM t_view_attn_time");
                    hma_db.execSQL("DELETE FROM t_view_attn_time");
                }
                rst.close();
                cs.close();
                return true;
            } catch (Exception ex13) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;
            // true leads to enter3 and "OK"; false leads to enter4 and "ERR". Either way this
            // activity is replaced by a fresh instance.
            if (success) {
                enter3();
            } else {
                enter4();
            }
        }

        @Override
        protected void onCancelled() {
            enter4();
        }
    }
}
