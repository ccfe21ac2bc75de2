/*
 * Contract for objects whose fields can be exported as key-value rows.
 */
package ron.ang.util;

import android.content.ContentValues;

public interface Data 
{
	ContentValues toCSV();
}
