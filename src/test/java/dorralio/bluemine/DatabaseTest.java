/*
 * Checks the SQLite database behind the services: a new one holds the four status rows and the
 * starter ticket, and a hand-built version 1 database is upgraded when a service first uses it,
 * keeping its ticket and giving it a priority.
 */
package dorralio.bluemine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import dorralio.bluemine.domain.Ticket;

public class DatabaseTest extends AppTestCase {

	@Test
	public void createdWithFourStatusesAndTheStarterTicket() {
		List<Ticket> tickets = app.getTicketService().list(all("t.id"));
		assertEquals(1, tickets.size());
		assertEquals("Create Your New Task / Checklist", tickets.get(0).getDisplayName());
		assertEquals(Status.PENDING, tickets.get(0).getStatus());
		assertEquals(1, tickets.get(0).getPriority());

		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath("BlueMineStarter").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor statuses = db.rawQuery("SELECT id, label FROM status ORDER BY id", null);
		assertEquals(4, statuses.getCount());
		for (Status status : Status.values()) {
			// Rows in id order must follow the enum, e.g. TRASH at id 4 with label "Trash".
			statuses.moveToNext();
			assertEquals(status.getID(), statuses.getInt(0));
			assertEquals(status.toString(), statuses.getString(1));
		}
		statuses.close();
		db.close();
	}

	@Test
	public void upgradeFromVersionOneAddsPriorityAndKeepsTickets() {
		// Creating the file before any service call makes the helper find version 1 and upgrade it
		// instead of creating it.
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("BlueMineStarter",
				Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE status (id INTEGER PRIMARY KEY, label TEXT)");
		db.execSQL("INSERT INTO status (label) VALUES (?)", new Object[] { "Pending" });
		// The version 1 ticket table has no priority column.
		db.execSQL("CREATE TABLE ticket (date_created TEXT, date_modified TEXT, details TEXT,"
				+ " display_name TEXT, id INTEGER PRIMARY KEY, status_id NUMERIC, completion NUMERIC)");
		db.execSQL("INSERT INTO ticket (date_created, date_modified, details, display_name, status_id,"
				+ " completion) VALUES (?, ?, ?, ?, ?, ?)", new Object[] { "x", "x", "", "Old ticket", 1, 40 });
		db.setVersion(1);
		db.close();

		List<Ticket> tickets = app.getTicketService().list(all("t.id"));
		assertEquals(1, tickets.size());
		assertEquals("Old ticket", tickets.get(0).getDisplayName());
		// The upgraded row reads back with priority 1.
		assertEquals(1, tickets.get(0).getPriority());
		assertTrue(app.getChecklistService().list(all("t.id")).isEmpty());
	}
}
