/*
 * Lets a verified user raise a comp-off hours request. The screen fills approver, hours and period
 * spinners from local SQLite tables, takes two dates and a reason, and sends them to a server
 * stored procedure. onCreate calls start_move, which opens the local database, checks for a
 * verified login (otherwise switching to the login screen) and binds the spinners; the intent
 * message then picks the status text and alert to show. A refresh, or a first entry with no sync
 * time stored, runs download, whose background task reloads the master tables through staging
 * tables; apply runs the calc task, which sends the request and records the reply in local tables.
 * Both tasks end by starting a fresh instance of this activity with a status message, except when
 * the stored remark is ERR, which is shown on the current screen.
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
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The static fields hma_db, loading_completed and the sel_* values outlive each instance, which
 * matters because every download and most applies end by starting a new instance of this same
 * activity and finishing the old one.
 */
public class HMA_K1_Activity extends Activity {

	/**
	 * Key of the intent extra that carries the status message; onCreate reads it, and enter3,
	 * enter4, entercLBSucess and entercLBFailure write it when they restart the screen.
	 */
	public final static String extra_message_HMA_K1_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_K1_01";
	/**
	 * Opened in start_move and then used by both the UI thread and the background tasks, which
	 * read and write the same local tables through it.
	 */
	static SQLiteDatabase hma_db;
	/**
	 * Set to 0 when a download or apply starts and to 100 by the task's completion handlers; the
	 * watcher thread in download and apply reads it to decide whether to dismiss the progress
	 * dialog.
	 */
	private static int loading_completed;
	/**
	 * sel_usrcd and sel_desg come from the first usr_fdtl row in chk_auth and stay empty when
	 * there is none; sel_from_dt and sel_to_dt are built by set_date and passed to the stored
	 * procedure as plain strings.
	 */
	static String sel_usrcd, sel_desg, sel_from_dt, sel_to_dt;
	/**
	 * The last date picked, or today at start, with a zero-based month as Calendar and DatePicker
	 * use; both date pickers share these three values.
	 */
	private int year, month, day;
	ProgressDialog progressBar;
	/**
	 * Reassigned once per spinner in bind_screen, so afterwards it refers to the period adapter.
	 */
	CustomAdapter AD;
	/**
	 * Becomes true when the apply call returns at least one LEAVE_NO row; Query only goes on to
	 * urlCall while it is true.
	 */
	boolean saved = false;
	/**
	 * Filled by urlCall from the leave_no table just before it is placed in the request URL.
	 */
	String leave_no = "";
	private calc mAuthTaskcLB = null;

	TextView txt_k1_workedon, txt_k1_compoff, txt_k1_hours;
	TextView txt_k1_notf, txt_k1_error;
	EditText edt_k1_reason;
	Spinner spin_k1_to, spin_k1_hours, spin_k1_period;
	/**
	 * Parallel to the spinners: index i of each list holds the code of the row shown at spinner
	 * position i, which is how a selected position is turned back into a code.
	 */
	ArrayList<String> slno_arr, approver_arr, hours_arr, period_arr;

