/*
 * Screen that exports all non-trashed tickets to bluemine.csv or bluemine.pdf in the public
 * directory and mails either file. A click handler checks the view id and storage, then starts an
 * AsyncTask. The task fetches tickets, filters them through removeTrash and writes the file off
 * the UI thread. publishProgress shows a progress dialog, and onPostExecute toasts the outcome and
 * reruns setup(). setup() enables each email button only when its file exists.
 */
package dorralio.bluemine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.example.android.actionbarcompat.ActionBarActivity;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ron.ang.util.Data;
import ron.ang.util.DataExporter;
import ron.ang.util.pdf.Document;

import dorralio.bluemine.dao.spi.Param;
import dorralio.bluemine.domain.Ticket;
import dorralio.bluemine.services.TicketService;

public class BackupDataActivity extends ActionBarActivity 
{
	private Application application;
	
	/**
	 * The singleton is captured at construction; both tasks obtain their TicketService from it.
	 */
	public BackupDataActivity()
	{
		application = Application.getInstance();
	}

	public void exportToCsv(View view)
	{

		// Only the export-to-CSV view starts the task. Without storage, a toast is shown and no
		// file is touched.
		if ( view.getId() == R.id.exportToCsv )
		{
			if ( Application.isExternalStorageAvailable() )
			{
				ExportToCsvAsyncTask task = new ExportToCsvAsyncTask();
				task.execute();
			}
			else
			{
				Toast.makeText(this, "SD card unavailable", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void emailCsv(View view)
	{
		// The attachment is the file last written by exportToCsv. setup() keeps this button
		// disabled until that file exists.
		emailWithIntent("BlueMine Starter Package: bluemine.csv", 
			"Send the list of task as an attachment to you", 
			"Send CSV", 
			Uri.fromFile(new File(Application.getPublicDirectory(),"bluemine.csv")));
	}
	
	public void exportToPdf(View view)
	{

		// This mirrors exportToCsv but starts the PDF task.
		if ( view.getId() == R.id.exportToPdf )
		{
			if ( Application.isExternalStorageAvailable() )
			{
				ExportToPdfAsyncTask task = new ExportToPdfAsyncTask();
				task.execute();
			}
			else
			{
				Toast.makeText(this, "SD card unavailable", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void emailPdf(View view)
	{
		emailWithIntent("BlueMine Starter Package: bluemine.pdf", 
			"Send the task report document as an attachment to you", 
			"Send Task Report", 
			Uri.fromFile(new File(Application.getPublicDirectory(),"bluemine.pdf")));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.backup);

		setup();
	}

	/**
	 * This runs on create and after every export. Export buttons depend only on the SDK flag,
	 * while email buttons also need the file on disk, so a successful export enables mailing.
	 */
	private void setup()
	{
		findViewById(R.id.exportToCsv).setEnabled(application.isExportDataSupported());
		findViewById(R.id.emailCsv).setEnabled(application.isExportDataSupported() && backupCsvExists());
		findViewById(R.id.exportToPdf).setEnabled(application.isExportDataSupported());
		findViewById(R.id.emailPdf).setEnabled(application.isExportDataSupported() && backupPdfExists());
	}

	private boolean backupPdfExists()
	{
		File file = new File(Application.getPublicDirectory(),"bluemine.pdf");
		return file.exists();
	}

	private boolean backupCsvExists()
	{
		File file = new File(Application.getPublicDirectory(),"bluemine.csv");
		return file.exists();
	}
	
	private void emailWithIntent(String subject, String body, String title, Uri attachment)
	{
		// The intent is sent as text/plain with a subject and body. A non-null attachment is added
		// as EXTRA_STREAM, and a chooser titled with title lets the user pick the sending app.
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		if ( attachment != null )
		{
			emailIntent.putExtra(Intent.EXTRA_STREAM, attachment);
		}
		startActivity(Intent.createChooser(emailIntent, title));
	}
	
	/**
	 * The task's result is the exception caught during export, or null on success.
	 */
	private class ExportToCsvAsyncTask extends AsyncTask<Void, Void, Exception>
	{
		private TicketService ticketService;
		private ProgressDialog progressDialog;
		
		public ExportToCsvAsyncTask()
		{
			// The service is fetched on the UI thread when the task is constructed. On the first
			// call, this is where the database helper and DAO get created.
			ticketService = application.getTicketService();
		}

		@Override
		protected Exception doInBackground(Void... params) 
		{
			Exception exception = null;
			// This publishes with no values only to show the progress dialog on the UI thread
			// before the work begins.
			publishProgress();
			// The PDF task builds an identical Param, so both files list the same set of tickets.
			String[] qType = {"s.id"};
			String[] query = {"%"};
			Param param = new Param(null, null, qType, query, -1, -1);
			try
			{
				//Write/Export to CSV file
				File path = Application.getPublicDirectory();
				// The public directory is created if missing, and the mkdirs result is not
				// checked. If creation fails, the error surfaces when the file is written and is
				// caught below.
				if ( !path.exists() )
				{
					path.mkdirs();
				}
				File file = new File(path,"bluemine.csv");
				List<? extends Data> taskList = removeTrash(ticketService.list(param));
				DataExporter exporter = new DataExporter();
				exporter.writeToCsv(Ticket.CSV_HEADER, taskList, file);
			}
			catch ( Exception e )
			{
				// Any exception is returned instead of thrown, so onPostExecute can show the
				// failure message.
				e.printStackTrace();
				exception = e;
			}
			return exception;
		}

		@Override
		protected void onProgressUpdate(Void... values) 
		{
			progressDialog = ProgressDialog.show(
				BackupDataActivity.this, 
				"", 
				BackupDataActivity.this.getString(R.string.processing), 
				true, 
				false);
		}

		@Override
		protected void onPostExecute(Exception result) 
		{
			// progressUpdate and the result are both posted to the main thread in order, so the
			// dialog exists by the time this runs.
			progressDialog.dismiss();
			String message = BackupDataActivity.this.getString(R.string.export_data_success);
			if ( result != null )
			{
				message = BackupDataActivity.this.getString(R.string.export_data_failed);
			}
			Toast.makeText(BackupDataActivity.this, message, Toast.LENGTH_SHORT).show();
			setup();
		}
	}
	
	/**
	 * This returns a new list with every TRASH ticket dropped and the order kept. An empty input
	 * gives an empty list.
	 */
	private List<? extends Data> removeTrash(List<Ticket> list)
	{
		List<Data> dataList = new ArrayList<Data>();
		for ( Ticket task : list )
		{
			if ( !task.getStatus().equals(Status.TRASH) )
			{
				dataList.add(task);
			}
		}
		return dataList;
	}
	
	private class ExportToPdfAsyncTask extends AsyncTask<Void, Void, Exception>
	{
		private ProgressDialog progressDialog;
		private TicketService ticketService;
		
		public ExportToPdfAsyncTask()
		{
			ticketService = application.getTicketService();
		}

		@Override
		protected Exception doInBackground(Void... params) 
		{
			publishProgress();
			String[] qType = {"s.id"};
			String[] query = {"%"};
			Param param = new Param(null, null, qType, query, -1, -1);
			Exception exception = null;
			try
			{
				//Write/Export to PDF file
				File path = Application.getPublicDirectory();
				if ( !path.exists() )
				{
					path.mkdirs();
				}
				File file = new File(path,"bluemine.pdf");
				List<? extends Data> taskList = removeTrash(ticketService.list(param));
				// The Document constructor opens the file for writing. LETTER replaces the
				// wrapper's LEGAL default.
				Document document = new Document(file,PageSize.LETTER);
				
				String title = "BlueMine Starter: Task List";
				String author = "BlueMine Starter (http://author.example).";
				String subject = "This document is a Task List generated by BlueMine Starter apps for Android.  It is your own responsibility to keep this document.";

				//Write header
  				final Paragraph content = new Paragraph();
  				addEmptyLine(content, 1);
  				Paragraph header = new Paragraph(title, new Font(Font.FontFamily.TIMES_ROMAN, 22, Font.BOLD));
  				content.add(header);

  				header = new Paragraph("Report generated on: " + new Date(), new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD));
  				content.add(header);

  				addEmptyLine(content, 2);
  				content.add(new Paragraph(subject, new Font(Font.FontFamily.TIMES_ROMAN, 10)));
  				addEmptyLine(content, 1);
  				// The table uses Ticket.CSV_HEADER, so the PDF has the same columns as the CSV
  				// export.
  				PdfPTable table = document.createTable(Ticket.CSV_HEADER, taskList);
  				table.setHorizontalAlignment(Element.ALIGN_LEFT);
  				content.add(table);
  				addEmptyLine(content, 1);
  				// The count is taken after trash removal, so it matches the table rows.
  				content.add(new Paragraph("# of task: " + taskList.size(), new Font(Font.FontFamily.TIMES_ROMAN,10, Font.BOLD)));
  				//Adding meta-data
  				document.addMetaData(title, "", "", author, author);
  				document.add(content);
  				document.close();
			}
			catch (Exception e)
			{
				exception = e;
				exception.printStackTrace();
			}
			return exception;
		}

		@Override
		protected void onProgressUpdate(Void... values) 
		{
			progressDialog = ProgressDialog.show(
				BackupDataActivity.this, 
				"", 
				BackupDataActivity.this.getString(R.string.processing), 
				true, 
				false);
		}

		@Override
		protected void onPostExecute(Exception result) 
		{
			progressDialog.dismiss();
			String message = BackupDataActivity.this.getString(R.string.export_data_success);
			if ( result != null )
			{
				message = BackupDataActivity.this.getString(R.string.export_data_failed);
			}
			Toast.makeText(BackupDataActivity.this, message, Toast.LENGTH_SHORT).show();
			setup();
		}

		private void addEmptyLine(Paragraph paragraph, int number) 
		{
			// The pre-decrement runs the loop exactly number times. For example, 2 adds at 1 and
			// 0, then stops at -1. A value of zero or less adds nothing.
			while ( --number >= 0  )
			{
				paragraph.add(new Paragraph(" "));
			}
		}
	}
}
