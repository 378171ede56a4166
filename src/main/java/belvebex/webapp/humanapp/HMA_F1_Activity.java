/*
 * Shows a pending leave application read from local SQLite tables, lets the user confirm it, and
 * submits it to a remote stored procedure. onCreate first runs start_move, which opens the
 * database and checks verification. bindScreen then turns the leave_apply_detail, leave_info,
 * leave_remarks and leave_bal_after rows into a two-column list and shows or hides the confirm,
 * LTA and upload panels. Confirming runs the confirm task off the UI thread: its Query walks the
 * procedure's result sets in a fixed order and rewrites local tables, and for a saved leave it may
 * check the uploaded document and then post a notification request. The outcome is read back from
 * leave_remarks and leave_remarks_confirm to choose the next screen.
 */
package belvebex.webapp.humanapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.BasicResponseHandler;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.File;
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

public class HMA_F1_Activity extends Activity {
	
	/**
	 * Intent extra key used both to receive a status (DATAERR) and to send MODIFY, ERRMODIFY or
	 * CONFIRM_OK to the next screen.
	 */
	public final static String extra_message_HMA_F1_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_F1_01";
	/**
	 * Static, so the values chk_auth stores are shared by every instance and outlive this one.
	 */
	static String sel_from_dt,sel_to_dt,sel_usrcd,sel_desg;
	
	String al,cl,sl,lwp;
	
	ListView lv_f1_main;
	
	CustomAdapter AD;
	SimpleAdapter AD1;
	
	/**
	 * Parallel to the list rows built in bindScreen, with one entry per row. Every entry is empty
	 * except the document row's, which holds the file name; go_lv_dtl indexes it by list position.
	 */
	ArrayList<String> detail_arr = null;
	
	/**
	 * Document name, docno plus extension, from leave_mdnno. It stays empty when no such row
	 * exists, and then the Document row is left out.
	 */
	String fileShow = "";
	ArrayList<String> lv_typ_arr,from_arr,to_arr,slno_arr;
	
	EditText edt_f1_ltaAmt;
	
	/**
	 * The LTA choice and amount are sent as procedure parameters 10 and 11. doc_reqd is filled by
	 * bindScreen and later decides whether Query checks the upload before notifying.
	 */
	String lta_chk = "N",lta_amt = "0",leave_no = "",doc_reqd="",mdnno = "",balance,balance_show;
	
	LinearLayout ll_f1_apply,ll_f1_claim, ll_f1_confirm, ll_f1_confirmBtn, ll_f1_upload;
	GridView gv_f1_leavebalAfter;
	
	TextView txt_f1_note, txt_f1_error, txt_f1_notf;
	
	Button btn_f1_confirm,btn_f1_modify,btn_f1_replan,btn_f1_upload;
	CheckBox cb_f1_lta;
	
	/**
	 * Opened in start_move and used by every method, including the confirm task on its worker
	 * thread.
	 */
	static SQLiteDatabase hma_db;
	/**
	 * Progress marker polled by the thread in confirmLeave; entercLSucess and entercLFailure set
	 * it to 100.
	 */
	private static int loading_completed;
	
	ProgressDialog progressBar;
	
	/**
	 * Document name passed as parameter 12. Query sets it to docno plus extension, and urlCheck
	 * later resets it to docno alone before building the check URL.
	 */
	String filename = "";
	String upLoadServerUri = null;
	
	/**
	 * Set only when the procedure returns a LEAVE_NO row; Query contacts the server after the call
	 * only when it is true.
	 */
	boolean saved = false;
	
	private int progressBarStatus = 0;
	
	private int year, month, day;
	
