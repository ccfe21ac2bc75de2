/*
 * Stores checklists, which are rows of the task table, in SQLite and links each one to tickets
 * through the task_ticket join table. Reads go through buildQuery and createChecklist, and then
 * addTicket loads every linked ticket through the shared TicketDAO. Writes keep the join table in
 * step: save inserts the task and then its links, update replaces all links when the ticket list
 * differs, and delete removes the links before the task row. Dates are held as text in the default
 * date-time format.
 */
package dorralio.bluemine.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import dorralio.bluemine.Status;
import dorralio.bluemine.dao.spi.ChecklistDAO;
import dorralio.bluemine.dao.spi.DataAccessException;
import dorralio.bluemine.dao.spi.Param;
import dorralio.bluemine.dao.spi.TicketDAO;
import dorralio.bluemine.domain.Checklist;
import dorralio.bluemine.domain.Ticket;

/**
 * Implements checklist data persistence using Sqlite API provided by Android.
 * 
 */
public class SqliteChecklistDAO implements ChecklistDAO {

	/** The SQLite database */
	private SQLiteDatabase db;
	/** A reference to a ticket DAO */
	private TicketDAO ticketDAO;

	/**
	 * Creates a new data access object using SQLite.
	 * 
	 * @param db a handle in accessing the database
	 * @param ticketDAO a handle in retrieving tickets
	 * @throws DataAccessException when something goes wrong in processing data
	 */
	public SqliteChecklistDAO(SQLiteDatabase db, TicketDAO ticketDAO)
			throws DataAccessException {
		// ticketDAO is not checked, yet addTicket calls it for every linked ticket, so it must be
		// non-null whenever checklists have links.
		if (db == null) {
			throw new NullPointerException("database cannot be null.");
		}
		this.db = db;
		this.ticketDAO = ticketDAO;
	}

