/*
 * Shows one employee's attendance on a calendar, with days tinted by status and two color legends
 * below, all read from the local SQLite database "HMA_1_0". onCreate runs start_move, which binds
 * the views and then calls chk_auth, setEmp and bind_screen in that order. That order matters
 * because each step fills the fields the next one reads. bind_screen loads the attendance rows
 * into parallel lists that ColorDecorator, the day-tap listener and the two legend adapters all
 * read by index. Tapping a day toasts its remark, and changing the month toasts the month name.
 */
package belvebex.webapp.humanapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.stacktips.view.CalendarListener;
import com.stacktips.view.CustomCalendarView;
import com.stacktips.view.DayDecorator;
import com.stacktips.view.DayView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HMA_J_Activity extends Activity {

    /**
     * Intent extra key; onCreate reads this extra from the launching intent.
     */
    public final static String extra_message_HMA_J_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_J_01";

    /**
     * Selected employee id, trimmed and upper-cased from the first sel_emp row in chk_auth; it
     * stays null if that table is empty.
     */
    String sel_emp;
    /**
     * These are static, so they outlive a single instance; start_move resets them to "" before
     * chk_auth and setEmp fill them again.
     */
    static String sel_usrcd, sel_usrname, sel_desg;

    /**
     * One shared handle, opened in start_move and used by every query in this class.
     */
    static SQLiteDatabase hma_db;

    CustomCalendarView cv_j_main;
    TextView txt_l4_fromdate, txt_l4_todate;

    ListView lv_j_content, lv_j_content1;

    /**
     * remark_arr, attn_dt_arr and color_arr are parallel: index i in each belongs to the same
     * view_attn_4 row, and attn_dt_arr holds the date text used for lookups.
     */
    ArrayList<String> remark_arr = null, attn_dt_arr = null, color_arr = null, color_coding_arr = null, color_caption_arr = null;
    /**
     * Parallel lists for the second legend: position i in each is row i of color_coding1, as read
     * by CustomAdapter1.
     */
    ArrayList<String> color_coding1_arr = null, color_caption1_arr = null;
    CustomAdapter AD;
    CustomAdapter1 AD1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hma_j);

        // Must run before the listener is attached, because cv_j_main is looked up here, and
        // before the title is set, because setEmp fills sel_usrname.
        start_move();

        Intent intent = getIntent();
        String message = intent.getStringExtra(HMA_J_Activity.extra_message_HMA_J_01);
        // The title stays empty when emp_mast has no row for sel_emp.
        getActionBar().setTitle(sel_usrname);

        getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        cv_j_main.setCalendarListener(new CalendarListener() {
            @Override
            public void onDateSelected(Date date) {
                // This pattern must produce exactly the text stored in ATTN_DT (day, short month
                // name, four-digit year), or no day will ever match. MMM is English, as stored.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                String strDate = simpleDateFormat.format(date);

                // When no row has this date, indexOf returns -1, get(-1) throws
                // IndexOutOfBoundsException, and the catch shows an empty toast instead.
                try {
                    Toast.makeText(HMA_J_Activity.this,
                            remark_arr.get(attn_dt_arr.indexOf(strDate)),
                            Toast.LENGTH_SHORT).show();
                }  catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(HMA_J_Activity.this,
                            "",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onMonthChanged(Date date) {
                // No Locale is passed, so the month name follows the device's default locale,
                // unlike the English pattern used for lookups.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM-yyyy");
                String curr_dt = simpleDateFormat.format(date);
                Toast.makeText(HMA_J_Activity.this, curr_dt, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The calendar calls decorate for each day cell it draws; the cell is tinted with the
     * COLOR_MARK of the view_attn_4 row whose ATTN_DT text equals the cell's formatted date.
     */
    private class ColorDecorator implements DayDecorator {
        @Override
        public void decorate(DayView cellView) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            String strDate = simpleDateFormat.format(cellView.getDate());

            try {
            // Replacing "#" with "#66" adds an alpha byte, so "#FF0000" becomes "#66FF0000": red
            // at 0x66/0xFF, about 40% opacity. An eight-digit color would become ten digits,
            // parseColor would throw IllegalArgumentException, and the cell would get the
            // fallback.
            cellView.setBackgroundColor(Color.parseColor(color_arr.get(attn_dt_arr.indexOf(strDate)).replace("#", "#66")));
            }  catch (Exception e){
                e.printStackTrace();
                // Used for days without an attendance row, and for any color text that does not
                // parse.
                cellView.setBackgroundColor(Color.parseColor("#66ffffff"));
            }
        }
    }

    /**
     * Only the first row of each query is used; with no match, sel_usrname keeps "" and the two
     * date TextViews keep their layout text.
     */
    private void setEmp(){
        String main_sql = "";
        main_sql = "select emp_name from emp_mast WHERE emp_id = ?;";
        // When sel_emp is null, String.valueOf gives the text "null", so the query looks for that
        // literal id.
        Cursor cur_di = hma_db.rawQuery(main_sql, new String[]{ String.valueOf(sel_emp) });
        if(cur_di.getCount() > 0) {
            cur_di.moveToFirst();
            sel_usrname = cur_di.getString(cur_di.getColumnIndex("emp_name")).trim();
        }
        cur_di.close();

        main_sql = "SELECT from_dt, to_dt FROM view_attn_4_time where emp_id = ? ;";
        cur_di = hma_db.rawQuery(main_sql, new String[]{ String.valueOf(sel_emp) });
        if(cur_di.getCount() > 0) {
            cur_di.moveToFirst();
            String from_date = cur_di.getString(cur_di.getColumnIndex("from_dt"));
            String to_date = cur_di.getString(cur_di.getColumnIndex("to_dt"));
            txt_l4_fromdate.setText(from_date);
            txt_l4_todate.setText(to_date);
        }
        cur_di.close();

    }
    @Override
    public void onBackPressed() {
        go_home();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every item returns true as handled, but only the home button has an action.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return true;
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Sends the user to HMA_A_Activity with a slide-up transition and removes this screen from the
     * stack.
     */
    public void err(){
        Intent intent = new Intent(this, HMA_A_Activity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        finish();
    }

    public void go_home(){
        Intent intent = new Intent(this, HMA_L4_Activity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        finish();
    }

    protected void start_move(){
        // Opens the existing file, or creates an empty one; in an empty database the queries that
        // follow throw SQLiteException because their tables are missing.
        hma_db = openOrCreateDatabase("HMA_1_0", Context.MODE_PRIVATE, null);

        // Empty lists here keep the decorator and listener from reading null if a callback arrives
        // before bind_screen rebuilds them.
        remark_arr = new ArrayList<String>();
        attn_dt_arr = new ArrayList<String>();
        color_arr = new ArrayList<String>();
        color_coding_arr = new ArrayList<String>();
        color_caption_arr = new ArrayList<String>();
        color_coding1_arr = new ArrayList<String>();
        color_caption1_arr = new ArrayList<String>();
        cv_j_main = (CustomCalendarView) findViewById(R.id.cv_j_main);
        txt_l4_fromdate = (TextView) findViewById(R.id.txt_l4_fromdate);
        txt_l4_todate = (TextView) findViewById(R.id.txt_l4_todate);
        lv_j_content = (ListView) findViewById(R.id.lv_j_content);
        lv_j_content1 = (ListView) findViewById(R.id.lv_j_content1);

        // Cleared explicitly because static values would otherwise carry over from an earlier
        // instance.
        sel_usrcd = "";
        sel_desg = "";
        sel_usrname = "";

        // chk_auth sets sel_emp, which the queries in setEmp and bind_screen use as their
        // parameter.
        chk_auth();
        setEmp();
        bind_screen();
    }

    /**
     * With no verified row it opens the verification screen; otherwise it reads the first rows of
     * usr_fdtl and sel_emp into the user fields.
     */
    public void chk_auth(){
        String main_sql = "";
        main_sql = "SELECT * FROM verf_dtl WHERE stat_verf = 'OK';";
        Cursor cur = hma_db.rawQuery(main_sql, null);
        if(cur.getCount() == 0) {
            // not verified yet: back to the verification screen
            cur.close();
            err();
            return;
        }
        cur.close();

        cur = hma_db.rawQuery("select * from usr_fdtl;", null);
        if(cur.getCount() > 0) {
            cur.moveToFirst();
            sel_usrcd = cur.getString(cur.getColumnIndex("usrcd")).trim().toUpperCase();
            sel_desg = cur.getString(cur.getColumnIndex("desg")).trim().toUpperCase();
        }
        cur.close();

        cur = hma_db.rawQuery("select * from sel_emp;", null);
        if(cur.getCount() > 0) {
            cur.moveToFirst();
            sel_emp = cur.getString(cur.getColumnIndex("emp_id")).trim().toUpperCase();
        }
        cur.close();
    }

    /**
     * Fills the attendance lists, decorates the calendar, then builds both legends. The lists are
     * replaced with new ones first so that calling this again does not append duplicate rows.
     */
    public void bind_screen(){
        remark_arr = new ArrayList<String>();
        attn_dt_arr = new ArrayList<String>();
        color_arr = new ArrayList<String>();
        color_coding_arr = new ArrayList<String>();
        color_caption_arr = new ArrayList<String>();
        color_coding1_arr = new ArrayList<String>();
        color_caption1_arr = new ArrayList<String>();

        String main_sql = "";
        String remark_str = "";
        String attn_dt = "";
        String color_str = "";

        int total_records = 0;

        main_sql = "SELECT EMP_ID, ATTN_DT , DY , SHIFT , REG_IN , REG_OUT , TM_LIST , REMARKS, COLOR_MARK, SL FROM view_attn_4 " +
                "WHERE emp_id = ?" ;
        Cursor cur_mast = hma_db.rawQuery(main_sql, new String[]{ String.valueOf(sel_emp) });
        total_records = cur_mast.getCount();
        if(total_records > 0) {
            cur_mast.moveToFirst();
            while (!cur_mast.isAfterLast()) {
                // A NULL in REMARKS, ATTN_DT or COLOR_MARK makes getString return null, and trim()
                // then throws NullPointerException.
                remark_str = cur_mast.getString(cur_mast.getColumnIndex("REMARKS")).trim();
                attn_dt = cur_mast.getString(cur_mast.getColumnIndex("ATTN_DT")).trim();
                color_str = cur_mast.getString(cur_mast.getColumnIndex("COLOR_MARK")).trim();

                // The three adds happen together so that index i stays aligned across remark_arr,
                // attn_dt_arr and color_arr.
                remark_arr.add(remark_str);
                attn_dt_arr.add(attn_dt);
                color_arr.add(color_str);

                cur_mast.moveToNext();
            }
        }
        cur_mast.close();

        Calendar today = Calendar.getInstance();

        List<DayDecorator> decorators = new ArrayList<>();
        decorators.add(new ColorDecorator());
        cv_j_main.setDecorators(decorators);
        // Shows the current month and runs ColorDecorator on its cells, so the attendance lists
        // must already be filled at this point.
        cv_j_main.refreshCalendar(today);

        List<Map<String, String>> color_arr_mast = new ArrayList<Map<String, String>>();
        main_sql = "SELECT sl_no, color, caption FROM color_coding order by sl_no";
        Cursor cur_det = hma_db.rawQuery(main_sql, null);
        int total_records_mast = cur_det.getCount();
        if(total_records_mast > 0) {
            cur_det.moveToFirst();
            while (!cur_det.isAfterLast()) {
                String slno_str_mast = cur_det.getString(cur_det.getColumnIndex("sl_no")).trim();
                // Adds the same 0x66 alpha used for the calendar cells, so each legend swatch
                // matches the tint of the days it explains.
                String color_str_mast = cur_det.getString(cur_det.getColumnIndex("color")).trim().replace("#", "#66");
                String caption_str_mast = cur_det.getString(cur_det.getColumnIndex("caption")).trim();

                // Each map holds only the caption under key "B". The list gives the adapter its
                // row count, and getView then reads color_coding_arr and color_caption_arr by the
                // same position.
                Map<String, String> item_arr_mast = new HashMap<String, String>();
                item_arr_mast.put("B", caption_str_mast);
                color_arr_mast.add(item_arr_mast);
                color_coding_arr.add(color_str_mast);
                color_caption_arr.add(caption_str_mast);

                cur_det.moveToNext();
            }
        }
        cur_det.close();
        String[] from_mast = { "B" };
        int[] to_mast = { R.id.lv_caption };

        // The from/to mapping goes to SimpleAdapter, but the getView override below draws both the
        // swatch and the caption itself.
        AD = new CustomAdapter(this, color_arr_mast, R.layout.lv_color_coding, from_mast,
                to_mast);
        lv_j_content.setAdapter(AD);

        AD.notifyDataSetChanged();

        List<Map<String, String>> color_arr_mast1 = new ArrayList<Map<String, String>>();
        // Builds the second legend in the same way from color_coding1, filling the parallel lists
        // color_coding1_arr and color_caption1_arr.
        main_sql = "SELECT sl_no, color, caption FROM color_coding1 order by sl_no";
        Cursor cur_det1 = hma_db.rawQuery(main_sql, null);
        int total_records_mast1 = cur_det1.getCount();
        if(total_records_mast1 > 0) {
            cur_det1.moveToFirst();
            while (!cur_det1.isAfterLast()) {
                String slno_str_mast1 = cur_det1.getString(cur_det1.getColumnIndex("sl_no")).trim();
                String color_str_mast1 = cur_det1.getString(cur_det1.getColumnIndex("color")).trim().replace("#", "#66");
                String caption_str_mast1 = cur_det1.getString(cur_det1.getColumnIndex("caption")).trim();

                Map<String, String> item_arr_mast1 = new HashMap<String, String>();
                item_arr_mast1.put("B", caption_str_mast1);
                color_arr_mast1.add(item_arr_mast1);
                color_coding1_arr.add(color_str_mast1);
                color_caption1_arr.add(caption_str_mast1);

                cur_det1.moveToNext();
            }
        }
        cur_det1.close();
        String[] from_mast1 = { "B" };
        int[] to_mast1 = { R.id.lv_caption };

        AD1 = new CustomAdapter1(this, color_arr_mast1, R.layout.lv_color_coding, from_mast1,
                to_mast1);
        lv_j_content1.setAdapter(AD1);

        AD1.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the options menu is empty.
        return true;
    }

    /**
     * Legend adapter for color_coding. Row n shows color_coding_arr[n] as the button background
     * and color_caption_arr[n] as its text.
     */
    public class CustomAdapter extends SimpleAdapter {

        public CustomAdapter(Context context,
                             List<? extends Map<String, ?>> items, int resource,
                             String[] from, int[] to) {
            super(context, items, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row when the ListView supplies one, and inflates lv_color_coding
            // only when it does not.
            View view = convertView;
            // check if it's recycled
            if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.lv_color_coding, parent,
                        false);
            }

            Button lv_btn_color;
            lv_btn_color = (Button) view.findViewById(R.id.lv_btn_color);
            String strColor = color_coding_arr.get(position);
            // The stored text already carries the "#66" alpha prefix, so parseColor receives
            // "#AARRGGBB".
            lv_btn_color.setBackgroundColor(Color.parseColor(strColor));

            TextView lv_caption;
            lv_caption = (TextView) view.findViewById(R.id.lv_caption);
            String strCaprion = color_caption_arr.get(position);
            lv_caption.setText(strCaprion);

            return view;
        }

    }

    /**
     * Same drawing as CustomAdapter, but position n reads color_coding1_arr and color_caption1_arr
     * for the second legend.
     */
    public class CustomAdapter1 extends SimpleAdapter {

        public CustomAdapter1(Context context,
                              List<? extends Map<String, ?>> items, int resource,
                              String[] from, int[] to) {
            super(context, items, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            // check if it's recycled
            if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.lv_color_coding, parent,
                        false);
            }

            Button lv_btn_color;
            lv_btn_color = (Button) view.findViewById(R.id.lv_btn_color);
            String strColor = color_coding1_arr.get(position);
            lv_btn_color.setBackgroundColor(Color.parseColor(strColor));

            TextView lv_caption;
            lv_caption = (TextView) view.findViewById(R.id.lv_caption);
            String strCaprion = color_caption1_arr.get(position);
            lv_caption.setText(strCaprion);

            return view;
        }

    }
}
