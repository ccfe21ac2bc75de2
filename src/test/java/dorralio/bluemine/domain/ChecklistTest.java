/*
 * Checks how a checklist derives its status and completion from its tickets, all in memory without
 * the store. The helper adds one ticket per given status and then recomputes, so each assert reads
 * freshly derived values.
 */
package dorralio.bluemine.domain;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import dorralio.bluemine.Status;

public class ChecklistTest {

	private Checklist checklist(Status... statuses) {
		Checklist checklist = new Checklist("1");
		for (Status status : statuses) {
			Ticket ticket = new Ticket("");
			ticket.setStatus(status);
			checklist.addTicket(ticket);
		}
		// Status and completion are read only after this recompute, which runs over every added
		// ticket.
		checklist.setStatus();
		return checklist;
	}

	@Test
	public void anyTicketInProgressMakesItInProgress() {
		Checklist checklist = checklist(Status.COMPLETED, Status.IN_PROGRESS, Status.PENDING);
		assertEquals(Status.IN_PROGRESS, checklist.getStatus());
		// One of three completed gives 33, because the fraction is cut down, not rounded.
		assertEquals(33, checklist.getCompletion());
	}

	@Test
	public void allTicketsCompletedMakesItCompleted() {
		Checklist checklist = checklist(Status.COMPLETED, Status.COMPLETED);
		assertEquals(Status.COMPLETED, checklist.getStatus());
		assertEquals(100, checklist.getCompletion());
	}

	@Test
	public void otherwiseAndWhenEmptyItIsPending() {
		Checklist checklist = checklist(Status.COMPLETED, Status.COMPLETED, Status.TRASH);
		assertEquals(Status.PENDING, checklist.getStatus());
		// The TRASH ticket counts in the total but not as completed, so 2 of 3 gives 66 and the
		// status stays Pending.
		assertEquals(66, checklist.getCompletion());
		assertEquals(Status.PENDING, checklist().getStatus());
		// An empty checklist comes out Pending at 0% rather than failing on the division by zero
		// tickets.
		assertEquals(0, checklist().getCompletion());
	}
}
