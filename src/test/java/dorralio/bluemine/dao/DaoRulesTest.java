/*
 * Checks rules of the data layer through the ticket and checklist services. Tickets are listed
 * from the highest priority down. `update` returns the number of rows written and writes nothing
 * when nothing has changed. A checklist's ticket links are replaced on update and removed on
 * delete. A ticket's tags are the names of the checklists that hold it. The `byId` lookups reload
 * rows from the store, so each assert reads saved state rather than the object in memory.
 */
package dorralio.bluemine.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import dorralio.bluemine.AppTestCase;
import dorralio.bluemine.Status;
import dorralio.bluemine.dao.spi.Param;
import dorralio.bluemine.domain.Checklist;
import dorralio.bluemine.domain.Ticket;
import dorralio.bluemine.services.ChecklistService;
import dorralio.bluemine.services.TicketService;

public class DaoRulesTest extends AppTestCase {

	/**
	 * Builds a Param that matches column "t.id" to one id, for use with `get` to reload a single
	 * row.
	 */
	private Param byId(String id) {
		return new Param(null, null, new String[] { "t.id" }, new String[] { id }, -1, -1);
	}

	@Test
	public void ticketsAreListedByPriorityHighestFirst() {
		saveTicket("Low", Status.PENDING, 0);
		saveTicket("High", Status.PENDING, 5);
		saveTicket("Middle", Status.PENDING, 3);
		List<Ticket> tickets = app.getTicketService().list(all("t.id"));
		assertEquals("High", tickets.get(0).getDisplayName());
		assertEquals("Middle", tickets.get(1).getDisplayName());
		// The starter ticket, with priority 1, falls between Middle at 3 and Low at 0.
		assertEquals("Create Your New Task / Checklist", tickets.get(2).getDisplayName());
		assertEquals("Low", tickets.get(3).getDisplayName());
	}

	@Test
	public void ticketUpdateWritesOnlyWhatChanged() {
		TicketService service = app.getTicketService();
		Ticket ticket = saveTicket("Paint", Status.PENDING, 1);
		// The ticket was just saved and has not changed, so update writes no row and returns 0.
		assertEquals(0, service.update(ticket));

		ticket.setStatus(Status.IN_PROGRESS);
		ticket.setCompletion(50);
		// Two changed fields still give 1, because the count is of rows written, not of fields.
		assertEquals(1, service.update(ticket));
		Ticket saved = service.get(byId(ticket.getId()));
		assertTrue(saved.equalTo(ticket));

		ticket.setDetails("two coats");
		assertEquals(1, service.update(ticket));
		assertEquals("two coats", service.get(byId(ticket.getId())).getDetails());
	}

	@Test
	public void checklistLinksAreSavedReplacedAndDeleted() {
		ChecklistService service = app.getChecklistService();
		Ticket first = saveTicket("First", Status.PENDING, 1);
		Ticket second = saveTicket("Second", Status.PENDING, 1);
		Checklist checklist = saveChecklist("Chores", first);
		assertEquals(Arrays.asList(first), checklist.getTicketList());

		// Replaces the checklist's only link from first to second, so the reload must show second
		// alone.
		checklist.clearTickets();
		checklist.addTicket(second);
		assertEquals(1, service.update(checklist));
		Checklist saved = service.get(byId(checklist.getId()));
		assertEquals(Arrays.asList(second), saved.getTicketList());
		assertEquals("Chores", saved.getDisplayName());

		second.setStatus(Status.COMPLETED);
		app.getTicketService().update(second);
		// The checklist holds the same `second` object that was just completed, so recomputing
		// gives Completed at 100%, which the update then stores.
		checklist.setStatus();
		assertEquals(1, service.update(checklist));
		saved = service.get(byId(checklist.getId()));
		assertEquals(Status.COMPLETED, saved.getStatus());
		assertEquals(100, saved.getCompletion());

		service.delete(saved);
		assertNull(service.get(byId(checklist.getId())));
		// An empty tag set on the surviving ticket shows that deleting the checklist also removed
		// its links.
		assertTrue(app.getTicketService().get(byId(second.getId())).getTagSet().isEmpty());
	}

	@Test
	public void ticketTagsAreTheNamesOfChecklistsHoldingIt() {
		Ticket ticket = saveTicket("Shared", Status.PENDING, 1);
		saveChecklist("Home", ticket);
		saveChecklist("Work", ticket);
		// A checklist with no tickets adds no tag, and each name that holds the ticket appears
		// once in the set.
		saveChecklist("Other");
		assertEquals(new HashSet<String>(Arrays.asList("Home", "Work")),
				app.getTicketService().get(byId(ticket.getId())).getTagSet());
	}
}
