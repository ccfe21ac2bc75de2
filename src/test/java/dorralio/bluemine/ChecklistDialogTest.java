/*
 * Opens ChecklistDialog from the launcher's Checklists tab with a completed ticket stored, then
 * checks that a named checklist with that ticket is saved with the derived status and shown by the
 * launcher, and that a blank name is refused with nothing saved.
 */
package dorralio.bluemine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dorralio.bluemine.dialogs.ChecklistDialog;
import dorralio.bluemine.domain.Checklist;

public class ChecklistDialogTest extends AppTestCase {

	private MainActivity launcher;
	private Dialog dialog;

	/**
	 * Opens the dialog as the launcher's New item does on the Checklists tab.
	 */
	@Before
	public void openFromChecklistsTab() {
		saveTicket("Milk", Status.COMPLETED, 2);
		launcher = Robolectric.setupActivity(MainActivity.class);
		// Position 1 stores the Checklists tab in Application, which the New item branches on.
		launcher.getActionBar().setSelectedNavigationItem(1);
		shadowOf(launcher).clickMenuItem(R.id.newItem);
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ChecklistDialog);
	}

	@Test
	public void savesNameAndChosenTicketsWithDerivedStatus() {
		((EditText) dialog.findViewById(R.id.checklistName)).setText("Groceries");
		((ListView) dialog.findViewById(R.id.ticketChoices)).setItemChecked(0, true);
		dialog.findViewById(R.id.saveChecklist).performClick();
		// Idling runs the dismiss listener, whose showList puts the new checklist in the
		// launcher's list.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(dialog.isShowing());
		List<Checklist> saved = app.getChecklistService().list(all("t.id"));
		assertEquals(1, saved.size());
		assertEquals("Milk", saved.get(0).getTicketList().get(0).getDisplayName());
		// Its one ticket is completed, so the checklist is COMPLETED at 100 percent.
		assertEquals(Status.COMPLETED, saved.get(0).getStatus());
		assertEquals(100, saved.get(0).getCompletion());
		assertEquals("Groceries", ((ListView) launcher.findViewById(R.id.list)).getAdapter().getItem(0).toString());
	}

	@Test
	public void blankNameIsRefusedAndNothingSaved() {
		((EditText) dialog.findViewById(R.id.checklistName)).setText("  ");
		dialog.findViewById(R.id.saveChecklist).performClick();

		assertEquals("Checklist name cannot be blank.", ShadowToast.getTextOfLatestToast());
		// The failed save leaves the dialog open.
		assertTrue(dialog.isShowing());
		assertTrue(app.getChecklistService().list(all("t.id")).isEmpty());
	}
}
