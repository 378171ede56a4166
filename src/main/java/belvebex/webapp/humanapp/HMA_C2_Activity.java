/*
 * Shows the third level of the menu tree: tiles from table sub_sub_menu for the submenu tapped in
 * HMA_C1_Activity, whose id is read back from table sel_sub_menu_id. onCreate runs start_move,
 * chk_auth and bind_menu in that order and sends the user to HMA_A_Activity when no verified row
 * exists. The title is that submenu's stored name, without the count suffix its tile may show in
 * HMA_C1_Activity. A tap stores the tile's id in sel_sub_sub_menu_id and opens the activity named
 * in that row; back and home return to HMA_C1_Activity.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HMA_C2_Activity extends Activity {

    // intent name
    public final static String extra_message_HMA_C2_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_C2_01";

    /**
     * Found in start_move; the click listener and adapter are attached only after that lookup.
     */
    GridView gv_c2_content;

    // array defn
    ArrayList<String> slno_arr = null;
    /**
     * One sub_sub_menu_id per tile, read by go_gv_dtl using the tapped position.
     */
    ArrayList<String> sub_sub_menu_arr = null;

    /**
     * These are static and shared by every instance. start_move resets them to "" on each
     * onCreate, and chk_auth fills them.
     */
    static String sel_usrcd;
    static String sel_usrname;
    /**
     * Holds the id that HMA_C1_Activity wrote into table sel_sub_menu_id, and stays "" when that
     * table is empty.
     */
    static String sel_sub_menu_id;
    static String sel_usr_typ;
    static String sel_desg;

    /**
     * Stays null when no sub_menu row matches sel_sub_menu_id.
     */
    String title;

    /**
     * A new adapter is built and set on each bind_menu call.
     */
    CustomAdapter adapter;

    // db defn
    static SQLiteDatabase hma_db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hma_c2);

        // Opens hma_db and clears the fields; chk_auth and bind_menu both depend on it having run.
        start_move();

        // chk_auth may call finish(); onCreate then stops here.
        chk_auth();
        if (isFinishing()) {
            return;
        }

        // Needs the user code, user name, user type and selected submenu id that chk_auth just
        // loaded.
        bind_menu();

        final Intent intent = getIntent();

        String message = intent.getStringExtra(extra_message_HMA_C2_01);

        // The position is used directly as the index into sub_sub_menu_arr.
        gv_c2_content.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                go_gv_dtl(position);
            }
        });

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The title comes from the parent level's table sub_sub_menu's owner row in sub_menu,
        // keyed by the id chosen on the previous screen.
        Cursor hma_cur_t_menu = hma_db.rawQuery("select sub_menu_name from sub_menu where sub_menu_id = ?;", new String[]{sel_sub_menu_id});
        if(hma_cur_t_menu.getCount() > 0) {
            hma_cur_t_menu.moveToFirst();
            title = hma_cur_t_menu.getString(hma_cur_t_menu.getColumnIndex("sub_menu_name")).trim();
        }
        hma_cur_t_menu.close();

        setTitle(title);
    }

    @Override
    public void onBackPressed() {
        // Recreates HMA_C1_Activity, whose chk_auth reloads the stored menu id, then finishes this
        // screen.
        Intent intent = new Intent(HMA_C2_Activity.this, HMA_C1_Activity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        finish();
    }

    /**
     * Every item is reported as handled, since the method returns true whatever was chosen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // Refresh rebuilds sub_sub_menu_arr and the adapter together, keeping positions matched to
            // ids.
            case R.id.action_d1_refresh:
                bind_menu();
                break;
        }
        return true;
    }

    /**
     * False with no active network; true while that network is connected or connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Goes back to HMA_A_Activity and finishes, as chk_auth does on a failed check.
     */
    public void err(){
        Intent intent = new Intent(this, HMA_A_Activity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        finish();
    }

    /**
     * Because the fields are static, this reset stops values left by an earlier instance from
     * reaching the queries of this one.
     */
    protected void start_move() {

        // db defn
        hma_db = openOrCreateDatabase("HMA_1_0", Context.MODE_PRIVATE, null);

        gv_c2_content = (GridView) findViewById(R.id.gv_c2_content);

        // array defn
        slno_arr = new ArrayList<String>();
        sub_sub_menu_arr = new ArrayList<String>();

        sel_usrname ="";
        sel_sub_menu_id ="";
        sel_usr_typ ="";
        sel_desg ="";
        sel_usrcd ="";
    }

    /**
     * finish() does not stop this method, so the user and submenu queries still run after a failed
     * check, and onCreate tests isFinishing afterwards. Only the first row of each table is used.
     */
    public void chk_auth(){
        Cursor t_hma_chk_auth = hma_db.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';",null);
        if(t_hma_chk_auth.getCount() == 0) {
            Intent a_intent = new Intent(HMA_C2_Activity.this, HMA_A_Activity.class);
            startActivity(a_intent);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            finish();
        }
        t_hma_chk_auth.close();

        Cursor user_cur = hma_db.rawQuery("select * from usr_fdtl;",null);
        if(user_cur.getCount() > 0) {
            user_cur.moveToFirst();
            // Upper-casing the code here makes it compare against emp_id in upper case; the user
            // name below is kept as stored for the frwd_to match.
            sel_usrcd = user_cur.getString(user_cur.getColumnIndex("usrcd")).trim().toUpperCase();
            sel_desg = user_cur.getString(user_cur.getColumnIndex("desg")).trim().toUpperCase();
            sel_usr_typ = user_cur.getString(user_cur.getColumnIndex("usr_typ")).trim().toUpperCase();
            sel_usrname = user_cur.getString(user_cur.getColumnIndex("usrname")).trim();
        }
        user_cur.close();

        // This table is written by HMA_C1_Activity.go_gv_dtl just before it opens this screen.
        Cursor t_curSelMenu = hma_db.rawQuery("select * from sel_sub_menu_id;",null);
        if(t_curSelMenu.getCount() > 0) {
            t_curSelMenu.moveToFirst();
            sel_sub_menu_id = t_curSelMenu.getString(t_curSelMenu.getColumnIndex("sub_menu_id")).trim();
        }
        t_curSelMenu.close();

    }

    /**
     * Works like the bind_menu of HMA_C1_Activity but on table sub_sub_menu, keyed by
     * sel_sub_menu_id, and the counts are attached to rows of this table with ids 16 and 3.
     */
    public void bind_menu(){
        String emp_typ = "";
        Cursor t_cur_lv_users= hma_db.rawQuery("select * from usr_fdtl;",null);
        if(t_cur_lv_users.getCount() > 0) {
            t_cur_lv_users.moveToFirst();
            emp_typ = t_cur_lv_users.getString(t_cur_lv_users.getColumnIndex("emp_typ")).trim().toUpperCase();
        }
        t_cur_lv_users.close();

        // The empty string also matches, so a user with no usr_fdtl row loses stored row 9 as
        // well; the delete is permanent in the database.
        if (    emp_typ.equalsIgnoreCase("Management") ||
                emp_typ.equalsIgnoreCase("Staff")      ||
                emp_typ.equalsIgnoreCase("")
                ) {
            hma_db.execSQL("delete from sub_sub_menu where sub_sub_menu_id = '9';");
        }

        List<Map<String, String>> data = null;

        String lv_self_cnt = "";
        String lv_pending_cnt = "";

        // Inserted into the SQL as literal text, so the string must remain a valid quoted list.
        String lv_stat = "('R','H','F')";

        // Only the number of rows is kept: the user's own leave rows whose status is in lv_stat.
        Cursor t_curSelf = hma_db.rawQuery("SELECT emp_id, leave_no FROM leave_view_self_detail" +
                " where emp_id = ?" +
                " and leave_status in " + lv_stat
                ,new String[]{sel_usrcd});
        int iv_self =t_curSelf.getCount();
        t_curSelf.close();

        // Rows forwarded to this user, matched on the user name exactly as stored.
        Cursor t_curPending = hma_db.rawQuery("SELECT emp_id, leave_no FROM leave_view_pending_detail" +
                " where frwd_to = ?" +
                " and leave_status in " + lv_stat
                ,new String[]{sel_usrname});
        int iv_pending =t_curPending.getCount();
        t_curPending.close();

        // A zero count leaves the string empty, which suppresses the suffix below.
        if(iv_self>0){
            lv_self_cnt = String.valueOf(iv_self);
        }

        if(iv_pending>0){
            lv_pending_cnt = String.valueOf(iv_pending);
        }

        data = new ArrayList<Map<String, String>>();

        sub_sub_menu_arr = new ArrayList<String>();
        // The LIKE test is a substring match. An empty sel_usr_typ becomes '%%' and returns every
        // row. order_by fixes the cell order mirrored by sub_sub_menu_arr.
        Cursor t_curSubSubMenu = hma_db.rawQuery("select sub_sub_menu_id, sub_sub_menu_name from sub_sub_menu" +
                        " where sub_menu_id = ?" +
                        " and usr_typ like '%' || ? || '%'" +
                        " order by order_by;"
                ,new String[]{sel_sub_menu_id, sel_usr_typ});
        int iv_sub_sub_menu_rec_cnt =t_curSubSubMenu.getCount();

        if(iv_sub_sub_menu_rec_cnt > 0) {
            t_curSubSubMenu.moveToFirst();
            // One pass per row, and the cursor advances at the end of each pass.
            for(int x = 0; x < iv_sub_sub_menu_rec_cnt; x++) {

                String lv_sub_sub_menu_id = t_curSubSubMenu.getString(t_curSubSubMenu.getColumnIndex("sub_sub_menu_id")).trim();
                String lv_sub_sub_menu_name = t_curSubSubMenu.getString(t_curSubSubMenu.getColumnIndex("sub_sub_menu_name")).trim();

                // With four own rows, tile 16 gets a second line "4 Pending"; with one forwarded
                // row, tile 3 gets "(1)".
                if(lv_sub_sub_menu_id.equalsIgnoreCase("16")) {
                    if(lv_self_cnt.trim().length() > 0) {
                        lv_sub_sub_menu_name = lv_sub_sub_menu_name + "\n" + lv_self_cnt + " Pending";
                    }
                } else if(lv_sub_sub_menu_id.equalsIgnoreCase("3")) {
                    if(lv_pending_cnt.trim().length() > 0) {
                        lv_sub_sub_menu_name = lv_sub_sub_menu_name + "\n(" + lv_pending_cnt + ")";
                    }
                }

                Map<String, String> map = new HashMap<String, String>();
                map.put("A",lv_sub_sub_menu_name);

                // The index in sub_sub_menu_arr must equal the grid position, so ids are added in the
                // same order as data.
                sub_sub_menu_arr.add(lv_sub_sub_menu_id);

                data.add(map);

                t_curSubSubMenu.moveToNext();

            }
        }
        t_curSubSubMenu.close();

        String from[] = { "A" };

        int[] to = { R.id.gv_sec_1_a };
        // Each tile's map value under "A" is shown in text view gv_sec_1_a.
        adapter = new CustomAdapter(this, data, R.layout.gv_sec_1, from, to);
        gv_c2_content.setAdapter(adapter);

    }

    /**
     * Stores the tapped tile's id for the next screen, then opens the activity that its
     * sub_sub_menu row names.
     */
    public void go_gv_dtl(int position) {
        String lv_sub_sub_menu_id = sub_sub_menu_arr.get(position);
        // The table is emptied before the insert so that it always holds a single current choice.
        hma_db.execSQL("DELETE FROM sel_sub_sub_menu_id");
        hma_db.execSQL("INSERT INTO sel_sub_sub_menu_id VALUES (?);", new Object[]{lv_sub_sub_menu_id});

        Intent t_intent = null;
        String activity = "";
        // The activity name comes from the same table the tiles came from, found by the tapped id.
        Cursor t_cur = hma_db.rawQuery("select activity from sub_sub_menu where sub_sub_menu_id = ?;", new String[]{lv_sub_sub_menu_id});
        if(t_cur.getCount() > 0) {
            t_cur.moveToFirst();
            activity = t_cur.getString(t_cur.getColumnIndex("activity")).trim();
        }
        t_cur.close();
        // activity is "" when no row matches. Only the listed class names get an intent, and
        // HMA_C2_Activity is not one of them; any other name opens nothing.
        switch (activity) {
            case "HMA_F_Activity":
                t_intent = new Intent(HMA_C2_Activity.this, HMA_F_Activity.class);
                break;
            case "HMA_G_Activity":
                t_intent = new Intent(HMA_C2_Activity.this, HMA_G_Activity.class);
                break;
            case "HMA_H_Activity":
                t_intent = new Intent(HMA_C2_Activity.this, HMA_H_Activity.class);
                break;
            case "HMA_I_Activity":
                t_intent = new Intent(HMA_C2_Activity.this, HMA_I_Activity.class);
                break;
            case "HMA_J_Activity":
                t_intent = new Intent(HMA_C2_Activity.this, HMA_J_Activity.class);
                break;
            case "HMA_K_Activity":
                t_intent = new Intent(HMA_C2_Activity.this, HMA_K_Activity.class);
                break;
            case "HMA_KV_Activity":
                t_intent = new Intent(HMA_C2_Activity.this, HMA_KV_Activity.class);
                break;
            case "HMA_KV1_Activity":
                t_intent = new Intent(HMA_C2_Activity.this, HMA_KV1_Activity.class);
                break;
            case "HMA_KL_Activity":
                t_intent = new Intent(HMA_C2_Activity.this, HMA_KL_Activity.class);
                break;
            case "HMA_KL1_Activity":
                t_intent = new Intent(HMA_C2_Activity.this, HMA_KL1_Activity.class);
                break;
            case "HMA_K1_Activity":
                t_intent = new Intent(HMA_C2_Activity.this, HMA_K1_Activity.class);
                break;
            case "HMA_L1_Activity":
                t_intent = new Intent(HMA_C2_Activity.this, HMA_L1_Activity.class);
                break;
            case "HMA_L2_Activity":
                t_intent = new Intent(HMA_C2_Activity.this, HMA_L2_Activity.class);
                break;
            case "HMA_L3_Activity":
                t_intent = new Intent(HMA_C2_Activity.this, HMA_L3_Activity.class);
                break;
            case "HMA_L4_Activity":
                t_intent = new Intent(HMA_C2_Activity.this, HMA_L4_Activity.class);
                break;
            case "HMA_MA_Activity":
                t_intent = new Intent(HMA_C2_Activity.this, HMA_MA_Activity.class);
                break;
            case "HMA_MB_Activity":
                t_intent = new Intent(HMA_C2_Activity.this, HMA_MB_Activity.class);
                break;
            default:
                return;
        }

        // Runs only after a case has set t_intent; finishing here means HMA_C2_Activity is rebuilt
        // when the user returns.
        startActivity(t_intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        finish();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated here, and returning true still lets the menu be shown.
        return true;

    }

    /**
     * Gives each tile padding and a background colour chosen by its position.
     */
    public class CustomAdapter extends SimpleAdapter {

        public CustomAdapter(Context context,
                             List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {

            super(context, data, resource, from, to);

        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // The parent class binds the "A" text, reusing convertView when one is passed in.
            View gv_a_v = super.getView(position, convertView, parent);

            // The padding is in pixels, 10 on each side.
            gv_a_v.setPadding(10, 10, 10, 10);

            // colour cycles through five shades for the first fifteen cells
            if (position == 0 || position == 5 || position == 10) {
                // The colours are #AARRGGBB with alpha 66, about 40% opaque. Positions 15 and
                // above are set transparent, so recycled views do not keep their old background.
                gv_a_v.setBackgroundColor(Color.parseColor("#66191100"));
            } else if (position == 1 || position == 6 || position == 11) {
                gv_a_v.setBackgroundColor(Color.parseColor("#66193300"));
            } else if (position == 2 || position == 7 || position == 12) {
                gv_a_v.setBackgroundColor(Color.parseColor("#661f3100"));
            } else if (position == 3 || position == 8 || position == 13) {
                gv_a_v.setBackgroundColor(Color.parseColor("#66195500"));
            } else if (position == 4 || position == 9 || position == 14) {
                gv_a_v.setBackgroundColor(Color.parseColor("#66197700"));
            } else {
                gv_a_v.setBackgroundColor(Color.TRANSPARENT);
            }

            return gv_a_v;
        }
    }

}
