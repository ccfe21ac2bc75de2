/*
 * Drives MainActivity under Robolectric: the ticket list filled by the service broadcast, the
 * Checklists tab and opening a checklist, creating a ticket in UpdateTicketActivity, searching
 * names or details, and the About, Backup and share actions. The activity only queues service
 * starts, so ticket lists fill after runTicketService.
 */
package dorralio.bluemine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import dorralio.bluemine.dialogs.SearchDialog;
import dorralio.bluemine.domain.Checklist;
import dorralio.bluemine.domain.Ticket;

public class MainActivityTest extends AppTestCase {

	/**
	 * A new controller per test, since JUnit builds a fresh instance for each test method.
	 */
	private ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

	private ListAdapter shownList(MainActivity activity) {
		return ((ListView) activity.findViewById(R.id.list)).getAdapter();
	}

	@Test
	public void listsStarterTicketFromServiceBroadcast() {
		// setup runs through onResume, which queues the load that runTicketService then performs.
		MainActivity activity = controller.setup().get();
		runTicketService();
		assertEquals(1, shownList(activity).getCount());
		assertEquals("Create Your New Task / Checklist", shownList(activity).getItem(0).toString());
	}

	@Test
	public void checklistsTabListsSavedChecklistAndOpensIt() {
		// Saved before setup; the Checklists tab reads checklists directly, so no service run is
		// needed.
		saveChecklist("Groceries");
		MainActivity activity = controller.setup().get();

		activity.getActionBar().setSelectedNavigationItem(1);
		assertEquals(1, app.getCurrentSelection());
		assertEquals("Groceries", shownList(activity).getItem(0).toString());

		ListView list = (ListView) activity.findViewById(R.id.list);
		// A null view at position 0 is enough to fire the item-click listener.
		list.performItemClick(null, 0, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowChecklistActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Groceries", ((Checklist) started.getSerializableExtra("selectedTask")).getDisplayName());
	}

	@Test
	public void newTicketIsSavedAndListed() {
		MainActivity activity = controller.setup().get();
		shadowOf(activity).clickMenuItem(R.id.newItem);
		Intent started = shadowOf(activity).getNextStartedActivity();

		// Application still holds the new ticket the launcher set, so the editor edits it.
		UpdateTicketActivity editor = Robolectric.buildActivity(UpdateTicketActivity.class, started).setup().get();
		((EditText) editor.findViewById(R.id.displayName)).setText("Buy milk");
		// Priority and completion show the new ticket's numbers, so saving parses with only a name
		// typed.
		editor.findViewById(R.id.save).performClick();
		assertTrue(editor.isFinishing());

		// Pausing and resuming reruns onResume, which queues a fresh load.
		controller.pause().resume();
		runTicketService();
		assertEquals(2, shownList(activity).getCount());
		// The starter ticket stays first and the new one follows it.
		assertEquals("Buy milk", shownList(activity).getItem(1).toString());
	}

	@Test
	public void searchFiltersByChosenFieldAndBlankListsAll() {
		Ticket ticket = new Ticket();
		ticket.setDisplayName("Call the bank");
		ticket.setDetails("about the loan");
		ticket.setStatus(Status.PENDING);
		// Saved through the service directly, so the first broadcast lists it with the starter
		// ticket.
		app.getTicketService().save(ticket);
		MainActivity activity = controller.setup().get();
		runTicketService();

		// Position 1 is details: "%loan%" on t.details matches only this ticket.
		search(activity, 1, "loan");
		assertEquals(1, shownList(activity).getCount());
		assertEquals("Call the bank", shownList(activity).getItem(0).toString());

		// Blank text on names becomes "%%" and lists both tickets again.
		search(activity, 0, "");
		assertEquals(2, shownList(activity).getCount());
	}

	private void search(MainActivity activity, int field, String text) {
		shadowOf(activity).clickMenuItem(R.id.search);
		SearchDialog dialog = (SearchDialog) ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.qtype)).setSelection(field);
		((EditText) dialog.findViewById(R.id.query)).setText(text);
		dialog.findViewById(R.id.searchButton).performClick();
		// onSearch dismisses the dialog once it has queued the load.
		assertTrue(!dialog.isShowing());
		runTicketService();
	}

	@Test
	public void aboutShowsVersion() {
		MainActivity activity = controller.setup().get();
		shadowOf(activity).clickMenuItem(R.id.about);
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.aboutMessage);
		assertTrue(message.getText().toString().startsWith("Starter 1.4.4 Update-2"));
	}

	@Test
	public void backupItemOpensBackupScreen() {
		MainActivity activity = controller.setup().get();
		shadowOf(activity).clickMenuItem(R.id.backup);
		assertEquals(BackupDataActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void longClickSharesTicket() {
		MainActivity activity = controller.setup().get();
		runTicketService();
		ListView list = (ListView) activity.findViewById(R.id.list);
		// Called directly on position 0, the starter ticket; true means the long click is
		// consumed.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send Ticket", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("BlueMine Starter Ticket: Create Your New Task / Checklist", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Status: Pending"));
	}
}
