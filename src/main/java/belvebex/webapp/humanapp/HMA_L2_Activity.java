/*
 * Shows one day's attendance list from a local SQLite copy and refreshes that copy from a remote
 * stored procedure. On creation the activity opens the database and checks for a verified user. It
 * then fills the location, employee-type and shift spinners from view_attn_2 and lists the rows
 * for sel_today_date. Spinner, search and day-step events all rebuild the same AND-filter text and
 * hand it to bind_list_view. A download shows a progress dialog and runs view_attendance in the
 * background, which loads staging tables and copies them into view_attn_2 and view_attn_2_time. It
 * then restarts this activity with an "OK" or "ERR" extra, and onCreate uses that extra to report
 * the result.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HMA_L2_Activity extends Activity {

    /**
     * Static, so the inner task and every instance share the handle opened in start_move; each
     * start_move call opens it again.
     */
    static SQLiteDatabase hma_db;

    /**
     * sel_usrcd and sel_desg come from usr_fdtl in chk_auth. sel_today_date is the "dd Mon yyyy"
     * text used as the ATTN_DT key in every local query and sent to the stored procedure.
     * sel_today_day holds the DY value looked up for that date. start_move resets all four to
     * empty.
     */
    static String sel_usrcd, sel_desg, sel_today_date, sel_today_day;
    /**
     * Intent extra key; onCreate reads the same literal string. enter3 writes "OK" and enter4
     * writes "ERR"; a launch without the extra is treated as a normal start.
     */
    public  static  final  String extra_message_HMA_L2_01="belvebex.webapp.humanapp.MESSAGE_HMA_L2_01";
    /**
     * Download task currently running; onPostExecute sets it back to null.
     */
    private  view_attendance mAuthTask = null;
    /**
     * Lists kept parallel to what is on screen. loc_arr, emp_typ_arr and shift_arr map a spinner
     * position to the raw column value. slno_arr and color_arr map a list row to its EMP_ID and
     * COLOR_MARK. A size above one means the matching spinner is shown and its filter applies.
     */
    ArrayList<String> slno_arr, color_arr, loc_arr , emp_typ_arr, shift_arr;
    CustomAdapter AD;
    CustomAdapterSpin AD_spin;
    ListView lv_l2_main;
    TextView txt_l2_notf, txt_l2_date;
    Spinner spin_l2_loc, spin_l2_emp_typ, spin_l2_shift;
    EditText edt_l2_searchText;
    private int year, month, day;
    ProgressDialog progressBar;
    /**
     * Static flag polled by the watcher thread in download. It is set to 0 when a download starts
     * and to 100 by enter3 or enter4.
     */
    private static  int loading_completed;
    private int progressBarStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hma_l2);
        // start_move finishes the activity when no verified user exists; returning here keeps the
        // rest of onCreate from querying or touching views.
        start_move();
        if (isFinishing()) {
            return;
        }
        String stringdata = "";
        // Same key string as extra_message_HMA_L2_01. A missing extra becomes "" so the switch
        // below can run on it.
        stringdata = getIntent().getStringExtra("belvebex.webapp.humanapp.MESSAGE_HMA_L2_01");
        if (stringdata == null) {
            stringdata = "";
        }
        // "" is a normal launch: it downloads only when view_attn_2_time holds no sync row,
        // otherwise it shows the stored sync time. "OK" follows a successful download. "ERR"
        // follows a failed one, shows the last stored sync time, and adds an error box.
        switch (stringdata) {
            case "":
                Cursor CR_CHK_1 = hma_db.rawQuery("SELECT time_load, time_to_show FROM view_attn_2_time ;", null);
                final int CHK_CNT_1 = CR_CHK_1.getCount();
                if (CHK_CNT_1 < 1) {
                    txt_l2_notf.setText("No data found!!");
                    // download ends by restarting this activity, so until then the list is
                    // whatever bind_screen produced inside start_move.
                    download();
                } else {
                    CR_CHK_1.moveToFirst();
                    // Only the first row of view_attn_2_time is read for the sync label.
                    final String load_time_1 = CR_CHK_1.getString(CR_CHK_1.getColumnIndex("time_to_show")).trim().toUpperCase();
                    txt_l2_notf.setText("Data synced at " + load_time_1);
                    bind_screen(0);
                }
                CR_CHK_1.close();
                break;
            case "OK":
                Cursor CR_CHK_2 = hma_db.rawQuery("SELECT time_load, time_to_show FROM view_attn_2_time ;", null);
                final int CHK_CNT_2 = CR_CHK_2.getCount();
                if (CHK_CNT_2 < 1) {
                    txt_l2_notf.setText("No data found!!");
                } else {
                    CR_CHK_2.moveToFirst();
                    final String load_time_2 = CR_CHK_2.getString(CR_CHK_2.getColumnIndex("time_to_show")).trim().toUpperCase();
                    txt_l2_notf.setText("Data synced at " + load_time_2);
                }
                CR_CHK_2.close();
                // Rebinding rebuilds the spinner adapters and parallel lists that start_move
                // already built, from the data now in view_attn_2.
                bind_screen(0);
                break;
            case "ERR":
                Cursor CR_CHK_3 = hma_db.rawQuery("SELECT time_load, time_to_show FROM view_attn_2_time ;", null);
                final int CHK_CNT_3 = CR_CHK_3.getCount();
                if (CHK_CNT_3 < 1) {
                    txt_l2_notf.setText("No data found!!");
                } else {
                    CR_CHK_3.moveToFirst();
                    final String load_time_3 = CR_CHK_3.getString(CR_CHK_3.getColumnIndex("time_to_show")).trim().toUpperCase();
                    txt_l2_notf.setText("Data synced at " + load_time_3);
                }
                CR_CHK_3.close();
                bind_screen(0);
                // The error box is shown over the list that bind_screen just drew from the
                // previously stored data.
                AlertDialog.Builder Error_Box = new AlertDialog.Builder(this);
                Error_Box.setMessage("Failed to download Attendance. \nPlease check connection and try again.");
                Error_Box.setCancelable(true);
                Error_Box.setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                );
                AlertDialog alert11 = Error_Box.create();
                alert11.show();
                break;
            default:
                break;
        }
        // Keeps the keyboard closed on entry even though the search box is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // A listener is attached only where bind_screen found more than one value. Every filter
        // builder applies the same size-above-one guard, so the position of a hidden spinner with
        // no adapter is never used as a list index.
        if(loc_arr.size() > 1) {
            spin_l2_loc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    spin_loc_change(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        if(emp_typ_arr.size() > 1) {
            spin_l2_emp_typ.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    spin_emp_typ_change(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        if(shift_arr.size() > 1) {
            spin_l2_shift.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    spin_shift_change(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        // The search watcher is registered only while the search box shows a cursor. After every
        // edit it rebuilds the whole filter through searchText.
        if(true==edt_l2_searchText.isCursorVisible()) {
            edt_l2_searchText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    searchText();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens HMA_C1_Activity and finishes this screen; it does not return to
        // whatever screen came before.
        go_home();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.hma__c_, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The action bar's home arrow behaves exactly like Back.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_d1_refresh:
                // Refresh downloads data again for the current value of sel_today_date, which may
                // be a day reached with the step buttons.
                download();
                break;
        }
        // true is returned for every item, including ids not listed, so none is passed on to
        // default handling.
        return true;
    }

    /**
     * Builds the AND-clause that bind_list_view appends after its ATTN_DT condition. Each filter
     * is added only when its list has more than one value. The new position is used for location
     * and the current selection for the others. Example: loc_arr ["X","Y"], position 1, one type,
     * one shift, search "ab" gives " and LOCTN = 'Y' and EMP_ID || EMP_NAME like '%ab%'".
     */
    private void spin_loc_change(int position) {
        String txt_add_0 = "";
        if(loc_arr.size() > 1) {
            txt_add_0 += " and LOCTN = '" + loc_arr.get(position) + "'";
        }
        if(emp_typ_arr.size() > 1) {
            txt_add_0 += " and EMP_TYP = '" + emp_typ_arr.get(spin_l2_emp_typ.getSelectedItemPosition()) + "'";
        }
        if(shift_arr.size() > 1) {
            txt_add_0 += " and SHIFT = '" + shift_arr.get(spin_l2_shift.getSelectedItemPosition()) + "'";
        }
        if(true==edt_l2_searchText.isCursorVisible()) {
            // EMP_ID || EMP_NAME joins both columns, so one LIKE matches either. Doubling single
            // quotes keeps the text inside the SQL literal: a'b becomes 'a''b'. Empty text gives
            // '%%', which matches every row with non-null values.
            txt_add_0 += " and EMP_ID || EMP_NAME like '%" + edt_l2_searchText.getText().toString().trim().replace("'", "''") + "%'";
        }
        // "ASC" keeps ascending SL order, and 0 leaves the search box's visibility as it is.
        bind_list_view(txt_add_0,"ASC",0);
    }

    /**
     * Same clause as spin_loc_change, but employee type comes from the new position and location
     * from the spinner's current selection.
     */
    private void spin_emp_typ_change(int position) {
        String txt_add_0 = "";
        if(loc_arr.size() > 1) {
            txt_add_0 += " and LOCTN = '" + loc_arr.get(spin_l2_loc.getSelectedItemPosition()) + "'";
        }
        if(emp_typ_arr.size() > 1) {
            txt_add_0 += " and EMP_TYP = '" + emp_typ_arr.get(position) + "'";
        }
        if(shift_arr.size() > 1) {
            txt_add_0 += " and SHIFT = '" + shift_arr.get(spin_l2_shift.getSelectedItemPosition()) + "'";
        }
        if(true==edt_l2_searchText.isCursorVisible()) {
            txt_add_0 += " and EMP_ID || EMP_NAME like '%" + edt_l2_searchText.getText().toString().trim().replace("'", "''") + "%'";
        }
        bind_list_view(txt_add_0,"ASC",0);
    }

    /**
     * Same clause again, with shift taken from the new position and the other two from their
     * spinners.
     */
    private void spin_shift_change(int position) {
        String txt_add_0 = "";
        if(loc_arr.size() > 1) {
            txt_add_0 += " and LOCTN = '" + loc_arr.get(spin_l2_loc.getSelectedItemPosition()) + "'";
        }
        if(emp_typ_arr.size() > 1) {
            txt_add_0 += " and EMP_TYP = '" + emp_typ_arr.get(spin_l2_emp_typ.getSelectedItemPosition()) + "'";
        }
        if(shift_arr.size() > 1) {
            txt_add_0 += " and SHIFT = '" + shift_arr.get(position) + "'";
        }
        if(true==edt_l2_searchText.isCursorVisible()) {
            txt_add_0 += " and EMP_ID || EMP_NAME like '%" + edt_l2_searchText.getText().toString().trim().replace("'", "''") + "%'";
        }
        bind_list_view(txt_add_0,"ASC",0);
    }

    /**
     * Unlike the spinner handlers, this always adds the LIKE clause without checking the cursor,
     * since the text watcher is its caller here.
     */
    public void searchText(){
        String txt_add_0 = "";
        if(loc_arr.size() > 1) {
            txt_add_0 += " and LOCTN = '" + loc_arr.get(spin_l2_loc.getSelectedItemPosition()) + "'";
        }
        if(emp_typ_arr.size() > 1) {
            txt_add_0 += " and EMP_TYP = '" + emp_typ_arr.get(spin_l2_emp_typ.getSelectedItemPosition()) + "'";
        }
        if(shift_arr.size() > 1) {
            txt_add_0 += " and SHIFT = '" + shift_arr.get(spin_l2_shift.getSelectedItemPosition()) + "'";
        }
        txt_add_0 += " and EMP_ID || EMP_NAME like '%" + edt_l2_searchText.getText().toString().trim().replace("'", "''") + "%'";
        bind_list_view(txt_add_0,"ASC",0);
    }

    /**
     * Steps to the previous day using SL_DT, a day sequence number stored on view_attn_2 rows. It
     * reads SL_DT from a row for the current date, subtracts one, and takes ATTN_DT from a row
     * with that number. Example: SL_DT 3 leads to 2. If the current date has no rows, SL_DT stays
     * 2 with no subtraction. If no row has the target number, the same day is reloaded. The View
     * argument is not read.
     */
    public void img_back(View vi_b){
        final String txt_date = sel_today_date;
        Cursor CR_TD_01 = hma_db.rawQuery("SELECT SL_DT FROM view_attn_2 WHERE ATTN_DT = '"+ txt_date +"'" ,null );
        int SL_DT = 2;
        if (CR_TD_01.getCount() > 0) {
            CR_TD_01.moveToFirst();
            SL_DT = CR_TD_01.getInt(CR_TD_01.getColumnIndex("SL_DT"));
            SL_DT = SL_DT - 1;
        }
        CR_TD_01.close();
        // When this finds no row, sel_today_date keeps its old value.
        Cursor CR_CH_NXT = hma_db.rawQuery("SELECT ATTN_DT FROM view_attn_2 WHERE SL_DT = '"+ SL_DT +"'" ,null );
        if(CR_CH_NXT.getCount() > 0){
            CR_CH_NXT.moveToFirst();
            sel_today_date = CR_CH_NXT.getString(CR_CH_NXT.getColumnIndex("ATTN_DT"));
        }
        CR_CH_NXT.close();
        // The filter is rebuilt from the current spinner selections and search text, so the new
        // day shows with the same filters.
        String txt_add_0 = "";
        if(loc_arr.size() > 1) {
            txt_add_0 += " and LOCTN = '" + loc_arr.get(spin_l2_loc.getSelectedItemPosition()) + "'";
        }
        if(emp_typ_arr.size() > 1) {
            txt_add_0 += " and EMP_TYP = '" + emp_typ_arr.get(spin_l2_emp_typ.getSelectedItemPosition()) + "'";
        }
        if(shift_arr.size() > 1) {
            txt_add_0 += " and SHIFT = '" + shift_arr.get(spin_l2_shift.getSelectedItemPosition()) + "'";
        }
        txt_add_0 += " and EMP_ID || EMP_NAME like '%" + edt_l2_searchText.getText().toString().trim().replace("'", "''") + "%'";
        bind_list_view(txt_add_0,"ASC",0);
    }

    /**
     * Mirror of img_back that adds one to SL_DT. It falls back to SL_DT 0 when the current date
     * has no rows.
     */
    public void img_forward(View vi_f){
        final String txt_date = sel_today_date;
        Cursor CR_TD_01 = hma_db.rawQuery("SELECT SL_DT FROM view_attn_2 WHERE ATTN_DT = '"+ txt_date +"'" ,null );
        int SL_DT = 0;
        if (CR_TD_01.getCount() > 0) {
            CR_TD_01.moveToFirst();
            SL_DT = CR_TD_01.getInt(CR_TD_01.getColumnIndex("SL_DT"));
            SL_DT = SL_DT + 1;
        }
        CR_TD_01.close();
        Cursor CR_CH_NXT = hma_db.rawQuery("SELECT ATTN_DT FROM view_attn_2 WHERE SL_DT = '"+ SL_DT +"'" ,null );
        if(CR_CH_NXT.getCount() > 0){
            CR_CH_NXT.moveToFirst();
            sel_today_date = CR_CH_NXT.getString(CR_CH_NXT.getColumnIndex("ATTN_DT"));
        }
        CR_CH_NXT.close();
        String txt_add_0 = "";
        if(loc_arr.size() > 1) {
            txt_add_0 += " and LOCTN = '" + loc_arr.get(spin_l2_loc.getSelectedItemPosition()) + "'";
        }
        if(emp_typ_arr.size() > 1) {
            txt_add_0 += " and EMP_TYP = '" + emp_typ_arr.get(spin_l2_emp_typ.getSelectedItemPosition()) + "'";
        }
        if(shift_arr.size() > 1) {
            txt_add_0 += " and SHIFT = '" + shift_arr.get(spin_l2_shift.getSelectedItemPosition()) + "'";
        }
        txt_add_0 += " and EMP_ID || EMP_NAME like '%" + edt_l2_searchText.getText().toString().trim().replace("'", "''") + "%'";
        bind_list_view(txt_add_0,"ASC",0);
    }

    @SuppressWarnings("deprecation")
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ninfo  = cm.getActiveNetworkInfo();
        return ninfo != null && ninfo.isConnectedOrConnecting();
    }

    public  void  err(){
        // Opens HMA_A_Activity with the slide-up transition and finishes this screen, so it is
        // left off the back stack.
        Intent ERR_List = new Intent(this, HMA_A_Activity.class);
        startActivity(ERR_List);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        finish();
    }

    public  void  go_home(){
        // Uses the same open-and-finish pattern as err, with HMA_C1_Activity as the target.
        Intent go_hom = new Intent(this, HMA_C1_Activity.class);
        startActivity(go_hom);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        finish();
    }

    // COMMON PART
    @SuppressWarnings("deprecation")
    protected void start_move() {
        // Opens or creates the app-private database HMA_1_0. The queries below expect tables such
        // as verf_dtl, usr_fdtl and view_attn_2 to exist in it. This must run after setContentView
        // because the lookups below find views in that layout.
        hma_db = openOrCreateDatabase("HMA_1_0", Context.MODE_PRIVATE, null);
        slno_arr = new ArrayList<>();
        color_arr = new ArrayList<>();
        loc_arr = new ArrayList<>();
        emp_typ_arr = new ArrayList<>();
        shift_arr = new ArrayList<>();
        sel_usrcd = ""; sel_desg = "";sel_today_date = ""; sel_today_day = "";
        lv_l2_main = (ListView)findViewById(R.id.lv_l2_main);
        txt_l2_notf = (TextView)findViewById(R.id.txt_l2_notf);
        txt_l2_date = (TextView)findViewById(R.id.txt_l2_date);
        spin_l2_loc = (Spinner)findViewById(R.id.spin_l2_loc);
        spin_l2_emp_typ = (Spinner)findViewById(R.id.spin_l2_emp_typ);
        spin_l2_shift = (Spinner)findViewById(R.id.spin_l2_shift);
        edt_l2_searchText= (EditText) findViewById(R.id.edt_l2_searchText);
        Calendar calendar = Calendar.getInstance();
        // Adding 0 days leaves the calendar at today. MONTH is 0-based, which is the form the name
        // table in set_date expects.
        calendar.add(Calendar.DATE, 0);
        year  = 0000;
        month = 00;
        day   = 00;
        year  = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day   = calendar.get(Calendar.DAY_OF_MONTH);
        set_date(year, month, day);
        // chk_auth may start the login screen and call finish(); the isFinishing check then skips
        // binding.
        chk_auth();
        if (isFinishing()) {
            return;
        }
        // This first bind runs before onCreate attaches its listeners, so those listeners see
        // filled lists.
        bind_screen(0);
    }

    /**
     * Stores the DY value for the given date in sel_today_day. The loop never advances the cursor,
     * so the value always comes from the first row. With no rows, sel_today_day keeps its previous
     * value, which is empty right after start_move.
     */
    public  void  set_day(String txtdate){
        Cursor CR_BN = hma_db.rawQuery("SELECT DY FROM view_attn_2 WHERE ATTN_DT = '"+ txtdate +"'" ,null );
        int REC_CNT_1 = CR_BN.getCount();
        if (REC_CNT_1 > 0) {
            CR_BN.moveToFirst();
            for (int CNT_UP = 0; CNT_UP < REC_CNT_1; CNT_UP++) {
                sel_today_day = CR_BN.getString(CR_BN.getColumnIndex("DY")).trim();
            }
        }
        CR_BN.close();
    }

    /**
     * Writes "dd Mon yyyy" text into sel_today_date; it must match the ATTN_DT text the download
     * stores. dat_nm ends as the day padded to two digits: 7 gives "07" and 12 gives "12". month
     * is 0-based, so 0 gives "Jan" and 11 gives "Dec", and any other value keeps "Jan".
     */
    public  void  set_date(final int year, int month, int day){
        String dat_nm = "00", month_fnd = "Jan";
        if (month < 9) {
            dat_nm = "0" + Integer.toString(month + 1);
        } else {
            dat_nm = Integer.toString(month + 1);
        }
        if (day < 10) {
            dat_nm = "0" + Integer.toString(day);
        } else {
            dat_nm = Integer.toString(day);
        }
        if (month == 0) {
            month_fnd = "Jan";
        } else if (month == 1) {
            month_fnd = "Feb";
        } else if (month == 2) {
            month_fnd = "Mar";
        } else if (month == 3) {
            month_fnd = "Apr";
        } else if (month == 4) {
            month_fnd = "May";
        } else if (month == 5) {
            month_fnd = "Jun";
        } else if (month == 6) {
            month_fnd = "Jul";
        } else if (month == 7) {
            month_fnd = "Aug";
        } else if (month == 8) {
            month_fnd = "Sep";
        } else if (month == 9) {
            month_fnd = "Oct";
        } else if (month == 10) {
            month_fnd = "Nov";
        } else if (month == 11) {
            month_fnd = "Dec";
        }
        sel_today_date = dat_nm + " " + month_fnd + " " + Integer.toString(year);
    }

    /**
     * Requires at least one verf_dtl row with stat_verf 'OK'; with none it opens HMA_A_Activity
     * and finishes. Otherwise the first usr_fdtl row supplies the upper-cased usrcd and desg. If
     * usr_fdtl is empty, both stay at the empty values set in start_move.
     */
    public  void  chk_auth(){
        Cursor CR_BN_01 = hma_db.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';" , null);
        int REC_CNT_2 = CR_BN_01.getCount();
        if (REC_CNT_2 == 0){
            CR_BN_01.close();
            Intent err = new Intent(this, HMA_A_Activity.class);
            startActivity(err);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            finish();
        }else {
            CR_BN_01.close();
            final String usrcd, desg;
            Cursor CR_BN_02 = hma_db.rawQuery("select * from usr_fdtl;", null);
            final int REC_CNT_3 = CR_BN_02.getCount();
            if (REC_CNT_3 > 0) {
                CR_BN_02.moveToFirst();
                usrcd = CR_BN_02.getString(CR_BN_02.getColumnIndex("usrcd")).trim().toUpperCase();
                desg = CR_BN_02.getString(CR_BN_02.getColumnIndex("desg")).trim().toUpperCase();
                sel_usrcd = usrcd;
                sel_desg = desg;
            }
            CR_BN_02.close();
        }
    }

    /**
     * qry_d is pasted after the ATTN_DT condition as it stands, so it must be empty or begin with
     * " and". sort_t is "ASC" or "DESC". REC_CNT_L equal to 1 lets the row count decide whether
     * the search box shows. Rows are sorted by SL cast to INT, so "10" comes after "9" rather than
     * after "1".
     */
    public  void bind_list_view( String qry_d, final String sort_t, final  int REC_CNT_L){
        // Looked up first so the header text below shows the day for the date being listed.
        set_day(sel_today_date);
        // Both lists are replaced before the new adapter is set, so row positions in color_arr and
        // slno_arr match the rows it shows.
        slno_arr = new ArrayList<>();
        color_arr = new ArrayList<>();
        List<Map<String, String>> listData_attn = new ArrayList<Map<String, String>>();
        String EMP_ID ,EMP_NAME, DESG, ATTN_DT, DY, SHIFT, REG_IN, REG_OUT, TM_LIST, REMARKS, COLOR_MARK, EMP_TYP, LOCTN;
        Cursor CR_ATTN_1 = hma_db.rawQuery("SELECT EMP_ID, EMP_NAME, DESG, ATTN_DT , DY , SHIFT , REG_IN , REG_OUT , TM_LIST , REMARKS, COLOR_MARK, LOCTN, EMP_TYP, SL, SL_DT FROM view_attn_2 WHERE ATTN_DT = '" + sel_today_date + "' " + qry_d + " order by cast(SL as INT) " + sort_t, null);
        int REC_CNT_ATT = CR_ATTN_1.getCount();
        if (REC_CNT_ATT > 0) {
            CR_ATTN_1.moveToFirst();
            for (int CNT_UP = 0; CNT_UP < REC_CNT_ATT; CNT_UP++) {
                EMP_ID = CR_ATTN_1.getString(CR_ATTN_1.getColumnIndex("EMP_ID")).trim();
                EMP_NAME = CR_ATTN_1.getString(CR_ATTN_1.getColumnIndex("EMP_NAME")).trim();
                DESG = CR_ATTN_1.getString(CR_ATTN_1.getColumnIndex("DESG")).trim();
                ATTN_DT = CR_ATTN_1.getString(CR_ATTN_1.getColumnIndex("ATTN_DT")).trim();
                DY = CR_ATTN_1.getString(CR_ATTN_1.getColumnIndex("DY")).trim();
                SHIFT = CR_ATTN_1.getString(CR_ATTN_1.getColumnIndex("SHIFT")).trim();
                REG_IN = CR_ATTN_1.getString(CR_ATTN_1.getColumnIndex("REG_IN")).trim();
                REG_OUT = CR_ATTN_1.getString(CR_ATTN_1.getColumnIndex("REG_OUT")).trim();
                TM_LIST = CR_ATTN_1.getString(CR_ATTN_1.getColumnIndex("TM_LIST")).trim();
                REMARKS = CR_ATTN_1.getString(CR_ATTN_1.getColumnIndex("REMARKS")).trim();
                COLOR_MARK = CR_ATTN_1.getString(CR_ATTN_1.getColumnIndex("COLOR_MARK")).trim();
                EMP_TYP = CR_ATTN_1.getString(CR_ATTN_1.getColumnIndex("EMP_TYP")).trim();
                LOCTN = CR_ATTN_1.getString(CR_ATTN_1.getColumnIndex("LOCTN")).trim();
                // Keys A to D are tied to the row layout's TextViews through from_mys and to_mys;
                // "A" shows "name (id)".
                Map<String, String> datum_mys = new HashMap<String, String>(2);
                datum_mys.put("A", EMP_NAME + " (" + EMP_ID + ")");
                datum_mys.put("A2", SHIFT);
                datum_mys.put("B", REG_IN);
                datum_mys.put("B1", REG_OUT);
                datum_mys.put("C", TM_LIST);
                datum_mys.put("D", REMARKS);
                listData_attn.add(datum_mys);
                slno_arr.add(EMP_ID);
                color_arr.add(COLOR_MARK);
                CR_ATTN_1.moveToNext();
            }
        }
        CR_ATTN_1.close();
        String[] from_mys = new String[]{"A", "A2", "B", "B1", "C", "D"};
        int[] to_mys = new int[]{R.id.txt_va_date, R.id.txt_va_shift, R.id.txt_va_in, R.id.txt_va_out, R.id.txt_va_punches, R.id.txt_va_remarks};
        AD = new CustomAdapter(this, listData_attn, R.layout.view_attendance, from_mys, to_mys);
        lv_l2_main.setAdapter(AD);
        // When REC_CNT_L is 1, fewer than 7 rows hide the search box and 7 or more show it. In
        // this class only bind_screen passes 1.
        if (REC_CNT_L == 1) {
            if (REC_CNT_ATT < 7) {
                edt_l2_searchText.setVisibility(View.GONE);
            } else {
                edt_l2_searchText.setVisibility(View.VISIBLE);
            }
        }
        txt_l2_date.setText(sel_today_date + " (" + sel_today_day + ")");
    }

    /**
     * REF_SCR 1 flips the sort order stored in sel_view_attn_sort between ASC and DESC. An empty
     * table counts as ASC, so its first flip gives DESC. Any other value lists rows ascending; the
     * calls in this class pass 0. It then rebuilds the three filter spinners and binds the list.
     */
    public void  bind_screen( final int REF_SCR){
        slno_arr    = new ArrayList<>();
        color_arr        = new ArrayList<>();
        loc_arr             = new ArrayList<>();
        emp_typ_arr             = new ArrayList<>();
        shift_arr             = new ArrayList<>();
        String sort_1 = "ASC";
        if (REF_SCR == 1) {
            Cursor CR_BN_1F = hma_db.rawQuery("select * from sel_view_attn_sort;", null);
            int REC_CNT_FL_1 = CR_BN_1F.getCount();
            if (REC_CNT_FL_1 > 0) {
                CR_BN_1F.moveToFirst();
                sort_1 = CR_BN_1F.getString(CR_BN_1F.getColumnIndex("sort_desc")).trim().toUpperCase();
            }
            CR_BN_1F.close();
            if(sort_1.equals("ASC")) {
                sort_1 = "DESC";
            } else  {
                sort_1 = "ASC";
            }
            // The table is cleared before the insert so it holds a single sort row.
            hma_db.execSQL("DELETE FROM sel_view_attn_sort");
            hma_db.execSQL("INSERT INTO sel_view_attn_sort VALUES ('" + sort_1 + "');");
        }
        String txt_add_0 = "";
        int REC_CNT_EMP_TYP = 0 , REC_CNT_LOC = 0 , REC_CNT_SHIFT = 0;
        String EMP_TYP, LOCTN, LOCTN_NM, SHIFT;
        List<Map<String, String>> listData_emp_typ = new ArrayList<Map<String, String>>();
        // The distinct values are taken over all dates in view_attn_2. Empty types are excluded
        // here, but the location and shift queries have no such condition, so an empty value can
        // become a spinner entry there.
        Cursor CR_BN_2 = hma_db.rawQuery("SELECT distinct EMP_TYP FROM view_attn_2 where EMP_TYP NOT IN ('')" ,null );
        REC_CNT_EMP_TYP = CR_BN_2.getCount();
        if (REC_CNT_EMP_TYP > 0) {
            CR_BN_2.moveToFirst();
            for (int CNT_UP = 0; CNT_UP < REC_CNT_EMP_TYP; CNT_UP++) {
                EMP_TYP = CR_BN_2.getString(CR_BN_2.getColumnIndex("EMP_TYP")).trim();
                Map<String, String> datum_mys = new HashMap<String, String>(1);
                datum_mys.put("B", EMP_TYP);
                listData_emp_typ.add(datum_mys);
                emp_typ_arr.add(EMP_TYP);
                CR_BN_2.moveToNext();
            }
        }
        CR_BN_2.close();
        // The spinner appears only when there is a real choice. The first filter uses the
        // spinner's selection right after setAdapter.
        if(REC_CNT_EMP_TYP > 1) {
            String[] from_mys_slc = new String[]{"B"};
            int[] to_mys_slc = new int[]{R.id.spinSmall};
            AD_spin = new CustomAdapterSpin(this, listData_emp_typ, R.layout.spinner_small, from_mys_slc, to_mys_slc);
            spin_l2_emp_typ.setAdapter(AD_spin);
            txt_add_0 += "  and EMP_TYP = '" + emp_typ_arr.get(spin_l2_emp_typ.getSelectedItemPosition()) + "' ";
        } else {
            spin_l2_emp_typ.setVisibility(View.GONE);
        }
        List<Map<String, String>> listData_loc_00 = new ArrayList<Map<String, String>>();
        Cursor CR_BN_3 = hma_db.rawQuery("SELECT distinct LOCTN FROM view_attn_2" ,null );
        REC_CNT_LOC = CR_BN_3.getCount();
        if (REC_CNT_LOC > 0) {
            CR_BN_3.moveToFirst();
            for (int CNT_UP = 0; CNT_UP < REC_CNT_LOC; CNT_UP++) {
                LOCTN = CR_BN_3.getString(CR_BN_3.getColumnIndex("LOCTN")).trim();
                // Display name for the location code; the code itself is kept for filtering
                switch (LOCTN) {
                    case "M":
                        LOCTN_NM = "Mahim";
                        break;
                    case "T":
                        LOCTN_NM = "Thane";
                        break;
                    case "JP":
                        LOCTN_NM = "Jaunpur";
                        break;
                    case "HO":
                        LOCTN_NM = "Head Office";
                        break;
                    case "HP":
                        LOCTN_NM = "Hoshiarpur";
                        break;
                    // Codes not listed are shown as stored; loc_arr always keeps the raw code used
                    // in the LOCTN filter.
                    default:
                        LOCTN_NM = LOCTN;
                        break;
                }
                Map<String, String> datum_mys = new HashMap<String, String>(1);
                datum_mys.put("B", LOCTN_NM);
                listData_loc_00.add(datum_mys);
                loc_arr.add(LOCTN);
                CR_BN_3.moveToNext();
            }
        }
        CR_BN_3.close();
        if(REC_CNT_LOC > 1) {
            String[] from_mys_slc = new String[]{"B"};
            int[] to_mys_slc = new int[]{R.id.spinSmall};
            AD_spin = new CustomAdapterSpin(this, listData_loc_00, R.layout.spinner_small, from_mys_slc, to_mys_slc);
            spin_l2_loc.setAdapter(AD_spin);
            txt_add_0 += " and LOCTN = '" + loc_arr.get(spin_l2_loc.getSelectedItemPosition()) + "' ";
        } else {
            spin_l2_loc.setVisibility(View.GONE);
        }
        List<Map<String, String>> listData_shift = new ArrayList<Map<String, String>>();
        Cursor CR_BN_4 = hma_db.rawQuery("SELECT distinct SHIFT FROM view_attn_2" ,null );
        REC_CNT_SHIFT = CR_BN_4.getCount();
        if (REC_CNT_SHIFT > 0) {
            CR_BN_4.moveToFirst();
            for (int CNT_UP = 0; CNT_UP < REC_CNT_SHIFT; CNT_UP++) {
                SHIFT = CR_BN_4.getString(CR_BN_4.getColumnIndex("SHIFT")).trim();
                Map<String, String> datum_mys = new HashMap<String, String>(1);
                datum_mys.put("B", SHIFT);
                listData_shift.add(datum_mys);
                shift_arr.add(SHIFT);
                CR_BN_4.moveToNext();
            }
        }
        CR_BN_4.close();
        if(REC_CNT_SHIFT > 1) {
            String[] from_mys_slc = new String[]{"B"};
            int[] to_mys_slc = new int[]{R.id.spinSmall};
            AD_spin = new CustomAdapterSpin(this, listData_shift, R.layout.spinner_small, from_mys_slc, to_mys_slc);
            spin_l2_shift.setAdapter(AD_spin);
            txt_add_0 += " and SHIFT = '" + shift_arr.get(spin_l2_shift.getSelectedItemPosition()) + "' ";
        } else {
            spin_l2_shift.setVisibility(View.GONE);
        }
        // Passing 1 lets the row count decide whether the search box is visible.
        bind_list_view(txt_add_0, sort_1, 1);
    }

    public void download(){
        // The dialog cannot be cancelled, so it stays until enter3 or enter4 dismisses it.
        progressBar = new ProgressDialog(HMA_L2_Activity.this, -3);
        progressBar.setCancelable(false);
        progressBar.setMessage("Please Wait!! \nLoading Details!!");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
        // Reset before the watcher thread starts, so a 100 left from an earlier run does not end
        // the wait at once.
        loading_completed = 0;
        progressBarStatus = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // showProgress ignores its argument and always starts a new view_attendance task.
                showProgress(true);
                // loading_completed only takes the values 0 and 100 in this class, so the loop
                // leaves after its first 4-second sleep. If the task has already finished by then,
                // the block below waits 4 more seconds and dismisses the dialog.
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

    public void showProgress(final boolean show) {
        // A new task object is made each time; the previous one, if any, is not cancelled.
        mAuthTask = new view_attendance();
        mAuthTask.execute((Void) null);
    }

    /**
     * Background fetch whose outcome restarts this activity: true leads to enter3, and false or
     * cancellation lead to enter4.
     */
    public class view_attendance extends AsyncTask<Void, Void, Boolean> {
        boolean doit = false;
        Connection CONN;
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                return false;
            }

            if (isOnline() == true) {
                try {
                    return spin_details();
                } catch (Exception e) {
                    doit = true;
                    return false;
                }
            } else {
                doit = true;
                return false;
            }
        }

        protected Boolean spin_details () {
            // The two parameters are the user code and the selected date string, set in QuerySQL2.
            String Query = "{CALL HMAPP_SP_VIEW_ATTENDANCE_B(?,?)}";
            return QuerySQL2(Query);
        }
        /**
         * Loads data through staging tables. They are cleared first so leftovers from a failed run
         * are never copied. The procedure is expected to return, in this order, results up to one
         * with a START row, then the attendance rows, then the sync-time rows.
         */
        public boolean QuerySQL2(String Query2) {
            hma_db.execSQL("DELETE FROM t_view_attn_2 ;");
            hma_db.execSQL("DELETE FROM t_view_attn_2_time ;");

            try {
                CallableStatement cstmt15 = BasicFunction.Conn8().prepareCall(Query2);
                cstmt15.setString(1, sel_usrcd);
                cstmt15.setString(2, sel_today_date);
                cstmt15.execute();
                ResultSet rst15 = cstmt15.getResultSet();
                boolean started = false;
                // Wait for the START flag: "Y" continues, "N" clears the local data and stops
                do {
                    try {
                        if (rst15 != null) {
                            while (rst15.next()) {
                                // START is read from each row; rows with any value other than "Y"
                                // or "N" are skipped.
                                String start_value = rst15.getString("START").trim();
                                if (start_value.equals("Y")) {
                                    started = true;
                                    break;
                                } else if (start_value.equals("N")) {
                                    // "N" empties the live attendance table but leaves
                                    // view_attn_2_time. The false result restarts the activity
                                    // with "ERR", which still shows the old sync time.
                                    hma_db.execSQL("DELETE FROM view_attn_2 ;");
                                    rst15.close();
                                    cstmt15.close();
                                    return false;
                                }
                            }
                            // Used up without "Y" or "N", so move on to the next result.
                            if (!started) {
                                rst15 = null;
                            }
                        } else {
                            // A null result set means the current result is not rows, so move on
                            // to the next result; when none is left, the download fails.
                            if (!cstmt15.getMoreResults() && cstmt15.getUpdateCount() == -1) {
                                cstmt15.close();
                                return false;
                            }
                            rst15 = cstmt15.getResultSet();
                        }
                    } catch (Exception ex) {
                        rst15.close();
                        cstmt15.close();
                        return false;
                    }
                } while (!started);
                if (started == false) {
                    rst15.close();
                    cstmt15.close();
                    return false;
                }
                // Moves past the START result to the attendance result.
                cstmt15.getMoreResults();

                String SL, ATTN_DT, DY ,EMP_ID, SHIFT, REG_IN, REG_OUT, TM_LIST, REMARKS, COLOR_MARK, EMP_NAME, DESG, EMP_TYP, LOCTN, SL_DT;
                int CNT_CHECK = 0;
                rst15 = cstmt15.getResultSet();
                if (rst15 != null) {
                    while (rst15.next()) {
                        try {
                            SL = rst15.getString("SL");
                            ATTN_DT = rst15.getString("ATTN_DT");
                            DY = rst15.getString("DY");
                            EMP_ID = rst15.getString("EMP_ID");
                            SHIFT = rst15.getString("SHIFT");
                            EMP_NAME = rst15.getString("EMP_NAME");
                            DESG = rst15.getString("DESG");
                            REG_IN = rst15.getString("REG_IN");
                            REG_OUT = rst15.getString("REG_OUT");
                            TM_LIST = rst15.getString("TM_LIST");
                            REMARKS = rst15.getString("REMARKS");
                            COLOR_MARK = rst15.getString("COLOR_MARK");
                            EMP_TYP = rst15.getString("EMP_TYP");
                            LOCTN = rst15.getString("LOCTN");
                            SL_DT = rst15.getString("SL_DT");

                            // Null columns become empty strings so the replace calls and the
                            // INSERT text below work on every field.
                            if (SL == null) {
                                SL = "";
                            }
                            if (ATTN_DT == null) {
                                ATTN_DT = "";
                            }
                            if (DY == null) {
                                DY = "";
                            }
                            if (EMP_ID == null) {
                                EMP_ID = "";
                            }
                            if (SHIFT == null) {
                                SHIFT = "";
                            }
                            if (REG_IN == null) {
                                REG_IN = "";
                            }
                            if (REG_OUT == null) {
                                REG_OUT = "";
                            }
                            if (TM_LIST == null) {
                                TM_LIST = "";
                            }
                            if (REMARKS == null) {
                                REMARKS = "";
                            }
                            if (COLOR_MARK == null) {
                                COLOR_MARK = "";
                            }
                            if (EMP_NAME == null) {
                                EMP_NAME = "";
                            }
                            if (DESG == null) {
                                DESG = "";
                            }
                            if (EMP_TYP == null) {
                                EMP_TYP = "";
                            }
                            if (LOCTN == null) {
                                LOCTN = "";
                            }
                            if (SL_DT == null) {
                                SL_DT = "";
                            }
                            // Single quotes are removed, not doubled, before the values go into
                            // the INSERT literal, so a stored name "a'b" becomes "ab". The VALUES
                            // order must match the column order of t_view_attn_2.
                            SL = SL.replace("'", "");
                            ATTN_DT = ATTN_DT.replace("'", "");
                            DY = DY.replace("'", "");
                            EMP_ID = EMP_ID.replace("'", "");
                            SHIFT = SHIFT.replace("'", "");
                            REG_IN = REG_IN.replace("'", "");
                            REG_OUT = REG_OUT.replace("'", "");
                            TM_LIST = TM_LIST.replace("'", "");
                            REMARKS = REMARKS.replace("'", "");
                            COLOR_MARK = COLOR_MARK.replace("'", "");
                            EMP_NAME = EMP_NAME.replace("'", "");
                            DESG = DESG.replace("'", "");
                            EMP_TYP = EMP_TYP.replace("'", "");
                            LOCTN = LOCTN.replace("'", "");
                            SL_DT = SL_DT.replace("'", "");
                            hma_db.execSQL("INSERT INTO t_view_attn_2 VALUES('" + SL + "','" + ATTN_DT + "','" + DY + "','" + EMP_ID + "','" + SHIFT + "','" + REG_IN + "','" + REG_OUT + "','" + TM_LIST + "','" + REMARKS + "','" + COLOR_MARK + "','" + EMP_NAME + "','" + DESG + "','" + EMP_TYP + "','" + LOCTN + "','" + SL_DT + "');");
                            // CNT_CHECK counts attendance and time rows together; it decides below
                            // whether the live tables are replaced.
                            CNT_CHECK = CNT_CHECK + 1;
                        } catch (Exception e) {
                            rst15.close();
                            cstmt15.close();
                            return false;
                        }
                    }
                }

                cstmt15.getMoreResults();
                rst15 = cstmt15.getResultSet();
                if (rst15 != null) {
                    String TIME_LOAD, TIME_TO_SHOW, EMP_ID_01;
                    while (rst15.next()) {
                        try {
                            TIME_LOAD = rst15.getString("TIME_LOAD");
                            TIME_TO_SHOW = rst15.getString("TIME_TO_SHOW");
                            EMP_ID_01 = rst15.getString("EMP_ID");

                            if (TIME_LOAD == null) {
                                TIME_LOAD = "";
                            }
                            if (TIME_TO_SHOW == null) {
                                TIME_TO_SHOW = "";
                            }
                            if (EMP_ID_01 == null) {
                                EMP_ID_01 = "";
                            }
                            // Here quotes are doubled instead of removed, so they survive into
                            // t_view_attn_2_time.
                            TIME_LOAD = TIME_LOAD.replace("'", "''");
                            TIME_TO_SHOW = TIME_TO_SHOW.replace("'", "''");
                            EMP_ID_01 = EMP_ID_01.replace("'", "''");
                            hma_db.execSQL("INSERT INTO t_view_attn_2_time values ('" + TIME_LOAD.trim() + "','" + TIME_TO_SHOW.trim() + "','" + EMP_ID_01.trim() + "');");
                            CNT_CHECK += 1;
                        } catch (Exception e) {
                            rst15.close();
                            cstmt15.close();
                            return false;
                        }
                    }
                }

                // The live tables are replaced only when at least one row of either kind arrived;
                // with none, the old data stays and true is still returned. Example: 0 attendance
                // rows and 1 time row give CNT_CHECK 1, so view_attn_2 ends up empty with a fresh
                // sync time.
                if (CNT_CHECK > 0) {
                    hma_db.execSQL("DELETE FROM view_attn_2 ");
                    // Naming the columns lets view_attn_2 declare them in a different order from
                    // the staging table.
                    hma_db.execSQL("INSERT INTO view_attn_2 (SL , ATTN_DT , DY , EMP_ID , SHIFT , REG_IN , REG_OUT , TM_LIST , REMARKS, COLOR_MARK, EMP_NAME, DESG, EMP_TYP, LOCTN, SL_DT) SELECT SL , ATTN_DT , DY , EMP_ID , SHIFT , REG_IN , REG_OUT , TM_LIST , REMARKS, COLOR_MARK, EMP_NAME, DESG, EMP_TYP, LOCTN, SL_DT FROM t_view_attn_2");
                    hma_db.execSQL("DELETE FROM t_view_attn_2");
                    hma_db.execSQL("DELETE FROM view_attn_2_time ");
                    hma_db.execSQL("INSERT INTO view_attn_2_time (time_load, time_to_show, emp_id) SELECT time_load, time_to_show, emp_id FROM t_view_attn_2_time");
                    hma_db.execSQL("DELETE FROM t_view_attn_2_time");

                }
                rst15.close();
                cstmt15.close();
                return true;
            } catch (Exception ex) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Runs on the UI thread, so enter3 and enter4 can start activities and dismiss the
            // dialog.
            mAuthTask = null;
            if (success == true) {
                enter3();
            } else {
                enter4();
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task is reported the same way as a failed one.
            enter4();
        }
    }

    public void enter3() {
        // Setting 100 lets the watcher thread's final branch dismiss the dialog too. The activity
        // then restarts with "OK", and finish() keeps a single instance on the stack.
        loading_completed = 100;
        progressBar.dismiss();
        Intent HMA_L2 = new Intent(this, HMA_L2_Activity.class);
        HMA_L2.putExtra(extra_message_HMA_L2_01, "OK");
        startActivity(HMA_L2);
        finish();
    }

    public void enter4() {
        // Same as enter3, but the "ERR" extra makes onCreate show the failure box.
        loading_completed = 100;
        progressBar.dismiss();
        Intent HMA_L2 = new Intent(this, HMA_L2_Activity.class);
        HMA_L2.putExtra(extra_message_HMA_L2_01, "ERR");
        startActivity(HMA_L2);
        finish();
    }

    /**
     * Tints each row from color_arr at the same position. This relies on bind_list_view rebuilding
     * color_arr together with the adapter's data.
     */
    public class CustomAdapter extends SimpleAdapter{

        public CustomAdapter(Context c, List<? extends Map<String, ?>> e,int re,String[] fr,int[]to) {
            super(c, e, re, fr, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // 10 pixels of padding on every side of each row view.
            view.setPadding(10,10,10,10);
            // COLOR_MARK must be "#RRGGBB". Replacing "#" with "#66" adds alpha 0x66 (102 of 255,
            // about 40% opaque), so "#FF0000" becomes "#66FF0000". An empty value or any other
            // length makes Color.parseColor throw, and the row keeps the view's own background.
            try {
                view.setBackgroundColor(Color.parseColor(color_arr.get(position).replace("#","#66")));
            } catch (Exception e) {
                // no tint for this row
            }
            return view;


        }
    }

    /**
     * Adds nothing to SimpleAdapter; the spinners use it to show the single "B" key in
     * spinner_small.
     */
    private class CustomAdapterSpin extends SimpleAdapter{
        private CustomAdapterSpin(Context c, List<? extends Map<String, ?>> e, int re, String[] fr, int[] to) {
            super(c, e, re, fr, to);
        }
    }

}
