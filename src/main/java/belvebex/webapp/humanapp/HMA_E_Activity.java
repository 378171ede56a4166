/*
 * Shows a searchable list of employees from local SQLite master tables and refreshes those tables
 * from a remote stored procedure. onCreate first checks local authorisation through start_move and
 * chk_auth, which redirect to HMA_A_Activity if no verified row exists. It then uses the intent
 * extras to decide whether to bind the cached list, start a download or show a failure alert.
 * download shows a spinner and launches spin_item; its background step fills staging tables from
 * the procedure's result sets and copies them into loc_mast, dep_mast and emp_mast, then
 * onPostExecute restarts this activity with OK or ERR. List rows and emp_arr are built together,
 * so a tapped position gives the employee id that go_lv_dtl stores in sel_emp before opening
 * HMA_D1_Activity.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HMA_E_Activity extends Activity {

	/**
	 * Intent extra key read in onCreate; enter3 and enter4 set it to OK or ERR when they restart
	 * this activity after a download.
	 */
	public final static String extra_message_HMA_E_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_E_01";
	
	ListView lv_e_empsumm;
	EditText edt_emp_name,edt_emp_code,edt_searchText ;
	Spinner spin_dep, spin_loc ;
	SimpleAdapter AD;
	/**
	 * emp_arr holds employee ids in the same order as the rows currently shown, so a list position
	 * indexes it directly; bindScreen and searchText replace it each time they rebuild the
	 * adapter.
	 */
	ArrayList<String> emp_arr = null,loc_arr = null,dep_arr = null;
	
	/**
	 * back becomes Y only when onCreate sees the BACK extra, which makes bindScreen scroll to
	 * sel_emp.
	 */
	String back = "",emp_code,emp_name,searchText;

	/**
	 * Spinner created in download and dismissed by enter3, enter4 or the watcher thread started in
	 * download.
	 */
	ProgressDialog progressBar;
	private int progressBarStatus = 0;
		
	/**
	 * Static handle reopened by start_move on every onCreate and also used from spin_item's
	 * background thread.
	 */
	static  SQLiteDatabase hma_db;	
	
	/**
	 * Refers to the running download task; onPostExecute sets it back to null.
	 */
	private spin_item mAuthTask = null;
	/**
	 * Static flag shared with the watcher thread in download: reset to 0 when a download starts
	 * and set to 100 by enter3 and enter4.
	 */
	private static int loading_completed;
	
	/**
	 * Filled by chk_auth from the first usr_fdtl row, trimmed and upper-cased; start_move resets
	 * both to an empty string first.
	 */
	static String sel_usrcd ,sel_desg;
	/**
	 * Id from the first sel_emp row, read by chk_auth; start_move does not reset it, so an empty
	 * table leaves the earlier value in place.
	 */
	static String sel_emp;
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hma_e);
		// chk_auth may call finish(); onCreate then stops here.
		start_move();		
		if (isFinishing())
		{
			return;
		}
		
		Intent intent = getIntent();
		String message = intent.getStringExtra(extra_message_HMA_E_01);
		String activity = intent.getStringExtra("belvebex.webapp.humanapp.MESSAGE_HMA_D1_01");
		
		// Missing extras become empty strings so the equalsIgnoreCase checks below cannot hit
		// null; the second extra is tested first, so BACK wins over any message.
		if(message == null)
		{
			message = "";			
		}
		if(activity == null)
		{
			activity = "";
		}
		if(activity.equalsIgnoreCase("BACK"))
		{
			back = "Y";
			// start_move already bound the list while back was still empty; binding again now lets
			// bindScreen scroll to sel_emp.
			bindScreen();
		}
		else if(message.equalsIgnoreCase(""))
		{	
			// No extras: show the cached masters if a download has ever stored rows, otherwise
			// fetch them first.
			if(moveAhead())
			{
				bindScreen();
			}
			else
			{
				download();				
			}		    
		}
		else if(message.equals("OK"))
		{
			if(moveAhead())
			{
				bindScreen();
			}		
		}
		else if(message.equals("ERR"))
		{
			if(moveAhead())
			{
				bindScreen();
			}		
			AlertDialog.Builder builder= new AlertDialog.Builder(this);
			builder.setMessage("Failed to download the Master. \nPlease check connection and try again.");
			builder.setCancelable(true);
			builder.setNegativeButton("Ok",new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();					
				}
			});
			AlertDialog alert=builder.create();
			alert.show();	
		}
		
		// position indexes emp_arr, which is rebuilt together with the adapter, so it stays
		// aligned after a search.
		lv_e_empsumm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {			    
				go_lv_dtl(position);
			}
		});
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Added after start_move cleared the field, so that setText does not trigger a search;
		// each later edit reruns searchText over the whole table.
		edt_searchText.addTextChangedListener(new TextWatcher() {			
			public void onTextChanged(CharSequence s, int start, int before, int count){ }			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }			
			public void afterTextChanged(Editable s) { searchText(); }
		});	
	}
	
	/**
	 * Back opens HMA_C_Activity and finishes this screen instead of returning to the previous one.
	 */
	public void onBackPressed() {
		go_home(); 
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		getMenuInflater().inflate(R.menu.hma__e_, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar home item goes the same way as Back, and the refresh item starts a new
		// download; every item reports as handled.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.action_e_refresh:
			refresh_data();
			break;		
		}
		return true;
	}

	public void refresh_data()
	{
		download();
	}
	
	/**
	 * Saves the chosen id as the only row of sel_emp and records this screen in activity_from,
	 * then replaces this activity with HMA_D1_Activity; chk_auth reads the id back into sel_emp on
	 * return.
	 */
	public void go_lv_dtl(int position)
	{
		String empid = emp_arr.get(position);
		
		hma_db.execSQL("DELETE FROM " + "sel_emp" + ";");
		hma_db.execSQL("INSERT INTO " + "sel_emp" +" " + "VALUES ('"+empid+"');");

		hma_db.execSQL("DELETE FROM activity_from");
		hma_db.execSQL("INSERT INTO activity_from VALUES ('HMA_E_Activity');");

		
		Intent intent = new Intent(this, HMA_D1_Activity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * True when an active network is connected or connecting; no active network counts as offline.
	 */
	public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService
			        (Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Goes to HMA_A_Activity with the slide-up transition and closes this screen.
	 */
	public void err()
	{
		Intent intent = new Intent(this, HMA_A_Activity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
	}

	public void go_home()
	{
    	Intent intent = new Intent(this, HMA_C_Activity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();			
	}
	
	/**
	 * Runs before the extras are examined: opens the local database, resets the user fields, finds
	 * the views, checks authorisation and binds whatever emp_mast holds.
	 */
	protected void start_move()
	{
		hma_db = openOrCreateDatabase("HMA_1_0", Context.MODE_PRIVATE,null);
		emp_arr = new ArrayList<>();
				
		sel_usrcd = "";
		sel_desg  = "";
		
		lv_e_empsumm = (ListView) findViewById(R.id.lv_e_empsumm);	
		edt_searchText = (EditText) findViewById(R.id.edt_e_searchText);	
		
		edt_searchText.setText("");
		chk_auth();
		bindScreen();
	}
	
	/**
	 * With no verified row in verf_dtl the user is sent to HMA_A_Activity and finish() is called,
	 * which onCreate detects through isFinishing().
	 */
	public void chk_auth()
	{
		Cursor cur_verf_dtl = hma_db.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);
		
		if(cur_verf_dtl.getCount() == 0)
		{
			Intent intent = new Intent(this, HMA_A_Activity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			finish();
		}
		else
		{ 
			// Only the first usr_fdtl row is used; with no rows sel_usrcd and sel_desg stay empty.
			Cursor cur_usr_dtl = hma_db.rawQuery("select * from usr_fdtl;", null);
			int cou_usr_dtl = cur_usr_dtl.getCount();
			String usr = "",dsg = "";
			if(cou_usr_dtl > 0)
			{
				cur_usr_dtl.moveToFirst();			
				usr = cur_usr_dtl.getString(cur_usr_dtl.getColumnIndex("usrcd")).trim().toUpperCase();
				dsg = cur_usr_dtl.getString(cur_usr_dtl.getColumnIndex("desg")).trim().toUpperCase();
				
				sel_usrcd = usr;
				sel_desg = dsg;
			}
			cur_usr_dtl.close();
			
			Cursor cur_sel_emp = hma_db.rawQuery("select * from sel_emp;", null);
			int cou_sel_emp = cur_sel_emp.getCount();			
			if(cou_sel_emp > 0)
			{
				cur_sel_emp.moveToFirst();			
				String emp_id = cur_sel_emp.getString(cur_sel_emp.getColumnIndex("emp_id")).trim().toUpperCase();									
				sel_emp = emp_id;
			}
			cur_sel_emp.close();
		}
	}
	
	/**
	 * download_yn gets its Y row only after a download that stored at least one row, so any row
	 * here means the masters exist locally.
	 */
	public boolean moveAhead()
	{
		Cursor cur_download = hma_db.rawQuery("select * from download_yn;", null);
		int cou_download = cur_download.getCount();
		cur_download.close();
		
		return cou_download > 0 ? true : false;
	}
	
	/**
	 * Lists every emp_mast row unfiltered, in the order SQLite returns them.
	 */
	public void bindScreen()
	{		
		String emp_id=  "",emp_name = "",loc_id = "",dep_id = "",desg ="";
		
		emp_arr = new ArrayList<>();
		final List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		
		Cursor cur_bind = hma_db.rawQuery("SELECT emp_id , emp_name , loc_id , dep_id , desg "
										  + " FROM emp_mast", null);
		int cou_bind = cur_bind.getCount();
		if(cou_bind > 0)
		{
			cur_bind.moveToFirst();
			for(int count = 0;count < cou_bind; count++ )
			{
				emp_id = cur_bind.getString(cur_bind.getColumnIndex("emp_id")).trim();
			    emp_name = cur_bind.getString(cur_bind.getColumnIndex("emp_name")).trim();
			    loc_id = cur_bind.getString(cur_bind.getColumnIndex("loc_id")).trim();
			    dep_id = cur_bind.getString(cur_bind.getColumnIndex("dep_id")).trim();
			    desg = cur_bind.getString(cur_bind.getColumnIndex("desg")).trim();
			    
			    Map<String, String> datum = new HashMap<String, String>(2);						
				datum.put("A",emp_id);
				datum.put("B",emp_name);
				datum.put("C",desg);
				
				data.add(datum);
			    
			    emp_arr.add(emp_id);
			    cur_bind.moveToNext();
			}
		}
		cur_bind.close();
		// Key A holds the id, B the name and C the designation; they are shown in es_c, es_a and
		// es_d respectively.
		String[] from = { "A", "B", "C" };
		int[] to = { R.id.es_c, R.id.es_a, R.id.es_d };		
		
		AD = new SimpleAdapter(HMA_E_Activity.this, data, R.layout.empsumm, from, to);
		lv_e_empsumm.setAdapter(AD);
		AD.notifyDataSetChanged();		
		
		try
		{
			if(back.equalsIgnoreCase("Y"))
			{
				// indexOf gives -1 when sel_emp is not in the list; any exception from the
				// selection is printed and ignored.
				lv_e_empsumm.setSelection(emp_arr.indexOf(sel_emp));
			}			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();			
		}

	}
	
	public void searchText()
	{
		String emp_id=  "",emp_name = "",loc_id = "",dep_id = "",desg ="";
		
		final List<Map<String, String>> data = new ArrayList<Map<String, String>>();		
		emp_arr = new ArrayList<>();

		searchText = edt_searchText.getText().toString().trim();
		// The five fields are joined with no separator, so a term can span two of them: id E1 and
		// name Ann form E1Ann, which matches 1A. Location and department names come from the
		// joined tables, so they are searchable though not shown.
		String sql = "SELECT emp_id , emp_name , a.loc_id , a.dep_id , desg " +
			  " FROM emp_mast a " +
			  " LEFT OUTER JOIN loc_mast b ON a.loc_id = b.loc_id " +
			  " LEFT OUTER JOIN dep_mast c ON a.dep_id = c.dep_id " +
			  " where a.emp_id || a.emp_name || a.desg || IFNULL(b.loc_name, '') || IFNULL(c.dep_name, '') " +
			  " LIKE ?";
				
		// An empty search becomes "%%", which lists every employee; a missing location or
		// department name counts as empty. SQLite LIKE ignores case for ASCII letters.
		Cursor cur_bind = hma_db.rawQuery(sql, new String[] { "%" + searchText + "%" });
		int cou_bind = cur_bind.getCount();
		if(cou_bind > 0)
		{
			cur_bind.moveToFirst();
			for(int count = 0;count < cou_bind; count++ )
			{
				emp_id = cur_bind.getString(cur_bind.getColumnIndex("emp_id")).trim();
			    emp_name = cur_bind.getString(cur_bind.getColumnIndex("emp_name")).trim();
			    loc_id = cur_bind.getString(cur_bind.getColumnIndex("loc_id")).trim();
			    dep_id = cur_bind.getString(cur_bind.getColumnIndex("dep_id")).trim();
			    desg = cur_bind.getString(cur_bind.getColumnIndex("desg")).trim();
			    
			    Map<String, String> datum = new HashMap<String, String>(2);						
				datum.put("A",emp_id);
				datum.put("B",emp_name);
				datum.put("C",desg);
				
				data.add(datum);
			    
			    emp_arr.add(emp_id);
			    cur_bind.moveToNext();
			}
		}
		cur_bind.close();
		
		String[] from = { "A", "B", "C" };
		int[] to = { R.id.es_c, R.id.es_a, R.id.es_d };		
		
		AD = new SimpleAdapter(HMA_E_Activity.this, data, R.layout.empsumm, from, to);
		lv_e_empsumm.setAdapter(AD);
		AD.notifyDataSetChanged();		
	}
	
	/**
	 * Shows a non-cancellable spinner, then starts a thread that launches spin_item and watches
	 * loading_completed.
	 */
	public void download()
	{	
		progressBar = new ProgressDialog(HMA_E_Activity.this,ProgressDialog.THEME_HOLO_DARK);
		progressBar.setCancelable(false);
		progressBar.setMessage("Please Wait!! \nLoading Masters!!");
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.show();
		loading_completed = 0;
		progressBarStatus = 0;
		new Thread(new Runnable() {
		  
		public void run() {		

			showProgress(true);	

			// With the flag still 0 after the first 4-second sleep the loop breaks and neither
			// branch below runs, so the dialog stays up until enter3 or enter4 dismisses it; the
			// loop repeats only while the flag equals 50.
			while (loading_completed!=100) {
	    
				try 
				{
					Thread.sleep(4000);
				} 
				catch (InterruptedException e) 
				{		
					e.printStackTrace();
				}
	    
				if(loading_completed!=50){
					break;
				}
			}

			// If enter3 or enter4 has already set 100, the thread waits another 4 seconds and
			// dismisses again.
			if (loading_completed==100) 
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

			if (loading_completed==50) 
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
	 * Each call starts a fresh spin_item and keeps it in mAuthTask.
	 */
	public void showProgress(final boolean show) {
		mAuthTask = new spin_item();
		mAuthTask.execute((Void) null);
	}
	
	/**
	 * Success path from onPostExecute: marks loading complete, closes the dialog and restarts this
	 * activity with OK so onCreate rebinds from the refreshed tables.
	 */
	public void enter3()
	{		
		loading_completed = 100;
		progressBar.dismiss();
		
		Intent newIntent = new Intent(this, HMA_E_Activity.class);	
        newIntent.putExtra(extra_message_HMA_E_01,"OK");	        
        startActivity(newIntent);
        finish();	      	        
	}
	
	/**
	 * Failure path from onPostExecute or onCancelled: the same restart, but with ERR, which makes
	 * onCreate show the failure alert.
	 */
	public void enter4()
	{
		loading_completed = 100;
		progressBar.dismiss();
		
		Intent newIntent = new Intent(this, HMA_E_Activity.class);	
        newIntent.putExtra(extra_message_HMA_E_01,"ERR");	        
        startActivity(newIntent);
        finish();	      	        
	}
	
	/**
	 * Downloads the masters on a background thread and reports the outcome to the UI thread
	 * through onPostExecute or onCancelled.
	 */
	public class spin_item extends AsyncTask<Void, Void, Boolean> {
	 Connection CONN;    
	 /**
	  * Set to true when the task fails because the device is offline or the procedure call throws.
	  */
	 boolean doit = false;

	@Override
	protected Boolean doInBackground(Void... params) {	
		
		try {
		    Thread.sleep(4000);
		} catch (InterruptedException e) {
		    return false;
		}
		
		if(!isOnline())
		{    
			doit = true;
			return false;
		}
		else
		{
			try
			{
				return spin_details();
			}
			catch(Exception e)
			{
				doit = true;
				return false;
			}			
		}		
	}

		/**
		 * The procedure takes one parameter, which QuerySQL1 sets to an empty string.
		 */
		protected Boolean spin_details() {
			return QuerySQL1("{CALL HMAPP_SP_DWNLD_SEARCH_MASTER_0(?)}");
		}

		/**
		 * Expects the procedure to return, in order, a START result set, then locations,
		 * departments and employees. Rows go first into the t_ staging tables and reach the live
		 * tables only after all sets are read, so a failure partway leaves the previous masters
		 * intact.
		 */
		public boolean QuerySQL1(String SQL)
		{
			String start = "",loc_id = "",loc_name = "",sort_order = "",dep_id = "",dep_name = "",
				   emp_id = "",emp_name = "",desg = "";
			int count = 0;

			// Staging tables are emptied first so rows left by an earlier failed attempt are not
			// copied.
			hma_db.execSQL("DELETE FROM " + "t_loc_mast" + ";");
			hma_db.execSQL("DELETE FROM " + "t_dep_mast" + ";");
			hma_db.execSQL("DELETE FROM " + "t_emp_mast" + ";");
			
			try 
			{
				CallableStatement cs = BasicFunction.Conn8().prepareCall (SQL) ;
				cs.setString(1, "") ;		
				cs.execute();		

				// rslt_Start_flag keeps the search going until a result set is found, start_Flag
				// marks a Y in START, and rslt_flag records that such a row was seen.
				boolean start_Flag = false, rslt_flag = false, rslt_Start_flag = true;
				java.sql.ResultSet rs = cs.getResultSet();
			
				// Skip empty results until the START result set, then look for a 'Y' row in it
				while(rslt_Start_flag)
				{
					if (rs != null)
					{
						try
						{
							while(rs.next())
							{
								start = rs.getString("START").trim();
								try
								{
									start_Flag = start.equals("Y")?true:false;
								}
								catch(Exception e)
								{
									rs.close();
									cs.close();
									return false;
								}
							
								if (start_Flag)
								{
									rslt_flag = true;
									break;
								}
							}
						}
						catch(Exception e)
						{
							rs.close();
							cs.close();
							return false;
						}
						// Only the first result set found is scanned; without a Y row in it the
						// method fails below.
						rslt_Start_flag = false;
					}
					else
					{
						// No result left: there is no START set.
						if (!cs.getMoreResults() && cs.getUpdateCount() == -1)
						{
							cs.close();
							return false;
						}
						// The next result may be an update count, in which case rs stays null and
						// the loop tries again.
						rs = cs.getResultSet();
					}
				}	

				if (!rslt_flag)
				{
					rs.close();
					cs.close();
					return false;
				}

				// Runs exactly once and advances to the location result set; under JDBC,
				// getMoreResults closes the current ResultSet.
				for(int r1 = 1; r1 <=1; r1++)
					cs.getMoreResults();
				rs = cs.getResultSet();
				
				if (rs != null)
				{
					try
					{
						while(rs.next())
						{
							loc_id = rs.getString("LOC_ID") ; 
							if (loc_id == null) loc_id = "" ;
							// Nulls become empty strings and single quotes are stripped because
							// the values are placed inside quoted SQL literals; O'Neil is stored
							// as ONeil.
							loc_id = loc_id.replace("'","") ;						
							
							loc_name = rs.getString("LOC_NAME") ; 
							if (loc_name == null) loc_name = "" ;
							loc_name = loc_name.replace("'","") ;
							
							sort_order = rs.getString("SORT_ORDER") ; 
							if (sort_order == null) sort_order = "" ;
							sort_order = sort_order.replace("'","") ;
							
							// VALUES with no column list relies on t_loc_mast having loc_id,
							// loc_name and sort_order in that order.
							hma_db.execSQL("INSERT INTO "+"t_loc_mast" +" "+ "VALUES ('"+ loc_id +"','"+ loc_name +"','"+ sort_order +"')"+";");
							// count sums rows across all three sets; one row in any of them is
							// enough for the copy below.
							count++;
						}
					}
					catch(Exception e)
					{
						rs.close();
						cs.close();
						return false;
					}
				}
				
				// Advances to the department result set; if there is none, t_dep_mast stays empty.
				for(int r2 = 1; r2 <=1; r2++)
					cs.getMoreResults();
				rs = cs.getResultSet();
				
				if (rs != null)
				{
					try
					{
						while(rs.next())
						{
							dep_id = rs.getString("DEP_ID") ; 
							if (dep_id == null) dep_id = "" ;
							dep_id = dep_id.replace("'","") ;						
							
							dep_name = rs.getString("DEP_NAME") ; 
							if (dep_name == null) dep_name = "" ;
							dep_name = dep_name.replace("'","") ;
							
							sort_order = rs.getString("SORT_ORDER") ; 
							if (sort_order == null) sort_order = "" ;
							sort_order = sort_order.replace("'","") ;
							
							hma_db.execSQL("INSERT INTO "+"t_dep_mast" +" "+ "VALUES ('"+ dep_id +"','"+ dep_name +"','"+ sort_order +"')"+";");
							count++;
						}
					}
					catch(Exception e)
					{
						rs.close();
						cs.close();
						return false;
					}
				}
				
				for(int r3 = 1; r3 <=1; r3++)
					cs.getMoreResults();
				rs = cs.getResultSet();
				
				if (rs != null)
				{
					try
					{
						while(rs.next())
						{
							emp_id = rs.getString("EMP_ID") ; 
							if (emp_id == null) emp_id = "" ;
							emp_id = emp_id.replace("'","") ;						
							
							emp_name = rs.getString("EMP_NAME") ; 
							if (emp_name == null) emp_name = "" ;
							emp_name = emp_name.replace("'","") ;
							
							loc_id = rs.getString("LOC_ID") ; 
							if (loc_id == null) loc_id = "" ;
							loc_id = loc_id.replace("'","") ;
							
							dep_id = rs.getString("DEP_ID") ; 
							if (dep_id == null) dep_id = "" ;
							dep_id = dep_id.replace("'","") ;
							
							desg = rs.getString("DESG") ; 
							if (desg == null) desg = "" ;
							desg = desg.replace("'","") ;
							
							// Employee rows carry five columns, inserted by position into
							// t_emp_mast.
							hma_db.execSQL("INSERT INTO "+"t_emp_mast" +" "+ "VALUES ('"+ emp_id +"','"+ emp_name +"','"+ loc_id +"','"+ dep_id +"','"+ desg +"')"+";");
							count++;
						}
					}
					catch(Exception e)
					{
						rs.close();
						cs.close();
						return false;
					}
				}
				
				// With at least one staged row, each live master is replaced wholesale by its
				// staging copy, even one that received no rows, so an empty department set empties
				// dep_mast.
				if (count > 0)
				{
					hma_db.execSQL("DELETE FROM loc_mast"+";");
					hma_db.execSQL("DELETE FROM dep_mast"+";");
					hma_db.execSQL("DELETE FROM emp_mast"+";");
					
					hma_db.execSQL("INSERT INTO loc_mast (loc_id, loc_name, sort_order) SELECT loc_id, loc_name, sort_order FROM t_loc_mast");
					hma_db.execSQL("INSERT INTO dep_mast (dep_id, dep_name, sort_order) SELECT dep_id, dep_name, sort_order FROM t_dep_mast");
					hma_db.execSQL("INSERT INTO emp_mast (emp_id , emp_name , loc_id , dep_id , desg ) SELECT emp_id , emp_name , loc_id , dep_id , desg  FROM t_emp_mast");
					
					hma_db.execSQL("DELETE FROM t_loc_mast"+";");
					hma_db.execSQL("DELETE FROM t_dep_mast"+";");
					hma_db.execSQL("DELETE FROM t_emp_mast"+";");
					// download_yn is reset to a single Y row, which makes moveAhead true from now
					// on.
					hma_db.execSQL("DELETE FROM " + "download_yn" + ";");
					hma_db.execSQL("INSERT INTO " + "download_yn" + " VALUES ('Y');");
				}		
				rs.close();
				cs.close();				
				// Returns true even when count is 0, in which case the live tables are left
				// unchanged.
				return true;
			}
			catch (Exception e) 
			{
				return false;
			}		
		}
		
		@Override
		protected void onPostExecute(final Boolean success) {
			mAuthTask = null;
			
			if (success) {
				enter3();
	    	}
			else {
				enter4();
			}
		
		}
		
		@Override
		protected void onCancelled() {
			enter4();
		}	
	}
}
