/*
 * Tests the checklist screen under Robolectric, one case per menu action plus the initial display.
 * Before each test a checklist named Monday is saved with two pending tickets, one of them is then
 * started, and the screen is opened from an intent that carries the checklist under
 * "selectedTask". Every test begins from a fresh screen and `doing` ticket, and the status text it
 * checks is computed from the tickets as they are now, not as they were when the checklist was
 * saved.
 */
package dorralio.bluemine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import dorralio.bluemine.domain.Checklist;
import dorralio.bluemine.domain.Ticket;

public class ShowChecklistActivityTest extends AppTestCase {

	private Ticket doing;
	private ShowChecklistActivity screen;

	/**
	 * Opens the screen on a checklist saved while both its tickets were pending; one has been
	 * started since.
	 */
	@Before
	public void openChecklist() {
		// Nothing has been saved yet at this point, so the first listed ticket is the one already
		// present in the app's store.
		Ticket starter = app.getTicketService().list(all("t.id")).get(0);
		doing = saveTicket("Write report", Status.PENDING, 2);
		Checklist checklist = saveChecklist("Monday", starter, doing);
		// The status changes only after the checklist is saved, so a correct in-progress display
		// must come from recomputing the status rather than from the stored value.
		doing.setStatus(Status.IN_PROGRESS);
		app.getTicketService().update(doing);
		screen = open(new Intent().putExtra("selectedTask", checklist));
	}

	/**
	 * Sets the component on the caller's intent, whatever extras it already carries, and runs the
	 * activity through its full startup before returning it.
	 */
	private ShowChecklistActivity open(Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), ShowChecklistActivity.class);
		return Robolectric.buildActivity(ShowChecklistActivity.class, intent).setup().get();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsDerivedStatusAndTickets() {
		assertEquals("Monday", text(R.id.checklistName));
		// One ticket in progress and none completed gives In Progress at 0 of 2 complete, which is
		// 0%.
		assertEquals("In Progress (0% complete)", text(R.id.checklistStatus));
		assertEquals("2 Task, Doing 1 Task, Completed 0 Task", text(R.id.checklistDetails));
		ListView tickets = (ListView) screen.findViewById(R.id.ticketList);
		// The started ticket, at priority 2, is expected above the starter ticket in the list.
		assertEquals(doing, tickets.getAdapter().getItem(0));
	}

	@Test
	public void sendSharesTheChecklist() {
		// Fires the send item through the options panel, as a menu tap would; the call returns
		// true only if the activity handled the item.
		assertTrue(screen.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.send, 0));
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals("Send Checklist", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains("Monday") && text.contains("Write report"));
	}

	/**
	 * Two checklists notified one after the other must give two separate notifications, and
	 * tapping the first must clear only that one.
	 */
	@Test
	public void notifyThenOpeningFromTheNotificationCancelsIt() {
		shadowOf(screen).clickMenuItem(R.id.notify);
		ShadowNotificationManager notifications = shadowOf((NotificationManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
		assertEquals(1, notifications.size());
		Notification notification = notifications.getAllNotifications().get(0);
		// Opening a second screen replaces `screen`, so the first notification stays the only link
		// back to Monday.
		screen = open(new Intent().putExtra("selectedTask", saveChecklist("Tuesday", doing)));
		shadowOf(screen).clickMenuItem(R.id.notify);
		assertEquals(2, notifications.size());

		// The second notify must not have cancelled or reused the first notification's pending
		// intent.
		assertFalse(shadowOf(notification.contentIntent).isCanceled());
		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ShowChecklistActivity.class.getName(), tapped.getComponent().getClassName());
		screen = open(tapped);
		assertEquals("Monday", text(R.id.checklistName));
		// The count drops from 2 to 1, so opening through the tap removes its own notification and
		// leaves the other in place.
		assertEquals(1, notifications.size());
	}

	@Test
	public void editRenamesAndRechoosesTickets() {
		shadowOf(screen).clickMenuItem(R.id.edit);
		EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.checklistName);
		assertEquals("Monday", name.getText().toString());
		name.setText("Tuesday");
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ticketChoices)).setItemChecked(0, false);
		ShadowDialog.getLatestDialog().findViewById(R.id.saveChecklist).performClick();
		// Runs the work that the save click posts to the main thread, so the screen text and the
		// store are updated before the asserts.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Tuesday", text(R.id.checklistName));
		assertEquals("Pending (0% complete)", text(R.id.checklistStatus));
		// Only one checklist exists, so the first listed one is the edited Monday checklist.
		Checklist saved = app.getChecklistService().list(all("t.id")).get(0);
		assertEquals("Tuesday", saved.getDisplayName());
		assertEquals(1, saved.getTicketList().size());
	}

	@Test
	public void deleteRemovesTheChecklist() {
		// Delete must close the screen as well as remove the stored checklist.
		shadowOf(screen).clickMenuItem(R.id.delete);
		assertTrue(screen.isFinishing());
		assertTrue(app.getChecklistService().list(all("t.id")).isEmpty());
	}
}
