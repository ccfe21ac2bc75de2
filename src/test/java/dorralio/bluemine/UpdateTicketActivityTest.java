/*
 * Tests the ticket editor as a user reaches it from the launcher. The setup opens the main screen,
 * clicks the first ticket row, and builds the editor from the very intent the launcher started, so
 * the editor gets the same extras a real click would pass. One test saves valid input and expects
 * the same stored ticket to be changed in place. The other enters a blank name and expects a
 * toast, an open editor and an untouched stored ticket.
 */
package dorralio.bluemine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import dorralio.bluemine.domain.Ticket;

public class UpdateTicketActivityTest extends AppTestCase {

	private UpdateTicketActivity editor;

	/**
	 * Opens the editor as a click on the launcher's first ticket does.
	 */
	@Before
	public void clickStarterTicket() {
		MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
		runTicketService();
		((ListView) launcher.findViewById(R.id.list)).performItemClick(null, 0, 0);
		// Fails if the row click starts no activity, because the next started intent would then be
		// null.
		editor = Robolectric.buildActivity(UpdateTicketActivity.class,
				shadowOf(launcher).getNextStartedActivity()).setup().get();
	}

	/**
	 * Returns the first ticket by the list order; with only the starter ticket stored, that is
	 * always the ticket the editor opened.
	 */
	private Ticket savedTicket() {
		return app.getTicketService().list(all("t.id")).get(0);
	}

	@Test
	public void saveUpdatesTheClickedTicket() {
		EditText name = (EditText) editor.findViewById(R.id.displayName);
		assertEquals("Create Your New Task / Checklist", name.getText().toString());
		name.setText("Plan the week");
		((EditText) editor.findViewById(R.id.priority)).setText("3");
		editor.findViewById(R.id.save).performClick();

		// RESULT_OK together with finishing is what tells the launcher that the edit was saved.
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertTrue(editor.isFinishing());
		// The count stays at 1, so saving updates the clicked ticket instead of inserting a new
		// one.
		assertEquals(1, app.getTicketService().list(all("t.id")).size());
		assertEquals("Plan the week", savedTicket().getDisplayName());
		assertEquals(3, savedTicket().getPriority());
	}

	@Test
	public void blankNameIsRefusedAndNothingSaved() {
		((EditText) editor.findViewById(R.id.displayName)).setText("   ");
		((EditText) editor.findViewById(R.id.priority)).setText("3");
		// The name holds only spaces and the priority is valid, so the blank name alone must cause
		// the refusal.
		editor.findViewById(R.id.save).performClick();

		assertEquals("Display name cannot be blank.", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		// The stored ticket still has the starter's name and priority 1, so nothing was written.
		assertEquals("Create Your New Task / Checklist", savedTicket().getDisplayName());
		assertEquals(1, savedTicket().getPriority());
	}
}
