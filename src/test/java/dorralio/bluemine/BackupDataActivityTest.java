/*
 * Checks BackupDataActivity's CSV and PDF exports, the mailing of the exported files and the
 * refusal when external storage is not mounted. Each test stores a trashed ticket and a checklist
 * holding the starter ticket, clicks buttons and inspects the files in Application's public
 * directory and the chooser intents started.
 */
package dorralio.bluemine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import dorralio.bluemine.domain.Ticket;

public class BackupDataActivityTest extends AppTestCase {

	private BackupDataActivity startWithData() {
		// The starter ticket made with the database is the only one before this; the trashed
		// ticket is there to prove exports leave it out.
		Ticket starter = app.getTicketService().list(all("t.id")).get(0);
		saveTicket("Old errand", Status.TRASH, 1);
		saveChecklist("Groceries", starter);
		return Robolectric.setupActivity(BackupDataActivity.class);
	}

	private void click(BackupDataActivity activity, int button) {
		activity.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void exportsAndMailsCsvAndPdfWithoutTrash() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Running AsyncTask work inline finishes each export within the click, so the files can be
		// read straight after.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		BackupDataActivity activity = startWithData();
		// The CSV mail button is off until an export has run.
		assertFalse(activity.findViewById(R.id.emailCsv).isEnabled());

		click(activity, R.id.exportToCsv);
		assertEquals("Data exported", ShadowToast.getTextOfLatestToast());
		File csv = new File(Application.getPublicDirectory(), "bluemine.csv");
		// One header, then one row per non-trash ticket with its checklists in brackets and its
		// completion as a percentage.
		assertEquals("NAME,STATUS,PRIORITY,COMPLETION,CHECKLIST\n"
				+ "Create Your New Task / Checklist,Pending,1,0%,[Groceries]\n",
				new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8));

		click(activity, R.id.exportToPdf);
		File pdf = new File(Application.getPublicDirectory(), "bluemine.pdf");
		String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
		assertTrue(text.contains("Pending 1 0% [Groceries]"));
		// The count covers only the non-trash ticket.
		assertTrue(text.contains("# of task: 1"));
		assertFalse(text.contains("Old errand"));

		assertTrue(activity.findViewById(R.id.emailCsv).isEnabled());
		click(activity, R.id.emailCsv);
		assertEquals(Uri.fromFile(csv), attachment(activity));
		click(activity, R.id.emailPdf);
		assertEquals(Uri.fromFile(pdf), attachment(activity));
	}

	private Uri attachment(BackupDataActivity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The chooser wraps the mail intent under EXTRA_INTENT; its EXTRA_STREAM is the attached
		// file.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		return mail.getParcelableExtra(Intent.EXTRA_STREAM);
	}

	@Test
	public void unmountedStorageIsReported() {
		// No storage state is set, so the test relies on Robolectric's default not being
		// MEDIA_MOUNTED.
		BackupDataActivity activity = startWithData();
		click(activity, R.id.exportToCsv);
		assertEquals("SD card unavailable", ShadowToast.getTextOfLatestToast());
		// Cleared so the next assertion sees the PDF button's toast, not the CSV one.
		ShadowToast.reset();
		click(activity, R.id.exportToPdf);
		assertEquals("SD card unavailable", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Application.getPublicDirectory(), "bluemine.csv").exists());
	}
}
