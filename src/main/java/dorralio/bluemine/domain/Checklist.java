/*
 * Ticket that holds child tickets and derives its own status and completion percentage from
 * theirs. Children are added, removed, cleared and sorted by descending priority through its own
 * methods, and outside code gets only a read-only view. setStatus() must be called after the
 * children change, because nothing recomputes the status on its own.
 */
package dorralio.bluemine.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import dorralio.bluemine.Status;

public class Checklist extends Ticket {
	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 6588231668283045849L;

	private List<Ticket> ticketList = new ArrayList<Ticket>();

	public Checklist(String id) {
		super(id);
	}

	/**
	 * Counts every child in the total, trashed ones included. For example, 4 children with 1 in
	 * progress set IN_PROGRESS. With none in progress, 4 of 4 completed set COMPLETED at 100. With
	 * 2 of 4 completed, the status is PENDING at 50. With no children, the status is PENDING at 0.
	 */
	public void setStatus() {
		if (!ticketList.isEmpty()) {
			int ticketSize = ticketList.size();
			float completed = getCompleted();
			float total = ticketList.size();
			float percentage = completed / total;
			if (getActive() > 0)
				setStatus(Status.IN_PROGRESS);
			else if (completed == ticketSize)
				setStatus(Status.COMPLETED);
			else
				setStatus(Status.PENDING);
			// The cast truncates, so 1 completed of 3 gives 33, not 33.33.
			setCompletion((int) (percentage * 100.0f));
		} else {
			setStatus(Status.PENDING);
			setCompletion(0);
		}
	}
	
	public void addTicket(Ticket ticket) {
		ticketList.add(ticket);
	}
	
	public boolean removeTicket(Ticket ticket) {
		return ticketList.remove(ticket);
	}
	
	public void sort() {
		sort(ticketList);
	}
	
	public void clearTickets() {
		ticketList.clear();
	}
	
	/**
	 * Checklist name must not be blank.
	 * 
	 * @param displayName
	 *            displayName to be set.
	 */
	@Override
	public void setDisplayName(String displayName) {
		// Gives a blank name a checklist-specific message before the parent's check runs. A null
		// name throws NullPointerException.
		if (displayName.trim().equals(""))
			throw new IllegalArgumentException("Checklist name cannot be blank.");
		super.setDisplayName(displayName);
	}
	
	@Override
	public String getDetails() {
		return String.format("%d Task, Doing %d Task, Completed %d Task", 
				ticketList.size(), getActive(), getCompleted());
	}

	/**
	 * Read-only view backed by the live list, so later additions show through it.
	 */
	public List<Ticket> getTicketList() {
		return Collections.unmodifiableList(ticketList);
	}

	@Override
	public String getShortMessage() {
		// Lists the parent summary and then each child that is not in TRASH, ending with a "****"
		// line. Every child must have a non-null status.
		StringBuilder sms = new StringBuilder(super.getShortMessage());
		for (Ticket ticket : ticketList) {
			if (!ticket.getStatus().equals(Status.TRASH)) {
				sms.append("\n");
				sms.append(ticket.getShortMessage());
			}
		}
		sms.append("****\n");
		return sms.toString();
	}
	
	private int getCompleted() {
		return getStatusFrequency(Status.COMPLETED);
	}

	private int getStatusFrequency(Status status) {
		int c = 0;
		for (Ticket ticket : ticketList) {
			if (ticket.getStatus().equals(status))
				c++;
		}
		return c;
	}

	private int getActive() {
		return getStatusFrequency(Status.IN_PROGRESS);
	}

	/**
	 * Puts higher priority first: t2 is compared with t1, so priorities 1, 5, 3 become 5, 3, 1.
	 * Collections.sort is stable, so equal priorities keep their order.
	 */
	private void sort(List<Ticket> tickets) {
		Collections.sort(tickets, new Comparator<Ticket>() {

			@Override
			public int compare(Ticket t1, Ticket t2) {
				Integer t1p = t1.getPriority();
				Integer t2p = t2.getPriority();
				return t2p.compareTo(t1p);
			}
		});
	}

}
