/*
 * Shows the comp-off requests forwarded to the signed-in user from a local SQLite cache, refreshes
 * that cache from a remote stored procedure, and sends the user's approve, hold or reject decision
 * back. onCreate first checks the local verification and user tables, then reads a status code
 * from the launching intent and picks what to bind and which alert to show. Both background jobs,
 * the refresh and the decision save, run as AsyncTasks behind a non-cancellable spinner. When a
 * job ends, the activity restarts itself with a new status code. State shared across restarts
 * lives in static fields and in the sel_filter_text table.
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

/**
 * Every outcome is reported by starting a fresh copy of this activity and finishing the current
 * one. The result travels as the extra_message_HMA_KV1_01 code ("OK", "ERR", "NO_DATA", "DONE",
 * "WRONG_NO" or "NOT_AUTH"), and onCreate turns that code back into the right list binding and
 * alert.
 */
@SuppressWarnings("unused")
public class HMA_KV1_Activity extends Activity {

	/**
	 * Static, so the restarted copy and the background tasks share one handle; start_move reopens
	 * it on every onCreate.
	 */
	static SQLiteDatabase hma_db;
	/**
	 * sel_usrcd and sel_usrname come from usr_fdtl in chk_auth. sel_leave_no and sel_comment hold
	 * the row being decided. msg is the outcome code the tasks set for enter4 and entercLFailure.
	 * start_move resets all of them, with msg defaulting to "ERR".
	 */
	static String sel_usrcd , sel_usrname , sel_leave_no , sel_comment , msg;
	/**
	 * Runs parallel to the list rows: filterScreen appends each leave_no in row order, so a
	 * clicked position maps straight to its document number.
	 */
	ArrayList<String> lno_arr = null;
	CustomAdapter AD;
	ProgressDialog progressBar;
	private int progressBarStatus = 0;
	/**
	 * Set to 0 when a spinner opens and to 100 by the finish callbacks; the polling threads in
	 * download and approveLeave read it to decide whether to dismiss the dialog.
	 */
	private static int loading_completed;
	/**
	 * Decision code passed to the stored procedure: "A" for Approve, "H" for Hold, "D" for Reject,
	 * set by the dialog buttons in go_lv_dtl.
	 */
	String par_stat;
	private view_others_leave mAuthTask = null;
	private approve mAuthTaskAl = null;
	
	EditText edt_searchText;
	String searchText;
	ListView lv_kv1_main;
	TextView txt_kv1_notf;
	/**
	 * Intent extra key carrying the status code between restarts of this activity.
	 */
	public static final String extra_message_HMA_KV1_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_KV1_01";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hma_kv1);
		
		// start_move may call err() through chk_auth, which finishes the activity; the isFinishing
		// check stops the rest of onCreate from binding a screen that is already leaving.
		start_move();
		if (isFinishing()) {
			return;
		}
		
		String intent_mess = "";
		String query = "";
		
		Intent intent = getIntent();
		
		intent_mess = intent.getStringExtra(extra_message_HMA_KV1_01);
		
		// A launch from elsewhere carries no extra, so null is treated like "" (first open).
		if(intent_mess == null) {
			intent_mess = "";
		}
		