	File pfiupload;

	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hma_f1);
		
		// start_move must run first, because it opens hma_db and finds the views that bindScreen
		// fills.
		start_move();
		
		// Still runs when chk_auth has already started the verification screen and called finish.
		bindScreen();
		
		Intent intent = getIntent();
		
		String hma_O = intent.getStringExtra("belvebex.webapp.humanapp.MESSAGE_HMA_O_01");
		String hma_P = intent.getStringExtra("belvebex.webapp.hawkprojects.MESSAGE_HMA_P_01");
		
		// Missing extras become empty strings so the equals checks below cannot throw.
		if(hma_O == null) {hma_O = ""; }
		if(hma_P == null) {hma_P = ""; }
		
		// Only one message is shown. An upload result from the image or PDF screen takes
		// precedence over DATAERR, which entercLFailure sends when it restarts this screen.
		if (hma_O.equals("UPDATED OK")) {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(HMA_F1_Activity.this);
		    builder1.setMessage("Image uploaded, confirm your leave.");
		    builder1.setCancelable(true);
		    
		    builder1.setNegativeButton("Ok",
		            new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		            dialog.cancel();
		        }
		    });

		    AlertDialog alert11 = builder1.create();
		    alert11.show();
		}
		
		else if (hma_P.equals("UPDATED OK")) {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(HMA_F1_Activity.this);
		    builder1.setMessage("Pdf uploaded, confirm your leave.");
		    builder1.setCancelable(true);
		    
		    builder1.setNegativeButton("Ok",
		            new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		            dialog.cancel();
		        }
		    });

		    AlertDialog alert11 = builder1.create();
		    alert11.show();
		}
		
		else if ("DATAERR".equals(intent.getStringExtra(extra_message_HMA_F1_01))) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Some Error Occurred. \nPlease try again.");
			builder.setCancelable(true);
			builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.create().show();
		}
		
		// A tap opens the document viewer only for the Document row, whose detail_arr entry holds
		// a file name.
		lv_f1_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
				go_lv_dtl(position);
			}
        });

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}
	
	
	public void go_lv_dtl(int position) {
		// Only entries containing .JPG or .PDF, in any case, open doc_view, so taps on the empty
		// entries of other rows do nothing. Both branches open the same viewer; doc_view picks the
		// URL form by extension.
		String fvalue = detail_arr.get(position);
		
		if (fvalue.toUpperCase().contains(".JPG")) {
			doc_view();
		} else if (fvalue.toUpperCase().contains(".PDF")) {
			doc_view();
		}
	}
	

	@Override
	public void onBackPressed() {

		// Returns to the planning screen with MODIFY, the same as btn_modify.
		Intent intent = new Intent(HMA_F1_Activity.this, HMA_F_Activity.class);
	    intent.putExtra(HMA_F1_Activity.extra_message_HMA_F1_01, "MODIFY");
		startActivity(intent);
		finish();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.hma__f1_, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	onBackPressed();
	            return true;
	    }
	    // Every item reports as consumed, whether it was handled or not.
	    return true;
	}
	
	
	
	protected void start_move () {
		
		// Opens the private HMA_1_0 database that every later query in this class uses; chk_auth
		// at the end of this method depends on it.
		hma_db=openOrCreateDatabase("HMA_1_0", MODE_PRIVATE, null);
		
		slno_arr = new ArrayList<String>();
		lv_f1_main = (ListView) findViewById(R.id.lv_f1_main);
		detail_arr = new ArrayList<String>();
		
		// Cleared here so that a missing usr_fdtl row leaves empty strings rather than a previous
		// instance's values.
		sel_usrcd="";
		sel_desg="";
		
		lv_typ_arr = new ArrayList<String>();
		from_arr = new ArrayList<String>();
		to_arr = new ArrayList<String>();
		
		
		
		gv_f1_leavebalAfter = (GridView) findViewById(R.id.gv_f1_leaveBalAfter);
		
		ll_f1_confirm = (LinearLayout) findViewById(R.id.ll_f1_confirm);
		ll_f1_confirmBtn = (LinearLayout) findViewById(R.id.ll_f1_confirmBtn);
		ll_f1_claim = (LinearLayout) findViewById(R.id.ll_f1_claim);
		ll_f1_apply = (LinearLayout) findViewById(R.id.ll_f1_apply);
		ll_f1_upload = (LinearLayout) findViewById(R.id.ll_f1_upload);
		
		btn_f1_confirm = (Button) findViewById(R.id.btn_f1_confirm);
		btn_f1_modify = (Button) findViewById(R.id.btn_f1_modify);
		btn_f1_replan = (Button) findViewById(R.id.btn_f1_replan);
		
		txt_f1_note = (TextView) findViewById(R.id.txt_f1_note);
		txt_f1_error = (TextView) findViewById(R.id.txt_f1_error);
		txt_f1_notf = (TextView) findViewById(R.id.txt_f1_notf);
		
		cb_f1_lta = (CheckBox) findViewById(R.id.cb_f1_lta);
		edt_f1_ltaAmt = (EditText) findViewById(R.id.edt_f1_ltaAmt);
		
		chk_auth();
	}
	
	
	public void bindDataLoadTime() {
		String time_to_show = "";
		
		// Only the first row's time_to_show is shown. With an empty table the notice text is left
		// as it was.
		Cursor leave_timeDt = hma_db.rawQuery("SELECT time_load, time_to_show FROM leave_time", null);
		if (leave_timeDt.getCount() > 0) {
			leave_timeDt.moveToFirst();
			time_to_show = leave_timeDt.getString(leave_timeDt.getColumnIndex("time_to_show")).trim().toUpperCase();
			txt_f1_notf.setText("Data synced at " + time_to_show);
		}
		leave_timeDt.close();
	}
	
	
	public boolean isOnline() {

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network, which counts as
		// offline. A connection still being set up counts as online.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
		    return true;
		}
		
		return false;
	}
	
	
	public void chk_auth () {
		
		// Without a verified row the user is sent to the verification screen and this activity
		// finishes. Otherwise the first usr_fdtl row fills sel_usrcd and sel_desg in upper case.
		Cursor verf_dtl = hma_db.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';" , null);
		if(verf_dtl.getCount() == 0) {
			Intent intent = new Intent(HMA_F1_Activity.this, HMA_A_Activity.class);
		    startActivity(intent);
		    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		    finish();
		    verf_dtl.close();
			
		} else {
			verf_dtl.close();
			Cursor cursor = hma_db.rawQuery("select * from usr_fdtl;", null);
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				String usrcd = cursor.getString(cursor.getColumnIndex("usrcd")).trim().toUpperCase(),
						desg = cursor.getString(cursor.getColumnIndex("desg")).trim().toUpperCase();
				
				sel_usrcd = usrcd;
				sel_desg = desg;

			}
			
			cursor.close();
		}
		
	}
	
	
	public void bindScreen() {
		
		// Recreated on each bind so its entries stay aligned with the new list. Every row added
		// below appends to list and detail_arr together.
		detail_arr = new ArrayList<String>();

		String emptydata = "";
		String leaveType = emptydata,duration = emptydata,fromDate = emptydata,fromTime = emptydata,toDate = emptydata,toTime = emptydata,reason = emptydata,address = emptydata,contact = emptydata;
		
		// Only the first row of leave_apply_detail is used. With no row, every field stays empty
		// and the lookups below find nothing.
		Cursor cursor = hma_db.rawQuery("SELECT usr, type, duration, fromdt, fromdtshow, fromtm, todt, todtshow, totm, reason, address, contact FROM leave_apply_detail",  null);
		if(cursor.getCount()>0){
			cursor.moveToFirst();

			String usr = cursor.getString(cursor.getColumnIndex("usr")).trim(),
			type = cursor.getString(cursor.getColumnIndex("type")).trim(),
			dur = cursor.getString(cursor.getColumnIndex("duration")).trim(),
			fromdt = cursor.getString(cursor.getColumnIndex("fromdtshow")).trim(),
			fromtm = cursor.getString(cursor.getColumnIndex("fromtm")).trim(),
			todt = cursor.getString(cursor.getColumnIndex("todtshow")).trim(),
			totm = cursor.getString(cursor.getColumnIndex("totm")).trim(),
			rsn = cursor.getString(cursor.getColumnIndex("reason")).trim(),
			addr = cursor.getString(cursor.getColumnIndex("address")).trim(),
			contct = cursor.getString(cursor.getColumnIndex("contact")).trim();
			
			leaveType = type; // Leave type
			duration = dur; //Duration
			fromDate = fromdt; //From Date
			fromTime = fromtm; //From day code
			toDate = todt; //To Date
			toTime = totm; //To day code
			reason = rsn;
			address = addr;
			contact = contct;
		}
		cursor.close();
		
		
		String fromTimeShow = "";
		String toTimeShow = "";

		// Day codes and the leave short name are turned into display text. An unknown code leaves
		// the text empty.
		Cursor fromTimeDt = hma_db.rawQuery("select day_desc from day_type where day_cd = ?", new String[]{fromTime});
		if(fromTimeDt.getCount()>0){fromTimeDt.moveToFirst();fromTimeShow = fromTimeDt.getString(fromTimeDt.getColumnIndex("day_desc")).trim();}
		fromTimeDt.close();

		Cursor toTimeDt = hma_db.rawQuery("select day_desc from day_type where day_cd = ?", new String[]{toTime});
		if(toTimeDt.getCount()>0){toTimeDt.moveToFirst();toTimeShow = toTimeDt.getString(toTimeDt.getColumnIndex("day_desc")).trim();}
		toTimeDt.close();

		String leaveShow = "";
		Cursor leaveDt = hma_db.rawQuery("select leave from leave_type where lv_shrt_nm = ?", new String[]{leaveType});
		if(leaveDt.getCount()>0){leaveDt.moveToFirst();leaveShow = leaveDt.getString(leaveDt.getColumnIndex("leave")).trim();}
		leaveDt.close();



		// A document is shown only when a leave_mdnno row has a non-null docno; otherwise fileShow
		// keeps its earlier value.
		Cursor leaveDocDt = hma_db.rawQuery("SELECT docno, extName FROM leave_mdnno where docno is not null", null);
		if(leaveDocDt.getCount()>0){
			leaveDocDt.moveToFirst();
			String docno = leaveDocDt.getString(leaveDocDt.getColumnIndex("docno")).trim(),
					extName = leaveDocDt.getString(leaveDocDt.getColumnIndex("extName")).trim();
	
			fileShow = docno + extName;
		}
		leaveDocDt.close();
		List list = new ArrayList();
		Map tm = new HashMap();
		tm.put("A", "");
		tm.put("B", "");
		// Row order when both optional rows appear: 0 blank, 1 Leave Type, 2 From, 3 To, 4 Reason,
		// 5 Address, 6 Contact, 7 Document, 8 balance, 9 blank. Without MORE1 and without a
		// document there are 8 rows, and the balance row is at position 6.
		detail_arr.add("");
		list.add(tm);
		
		Map tm1 = new HashMap();
		tm1.put("A", "Leave Type");
		tm1.put("B", leaveShow);
		detail_arr.add("");
		list.add(tm1);

		
		Map tm2 = new HashMap();
		tm2.put("A", "From");
		tm2.put("B", fromDate + " " + fromTimeShow);
		detail_arr.add("");
		list.add(tm2);


		// The To row appears only for a leave whose duration code is MORE1.
		if(duration.equals("MORE1")) {
			Map tm3 = new HashMap();
			tm3.put("A", "To");
			tm3.put("B", toDate + " " + toTimeShow);
			detail_arr.add("");
			list.add(tm3);
		}
		
		Map tm5 = new HashMap();
		tm5.put("A", "Reason");
		tm5.put("B", reason);
		detail_arr.add("");
		list.add(tm5);
		
		Map tm6 = new HashMap();
		tm6.put("A", "Address");
		tm6.put("B", address);
		detail_arr.add("");
		list.add(tm6);
		
		Map tm7 = new HashMap();
		tm7.put("A", "Contact");
		tm7.put("B", contact);
		detail_arr.add("");
		list.add(tm7);
		
		// Default to empty so a missing leave_remarks or leave_info row yields a non-OK remark and
		// blank flags.
		String remark = emptydata,comment = emptydata, groupHead = emptydata,lta = emptydata,leaveCount = emptydata;
		
		Cursor leave_remarks = hma_db.rawQuery("SELECT rem, comm FROM leave_remarks", null);
		if(leave_remarks.getCount()>0){
			leave_remarks.moveToFirst();

			String rem = leave_remarks.getString(leave_remarks.getColumnIndex("rem")).trim().toUpperCase(),
			comm = leave_remarks.getString(leave_remarks.getColumnIndex("comm")).trim();

			remark = rem;
			comment = comm;
		}
		leave_remarks.close();


		Cursor leave_info = hma_db.rawQuery("SELECT grphead , lta_show , doc_reqd , cntleave FROM leave_info", null);
		if(leave_info.getCount()>0){
			leave_info.moveToFirst();

			String group_Head = leave_info.getString(leave_info.getColumnIndex("grphead")).trim().toUpperCase(),
			lta_show = leave_info.getString(leave_info.getColumnIndex("lta_show")).trim().toUpperCase(),
			doc_reqdMsg = leave_info.getString(leave_info.getColumnIndex("doc_reqd")).trim().toUpperCase(),
			no_of_leave_show = leave_info.getString(leave_info.getColumnIndex("cntleave")).trim().toUpperCase();

			groupHead = group_Head;
			lta = lta_show;
			doc_reqd = doc_reqdMsg;
			leaveCount = no_of_leave_show;
		}
		leave_info.close();

		// These locals hide the fields of the same names, so the balances read here stay local to
		// this method.
		String cl = emptydata,sl = emptydata,al = emptydata,lwp = emptydata;
	
		Cursor leave_bal_after = hma_db.rawQuery("SELECT cl, sl, al, lwp FROM leave_bal_after", null);
		if(leave_bal_after.getCount()>0){
			leave_bal_after.moveToFirst();

			String CL = leave_bal_after.getString(leave_bal_after.getColumnIndex("cl")).trim().toUpperCase(),
					SL = leave_bal_after.getString(leave_bal_after.getColumnIndex("sl")).trim().toUpperCase(),
					AL = leave_bal_after.getString(leave_bal_after.getColumnIndex("al")).trim().toUpperCase(),
					LWP = leave_bal_after.getString(leave_bal_after.getColumnIndex("lwp")).trim().toUpperCase();

			cl = CL;
			sl = SL;
			al = AL;
			lwp = LWP;
		}
		leave_bal_after.close();

		// Picks the post-leave balance for the leave type, with AL labelled as PL. For any other
		// type, balance and balance_show keep their earlier values, which are null on the first
		// bind.
		if(leaveType.equalsIgnoreCase("CL")){
			balance = cl;
			balance_show = "CL Balance post leave"; 
		}
			
		if(leaveType.equalsIgnoreCase("SL")){
			balance = sl;
			balance_show = "SL Balance post leave";
		}
		
		if(leaveType.equalsIgnoreCase("AL")){
			balance = al;
			balance_show = "PL Balance post leave";
		}
		
		if (leaveType.equalsIgnoreCase("LWP")) {
			balance = lwp;
			balance_show = "LWP Applied post leave";
		}

		// The Document row stores the file name in detail_arr so that tapping it opens the viewer.
		if(!fileShow.equalsIgnoreCase("")) {
			Map tm4 = new HashMap();
			tm4.put("A", "Document");
			tm4.put("B", fileShow + "\n(Tap to View)");
			detail_arr.add(fileShow);
			list.add(tm4);
		}
		
		Map tm8 = new HashMap();
		tm8.put("A", balance_show);
		tm8.put("B", balance);
		detail_arr.add("");
		list.add(tm8);
		
		Map tm9 = new HashMap();
		tm9.put("A", "");
		tm9.put("B", "");
		detail_arr.add("");
		list.add(tm9);
	
	
		String[] from = { "A","B" };
		int[] to = { R.id.lv_sec_1_a, R.id.lv_sec_1_b };
		    
		// Keys A and B map to the two text views of each lv_sec_medium row.
		AD1 = new SimpleAdapter(this, list, R.layout.lv_sec_medium, from, to);
		lv_f1_main.setAdapter(AD1);
		AD1.notifyDataSetChanged(); 
	  
	
		// A remark of OK means the leave can be confirmed: the confirm panel is shown and the LTA
		// and upload panels start hidden, appearing only when leave_info flags them with Y. Any
		// other remark shows only the server's comment text.
		if(remark.equals("OK")) {
	
			txt_f1_note.setText("");

			ll_f1_confirm.setVisibility(View.VISIBLE);
			btn_f1_confirm.requestFocus();
			ll_f1_claim.setVisibility(View.GONE);
			cb_f1_lta.setVisibility(View.GONE);
			ll_f1_upload.setVisibility(View.GONE);
			
			String displayText = "";
			
			// With cntleave 2, for example, the note begins with 2, then the leave name, then will
			// be applied.
			displayText += leaveCount + " " + leaveShow + " will be applied.";
		

			if(groupHead.equals("Y")){
				displayText += "\nThis leave needs to be approved by Group Head. ";						
			}
			
			if(lta.equals("Y")){
				ll_f1_claim.setVisibility(View.VISIBLE);
				cb_f1_lta.setVisibility(View.VISIBLE);
			}
			
			if(doc_reqd.equals("Y")){
				displayText += "\nDocument required for applying this leave. ";
				ll_f1_upload.setVisibility(View.VISIBLE);
			}
			
			txt_f1_note.setText(displayText);

		} else {
			txt_f1_note.setText(comment);
		}
		
		bindDataLoadTime();

	}
	
	
	public void doc_view() {
		// Builds the server URL of the uploaded file from fileShow. A PDF is wrapped in an
		// embedded online viewer URL, since WebView does not render PDF files itself; the dialog
		// title stays the bare file name.
		String fileShowNew = "http://files.example/uploads/" + fileShow;
		
		if(fileShowNew.toUpperCase().contains(".PDF")) {
			fileShowNew = "http://docs.google.com/gview?embedded=true&url=" + fileShowNew;
		}
		
		openLink(fileShow, fileShowNew);
	}
	
	
	public void openLink(String headerhere, String urlhere) {
		final Dialog dialog = new Dialog(HMA_F1_Activity.this);
		dialog.setContentView(R.layout.doc_view);
		dialog.setTitle(headerhere);
		
		final WebView mWebView = (WebView) dialog.findViewById(R.id.doc_view_wv);
		Button doc_view_btn_close = (Button) dialog.findViewById(R.id.doc_view_btn_close);
		
		// JavaScript, wide viewport and overview mode let the page or viewer fit the dialog.
		// LOAD_NO_CACHE makes every open fetch the file from the network.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		
		try {
			if(isOnline()){
				mWebView.loadUrl(urlhere);
				// Links followed inside the page load in this WebView instead of being handed to
				// another app.
				mWebView.setWebViewClient(new WebViewClient() {
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
				  	}
				});
				
				
				doc_view_btn_close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		
				dialog.show();
			} else {
				// When offline only this notice appears, and the viewer dialog is never opened.
				AlertDialog.Builder builder1 = new AlertDialog.Builder(HMA_F1_Activity.this);
			    builder1.setMessage("Please check connection and try again.");
			    builder1.setCancelable(true);
			    
			    builder1.setNegativeButton("Ok",
			            new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			            dialog.cancel();
			        }
			    });

			    AlertDialog alert11 = builder1.create();
			    alert11.show();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
