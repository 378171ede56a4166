/*
 * Shows one leave request from the local SQLite database "HMA_1_0" as a list of label/value rows,
 * and opens its attached document in a web view. onCreate first calls start_move, which opens the
 * database and finds the views. start_move then runs chk_auth, which sends the user to
 * HMA_A_Activity when there is no verified row, and getLeaveNo, which reads the selected leave
 * number into sel_leave_no. Unless an extra message is passed in, onCreate reads the sync time and
 * calls bind_screen to fill both the list and the parallel detail_arr. A tap on a row whose
 * detail_arr entry names a .JPG or .PDF goes through doc_view to openLink, which shows the link in
 * a dialog only when a network is up.
 */
package belvebex.webapp.humanapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HMA_G1_Activity extends Activity
{
    /**
     * Static, so every instance of this activity shares it. start_move assigns it, and every query
     * in this class runs through it, so no query may run before start_move.
     */
    static SQLiteDatabase hma_db = null;
    /**
     * Intent extra key. onCreate reads it to decide whether to load data, and go_home writes
     * "BACK" under the same key when it starts HMA_G_Activity.
     */
    public static final String extra_message_HMA_G1_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_G1_01";

    ListView lv_g1_main;

    TextView txt_g1_notf;
    TextView txt_g1_leave_no;

    /**
     * Parallel to the list rows: index i holds the document name for the document row and "" for
     * every other row, so a tapped position maps straight to its entry in go_lv_dtl.
     */
    ArrayList<String> detail_arr = null;

    /**
     * Static, so the values survive across instances. chk_auth fills them from the first usr_fdtl
     * row, trimmed and upper-cased, and they stay "" when that table is empty.
     */
    static String sel_usrcd;
    static String sel_desg;
    /**
     * Leave number whose detail is shown. getLeaveNo sets it, and both bind_screen and doc_view
     * bind it as the query parameter.
     */
    String sel_leave_no;

    /**
     * Raw approval codes from the last row bind_screen read; only "A", "H" and "D" are mapped to
     * labels.
     */
    String apprd_01_status = "";
    String apprd_02_status = "";

    /**
     * Row labels for the approver blocks. They are set only for the three known codes, so any
     * other code keeps the earlier value, which starts as "".
     */
    String apprd_01_show = "";
    String apprd_02_show = "";

    SimpleAdapter AD;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before start_move, because start_move looks up the list and text
        // views in it.
        setContentView(R.layout.activity_hma_g1);

        // INITIALIZE SCREEN
        start_move();

        Intent intent = getIntent();
        // A missing extra becomes "", so the load below runs on a first launch with no extras.
        String event_flg = intent.getStringExtra(HMA_G1_Activity.extra_message_HMA_G1_01);

        if(event_flg == null){
            event_flg = "";
        }

        // Any non-empty flag skips the load entirely, which leaves the list without an adapter and
        // the notice text unchanged.
        if(event_flg.equals("")){

            // CHECK IF DATA IS AVAILABLE
            Cursor dt;
            String cmd;
            String last_sync;

            cmd = "SELECT time_load, time_to_show " +
                    "FROM leave_view_self_time;";

            // Only the first row of leave_view_self_time is read, and it serves as the sync marker
            // for the data.
            dt = hma_db.rawQuery(cmd, null);

            // An empty time table counts as "no data", and the detail list is then never bound.
            if(dt.getCount() < 1){
                txt_g1_notf.setText("No data found!!");
            }else {

                dt.moveToFirst();

                // For example, a stored " 10:15 am " is trimmed and upper-cased, so the notice
                // reads "Data synced at 10:15 AM".
                last_sync = dt.getString(dt.getColumnIndex("time_to_show")).trim().toUpperCase();
                txt_g1_notf.setText("Data synced at " + last_sync);

                bind_screen();

            }

            dt.close();

            // CHECK END
        }

        // ONCLICK FOR LIST VIEW
        lv_g1_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes detail_arr, which bind_screen builds row for row alongside
                // the adapter items, so the two stay aligned. When bind_screen did not run, the
                // list has no rows and this listener never fires.
                go_lv_dtl(position);
            }
        });
        // END ONCLICK FOR LIST VIEW


        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // ONLOAD CODES END

    }

    @Override
    public void onBackPressed(){
        // Back does not simply finish this screen. It always returns to HMA_G_Activity through
        // go_home, with the "BACK" flag set.
        go_home();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar home button is handled like the back key. The method returns true for
        // every item, so no item reaches the default handling.
        if(id == android.R.id.home){
            onBackPressed();
            return true;
        }
        return true;
    }

    // START - LISTVIEW ONCLICK

    public void go_lv_dtl(int position){
        // The entry is "" for all rows except the document row, which holds the file name added by
        // bind_screen.
        String gt_desc = detail_arr.get(position);

        // The check ignores case and matches anywhere in the name, so both "scan.jpg" and "A.PDF"
        // open the viewer. doc_view looks the file up again by sel_leave_no and does not use
        // gt_desc.
        if(gt_desc.toUpperCase().contains(".JPG") || gt_desc.toUpperCase().contains(".PDF"))
        {
            doc_view();
        }
    }

    // END - LISTVIEW ONCLICK

    // START - ISNETWORKONLINE

    public boolean isOnline()
    {
        ConnectivityManager conn_cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which is why the null
        // test comes first.
        NetworkInfo nt_info = conn_cm.getActiveNetworkInfo();
        // A connection that is still being set up also counts as online here.
        if(nt_info != null && nt_info.isConnectedOrConnecting())
        {
            return true;
        }
        return false;
    }

    // END - ISNETWORKONLINE

    // START - RETURNERR

    public void err()
    {
        // Starts the verification screen with the slide-up animation and then closes this
        // activity.
        Intent intent = new Intent(this, HMA_A_Activity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        HMA_G1_Activity.this.finish();
    }

    // END - RETURNERR

    // START - GO HOME

    public void go_home()
    {

        Intent intent = new Intent(this, HMA_G_Activity.class);
        // The "BACK" value under the shared key signals the target screen that it was reached by
        // returning.
        intent.putExtra(extra_message_HMA_G1_01, "BACK");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        HMA_G1_Activity.this.finish();

    }

    // END - GO HOME

    // START - INITIALIZE FORM VARIABLES
    protected void start_move()
    {
        // Opens the private app database, creating an empty file if it is absent. It is reassigned
        // on every onCreate.
        hma_db = this.openOrCreateDatabase("HMA_1_0", this.MODE_PRIVATE, null);
        // Starts detail_arr empty so that a later tap never meets a null list, even when
        // bind_screen is skipped.
        detail_arr = new ArrayList<String>();

        lv_g1_main = (ListView)findViewById(R.id.lv_g1_main);

        txt_g1_notf = (TextView)findViewById(R.id.txt_g1_notf);
        txt_g1_leave_no = (TextView)findViewById(R.id.txt_g1_leave_no);

        // These are reset before the lookups, so a missing row leaves "" rather than a value from
        // an earlier instance.
        sel_usrcd = "";
        sel_desg = "";
        sel_leave_no = "";

        // SEE IF USER IS AUTHENTICATED - YES: APP IS READY; NO: RETURN TO MOBILE-SCREEN
        chk_auth();
        // chk_auth runs first. It can call finish(), but finish() does not return from start_move,
        // so getLeaveNo and the rest of onCreate still run afterwards.
        getLeaveNo();
        // SEE IF USER IS AUTHENTICATED - END
    }
    // END - INITIALIZE FORM VARIABLES

    // START - CHECK IF USER IS AUTHENTICATED

    public void chk_auth()
    {

        // START - DOES THE USER EXISTS

        Cursor dt = hma_db.rawQuery("SELECT * " +
                "FROM verf_dtl " +
                "WHERE stat_verf = 'OK';", null);

        // A verified row in verf_dtl is required. With none, the user goes to the verification
        // screen, and the cursor is closed before the early return.
        if(dt.getCount() == 0)
        {
            // GO TO VERIFICATION SCREEN
            Intent intent = new Intent(this, HMA_A_Activity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            HMA_G1_Activity.this.finish();
            dt.close();
            return;
            // GO TO VERIFICATION SCREEN - END
        }
        // END - DOES THE USER EXISTS

        dt.close();

        // START - STORE USER CODE AND DESIGNATION

        Cursor dt_1 = hma_db.rawQuery("select * from usr_fdtl;", null);
        // Only the first user row is used. Its code and designation are trimmed and upper-cased
        // before they are stored in the static fields.
        if(dt_1.getCount() > 0)
        {
            dt_1.moveToFirst();

            // USRCD AND DESG
            String usrcd = dt_1.getString(dt_1.getColumnIndex("usrcd")).trim().toUpperCase();
            String desg = dt_1.getString(dt_1.getColumnIndex("desg")).trim().toUpperCase();

            sel_usrcd = usrcd;
            sel_desg = desg;
        }

        dt_1.close();

    }

    // END - CHECK IF USER IS AUTHENTICATED

    // START - CHECK FOR LEAVE NO
    public void getLeaveNo()
    {
        Cursor dt;
        String leave_no;
        String cmd;

        cmd = "select * from sel_leave_no;";
        dt = hma_db.rawQuery(cmd, null);
        // Takes the first row's leave_no. With no row, sel_leave_no keeps the "" set in start_move
        // and is bound to the queries as that value.
        if(dt.getCount() > 0){

            dt.moveToFirst();
            leave_no = dt.getString(dt.getColumnIndex("leave_no")).trim().toUpperCase();
            sel_leave_no = leave_no;

        }

        dt.close();
    }
    // END - CHECK FOR LEAVE NO

    // START - BINDSCREEN CODES

    public void bind_screen()
    {
        // items feeds the adapter, and detail_arr is rebuilt from scratch so that its indexes
        // match the new rows.
        List<Map<String ,String>> items = new ArrayList<Map<String, String>>();
        detail_arr = new ArrayList<String>();
        txt_g1_leave_no.setText(sel_leave_no);

        Cursor dt;
        String sql;

        sql = "SELECT emp_id, loccd, leave_no, requested_on, leave_nature, leave_from, leave_to, leave_start_at, " +
                "leave_end_at, leave_reason, noofdays, leave_status, frwd_to, frwd_on, apprd_01_by, apprd_01_on, " +
                "apprd_01_comments, apprd_01_status, apprd_02_req, apprd_02_by, apprd_02_on, apprd_02_comments, " +
                "apprd_02_status, leave_add, leave_file, available_link, leave_mob, from_show, to_show, " +
                "noofdays_show, status_show, requested_on_show, red, blue, green " +
                "FROM leave_view_self_detail where leave_no = ?";

        // The leave number is passed as a bound argument rather than spliced into the SQL text.
        dt = hma_db.rawQuery(sql, new String[] { sel_leave_no });

        int dt_cnt = dt.getCount();

        // Each matching row appends one block. A block has 8 rows when start and end are the same,
        // or 9 when they differ. A document adds 1 row, a forward adds 3, and each approver adds
        // 4, which gives at most 21 rows per leave.
        if(dt_cnt > 0)
        {
            dt.moveToFirst();
            for(int i = 0; i < dt_cnt; i++)
            {
                //Column Names
                //emp_id - 0 , loccd - 1 , leave_no - 2 , requested_on - 3 , leave_nature - 4 , leave_from - 5 ,
                //leave_to - 6, leave_start_at - 7, leave_end_at - 8 , leave_reason - 9, noofdays - 10, leave_status - 11,
                //frwd_to - 12, frwd_on - 13, apprd_01_by - 14, apprd_01_on - 15, apprd_01_comments - 16, apprd_01_status - 17,
                //apprd_02_req - 18, apprd_02_by - 19, apprd_02_on - 20, apprd_02_comments - 21, apprd_02_status - 22, leave_add - 23,
                //leave_file - 24, available_link - 25, leave_mob - 26, from_show - 27, to_show - 28, noofdays_show - 29,
                //status_show - 30, requested_on_show - 31, red - 32, blue - 33, green - 34

                String requested_on = dt.getString(dt.getColumnIndex("requested_on_show")).trim();
                // The display columns (the _show fields) are used for the date raised and the
                // duration. The raw from and to parts are joined for display below.
                String noofdays = dt.getString(dt.getColumnIndex("noofdays_show")).trim();

                String leave_from = dt.getString(dt.getColumnIndex("leave_from")).trim();
                String leave_start_at = dt.getString(dt.getColumnIndex("leave_start_at")).trim();

                String leave_to = dt.getString(dt.getColumnIndex("leave_to")).trim();
                String leave_end_at = dt.getString(dt.getColumnIndex("leave_end_at")).trim();

                String reason = dt.getString(dt.getColumnIndex("leave_reason")).trim();
                String address = dt.getString(dt.getColumnIndex("leave_add")).trim();
                String contact = dt.getString(dt.getColumnIndex("leave_mob")).trim();
                String status = dt.getString(dt.getColumnIndex("status_show")).trim();

                String document = dt.getString(dt.getColumnIndex("leave_file")).trim();

                String frwd_to = dt.getString(dt.getColumnIndex("frwd_to")).trim();
                String frwd_on = dt.getString(dt.getColumnIndex("frwd_on")).trim();

                String apprd_01_by = dt.getString(dt.getColumnIndex("apprd_01_by")).trim();
                String apprd_01_on = dt.getString(dt.getColumnIndex("apprd_01_on")).trim();
                String apprd_01_comments = dt.getString(dt.getColumnIndex("apprd_01_comments")).trim();
                apprd_01_status = dt.getString(dt.getColumnIndex("apprd_01_status")).trim();

                String apprd_02_by = dt.getString(dt.getColumnIndex("apprd_02_by")).trim();
                String apprd_02_on = dt.getString(dt.getColumnIndex("apprd_02_on")).trim();
                String apprd_02_comments = dt.getString(dt.getColumnIndex("apprd_02_comments")).trim();
                apprd_02_status = dt.getString(dt.getColumnIndex("apprd_02_status")).trim();

                // Maps the code to a label. For example, "d" or "D" gives "1. Rejected By",
                // because the comparison ignores case.
                if(apprd_01_status.equalsIgnoreCase("A")){apprd_01_show = "1. Approved By";}
                if(apprd_01_status.equalsIgnoreCase("H")){apprd_01_show = "1. Held By";}
                if(apprd_01_status.equalsIgnoreCase("D")){apprd_01_show = "1. Rejected By";}

                if(apprd_02_status.equalsIgnoreCase("A")){apprd_02_show = "2. Approved By";}
                if(apprd_02_status.equalsIgnoreCase("H")){apprd_02_show = "2. Held By";}
                if(apprd_02_status.equalsIgnoreCase("D")){apprd_02_show = "2. Rejected By";}

                // Spacer #
                Map<String, String> sec_1_A;
                sec_1_A = new HashMap<String, String>();

                // A blank label and value act as a visual spacer. The "" pushed to detail_arr
                // keeps the index alignment.
                sec_1_A.put("A", "" );
                sec_1_A.put("B", "" );
                detail_arr.add("");

                items.add(sec_1_A);
                // Requested on  #
                Map<String, String> sec_1_B;
                sec_1_B = new HashMap<String, String>();

                sec_1_B.put("A", "Raised On");
                sec_1_B.put("B", requested_on);
                detail_arr.add("");

                items.add(sec_1_B);
                // Requested on - Close #

                // Duration - #
                Map<String, String> sec_1_C;
                sec_1_C = new HashMap<String, String>();

                sec_1_C.put("A", "Duration/Type");
                sec_1_C.put("B", noofdays);
                detail_arr.add("");

                items.add(sec_1_C);
                // Duration - Close #

                if((leave_from + leave_start_at).equals(leave_to + leave_end_at))
                {
                    // Start and end are compared by joining each date with its time part. For
                    // example, from "D1"+"FN" and to "D1"+"FN" give a single "On" row; anything
                    // else gives a From row and a To row.
                    Map<String, String> sec_1_D;
                    sec_1_D = new HashMap<String, String>();

                    sec_1_D.put("A", "On");
                    sec_1_D.put("B", leave_from + " " + leave_start_at);
                    detail_arr.add("");

                    items.add(sec_1_D);
                    // Duration - On #
                }else{
                    // Duration - From #
                    Map<String, String> sec_1_D;
                    sec_1_D = new HashMap<String, String>();

                    // The date and its time part are joined with one space, for example "D1 FN".
                    sec_1_D.put("A", "From");
                    sec_1_D.put("B", leave_from + " " + leave_start_at);
                    detail_arr.add("");

                    items.add(sec_1_D);
                    // Duration - From #

                    // Duration - To #
                    Map<String, String> sec_1_E;
                    sec_1_E = new HashMap<String, String>();

                    sec_1_E.put("A", "To");
                    sec_1_E.put("B", leave_to + " " + leave_end_at);
                    detail_arr.add("");

                    items.add(sec_1_E);
                    // Duration - To #
                }

                // Reason - #
                Map<String, String> sec_1_E;
                // Reason, address, contact and status rows are always added, even when their
                // values are empty.
                sec_1_E = new HashMap<String, String>();

                sec_1_E.put("A", "Reason");
                sec_1_E.put("B", reason);
                detail_arr.add("");

                items.add(sec_1_E);
                // Reason - Close #

                // Address - #
                Map<String, String> sec_1_F;
                sec_1_F = new HashMap<String, String>();

                sec_1_F.put("A", "Address");
                sec_1_F.put("B", address);
                detail_arr.add("");

                items.add(sec_1_F);
                // Address - Close #

                // Contact - #
                Map<String, String> sec_1_G;
                sec_1_G = new HashMap<String, String>();

                sec_1_G.put("A", "Contact");
                sec_1_G.put("B", contact);
                detail_arr.add("");

                items.add(sec_1_G);
                // Contact - Close #

                // Status - #
                Map<String, String> sec_1_H;
                sec_1_H = new HashMap<String, String>();

                sec_1_H.put("A", "Status");
                sec_1_H.put("B", status);
                detail_arr.add("");

                items.add(sec_1_H);
                // Status - Close #

                if(!document.equals(""))
                {
                    // Document - #
                    Map<String, String> sec_1_I;
                    // The document row is the only one that puts a real name into detail_arr, so
                    // it is the only row a tap can act on.
                    sec_1_I = new HashMap<String, String>();

                    sec_1_I.put("A", "Document");
                    // The value adds a tap hint on a new line, while detail_arr keeps the bare
                    // name for the extension check.
                    sec_1_I.put("B", document + "\n(Tap to View)");
                    detail_arr.add(document);

                    items.add(sec_1_I);
                    // Document - Close #
                }

                // Forwarded - #
                if(!frwd_to.equals(""))
                {
                    // The forwarding block is shown only when frwd_to is non-empty. It is a spacer
                    // followed by "Forwarded To" and "On" rows.
                    Map<String, String> sec_1_J;
                    sec_1_J = new HashMap<String, String>();

                    sec_1_J.put("A", "" );
                    sec_1_J.put("B", "" );
                    detail_arr.add("");

                    items.add(sec_1_J);
                    // Forward #

                    // Forwarded to - #
                    Map<String, String> sec_1_K;
                    sec_1_K = new HashMap<String, String>();

                    sec_1_K.put("A", "Forwarded To");
                    sec_1_K.put("B", frwd_to);
                    detail_arr.add("");

                    items.add(sec_1_K);
                    // Forwarded to - Close #

                    // Forwarded on - #
                    Map<String, String> sec_1_L;
                    sec_1_L = new HashMap<String, String>();

                    sec_1_L.put("A", "On");
                    sec_1_L.put("B", frwd_on);
                    detail_arr.add("");

                    items.add(sec_1_L);
                    // Forwarded on - Close #
                }

                // Approver 01 #
                if(!apprd_01_by.equals(""))
                {
                    // The first approver block is shown only when apprd_01_by is non-empty. Its
                    // label comes from apprd_01_show, which was set just above from this row's
                    // code.
                    Map<String, String> sec_1_M;
                    sec_1_M = new HashMap<String, String>();

                    sec_1_M.put("A", "" );
                    sec_1_M.put("B", "" );
                    detail_arr.add("");

                    items.add(sec_1_M);
                    // Approver 01 - Close #

                    // Approver 01 by #
                    Map<String, String> sec_1_N;
                    sec_1_N = new HashMap<String, String>();

                    sec_1_N.put("A", apprd_01_show );
                    sec_1_N.put("B", apprd_01_by );
                    detail_arr.add("");

                    items.add(sec_1_N);
                    // Approver 01 by - Close #

                    // Approver 01 on #
                    Map<String, String> sec_1_O;
                    sec_1_O = new HashMap<String, String>();

                    sec_1_O.put("A", "On");
                    sec_1_O.put("B", apprd_01_on);
                    detail_arr.add("");

                    items.add(sec_1_O);
                    // Approver 01 on - Close #

                    // Comments #
                    Map<String, String> sec_1_P;
                    sec_1_P = new HashMap<String, String>();

                    sec_1_P.put("A", "Comments");
                    sec_1_P.put("B", apprd_01_comments);
                    detail_arr.add("");

                    items.add(sec_1_P);
                    // Comments - Close #
                }

                // Approver 02 #
                if(!apprd_02_by.equals(""))
                {
                    // The same layout is used for the second approver, driven by apprd_02_by and
                    // apprd_02_show.
                    Map<String, String> sec_1_M2;
                    sec_1_M2 = new HashMap<String, String>();

                    sec_1_M2.put("A", "" );
                    sec_1_M2.put("B", "" );
                    detail_arr.add("");

                    items.add(sec_1_M2);
                    // Approver 02 - Close #

                    // Approver 02 by #
                    Map<String, String> sec_1_N2;
                    sec_1_N2 = new HashMap<String, String>();

                    sec_1_N2.put("A", apprd_02_show );
                    sec_1_N2.put("B", apprd_02_by );
                    detail_arr.add("");

                    items.add(sec_1_N2);
                    // Approver 02 by - Close #

                    // Approver 02 on #
                    Map<String, String> sec_1_O2;
                    sec_1_O2 = new HashMap<String, String>();

                    sec_1_O2.put("A", "On");
                    sec_1_O2.put("B", apprd_02_on);
                    detail_arr.add("");

                    items.add(sec_1_O2);
                    // Approver 02 on - Close #

                    // Comments #
                    Map<String, String> sec_1_P2;
                    sec_1_P2 = new HashMap<String, String>();

                    sec_1_P2.put("A", "Comments");
                    sec_1_P2.put("B", apprd_02_comments);
                    detail_arr.add("");

                    items.add(sec_1_P2);
                    // Comments - Close #
                }
                // Advances the cursor so that the next loop pass reads the next row. The loop
                // count was fixed from getCount.
                dt.moveToNext();
            }

        }

        dt.close();

        String[] from;
        // The map keys "A" and "B" bind to the two text views of the lv_sec_1 row layout, in that
        // order.
        from = new String[] { "A", "B" };

        int[] to;
        to  = new int[] { R.id.lv_sec_1_a, R.id.lv_sec_1_b };

        // A new adapter replaces any earlier one, so calling bind_screen again redraws the list
        // rather than appending to it.
        AD = new SimpleAdapter(HMA_G1_Activity.this, items, R.layout.lv_sec_1, from, to);
        lv_g1_main.setAdapter(AD);
        AD.notifyDataSetChanged();

    }
    // END - BINDSCREEN CODES

    // START - CHECK IF SANCTIONED DOCUMENTS ARE AVAILABLE

    public void doc_view()
    {
        Cursor dt;
        String doc_nm = "";
        String doc_link = "";

        // Only the first matching row is read. With no row, the name and link stay empty and are still
        // passed to openLink.
        dt = hma_db.rawQuery("select leave_file, available_link from leave_view_self_detail where leave_no = ?", new String[] { sel_leave_no });
        int dt_cnt = dt.getCount();

        if(dt_cnt > 0){

            dt.moveToFirst();

            doc_nm = dt.getString(dt.getColumnIndex("leave_file")).trim();

            doc_link = dt.getString(dt.getColumnIndex("available_link")).trim();

        }
        dt.close();

        // Only links containing ".PDF", ignoring case, are sent through the document-viewer
        // prefix; the link is appended as-is, without encoding. Image links are loaded directly.
        if(doc_link.toUpperCase().contains(".PDF"))
        {
            doc_link = "http://docs.google.com/gview?embedded=true&url=" + doc_link;
        }

        // openLink runs even when the name and link are empty, with the title and URL both set to
        // "".
        openLink(doc_nm, doc_link);

    }

    // START - DOCUMENT VIEW LINK

    public void openLink(final String docnm, final String link)
    {
        // A custom dialog hosts the web view and the close button from the doc_view layout, with
        // the file name as its title.
        final Dialog dialog = new Dialog(HMA_G1_Activity.this);
        dialog.setContentView(R.layout.doc_view);
        dialog.setTitle(docnm);

        WebView wv = (WebView) dialog.findViewById(R.id.doc_view_wv);
        Button btn = (Button) dialog.findViewById(R.id.doc_view_btn_close);


        // JavaScript is enabled, which the embedded viewer page relies on to render.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setPluginState(WebSettings.PluginState.ON);
        wv.getSettings().setLoadsImagesAutomatically(true);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Caching is off, so each open fetches the document from the network again.
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Together with the wide viewport below, this scales the page so that the whole document
        // width fits the dialog.
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);

        try {
            // Without a connection, nothing is loaded and a simple alert is shown instead of the
            // dialog.
            if (isOnline() == true) {
                wv.loadUrl(link);
                wv.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Loading the new URL in the same view and returning true keeps links that
                        // are followed inside the dialog, rather than handing them to another app.
                        view.loadUrl(url);
                        return true;
                    }
                });

                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Closing the dialog is the only way out apart from the system back key,
                        // and the web view is discarded with it.
                        dialog.dismiss();
                    }
                });

                dialog.show();

            } else {
                // A cancelable alert with one "Ok" button that just closes it. The user has to tap
                // the row again to retry.
                AlertDialog.Builder builder = new AlertDialog.Builder((HMA_G1_Activity.this));
                builder.setMessage("Please check connection and try again.");
                builder.setCancelable(true);
                builder.setNegativeButton("Ok", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog alert1 = builder.create();
                alert1.show();
            }
        }catch (Exception ecx1){
            // Any failure while setting up or showing the dialogs is only printed. The user sees
            // nothing, and the activity stays as it was.
            ecx1.printStackTrace();
        }

    }

    // END - DOCUMENT VIEW LINK

    // END - CHECK IF SANCTIONED DOCUMENTS ARE AVAILABLE

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so no options entries come from this screen.
        return true;
    }
}
