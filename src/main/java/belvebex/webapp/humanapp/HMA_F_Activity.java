/*
 * Runs the leave application screen. It reads cached master data (leave balances, leave types and
 * day types) from a local SQLite database into a balance grid and three spinners, then collects
 * duration, dates, day parts, reason, address and contact. Refresh runs download(), whose
 * spin_item task calls a stored procedure over JDBC, stages rows in t_ tables, copies them into
 * the live tables and restarts this activity with an "OK" or "ERR" extra. Calculate runs btn_cal,
 * then calc, which saves the form into leave_apply_detail, calls a second procedure and stores its
 * answers. The result then either shows an error here or opens HMA_F1_Activity. Positions in
 * lv_typ_arr, from_arr and to_arr must match the rows of the spinner adapters they were built
 * with.
 */
package belvebex.webapp.humanapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class HMA_F_Activity extends Activity {
	/**
	 * Intent extra read in onCreate: absent for a first entry, "OK" or "ERR" after a download,
	 * "DATAERR" after a failed validation; a second key with "MODIFY" or "ERRMODIFY" is read
	 * alongside it.
	 */
	public final static String extra_message_HMA_F_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_F_01";
	
	/**
	 * Static handle opened by start_move and also used by the spin_item and calc background tasks,
	 * so start_move must run before either task starts.
	 */
	static SQLiteDatabase hma_db;

	ArrayList<String> slno_arr;
	
	LinearLayout ll_f_from, ll_f_to, ll_f_apply;
	Button btn_f_cal;
	
	CustomAdapter AD;
	
	/**
	 * sel_usrcd, sel_desg and sel_mob come from chk_auth, which trims and upper-cases them;
	 * sel_from_dt and sel_to_dt are written by set_date in "year-MM-dd 00:00:00.001" form.
	 */
	static String sel_usrcd, sel_desg, sel_mob, sel_from_dt, sel_to_dt;
	
	GridView gv_f_leavebal;
	Spinner spin_f_leaveType, spin_f_from, spin_f_to;
	TextView txt_f_notf, txt_f_lv_bal_hdr, txt_f_from, txt_f_to, txt_f_error, txt_f_dispTo;
	RadioGroup rg_f_duration;
	RadioButton rb_f_1, rb_f_2;
	EditText edt_f_reason, edt_f_address, edt_f_contact;

	/**
	 * Codes kept in the same order as the rows of the matching spinner adapter, so a selected
	 * position indexes the code; each list is rebuilt together with its adapter.
	 */
	ArrayList<String> lv_typ_arr,from_arr,to_arr;
	
	/**
	 * Progress flag shared with the watcher threads of download and calLeaveBal: reset to 0 when a
	 * job starts, set to 100 by enter3, enter4 and the entercLB methods.
	 */
	private static int loading_completed;
	ProgressDialog progressBar;
	private int progressBarStatus = 0;
	/**
	 * Both task references are replaced on each run, because an AsyncTask instance can execute
	 * only once, and cleared in onPostExecute.
	 */
	private spin_item mAuthTask = null;
	private calc mAuthTaskcLB = null;
	
	String lta_chk="N",lta_amt="0";
	
	String leave_no = "";
	
	/**
	 * Date the picker dialogs open on, with a 0-based month as in Calendar; seeded with today in
	 * start_move and overwritten by both picker listeners.
	 */
	private int day;
	private int month;
	private int year;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hma_f);
		// start_move has to come first: it opens the database, finds every view and runs chk_auth,
		// and chk_auth may already have called finish(), which is what the next check catches.
		start_move();
		if (isFinishing()) {
			return;
		}
		
		Intent intent = getIntent();
		String message1 = intent.getStringExtra(HMA_F_Activity.extra_message_HMA_F_01);
		String message2 = intent.getStringExtra("belvebex.webapp.humanapp.MESSAGE_HMA_F1_01");
		if(message1 == null) message1 = "";
		if(message2 == null) message2 = "";
		
		// No extra at all: bind from the cache when a download has been recorded in
		// downloadLeaveYN, otherwise fetch the master data first.
		if(message1.equals("") && message2.equals("")) {
			boolean aheadYN = moveAhead();
			if(aheadYN) bindScreen(); else download();
		}else if(message1.equals("OK")){
			boolean aheadYN = moveAhead();
			if(aheadYN) bindScreen(); 
		}else if(message2.equals("MODIFY")){
			bindLeave();
		}else if(message2.equals("ERRMODIFY")){
			bindLeave();
			String err="";
			// leave_remarks holds the REM and COMM values calc stored from the procedure; only the
			// first row's comm text is shown as the error.
			Cursor c2 = hma_db.rawQuery("SELECT rem, comm FROM leave_remarks",null);
			if(c2.getCount() > 0) { c2.moveToFirst(); err = c2.getString(c2.getColumnIndex("comm")).trim(); }
			c2.close();
			
			txt_f_error.setText(err);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Validate Your Leave Application.");
			builder.setCancelable(true);
			builder.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.create().show();
		}
		else if(message1.equals("ERR")){
			boolean aheadYN = moveAhead();
			if(aheadYN) bindScreen(); 

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Failed to download the Master. \nPlease check connection and try again.");
			builder.setCancelable(true);
			builder.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.create().show();
		}
		else if(message1.equals("DATAERR")){
			// Restart from entercLBFailure after validation failed; the cached screen is shown
			// with a generic error dialog.
			boolean aheadYN = moveAhead();
			if(aheadYN) bindScreen(); 

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Some Error Occurred. \nPlease try again.");
			builder.setCancelable(true);
			builder.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.create().show();
		}
		
		// Hides the soft keyboard on entry for every branch above.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	@Override
	public void onBackPressed(){
		// Back leaves for HMA_C2_Activity and finishes this screen instead of returning to the
		// previous one.
		go_home();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hma__f_, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home icon acts like back, and refresh starts a new download; every item reports
		// itself handled, even unknown ones.
		switch (item.getItemId()) {
		case android.R.id.home:
		      onBackPressed();
		      return true;
		case R.id.action_f_refresh:
			refresh_data();
			return true;
		}
		
		return true;
	}
	
	protected void refresh_data() {
		download();
	}
	
	/**
	 * Opens the "HMA_1_0" database, binds the view fields, clears the form, hides both date rows,
	 * seeds today's date into both date rows and their tables, and loads the user from chk_auth.
	 */
	protected void start_move() {
		//To open database
		hma_db = openOrCreateDatabase("HMA_1_0", MODE_PRIVATE, null);
		slno_arr = new ArrayList<String>();
		
		sel_usrcd = "";
		sel_desg = "";
		
		lv_typ_arr = new ArrayList<String>();
		from_arr = new ArrayList<String>();
		to_arr = new ArrayList<String>();
		
		gv_f_leavebal = (GridView) findViewById(R.id.gv_f_leaveBal);
		ll_f_from = (LinearLayout) findViewById(R.id.ll_f_from);
		ll_f_to = (LinearLayout) findViewById(R.id.ll_f_to);
		ll_f_apply = (LinearLayout) findViewById(R.id.ll_f_apply);
		btn_f_cal = (Button) findViewById(R.id.btn_f_cal);
		
		spin_f_leaveType = (Spinner) findViewById(R.id.spin_f_leaveType);
		spin_f_from = (Spinner) findViewById(R.id.spin_f_from);
		spin_f_to = (Spinner) findViewById(R.id.spin_f_to);
		
		txt_f_from = (TextView) findViewById(R.id.txt_f_from);
		txt_f_to = (TextView) findViewById(R.id.txt_f_to);
		txt_f_dispTo = (TextView) findViewById(R.id.txt_f_dispTo);
		txt_f_notf = (TextView) findViewById(R.id.txt_f_notf);
		txt_f_lv_bal_hdr = (TextView) findViewById(R.id.txt_f_lv_bal_hdr);
		txt_f_error = (TextView) findViewById(R.id.txt_f_error);
		
		edt_f_reason = (EditText) findViewById(R.id.edt_f_reason);
		edt_f_address = (EditText) findViewById(R.id.edt_f_address);
		edt_f_contact = (EditText) findViewById(R.id.edt_f_contact);
		
		rg_f_duration = (RadioGroup) findViewById(R.id.rg_f_duration);
		rb_f_1 = (RadioButton) findViewById(R.id.rb_f_1);
		rb_f_2 = (RadioButton) findViewById(R.id.rb_f_2);
		
		edt_f_reason.setText("");
		edt_f_address.setText("");
		edt_f_contact.setText("");
		rg_f_duration.clearCheck();
		
		ll_f_from.setVisibility(LinearLayout.GONE);
		ll_f_to.setVisibility(LinearLayout.GONE);

        final Calendar c = Calendar.getInstance();
        // Adding 0 days keeps today as the first date offered.
        c.add(Calendar.DATE, 0); //To set a tentative day for leave application
        year = 0; month = 0; day = 0;
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        
        // "OK" tells set_date that month is already 0-based, as Calendar gives it; both single-row
        // date tables are overwritten here.
        set_date("OK", "FROM", year, month, day);
        set_date("OK", "TO", year, month, day);
		
		chk_auth();
		// sel_mob was just filled by chk_auth, so the contact field starts with the user's stored
		// mobile number.
		edt_f_contact.setText(sel_mob);
	}
	
	/**
	 * Shows the sync time from the first leave_time row; the balance header takes the first 11
	 * characters of the upper-cased time_to_show, so that value must be at least 11 characters
	 * long.
	 */
	public void bindDataLoadTime() {
    	String t_time_show = "";
		Cursor c = hma_db.rawQuery("SELECT time_load, time_to_show FROM leave_time",null);
		if(c.getCount() > 0) {
			c.moveToFirst();
			t_time_show = c.getString(c.getColumnIndex("time_to_show")).trim().toUpperCase();
			txt_f_notf.setText("Data synced at " + t_time_show);
			txt_f_lv_bal_hdr.setText("as on " + t_time_show.substring(0,11));
		}
		c.close();
	}
	
	/**
	 * Enables or disables every input of the application form at once, with one flag for all of
	 * them.
	 */
	public void llApplyEnabled(Boolean status) {
		spin_f_leaveType.setEnabled(status); rb_f_1.setEnabled(status); rb_f_2.setEnabled(status);
		 txt_f_from.setEnabled(status); spin_f_from.setEnabled(status);
		 txt_f_to.setEnabled(status); spin_f_to.setEnabled(status);
		edt_f_reason.setEnabled(status); edt_f_address.setEnabled(status);
		edt_f_contact.setEnabled(status);
		btn_f_cal.setEnabled(status);
	}
	
	/**
	 * True when the active network is connected or connecting; this only reflects the device's
	 * link, not whether the database server answers.
	 */
	public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
	}
	
	public void go_home() {
		Intent d_intent = new Intent(this, HMA_C2_Activity.class);
		startActivity(d_intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
	}
	
	//To check the authorization
	public void chk_auth() {
		Cursor c9 = hma_db.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';",null);
		
		if(c9.getCount() == 0) {
			Intent d_intent = new Intent(this, HMA_A_Activity.class);
			startActivity(d_intent);
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			finish();
		}else {
			String usrcd = "", desg = "", mob = "";
			Cursor c = hma_db.rawQuery("select * from usr_fdtl;",null);
			if(c.getCount()>0) {
				c.moveToFirst();
				usrcd = c.getString(c.getColumnIndex("usrcd")).trim().toUpperCase();
				desg = c.getString(c.getColumnIndex("desg")).trim().toUpperCase();
				mob = c.getString(c.getColumnIndex("mob")).trim().toUpperCase();
				sel_usrcd = usrcd; sel_desg = desg; sel_mob = mob;
			}
			c.close();
		}
		c9.close();
	}
	
	/**
	 * Any row in downloadLeaveYN counts as downloaded; spin_item writes 'Y' there only after it
	 * has copied a non-empty download into the live tables.
	 */
	public boolean moveAhead () {
		boolean downloadedYN = false;
		
		Cursor c =	hma_db.rawQuery("select * from downloadLeaveYN;",null);
		if(c.getCount() > 0) downloadedYN = true;
		c.close();
		
		return downloadedYN;
	}
	
	/**
	 * Rebuilds the balance grid and all three spinners from the live tables and resets the code
	 * lists in step with their adapters. Each leave_bal row gives three grid cells in order CL, SL
	 * and PL, and PL shows the al column. Example: one row cl=5, sl=3, al=10 gives the cells CL/5,
	 * SL/3, PL/10.
	 */
	public void bindScreen() {
		int i;
		String leave = "", lv_shrt_nm = "", day_cd = "", day_desc = "", day_no = "";
		String cl = "", sl ="", al = "", lwp = "";
		
		List<Map<String, String>> ourBoundData = new ArrayList<Map<String,String>>();
		lv_typ_arr = new ArrayList<String>();
		from_arr = new ArrayList<String>();
		to_arr = new ArrayList<String>();
		
		Cursor c = hma_db.rawQuery("SELECT cl, sl, al, lwp FROM leave_bal",null);
		int RowCount = c.getCount();
		
		if(RowCount > 0) {
			c.moveToFirst();

			for (i = 0; i < RowCount; i++) {
				cl = c.getString(c.getColumnIndex("cl")).trim();
				sl = c.getString(c.getColumnIndex("sl")).trim();
				al = c.getString(c.getColumnIndex("al")).trim();
				lwp = c.getString(c.getColumnIndex("lwp")).trim();
		
				Map<String, String> datum = new HashMap<String, String>();
				datum.put("A", "CL"); datum.put("B", cl);
				ourBoundData.add(datum);
				
				Map<String, String> datum1 = new HashMap<String, String>();
				datum1.put("A", "SL"); datum1.put("B", sl);
				ourBoundData.add(datum1);
				
				Map<String, String> datum2 = new HashMap<String, String>();
				datum2.put("A", "PL"); datum2.put("B", al);
				ourBoundData.add(datum2);
				
				c.moveToNext();
			}
		}
		c.close();
		
		String[] mapFrom1 = { "A", "B" };
		int[] mapTo1 = { R.id.gv_sec_2_a, R.id.gv_sec_2_b };
		AD = new CustomAdapter(HMA_F_Activity.this, ourBoundData,R.layout.gv_sec_2, mapFrom1, mapTo1);
		
		gv_f_leavebal.setAdapter(AD);
		
		ourBoundData = new ArrayList<Map<String,String>>();
		
		// The spinner shows the long name in leave, while lv_typ_arr keeps the lv_shrt_nm code at
		// the same position for calc to send.
		c = hma_db.rawQuery("SELECT lv_shrt_nm, leave FROM leave_type",null);
		RowCount = c.getCount();
		
		if(RowCount > 0) {
			c.moveToFirst();

			for (i = 0; i < RowCount; i++) {
				lv_shrt_nm = c.getString(c.getColumnIndex("lv_shrt_nm")).trim(); leave = c.getString(c.getColumnIndex("leave")).trim();
		
				Map<String, String> datum = new HashMap<String, String>();
				datum.put("A", lv_shrt_nm); datum.put("B", leave);
				ourBoundData.add(datum);
				
				lv_typ_arr.add(lv_shrt_nm);
				
				c.moveToNext();
			}
		}
		c.close();
		
		String[] mapFrom2 = { "B" };
		int[] mapTo2 = { R.id.spin };

		AD = new CustomAdapter(HMA_F_Activity.this, ourBoundData,R.layout.spinner, mapFrom2, mapTo2);
		
		spin_f_leaveType.setAdapter(AD);
		
		ourBoundData = new ArrayList<Map<String,String>>();
		
		// One adapter serves both day-part spinners here, so from_arr and to_arr receive identical
		// code lists.
		c = hma_db.rawQuery("SELECT day_cd, day_desc, day_no FROM day_type",null);
		RowCount = c.getCount();
		
		if(RowCount > 0) {
			c.moveToFirst();

			for (i = 0; i < RowCount; i++) {
				day_cd = c.getString(c.getColumnIndex("day_cd")).trim();
				day_desc = c.getString(c.getColumnIndex("day_desc")).trim();
				day_no = c.getString(c.getColumnIndex("day_no")).trim();
		
				Map<String, String> datum = new HashMap<String, String>();
				datum.put("A", day_cd); datum.put("B", day_desc); datum.put("C", day_no);
				ourBoundData.add(datum);
				
				from_arr.add(day_cd); to_arr.add(day_cd);
				
				c.moveToNext();
			}
		}
		c.close();
		
		String[] mapFrom3 = { "B" };
		int[] mapTo3 = { R.id.spin };

		AD = new CustomAdapter(HMA_F_Activity.this, ourBoundData,R.layout.spinner, mapFrom3, mapTo3);
		
		spin_f_from.setAdapter(AD);
		spin_f_to.setAdapter(AD);
		
		// Shows the sync time only after the data has been bound.
		bindDataLoadTime();
	}
	
	/**
	 * Builds the same three bindings as bindScreen, then restores the saved application. It sets
	 * the radio buttons, dates, texts and visibility, and narrows the day-part spinners for a
	 * MORE1 duration the same way rb_MORE1 does.
	 */
	public void bindLeave() {
		int i;
		String leave = "", lv_shrt_nm = "", day_cd = "", day_desc = "", day_no = "";
		String cl = "", sl ="", al = "", lwp = "";
		
		List<Map<String, String>> ourBoundData = new ArrayList<Map<String,String>>();
		lv_typ_arr = new ArrayList<String>();
		from_arr = new ArrayList<String>();
		to_arr = new ArrayList<String>();
		
		Cursor c = hma_db.rawQuery("SELECT cl, sl, al, lwp FROM leave_bal",null);
		int RowCount = c.getCount();
		
		if(RowCount > 0) {
			c.moveToFirst();

			for (i = 0; i < RowCount; i++) {
				cl = c.getString(c.getColumnIndex("cl")).trim();
				sl = c.getString(c.getColumnIndex("sl")).trim();
				al = c.getString(c.getColumnIndex("al")).trim();
				lwp = c.getString(c.getColumnIndex("lwp")).trim();
		
				Map<String, String> datum = new HashMap<String, String>();
				datum.put("A", "CL"); datum.put("B", cl);
				ourBoundData.add(datum);
				
				Map<String, String> datum1 = new HashMap<String, String>();
				datum1.put("A", "SL"); datum1.put("B", sl);
				ourBoundData.add(datum1);
				
				Map<String, String> datum2 = new HashMap<String, String>();
				datum2.put("A", "PL"); datum2.put("B", al);
				ourBoundData.add(datum2);
				
				c.moveToNext();
			}
		}
		c.close();
		
		String[] mapFrom1 = { "A", "B" };
		int[] mapTo1 = { R.id.gv_sec_2_a, R.id.gv_sec_2_b };
		AD = new CustomAdapter(HMA_F_Activity.this, ourBoundData,R.layout.gv_sec_2, mapFrom1, mapTo1);
		
		gv_f_leavebal.setAdapter(AD);
		
		ourBoundData = new ArrayList<Map<String,String>>();
		
		c = hma_db.rawQuery("SELECT lv_shrt_nm, leave FROM leave_type",null);
		RowCount = c.getCount();
		
		if(RowCount > 0) {
			c.moveToFirst();

			for (i = 0; i < RowCount; i++) {
				lv_shrt_nm = c.getString(c.getColumnIndex("lv_shrt_nm")).trim(); leave = c.getString(c.getColumnIndex("leave")).trim();
		
				Map<String, String> datum = new HashMap<String, String>();
				datum.put("A", lv_shrt_nm); datum.put("B", leave);
				ourBoundData.add(datum);
				
				lv_typ_arr.add(lv_shrt_nm);
				
				c.moveToNext();
			}
		}
		c.close();
		
		String[] mapFrom2 = { "B" };
		int[] mapTo2 = { R.id.spin };

		AD = new CustomAdapter(HMA_F_Activity.this, ourBoundData,R.layout.spinner, mapFrom2, mapTo2);
		
		spin_f_leaveType.setAdapter(AD);
		
		ourBoundData = new ArrayList<Map<String,String>>();
		
		c = hma_db.rawQuery("SELECT day_cd, day_desc, day_no FROM day_type",null);
		RowCount = c.getCount();
		
		if(RowCount > 0) {
			c.moveToFirst();

			for (i = 0; i < RowCount; i++) {
				day_cd = c.getString(c.getColumnIndex("day_cd")).trim();
				day_desc = c.getString(c.getColumnIndex("day_desc")).trim();
				day_no = c.getString(c.getColumnIndex("day_no")).trim();
		
				Map<String, String> datum = new HashMap<String, String>();
				datum.put("A", day_cd); datum.put("B", day_desc); datum.put("C", day_no);
				ourBoundData.add(datum);
				
				from_arr.add(day_cd); to_arr.add(day_cd);
				
				c.moveToNext();
			}
		}
		c.close();
		
		String[] mapFrom3 = { "B" };
		int[] mapTo3 = { R.id.spin };

		AD = new CustomAdapter(HMA_F_Activity.this, ourBoundData,R.layout.spinner, mapFrom3, mapTo3);
		
		spin_f_from.setAdapter(AD);
		spin_f_to.setAdapter(AD);
		
		// calc.Query deletes this table before each insert, so it holds at most one application;
		// only the first row is read.
		c = hma_db.rawQuery("SELECT usr, type, duration, fromdt, fromdtshow, fromtm, todt, todtshow, totm, reason, address, contact FROM leave_apply_detail",null);
		RowCount = c.getCount();
		
		String usr = "", type = "", duration = "", fromdtshow = "", fromtm = "";
		String todtshow = "", totm = "", reason = "", address = "", contact = "";
		String leave_type = "", from_daydesc = "", to_daydesc = "";
		
		
		if(RowCount > 0) {
			c.moveToFirst();

			usr = c.getString(c.getColumnIndex("usr")).trim(); type = c.getString(c.getColumnIndex("type")).trim();
			duration = c.getString(c.getColumnIndex("duration")).trim();
			fromdtshow = c.getString(c.getColumnIndex("fromdtshow")).trim(); fromtm = c.getString(c.getColumnIndex("fromtm")).trim();
			
			todtshow = c.getString(c.getColumnIndex("todtshow")).trim(); totm = c.getString(c.getColumnIndex("totm")).trim();
			reason = c.getString(c.getColumnIndex("reason")).trim(); address = c.getString(c.getColumnIndex("address")).trim();
			contact = c.getString(c.getColumnIndex("contact")).trim();
		}
		c.close();
		
		int year = 0, month = 0, day = 0;
		
		// strftime returns a 1-based month such as "03", so set_date is called with "MODIFY",
		// which subtracts 1. Example: month 3 becomes 2, shown as "Mar" and stored as "-03-". The
		// table must contain a row here, because moveToFirst is not checked before getString.
		Cursor c1 = hma_db.rawQuery("SELECT strftime('%Y', fromdt) year, strftime('%m', fromdt) month, strftime('%d', fromdt) day from leave_apply_detail",null);
		c1.moveToFirst();
		year = Integer.parseInt(c1.getString(c1.getColumnIndex("year")).trim());
		month = Integer.parseInt(c1.getString(c1.getColumnIndex("month")).trim());
		day = Integer.parseInt(c1.getString(c1.getColumnIndex("day")).trim());
		c1.close();
		set_date("MODIFY", "FROM", year, month, day);
		
		Cursor c2 = hma_db.rawQuery("SELECT strftime('%Y', todt) year, strftime('%m', todt) month, strftime('%d', todt) day from leave_apply_detail",null);
		c2.moveToFirst();
		year = Integer.parseInt(c2.getString(c2.getColumnIndex("year")).trim());
		month = Integer.parseInt(c2.getString(c2.getColumnIndex("month")).trim());
		day = Integer.parseInt(c2.getString(c2.getColumnIndex("day")).trim());
		c2.close();
		set_date("MODIFY", "TO", year, month, day);
		
		// The codes type, fromtm and totm are looked up in the master tables by building the SQL
		// from the saved values.
		Cursor c3 = hma_db.rawQuery("select leave from leave_type where lv_shrt_nm = '" + type + "'",null);
		if(c3.getCount()>0) {
			c3.moveToFirst();
			leave_type = c3.getString(c3.getColumnIndex("leave")).trim();
		}
		c3.close();
		
		Cursor c4 = hma_db.rawQuery("select day_desc from day_type where day_cd = '" + fromtm + "'",null);
		if(c4.getCount()>0) {
			c4.moveToFirst();
			from_daydesc = c4.getString(c4.getColumnIndex("day_desc")).trim();
		}
		c4.close();
		
		Cursor c5 = hma_db.rawQuery("select day_desc from day_type where day_cd = '" + totm + "'",null);
		if(c5.getCount()>0) {
			c5.moveToFirst();
			to_daydesc = c5.getString(c5.getColumnIndex("day_desc")).trim();
		}
		c5.close();
		
		Boolean upto1_yn = false, more1_yn = false;
		
		// The stored duration string decides the radio button; a value other than UPTO1 or MORE1
		// leaves both unchecked.
		upto1_yn = duration.equals("UPTO1");
		more1_yn = duration.equals("MORE1");
		
		rb_f_1.setChecked(upto1_yn);
		rb_f_2.setChecked(more1_yn);
		
		txt_f_from.setText(fromdtshow);
		txt_f_to.setText(todtshow);
		edt_f_reason.setText(reason);
		edt_f_address.setText(address);
		edt_f_contact.setText(contact);
		
		ll_f_from.setVisibility(LinearLayout.VISIBLE);
		ll_f_to.setVisibility(LinearLayout.VISIBLE);
		
		// UPTO1 keeps the full day-type lists bound above and hides the to row. Any other value
		// rebinds the from spinner to codes F, SH, 4Q and the to spinner to F, FH, 1Q, rebuilding
		// from_arr and to_arr so positions still match.
		if(duration.equals("UPTO1")) {
			ll_f_to.setVisibility(LinearLayout.GONE);
		}else {
			ourBoundData = new ArrayList<Map<String,String>>();
			from_arr = new ArrayList<String>();
			
			c3 = hma_db.rawQuery("SELECT day_cd, day_desc, day_no FROM day_type where day_cd in ('F','SH','4Q')",null);
			RowCount = c3.getCount();
			
			if(RowCount > 0) {
				c3.moveToFirst();
	
				for (i = 0; i < RowCount; i++) {
					day_cd = c3.getString(c3.getColumnIndex("day_cd")).trim();
					day_desc = c3.getString(c3.getColumnIndex("day_desc")).trim();
					day_no = c3.getString(c3.getColumnIndex("day_no")).trim();
			
					Map<String, String> datum = new HashMap<String, String>();
					datum.put("A", day_cd); datum.put("B", day_desc); datum.put("C", day_no);
					ourBoundData.add(datum);
					
					from_arr.add(day_cd);
					
					c3.moveToNext();
				}
			}
			c3.close();
			
			String[] mapFrom7 = { "B" };
			int[] mapTo7 = { R.id.spin };

			AD = new CustomAdapter(HMA_F_Activity.this, ourBoundData,R.layout.spinner, mapFrom7, mapTo7);
			
			spin_f_from.setAdapter(AD);
			
			ourBoundData = new ArrayList<Map<String,String>>();
			to_arr = new ArrayList<String>();
			
			c3 = hma_db.rawQuery("SELECT day_cd, day_desc, day_no FROM day_type where day_cd in ('F','FH','1Q')",null);
			RowCount = c3.getCount();
			
			if(RowCount > 0) {
				c3.moveToFirst();
	
				for (i = 0; i < RowCount; i++) {
					day_cd = c3.getString(c3.getColumnIndex("day_cd")).trim();
					day_desc = c3.getString(c3.getColumnIndex("day_desc")).trim();
					day_no = c3.getString(c3.getColumnIndex("day_no")).trim();
			
					Map<String, String> datum = new HashMap<String, String>();
					datum.put("A", day_cd); datum.put("B", day_desc); datum.put("C", day_no);
					ourBoundData.add(datum);
					
					to_arr.add(day_cd);
					
					c3.moveToNext();
				}
			}
			c3.close();
			
			String[] mapFrom8 = { "B" };
			int[] mapTo8 = { R.id.spin };

			AD = new CustomAdapter(HMA_F_Activity.this, ourBoundData,R.layout.spinner, mapFrom8, mapTo8);
			
			spin_f_to.setAdapter(AD);
		}
		
		// Restores each selection by looking up the saved code in the list that matches the
		// spinner's current adapter; indexOf gives -1 when the code is not in that list.
		spin_f_leaveType.setSelection(lv_typ_arr.indexOf(type));
		spin_f_from.setSelection(from_arr.indexOf(fromtm));
		spin_f_to.setSelection(to_arr.indexOf(totm));
		
		bindDataLoadTime();
	}
	
	public void txt_from_click(View v) {
		// Dialog id 1 is built by onCreateDialog as the from-date picker.
		showDialog(1);
	}
	
	public void txt_to_click(View v) {
		showDialog(2);
	}
	    
    /**
     * Activity keeps a dialog once it has been created for an id, so each picker opens on the
     * year, month and day these fields held the first time it was shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                return new DatePickerDialog(this, datePickerListenerFrom, year, month, day);
            case 2:
                return new DatePickerDialog(this, datePickerListenerTo, year, month, day);
        }
        return null;
    }
    
    private DatePickerDialog.OnDateSetListener datePickerListenerFrom = new DatePickerDialog.OnDateSetListener() {// Picker From Date
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // Keeps the picked date in the fields, then stores it with "OK", because DatePicker
            // months are 0-based like Calendar.
            year = selectedYear; month = selectedMonth; day = selectedDay;
            
            set_date("OK", "FROM", year, month, day);
        }
    };
    
    private DatePickerDialog.OnDateSetListener datePickerListenerTo = new DatePickerDialog.OnDateSetListener() {// Picker To Date
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear; month = selectedMonth; day = selectedDay;
            
            set_date("OK", "TO", year, month, day);
        }
    };
	
    /**
     * Formats one date for display and storage. month is 0-based unless stat is "MODIFY", where it
     * arrives 1-based and is shifted down first. Example: month 2, day 5 gives month_1 "03", day_1
     * "05" and m_name "Mar". These become "year-03-05 00:00:00.001" and "05-Mar-year " with a
     * trailing space. dt_typ picks the FROM or TO field, label and table.
     */
    public void set_date(String stat, String dt_typ, int year, int month, int day) {
    	if(stat.equals("MODIFY")) month = month - 1;
    	
    	String month_1 = "";
    	// A 0-based month below 9 means a calendar month from 1 to 9, which needs a leading zero.
    	if (month < 9) {
    		month_1 = "0" + Integer.toString(month + 1);
        } else {
        	month_1 = Integer.toString(month + 1);
        }
        
        String day_1 = "";
	    if (day < 10) {
	    	day_1 = "0" + Integer.toString(day);
        } else {
        	day_1 = Integer.toString(day);
        }
	    
	    String m_name = "Jan";
	    if(month == 0) m_name = "Jan";
	    else if(month == 1) m_name = "Feb";
	    else if(month == 2) m_name = "Mar";
	    else if(month == 3) m_name = "Apr";
	    else if(month == 4) m_name = "May";
	    else if(month == 5) m_name = "Jun";
	    else if(month == 6) m_name = "Jul";
	    else if(month == 7) m_name = "Aug";
	    else if(month == 8) m_name = "Sep";
	    else if(month == 9) m_name = "Oct";
	    else if(month == 10) m_name = "Nov";
	    else if(month == 11) m_name = "Dec";
	    
	    if(dt_typ.equals("FROM")) {
	    	sel_from_dt = Integer.toString(year) + "-" + month_1 + "-" + day_1 + " 00:00:00.001";
	    	txt_f_from.setText(day_1 + "-" + m_name + "-" + year + " ");
	    	// leaveFromDate keeps a single row, replaced on each call; calc.Query reads it,
	    	// including the shown text with its trailing space.
	    	hma_db.execSQL("delete from leaveFromDate");
	    	hma_db.execSQL("insert into leaveFromDate(from_dt, from_dt_show) values('" + sel_from_dt.trim() + "','" + txt_f_from.getText().toString() + "')");
	    }
	    
	    if(dt_typ.equals("TO")) {
	    	sel_to_dt = Integer.toString(year) + "-" + month_1 + "-" + day_1 + " 00:00:00.001";
	    	txt_f_to.setText(day_1 + "-" + m_name + "-" + year + " ");
	    	// leaveToDate is kept the same way; btn_cal compares the trimmed shown texts of both
	    	// labels.
	    	hma_db.execSQL("delete from leaveToDate");
	    	hma_db.execSQL("insert into leaveToDate(to_dt, to_dt_show) values('" + sel_to_dt.trim() + "','" + txt_f_to.getText().toString() + "')");
	    }
    }
    
    /**
     * Records UPTO1 as the single leave_duration row that calc.Query sends. It disables and hides
     * the to-date controls and rebinds the from spinner with every day type; to_arr and the to
     * spinner are left unchanged.
     */
    public void rb_UPTO1 (View v) {
    	//To make selection for upto or more than 1 (from rgDuration Radio button)
		hma_db.execSQL("delete from leave_duration");
		hma_db.execSQL("insert into leave_duration(duration) select 'UPTO1'");
		
		txt_f_to.setEnabled(false);
    	spin_f_to.setEnabled(false);
    	txt_f_dispTo.setEnabled(false);
		
		ll_f_from.setVisibility(LinearLayout.VISIBLE);
		ll_f_to.setVisibility(LinearLayout.GONE);
		
		String day_cd = "", day_desc = "", day_no = "";
		List<Map<String, String>> ourBoundData = new ArrayList<Map<String,String>>();
		from_arr = new ArrayList<String>();
		Cursor c = hma_db.rawQuery("SELECT day_cd, day_desc, day_no FROM day_type",null);
		int RowCount = c.getCount();
		
		if(RowCount > 0) {
			c.moveToFirst();
			
			for (int i = 0; i < RowCount; i++) {
				day_cd = c.getString(c.getColumnIndex("day_cd")).trim();
				day_desc = c.getString(c.getColumnIndex("day_desc")).trim();
				day_no = c.getString(c.getColumnIndex("day_no")).trim();
		
				Map<String, String> datum = new HashMap<String, String>();
				datum.put("A", day_cd); datum.put("B", day_desc); datum.put("C", day_no);
				ourBoundData.add(datum);
				
				from_arr.add(day_cd);
				
				c.moveToNext();
			}
		}
		c.close();
		
		String[] mapFrom3 = { "B" };
		int[] mapTo3 = { R.id.spin };

		AD = new CustomAdapter(HMA_F_Activity.this, ourBoundData,R.layout.spinner, mapFrom3, mapTo3);
		
		spin_f_from.setAdapter(AD);
    }
    
    /**
     * Records MORE1 as the single leave_duration row. It shows both date rows, limits the from
     * spinner to codes F, SH, 4Q and the to spinner to F, FH, 1Q, and rebuilds from_arr and to_arr
     * with their adapters so spinner positions still map to codes.
     */
    public void rb_MORE1 (View v) {
    	//To make selection between more than 1 day(from rgDuration Radio button)
    	hma_db.execSQL("delete from leave_duration");
		hma_db.execSQL("insert into leave_duration(duration) select 'MORE1'");

    	txt_f_to.setEnabled(true);
    	spin_f_to.setEnabled(true);
    	txt_f_dispTo.setEnabled(true);
    	
		ll_f_from.setVisibility(LinearLayout.VISIBLE);
		ll_f_to.setVisibility(LinearLayout.VISIBLE);
		
		String day_cd = "", day_desc = "", day_no = "";
		List<Map<String, String>> ourBoundData = new ArrayList<Map<String,String>>();
		from_arr = new ArrayList<String>();
		Cursor c = hma_db.rawQuery("SELECT day_cd, day_desc, day_no FROM day_type where day_cd in ('F','SH','4Q')",null);
		int RowCount = c.getCount();
		
		if(RowCount > 0) {
			c.moveToFirst();
			
			for (int i = 0; i < RowCount; i++) {
				day_cd = c.getString(c.getColumnIndex("day_cd")).trim();
				day_desc = c.getString(c.getColumnIndex("day_desc")).trim();
				day_no = c.getString(c.getColumnIndex("day_no")).trim();
		
				Map<String, String> datum = new HashMap<String, String>();
				datum.put("A", day_cd); datum.put("B", day_desc); datum.put("C", day_no);
				ourBoundData.add(datum);
				
				from_arr.add(day_cd);
				
				c.moveToNext();
			}
		}
		c.close();
		
		String[] mapFrom3 = { "B" };
		int[] mapTo3 = { R.id.spin };

		AD = new CustomAdapter(HMA_F_Activity.this, ourBoundData,R.layout.spinner, mapFrom3, mapTo3);
		
		spin_f_from.setAdapter(AD);
		
		ourBoundData = new ArrayList<Map<String,String>>();
		to_arr = new ArrayList<String>();
		
		c = hma_db.rawQuery("SELECT day_cd, day_desc, day_no FROM day_type where day_cd in ('F','FH','1Q')",null);
		RowCount = c.getCount();
		
		if(RowCount > 0) {
			c.moveToFirst();
			
			for (int i = 0; i < RowCount; i++) {
				day_cd = c.getString(c.getColumnIndex("day_cd")).trim();
				day_desc = c.getString(c.getColumnIndex("day_desc")).trim();
				day_no = c.getString(c.getColumnIndex("day_no")).trim();
		
				Map<String, String> datum = new HashMap<String, String>();
				datum.put("A", day_cd); datum.put("B", day_desc); datum.put("C", day_no);
				ourBoundData.add(datum);
				
				to_arr.add(day_cd);
				
				c.moveToNext();
			}
		}
		c.close();
		
		String[] mapFrom8 = { "B" };
		int[] mapTo8 = { R.id.spin };

		AD = new CustomAdapter(HMA_F_Activity.this, ourBoundData,R.layout.spinner, mapFrom8, mapTo8);
		
		spin_f_to.setAdapter(AD);
    }
    
	/**
	 * Shows a modal spinner, resets the progress flag and starts a watcher thread that launches
	 * spin_item through showProgress. The loop repeats only while loading_completed is 50. With 0
	 * or 100 it ends after the first 4-second sleep, and only the 100 or 50 branches below dismiss
	 * the dialog. Otherwise the dialog is closed by enter3 or enter4.
	 */
	public void download (){
		progressBar = new ProgressDialog(this,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		progressBar.setCancelable(false);
		progressBar.setMessage("Please Wait!! \nLoading Details!!");
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.show();
		
		loading_completed = 0;
    	progressBarStatus = 0;

    	Thread t1;
    	
		Runnable r1 = new Runnable() {
    		public void run() {
    			showProgress(true);
    			while(loading_completed != 100) {
        			try {
    					Thread.sleep(4000); // To wait for 4 secs
    				} catch (InterruptedException ex) {
    					ex.printStackTrace();
    				}
        			
        			if(loading_completed != 50)	break;
    			}
    			
    			if(loading_completed == 100) {
    				try {
    					Thread.sleep(4000); // To wait for 4 secs
    				} catch (InterruptedException ex) {
    					ex.printStackTrace();
    				}
    				progressBar.dismiss();
    			}
    			
    			if(loading_completed == 50) {
    				try {
    					Thread.sleep(4000); // To wait for 4 secs
    				} catch (InterruptedException ex) {
    					ex.printStackTrace();
    				}
    				progressBar.dismiss();
    			}	
    		}
    	};
    	
    	t1 = new Thread(r1);
    	t1.start();
	}
	
	/**
	 * The shown argument is ignored; every call creates and runs a new spin_item.
	 */
	public void showProgress (boolean shown) {
		mAuthTask = new spin_item();
		mAuthTask.execute((Void) null);
	}
	
	/**
	 * Marks loading done, closes the dialog and restarts this activity with "OK", so onCreate
	 * binds the freshly copied tables; finish() removes the current instance.
	 */
	public void enter3() {
		loading_completed = 100;
		progressBar.dismiss();
		Intent intent = new Intent(this, HMA_F_Activity.class);
		intent.putExtra(extra_message_HMA_F_01, "OK");
		startActivity(intent);
		finish();
	}
	
	/**
	 * Same restart as enter3, but with "ERR", so onCreate also shows the failed-download dialog.
	 */
	public void enter4() {
		loading_completed = 100;
		progressBar.dismiss();
		Intent intent = new Intent(this, HMA_F_Activity.class);
		intent.putExtra(extra_message_HMA_F_01, "ERR");
		startActivity(intent);
		finish();
	}
	
	//Downloads the leave balances, leave types and day types
	public class spin_item extends AsyncTask<Void, Void, Boolean> {
		Connection CONN;
		boolean doit = false;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// To wait for 4 secs
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				return false;
			}
			boolean netYN = false;

			netYN = isOnline();
			if (netYN) {
				try {
					return spin_details();
				} catch (Exception e) {
					doit = true;
					return true;
				}
			} else {
				doit = true;
				return false;
			}
		}

		@SuppressWarnings("deprecation")
		protected Boolean spin_details() {
			String cSql = "{CALL HMAPP_SP_LEAVE_APPLY_A_00(?)}";
			return QuerySQL1(cSql);
		}

		@SuppressWarnings("null")
		public boolean QuerySQL1(String procedure) {
			hma_db.execSQL("DELETE FROM t_leave_bal;");
			hma_db.execSQL("DELETE FROM t_leave_type;");
			hma_db.execSQL("DELETE FROM t_day_type;");

			try {
				CONN = BasicFunction.Conn8();
				CallableStatement cstmt = CONN.prepareCall(procedure);
				
				// The procedure's only parameter is the user code that chk_auth loaded.
				cstmt.setString(1, HMA_F_Activity.sel_usrcd);

				int RowCount = 0;
				boolean start_yn = false;
				cstmt.execute();
				ResultSet rs = cstmt.getResultSet();

				// Reads the first non-null result set, scanning rows until one has START = Y. If
				// none does, start_yn stays false and the download fails below, as it does when
				// no result set comes at all.
				while (true) {
					if (rs != null) {
						try {
							while (rs.next()) {
								String start = rs.getString("START").trim();
								try {
									start_yn = start.equals("Y");
									if(start_yn) break;
									else
										continue;
								} catch (Exception e) {
									rs.close();
									cstmt.close();
									return false;
								}
							}
						} catch (Exception e) {
							rs.close();
							cstmt.close();
							return false;
						}
						// The first result set carries the START flag
						break;
					} else {
						try {
							if (!cstmt.getMoreResults() && cstmt.getUpdateCount() == -1) { cstmt.close(); return false; }
							rs = cstmt.getResultSet();
							continue;
						} catch (Exception e) {
							rs.close();
							cstmt.close();
							return false;
						}
					}
				}

				if (!start_yn) {
					rs.close();
					cstmt.close();
					return false;
				}

				cstmt.getMoreResults();
				rs = cstmt.getResultSet();

				String cl = "", sl = "", al = "", lwp = "";
				if (rs != null) {
					try {
						while (rs.next()) {
							cl = rs.getString("CL");
							sl = rs.getString("SL");
							al = rs.getString("AL");
							lwp = rs.getString("LWP");

							cl = cl == null ? "" : cl;
							sl = sl == null ? "" : sl;
							al = al == null ? "" : al;
							lwp = lwp == null ? "" : lwp;

							// Single quotes are removed because each value is placed inside a
							// quoted SQL literal.
							cl = cl.replace("'", "");
							sl = sl.replace("'", "");
							al = al.replace("'", "");
							lwp = lwp.replace("'", "");

							hma_db.execSQL("INSERT INTO t_leave_bal VALUES('" + cl + "','" + sl + "','" + al + "','" + lwp + "');");

							RowCount++;
						}
					} catch (Exception e) {
						rs.close();
						cstmt.close();
						return false;
					}
				}

				cstmt.getMoreResults();
				rs = cstmt.getResultSet();

				String leave_short_nm = "", leave = "";
				if (rs != null) {
					try {
						while (rs.next()) {
							leave_short_nm = rs.getString("LV_SHRT_NM");
							leave = rs.getString("LEAVE");

							leave_short_nm = leave_short_nm == null ? "" : leave_short_nm;
							leave = leave == null ? "" : leave;

							leave_short_nm = leave_short_nm.replace("'", "");
							leave = leave.replace("'", "");

							hma_db.execSQL("INSERT INTO t_leave_type VALUES('" + leave_short_nm + "','" + leave + "');");

							RowCount++;
						}
					} catch (Exception e) {
						rs.close();
						cstmt.close();
						return false;
					}
				}

				cstmt.getMoreResults();
				rs = cstmt.getResultSet();

				String day_cd = "", day_desc = "", day_no = "";
				if (rs != null) {
					try {
						while (rs.next()) {
							day_cd = rs.getString("DAY_CD");
							day_desc = rs.getString("DAY_DESC");
							day_no = rs.getString("DAY_NO");

							day_cd = day_cd == null ? "" : day_cd;
							day_desc = day_desc == null ? "" : day_desc;
							day_no = day_no == null ? "" : day_no;

							day_cd = day_cd.replace("'", "");
							day_desc = day_desc.replace("'", "");
							day_no = day_no.replace("'", "");

							hma_db.execSQL("INSERT INTO t_day_type VALUES('" + day_cd + "','" + day_desc + "','" + day_no + "');");

							RowCount++;
						}
					} catch (Exception e) {
						rs.close();
						cstmt.close();
						return false;
					}
				}
				
				cstmt.getMoreResults();
				rs = cstmt.getResultSet();

				String time_load = "", time_to_show = "";
				if (rs != null) {
					try {
						while (rs.next()) {
							time_load = rs.getString("TIME_LOAD").toString();
							time_to_show = rs.getString("TIME_TO_SHOW").toString();

							time_load = time_load == null ? "" : time_load;
							time_to_show = time_to_show == null ? "" : time_to_show;

							// Here quotes are doubled instead of removed, which keeps them in the
							// stored text inside the SQL literal.
							time_load = time_load.replace("'", "''");
							time_to_show = time_to_show.replace("'", "''");

							// leave_time is written straight to the live table, not staged, and
							// cleared before each row, so only the last row stays.
							hma_db.execSQL("DELETE FROM leave_time;");
							hma_db.execSQL("INSERT INTO leave_time values ('" + time_load.trim() + "','" + time_to_show.trim() + "');");

							RowCount++;
						}
						
					} catch (Exception e) {
						rs.close();
						cstmt.close();
						return false;
					}
				}

				// RowCount adds up the rows of all four sets. Any row at all replaces the live
				// tables wholesale from staging and marks downloadLeaveYN as 'Y'. Example: one
				// balance row and no others gives RowCount 1 and leaves leave_type and day_type
				// empty.
				if(RowCount > 0) {
					hma_db.execSQL("DELETE FROM leave_bal");
					hma_db.execSQL("DELETE FROM leave_type");
					hma_db.execSQL("DELETE FROM day_type");

					hma_db.execSQL("INSERT INTO leave_bal (cl, sl, al, lwp) SELECT cl, sl, al, lwp FROM t_leave_bal");
					hma_db.execSQL("INSERT INTO leave_type (lv_shrt_nm, leave) SELECT lv_shrt_nm, leave FROM t_leave_type");
					hma_db.execSQL("INSERT INTO day_type (day_cd, day_desc, day_no) SELECT day_cd, day_desc, day_no FROM t_day_type");

					hma_db.execSQL("DELETE FROM t_leave_bal");
					hma_db.execSQL("DELETE FROM t_leave_type");
					hma_db.execSQL("DELETE FROM t_day_type");
					
					hma_db.execSQL("DELETE FROM downloadLeaveYN");
					hma_db.execSQL("INSERT INTO downloadLeaveYN VALUES ('Y')");
				}

				rs.close();
				cstmt.close();
				return true;
			} catch (Exception e) {
				// Any exception here, such as from the connection or prepareCall, is reported as
				// false, and enter4 follows.
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mAuthTask = null;

			if (success) {
				enter3();
			} else {
				enter4();
			}
		}

		@Override
		protected void onCancelled() {
			// A cancelled download is treated like a failed one.
			enter4();
		}
	}
	
	//Adapter for the leave balance grid and the spinners
	public class CustomAdapter extends SimpleAdapter {
		/**
		 * Passes everything to SimpleAdapter: each row map's values under the keys in from fill
		 * the views whose ids are listed at the same index in to.
		 */
		public CustomAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
	}
	
	/**
	 * Checks the form in a fixed order and shows only the first failure. The checks are: duration
	 * chosen, reason not blank, contact not blank, contact at least 6 characters after trimming,
	 * and, for MORE1, different from and to labels. Example: MORE1 with both labels "05-Mar-year"
	 * stops with the Upto 1 Day message.
	 */
	public void btn_cal(View v) {
		if(rg_f_duration.getCheckedRadioButtonId() == -1) {
    		txt_f_error.setText("Please Select Leave Duration!!"); return;
    	}else if(edt_f_reason.getText().toString().trim().equals("")) {
    		txt_f_error.setText("Please Enter Reason!!"); return;
    	}else if(edt_f_contact.getText().toString().trim().equals("")) {
    		txt_f_error.setText("Please Enter Contact No!!"); return;
    	}else if(edt_f_contact.getText().toString().trim().length() < 6) {
    		txt_f_error.setText("Please Enter Valid Contact No!!"); return;
    	}else if(rb_f_2.isChecked() && txt_f_from.getText().toString().trim().equals(txt_f_to.getText().toString().trim())) {
    		txt_f_error.setText("Select Upto 1 Day Leave Duration!!"); return;
    	}
    	else {
    		calLeaveBal();
    	}
	}
	
	/**
	 * Same progress-dialog and watcher-thread pattern as download, but the thread launches calc
	 * through showProgresscLB.
	 */
	public void calLeaveBal (){
		progressBar = new ProgressDialog(this,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		progressBar.setCancelable(false);
		progressBar.setMessage("Validating... \nLeave Application!!");
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.show();

		loading_completed = 0;
    	progressBarStatus = 0;

    	Thread t1cLB;
    	
		Runnable r1 = new Runnable() {
    		public void run() {
    			showProgresscLB(true);
    			while(loading_completed != 100) {
        			try {
    					Thread.sleep(4000); // To wait for 4 secs
    				} catch (InterruptedException ex) {
    					ex.printStackTrace();
    				}
        			
        			if(loading_completed != 50)	break;
    			}
    			
    			if(loading_completed == 100) {
    				try {
    					Thread.sleep(4000); // To wait for 4 secs
    				} catch (InterruptedException ex) {
    					ex.printStackTrace();
    				}
    				progressBar.dismiss();
    			}
    			
    			if(loading_completed == 50) {
    				try {
    					Thread.sleep(4000); // To wait for 4 secs
    				} catch (InterruptedException ex) {
    					ex.printStackTrace();
    				}
    				progressBar.dismiss();
    			}	
    		}
    	};
    	
    	t1cLB = new Thread(r1);
    	t1cLB.start();
	}
	
	/**
	 * The shown argument is ignored; a new calc instance is made for each run.
	 */
	public void showProgresscLB (boolean shown) {
		mAuthTaskcLB = new calc();
		mAuthTaskcLB.execute((Void) null);
	}
	
	/**
	 * Reads the first rows of leave_dwn_dtl and leave_remarks after a successful call. When the
	 * upper-cased rem equals ERR, comm is shown and the user stays to correct the form; any other
	 * rem, including an empty table, opens HMA_F1_Activity.
	 */
	public void entercLBSucess() {
		loading_completed = 100;
		progressBar.dismiss();
		
		String errcd = "", errdesc = "";
    	Cursor c = hma_db.rawQuery("SELECT errcd, errdesc FROM leave_dwn_dtl",null);
    	if(c.getCount() > 0) {
    		c.moveToFirst();
    		
    		errcd = c.getString(c.getColumnIndex("errcd")).trim().toUpperCase();
    		errdesc = c.getString(c.getColumnIndex("errdesc")).trim();
    	}
    	c.close();
    	
    	
    	String rem = "", comm = "";
    	Cursor c2 = hma_db.rawQuery("SELECT rem, comm FROM leave_remarks",null);
    	if(c2.getCount() > 0) {
    		c2.moveToFirst();
    		rem = c2.getString(c2.getColumnIndex("rem")).trim().toUpperCase();
    		comm = c2.getString(c2.getColumnIndex("comm")).trim();
    	}
    	c2.close();
    	
    	if(rem.equals("ERR")) {
    		txt_f_error.setText(comm);
    	}else {
    		Intent d_intent = new Intent(this, HMA_F1_Activity.class);
    		startActivity(d_intent);
    		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    		finish();
    	}
	}
	
	/**
	 * Restarts the screen with "DATAERR" so onCreate shows the generic error dialog; the form
	 * contents are not restored on this path.
	 */
	public void entercLBFailure() {
		loading_completed = 100;
		progressBar.dismiss();
		Intent intent = new Intent(this, HMA_F_Activity.class);
		intent.putExtra(extra_message_HMA_F_01, "DATAERR");
		startActivity(intent);
		finish();
	}

	public class calc extends AsyncTask<Void, Void, Boolean> {
		Connection CONN;
		boolean doit = false;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// To wait for 4 secs
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				return false;
			}
			boolean netYN = false;

			netYN = isOnline();
			if (netYN) {
				// An exception escaping queryCall is reported as failure, so onPostExecute goes to
				// entercLBFailure.
				try {
					return queryCall();
				} catch (Exception e) {
					doit = true;
					return false;
				}
			} else {
				doit = true;
				return false;
			}
		}

		@SuppressWarnings("deprecation")
		protected Boolean queryCall() {
			String cSql = "{CALL HMAPP_SP_LEAVE_APPLY_C_00(?,?,?,?,?,?,?,?,?,?,?,?,?)}";
			return Query(cSql);
		}

		@SuppressWarnings("null")
		public boolean Query(String procedure) {
			String  from_dt = "", from_dt_show = "", to_dt = "", to_dt_show = "", duration = "", type = "", fromdt = "", 
					todt = "", reason = "", address = "", usr = "", contact = "", lta_yn = "N", lta_amt = "0", lta_reason = "";
			
			Cursor c10 = hma_db.rawQuery("select from_dt, from_dt_show from leaveFromDate",null);
			int RowCount = c10.getCount();
			
			if(RowCount > 0) {
				c10.moveToFirst();

				for (int i = 0; i < RowCount; i++) {
					from_dt = c10.getString(c10.getColumnIndex("from_dt")).trim(); from_dt_show = c10.getString(c10.getColumnIndex("from_dt_show")).trim();
					c10.moveToNext();
				}
			}
			c10.close();
			
			Cursor c11 = hma_db.rawQuery("select to_dt, to_dt_show from leaveToDate",null);
			RowCount = c11.getCount();
			
			if(RowCount > 0) {
				c11.moveToFirst();

				for (int i = 0; i < RowCount; i++) {
					to_dt = c11.getString(c11.getColumnIndex("to_dt")).trim(); to_dt_show = c11.getString(c11.getColumnIndex("to_dt_show")).trim();
		
					c11.moveToNext();
				}
			}
			c11.close();
			
			Cursor c7 = hma_db.rawQuery("select duration from leave_duration",null);
			RowCount = c7.getCount();
			
			if(RowCount > 0) {
				c7.moveToFirst();

				for (int i = 0; i < RowCount; i++) {
					duration = c7.getString(c7.getColumnIndex("duration")).trim(); 
					c7.moveToNext();
				}
			}
			c7.close();
			
			// A spinner position maps to a code only because from_arr and to_arr were rebuilt with
			// the adapters now on these spinners.
			fromdt = from_arr.get(spin_f_from.getSelectedItemPosition());
			todt = to_arr.get(spin_f_to.getSelectedItemPosition());

			// For UPTO1 the to values are copied from the from values, so the to row ignores its
			// own date and spinner.
			if(rb_f_1.isChecked()) {
				todt = fromdt; to_dt = from_dt; to_dt_show = from_dt_show;
			}
			
			usr = sel_usrcd;

			type = lv_typ_arr.get(spin_f_leaveType.getSelectedItemPosition());
			
			// Quotes are doubled for the SQL literal below, and these same doubled strings are
			// also bound as procedure parameters.
			reason = edt_f_reason.getText().toString().trim().replace("'", "''");
			address = edt_f_address.getText().toString().trim().replace("'", "''");
			contact = edt_f_contact.getText().toString().trim().replace("'", "''");
			
			// Saved before the remote call, so bindLeave can rebuild the form on MODIFY or
			// ERRMODIFY whatever the call returns.
			hma_db.execSQL("DELETE FROM leave_apply_detail;");
			hma_db.execSQL("INSERT INTO leave_apply_detail(usr, type, duration, fromdt, fromdtshow, fromtm, todt, todtshow, totm, reason, address, contact) " +
					"values ('" + usr + "','" + type + "', '" + duration + "', '" + from_dt + "', '" + from_dt_show + "', '" + fromdt + "', " +
							"'" + to_dt + "','" + to_dt_show + "', '" + todt + "', '" + reason + "', '" + address + "', '" + contact + "');");
			
			try {
				CONN = BasicFunction.Conn8();
				CallableStatement cstmt = CONN.prepareCall(procedure);
				
				cstmt.setString(1, usr); cstmt.setString(2, type); cstmt.setString(3, from_dt); cstmt.setString(4, fromdt);
				cstmt.setString(5, to_dt); cstmt.setString(6, todt); cstmt.setString(7, reason); cstmt.setString(8, address);
				// lta_yn, lta_amt and lta_reason are the locals "N", "0" and "", not the activity
				// fields; parameter 13 selects the "CALC" mode.
				cstmt.setString(9, contact); cstmt.setString(10, lta_yn); cstmt.setString(11, lta_amt); 
				cstmt.setString(12, lta_reason);
				cstmt.setString(13, "CALC");

				cstmt.execute();
				
				ResultSet rs = cstmt.getResultSet();
				
				if(rs != null){
					try {
						while(rs.next()) {
							String hit = rs.getString("HIT").trim();
							
							// Every HIT row must read YES; the first row that does not writes a
							// connection message to leave_dwn_dtl and returns false, which leads
							// to entercLBFailure.
							boolean hit_ok = hit.equals("YES");
							if(!hit_ok) {
								hma_db.execSQL("DELETE FROM leave_dwn_dtl;");
								hma_db.execSQL("INSERT INTO leave_dwn_dtl SELECT 'Y', 'Check your Internet Connection and refresh!';");
								
								rs.close();
								cstmt.close();
								return false;
							}
						}
					} catch(Exception e){
					 	rs.close();
						cstmt.close();
						return false;
					}
				}
				
				cstmt.getMoreResults();
				rs = cstmt.getResultSet();
				
				String cmm="", rem="";
				if(rs != null){
					try {
						while(rs.next()) {
							cmm = rs.getString("CMM").trim();
							rem = rs.getString("REM").trim();
							
							// Every CMM row must read OK; otherwise that row's REM is stored in
							// leave_dwn_dtl through a bound argument and the call fails.
							boolean cmm_ok = cmm.equals("OK");
							if(!cmm_ok) {
								hma_db.execSQL("DELETE FROM leave_dwn_dtl;");
								hma_db.execSQL("INSERT INTO leave_dwn_dtl SELECT 'Y', ?;", new Object[] { rem.trim() });
								
								rs.close();
								cstmt.close();
								return false;
							}
						}
					} catch(Exception e){
					 	rs.close();
						cstmt.close();
						return false;
					}
				}
					
				boolean start_yn = false;
				String StartYN = "";
				// Skips forward to the first result set that carries the START flag; fails when
				// no result is left
				while (true) {
					if(!cstmt.getMoreResults() && cstmt.getUpdateCount() == -1) { cstmt.close(); return false; }
					rs = cstmt.getResultSet();
					if(rs == null) continue;
					
					// The result of next() is ignored: on an empty set or a set without START,
					// getString throws and the catch moves to the next result.
					rs.next();
					try {
						StartYN = rs.getString("START").trim();
						break;
					} catch(Exception e){
					 	continue;
					}
				}
				
				cstmt.getMoreResults();
				rs = cstmt.getResultSet();
				
				String remark = "", comment = "";
				if (rs != null) {
					try {
						while (rs.next()) {
							remark = rs.getString("REM");
							comment = rs.getString("COMM");

							remark = remark == null ? "" : remark;
							comment = comment == null ? "" : comment;

							remark = remark.replace("'", "''");
							comment = comment.replace("'", "''");

							// leave_remarks is cleared before each row, so the last REM/COMM row
							// is what entercLBSucess and the ERRMODIFY path read.
							hma_db.execSQL("DELETE FROM leave_remarks;");
							hma_db.execSQL("INSERT INTO leave_remarks values ('" + remark.trim() + "','" + comment.trim() + "');");
						}
					} catch(Exception e){
					 	rs.close();
						cstmt.close();
						return false;
					}
				}

				// Only a START value of exactly "OK" reads the remaining sets; any other value
				// returns true after the remarks were stored, and entercLBSucess then decides
				// using rem.
				start_yn = StartYN.equals("OK");
				
				if(start_yn) {
					cstmt.getMoreResults();
					rs = cstmt.getResultSet();

					String grphead = "", lta_yn_show = "", doc_reqd = "", cntleave = "";
					if (rs != null) {
						try {
							while (rs.next()) {
								grphead = rs.getString("GRPHEAD");
								lta_yn_show = rs.getString("LTA_SHOW");
								doc_reqd = rs.getString("DOC_REQD");
								cntleave = rs.getString("CNTLEAVE");

								grphead = grphead == null ? "" : grphead;
								lta_yn_show = lta_yn_show == null ? "" : lta_yn_show;
								doc_reqd = doc_reqd == null ? "" : doc_reqd;
								cntleave = cntleave == null ? "" : cntleave;

								grphead = grphead.replace("'", "''");
								lta_yn_show = lta_yn_show.replace("'", "''");
								doc_reqd = doc_reqd.replace("'", "''");
								cntleave = cntleave.replace("'", "''");

								// leave_info and the tables filled below each keep only the last
								// row of their result set, since each is cleared before every
								// insert.
								hma_db.execSQL("DELETE FROM leave_info;");
								hma_db.execSQL("INSERT INTO leave_info values ('" + grphead.trim() + "','" + lta_yn_show.trim() + "','" + 
										doc_reqd.trim() + "','" + cntleave.trim() + "');");
							}
						} catch(Exception e){
						 	rs.close();
							cstmt.close();
							return false;
						}
					}
					
					cstmt.getMoreResults();
					rs = cstmt.getResultSet();

					String cl = "", sl = "", al = "", lwp = "";
					if (rs != null) {
						try {
							while (rs.next()) {
								cl = rs.getString("CL");
								sl = rs.getString("SL");
								al = rs.getString("AL");
								lwp = rs.getString("LWP");

								cl = cl == null ? "" : cl;
								sl = sl == null ? "" : sl;
								al = al == null ? "" : al;
								lwp = lwp == null ? "" : lwp;

								// Quotes are removed from balances here, as in the download,
								// instead of being doubled.
								cl = cl.replace("'", "");
								sl = sl.replace("'", "");
								al = al.replace("'", "");
								lwp = lwp.replace("'", "");

								hma_db.execSQL("DELETE FROM leave_bal_after;");
								hma_db.execSQL("INSERT INTO leave_bal_after VALUES('" + cl + "','" + sl + "','" + al + "','" + lwp + "');");
							}
						} catch(Exception e){
						 	rs.close();
							cstmt.close();
							return false;
						}
					}
					
					cstmt.getMoreResults();
					rs = cstmt.getResultSet();

					String time_load = "", time_to_show = "";
					if (rs != null) {
						try {
							while (rs.next()) {
								time_load = rs.getString("TIME_LOAD");
								time_to_show = rs.getString("TIME_TO_SHOW");

								time_load = time_load == null ? "" : time_load;
								time_to_show = time_to_show == null ? "" : time_to_show;

								time_load = time_load.replace("'", "''");
								time_to_show = time_to_show.replace("'", "''");

								hma_db.execSQL("DELETE FROM leave_time;");
								hma_db.execSQL("INSERT INTO leave_time values ('" + time_load.trim() + "','" + time_to_show.trim() + "');");
							}
						} catch(Exception e){
						 	rs.close();
							cstmt.close();
							return false;
						}
					}
					
					cstmt.getMoreResults();
					rs = cstmt.getResultSet();
					
					String mdnno = "";
					if (rs != null) {
						try {
							while (rs.next()) {
								mdnno = rs.getString("MDNNO");

								mdnno = mdnno == null ? "" : mdnno;
								mdnno = mdnno.replace("'", "''");

								hma_db.execSQL("DELETE FROM leave_mdnno;");
								hma_db.execSQL("INSERT INTO leave_mdnno(mdnno) values ('" + mdnno.trim() + "');");
							}
						} catch(Exception e){
						 	rs.close();
							cstmt.close();
							return false;
						}
					}
				} else {
					rs.close();
					cstmt.close();
					return true;
				}
				
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mAuthTaskcLB = null;

			if (success) {
				entercLBSucess();
			} else {
				entercLBFailure();
			}
		}

		@Override
		protected void onCancelled() {
			// A cancelled validation ends like a failed one, with a DATAERR restart.
			entercLBFailure();
		}
	}
}
