/*
 * Ticket entity holding an id, name, details, status, completion, priority, dates and a tag set.
 * Identity, meaning equals and hashCode, rests on the runtime class and the id alone, while
 * equalTo compares content. toString, getShortMessage and toCSV render it for lists, text sharing
 * and CSV rows. Names and ids are trimmed on set, blank names are rejected and null details become
 * empty.
 */
package dorralio.bluemine.domain;

import android.content.ContentValues;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import ron.ang.util.Data;

import dorralio.bluemine.Status;

/**
 * Represents general Ticket object.
 * 
 */
public class Ticket implements Serializable, Data {
	/**
	 * Longest name toString shows before it appends "...".
	 */
	private static final int MAX_DISPLAY_NAME_LENGTH = 250;
	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = -5877792810164536148L;

	/**
	 * Column keys for toCSV, read by index, so their order must match it. The CHECKLIST column
	 * holds the tag set.
	 */
	public static final String[] CSV_HEADER = { "NAME", "STATUS", "PRIORITY",
			"COMPLETION", "CHECKLIST" };

	/**
	 * Task ticket ID.
	 */
	private String id;

	/**
	 * Set of Ticket tags .
	 */
	private Set<String> tagSet;

	/**
	 * Task Ticket name.
	 */
	private String displayName;

	/**
	 * Task Ticket description.
	 */
	private String details;

	/**
	 * Task Ticket status.
	 */
	private Status status;

	/**
	 * Task Ticket percentage of completion.
	 */
	private int completion;

	/**
	 * Task Ticket priority.
	 */
	private int priority;

	/**
	 * Task Ticket created date.
	 */
	private Date created;

	/**
	 * Task Ticket modified date.
	 */
	private Date modified;

	/**
	 * A null id throws NullPointerException, because setId trims it.
	 */
	public Ticket(String id) {
		tagSet = new HashSet<String>();
		setId(id);
	}

	/**
	 * Copies fields one by one and copies the tags into a new set, so the two tickets do not share
	 * tags. The source must have a non-blank name and a non-null id.
	 */
	public Ticket(Ticket ticket) {
		tagSet = new HashSet<String>();
		setId(ticket.getId());
		setStatus(ticket.getStatus());
		setDisplayName(ticket.getDisplayName());
		setDetails(ticket.getDetails());
		setCreated(ticket.getCreated());
		setModified(ticket.getModified());
		setCompletion(ticket.getCompletion());
		setPriority(ticket.getPriority());
		for (String tag : ticket.getTagSet())
			addTag(tag);
	}
	
	public Ticket() {
		this("");
	}

	public boolean addTag(String tag) {
		return tagSet.add(tag);
	}

	public boolean removeTag(String tag) {
		return tagSet.remove(tag);

	}

	public Set<String> getTagSet() {
		return Collections.unmodifiableSet(tagSet);
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public void setDetails(String details) {
		// Null becomes an empty string, so getDetails never returns null and equalTo can call
		// equals on it.
		this.details = details == null ? "" : details;
	}

	public void setDisplayName(String displayName) {
		// Checks the trimmed value, so whitespace-only names are rejected. The stored name is
		// trimmed too.
		if (displayName.trim().equals(""))
			throw new IllegalArgumentException("Display name cannot be blank.");
		this.displayName = displayName.trim();
	}

	public void setModified(Date modified) {
		this.modified = modified;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public void setCompletion(int completion) {
		this.completion = completion;
	}

	public String getDetails() {
		return details;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setId(String id) {
		this.id = id.trim();
	}

	public String getId() {
		return id;
	}

	public Status getStatus() {
		return status;
	}

	public Date getCreated() {
		return created;
	}

	public Date getModified() {
		return modified;
	}

	public int getCompletion() {
		return completion;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Needs created, modified and status to be set before it is called. The "%" is joined to the
	 * argument rather than put in the pattern, so format does not read it as a specifier. For
	 * example, completion 40 renders " (40% complete)", followed by the details and a "----" line.
	 */
	public String getShortMessage() {
		final DateFormat df = DateFormat.getDateTimeInstance();
		return "(" + getId() + ") " + getDisplayName() + "\n"
				+ "Date created: " + df.format(getCreated()) + "\n"
				+ "Date modified: " + df.format(getModified()) + "\n"
				+ "Status: " + getStatus().toString() + "\n" + "Priority: "
				+ getPriority()
				+ String.format(" (%s complete)%n%s%n%s%n", getCompletion()
						+ "%", getDetails(), "----");
	}

	/**
	 * Compares content only (name, details, status ID, completion and priority), ignoring id, tags
	 * and dates. This is unlike equals, which compares ids.
	 */
	public boolean equalTo(Ticket ticket) {
		return ticket.getDisplayName().equals(getDisplayName())
				&& ticket.getDetails().equals(getDetails())
				&& ticket.getStatus().getID() == getStatus().getID()
				&& ticket.getCompletion() == getCompletion()
				&& ticket.getPriority() == getPriority();
	}
	
	@Override
	public String toString() {
		// Shows at most 250 characters, so a 300-character name becomes its first 250 characters
		// plus "...".
		int len = getDisplayName().length();
		int minLen = Math.min(len, MAX_DISPLAY_NAME_LENGTH);
		String title = getDisplayName().substring(0, minLen);
		if (len > minLen)
			title = title + "...";
		return title;
	}

	@Override
	public boolean equals(Object obj) {
		boolean same = false;
		// Requires the exact same class, so a Ticket and a Checklist with the same id are not
		// equal.
		if (obj != null && getClass() == obj.getClass()) {
			Ticket other = (Ticket) obj;
			same = (this.id == null ? other.id == null : this.id
					.equals(other.id));
		}
		return same;
	}

	@Override
	public int hashCode() {
		// Depends on id alone, matching equals. A null id adds nothing to 291.
		int hash = 291;
		hash = hash + (id != null ? id.hashCode() : 0);
		return hash;
	}

	@Override
	public ContentValues toCSV() {
		ContentValues cv = new ContentValues();
		cv.put(CSV_HEADER[0], displayName);
		cv.put(CSV_HEADER[1], status.toString());
		cv.put(CSV_HEADER[2], priority);
		cv.put(CSV_HEADER[3], String.format("%d%%", completion));
		cv.put(CSV_HEADER[4], tagSet.toString());
		return cv;
	}
}
