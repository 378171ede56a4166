/*
 * Uploads a file the user picks with the system picker to a web host by HTTP PUT, names it after
 * the mdnno in the local leave_mdnno table plus extName, then stores docno and extName in that
 * table and returns to HMA_F1_Activity. onCreate opens the local database and starts the picker.
 * onActivityResult shows a blocking spinner and runs the upload task with the chosen Uri. The task
 * reads the whole file, sends it, and writes leave_mdnno only after a 2xx reply. onPostExecute or
 * onCancelled closes the spinner and hands the outcome to go_back.
 */
package belvebex.webapp.humanapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Leave document upload, started by HMA_F1_Activity.set_Gallery: the user picks an image, which is
 * PUT to the web host as leave_mdnno.mdnno + ".jpg"; docno and extName are then stored in
 * leave_mdnno and HMA_F1_Activity is started again. HMA_P_Activity does the same for a PDF.
 */
public class HMA_O_Activity extends Activity {

	public final static String extra_message_HMA_O_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_O_01";

	/**
	 * The request code that onActivityResult matches; results for any other code are ignored.
	 */
	static final int PICK_FILE = 1;

	// What differs between the image and the PDF upload; HMA_P_Activity sets its own values.
	String fileType = "image/*", extName = ".jpg", extra_message = extra_message_HMA_O_01, progressText = "Uploading... \nImage!!";

	/**
	 * Static, so it is shared with HMA_P_Activity; each onCreate assigns it again before the task
	 * reads it.
	 */
	static SQLiteDatabase hma_db;

	ProgressDialog progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hma_db = openOrCreateDatabase("HMA_1_0", MODE_PRIVATE, null);

		// A recreated activity is already waiting for the picker's result.
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType(fileType);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(intent, PICK_FILE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode != PICK_FILE) {
			return;
		}

		// A cancelled pick, or one with no Uri, goes straight back without the "UPDATED OK" extra.
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			go_back(false);
			return;
		}

		// Not cancelable, so the user cannot leave while the task runs; onPostExecute or
		// onCancelled dismisses it.
		progressBar = new ProgressDialog(HMA_O_Activity.this, -3);
		progressBar.setCancelable(false);
		progressBar.setMessage(progressText);
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.show();

		new upload(data.getData()).execute((Void) null);
	}

	/**
	 * Back to HMA_F1_Activity; only a stored upload carries "UPDATED OK".
	 */
	public void go_back(boolean updated) {
		Intent intent = new Intent(this, HMA_F1_Activity.class);
		if (updated) {
			intent.putExtra(extra_message, "UPDATED OK");
		}
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
	}

	public class upload extends AsyncTask<Void, Void, Boolean> {

		Uri fileUri;

		upload(Uri fileUri) {
			this.fileUri = fileUri;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			String docno = "";
			// Only the first row is read. With an empty table, or a null or blank mdnno, docno
			// stays "" and the task returns false before any network work.
			Cursor mdnno = hma_db.rawQuery("SELECT mdnno FROM leave_mdnno", null);
			if (mdnno.getCount() > 0) {
				mdnno.moveToFirst();
				String mdnno1 = mdnno.getString(mdnno.getColumnIndex("mdnno"));
				docno = (mdnno1 == null) ? "" : mdnno1.trim();
			}
			mdnno.close();

			if (docno.equals("")) {
				return false;
			}

			HttpURLConnection myConnection = null;
			try {
				// The whole file is held in memory so that its size is known for
				// setFixedLengthStreamingMode below.
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				InputStream input = getContentResolver().openInputStream(fileUri);
				if (input == null) {
					return false;
				}
				try {
					byte[] buffer = new byte[8192];
					int count;
					while ((count = input.read(buffer)) != -1) {
						bytes.write(buffer, 0, count);
					}
				} finally {
					input.close();
				}

				// The name is form-encoded: for example, mdnno "A 7" with ".jpg" becomes
				// "A+7.jpg".
				URL url = new URL("http://files.example/uploads/" + URLEncoder.encode(docno + extName, "UTF-8"));
				myConnection = (HttpURLConnection) url.openConnection();
				myConnection.setDoOutput(true);
				myConnection.setUseCaches(false);
				myConnection.setRequestMethod("PUT");
				myConnection.setFixedLengthStreamingMode(bytes.size());

				OutputStream output = myConnection.getOutputStream();
				bytes.writeTo(output);
				output.close();

				// Only a 2xx status counts as stored; any other status returns false and leaves
				// leave_mdnno unchanged.
				int status = myConnection.getResponseCode();
				if (status < 200 || status >= 300) {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				// Runs on every exit once the connection exists, including the early returns and
				// the caught exception.
				if (myConnection != null) { myConnection.disconnect(); }
			}

			// There is no WHERE clause, so every row of leave_mdnno gets these values; this line
			// runs only after a successful PUT.
			hma_db.execSQL("UPDATE leave_mdnno SET docno = ?, extName = ?;", new Object[]{docno, extName});
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			progressBar.dismiss();
			go_back(success);
		}

		@Override
		protected void onCancelled() {
			progressBar.dismiss();
			go_back(false);
		}
	}

}
