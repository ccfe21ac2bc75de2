/*
 * Shares a ticket's summary through ShareIntent, either from a long press on a list row or from a
 * menu item when the host activity is a ShowChecklistActivity. Both paths go through send, which
 * builds a subject and a chooser title from the ticket's runtime class name. send reports failure
 * as a toast and a false return.
 */
package dorralio.bluemine.controllers;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import ron.ang.bluemine.util.ShareIntent;

import dorralio.bluemine.ShowChecklistActivity;
import dorralio.bluemine.domain.Ticket;

/**
 * Handles long click actions in displaying ticket list or task list.
 * 
 */
public class TicketLongClickController implements AdapterView.OnItemLongClickListener,
		MenuItem.OnMenuItemClickListener {

	private Activity parent;

	public TicketLongClickController(Activity parent) {
		this.parent = parent;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		Ticket ticket = (Ticket) parent.getAdapter().getItem(position);
		return send(ticket);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean result = false;

		// With any other host activity, the menu click does nothing and returns false, so it is
		// not reported as handled.
		if (parent instanceof ShowChecklistActivity) {
			Ticket ticket = ((ShowChecklistActivity) parent).getTask();

			result = send(ticket);
		}

		return result;
	}

	public boolean send(Ticket ticket) {
		boolean result = true;

		try {

			// For a plain Ticket named Login bug, the subject is "BlueMine Starter Ticket: Login
			// bug" and the chooser title is "Send Ticket".
			String focus = "BlueMine Starter "
					+ ticket.getClass().getSimpleName() + ": "
					+ ticket.getDisplayName();
			String message = ticket.getShortMessage();
			String choice = "Send " + ticket.getClass().getSimpleName();

			ShareIntent.send(parent, choice, focus, message);

		} catch (Exception e) {
			// A null ticket also ends up here, through a NullPointerException from getClass.
			Toast.makeText(parent, e.getMessage(), Toast.LENGTH_LONG).show();
			result = false;
		}

		return result;
	}

}
