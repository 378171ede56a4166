/*
 * Keeps a local SQLite copy of leave data in step with a remote database for as long as the
 * service is wanted. onStartCommand queues a message to a background HandlerThread. Its handler
 * opens the local database and loops while a service_required row names this service, calling
 * allLeave whenever the device is online and the static flag state_what is true. allLeave calls a
 * stored procedure for the signed-in user and writes its result sets into four staging t_ tables.
 * Only when at least one row arrived does it replace the live tables and the user's own leave_bal
 * row.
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

/**
 * A started, unbound service; all database and network work runs on its own handler thread rather
 * than the main thread.
 */
public class ServiceForLeave extends Service {

	private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;
	/**
	 * Gate for allLeave, shared through a static: it is set false just before a sync starts and
	 * set true again when allLeave returns, and handleMessage only starts a sync while it is true.
	 */
	static boolean state_what;

	Connection CONNECTION;

	/**
	 * Static handle to the HMA_1_0 database, assigned in handleMessage; service_required and
	 * allLeave both read it, so neither can run before the first message is handled.
	 */
	static SQLiteDatabase hma_db;

	/**
	 * Runs on the HandlerThread's looper, so messages are handled one at a time: a second start's
	 * message waits in the queue until the loop for the first one exits.
	 */
	private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
     	   hma_db = null;
      	   // MODE_PRIVATE creates the database file if it is absent; the handle is opened again
      	   // for each message handled.
      	   hma_db = openOrCreateDatabase("HMA_1_0", Context.MODE_PRIVATE, null);

      	   // Set before the loop so the first online pass starts a sync at once.
      	   state_what = true;

