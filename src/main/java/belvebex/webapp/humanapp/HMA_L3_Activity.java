/*
 * Shows a holiday list held in a local SQLite database, with optional spinners that filter it by
 * location and year, and refreshes that data from a remote stored procedure. onCreate first runs
 * start_move, which opens the database, finds the views and checks that a verified user exists,
 * leaving for the login screen if not. It then reads the intent extra ("OK", "ERR" or none) to
 * decide whether to show the last sync time, bind the screen, report a failure, or start a
 * download. A download shows a progress dialog and runs the view_attendance task, which fills
 * staging tables and copies them into the live tables. The task then relaunches this activity
 * through enter3 or enter4 with "OK" or "ERR", so the screen is rebuilt from the new data.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HMA_L3_Activity extends Activity {

    /**
     * Intent extra key that carries the sync outcome into a fresh instance: "OK" after success,
     * "ERR" after failure, absent on a normal first open.
     */
    public static final String extra_message_HMA_L3_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_L3_01";

    ListView lv_l3_main;
    TextView txt_l3_notf;
    Spinner spin_l3_loc, spin_l3_year;
    /**
     * loc_arr holds the raw location codes and year_arr the year strings, in the same order as the
     * spinner rows, so a spinner position indexes straight into them when building a filter.
     */
    ArrayList<String> loc_arr, dt_arr, year_arr;

    /**
     * Shared by both spinners and the list; each bind replaces it, so it always refers to the
     * adapter created most recently.
     */
    CustomAdapter AD;
    private int day;
    private int month;
    private int year;

    /**
     * Static so the background task's query and insert methods reach the same open database that
     * start_move opened.
     */
    static SQLiteDatabase hma_db;

    /**
     * Static progress flag read by the download watcher thread; download sets it to 0, and enter3
     * and enter4 set it to 100 when the task ends.
     */
    private static int loading_completed;
    ProgressDialog progressBar;
    private int progressBarStatus = 0;
    private view_attendance mAuthTask = null;

    /**
     * Static user code and designation loaded by chk_auth; sel_usrcd is the parameter passed to
     * the holiday procedure.
     */
    static String sel_usrcd, sel_desg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hma_l3);

        // start_move may call finish() through chk_auth when no verified user exists, so the
        // isFinishing check stops setup on a screen that is already leaving.
        start_move();
        if (isFinishing()) {
            return;
        }

        Intent intent = getIntent();
        String message = intent.getStringExtra(extra_message_HMA_L3_01);
        // A missing extra counts as an empty string, so a normal open follows the empty-message
        // branch instead of failing on a null comparison.
        if (message == null) {
            message = "";
        }

        if (message.equals("OK")) {
            // After a successful sync, the stored sync time is shown, or "No data found!!" when
            // the time table is empty, and the lists are bound either way.
            Cursor dt_time = hma_db.rawQuery("SELECT time_load, time_to_show FROM holiday_list_time ;", null);
            if (dt_time.getCount() < 1) {
                txt_l3_notf.setText("No data found!!");
            } else {
                dt_time.moveToFirst();
                String time_to_show = dt_time.getString(dt_time.getColumnIndex("time_to_show")).trim().toUpperCase();
                txt_l3_notf.setText("Data synced at " + time_to_show);
            }
            dt_time.close();
            bind_screen();
        } else if (message.equals("")) {
            // On a normal open, an empty time table is taken to mean nothing was ever synced, so a
            // download starts without binding. Otherwise the cached data is shown at once.
            Cursor dt_time = hma_db.rawQuery("SELECT time_load, time_to_show FROM holiday_list_time ;", null);
            if (dt_time.getCount() < 1) {
                txt_l3_notf.setText("No data found!!");
                download();
            } else {
                dt_time.moveToFirst();
                String time_to_show = dt_time.getString(dt_time.getColumnIndex("time_to_show")).trim().toUpperCase();
                txt_l3_notf.setText("Data synced at " + time_to_show);
                bind_screen();
            }
            dt_time.close();
        } else if (message.equals("ERR")) {
            // After a failed sync, the cached data is still bound and shown, and a dialog reports
            // the failure on top of it.
            Cursor dt_time = hma_db.rawQuery("SELECT time_load, time_to_show FROM holiday_list_time ;", null);
            if (dt_time.getCount() < 1) {
                txt_l3_notf.setText("No data found!!");
            } else {
                dt_time.moveToFirst();
                String time_to_show = dt_time.getString(dt_time.getColumnIndex("time_to_show")).trim().toUpperCase();
                txt_l3_notf.setText("Data synced at " + time_to_show);
            }
            dt_time.close();
            bind_screen();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Failed to download Attendance. \nPlease check connection and try again.");
            builder.setCancelable(true);
            builder.setNegativeButton( "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );

        // Listeners are attached only when there are at least two choices; with one or none,
        // bind_screen hides the spinner and the list stays unfiltered.
        if(loc_arr.size() > 1) {
            spin_l3_loc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    spin_loc_change(position);
                }

                public void onNothingSelected(AdapterView<?> parent) { }
            });
        }

        if(year_arr.size() > 1) {
            spin_l3_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    spin_year_change(position);
                }

                public void onNothingSelected(AdapterView<?> parent) {}
            });
        }

    }

    /**
     * Builds a filter from the chosen location plus the year spinner's current selection. For
     * example, position 1 in loc_arr ["M","T"] gives " and LOC = 'T'" followed by the year part.
     * Each part is added only if its list has more than one entry, which matches the spinners that
     * are shown.
     */
    private void spin_loc_change(int position){
        String st_loc = "", st_year = "";
        if(loc_arr.size() > 1){
            st_loc = "" + " and LOC = '" + loc_arr.get(position) + "'";
        }
        if(year_arr.size() > 1){
            st_year = "" + " and YR = '" + year_arr.get(spin_l3_year.getSelectedItemPosition()) + "'";
        }
        bind_list_view(st_loc + st_year);
    }

    /**
     * Mirror of spin_loc_change: the year comes from the new position and the location from the
     * other spinner's current selection.
     */
    private void spin_year_change(int position){
        String st_loc = "", st_year = "";
        if(loc_arr.size() > 1){
            st_loc = "" + " and LOC = '" + loc_arr.get(spin_l3_loc.getSelectedItemPosition()) + "'";
        }
        if(year_arr.size() > 1){
            st_year = "" + " and YR = '" + year_arr.get(position) + "'";
        }
        bind_list_view(st_loc + st_year);
    }

    @Override
    public void onBackPressed() {
        go_home();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.hma__d1_, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action bar's home button is routed through onBackPressed, so both lead to go_home.
        // The refresh item starts a new download.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_d1_refresh) {
            download();
            return true;
        }

        return true;
    }

    /**
     * True only when an active network exists and is connected or connecting. The background task
     * uses it to skip the remote call when offline.
     */
    public boolean isOnline(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Sends the user to the verification screen and closes this one, with the same slide animation
     * as the other screen changes.
     */
    public void err(){
        startActivity(new Intent(this, HMA_A_Activity.class));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        finish();
    }

    public void go_home(){
        startActivity(new Intent(this, HMA_C1_Activity.class));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        finish();
    }

    protected void start_move(){
        // Opens or creates the private database that every query in this class uses, and resets
        // the user fields before chk_auth fills them.
        hma_db = openOrCreateDatabase("HMA_1_0", MODE_PRIVATE, null);
        loc_arr = new ArrayList<>();
        year_arr = new ArrayList<>();
        sel_usrcd = "";
        sel_desg = "";
        lv_l3_main = (ListView) findViewById(R.id.lv_l3_main);
        txt_l3_notf = (TextView) findViewById(R.id.txt_l3_notf);
        spin_l3_loc = (Spinner) findViewById(R.id.spin_l3_loc);
        spin_l3_year = (Spinner) findViewById(R.id.spin_l3_year);
        chk_auth();
    }

    /**
     * Having no row in verf_dtl with stat_verf 'OK' means no verified session, so the user is sent
     * to the verification screen. Otherwise usrcd and desg are read from the first usr_fdtl row,
     * trimmed and upper-cased. If usr_fdtl is empty, both stay at the empty strings set by
     * start_move.
     */
    public void chk_auth(){
        Cursor auth_chk;

        auth_chk = hma_db.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);
        if (auth_chk.getCount() == 0){
            auth_chk.close();
            startActivity(new Intent(this, HMA_A_Activity.class));
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            finish();
        } else {
            String usrcd, desg;
            Cursor userinfo = hma_db.rawQuery("select * from usr_fdtl;", null);
            int rowCount = userinfo.getCount();
            if (rowCount > 0) {
                userinfo.moveToFirst();
                usrcd = userinfo.getString(userinfo.getColumnIndex("usrcd")).trim().toUpperCase();
                desg = userinfo.getString(userinfo.getColumnIndex("desg")).trim().toUpperCase();
                sel_usrcd = usrcd;
                sel_desg = desg;
            }
            userinfo.close();
        }
    }

    /**
     * Rebuilds both spinners from the distinct LOC and YR values in holiday_list, selects the
     * stored defaults and shows the whole list. It also replaces loc_arr and year_arr, whose sizes
     * decide in onCreate whether spinner listeners are attached.
     */
    public void bind_screen(){

        String LOC, YR;
        Cursor cursor;
        List<Map<String, String>> loc_list = new ArrayList<>();
        loc_arr = new ArrayList<>();
        year_arr = new ArrayList<>();

        cursor = hma_db.rawQuery("SELECT distinct LOC FROM holiday_list", null);
        int rowCount = cursor.getCount();
        if (rowCount > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < rowCount; i++) {
                LOC = cursor.getString(cursor.getColumnIndex("LOC")).trim();
                // Known location codes get a readable label for display only. Unknown codes are
                // shown as they are, and loc_arr always keeps the raw code, because filter queries
                // and default matching compare against the stored LOC values.
                switch (LOC){
                    case "M": LOC = "Mahim"; break;
                    case "T": LOC = "Thane"; break;
                    case "HO": LOC = "Head Office"; break;
                    case "HP": LOC = "Hoshiarpur"; break;
                    case "JP": LOC = "Jaunpur"; break;
                }
                Map<String, String> datum = new HashMap<>();
                datum.put("B", LOC);
                loc_list.add(datum);
                loc_arr.add(cursor.getString(cursor.getColumnIndex("LOC")).trim());
                cursor.moveToNext();
            }
        }
        cursor.close();

        // rowCount here is the count of distinct locations, so a single location hides the spinner
        // instead of offering a choice of one.
        if(rowCount > 1){
            String[] from = {"B"};
            int[] to = {R.id.spin, };
            AD = new CustomAdapter(this, loc_list, R.layout.spinner, from, to);
            spin_l3_loc.setAdapter(AD);
        } else {
            spin_l3_loc.setVisibility(View.GONE);
        }

        List<Map<String, String>> year_list = new ArrayList<>();
        cursor = hma_db.rawQuery("SELECT distinct YR FROM holiday_list", null);
        rowCount = cursor.getCount();
        if (rowCount > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < rowCount; i++) {
                YR = cursor.getString(cursor.getColumnIndex("YR")).trim();
                Map<String, String> datum = new HashMap<>();
                datum.put("B", YR);
                year_list.add(datum);
                year_arr.add(YR);
                cursor.moveToNext();
            }
        }
        cursor.close();

        if(rowCount > 1){
            String[] from = {"B"};
            int[] to = {R.id.spin, };
            AD = new CustomAdapter(this, year_list, R.layout.spinner, from, to);
            spin_l3_year.setAdapter(AD);
        } else {
            spin_l3_year.setVisibility(View.GONE);
        }

        List<Map<String, String>> default_list = new ArrayList<>();
        // The defaults come from holiday_list_default. If that table is empty, def_loc and
        // def_year stay "", and indexOf then returns -1 for them.
        cursor = hma_db.rawQuery("SELECT LOC, YR FROM holiday_list_default", null);
        rowCount = cursor.getCount();
        String def_loc = "", def_year = "";
        if (rowCount > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < rowCount; i++) {
                def_year = cursor.getString(cursor.getColumnIndex("YR")).trim();
                def_loc = cursor.getString(cursor.getColumnIndex("LOC")).trim();
            }
        }
        cursor.close();

        spin_l3_loc.setSelection(loc_arr.indexOf(def_loc));
        spin_l3_year.setSelection(year_arr.indexOf(def_year));

        // The first bind uses an empty filter ("WHERE 1=1" alone), so every row of holiday_list is
        // listed by DT whatever the spinners show.
        bind_list_view("");
    }

    /**
     * st_loc_year must be empty or a chain of " and ..." conditions, because it is appended
     * straight after "WHERE 1=1". Rows are ordered by the stored DT text, while only DT_SHOW,
     * DAY_SHOW and HDAY are displayed, in es_a, es_c and es_d.
     */
    public void bind_list_view(String st_loc_year){
        String DT ,DT_SHOW ,DAY_SHOW ,HDAY ,LOC ,YR;
        Cursor cursor = hma_db.rawQuery("SELECT DT , DT_SHOW , DAY_SHOW , HDAY , LOC , YR FROM holiday_list WHERE 1=1 " + st_loc_year + " order by DT", null);
        List<Map<String, String>> datalist = new ArrayList<>();
        int rowCount = cursor.getCount();
        if (rowCount > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < rowCount; i++) {
                DT = cursor.getString(cursor.getColumnIndex("DT")).trim();
                DT_SHOW = cursor.getString(cursor.getColumnIndex("DT_SHOW")).trim();
                DAY_SHOW = cursor.getString(cursor.getColumnIndex("DAY_SHOW")).trim();
                HDAY = cursor.getString(cursor.getColumnIndex("HDAY")).trim();
                LOC = cursor.getString(cursor.getColumnIndex("LOC")).trim();
                YR = cursor.getString(cursor.getColumnIndex("YR")).trim();

                Map<String, String> datum = new HashMap<>();
                datum.put("A", DT_SHOW);
                datum.put("B", DAY_SHOW);
                datum.put("C", HDAY);
                datalist.add(datum);

                cursor.moveToNext();

            }
        }
        cursor.close();

        String[] from = {"A", "B", "C"};
        int[] to = {R.id.es_a, R.id.es_c, R.id.es_d, };

        AD = new CustomAdapter(this, datalist, R.layout.empsumm, from, to);
        lv_l3_main.setAdapter(AD);
    }

    /**
     * Shows a spinner dialog that cannot be cancelled, resets the progress flags, and starts a
     * plain thread that launches the sync task and then waits on loading_completed. Each wait is a
     * 4-second sleep. If the flag is neither 100 nor 50 after a sleep, the loop ends, and the
     * dialog is dismissed after a further sleep only when the flag is 100 or 50. enter3 and enter4
     * also dismiss it when the task ends.
     */
    public void download(){
        progressBar = new ProgressDialog(HMA_L3_Activity.this, -3);
        progressBar.setCancelable(false);
        progressBar.setMessage("Please Wait!! \nDownloading Master!!");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
        loading_completed = 0;
        progressBarStatus = 0;
        new Thread(new Runnable() {
            public void run() {
                showProgress(true);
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
     * The show argument is ignored. Each call creates and runs a new view_attendance task and
     * keeps it in mAuthTask until onPostExecute clears it.
     */
    public void showProgress(final boolean show) {
        mAuthTask = new view_attendance();
        mAuthTask.execute((Void) null);
    }

    /**
     * Background sync: it waits 4 seconds, then calls the remote procedure only if online. The
     * Boolean result picks enter3 or enter4 on the UI thread.
     */
    public class view_attendance extends AsyncTask<Void, Void, Boolean> {

        Connection CONN;
        boolean doit = false;

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // An interrupted wait counts as a failure and leads to the "ERR" screen, the same
                // as being offline.
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                return false;
            }

            // Offline returns false, which leads to enter4 and the "ERR" screen. An exception in
            // the sync also returns false.
            if (isOnline()) {
                //create connection
                try {
                    return spin_details();
                }
                catch (Exception e){
                    doit = true;
                    return false;
                }
            } else {
                doit = true;
                return false;
            }

        }

        /**
         * The single "?" parameter is bound to sel_usrcd inside QuerySQL2.
         */
        protected Boolean spin_details() {
            String stpcdr = "{CALL HMAPP_SP_HOLIDAYLIST(?)}";
            return QuerySQL2(stpcdr);
        }

        /**
         * Expects the procedure to return, in order, a result set with a START column, then
         * holiday rows, then default LOC/YR rows, then sync time rows. Every row goes first into a
         * t_ staging table, so a failure partway through leaves the live tables as they were. Any
         * exception returns false, which leads to the "ERR" screen.
         */
        public boolean QuerySQL2(String stpcdr){
            String str;

            // Clears the staging tables first, so rows left from an earlier run that failed are
            // not copied later.
            hma_db.execSQL("DELETE FROM t_holiday_list ;");
            hma_db.execSQL("DELETE FROM t_holiday_list_default ;");
            hma_db.execSQL("DELETE FROM t_holiday_list_time ;");

            CallableStatement cst;
            ResultSet rs;
            int rslt_cnt = 0;

            try
            {
                cst = BasicFunction.Conn8().prepareCall(stpcdr);
                cst.setString(1, sel_usrcd);
                cst.execute();
                boolean started = false;
                rs = cst.getResultSet();
                // Skip result sets until the procedure signals START = 'Y'
                while(!started) {
                    // A non-null set is read row by row until START is 'Y'. A set used up without
                    // one is dropped by setting rs to null, so the next pass moves to the
                    // following result.
                    if(rs != null) {
                        try {
                            while(rs.next()) {
                                str = rs.getString("START").trim();
                                try {
                                    started = str.equals("Y");
                                }
                                catch (Exception e) {
                                    rs.close();
                                    cst.close();
                                    return false;
                                }
                                if(started) {
                                    break;
                                }
                            }
                            // Used up without 'Y', so move on to the next set.
                            if(!started) {
                                rs = null;
                            }
                        }
                        catch (Exception e) {
                            rs.close();
                            cst.close();
                            return false;
                        }
                    }
                    else {
                        try {
                            // Standard JDBC end test: getMoreResults false together with an update
                            // count of -1 means no results are left. In that case no 'Y' marker
                            // was found and the sync fails.
                            if (!cst.getMoreResults() && cst.getUpdateCount() == -1) {
                                cst.close();
                                return false;
                            }
                            rs = cst.getResultSet();
                        }
                        catch (Exception e) {
                            rs.close();
                            cst.close();
                            return false;
                        }
                    }
                }

                if(!started){
                    rs.close();
                    cst.close();
                    return false;
                }

                // Moves past the marker set to the holiday rows. A missing set (rs null) is
                // skipped and inserts nothing.
                cst.getMoreResults();
                rs = cst.getResultSet();

                String dt, dt_show, day_show, hday, loc, yr;

                if (rs != null) {
                    try {
                        while (rs.next()) {

                            dt = rs.getString("DT");
                            dt_show = rs.getString("DT_SHOW");
                            day_show = rs.getString("DAY_SHOW");
                            hday = rs.getString("HDAY");
                            loc = rs.getString("LOC");
                            yr = rs.getString("YR");

                            // NULL columns become empty strings, and single quotes are then
                            // removed, because the values are spliced into a quoted INSERT. For
                            // example, a holiday name containing an apostrophe is stored without
                            // it.
                            dt = dt == null ? "" : dt ;
                            dt_show = dt_show == null ? "" : dt_show ;
                            day_show = day_show == null ? "" : day_show ;
                            hday = hday == null ? "" : hday ;
                            loc = loc == null ? "" : loc ;
                            yr = yr == null ? "" : yr ;

                            dt = dt.replace("'", "");
                            dt_show = dt_show.replace("'", "");
                            day_show = day_show.replace("'", "");
                            hday = hday.replace("'", "");
                            loc = loc.replace("'", "");
                            yr = yr.replace("'", "");

                            // The column order must match how t_holiday_list is declared, because
                            // the INSERT names no columns.
                            hma_db.execSQL("INSERT INTO t_holiday_list VALUES('" + dt + "','" + dt_show + "','" + day_show + "','" + hday + "','" + loc + "','" + yr + "');");
                            rslt_cnt++;
                        }
                    } catch (Exception e) {
                        rs.close();
                        cst.close();
                        return false;
                    }
                }
                cst.getMoreResults();
                rs = cst.getResultSet();

                if (rs != null) {
                    try {
                        while (rs.next()) {
                            loc = rs.getString("LOC");
                            yr = rs.getString("YR");

                            loc = loc == null ? "" : loc ;
                            yr = yr == null ? "" : yr ;

                            loc = loc.replace("'", "");
                            yr = yr.replace("'", "");

                            hma_db.execSQL("INSERT INTO t_holiday_list_default VALUES('" + loc + "','" + yr + "');");
                            rslt_cnt++;
                        }
                    } catch (Exception e) {
                        rs.close();
                        cst.close();
                        return false;
                    }
                }

                cst.getMoreResults();
                rs = cst.getResultSet();

                if (rs != null) {
                    try {
                        while (rs.next()) {

                            String time_load = rs.getString("TIME_LOAD");
                            String time_to_show = rs.getString("TIME_TO_SHOW");

                            time_load = time_load == null ? "" : time_load ;
                            time_to_show = time_to_show == null ? "" : time_to_show ;

                            // Unlike the earlier sets, quotes in the time values are doubled, the
                            // SQL escape for a quote inside a string, so the text is kept instead
                            // of having quotes removed.
                            time_load = time_load.replace("'", "''");
                            time_to_show = time_to_show.replace("'", "''");

                            hma_db.execSQL("INSERT INTO t_holiday_list_time values ('" + time_load.trim() + "','" + time_to_show.trim() + "');");

                            rslt_cnt++;
                        }
                    } catch (Exception e) {
                        rs.close();
                        cst.close();
                        return false;
                    }
                }
                // The live tables are replaced only when at least one row of any kind came back.
                // Each is cleared, filled from its staging table, and that staging table is then
                // emptied. With zero rows the old data stays, and the method still returns true.
                if(rslt_cnt > 0) {
                    hma_db.execSQL("DELETE FROM holiday_list ");
                    hma_db.execSQL("INSERT INTO holiday_list (DT , DT_SHOW , DAY_SHOW , HDAY , LOC , YR) SELECT DT , DT_SHOW , DAY_SHOW , HDAY , LOC , YR FROM t_holiday_list");
                    hma_db.execSQL("DELETE FROM t_holiday_list");

                    hma_db.execSQL("DELETE FROM holiday_list_default ");
                    hma_db.execSQL("INSERT INTO holiday_list_default (LOC , YR) SELECT LOC , YR FROM t_holiday_list_default");
                    hma_db.execSQL("DELETE FROM t_holiday_list_default");

                    hma_db.execSQL("DELETE FROM holiday_list_time ");
                    hma_db.execSQL("INSERT INTO holiday_list_time (time_load, time_to_show) SELECT time_load, time_to_show FROM t_holiday_list_time");
                    hma_db.execSQL("DELETE FROM t_holiday_list_time");
                }
                if (rs != null) {
                    rs.close();
                }
                cst.close();

            } catch (Exception e) {
                return false;
            }
            return true;
        }


        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;

            // Both outcomes relaunch this activity with a result extra, so the new onCreate shows
            // either the fresh data or the cached data with an error dialog.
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

    /**
     * Marks loading as done for the watcher thread, closes the dialog, and replaces this screen
     * with a new instance carrying "OK". finish() removes the old instance from the back stack.
     */
    public void enter3() {
        loading_completed = 100;
        progressBar.dismiss();
        Intent intent = new Intent(this, HMA_L3_Activity.class);
        intent.putExtra(extra_message_HMA_L3_01, "OK");
        startActivity(intent); finish();
    }
    /**
     * Same as enter3, but it passes "ERR", so the new instance binds the cached data and shows the
     * failure dialog.
     */
    public void enter4() {
        loading_completed = 100;
        progressBar.dismiss();
        Intent intent = new Intent(this, HMA_L3_Activity.class);
        intent.putExtra(extra_message_HMA_L3_01, "ERR");
        startActivity(intent); finish();
    }

    /**
     * Adds nothing to SimpleAdapter; each use maps keys in the row maps to view ids in the given
     * layout.
     */
    private class CustomAdapter extends SimpleAdapter {

        private CustomAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

    }

}
