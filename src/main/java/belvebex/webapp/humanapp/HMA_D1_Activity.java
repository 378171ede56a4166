/*
 * Shows one employee's profile as a list of header and detail rows read from a local SQLite
 * database, and refreshes those rows from a remote stored procedure. onCreate first checks the
 * local verification and user tables, then picks the employee and the button visibility before
 * choosing what to show from the intent extra. A refresh shows a spinner, runs dwn_my_prof in the
 * background, and when it ends relaunches this same activity with "OK" or "NOT OK", so every
 * refresh ends in a fresh instance. The static database handle, login fields and loading_completed
 * flag are shared by the UI thread, the watcher thread and the background task.
 */
package belvebex.webapp.humanapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HMA_D1_Activity extends Activity {

	ListView lv_d1_content;
	Button btn_d1_attendance;
	Button btn_d1_leave;
	TextView txt_d1_notf;
	
	/**
	 * Intent extra key; this activity sends itself "OK" or "NOT OK" after a download and sends
	 * "BACK" to HMA_E_Activity.
	 */
	public final static String extra_message_HMA_D1_01= "belvebex.webapp.humanapp.MESSAGE_HMA_D1_01";
	
	/**
	 * Static so the background task and the watcher thread reach the same handle; start_move opens
	 * it before any query runs.
	 */
	static SQLiteDatabase hma_db;
	
	String activity_from = "";
	/**
	 * Set by getEmpId from the sel_emp table; stays null if that table is empty, and the queries
	 * then hold the text 'null'.
	 */
	String sel_emp;          //Selected Employee
	
	static String sel_usrcd; //Login user code
	static String sel_desg;  //Designation of Login User
		
	/**
	 * Holds each list row's sl_no in the same order as the adapter's rows, so a clicked position
	 * maps straight to its sl_no.
	 */
	ArrayList<String> slno_arr = null;
	ArrayList<String> dtl_arr;
	
	SimpleAdapter AD;
	
	private int progressBarStatus = 0;
	/**
	 * Download state read by the watcher thread: start_download sets 0, enter3 and enter4 set 100.
	 */
	private static int loading_completed = 0;
	private static int vrfd_nmbr_stg1;
	private static boolean verfication_status;
	private dwn_my_prof mAuthTask = null;
	AsyncTask<Void, Void, Void> mRegisterTask;
	ProgressDialog progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hma_d1);
		
		// start_move may call finish() through chk_auth, which is why isFinishing is checked next.
		start_move();
		
		if (isFinishing())
		{
			return;
		}
		
		Intent i = getIntent();
		
		String message = i.getStringExtra(extra_message_HMA_D1_01);
				
		// No extra means the screen was opened from elsewhere: cached data is used if present,
		// else a download starts.
		if (message == null)
		{
			Cursor cursor_time = hma_db.rawQuery("SELECT time_load, time_to_show FROM profile_time where emp_id = '"+ sel_emp +"';", null );
			int row_time = cursor_time.getCount();
			
			Cursor cursor_btn = hma_db.rawQuery("SELECT emp_id FROM profile_btn where emp_id = '"+ sel_emp +"';", null );
			int row_btn = cursor_btn.getCount();
			
			// Cache counts as complete only with a sync time and at least two profile_btn rows,
			// the ATTENDANCE and LEAVE rows bindButton reads.
			if (row_time >= 1 && row_btn >= 2) 
			{  
				cursor_time.moveToFirst();
				
				String time_to_show = cursor_time.getString(cursor_time.getColumnIndex("time_to_show")).trim().toUpperCase();
				
				txt_d1_notf.setText("Data synced at "+ time_to_show);
								
				bind_screen();
			}
			else
			{
				txt_d1_notf.setText("No data found!!");
				
				start_download();
			}
			
			cursor_time.close();
			cursor_btn.close();
		}
		else if (message.equals("OK"))
		{
			Cursor cursor_time = hma_db.rawQuery("SELECT time_load, time_to_show FROM profile_time where emp_id = '"+ sel_emp +"';", null );
			int row_time = cursor_time.getCount();

			if (row_time > 0) 
			{
				cursor_time.moveToFirst();
				
				String time_to_show = cursor_time.getString(cursor_time.getColumnIndex("time_to_show")).trim().toUpperCase();
				
				txt_d1_notf.setText("Data synced at "+ time_to_show);
				
				bind_screen();
			}
			
			cursor_time.close();
		}
		else if (message.equals("NOT OK"))
		{
			txt_d1_notf.setText("Check your Internet Connection and refresh!");  
			
			Cursor cursor = hma_db.rawQuery("SELECT time_load, time_to_show FROM profile_time where emp_id = '"+ sel_emp +"';", null );
			int row = cursor.getCount();

			if (row > 0) 
			{
				bind_screen();
			}
			
			cursor.close();

		}
		
		getActionBar().setTitle("View Profile");
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		   
		lv_d1_content.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
	         
	         @Override
	         public void onItemClick(AdapterView<?> a, View v, int position, long id) 
	         {
	        	 
	        	 go_lv_dtl(position);
	        	 
	         }
	     });
		
	}
	
	@Override
	public void onBackPressed() 
	{
		// super is not called, so Back only leaves through go_home; if activity_from matches
		// neither screen, the press does nothing.
		go_home();
		
		return;
	}
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hma__d1_, menu);
		return true;
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle action bar item clicks here; the Home/Up button goes back.

		switch (item.getItemId()) 
		{
		            
		    case R.id.action_d1_refresh:
		    	
		    	refresh_data();
		          
		        break;
		            
		    case android.R.id.home:
		    	
		        onBackPressed();
		                
		        break;
		}
		
		// Returns true for every item, including ones the switch does not handle.
		return true;
		
	}
	    
    public void refresh_data()
	{
		start_download();
	}
    
    /**
     * Looks up the row's sl_no and, for the phone rows, reads its dtl; any exception, such as a
     * bad position, is ignored.
     */
    public void go_lv_dtl(int position) 
    {
    	String row_indx = slno_arr.get(position);
    	
    	try 
    	{
    		// These rows hold phone numbers: open the dialer with the digits
    		if (row_indx.trim().equals("C") || row_indx.trim().equals("E") || row_indx.trim().equals("K2") || row_indx.trim().equals("M2"))
        	{
    			Cursor cursor = hma_db.rawQuery("SELECT sl_no, hdr, dtl FROM profile where emp_id = '"+ sel_emp +"' and sl_no = '"+ row_indx +"'", null );
    			
    			int row = cursor.getCount();
    	
    			String cp_no = "";
    			
    			if (row > 0) 
    			{
    				cursor.moveToFirst();
    	           
    				for (int cn = 0; cn < row; cn++) 
    				{
    					cp_no = cursor.getString(cursor.getColumnIndex("dtl")).trim();
    				}
    			}
    	
    			cursor.close();
    			
    			// Details of six characters or fewer are skipped; otherwise non-digits are
    			// stripped, e.g. "(555) 123-4567" dials "5551234567".
    			if (cp_no.trim().length() > 6) 
    			{
    				cp_no = cp_no.replaceAll("[^0-9]", "");
    				
    				Uri number = Uri.parse("tel:"+ cp_no);
    	        	
    				Intent dial_pg = new Intent(Intent.ACTION_DIAL, number);
    	        	
    				startActivity(dial_pg);
    			}
        	}
    		
    	}
    	catch (Exception e) {}
    }
    
    /**
     * getActiveNetworkInfo returns null when there is no network, giving false; a network still
     * connecting counts as online.
     */
    public boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) 
		{
			return true;
		}
		return false;
	}
    
    /**
     * Sends the user to HMA_A_Activity and closes this screen.
     */
    public void err()
	{
		Intent d1_intnt = new Intent(HMA_D1_Activity.this, HMA_A_Activity.class);
		startActivity(d1_intnt);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
	}
    
    /**
     * activity_from was stored uppercased by chk_auth, so the comparison ignores case to match
     * these class names.
     */
    public void go_home()
	{
    	if (activity_from.equalsIgnoreCase("HMA_E_Activity"))
		{
			Intent intent_e = new Intent(HMA_D1_Activity.this, HMA_E_Activity.class);
			intent_e.putExtra(extra_message_HMA_D1_01, "BACK");
			startActivity(intent_e);
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			finish(); 
		}
		else if (activity_from.equalsIgnoreCase("HMA_N1_Activity"))
		{
			Intent h_intnt = new Intent(HMA_D1_Activity.this, HMA_N1_Activity.class);
			startActivity(h_intnt);
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			finish();
		}
	}
    
    /**
     * Must run before anything else in onCreate: it opens hma_db and finds the views, and the
     * order chk_auth, getEmpId, bindButton matters because bindButton needs sel_emp.
     */
    protected void start_move()
	{
		hma_db = openOrCreateDatabase("HMA_1_0", Context.MODE_PRIVATE, null);
		
		slno_arr = new ArrayList<String>();
		
		sel_usrcd = "";
		sel_desg  = "";
		
		lv_d1_content = (ListView) findViewById(R.id.lv_d1_content);
		
		txt_d1_notf = (TextView) findViewById(R.id.txt_d1_notf);
		
		txt_d1_notf.setText("");
		
		btn_d1_attendance = (Button) findViewById(R.id.btn_d1_attendance);
		
		btn_d1_leave = (Button) findViewById(R.id.btn_d1_leave);
		
		chk_auth();
		
		getEmpId();
		
		bindButton();
	}
    
    /**
     * With no verf_dtl row marked OK, it redirects to HMA_A_Activity and finishes; otherwise it
     * loads the login user and the return screen from the first row of their tables.
     */
    public void chk_auth()
	{
		Cursor cursor = hma_db.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null );
		   
		int row = cursor.getCount();
		   
		if (row == 0) 
		{
			Intent a_intnt = new Intent(HMA_D1_Activity.this, HMA_A_Activity.class);
			startActivity(a_intnt);
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			finish();
			cursor.close();
			return;
		}
		
		cursor.close();
		   
		Cursor cursor_usr = hma_db.rawQuery("select * from usr_fdtl;", null );
		int row_usr = cursor_usr.getCount();

		if (row_usr > 0) 
		{
			cursor_usr.moveToFirst();
			
			// These stay empty strings, as set in start_move, when usr_fdtl has no rows; QuerySQL1
			// sends sel_usrcd as the second procedure parameter.
			sel_usrcd = cursor_usr.getString(cursor_usr.getColumnIndex("usrcd")).trim().toUpperCase();
			sel_desg = cursor_usr.getString(cursor_usr.getColumnIndex("desg")).trim().toUpperCase();
 
		}
		 
		cursor_usr.close();
		
		Cursor return_activity = hma_db.rawQuery("select * from activity_from;", null );
		int row_return_activity = return_activity.getCount();

		if (row_return_activity > 0) 
		{
			return_activity.moveToFirst();
			
			activity_from = return_activity.getString(return_activity.getColumnIndex("activity")).trim().toUpperCase();
		}
		
		return_activity.close();
		 
	}
    
    /**
     * Takes the first row's emp_id, trimmed and uppercased, as the employee whose profile is
     * shown.
     */
    public void getEmpId()
	{
		Cursor emp_cursor = hma_db.rawQuery("select * from sel_emp;", null);
		
		int row_emp = emp_cursor.getCount();

		if (row_emp > 0) 
		{
			emp_cursor.moveToFirst();

			String emp_id = emp_cursor.getString(emp_cursor.getColumnIndex("emp_id")).trim().toUpperCase();
			
			sel_emp = emp_id;
		}

		emp_cursor.close();
	}
    
    /**
     * A button is shown only when its profile_btn row has SHOW_YN "Y"; a missing row or any other
     * value hides it.
     */
    public void bindButton()
	{
		String show_attndnc = "N";
		
		Cursor cursor_Att = hma_db.rawQuery("select * from profile_btn WHERE BTN = 'ATTENDANCE' AND EMP_ID = '"+ sel_emp +"';", null);
		
		int row_Att = cursor_Att.getCount();

		if (row_Att > 0) 
		{
			cursor_Att.moveToFirst();

			show_attndnc = cursor_Att.getString(cursor_Att.getColumnIndex("SHOW_YN")).trim().toUpperCase();
		}

		cursor_Att.close();
		
		//VIEW LEAVE BUTTON START
		String show_leave = "N";
		
		Cursor cursor_L = hma_db.rawQuery("select * from profile_btn WHERE BTN = 'LEAVE' AND EMP_ID = '"+ sel_emp +"';", null);
		
		int row_L = cursor_L.getCount();

		if (row_L > 0) 
		{
			cursor_L.moveToFirst();

			show_leave = cursor_L.getString(cursor_L.getColumnIndex("SHOW_YN")).trim().toUpperCase();
		}

		cursor_L.close();
		
		//VIEW LEAVE BUTTON ENDED
		
		btn_d1_attendance.setVisibility(show_attndnc.equals("Y") ? View.VISIBLE : View.GONE);
		
		btn_d1_leave.setVisibility(show_leave.equals("Y") ? View.VISIBLE : View.GONE);
	}
    
    /**
     * Rebuilds both the adapter data and slno_arr from the profile table, sorted by sl_no as text;
     * with no rows the list is left empty.
     */
    public void bind_screen()
	{
		slno_arr = new ArrayList<String>();
				
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		
		Cursor cursor = hma_db.rawQuery("SELECT sl_no, hdr, dtl FROM profile where emp_id = '"+ sel_emp +"' order by sl_no", null );
		int row = cursor.getCount();

		if (row > 0) 
		{
			String hdr = "";
			String dtl = "";
			String sl_no = "";
			           
			if (row > 0) 
			{
				cursor.moveToFirst();
		             
				for (int cn = 0; cn < row; cn++) 
				{
					// Server text marks line breaks with "<br/>", turned into newlines for
					// display.
					hdr = cursor.getString(cursor.getColumnIndex("hdr")).trim().replace("<br/>", "\n");
		        	dtl = cursor.getString(cursor.getColumnIndex("dtl")).trim().replace("<br/>", "\n");
		                 
		        	sl_no = cursor.getString(cursor.getColumnIndex("sl_no")).trim();
		        	
		        	Map<String, String> datanum = new HashMap<String, String>();
		        	
		        	datanum.put("A", hdr);
		        	datanum.put("B", dtl);
		        	
		        	data.add(datanum);
		        	
		        	slno_arr.add(sl_no);
		        	
		        	cursor.moveToNext();
				}
			}
		}
		cursor.close();
		
		String[] from = {"A","B"};
		int[] to = {R.id.lv_sec_1_a,R.id.lv_sec_1_b};
		
		// Key "A" fills lv_sec_1_a with the header and "B" fills lv_sec_1_b with the detail.
		AD = new SimpleAdapter(HMA_D1_Activity.this, data, R.layout.lv_sec_1, from, to);
		
		lv_d1_content.setAdapter(AD);
		
		AD.notifyDataSetChanged();
	}
    
    public void start_download()
	{
		progressBar = new ProgressDialog(HMA_D1_Activity.this, -3);
		// Not cancelable, so the spinner closes only through enter3, enter4 or the watcher thread.
		progressBar.setCancelable(false);
		progressBar.setMessage("Please Wait!! \nLoading Profile!!");
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.show();
		
		//resets the progress bar and creates a new thread
		loading_completed = 0;
		
		progressBarStatus = 0;
		
		// Watcher thread: it launches the download task, then after each 4 second sleep leaves the
		// loop unless loading_completed is exactly 50, so with 0 or 100 it waits through at most
		// one sleep.
		new Thread(new Runnable() 
		{
			public void run() {
					
				// start the download task
				showProgress1(true);
					
				// keeps waiting only while loading_completed is 50
				while ((loading_completed!=100)) {
						try {
							// sleep for 4000ms
							Thread.sleep(4000);
						} 
						catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						if (loading_completed!=50) {
							break;
						}
					}
					
					// On 100 the dialog is dismissed again after 2 seconds; with 0 the thread ends
					// and leaves the dismissal to enter3 or enter4.
					if (loading_completed==100)
					{
						// sleep for 2000ms so the user can read the message
						try {
						Thread.sleep(2000);
						} 
						catch (InterruptedException e) {
						e.printStackTrace();
						}
						
						progressBar.dismiss();
					}
					
					if (loading_completed==50)
					{
						// sleep for 2000ms so the user can read the message
						try {
						Thread.sleep(2000);
						} 
						catch (InterruptedException e) {
						e.printStackTrace();
						}
						
						progressBar.dismiss();
					}
				}
			}).start(); // starts the thread
	}
    
    public void showProgress1(final boolean show)
	{
		// A new task is made for every refresh, since an AsyncTask instance can be executed only
		// once.
		mAuthTask = new dwn_my_prof();
		mAuthTask.execute((Void) null);
	}
    
    /**
     * Background download: waits two seconds, checks the network, then fills the local tables from
     * the stored procedure's results; onPostExecute hands the outcome to enter3 or enter4.
     */
    public class dwn_my_prof extends AsyncTask<Void, Void, Boolean>
	{
		Connection CONN;
		
		boolean doit;
		
		public dwn_my_prof() 
		{
			doit = false;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) 
		{
			try 
			{
				// An interrupt during this wait counts as failure and leads to enter4.
				Thread.sleep(2000);
			} 
			catch (InterruptedException e) 
			{
				return false;
			}
			
			if (isOnline()) 
			{

				try 
				{
			
					// The result decides the restart: true goes to enter3 ("OK"), false to enter4
					// ("NOT OK"). An exception here counts as a failure.
					return my_prof_dwn();
			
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
		
		protected Boolean my_prof_dwn()
		{
			//Load profile from the server
			return QuerySQL1("{call HMAPP_SP_VIEW_PROFILE_B_1(?,?)}");
		}
		
		@Override
		protected void onPostExecute(final Boolean success) 
		{
			// Cleared so the field no longer points to a finished task.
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
		
		/**
		 * Reads the procedure's results in order: a START flag set, profile rows, sync times, then
		 * button flags, each step closing its statement and returning false on error.
		 */
		public boolean QuerySQL1(String qry)
		{
			int cn = 0;
			
			// Profile rows are staged in t_profile, so the shown profile table is untouched until
			// the end; the button rows are cleared at once, so a failed download leaves none and
			// the relaunched screen hides both buttons.
			hma_db.execSQL("DELETE FROM t_profile where emp_id = '"+ sel_emp +"';");
			
			hma_db.execSQL("DELETE FROM profile_btn where emp_id = '"+ sel_emp +"';");
			
		 	CallableStatement st1 = null;
		 	boolean continue_st = true;
		 	
		   	try 
		   	{
		   		st1 = BasicFunction.Conn8().prepareCall(qry);
		       
		   		// Parameter 1 is the shown employee and 2 the login user, both trimmed and
		   		// uppercased.
		   		st1.setString(1, sel_emp.trim().toUpperCase());
		   		st1.setString(2, sel_usrcd.trim().toUpperCase());
		   		
		   		st1.execute();
		   		
		   		ResultSet rs = st1.getResultSet();
		   		
		   		// The first result set's START flag must be "Y" to go on
		   		while (continue_st == true)
		   		{
		   			try 
		   			{ 
		   				if (rs != null)
		   				{
		   					if (rs.next()) 
		   					{
		   						String RET_STATUS = rs.getString("START").trim();
		   						
		   						try 
		   						{
		   							if (RET_STATUS.equals("Y")) 
		   							{
		   								continue_st = false;
		   							} 
		   							else 
		   							{
		   								// With the flag not "Y", verification is dropped, so
		   								// chk_auth on the next start finds no OK row and sends the
		   								// user to HMA_A_Activity.
		   								hma_db.execSQL("DELETE FROM verf_dtl;");
		   								
		   								rs.close();
		   								
		   								st1.close();

		   								return false;
		   							}
		   						} 
		   						catch (Exception ex) 
		   						{
		   							rs.close();

		   							st1.close();

		   							return false;
		   						}
		   					}
		   					else
		   					{
		   						// an empty START set: no flag to go on
		   						rs.close();

		   						st1.close();

		   						return false;
		   					}
		   				} 
		   				else 
		   				{
		   					// no result left: no START set to go on
		   					if (!st1.getMoreResults() && st1.getUpdateCount() == -1)
		   					{
		   						st1.close();

		   						return false;
		   					}
		   					
		   					// When there was no result set, update counts are stepped over until a
		   					// result set appears or results run out.
		   					rs = st1.getResultSet();
		   				}
		   			}
		   			catch (Exception ex) 
		   			{
		   				rs.close();

		   				st1.close();

		   				return false;
		   			}
		   		}
		   		
		   		if (continue_st == true) 
		   		{
		   			rs.close();

		   			st1.close();

		   			return false;
		   		}
		   		
			    // Second result: profile rows, each copied into t_profile.
			    st1.getMoreResults();
			    
			    rs = st1.getResultSet();
			    
			    cn = 0;
			    
			    if (rs != null) 
			    {
			    	try
			    	{
			    		while (rs.next()) 
			    		{
			    			String SL_NO = rs.getString("SL_NO");
			    			
			    			String HDR = rs.getString("HDR");
			    			
			    			String DTL = rs.getString("DTL");

			    			String EMP_ID = rs.getString("EMP_ID");
			    			
			    			SL_NO = (SL_NO == null) ? "" : SL_NO;
			    			
			    			HDR = (HDR == null) ? "" : HDR;
			    			
			    			DTL = (DTL == null) ? "" : DTL;
			    					
			    			EMP_ID = (EMP_ID == null) ? "" : EMP_ID;
			    			
			    			// Single quotes are doubled so each value fits inside the quoted SQL
			    			// literal, e.g. O'Neil becomes O''Neil.
			    			SL_NO = SL_NO.replace("'", "''");
			    			
			    			HDR = HDR.replace("'", "''");
			    			
			    			DTL = DTL.replace("'", "''");
			    			
			    			EMP_ID = EMP_ID.replace("'", "''");

			    			// Values go in by position, so t_profile's column order must be sl_no,
			    			// emp_id, hdr, dtl.
			    			hma_db.execSQL("INSERT INTO t_profile values ('" + SL_NO.trim() + "',"  + "'"+ EMP_ID.trim() +"'," + "'"+ HDR.trim() +"'," + "'"+ DTL.trim() +"');");
			    			
			    			cn++;
			    		}
			    	}
			    	catch (Exception ex)
			    	{
			    		rs.close();

			    		st1.close();

			    		return false;
			    	}
			    }
			    
			    // Third result: sync times for the notification line.
			    st1.getMoreResults();
			    
			    rs = st1.getResultSet();
			    
			    if (rs != null) 
			    {
			    	try
			    	{
			    		while (rs.next()) 
			    		{
			    			String TIME_LOAD = rs.getString("TIME_LOAD");
			    			
			    			String TIME_TO_SHOW = rs.getString("TIME_TO_SHOW");
			    			
			    			String EMP_ID = rs.getString("EMP_ID");
			    			
			    			TIME_LOAD = (TIME_LOAD == null) ? "" : TIME_LOAD;
			    			
			    			TIME_TO_SHOW = (TIME_TO_SHOW == null) ? "" : TIME_TO_SHOW;
			    					
			    			EMP_ID = (EMP_ID == null) ? "" : EMP_ID;
			    			
			    			TIME_LOAD = TIME_LOAD.replace("'", "''");
			    			
			    			TIME_TO_SHOW = TIME_TO_SHOW.replace("'", "''");
			    			
			    			EMP_ID = EMP_ID.replace("'", "''");
			    				
			    			// Runs before every insert, so when rows carry sel_emp only the last
			    			// one stays.
			    			hma_db.execSQL("DELETE FROM profile_time where emp_id = '"+ sel_emp +"';");
			    			
			    			hma_db.execSQL("INSERT INTO profile_time values ('" + TIME_LOAD.trim() + "',"  + "'"+ TIME_TO_SHOW.trim() +"'," + "'"+ EMP_ID.trim() +"');");
			    				
			    			cn++;
			    		}
			    	}
			    	catch (Exception ex)
			    	{
			    		rs.close();

			    		st1.close();

			    		return false;
			    	}
			    }
			    
			    // Fourth result: which buttons to show, read back by bindButton.
			    st1.getMoreResults();
			    
			    rs = st1.getResultSet();
			    
			    if (rs != null) 
			    {
			    	try
			    	{
			    		while (rs.next()) 
			    		{
			    			String EMP_ID = rs.getString("EMP_ID");
			    			
			    			String SHOW_YN = rs.getString("SHOW_YN");
			    			
			    			String BTN = rs.getString("BTN");
			    			
			    			EMP_ID = (EMP_ID == null) ? "" : EMP_ID;
			    			
			    			SHOW_YN = (SHOW_YN == null) ? "" : SHOW_YN;
			    					
			    			BTN = (BTN == null) ? "" : BTN;
			    			
			    			EMP_ID = EMP_ID.replace("'", "''");
			    			
			    			SHOW_YN = SHOW_YN.replace("'", "''");
			    			
			    			BTN = BTN.replace("'", "''");
		
			    			hma_db.execSQL("INSERT INTO profile_btn (EMP_ID, SHOW_YN, BTN) values ('" + EMP_ID.trim() + "',"  + "'"+ SHOW_YN.trim() +"'," + "'"+ BTN.trim() +"');");
			    				
			    			cn++;
			    		}
			    	}
			    	catch (Exception ex)
			    	{
			    		rs.close();

			    		st1.close();

			    		return false;
			    	}
			    }
			    
			    // cn counts rows from all three sets together, e.g. zero profile rows but one time
			    // row gives cn = 1, and the profile is then replaced with nothing.
			    if (cn > 0)
			    {
			    	// Swaps the staged rows into profile and empties the staging table.
			    	hma_db.execSQL("DELETE FROM profile where emp_id = '"+ sel_emp +"'");
			    	
			    	hma_db.execSQL("INSERT INTO profile (sl_no , emp_id , hdr , dtl ) SELECT sl_no , emp_id , hdr , dtl  FROM t_profile where emp_id = '"+ sel_emp +"'");
			    			    	
			    	hma_db.execSQL("DELETE FROM t_profile where emp_id = '"+ sel_emp +"'");
			    }
			    
			    rs.close();
			    
			    st1.close();
		   	}
		   	catch (Exception ex) 
		   	{
		   		return false;
		   	}
		   	
			return true;
		} 
	}
	
	/**
	 * Sets loading_completed to 100 so the watcher thread stops waiting, then relaunches this
	 * activity with "OK", which lists the freshly stored profile.
	 */
	public void enter3()
	{
		loading_completed = 100;
		
		progressBar.dismiss();
		
		Intent d1_intnt = new Intent(HMA_D1_Activity.this, HMA_D1_Activity.class);
		d1_intnt.putExtra(extra_message_HMA_D1_01, "OK");
		startActivity(d1_intnt);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		finish();
	}

    /**
     * Same relaunch as enter3 but with "NOT OK", used for a failed, offline or cancelled download.
     */
    public void enter4()
	{
    	// The progress dialog is dismissed before finish() ends the activity that shows it.
    	loading_completed = 100;
		
		progressBar.dismiss();
		
    	Intent d1_intnt = new Intent(HMA_D1_Activity.this, HMA_D1_Activity.class);
		d1_intnt.putExtra(extra_message_HMA_D1_01, "NOT OK");
		startActivity(d1_intnt);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		finish();
	}

    /**
     * Opens HMA_L4_Activity and finishes this one; the View parameter lets it serve as a click
     * handler.
     */
    public void btn_d1_getAttendance(View view)
	{
    	Intent intent = new Intent(HMA_D1_Activity.this, HMA_L4_Activity.class);
		startActivity(intent);
		finish();
	}
    
    /**
     * Opens HMA_GV_Activity and finishes this one, as the attendance button does.
     */
    public void btn_d1_getLeave(View view)
	{
    	Intent intent = new Intent(HMA_D1_Activity.this, HMA_GV_Activity.class);
		startActivity(intent);
		finish();
	}
    
    
}
