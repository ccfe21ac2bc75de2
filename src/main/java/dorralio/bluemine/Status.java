package dorralio.bluemine;

/**
 * Ticket and checklist status; the status table's rows are inserted in this order, so getID() is
 * the row id.
 */
public enum Status {
	PENDING("Pending"), IN_PROGRESS("In Progress"), COMPLETED("Completed"), TRASH("Trash");

	private final String label;

	private Status(String label) {
		this.label = label;
	}

	public int getID() {
		// Row ids start at 1, so PENDING is 1 and TRASH is 4. Reordering or inserting constants
		// changes which stored rows they match.
		return ordinal() + 1;
	}

	@Override
	public String toString() {
		return label;
	}
}
