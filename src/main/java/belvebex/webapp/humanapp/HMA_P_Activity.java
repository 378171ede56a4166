package belvebex.webapp.humanapp;

/**
 * Leave document upload, started by HMA_F1_Activity.set_pdf: HMA_O_Activity's flow for a PDF,
 * stored as leave_mdnno.mdnno + ".pdf".
 */
public class HMA_P_Activity extends HMA_O_Activity {

	public final static String extra_message_HMA_P_01 = "belvebex.webapp.hawkprojects.MESSAGE_HMA_P_01";

	public HMA_P_Activity() {
		fileType = "application/pdf";
		extName = ".pdf";
		extra_message = extra_message_HMA_P_01;
		progressText = "Uploading... \nPdf!!";
	}

}