		// "NO_DATA" arrives after a refresh whose procedure returned START = 'N'; QuerySQL1 has
		// already emptied compoffhrs_pending, so the bound list is empty apart from the alert.
		if(intent_mess.equals("NO_DATA")) {
			query = "SELECT time_load, time_to_show FROM compoffhrs_pending_time;";
			Cursor c1 = hma_db.rawQuery(query, null);
			if(c1.getCount() < 1) {
				txt_kv1_notf.setText("No data found!!");
			}else {
				String sh_time = "";
				c1.moveToFirst();
				sh_time = c1.getString(c1.getColumnIndex("time_to_show")).trim().toUpperCase();
				txt_kv1_notf.setText("Data synced at " + sh_time);
			}
			c1.close();
			bind_screen();
			AlertDialog.Builder builder1 = new AlertDialog.Builder(HMA_KV1_Activity.this);
			builder1.setMessage("No Data.");
            builder1.setCancelable(true);
                    builder1.setNegativeButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
 
            AlertDialog alert11 = builder1.create();
 
            alert11.show();
		}else{
			// First open: with no sync-time row, the cache has never been filled, so a download
			// starts at once; otherwise the cached rows are shown without a network call.
			if(intent_mess.equals("")) {
				query = "SELECT time_load, time_to_show FROM compoffhrs_pending_time;";
				Cursor c1 = hma_db.rawQuery(query, null);
				if(c1.getCount() < 1) {
					txt_kv1_notf.setText("No data found!!");
					download();
				}else {
					String sh_time = "";
					c1.moveToFirst();
					sh_time = c1.getString(c1.getColumnIndex("time_to_show")).trim().toUpperCase();
					txt_kv1_notf.setText("Data synced at " + sh_time);
					bind_screen();
				}
				c1.close();
			}else{
				// "DONE" follows a saved decision. It starts a refresh so the decided row leaves
				// the list, and meanwhile rebinds with the filter text saved by go_lv_dtl so the
				// user sees the same subset.
				if(intent_mess.equals("DONE")) {
					query = "SELECT time_load, time_to_show FROM compoffhrs_pending_time;";
					Cursor c1 = hma_db.rawQuery(query, null);
					if(c1.getCount() < 1) {
						txt_kv1_notf.setText("No data found!!");
					}else {
						String sh_time = "";
						c1.moveToFirst();
						sh_time = c1.getString(c1.getColumnIndex("time_to_show")).trim().toUpperCase();
						txt_kv1_notf.setText("Data synced at " + sh_time);
					}
					c1.close();
					download();
					bind_screen_after();
					AlertDialog.Builder builder1 = new AlertDialog.Builder(HMA_KV1_Activity.this);
					builder1.setMessage("Decision Taken Successfully");
		            builder1.setCancelable(true);
		                    builder1.setNegativeButton(
		                            "OK",
		                            new DialogInterface.OnClickListener() {
		                                public void onClick(DialogInterface dialog, int id) {
		                                    dialog.cancel();
		                                }
		                            });
		 
		            AlertDialog alert11 = builder1.create();
		 
		            alert11.show();
		        }else if(intent_mess.equals("WRONG_NO")) {
					query = "SELECT time_load, time_to_show FROM compoffhrs_pending_time;";
					Cursor c1 = hma_db.rawQuery(query, null);
					if(c1.getCount() < 1) {
						txt_kv1_notf.setText("No data found!!");
					}else {
						String sh_time = "";
						c1.moveToFirst();
						sh_time = c1.getString(c1.getColumnIndex("time_to_show")).trim().toUpperCase();
						txt_kv1_notf.setText("Data synced at " + sh_time);
					}
					c1.close();
					bind_screen_after();
					AlertDialog.Builder builder1 = new AlertDialog.Builder(HMA_KV1_Activity.this);
					builder1.setMessage("DocNo Does not exists!!");
		            builder1.setCancelable(true);
		                    builder1.setNegativeButton(
		                            "OK",
		                            new DialogInterface.OnClickListener() {
		                                public void onClick(DialogInterface dialog, int id) {
		                                    dialog.cancel();
		                                }
		                            });
		 
		            AlertDialog alert11 = builder1.create();
		 
		            alert11.show();
		        }else if(intent_mess.equals("NOT_AUTH")) {
					query = "SELECT time_load, time_to_show FROM compoffhrs_pending_time;";
					Cursor c1 = hma_db.rawQuery(query, null);
					if(c1.getCount() < 1) {
						txt_kv1_notf.setText("No data found!!");
					}else {
						String sh_time = "";
						c1.moveToFirst();
						sh_time = c1.getString(c1.getColumnIndex("time_to_show")).trim().toUpperCase();
						txt_kv1_notf.setText("Data synced at " + sh_time);
					}
					c1.close();
					bind_screen_after();
					AlertDialog.Builder builder1 = new AlertDialog.Builder(HMA_KV1_Activity.this);
					builder1.setMessage("You are Not Authorised!!");
		            builder1.setCancelable(true);
		                    builder1.setNegativeButton(
		                            "OK",
		                            new DialogInterface.OnClickListener() {
		                                public void onClick(DialogInterface dialog, int id) {
		                                    dialog.cancel();
		                                }
		                            });
		 
		            AlertDialog alert11 = builder1.create();
		 
		            alert11.show();
		        }else {
		        	// "OK" follows a successful refresh: the cache tables now hold fresh rows and
		        	// a new sync time, so a plain bind is enough.
		        	if(intent_mess.equals("OK")) {
						query = "SELECT time_load, time_to_show FROM compoffhrs_pending_time;";
						Cursor c1 = hma_db.rawQuery(query, null);
						if(c1.getCount() < 1) {
							txt_kv1_notf.setText("No data found!!");
						}else {
							String sh_time = "";
							c1.moveToFirst();
							sh_time = c1.getString(c1.getColumnIndex("time_to_show")).trim().toUpperCase();
							txt_kv1_notf.setText("Data synced at " + sh_time);
						}
						c1.close();
						bind_screen();
	        		}else if(intent_mess.equals("ERR")) {
						query = "SELECT time_load, time_to_show FROM compoffhrs_pending_time;";
						Cursor c1 = hma_db.rawQuery(query, null);
						if(c1.getCount() < 1) {
							txt_kv1_notf.setText("No data found!!");
						}else {
							String sh_time = "";
							c1.moveToFirst();
							sh_time = c1.getString(c1.getColumnIndex("time_to_show")).trim().toUpperCase();
							txt_kv1_notf.setText("Data synced at " + sh_time);
						}
						c1.close();
						bind_screen();
						AlertDialog.Builder builder1 = new AlertDialog.Builder(HMA_KV1_Activity.this);
						builder1.setMessage("Failed to download CompOff. \nPlease check connection and try again.");
			            builder1.setCancelable(true);
			                    builder1.setNegativeButton(
			                            "OK",
			                            new DialogInterface.OnClickListener() {
			                                public void onClick(DialogInterface dialog, int id) {
			                                    dialog.cancel();
			                                }
			                            });
			 
			            AlertDialog alert11 = builder1.create();
			 
			            alert11.show();
	        		}
		        }
			}
		}
		