	/*
	 * (non-Javadoc)
	 * @see dorralio.bluemine.dao.spi.ChecklistDAO#update(dorralio.
	 *		bluemine.domain.Checklist)
	 */
	@Override
	public int update(Checklist task) throws DataAccessException {
		// Builds an UPDATE that names only the columns that differ from the stored row. Each
		// placeholder and its value are added in the same order, so the values line up with the ?
		// marks.
		List<Object> values = new ArrayList<Object>();
		String[] qType = { "t.id" };
		String[] query = { task.getId() };
		Param param = new Param(null, null, qType, query, -1, -1);

		// get returns null when no task has this id, so the task must already be stored before
		// update is called.
		Checklist oldTask = get(param);
		StringBuilder sql = new StringBuilder();
		boolean hasChange = false;

		sql.append("UPDATE task SET ");

		// Each clause ends with ", " because date_modified is always appended last when anything
		// changed, and it takes the trailing separator.
		if (!oldTask.getDisplayName().equals(task.getDisplayName())) {
			hasChange = true;

			sql.append("display_name=?, ");
			values.add(task.getDisplayName());
		}

		if (!oldTask.getDetails().equals(task.getDetails())) {
			hasChange = true;

			sql.append("details=?, ");
			values.add(task.getDetails());
		}

		if (oldTask.getStatus().getID() != task.getStatus().getID()) {
			hasChange = true;

			sql.append("status_id=?, ");
			values.add(task.getStatus().getID());
		}

		if (oldTask.getCompletion() != task.getCompletion()) {
			hasChange = true;

			sql.append("completion=?, ");
			values.add(task.getCompletion());
		}

		// Ticket links are not columns of task. On any difference, all links are deleted and the
		// new list is inserted at once, before the UPDATE runs.
		if (!oldTask.getTicketList().equals(task.getTicketList())) {
			int taskId = Integer.parseInt(oldTask.getId());

			deleteTaskTicket(taskId);
			saveTaskTicket(taskId, task.getTicketList());

			hasChange = true;
		}

		int result;

		// When only the ticket list changed, the statement becomes "UPDATE task SET
		// date_modified=? WHERE id=?". The result is a 1-or-0 change flag, not a row count.
		if (hasChange) {
			// Dates are stored as locale-formatted text, so they parse back only under the same
			// locale and format; see createChecklist.
			DateFormat df = DateFormat.getDateTimeInstance();
			String dateModified = df.format(new Date());

			sql.append("date_modified=?");
			values.add(dateModified);
			sql.append(" WHERE id=?");
			values.add(task.getId());

			db.execSQL(sql.toString(), values.toArray());

			result = 1;
		} else {
			result = 0;
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see dorralio.bluemine.dao.spi.ChecklistDAO#save(dorralio.
	 *		bluemine.domain.Checklist)
	 */
	@Override
	public long save(Checklist task) throws DataAccessException {
		// Both date columns receive the same timestamp, and createChecklist must later parse it
		// under the same locale.
		DateFormat df = DateFormat.getDateTimeInstance();
		String dateModified = df.format(new Date());

		String sql = "INSERT INTO task (display_name, details, status_id,"
				+ " completion, date_created, date_modified)"
				+ " VALUES (?, ?, ?, ?, ?, ?)";

		SQLiteStatement statement = db.compileStatement(sql);
		statement.bindString(1, task.getDisplayName());
		statement.bindString(2, task.getDetails());
		statement.bindLong(3, task.getStatus().getID());
		statement.bindLong(4, task.getCompletion());
		statement.bindString(5, dateModified);
		statement.bindString(6, dateModified);

		// executeInsert yields the new row id, or -1 on failure, so links are written only after a
		// successful insert.
		long affectedRows = statement.executeInsert();
		statement.close();

		if (affectedRows > 0) {
			// last_insert_rowid is read before any link insert, so it is still the new task's id.
			String lastId = getLastID();

			affectedRows += saveTaskTicket(Integer.parseInt(lastId), task
					.getTicketList());
		}

		return affectedRows;
	}

	/*
	 * (non-Javadoc)
	 * @see dorralio.bluemine.dao.spi.ChecklistDAO#get(dorralio.bluemine
	 *		.dao.spi.Param)
	 */
	@Override
	public Checklist get(Param param) throws DataAccessException {
		// Only the first row is used. Because of the descending id order, when a LIKE pattern
		// matches several tasks, the highest id wins.
		String query = buildQuery(param);
		Cursor cursor = db.rawQuery(query, param.getQuery());

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				Checklist checklist = createChecklist(cursor);

				// The cursor is closed before addTicket runs its own queries.
				cursor.close();

				addTicket(checklist);

				return checklist;
			} else {
				cursor.close();
			}
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see dorralio.bluemine.dao.spi.ChecklistDAO#list(dorralio.bluemine
	 *		.dao.spi.Param)
	 */
	@Override
	public List<Checklist> list(Param param) throws DataAccessException {
		// Each row costs one query in addTicket, plus one more per linked ticket. No matches give
		// an empty list, not null.
		List<Checklist> checklists = new ArrayList<Checklist>();

		String query = buildQuery(param);

		Cursor cursor = db.rawQuery(query, param.getQuery());

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					Checklist task = createChecklist(cursor);

					addTicket(task);

					checklists.add(task);
				} while (cursor.moveToNext());
			}

			cursor.close();
		}

		return checklists;
	}

	/**
	 * A stored status id with no matching Status constant raises DataAccessException instead of
	 * returning null.
	 */
	private Status getEquivalentStatus(int statusId) throws DataAccessException {
		for (Status status : Status.values()) {
			if (status.getID() == statusId) {
				return status;
			}
		}

		throw new DataAccessException("cannot find status " + statusId);
	}

	/**
	 * Column indexes follow buildQuery's SELECT order: 0 id, 1 name, 2 details, 3 status id, 4
	 * completion, 5 created, 6 modified.
	 */
	private Checklist createChecklist(Cursor cursor) throws DataAccessException {
		Checklist task = new Checklist("" + cursor.getInt(0));
		task.setDisplayName(cursor.getString(1));
		task.setDetails(cursor.getString(2));
		task.setStatus(getEquivalentStatus(cursor.getInt(3)));
		task.setCompletion(cursor.getInt(4));

		// Text written under another locale or format fails to parse. Instead of failing the read,
		// both dates become now and a note holding the error, the locale and the raw strings is
		// appended to the in-memory details.
		try {
			DateFormat df = DateFormat.getDateTimeInstance();

			task.setCreated(df.parse(cursor.getString(5)));
			task.setModified(df.parse(cursor.getString(6)));

		} catch (ParseException ex) {

			String language = Locale.getDefault().getDisplayName();
			String details = task.getDetails();
			String message = ex.getMessage();
			String originalCreated = cursor.getString(5);
			String originalModified = cursor.getString(6);

			task.setCreated(new Date());
			task.setModified(new Date());

			task.setDetails(details
					+ "\n\n----\nTask date & time settings was"
					+ " temporarily modified due to the ff:" + "\nInternal"
					+ " error: " + message + "\n\nCurrent language"
					+ " and region: " + language
					+ "\nTask original creation date: "
					+ originalCreated + "\nTask original modification date: "
					+ originalModified + "\n----\n");

		}

		return task;
	}

	/**
	 * Each param.getQType() entry is inserted verbatim as a column expression and is paired, by
	 * index, with the param.getQuery() value bound to its LIKE ?. With no wildcards, LIKE acts as
	 * equality, so { "t.id" } with { "7" } selects task 7. The join condition sits in WHERE
	 * because the JOIN has no ON.
	 */
	private String buildQuery(Param param) {
		StringBuilder sql = new StringBuilder();

		sql.append("SELECT t.id, t.display_name, t.details, s.id, ");
		sql.append("t.completion, t.date_created, t.date_modified ");
		sql.append("FROM task t INNER JOIN status s ");
		sql.append("WHERE t.status_id=s.id");

		for (String qType : param.getQType()) {
			sql.append(" AND ");
			sql.append(qType);
			sql.append(" LIKE ?");
		}

		sql.append(" ORDER BY t.id DESC");

		return sql.toString();
	}

	/**
	 * One compiled statement is rebound for each ticket. Ticket ids must parse as integers. An
	 * empty list inserts nothing and returns 0.
	 */
	private long saveTaskTicket(int taskId, List<Ticket> tickets) {
		long affectedRows = 0;

		String sql = "INSERT INTO task_ticket (task_id, ticket_id) VALUES (?, ?)";
		SQLiteStatement statement = db.compileStatement(sql);

		for (Ticket ticket : tickets) {
			statement.bindLong(1, taskId);
			statement.bindLong(2, Integer.parseInt(ticket.getId()));

			affectedRows += statement.executeInsert();
		}
		statement.close();

		return affectedRows;
	}

	/**
	 * taskId is already an int, so the concatenated SQL holds only a number.
	 */
	private void deleteTaskTicket(int taskId) {
		String sql = "DELETE FROM task_ticket WHERE task_id=" + taskId;
		db.execSQL(sql);
	}

	/**
	 * Returns the connection's last inserted rowid as text, or "-1" when the query yields no row.
	 */
	private String getLastID() {
		String query = "SELECT last_insert_rowid() FROM task";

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

	/**
	 * sort runs only when at least one link exists. Each link costs its own ticketDAO.get query.
	 */
	private void addTicket(Checklist task) {
		String query = "SELECT ticket_id FROM task_ticket WHERE task_id=?";

		Cursor cursor = db.rawQuery(query, new String[] { task.getId() });

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					String ticketId = "" + cursor.getInt(0);

					String[] qType = { "t.id" };
					String[] q = { ticketId };
					Param param = new Param(null, null, qType, q, -1, -1);

					task.addTicket(ticketDAO.get(param));

				} while (cursor.moveToNext());

				task.sort();
			}

			cursor.close();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see dorralio.bluemine.dao.spi.ChecklistDAO#delete(dorralio.bluemine
	 *		.domain.Checklist)
	 */
	@Override
	public void delete(Checklist task) throws DataAccessException {
		// The links are removed first so that no task_ticket row still refers to the removed task.
		int taskId = Integer.parseInt(task.getId());
		String sql = "DELETE FROM task WHERE id=" + taskId;

		deleteTaskTicket(taskId);
		db.execSQL(sql);
	}

}
