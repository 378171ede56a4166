/*
 * Shows the details of one leave request, read from a local SQLite database, as a two-column list,
 * and can open the request's attached file in a WebView dialog. onCreate calls start_move, which
 * opens the database, checks for a verified record, and reads the current user and the selected
 * leave number. If the intent carries no extra, onCreate reads the sync time and calls
 * bind_screen, which loads the request and the employee's leave balance into fields and builds the
 * list rows. detail_arr is kept parallel to those rows, so a tap can tell whether the row holds a
 * document name; doc_view then looks up the link and openLink displays it. Back and the action-bar
 * home button both return to HMA_I_Activity with a "BACK" extra.
 */
package belvebex.webapp.humanapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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

public class HMA_I1_Activity extends Activity{
    /**
     * Shared static handle that start_move opens; every query in this class runs through it, so
     * start_move must run before any of them.
     */
    static SQLiteDatabase hma_db;
    /**
     * Intent extra key. onCreate reads it, and only an absent or empty value leads to loading the
     * screen. go_home sends "BACK" under the same key to HMA_I_Activity.
     */
    public final static String extra_message_HMA_I1_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_I1_01";
    /**
     * Static, trimmed and upper-cased values that chk_auth sets from the first usr_fdtl row.
     * start_move resets them to "" first, so an empty table leaves them blank rather than stale.
     */
    static String sel_usrcd, sel_desg;
    /**
     * sel_leave_no keys the detail queries in bind_screen and doc_view. balance and balance_show
     * are picked from leave_nature and stay null when the nature is not CL, SL, AL or LWP.
     */
    String sel_leave_no, cl, al, lwp, sl, balance, balance_show;

    SimpleAdapter AD;
    ListView lv_i1_main;
    TextView txt_i1_notf, txt_i1_leave_no;
    /**
     * Holds one entry per list row, in adapter order. Only the document row holds a non-empty
     * value, so go_lv_dtl can index it by tap position.
     */
    ArrayList<String> detail_arr = null;

    /**
     * Request fields that bind_screen fills from the first matching detail row. They stay "" when
     * no row matches the leave number.
     */
    String raisedon = "", days = "", from = "", fromTime = "";
    String to = "", toTime = "", reason = "", address = "", contact = "";
    String status = "", docno = "", desg = "", emp_id = "", emp_name = "";
    String leave_nature = "";