public void set_Gallery(View view) {
		
		// onCreate shows the image-upload notice when this screen is started again with the HMA_O
		// extra set to UPDATED OK.
		Intent intent = new Intent(HMA_F1_Activity.this, HMA_O_Activity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
		
	}

	public void set_pdf(View view) {

		// Same flow for PDF uploads, answered through the HMA_P extra checked in onCreate.
		Intent intent = new Intent(HMA_F1_Activity.this, HMA_P_Activity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
		
	}

	public void btn_confirm(View view) {
		
		// A checked LTA box needs a non-blank amount; otherwise only the error is shown and
		// nothing is sent. With the box unchecked, lta_chk and lta_amt keep their current values,
		// which start as N and 0.
		if((cb_f1_lta.isChecked())&&(edt_f1_ltaAmt.getText().toString().trim().equals(""))) {
			txt_f1_error.setText("Please Enter LTA Amount!!");
		} else {
		
			if (cb_f1_lta.isChecked()) {
				lta_chk = "Y";
				lta_amt = edt_f1_ltaAmt.getText().toString();
			}
			
			confirmLeave();
		}
	}
	
	
	public void confirmLeave() {
		// Non-cancelable spinner that stays up until entercLSucess or entercLFailure dismisses it.
		progressBar = new ProgressDialog(HMA_F1_Activity.this, -3);
		progressBar.setCancelable(false);
		progressBar.setMessage("Confirming... \nLeave Application!!");
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.show();
		
		loading_completed = 0;
		progressBarStatus = 0;

		// Start lengthy operation in a background thread
		new Thread(new Runnable() {
			public void run() {
				showProgresscL(true);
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
	
	/**
	 * Holds the running task; onPostExecute clears it.
	 */
	private confirm mAuthTaskcL = null;
	/**
	 * Waits four seconds, then runs the procedure call when online. Being offline or any exception
	 * yields false, which onPostExecute turns into entercLFailure.
	 */
	public class confirm extends AsyncTask<Void, Void, Boolean> {
		
		boolean doit = false;
		Connection CONN;
		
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
					return false;
				}
			} else {
				doit = true;
				return false;
			}

		}
		
		protected Boolean queryCall() {
			return Query("{CALL HMAPP_SP_LEAVE_APPLY_C_00(?,?,?,?,?,?,?,?,?,?,?,?,?)}");
		}
		
		
		public boolean Query(String StoredProcedure) {
			
			// Reads the document name and the leave fields from local tables, then calls the
			// procedure with thirteen parameters. It walks the result sets in order: HIT, CMM, a
			// set carrying START, the remarks, and, for START OK, leave info, balances, time, a
			// set carrying START2, the confirm remark and the leave number. True leads to
			// entercLSucess, which reads the stored remarks to decide the outcome; false leads to
			// entercLFailure.
			Cursor leave_docno = hma_db.rawQuery("SELECT docno, extName FROM leave_mdnno where docno is not null", null);
			if(leave_docno.getCount()>0){
				leave_docno.moveToFirst();
				String docno = leave_docno.getString(leave_docno.getColumnIndex("docno")).trim(),
						extName = leave_docno.getString(leave_docno.getColumnIndex("extName")).trim();
				filename = docno + extName;
			}
			leave_docno.close();

			String usr = "",type = "",fromdt = "",fromtm = "",todt = "",totm = "",reason = "",address = "",contact = "";
			
			Cursor cursor = hma_db.rawQuery("SELECT usr, type, duration, fromdt, fromdtshow, fromtm, todt, todtshow, totm, reason, address, contact FROM leave_apply_detail",  null);
			if(cursor.getCount()>0){
				cursor.moveToFirst();

				usr = cursor.getString(cursor.getColumnIndex("usr")).trim();
				type = cursor.getString(cursor.getColumnIndex("type")).trim(); // Leave type
				// The raw fromdt and todt columns are sent, not the display columns that
				// bindScreen shows.
				fromdt = cursor.getString(cursor.getColumnIndex("fromdt")).trim(); //From Date
				fromtm = cursor.getString(cursor.getColumnIndex("fromtm")).trim(); //From day code
				todt = cursor.getString(cursor.getColumnIndex("todt")).trim(); //To Date
				totm = cursor.getString(cursor.getColumnIndex("totm")).trim(); //To day code
				reason = cursor.getString(cursor.getColumnIndex("reason")).trim();
				address = cursor.getString(cursor.getColumnIndex("address")).trim();
				contact = cursor.getString(cursor.getColumnIndex("contact")).trim();
			}
			cursor.close();
			
			try {
				CallableStatement cstmt = BasicFunction.Conn8().prepareCall(StoredProcedure);

				// Parameters 1 to 9 come from leave_apply_detail, 10 and 11 from the LTA fields,
				// and 12 from the document name; 13 is the CONFIRM action.
				cstmt.setString(1, usr);
				cstmt.setString(2, type);
				cstmt.setString(3, fromdt);
				cstmt.setString(4, fromtm);
				cstmt.setString(5, todt);
				cstmt.setString(6, totm);
				cstmt.setString(7, reason);
				cstmt.setString(8, address); 
				cstmt.setString(9, contact);
				
				cstmt.setString(10, lta_chk);
				cstmt.setString(11, lta_amt);
				cstmt.setString(12, filename);
				
				cstmt.setString(13, "CONFIRM");
				
				cstmt.execute();
				
				//Get The First Set
				ResultSet rstest = cstmt.getResultSet();
				
				try {
					if (rstest != null) {
						while (rstest.next()) {
							
							// Every row of the first set must carry HIT equal to YES. Otherwise a
							// notice is stored in leave_dwn_dtl and the call fails.
							String confirmChk = rstest.getString("HIT").trim();
							
							try{
								if (!confirmChk.equals("YES")){
									hma_db.execSQL("DELETE FROM leave_dwn_dtl;");
									hma_db.execSQL("INSERT INTO leave_dwn_dtl SELECT 'Y', 'Check your Internet Connection and refresh!';");

									rstest.close();
									cstmt.close();
									return false;
								} 
									
							}catch(Exception e){
								rstest.close();
								cstmt.close();
								return false;
							}
							
						}
						
					} 
					
				} catch(Exception e){
					try {
						rstest.close();
						cstmt.close();
						return false;
					} catch(Exception e1){
						return false;
					}
					
				}
				
				//Get the Second Set
				try {
					cstmt.getMoreResults();
					rstest = cstmt.getResultSet();
					
					if(rstest != null) {
						
						 while (rstest.next()) {
						
							 String leavCmm = rstest.getString("CMM").trim(),
									leavRem = rstest.getString("REM").trim();
						  
							 try{
								// Every row of the second set must carry CMM equal to OK. The REM
								// text of a failing row is stored in leave_dwn_dtl as a bound
								// parameter, and the call fails.
								if (!leavCmm.equals("OK")){
									hma_db.execSQL("DELETE FROM leave_dwn_dtl;");
									hma_db.execSQL("INSERT INTO leave_dwn_dtl SELECT 'Y', ?;", new Object[]{leavRem.trim()});
									
									rstest.close();
									cstmt.close();
									return false;
								} 
									
							} catch(Exception e){
								rstest.close();
								cstmt.close();
								return false;
							}
							 
						 }
					}

				} catch(Exception e){
					try {
						rstest.close();
						cstmt.close();
						return false;
					} catch(Exception e1){
						return false;
					}
				}

				
				//From Third Result Set
				String START_SP = "";
				try {
						while(true) {
							rstest = null;
							
							// Skip result sets until the one carrying START; fail when none is left.
							while (rstest == null) {
								if (!cstmt.getMoreResults() && cstmt.getUpdateCount() == -1) { cstmt.close(); return false; }
								rstest = cstmt.getResultSet();
								
								if (rstest != null) {
									rstest.next();
								
									try {
										// A set without a START column makes getString throw; the
										// catch sets rstest back to null and the search moves on.
										START_SP = rstest.getString("START").trim();
										break;
									} catch(Exception e) {
										rstest = null;
									}
									
								}
								
							}
							
							
							// The set right after START is taken as the remarks. Each row replaces
							// the single leave_remarks row, so the last row wins. Quotes are
							// doubled because the values are placed directly into the SQL text.
							cstmt.getMoreResults(); /*LEAVE_REMARKS*/
							rstest = cstmt.getResultSet();
							
							String rem, comm;
							if(rstest != null) {
								
								 while (rstest.next()) {
				
									 rem = rstest.getString("REM");
									 comm= rstest.getString("COMM");
									 
									 if(rem==null){rem="";}
									 if(comm==null){comm="";}
									 
									 rem=rem.replace("'", "''");
									 comm=comm.replace("'", "''");
									 
									 hma_db.execSQL("DELETE FROM leave_remarks;");
									 hma_db.execSQL("INSERT INTO leave_remarks values ('" + rem.trim() + "','" + comm.trim() + "');");
								 }
							}
							
							
							// Any START value other than OK returns true with only the remarks
							// refreshed, and entercLSucess then acts on them.
							if(START_SP.equals("OK")) {

								cstmt.getMoreResults(); /*LEAVE_INFO TABLE*/
								rstest = cstmt.getResultSet();

								if (rstest != null) {

									String grphead,lta_show,doc_reqd,cntleave;
									while (rstest.next()) {

										grphead = rstest.getString("GRPHEAD");
										lta_show = rstest.getString("LTA_SHOW");
										doc_reqd = rstest.getString("DOC_REQD");
										cntleave = rstest.getString("CNTLEAVE");

										if (grphead == null) {
											grphead = "";
										}
										if (lta_show == null) {
											lta_show = "";
										}
										if (doc_reqd == null) {
											doc_reqd = "";
										}
										if (cntleave == null) {
											cntleave = "";
										}

										grphead = grphead.replace("'", "''");
										lta_show = lta_show.replace("'", "''");
										doc_reqd = doc_reqd.replace("'", "''");
										cntleave = cntleave.replace("'", "''");

										// Each row replaces the single leave_info row, so
										// bindScreen later reads the last one returned.
										hma_db.execSQL("DELETE FROM leave_info;");
										hma_db.execSQL("INSERT INTO leave_info values ('" + grphead.trim() + "','" + lta_show.trim() + "','" + doc_reqd.trim() + "','" + cntleave.trim() + "');");

									}
								}
								
								
								String cl=null,sl=null,al=null,lwp=null;
								
								cstmt.getMoreResults(); /*LEAVE_BAL_AFTER TABLE*/
								rstest = cstmt.getResultSet();
								
								if (rstest != null) {
									
									 while (rstest.next()) {
										
										 cl = rstest.getString("CL");
										 sl = rstest.getString("SL");
										 al = rstest.getString("AL");
										 lwp = rstest.getString("LWP");
										 
										 if(cl==null){cl="";}
										 if(sl==null){sl="";}
										 if(al==null){al="";}
										 if(lwp==null){lwp="";}
										 
										 // Balance values have their quotes removed rather than
										 // doubled.
										 cl=cl.replace("'", "");
										 sl=sl.replace("'", "");
										 al=al.replace("'", "");
										 lwp=lwp.replace("'", "");
										 
										 hma_db.execSQL("DELETE FROM leave_bal_after;");
										 hma_db.execSQL("INSERT INTO leave_bal_after VALUES('" + cl+ "','" + sl + "','" + al + "','" + lwp + "');");
									 }
								}
								
								
								String time_load,time_to_show;
								
								cstmt.getMoreResults(); /*LEAVE_TIME TABLE*/
								rstest = cstmt.getResultSet();
								
								if (rstest != null) {
									
									 while (rstest.next()) {
										
										 time_load = rstest.getString("TIME_LOAD");
										 time_to_show = rstest.getString("TIME_TO_SHOW");
										 
										 if(time_load==null){time_load="";}
										 if(time_to_show==null){time_to_show="";}
									 
										 time_load=time_load.replace("'", "''");
										 time_to_show=time_to_show.replace("'", "''");
										 
										 hma_db.execSQL("DELETE FROM leave_time;");
										 hma_db.execSQL("INSERT INTO leave_time values ('" + time_load.trim() + "','" + time_to_show.trim() + "');");
									 }
								}
								
								String confirm_rem = "";
								// Runs once, because both branches below leave it; the inner loop
								// likewise ends at its break.
								while(true) {
									while(true) {
										rstest = null;
										
										// Skip result sets until the one carrying START2; fail when none is left.
										while (rstest == null) {
											if (!cstmt.getMoreResults() && cstmt.getUpdateCount() == -1) { cstmt.close(); return false; }
											rstest = cstmt.getResultSet();
											
											if (rstest != null) {
												rstest.next();
											
												try {
													// The value of START2 is not kept; only its presence
													// marks the position in the result stream.
													rstest.getString("START2").trim();
													break;
												} catch(Exception e) {
													rstest = null;
												}
												
											}
											
										}
										
										break;
									}
									
									
									cstmt.getMoreResults(); /*LEAVE_REMARK_CONFIRM*/
									rstest = cstmt.getResultSet();
									
									if(rstest != null) {
										
										 while (rstest.next()) {
						
											 rem = rstest.getString("REM");
											 comm= rstest.getString("COMM");
											 // confirm_rem keeps the raw REM of the last row,
											 // without quote doubling, to decide whether a leave
											 // number follows.
											 confirm_rem = rstest.getString("REM");
											 
											 if(rem==null){rem="";}
											 if(comm==null){comm="";}
											 
											 rem=rem.replace("'", "''");
											 comm=comm.replace("'", "''");
											 
											 hma_db.execSQL("DELETE FROM leave_remarks_confirm;");
											 hma_db.execSQL("INSERT INTO leave_remarks_confirm values ('" + rem.trim() + "','" + comm.trim() + "');");
										 }
									}
									 
									// Only a confirm remark of OK reads LEAVE_NO and sets saved.
									// Otherwise true is returned with the confirm remark stored,
									// and entercLSucess shows its comment when it is ERR.
									if(confirm_rem.equals("OK")){
											
										cstmt.getMoreResults(); /*LEAVE_NO*/
										rstest = cstmt.getResultSet();
									
										String leaveNo;
										
										if (rstest != null) {
											
											 while (rstest.next()) {
												
												 leaveNo = rstest.getString("LEAVE_NO");
												 
												 saved = true;
												 
												 if(leaveNo==null){leaveNo="";}
											 
												 leaveNo=leaveNo.replace("'", "''");
												 
												 hma_db.execSQL("DELETE FROM leave_no;");
												 hma_db.execSQL("INSERT INTO leave_no values ('" + leaveNo.trim() + "');");
											 }
										}
										
										break;
									} else {
										rstest.close();
										cstmt.close();
										return true;
									}
								}
								
								break;
							} else {
								rstest.close();
								cstmt.close();
								return true;
							}
					}
				} catch(Exception ee){
					try {
						rstest.close();
						cstmt.close();
						return false;
					} catch(Exception e1){
						return false;
					}
				}
				
			} catch (Exception e) { return false; }
			
			
			// A saved leave with doc_reqd Y must pass urlCheck before urlCall; without that
			// requirement, urlCall's result is returned directly. doc_reqd here is the field set
			// by bindScreen, because the one filled from LEAVE_INFO above is a local.
			if(saved) {
				if(doc_reqd.equals("Y")) {
			    	if (urlCheck()) {
			    		return urlCall();
			    	}
				} else {
					return urlCall();
				}
				
				return false;
			} else {
				return false;
			}
		}
		
		protected Boolean urlCheck() {
			
			String extName = "",url = "";
			
			// Unlike Query, this reads leave_mdnno without the docno filter. filename becomes
			// docno alone, and the extension is added only inside the encoded URL part: docno 123
			// with extension .pdf encodes as 123.pdf.
			Cursor mdnno = hma_db.rawQuery("SELECT docno, extName FROM leave_mdnno", null);
			if(mdnno.getCount()>0){
				mdnno.moveToFirst();
				String docno = mdnno.getString(mdnno.getColumnIndex("docno")).trim();
				extName = mdnno.getString(mdnno.getColumnIndex("extName")).trim();
				
				filename = docno;
			}
			mdnno.close();

			try {
				url = "http://files.example/uploads/" + URLEncoder.encode(filename + extName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return false;
			}
			
			return urlUpCheckCall(url);
		}
		
		public Boolean urlUpCheckCall(String urlhere) {
			
			try {
				
				// Issues a plain GET for the file URL. True means the file answered; any failure,
				// including a client error, ends in false.
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(urlhere);


				BasicResponseHandler responseHandler = new BasicResponseHandler();
				
				try {
					// Any readable response counts as success; an error status throws.
					client.execute(get, responseHandler).equalsIgnoreCase("TRUE");
					return true;
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		
		
		protected Boolean urlCall() {
			
			String url1 = "";
			// Takes the leave number that Query stored in leave_no, upper-cased, and puts it in
			// the notification URL's query string. An encoding failure still counts as success.
			Cursor cursor = hma_db.rawQuery("SELECT leave_no FROM leave_no", null);
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				leave_no = cursor.getString(cursor.getColumnIndex("leave_no")).trim().toUpperCase();
			}
			cursor.close();
			
			try {
				url1 = "http://hr.example/HuManAppMailLeaveApply.aspx?leave_no=" + URLEncoder.encode(leave_no, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return true;
			}
			
			return urlEmailCall(url1);
			
		}
		
		public Boolean urlEmailCall(String urlhere) {
			
			URL url = null;
	        try {
	            url = new URL(urlhere);
	        } catch (MalformedURLException e) {
	        	return false;
	        }

	        // Create connection
	        HttpURLConnection myConnection = null;
	        try {
	            // Posts an empty form body: the output stream is opened and closed without
	            // writing, so only the query string carries data. I/O errors also return true, so
	            // only a malformed URL makes this step fail.
	            myConnection = (HttpURLConnection) url.openConnection();
	            myConnection.setDoOutput(true);
	            myConnection.setUseCaches(false);
	            myConnection.setRequestMethod("POST");
	            myConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

	            OutputStream output = myConnection.getOutputStream();
	            output.close();

	            // Sends the request; the result does not depend on the status.
	            myConnection.getResponseCode();
	            return true;
	        }
		    catch (IOException e) { 
		    	return true; 
		    } finally {
	            if (myConnection != null) { myConnection.disconnect(); }
	        }
		}
		
		
		@Override
		protected void onPostExecute(final Boolean success) {

			// Runs on the UI thread, so both outcome methods can update views and start screens.
			mAuthTaskcL = null;

			if (success) {
				entercLSucess();
			} else {
				entercLFailure();
			}

		}

		@Override
		protected void onCancelled() {
			// Cancellation is treated as a failed confirm.
			entercLFailure();
		}
	
	}
	    
	public void showProgresscL(boolean show) {
		// Starts a fresh confirm task on each call.
		mAuthTaskcL = new confirm();
		mAuthTaskcL.execute((Void) null);
	}


	public void entercLSucess() {
		loading_completed = 100;
		progressBar.dismiss();

		txt_f1_error.setText("");

		// Decides the outcome from two tables that Query rewrote. ERR in leave_remarks sends the
		// user back to planning with ERRMODIFY. ERR in leave_remarks_confirm shows its comment
		// here. Anything else copies the new balances into leave_bal and opens the result screen
		// with CONFIRM_OK.
		String rem1 = "",comm = "",rem = "";
		
		Cursor leave_remarks = hma_db.rawQuery("SELECT rem, comm FROM leave_remarks", null);
		if(leave_remarks.getCount()>0){
			leave_remarks.moveToFirst();

			rem1 = leave_remarks.getString(leave_remarks.getColumnIndex("rem")).trim().toUpperCase();
		}
		leave_remarks.close();


		Cursor leave_remarks_confirm = hma_db.rawQuery("SELECT rem, comm FROM leave_remarks_confirm", null);
		if(leave_remarks_confirm.getCount()>0){
			leave_remarks_confirm.moveToFirst();

			rem = leave_remarks_confirm.getString(leave_remarks_confirm.getColumnIndex("rem")).trim().toUpperCase();
			comm = leave_remarks_confirm.getString(leave_remarks_confirm.getColumnIndex("comm")).trim();
		}
		leave_remarks_confirm.close();


		if (rem1.equals("ERR")) {
			Intent intent = new Intent(HMA_F1_Activity.this, HMA_F_Activity.class);
		    intent.putExtra(HMA_F1_Activity.extra_message_HMA_F1_01, "ERRMODIFY");
			startActivity(intent);
			finish();

		} else if (rem.equals("ERR")) {
			txt_f1_error.setText(comm);
		} else {
			updateLeaveBal ();
			Intent intent = new Intent(HMA_F1_Activity.this, HMA_G_Activity.class);
		    intent.putExtra(HMA_F1_Activity.extra_message_HMA_F1_01, "CONFIRM_OK");
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			finish();
		}
	}

	public void entercLFailure() {
		loading_completed = 100;
		progressBar.dismiss();

		// Restarts this same screen with DATAERR, which onCreate turns into the retry dialog;
		// bindScreen then redraws it from the local tables.
		Intent intent = new Intent(HMA_F1_Activity.this, HMA_F1_Activity.class);
	    intent.putExtra(HMA_F1_Activity.extra_message_HMA_F1_01, "DATAERR");
		startActivity(intent);
		finish();
	}
	
	
	public void btn_modify(View view)
    {
		Intent intent = new Intent(HMA_F1_Activity.this, HMA_F_Activity.class);
	    intent.putExtra(HMA_F1_Activity.extra_message_HMA_F1_01, "MODIFY");
		startActivity(intent);
		finish();
    }
	
	public void btn_replan(View view)
	{
		// Unlike btn_modify, this opens planning without the MODIFY extra and with the slide
		// animation.
		Intent intent = new Intent(HMA_F1_Activity.this, HMA_F_Activity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
	}
	
	
	protected void updateLeaveBal () {
		// Replaces every leave_bal row with the rows of leave_bal_after, so later screens read the
		// post-leave balances.
		hma_db.execSQL("delete from leave_bal;");
		hma_db.execSQL("insert into leave_bal(cl, sl, al, lwp) select cl, sl, al, lwp from leave_bal_after;");
	}
	

	/**
	 * Adds nothing to SimpleAdapter; bindScreen itself uses a plain SimpleAdapter.
	 */
	public class CustomAdapter extends SimpleAdapter {
	
		public CustomAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

	}
	

}
