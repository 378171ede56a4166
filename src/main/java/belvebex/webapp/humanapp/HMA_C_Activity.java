/*
 * Runs the home screen. It opens the local SQLite store and sends the user back to HMA_A_Activity
 * when no verified row exists. It then fills the header from app_dtl and usr_fdtl, builds a menu
 * grid filtered by the stored user type, and shows up to two punch rows from view_attn_3. Punches
 * are refreshed by a background task that calls a remote stored procedure for the stored user
 * code, copies the rows through t_view_attn_3, then restarts this activity with an OK or ERR extra
 * that decides what onCreate shows. The static database handle and sel_ fields are shared by these
 * steps, so start_move must run before the binding and download calls.
 */
package belvebex.webapp.humanapp;

import android.app.Activity;
import android.app.ActivityManager;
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HMA_C_Activity extends Activity{

    /**
     * Intent extra key read in onCreate: enter3 puts "OK", enter4 puts "ERR", and a launch without
     * it is treated as an empty string that checks the stored punches.
     */
    public static final String extra_message_HMA_C_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_C_01";

    /**
     * Adapter for the menu grid, replaced by each bind_menu call.
     */
    CustomAdapter menuAdapter;

    //----------------------------------------------------------------------------------------------------------------------------------------//

    TextView txt_c_vrsn
            , txt_c_username
            , txt_c_desg
            , txt_c_loc
            , txt_c_date1
            , txt_c_date2
            , txt_c_punch1
            , txt_c_punch2
    ;

    /**
     * Container of the two punch rows, hidden by bind_punches when view_attn_3 is empty.
     */
    LinearLayout ll_c_punches;
    GridView gv_c_content;

    //----------------------------------------------------------------------------------------------------------------------------------------//

    static SQLiteDatabase hma_db;
    /**
     * menu_arr holds menu ids in grid order, so index i is the id shown in grid cell i; go_gv_dtl
     * relies on this alignment.
     */
    ArrayList<String>
            slno_arr = null
            , menu_arr = null
    ;

    /**
     * Values from the first usr_fdtl row, set by bind_screen: sel_usr_typ filters the menu and
     * sel_usrcd is the parameter of the remote procedure. Being static they outlive this instance,
     * which is why start_move resets them to empty.
     */
    static String
            sel_usrcd = ""
            , sel_desg = ""
            , sel_usr_typ = ""
    ;

    ProgressDialog progressBar;
    private int progressBarStatus = 0;
    /**
     * Static marker of the download: download sets 0, and enter3 or enter4 set 100 when the task
     * ends; the waiting thread in download reads it.
     */
    private static int loading_completed = 0;
    /**
     * Current download task, created by showProgress and cleared in onPostExecute.
     */
    private view_attendance mAuthTask = null;
    private int day , month , year;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hma_c);
        // Opens the database, binds the header and may finish the activity when no verified row
        // exists; the isFinishing check then stops onCreate before any further query or service
        // change.
        start_move();
        if (isFinishing()) {
            return;
        }

        // Each call starts or stops its service to match whether service_required holds a row for
        // it.
        startServiceForLeave();
        startServiceForMyAttendance();

        // Must follow start_move, because the menu filter uses sel_usr_typ set there by
        // bind_screen.
        bind_menu();

        String extra_message = getIntent().getStringExtra(extra_message_HMA_C_01);
        // A missing extra becomes the empty string so the switch can match it, since switching on
        // a null String throws.
        extra_message = extra_message == null ? "" : extra_message;

        switch (extra_message){

            // ERR comes from enter4 after a failed download: the stored punches are still shown,
            // followed by an alert.
            case "ERR" : {
                bind_punches();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Failed to download Punches. \nPlease check connection and try again.");
                builder.setCancelable(true);
                builder.setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog d = builder.create();
                d.show();
            }
            break;

            // OK comes from enter3 after a download attempt that succeeded.
            case "OK" : {
                bind_punches();
            }
            break;

            // A plain launch downloads only when view_attn_3 has no rows; otherwise it shows what
            // is stored without contacting the server.
            case "" : {
                String query = "SELECT SL FROM view_attn_3 ;";
                Cursor csr = hma_db.rawQuery(query,null);
                int length = csr.getCount();
                if(length < 1){
                    download();
                }else{
                    csr.moveToFirst();
                    bind_punches();
                }
                csr.close();
            }
            break;

            // Any other extra value binds no punches and leaves the punch area as the layout
            // defines it.
            default :

            break;
        }

        // A grid position maps to the same menu_arr index, because bind_menu fills both in one
        // loop.
        gv_c_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                go_gv_dtl(position);
            }
        });

        // Keep the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    //----------------------------------------------------------------------------------------------------------------------------------------//

    @Override
    public void onBackPressed() {
        finish();
    }

    //----------------------------------------------------------------------------------------------------------------------------------------//

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.hma__c_, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes the screen through onBackPressed; the refresh item starts a new download,
        // which later restarts this activity.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        else if (id == R.id.action_d1_refresh) {
            download();
        }

        // Every item is reported as handled, including ones not matched above.
        return true;
    }

    //----------------------------------------------------------------------------------------------------------------------------------------//

    public void startServiceForLeave(){
        // The service is started only when required and not running, and stopped only when not
        // required and running, so each onCreate changes it only when its state disagrees with the
        // table.
        if(leave_service_required()){
            if(!isServiceForLeaveRunning()){
                startService(new Intent(this, ServiceForLeave.class));
            }
        }else {
            if(isServiceForLeaveRunning()){
                stopService(new Intent(this, ServiceForLeave.class));
            }
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------------------//

    public void startServiceForMyAttendance(){
        // Same rule as startServiceForLeave, applied to ServiceForMyAttendance and its own
        // service_required row.
        if(my_attendance_service_required()){
            if(!isServiceForMyAttendanceRunning()){
                startService(new Intent(this, ServiceForMyAttendance.class));
            }
        }else {
            if(isServiceForMyAttendanceRunning()){
                stopService(new Intent(this, ServiceForMyAttendance.class));
            }
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------------------//

    public boolean leave_service_required(){
        // Any row naming the service counts as required; the cursor is closed on both paths before
        // returning.
        String query = "select * from service_required where service_name = 'ServiceForLeave';"
        ;
        Cursor csr = hma_db.rawQuery(query,null);
        int length = csr.getCount();
        if(length > 0){
            csr.close();
            return true;
        }else {
            csr.close();
            return false;
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------------------//

    public boolean my_attendance_service_required(){
        String query = "select * from service_required where service_name = 'ServiceForMyAttendance';"
                ;
        Cursor csr = hma_db.rawQuery(query,null);
        int length = csr.getCount();
        if(length > 0){
            csr.close();
            return true;
        }else {
            csr.close();
            return false;
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------------------//

    private boolean isServiceForLeaveRunning() {
        // Compares the service class name with each running service that ActivityManager reports;
        // the first match returns true.
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ServiceForLeave.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    //----------------------------------------------------------------------------------------------------------------------------------------//

    private boolean isServiceForMyAttendanceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ServiceForMyAttendance.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    //----------------------------------------------------------------------------------------------------------------------------------------//

    public boolean isOnline() {
        // A null NetworkInfo means no active network; a network still connecting counts as online,
        // so the download is still attempted.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    //----------------------------------------------------------------------------------------------------------------------------------------//

    public void err(){
        // Returns to HMA_A_Activity with the upward slide animation and closes this screen, the
        // same path chk_auth takes.
        Intent myIntent;
        myIntent = new Intent(HMA_C_Activity.this, HMA_A_Activity.class);
        HMA_C_Activity.this.startActivity(myIntent);

        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        finish();
    }

    //----------------------------------------------------------------------------------------------------------------------------------------//

    protected void start_move() {

        // The same database name and private mode are used on every start, so each start_move
        // reopens the one local store and replaces the static handle.
        hma_db = openOrCreateDatabase("HMA_1_0", MODE_PRIVATE, null);

        txt_c_vrsn = (TextView)findViewById(R.id.txt_c_vrsn);
        txt_c_username = (TextView)findViewById(R.id.txt_c_username);
        txt_c_desg = (TextView)findViewById(R.id.txt_c_desg);
        txt_c_loc = (TextView)findViewById(R.id.txt_c_loc);
        txt_c_date1 = (TextView)findViewById(R.id.txt_c_date1);
        txt_c_date2 = (TextView)findViewById(R.id.txt_c_date2);
        txt_c_punch1 = (TextView)findViewById(R.id.txt_c_punch1);
        txt_c_punch2 = (TextView)findViewById(R.id.txt_c_punch2);
        ll_c_punches = (LinearLayout)findViewById(R.id.ll_c_punches);

        gv_c_content = (GridView)findViewById(R.id.gv_c_content);

        // Header fields are cleared so they stay empty when app_dtl or usr_fdtl has no row.
        txt_c_vrsn.setText("");
        txt_c_username.setText("");
        txt_c_desg.setText("");
        txt_c_loc.setText("");

        slno_arr = new ArrayList<>();
        menu_arr = new ArrayList<>();

        // Reset before bind_screen so a previous user's values do not stay in these statics when
        // usr_fdtl is empty.
        sel_usrcd = "";
        sel_desg = "";
        sel_usr_typ = "";

        // When no verified row exists this starts HMA_A_Activity and finishes; the rest of
        // start_move still runs, and onCreate then stops.
        chk_auth();
        // Fills the header and the sel_ fields that bind_menu and the download read next.
        bind_screen();

    }

    //----------------------------------------------------------------------------------------------------------------------------------------//

    public void chk_auth() {

        // Any row with stat_verf = 'OK' passes; an empty result sends the user to HMA_A_Activity.
        String query = "SELECT * FROM verf_dtl WHERE stat_verf = 'OK';";
        Cursor csr = hma_db.rawQuery(query,null);
        int length = csr.getCount();
        if(length == 0){
            Intent myIntent;
            myIntent = new Intent(HMA_C_Activity.this, HMA_A_Activity.class);
            HMA_C_Activity.this.startActivity(myIntent);

            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            finish();
        }

    }

    //----------------------------------------------------------------------------------------------------------------------------------------//

    public void bind_punches() {

        String attn_dt = "" , day = "" , punch_tm = "";
        ll_c_punches.setVisibility(View.VISIBLE);
        // SL is cast to INT so rows sort numerically, for example 10 after 2 rather than before it
        // as text.
        String query = "SELECT SL , ATTN_DT , DY , TM_LIST from view_attn_3 order by cast(SL as INT) ";
        Cursor csr = hma_db.rawQuery(query,null);
        int length = csr.getCount();
        // Only the first two rows are shown; any further rows are ignored.
        if(length > 0)
        {
            // 1st Row
            csr.moveToFirst();
            attn_dt =csr.getString(csr.getColumnIndex("ATTN_DT")).trim();
            day = csr.getString(csr.getColumnIndex("DY")).trim();
            punch_tm = csr.getString(csr.getColumnIndex("TM_LIST")).trim();

            // Each label reads as the date followed by the day in brackets, for example DY 'MON'
            // gives '<date> (MON)'.
            attn_dt += " (" + day + ")";

            txt_c_date1.setText(attn_dt);
            txt_c_punch1.setText(punch_tm);

            // 2nd Row
            if (csr.moveToNext()) {

            // Reached only when a second row exists; with one row the second date and punch views
            // keep their current text.
            attn_dt =csr.getString(csr.getColumnIndex("ATTN_DT")).trim();
            day = csr.getString(csr.getColumnIndex("DY")).trim();
            punch_tm = csr.getString(csr.getColumnIndex("TM_LIST")).trim();

            attn_dt += " (" + day + ")";

            txt_c_date2.setText(attn_dt);
            txt_c_punch2.setText(punch_tm);
            }
        }
        else
        {
            // With no stored punches the whole punch area is hidden.
            ll_c_punches.setVisibility(View.GONE);
        }
        csr.close();

    }

    //----------------------------------------------------------------------------------------------------------------------------------------//

    public void bind_screen() {

        // Only the first app_dtl row is read, and its version is upper-cased for display.
        String query = "select * from app_dtl;";
        Cursor csr = hma_db.rawQuery(query,null);
        int length = csr.getCount();
        if(length > 0) {
            csr.moveToFirst();

            String curr_vrsn = csr.getString(csr.getColumnIndex("curr_vrsn")).trim().toUpperCase();
            txt_c_vrsn.setText("Version: " + curr_vrsn);
        }
        csr.close();

        // Only the first usr_fdtl row is used; code, designation and type are trimmed and
        // upper-cased, while name and work area keep their case.
        query = "select * from usr_fdtl;";
        csr = hma_db.rawQuery(query,null);
        length = csr.getCount();
        if(length > 0) {
            csr.moveToFirst();

            String usrcd = csr.getString(csr.getColumnIndex("usrcd")).trim().toUpperCase();
            String usrname = csr.getString(csr.getColumnIndex("usrname")).trim();
            String sal_desg = csr.getString(csr.getColumnIndex("sal_desg")).trim().toUpperCase();
            String warea = csr.getString(csr.getColumnIndex("warea")).trim();
            String desg = csr.getString(csr.getColumnIndex("desg")).trim().toUpperCase();
            String usr_typ = csr.getString(csr.getColumnIndex("usr_typ")).trim().toUpperCase();


            // These statics feed the menu filter in bind_menu and the procedure parameter in
            // QuerySQL2.
            sel_usrcd = usrcd;
            sel_desg = desg;
            sel_usr_typ = usr_typ;

            txt_c_username.setText(usrname);
            txt_c_desg.setText(sal_desg);
            txt_c_loc.setText(warea);

        }
        csr.close();

    }

    //----------------------------------------------------------------------------------------------------------------------------------------//

    public void bind_menu() {

        int length = 0;
        List<Map<String, String>> data = new ArrayList<>();
        menu_arr = new ArrayList<>();
        // order_by is cast to INT so menu items sort numerically.
        String query = "select menu_id, menu_name, activity, usr_typ, order_by from menu where usr_typ like ? " +
                "order by cast(order_by as INT) " +
                ";"
        ;
        // The pattern wraps the type in %, so it matches any usr_typ containing it: type A matches
        // both 'A' and 'A,B', and an empty type gives '%%', which matches every non-null usr_typ.
        Cursor csr = hma_db.rawQuery(query, new String[]{"%" + sel_usr_typ + "%"});
        length = csr.getCount();
        if(length > 0) {
            csr.moveToFirst();
            // Loops for the count from getCount and advances with moveToNext each time, keeping
            // menu_arr and data in the same order.
            for(int i=0; i < length; i++) {

                String menu_id = csr.getString(csr.getColumnIndex("menu_id")).trim();
                String menu_name = csr.getString(csr.getColumnIndex("menu_name")).trim();

                Map<String, String> datum = new HashMap<>();
                // Key A is the only value bound, to R.id.gv_sec_1_a in the gv_sec_1 cell layout.
                datum.put("A", menu_name);

                menu_arr.add(menu_id);
                data.add(datum);

                csr.moveToNext();
            }
        }
        csr.close();

        String[] from = {"A"};
        int[] to = {R.id.gv_sec_1_a};

        menuAdapter = new CustomAdapter(this, data, R.layout.gv_sec_1, from, to);
        gv_c_content.setAdapter(menuAdapter);

    }

    //----------------------------------------------------------------------------------------------------------------------------------------//

    public class CustomAdapter extends SimpleAdapter {
        /**
         * Passes everything through to SimpleAdapter; only getView adds padding and colour.
         */
        public CustomAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // SimpleAdapter inflates or reuses the cell and fills it from key A before padding and
            // colour are applied.
            View view = super.getView(position, convertView, parent);
            // You can also get whole view not just textView by view.findViewById() etc.
            view.setPadding(10,10,10,10);

            // Colours cycle with a period of five over positions 0 to 14. Positions from 15 on are
            // set transparent, so a recycled view does not keep an old colour.
            if (position == 0 || position == 5 || position == 10) {
                view.setBackgroundColor(Color.parseColor("#66191100"));
            }
            else if (position == 1 || position == 6 || position == 11) {
                view.setBackgroundColor(Color.parseColor("#66193300"));
            }
            else if (position == 2 || position == 7 || position == 12) {
                view.setBackgroundColor(Color.parseColor("#661f3100"));
            }
            else if (position == 3 || position == 8 || position == 13) {
                view.setBackgroundColor(Color.parseColor("#66195500"));
            }
            else if (position == 4 || position == 9 || position == 14) {
                view.setBackgroundColor(Color.parseColor("#66197700"));
            }
            else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }

            return view;
        }
    }

//----------------------------------------------------------------------------------------------------------------------------------------//

    public void go_gv_dtl(int position) {

        // The position must be a valid menu_arr index, which holds while the adapter data and
        // menu_arr come from the same bind_menu call.
        String menu_id = menu_arr.get(position);
        // Deleting before inserting leaves sel_menu_id with one row holding the chosen id, and it
        // is written even when no screen opens below.
        hma_db.execSQL("DELETE FROM sel_menu_id");
        hma_db.execSQL("INSERT INTO sel_menu_id VALUES (?);", new Object[]{menu_id});
        // When no menu row has this id, activity stays empty and the switch returns without
        // leaving this screen.
        String query = "select menu_id, menu_name, activity, usr_typ, order_by from menu where menu_id = ?;";
        String activity = "" ;
        Cursor csr = hma_db.rawQuery(query, new String[]{menu_id});
        int length = csr.getCount();
        if(length > 0) {
            csr.moveToFirst();
            activity = csr.getString(csr.getColumnIndex("activity")).trim();
        }
        csr.close();

        Intent myIntent = null;
        // The activity column holds a class name as text, and only the names listed here are
        // opened; any other name leaves this screen as it is.
        switch (activity) {
            case "HMA_D_Activity":
                myIntent = new Intent(this, HMA_D_Activity.class);
                break;
            case "HMA_C1_Activity":
                myIntent = new Intent(this, HMA_C1_Activity.class);
                break;
            case "HMA_E_Activity":
                myIntent = new Intent(this, HMA_E_Activity.class);
                break;
            case "HMA_N_Activity":
                myIntent = new Intent(this, HMA_N_Activity.class);
                break;
            case "HMA_J_Activity":
                myIntent = new Intent(this, HMA_J_Activity.class);
                break;
            case "Settings":
                myIntent = new Intent(this, Settings.class);
                break;
            case "HMA_M_Activity":
                myIntent = new Intent(this, HMA_M_Activity.class);
                break;

            default:

                return;
        }
        // Each listed target opens with the upward slide, and this screen finishes, so back from
        // the target does not return to this instance.
        HMA_C_Activity.this.startActivity(myIntent);

        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        finish();

    }

    //----------------------------------------------------------------------------------------------------------------------------------------//

    public void download() {

        // The non-cancellable spinner stays up until enter3 or enter4 dismisses it, or the thread
        // below does.
        progressBar = new ProgressDialog(this,-3);
        progressBar.setCancelable(false);
        progressBar.setMessage("Please Wait!! " + "\n"  + "Downloading Punches!!");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
        // Reset before the thread starts, so a 100 left by an earlier download does not skip the
        // wait loop.
        loading_completed = 0;
        progressBarStatus = 0;

        //Create a new thread using anonymous inner class concept
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Starts the AsyncTask that does the network work; this thread only waits and
                // dismisses the dialog.
                showProgress(true);

                // Waits in 4 second steps and stops waiting after any step where the value is not
                // 50. For example, a download starts at 0; after 4 s the value is 0 or 100, so the
                // loop ends, and at 0 neither branch below runs, leaving the dialog to enter3 or
                // enter4.
                while (loading_completed != 100) {
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (loading_completed != 50) {
                        break;
                    }
                }// end while

                // When the task has already finished, waits 4 more seconds and then dismisses the
                // dialog.
                if (loading_completed==100){
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    progressBar.dismiss();
                }// end if

                if(loading_completed==50){
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    progressBar.dismiss();
                }// end if
            }
        }).start();
    }

    /**
     * Each call creates and starts a new view_attendance task and keeps it in mAuthTask.
     */
    public void showProgress(final boolean show) {
        mAuthTask = new HMA_C_Activity.view_attendance();
        mAuthTask.execute((Void) null);
    }

    /**
     * Background download of punches: doInBackground reports success as a Boolean, and
     * onPostExecute restarts the activity with OK or ERR.
     */
    public class view_attendance extends AsyncTask<Void, Void, Boolean> {
        Connection CONN;
        boolean doit = false;

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // Pauses 4 seconds before any network check; an interrupt ends the task as a
                // failure.
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                return false;
            }

            // With no active network it fails at once, so onPostExecute takes the ERR path.
            if(!isOnline()) //No Network
            {
                doit = true;
                return false;
            }
            else{

                // Any exception from the call is treated as failure.
                try{ return spin_details();}
                catch (Exception error) {doit = true;}

            }
            return false;
        }
        protected Boolean spin_details() {
            return QuerySQL2("{CALL HMAPP_SP_VIEW_ATTENDANCE_C(?)}");
        }
        public boolean QuerySQL2(String query) {
            CallableStatement proc_stmt = null;
            ResultSet rs = null;
            // The staging table is cleared first, so rows left by an earlier failed attempt do not
            // mix with this download.
            hma_db.execSQL("DELETE FROM t_view_attn_3 ;");
            try {
                // The connection comes from BasicFunction.Conn8, and the single parameter is
                // sel_usrcd from bind_screen.
                proc_stmt = BasicFunction.Conn8().prepareCall(query);
                proc_stmt.setString(1, sel_usrcd);
                proc_stmt.execute();
                int number_of_tables = 0;
                rs = proc_stmt.getResultSet();
                boolean check = true;

                // skip result sets until the one flagged START = 'Y'
                while (check) {
                    try {
                        if (rs != null) {
                            while (rs.next()) {
                                // A missing START column or a null value throws here, and the
                                // outer catch turns that into failure.
                                String start_flag = rs.getString("START").trim();
                                try {
                                    if (start_flag.equals("Y")) {
                                        number_of_tables = 1;
                                        check = false;
                                        break;
                                    }
                                }
                                catch (Exception e) {
                                    rs.close();
                                    proc_stmt.close();
                                    return false;
                                }
                            }
                            // This set holds no 'Y' row: move on to the next one.
                            if (check) {
                                rs = null;
                            }
                        } else {
                            // A null result set means the current result is not a row set, so move
                            // on to the next one; when no result is left, the download fails.
                            if (!proc_stmt.getMoreResults() && proc_stmt.getUpdateCount() == -1) {
                                proc_stmt.close();
                                return false;
                            }
                            rs = proc_stmt.getResultSet();
                        }
                    } catch (Exception e) {
                        if (rs != null) {
                            rs.close();
                        }
                        proc_stmt.close();
                        return false;
                    }
                }//end of while

                if(number_of_tables == 0) //number not found
                {
                    rs.close();
                    proc_stmt.close();
                    return false;
                }
                else{
                    //next table exists
                    proc_stmt.getMoreResults();
                    // The wanted rows are in the result set right after the one holding the START
                    // = 'Y' marker.
                    rs = proc_stmt.getResultSet();
                }

                int index_data = 0;
                /*** GRAB DATA 0***/
                if (rs != null) {
                    try {
                        while (rs.next())
                        {
                            String slno = rs.getString("SL");
                            String attn_dt = rs.getString("ATTN_DT");
                            String day = rs.getString("DY");
                            String tm = rs.getString("TM_LIST");

                            // Nulls become empty strings so each value can be stripped and quoted.
                            slno = slno == null ? "" : slno;
                            attn_dt = attn_dt == null ? "" : attn_dt;
                            day = day == null ? "" : day;
                            tm = tm == null ? "" : tm;

                            // Single quotes are removed because the values are placed between
                            // quotes in the INSERT text below.
                            slno = slno.replace("'", "");
                            attn_dt = attn_dt.replace("'", "");
                            day = day.replace("'", "");
                            tm = tm.replace("'", "");

                            hma_db.execSQL("INSERT INTO t_view_attn_3 VALUES('" + slno + "','" + attn_dt + "','" + day + "','" + tm + "');");

                            index_data++;
                        }
                    } catch (Exception e) {
                        rs.close();
                        proc_stmt.close();
                        return false;
                    }
                }

                if (index_data > 0) // replace the stored punches with the downloaded ones
                {
                    // view_attn_3 is replaced only when at least one row arrived, and the staging
                    // table is emptied afterwards.
                    hma_db.execSQL("DELETE FROM view_attn_3 ");
                    hma_db.execSQL("INSERT INTO view_attn_3 (SL , ATTN_DT , DY , TM_LIST) SELECT SL , ATTN_DT , DY , TM_LIST FROM t_view_attn_3");
                    hma_db.execSQL("DELETE FROM t_view_attn_3");
                }

                // Also reached with zero rows, so an empty result still counts as success and the
                // old punches stay in view_attn_3.
                rs.close();
                proc_stmt.close();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        @Override
        protected void onPostExecute(final Boolean success) {
            // Clears the task reference; both outcomes finish this instance and launch a fresh
            // one.
            mAuthTask = null;

            if (success) {
                enter3();
            }
            else{
                enter4();
            }
        }
        @Override
        protected void onCancelled() {
            // A cancelled task takes the same ERR path as a failure.
            enter4();
        }
    }
    //--------------------------------

    public void enter3() {
        // Sets 100 so the waiting thread in download stops, dismisses the dialog, and relaunches
        // this activity with OK so onCreate shows the stored punches.
        loading_completed = 100;
        progressBar.dismiss();
        Intent myIntent;
        myIntent = new Intent(HMA_C_Activity.this, HMA_C_Activity.class);
        myIntent.putExtra(extra_message_HMA_C_01, "OK");
        this.startActivity(myIntent);
        finish();
    }
    public void enter4() {
        // Same as enter3 but with ERR, so the new instance shows the stored punches followed by
        // the failure alert.
        loading_completed = 100;
        progressBar.dismiss();
        Intent myIntent;
        myIntent = new Intent(HMA_C_Activity.this, HMA_C_Activity.class);
        myIntent.putExtra(extra_message_HMA_C_01, "ERR");
        this.startActivity(myIntent);
        finish();
    }

    //--------------------------------

}