      	   // service_required is checked again before every pass, so removing this service's row
      	   // from service_required ends the loop and frees the handler for its next message.
      	   while(service_required())
      	   {
      		 // Every return from allLeave sets state_what back to true, so while online a new sync
      		 // starts as soon as the last one returns; the two-second wait below runs only when
      		 // offline or while state_what is false.
      		 if(isOnline() && state_what==true)
      		 {	 
    			 state_what = false;
    			 allLeave();
      		 }
      		 else
      		 {
	    			// Wait two seconds before checking again
	    			long TargetTime = System.currentTimeMillis() + 2000;
	    		    while (System.currentTimeMillis() < TargetTime) 
	    		    {
	    		            // wait needs the handler's monitor, so it is taken around each call; a
	    		            // swallowed InterruptedException only ends one wait early, and the
	    		            // outer while waits out the rest of the two seconds.
	    		            synchronized (this) 
	    		            {
	    		                try 
	    		                {
	    		                     // Waits only for the remaining part of the two seconds, not a
	    		                     // fresh 2000 ms.
	    		                     // A remainder of 0 would wait for good, so only a positive one waits.
	    		                     long left = TargetTime - System.currentTimeMillis();
	    		                     if (left > 0) wait(left);
	    		                } 
	    		                catch (Exception e) 
	    		                {}
	    		            }
	    		     }
      		 }
      	   }	
        }
    }
	
	
	@Override
    public void onCreate() 
	{
       // Background priority keeps the sync from competing with the UI thread; the looper outlives
       // each message, so one thread serves every start.
       HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
       thread.start();

       mServiceLooper = thread.getLooper();
       mServiceHandler = new ServiceHandler(mServiceLooper);
    }
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
	   // Each start only queues a message and returns, so the main thread never blocks.
	   // START_STICKY asks the system to recreate the service after it is killed, and since the
	   // intent is never read, the null intent of a restart causes no problem.
	   Message msg = mServiceHandler.obtainMessage();
       msg.arg1 = startId;
       mServiceHandler.sendMessage(msg);
       
       return START_STICKY;
    }
	
	
	public boolean isOnline() 
	{
	    ConnectivityManager cm =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    // getActiveNetworkInfo gives null when there is no active network, which counts as
	    // offline; a connection still being set up counts as online.
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) 
	    {
	        return true;
	    }
	    return false;
	}
	
	public boolean service_required()
	{
		// Only the presence of a matching row matters; its columns are not read, and the cursor is
		// closed on both branches.
		String Query_find_user = "select * from service_required where service_name = 'ServiceForLeave';";
        Cursor C_find_user = hma_db.rawQuery(Query_find_user, null);
        if(C_find_user.getCount()>0)
        {
        	C_find_user.close();
        	return true;
        }
        else
        {
        	C_find_user.close();
        	return false;
        }
		
	}
	
	@Override
    public void onDestroy() 
    {
		
    }
	
	/**
	 * Runs one sync on the handler thread. The user code comes from the first row of usr_fdtl;
	 * with no row it stays empty and is still passed to the procedure.
	 */
	public void allLeave()
	{
		String usrcd = "";
		String Query_user = "select * from usr_fdtl;";
        Cursor C_user = hma_db.rawQuery(Query_user, null);
        if(C_user.getCount()>0)
        {
        	C_user.moveToFirst();
        	// Example: a stored code of " ab12 " is sent as "AB12", and that same value is matched
        	// against leave_all_bal.emp_id at the end.
        	usrcd = (C_user.getString(C_user.getColumnIndex("usrcd"))).trim().toUpperCase();
        }
        
		C_user.close();
       
		// Emptying the staging tables first means the live tables can only receive rows fetched in
		// this sync.
		hma_db.execSQL("DELETE FROM t_leave_view_all_detail;");
		hma_db.execSQL("DELETE FROM t_leave_all_bal;");
		hma_db.execSQL("DELETE FROM t_leave_approver;");
		hma_db.execSQL("DELETE FROM t_leave_view_all_time;");
		
		
		try
        {
			CallableStatement cstmt = null;
			ResultSet rs_ins = null;
			// The procedure answers with several result sets; the code below walks them by
			// position after execute.
			cstmt = BasicFunction.Conn8().prepareCall("{CALL HMAPP_SP_LEAVE_VIEW_C_0(?)}");
			cstmt.setString(1, usrcd);
    		cstmt.execute();
    		rs_ins = cstmt.getResultSet();
    		// more_result turns true only on a START value of Y. i counts rows staged over all
    		// four data sets and decides at the end whether the live tables are replaced.
    		boolean more_result = false;
    		int i=0;
    		// Wait for a START flag of "Y" before reading the data result sets
    		while(!more_result)
        	{
    			try
    			{
    				// The first result set is a START flag. Only a row with "Y" lets the data be read;
    				// "N" ends this sync. A null result set advances to the next one.
    				if(rs_ins != null)
    				{
    					while(rs_ins.next())
    					{
    						// A null START makes trim throw, and the catch below handles that the
    						// same way as N.
    						String temp = rs_ins.getString("START").trim();
    						try
    						{
    							if(temp.equals("Y"))
    							{
    								more_result = true;
    								break;
    							}
    							else if(temp.equals("N"))
    							{
    								rs_ins.close();
    								cstmt.close();
    								state_what = true;
    								return;
    							}
    						}
    						catch (Exception e)
    						{
    							rs_ins.close();
    							cstmt.close();
    							state_what = true;
    							return;
    						}
    					}
    					// A set used up without "Y" or "N" moves on to the next one.
    					if(!more_result)
    					{
    						rs_ins = null;
    					}
    				}
    				else
    				{
    					// With no result left, this sync fails.
    					if(!cstmt.getMoreResults() && cstmt.getUpdateCount() == -1)
    					{
    						cstmt.close();
    						state_what = true;
    						return;
    					}
    					// When getMoreResults is false but the update count is not -1, an update
    					// count came next; getResultSet is then null and the next pass fetches
    					// again, so update counts before the flag are skipped.
    					rs_ins = cstmt.getResultSet();
    				}
    			}
    			catch (Exception e)
    			{
    				rs_ins.close();
    				cstmt.close();
    				state_what = true;
    				return;
    			}
        	}
    		
    		// From here each getMoreResults moves one position, so after the flag the procedure
    		// must return leave detail, balances, approvers and load time in that order; a
    		// position with no result set leaves its table empty.
    		cstmt.getMoreResults();
    		rs_ins = cstmt.getResultSet();
    		if(rs_ins != null)
    		{
    			try
    			{
    			while(rs_ins.next())
            	{
    				String desg = rs_ins.getString("desg");
    				String emp_name = rs_ins.getString("emp_name");
    				String emp_id = rs_ins.getString("emp_id");
    				String loccd_ = rs_ins.getString("loccd");
    				String leave_no = rs_ins.getString("leave_no");
    				String requested_on = rs_ins.getString("requested_on");
    				String leave_nature = rs_ins.getString("leave_nature");
    				String leave_from = rs_ins.getString("leave_from");
    				String leave_to = rs_ins.getString("leave_to");
    				String leave_start_at = rs_ins.getString("leave_start_at");
    				String leave_end_at = rs_ins.getString("leave_end_at");
    				String leave_reason = rs_ins.getString("leave_reason");
    				String noofdays = rs_ins.getString("noofdays");
    				String leave_status = rs_ins.getString("leave_status");
    				String frwd_to = rs_ins.getString("frwd_to");
    				String frwd_on = rs_ins.getString("frwd_on");
    				String apprd_01_by = rs_ins.getString("apprd_01_by");
    				String apprd_01_on = rs_ins.getString("apprd_01_on");
    				String apprd_01_comments = rs_ins.getString("apprd_01_comments");
    				String apprd_01_status = rs_ins.getString("apprd_01_status");
    				String apprd_02_req = rs_ins.getString("apprd_02_req");
    				String apprd_02_by = rs_ins.getString("apprd_02_by");
    				String apprd_02_on = rs_ins.getString("apprd_02_on");
    				String apprd_02_comments = rs_ins.getString("apprd_02_comments");
    				String apprd_02_status = rs_ins.getString("apprd_02_status");
    				
    				String leave_add = rs_ins.getString("leave_add");
    				String leave_file = rs_ins.getString("leave_file");
    				String available_link = rs_ins.getString("available_link");
    				String leave_mob = rs_ins.getString("leave_mob");
    				String from_show = rs_ins.getString("from_show");
    				String to_show = rs_ins.getString("to_show");;
    				
    				String noofdays_show = rs_ins.getString("noofdays_show");
    				String status_show = rs_ins.getString("status_show");
    				String requested_on_show = rs_ins.getString("requested_on_show");
    				String red = rs_ins.getString("red");;
    				String blue = rs_ins.getString("blue");
    				String green = rs_ins.getString("green");
    				
    				    				
    				// Nulls become empty strings so that string concatenation below never writes
    				// the text null into a literal.
    				desg = desg == null ? "" : desg;
    				emp_name = emp_name == null ? "" : emp_name;
    				emp_id = emp_id == null ? "" : emp_id;
    				loccd_ = loccd_ == null ? "" : loccd_;
    				leave_no = leave_no == null ? "" : leave_no;
    				requested_on = requested_on == null ? "" : requested_on;
    				leave_nature = leave_nature == null ? "" : leave_nature;
    				leave_from = leave_from == null ? "" : leave_from;
    				leave_to = leave_to == null ? "" : leave_to;
    				leave_start_at = leave_start_at == null ? "" : leave_start_at;
    				leave_end_at = leave_end_at == null ? "" : leave_end_at;
    				leave_reason = leave_reason == null ? "" : leave_reason;
    				noofdays = noofdays == null ? "" : noofdays;
    				leave_status = leave_status == null ? "" : leave_status;
    				frwd_to = frwd_to == null ? "" : frwd_to;
    				frwd_on = frwd_on == null ? "" : frwd_on;
    				apprd_01_by = apprd_01_by == null ? "" : apprd_01_by;
    				apprd_01_on = apprd_01_on == null ? "" : apprd_01_on;
    				apprd_01_comments = apprd_01_comments == null ? "" : apprd_01_comments;
    				apprd_01_status = apprd_01_status == null ? "" : apprd_01_status;
    				apprd_02_req = apprd_02_req == null ? "" : apprd_02_req;
    				apprd_02_by = apprd_02_by == null ? "" : apprd_02_by;
    				apprd_02_on = apprd_02_on == null ? "" : apprd_02_on;
    				apprd_02_comments = apprd_02_comments == null ? "" : apprd_02_comments;
    				apprd_02_status = apprd_02_status == null ? "" : apprd_02_status;
    				
    				leave_add = leave_add == null ? "" : leave_add;
    				leave_file = leave_file == null ? "" : leave_file;
    				available_link = available_link == null ? "" : available_link;
    				leave_mob = leave_mob == null ? "" : leave_mob;
    				from_show = from_show == null ? "" : from_show;
    				to_show = to_show == null ? "" : to_show;
    				
    				noofdays_show = noofdays_show == null ? "" : noofdays_show;
    				status_show = status_show == null ? "" : status_show;
    				requested_on_show = requested_on_show == null ? "" : requested_on_show;
    				red = red == null ? "" : red;
    				blue = blue == null ? "" : blue;
    				green = green == null ? "" : green;
    					       
    				// Apostrophes are removed here rather than doubled as in the other sets, so a
    				// name such as O'Neil is stored as ONeil; these values are also not trimmed.
    				desg = desg.replace("'","");
    				emp_name = emp_name.replace("'","");
    				emp_id = emp_id.replace("'","");
    				loccd_ = loccd_.replace("'","");
    				leave_no = leave_no.replace("'","");
    				requested_on = requested_on.replace("'","");
    				leave_nature = leave_nature.replace("'","");
    				leave_from = leave_from.replace("'","");
    				leave_to = leave_to.replace("'","");
    				leave_start_at = leave_start_at.replace("'","");
    				leave_end_at = leave_end_at.replace("'","");
    				leave_reason = leave_reason.replace("'","");
    				noofdays = noofdays.replace("'","");
    				leave_status = leave_status.replace("'","");
    				frwd_to = frwd_to.replace("'","");
    				frwd_on = frwd_on.replace("'","");
    				apprd_01_by = apprd_01_by.replace("'","");
    				apprd_01_on = apprd_01_on.replace("'","");
    				apprd_01_comments = apprd_01_comments.replace("'","");
    				apprd_01_status = apprd_01_status.replace("'","");
    				apprd_02_req = apprd_02_req.replace("'","");
    				apprd_02_by = apprd_02_by.replace("'","");
    				apprd_02_on = apprd_02_on.replace("'","");
    				apprd_02_comments = apprd_02_comments.replace("'","");
    				apprd_02_status = apprd_02_status.replace("'","");
    				
    				leave_add = leave_add.replace("'","");
    				leave_file = leave_file.replace("'","");
    				available_link = available_link.replace("'","");
    				leave_mob = leave_mob.replace("'","");
    				from_show = from_show.replace("'","");
    				to_show = to_show.replace("'","");
    				
    				noofdays_show = noofdays_show.replace("'","");
    				status_show = status_show.replace("'","");
    				requested_on_show = requested_on_show.replace("'","");
    				red = red.replace("'","");
    				blue = blue.replace("'","");
    				green = green.replace("'","");
    				
    				// VALUES is positional: the 37 values must follow the column order of
    				// t_leave_view_all_detail, whereas the copy at the end names its columns.
    				String QUE = "INSERT INTO t_leave_view_all_detail VALUES('"+desg+"','"+emp_name+"','"+emp_id+"','"+loccd_+"','"+leave_no+"','"+
                    		requested_on+"','"+leave_nature+"','"+leave_from+"','"+leave_to+"','"+leave_start_at+"','"+leave_end_at+"','"+leave_reason+"','"+
    						noofdays+"','"+leave_status+"','"+frwd_to+"','"+frwd_on+"','"+apprd_01_by+"','"+apprd_01_on+"','"+
    						apprd_01_comments+"','"+apprd_01_status+"','"+apprd_02_req+"','"+apprd_02_by+"','"+apprd_02_on+"','"+apprd_02_comments+"','"+
                    		apprd_02_status+"','"+leave_add+"','"+leave_file+"','"+available_link+"','"+leave_mob+"','"+
    						from_show+"','"+to_show+"','"+noofdays_show+"','"+status_show+"','"+requested_on_show+"','"+red+"','"+
                    		blue+"','"+green+"'); ";
    				hma_db.execSQL(QUE);
    				i++;
            	}
    			}
    			catch (Exception e)
    			{
    				rs_ins.close();
    				cstmt.close();
    				state_what = true;
    			}
    		}
    		
    		cstmt.getMoreResults();
    		rs_ins = cstmt.getResultSet();
    		if(rs_ins != null)
    		{
    			try
    			{
            	while(rs_ins.next())
            	{
            		String emp_id = rs_ins.getString("emp_id");
            		String cl = rs_ins.getString("cl");
            		String sl = rs_ins.getString("sl");
            		String al = rs_ins.getString("al");
            		String lwp = rs_ins.getString("lwp");
            		            		
            		emp_id = emp_id == null ? "" : emp_id;
            		cl = cl == null ? "" : cl;
            		sl = sl == null ? "" : sl;
            		al = al == null ? "" : al;
            		lwp = lwp == null ? "" : lwp;

            		// Doubling each apostrophe keeps it inside the SQL literal: O'Neil is written
            		// as 'O''Neil' and stored as O'Neil.
            		emp_id = emp_id.replace("'","''");
            		cl = cl.replace("'","''");
            		sl = sl.replace("'","''");
            		al = al.replace("'","''");
            		lwp = lwp.replace("'","''");
            		
            		// emp_id is trimmed, which lets it match the trimmed, upper-cased usrcd when
            		// leave_bal is filled.
            		String QUE = "INSERT INTO t_leave_all_bal values ('"+emp_id.trim()+"','"+cl.trim()+"','"+
            		sl.trim()+"','"+al.trim()+"','"+
            		lwp.trim()+"');"; 
            		hma_db.execSQL(QUE);
            		i++;
            	}
    			}
    			catch (Exception e)
    			{
    				rs_ins.close();
    				cstmt.close();
    				state_what = true;
    			}
    		}
    		
    		cstmt.getMoreResults();
    		rs_ins = cstmt.getResultSet();
    		if(rs_ins != null)
    		{
    			try
    			{
            	while(rs_ins.next())
            	{
            		String emp_id = rs_ins.getString("emp_id");
            		String emp_name = rs_ins.getString("emp_name");
            		String wt = rs_ins.getString("wt");
            		            		
            		emp_id = emp_id == null ? "" : emp_id;
            		emp_name = emp_name == null ? "" : emp_name;
            		wt = wt == null ? "" : wt;
            		
            		emp_id = emp_id.replace("'","''");
            		emp_name = emp_name.replace("'","''");
            		wt = wt.replace("'","''");
            		
            		String QUE = "INSERT INTO t_leave_approver values ('"+emp_id.trim()+"','"+emp_name.trim()+"','"+wt.trim()+"');"; 
            		hma_db.execSQL(QUE);
            		i++;
            	}
    			}
    			catch (Exception e)
    			{
    				rs_ins.close();
    				cstmt.close();
    				state_what = true;
    			}
    		}
    		
    		cstmt.getMoreResults();
    		rs_ins = cstmt.getResultSet();
    		if(rs_ins != null)
    		{
    			try
    			{
            	while(rs_ins.next())
            	{
            		String TIME_LOAD = rs_ins.getString("TIME_LOAD");
            		String TIME_TO_SHOW = rs_ins.getString("TIME_TO_SHOW");
            		            		
            		TIME_LOAD = TIME_LOAD == null ? "" : TIME_LOAD;
            		TIME_TO_SHOW = TIME_TO_SHOW == null ? "" : TIME_TO_SHOW;
            		
            		TIME_LOAD = TIME_LOAD.replace("'","''");
            		TIME_TO_SHOW = TIME_TO_SHOW.replace("'","''");
            		
            		String QUE = "INSERT INTO t_leave_view_all_time values ('"+TIME_LOAD.trim()+"','"+TIME_TO_SHOW.trim()+"');"; 
            		hma_db.execSQL(QUE);
            		i++;
            	}
    			}
    			catch (Exception e)
    			{
    				rs_ins.close();
    				cstmt.close();
    				state_what = true;
    			}
    		}
    		
    		// With no rows in any of the four sets the live tables are left untouched, so an empty
    		// answer does not wipe what the app already has. Otherwise each live table is emptied,
    		// filled from its staging table by named columns, and the staging table is then
    		// cleared.
    		if(i>0)
    		{
    			hma_db.execSQL("DELETE FROM leave_view_all_detail");
    			hma_db.execSQL("INSERT INTO leave_view_all_detail (desg, emp_name, emp_id,loccd, leave_no, requested_on, leave_nature, leave_from, leave_to, leave_start_at, leave_end_at, leave_reason, noofdays, leave_status, frwd_to, frwd_on, apprd_01_by, apprd_01_on, apprd_01_comments, apprd_01_status, apprd_02_req, apprd_02_by, apprd_02_on, apprd_02_comments, apprd_02_status, leave_add, leave_file, available_link, leave_mob, from_show, to_show, noofdays_show, status_show, requested_on_show, red, blue, green) SELECT desg, emp_name, emp_id,loccd, leave_no, requested_on, leave_nature, leave_from, leave_to, leave_start_at, leave_end_at, leave_reason, noofdays, leave_status, frwd_to, frwd_on, apprd_01_by, apprd_01_on, apprd_01_comments, apprd_01_status, apprd_02_req, apprd_02_by, apprd_02_on, apprd_02_comments, apprd_02_status, leave_add, leave_file, available_link, leave_mob, from_show, to_show, noofdays_show, status_show, requested_on_show, red, blue, green FROM t_leave_view_all_detail");
    			hma_db.execSQL("DELETE FROM t_leave_view_all_detail");
    			
    			hma_db.execSQL("DELETE FROM leave_all_bal");
    			hma_db.execSQL("INSERT INTO leave_all_bal (emp_id, cl, sl, al, lwp) SELECT emp_id, cl, sl, al, lwp FROM t_leave_all_bal");
    			hma_db.execSQL("DELETE FROM t_leave_all_bal");
    			
    			hma_db.execSQL("DELETE FROM leave_view_all_time");
    			hma_db.execSQL("INSERT INTO leave_view_all_time (time_load, time_to_show) SELECT time_load, time_to_show FROM t_leave_view_all_time");
    			hma_db.execSQL("DELETE FROM t_leave_view_all_time");
    			
    			hma_db.execSQL("DELETE FROM leave_approver");
    			hma_db.execSQL("INSERT INTO leave_approver (emp_id, emp_name, wt) SELECT emp_id, emp_name, wt FROM t_leave_approver");
    			hma_db.execSQL("DELETE FROM t_leave_approver");
    			
    			hma_db.execSQL("DELETE FROM leave_bal");
    			// Only the signed-in user's balance reaches leave_bal, matched through the bound
    			// usrcd; with no matching emp_id, leave_bal is left empty after the delete above.
    			hma_db.execSQL("INSERT INTO leave_bal(cl, sl, al, lwp) SELECT cl, sl, al, lwp FROM leave_all_bal WHERE emp_id = ?", new Object[]{usrcd});
    		}

			rs_ins.close();
			cstmt.close();
			// Resetting the flag lets the handler loop start the next sync on its following online
			// pass.
			state_what = true; 
        }
		catch (Exception e)
		{
			
			// Any failure inside the try still reopens the gate so the loop can retry; rows
			// already staged stay in the t_ tables until the next sync clears them.
			state_what = true; 
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means no client can bind; the service runs only through startService and
		// onStartCommand.
		return null;
	}

}
