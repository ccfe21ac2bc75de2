/*
 * Stores tickets in SQLite's ticket table and rebuilds Ticket objects from query rows. Reads pass
 * through buildQuery and then createTicket. createTicket maps the status id to a Status constant,
 * parses the text dates and, through selectTag, adds each linked task's display name as a tag.
 * update writes only the changed columns, save inserts a row with both dates set to now, and list
 * returns matches ordered by descending priority.
 */
package dorralio.bluemine.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import dorralio.bluemine.Status;
import dorralio.bluemine.dao.spi.DataAccessException;
import dorralio.bluemine.dao.spi.Param;
import dorralio.bluemine.dao.spi.TicketDAO;
import dorralio.bluemine.domain.Ticket;

/**
 * Implements ticket data persistence using Sqlite API provided by Android.
 * 
 */
public class SqliteTicketDAO implements TicketDAO {

	private SQLiteDatabase db;

	/**
	 * Creates an instance of the data access object.
	 * 
	 * @param db the database
	 * @throws DataAccessException when something goes wrong in processing data
	 */
	public SqliteTicketDAO(SQLiteDatabase db) throws DataAccessException {
		// A null database is rejected at construction rather than on the first query.
		if (db == null) {
			throw new NullPointerException("database cannot be null.");
		}
		this.db = db;
	}

	/*
	 * (non-Javadoc)
	 * @see dorralio.bluemine.dao.spi.TicketDAO#update(dorralio.bluemine
	 *		.domain.Ticket)
	 */
	@Override
	public int update(Ticket ticket) throws DataAccessException {
		List<Object> values = new ArrayList<Object>();
		String[] qType = { "t.id" };
		String[] query = { ticket.getId() };
		Param param = new Param(null, null, qType, query, -1, -1);
		// get returns null when no ticket matches the id, so the ticket must already be stored.
		Ticket oldTicket = get(param);
		StringBuilder sql = new StringBuilder("UPDATE ticket SET ");

		boolean hasChange = false;

		if (!oldTicket.getDisplayName().equals(ticket.getDisplayName())) {
			hasChange = true;

			// A comma goes before a clause only when an earlier clause exists. If only the
			// priority changed, the result is "UPDATE ticket SET priority=?, date_modified=? WHERE
			// id=?".
			sql.append("display_name=?");
			values.add(ticket.getDisplayName());
		}

		if (!oldTicket.getDetails().equals(ticket.getDetails())) {

			if (hasChange) {
				sql.append(',');
			}

			hasChange = true;

			sql.append(" details=?");
			values.add(ticket.getDetails());
		}

		if (!(oldTicket.getStatus().getID() == ticket.getStatus().getID())) {

			if (hasChange) {
				sql.append(',');
			}

			hasChange = true;

			sql.append(" status_id=?");
			values.add(ticket.getStatus().getID());
		}

		if (!(oldTicket.getCompletion() == ticket.getCompletion())) {

			if (hasChange) {
				sql.append(',');
			}

			hasChange = true;

			sql.append(" completion=?");
			values.add(ticket.getCompletion());
		}

		if (!(oldTicket.getPriority() == ticket.getPriority())) {

			if (hasChange) {
				sql.append(',');
			}

			hasChange = true;

			sql.append(" priority=?");
			values.add(ticket.getPriority());
		}

		int result;

		if (hasChange) {
			DateFormat df = DateFormat.getDateTimeInstance();
			String dateModified = df.format(new Date());

			// The leading ", " is valid because this runs only after at least one clause was
			// written.
			sql.append(", date_modified=?");
			values.add(dateModified);
			sql.append(" WHERE id=?");
			values.add(ticket.getId());

			db.execSQL(sql.toString(), values.toArray());

			// The result is a 1-or-0 change flag, not an affected-row count.
			result = 1;
		} else {
			result = 0;
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see dorralio.bluemine.dao.spi.TicketDAO#save(dorralio.bluemine
	 *		.domain.Ticket)
	 */
	@Override
	public long save(Ticket ticket) throws DataAccessException {
		// Both dates get the same current timestamp in the default locale's format, which
		// createTicket must parse later.
		DateFormat df = DateFormat.getDateTimeInstance();
		String dateModified = df.format(new Date());

		String sql = "INSERT INTO ticket (display_name,"
				+ " details, status_id, completion,"
				+ " priority, date_created, date_modified)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?)";

		SQLiteStatement statement = db.compileStatement(sql);
		statement.bindString(1, ticket.getDisplayName());
		statement.bindString(2, ticket.getDetails());
		statement.bindLong(3, ticket.getStatus().getID());
		statement.bindLong(4, ticket.getCompletion());
		statement.bindLong(5, ticket.getPriority());
		statement.bindString(6, dateModified);
		statement.bindString(7, dateModified);

		// This is the new rowid, or -1 if the insert failed, and it is returned as is.
		long id = statement.executeInsert();
		statement.close();
		return id;
	}

	/*
	 * (non-Javadoc)
	 * @see dorralio.bluemine.dao.spi.TicketDAO#get(dorralio.bluemine
	 *		.dao.spi.Param)
	 */
	@Override
	public Ticket get(Param param) throws DataAccessException {
		// There is no ORDER BY, so with several matches the first row SQLite returns is used.
		String query = buildQuery(param);

		Cursor cursor = db.rawQuery(query, param.getQuery());

		if (cursor != null) {
			if (cursor.moveToFirst()) {

				Ticket ticket = createTicket(cursor);

				cursor.close();

				return ticket;

			} else {
				cursor.close();
			}
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see dorralio.bluemine.dao.spi.TicketDAO#list(dorralio.bluemine
	 *		.dao.spi.Param)
	 */
	@Override
	public List<Ticket> list(Param param) throws DataAccessException {
		List<Ticket> tickets = new ArrayList<Ticket>();

		String query = buildQuery(param);

		Cursor cursor = db.rawQuery(query, param.getQuery());

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					tickets.add(createTicket(cursor));
				} while (cursor.moveToNext());

				cursor.close();

				// Collections.sort is stable, so tickets of equal priority keep their row order.
				Collections.sort(tickets, new Comparator<Ticket>() {
					@Override
					public int compare(Ticket t1, Ticket t2) {
						Integer t1p = t1.getPriority();
						Integer t2p = t2.getPriority();

						// Comparing t2 to t1 reverses the natural order, so priorities 1, 3, 2
						// become 3, 2, 1.
						return t2p.compareTo(t1p);
					}
				});

			} else {
				cursor.close();
			}
		}

