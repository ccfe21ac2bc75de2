/*
 * Base of the Robolectric tests: before each one it nulls Application's cached services and
 * database helper by reflection, resets the tab to Tickets and gives it the test context, so the
 * next service getter builds everything again. Helpers store tickets and checklists through the
 * real services, and runTicketService stands in for the system running TicketIntentService.
 */
package dorralio.bluemine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import dorralio.bluemine.dao.spi.Param;
import dorralio.bluemine.domain.Checklist;
import dorralio.bluemine.domain.Ticket;
import dorralio.bluemine.services.TicketIntentService;

/**
 * Application is a process-wide singleton that keeps its services and database; Robolectric keeps
 * it from one test to the next, so each test starts it afresh on its own database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected Application app = Application.getInstance();

	@Before
	public void resetApplication() throws Exception {
		// These names must match Application's private fields; a rename makes getDeclaredField
		// throw in every test.
		for (String name : new String[] { "ticketService", "checklistService", "openHelper" }) {
			Field field = Application.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(app, null);
		}
		app.setCurrentSelection(0);
		app.setCurrentContext(RuntimeEnvironment.getApplication());
	}

	protected static Param all(String qType) {
		return new Param(null, null, new String[] { qType }, new String[] { "%" }, -1, -1);
	}

	protected Ticket saveTicket(String name, Status status, int priority) {
		Ticket ticket = new Ticket();
		ticket.setDisplayName(name);
		ticket.setDetails("");
		ticket.setStatus(status);
		ticket.setPriority(priority);
		// save's result, in text form, becomes the ticket's id, so the returned ticket matches the
		// stored one.
		ticket.setId("" + app.getTicketService().save(ticket));
		return ticket;
	}

	protected Checklist saveChecklist(String name, Ticket... tickets) {
		Checklist checklist = new Checklist("");
		checklist.setDisplayName(name);
		for (Ticket ticket : tickets)
			checklist.addTicket(ticket);
		checklist.setStatus();
		app.getChecklistService().save(checklist);
		// Returns the first listed checklist, which carries its stored id, so callers expect it to
		// be the only one.
		return app.getChecklistService().list(all("t.id")).get(0);
	}

	/**
	 * Runs every TicketIntentService start that is pending, as the system would, and delivers
	 * its broadcasts.
	 */
	protected static void runTicketService() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Robolectric.buildService(TicketIntentService.class, intent).create().startCommand(0, 1);
			// Idling every looper lets the service's worker handle the start and send its
			// broadcast; idling the main looper at the end delivers it.
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				shadowOf(looper).idle();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
