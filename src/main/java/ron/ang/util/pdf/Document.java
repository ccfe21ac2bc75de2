/*
 * Thin wrapper over an iText Document. Its constructor attaches a PdfWriter to the output file and
 * opens the document. Callers then add elements and must call close() to finish the file.
 * createTable makes a PdfPTable with one column per header name, then fills one row for each Data
 * object from its toCSV values.
 */
package ron.ang.util.pdf;

import android.content.ContentValues;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import ron.ang.util.Data;

public class Document 
{
	private com.itextpdf.text.Document document;
	
	public Document(File output) throws IOException, DocumentException
	{
		// With no page size given, the page defaults to LEGAL.
		this(output,PageSize.LEGAL);
	}
	
	public Document(File output, Rectangle pageSize) throws IOException, DocumentException
	{
		document = new com.itextpdf.text.Document(pageSize);
		// The writer is attached before open(), which iText requires for the output to reach the
		// file.
		PdfWriter.getInstance(document, new FileOutputStream(output));
		document.open();
	}
	
	public void addMetaData(String title, String subject, String keywords, String author, String creator)
	{
		document.addTitle(title);
		document.addSubject(subject);
        document.addKeywords(keywords);
        document.addAuthor(author);
        document.addCreator(creator);
	}
	
	public void add(Element element) throws DocumentException
	{
		document.add(element);
	}
	
	public boolean newPage()
	{
		return document.newPage();
	}
	
	public PdfPTable createTable(String[] headerColumn, List<? extends Data> dataList)
	{
		PdfPTable table = new PdfPTable(headerColumn.length);
		for ( String column : headerColumn )
		{
			PdfPCell cell = new PdfPCell(new Phrase(column));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
		}
		// The first row is marked as a header, so iText repeats it when the table spans pages.
		table.setHeaderRows(1);
		
		ContentValues values = null;
		for ( Data dataObject : dataList )
		{
			values = dataObject.toCSV();
			for ( String key : headerColumn )
			{
				// Cells are added in header order for each object, so every value lands under its
				// column. A missing key gives a null cell text.
				table.addCell(values.getAsString(key));
			}
		}
		return table;
	}
	
	public void close()
	{
		document.close();
	}
}