		return tickets;
	}

	private Status getEquivalentStatus(int statusId) throws DataAccessException {
		for (Status status : Status.values()) {
			if (status.getID() == statusId) {
				return status;
			}
		}

		throw new DataAccessException("cannot find status " + statusId);
	}

	/**
	 * Indexes follow buildQuery: 0 id, 1 name, 2 details, 3 status id, 4 completion, 5 priority, 6
	 * created, 7 modified.
	 */
	private Ticket createTicket(Cursor cursor) throws DataAccessException {
		Ticket ticket = new Ticket("" + cursor.getInt(0));
		ticket.setDisplayName(cursor.getString(1));
		ticket.setDetails(cursor.getString(2));
		ticket.setStatus(getEquivalentStatus(cursor.getInt(3)));
		ticket.setCompletion(cursor.getInt(4));
		ticket.setPriority(cursor.getInt(5));

		// When the stored text cannot be parsed under the current default locale, both dates fall
		// back to now. A note with the error, the locale and the raw strings is then appended to
		// the in-memory details.
		try {
			DateFormat df = DateFormat.getDateTimeInstance();

			ticket.setCreated(df.parse(cursor.getString(6)));
			ticket.setModified(df.parse(cursor.getString(7)));

		} catch (ParseException ex) {

			String language = Locale.getDefault().getDisplayName();
			String details = ticket.getDetails();
			String message = ex.getMessage();
			String originalCreated = cursor.getString(6);
			String originalModified = cursor.getString(7);

			ticket.setCreated(new Date());
			ticket.setModified(new Date());

			ticket.setDetails(details + "\n\n----\nTask date & time settings was"
					+ " temporarily modified due to the ff:" + "\nInternal"
					+ " error: " + message + "\n\nCurrent language"
					+ " and region: " + language
					+ "\nTask original creation date: "
					+ originalCreated + "\nTask original modification date: "
					+ originalModified + "\n----\n");

		}

		// This adds one query per ticket, so list runs one extra query for each row.
		selectTag(ticket);

		return ticket;
	}

	/**
	 * Each qType expression gets a LIKE ? bound to the param.getQuery() value at the same index.
	 * No ordering is added here, so list sorts by priority afterwards.
	 */
	private String buildQuery(Param param) {
		StringBuilder sql = new StringBuilder();

		sql.append("SELECT t.id, t.display_name, t.details, s.id, ");
		sql.append("t.completion, t.priority, t.date_created, t.date_modified ");
		sql.append("FROM ticket t INNER JOIN status s ");
		sql.append("WHERE t.status_id=s.id");

		for (String qType : param.getQType()) {
			sql.append(" AND ");
			sql.append(qType);
			sql.append(" LIKE ?");
		}

		return sql.toString();
	}

	/**
	 * Each task linked through task_ticket adds its display name as a tag, and a ticket without
	 * links gets no tags.
	 */
	private void selectTag(Ticket ticket) {
		String sql = "SELECT t.display_name FROM task t INNER JOIN task_ticket tk"
				+ " WHERE t.id=tk.task_id AND tk.ticket_id=?";

		Cursor rs = db.rawQuery(sql, new String[] { ticket.getId() });

		if (rs != null) {
			if (rs.moveToFirst()) {
				do {
					ticket.addTag(rs.getString(0));
				} while (rs.moveToNext());
			}
			rs.close();
		}
	}

	/**
	 * Returns the last rowid this connection inserted, as text. Because the query selects FROM
	 * ticket, an empty ticket table yields no row and the result is "-1".
	 */
	public String getLastID() {
		String query = "SELECT last_insert_rowid() FROM ticket";

		Cursor cursor = db.rawQuery(query, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String s = "" + cursor.getInt(0);

				cursor.close();

				return s;
			} else {
				cursor.close();
			}
		}

		return "-1";
	}

}