	private DatePickerDialog.OnDateSetListener datePickerListenerFrom 
	= new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = 0; month = 0; day = 0;
			year = selectedYear; month = selectedMonth; day = selectedDay;
			// OK mode because DatePicker already reports a zero-based month, the form set_date
			// expects; MODIFY would subtract one more.
			set_date("OK", "FROM", year, month, day);
		}
	};

	private DatePickerDialog.OnDateSetListener datePickerListenerTo 
	= new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = 0; month = 0; day = 0;
			year = selectedYear; month = selectedMonth; day = selectedDay;
			// Same as the worked-on listener, but the date goes to sel_to_dt and the comp-off text
			// field.
			set_date("OK", "TO", year, month, day);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hma_k1);

		// start_move runs chk_auth, which may already have started the login screen and called
		// finish; returning here skips the message handling and the listener setup.
		start_move();
		if (isFinishing()) {
			return;
		}

		String msg_got="";
		Intent intent = getIntent();
		msg_got = intent.getStringExtra(extra_message_HMA_K1_01);
		// A launch without the extra is treated like an empty message, the normal entry path.
		if (null==msg_got){ msg_got=""; }

		// The message tells why this screen was opened: OK after a successful master download,
		// DATAOK after a comp-off was raised, ERR after a failed download, DATAERR after a failed
		// apply (entercLBFailure), and empty on a normal entry.
		if ( msg_got.equals("OK") ) {
			// Only the first approver_time row is shown; its time_to_show is the time the master
			// data was last synced.
			Cursor cursor_date = hma_db.rawQuery("SELECT time_load, time_to_show FROM approver_time;",null);
			if(cursor_date.getCount() < 1) {
				txt_k1_notf.setText("No data found!!");
			} else {
				cursor_date.moveToFirst();
				String date_val = cursor_date.getString(cursor_date.getColumnIndex("time_to_show")).trim().toUpperCase();
				txt_k1_notf.setText("Data synced at "+date_val);
			}
			cursor_date.close();
			bind_screen();
		} else if ( "DATAOK".equals(msg_got)) {
			Cursor cursor_date = hma_db.rawQuery("SELECT time_load, time_to_show FROM approver_time;",null);
			if(cursor_date.getCount() < 1) {
				txt_k1_notf.setText("No data found!!");
			} else {
				cursor_date.moveToFirst();
				String date_val = cursor_date.getString(cursor_date.getColumnIndex("time_to_show")).trim().toUpperCase();
				txt_k1_notf.setText("Data synced at "+date_val);
			}
			cursor_date.close();
			bind_screen();

			AlertDialog.Builder builder;
			AlertDialog alert;
			builder = new AlertDialog.Builder(HMA_K1_Activity.this);
			builder.setMessage("CompOff (Hrs) Raised Successfully.")
			.setCancelable(true)
			.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			alert = builder.create();
			alert.show();			
		} else if ( msg_got.equals("") ) {
			// moveAhead reports whether any sync time is stored; with none the spinner tables are
			// treated as never downloaded and a download starts at once.
			if ( moveAhead() ) {				
				bind_screen();
			} else {
				download();
			}			
		} else if ( "ERR".equals(msg_got)) {
			Cursor cursor_date = hma_db.rawQuery("SELECT time_load, time_to_show FROM approver_time;",null);
			if(cursor_date.getCount() < 1) {
				txt_k1_notf.setText("No data found!!");
			} else {
				cursor_date.moveToFirst();
				String date_val = cursor_date.getString(cursor_date.getColumnIndex("time_to_show")).trim().toUpperCase();
				txt_k1_notf.setText("Data synced at "+date_val);
			}
			cursor_date.close();
			bind_screen();

			AlertDialog.Builder builder;
			AlertDialog alert;
			builder = new AlertDialog.Builder(HMA_K1_Activity.this);
			builder.setMessage("Failed to download Master. \nPlease check connection and try again.")
			.setCancelable(true)
			.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			alert = builder.create();
			alert.show();			
		} else if ( "DATAERR".equals(msg_got)) {
			// DATAERR comes from a failed apply, so the spinners are rebound only when synced data
			// exists, and the error alert appears either way.
			if ( moveAhead() ) { bind_screen(); }
			new AlertDialog.Builder(HMA_K1_Activity.this).setMessage("Some Error Occurred. \nPlease try again.")
			.setCancelable(true).setNegativeButton("Ok", null).create().show();
		}

		// to hide input keyboard
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		spin_k1_hours.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// The position indexes hours_arr, which bind_screen fills in the same
						// order as the hours spinner rows.
						setTextHours(position);
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});		
	}

	private void setTextHours(int position) {
		// Looks up the name of the selected hours code; hrscd values had single quotes removed
		// when they were downloaded, so a code cannot end the quoted literal early.
		Cursor cursor_hours_dtl = hma_db.rawQuery("SELECT hrscd, hrsnm FROM hours_coff where hrscd = '"+hours_arr.get(position)+"'", null);
		if(cursor_hours_dtl.getCount()>0)
		{	    		
			cursor_hours_dtl.moveToFirst();
			String hrsnm_val = cursor_hours_dtl.getString(cursor_hours_dtl.getColumnIndex("hrsnm")).trim();
			// Shows the hours name followed by " in ", as a label in front of the period spinner.
			txt_k1_hours.setText(hrsnm_val+" in ");
		}
		cursor_hours_dtl.close();
	}

	@Override
	public void onBackPressed() {
		// Back and the action bar home button both lead to HMA_C2_Activity and close this screen.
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

		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
		  onBackPressed();
		  break;
		case R.id.action_f_refresh:
			download();
			break;
		default:
			// Any other menu item is reported as handled without doing anything.
			return true;
		}
		return true;
	}

	/**
	 * Both background tasks check this before any server call; a network that is still connecting
	 * also counts as online.
	 */
	public boolean isOnline() {
		ConnectivityManager cm =
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	public void err() {
		// login screen.
		Intent intent = new Intent(this, HMA_A_Activity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();				
	}

	public void go_home(){
		Intent intent = new Intent(this, HMA_C2_Activity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
	}

	/**
	 * The order matters: the database must be open before chk_auth and bind_screen query it, and
	 * the views must be found before set_date writes the starting dates into them.
	 */
	protected void start_move() {

		// Opens the app's private local database, creating it if it does not exist; every screen
		// query and both tasks use this handle.
		hma_db = openOrCreateDatabase("HMA_1_0", Context.MODE_PRIVATE, null);

		slno_arr = new ArrayList<String>();
		approver_arr = new ArrayList<String>();
		hours_arr = new ArrayList<String>();
		period_arr = new ArrayList<String>();
		sel_usrcd = "";
		sel_desg = "";

		txt_k1_workedon = (TextView) findViewById(R.id.txt_k1_workedon);
		txt_k1_compoff = (TextView) findViewById(R.id.txt_k1_compoff);
		txt_k1_notf = (TextView) findViewById(R.id.txt_k1_notf);
		txt_k1_hours = (TextView) findViewById(R.id.txt_k1_hours);
		txt_k1_error = (TextView) findViewById(R.id.txt_k1_error);
		edt_k1_reason = (EditText) findViewById(R.id.edt_k1_reason);
		spin_k1_to = (Spinner) findViewById(R.id.spin_k1_to);
		spin_k1_hours = (Spinner) findViewById(R.id.spin_k1_hours);
		spin_k1_period = (Spinner) findViewById(R.id.spin_k1_period);

		// get current date
		Calendar calendar = Calendar.getInstance();
		// Adding zero days leaves the calendar on today, so both dates start at today.
		calendar.add(Calendar.DATE, 0);		
		year = 0; month = 0; day = 0;
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

		// set current date into textview
		set_date("OK", "FROM", year, month, day);
		set_date("OK", "TO", year, month, day);

		// When no verified login exists chk_auth finishes the activity, but bind_screen below
		// still runs on that finishing instance.
		chk_auth();

		bind_screen();
	}

	public void chk_auth() {
		// Any row whose stat_verf is OK counts as a verified login.
		Cursor cursor_verf_dtl = hma_db.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);
		if(cursor_verf_dtl.getCount() == 0)
		{
			// login screen.
			Intent intent = new Intent(this, HMA_A_Activity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			finish();				
		}
		else {
			cursor_verf_dtl.close();
			Cursor cursor_usr_fdtl = hma_db.rawQuery("select * from usr_fdtl;",null);
			// Only the first usr_fdtl row is used; with no rows sel_usrcd stays an empty string
			// and is sent to the stored procedures as such.
			if(cursor_usr_fdtl.getCount() > 0)
			{
				cursor_usr_fdtl.moveToFirst();
				String usrcd_val = cursor_usr_fdtl.getString(cursor_usr_fdtl.getColumnIndex("usrcd")).trim().toUpperCase();
				String desg_val = cursor_usr_fdtl.getString(cursor_usr_fdtl.getColumnIndex("desg")).trim().toUpperCase();
				sel_usrcd = usrcd_val;
				sel_desg = desg_val;
			}
			cursor_usr_fdtl.close();
		}		
	}

	public boolean moveAhead() {
		boolean exist = true;
		Cursor cursor_date = hma_db.rawQuery("SELECT time_load, time_to_show FROM approver_time;",null);
		// The row count is taken before the cursor is closed so it can decide the return value
		// below.
		int cnt = cursor_date.getCount();
		if(cursor_date.getCount() < 1) {
			// With no sync time stored, the NoData string resource is shown instead of a sync
			// time.
			txt_k1_notf.setText(getString(R.string.NoData));
		} else {
			cursor_date.moveToFirst();
			String date_val = cursor_date.getString(cursor_date.getColumnIndex("time_to_show")).trim().toUpperCase();
			txt_k1_notf.setText("Data synced at "+date_val);
		}
		cursor_date.close();

		if ( cnt < 1) { exist = false; } else { exist = true; } 		
		return exist;
	}

	/**
	 * Rebuilds the three spinners from the local master tables; each spinner shows only names,
	 * while the matching codes go into the parallel lists in the same row order.
	 */
	public void bind_screen() {

		approver_arr = new ArrayList<String>();
		hours_arr = new ArrayList<String>();
		period_arr = new ArrayList<String>();
		List<Map<String, String>> data_val = new ArrayList<Map<String, String>>();
		// Only approvers of type CO are offered in the approver spinner.
		Cursor cursor_appr_dtl = hma_db.rawQuery("SELECT emp_id , emp_name FROM approver where typ = 'CO'", null);
		int appr_cnt = cursor_appr_dtl.getCount();
		if(appr_cnt>0)
		{
			cursor_appr_dtl.moveToFirst();
			for(int spin_cnt = 0; spin_cnt<appr_cnt; spin_cnt++)
			{	    		
				String emp_id_val = cursor_appr_dtl.getString(cursor_appr_dtl.getColumnIndex("emp_id")).trim();
				String emp_name_val = cursor_appr_dtl.getString(cursor_appr_dtl.getColumnIndex("emp_name")).trim();

				Map<String, String> datanum = new HashMap<String, String>();
				datanum.put("A", emp_id_val);
				datanum.put("B", emp_name_val);
				data_val.add(datanum);

				approver_arr.add(emp_id_val);

				cursor_appr_dtl.moveToNext();
			}
		}
		cursor_appr_dtl.close();
		// Only the name under key B is drawn into the R.id.spin view; the code under key A is kept
		// in the map, but codes are read back from the parallel lists instead.
		String[] fromNum = {"B"};
		int[] toNum = {R.id.spin};
		AD= new CustomAdapter(this, data_val, R.layout.spinner, fromNum, toNum);
		spin_k1_to.setAdapter(AD);


		List<Map<String, String>> data_val_hours = new ArrayList<Map<String, String>>();
		// hrscd is cast to an integer so codes sort by number: as text, "10" would sort before
		// "9", while the cast puts 9 first.
		Cursor cursor_hours_dtl = hma_db.rawQuery("SELECT hrscd, hrsnm FROM hours_coff order by cast (hrscd as int)", null);
		int hours_cnt = cursor_hours_dtl.getCount();
		if(hours_cnt>0)
		{
			cursor_hours_dtl.moveToFirst();
			for(int spin_cnt = 0; spin_cnt<hours_cnt; spin_cnt++)
			{	    		
				String hrscd_val = cursor_hours_dtl.getString(cursor_hours_dtl.getColumnIndex("hrscd")).trim();
				String hrsnm_val = cursor_hours_dtl.getString(cursor_hours_dtl.getColumnIndex("hrsnm")).trim();

				Map<String, String> datanum = new HashMap<String, String>();
				datanum.put("A", hrscd_val);
				datanum.put("B", hrsnm_val);
				data_val_hours.add(datanum);

				hours_arr.add(hrscd_val);

				cursor_hours_dtl.moveToNext();
			}
		}
		cursor_hours_dtl.close();
		String[] fromNum_hours = {"B"};
		int[] toNum_hours = {R.id.spin};
		AD= new CustomAdapter(this, data_val_hours, R.layout.spinner, fromNum_hours, toNum_hours);
		spin_k1_hours.setAdapter(AD);


		List<Map<String, String>> data_val_period = new ArrayList<Map<String, String>>();
		// Periods are ordered by their numeric weight, wt, not by code or name.
		Cursor cursor_period_dtl = hma_db.rawQuery("SELECT prcd, prnm, wt FROM period_coff order by cast (wt as int)", null);
		int period_cnt = cursor_period_dtl.getCount();
		if(period_cnt>0)
		{
			cursor_period_dtl.moveToFirst();
			for(int spin_cnt = 0; spin_cnt<period_cnt; spin_cnt++)
			{	    		
				String prcd_val = cursor_period_dtl.getString(cursor_period_dtl.getColumnIndex("prcd")).trim();
				String prnm_val = cursor_period_dtl.getString(cursor_period_dtl.getColumnIndex("prnm")).trim();

				Map<String, String> datanum = new HashMap<String, String>();
				datanum.put("A", prcd_val);
				datanum.put("B", prnm_val);
				data_val_period.add(datanum);

				period_arr.add(prcd_val);

				cursor_period_dtl.moveToNext();
			}
		}
		cursor_period_dtl.close();
		String[] fromNum_period = {"B"};
		int[] toNum_period = {R.id.spin};
		AD= new CustomAdapter(this, data_val_period, R.layout.spinner, fromNum_period, toNum_period);
		spin_k1_period.setAdapter(AD);
	}	

	public void txt_workedon_click(View v) {
		// Dialog id 1 is the worked-on date picker built in onCreateDialog.
		showDialog(1);		
	}

	public void txt_compoff_click(View v) {
		// Dialog id 2 is the comp-off date picker.
		showDialog(2);		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are created once per id and then reused, so each picker opens on the
		// year, month and day held when it was first shown; picking the worked-on date first makes
		// the comp-off picker start on that date.
		switch (id) {
		case 1:
			return new DatePickerDialog(this, datePickerListenerFrom, year, month,day);
		case 2:
			return new DatePickerDialog(this, datePickerListenerTo, year, month,day);
		}
		return null;
	}

	/**
	 * Formats one chosen date twice: as the yyyy-MM-dd string sent to the server and as the
	 * dd-Mon-yyyy text shown on screen; calltyp decides which pair of fields it updates.
	 */
	public void set_date(String mode, String calltyp, int year1, int month1, int day1){

		// MODIFY is for callers passing a one-based month, for example 9 for September, which
		// becomes 8 here.
		if (mode.equals("MODIFY")) { month1 = month1 - 1; }

		String mm1 = "", dd1 = "";
		// Pads the one-based month to two digits: month1 8 gives "09", while month1 9 gives "10"
		// with no padding.
		if ( month1 < 9 ) { mm1 = "0"+Integer.toString(month1+1); }
		else { mm1 = Integer.toString(month1+1); }

		// A day of 5 becomes "05"; days from 10 up are used as they are.
		if ( day1 < 10 ) { dd1 = "0"+Integer.toString(day1); }
		else { dd1 = Integer.toString(day1); }

		// A month index outside 0 to 11 keeps the Jan default.
		String mon = "Jan";
		if ( month1 == 0 ) { mon = "Jan"; }
		else if ( month1 == 1 ) { mon = "Feb"; }
		else if ( month1 == 2 ) { mon = "Mar"; }
		else if ( month1 == 3 ) { mon = "Apr"; }
		else if ( month1 == 4 ) { mon = "May"; }
		else if ( month1 == 5 ) { mon = "Jun"; }
		else if ( month1 == 6 ) { mon = "Jul"; }
		else if ( month1 == 7 ) { mon = "Aug"; }
		else if ( month1 == 8 ) { mon = "Sep"; }
		else if ( month1 == 9 ) { mon = "Oct"; }
		else if ( month1 == 10 ) { mon = "Nov"; }
		else if ( month1 == 11 ) { mon = "Dec"; }

		if (calltyp.equals("FROM")) {
			// The time part is always the fixed text 00:00:00.001; with month1 8 and day1 5 this
			// gives "<year>-09-05 00:00:00.001" and shows "05-Sep-<year> ".
			sel_from_dt = Integer.toString(year1) + "-" + mm1 + "-" + dd1 + " 00:00:00.001";
			txt_k1_workedon.setText(dd1  +"-" + mon + "-" + year1 + " ");
		}
		if (calltyp.equals("TO")) {
			sel_to_dt = Integer.toString(year1) + "-" + mm1 + "-" + dd1 + " 00:00:00.001";
			txt_k1_compoff.setText(dd1  +"-" + mon + "-" + year1 + " ");
		}
	}

	/**
	 * Runs the master download behind a progress dialog: a watcher thread starts the download task
	 * and later tries to dismiss the dialog, while the task's completion handler restarts the
	 * screen.
	 */
	public void download() {

		progressBar = new ProgressDialog(HMA_K1_Activity.this, -3);	
		// Not cancelable, so the user cannot use the screen while the download runs.
		progressBar.setCancelable(false);
		progressBar.setMessage("Please Wait!! \nLoading Details!!");
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.show();		
		loading_completed = 0;
		progressBarStatus = 0;
		new Thread(new Runnable() {
			public void run() {

				// The download task is started from this watcher thread rather than directly from
				// the UI thread.
				showProgress(true); // starts the download task

				// Nothing in this class sets 50, so the loop leaves after its first 4-second sleep
				// unless the value is already 100.
				while (loading_completed != 100) {

					try {
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						e.printStackTrace();	
					}
					if ( loading_completed != 50 ) { break; }
				} //while end

				// If the task has already finished by then, the dialog is dismissed again after
				// another 4 seconds; if it is still running (value 0) neither branch runs, and
				// enter3 or enter4 dismisses it.
				if (loading_completed == 100) { try { Thread.sleep(4000);} catch (InterruptedException e) {
					e.printStackTrace();} progressBar.dismiss(); }
				if (loading_completed == 50) { try { Thread.sleep(4000);} catch (InterruptedException e) {
					e.printStackTrace();} progressBar.dismiss(); }
			}
		}).start();				
	}

	private int progressBarStatus = 0;
	private view_others_leave mAuthTask = null;

	public void showProgress(boolean show) {
		mAuthTask = new view_others_leave();
		mAuthTask.execute((Void) null);
	}

	/**
	 * Background task that downloads the approver, hours, period and sync-time master data for the
	 * current user.
	 */
	public class view_others_leave extends AsyncTask<Void, Void, Boolean> {

		Connection CONN;
		boolean doit=false;

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				// A fixed 4-second pause comes before any connectivity check or server call.
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				return false;
			}

			// Offline, or any exception from the download, gives false, so onPostExecute calls
			// enter4 and the screen restarts with ERR.
			if(isOnline()){

				// An exception thrown by spin_details, like being offline, reports false, which
				// leads to enter4.
				try {
					return spin_details();
				} catch (Exception e) {
					doit=true;
					return false;
				}				
			} else { doit=true; return false;}
		}

		protected Boolean spin_details() {    		
			// The only parameter is the user code read in chk_auth.
			String storedProcedureCall = "{CALL HMAPP_SP_DWNLD_APPROVER_A_0(?)}";
			return QuerySQL1(storedProcedureCall);
		}

		/**
		 * Loads the stored procedure's result sets into staging tables and copies them into the
		 * live tables only at the end, so the spinners keep their old data until all four sets
		 * have been read.
		 */
		public boolean QuerySQL1(String callStatement) {    		
			// Staging tables are emptied first so rows left from an earlier attempt do not mix
			// with this one.
			hma_db.execSQL("DELETE FROM t_hours_coff;");
			hma_db.execSQL("DELETE FROM t_period_coff;");
			hma_db.execSQL("DELETE FROM t_approver;");    		
			CallableStatement statement = null;
			int cntr = 0;
			try {
				statement = BasicFunction.Conn8().prepareCall(callStatement);        	 
				statement.setString(1,sel_usrcd);
				statement.execute();        	 
				//try to retrieve a result set        	 
				ResultSet rs = statement.getResultSet();

				boolean proceed = false;
				// The first result set must carry START. 'Y' moves on to the data sets, and 'N'
				// ends the download with false, as does a START set without either. A null result
				// set makes the loop step to the next one, and false ends it when none is left.
				while(proceed == false){        	 
					try {
						if (rs!=null) {        		 
							while (rs.next()) {	        	          
								//Retrieve by column name
								String otpt_val = rs.getString("START");
								otpt_val = otpt_val.trim();
								try {
									if (otpt_val.equals("Y")) {
										proceed = true;
										break;
									} else if(otpt_val.equals("N")) {
										proceed = false;
										rs.close();  
										statement.close(); 
										return false;
									}									
								} catch (Exception e) {
									rs.close();  
									statement.close(); 
									return false;
								}
							} 	        		 
							break;
						} else {        		 
							if (!statement.getMoreResults() && statement.getUpdateCount() == -1) {
								statement.close();
								return false;
							}
							rs = statement.getResultSet();        		 
						}
					} catch (Exception e1) {
						rs.close();  
						statement.close(); 
						return false;
					}       	 
				} 
				if(proceed == false) {
					rs.close();  
					statement.close(); 
					return false;
				}

				// Each getMoreResults call moves one result set on, so after START the sets must
				// come in this order: hours, periods, approvers, sync time. A null set skips that
				// table's load but still uses up its place.
				statement.getMoreResults();        		 
				rs = statement.getResultSet();        		 
				if (rs != null) {
					try {
						while (rs.next()) { 	        		 
							//Retrieve by column name
							// table t_hours_coff
							String hrscd_otpt_val = rs.getString("hrscd");
							String hrsnm_otpt_val = rs.getString("hrsnm");
							if ( null == hrscd_otpt_val) { hrscd_otpt_val="";}
							if ( null == hrsnm_otpt_val) { hrsnm_otpt_val="";}
							// Single quotes are removed from hours values (a'b becomes ab), which
							// keeps setTextHours's literal lookup working.
							hrscd_otpt_val = hrscd_otpt_val.replace("'", ""); hrsnm_otpt_val = hrsnm_otpt_val.replace("'", "");
							hma_db.execSQL("INSERT INTO t_hours_coff VALUES('"+hrscd_otpt_val+"','"+hrsnm_otpt_val+"');");
							// cntr counts inserted rows across all four sets and decides below
							// whether the live tables are replaced.
							cntr = cntr + 1;	
						}
					} catch (Exception e) {
						rs.close();  
						statement.close(); 
						return false;
					}
				}

				statement.getMoreResults();        		 
				rs = statement.getResultSet();        		 
				if (rs != null) {
					try {
						while (rs.next()) { 	        		 
							//Retrieve by column name
							// table t_period_coff
							String prcd_otpt_val = rs.getString("prcd"); 
							String prnm_otpt_val = rs.getString("prnm");
							String wt_otpt_val = rs.getString("wt");
							if ( null == prcd_otpt_val) { prcd_otpt_val="";}
							if ( null == prnm_otpt_val) { prnm_otpt_val="";}
							if ( null == wt_otpt_val) { wt_otpt_val="";}
							// Quotes are doubled here (a'b becomes a''b), which SQLite reads back
							// as the original a'b inside the literal.
							prcd_otpt_val = prcd_otpt_val.replace("'", "''"); prnm_otpt_val = prnm_otpt_val.replace("'", "''"); 
							wt_otpt_val = wt_otpt_val.replace("'", "''");
							hma_db.execSQL("INSERT INTO t_period_coff values ('"+prcd_otpt_val.trim()+"','"+prnm_otpt_val.trim()+"','"+wt_otpt_val.trim()+"');");
							cntr = cntr + 1;	
						}
					} catch (Exception e) {
						rs.close();  
						statement.close(); 
						return false;
					}
				}

				statement.getMoreResults();        		 
				rs = statement.getResultSet();        		 
				if (rs != null) {
					try {
						while (rs.next()) { 	        		 
							//Retrieve by column name
							// table t_approver
							String emp_id_otpt_val = rs.getString("emp_id");
							String emp_name_otpt_val = rs.getString("emp_name");
							String typ_otpt_val = rs.getString("typ");
							if ( null == emp_id_otpt_val) { emp_id_otpt_val="";}
							if ( null == emp_name_otpt_val) { emp_name_otpt_val="";}
							if ( null == typ_otpt_val) { typ_otpt_val="";}
							emp_id_otpt_val = emp_id_otpt_val.replace("'", "''"); emp_name_otpt_val = emp_name_otpt_val.replace("'", "''"); 
							typ_otpt_val = typ_otpt_val.replace("'", "''");
							hma_db.execSQL("INSERT INTO t_approver values ('"+emp_id_otpt_val.trim()+"','"+emp_name_otpt_val.trim()+"','"+typ_otpt_val.trim()+"');");
							cntr = cntr + 1;	
						}
					} catch (Exception e) {
						rs.close();  
						statement.close(); 
						return false;
					}
				} 

				statement.getMoreResults();        		 
				rs = statement.getResultSet();        		 
				if (rs != null) {
					try {
						while (rs.next()) { 	        		 
							//Retrieve by column name
							// table t_approver_time
							String time_load_otpt_val = rs.getString("TIME_LOAD");
							String time_to_show_otpt_val = rs.getString("TIME_TO_SHOW");
							if ( null == time_load_otpt_val) { time_load_otpt_val="";}
							if ( null == time_to_show_otpt_val) { time_to_show_otpt_val="";}
							time_load_otpt_val = time_load_otpt_val.replace("'", "''"); time_to_show_otpt_val = time_to_show_otpt_val.replace("'", "''"); 
							hma_db.execSQL("INSERT INTO t_approver_time values ('"+time_load_otpt_val.trim()+"','"+time_to_show_otpt_val.trim()+"');");
							cntr = cntr + 1;	
						}
					} catch (Exception e) {
						rs.close();  
						statement.close(); 
						return false;
					}
				} 

				// If every set was empty, cntr stays 0 and the live tables are left unchanged, yet
				// the method still returns true.
				if (cntr>0) {
					// Each live table is emptied, refilled from its staging table, and the staging
					// table is then cleared.
					hma_db.execSQL("DELETE FROM hours_coff");
					hma_db.execSQL("INSERT INTO hours_coff (hrscd, hrsnm) SELECT hrscd, hrsnm FROM t_hours_coff");
					hma_db.execSQL("DELETE FROM t_hours_coff");    				

					hma_db.execSQL("DELETE FROM period_coff");
					hma_db.execSQL("INSERT INTO period_coff (prcd, prnm, wt) SELECT prcd, prnm, wt FROM t_period_coff");
					hma_db.execSQL("DELETE FROM t_period_coff");

					hma_db.execSQL("DELETE FROM approver");
					hma_db.execSQL("INSERT INTO approver (emp_id, emp_name, typ) SELECT emp_id, emp_name, typ FROM t_approver");
					hma_db.execSQL("DELETE FROM t_approver");  

					hma_db.execSQL("DELETE FROM approver_time");
					hma_db.execSQL("INSERT INTO approver_time (time_load, time_to_show) SELECT time_load, time_to_show FROM t_approver_time");
					hma_db.execSQL("DELETE FROM t_approver_time");  				  				
				}

				rs.close();  
				statement.close();  
			} catch (Exception e) {
				// Any exception before the copy step returns false and leaves the live tables as
				// they were.
				return false;
			} 
			return true;
		}


		@Override

		protected void onPostExecute(final Boolean success) {

			mAuthTask = null;

			// Success restarts the screen with OK and failure with ERR, and both dismiss the
			// progress dialog.
			if (success) {
				enter3();
			} else {
				enter4();
			}
		}

		@Override
		protected void onCancelled() {
			// A cancelled task is handled like a failed one.
			enter4();
		}

	}

	public void enter3() {    	
		// Setting 100 tells the watcher thread the task is done, and the new instance opened with
		// OK shows the fresh sync time and rebinds the spinners.
		loading_completed = 100; progressBar.dismiss(); 
		Intent intent = new Intent(this, HMA_K1_Activity.class);
		intent.putExtra(extra_message_HMA_K1_01, "OK");
		startActivity(intent);
		finish();
	}

	public void enter4() {    	
		// Restarts with ERR, so the new instance binds whatever data is stored and shows the
		// download failure alert.
		loading_completed = 100; progressBar.dismiss(); 
		Intent intent = new Intent(HMA_K1_Activity.this, HMA_K1_Activity.class);
		intent.putExtra(extra_message_HMA_K1_01, "ERR");
		startActivity(intent);
		finish();
	}

	/**
	 * Adds nothing to SimpleAdapter: it maps the listed map keys into the given view ids of
	 * R.layout.spinner for each row.
	 */
	public class CustomAdapter extends SimpleAdapter {
		public CustomAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
	}

	public void btn_cal(View v) {
		// Only the reason is checked here; the other inputs always have a value from the dates or
		// the spinners.
		if (edt_k1_reason.getText().toString().trim().equals("")) {
			txt_k1_error.setText(getString(R.string.CompOffErrorReason));
		} else { apply(); }	
	}

	/**
	 * Runs the comp-off apply behind a progress dialog with the same watcher-thread pattern as
	 * download; the calc task's handlers restart the screen or show the server's error text.
	 */
	public void apply() {

		progressBar = new ProgressDialog(HMA_K1_Activity.this, -3);	
		progressBar.setCancelable(false);
		progressBar.setMessage("Applying... \nComp Off Hrs!!");
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.show();		
		loading_completed = 0;
		progressBarStatus = 0;
		new Thread(new Runnable() {
			public void run() {

				showProgresscLB(true); // starts the apply task

				while (loading_completed != 100) {

					try {
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						e.printStackTrace();	
					}
					if ( loading_completed != 50 ) { break; }
				} //while end

				if (loading_completed == 100) { try { Thread.sleep(4000);} catch (InterruptedException e) {
					e.printStackTrace();} progressBar.dismiss(); }
				if (loading_completed == 50) { try { Thread.sleep(4000);} catch (InterruptedException e) {
					e.printStackTrace();} progressBar.dismiss(); }
			}
		}).start();		
	}

	public void showProgresscLB(boolean show) {
		mAuthTaskcLB = new calc();
		mAuthTaskcLB.execute((Void) null);
	}

	/**
	 * Background task that sends the comp-off request, interprets the procedure's result sets and
	 * stores the leave number and remarks locally.
	 */
	public class calc extends AsyncTask<Void, Void, Boolean> {

		Connection CONN;
		boolean doit=false;

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				return false;
			}

			if(isOnline()){

				try {
					return queryCall();
				} catch (Exception e) {
					doit=true;
					return false;
				}				
			} else { doit=true; return false;}
		}

		private Boolean queryCall() {
			// Seven parameters, bound in Query in the order user, worked-on date, hours code,
			// reason, comp-off date, period, approver.
			String storedProcedureCall = "{CALL HMAPP_SP_LEAVE_HRSCOMPOFF_A_00(?,?,?,?,?,?,?)}";
			return Query(storedProcedureCall);
		}

		private boolean Query(String callStatement) {    		
			String BEMPID = sel_usrcd;
			String FROM_DT = sel_from_dt;
			String REASON = edt_k1_reason.getText().toString().trim().replace("'", "''");
			String TO_DT = sel_to_dt;
			// The spinner positions index the parallel code lists; with an empty spinner the
			// position is -1, get throws, and doInBackground catches it and reports false.
			String APPROVER = approver_arr.get(spin_k1_to.getSelectedItemPosition());
			String HRS_CODE = hours_arr.get(spin_k1_hours.getSelectedItemPosition());
			String PERIOD = period_arr.get(spin_k1_period.getSelectedItemPosition());
			CallableStatement statement = null;        
			try {

				statement = BasicFunction.Conn8().prepareCall(callStatement);

				// The binding order differs from the order the values were read above, so it must
				// follow the procedure's parameter order, not the variable order.
				statement.setString(1,BEMPID);
				statement.setString(2,FROM_DT);
				statement.setString(3,HRS_CODE);
				statement.setString(4,REASON);
				statement.setString(5,TO_DT);
				statement.setString(6,PERIOD);
				statement.setString(7,APPROVER);
				statement.execute();    	    	  

				//loop the result sets   
				ResultSet rs = statement.getResultSet();        	 

				// An empty HIT set passes, since only a row whose value is not YES makes the apply
				// fail; a null HIT value throws on trim and also fails.
				if (rs != null) {
					try {
						while (rs.next()) {	        	          
							//Retrieve by column name
							String otpt_val = rs.getString("HIT");
							otpt_val = otpt_val.trim();
							// every row has to report YES
							if (!otpt_val.equals("YES")) {
								rs.close();  
								statement.close(); 
								return false;
							}
						}
					} catch (Exception e) {
						rs.close();  
						statement.close(); 
						return false;
					}
				}

				// The second set carries a CMM status and a REM remark for each row.
				statement.getMoreResults();    	    	   
				rs = statement.getResultSet();

				if (rs != null) {
					try {
						while (rs.next()) { 	        		 
							//Retrieve by column name
							String CMM_val = rs.getString("CMM").trim(); 
							String REM_val = rs.getString("REM").trim();                	
							// A row whose CMM is OK needs no action and the loop moves to the next
							// row.
							if (CMM_val.equals("OK")) {

							} else {							
								// The remark is kept with the flag Y in leave_dwn_dtl, replacing
								// any earlier row, before the apply reports failure.
								hma_db.execSQL("DELETE FROM leave_dwn_dtl;");
								hma_db.execSQL("INSERT INTO leave_dwn_dtl SELECT 'Y', '"+REM_val.trim().replace("'", "''")+"';");
								rs.close();  
								statement.close(); 
								return false;
							}	    				  
						}
					} catch (Exception e) {
						rs.close();  
						statement.close(); 
						return false;
					}
				}        	   

				// skip forward to the result set that carries START
				String start = "";
				ResultSet rs_start = null;
				// A set whose first row lacks START throws on the lookup and is dropped, so the
				// loop moves to the next one. With no result left the apply fails.
				while (rs_start == null) {        	 
					if (!statement.getMoreResults() && statement.getUpdateCount() == -1) {
						statement.close();
						return false;
					}
					rs_start = statement.getResultSet();
					if (rs_start != null) {
						rs_start.next();
						try {
							start = rs_start.getString("START").trim();
						} catch (Exception e) {
							rs_start = null;
						}        		 
					}
				} 

				// The set right after the START set carries the remarks.
				statement.getMoreResults();     
				rs = statement.getResultSet();

				if (rs != null) {
					try {
						while (rs.next()) { 	        		 
							//Retrieve by column name
							// table leave_remarks
							String REM_val = rs.getString("REM"); 
							String COMM_val = rs.getString("COMM");
							if ( null == REM_val) { REM_val="";}
							if ( null == COMM_val) { COMM_val="";}
							REM_val = REM_val.replace("'", "''"); COMM_val = COMM_val.replace("'", "''");
							// The table is emptied before each insert, so only the last remark row
							// remains; when no remark row comes back, the remark from an earlier
							// apply is kept.
							hma_db.execSQL("DELETE FROM leave_remarks;");    					
							hma_db.execSQL("INSERT INTO leave_remarks values "
									+ "('"+REM_val.trim() +"','"+COMM_val.trim() +"');");    					
						}
					} catch (Exception e) {
						rs.close();  
						statement.close(); 
						return false;
					}
				}

				// Any START value other than OK ends with true without reading a leave number or
				// calling the URL; entercLBSucess then decides from leave_remarks.
				if (!start.equals("OK")) {
					rs.close();  
					statement.close(); 
					return true;
				}

				// With START equal to OK the next set carries the new leave number.
				statement.getMoreResults();        		 
				rs = statement.getResultSet();

				if (rs != null) { 
					try {
						while (rs.next()) {	        	          
							//Retrieve by column name
							String LEAVE_NO_val = rs.getString("LEAVE_NO"); 
							// Every LEAVE_NO row sets saved and replaces the stored number, so the
							// last row wins.
							saved = true;
							if ( null == LEAVE_NO_val) { LEAVE_NO_val="";}
							LEAVE_NO_val = LEAVE_NO_val.replace("'", "''");
							hma_db.execSQL("DELETE FROM leave_no;");
							hma_db.execSQL("INSERT INTO leave_no(leave_no) "
									+ "values ('"+LEAVE_NO_val.trim() +"');");    	
						}
					} catch (Exception e) {
						rs.close();  
						statement.close(); 
						return false;
					}
				}
			} catch (Exception e) {
				return false;
			}

			// START OK but no LEAVE_NO row leaves saved false, which ends as a DATAERR restart.
			if (saved) { return urlCall(); } else { return false; }
		} 		


		/**
		 * Builds the request URL from the stored leave number and posts to it; the apply's result
		 * then comes from urlEmailCall.
		 */
		protected Boolean urlCall() {

			Cursor cursor_lv = hma_db.rawQuery("SELECT leave_no FROM leave_no", null);
			if ( cursor_lv.getCount() > 0 ) {
				cursor_lv.moveToFirst();
				leave_no = cursor_lv.getString(cursor_lv.getColumnIndex("leave_no")).trim().toUpperCase();
			}
			cursor_lv.close();

			String url = "" ;
			try {
				// The type and the leave number are URL-encoded, so characters such as spaces or
				// ampersands in the number cannot break the query string.
				url = "http://hr-portal.example/HuManAppMailApply.aspx?type=" 
						+ URLEncoder.encode("COMPOFF_HRS", "UTF-8") + "&leave_no=" + URLEncoder.encode(leave_no, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				// UTF-8 is a charset every Java platform must support, so this branch is not
				// expected to run.
				return true;
			}

			return urlEmailCall(url);
		}

		/**
		 * Sends a POST with an empty body; after the URL is built, only a URL that cannot be
		 * parsed makes the result false.
		 */
		public Boolean urlEmailCall(String myurl) {

			HttpURLConnection conn = null;
			try {
				URL url;
				try {
					url = new URL(myurl);
				} catch (MalformedURLException e) {
					return false;
				}
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				// Opening and closing the output stream at once sends the request with no form
				// data.
				OutputStream out = conn.getOutputStream();
				out.close();					

				// getResponseCode makes the request complete; any status code, like an I/O error,
				// still counts as success for the apply.
				if (HttpURLConnection.HTTP_OK==conn.getResponseCode()){ return true; }
				else { return true; } 				
			} 
			catch (IOException e) { return true; }
			finally { if(conn != null) { conn.disconnect(); } }
		}

		@Override

		protected void onPostExecute(final Boolean success) {

			// Success leads to entercLBSucess, which may stay on this screen; failure restarts the
			// screen with DATAERR.
			mAuthTaskcLB = null;

			if (success) {
				entercLBSucess();
			} else {
				entercLBFailure();
			}
		}

		@Override
		protected void onCancelled() {
			// A cancelled apply is handled like a failed one.
			entercLBFailure();
		}

	}

	public void entercLBSucess() {    	
		loading_completed = 100; progressBar.dismiss(); 
		String reply_stat_val ="", reply_cmm_val ="";
		// Reads the first leave_dwn_dtl row, the flag and remark stored when a CMM row was not OK.
		Cursor cursor_reply_stat = hma_db.rawQuery("SELECT errcd, errdesc FROM leave_dwn_dtl", null);    		    	
		if ( cursor_reply_stat.getCount() > 0 ) {
			cursor_reply_stat.moveToFirst();
			reply_stat_val = cursor_reply_stat.getString(cursor_reply_stat.getColumnIndex("errcd")).trim().toUpperCase();
			reply_cmm_val = cursor_reply_stat.getString(cursor_reply_stat.getColumnIndex("errdesc")).trim();
		}
		cursor_reply_stat.close();

		String remark_val = "", commt_val = "";
		// Only the first leave_remarks row is read; Query keeps at most one row there.
		Cursor cursor_remarks = hma_db.rawQuery("SELECT rem, comm FROM leave_remarks", null);
		int remarks_cnt = cursor_remarks.getCount();
		if(remarks_cnt>0)
		{
			cursor_remarks.moveToFirst();
			remark_val = cursor_remarks.getString(cursor_remarks.getColumnIndex("rem")).trim().toUpperCase();
			commt_val = cursor_remarks.getString(cursor_remarks.getColumnIndex("comm")).trim();
		}
		cursor_remarks.close();

		// An ERR remark keeps the current screen and its inputs and shows the server's comment;
		// any other remark, or none, restarts the screen with DATAOK and its success alert.
		if ( remark_val.equals("ERR") ) { txt_k1_error.setText(commt_val);
		} else { 
			Intent intent = new Intent(HMA_K1_Activity.this, HMA_K1_Activity.class);
			intent.putExtra(extra_message_HMA_K1_01, "DATAOK");
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			finish();
		}
	}

	/**
	 * Restarts with DATAERR, for which onCreate shows the error alert.
	 */
	public void entercLBFailure() {    	
		// Setting 100 lets the watcher thread stop waiting, and the dialog is dismissed before the
		// restart.
		loading_completed = 100; progressBar.dismiss(); 
		Intent intent = new Intent(HMA_K1_Activity.this, HMA_K1_Activity.class);
		intent.putExtra(extra_message_HMA_K1_01, "DATAERR");
		startActivity(intent);
		finish();    	
	}

}
