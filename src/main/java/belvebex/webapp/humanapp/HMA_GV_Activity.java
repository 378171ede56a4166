package belvebex.webapp.humanapp;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.sql.CallableStatement;
import java.util.ArrayList;

/**
 * The leaves of the employee in sel_emp (HMAPP_SP_LEAVE_VIEW_D_0), opened from D1's Leave button,
 * in leave_view_emp_detail. A tap opens HMA_GV1_Activity. Every download ends by relaunching this
 * screen with OK, ERR or NO_DATA (also when the user may not see that employee).
 */
public class HMA_GV_Activity extends Activity {
	public static final String extra_message_HMA_GV_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_GV_01";
	static final String[] TIME3 = {"time_load", "time_to_show", "emp_id"};
	static SQLiteDatabase hma_db;
	String sel_usrcd, sel_emp, msg;
	ListView lv_gv_main;
	TextView txt_gv_notf;
	ArrayList<String> lno_arr = null;
	ProgressDialog progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hma_gv);
		start_move();
		if (isFinishing()) {
			return;
		}
		String par1 = getIntent().getStringExtra(extra_message_HMA_GV_01);
		String gv1 = getIntent().getStringExtra(HMA_GV1_Activity.extra_message_HMA_GV1_01);
		boolean synced = show_time();
		bind_screen();
		if (par1 == null && gv1 == null) {
			if (!synced) {
				download();
			}
		} else if ("NO_DATA".equals(par1)) {
			alert("No Data.");
		} else if ("ERR".equals(par1)) {
			alert("Failed to download Leave. \nPlease check connection and try again.");
		}
		lv_gv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				go_lv_dtl(position);
			}
		});
	}

	@Override
	public void onBackPressed() {
		go_home();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.hma__h_, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_h_refresh:
			download();
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}

	public void go_lv_dtl(int position) {
		hma_db.execSQL("DELETE FROM sel_leave_no;");
		hma_db.execSQL("INSERT INTO sel_leave_no VALUES (?);", new Object[]{lno_arr.get(position)});
		Intent i = new Intent(this, HMA_GV1_Activity.class);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	public void go_home() {
		Intent i = new Intent(this, HMA_D1_Activity.class);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
	}

	protected void start_move() {
		hma_db = openOrCreateDatabase("HMA_1_0", MODE_PRIVATE, null);
		lno_arr = new ArrayList<String>();
		lv_gv_main = (ListView) findViewById(R.id.lv_gv_main);
		txt_gv_notf = (TextView) findViewById(R.id.txt_gv_notf);
		sel_usrcd = "";
		sel_emp = "";
		msg = "ERR";
		chk_auth();
	}

	public void chk_auth() {
		Cursor c = hma_db.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);
		int verified = c.getCount();
		c.close();
		if (verified == 0) {
			Intent i = new Intent(this, HMA_A_Activity.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			finish();
			return;
		}
		c = hma_db.rawQuery("select * from usr_fdtl;", null);
		if (c.moveToFirst()) {
			sel_usrcd = c.getString(c.getColumnIndex("usrcd")).trim().toUpperCase();
		}
		c.close();
		c = hma_db.rawQuery("select * from sel_emp;", null);
		if (c.moveToFirst()) {
			sel_emp = c.getString(c.getColumnIndex("emp_id")).trim().toUpperCase();
		}
		c.close();
	}

	/** Shows the last sync time; false when nothing was downloaded yet. */
	boolean show_time() {
		Cursor c = hma_db.rawQuery("SELECT time_load, time_to_show FROM leave_view_emp_time where emp_id = ?;",
				new String[]{sel_emp});
		boolean synced = c.moveToFirst();
		txt_gv_notf.setText(synced ? "Data synced at " + c.getString(1).trim().toUpperCase() : "No data found!!");
		c.close();
		return synced;
	}

	void alert(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text);
		builder.setCancelable(true);
		builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	public void bind_screen() {
		lno_arr = HMA_G_Activity.bind_rows(this, lv_gv_main, hma_db.rawQuery("SELECT " + HMA_G_Activity.ROW_COLS
				+ " FROM leave_view_emp_detail where emp_id = ? order by requested_on desc", new String[]{sel_emp}));
	}

	public void download() {
		progressBar = new ProgressDialog(this, -3);
		progressBar.setCancelable(false);
		progressBar.setMessage("Please Wait!! \nLoading Details!!");
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.show();
		new view_emp_leave().execute((Void) null);
	}

	public class view_emp_leave extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			if (!isOnline()) {
				return false;
			}
			try {
				return QuerySQL1();
			} catch (Exception e) {
				return false;
			}
		}

		/** Sets: START, the D37 details, the balance (which GV1 never reads), TIME3. */
		boolean QuerySQL1() throws Exception {
			hma_db.execSQL("DELETE FROM t_leave_view_emp_detail;");
			hma_db.execSQL("DELETE FROM t_leave_view_emp_time;");
			CallableStatement st = BasicFunction.Conn8().prepareCall("{CALL HMAPP_SP_LEAVE_VIEW_D_0(?,?)}");
			try {
				st.setString(1, sel_emp);
				st.setString(2, sel_usrcd);
				st.execute();
				String word = HMA_G_Activity.start_word(st);
				if (!word.equals("OK")) {
					msg = word;
					if (word.equals("NO_DATA")) {
						hma_db.execSQL("DELETE FROM leave_view_emp_detail where emp_id = ?;", new Object[]{sel_emp});
					}
					return false;
				}
				st.getMoreResults();
				int n = HMA_G_Activity.stage(hma_db, st.getResultSet(), "t_leave_view_emp_detail", HMA_G_Activity.D37, false);
				st.getMoreResults();
				st.getMoreResults();
				n += HMA_G_Activity.stage(hma_db, st.getResultSet(), "t_leave_view_emp_time", TIME3, true);
				// Only this employee's rows are replaced; other employees' cached rows stay.
				if (n > 0) {
					HMA_G_Activity.swap(hma_db, "leave_view_emp_detail", HMA_G_Activity.D37, sel_emp);
					HMA_G_Activity.swap(hma_db, "leave_view_emp_time", TIME3, sel_emp);
				}
				return true;
			} finally {
				st.close();
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			enter(success ? "OK" : msg);
		}
	}

	public void enter(String word) {
		progressBar.dismiss();
		Intent i = new Intent(this, HMA_GV_Activity.class);
		i.putExtra(extra_message_HMA_GV_01, word);
		startActivity(i);
		finish();
	}
}
