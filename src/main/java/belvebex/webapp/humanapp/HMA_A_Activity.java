/*
 * Launcher screen that opens the app's private SQLite database, creates any missing local tables,
 * records the running version, rebuilds the navigation menu rows, and then either jumps straight
 * to the profile screen or waits for the user to continue. onCreate fixes the order of work.
 * start_move opens the database into the static hma_db and fills the version label, and
 * db_creation runs every CREATE TABLE statement and seeds rows. vrsn_patch then writes app_dtl,
 * and see_profile reads verf_dtl. Each later step queries tables an earlier step creates, so
 * reordering them breaks a fresh install. The static hma_db handle is the state all the database
 * methods share.
 */
package belvebex.webapp.humanapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class HMA_A_Activity extends Activity {

	/**
	 * Package-private and static, so the handle outlives this activity instance and any class in
	 * the package can reach it. It stays null until start_move assigns it, which is why start_move
	 * must be the first call in onCreate.
	 */
	static SQLiteDatabase hma_db;
	/**
	 * Version label filled by start_move. vrsn_patch later writes the same view again, and that
	 * second text is the one left on screen.
	 */
	TextView hma_a_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView has to run before start_move, because findViewById only finds views in an
		// inflated layout. Called earlier, it would return null and the setText call would throw.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hma_a);

		// Order matters. start_move opens hma_db, db_creation needs that handle, and vrsn_patch
		// and see_profile read tables that db_creation creates.
		start_move();
		db_creation();
		vrsn_patch();
		// see_profile may start another activity and call finish() here, so this screen can close
		// before it is ever shown.
		see_profile();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hma__a_, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		// Returning true marks every selection as handled, so it never reaches the base class's
		// own item handling.
		return true;
	}

	@Override
	public void onBackPressed() {
		// finish() ends this activity directly instead of going through the base class's back
		// handling.
		finish();
	}

	/**
	 * Returns true only when a default network exists and is connected or connecting.
	 * getActiveNetworkInfo returns null when there is no active network, so the null test comes
	 * first, and the short-circuit && keeps isConnectedOrConnecting from running on null.
	 */
	public boolean isOnline() {
		// Reading network state through ConnectivityManager requires the ACCESS_NETWORK_STATE
		// permission in the manifest.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public void start_move() {
		// Opens the database file under the app's private storage, creating it if absent.
		// MODE_PRIVATE limits access to this app. Because the name is fixed, the tables and their
		// rows persist from one launch to the next.
		hma_db = openOrCreateDatabase("HMA_1_0", Context.MODE_PRIVATE, null);
		hma_a_version = (TextView) findViewById(R.id.hma_a_version);
		// This text is replaced by vrsn_patch later in the same onCreate pass.
		hma_a_version.setText("Version: " + Config.CURR_VERSION);
	}

	/**
	 * The View parameter gives this method the signature a layout onClick handler needs. It opens
	 * HMA_B_Activity, applies the slide animation and finishes, so Back from the next screen does
	 * not return here.
	 */
	public void continuex(View v) {
		Intent intent = new Intent(this, HMA_B_Activity.class);
		startActivity(intent);
		// overridePendingTransition only takes effect when called right after startActivity or
		// finish, which is why it sits between them.
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		// Finishing removes this launcher from the back stack.
		finish();
	}

	/**
	 * Keeps a version row in app_dtl. When the table is empty it inserts one row; otherwise it
	 * updates the existing rows. Example: on a fresh install with CURR_VERSION V, the row becomes
	 * (V, V, '673050'). On a later launch with CURR_VERSION W, the UPDATE turns it into (W, V,
	 * '673050'), because this statement never touches avl_vrsn.
	 */
	public void vrsn_patch() {
		// Rows are fetched only so getCount can tell an empty table from a filled one. No column
		// values are read.
		Cursor vers_c = hma_db.rawQuery("select * from app_dtl;", null);
		if (vers_c.getCount() == 0) {
			// The VALUES list has no column names, so its three values map by position onto
			// curr_vrsn, avl_vrsn and avl_size as declared in db_creation.
			hma_db.execSQL("INSERT INTO app_dtl "
					+ "\tVALUES ('" + Config.CURR_VERSION + "',\t'" + Config.CURR_VERSION + "', '"
					+ "673050" + "');");
		} else {
			// There is no WHERE clause, so if app_dtl somehow held several rows, every one of them
			// would be rewritten.
			hma_db.execSQL("Update app_dtl set " + " \t curr_vrsn = '"
					+ Config.CURR_VERSION + "', avl_size = '" + "673050"
					+ "'" + "\t;");
		}
		// The cursor is closed before the label is touched. The label then gets its final text,
		// replacing the one start_move set.
		vers_c.close();
		((TextView) findViewById(R.id.hma_a_version)).setText("version "
				+ Config.CURR_VERSION);
	}

	/**
	 * Sends the user straight to the profile screen when any verification row is marked 'OK'.
	 * Otherwise the activity stays open and continuex becomes the way forward.
	 */
	public void see_profile() {
		// IN with a single value behaves like = 'OK'. SQLite's default BINARY collation makes the
		// match case-sensitive, so 'ok' or 'Ok' does not count.
		Cursor profileid_c = hma_db.rawQuery(
				"SELECT * FROM verf_dtl WHERE stat_verf IN ('OK');", null);
		// Any positive count triggers navigation, so one matching row or several duplicates lead
		// to the same result.
		if (profileid_c.getCount() > 0) {
			move_to_prof();
		}
		// startActivity and finish do not end this method, so the cursor is still closed after
		// move_to_prof returns.
		profileid_c.close();
	}

	/**
	 * Opens HMA_C_Activity with the same slide animation as continuex and finishes, so Back from
	 * the profile screen does not come back to this launcher.
	 */
	public void move_to_prof() {
		Intent prof = new Intent(this, HMA_C_Activity.class);
		startActivity(prof);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
	}

	/**
	 * Every statement uses IF NOT EXISTS, so rerunning on each launch keeps existing tables and
	 * their rows. For the same reason, editing a column list here does not change a table that
	 * already exists on a device. Every column is declared VARCHAR, which gives SQLite TEXT
	 * affinity, so numbers and dates are stored and compared as text. No table has keys or
	 * constraints, so duplicate rows are accepted.
	 */
	public void db_creation() {
		// Holds the version row that vrsn_patch inserts or updates. It must exist before
		// vrsn_patch runs.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS app_dtl "
				+ "\t(curr_vrsn\tVARCHAR, avl_vrsn \tVARCHAR, avl_size \tVARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS dwn_dtl "
				+ "\t(errcd VARCHAR, errdesc\t\tVARCHAR);");
		// Seeded near the end of this method, only when the table is empty.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS getbtn_size "
				+ "\t(mac_add\tVARCHAR, btn_size VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS tm_login "
				+ "\t(TIME_LOAD\t\tVARCHAR, TIME_TO_SHOW\t\tVARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS service_required "
				+ "\t(service_name VARCHAR);");
		// Holds two columns, usrcd and passwrd, stored as plain VARCHAR like every other column
		// here.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS usr_dtl "
				+ " (usrcd\t\tVARCHAR, passwrd \t\tVARCHAR);");
		// see_profile reads this table. Any row whose stat_verf is 'OK' makes the launcher skip
		// ahead to the profile screen.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS verf_dtl "
				+ "(usrcd\t\tVARCHAR, stat_verf\t\tVARCHAR);");
		// usr_fdtl and tmp_usr_fdtl share an identical ten-column list. Many tables in this method
		// come as a plain table plus a t_ or tmp_ twin with the same columns, so a column change
		// should be made to both.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS usr_fdtl "
				+ "(emp_typ VARCHAR, usr_typ VARCHAR, usrcd\t\tVARCHAR, usrname\tVARCHAR, desg VARCHAR, sal_desg VARCHAR, "
				+ "warea \tVARCHAR, hq_tncode \tVARCHAR, hq_tnname VARCHAR, mob VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS tmp_usr_fdtl "
				+ "(emp_typ VARCHAR, usr_typ VARCHAR, usrcd\t\tVARCHAR, usrname\tVARCHAR, desg VARCHAR, sal_desg VARCHAR, "
				+ "warea \tVARCHAR, hq_tncode \tVARCHAR, hq_tnname VARCHAR, mob VARCHAR);");
		// tmp_d_box and org_d_box share the same three columns.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS tmp_d_box "
				+ "  (sl_no VARCHAR, hdr VARCHAR, dtl VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS my_prof_time "
				+ "(time_load VARCHAR, time_to_show VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS org_d_box "
				+ "  (sl_no VARCHAR, hdr VARCHAR, dtl VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_profile "
				+ "  (sl_no VARCHAR, emp_id VARCHAR, hdr VARCHAR, dtl VARCHAR);");
		// profile has the same four columns as t_profile above.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS profile "
				+ "  (sl_no VARCHAR, emp_id VARCHAR, hdr VARCHAR, dtl VARCHAR);");
		// Unlike my_prof_time, this time table also carries emp_id. Most tables named *_time here
		// hold only time_load and time_to_show.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS profile_time "
				+ "(time_load VARCHAR, time_to_show VARCHAR, emp_id VARCHAR);");
		// Holds a single stat column. downloadLeaveYN and download_hier_yn further down have the
		// same one-column shape.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS download_yn "
				+ "\t(stat VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_loc_mast "
				+ "  (loc_id VARCHAR, loc_name VARCHAR, sort_order VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_dep_mast "
				+ "  (dep_id VARCHAR, dep_name VARCHAR, sort_order VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_emp_mast "
				+ "  (emp_id VARCHAR, emp_name VARCHAR, loc_id VARCHAR, dep_id VARCHAR, desg VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS loc_mast "
				+ "  (loc_id VARCHAR, loc_name VARCHAR, sort_order VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS dep_mast "
				+ "  (dep_id VARCHAR, dep_name VARCHAR, sort_order VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS emp_mast "
				+ "  (emp_id VARCHAR, emp_name VARCHAR, loc_id VARCHAR, dep_id VARCHAR, desg VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS sel_emp "
				+ "  (emp_id VARCHAR);");

		// LEAVE CREATE

		hma_db.execSQL("CREATE TABLE IF NOT EXISTS leave_bal "
				+ "(cl VARCHAR, sl VARCHAR, al VARCHAR, lwp VARCHAR);");
		// leave_type pairs a short name with a full value. day_type adds a day_no column, also
		// stored as text.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS leave_type "
				+ "(lv_shrt_nm VARCHAR, leave VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS day_type "
				+ "(day_cd VARCHAR, day_desc VARCHAR, day_no VARCHAR);");

		// The t_ twins of the leave balance, leave type and day type tables repeat their column
		// lists exactly.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_leave_bal "
				+ "(cl VARCHAR, sl VARCHAR, al VARCHAR, lwp VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_leave_type "
				+ "(lv_shrt_nm VARCHAR, leave VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_day_type "
				+ "(day_cd VARCHAR, day_desc VARCHAR, day_no VARCHAR);");
		
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS downloadLeaveYN " + "\t(stat VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS leave_duration " + " (duration VARCHAR);");
		// leaveFromDate and leaveToDate each store a date twice, in a raw column and a _show
		// column.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS leaveFromDate " + " (from_dt VARCHAR, from_dt_show VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS leaveToDate "
				+ "\t(to_dt VARCHAR, to_dt_show VARCHAR);");
		// leave_apply_detail has twelve columns. Column order matters to any INSERT ... VALUES
		// without a column list, the style this file uses.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS leave_apply_detail "
				+ "(usr VARCHAR, type VARCHAR, duration VARCHAR, "
				+ "fromdt VARCHAR, fromdtshow VARCHAR, fromtm VARCHAR, "
				+ "todt VARCHAR, todtshow VARCHAR, totm VARCHAR, "
				+ "reason VARCHAR, address VARCHAR, contact VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS leave_dwn_dtl "
				+ "\t(errcd VARCHAR, errdesc\t\tVARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS leave_remarks "
				+ "  (rem VARCHAR, comm VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS leave_remarks_confirm "
				+ "  (rem VARCHAR, comm VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS leave_info "
				+ "  (grphead VARCHAR, lta_show VARCHAR, doc_reqd VARCHAR, cntleave VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS leave_info_confirm "
				+ "  (EMAIL_HDR VARCHAR, EMAIL_CNTNT VARCHAR, EMAIL_TO VARCHAR, EMAIL_CC1 VARCHAR, EMAIL_CC2 VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS leave_bal_after "
				+ "(cl VARCHAR, sl VARCHAR, al VARCHAR, lwp VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS leave_time "
				+ "(time_load VARCHAR, time_to_show VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS leave_no "
				+ "  (leave_no VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS leave_mdnno "
				+ "  (mdnno VARCHAR, docno VARCHAR, extName VARCHAR);");
		
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS proposed_name "
				+ "(FILEEXT_NAME\tVARCHAR) ;");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS sel_leave_no "
				+ "  (leave_no VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS sel_filter_radio "
				+ "  (filter_radio VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS sel_filter_text "
				+ "  (filter_text VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS sel_view_attn_sort "
				+ "  (sort_desc VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS leave_approver "
				+ "  (emp_id VARCHAR, emp_name VARCHAR, wt VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_leave_approver "
				+ "  (emp_id VARCHAR, emp_name VARCHAR, wt VARCHAR);");
		// Thirty-seven columns. The same list is repeated for the pending, self and emp views and
		// for each of their t_ twins, so all eight definitions must change together to stay
		// identical.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS leave_view_all_detail "
				+ "  (desg VARCHAR, emp_name VARCHAR, emp_id VARCHAR, loccd VARCHAR, "
				+ "leave_no VARCHAR, requested_on VARCHAR, leave_nature VARCHAR, leave_from VARCHAR, leave_to VARCHAR, "
				+ "leave_start_at VARCHAR, leave_end_at VARCHAR, leave_reason VARCHAR, noofdays VARCHAR, leave_status VARCHAR, "
				+ "frwd_to VARCHAR, frwd_on VARCHAR, "
				+ "apprd_01_by VARCHAR, apprd_01_on VARCHAR, apprd_01_comments VARCHAR, apprd_01_status VARCHAR, apprd_02_req VARCHAR, "
				+ "apprd_02_by VARCHAR, apprd_02_on VARCHAR, apprd_02_comments VARCHAR, apprd_02_status VARCHAR, "
				+ "leave_add VARCHAR, leave_file VARCHAR, available_link VARCHAR, leave_mob VARCHAR, "
				+ "from_show VARCHAR, to_show VARCHAR, noofdays_show VARCHAR, status_show VARCHAR, requested_on_show VARCHAR, "
				+ "red VARCHAR, blue VARCHAR, green VARCHAR);");
		// leave_view_all_time and the leave_all_bal balance table that follows each have a t_ twin
		// further down.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS leave_view_all_time "
				+ "(time_load VARCHAR, time_to_show VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS leave_all_bal "
				+ "(emp_id VARCHAR, cl VARCHAR, sl VARCHAR, al VARCHAR, lwp VARCHAR);");
		// t_ twin of leave_view_all_detail, with the identical column list.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_leave_view_all_detail "
				+ "  (desg VARCHAR, emp_name VARCHAR, emp_id VARCHAR, loccd VARCHAR, "
				+ "leave_no VARCHAR, requested_on VARCHAR, leave_nature VARCHAR, leave_from VARCHAR, leave_to VARCHAR, "
				+ "leave_start_at VARCHAR, leave_end_at VARCHAR, leave_reason VARCHAR, noofdays VARCHAR, leave_status VARCHAR, "
				+ "frwd_to VARCHAR, frwd_on VARCHAR, "
				+ "apprd_01_by VARCHAR, apprd_01_on VARCHAR, apprd_01_comments VARCHAR, apprd_01_status VARCHAR, apprd_02_req VARCHAR, "
				+ "apprd_02_by VARCHAR, apprd_02_on VARCHAR, apprd_02_comments VARCHAR, apprd_02_status VARCHAR, "
				+ "leave_add VARCHAR, leave_file VARCHAR, available_link VARCHAR, leave_mob VARCHAR, "
				+ "from_show VARCHAR, to_show VARCHAR, noofdays_show VARCHAR, status_show VARCHAR, requested_on_show VARCHAR, "
				+ "red VARCHAR, blue VARCHAR, green VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_leave_view_all_time "
				+ "(time_load VARCHAR, time_to_show VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_leave_all_bal "
				+ "(emp_id VARCHAR, cl VARCHAR, sl VARCHAR, al VARCHAR, lwp VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS leave_view_pending_detail "
				+ "  (desg VARCHAR, emp_name VARCHAR, emp_id VARCHAR, loccd VARCHAR, "
				+ "leave_no VARCHAR, requested_on VARCHAR, leave_nature VARCHAR, leave_from VARCHAR, leave_to VARCHAR, "
				+ "leave_start_at VARCHAR, leave_end_at VARCHAR, leave_reason VARCHAR, noofdays VARCHAR, leave_status VARCHAR, "
				+ "frwd_to VARCHAR, frwd_on VARCHAR, "
				+ "apprd_01_by VARCHAR, apprd_01_on VARCHAR, apprd_01_comments VARCHAR, apprd_01_status VARCHAR, apprd_02_req VARCHAR, "
				+ "apprd_02_by VARCHAR, apprd_02_on VARCHAR, apprd_02_comments VARCHAR, apprd_02_status VARCHAR, "
				+ "leave_add VARCHAR, leave_file VARCHAR, available_link VARCHAR, leave_mob VARCHAR, "
				+ "from_show VARCHAR, to_show VARCHAR, noofdays_show VARCHAR, status_show VARCHAR, requested_on_show VARCHAR, "
				+ "red VARCHAR, blue VARCHAR, green VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS leave_view_pending_time "
				+ "(time_load VARCHAR, time_to_show VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS leave_pending_bal "
				+ "(emp_id VARCHAR, cl VARCHAR, sl VARCHAR, al VARCHAR, lwp VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_leave_view_pending_detail "
				+ "  (desg VARCHAR, emp_name VARCHAR, emp_id VARCHAR, loccd VARCHAR, "
				+ "leave_no VARCHAR, requested_on VARCHAR, leave_nature VARCHAR, leave_from VARCHAR, leave_to VARCHAR, "
				+ "leave_start_at VARCHAR, leave_end_at VARCHAR, leave_reason VARCHAR, noofdays VARCHAR, leave_status VARCHAR, "
				+ "frwd_to VARCHAR, frwd_on VARCHAR, "
				+ "apprd_01_by VARCHAR, apprd_01_on VARCHAR, apprd_01_comments VARCHAR, apprd_01_status VARCHAR, apprd_02_req VARCHAR, "
				+ "apprd_02_by VARCHAR, apprd_02_on VARCHAR, apprd_02_comments VARCHAR, apprd_02_status VARCHAR, "
				+ "leave_add VARCHAR, leave_file VARCHAR, available_link VARCHAR, leave_mob VARCHAR, "
				+ "from_show VARCHAR, to_show VARCHAR, noofdays_show VARCHAR, status_show VARCHAR, requested_on_show VARCHAR, "
				+ "red VARCHAR, blue VARCHAR, green VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_leave_view_pending_time "
				+ "(time_load VARCHAR, time_to_show VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_leave_pending_bal "
				+ "(emp_id VARCHAR, cl VARCHAR, sl VARCHAR, al VARCHAR, lwp VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS leave_view_self_detail "
				+ "  (desg VARCHAR, emp_name VARCHAR, emp_id VARCHAR, loccd VARCHAR, "
				+ "leave_no VARCHAR, requested_on VARCHAR, leave_nature VARCHAR, leave_from VARCHAR, leave_to VARCHAR, "
				+ "leave_start_at VARCHAR, leave_end_at VARCHAR, leave_reason VARCHAR, noofdays VARCHAR, leave_status VARCHAR, "
				+ "frwd_to VARCHAR, frwd_on VARCHAR, "
				+ "apprd_01_by VARCHAR, apprd_01_on VARCHAR, apprd_01_comments VARCHAR, apprd_01_status VARCHAR, apprd_02_req VARCHAR, "
				+ "apprd_02_by VARCHAR, apprd_02_on VARCHAR, apprd_02_comments VARCHAR, apprd_02_status VARCHAR, "
				+ "leave_add VARCHAR, leave_file VARCHAR, available_link VARCHAR, leave_mob VARCHAR, "
				+ "from_show VARCHAR, to_show VARCHAR, noofdays_show VARCHAR, status_show VARCHAR, requested_on_show VARCHAR, "
				+ "red VARCHAR, blue VARCHAR, green VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS leave_view_self_time "
				+ "(time_load VARCHAR, time_to_show VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS leave_self_bal "
				+ "(emp_id VARCHAR, cl VARCHAR, sl VARCHAR, al VARCHAR, lwp VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_leave_view_self_detail "
				+ "  (desg VARCHAR, emp_name VARCHAR, emp_id VARCHAR, loccd VARCHAR, "
				+ "leave_no VARCHAR, requested_on VARCHAR, leave_nature VARCHAR, leave_from VARCHAR, leave_to VARCHAR, "
				+ "leave_start_at VARCHAR, leave_end_at VARCHAR, leave_reason VARCHAR, noofdays VARCHAR, leave_status VARCHAR, "
				+ "frwd_to VARCHAR, frwd_on VARCHAR, "
				+ "apprd_01_by VARCHAR, apprd_01_on VARCHAR, apprd_01_comments VARCHAR, apprd_01_status VARCHAR, apprd_02_req VARCHAR, "
				+ "apprd_02_by VARCHAR, apprd_02_on VARCHAR, apprd_02_comments VARCHAR, apprd_02_status VARCHAR, "
				+ "leave_add VARCHAR, leave_file VARCHAR, available_link VARCHAR, leave_mob VARCHAR, "
				+ "from_show VARCHAR, to_show VARCHAR, noofdays_show VARCHAR, status_show VARCHAR, requested_on_show VARCHAR, "
				+ "red VARCHAR, blue VARCHAR, green VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_leave_view_self_time "
				+ "(time_load VARCHAR, time_to_show VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_leave_self_bal "
				+ "(emp_id VARCHAR, cl VARCHAR, sl VARCHAR, al VARCHAR, lwp VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS leave_view_emp_detail "
				+ "  (desg VARCHAR, emp_name VARCHAR, emp_id VARCHAR, loccd VARCHAR, "
				+ "leave_no VARCHAR, requested_on VARCHAR, leave_nature VARCHAR, leave_from VARCHAR, leave_to VARCHAR, "
				+ "leave_start_at VARCHAR, leave_end_at VARCHAR, leave_reason VARCHAR, noofdays VARCHAR, leave_status VARCHAR, "
				+ "frwd_to VARCHAR, frwd_on VARCHAR, "
				+ "apprd_01_by VARCHAR, apprd_01_on VARCHAR, apprd_01_comments VARCHAR, apprd_01_status VARCHAR, apprd_02_req VARCHAR, "
				+ "apprd_02_by VARCHAR, apprd_02_on VARCHAR, apprd_02_comments VARCHAR, apprd_02_status VARCHAR, "
				+ "leave_add VARCHAR, leave_file VARCHAR, available_link VARCHAR, leave_mob VARCHAR, "
				+ "from_show VARCHAR, to_show VARCHAR, noofdays_show VARCHAR, status_show VARCHAR, requested_on_show VARCHAR, "
				+ "red VARCHAR, blue VARCHAR, green VARCHAR);");
		// The emp variant's time table adds emp_id, which the all, pending and self time tables do
		// not have.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS leave_view_emp_time "
				+ "(time_load VARCHAR, time_to_show VARCHAR, emp_id VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS leave_emp_bal "
				+ "(emp_id VARCHAR, cl VARCHAR, sl VARCHAR, al VARCHAR, lwp VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_leave_view_emp_detail "
				+ "  (desg VARCHAR, emp_name VARCHAR, emp_id VARCHAR, loccd VARCHAR, "
				+ "leave_no VARCHAR, requested_on VARCHAR, leave_nature VARCHAR, leave_from VARCHAR, leave_to VARCHAR, "
				+ "leave_start_at VARCHAR, leave_end_at VARCHAR, leave_reason VARCHAR, noofdays VARCHAR, leave_status VARCHAR, "
				+ "frwd_to VARCHAR, frwd_on VARCHAR, "
				+ "apprd_01_by VARCHAR, apprd_01_on VARCHAR, apprd_01_comments VARCHAR, apprd_01_status VARCHAR, apprd_02_req VARCHAR, "
				+ "apprd_02_by VARCHAR, apprd_02_on VARCHAR, apprd_02_comments VARCHAR, apprd_02_status VARCHAR, "
				+ "leave_add VARCHAR, leave_file VARCHAR, available_link VARCHAR, leave_mob VARCHAR, "
				+ "from_show VARCHAR, to_show VARCHAR, noofdays_show VARCHAR, status_show VARCHAR, requested_on_show VARCHAR, "
				+ "red VARCHAR, blue VARCHAR, green VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_leave_view_emp_time "
				+ "(time_load VARCHAR, time_to_show VARCHAR, emp_id VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_leave_emp_bal "
				+ "(emp_id VARCHAR, cl VARCHAR, sl VARCHAR, al VARCHAR, lwp VARCHAR);");
		// Same errcd and errdesc shape as dwn_dtl and leave_dwn_dtl.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS leave_del_dtl "
				+ "\t(errcd VARCHAR, errdesc\tVARCHAR);");
		// Ten attendance columns. view_attn_4 and t_view_attn_4 below repeat this list exactly.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS view_attn "
				+ "(SL VARCHAR, ATTN_DT VARCHAR, DY VARCHAR, EMP_ID VARCHAR, SHIFT VARCHAR, "
				+ "REG_IN VARCHAR, REG_OUT VARCHAR, TM_LIST VARCHAR, REMARKS VARCHAR, COLOR_MARK VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS view_attn_time "
				+ "(time_load VARCHAR, time_to_show VARCHAR, emp_id VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_view_attn "
				+ "(SL VARCHAR, ATTN_DT VARCHAR, DY VARCHAR, EMP_ID VARCHAR, SHIFT VARCHAR, "
				+ "REG_IN VARCHAR, REG_OUT VARCHAR, TM_LIST VARCHAR, REMARKS VARCHAR, COLOR_MARK VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_view_attn_time "
				+ "(time_load VARCHAR, time_to_show VARCHAR, emp_id VARCHAR);");
		// view_attn_2 extends the ten view_attn columns with EMP_NAME, DESG, EMP_TYP, LOCTN and
		// SL_DT, giving fifteen.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS view_attn_2 "
				+ "(SL VARCHAR, ATTN_DT VARCHAR, DY VARCHAR, EMP_ID VARCHAR, SHIFT VARCHAR, "
				+ "REG_IN VARCHAR, REG_OUT VARCHAR, TM_LIST VARCHAR, REMARKS VARCHAR, COLOR_MARK VARCHAR, "
				+ "EMP_NAME VARCHAR, DESG VARCHAR, EMP_TYP VARCHAR, LOCTN VARCHAR, SL_DT VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS view_attn_2_time "
				+ "(time_load VARCHAR, time_to_show VARCHAR, emp_id VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_view_attn_2 "
				+ "(SL VARCHAR, ATTN_DT VARCHAR, DY VARCHAR, EMP_ID VARCHAR, SHIFT VARCHAR, "
				+ "REG_IN VARCHAR, REG_OUT VARCHAR, TM_LIST VARCHAR, REMARKS VARCHAR, COLOR_MARK VARCHAR, "
				+ "EMP_NAME VARCHAR, DESG VARCHAR, EMP_TYP VARCHAR, LOCTN VARCHAR, SL_DT VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_view_attn_2_time "
				+ "(time_load VARCHAR, time_to_show VARCHAR, emp_id VARCHAR);");
		// view_attn_3 keeps only four columns and, unlike the other attendance views, has no
		// matching time table.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS view_attn_3 "
				+ "(SL VARCHAR, ATTN_DT VARCHAR, DY VARCHAR, TM_LIST VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_view_attn_3 "
				+ "(SL VARCHAR, ATTN_DT VARCHAR, DY VARCHAR, TM_LIST VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS view_attn_4 "
				+ "(SL VARCHAR, ATTN_DT VARCHAR, DY VARCHAR, EMP_ID VARCHAR, SHIFT VARCHAR, "
				+ "REG_IN VARCHAR, REG_OUT VARCHAR, TM_LIST VARCHAR, REMARKS VARCHAR, COLOR_MARK VARCHAR);");
		// This time table adds from_dt and to_dt ahead of the usual time_load, time_to_show and
		// emp_id columns.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS view_attn_4_time "
				+ "(from_dt VARCHAR, to_dt VARCHAR, time_load VARCHAR, time_to_show VARCHAR, emp_id VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_view_attn_4 "
				+ "(SL VARCHAR, ATTN_DT VARCHAR, DY VARCHAR, EMP_ID VARCHAR, SHIFT VARCHAR, "
				+ "REG_IN VARCHAR, REG_OUT VARCHAR, TM_LIST VARCHAR, REMARKS VARCHAR, COLOR_MARK VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_view_attn_4_time "
				+ "(from_dt VARCHAR, to_dt VARCHAR, time_load VARCHAR, time_to_show VARCHAR, emp_id VARCHAR);");

		// HOLIDAY LIST
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_holiday_list "
				+ "(DT VARCHAR, DT_SHOW VARCHAR, DAY_SHOW VARCHAR, HDAY VARCHAR, LOC VARCHAR, YR VARCHAR);");
		// holiday_list matches t_holiday_list's six columns. The _default pair that follows holds
		// only LOC and YR.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS holiday_list "
				+ "(DT VARCHAR, DT_SHOW VARCHAR, DAY_SHOW VARCHAR, HDAY VARCHAR, LOC VARCHAR, YR VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_holiday_list_default "
				+ "(LOC VARCHAR, YR VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS holiday_list_default "
				+ "(LOC VARCHAR, YR VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_holiday_list_time "
				+ "(time_load VARCHAR, time_to_show VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS holiday_list_time "
				+ "(time_load VARCHAR, time_to_show VARCHAR);");
		
		// COMPOFF
		
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_hours_coff "
		+ "(hrscd VARCHAR, hrsnm VARCHAR);");
		// hours_coff and t_hours_coff share the hrscd and hrsnm columns. period_coff below adds a
		// wt column.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS hours_coff "
		+ "  (hrscd VARCHAR, hrsnm VARCHAR);");
		
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_period_coff "
				+ "(prcd VARCHAR, prnm VARCHAR, wt VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS period_coff "
				+ "  (prcd VARCHAR, prnm VARCHAR, wt VARCHAR);");
		
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_approver "
				+ "(emp_id VARCHAR, emp_name VARCHAR, typ VARCHAR);");
		// approver stores emp_id, emp_name and typ. leave_approver stores wt in place of typ.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS approver "
				+ "  (emp_id VARCHAR, emp_name VARCHAR, typ VARCHAR);");
		
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_approver_time "
				+ "(time_load VARCHAR, time_to_show VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS approver_time "
				+ "  (time_load VARCHAR, time_to_show VARCHAR);");

		
		// Nineteen columns, ending with WORKED_ON and COMPOFF_ON. compoff_list, t_compoff_list and
		// compoffhrs_list repeat the same list.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS compoff_pending "
				+ "  (desg VARCHAR, emp_name VARCHAR, emp_id VARCHAR, "
				+ "leave_no VARCHAR, requested_on VARCHAR, leave_reason VARCHAR, leave_status VARCHAR, "
				+ "frwd_to VARCHAR, frwd_on VARCHAR, "
				+ "apprd_01_by VARCHAR, apprd_01_on VARCHAR, apprd_01_comments VARCHAR,"
				+ " status_show VARCHAR, requested_on_show VARCHAR, red VARCHAR, blue VARCHAR, green VARCHAR, "
				+ "WORKED_ON VARCHAR, COMPOFF_ON VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_compoff_pending "
				+ "  (desg VARCHAR, emp_name VARCHAR, emp_id VARCHAR, "
				+ "leave_no VARCHAR, requested_on VARCHAR, leave_reason VARCHAR, leave_status VARCHAR, "
				+ "frwd_to VARCHAR, frwd_on VARCHAR, "
				+ "apprd_01_by VARCHAR, apprd_01_on VARCHAR, apprd_01_comments VARCHAR,"
				+ " status_show VARCHAR, requested_on_show VARCHAR, red VARCHAR, blue VARCHAR, green VARCHAR, "
				+ "WORKED_ON VARCHAR, COMPOFF_ON VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS compoff_pending_time "
				+ "    (time_load VARCHAR, time_to_show VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_compoff_pending_time "
				+ "  (time_load VARCHAR, time_to_show VARCHAR);");
		
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS compoff_list "
				+ "  (desg VARCHAR, emp_name VARCHAR, emp_id VARCHAR, " +
						"leave_no VARCHAR, requested_on VARCHAR, leave_reason VARCHAR, leave_status VARCHAR, "
				+ "frwd_to VARCHAR, frwd_on VARCHAR, "
				+ "apprd_01_by VARCHAR, apprd_01_on VARCHAR, apprd_01_comments VARCHAR,"
				+ " status_show VARCHAR, requested_on_show VARCHAR, red VARCHAR, blue VARCHAR, green VARCHAR, "
				+ "WORKED_ON VARCHAR, COMPOFF_ON VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_compoff_list "
				+ "  (desg VARCHAR, emp_name VARCHAR, emp_id VARCHAR, "
				+ "leave_no VARCHAR, requested_on VARCHAR, leave_reason VARCHAR, leave_status VARCHAR, "
				+ "frwd_to VARCHAR, frwd_on VARCHAR, "
				+ "apprd_01_by VARCHAR, apprd_01_on VARCHAR, apprd_01_comments VARCHAR,"
				+ " status_show VARCHAR, requested_on_show VARCHAR, red VARCHAR, blue VARCHAR, green VARCHAR, "
				+ "WORKED_ON VARCHAR, COMPOFF_ON VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS compoff_list_time "
				+ "    (time_load VARCHAR, time_to_show VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_compoff_list_time "
				+ "  (time_load VARCHAR, time_to_show VARCHAR);");
		
		// notes and t_notes carry the same seven columns, including an uploaded column.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS notes "
				+ "  (note_id VARCHAR, day VARCHAR, dt VARCHAR, "
				+ "emp_id VARCHAR, title VARCHAR, content VARCHAR, uploaded VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_notes "
				+ "(note_id VARCHAR, day VARCHAR, dt VARCHAR, "
				+ "emp_id VARCHAR, title VARCHAR, content VARCHAR, uploaded VARCHAR);");
		
		// The hours variant of the pending table adds a twentieth column, punches. compoffhrs_list
		// below does not have it.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS compoffhrs_pending "
				+ "  (desg VARCHAR, emp_name VARCHAR, emp_id VARCHAR, " +
						"leave_no VARCHAR, requested_on VARCHAR, leave_reason VARCHAR, leave_status VARCHAR, "
				+ "frwd_to VARCHAR, frwd_on VARCHAR, "
				+ "apprd_01_by VARCHAR, apprd_01_on VARCHAR, apprd_01_comments VARCHAR,"
				+ " status_show VARCHAR, requested_on_show VARCHAR, red VARCHAR, blue VARCHAR, green VARCHAR, "
				+ "WORKED_ON VARCHAR, COMPOFF_ON VARCHAR, punches VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_compoffhrs_pending "
				+ "  (desg VARCHAR, emp_name VARCHAR, emp_id VARCHAR, "
				+ "leave_no VARCHAR, requested_on VARCHAR, leave_reason VARCHAR, leave_status VARCHAR, "
				+ "frwd_to VARCHAR, frwd_on VARCHAR, "
				+ "apprd_01_by VARCHAR, apprd_01_on VARCHAR, apprd_01_comments VARCHAR,"
				+ " status_show VARCHAR, requested_on_show VARCHAR, red VARCHAR, blue VARCHAR, green VARCHAR, "
				+ "WORKED_ON VARCHAR, COMPOFF_ON VARCHAR, punches VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS compoffhrs_pending_time "
				+ "    (time_load VARCHAR, time_to_show VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_compoffhrs_pending_time "
				+ "  (time_load VARCHAR, time_to_show VARCHAR);");
		
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS compoffhrs_list "
				+ "  (desg VARCHAR, emp_name VARCHAR, emp_id VARCHAR, " +
						"leave_no VARCHAR, requested_on VARCHAR, leave_reason VARCHAR, leave_status VARCHAR, "
				+ "frwd_to VARCHAR, frwd_on VARCHAR, "
				+ "apprd_01_by VARCHAR, apprd_01_on VARCHAR, apprd_01_comments VARCHAR,"
				+ " status_show VARCHAR, requested_on_show VARCHAR, red VARCHAR, blue VARCHAR, green VARCHAR, "
				+ "WORKED_ON VARCHAR, COMPOFF_ON VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_compoffhrs_list "
				+ "  (desg VARCHAR, emp_name VARCHAR, emp_id VARCHAR, "
				+ "leave_no VARCHAR, requested_on VARCHAR, leave_reason VARCHAR, leave_status VARCHAR, "
				+ "frwd_to VARCHAR, frwd_on VARCHAR, "
				+ "apprd_01_by VARCHAR, apprd_01_on VARCHAR, apprd_01_comments VARCHAR,"
				+ " status_show VARCHAR, requested_on_show VARCHAR, red VARCHAR, blue VARCHAR, green VARCHAR, "
				+ "WORKED_ON VARCHAR, COMPOFF_ON VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS compoffhrs_list_time "
				+ "    (time_load VARCHAR, time_to_show VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_compoffhrs_list_time "
				+ "  (time_load VARCHAR, time_to_show VARCHAR);");

		hma_db.execSQL("CREATE TABLE IF NOT EXISTS ad_fav_emp_list"
				+ " (emp_id VARCHAR);");
		
		
		// am_comment and t_am_comment share ten columns. am_flag holds one cmm_flag per cmm_idno,
		// with no constraint stopping duplicates.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS am_comment "
				+ "  (cmm_idno VARCHAR, cmm_dt VARCHAR,"
				+ " cmm_byid VARCHAR, cmm_bynm VARCHAR, cmm_forid VARCHAR, cmm_type VARCHAR, "
				+ "cmm_text VARCHAR, cmm_filename VARCHAR, cmm_link VARCHAR, cmm_baseidno VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_am_comment "
				+ "  (cmm_idno VARCHAR, cmm_dt VARCHAR,"
				+ " cmm_byid VARCHAR, cmm_bynm VARCHAR, cmm_forid VARCHAR, cmm_type VARCHAR, "
				+ "cmm_text VARCHAR, cmm_filename VARCHAR, cmm_link VARCHAR, cmm_baseidno VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS am_flag "
				+ "  (cmm_idno VARCHAR, cmm_flag VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_am_flag "
				+ "  (cmm_idno VARCHAR, cmm_flag VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS am_comment_time "
				+ "(time_load VARCHAR, time_to_show VARCHAR, emp_id VARCHAR);");
		// profile_btn holds EMP_ID, SHOW_YN and BTN.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS profile_btn "
				+ "  (EMP_ID VARCHAR, SHOW_YN VARCHAR, BTN VARCHAR);");
		
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS sel_decision "
				+ "  (decision VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS sel_hier_emp "
				+ "  (emp_id VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS download_hier_yn "
				+ "\t(stat VARCHAR);");
		// Each row pairs emp_id with rpt_to. Nothing here stops one emp_id from appearing more
		// than once.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS hierarchy "
				+ "  (emp_id VARCHAR, rpt_to VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_hierarchy "
				+ "  (emp_id VARCHAR, rpt_to VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS activity_from "
				+ "  (activity VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS emp_grade "
				+ "  (emp_id VARCHAR, grade VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS t_emp_grade "
				+ "  (emp_id VARCHAR, grade VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS color_coding "
				+ "  (sl_no VARCHAR, color VARCHAR, caption VARCHAR);");
		
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS color_coding1 "
				+ "  (sl_no VARCHAR, color VARCHAR, caption VARCHAR);");
		// Top-level menu rows: id, label, activity name, usr_typ list and order_by. The activity
		// column is plain text, so the compiler never checks it against real class names.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS menu"
				+ "\t(menu_id VARCHAR, menu_name VARCHAR, activity VARCHAR, usr_typ VARCHAR, order_by VARCHAR);");
		// sub_menu adds a trailing menu_id that points at its parent row in menu.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS sub_menu"
				+ "\t(sub_menu_id VARCHAR, sub_menu_name VARCHAR, activity VARCHAR, usr_typ VARCHAR, order_by VARCHAR, menu_id VARCHAR);");
		// sub_sub_menu adds a trailing sub_menu_id that points at its parent row in sub_menu.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS sub_sub_menu"
				+ "\t(sub_sub_menu_id VARCHAR, sub_sub_menu_name VARCHAR, activity VARCHAR, usr_typ VARCHAR, order_by VARCHAR, sub_menu_id VARCHAR);");
		// The three sel_ id tables each hold one id column, one per menu level.
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS sel_menu_id "
				+ "  (menu_id VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS sel_sub_menu_id "
				+ "  (sub_menu_id VARCHAR);");
		hma_db.execSQL("CREATE TABLE IF NOT EXISTS sel_sub_sub_menu_id "
				+ "  (sub_sub_menu_id VARCHAR);");

		// Seeds getbtn_size with three rows, two keyed by the listed strings and one 'OTHER' row
		// with '160'.
		Cursor brand_c = hma_db.rawQuery(
				"select * from getbtn_size;", null);
		// Unlike the menu tables, these rows are inserted only when the table is empty. Rows
		// already present survive relaunches, and editing these literals only reaches installs
		// where the table is still empty.
		if (brand_c.getCount() == 0) {
			hma_db.execSQL("INSERT INTO getbtn_size "
					+ "\tVALUES ('78:9E:D0:55:8A:0C',\t'360');");
			hma_db.execSQL("INSERT INTO getbtn_size "
					+ "\tVALUES ('48:5A:3F:5B:7E:A9', \t'360');");
			hma_db.execSQL("INSERT INTO getbtn_size "
					+ "\tVALUES ('OTHER', '160');");

		}
		brand_c.close();
		
		// Emptying menu first means the count below is always zero, so the menu rows are rewritten
		// on every launch and edits here take effect the next time the app starts.
		hma_db.execSQL("delete from menu;");
		
		Cursor menu_c = hma_db.rawQuery(
				"select * from menu;", null);
		
		if (menu_c.getCount() == 0) {
			
			// menu_id and order_by are independent. For example, 'Aide Memoir' has id '8' but
			// order_by '2', and 'Settings' has order_by '100'. Ids '2', '6' and '8' all name
			// HMA_C1_Activity and differ only in the sub_menu rows that point back at them.
			hma_db.execSQL("INSERT INTO menu "
					+ "\tVALUES ('1','Profile','HMA_D_Activity','U,LA,PNA,PSA,CSA,SA','1');");
			hma_db.execSQL("INSERT INTO menu "
					+ "\tVALUES ('2','Absence','HMA_C1_Activity','U,LA,PNA,PSA,CSA,SA','3');");
			hma_db.execSQL("INSERT INTO menu "
					+ "\tVALUES ('3','Notes','HMA_M_Activity','U,LA,PNA,PSA,CSA,SA','5');");
			hma_db.execSQL("INSERT INTO menu "
					+ "\tVALUES ('4','Search Other Employee','HMA_E_Activity','U,LA,PNA,PSA,CSA,SA','99');");
			hma_db.execSQL("INSERT INTO menu "
					+ "\tVALUES ('5','Settings','Settings','U,LA,PNA,PSA,CSA,SA','100');");
			hma_db.execSQL("INSERT INTO menu "
					+ "\tVALUES ('6','Attendance','HMA_C1_Activity','U,LA,PNA,PSA,CSA,SA','4');");
			hma_db.execSQL("INSERT INTO menu "
					+ "\tVALUES ('8','Aide Memoir','HMA_C1_Activity','U,LA,PNA,PSA,CSA,SA','2');");
			hma_db.execSQL("INSERT INTO menu "
					+ "\tVALUES ('9','Heirarchy','HMA_N_Activity','U,LA,PNA,PSA,CSA,SA','98');");
		}
		
		// Closing the cursor releases it before sub_menu is rebuilt the same way.
		menu_c.close();
		
		// Same delete-then-insert pattern as menu, so the count check below always finds zero
		// rows.
		hma_db.execSQL("delete from sub_menu;");
		
		Cursor sub_menu_c = hma_db.rawQuery(
				"select * from sub_menu;", null);
		
		if (sub_menu_c.getCount() == 0) {
			
			// The last value is the parent menu_id. Rows '5', '7' and '8' hang under menu '6'
			// (Attendance), rows '14' and '15' under '8', and rows '17' to '19' under '2'.
			hma_db.execSQL("INSERT INTO sub_menu "
					+ "\tVALUES ('5','My Attendance','HMA_L1_Activity','U,LA,PNA,PSA,CSA,SA','1','6');");
			
			hma_db.execSQL("INSERT INTO sub_menu "
					+ "\tVALUES ('7','View Attendance','HMA_L2_Activity','U,LA,PNA,PSA,CSA,SA','2','6');");
			
			hma_db.execSQL("INSERT INTO sub_menu "
					+ "\tVALUES ('8','Holiday List','HMA_L3_Activity','U,LA,PNA,PSA,CSA,SA','99','6');");
			
			hma_db.execSQL("INSERT INTO sub_menu "
					+ "\tVALUES ('14','Self','HMA_MB_Activity','U,LA,PNA,PSA,CSA,SA','1','8');");
			
			hma_db.execSQL("INSERT INTO sub_menu "
					+ "\tVALUES ('15','Others','HMA_MA_Activity','U,LA,PNA,PSA,CSA,SA','2','8');");
			
			// Leave, CompOff and CompOff (Hrs) all name HMA_C2_Activity. Their own child rows in
			// sub_sub_menu reference them as '17', '18' and '19'.
			hma_db.execSQL("INSERT INTO sub_menu "
					+ "\tVALUES ('17','Leave','HMA_C2_Activity','U,LA,PNA,PSA,CSA,SA','1','2');");
			hma_db.execSQL("INSERT INTO sub_menu "
					+ "\tVALUES ('18','CompOff','HMA_C2_Activity','U,LA,PNA,PSA,CSA,SA','2','2');");

			hma_db.execSQL("INSERT INTO sub_menu "
					+ "\tVALUES ('19','CompOff (Hrs)','HMA_C2_Activity','U,LA,PNA,PSA,CSA,SA','3','2');");

		}
		
		sub_menu_c.close();
		
		// Again emptied first, so the sub_sub_menu rows below are rebuilt on every launch.
		hma_db.execSQL("delete from sub_sub_menu;");
		
		Cursor sub_sub_menu_c = hma_db.rawQuery(
				"select * from sub_sub_menu;", null);
		
		if (sub_sub_menu_c.getCount() == 0) {
			
			// The last value is the parent sub_menu_id. The four rows ending in '17' hang under
			// Leave with order_by 1 to 4.
			hma_db.execSQL("INSERT INTO sub_sub_menu "
					+ "\tVALUES ('1','Apply','HMA_F_Activity','U,LA,PNA,PSA,CSA,SA','1','17');");
			hma_db.execSQL("INSERT INTO sub_sub_menu "
					+ "\tVALUES ('3','Pending Approval','HMA_H_Activity','U,LA,PNA,PSA,CSA,SA','2','17');");
			hma_db.execSQL("INSERT INTO sub_sub_menu "
					+ "\tVALUES ('2','List','HMA_I_Activity','U,LA,PNA,PSA,CSA,SA','3','17');");
			hma_db.execSQL("INSERT INTO sub_sub_menu "
					+ "\tVALUES ('16','Self','HMA_G_Activity','U,LA,PNA,PSA,CSA,SA','4','17');");
			
			// Under '18' the order_by values are 1, 3 and 5, and under '19' they are 2, 4 and 6,
			// so the two CompOff groups interleave if sorted together.
			hma_db.execSQL("INSERT INTO sub_sub_menu "
					+ "\tVALUES ('6','Apply','HMA_K_Activity','U,LA,PNA,PSA,CSA,SA','1','18');");
			hma_db.execSQL("INSERT INTO sub_sub_menu "
					+ "\tVALUES ('10','Pending Approval','HMA_KV_Activity','U,LA,PNA,PSA,CSA,SA','3','18');");
			hma_db.execSQL("INSERT INTO sub_sub_menu "
					+ "\tVALUES ('12','List','HMA_KL_Activity','U,LA,PNA,PSA,CSA,SA','5','18');");
			
			hma_db.execSQL("INSERT INTO sub_sub_menu "
					+ "\tVALUES ('9','Apply','HMA_K1_Activity','U,LA,PNA,PSA,CSA,SA','2','19');");
			hma_db.execSQL("INSERT INTO sub_sub_menu "
					+ "\tVALUES ('11','Pending Approval','HMA_KV1_Activity','U,LA,PNA,PSA,CSA,SA','4','19');");
			hma_db.execSQL("INSERT INTO sub_sub_menu "
					+ "\tVALUES ('13','List','HMA_KL1_Activity','U,LA,PNA,PSA,CSA,SA','6','19');");
			
		}
		
		// This cursor is the last one opened here. Once it is closed, onCreate moves on to
		// vrsn_patch.
		sub_sub_menu_c.close();
		
	}
}
