/*
 * Reacts to a tap on a list row by storing that row's ticket as the application-wide selected
 * ticket and then opening the ticket editor activity for a result. Any exception along the way is
 * shown to the user as a long toast instead of propagating.
 */
package dorralio.bluemine.controllers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import dorralio.bluemine.Application;
import dorralio.bluemine.UpdateTicketActivity;
import dorralio.bluemine.domain.Ticket;

/**
 * Handles clicking ticket items in the ticket list.
 */
public class TicketClickController implements AdapterView.OnItemClickListener {

	private Activity parent;

	public TicketClickController(Activity parent) {
		this.parent = parent;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 *	android.widget.AdapterView.OnItemClickListener#onItemClick(android
	 *		.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		try {

			// The adapter must hold Ticket items; any other type throws ClassCastException, which
			// the catch below turns into a toast.
			Ticket ticket = (Ticket) parent.getAdapter().getItem(position);

			if (ticket != null) {
				// The ticket is stored before the editor starts because the Intent below carries
				// no ticket data.
				Application.getInstance().setSelectedTicket(ticket);

				Toast.makeText(this.parent,
						"Launching editor for " + ticket,
						Toast.LENGTH_LONG).show();

				Intent i = new Intent(this.parent, UpdateTicketActivity.class);
				this.parent.startActivityForResult(i, 0);
			}

		} catch (Exception e) {
			Toast.makeText(this.parent, e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}

}