    /**
     * Forwarding and two-level approval fields. The *_by values decide whether each block of rows
     * is shown at all.
     */
    String apprd_02_req = "", frwd_to = "" , apprd_01_by = "", apprd_02_by = "";
    String frwd_on = "", apprd_01_on = "", apprd_02_on = "";
    String apprd_01_comments = "", apprd_02_comments = "", apprd_01_status = "", apprd_02_status = "";
    /**
     * Row labels derived from the A/H/D status codes; any other code leaves them "".
     */
    String apprd_01_show = "", apprd_02_show = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hma_i1);

        // Must come first: it opens hma_db and finds the views that the code below uses.
        start_move();

        Intent prev_intent = getIntent();
        String choice_back_main = prev_intent.getStringExtra(extra_message_HMA_I1_01);
        // An absent extra is treated as empty, so the equals check below cannot fail on null.
        if (choice_back_main == null) {
            choice_back_main = "";
        }
        // Any non-empty extra skips loading, leaving the list empty and the notice text unchanged.
        if(choice_back_main.equals("")){
            Cursor sync_time = hma_db.rawQuery("SELECT time_load, time_to_show FROM leave_view_all_time;", null);
            // An empty sync table shows the notice and skips bind_screen, so the list gets no
            // adapter.
            if(sync_time.getCount()<1){
                txt_i1_notf.setText("No data found!!");
            }
            else{
                // Only the first sync row is read.
                sync_time.moveToFirst();
                String time_to_show = sync_time.getString(sync_time.getColumnIndex("time_to_show")).trim().toUpperCase();
                txt_i1_notf.setText("Data synced at "+time_to_show);
                bind_screen();
            }
            sync_time.close();
        }
        // Registered in every case; without an adapter there are no rows to tap.
        lv_i1_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                go_lv_dtl(position);
            }
        });

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onBackPressed() {
       // Replaces the default back behaviour: back always starts HMA_I_Activity and finishes this
       // screen.
       go_home();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action-bar up button goes down the same path as back. Every other item is also
        // reported as handled.
        if(id == (android.R.id.home)) {
            this.onBackPressed();
            return true;
        }
        return true;
    }

    public void go_lv_dtl(int row){
        // The row position indexes detail_arr directly because bind_screen adds exactly one entry
        // per row. For example, a document row holding "scan.jpg" becomes "SCAN.JPG", which
        // contains ".JPG", so doc_view runs. Rows holding "" do nothing. The extension may match
        // anywhere in the name.
        String atch = detail_arr.get(row).toUpperCase();
        if (atch.contains(".JPG")||atch.contains(".PDF")){
            doc_view();
        }
    }

    /**
     * A null active network counts as offline; a network that is still connecting counts as
     * online.
     */
    public boolean isOnline(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public void err(){
        // Returns to HMA_A_Activity with the slide-up animation and removes this screen from the
        // stack.
        Intent a_back = new Intent(this, HMA_A_Activity.class);
        startActivity(a_back);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        finish();
    }

    public void go_home(){
        Intent prev_intent = new Intent(this, HMA_I_Activity.class);
        // finish() below removes this screen, so pressing back on HMA_I_Activity does not come
        // back here.
        prev_intent.putExtra(extra_message_HMA_I1_01, "BACK");
        startActivity(prev_intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        finish();
    }

    protected void start_move(){
        // Opens the private "HMA_1_0" database, creating it if it is absent.
        hma_db = openOrCreateDatabase("HMA_1_0", MODE_PRIVATE, null);
        detail_arr = new ArrayList<String>();

        lv_i1_main = (ListView) findViewById(R.id.lv_i1_main);
        txt_i1_notf = (TextView) findViewById(R.id.txt_i1_notf);
        txt_i1_leave_no = (TextView) findViewById(R.id.txt_i1_leave_no);

        // Cleared before chk_auth and getLeaveNo, because the static fields would otherwise keep
        // values from an earlier instance.
        sel_usrcd = "";
        sel_desg = "";
        sel_leave_no = "";
        // chk_auth runs before getLeaveNo. When it redirects, finish() does not stop this method,
        // so getLeaveNo still runs.
        chk_auth();
        getLeaveNo();
    }

    public void chk_auth(){
        // With no verified row, the user is sent to HMA_A_Activity. Otherwise the user code and
        // designation come from usr_fdtl.
        Cursor verf_dtl = hma_db.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);
        if (verf_dtl.getCount()==0){
            Intent a_load = new Intent(this, HMA_A_Activity.class);
            startActivity(a_load);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            finish();
            verf_dtl.close();
        }
        else {
            verf_dtl.close();
            // Only the first user row is used.
            Cursor getusr = hma_db.rawQuery("select * from usr_fdtl;", null);
            if (getusr.getCount()>0) {
                getusr.moveToFirst();
                String usrcd = getusr.getString(getusr.getColumnIndex("usrcd")).trim().toUpperCase();
                String desg = getusr.getString(getusr.getColumnIndex("desg")).trim().toUpperCase();
                sel_usrcd = usrcd;
                sel_desg = desg;
            }
            getusr.close();
        }
    }

    public void getLeaveNo(){
        // Takes leave_no from the first row; sel_leave_no stays "" if the table is empty.
        Cursor getno = hma_db.rawQuery("select * from sel_leave_no;", null);
        if (getno.getCount()>0) {
            getno.moveToFirst();
            sel_leave_no = getno.getString(getno.getColumnIndex("leave_no")).trim().toUpperCase();
        }
        getno.close();
    }

    public void bind_screen(){
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        // Reset together with data so the two lists start empty and grow in step.
        detail_arr = new ArrayList<String>();

        // Passing the leave number as a bound argument keeps its value out of the SQL text.
        Cursor view_dtl = hma_db.rawQuery("SELECT desg, emp_name, emp_id, loccd, " +
                "leave_no, requested_on, leave_nature, leave_from, leave_to, leave_start_at, " +
                "leave_end_at, leave_reason, noofdays, leave_status, frwd_to, frwd_on, apprd_01_by, " +
                "apprd_01_on, apprd_01_comments, apprd_01_status, apprd_02_req, apprd_02_by, " +
                "apprd_02_on, apprd_02_comments, apprd_02_status, leave_add, leave_file, " +
                "available_link, leave_mob, from_show, to_show, noofdays_show, status_show, " +
                "requested_on_show, red, blue, green " +
                "FROM leave_view_all_detail where leave_no = ?", new String[]{sel_leave_no});
        int count = view_dtl.getCount();
        if (count > 0){
            view_dtl.moveToFirst();
            for (int dtl_count = 0; dtl_count < count; dtl_count++){
                leave_nature = view_dtl.getString(view_dtl.getColumnIndex("leave_nature")).trim();

                desg = view_dtl.getString(view_dtl.getColumnIndex("desg")).trim();
                emp_id = view_dtl.getString(view_dtl.getColumnIndex("emp_id")).trim();
                emp_name = view_dtl.getString(view_dtl.getColumnIndex("emp_name")).trim();
                raisedon = view_dtl.getString(view_dtl.getColumnIndex("requested_on_show")).trim();
                days = view_dtl.getString(view_dtl.getColumnIndex("noofdays_show")).trim();

                from = view_dtl.getString(view_dtl.getColumnIndex("leave_from")).trim();
                fromTime = view_dtl.getString(view_dtl.getColumnIndex("leave_start_at")).trim();
                to = view_dtl.getString(view_dtl.getColumnIndex("leave_to")).trim();
                toTime = view_dtl.getString(view_dtl.getColumnIndex("leave_end_at")).trim();
                reason = view_dtl.getString(view_dtl.getColumnIndex("leave_reason")).trim();
                address = view_dtl.getString(view_dtl.getColumnIndex("leave_add")).trim();
                contact = view_dtl.getString(view_dtl.getColumnIndex("leave_mob")).trim();
                status = view_dtl.getString(view_dtl.getColumnIndex("status_show")).trim();
                docno = view_dtl.getString(view_dtl.getColumnIndex("leave_file")).trim();

                frwd_to = view_dtl.getString(view_dtl.getColumnIndex("frwd_to")).trim();
                frwd_on = view_dtl.getString(view_dtl.getColumnIndex("frwd_on")).trim();
                apprd_01_by = view_dtl.getString(view_dtl.getColumnIndex("apprd_01_by")).trim();
                apprd_01_on = view_dtl.getString(view_dtl.getColumnIndex("apprd_01_on")).trim();
                apprd_01_comments = view_dtl.getString(view_dtl.getColumnIndex("apprd_01_comments")).trim();
                apprd_01_status = view_dtl.getString(view_dtl.getColumnIndex("apprd_01_status")).trim();
                apprd_02_req = view_dtl.getString(view_dtl.getColumnIndex("apprd_02_req")).trim();
                apprd_02_by = view_dtl.getString(view_dtl.getColumnIndex("apprd_02_by")).trim();
                apprd_02_on = view_dtl.getString(view_dtl.getColumnIndex("apprd_02_on")).trim();
                apprd_02_comments = view_dtl.getString(view_dtl.getColumnIndex("apprd_02_comments")).trim();
                apprd_02_status = view_dtl.getString(view_dtl.getColumnIndex("apprd_02_status")).trim();
            }
        }
        view_dtl.close();

        // Looks up the balance by the request's emp_id, which is "" if no detail row was found.
        Cursor bal = hma_db.rawQuery("SELECT cl, sl, al, lwp FROM leave_all_bal where emp_id = ?", new String[]{emp_id});
        int count1 = bal.getCount();
        if (count1 > 0){
            bal.moveToFirst();
            for (int dtl_count = 0; dtl_count < count1; dtl_count++){
                cl = bal.getString(bal.getColumnIndex("cl")).trim();
                sl = bal.getString(bal.getColumnIndex("sl")).trim();
                al = bal.getString(bal.getColumnIndex("al")).trim();
                lwp = bal.getString(bal.getColumnIndex("lwp")).trim();
            }
        }
        bal.close();
        // The header shows the leave number even when no detail row matched.
        txt_i1_leave_no.setText(sel_leave_no);
        // Maps the nature to its balance column, case-insensitively. For example, "sl" selects sl
        // and the label "SL Balance". AL is labelled "PL Balance".
        if(leave_nature.equalsIgnoreCase("CL")){
            balance = cl;
            balance_show = "CL Balance";
        }
        if(leave_nature.equalsIgnoreCase("SL")){
            balance = sl;
            balance_show = "SL Balance";
        }
        if(leave_nature.equalsIgnoreCase("AL")){
            balance = al;
            balance_show = "PL Balance";
        }
        if(leave_nature.equalsIgnoreCase("LWP")){
            balance = lwp;
            balance_show = "LWP Balance";
        }

        // The leading "1." and "2." mark the first and second approver; the codes map A to
        // approved, H to held and D to rejected.
        if(apprd_01_status.equalsIgnoreCase("A")) {
            apprd_01_show = "1. Approved By";
        }
        if(apprd_01_status.equalsIgnoreCase("H")) {
            apprd_01_show = "1. Held By";
        }
        if(apprd_01_status.equalsIgnoreCase("D")) {
            apprd_01_show = "1. Rejected By";
        }

        if(apprd_02_status.equalsIgnoreCase("A")) {
            apprd_02_show = "2. Approved By";
        }
        if(apprd_02_status.equalsIgnoreCase("H")) {
            apprd_02_show = "2. Held By";
        }
        if(apprd_02_status.equalsIgnoreCase("D")) {
            apprd_02_show = "2. Rejected By";
        }

        // Each row is a map with key A for the label and key B for the value, plus a matching
        // detail_arr entry. Rows with both values empty act as spacers.
        Map<String, String> datanum0 = new HashMap<String, String>();
        datanum0.put("A", "");
        datanum0.put("B", "");
        detail_arr.add("");
        data.add(datanum0);

        Map<String, String> datanum1 = new HashMap<String, String>();
        datanum1.put("A", "Raised By");
        datanum1.put("B", emp_name);
        detail_arr.add("");
        data.add(datanum1);

        Map<String, String> datanum2 = new HashMap<String, String>();
        datanum2.put("A", "");
        datanum2.put("B", desg);
        detail_arr.add("");
        data.add(datanum2);

        Map<String, String> datanum3 = new HashMap<String, String>();
        datanum3.put("A", "Raised On");
        datanum3.put("B", raisedon);
        detail_arr.add("");
        data.add(datanum3);

        Map<String, String> datanum4 = new HashMap<String, String>();
        datanum4.put("A", "Duration/Type");
        datanum4.put("B", days);
        detail_arr.add("");
        data.add(datanum4);

        // If start date plus time equals end date plus time, one "On" row is shown; otherwise
        // separate From and To rows are added.
        if((from+fromTime).equals(to+toTime)){
            Map<String, String> datanum5 = new HashMap<String, String>();
            datanum5.put("A", "On");
            datanum5.put("B", from+" "+fromTime);
            detail_arr.add("");
            data.add(datanum5);
        }
        else{
            Map<String, String> datanum5 = new HashMap<String, String>();
            datanum5.put("A", "From");
            datanum5.put("B", from+" "+fromTime);
            detail_arr.add("");
            data.add(datanum5);

            Map<String, String> datanum6 = new HashMap<String, String>();
            datanum6.put("A", "To");
            datanum6.put("B", to+" "+toTime);
            detail_arr.add("");
            data.add(datanum6);
        }

        Map<String, String> datanum7 = new HashMap<String, String>();
        datanum7.put("A", "Reason");
        datanum7.put("B", reason);
        detail_arr.add("");
        data.add(datanum7);

        Map<String, String> datanum8 = new HashMap<String, String>();
        datanum8.put("A", "Address");
        datanum8.put("B", address);
        detail_arr.add("");
        data.add(datanum8);

        Map<String, String> datanum9 = new HashMap<String, String>();
        datanum9.put("A", "Contact");
        datanum9.put("B", contact);
        detail_arr.add("");
        data.add(datanum9);

        // Uses the label and value chosen from leave_nature above.
        Map<String, String> datanum10 = new HashMap<String, String>();
        datanum10.put("A", balance_show);
        datanum10.put("B", balance);
        detail_arr.add("");
        data.add(datanum10);

        Map<String, String> datanum11 = new HashMap<String, String>();
        datanum11.put("A", "Status");
        datanum11.put("B", status);
        detail_arr.add("");
        data.add(datanum11);

        // The document row appears only when a file name exists. Its detail_arr entry is the file
        // name, which go_lv_dtl checks for a viewable extension.
        if(!docno.equals("")){
            Map<String, String> datanum12 = new HashMap<String, String>();
            datanum12.put("A", "Document");
            datanum12.put("B", docno+"\n(Tap to View)");
            detail_arr.add(docno);
            data.add(datanum12);
        }

        // The forwarding block, preceded by a spacer, appears only when a forward target is
        // recorded.
        if(!frwd_to.equals("")){
            Map<String, String> datanum13 = new HashMap<String, String>();
            datanum13.put("A","");
            datanum13.put("B", "");
            detail_arr.add("");
            data.add(datanum13);

            Map<String, String> datanum13a = new HashMap<String, String>();
            datanum13a.put("A","Forwarded To");
            datanum13a.put("B", frwd_to);
            detail_arr.add("");
            data.add(datanum13a);

            Map<String, String> datanum14 = new HashMap<String, String>();
            datanum14.put("A","On");
            datanum14.put("B", frwd_on);
            detail_arr.add("");
            data.add(datanum14);
        }

        // The first-approver block, preceded by a spacer, appears only when an approver name is
        // present.
        if(!apprd_01_by.equals("")){
            Map<String, String> datanum15 = new HashMap<String, String>();
            datanum15.put("A","");
            datanum15.put("B", "");
            detail_arr.add("");
            data.add(datanum15);

            Map<String, String> datanum15a = new HashMap<String, String>();
            datanum15a.put("A", apprd_01_show);
            datanum15a.put("B", apprd_01_by);
            detail_arr.add("");
            data.add(datanum15a);

            Map<String, String> datanum16 = new HashMap<String, String>();
            datanum16.put("A","On");
            datanum16.put("B", apprd_01_on);
            detail_arr.add("");
            data.add(datanum16);

            Map<String, String> datanum17 = new HashMap<String, String>();
            datanum17.put("A","Comments");
            datanum17.put("B", apprd_01_comments);
            detail_arr.add("");
            data.add(datanum17);
        }

        // The same block for the second approver, shown only when apprd_02_by is non-empty.
        if(!apprd_02_by.equals("")){
            Map<String, String> datanum18 = new HashMap<String, String>();
            datanum18.put("A","");
            datanum18.put("B", "");
            detail_arr.add("");
            data.add(datanum18);

            Map<String, String> datanum18a = new HashMap<String, String>();
            datanum18a.put("A", apprd_02_show);
            datanum18a.put("B", apprd_02_by);
            detail_arr.add("");
            data.add(datanum18a);

            Map<String, String> datanum19 = new HashMap<String, String>();
            datanum19.put("A","On");
            datanum19.put("B", apprd_02_on);
            detail_arr.add("");
            data.add(datanum19);

            Map<String, String> datanum20 = new HashMap<String, String>();
            datanum20.put("A","Comments");
            datanum20.put("B", apprd_02_comments);
            detail_arr.add("");
            data.add(datanum20);
        }

        // A trailing spacer row closes the list.
        Map<String, String> datanum21 = new HashMap<String, String>();
        datanum21.put("A","");
        datanum21.put("B", "");
        detail_arr.add("");
        data.add(datanum21);

        // These locals shadow the from and to fields. They map keys A and B to the two text views
        // in lv_sec_1.
        String from[] = {"A","B"};
        int[] to = {R.id.lv_sec_1_a, R.id.lv_sec_1_b};

        AD = new SimpleAdapter(this, data, R.layout.lv_sec_1, from, to);
        lv_i1_main.setAdapter(AD);
        AD.notifyDataSetChanged();
    }

    public void doc_view(){
        // Re-reads the file name and link for the selected leave number rather than relying on the
        // fields filled by bind_screen.
        Cursor view_dtl = hma_db.rawQuery("select leave_file, available_link from leave_view_all_detail " +
                "where leave_no = ?", new String[]{sel_leave_no});
        int count = view_dtl.getCount();
        String leave_file = "";
        String available_link = "";
        if(count>0) {
            view_dtl.moveToFirst();
            leave_file = view_dtl.getString(view_dtl.getColumnIndex("leave_file")).trim();
            available_link = view_dtl.getString(view_dtl.getColumnIndex("available_link")).trim();
        }
        view_dtl.close();
        // PDF links get the Google Docs viewer address as a prefix, so the WebView renders them
        // through that viewer. Other links, such as JPGs, load directly.
        if(available_link.toUpperCase().contains(".PDF")){
            available_link = "http://docs.google.com/gview?embedded=true&url="+available_link;
        }
        // With no matching row, both the title and the URL are empty strings.
        openLink(leave_file, available_link);
    }

    public void openLink(String title, String url) {
        // A new dialog is built on every call; the close button dismisses it.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.doc_view);
        dialog.setTitle(title);
        WebView wv = (WebView) dialog.findViewById(R.id.doc_view_wv);
        Button btn_close = (Button) dialog.findViewById(R.id.doc_view_btn_close);
        // JavaScript is enabled for the viewer page. Wide viewport with overview mode fits the
        // page to the dialog width, and no-cache reloads the document on each view.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setPluginState(WebSettings.PluginState.ON);
        wv.getSettings().setLoadsImagesAutomatically(true);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        try {
            // Connectivity is checked first. When offline, an alert is shown instead and the
            // document dialog never appears.
            if (isOnline()) {
                wv.loadUrl(url);
                // Handling URL loading here keeps links followed inside the page in this WebView
                // instead of opening another app.
                wv.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
                btn_close.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                // A cancelable alert; its Ok button simply closes it.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setMessage("Please check connection and try again.");
                builder1.setCancelable(true);
                builder1.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert11 = builder1.create();
                alert11.show();
            }

        } catch (Exception e) {
            // An exception while building or showing either dialog is printed, and nothing else is
            // shown.
            e.printStackTrace();
        }
    }

    /**
     * Returning true with no items inflated gives an empty options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