		// The position is an index into lno_arr, which filterScreen rebuilds in the same order as
		// the adapter data.
		lv_kv1_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				go_lv_dtl(position);
			}
		});
		
		// The watcher is attached only after the branches above have run, so the setText inside
		// bind_screen_after does not trigger it during onCreate.
		edt_searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable args0) {
	
				// Apostrophes are stripped because the text is spliced into the SQL string literal
				// below.
				searchText = edt_searchText.getText().toString().trim().replace("'", "");
				// Only a non-empty search refilters, so clearing the box leaves the last filtered
				// list in place until another bind.
				if(!searchText.equalsIgnoreCase("")){
					// The LIKE runs on emp_id, emp_name and desg joined with no separator. For
					// example, id "E12" and name "Sam" give "E12Sam", so a search for "12S"
					// matches that row as well as any field that contains the text.
					filterScreen("SELECT desg , emp_name , emp_id , leave_no , requested_on , leave_reason , leave_status , frwd_to , frwd_on , apprd_01_by , apprd_01_on , apprd_01_comments , status_show , requested_on_show , red , blue , green , WORKED_ON , COMPOFF_ON, punches FROM compoffhrs_pending where frwd_to = '"+ sel_usrname +"' and leave_status in ('R','H','F') and emp_id || emp_name || desg LIKE '%" + searchText + "%'  order by requested_on desc");
				}
			}
	
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
		});

		// Keeps the keyboard closed on entry, even though the search box is the first editable
		// view.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	@Override
	public void onBackPressed() {
		// Back, and the action-bar home item through onOptionsItemSelected, both leave through
		// go_home, which finishes this activity instead of returning to the previous one.
		go_home();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hma__h_, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				onBackPressed();
				return true;
			// Manual refresh runs the same download path as first open; its result restarts the
			// activity with "OK" or the failure code.
			case R.id.action_h_refresh:
				download();
				return true;
		}
		// Unhandled items are also reported as consumed.
		return true;
	}
	
	/**
	 * Opens the decision dialog for the tapped row. The current search text is stored in
	 * sel_filter_text first, because the save ends in a restart and bind_screen_after reads that
	 * single row to restore the filter.
	 */
	public void go_lv_dtl(int index) {
		String leave_no = lno_arr.get(index);
		String fil_text = edt_searchText.getText().toString().trim().length() > 0 ? edt_searchText.getText().toString().trim() : "";
		sel_leave_no = leave_no;
		// The table is cleared before the insert so it holds exactly one row; bind_screen_after
		// reads only the first.
		hma_db.execSQL("DELETE FROM sel_filter_text");
		hma_db.execSQL("INSERT INTO sel_filter_text values (?);", new Object[]{fil_text});
		
		AlertDialog.Builder builder1 = new AlertDialog.Builder(HMA_KV1_Activity.this);
		
		LayoutInflater inflater = getLayoutInflater();
		
		View vi = inflater.inflate(R.layout.custom_dialog, null);
		
		builder1.setView(vi);
		
		final EditText edt_dialog_comment = (EditText) vi.findViewById(R.id.edt_dialog_comment);
		
		builder1.setMessage("Take Decision on DocNo: " + leave_no);
        builder1.setCancelable(true);
                builder1.setNegativeButton(
                        "Reject",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            	// Each button sets par_stat and sel_comment before approveLeave
                            	// starts the task, because the approve task reads these fields
                            	// rather than taking parameters.
                            	par_stat = "D";
                            	// Apostrophes are removed from the comment before it is passed to
                            	// the procedure.
                            	sel_comment = edt_dialog_comment.getText().toString().trim().replace("'", "");
                            	approveLeave();
                                dialog.cancel();
                            }
                        });
                builder1.setNeutralButton(
                        "Hold",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            	par_stat = "H";
                            	sel_comment = edt_dialog_comment.getText().toString().trim().replace("'", "");
                            	approveLeave();
                                dialog.cancel();
                            }
                        });
                builder1.setPositiveButton(
                        "Approve",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            	par_stat = "A";
                            	sel_comment = edt_dialog_comment.getText().toString().trim().replace("'", "");
                            	approveLeave();
                                dialog.cancel();
                            }
                        });
 
        AlertDialog alert11 = builder1.create();
 
        alert11.show();
	}
	
	/**
	 * Counts a connecting network as online as well; with no active network, getActiveNetworkInfo
	 * gives null and the result is false.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Reached when chk_auth finds no verified row; leaves for HMA_A_Activity and finishes, which
	 * onCreate then detects with isFinishing.
	 */
	public void err() {
		Intent intent = new Intent(this, HMA_A_Activity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
		return;
	}
	
	public void go_home() {
		Intent intent = new Intent(this, HMA_C2_Activity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
		return;
	}
	
	/**
	 * Must run right after setContentView: it binds the views the rest of onCreate uses and fills
	 * sel_usrname, which every list query filters on.
	 */
	protected void start_move() {
		
		// The database name is fixed, so every copy of the activity opens the same local file.
		hma_db = this.openOrCreateDatabase("HMA_1_0", Context.MODE_PRIVATE, null);
		lno_arr = new ArrayList<String>();
		lv_kv1_main = (ListView)findViewById(R.id.lv_kvl_main);
		edt_searchText = (EditText) findViewById(R.id.edt_kvl_searchText);
		edt_searchText.setText("");
		txt_kv1_notf = (TextView) findViewById(R.id.txt_kvl_notf);
		sel_usrcd = "";
		sel_usrname = "";
		sel_leave_no = "";
		sel_comment = "";
		// "ERR" is the fallback code enter4 sends when a refresh fails without setting a more
		// specific msg.
		msg = "ERR";
		
		chk_auth();
		
		return;
	}
	 
	/**
	 * Gate and user lookup. With no verf_dtl row whose stat_verf is 'OK', it leaves through err().
	 * Otherwise it loads the first usr_fdtl row into the static user fields. With no usr_fdtl row,
	 * those fields stay "" and the list queries match only rows whose frwd_to is empty.
	 */
	public void chk_auth() {
		
		String query = "";
		query = "SELECT * FROM verf_dtl WHERE stat_verf = 'OK';";
		
		Cursor c = hma_db.rawQuery(query, null);
		
		int i = c.getCount();
		
		if(i == 0) {
			err();
			return;
		}
		
		c.close();
		
		query = "select * from usr_fdtl;";
		
		c = hma_db.rawQuery(query, null);
		
		i = c.getCount();
		
		String usrcd = "";
		String usrname = "";
		
		if(i > 0) {
			c.moveToFirst();
			// The code is upper-cased for the stored procedures, while the name is only trimmed
			// because it must equal frwd_to exactly in the SQL comparison.
			usrcd = c.getString(c.getColumnIndex("usrcd")).trim().toUpperCase();
			usrname = c.getString(c.getColumnIndex("usrname")).trim();

			sel_usrcd = usrcd;
			sel_usrname = usrname;
			
		}
		
		c.close();
		
	}
	
	/**
	 * Runs any query that returns the compoffhrs_pending display columns and rebuilds both the
	 * adapter data and lno_arr from it. Each row becomes a map keyed A3, A1, A2, A, B through G.
	 * The from and to arrays pair those keys position by position with the row-layout views, so a
	 * new column needs an entry at the same index in both arrays.
	 */
	public void filterScreen(String para) {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		// A fresh list replaces the old one so indices always match the adapter just built; an
		// empty result leaves both empty.
		lno_arr = new ArrayList<String>();
		
		Cursor c = hma_db.rawQuery(para, null);
		
		int noOfRows = c.getCount();
		if(noOfRows > 0){
			c.moveToFirst();
			for(int j = 0 ; j < noOfRows ; j++){
				// Every read is trimmed without a null check. QuerySQL1 turns nulls into "" before
				// caching, so rows written by it never hold null.
				String emp_id = c.getString(c.getColumnIndex("emp_id")).trim();
				String desg = c.getString(c.getColumnIndex("desg")).trim();
				String emp_name = c.getString(c.getColumnIndex("emp_name")).trim();
				String leave_no = c.getString(c.getColumnIndex("leave_no")).trim();
				String requested_on_show = c.getString(c.getColumnIndex("requested_on_show")).trim();
				String red = c.getString(c.getColumnIndex("red")).trim();
				String blue = c.getString(c.getColumnIndex("blue")).trim();
				String green = c.getString(c.getColumnIndex("green")).trim();
				String workedon = c.getString(c.getColumnIndex("WORKED_ON")).trim();
				String compoffon = c.getString(c.getColumnIndex("COMPOFF_ON")).trim();
				String leave_reason = c.getString(c.getColumnIndex("leave_reason")).trim();
				String punches = c.getString(c.getColumnIndex("punches")).trim();
				
				Map<String, String> datum = new HashMap<String, String>();
				datum.put("A3", emp_id);
				datum.put("A1", emp_name);
				datum.put("A2", desg);
				datum.put("A", leave_no);
				datum.put("B", requested_on_show);
				datum.put("C", workedon);
				datum.put("D", leave_reason);
				datum.put("E", compoffon);
				datum.put("F1",red);
				datum.put("F2",blue);
				datum.put("F3",green);
				datum.put("G", punches);
				data.add(datum);
				
				lno_arr.add(leave_no);
				c.moveToNext();
			}
		}
		
		c.close();
		
		String[] from = {"A3", "A1", "A2", "A", "B", "C", "D", "E", "F1", "F2", "F3", "G"};

		// Ids of views in the list row layout
		int[] to = {R.id.txt_empid, R.id.txt_empname, R.id.txt_desg, R.id.txt_no, R.id.txt_date, R.id.txt_workedon, R.id.txt_reason, R.id.txt_compoff_on, R.id.txt_status_red, R.id.txt_status_blue, R.id.txt_status_green, R.id.txt_punches};
		
		// Instantiating an adapter to show the pending comp-off requests
		AD = new CustomAdapter(this, data, R.layout.compoffhrs_list, from, to);
		
		lv_kv1_main.setAdapter(AD);
	}
	
	/**
	 * Unfiltered view: requests forwarded to this user whose status is R, H or F, newest
	 * requested_on first.
	 */
	public void bind_screen() {
		filterScreen("SELECT desg , emp_name , emp_id , leave_no , requested_on , leave_reason , leave_status , frwd_to , frwd_on , apprd_01_by , apprd_01_on , apprd_01_comments , status_show , requested_on_show , red , blue , green , WORKED_ON , COMPOFF_ON, punches FROM compoffhrs_pending where frwd_to = '"+ sel_usrname +"' and leave_status in ('R','H','F') order by requested_on desc");
	}
	
	/**
	 * Same base query as bind_screen, with the LIKE filter re-applied from the sel_filter_text row
	 * when one exists. The saved text is also written back into the search box so the screen shows
	 * what it filtered on.
	 */
	public void bind_screen_after() {
		String fil_text = "";
		String fil = "";
		String base_query = "SELECT desg , emp_name , emp_id , leave_no , requested_on , leave_reason , leave_status , frwd_to , frwd_on , apprd_01_by , apprd_01_on , apprd_01_comments , status_show , requested_on_show , red , blue , green , WORKED_ON , COMPOFF_ON, punches FROM compoffhrs_pending where frwd_to = '"+ sel_usrname +"' and leave_status in ('R','H','F') ";
		String query = "";
		Cursor c1 = hma_db.rawQuery("select * from sel_filter_text;",null);
		int noOfRows1 = c1.getCount();
		if(noOfRows1 > 0){
			c1.moveToFirst();
			fil_text = c1.getString(c1.getColumnIndex("filter_text")).trim();
			edt_searchText.setText(fil_text);
			// Apostrophes are stripped again because the text is spliced into a string literal and
			// the stored value was saved without stripping.
			fil = " and emp_id || emp_name || desg LIKE '%" + fil_text.replace("'", "") + "%' ";
			query = base_query + fil + " order by requested_on desc";
		}else{
			query = base_query + " order by requested_on desc";
		}
		
		c1.close();
		filterScreen(query);
	}
	
	/**
	 * Starts a cache refresh behind a non-cancellable spinner. The spinner is normally closed by
	 * enter3 or enter4 once view_others_leave finishes, since both set loading_completed to 100
	 * and dismiss it.
	 */
	public void download() {
		progressBar = new ProgressDialog(HMA_KV1_Activity.this, -3);
		progressBar.setCancelable(false);
		progressBar.setMessage("Please Wait!! \nLoading Details!!");
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.show();
		loading_completed = 0;
		// Start lengthy operation in a background thread
		progressBarStatus = 0;
		// The thread launches the task and then sleeps in 4-second steps. If after the first pause
		// the value is neither 50 nor 100, the loop ends without dismissing, and closing the
		// dialog is left to the finish callbacks.
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgress(true);
				while (loading_completed != 100) {
					try {
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(loading_completed != 50) {
						break;
					}
				}
				if(loading_completed == 100) {
					try {
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					progressBar.dismiss();
				}
				if(loading_completed == 50) {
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
	/**
	 * The argument is not read; every call launches a new view_others_leave and keeps it in
	 * mAuthTask until onPostExecute clears it.
	 */
	public void showProgress(boolean show) {
		mAuthTask = new view_others_leave();
		mAuthTask.execute((Void) null);
	}
	
	/**
	 * Success path of the refresh: marks loading done, closes the spinner and restarts with "OK"
	 * so onCreate binds the new cache.
	 */
	public void enter3() {
		
		loading_completed = 100;
		progressBar.dismiss();
		
		Intent intent = new Intent(HMA_KV1_Activity.this, HMA_KV1_Activity.class);
	    intent.putExtra(extra_message_HMA_KV1_01, "OK");
		startActivity(intent);
		finish();
		
	}
	
	/**
	 * Failure path of the refresh: restarts with whatever code msg holds, "NO_DATA" when the
	 * procedure said so and otherwise the "ERR" set by start_move.
	 */
	public void enter4() {
		
		loading_completed = 100;
		progressBar.dismiss();

		Intent intent = new Intent(HMA_KV1_Activity.this, HMA_KV1_Activity.class);
	    intent.putExtra(extra_message_HMA_KV1_01, msg);
		startActivity(intent);
		finish();
		
	}
	
	/**
	 * Background refresh. It calls HMAPP_SP_COMPOFFHRS_VIEW_A_0 for sel_usrcd, stages the returned
	 * rows in the t_ tables, then copies them into the live cache. onPostExecute routes true to
	 * enter3 and false to enter4.
	 */
	public class view_others_leave extends AsyncTask<Void, Void, Boolean> {
		boolean doit = false;
		Connection CONN;
		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				// Starts with a 4-second pause. An interrupt during it counts as failure.
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				return false;
			}
			if(isOnline()){
				try {
					// An exception thrown while fetching is reported as a failure, so enter4 restarts
					// the screen with msg.
					return(spin_details());
				} catch (Exception e) {
					doit = true;
					return(false);
				}
			}
			// Offline also counts as failure, so enter4 restarts with msg, which is still "ERR"
			// here.
			doit = true;
			return(false);
		}
		
		protected Boolean spin_details() {
			String qr = "{CALL HMAPP_SP_COMPOFFHRS_VIEW_A_0(?)}";
			return(QuerySQL1(qr));
		}	
		
		/**
		 * Expects result sets in order: one or more sets until a row with a START column, then the
		 * pending-request rows, then the sync-time rows. It returns true once all are read, even
		 * when no rows arrived and the live tables were left as they were.
		 */
		@SuppressWarnings("null")
		public boolean QuerySQL1(String Query) {

			// The staging tables are emptied first so rows from an earlier, partly failed refresh
			// can't be copied into the live cache.
			hma_db.execSQL("DELETE FROM t_compoffhrs_pending;");
			hma_db.execSQL("DELETE FROM t_compoffhrs_pending_time;");

			boolean start_check = false;
			int cnt = 0;
			boolean success = true;
			CallableStatement cstmt = null;
			ResultSet result = null;
			
			try {
				cstmt = BasicFunction.Conn8().prepareCall(Query);
				cstmt.setString(1, sel_usrcd);
				
				cstmt.execute();
				
				boolean more = true;
				result = cstmt.getResultSet();
				
				// Scan result sets until the START flag row is found
				while(!start_check) {
					try {
						if(more){
							if(result != null){
								while(result.next()) {
									String start = result.getString("START").trim();
									try{
										// 'Y' stops both loops with result still on the START set;
										// the getMoreResults call after the loop then moves on to
										// the request rows.
										if(start.equals("Y")){
											start_check = true;
											break;
										}else{
											// 'N' means the server has nothing for this user: the
											// live list is cleared here and msg becomes "NO_DATA",
											// so enter4 restarts with the empty-list alert instead
											// of the generic error.
											if(start.equals("N")){
												start_check = true;
												msg = "NO_DATA";
												hma_db.execSQL("DELETE FROM compoffhrs_pending;");
												result.close();
												cstmt.close();
												return(false);
											}
										}
									}catch(Exception e){
										result.close();
										cstmt.close();
										return(false);
									}
								}
								// A set used up without Y or N: move on to the next one.
								if(!start_check){
									result = null;
								}
							}else{
								more = cstmt.getMoreResults();
								result = cstmt.getResultSet();
							}
						}else{
							more = cstmt.getMoreResults();
							if(!more && cstmt.getUpdateCount() == -1){
								cstmt.close();
								return(false);
							}
							result = cstmt.getResultSet();
						}
					}catch(Exception e){
						if(result != null){result.close();}
						cstmt.close();
						return(false);
					}
				}
				if(start_check == false) {
					result.close();
					cstmt.close();
					return(false);				  
				}
				
				// The set after the START flag must be the pending-request rows; a null set simply
				// skips the insert loop.
				more = cstmt.getMoreResults();
				result = cstmt.getResultSet();
				
				try{
					if(result != null){
						while(result.next()){
							String desg = result.getString("desg");
							String emp_name = result.getString("emp_name");
							String emp_id = result.getString("emp_id");
							String leave_no = result.getString("leave_no");
							String requested_on = result.getString("requested_on");
							String leave_reason = result.getString("leave_reason");
							String leave_status = result.getString("leave_status");
							String frwd_to = result.getString("frwd_to");
							String frwd_on = result.getString("frwd_on");
							String apprd_01_by = result.getString("apprd_01_by");
							String apprd_01_on = result.getString("apprd_01_on");
							String apprd_01_comments = result.getString("apprd_01_comments");
							String status_show = result.getString("status_show");
							String requested_on_show = result.getString("requested_on_show");
							String red = result.getString("red");
							String blue = result.getString("blue");
							String green = result.getString("green");
			
							String workedon = result.getString("WORKED_ON");
							String compoffon = result.getString("COMPOFF_ON");
							String punches = result.getString("punches");

							// Nulls become "" so the cache never holds null and filterScreen can
							// trim every column without a check.
							desg = desg == null ? "" : desg;
							emp_name = emp_name == null ? "" : emp_name;							
							emp_id = emp_id == null ? "" : emp_id;				
							leave_no = leave_no == null ? "" : leave_no;					
							requested_on = requested_on == null ? "" : requested_on;
							leave_reason = leave_reason == null ? "" : leave_reason;					
							leave_status = leave_status == null ? "" : leave_status;					
							frwd_to = frwd_to == null ? "" : frwd_to;
							frwd_on = frwd_on == null ? "" : frwd_on;
							apprd_01_by = apprd_01_by == null ? "" : apprd_01_by;			
							apprd_01_on = apprd_01_on == null ? "" : apprd_01_on;						
							apprd_01_comments = apprd_01_comments == null ? "" : apprd_01_comments;
							status_show = status_show == null ? "" : status_show;
							requested_on_show = requested_on_show == null ? "" : requested_on_show;						
							red = red == null ? "" : red;		
							blue = blue == null ? "" : blue;       
							green = green == null ? "" : green;
							workedon = workedon == null ? "" : workedon;					
							compoffon = compoffon == null ? "" : compoffon;
							punches = punches == null ? "" : punches;
		
							// Apostrophes are removed, not escaped, because each value is placed
							// inside single quotes in the INSERT text built below; a name like
							// "D'Souza" is cached as "DSouza".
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
							workedon = workedon.replace("'", "");	
							compoffon = compoffon.replace("'", "");
							punches = punches.replace("'", "");
	
							// Values go in table column order: desg, emp_name, emp_id, leave_no,
							// requested_on, leave_reason, leave_status, frwd_to, frwd_on,
							// apprd_01_by, apprd_01_on, apprd_01_comments, status_show,
							// requested_on_show, red, blue, green, worked-on, compoff-on, punches.
							// The statement has no column list, so this order must match
							// t_compoffhrs_pending.
							String com1 = "INSERT INTO t_compoffhrs_pending VALUES(";
							com1 = com1 + "'";
							com1 = com1 + desg;
							com1 = com1 + "'";
							com1 = com1 + ",";
							com1 = com1 + "'";
							com1 = com1 + emp_name;
							com1 = com1 + "'";
							com1 = com1 + ",";
							com1 = com1 + "'";
							com1 = com1 + emp_id;
							com1 = com1 + "'";
							com1 = com1 + ",";
							com1 = com1 + "'";
							com1 = com1 + leave_no;
							com1 = com1 + "'";
							com1 = com1 + ",";
							com1 = com1 + "'";
							com1 = com1 + requested_on;
							com1 = com1 + "'";
							com1 = com1 + ",";
							com1 = com1 + "'";
							com1 = com1 + leave_reason;
							com1 = com1 + "'";
							com1 = com1 + ",";
							com1 = com1 + "'";
							com1 = com1 + leave_status;
							com1 = com1 + "'";
							com1 = com1 + ",";
							com1 = com1 + "'";
							com1 = com1 + frwd_to;
							com1 = com1 + "'";
							com1 = com1 + ",";
							com1 = com1 + "'";
							com1 = com1 + frwd_on;
							com1 = com1 + "'";
							com1 = com1 + ",";
							com1 = com1 + "'";
							com1 = com1 + apprd_01_by;
							com1 = com1 + "'";
							com1 = com1 + ",";
							com1 = com1 + "'";
							com1 = com1 + apprd_01_on;
							com1 = com1 + "'";
							com1 = com1 + ",";
							com1 = com1 + "'";
							com1 = com1 + apprd_01_comments;
							com1 = com1 + "'";
							com1 = com1 + ",";
							com1 = com1 + "'";
							com1 = com1 + status_show;
							com1 = com1 + "'";
							com1 = com1 + ",";
							com1 = com1 + "'";
							com1 = com1 + requested_on_show;
							com1 = com1 + "'";
							com1 = com1 + ",";
							com1 = com1 + "'";
							com1 = com1 + red;
							com1 = com1 + "'";
							com1 = com1 + ",";
							com1 = com1 + "'";
							com1 = com1 + blue;
							com1 = com1 + "'";
							com1 = com1 + ",";
							com1 = com1 + "'";
							com1 = com1 + green;
							com1 = com1 + "'";
							com1 = com1 + ",";
							com1 = com1 + "'";
							com1 = com1 + workedon;
							com1 = com1 + "'";
							com1 = com1 + ",";
							com1 = com1 + "'";
							com1 = com1 + compoffon;
							com1 = com1 + "'";
	                        com1 = com1 + ",";
	                        com1 = com1 + "'";
	                        com1 = com1 + punches;
	                        com1 = com1 + "'";
							com1 = com1 + ");";
							
							hma_db.execSQL(com1);
							// cnt counts request rows and time rows together; for example, 3
							// requests plus 1 time row give 4.
							cnt++;
						}
					}
				}catch(Exception e) {
			    	result.close();
			    	cstmt.close();
					return(false);			
				}
				
				// The third set holds the sync time whose TIME_TO_SHOW onCreate displays as "Data
				// synced at".
				more = cstmt.getMoreResults();
		    	result = cstmt.getResultSet();
		    	
		    	if(result != null){
		    		try{
						while(result.next()){
							String time_load = result.getString("TIME_LOAD");
							String time_to_show = result.getString("TIME_TO_SHOW");
							
							time_load = time_load == null ? "" : time_load; 
							time_to_show = time_to_show == null ? "" : time_to_show; 

							// Unlike the request columns, these values keep their apostrophes by
							// doubling them, which is how an apostrophe is written inside an SQL
							// string literal.
							time_load = time_load.replace("'", "''");
							time_to_show = time_to_show.replace("'", "''");

							hma_db.execSQL("INSERT INTO t_compoffhrs_pending_time values ('" + time_load.trim() + "','" + time_to_show.trim() + "');");
							cnt++;
						}
		    		}catch(Exception e) {
		    			result.close();
		    			cstmt.close();
		    			return(false);
		    		}
				}
	    		
				// The live tables are replaced only when at least one row was staged. A refresh
				// that returned no rows after 'Y' keeps the old cache and still reports success.
				if(cnt > 0) {
					hma_db.execSQL("DELETE FROM compoffhrs_pending");
					hma_db.execSQL("INSERT INTO compoffhrs_pending (desg , emp_name , emp_id , leave_no , requested_on , leave_reason , leave_status , frwd_to , frwd_on , apprd_01_by , apprd_01_on , apprd_01_comments , status_show , requested_on_show , red , blue , green , WORKED_ON , COMPOFF_ON, punches) SELECT desg , emp_name , emp_id , leave_no , requested_on , leave_reason , leave_status , frwd_to , frwd_on , apprd_01_by , apprd_01_on , apprd_01_comments , status_show , requested_on_show , red , blue , green , WORKED_ON , COMPOFF_ON, punches FROM t_compoffhrs_pending");
					hma_db.execSQL("DELETE FROM t_compoffhrs_pending");
					
					hma_db.execSQL("DELETE FROM compoffhrs_pending_time");
					hma_db.execSQL("INSERT INTO compoffhrs_pending_time (time_load, time_to_show) SELECT time_load, time_to_show FROM t_compoffhrs_pending_time");
					hma_db.execSQL("DELETE FROM t_compoffhrs_pending_time");
					
				}
				
				result.close();
				cstmt.close();
				// Reached only after every set was read; enter3 does not pass msg on, so this
				// value matters only to a later enter4 or entercLFailure in the same run.
				msg = "OK";
			}catch(Exception e){
				// Any exception outside the inner handlers, including an error from
				// BasicFunction.Conn8() or prepareCall, ends up here as failure, with msg left at
				// its previous value.
				success = false;
			}
			return(success);	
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
			// A cancelled refresh is treated like a failed one.
			enter4();
		}
	}
	
	/**
	 * Same spinner and polling-thread pattern as download, but it launches the approve task;
	 * entercLSucess and entercLFailure set loading_completed to 100 and dismiss the dialog.
	 */
	public void approveLeave() {

		progressBar = new ProgressDialog(HMA_KV1_Activity.this, -3);
		progressBar.setCancelable(false);
		progressBar.setMessage("Please Wait... \nSaving your decision!!");
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.show();
		loading_completed = 0;
		// Start lengthy operation in a background thread
		progressBarStatus = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressAl(true);
				while (loading_completed != 100) {
					try {
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(loading_completed != 50) {
						break;
					}
				}
				if(loading_completed == 100) {
					try {
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					progressBar.dismiss();
				}
				if(loading_completed == 50) {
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
	
	/**
	 * The argument is not read; each call runs a new approve task built from the par_stat,
	 * sel_leave_no and sel_comment values set by the dialog.
	 */
	public void showProgressAl(boolean show) {
		mAuthTaskAl = new approve();
		mAuthTaskAl.execute((Void) null);
	}
	
	/**
	 * Restarts with "DONE", which makes onCreate start a refresh so the decided row drops out of
	 * the list.
	 */
	public void entercLSucess() {
		
		loading_completed = 100;
		progressBar.dismiss();
		
		Intent intent = new Intent(HMA_KV1_Activity.this, HMA_KV1_Activity.class);
	    intent.putExtra(extra_message_HMA_KV1_01, "DONE");
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
		
	}
	
	/**
	 * Only "WRONG_NO" and "NOT_AUTH" restart the screen. For any other msg the spinner is
	 * dismissed and the current list stays as it is, with no alert.
	 */
	public void entercLFailure() {
		
		loading_completed = 100;
		progressBar.dismiss();
		
		if(msg.equalsIgnoreCase("WRONG_NO")){
			Intent intent = new Intent(HMA_KV1_Activity.this, HMA_KV1_Activity.class);
		    intent.putExtra(extra_message_HMA_KV1_01, msg);
			startActivity(intent);
			finish();
		}else if(msg.equalsIgnoreCase("NOT_AUTH")){
			Intent intent = new Intent(HMA_KV1_Activity.this, HMA_KV1_Activity.class);
		    intent.putExtra(extra_message_HMA_KV1_01, msg);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Saves one decision. Query calls HMAPP_SP_LEAVE_HRSCOMPOFF_D_00 and, when that reports
	 * success, urlCall sends a follow-up request to a web endpoint. onPostExecute routes true to
	 * entercLSucess and false to entercLFailure.
	 */
	public class approve extends AsyncTask<Void, Void, Boolean> {
		boolean doit = false;
		Connection CONN;
		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				return false;
			}
			if(isOnline()){
				try {
					// The web request is sent only after the procedure confirmed the decision with
					// START = 'Y'; a false here skips it and goes straight to entercLFailure.
					if(queryCall()){
						return(urlCall());
					}
					return(false);
				} catch (Exception e) {
					doit = true;
				}
				return(true);
			}
			doit = true;
			return(false);
		}
		
		protected Boolean queryCall() {
			String qr = "{CALL HMAPP_SP_LEAVE_HRSCOMPOFF_D_00(?,?,?,?)}";
			return(Query(qr));
		}	
		
		/**
		 * Procedure parameters are user code, document number, remarks, then status code, in that
		 * order; the local variables are declared in a different order from the binding below.
		 */
		@SuppressWarnings("null")
		public boolean Query(String Query) {

			CallableStatement cstmt = null;
			ResultSet result = null;
			
			String p_userc = sel_usrcd;
			String p_leave_no = sel_leave_no;
			String p_stat = par_stat;
			String p_leave_remarks = sel_comment;

			try {
				cstmt = BasicFunction.Conn8().prepareCall(Query);
				
				cstmt.setString(1, p_userc);
				cstmt.setString(2, p_leave_no);
				cstmt.setString(3, p_leave_remarks);
				cstmt.setString(4, p_stat);

				cstmt.execute();
				
				result = cstmt.getResultSet();
				
				// Every row of the first result set must be authorised
				if(result != null){
					try {
						while(result.next()) {
							String cmm_stat = result.getString("CMM").trim();
							String rem = result.getString("REM").trim();
							// The first set is an authorisation check: one row whose CMM is not
							// "OK" is enough to stop with "NOT_AUTH", and a null set skips the
							// check.
							if(!cmm_stat.equals("OK")){
								msg = "NOT_AUTH";
								result.close();
								cstmt.close();
								return(false);
							}
						}
					}catch(Exception e){
						result.close();
						cstmt.close();
						return(false);
					}
				}
				
				// The second phase reads the next result set for a START flag row. 'Y' means the
				// decision was recorded. 'N' means the document number was not found (WRONG_NO), and
				// a set without either fails.
				cstmt.getMoreResults();
				result = cstmt.getResultSet();
				try{
					// A null result moves on to the next set. A non-null set without 'Y' or 'N'
					// ends the loop with false and leaves msg unchanged, so entercLFailure does
					// not restart the screen in that case.
					while(true){
						if(result != null){
							while(result.next()) {
								String start = result.getString("START").trim();
								try{
									if(start.equals("Y")){
										return(true);
									}else{
										if(start.equals("N")){
											msg = "WRONG_NO";
											result.close();
											cstmt.close();
											return(false);
										}
									}
								}catch(Exception e){
									result.close();
            						cstmt.close();
									return(false);
								}
							}
							result.close();
							cstmt.close();
							return(false);
						}else{
							if(!cstmt.getMoreResults() && cstmt.getUpdateCount() == -1){
								cstmt.close();
								return(false);
							}
							result = cstmt.getResultSet();
						}
					}
				}catch(Exception e){
					result.close();
            		cstmt.close();
					return(false);
				}
			} catch (Exception e) {
				return(false);			
			}
		}	
		
		/**
		 * Builds a query string naming the record type and the document number. For example,
		 * leave_no "CO/12" is encoded as "CO%2F12", giving type=COMPOFF_HRS&leave_no=CO%2F12.
		 */
		protected Boolean urlCall() {
			String urlParameters = "";
			try {
				urlParameters = "type="
					+ URLEncoder.encode("COMPOFF_HRS", "UTF-8")
					+ "&leave_no="
					+ URLEncoder.encode(sel_leave_no, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return(true);
			}
		    String url = "http://mail.humanapp.example/HuManAppMailApprove.aspx?" + urlParameters;
			return(urlEmailCall(url));
		}
		
		/**
		 * Sends the request as a POST whose parameters are all in the URL; the body stream is
		 * opened and closed empty. Only a malformed URL returns false, and the connection is
		 * always disconnected in the finally block.
		 */
		public Boolean urlEmailCall(String url) {
			URL obj = null;
			try {
				obj = new URL(url);
			} catch (MalformedURLException e) {
				return(false);
			}
			HttpURLConnection connection = null;
		    try {
		      connection = (HttpURLConnection) obj.openConnection();
		      connection.setDoOutput(true);
		      connection.setUseCaches(false);
		      connection.setRequestMethod("POST");
		      connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
		      connection.getOutputStream().close();
		      int responseCode = connection.getResponseCode();
		      if(responseCode == HttpURLConnection.HTTP_OK) {
		        return(true);
		      }
		    } catch (IOException e) {
		    	return(true);
		    } finally {
		      if (connection != null) {
		        connection.disconnect();
		      }
		    }
		    return(true);
		}
		
		@Override
		protected void onPostExecute(final Boolean success) {
			mAuthTaskAl = null;

			if (success) {
				entercLSucess();
			} else {
				entercLFailure();
			}
		}

		@Override
		protected void onCancelled() {
			// A cancelled save is handled like a failed one, so the restart depends on msg being
			// "WRONG_NO" or "NOT_AUTH".
			entercLFailure();
		}
	}
	
	/**
	 * Adds nothing to SimpleAdapter; rows are filled only through the from/to key-to-view pairs
	 * given by filterScreen.
	 */
	public class CustomAdapter extends SimpleAdapter {
		@SuppressWarnings("unchecked")
		public CustomAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource,from, to);
		}}
}
