/*
 * Shows a profile list read from a local SQLite database and refreshes it from a remote stored
 * procedure. On create it opens the database, sends the user to HMA_A_Activity when no row in
 * verf_dtl is marked 'OK', and loads the user code, designation and password into static fields.
 * The launching intent's extra decides whether to show cached rows, start a download, or show the
 * result of a finished one. A download stages rows in tmp tables, copies them into org_d_box and
 * usr_fdtl when any row arrived, then relaunches this activity with "OK" or "NOT OK" so onCreate
 * redraws from the database.
 */
package belvebex.webapp.humanapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HMA_D_Activity extends Activity {
    /**
     * Detail strings with "Rs." already replaced, rebuilt from scratch on every listdtl_show call.
     */
    ArrayList<String> dtl_arr;
    /**
     * Opened in start_move; the download task reads and writes it from its background thread as
     * well as the UI thread.
     */
    static SQLiteDatabase hma_db;
    AsyncTask<Void, Void, Void> mRegisterTask;
    ListView lv_d_main;
    ListView lv_d_content;

    TextView txt_d_notf;
    SimpleAdapter AD;

    /**
     * Reset to "" in start_move and filled by chk_auth; stays empty when usr_fdtl has no row, and
     * is sent trimmed and upper-cased as the procedure's first parameter.
     */
    static  String sel_usrcd;
    static  String sel_desg;
    /**
     * Filled from usr_dtl by chk_auth and sent as the procedure's second parameter.
     */
    static  String sel_pass;
    ProgressDialog progressBar;
    private int progressBarStatus = 0;
    /**
     * Set to 0 when a download starts and to 100 by enter3 or enter4; the watcher thread in
     * start_download reads it to decide whether to dismiss the spinner.
     */
    private static int loading_completed;
    private static boolean verfication_status;
    private static int vrfd_nmbr_stg1;

    /**
     * Download task currently running, set to null again in onPostExecute.
     */
    private dwn_my_prof mAuthTask = null;

    /**
     * Intent extra key: absent on a normal open, "OK" or "NOT OK" when the activity is relaunched
     * by enter3 or enter4 after a download.
     */
    public static final String extra_message_HMA_D_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_D_01";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hma_d);

        // start_move must follow setContentView because it looks up views; it can finish the
        // activity through chk_auth, and the isFinishing check then stops any further database
        // reads.
        start_move();
        if (isFinishing()) {
            return;
        }

        Intent received_01 = getIntent();
        String message_state = received_01.getStringExtra(extra_message_HMA_D_01);

        // Normal open: an empty my_prof_time means no sync time is stored yet, so a download
        // starts; otherwise the stored time and the cached list are shown.
        if((message_state == null)){

            Cursor CC_1;
            CC_1 = hma_db.rawQuery("SELECT time_load, time_to_show FROM my_prof_time;", null);

            if(CC_1.getCount() < 1){

                txt_d_notf.setText("No data found!!");

                start_download();
            }
            else{
                CC_1.moveToFirst();

                // Only the first row is read; the download clears the table before each insert, so
                // it normally holds one row.
                String my_time_to_sh = CC_1.getString(CC_1.getColumnIndex("time_to_show"));
                my_time_to_sh = my_time_to_sh.trim().toUpperCase();

                txt_d_notf.setText("Data synced at " +  my_time_to_sh);

                show_all();
            }
            CC_1.close();

        }
        else{

            // Relaunch after a successful download; the list is redrawn only when a sync time
            // exists.
            if(message_state.equals("OK")){

                Cursor CC_1;
                CC_1 = hma_db.rawQuery("SELECT time_to_show FROM my_prof_time;", null);

                if(CC_1.getCount() > 0){

                    CC_1.moveToFirst();

                    String my_time_to_sh = CC_1.getString(CC_1.getColumnIndex("time_to_show"));
                    my_time_to_sh = my_time_to_sh.trim().toUpperCase();

                    txt_d_notf.setText("Data synced at " +  my_time_to_sh);

                    show_all();
                }
                CC_1.close();

            }
            else if(message_state.equals("NOT OK")){

                // Relaunch after a failed download; earlier cached rows are still shown when a
                // sync time exists, so old data stays visible under the warning. Any other extra
                // value leaves the screen empty.
                txt_d_notf.setText("Check your Internet Connection and refresh!");

                Cursor CC_1;
                CC_1 = hma_db.rawQuery("SELECT time_to_show FROM my_prof_time;", null);

                if(CC_1.getCount() > 0){

                    show_all();

                }
                CC_1.close();
            }
        }

        getActionBar().setTitle("My Profile");

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onBackPressed() {

        // Back always opens HMA_C_Activity and finishes this one instead of returning to the
        // previous screen.
        go_home();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hma__d_, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action bar home button behaves exactly like back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.action_d_refresh) {
            refresh_data();
            return true;
        }
        // Every other menu item is also reported as handled.
        return true;
    }

    /**
     * True while a network is connected or still connecting; a null active network means offline.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Opens HMA_A_Activity with the slide animation and finishes this screen.
     */
    public void err(){

        Intent intent = new Intent(HMA_D_Activity.this, HMA_A_Activity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        HMA_D_Activity.this.finish();
    }

    public void go_home(){

        Intent intent = new Intent(HMA_D_Activity.this, HMA_C_Activity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        HMA_D_Activity.this.finish();
    }

    protected  void start_move(){

        // Opens the local database named HMA_1_0 in private mode, creating it if absent.
        hma_db = openOrCreateDatabase("HMA_1_0", Context.MODE_PRIVATE, null);

        dtl_arr = new ArrayList<String>();
        sel_usrcd = "";
        sel_desg = "";
        sel_pass = "";
        txt_d_notf = (TextView) findViewById(R.id.txt_d_notf);
        txt_d_notf.setText("");

        lv_d_main = (ListView) findViewById(R.id.lv_d_main);
        lv_d_content = (ListView) findViewById(R.id.lv_d_content);

        // This offline message can be replaced later in onCreate by the sync time or another
        // notice.
        if(!isOnline()){
            txt_d_notf.setText("Check your Internet Connection and refresh!");
        }

        chk_auth();
    }

    public void chk_auth(){

        Cursor CC_1;
        CC_1 = hma_db.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);

        int no_of_rows = CC_1.getCount();

        // No verified row: go to HMA_A_Activity and finish; onCreate sees isFinishing and returns.
        if(no_of_rows == 0){

            Intent intent = new Intent(HMA_D_Activity.this, HMA_A_Activity.class);
            startActivity(intent);

            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            HMA_D_Activity.this.finish();

        }
        else{

            Cursor cursor1;
            String my_usrcd;
            String my_desg;

            cursor1 = hma_db.rawQuery("select * from usr_fdtl;", null);
            // Only the first usr_fdtl row is used, trimmed and upper-cased before being stored in
            // the static fields.
            if (cursor1.getCount() > 0) {

                cursor1.moveToFirst();
                my_usrcd = cursor1.getString(cursor1.getColumnIndex("usrcd"));
                my_usrcd = my_usrcd.trim().toUpperCase();

                my_desg = cursor1.getString(cursor1.getColumnIndex("desg"));
                my_desg = my_desg.trim().toUpperCase();

                sel_usrcd = my_usrcd;
                sel_desg = my_desg;
            }
            cursor1.close();

            Cursor cursor2;
            String my_pass;

            cursor2 = hma_db.rawQuery("select * from usr_dtl;", null);
            if (cursor2.getCount() > 0) {

                cursor2.moveToFirst();
                my_pass = cursor2.getString(cursor2.getColumnIndex("passwrd"));
                // The password is also upper-cased, so the procedure always receives it in upper
                // case.
                my_pass = my_pass.trim().toUpperCase();

                sel_pass = my_pass;
            }
            cursor2.close();

        }
    }

    public void refresh_data(){

        start_download();

    }

    /**
     * The header list is hidden and only the detail list is filled.
     */
    public void show_all(){

        listhdr_show();
        listdtl_show();

    }

    public void listhdr_show(){

        lv_d_main.setVisibility(View.INVISIBLE);

    }

    public void listdtl_show(){

        // Rows are read in sl_no order from org_d_box, the table the download refills.
        dtl_arr = new ArrayList<String>();
        List<Map<String, String>> listData = new ArrayList();

        String my_hdr;
        String my_dtl;
        String my_curr;

        Cursor cursor;
        String qry = "SELECT sl_no, hdr, dtl FROM org_d_box order by sl_no;";
        cursor = hma_db.rawQuery(qry, null);
        int no_of_rows = cursor.getCount();

        if(no_of_rows > 0){
            lv_d_content.setVisibility(View.VISIBLE);

            cursor.moveToFirst();
            for (int i=0;i< no_of_rows;i++){

                my_hdr = cursor.getString(cursor.getColumnIndex("hdr"));
                // Stored "<br/>" markers become line breaks so each list row can span several
                // lines.
                my_hdr = my_hdr.replace("<br/>", "\n");

                my_dtl = cursor.getString(cursor.getColumnIndex("dtl"));
                my_dtl = my_dtl.replace("<br/>", "\n");

                Map<String, String> datum = new HashMap();

                datum.put("A", my_hdr + " ");

                // Example: a detail of "Rs.500<br/>Paid" becomes "₹ 500\nPaid" after both
                // replacements.
                my_curr = my_dtl.replace("Rs.", "₹ ");

                dtl_arr.add(my_curr);

                datum.put("B", my_curr);

                // Key C is stored but not bound, since only A and B are mapped to the row layout's
                // two views.
                datum.put("C", "");

                listData.add(datum);

                cursor.moveToNext();
            }

            String[] fields = new String[] { "A", "B" };

            AD = new SimpleAdapter(this, listData, R.layout.lv_sec_1, fields, new int[] {R.id.lv_sec_1_a, R.id.lv_sec_1_b});

            lv_d_content.setAdapter(AD);

        }
        else{
            // With no rows the content list is hidden rather than left showing an old adapter.
            lv_d_content.setVisibility(View.INVISIBLE);
        }
        cursor.close();

    }

    public void start_download(){

        // Spinner cannot be dismissed by the user; it closes only through enter3, enter4 or the
        // watcher thread below.
        progressBar = new ProgressDialog(this, -3);
        progressBar.setCancelable(false);
        progressBar.setMessage("Please Wait!! \nLoading Details!!");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();

        loading_completed = 0;
        progressBarStatus = 0;

        new Thread(new Runnable() {
            public void run() {

                // The download task is started from inside this worker thread.
                showProgress1(true);

                // Waits 4 seconds, then loops again only while the flag equals 50; any other value
                // ends the wait after the first sleep.
                while (loading_completed != 100) {
                    try {

                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if(loading_completed == 50){
                        continue;
                    }
                    break;
                }

                // Example: a task finishing in 3 seconds has set the flag to 100 by the 4-second
                // check, so the spinner is dismissed again about 6 seconds after the start. If the
                // task is still running at 4 seconds the flag is 0 and dismissal is left to enter3
                // or enter4.
                if(loading_completed == 100){

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progressBar.dismiss();
                }

                if(loading_completed == 50){

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progressBar.dismiss();
                }

            }
        }).start();
    }

    public void showProgress1(final boolean show) {

        // A new task is created on each call; the show argument is not read.
        mAuthTask = new dwn_my_prof();
        mAuthTask.execute((Void) null);

    }

    public class dwn_my_prof extends AsyncTask<Void, Void, Boolean> {

        Connection CONN;
        boolean doit = false;

        @Override
        protected Boolean doInBackground(Void... params) {

            try {

                // Pauses 2 seconds before checking the network; an interruption counts as a failed
                // download.
                Thread.sleep(2000);
            }
            catch (InterruptedException e) {

                return false;
            }

            // Offline or any thrown exception returns false, which leads to enter4 and a "NOT OK"
            // relaunch.
            if(isOnline()) {

                try {

                    return my_prof_dwn();
                }
                catch (Exception ex) {

                    doit = true;
                    return false;
                }
            }
            else{
                doit = true;
                return false;
            }

        }

        protected Boolean my_prof_dwn() {

            // Calls the stored procedure with two parameters, the user code and the password.
            return QuerySQL1("{call HMAPP_SP_MYPROFILE_A_1(?,?)}");

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;

            // Both outcomes relaunch this activity; only the intent extra differs.
            if (success) {

                enter3();
            } else {

                enter4();
            }

        }

        @Override
        protected void onCancelled() {

            // A cancelled task is treated like a failed download.
            enter4();
        }

        public boolean QuerySQL1(String sql_qry) {

            // Staging tables are emptied first so rows left from an earlier failed run are never
            // copied into the main tables.
            hma_db.execSQL("DELETE FROM tmp_usr_fdtl;");
            hma_db.execSQL("DELETE FROM tmp_d_box;");
            try {

                CallableStatement stmt = null;
                stmt = BasicFunction.Conn8().prepareCall(sql_qry);

                // Parameters are sent trimmed and upper-cased, matching how chk_auth stored them.
                stmt.setString(1, sel_usrcd.trim().toUpperCase());
                stmt.setString(2, sel_pass.trim().toUpperCase());

                int cntr;
                cntr = 0;

                stmt.execute();

                ResultSet rs = stmt.getResultSet();
                if (rs != null) {
                    while (rs.next()) {
                        try {

                            // The first result set must have BEANS equal to "YES" in every row;
                            // otherwise a connection message is stored in dwn_dtl and the download
                            // fails. A missing column or null value throws and also fails.
                            String LOGI = rs.getString("BEANS").trim();
                            if (!LOGI.equals("YES")) {

                                hma_db.execSQL("DELETE FROM dwn_dtl;");
                                hma_db.execSQL("INSERT INTO dwn_dtl SELECT 'Y', 'Check your Internet Connection and refresh!';");

                                rs.close();
                                stmt.close();
                                return false;
                            }
                        } catch (Exception e) {
                            rs.close();
                            stmt.close();
                            return false;
                        }
                    }
                    rs.close();
                }

                try {

                    // Moves to the second result set, which carries the HMA check.
                    stmt.getMoreResults();
                    rs = stmt.getResultSet();
                } catch (Exception e) {
                    return false;
                }

                if (rs != null) {
                    while (rs.next()) {

                        try {

                            // A value other than "YES" clears verf_dtl, so the next chk_auth sends
                            // the user back to HMA_A_Activity, and "Login Failed" is stored in
                            // dwn_dtl.
                            String LOGI = rs.getString("HMA").trim();
                            if (!LOGI.equals("YES")) {

                                hma_db.execSQL("DELETE FROM dwn_dtl;");
                                hma_db.execSQL("DELETE FROM verf_dtl;");
                                hma_db.execSQL("INSERT INTO dwn_dtl SELECT 'Y', 'Login Failed';");

                                rs.close();
                                stmt.close();
                                return false;
                            }
                        } catch (Exception e) {
                            rs.close();
                            stmt.close();
                            return false;
                        }
                    }
                    rs.close();
                }


                // skip result sets until one carrying the START column is reached; fail when no
                // result is left
                while (true) {
                    if (!stmt.getMoreResults() && stmt.getUpdateCount() == -1) {
                        stmt.close();
                        return false;
                    }
                    rs = stmt.getResultSet();

                    if (rs != null) {
                        // The first row is read so getString can find START; an empty set makes
                        // getString throw, which is caught and the scan goes on.
                        rs.next();
                        try {
                            rs.getString("START").trim();
                            break;
                        } catch (Exception e) {
                            // not the START set, keep looking
                        }
                    }
                }

                // The set right after the START set holds the list rows for tmp_d_box.
                stmt.getMoreResults();
                rs = stmt.getResultSet();
                if (rs != null) {
                    try {
                        while (rs.next()) {

                            String sl_no = rs.getString("SL_NO");
                            String hdr = rs.getString("HDR");
                            String dtl = rs.getString("DTL");

                            // Null columns become empty strings so trim and replace cannot fail on
                            // them.
                            if(sl_no == null){
                                sl_no = "";
                            }
                            if(hdr == null){
                                hdr = "";
                            }
                            if(dtl == null){
                                dtl = "";
                            }


                            // Single quotes are doubled to stay inside the single-quoted SQLite
                            // literal, for example O'Neil is written as 'O''Neil'.
                            sl_no = sl_no.replace("'","''");
                            hdr = hdr.replace("'","''");
                            dtl = dtl.replace("'","''");

                            // Values are inserted by position, so the column order of tmp_d_box
                            // must be sl_no, hdr, dtl.
                            hma_db.execSQL("INSERT INTO tmp_d_box values (" + "'" + sl_no.trim() + "'" + "," + "'" + hdr.trim() + "'" + "," + "'" + dtl.trim() + "'" + ");");

                            cntr = cntr + 1;
                        }
                    } catch (Exception e) {
                        rs.close();
                        stmt.close();
                        return false;
                    }
                    rs.close();
                }

                // The next set holds the user details; its ten values are inserted by position
                // into tmp_usr_fdtl, and the copy below maps them onto usr_fdtl's usrcd, usrname
                // and warea columns.
                stmt.getMoreResults();
                rs = stmt.getResultSet();
                if (rs != null) {
                    try {
                        while (rs.next()) {

                            String emp_typ = rs.getString("EMP_TYP");
                            String usr_typ = rs.getString("USR_TYP");
                            String userid = rs.getString("USERID");
                            String username = rs.getString("USERNAME");
                            String desg = rs.getString("DESG");
                            String sal_desg = rs.getString("SAL_DESG");
                            String workarea = rs.getString("WORKAREA");
                            String hq_tncode = rs.getString("HQ_TNCODE");
                            String hq_tnname = rs.getString("HQ_TNNAME");
                            String mob = rs.getString("MOB");

                            if(emp_typ == null){
                                emp_typ = "";
                            }
                            if(usr_typ == null){
                                usr_typ = "";
                            }
                            if(userid == null){
                                userid = "";
                            }
                            if(username == null){
                                username = "";
                            }
                            if(desg == null){
                                desg = "";
                            }
                            if(sal_desg == null){
                                sal_desg = "";
                            }
                            if(workarea == null){
                                workarea = "";
                            }
                            if(hq_tncode == null){
                                hq_tncode = "";
                            }
                            if(hq_tnname == null){
                                hq_tnname = "";
                            }
                            if(mob == null){
                                mob = "";
                            }


                            emp_typ = emp_typ.replace("'","''");
                            usr_typ = usr_typ.replace("'","''");
                            userid = userid.replace("'","''");
                            username = username.replace("'","''");
                            desg = desg.replace("'","''");
                            sal_desg = sal_desg.replace("'","''");
                            workarea = workarea.replace("'","''");
                            hq_tncode = hq_tncode.replace("'","''");
                            hq_tnname = hq_tnname.replace("'","''");
                            mob = mob.replace("'","''");

                            hma_db.execSQL("INSERT INTO tmp_usr_fdtl values (" + "'" + emp_typ.trim() + "'" + "," + "'" + usr_typ.trim() + "'" + "," + "'" + userid.trim() + "'" + ","  + "'" + username.trim() + "'" + "," + "'" + desg.trim() + "'" + "," + "'" + sal_desg.trim() + "'" + "," + "'" + workarea.trim() + "'" + "," + "'" + hq_tncode.trim() + "'" + "," + "'" + hq_tnname.trim() + "'" + ","  + "'" + mob.trim() + "'" + ");");

                            cntr = cntr + 1;
                        }
                    } catch (Exception e) {
                        rs.close();
                        stmt.close();
                        return false;
                    }
                    rs.close();
                }

                // The last set holds the sync time shown in the notice text.
                stmt.getMoreResults();
                rs = stmt.getResultSet();
                if (rs != null) {
                    try {
                        while (rs.next()) {

                            String time_load = rs.getString("TIME_LOAD");
                            String time_to_show = rs.getString("TIME_TO_SHOW");

                            if(time_load == null){
                                time_load = "";
                            }
                            if(time_to_show == null){
                                time_to_show = "";
                            }

                            time_load = time_load.replace("'","''");
                            time_to_show = time_to_show.replace("'","''");

                            // The table is cleared before each insert, so only the last row of
                            // this set is kept.
                            hma_db.execSQL("DELETE FROM my_prof_time;");

                            hma_db.execSQL("INSERT INTO my_prof_time values (" + "'" + time_load.trim() + "'" + "," + "'" + time_to_show.trim() + "'" + ");");

                            cntr = cntr + 1;
                        }
                    } catch (Exception e) {
                        rs.close();
                        stmt.close();
                        return false;
                    }
                }

                // cntr counts rows from the list, user and time sets together; with zero rows the
                // main tables stay untouched. Example: 3 list rows, 0 user rows and 1 time row
                // give 4, so usr_fdtl is emptied and refilled with no rows.
                if (cntr > 0) {

                    // Main tables are replaced wholesale from the staging tables, then the staging
                    // tables are emptied again.
                    hma_db.execSQL("delete from org_d_box ;");
                    hma_db.execSQL("DELETE FROM usr_fdtl;");

                    hma_db.execSQL("INSERT INTO org_d_box   (sl_no, hdr, dtl) select sl_no, hdr, dtl from tmp_d_box ;");
                    hma_db.execSQL("INSERT INTO usr_fdtl (emp_typ, usr_typ, usrcd, usrname, desg, sal_desg, warea, hq_tncode, hq_tnname, mob) select emp_typ, usr_typ, usrcd, usrname, desg, sal_desg, warea, hq_tncode, hq_tnname, mob from tmp_usr_fdtl ;");

                    hma_db.execSQL("DELETE FROM tmp_usr_fdtl;");
                    hma_db.execSQL("delete from tmp_d_box ;");

                    rs.close();
                    stmt.close();
                    return true;
                } else {

                    rs.close();
                    stmt.close();
                    return false;
                }

            } catch (Exception e) {
                // Any other exception, including a failure to obtain the connection, reports the
                // download as failed.
                return false;
            }
        }
    }

    /**
     * Setting the flag to 100 lets the watcher thread finish; the activity then relaunches itself
     * with "OK" so onCreate shows the new sync time and list.
     */
    public void enter3(){

        loading_completed = 100;

        progressBar.dismiss();

        Intent intent = new Intent(HMA_D_Activity.this, HMA_D_Activity.class);
        intent.putExtra(extra_message_HMA_D_01, "OK");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        HMA_D_Activity.this.finish();

    }

    /**
     * Same as enter3 but relaunches with "NOT OK"; it is used for a false result and for a
     * cancelled task.
     */
    public void enter4(){

        loading_completed = 100;

        progressBar.dismiss();

        Intent intent = new Intent(HMA_D_Activity.this, HMA_D_Activity.class);
        intent.putExtra(extra_message_HMA_D_01, "NOT OK");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        HMA_D_Activity.this.finish();

    }


}
