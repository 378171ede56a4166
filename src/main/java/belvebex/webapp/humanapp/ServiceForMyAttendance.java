/*
 * Keeps the local attendance tables in step with a remote stored procedure for the signed-in user
 * while a row named for this service exists in service_required. onCreate starts a background
 * HandlerThread, and each start request posts a message to it. The handler opens the "HMA_1_0"
 * SQLite database into the static hma_db and then loops. On each pass, if the device is online and
 * state_what is true, it clears the flag and runs allLeave; otherwise it waits about two seconds.
 * allLeave stages the procedure's rows in t_view_attn and t_view_attn_time, copies them into
 * view_attn and view_attn_time, and sets state_what back to true so a later pass can fetch again.
 */
package belvebex.webapp.humanapp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;

public class ServiceForMyAttendance extends Service {
	/**
	 * Looper of the background HandlerThread, which the ServiceHandler below is bound to.
	 */
	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;

	/**
	 * Static handle shared by the handler loop, service_required and allLeave; each handled
	 * message reopens it and replaces the previous handle.
	 */
	static SQLiteDatabase hma_db;
	/**
	 * Gate for allLeave: the loop clears it before a call, and allLeave sets it back to true when
	 * it returns or fails.
	 */
	static boolean state_what;
	Connection CONNECTION;

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
	}

	@Override
	public void onCreate() {
		// Start up the thread running the service.  Note that we create a
		// separate thread because the service normally runs in the process's
		// main thread, which we don't want to block.
		HandlerThread thread = new HandlerThread("ServiceStartArguments",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		// Get the HandlerThread's Looper and use it for our Handler 
		mServiceLooper = thread.getLooper();
		// Because the handler is bound to the background looper, handleMessage runs off the main
		// thread, and queued start messages are handled one at a time.
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// For each start request, send a message to start a job
		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startId;
		mServiceHandler.sendMessage(msg);

		// If we get killed, after returning from here, restart
		return START_STICKY;
	}
	@Override
	public void onDestroy() {
	}


	@Override
	public IBinder onBind(Intent intent) {
		// We don't provide binding, so return null
		return null;
	}

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) 
		{
			//SQLite Database
			hma_db = null;

			hma_db=openOrCreateDatabase("HMA_1_0", Context.MODE_PRIVATE, null); //create SQLite

			// Starts as true so the first online pass fetches at once.
			state_what=true;

			// service_required is re-read on every pass, so removing the row on the Settings
			// screen ends the loop, and the thread can then handle the next queued message.
			while (service_required())
			{
				if (isOnline() && state_what)
				{
					state_what=false;
					allLeave();
				}
				else
				{
					//wait_for_two_secs
					long endTime = System.currentTimeMillis() + 2 * (1000);
					while (System.currentTimeMillis() < endTime) 
					{
						synchronized (this) 
						{
							try 
							{
								// A timeout of 0 would wait for good, so only a positive one waits.
								long left = endTime - System.currentTimeMillis();
								if (left > 0) {wait(left);}
							} 
							catch (Exception e) 
							{

							}
						}
					}
				}
			}
		}
	}

	/**
	 * Gives true when at least one service_required row carries this service's name; the row's
	 * other columns are ignored, and the cursor is closed before returning.
	 */
	public boolean service_required()
	{
		//v_boolean
		boolean yep=true;

		//condition_container
		Cursor condition = hma_db.rawQuery("select * from service_required where service_name = 'ServiceForMyAttendance';", null);
		if (condition.getCount()>0)
		{
			yep=true;
		}
		else
		{
			yep=false;
		}
		condition.close(); //condition_close

		return(yep);
	}
	
	/**
	 * Fetches this user's attendance through the procedure's multiple results: first a set with a
	 * START column, then the attendance rows, then the time rows.
	 */
	public void allLeave()
	{
		//v_usrcd
		String v_usrcd="";
		
		//emp_details
		Cursor emp_dtl= ServiceForMyAttendance.hma_db.rawQuery("select * from usr_fdtl;", null);
		// Only the first usr_fdtl row is used; with no rows, v_usrcd stays "" and the procedure is
		// called with an empty code.
		if(emp_dtl.getCount()>0)
		{
			emp_dtl.moveToFirst();
			v_usrcd=emp_dtl.getString((emp_dtl.getColumnIndex("usrcd"))).trim().toUpperCase();
		}
		emp_dtl.close();
		
		// Staging is cleared first so rows left by an earlier, unfinished run are never copied
		// into the view tables.
		ServiceForMyAttendance.hma_db.execSQL("DELETE FROM t_view_attn" + " ;");
		ServiceForMyAttendance.hma_db.execSQL("DELETE FROM t_view_attn_time" + " ;");
		
		//try_start
		try
		{
			CallableStatement CSTMT = BasicFunction.Conn8().prepareCall("{CALL HMAPP_SP_VIEW_ATTENDANCE_A(?)}");
			CSTMT.setString(1, v_usrcd);

			CSTMT.execute();
			ResultSet RSET = CSTMT.getResultSet();

			//temp_variable
			String sl;
			String attn_dt;
			String dy;
			String emp_id;
			String shift;
			String reg_in;
			String reg_out;
			String tm_list;
			String remarks;
			String color_mark;
			
			String time_load;
			String time_to_show;

			// set once the first result set reports START = 'Y'
			boolean state_can_process=false;
			// Counts rows staged from both result sets; the view tables are replaced only when it
			// is above zero.
			int c=0;

			// Passes with state_can_process false scan for START; once 'Y' is seen, the next pass
			// reads the two following result sets and then breaks.
			while (true) 
			{
				if (state_can_process)
				{
					//j_result
					CSTMT.getMoreResults();
					RSET = CSTMT.getResultSet();

					if (RSET != null) 
					{
						try
						{
							while (RSET.next()) 
							{
								sl=RSET.getString("SL");
								if (sl==null) {sl="";}

								attn_dt=RSET.getString("ATTN_DT");
								if (attn_dt==null) {attn_dt="";}

								dy=RSET.getString("DY");
								if (dy==null) {dy="";}

								emp_id=RSET.getString("EMP_ID");
								if (emp_id==null) {emp_id="";}

								shift=RSET.getString("SHIFT");
								if (shift==null) {shift="";}

								reg_in=RSET.getString("REG_IN");
								if (reg_in==null) {reg_in="";}

								reg_out=RSET.getString("REG_OUT");
								if (reg_out==null) {reg_out="";}

								tm_list=RSET.getString("TM_LIST");
								if (tm_list==null) {tm_list="";}

								remarks=RSET.getString("REMARKS");
								if (remarks==null) {remarks="";}

								color_mark=RSET.getString("COLOR_MARK");
								if (color_mark==null) {color_mark="";}
								
								//remove ' as it is a special character
								sl = sl.replace("'", "");
								attn_dt = attn_dt.replace("'", "");
								dy = dy.replace("'", "");
								emp_id = emp_id.replace("'", "");
								shift = shift.replace("'", "");
								reg_in = reg_in.replace("'", "");
								reg_out = reg_out.replace("'", "");
								tm_list = tm_list.replace("'", "");
								remarks = remarks.replace("'", "");
								color_mark = color_mark.replace("'", "");

								//inserting in system_database
								ServiceForMyAttendance.hma_db.execSQL("INSERT INTO t_view_attn VALUES("+"'"+sl+"'"+","+"'"+attn_dt+"'"+","+"'"+dy+"'"+","+"'"+emp_id+"'"+","+"'"+shift+"'"+","+"'"+reg_in+"'"+","+"'"+reg_out+"'"+","+"'"+tm_list+"'"+","+"'"+remarks+"'"+","+"'"+color_mark+"');");
								
								c++;
							}
						}
						catch(Exception szerr)
						{
							RSET.close();
							CSTMT.close();

							//state
							state_what=true;
						}
					}

					//j_loop_time
					CSTMT.getMoreResults();
					RSET = CSTMT.getResultSet();
					
					if (RSET != null) 
					{
						try
						{
							while (RSET.next()) 
							{
								time_load=RSET.getString("TIME_LOAD");
								if (time_load==null) {time_load="";}
								
								time_to_show=RSET.getString("TIME_TO_SHOW");
								if (time_to_show==null) {time_to_show="";}
								
								emp_id=RSET.getString("EMP_ID");
								if (emp_id==null) {emp_id="";}
								
								//escape '
								time_load = time_load.replace("'", "''");
								time_to_show = time_to_show.replace("'", "''");
								emp_id = emp_id.replace("'", "''");
								
								ServiceForMyAttendance.hma_db.execSQL("INSERT INTO t_view_attn_time values ('" + time_load.trim() + "','" + time_to_show.trim() + "','" + emp_id.trim() + "');");
								
								c++;
							}
						}
						catch(Exception szerr)
						{
							RSET.close();
							CSTMT.close();

							//state
							state_what=true;
						}
					}

					//t_add_actual_table
					if (c>0)
					{
						//for_attn
						ServiceForMyAttendance.hma_db.execSQL("DELETE FROM view_attn WHERE emp_id = ?", new Object[] {v_usrcd});
						ServiceForMyAttendance.hma_db.execSQL("INSERT INTO view_attn (SL , ATTN_DT , DY , EMP_ID , SHIFT , REG_IN , REG_OUT , TM_LIST , REMARKS, COLOR_MARK) SELECT SL , ATTN_DT , DY , EMP_ID , SHIFT , REG_IN , REG_OUT , TM_LIST , REMARKS, COLOR_MARK FROM t_view_attn");
						ServiceForMyAttendance.hma_db.execSQL("DELETE FROM t_view_attn");
						
						//for_time
						ServiceForMyAttendance.hma_db.execSQL("DELETE FROM view_attn_time WHERE emp_id = ?", new Object[] {v_usrcd});
						ServiceForMyAttendance.hma_db.execSQL("INSERT INTO view_attn_time (time_load, time_to_show, emp_id) SELECT time_load, time_to_show, emp_id FROM t_view_attn_time");
						ServiceForMyAttendance.hma_db.execSQL("DELETE FROM t_view_attn_time");
					}

					RSET.close();
					CSTMT.close();

					//state
					state_what=true;

					break;
				}
				else
				{
					//init_result
					try
					{
						if (RSET != null)
						{
							while (RSET.next()) 
							{
								// A null START makes trim throw; that exception is caught by the
								// outer handler below, which closes the statement and returns.
								String s = RSET.getString("START").trim();

								//process_result
								try
								{
									// 'Y' ends this row scan and leads to processing on the next
									// pass; 'N' returns without touching the view tables; any
									// other value moves on to the next row.
									if (s.equals("Y")) 
									{
										state_can_process=true;
										break;
									}
									else if (s.equals("N")) 
									{
										//state
										RSET.close();
										CSTMT.close();
										state_what=true;
										return;
									}
								}
								catch(Exception unknown_response_code)
								{
									RSET.close();
									CSTMT.close();

									//state
									state_what=true;
									return;
								}
							}
							// A set used up without 'Y' or 'N': move on to the next one.
							if (!state_can_process) {RSET = null;}
						}
						else
						{
							// If the current result is not a result set, move on to the next one
							// and check again on the next pass; with none left, this pass ends.
							if (!CSTMT.getMoreResults() && CSTMT.getUpdateCount() == -1)
							{
								CSTMT.close();
								state_what=true;
								return;
							}
							RSET = CSTMT.getResultSet();
						}
					}
					catch(Exception errsss)
					{
						// If closing fails as well, the break leads to the final flag reset after
						// the loop.
						try
						{
							RSET.close();
							CSTMT.close();

							//state
							state_what=true;
							return;
						}
						catch(Exception errccc)
						{
							break;
						}
					}
				}
			}
		}
		catch(Exception szerr)
		{
			//state
			ServiceForMyAttendance.state_what=true;
		}
		//try_end
		ServiceForMyAttendance.state_what=true;
		
		//allLeave_function_end
	}
}
