/*
 * Shows the signed-in user's pending comp-off requests from a local SQLite copy, refreshes that
 * copy from a remote database through stored procedures, and sends approve, hold or reject
 * decisions back. Each network job runs in an AsyncTask while a spinner dialog and a watcher
 * thread wait for it. When a job ends, the activity starts a fresh copy of itself with a status
 * code in an intent extra and finishes. onCreate reads that code to pick the message and the list
 * query. Static fields (database handle, user, selected document, decision, result code,
 * completion flag) pass state between the UI, the tasks and the next instance.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HMA_KV_Activity extends Activity {

	/**
	 * Intent extra key for the status code that onCreate reads; the codes sent by this class are
	 * OK, NO_DATA, DONE, WRONG_NO and NOT_AUTH, or the current msg. A launch without the extra is
	 * treated as the empty code.
	 */
	public final static String extra_message_HMA_KV_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_KV_01";
	
	private int progressBarStatus = 0;
	ProgressDialog progressBar;
	private view_others_leave mAuthTask  = null;
	
	/**
	 * Completion flag shared with the watcher threads: download and approveLeave set it to 0, and
	 * every end handler (enter3, enter4, entercLSucess, entercLFailure) sets it to 100 before
	 * dismissing the spinner.
	 */
	private static int loading_completed;
	
	/**
	 * Opened in start_move and also used by the AsyncTasks on their worker threads, so it is
	 * static and shared by every instance.
	 */
	static SQLiteDatabase hma_db;
	
	/**
	 * Leave numbers in the same order as the list rows, so a clicked position indexes straight
	 * into it.
	 */
	ArrayList<String>	lno_arr = null;
	CustomAdapter AD;
	
	/**
	 * Result code of the last network job; start_move resets it to ERR, the tasks overwrite it
	 * with NO_DATA, OK, WRONG_NO or NOT_AUTH, and enter4 or entercLFailure forward it to the next
	 * instance.
	 */
	static String msg;
	
	ListView lv_kv_main;
	EditText edt_searchText;
	String searchText;
	
	TextView txt_kv_notf;
	
	/**
	 * The upper-cased user code is sent to both stored procedures, while sel_usrname is the value
	 * compared with frwd_to in every local list query.
	 */
	static String sel_usrcd;
	static String sel_usrname;
	
	private approve mAuthTaskAl  = null;
	/**
	 * Decision code set by the dialog buttons: D for Reject, H for Hold, A for Approve; it becomes
	 * the fourth procedure argument.
	 */
	String par_stat;
	static String sel_leave_no;
	static String sel_comment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hma_kv);
		// start_move can finish the activity through chk_auth when no verified row exists; the
		// isFinishing check then stops onCreate before it queries tables or touches views.
		start_move();
		if (isFinishing()) {
			return;
		}
	    String message = getIntent().getStringExtra(extra_message_HMA_KV_01);
	    // A missing extra is mapped to the empty code, so a plain launch takes the first-open
	    // branch.
	    if (message == null)
	    {
	    	message = "";
	    }
	    
	    Cursor cursor;
	    
	    // NO_DATA comes from a download whose START flag was N; that path already emptied
	    // compoff_pending, so bind_screen shows an empty list under the dialog.
	    if (message.equals("NO_DATA"))
	    {
			// compoff_pending_time holds the sync row copied from the server; only its first row's
			// time_to_show is shown.
			cursor = hma_db.rawQuery("SELECT time_load, time_to_show FROM compoff_pending_time;", null);
			if (cursor.getCount() < 1)
			{
				txt_kv_notf.setText("No data found!!");
			}
			else
			{
				cursor.moveToFirst();
				String timeToShow = cursor.getString(cursor.getColumnIndex("time_to_show")).trim().toUpperCase();
				txt_kv_notf.setText("Data synced at " + timeToShow);
			}
			cursor.close();
			bind_screen();
			
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	builder.setMessage("No Data.");
		    	builder.setCancelable(true);
		    	builder.setNegativeButton("OK",
		    	  new DialogInterface.OnClickListener() {
		    	      public void onClick(DialogInterface dialog, int id) {
		    	        dialog.cancel();
		    	      }
		    	  });
		    	AlertDialog alert = builder.create();
				alert.show();
			}			
	    }
	    else if (message.equals(""))
	    {
	    	// First open: with no sync row it starts a download, which relaunches this screen when
	    	// done; with a sync row it only shows the cached list and makes no network call.
	    	cursor = hma_db.rawQuery("SELECT time_load, time_to_show FROM compoff_pending_time;", null);
			if (cursor.getCount() < 1)
			{
				txt_kv_notf.setText("No data found!!");
				download();
			}
			else
			{
				cursor.moveToFirst();
				String timeToShow = cursor.getString(cursor.getColumnIndex("time_to_show")).trim().toUpperCase();
				txt_kv_notf.setText("Data synced at " + timeToShow);
				bind_screen();
			}
			cursor.close();

	    }
	    else if (message.equals("DONE"))
	    {
	    	// DONE arrives after a decision was saved on the server.
	    	cursor = hma_db.rawQuery("SELECT time_load, time_to_show FROM compoff_pending_time;", null);
			if (cursor.getCount() < 1)
			{
				txt_kv_notf.setText("No data found!!");
			}
			else
			{
				cursor.moveToFirst();
				String timeToShow = cursor.getString(cursor.getColumnIndex("time_to_show")).trim().toUpperCase();
				txt_kv_notf.setText("Data synced at " + timeToShow);
			}
			cursor.close();
			// download returns at once and later relaunches the screen with OK or msg; until then
			// bind_screen_after shows the local rows with the search text saved in go_lv_dtl.
			download();
			bind_screen_after();
			
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	builder.setMessage("Decision Taken Successfully");
		    	builder.setCancelable(true);
		    	builder.setNegativeButton("OK",
		    	  new DialogInterface.OnClickListener() {
		    	      public void onClick(DialogInterface dialog, int id) {
		    	        dialog.cancel();
		    	      }
		    	  });
		    	AlertDialog alert = builder.create();
				alert.show();
			}			
	    }	
	    else if (message.equals("WRONG_NO"))
	    {
	    	// WRONG_NO and NOT_AUTH come from approve when the procedure rejects the decision; no
	    	// refresh is started and the saved search is restored.
	    	cursor = hma_db.rawQuery("SELECT time_load, time_to_show FROM compoff_pending_time;", null);
			if (cursor.getCount() < 1)
			{
				txt_kv_notf.setText("No data found!!");
			}
			else
			{
				cursor.moveToFirst();
				String timeToShow = cursor.getString(cursor.getColumnIndex("time_to_show")).trim().toUpperCase();
				txt_kv_notf.setText("Data synced at " + timeToShow);
			}
			cursor.close();
			bind_screen_after();
			
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	builder.setMessage("DocNo Does not exists!!");
		    	builder.setCancelable(true);
		    	builder.setNegativeButton("OK",
		    	  new DialogInterface.OnClickListener() {
		    	      public void onClick(DialogInterface dialog, int id) {
		    	        dialog.cancel();
		    	      }
		    	  });
		    	AlertDialog alert = builder.create();
				alert.show();
			}			
	    }	
	    else if (message.equals("NOT_AUTH"))
	    {
	    	cursor = hma_db.rawQuery("SELECT time_load, time_to_show FROM compoff_pending_time;", null);
			if (cursor.getCount() < 1)
			{
				txt_kv_notf.setText("No data found!!");
			}
			else
			{
				cursor.moveToFirst();
				String timeToShow = cursor.getString(cursor.getColumnIndex("time_to_show")).trim().toUpperCase();
				txt_kv_notf.setText("Data synced at " + timeToShow);
			}
			cursor.close();
			bind_screen_after();
			
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	builder.setMessage("You are Not Authorised!!");
		    	builder.setCancelable(true);
		    	builder.setNegativeButton("OK",
		    	  new DialogInterface.OnClickListener() {
		    	      public void onClick(DialogInterface dialog, int id) {
		    	        dialog.cancel();
		    	      }
		    	  });
		    	AlertDialog alert = builder.create();
				alert.show();
			}			
	    }	    
	    else if (message.equals("OK"))
		{
	    	// OK comes from enter3 after a successful download; the list is shown without a
	    	// filter.
	    	cursor = hma_db.rawQuery("SELECT time_load, time_to_show FROM compoff_pending_time;", null);
			if (cursor.getCount() < 1)
			{
				txt_kv_notf.setText("No data found!!");
			}
			else
			{
				cursor.moveToFirst();
				String timeToShow = cursor.getString(cursor.getColumnIndex("time_to_show")).trim().toUpperCase();
				txt_kv_notf.setText("Data synced at " + timeToShow);
			}
			cursor.close();
			
			bind_screen();
			
		}
	    else if (message.equals("ERR"))
		{
	    	// ERR is the value start_move puts in msg, so any failed download that did not set
	    	// NO_DATA (offline, exception, no START flag) lands here.
	    	cursor = hma_db.rawQuery("SELECT time_load, time_to_show FROM compoff_pending_time;", null);
			if (cursor.getCount() < 1)
			{
				txt_kv_notf.setText("No data found!!");
			}
			else
			{
				cursor.moveToFirst();
				String timeToShow = cursor.getString(cursor.getColumnIndex("time_to_show")).trim().toUpperCase();
				txt_kv_notf.setText("Data synced at " + timeToShow);
			}
			cursor.close();
				
			bind_screen();
			

			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	builder.setMessage("Failed to download CompOff. \nPlease check connection and try again.");
		    	builder.setCancelable(true);
		    	builder.setNegativeButton("OK",
		    	  new DialogInterface.OnClickListener() {
		    	      public void onClick(DialogInterface dialog, int id) {
		    	        dialog.cancel();
		    	      }
		    	  });
		    	AlertDialog alert = builder.create();
				alert.show();
			}
		}
		// Positions match lno_arr because filterScreen fills the adapter data and lno_arr in the
		// same loop.
		lv_kv_main.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
		  @Override
		  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		  {
			  go_lv_dtl(position);
		  }
		});
		
	    edt_searchText.addTextChangedListener(new TextWatcher()
	    {
	        public void afterTextChanged(Editable s)
	        {   
	        	
	        	// Apostrophes are removed before the text is bound as a query argument; for
	        	// example "d'souza" becomes "dsouza".
	        	searchText = edt_searchText.getText().toString().trim().replace("'", "");
				// Clearing the box runs no query, so the list keeps the result of the last
				// non-empty search.
				if (!searchText.equalsIgnoreCase(""))
				{
					// The three columns are joined before matching, so a search can span their
					// boundary: emp_id "E1" and emp_name "2X" give "E12X…", which matches "12".
					filterScreen("SELECT desg , emp_name , emp_id , leave_no , requested_on , leave_reason , leave_status , " +
									"frwd_to , frwd_on , apprd_01_by , apprd_01_on , apprd_01_comments , status_show , " +
									"requested_on_show , red , blue , green , WORKED_ON , COMPOFF_ON " +
				        			"FROM compoff_pending " +
				        			"where frwd_to = ? and leave_status in ('R','H','F') " +
				        			"and emp_id || emp_name || desg LIKE '%' || ? || '%'  order by requested_on desc",
				        			new String[] { sel_usrname, searchText });
				}
	        }

	        public void beforeTextChanged(CharSequence s, int start, int count, int after)
	        {
	        }

	        public void onTextChanged(CharSequence s, int start, int before, int count)
	        {
	        }
	    });
		
		// Keeps the soft keyboard closed when the screen opens, even though the search box is
		// present.
		this.getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onBackPressed()
	{
        // Back opens HMA_C2_Activity and finishes this screen instead of returning to the previous
        // activity.
        go_home();
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hma__h_, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.action_h_refresh:
				{
					// Refresh reuses the same download path, so it also ends by relaunching this
					// activity.
					download();
				}
				break;
			case android.R.id.home:
				onBackPressed();
				break;
		}

		return true;
	}
	
	public void go_lv_dtl(int rowID)
	{
		// rowID is valid only against the lno_arr built by the most recent filterScreen call.
		final String sLno = lno_arr.get(rowID);
			
		String searchText = "";
		if (edt_searchText.getText().toString().trim().length() > 0)
		{
			searchText = edt_searchText.getText().toString().trim();
		}
		
		sel_leave_no = sLno;
		// sel_filter_text keeps at most one row: it is cleared and refilled on each click, and
		// bind_screen_after reads it after the relaunch to restore the search box and filter.
		hma_db.execSQL("DELETE FROM sel_filter_text");
		hma_db.execSQL("INSERT INTO sel_filter_text VALUES (?);", new Object[] { searchText });
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			LayoutInflater inflater = getLayoutInflater();

	        View dialogView = inflater.inflate(R.layout.custom_dialog, null);
	        builder.setView(dialogView);
	        
	        // The comment box comes from the custom layout and is read when a button is pressed,
	        // not when the dialog opens.
	        final EditText edt_dialog_comment = (EditText) dialogView.findViewById(R.id.edt_dialog_comment);
	        
	    	builder.setMessage("Take Decision on DocNo: " + sLno);
	    	builder.setCancelable(true);
	    	// Each button stores its decision code and the comment with apostrophes removed in the
	    	// static fields, then starts approveLeave, which reads them on a worker thread.
	    	builder.setNegativeButton("Reject",
	    	  new DialogInterface.OnClickListener() {
	    	      public void onClick(DialogInterface dialog, int id) {
	    	        par_stat = "D";
	    	        
	    	        sel_comment = edt_dialog_comment.getText().toString().trim().replace("'", "");
	    	        approveLeave();
	    	        dialog.cancel();	
	    	      }
	    	  });
	    	builder.setNeutralButton("Hold",
	  		  new DialogInterface.OnClickListener() {
	  		      public void onClick(DialogInterface dialog, int id) {
	  		        par_stat = "H";

	  		        sel_comment = edt_dialog_comment.getText().toString().trim().replace("'", "");
	  	  	        approveLeave();
	  		        dialog.cancel();	
	  		      }
	  		  });
	    	builder.setPositiveButton("Approve",
			  new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int id) {
			        par_stat = "A";
			        
			        sel_comment = edt_dialog_comment.getText().toString().trim().replace("'", "");
			        approveLeave();
			        dialog.cancel();	
			      }
			  });
	    	AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	/**
	 * Checks only that an active network is connected or connecting; it does not check that the
	 * remote database can be reached. The AsyncTasks call it on their worker threads.
	 */
	public boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager)
		getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting())
		{
			return true;
		}
		return false;
	}
	
	public void err()
	{
		Intent i = new Intent(this, HMA_A_Activity.class);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();	
	}
	
	public void go_home()
	{
		Intent i = new Intent(this, HMA_C2_Activity.class);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
	}
	
	protected void start_move() 
	{
		// The same private database file is reopened by each new instance, and the static handle
		// is replaced each time.
		hma_db = openOrCreateDatabase("HMA_1_0", Context.MODE_PRIVATE, null);
		
		lno_arr = new ArrayList<String>();
		lv_kv_main = (ListView) findViewById(R.id.lv_kv_main);
		edt_searchText = (EditText) findViewById(R.id.edt_kv_searchText);
		edt_searchText.setText("");
		txt_kv_notf = (TextView) findViewById(R.id.txt_kv_notf);
		
		sel_usrcd = "";
		sel_usrname = "";
		sel_leave_no = "";
		sel_comment = "";
		// Resetting msg here gives every new instance the ERR default, so a failure that sets no
		// specific code is reported as a download error.
		msg = "ERR";
		
		// chk_auth must run after the view fields are assigned, because it may finish the activity
		// before onCreate continues.
		chk_auth();
	}
	
	public void chk_auth()
	{
		Cursor cursor;
		
		// At least one verf_dtl row with stat_verf 'OK' is required; without one the user is sent
		// to HMA_A_Activity and this activity finishes.
		cursor = hma_db.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);
		if (cursor.getCount() == 0)
		{
			Intent i = new Intent(this, HMA_A_Activity.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			finish();
			return;
		}
		cursor.close();
		
		// Only the first usr_fdtl row is used; with no rows both user fields stay empty from
		// start_move, so the list queries look for frwd_to equal to the empty string.
		cursor = hma_db.rawQuery("select * from usr_fdtl;", null);
		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			String sUserID = cursor.getString(cursor.getColumnIndex("usrcd")).trim().toUpperCase();
			String sUsername = cursor.getString(cursor.getColumnIndex("usrname")).trim();
			
			sel_usrcd = sUserID;
			sel_usrname = sUsername;
		}
        cursor.close();
        
	}
	
	/**
	 * Passes null selection arguments, so it suits only queries without ? placeholders.
	 */
	public void filterScreen(String queryStr)
	{
		filterScreen(queryStr, null);
	}
	
	/**
	 * Runs the query, rebuilds lno_arr and the row maps, and installs a new adapter; the first 11
	 * of each row's columns are trimmed and stored under short map keys.
	 */
	private void filterScreen(String queryStr, String[] queryArgs)
	{
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		Map<String, String> map;
		Cursor cSel;
		int ncSel;
		
		String sEmpID; 
		String sDesg;
		String sLname;
		String sLno;
		String sLdate;
		String rstat;
		String bstat;
		String gstat;
		String act_date_to_show;
		String compoff_on;
		
		// lno_arr is replaced before the query so stale numbers never line up with the new rows.
		lno_arr = new ArrayList<String>();
		cSel = hma_db.rawQuery(queryStr, queryArgs);
		ncSel = cSel.getCount();
		if (ncSel > 0)
		{
			cSel.moveToFirst();
			for (int lp = 0; lp < ncSel; lp++)
			{
				sEmpID = cSel.getString(cSel.getColumnIndex("emp_id")).trim(); 
				sDesg = cSel.getString(cSel.getColumnIndex("desg")).trim();
				sLname = cSel.getString(cSel.getColumnIndex("emp_name")).trim();
				sLno = cSel.getString(cSel.getColumnIndex("leave_no")).trim();
				sLdate = cSel.getString(cSel.getColumnIndex("requested_on_show")).trim();
				rstat = cSel.getString(cSel.getColumnIndex("red")).trim();
				bstat = cSel.getString(cSel.getColumnIndex("blue")).trim();
				gstat = cSel.getString(cSel.getColumnIndex("green")).trim();
				act_date_to_show = cSel.getString(cSel.getColumnIndex("WORKED_ON")).trim();
				compoff_on = cSel.getString(cSel.getColumnIndex("COMPOFF_ON")).trim();
				
				String sDesc = cSel.getString(cSel.getColumnIndex("leave_reason")).trim();

				map = new HashMap<String, String>();
				map.put("A3", sEmpID);
				map.put("A1", sLname);
				map.put("A2", sDesg);
				map.put("A", sLno);
				map.put("B", sLdate);
				map.put("C", act_date_to_show);
				map.put("D", sDesc);
				map.put("E", compoff_on);
				map.put("F1", rstat);
				map.put("F2", bstat);
				map.put("F3", gstat);
				data.add(map);
				
				lno_arr.add(sLno);
				cSel.moveToNext();
			}
		}
	    cSel.close();
	    // from and to pair by index: key A (leave_no) fills txt_no, B fills txt_date, F1 to F3
	    // fill the three status views, and so on.
	    String[] from = { "A3", "A1", "A2", "A", "B", "C", "D", "E", "F1", "F2", "F3" };
		int[] to = { R.id.txt_empid, R.id.txt_empname, R.id.txt_desg, R.id.txt_no, 
					R.id.txt_date, R.id.txt_workedon, R.id.txt_reason, R.id.txt_compoff_on,
					R.id.txt_status_red, R.id.txt_status_blue, R.id.txt_status_green, };
	    AD = new CustomAdapter(this, data, R.layout.compoff_list, from, to);
	    
	    lv_kv_main.setAdapter(AD);
	}
	
	/**
	 * Unfiltered list: rows forwarded to the current user name with status R, H or F, newest
	 * requested_on first.
	 */
	public void bind_screen()
	{
		filterScreen("SELECT desg , emp_name , emp_id , leave_no , requested_on , leave_reason , leave_status , " +
						"frwd_to , frwd_on , apprd_01_by , apprd_01_on , apprd_01_comments , status_show , " +
						"requested_on_show , red , blue , green , WORKED_ON , COMPOFF_ON " +
	        			"FROM compoff_pending " +
	        			"where frwd_to = ? and leave_status in ('R','H','F')  order by requested_on desc",
	        			new String[] { sel_usrname });
	}
	
	/**
	 * Rebuilds the list with the search saved in sel_filter_text, when a row exists there, and
	 * puts that text back into the search box.
	 */
	public void bind_screen_after()
	{
		String searchText = "";
		String filterClause = "";
		String[] queryArgs = new String[] { sel_usrname };
		Cursor cursor = hma_db.rawQuery("select * from sel_filter_text;", null);
		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			searchText = cursor.getString(cursor.getColumnIndex("filter_text")).trim();
			edt_searchText.setText(searchText);
			// The clause adds a second placeholder, so the search text follows the user name in
			// queryArgs. A saved empty search gives LIKE '%%', which matches every row whose three
			// columns are non-null.
			filterClause = " and emp_id || emp_name || desg LIKE '%' || ? || '%' ";
			queryArgs = new String[] { sel_usrname, searchText.replace("'", "") };
		}
		cursor.close();
		
		filterScreen("SELECT desg , emp_name , emp_id , leave_no , requested_on , leave_reason , leave_status , " +
						"frwd_to , frwd_on , apprd_01_by , apprd_01_on , apprd_01_comments , status_show , " +
						"requested_on_show , red , blue , green , WORKED_ON , COMPOFF_ON " +
	        			"FROM compoff_pending " +
	        			"where frwd_to = ? and leave_status in ('R','H','F') " + 
	        			filterClause + " order by requested_on desc", queryArgs);
	}
	
	/**
	 * Shows a spinner that cannot be cancelled, then starts a plain thread that launches the
	 * download task and later waits on loading_completed.
	 */
	public void download()
	{
		progressBar = new ProgressDialog(HMA_KV_Activity.this,-3);
		progressBar.setCancelable(false);
		progressBar.setMessage("Please Wait!! \nLoading Details!!");
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.show();

		// Reset so the watcher does not read the 100 left by an earlier job.
		loading_completed = 0;
		progressBarStatus = 0;

		new Thread(new Runnable()
		{
			public void run()
			{
				showProgress(true);
				// Trace: the flag starts at 0, so after the first 4-second sleep the check against
				// 50 breaks the loop; the spinner is then dismissed here only if the task had
				// already set 100 by that time.
				while (loading_completed != 100)
				{
					try
					{
						Thread.sleep(4000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					if (loading_completed != 50)
					{
						break;
					}
				}
				if (loading_completed == 100)
				{
					try
					{
						Thread.sleep(4000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					progressBar.dismiss();
				}
				if (loading_completed == 50)
				{
					try
					{
						Thread.sleep(4000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					progressBar.dismiss();
				}
			}
		}).start();

	}
	
	/**
	 * Starts the background download of pending comp-off requests.
	 */
	public void showProgress(final boolean show)
	{
		// A new task is built on each call because an AsyncTask instance can be executed only
		// once.
		mAuthTask = new view_others_leave();
		mAuthTask.execute((Void) null);
	}
	
	public class view_others_leave extends AsyncTask<Void, Void, Boolean> 
	{	
		Connection CONN;
		boolean doit = false;
		
		@Override
		protected Boolean doInBackground(Void... params) 
		{
			try 
			{
				// Short delay before contacting the server.
				Thread.sleep(4000);
			} 
			catch (InterruptedException e) 
			{
				return false;
			}
			
			// When offline the task returns false and leaves msg as ERR, so enter4 relaunches with
			// the download-error message.
			if (isOnline())
			{
				try
				{
					return spin_details();
				}
				catch (Exception e)
				{
					doit = true;
					return false;
				}
			}
			else
			{
				doit = true;
				return false;
			}
		}
		
		protected Boolean spin_details()
		{
			String query = "{CALL HMAPP_SP_COMPOFF_VIEW_A_0(?)}";
			return QuerySQL1(query);
		}
		
		public boolean QuerySQL1(String querySQL)
		{
			String par_usr = sel_usrcd;
						
			// Both staging tables are emptied first so rows left from an earlier failed run cannot
			// be copied into the live tables.
			hma_db.execSQL("DELETE FROM t_compoff_pending;");
			hma_db.execSQL("DELETE FROM t_compoff_pending_time;");
			
			try
			{
			CallableStatement st = BasicFunction.Conn8().prepareCall(querySQL);
			st.setString(1, par_usr);	
			st.execute();	
			
			// Look for the START flag: Y means data follows, N means nothing pending
			boolean start_check = false;
		      ResultSet rs = st.getResultSet();
			  
			  // Walks the procedure's results until a row with START Y or N is found; sets without
			  // such a row are skipped.
			  while(!start_check) 
		      {
		    	  try
		    	  {
		    		  if (rs != null)
		    		  {
		    	          while (rs.next())
		    	          {
		    	        	  String start = rs.getString("START").trim();
		    	        	  try
		    	        	  {
			    	        	  if (start.equals("Y"))
			    	        	  {
			    	        		  start_check = true;
			    	        		  break;
			    	        	  }
			    	        	  else if (start.equals("N"))
			    	        	  {
			    	        		  // START N means nothing is pending: the live table is
			    	        		  // emptied and false makes enter4 relaunch with NO_DATA.
			    	        		  msg = "NO_DATA";
			    	        		  hma_db.execSQL("DELETE FROM compoff_pending;");
			    	        		  start_check = true;
			    	        		  rs.close();	
						    	      st.close();
						    	      return false;
			    	        	  }
		    	        	  }
		    	        	  catch (Exception e)
		    	        	  {
		    	        		  rs.close();	
					    	      st.close();
					    	      return false;
		    	        	  }
		    	          }
		    	          // A set used up without Y or N: move on to the next one.
		    	          if (!start_check)
		    	          {
		    	          	// A result set that ran out without a flag is dropped so the next pass
		    	          	// asks the statement for the following result.
		    	          	rs = null;
		    	          }
		    	          continue;
		    		  }
		    		  
		    		  // In JDBC, getMoreResults false together with update count -1 means no
		    		  // results are left, so no START flag was found.
		    		  if (!st.getMoreResults() && st.getUpdateCount() == -1)
		    		  {
		    		  	st.close();
		    		  	return false;
		    		  }
		    	      rs = st.getResultSet();
		    	  }
		    	  catch (Exception e)
		    	  {
		    		  try
		    		  {
		    			  if (rs != null) rs.close();	
				    	  st.close();
		    		  }
		    		  catch (Exception ef)
		    		  {
		    			  return false;
		    		  }
		    		  return false;
		    	  }
		      }
					
			if (start_check == false)
			{
				try
				{
					rs.close();	
			    	st.close();
			    	return false;	
				}
				catch (Exception e)
				{
					return false;
				}
			}
						
			// Pending comp-off rows go into the staging table first
			st.getMoreResults();
		    rs = st.getResultSet();
		    int n = 0;
		      
		    if (rs != null) 
		    {
		        String sSnd;
		        while (rs.next())
		        {
		        	try
			        {
		        		String desg = rs.getString("desg");
		        		String emp_name = rs.getString("emp_name");
		        		String emp_id = rs.getString("emp_id");
		        		String leave_no = rs.getString("leave_no");
		        		String requested_on = rs.getString("requested_on");
		        		String leave_reason = rs.getString("leave_reason");
		        		String leave_status = rs.getString("leave_status");
		        		String frwd_to = rs.getString("frwd_to");
		        		String frwd_on = rs.getString("frwd_on");
		        		String apprd_01_by = rs.getString("apprd_01_by");
		        		String apprd_01_on = rs.getString("apprd_01_on");
		        		String apprd_01_comments = rs.getString("apprd_01_comments");
		        		String status_show = rs.getString("status_show");
		        		String requested_on_show = rs.getString("requested_on_show");
		        		String red = rs.getString("red");
		        		String blue = rs.getString("blue");
		        		String green = rs.getString("green");		        		
		        		String WORKED_ON = rs.getString("WORKED_ON");
		        		String COMPOFF_ON = rs.getString("COMPOFF_ON");
		        		
		        		// Null columns become empty strings and apostrophes are stripped, so every
		        		// stored value is non-null.
		        		if (desg == null) 				desg = "";
		        		if (emp_name == null) 			emp_name = "";
		        		if (emp_id == null) 			emp_id = "";
		        		if (leave_no == null) 			leave_no = "";
		        		if (requested_on == null) 		requested_on = "";
		        		if (leave_reason == null) 		leave_reason = "";
		        		if (leave_status == null) 	    leave_status  = "";
		        		if (frwd_to == null) 			frwd_to = "";
		        		if (frwd_on == null) 			frwd_on = "";
		        		if (apprd_01_by == null) 		apprd_01_by = "";
		        		if (apprd_01_on == null) 		apprd_01_on = "";
		        		if (apprd_01_comments == null) 	apprd_01_comments = "";        		
		        		if (status_show == null) 	    status_show = "";
		        		if (requested_on_show == null) 	requested_on_show = "";
		        		if (red == null) 				red = "";
		        		if (blue == null) 				blue = "";
		        		if (green == null) 				green = "";
		        		if (WORKED_ON == null) 			WORKED_ON = "";
		        		if (COMPOFF_ON == null) 		COMPOFF_ON = "";
		        			
		        		desg = desg.replace("'", "");
		        		emp_name = emp_name.replace("'", "");
		        		emp_id = emp_id.replace("'", "");
		        		leave_no = leave_no.replace("'", "");
		        		requested_on = requested_on.replace("'", "");
		        		leave_reason = leave_reason.replace("'", "");
		        		leave_status = leave_status.replace("'", "");
		        		frwd_to = frwd_to.replace("'", "");
		        		frwd_on = frwd_on.replace("'", "");
		        		apprd_01_by = apprd_01_by.replace("'", "");
		        		apprd_01_on = apprd_01_on.replace("'", "");
		        		apprd_01_comments = apprd_01_comments.replace("'", "");
		        		status_show = status_show.replace("'", "");
		        		requested_on_show = requested_on_show.replace("'", "");
		        		red = red.replace("'", "");
		        		blue = blue.replace("'", "");
		        		green = green.replace("'", "");		        		
		        		WORKED_ON = WORKED_ON.replace("'", "");
		        		COMPOFF_ON = COMPOFF_ON.replace("'", "");
		        		
	        			// The 19 placeholders match the 19 values below in the column order of
	        			// t_compoff_pending.
	        			sSnd = "INSERT INTO t_compoff_pending VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
		        		
                        // n counts rows from both the pending set and the time set.
                        n++;
                        hma_db.execSQL(sSnd, new Object[] { desg, emp_name, emp_id, leave_no,
								requested_on, leave_reason, leave_status,
								frwd_to, frwd_on, apprd_01_by, apprd_01_on, apprd_01_comments,
								status_show, requested_on_show, red, blue, green, WORKED_ON, COMPOFF_ON });
			        }
			        catch (Exception e)
					{
			        	try
						{
							rs.close();	
					    	st.close();
					    	return false;	
						}
						catch (Exception ef)
						{
							return false;
						}
					}
		        }
		    }
		    
			// Sync time of the server data
			st.getMoreResults();
		    rs = st.getResultSet();
		    
		    if(rs != null) 
		    {
		        String sSnd;
		        String time_show;
		        String time_load;
		        
		        while (rs.next())
		        {
		    	  time_load = rs.getString("TIME_LOAD");
		    	  time_show = rs.getString("TIME_TO_SHOW");
		    	  
		    	  if (time_load == null)			time_load = "";
		    	  if (time_show == null)			time_show = "";
		    	  
		    	  time_load = time_load.trim();
		    	  time_show = time_show.trim();
		    	  
                  n++;
        		  sSnd = "INSERT INTO t_compoff_pending_time values (?,?);";
                  hma_db.execSQL(sSnd, new Object[] { time_load, time_show });
		  		  
		        }
		    }
			
			// Replace the local tables with the freshly staged data
			if (n > 0)
			{
				hma_db.execSQL("DELETE FROM compoff_pending");
				hma_db.execSQL("INSERT INTO compoff_pending (desg , emp_name , emp_id , leave_no , requested_on , leave_reason , leave_status , " +
									"frwd_to , frwd_on , apprd_01_by , apprd_01_on , apprd_01_comments , status_show , " +
									"requested_on_show , red , blue , green , WORKED_ON , COMPOFF_ON " +
									") " +
		    					"SELECT desg , emp_name , emp_id , leave_no , requested_on , leave_reason , leave_status , " +
		    							"frwd_to , frwd_on , apprd_01_by , apprd_01_on , apprd_01_comments , status_show , " +
		    							"requested_on_show , red , blue , green , WORKED_ON , COMPOFF_ON " +
		    					"FROM t_compoff_pending");
				
				hma_db.execSQL("DELETE FROM t_compoff_pending");
		    
				hma_db.execSQL("DELETE FROM compoff_pending_time");
				hma_db.execSQL("INSERT INTO compoff_pending_time (time_load, time_to_show)" +
		                 "SELECT time_load, time_to_show " +
		                 "FROM t_compoff_pending_time");
				
				hma_db.execSQL("DELETE FROM t_compoff_pending_time");
		    
			}
			
		      rs.close();
		      st.close();
		      // OK is set only after the staged data is in place.
		      msg = "OK";
		      return true;
			}
			catch (Exception e3)
			{
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(final Boolean success) 
		{
			mAuthTask = null;
			if (success) 
			{
                enter3();
			} 
			else 
			{
				enter4();
			}
		}

		@Override
		protected void onCancelled() 
		{
			enter4();
		}
	}

	/**
	 * Ends a successful download by starting a fresh instance with OK and finishing this one.
	 */
	public void enter3()
	{
		loading_completed = 100;
		progressBar.dismiss();
		Intent i = new Intent(this, HMA_KV_Activity.class);
		i.putExtra(extra_message_HMA_KV_01, "OK");
		startActivity(i);
		finish();
	}
	
	/**
	 * Ends a failed or cancelled download by relaunching with msg, which is NO_DATA or ERR at this
	 * point.
	 */
	public void enter4()
	{
		loading_completed = 100;
		progressBar.dismiss();
		Intent i = new Intent(this, HMA_KV_Activity.class);
		i.putExtra(extra_message_HMA_KV_01, msg);
		startActivity(i);
		finish();
	}
	
	/**
	 * Same spinner and watcher pattern as download, but the thread starts the approve task.
	 */
	public void approveLeave()
	{
		progressBar = new ProgressDialog(HMA_KV_Activity.this,-3);
		progressBar.setCancelable(false);
		progressBar.setMessage("Please Wait... \nSaving your decision!!");
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.show();

		loading_completed = 0;
		progressBarStatus = 0;

		new Thread(new Runnable()
		{
			public void run()
			{
				showProgressAl(true);
				while (loading_completed != 100)
				{
					try
					{
						Thread.sleep(4000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					if (loading_completed != 50)
					{
						break;
					}
				}
				if (loading_completed == 100)
				{
					try
					{
						Thread.sleep(4000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					progressBar.dismiss();
				}
				if (loading_completed == 50)
				{
					try
					{
						Thread.sleep(4000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					progressBar.dismiss();
				}
			}
		}).start();
	}
	
	public void showProgressAl(final boolean show)
	{
		mAuthTaskAl = new approve();
		mAuthTaskAl.execute((Void) null);
	}
	
	/**
	 * Relaunches with DONE, which makes the next instance confirm the decision and start a
	 * refresh.
	 */
	public void entercLSucess()
	{
		loading_completed = 100;
		progressBar.dismiss();
		Intent i = new Intent(this, HMA_KV_Activity.class);
		i.putExtra(extra_message_HMA_KV_01, "DONE");
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
	}
	
	/**
	 * Saves the selected decision through a stored procedure, then calls the web page that takes
	 * the document type and number.
	 */
	public class approve extends AsyncTask<Void, Void, Boolean> 
	{
		Connection CONN;
		boolean doit = false;
		
	  @Override
	  protected Boolean doInBackground(Void... params)
	  {
		try
		{
		    // Short delay before contacting the server.
		    	Thread.sleep(4000);
		}
		catch (InterruptedException e)
		{
			return false;
		}

		// The web call is made only when Query returns true, that is, when the procedure reported
		// START Y.
		if (isOnline())
	    {
			try
			{
				if(queryCall())
				{
					return urlCall();
				}
			}
			catch (Exception e)
			{
				doit = true;
				return true;
			}
		    return false;
	    }
	    else
	    {
	    	doit = true;
	    	return false;
	    }
	  }

	  protected Boolean queryCall()
	  {
		    String query = "{CALL HMAPP_SP_LEAVE_COMPOFF_D_00(?,?,?,?)}";
		    return Query(query);
	 }

	 public boolean Query(String querySQL)
	 {
		   // The static fields are read once here, so later taps cannot change the values sent.
		   String p_userc = sel_usrcd;
		   String p_leave_no = sel_leave_no;
		   String p_stat = par_stat;
		   String p_leave_remarks = sel_comment;
		 
		   ResultSet rs;
		   CallableStatement st;
		   try
		   {
		      st = BasicFunction.Conn8().prepareCall(querySQL);
		      // Argument order for the procedure: user code, document number, remarks, then
		      // decision code.
		      st.setString(1, p_userc);
		      st.setString(2, p_leave_no);
		      st.setString(3, p_leave_remarks);
		      st.setString(4, p_stat);
		      st.execute();
		   
		      // First result set: authorisation check for every row
		      rs = st.getResultSet();
		      try
		      {
		    	  if (rs != null)
		    	  {
		              // Every row of the first set must carry CMM "OK"; the first other value sets
		              // NOT_AUTH and stops the save.
		              while (rs.next())
		              {
		            	  String cmm = rs.getString("CMM").trim();
		            	  rs.getString("REM").trim();
		            	  try
		            	  {
		                      if(cmm.equals("OK"))
		                      {
		                    		 
		                      }
		                      else
		                      {
		                    	  msg = "NOT_AUTH";
		                    	  rs.close();
			     			      st.close();
			     			      return false;
		                      }
		            	  }
		            	  catch (Exception e)
		            	  {
		            		  rs.close();
		     			      st.close();
		     			      return false;
		            	  }
		              }
		    	  }
		      }
		      catch (Exception e)
		      {
		    	  rs.close();
			      st.close();
			      return false;
		      }
		  
		    	// Moves past the authorisation set to where the START flag is expected.
		    	st.getMoreResults();
		    	rs = st.getResultSet();
		    	
			    // Look for the START flag: Y means the decision was saved, N means unknown DocNo
			    try
			    {
			    	// START must come in the next result set: Y means the decision was stored, N means
			    	// the document number is unknown, and a set without either fails.
			    	while (true)
			    	{
			    		if (rs != null) 
			    		{
			    			while(rs.next()) 
			    			{
			    				String start;
			    				start = rs.getString("START").trim();
			    				try
			    				{
			    					if (start.equals("Y"))
			    					{
			    						return true;
			    					}
			    					else if (start.equals("N"))
			    					{
			    						msg = "WRONG_NO";
			    						rs.close();
			    						st.close();
			    						return false;
			    					}
			    				}
			    				catch (Exception e)
			    				{
			    					rs.close();
			    					st.close();
			    					return false;
			    				}
			    			}
			    			// A set that ran out without Y or N ends the save as a failure with
			    			// msg unchanged.
			    			rs.close();
			    			st.close();
			    			return false;
			    		}

			    		// A null result means the current result is an update count, so the loop
			    		// advances until a result set appears or none are left.
			    		if (!st.getMoreResults() && st.getUpdateCount() == -1)
			    		{
			    			st.close();
			    			return false;
			    		}
			    		rs = st.getResultSet();
			    	}
		    	}
			    catch (Exception e1)
			    {
			    	rs.close();
					st.close();
			    }
		    }
		    catch (Exception e2)
		    {
		    	return false;
		    }
		    
		    // Reached when an exception inside the START loop was caught and the statement closed.
		    return false;
	 }
	  
	  	protected Boolean urlCall()
	    {
		  	String paramString = "COMPOFF";
		  	
			try
			{
				// Both values are URL-encoded; for example a document number "CO/12" is sent as
				// "CO%2F12".
				String encodedString = URLEncoder.encode(paramString, "UTF-8");
				String url = "http://hr.portal.example/HuManAppMailApprove.aspx?type=" + encodedString + 
						"&leave_no=" + URLEncoder.encode(sel_leave_no, "UTF-8");
				return urlEmailCall(url);
			}
			catch (UnsupportedEncodingException ex)
			{
			}
	        return true;
	    }
	    
	    /**
	     * Returns false only when the URL cannot be parsed; any response code, and an I/O failure,
	     * return true.
	     */
	    public Boolean urlEmailCall(String url)
	    {
	        URL u = null;
	        try 
	        {
	            u = new URL(url);
	        }
	        catch (MalformedURLException e)
	        {
	        	return false;
	        }

	        HttpURLConnection c = null;
	        try 
	        {
	            c = (HttpURLConnection) u.openConnection();

	            c.setDoOutput(true);
	            c.setUseCaches(false);
	            c.setRequestMethod("POST");
	            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;" +
	                    "charset=UTF-8");
	            
	            // Opening and closing the output stream sends a POST with an empty body; the
	            // parameters travel only in the query string.
	            OutputStream os = c.getOutputStream();
	            os.close();

	            int responseCode = c.getResponseCode();
	            if (responseCode == HttpURLConnection.HTTP_OK) 
	            {
	                return true;
	            } 
	            else
	            {
	                return true;
	            }
	        } 
	        catch (IOException e)
	        {
	            return true; 
	        } 
	        finally
	        {
	            // The connection is released on every path, including the early returns inside the
	            // try.
	            if (c != null) 
	            {
	                c.disconnect();
	            }
	        }
	    }
	  
		@Override
		protected void onPostExecute(final Boolean success) 
		{
			mAuthTaskAl = null;
			if (success) 
			{
				entercLSucess();
			} 
			else 
			{
				entercLFailure();
			}
		}
	
		@Override
		protected void onCancelled() 
		{
			entercLFailure();
		}
	}
	
	/**
	 * Relaunches only for WRONG_NO or NOT_AUTH; for any other msg it just dismisses the spinner
	 * and leaves this screen and its list as they are.
	 */
	public void entercLFailure()
	{
		loading_completed = 100;
		progressBar.dismiss();
		if (msg.equalsIgnoreCase("WRONG_NO"))																		// NOT FOUND
		{
			Intent i = new Intent(this, HMA_KV_Activity.class);
			i.putExtra(extra_message_HMA_KV_01, msg);
			startActivity(i);
			finish();
		}
		else if (msg.equalsIgnoreCase("NOT_AUTH"))																	// NOT AUTHORISED
		{
			Intent i = new Intent(this, HMA_KV_Activity.class);
			i.putExtra(extra_message_HMA_KV_01, msg);
			startActivity(i);
			finish();
		}
	}
	
	/**
	 * Adds nothing to SimpleAdapter; it passes the rows, layout and key-to-view mapping straight
	 * through.
	 */
	public class CustomAdapter extends SimpleAdapter
	{
	        public CustomAdapter(Context context, List<? extends Map<String, ?>> result, int resource, String[] from, int[] to)
	        {
	                super(context, result, resource, from, to);
	        }        
	}
}
