/*
 * Writes a list of Data objects to a CSV file using Super CSV's Excel preference. Each object
 * becomes one row, with columns taken by key in header order. The header row is written only when
 * the list is non-empty and a header is given.
 */
package ron.ang.util;

import android.content.ContentValues;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.supercsv.io.CsvMapWriter;
import org.supercsv.io.ICsvMapWriter;
import org.supercsv.prefs.CsvPreference;

public class DataExporter 
{
	public void writeToCsv(String[] header, List<? extends Data> dataList, File file) throws IOException
	{
		FileWriter fwriter = new FileWriter(file);
		// The FileWriter is closed through csvwriter.close() in the finally block.
		ICsvMapWriter csvwriter = new CsvMapWriter(fwriter, CsvPreference.EXCEL_PREFERENCE);
		try
		{
			if ( !dataList.isEmpty() && header != null )
			{
				csvwriter.writeHeader(header);
			}
			Map<String,Object> data = null;
			ContentValues cv = null;
			for ( Data dataObject : dataList )
			{
				cv = dataObject.toCSV();

				// A fresh map is built for each row, so no value carries over from the previous
				// object.
				data = new HashMap<String, Object>();
				for ( String key : header )
				{
					// A key absent from the object's ContentValues yields null for that column.
					Object value = cv.get(key);
					data.put(key,value);
				}

				csvwriter.write(data,header);
			}
		}
		finally
		{
			csvwriter.close();
		}
	}
}
