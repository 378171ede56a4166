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
 * "List": the leaves the user may see (HMAPP_SP_LEAVE_VIEW_C_0, the call ServiceForLeave makes) in
 * leave_view_all_detail, with the balances I1 shows. A tap opens HMA_I1_Activity. Every download
 * ends by relaunching this screen with OK, ERR or NO_DATA.
 */
public class HMA_I_Activity extends Activity {
	public static final String extra_message_HMA_I_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_I_01";
	static final String[] BAL = {"emp_id", "cl", "sl", "al", "lwp"};
	static SQLiteDatabase hma_db;
	String sel_usrcd, msg;
	ListView lv_i_main;
	TextView txt_i_notf;
	ArrayList<String> lno_arr = null;
	ProgressDialog progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hma_i);
		start_move();
		if (isFinishing()) {
			return;
		}
		String par1 = getIntent().getStringExtra(extra_message_HMA_I_01);
		String i1 = getIntent().getStringExtra(HMA_I1_Activity.extra_message_HMA_I1_01);
		boolean synced = show_time();
		bind_screen();
		if (par1 == null && i1 == null) {
			if (!synced) {
				download();
			}
		} else if ("NO_DATA".equals(par1)) {
			alert("No Data.");
		} else if ("ERR".equals(par1)) {
			alert("Failed to download Leave. \nPlease check connection and try again.");
		}
		lv_i_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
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
		Intent i = new Intent(this, HMA_I1_Activity.class);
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
		Intent i = new Intent(this, HMA_C2_Activity.class);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
	}

	protected void start_move() {
		hma_db = openOrCreateDatabase("HMA_1_0", MODE_PRIVATE, null);
		lno_arr = new ArrayList<String>();
		lv_i_main = (ListView) findViewById(R.id.lv_i_main);
		txt_i_notf = (TextView) findViewById(R.id.txt_i_notf);
		sel_usrcd = "";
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
	}

	/** Shows the last sync time; false when nothing was downloaded yet. */
	boolean show_time() {
		Cursor c = hma_db.rawQuery("SELECT time_load, time_to_show FROM leave_view_all_time;", null);
		boolean synced = c.moveToFirst();
		txt_i_notf.setText(synced ? "Data synced at " + c.getString(1).trim().toUpperCase() : "No data found!!");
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
		lno_arr = HMA_G_Activity.bind_rows(this, lv_i_main, hma_db.rawQuery("SELECT " + HMA_G_Activity.ROW_COLS
				+ " FROM leave_view_all_detail order by requested_on desc", null));
	}

	public void download() {
		progressBar = new ProgressDialog(this, -3);
		progressBar.setCancelable(false);
		progressBar.setMessage("Please Wait!! \nLoading Details!!");
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.show();
		new view_all_leave().execute((Void) null);
	}

	public class view_all_leave extends AsyncTask<Void, Void, Boolean> {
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

		/**
		 * Sets: START, the D37 details, the balances, the approvers (not read here: H and
		 * ServiceForLeave store them), TIME2. The t_ tables are ServiceForLeave's too.
		 */
		boolean QuerySQL1() throws Exception {
			hma_db.execSQL("DELETE FROM t_leave_view_all_detail;");
			hma_db.execSQL("DELETE FROM t_leave_all_bal;");
			hma_db.execSQL("DELETE FROM t_leave_view_all_time;");
			CallableStatement st = BasicFunction.Conn8().prepareCall("{CALL HMAPP_SP_LEAVE_VIEW_C_0(?)}");
			try {
				st.setString(1, sel_usrcd);
				st.execute();
				String word = HMA_G_Activity.start_word(st);
				if (!word.equals("OK")) {
					msg = word;
					if (word.equals("NO_DATA")) {
						hma_db.execSQL("DELETE FROM leave_view_all_detail;");
					}
					return false;
				}
				st.getMoreResults();
				int n = HMA_G_Activity.stage(hma_db, st.getResultSet(), "t_leave_view_all_detail", HMA_G_Activity.D37, false);
				st.getMoreResults();
				n += HMA_G_Activity.stage(hma_db, st.getResultSet(), "t_leave_all_bal", BAL, true);
				st.getMoreResults();
				st.getMoreResults();
				n += HMA_G_Activity.stage(hma_db, st.getResultSet(), "t_leave_view_all_time", HMA_G_Activity.TIME2, true);
				if (n > 0) {
					HMA_G_Activity.swap(hma_db, "leave_view_all_detail", HMA_G_Activity.D37, null);
					HMA_G_Activity.swap(hma_db, "leave_all_bal", BAL, null);
					HMA_G_Activity.swap(hma_db, "leave_view_all_time", HMA_G_Activity.TIME2, null);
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
		Intent i = new Intent(this, HMA_I_Activity.class);
		i.putExtra(extra_message_HMA_I_01, word);
		startActivity(i);
		finish();
	}
}
