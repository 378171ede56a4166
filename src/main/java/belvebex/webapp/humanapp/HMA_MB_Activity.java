/*
 * Shows one employee's profile details and comment thread from a local SQLite cache, refreshes
 * that cache from a stored procedure, and posts new comments or remarks. Panel switches and task
 * results are shown by restarting this same activity with a status string under
 * extra_message_HMA_MB_01. onCreate reads that string to choose the panel, the sync text and any
 * result dialog. The three AsyncTask subclasses write server rows into staging t_ tables, then
 * copy them into the live tables that bind_screen reads. Their onPostExecute restarts the activity
 * with a success or failure status. The selected employee (sel_emp) and the logged-in user
 * (sel_usrcd) are loaded by start_move before any query runs.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HMA_MB_Activity extends Activity {
	/**
	 * Opened in start_move and held as a static, so the AsyncTask threads and every restarted
	 * instance of this activity use the same handle to the HMA_1_0 database.
	 */
	static SQLiteDatabase hma_db;
	/**
	 * Intent extra key used by this activity's own restarts (OK, NOT OK, PROFILE, COMMENT, DATAOK,
	 * DATAERR) and also when returning to HMA_MA_Activity with BACK.
	 */
	public final static String extra_message_HMA_MB_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_MB_01";
	LinearLayout ll_mb_comment, ll_mb_profile, ll_sendMessage;
	Button btn_mb_comment, btn_mb_profile, btn_mb_send, btn_mb_attendance;
	TextView txt_mb_notf, txt_mb_error;
	ListView lv_mb_content, lv_mb_comment;
	EditText edt_mb_comment;

	/**
	 * sel_usrcd is the logged-in user code from usr_fdtl, sel_usrname the display name of sel_emp
	 * from emp_mast, and sel_desg the user's desg; start_move blanks all three before reloading
	 * them.
	 */
	static String sel_usrcd, sel_usrname, sel_desg;
	private static boolean verfication_status;
	private static int vrfd_nmbr_stg1;
	SimpleAdapter detailAdapter;
	CustomAdapter commentAdapter;
	/**
	 * bind_screen rebuilds slno_arr, cno_arr and color_arr in the same order as the rows of the
	 * two lists, so an adapter position indexes them directly.
	 */
	ArrayList<String> dtl_arr, slno_arr = null, cno_arr = null, color_arr = null;
	AsyncTask<Void, Void, Void> mRegisterTask;
	ProgressDialog progressBar;
	private int progressBarStatus = 0;
	/**
	 * References to the running tasks; each task's onPostExecute sets its own reference back to
	 * null.
	 */
	private dwn_my_prof mAuthTask = null;
	private calc mAuthTaskcLB = null;
	private calcRem mAuthTaskRem = null;
	/**
	 * Set to 0 by the start methods and to 100 by the enter* completion methods, and polled by the
	 * monitor threads in start_download, apply and applyRemark.
	 */
	private static int loading_completed;
	/**
	 * Code of the employee whose data is shown; getEmpId loads it from the sel_emp table, and
	 * every query and stored-procedure call is passed this value.
	 */
	String sel_emp;
	/**
	 * Set when a comment call returns a CIDNO row; calc makes the mail notification call only when
	 * it is true.
	 */
	boolean saved = false;
	/**
	 * Comment id that urlCall reads back from the leave_no table and sends as the cidno query
	 * parameter.
	 */
	String leave_no = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hma_mb);
		// start_move may finish the activity when no verified login exists, so the check below
		// stops onCreate before any view or query is touched.
		start_move();
		if (isFinishing()) {
			return;
		}
		// message arrives under the calling screen's key and message_01 under this activity's own
		// restart key. Both being null means the screen was opened fresh rather than restarted.
		Intent intent = getIntent();
		String message = intent
				.getStringExtra("belvebex.webapp.humanapp.MESSAGE_HMA_MA_01");
		String message_01 = intent.getStringExtra(extra_message_HMA_MB_01);
		// Made visible before the branches; the ownership check after them sets its final state.
		btn_mb_send.setVisibility(View.VISIBLE);
		if (message == null && message_01 == null) {
			// A fresh open resets the selection to the logged-in user, so the single-row sel_emp
			// table and the field both point at sel_usrcd. setEmp then reloads the name for that
			// code.
			hma_db.execSQL("DELETE FROM sel_emp");
			hma_db.execSQL("INSERT INTO sel_emp VALUES (?);", new Object[] { sel_usrcd });
			sel_emp = sel_usrcd;
			setEmp();
		}
		// With no restart status, the cache is shown if it holds both a sync time and button rows
		// for sel_emp. Otherwise a download starts, and it will restart the activity with OK or
		// NOT OK.
		if (message_01 == null) {
			Cursor cursor = hma_db
					.rawQuery(
							"SELECT time_load, time_to_show FROM profile_time where emp_id = ?;",
							new String[] { sel_emp });
			int idx = cursor.getCount();
			Cursor cursor_01 = hma_db
					.rawQuery(
							"SELECT emp_id FROM profile_btn where emp_id = ?;",
							new String[] { sel_emp });
			int idx_01 = cursor_01.getCount();
			// Either table being empty counts as no cache. For example, a profile_time row without
			// any profile_btn row still forces a download.
			if (idx < 1 || idx_01 < 1) {
				txt_mb_notf.setText("No data found!!");
				start_download();
			} else {
				cursor.moveToFirst();
				// The stored sync time is shown trimmed and upper-cased, the profile button is
				// highlighted, and the comment panel is hidden before binding.
				String time_to_show = cursor.getString(
						cursor.getColumnIndex("time_to_show")).trim()
						.toUpperCase();
				txt_mb_notf.setText("Data synced at " + time_to_show);
				btn_mb_profile.setBackgroundColor(Color.parseColor("#9900bbbb"));
				ll_mb_comment.setVisibility(View.GONE);
				bind_screen();
			}
			cursor.close();
			cursor_01.close();
		} else if (message_01.equals("OK")) {
			Cursor cursor = hma_db
					.rawQuery(
							"SELECT time_load, time_to_show FROM profile_time where emp_id = ?;",
							new String[] { sel_emp });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String time_to_show = cursor.getString(
						cursor.getColumnIndex("time_to_show")).trim()
						.toUpperCase();
				txt_mb_notf.setText("Data synced at " + time_to_show);
				btn_mb_profile.setBackgroundColor(Color.parseColor("#9900bbbb"));
				ll_mb_comment.setVisibility(View.GONE);
				bind_screen();
			}
			cursor.close();
		} else if (message_01.equals("PROFILE")) {
			Cursor cursor = hma_db
					.rawQuery(
							"SELECT time_load, time_to_show FROM profile_time where emp_id = ?;",
							new String[] { sel_emp });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String time_to_show = cursor.getString(
						cursor.getColumnIndex("time_to_show")).trim()
						.toUpperCase();
				txt_mb_notf.setText("Data synced at " + time_to_show);
				btn_mb_profile.setBackgroundColor(Color.parseColor("#9900bbbb"));
				ll_mb_comment.setVisibility(View.GONE);
				bind_screen();
			}
			cursor.close();
		} else if (message_01.equals("COMMENT")) {
			Cursor cursor = hma_db
					.rawQuery(
							"SELECT time_load, time_to_show FROM profile_time where emp_id = ?;",
							new String[] { sel_emp });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String time_to_show = cursor.getString(
						cursor.getColumnIndex("time_to_show")).trim()
						.toUpperCase();
				txt_mb_notf.setText("Data synced at " + time_to_show);
				btn_mb_comment.setBackgroundColor(Color.parseColor("#9900bbbb"));
				ll_mb_profile.setVisibility(View.GONE);
				bind_screen();
			}
			cursor.close();
		} else if (message_01.equals("NOT OK")) {
			txt_mb_notf.setText("Check your Internet Connection and refresh!");
			Cursor cursor = hma_db
					.rawQuery(
							"SELECT time_load, time_to_show FROM profile_time where emp_id = ?;",
							new String[] { sel_emp });

			if (cursor.getCount() > 0) {
				bind_screen();
			}
			cursor.close();
		} else if (message_01.equals("DATAOK")) {
			Cursor cursor = hma_db
					.rawQuery(
							"SELECT time_load, time_to_show FROM profile_time where emp_id = ?;",
							new String[] { sel_emp });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String time_to_show = cursor.getString(
						cursor.getColumnIndex("time_to_show")).trim()
						.toUpperCase();
				txt_mb_notf.setText("Data synced at " + time_to_show);
				btn_mb_comment.setBackgroundColor(Color.parseColor("#9900bbbb"));
				ll_mb_profile.setVisibility(View.GONE);
				bind_screen();
			}
			cursor.close();
			// The dialog is built on this new instance after binding, so it appears over the
			// refreshed comment list and closes on OK or back.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Comment Raised Successfully.");
			builder.setCancelable(true);
			builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
				}
			});
			final AlertDialog alert = builder.create();
			alert.show();
		} else if (message_01.equals("DATAERR")) {
			Cursor cursor = hma_db
					.rawQuery(
							"SELECT time_load, time_to_show FROM profile_time where emp_id = ?;",
							new String[] { sel_emp });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String time_to_show = cursor.getString(
						cursor.getColumnIndex("time_to_show")).trim()
						.toUpperCase();
				txt_mb_notf.setText("Data synced at " + time_to_show);
				btn_mb_comment.setBackgroundColor(Color.parseColor("#9900bbbb"));
				ll_mb_profile.setVisibility(View.GONE);
				bind_screen();
			}
			cursor.close();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Some Error Occurred. \nPlease try again.");
			builder.setCancelable(true);
			builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
				}
			});
			final AlertDialog alert = builder.create();
			alert.show();
		}

		// For the user's own profile, the send button is hidden and the bar is titled Self. For
		// another employee, the button is shown and the bar carries that employee's name from
		// setEmp.
		if (sel_emp.equalsIgnoreCase(sel_usrcd)) {
			btn_mb_send.setVisibility(View.GONE);
			getActionBar().setTitle("Self");
		} else {
			btn_mb_send.setVisibility(View.VISIBLE);
			getActionBar().setTitle(sel_usrname);
		}

		// Keeps the keyboard closed on each restart even though the comment field is on screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Taps on profile rows go to go_lv_dtl with the list position, which it maps through
		// slno_arr.
		lv_mb_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				go_lv_dtl(position);
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Back does not pop the stack; go_home starts the parent screen explicitly and finishes
		// this one.
		go_home();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.hma__e_, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		// The home icon behaves like Back and the refresh item re-downloads. Any other item is
		// consumed without action.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (id == R.id.action_e_refresh) {
			refresh_data();
		}
		return true;
	}

	/**
	 * Re-downloads the profile for sel_emp; on completion the activity restarts with OK or NOT OK.
	 */
	public void refresh_data() {
		start_download();
	}

	/**
	 * Only rows whose sl_no is C, E, K2 or M2 are dialable. Their dtl text is read again from the
	 * profile table for sel_emp, not taken from the adapter.
	 */
	public void go_lv_dtl(int position) {
		String sl_no = slno_arr.get(position);
		String dtl = "";
		try {
			if (sl_no.trim().equals("C") || sl_no.trim().equals("E")
					|| sl_no.trim().equals("K2") || sl_no.trim().equals("M2")) {
				Cursor cursor_01 = hma_db
						.rawQuery(
								"SELECT sl_no, hdr, dtl FROM profile where emp_id = ? and sl_no = ?",
								new String[] { sel_emp, sl_no });
				int idx_01 = cursor_01.getCount();
				if (idx_01 > 0) {
					cursor_01.moveToFirst();
					for (int c = 0; c < idx_01; c++) {
						dtl = cursor_01.getString(
								cursor_01.getColumnIndex("dtl")).trim();
					}
				}
				cursor_01.close();
				// Values of 6 characters or fewer are ignored. Longer ones are stripped to digits
				// and opened in the dialer without placing the call. Example: '(012) 345 678' has
				// length 13, becomes '012345678' and yields tel:012345678.
				if (dtl.trim().length() > 6) {
					dtl = dtl.replaceAll("[^0-9]", "");
					Uri number = Uri.parse("tel:" + dtl);
					Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
					startActivity(callIntent);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * True when the active network is connected or still connecting; no active network gives
	 * false. Each of the three AsyncTask classes calls it before calling its stored procedure.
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
	 * Sends the user to HMA_A_Activity and closes this screen.
	 */
	public void err() {
		startActivity(new Intent(HMA_MB_Activity.this, HMA_A_Activity.class));
		finish();
	}

	/**
	 * The parent depends on whose profile is shown. The own profile returns to HMA_C1_Activity;
	 * another employee's returns to HMA_MA_Activity with BACK under this activity's key.
	 */
	public void go_home() {
		if (sel_emp.equalsIgnoreCase(sel_usrcd)) {
			startActivity(new Intent(HMA_MB_Activity.this, HMA_C1_Activity.class));
			finish();
		} else {
			Intent intent = new Intent(HMA_MB_Activity.this, HMA_MA_Activity.class);
			intent.putExtra(extra_message_HMA_MB_01, "BACK");
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Must run before anything else. It opens the database, resets the shared lists and user
	 * fields and binds the views. It then loads the user (chk_auth), the selected employee
	 * (getEmpId) and that employee's name (setEmp).
	 */
	protected void start_move() {
		hma_db = openOrCreateDatabase("HMA_1_0", Context.MODE_PRIVATE, null);
		// Empty lists give CustomAdapter and go_lv_dtl something to index before bind_screen has
		// run.
		slno_arr = new ArrayList<String>();
		cno_arr = new ArrayList<String>();
		color_arr = new ArrayList<String>();
		sel_usrcd = "";
		sel_desg = "";
		sel_usrname = "";
		ll_mb_comment = (LinearLayout) findViewById(R.id.ll_mb_comment);
		ll_mb_profile = (LinearLayout) findViewById(R.id.ll_mb_profile);
		ll_sendMessage = (LinearLayout) findViewById(R.id.ll_sendMessage);
		btn_mb_comment = (Button) findViewById(R.id.btn_mb_comment);
		btn_mb_profile = (Button) findViewById(R.id.btn_mb_profile);
		btn_mb_send = (Button) findViewById(R.id.btn_mb_send);
		lv_mb_content = (ListView) findViewById(R.id.lv_mb_content);
		lv_mb_comment = (ListView) findViewById(R.id.lv_mb_comment);
		edt_mb_comment = (EditText) findViewById(R.id.edt_mb_comment);
		txt_mb_notf = (TextView) findViewById(R.id.txt_mb_notf);
		txt_mb_error = (TextView) findViewById(R.id.txt_mb_error);
		txt_mb_notf.setText("");
		// chk_auth may call finish(); if it does, the employee lookups are skipped and onCreate
		// returns on the same check.
		chk_auth();
		if (isFinishing()) {
			return;
		}
		getEmpId();
		setEmp();
	}

	/**
	 * A verf_dtl row with stat_verf OK marks a verified login; without one, the user is sent to
	 * HMA_A_Activity. QuerySQL1 deletes verf_dtl when the server's START value is not Y, so the
	 * next start lands here.
	 */
	public void chk_auth() {
		Cursor cursor_01 = hma_db.rawQuery(
				"SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);
		int idx_01 = cursor_01.getCount();
		cursor_01.close();
		if (idx_01 == 0) {
			startActivity(new Intent(HMA_MB_Activity.this, HMA_A_Activity.class));
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			finish();
			return;
		}
		// Only the first usr_fdtl row is used, with usrcd and desg trimmed and upper-cased. With
		// no row, sel_usrcd stays blank from start_move.
		cursor_01 = hma_db.rawQuery("select * from usr_fdtl;", null);
		if (cursor_01.getCount() > 0) {
			cursor_01.moveToFirst();
			String usr = cursor_01.getString(cursor_01.getColumnIndex("usrcd"))
					.trim().toUpperCase();
			String dg = cursor_01.getString(cursor_01.getColumnIndex("desg"))
					.trim().toUpperCase();
			sel_usrcd = usr;
			sel_desg = dg;
		}
		cursor_01.close();
	}

	/**
	 * Loads sel_usrname for the current sel_emp. With no emp_mast match, the previous name is
	 * kept, which after start_move is the empty string.
	 */
	private void setEmp() {
		Cursor cursor_01 = hma_db.rawQuery(
				"select emp_name from emp_mast WHERE emp_id = ?;",
				new String[] { String.valueOf(sel_emp) });
		if (cursor_01.getCount() > 0) {
			cursor_01.moveToFirst();
			sel_usrname = cursor_01.getString(
					cursor_01.getColumnIndex("emp_name")).trim();
		}
		cursor_01.close();
	}

	/**
	 * Reads the stored selection from the first sel_emp row, trimmed and upper-cased. With an
	 * empty table, the field keeps its previous value.
	 */
	public void getEmpId() {
		Cursor cursor_01 = hma_db.rawQuery("select * from sel_emp;", null);
		if (cursor_01.getCount() > 0) {
			cursor_01.moveToFirst();
			String emp_id = cursor_01.getString(
					cursor_01.getColumnIndex("emp_id")).trim().toUpperCase();
			sel_emp = emp_id;
		}
		cursor_01.close();
	}

	/**
	 * The attendance button is shown only when the ATTENDANCE row for sel_emp has SHOW_YN of Y
	 * after trimming and upper-casing. A missing row keeps the default N and hides it.
	 */
	public void bindButton() {
		String flag_byn = "N";
		Cursor cursor = hma_db.rawQuery(
				"select * from profile_btn WHERE BTN = 'ATTENDANCE' AND EMP_ID = ?;",
				new String[] { sel_emp });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			flag_byn = cursor.getString(cursor.getColumnIndex("SHOW_YN"))
					.trim().toUpperCase();
		}
		cursor.close();
		if (flag_byn.equals("Y")) {
			btn_mb_attendance.setVisibility(View.VISIBLE);
		} else {
			btn_mb_attendance.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds both lists for sel_emp from the live tables only, so it can be called again
	 * whenever the cache has changed.
	 */
	public void bind_screen() {
		// slno_arr is appended in the same order as dtlList, so position n in the profile list
		// maps to slno_arr.get(n) in go_lv_dtl.
		slno_arr = new ArrayList<String>();
		List<Map<String, String>> dtlList = new ArrayList<Map<String, String>>();
		// sl_no is sorted as text, so the profile rows follow string order rather than numeric
		// order.
		Cursor cursor_05 = hma_db
				.rawQuery(
						"SELECT sl_no, hdr, dtl FROM profile where emp_id = ? order by sl_no",
						new String[] { sel_emp });
		int idx_05 = cursor_05.getCount();
		if (idx_05 > 0) {
			cursor_05.moveToFirst();
			for (int i = 0; i < idx_05; i++) {
				String col_01 = cursor_05.getString(
						cursor_05.getColumnIndex("hdr")).trim();
				String col_02 = cursor_05.getString(
						cursor_05.getColumnIndex("dtl")).trim();
				String col_03 = cursor_05.getString(
						cursor_05.getColumnIndex("sl_no")).trim();
				Map<String, String> datumItem = new HashMap<String, String>();
				// Keys A and B feed the header and detail text views of lv_sec_1 through fromlv
				// and tolv below.
				datumItem.put("A", col_01);
				datumItem.put("B", col_02);
				dtlList.add(datumItem);
				slno_arr.add(col_03);
				cursor_05.moveToNext();
			}
		}
		cursor_05.close();
		String[] fromlv = new String[] { "A", "B" };
		int[] tolv = new int[] { R.id.lv_sec_1_a, R.id.lv_sec_1_b };
		detailAdapter = new SimpleAdapter(HMA_MB_Activity.this, dtlList,
				R.layout.lv_sec_1, fromlv, tolv);
		lv_mb_content.setAdapter(detailAdapter);
		detailAdapter.notifyDataSetChanged();

		List<Map<String, String>> commentList = new ArrayList<Map<String, String>>();
		cno_arr = new ArrayList<String>();
		color_arr = new ArrayList<String>();
		String ORDER_BY = "";
		String OR_CON = "";

		// Selects comments addressed to sel_emp, each left-joined to its flag; a comment with no
		// am_flag row gets flag C. cmm_idno is cast to INT for sorting, so 10 comes after 9 rather
		// than after 1.
		OR_CON = " and cmm_forid = ? ";
		ORDER_BY = " order by cast(a.cmm_idno AS INT) ";
		String queryComment = "select a.cmm_idno, cmm_dt, cmm_byid, cmm_bynm, cmm_forid, cmm_type, cmm_text, cmm_filename, cmm_link, cmm_baseidno, ifnull(cmm_flag,'C') cmm_flag from am_comment a left outer join am_flag b on a.cmm_idno = b.cmm_idno where 1=1 "
				+ OR_CON + ORDER_BY;
		Cursor cursor_05_a = hma_db.rawQuery(queryComment,
				new String[] { sel_emp });
		int idx_05_a = cursor_05_a.getCount();
		if (idx_05_a > 0) {
			cursor_05_a.moveToFirst();
			for (int j = 0; j < idx_05_a; j++) {
				String col_01_a = "";
				String col_02_a = "";
				String col_03_a = "";
				String col_04_a = "";
				String col_05_a = "";
				col_01_a = cursor_05_a.getString(
						cursor_05_a.getColumnIndex("cmm_idno")).trim();
				col_02_a = cursor_05_a.getString(
						cursor_05_a.getColumnIndex("cmm_flag")).trim();
				col_03_a = cursor_05_a.getString(
						cursor_05_a.getColumnIndex("cmm_dt")).trim();
				col_04_a = cursor_05_a.getString(
						cursor_05_a.getColumnIndex("cmm_bynm")).trim();
				col_05_a = cursor_05_a.getString(
						cursor_05_a.getColumnIndex("cmm_byid")).trim();
				// Quotes doubled before storage are turned back into single quotes for display;
				// for example it''s is shown as it's.
				String col_06_a = cursor_05_a.getString(
						cursor_05_a.getColumnIndex("cmm_text")).replace("''",
						"'").trim();
				Map<String, String> datumItem_a = new HashMap<String, String>();
				// The row header is the author's name followed by their id in brackets.
				datumItem_a.put("A", col_04_a + " [" + col_05_a + "]");
				datumItem_a.put("B", col_06_a);
				datumItem_a.put("C", col_03_a);
				commentList.add(datumItem_a);
				// cno_arr and color_arr grow in step with commentList so that CustomAdapter can
				// look up each position's color.
				cno_arr.add(col_01_a);
				// flag "R" rows get a tinted background
				col_05_a = "#ffffff";
				if (col_02_a.equalsIgnoreCase("R")) {
					col_05_a = "#2200bbbb";
				}
				// col_05_a is reused for the color once its id has gone into the header. Every
				// flag other than R, including the default C, gets the white background.
				color_arr.add(col_05_a);
				cursor_05_a.moveToNext();
			}
		}
		cursor_05_a.close();
		String[] fromlv_a = new String[] { "A", "B", "C" };
		int[] tolv_a = new int[] { R.id.chat_a, R.id.chat_b, R.id.chat_c };
		commentAdapter = new CustomAdapter(HMA_MB_Activity.this, commentList,
				R.layout.chat, fromlv_a, tolv_a);
		lv_mb_comment.setAdapter(commentAdapter);
		commentAdapter.notifyDataSetChanged();
		// Scrolls to the newest comment. With 5 comments the index becomes 4 and the list jumps
		// there; with one comment it becomes 0, and the list already starts at the top.
		idx_05_a = idx_05_a - 1;
		if (idx_05_a > 0) {
			lv_mb_comment.setSelection(idx_05_a);
		}
	}

	/**
	 * Shows a non-cancellable spinner, then starts a thread that launches dwn_my_prof and watches
	 * loading_completed.
	 */
	public void start_download() {
		progressBar = new ProgressDialog(this, -3);
		progressBar.setCancelable(false);
		progressBar.setMessage("Please Wait!! \nLoading Profile!!");
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.show();
		loading_completed = 0;
		progressBarStatus = 0;
		new Thread(new Runnable() {
			public void run() {
				// The task is created and executed from this thread; its result handlers then
				// dismiss the dialog and restart the activity.
				showProgress1(true);

				// The loop sleeps 4 seconds, then exits unless loading_completed is 50. If the
				// task has already finished, the value is 100: the thread waits 2 more seconds and
				// dismisses the dialog again. If the value is still 0, the thread ends and leaves
				// the dismissal to enter3 or enter4.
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
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					progressBar.dismiss();
				}
				if (loading_completed == 50) {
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

	public void showProgress1(boolean show) {
		// A new dwn_my_prof is made for every call, because an AsyncTask instance can be executed
		// only once.
		mAuthTask = new dwn_my_prof();
		mAuthTask.execute((Void) null);
	}

	/**
	 * Success path of the download: marks loading as complete for the monitor thread, dismisses
	 * the dialog, and restarts with OK so onCreate shows the refreshed profile.
	 */
	public void enter3() {

		loading_completed = 100;
		progressBar.dismiss();
		Intent intent = new Intent(HMA_MB_Activity.this, HMA_MB_Activity.class);
		intent.putExtra(extra_message_HMA_MB_01, "OK");
		startActivity(intent);
		finish();
	}

	/**
	 * Failure path: the same restart but with NOT OK, so onCreate shows the connectivity message
	 * over whatever is cached.
	 */
	public void enter4() {
		loading_completed = 100;
		progressBar.dismiss();
		Intent intent = new Intent(HMA_MB_Activity.this, HMA_MB_Activity.class);
		intent.putExtra(extra_message_HMA_MB_01, "NOT OK");
		startActivity(intent);
		finish();
	}

	/**
	 * Downloads the profile, comments, flags, sync time and button settings for sel_emp in one
	 * stored-procedure call and moves them into the live tables. The Boolean result selects enter3
	 * or enter4.
	 */
	public class dwn_my_prof extends AsyncTask<Void, Void, Boolean> {
		Connection CONN;
		boolean doit = false;

		@Override
		protected Boolean doInBackground(Void... params) {
			// Pauses 2 seconds before the network check; an interrupt during the pause counts as
			// failure.
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				return false;
			}
			// Being offline or any exception from the download gives false, which onPostExecute
			// turns into the NOT OK restart.
			if (isOnline()) {
				try {
					return my_prof_dwn();
				} catch (Exception e) {
					doit = true;
				}
			} else {
				doit = true;
				return false;
			}
			return false;
		}

		protected Boolean my_prof_dwn() {
			String sp_call = "{call HMAPP_SP_AIDE_SHOWDATA_1(?,?)}";
			return QuerySQL1(sp_call);
		}

		/**
		 * The staging tables are emptied first, so rows left by an earlier failed run are not
		 * promoted along with this run's data.
		 */
		public boolean QuerySQL1(String sp_call1) {
			hma_db.execSQL("DELETE FROM t_am_comment;");
			hma_db.execSQL("DELETE FROM t_profile where emp_id = ?;",
					new Object[] { sel_emp });
			hma_db.execSQL("DELETE FROM t_am_flag;");
			int count = 0;
			String emp_id = "";
			String flag_yn = "";
			String btn_text = "";
			String pf_slno = "";
			String pf_hd = "";
			String pf_dt = "";
			String pf_emp_id = "";
			String comm_idno = "";
			String comm_dt = "";
			String comm_byid = "";
			String comm_bynm = "";
			String comm_forid = "";
			String comm_type = "";
			String comm_text = "";
			String comm_filename = "";
			String comm_link = "";
			String cmm_baseidno = "";
			String time_load = "";
			String time_to_show = "";
			String time_to_show_emp_id = "";
			String cmm_id_fk = "";
			String cmm_flag_fk = "";
			try {
				CallableStatement cs = BasicFunction.Conn8().prepareCall(
						sp_call1);
				// The procedure receives the selected employee and the logged-in user, both
				// trimmed and upper-cased.
				cs.setString(1, (sel_emp).trim().toUpperCase());
				cs.setString(2, (sel_usrcd.trim().toUpperCase()));
				cs.execute();
				ResultSet rs3 = cs.getResultSet();
				boolean st = false;
				// Walks the results until the first result set, skipping update counts with
				// getMoreResults; running out of results returns false. The first row's START must
				// be Y. Any other value deletes verf_dtl, so chk_auth sends the user back to
				// HMA_A_Activity on the next start.
				while (!st) {
					try {
						if (rs3 != null) {
							if (rs3.next()) {
								String start = rs3.getString("START").trim();
								try {
									if (start.equals("Y")) {
										st = true;
									} else {
										hma_db.execSQL("DELETE FROM verf_dtl;");
										rs3.close();
										cs.close();
										return false;
									}
								} catch (Exception e) {
									rs3.close();
									cs.close();
									return false;
								}
							} else {
								// An empty START set fails.
								rs3.close();
								cs.close();
								return false;
							}
						} else {
							if (!cs.getMoreResults() && cs.getUpdateCount() == -1) {
								cs.close();
								return false;
							}
							rs3 = cs.getResultSet();
						}
					} catch (Exception e) {
						rs3.close();
						cs.close();
						return false;
					}
				}
				if (!st) {
					rs3.close();
					cs.close();
					return false;
				}
				// PROFILE
				cs.getMoreResults();
				// Result sets are read in the order the procedure returns them: profile, comments,
				// flags, sync time, buttons. When getResultSet gives null, that set is skipped,
				// but the next getMoreResults still advances.
				ResultSet rs = cs.getResultSet();
				if (rs != null) {
					try {
						while (rs.next()) {
							pf_slno = rs.getString("SL_NO");
							pf_hd = rs.getString("HDR");
							pf_dt = rs.getString("DTL");
							pf_emp_id = rs.getString("EMP_ID");
							if (pf_slno == null)
								pf_slno = "";
							if (pf_hd == null)
								pf_hd = "";
							if (pf_dt == null)
								pf_dt = "";
							if (pf_emp_id == null)
								pf_emp_id = "";
							// Each value is concatenated into a quoted SQL literal, so a null
							// column becomes an empty string and single quotes are doubled; O'Neil
							// is stored through the literal 'O''Neil'.
							pf_slno = pf_slno.replace("'", "''");
							pf_hd = pf_hd.replace("'", "''");
							pf_dt = pf_dt.replace("'", "''");
							pf_emp_id = pf_emp_id.replace("'", "''");
							hma_db.execSQL("INSERT INTO t_profile values ('"
									+ pf_slno.trim() + "','" + pf_emp_id.trim()
									+ "','" + pf_hd.trim() + "','" + pf_dt.trim()
									+ "');");
							// count totals the rows from every set and decides below whether the
							// staged data replaces the live tables.
							++count;
						}
					} catch (Exception e) {
						rs.close();
						cs.close();
						return false;
					}
				}
				// AM COMMENT
				cs.getMoreResults();
				ResultSet rs2 = cs.getResultSet();
				if (rs2 != null) {
					try {
						while (rs2.next()) {
							comm_idno = rs2.getString("cmm_idno");
							comm_dt = rs2.getString("cmm_dt");
							comm_byid = rs2.getString("cmm_byid");
							comm_bynm = rs2.getString("cmm_bynm");
							comm_forid = rs2.getString("cmm_forid");
							comm_type = rs2.getString("cmm_type");
							comm_text = rs2.getString("cmm_text");
							comm_filename = rs2.getString("cmm_filename");
							comm_link = rs2.getString("cmm_link");
							cmm_baseidno = rs2.getString("cmm_baseidno");
							if (comm_idno == null)
								comm_idno = "";
							if (comm_dt == null)
								comm_dt = "";
							if (comm_byid == null)
								comm_byid = "";
							if (comm_bynm == null)
								comm_bynm = "";
							if (comm_forid == null)
								comm_forid = "";
							if (comm_type == null)
								comm_type = "";
							if (comm_text == null)
								comm_text = "";
							if (comm_filename == null)
								comm_filename = "";
							if (comm_link == null)
								comm_link = "";
							if (cmm_baseidno == null)
								cmm_baseidno = "";
							comm_idno = comm_idno.replace("'", "''");
							comm_dt = comm_dt.replace("'", "''");
							comm_byid = comm_byid.replace("'", "''");
							comm_bynm = comm_bynm.replace("'", "''");
							comm_forid = comm_forid.replace("'", "''");
							comm_type = comm_type.replace("'", "''");
							comm_text = comm_text.replace("'", "''");
							comm_filename = comm_filename.replace("'", "''");
							comm_link = comm_link.replace("'", "''");
							cmm_baseidno = cmm_baseidno.replace("'", "''");
							// Comments are staged with their ten columns; their flag arrives
							// separately in the next set.
							hma_db.execSQL("INSERT INTO t_am_comment (cmm_idno, cmm_dt, cmm_byid, cmm_bynm, cmm_forid, cmm_type, cmm_text, cmm_filename, cmm_link, cmm_baseidno) values ('"
									+ comm_idno
									+ "', '"
									+ comm_dt
									+ "', '"
									+ comm_byid
									+ "', '"
									+ comm_bynm
									+ "', '"
									+ comm_forid
									+ "', '"
									+ comm_type
									+ "', '"
									+ comm_text
									+ "', '"
									+ comm_filename
									+ "', '"
									+ comm_link + "', '" + cmm_baseidno + "');");
							++count;
						}
					} catch (Exception e) {
						rs2.close();
						cs.close();
						return false;
					}
				}
				// AM FLAG
				cs.getMoreResults();
				ResultSet rs5 = cs.getResultSet();
				if (rs5 != null) {
					try {
						while (rs5.next()) {
							cmm_id_fk = rs5.getString("cmm_idno");
							cmm_flag_fk = rs5.getString("cmm_flag");
							if (cmm_id_fk == null)
								cmm_id_fk = "";
							if (cmm_flag_fk == null)
								cmm_flag_fk = "";
							cmm_id_fk = cmm_id_fk.replace("'", "''");
							cmm_flag_fk = cmm_flag_fk.replace("'", "''");
							hma_db.execSQL("INSERT INTO t_am_flag(cmm_idno, cmm_flag) values ('"
									+ cmm_id_fk.trim()
									+ "','"
									+ cmm_flag_fk.trim()
									+ "');");
							++count;
						}
					} catch (Exception e) {
						rs5.close();
						cs.close();
						return false;
					}
				}
				// PROFILE TIME
				cs.getMoreResults();
				ResultSet rs6 = cs.getResultSet();
				if (rs6 != null) {
					try {
						while (rs6.next()) {
							time_load = rs6.getString("TIME_LOAD");
							time_to_show = rs6.getString("TIME_TO_SHOW");
							time_to_show_emp_id = rs6.getString("EMP_ID");
							if (time_load == null)
								time_load = "";
							if (time_to_show == null)
								time_to_show = "";
							if (time_to_show_emp_id == null)
								time_to_show_emp_id = "";
							time_load = time_load.replace("'", "''");
							time_to_show = time_to_show.replace("'", "''");
							time_to_show_emp_id = time_to_show_emp_id.replace("'",
									"''");
							// The sync time is not staged. Existing rows for sel_emp are deleted
							// before each insert, so the live profile_time table is updated
							// directly.
							hma_db.execSQL("DELETE FROM profile_time where emp_id = ?;",
									new Object[] { sel_emp });
							hma_db.execSQL("INSERT INTO profile_time values ('"
									+ time_load.trim() + "','"
									+ time_to_show.trim() + "','"
									+ time_to_show_emp_id.trim() + "');");
							++count;
						}
					} catch (Exception e) {
						rs6.close();
						cs.close();
						return false;
					}
				}
				// PROFILE BUTTONS
				cs.getMoreResults();
				ResultSet rs7 = cs.getResultSet();
				if (rs7 != null) {
					try {
						while (rs7.next()) {
							emp_id = rs7.getString("EMP_ID");
							flag_yn = rs7.getString("SHOW_YN");
							btn_text = rs7.getString("BTN");
							if (emp_id == null)
								emp_id = "";
							if (flag_yn == null)
								flag_yn = "";
							if (btn_text == null)
								btn_text = "";
							emp_id = emp_id.replace("'", "''");
							flag_yn = flag_yn.replace("'", "''");
							btn_text = btn_text.replace("'", "''");
							hma_db.execSQL("DELETE FROM profile_btn where emp_id = ?;",
									new Object[] { sel_emp });
							hma_db.execSQL("INSERT INTO profile_btn (EMP_ID, SHOW_YN, BTN) values ('"
									+ emp_id.trim()
									+ "','"
									+ flag_yn.trim()
									+ "','" + btn_text.trim() + "');");
							++count;
						}
					} catch (Exception e) {
						rs7.close();
						cs.close();
						return false;
					}
				}
				// Promotion runs only when at least one row arrived; otherwise the live tables
				// keep their old contents. Profile rows and comments for sel_emp are replaced
				// wholesale, while flags are replaced only for the ids present in t_am_flag.
				if (count > 0) {
					hma_db.execSQL("DELETE FROM profile where emp_id = ?",
							new Object[] { sel_emp });
					hma_db.execSQL("INSERT INTO profile (sl_no , emp_id , hdr , dtl ) SELECT sl_no , emp_id , hdr , dtl  FROM t_profile where emp_id = ?",
							new Object[] { sel_emp });
					hma_db.execSQL("DELETE FROM t_profile where emp_id = ?",
							new Object[] { sel_emp });
					hma_db.execSQL("DELETE FROM am_comment where cmm_forid = ?",
							new Object[] { sel_emp });
					hma_db.execSQL("INSERT INTO am_comment (cmm_idno, cmm_dt, cmm_byid, cmm_bynm, cmm_forid, cmm_type, cmm_text, cmm_filename, cmm_link, cmm_baseidno ) SELECT cmm_idno, cmm_dt, cmm_byid, cmm_bynm, cmm_forid, cmm_type, cmm_text, cmm_filename, cmm_link, cmm_baseidno  FROM t_am_comment ");
					hma_db.execSQL("DELETE FROM t_am_comment");
					hma_db.execSQL("DELETE FROM am_flag where cmm_idno in (select distinct cmm_idno from t_am_flag)");
					hma_db.execSQL("INSERT INTO am_flag (cmm_idno, cmm_flag) SELECT cmm_idno, cmm_flag  FROM t_am_flag ");
					hma_db.execSQL("DELETE FROM t_am_flag");
				}
				rs7.close();
				cs.close();
			} catch (Exception e) {
				return false;
			}

			return true;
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

		/**
		 * Cancellation is treated like a failed download.
		 */
		@Override
		protected void onCancelled() {
			enter4();
		}

	}

	/**
	 * A SimpleAdapter that adds 10-pixel padding and paints each row with color_arr at the same
	 * position. color_arr must therefore hold at least as many entries as the list data.
	 */
	public class CustomAdapter extends SimpleAdapter {
		public CustomAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View v = super.getView(position, view, parent);
			int padding_all = 10;
			v.setPadding(padding_all, padding_all, padding_all, padding_all);
			// The color strings come from bind_screen, for example #ffffff for a comment whose
			// flag is not R.
			v.setBackgroundColor(Color.parseColor(color_arr.get(position)));
			return v;
		}
	}

	/**
	 * Switches panels by restarting the activity with COMMENT; onCreate then highlights the
	 * comment button and hides the profile panel.
	 */
	public void btn_mb_comment_onClick(View v) {
		Intent intent = new Intent(HMA_MB_Activity.this, HMA_MB_Activity.class);
		intent.putExtra(extra_message_HMA_MB_01, "COMMENT");
		startActivity(intent);
		finish();
	}

	/**
	 * Restarts with PROFILE; onCreate highlights the profile button and hides the comment panel.
	 */
	public void btn_mb_profile_onClick(View v) {
		Intent intent = new Intent(HMA_MB_Activity.this, HMA_MB_Activity.class);
		intent.putExtra(extra_message_HMA_MB_01, "PROFILE");
		startActivity(intent);
		finish();
	}

	/**
	 * Blank or whitespace-only text shows the AideMemoirError string and sends nothing.
	 */
	public void btn_mb_send_click(View v) {
		if (edt_mb_comment.getText().toString().trim().equals("")) {
			txt_mb_error.setText(getString(R.string.AideMemoirError));
		} else {
			apply();
		}
	}

	/**
	 * Sends a new comment for sel_emp, caches the returned comment rows and id, then notifies the
	 * mail page. A true result leads to entercLBSucess and false to entercLBFailure.
	 */
	public class calc extends AsyncTask<Void, Void, Boolean> {
		Connection CONN;
		boolean doit = false;

		@Override
		protected Boolean doInBackground(Void... params) {
			// Waits 4 seconds before checking the network; an interruption or an offline state
			// returns false.
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				return false;
			}
			if (isOnline()) {
				try {
					return queryCall();
				} catch (Exception e) {
					doit = true;
				}
			} else {
				doit = true;
				return false;
			}
			return false;
		}

		private Boolean queryCall() {
			String sp_call = "{CALL HMAPP_SP_AIDE_ADDCOMMENT_0(?,?,?,?,?,?,?)}";
			return Query(sp_call);
		}

		/**
		 * The typed text has its quotes doubled before it is passed to the procedure, which
		 * bind_screen undoes on display. leave_remarks is cleared so that entercLBSucess reads no
		 * remark left from an earlier run.
		 */
		private boolean Query(String sp_call1) {
			String user_id = sel_usrcd;
			String emp_id = sel_emp;
			String comment = edt_mb_comment.getText().toString().trim()
					.replace("'", "''");
			String cidno = "";
			hma_db.execSQL("DELETE FROM t_am_comment;");
			hma_db.execSQL("DELETE FROM leave_remarks;");
			try {
				CallableStatement cs = BasicFunction.Conn8().prepareCall(
						sp_call1);
				// Parameters, in the order of the call string's placeholders: user, employee, the
				// literal T, the comment, two blanks and 0.
				cs.setString(1, user_id);
				cs.setString(2, emp_id);
				cs.setString(3, "T");
				cs.setString(4, comment);
				cs.setString(5, "");
				cs.setString(6, "");
				cs.setString(7, "0");

				cs.execute();
				// The first result set is the HIT check; if the call returns an update count here
				// instead, the check is skipped.
				ResultSet rs3 = cs.getResultSet();
				if (rs3 != null) {
					try {
						// Every HIT row must read YES; the first other value ends the call with
						// false.
						while (rs3.next()) {
							String hit = rs3.getString("HIT").trim();
							if (!hit.equals("YES")) {
								rs3.close();
								cs.close();
								return false;
							}
						}
					} catch (Exception e) {
						rs3.close();
						cs.close();
						return false;
					}
				}

				cs.getMoreResults();
				ResultSet rs4 = cs.getResultSet();
				if (rs4 != null) {
					try {
						// A CMM value other than OK stores Y and the REM text in leave_dwn_dtl and
						// fails the call.
						while (rs4.next()) {
							String cmm = rs4.getString("CMM").trim();
							String rem = rs4.getString("REM").trim();
							try {
								if (cmm.equals("OK")) {

								} else {
									hma_db.execSQL("DELETE FROM leave_dwn_dtl;");
									hma_db.execSQL("INSERT INTO leave_dwn_dtl SELECT 'Y', ?;",
											new Object[] { rem.trim() });
									rs4.close();
									cs.close();
									return false;
								}
							} catch (Exception e) {
								rs4.close();
								cs.close();
								return false;
							}
						}
					} catch (Exception e) {
						rs4.close();
						cs.close();
						return false;
					}
				}

				// skip empty results until the START status set
				ResultSet rs_start = null;
				while (rs_start == null) {
					if (!cs.getMoreResults() && cs.getUpdateCount() == -1) {
						cs.close();
						return false;
					}
					rs_start = cs.getResultSet();
					if (rs_start != null) {
						// Only the first row is checked, and its START must be OK. An empty set
						// makes getString throw, which the catch turns into false.
						rs_start.next();
						try {
							if (!rs_start.getString("START").trim().equals("OK")) {
								rs_start.close();
								cs.close();
								return false;
							}
						} catch (Exception e) {
							rs_start.close();
							cs.close();
							return false;
						}
					}
				}

				String cmm_idno = "";
				String cmm_dt = "";
				String cmm_byid = "";
				String cmm_bynm = "";
				String cmm_forid = "";
				String cmm_type = "";
				String cmm_text = "";
				String cmm_filename = "";
				String cmm_link = "";
				String cmm_baseidno = "";
				int count = 0;

				// After START, the procedure returns in order the stored comment rows, the new
				// comment id, and the sync time for comments.
				cs.getMoreResults();
				ResultSet rs2 = cs.getResultSet();
				if (rs2 != null) {
					try {
						while (rs2.next()) {
							cmm_idno = rs2.getString("cmm_idno");
							cmm_dt = rs2.getString("cmm_dt");
							cmm_byid = rs2.getString("cmm_byid");
							cmm_bynm = rs2.getString("cmm_bynm");
							cmm_forid = rs2.getString("cmm_forid");
							cmm_type = rs2.getString("cmm_type");
							cmm_text = rs2.getString("cmm_text");
							cmm_filename = rs2.getString("cmm_filename");
							cmm_link = rs2.getString("cmm_link");
							cmm_baseidno = rs2.getString("cmm_baseidno");
							if (cmm_idno == null)
								cmm_idno = "";
							if (cmm_dt == null)
								cmm_dt = "";
							if (cmm_byid == null)
								cmm_byid = "";
							if (cmm_bynm == null)
								cmm_bynm = "";
							if (cmm_forid == null)
								cmm_forid = "";
							if (cmm_type == null)
								cmm_type = "";
							if (cmm_text == null)
								cmm_text = "";
							if (cmm_filename == null)
								cmm_filename = "";
							if (cmm_link == null)
								cmm_link = "";
							if (cmm_baseidno == null)
								cmm_baseidno = "";
							cmm_idno = cmm_idno.replace("'", "''");
							cmm_dt = cmm_dt.replace("'", "''");
							cmm_byid = cmm_byid.replace("'", "''");
							cmm_bynm = cmm_bynm.replace("'", "''");
							cmm_forid = cmm_forid.replace("'", "''");
							cmm_type = cmm_type.replace("'", "''");
							cmm_text = cmm_text.replace("'", "''");
							cmm_filename = cmm_filename.replace("'", "''");
							cmm_link = cmm_link.replace("'", "''");
							cmm_baseidno = cmm_baseidno.replace("'", "''");

							hma_db.execSQL("INSERT INTO t_am_comment (cmm_idno, cmm_dt, cmm_byid, cmm_bynm, cmm_forid, cmm_type, cmm_text, cmm_filename, cmm_link, cmm_baseidno) values ('"
									+ cmm_idno
									+ "', '"
									+ cmm_dt
									+ "', '"
									+ cmm_byid
									+ "', '"
									+ cmm_bynm
									+ "', '"
									+ cmm_forid
									+ "', '"
									+ cmm_type
									+ "', '"
									+ cmm_text
									+ "', '"
									+ cmm_filename
									+ "', '"
									+ cmm_link
									+ "', '"
									+ cmm_baseidno + "');");
							++count;
						}
					} catch (Exception e) {
						rs2.close();
						cs.close();
						return false;
					}
				}

				cs.getMoreResults();
				ResultSet rs5 = cs.getResultSet();
				if (rs5 != null) {
					try {
						while (rs5.next()) {
							// Each CIDNO row sets saved and keeps only the latest id in the
							// one-row leave_no table, which urlCall reads back.
							cidno = rs5.getString("CIDNO");
							saved = true;
							if (cidno == null)
								cidno = "";
							cidno = cidno.replace("'", "''");
							hma_db.execSQL("DELETE FROM leave_no;");
							hma_db.execSQL("INSERT INTO leave_no(leave_no) values ('"
									+ cidno.trim() + "');");
							++count;
						}
					} catch (Exception e) {
						rs5.close();
						cs.close();
						return false;
					}
				}

				cs.getMoreResults();
				ResultSet rs7 = cs.getResultSet();
				if (rs7 != null) {
					try {
						while (rs7.next()) {
							String time_load = rs7.getString("TIME_LOAD");
							String time_to_show = rs7.getString("TIME_TO_SHOW");
							String time_to_show_emp_id = rs7.getString("EMP_ID");
							if (time_load == null)
								time_load = "";
							if (time_to_show == null)
								time_to_show = "";
							if (time_to_show_emp_id == null)
								time_to_show_emp_id = "";
							time_load = time_load.replace("'", "''");
							time_to_show = time_to_show.replace("'", "''");
							time_to_show_emp_id = time_to_show_emp_id.replace("'","''");
							// The comment sync time for sel_emp is deleted before each insert, so
							// the table is updated directly rather than staged.
							hma_db.execSQL("DELETE FROM am_comment_time  where emp_id = ?;", new Object[] { sel_emp });
							hma_db.execSQL("INSERT INTO am_comment_time(time_load, time_to_show, emp_id) values ('"+ time_load.trim() + "','"+ time_to_show.trim() + "','"+ time_to_show_emp_id.trim() + "');");
							++count;
						}
					} catch (Exception e) {
						rs7.close();
						cs.close();
						return false;
					}
				}

				// Unlike the download, comments are replaced only for the ids returned here; the
				// rest of the thread in am_comment stays as it was.
				if (count > 0) {
					hma_db.execSQL("DELETE FROM am_comment where cmm_idno in (select distinct cmm_idno from t_am_comment)");
					hma_db.execSQL("INSERT INTO am_comment (cmm_idno, cmm_dt, cmm_byid, cmm_bynm, cmm_forid, cmm_type, cmm_text, cmm_filename, cmm_link, cmm_baseidno ) SELECT cmm_idno, cmm_dt, cmm_byid, cmm_bynm, cmm_forid, cmm_type, cmm_text, cmm_filename, cmm_link, cmm_baseidno  FROM t_am_comment ");
					hma_db.execSQL("DELETE FROM t_am_comment");
				}
			} catch (Exception e) {
				return false;
			}

			// The mail call runs only when an id came back; without a CIDNO row the send counts as
			// failed.
			if (saved) {
				return urlCall();
			}
			return false;
		}

		/**
		 * Builds the notification request from the stored id, URL-encoding flag=ADD and cidno, so
		 * an id such as A 1 is sent as A+1. An encoding failure still returns true.
		 */
		protected Boolean urlCall() {
			Cursor cursor_dwn = hma_db.rawQuery(
					"SELECT leave_no FROM leave_no", null);
			if (cursor_dwn.getCount() > 0) {
				cursor_dwn.moveToFirst();
				leave_no = cursor_dwn.getString(
						cursor_dwn.getColumnIndex("leave_no")).trim()
						.toUpperCase();
			}
			cursor_dwn.close();
			try {
				String urlEncodedStr_floc = URLEncoder.encode("ADD", "UTF-8");
				String urlEncodedStr_cidno = URLEncoder.encode(leave_no,
						"UTF-8");
				String url = "http://hrd.example/HumanAppMailAideComments.aspx"
						+ "?flag="
						+ urlEncodedStr_floc
						+ "&cidno="
						+ urlEncodedStr_cidno;
				return urlEmailCall(url);
			} catch (UnsupportedEncodingException ex) {
				return true;
			}
		}

		/**
		 * POSTs an empty form body and reads the response code. Only a malformed URL gives false;
		 * any response code or IOException yields true, so the comment is reported as sent. The
		 * connection is disconnected in finally on every path.
		 */
		public Boolean urlEmailCall(String urlString) {
			Boolean result = true;
			HttpURLConnection conn = null;
			try {
				URL url;
				try {
					url = new URL(urlString);
				} catch (MalformedURLException e) {
					result = false;
					return result;
				}
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded;charset=UTF-8");
				// Closing the empty output stream completes the request body before
				// getResponseCode sends the request and waits for the reply.
				conn.getOutputStream().close();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					result = true;
				} else {
					result = true;
				}
				return result;
			} catch (IOException e) {
				result = true;
				return result;
			} finally {
				if (conn != null)
					conn.disconnect();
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
			entercLBFailure();
		}
	}

	/**
	 * Shows a non-cancellable spinner and starts the calc task through showProgresscLB from a new
	 * thread.
	 */
	public void apply() {
		progressBar = new ProgressDialog(this, -3);
		progressBar.setCancelable(false);
		progressBar.setMessage("Sending Comments... \nPlease Wait!!");
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.show();
		loading_completed = 0;
		progressBarStatus = 0;
		new Thread(new Runnable() {
			public void run() {
				showProgresscLB(true);

				// The monitor waits 4 seconds and exits unless loading_completed is 50. If the
				// task already finished (100), it waits 4 more seconds and dismisses the dialog
				// again.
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

	public void showProgresscLB(boolean show) {
		// A new calc is made for each send, since an AsyncTask can run only once.
		mAuthTaskcLB = new calc();
		mAuthTaskcLB.execute((Void) null);
	}

	/**
	 * Completion shared by comments and remarks: marks loading as done for the monitor thread and
	 * dismisses the dialog before choosing where to go.
	 */
	public void entercLBSucess() {
		loading_completed = 100;
		progressBar.dismiss();
		Cursor cursor_rmk_err = hma_db.rawQuery(
				"SELECT errcd, errdesc FROM leave_dwn_dtl", null);
		if (cursor_rmk_err.getCount() > 0) {
			cursor_rmk_err.moveToFirst();
			cursor_rmk_err.getString(
					cursor_rmk_err.getColumnIndex("errcd")).trim()
					.toUpperCase();
			cursor_rmk_err.getString(
					cursor_rmk_err.getColumnIndex("errdesc")).trim();
		}
		cursor_rmk_err.close();
		String sr = "";
		String com = "";
		// If the first leave_remarks row has rem ERR, its comm text is shown and the typed comment
		// stays on screen. Otherwise the activity restarts with DATAOK and a slide-up animation.
		Cursor cursor = hma_db.rawQuery(
				"SELECT rem, comm FROM leave_remarks", null);
		int idx = cursor.getCount();
		if (idx > 0) {
			cursor.moveToFirst();
			sr = cursor.getString(cursor.getColumnIndex("rem")).trim()
					.toUpperCase();
			com = cursor.getString(cursor.getColumnIndex("comm")).trim();
		}
		cursor.close();
		if (sr.equals("ERR")) {
			txt_mb_error.setText(com);
		} else {
			Intent intent = new Intent(HMA_MB_Activity.this,
					HMA_MB_Activity.class);
			intent.putExtra(extra_message_HMA_MB_01, "DATAOK");
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			finish();
		}
	}

	/**
	 * Restarts with DATAERR so onCreate shows the comment panel and the error dialog. The new
	 * instance starts with an empty comment field.
	 */
	public void entercLBFailure() {
		loading_completed = 100;
		progressBar.dismiss();
		Intent intent = new Intent(HMA_MB_Activity.this, HMA_MB_Activity.class);
		intent.putExtra(extra_message_HMA_MB_01, "DATAERR");
		startActivity(intent);
		finish();
	}

	/**
	 * The same empty check as the send button, but it leads to applyRemark and calcRem.
	 */
	public void btn_mb_remark_click(View v) {
		if (edt_mb_comment.getText().toString().trim().equals("")) {
			txt_mb_error.setText(getString(R.string.AideMemoirError));
		} else {
			applyRemark();
		}
	}

	/**
	 * The remark variant of calc. The procedure takes an eighth argument R, and its results also
	 * carry flag rows, which are staged and promoted so bind_screen tints those comments. It makes
	 * no mail call.
	 */
	public class calcRem extends AsyncTask<Void, Void, Boolean> {
		Connection CONN;
		boolean doit = false;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				return false;
			}
			if (isOnline()) {
				try {
					return queryCall();
				} catch (Exception e) {
					doit = true;
				}
			} else {
				doit = true;
				return false;
			}
			return false;
		}

		private Boolean queryCall() {
			String sp_call = "{CALL HMAPP_SP_AIDE_ADDREMARK_0(?,?,?,?,?,?,?,?)}";
			return Query(sp_call);
		}

		private boolean Query(String sp_call1) {
			String user_id = sel_usrcd;
			String emp_id = sel_emp;
			String comment = edt_mb_comment.getText().toString().trim()
					.replace("'", "''");
			String cidno = "";
			hma_db.execSQL("DELETE FROM t_am_comment;");
			// t_am_flag is cleared as well, because this call stages flags alongside comments.
			hma_db.execSQL("DELETE FROM t_am_flag;");
			hma_db.execSQL("DELETE FROM leave_remarks;");
			try {
				CallableStatement cs = BasicFunction.Conn8().prepareCall(
						sp_call1);
				cs.setString(1, user_id);
				cs.setString(2, emp_id);
				cs.setString(3, "T");
				cs.setString(4, comment);
				cs.setString(5, "");
				cs.setString(6, "");
				cs.setString(7, "0");
				// The eighth parameter is the literal R; the first seven match calc.
				cs.setString(8, "R");
				cs.execute();
				ResultSet rs3 = cs.getResultSet();
				if (rs3 != null) {
					try {
						while (rs3.next()) {
							String hit = rs3.getString("HIT").trim();
							if (!hit.equals("YES")) {
								rs3.close();
								cs.close();
								return false;
							}
						}
					} catch (Exception e) {
						rs3.close();
						cs.close();
						return false;
					}
				}

				// The same CMM check as calc: anything but OK records REM in leave_dwn_dtl and
				// fails the call.
				cs.getMoreResults();
				ResultSet rs4 = cs.getResultSet();
				if (rs4 != null) {
					try {
						while (rs4.next()) {
							String cmm = rs4.getString("CMM").trim();
							String rem = rs4.getString("REM").trim();
							try {
								if (cmm.equals("OK")) {

								} else {
									hma_db.execSQL("DELETE FROM leave_dwn_dtl;");
									hma_db.execSQL("INSERT INTO leave_dwn_dtl SELECT 'Y', ?;",
											new Object[] { rem.trim() });
									rs4.close();
									cs.close();
									return false;
								}
							} catch (Exception e) {
								rs4.close();
								cs.close();
								return false;
							}
						}
					} catch (Exception e) {
						rs4.close();
						cs.close();
						return false;
					}
				}

				// skip empty results until the START status set
				ResultSet rs_start = null;
				while (rs_start == null) {
					if (!cs.getMoreResults() && cs.getUpdateCount() == -1) {
						cs.close();
						return false;
					}
					rs_start = cs.getResultSet();
					if (rs_start != null) {
						rs_start.next();
						try {
							if (!rs_start.getString("START").trim().equals("OK")) {
								rs_start.close();
								cs.close();
								return false;
							}
						} catch (Exception e) {
							rs_start.close();
							cs.close();
							return false;
						}
					}
				}

				String cmm_idno = "";
				String cmm_dt = "";
				String cmm_byid = "";
				String cmm_bynm = "";
				String cmm_forid = "";
				String cmm_type = "";
				String cmm_text = "";
				String cmm_filename = "";
				String cmm_link = "";
				String cmm_baseidno = "";
				int count = 0;

				// After START come the staged comment rows, then the id, the flags and the comment
				// sync time, in that order.
				cs.getMoreResults();
				ResultSet rs2 = cs.getResultSet();
				if (rs2 != null) {
					try {
						while (rs2.next()) {
							cmm_idno = rs2.getString("cmm_idno");
							cmm_dt = rs2.getString("cmm_dt");
							cmm_byid = rs2.getString("cmm_byid");
							cmm_bynm = rs2.getString("cmm_bynm");
							cmm_forid = rs2.getString("cmm_forid");
							cmm_type = rs2.getString("cmm_type");
							cmm_text = rs2.getString("cmm_text");
							cmm_filename = rs2.getString("cmm_filename");
							cmm_link = rs2.getString("cmm_link");
							cmm_baseidno = rs2.getString("cmm_baseidno");
							if (cmm_idno == null)
								cmm_idno = "";
							if (cmm_dt == null)
								cmm_dt = "";
							if (cmm_byid == null)
								cmm_byid = "";
							if (cmm_bynm == null)
								cmm_bynm = "";
							if (cmm_forid == null)
								cmm_forid = "";
							if (cmm_type == null)
								cmm_type = "";
							if (cmm_text == null)
								cmm_text = "";
							if (cmm_filename == null)
								cmm_filename = "";
							if (cmm_link == null)
								cmm_link = "";
							if (cmm_baseidno == null)
								cmm_baseidno = "";
							cmm_idno = cmm_idno.replace("'", "''");
							cmm_dt = cmm_dt.replace("'", "''");
							cmm_byid = cmm_byid.replace("'", "''");
							cmm_bynm = cmm_bynm.replace("'", "''");
							cmm_forid = cmm_forid.replace("'", "''");
							cmm_type = cmm_type.replace("'", "''");
							cmm_text = cmm_text.replace("'", "''");
							cmm_filename = cmm_filename.replace("'", "''");
							cmm_link = cmm_link.replace("'", "''");
							cmm_baseidno = cmm_baseidno.replace("'", "''");

							hma_db.execSQL("INSERT INTO t_am_comment (cmm_idno, cmm_dt, cmm_byid, cmm_bynm, cmm_forid, cmm_type, cmm_text, cmm_filename, cmm_link, cmm_baseidno) values ('"
									+ cmm_idno
									+ "', '"
									+ cmm_dt
									+ "', '"
									+ cmm_byid
									+ "', '"
									+ cmm_bynm
									+ "', '"
									+ cmm_forid
									+ "', '"
									+ cmm_type
									+ "', '"
									+ cmm_text
									+ "', '"
									+ cmm_filename
									+ "', '"
									+ cmm_link
									+ "', '"
									+ cmm_baseidno + "');");
							++count;
						}
					} catch (Exception e) {
						rs2.close();
						cs.close();
						return false;
					}
				}

				cs.getMoreResults();
				ResultSet rs5 = cs.getResultSet();
				if (rs5 != null) {
					try {
						while (rs5.next()) {
							cidno = rs5.getString("CIDNO");
							saved = true;
							if (cidno == null)
								cidno = "";
							cidno = cidno.replace("'", "''");
							hma_db.execSQL("DELETE FROM leave_no;");
							hma_db.execSQL("INSERT INTO leave_no(leave_no) values ('"
									+ cidno.trim() + "');");
							++count;
						}
					} catch (Exception e) {
						rs5.close();
						cs.close();
						return false;
					}
				}

				// Flag rows for the new remark go to t_am_flag and, on promotion, replace the
				// am_flag rows with the same ids.
				cs.getMoreResults();
				ResultSet rs6 = cs.getResultSet();
				if (rs6 != null) {
					try {
						while (rs6.next()) {
							String cmm_id_fk = rs6.getString("cmm_idno");
							String cmm_flag_fk = rs6.getString("cmm_flag");
							if (cmm_id_fk == null)
								cmm_id_fk = "";
							if (cmm_flag_fk == null)
								cmm_flag_fk = "";
							cmm_id_fk = cmm_id_fk.replace("'", "''");
							cmm_flag_fk = cmm_flag_fk.replace("'", "''");
							hma_db.execSQL("INSERT INTO t_am_flag(cmm_idno, cmm_flag) values ('"
									+ cmm_id_fk.trim()
									+ "','"
									+ cmm_flag_fk.trim()
									+ "');");
							++count;
						}
					} catch (Exception e) {
						rs6.close();
						cs.close();
						return false;
					}
				}
				
				cs.getMoreResults();
				ResultSet rs7 = cs.getResultSet();
				if (rs7 != null) {
					try {
						while (rs7.next()) {
							String time_load = rs7.getString("TIME_LOAD");
							String time_to_show = rs7.getString("TIME_TO_SHOW");
							String time_to_show_emp_id = rs7.getString("EMP_ID");
							if (time_load == null)
								time_load = "";
							if (time_to_show == null)
								time_to_show = "";
							if (time_to_show_emp_id == null)
								time_to_show_emp_id = "";
							time_load = time_load.replace("'", "''");
							time_to_show = time_to_show.replace("'", "''");
							time_to_show_emp_id = time_to_show_emp_id.replace("'","''");
							hma_db.execSQL("DELETE FROM am_comment_time  where emp_id = ?;", new Object[] { sel_emp });
							hma_db.execSQL("INSERT INTO am_comment_time(time_load, time_to_show, emp_id) values ('"+ time_load.trim() + "','"+ time_to_show.trim() + "','"+ time_to_show_emp_id.trim() + "');");
							++count;
						}
					} catch (Exception e) {
						rs7.close();
						cs.close();
						return false;
					}
				}

				// Promotion replaces comments and flags only for the ids returned by this call.
				if (count > 0) {
					hma_db.execSQL("DELETE FROM am_comment where cmm_idno in (select distinct cmm_idno from t_am_comment)");
					hma_db.execSQL("INSERT INTO am_comment (cmm_idno, cmm_dt, cmm_byid, cmm_bynm, cmm_forid, cmm_type, cmm_text, cmm_filename, cmm_link, cmm_baseidno ) SELECT cmm_idno, cmm_dt, cmm_byid, cmm_bynm, cmm_forid, cmm_type, cmm_text, cmm_filename, cmm_link, cmm_baseidno  FROM t_am_comment ");
					hma_db.execSQL("DELETE FROM t_am_comment");
					hma_db.execSQL("DELETE FROM am_flag where cmm_idno in (select distinct cmm_idno from t_am_flag)");
					hma_db.execSQL("INSERT INTO am_flag (cmm_idno, cmm_flag) SELECT cmm_idno, cmm_flag  FROM t_am_flag ");
					hma_db.execSQL("DELETE FROM t_am_flag");
				}
			} catch (Exception e) {
				return false;
			}

			// Returns true once the results are stored, whether or not a CIDNO row arrived.
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mAuthTaskRem = null;
			if (success) {
				entercLBSucess();
			} else {
				entercLBFailure();
			}
		}

		@Override
		protected void onCancelled() {
			entercLBFailure();
		}
	}

	/**
	 * The same spinner and monitor thread as apply, with the saving message and calcRem as the
	 * task.
	 */
	public void applyRemark() {
		progressBar = new ProgressDialog(this, -3);
		progressBar.setCancelable(false);
		progressBar.setMessage("Saving Comments... \nPlease Wait!!");
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.show();
		loading_completed = 0;
		progressBarStatus = 0;
		new Thread(new Runnable() {
			public void run() {
				showProgressRem(true);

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

	public void showProgressRem(boolean show) {
		// A new calcRem is made for each remark, since an AsyncTask can run only once.
		mAuthTaskRem = new calcRem();
		mAuthTaskRem.execute((Void) null);
	}
}
