/*
 * Login screen that checks a user code and password through a remote stored procedure and records
 * the outcome in a local SQLite database. onCreate opens the database through start_move and
 * prefills the user code from usr_dtl. When the screen is relaunched with the "ERR" extra,
 * onCreate also shows the last error saved in dwn_dtl. register_user validates the fields,
 * progress_going_on saves the user code, and progressing shows a spinner and starts a worker
 * thread that launches the dwn_login task. That task's QuerySQL1 copies the procedure's result
 * sets into dwn_dtl, usr_fdtl and tm_login. onPostExecute then routes to done_login, which opens
 * HMA_C_Activity, or to failed_login, which restarts this screen with the error flag.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;

public class HMA_B_Activity extends Activity {

	/**
	 * Shared by every method and by the inner task; start_move opens it, so it must run before any
	 * query on it.
	 */
	static SQLiteDatabase hma_db;
	/**
	 * Intent extra key; the value "ERR" makes onCreate show the saved login error.
	 */
	public final static String extra_message_HMA_B_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_B_01";
	static String prdmast_vrsn;
	EditText edt_b_usrcd, edt_b_password;
	Button btn_b_usrcd_submit;
	LinearLayout ll_b_register_failed;
	ProgressDialog progressBar;
	private int progressBarStatus = 0;

	/**
	 * Polled by the spinner thread; progressing sets it to 0 and failed_login sets it to 100.
	 */
	private static int loading_completed;

	private static int regulate_heart_beat;

	private static int vrfd_nmbr_stg1;

	private static boolean verfication_status;

	/**
	 * Holds the running login task; onPostExecute clears it.
	 */
	private dwn_login mAuthTask = null;
	/**
	 * Set by register_user and used both in local SQL strings and as the first procedure
	 * parameter.
	 */
	private String txt_usrcd;
	private String txt_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hma_b);

		// Must come first: it opens hma_db and binds the views the lines below use.
		start_move();

		Intent intent = getIntent();

		String message_state = intent
				.getStringExtra(extra_message_HMA_B_01);

		// Only the first row is read; usr_dtl holds the last user code entered, shown upper-cased.
		Cursor rs_usr_dtl = hma_db.rawQuery("SELECT * FROM usr_dtl;", null); //Cursor object
		if(rs_usr_dtl.getCount() > 0) {
			rs_usr_dtl.moveToFirst(); //Positions the cursor at first row of recordset
			txt_usrcd = rs_usr_dtl.getString(rs_usr_dtl.getColumnIndex("usrcd")).trim().toUpperCase();
			edt_b_usrcd.setText(txt_usrcd);
		}
		rs_usr_dtl.close(); //Close Cursor


		// No extra means a normal launch; "ERR" comes from failed_login restarting this screen.
		if(message_state == null) {
			ll_b_register_failed.setVisibility(View.GONE);
		} else if(message_state.equals("ERR")) {
			edt_b_password.requestFocus();
			edt_b_password.setText("");
			ll_b_register_failed.setVisibility(View.GONE);
			// QuerySQL1 first writes a network-error row flagged 'Y', then replaces it with the
			// server's error row. If no row carries 'Y', the generic failure panel is shown
			// instead of a field error.
			Cursor rs_dwn_dtl = hma_db.rawQuery("SELECT * FROM dwn_dtl WHERE errcd IN ('Y');", null); //Cursor object
			if(rs_dwn_dtl.getCount() > 0) {
				rs_dwn_dtl.moveToFirst(); //Positions the cursor at first row of recordset
				String err_desc = rs_dwn_dtl.getString(rs_dwn_dtl.getColumnIndex("errdesc")).trim();

				edt_b_password.setError(err_desc);	
			} else {
				ll_b_register_failed.setVisibility(View.VISIBLE);
			}
			rs_dwn_dtl.close();
		}


		// Returning false from onCreateActionMode keeps the text-selection menu from opening;
		// together with disabling long press, this blocks copy and paste on both fields.
		edt_b_usrcd.setLongClickable(false);
		edt_b_usrcd.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}
		});

		edt_b_password.setLongClickable(false);
		edt_b_password.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}
		});


	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hma__b_, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		return true;
	}

	@Override
	public void onBackPressed() {
		finish();
	}




	/**
	 * A network that is still connecting also counts as online.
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
	 * Besides binding views, this resets the per-attempt state, so each new instance of the screen
	 * starts with empty credentials and zeroed counters.
	 */
	public void start_move() {
		hma_db = openOrCreateDatabase("HMA_1_0", Context.MODE_PRIVATE, null);

		edt_b_usrcd = (EditText) findViewById(R.id.edt_b_usrcd);
		edt_b_password = (EditText) findViewById(R.id.edt_b_password);
		btn_b_usrcd_submit = (Button) findViewById(R.id.btn_b_usrcd_submit);
		ll_b_register_failed  = (LinearLayout) findViewById(R.id.ll_b_register_failed);

		progressBar = null;
		progressBarStatus = 0;
		regulate_heart_beat = 0;
		vrfd_nmbr_stg1 = 0;
		verfication_status = false;

		txt_usrcd = "";
		txt_password = "";
	}

	/**
	 * Validates the user code, then the password, and focuses the first invalid field; only a
	 * fully valid form reaches progress_going_on.
	 */
	public void register_user(View view) {
		// clear soft_keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edt_b_usrcd.getWindowToken(), 0);

		ll_b_register_failed.setVisibility(View.GONE);
		edt_b_usrcd.setError(null);

		View focusView = null;
		boolean cancel = false;

		// The values are later placed inside single-quoted SQL literals, so apostrophes are
		// removed. The user code also loses every space, while the password keeps its spaces.
		txt_usrcd = edt_b_usrcd.getText().toString().trim().replace(" ", "").replace("'", "");
		txt_password = edt_b_password.getText().toString().replace("'", "");

		// Check for a valid userid.
		if (TextUtils.isEmpty(txt_usrcd)) {
			edt_b_usrcd.setError("User Code Required!");
			focusView = edt_b_usrcd;
			cancel = true;
		} else if (txt_usrcd.length() < 2) {
			edt_b_usrcd.setError("Invalid User Code!");
			focusView = edt_b_usrcd;
			cancel = true;
		}

		// The password is checked only when the user code passed, so at most one field shows an
		// error.
		if(!cancel) {
			if (TextUtils.isEmpty(txt_password)) {
				edt_b_password.setError("Password Required!");
				focusView = edt_b_password;
				cancel = true;
			}
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			progress_going_on();
		}
	}

	/**
	 * The user code is stored with an empty password before any network call, so a failed attempt
	 * still leaves the code prefilled next time.
	 */
	public void progress_going_on() {
		Cursor rs_usr_dtl = hma_db.rawQuery("SELECT * FROM usr_dtl;", null); //Cursor object
		if(rs_usr_dtl.getCount() > 0) {
			// Keeps usr_dtl at a single row: update it when a row exists, insert when the table is
			// empty.
			hma_db.execSQL("UPDATE usr_dtl SET usrcd = '" + txt_usrcd + "', passwrd = '';");
		} else {
			hma_db.execSQL("INSERT INTO usr_dtl VALUES ( '" + txt_usrcd + "', '' );");	
		}
		rs_usr_dtl.close(); //Close Cursor		

		if(isOnline()) {
			progressing();
		} else {
			failed_login();
		}
	}

	public void progressing() {
		if(isOnline()) {
			progressBar = new ProgressDialog(HMA_B_Activity.this, -3);
			progressBar.setCancelable(false);
			progressBar.setMessage("Please Wait!! \nChecking your credentials!!");
			progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressBar.show();

			loading_completed = 0; //At first zero, 0
			progressBarStatus = 0;  //At first zero, 0

			// The worker thread only starts the task and then waits on loading_completed; the
			// result itself arrives in onPostExecute.
			new Thread(new Runnable() {
				public void run() {
					showProgress1(true);
					// Example: at 0 the loop sleeps 4 s, sees a value other than 50 and exits, and
					// neither branch below runs, leaving the dismiss to onPostExecute. At 100 the
					// loop is skipped and the thread waits 2 s before dismissing.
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
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						progressBar.dismiss();
					}

					if(loading_completed == 50) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						progressBar.dismiss();
					}

				}
			}).start();

		} else {
			failed_login();
		}
	}	

	/**
	 * Each call creates a fresh dwn_login, because an AsyncTask instance can execute only once.
	 */
	public void showProgress1(final boolean show) {

		mAuthTask = new dwn_login();
		mAuthTask.execute((Void) null);

	}

	/**
	 * Keeps only the user code and clears verification. It sets loading_completed to 100 so the
	 * spinner thread stops waiting, then relaunches this screen with "ERR" so onCreate shows the
	 * error.
	 */
	public void failed_login() {
		hma_db.execSQL("DELETE FROM usr_dtl;");
		hma_db.execSQL("INSERT INTO usr_dtl VALUES ( '" + txt_usrcd + "', '');");
		hma_db.execSQL("DELETE FROM verf_dtl;");


		loading_completed = 100;

		Intent ins = new Intent(this, HMA_B_Activity.class);
		ins.putExtra(extra_message_HMA_B_01 , "ERR");
		startActivity(ins);
		this.overridePendingTransition(R.anim.slide_in_up,
				R.anim.slide_out_up);
		finish();
	}


	/**
	 * Saves the user code and password and marks this user 'OK' in verf_dtl before opening
	 * HMA_C_Activity.
	 */
	public void done_login() {
		hma_db.execSQL("DELETE FROM usr_dtl;");
		hma_db.execSQL("INSERT INTO usr_dtl VALUES ( '" + txt_usrcd + "', '" + txt_password + "');");
		hma_db.execSQL("DELETE FROM verf_dtl;");
		hma_db.execSQL("INSERT INTO verf_dtl VALUES ( '" + txt_usrcd + "', 'OK');");

		Intent ins = new Intent(this, HMA_C_Activity.class);
		startActivity(ins);
		this.overridePendingTransition(R.anim.slide_in_up,
				R.anim.slide_out_up);
		finish();
	}


	/**
	 * Represents an asynchronous login/registration task used to authenticate
	 * the user.
	 */
	public class dwn_login extends AsyncTask<Void, Void, Boolean> {
		Connection CONN;
		boolean doit = false;

		/**
		 * Waits 2 s, then calls the procedure if still online. An exception or lost network yields
		 * false, which onPostExecute turns into failed_login.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				return false;
			}

			if(isOnline()) 
			{
				try
				{
					return login_now();
				}
				catch(Exception e){doit=true;return false;}
			} 
			else
			{
				doit=true;
				return false;}
			
		}

		protected Boolean login_now() {
			// The two parameters are the trimmed, upper-cased user code and password.
			return QuerySQL1("{call HMAPP_SP_LOGIN_A_0(?,?)}");
		}


		@Override
		protected void onPostExecute(final Boolean success) {
			// Runs on the UI thread; both outcomes dismiss the spinner before switching screens.
			mAuthTask = null;
			progressBar.dismiss();

			if (success) {
				done_login();
			} else {
				failed_login();
			}
		}

		/**
		 * A cancelled task is handled as a failed login.
		 */
		@Override
		protected void onCancelled() {
			failed_login();
		}


		/**
		 * Reads the procedure's results in a fixed order: a status set with column START, then
		 * error rows, then, when START is "GO", a timing set and user-detail rows. Returns true
		 * only when START is "GO" and at least one user row arrives.
		 */
		public boolean QuerySQL1(String qry)
		{
			// The network-error row is written before the call, so if the connection or call
			// throws, dwn_dtl already holds the message onCreate shows.
			hma_db.execSQL("DELETE FROM tmp_usr_fdtl;");
			hma_db.execSQL("DELETE FROM dwn_dtl;");
			hma_db.execSQL("INSERT INTO dwn_dtl SELECT 'Y', 'Please check your Network Connection and try again!';");
			boolean retval=true;
			try
			{
				CallableStatement CSTMT = BasicFunction.Conn8().prepareCall(qry);
				CSTMT.setString(1,txt_usrcd.trim().toUpperCase());
				CSTMT.setString(2, txt_password.trim().toUpperCase());
				CSTMT.execute();

				ResultSet RSET1 = null;
				boolean go_or_stop=false;
				// Skips update counts and result sets lacking a readable START column until one is
				// found; if results run out first, the method returns false.
				while( RSET1 == null ){
					// Per JDBC, no further results is signalled by getMoreResults returning false
					// together with an update count of -1.
					if (!CSTMT.getMoreResults() && CSTMT.getUpdateCount() == -1) {
						CSTMT.close();
						return false;
					}
					RSET1 = CSTMT.getResultSet();

					if (RSET1 != null)       
					{
						RSET1.next();
						try
						{
							go_or_stop = RSET1.getString("START").trim().equals("GO");
						}
						catch(Exception e) { RSET1 = null; }
					}
				}


				// Next result set: error code and description; each row replaces dwn_dtl, so only
				// the last row survives.
				CSTMT.getMoreResults();

				RSET1 = CSTMT.getResultSet();
 
				if (RSET1 != null)       
				{
					try
					{
						while(RSET1.next()) 
						{
							String errcd = RSET1.getString("ERRCD");
							String errdesc = RSET1.getString("ERRDESC");

							errcd=errcd==null?"":errcd;
							errdesc=errdesc==null?"":errdesc;


							// Doubling apostrophes keeps each value inside its quoted SQLite
							// literal.
							errcd = errcd.replace("'", "''");
							errdesc = errdesc.replace("'", "''");


							hma_db.execSQL("DELETE FROM dwn_dtl;");
							hma_db.execSQL("INSERT INTO dwn_dtl SELECT '" + errcd.trim() + "', '" + errdesc.trim() + "';");
						}
					}
					catch(Exception e)
					{
						RSET1.close();
						CSTMT.close();
						return false;
					}
				}  

				if(go_or_stop){
					CSTMT.getMoreResults();

					RSET1 = CSTMT.getResultSet();
					String time_load="",time_to_show="";
					if(RSET1 != null)
					{
						try
						{
							// If several timing rows arrive, the last row's values are kept.
							while(RSET1.next()) {

								String load_val = RSET1.getString("TIME_LOAD");
								String show_val = RSET1.getString("TIME_TO_SHOW");

								load_val=load_val==null?"":load_val;
								show_val=show_val==null?"":show_val;


								time_load = load_val.replace("'", "''");
								time_to_show = show_val.replace("'", "''");


							}
						}
						catch(Exception e)
						{
							RSET1.close();
							CSTMT.close();
							return false;
						}
					}
					CSTMT.getMoreResults();
					RSET1 = CSTMT.getResultSet();
					// Counts user rows; zero rows means refusal even though START was "GO".
					int i_inc=0;
					if(RSET1 != null)       
					{
						try
						{
							while(RSET1.next()) 
							{
								String emp_typ = RSET1.getString("EMP_TYP");
								String usr_typ = RSET1.getString("USR_TYP");
								String userid = RSET1.getString("USERID");
								String username = RSET1.getString("USERNAME");
								String desg = RSET1.getString("DESG");
								String sal_desg = RSET1.getString("SAL_DESG");
								String workarea = RSET1.getString("WORKAREA");
								String hq_tncode = RSET1.getString("HQ_TNCODE");
								String hq_tnname = RSET1.getString("HQ_TNNAME");
								String mob = RSET1.getString("MOB");


								emp_typ=emp_typ==null?"":emp_typ;
								usr_typ=usr_typ==null?"":usr_typ;
								userid=userid==null?"":userid;
								username=username==null?"":username;
								desg=desg==null?"":desg;
								sal_desg=sal_desg==null?"":sal_desg;
								workarea=workarea==null?"":workarea;
								hq_tncode=hq_tncode==null?"":hq_tncode;
								hq_tnname=hq_tnname==null?"":hq_tnname;
								mob=mob==null?"":mob;

								emp_typ = emp_typ.replace("'", "''");
								usr_typ = usr_typ.replace("'", "''");
								userid = userid.replace("'", "''");
								username = username.replace("'", "''");
								desg = desg.replace("'", "''");
								sal_desg = sal_desg.replace("'", "''");
								workarea = workarea.replace("'", "''");
								hq_tncode = hq_tncode.replace("'", "''");
								hq_tnname = hq_tnname.replace("'", "''");
								mob = mob.replace("'", "''");


								hma_db.execSQL("INSERT INTO tmp_usr_fdtl values ('"+emp_typ.trim()+"','"+usr_typ.trim()+"','"+userid.trim()+"','"+username.trim()+"','"+desg.trim()+"','"+sal_desg.trim()+"','"+workarea.trim()+"','"+hq_tncode.trim()+"','"+hq_tnname.trim()+"','"+mob.trim()+"');");

								retval = true;
								i_inc++;
							}
						}
						catch(Exception e)
						{
							RSET1.close();
							CSTMT.close();
							return false;
						}
					}  

					// The staging table is copied only after every row was read, so an error
					// midway returns false with the previous usr_fdtl still intact.
					if(i_inc > 0)
					{
						hma_db.execSQL("DELETE FROM usr_fdtl;");
						hma_db.execSQL("INSERT INTO usr_fdtl (emp_typ, usr_typ, usrcd, usrname, desg, sal_desg, warea, hq_tncode, hq_tnname, mob) select emp_typ, usr_typ, usrcd, usrname, desg, sal_desg, warea, hq_tncode, hq_tnname, mob from tmp_usr_fdtl ;");
						hma_db.execSQL("DELETE FROM tmp_usr_fdtl;");
						hma_db.execSQL("DELETE FROM tm_login;");
					
						// tm_login gets one row with the timing values, or empty strings if the
						// timing set was absent.
						hma_db.execSQL("INSERT INTO tm_login SELECT '" + time_load.trim() + "', '" + time_to_show.trim() + "';");

						retval = true;
					}
					else
					{
						// No user rows: clears staged and saved user details and the verification
						// row.
						hma_db.execSQL("DELETE FROM tmp_usr_fdtl;");
						hma_db.execSQL("DELETE FROM usr_fdtl;");
						hma_db.execSQL("DELETE FROM verf_dtl;");					

						retval = false;
					}


					RSET1.close();
					CSTMT.close();

				}
				else
				{
					// START was not "GO": the same cleanup runs and the result is false.
					hma_db.execSQL("DELETE FROM tmp_usr_fdtl;");
					hma_db.execSQL("DELETE FROM usr_fdtl;");
					hma_db.execSQL("DELETE FROM verf_dtl;");	
					retval = false;
					RSET1.close();
					CSTMT.close();

				}

			}
			catch(Exception e)
			{ 
				// Any JDBC or SQLite error ends here with false; dwn_dtl keeps whichever row was
				// written last.
				retval = false;				 
			}		


			return retval;
		}

	}}
