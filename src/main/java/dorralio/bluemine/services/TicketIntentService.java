/*
 * Background service that reads a Param from the incoming intent, lists the matching tickets, and
 * broadcasts the list under ResultReceiver.RECEIVE_ACTION. On a DataAccessException it shows a
 * toast, and no broadcast is sent.
 */
package dorralio.bluemine.services;

import android.app.IntentService;
import android.content.Intent;
import android.widget.Toast;

import java.io.Serializable;
import java.util.List;

import dorralio.bluemine.Application;
import dorralio.bluemine.dao.spi.DataAccessException;
import dorralio.bluemine.dao.spi.Param;
import dorralio.bluemine.domain.Ticket;

public class TicketIntentService extends IntentService {
	
	private TicketService ticketService;

	public TicketIntentService() {
		// IntentService subclasses are created by the platform through a no-argument constructor,
		// which passes a fixed worker name here.
		this("dorralio.bluemine.services.TicketIntentService");
	}

	public TicketIntentService(String name) throws DataAccessException {
		super(name);
		// The TicketService is taken from the application singleton once, when the service object
		// is built.
		ticketService = Application.getInstance().getTicketService();
	}

	/**
	 * Retrieves data from database and sends it to broadcast receiver.
	 * 
	 * @param data received data.
	 */
	@Override
	protected void onHandleIntent(Intent data) {
		Param param = (Param) data.getSerializableExtra("param");
		try {
			List<Ticket> ticketList = ticketService.list(param);
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(ResultReceiver.RECEIVE_ACTION);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// The cast needs the returned list implementation to be Serializable, or putExtra
			// cannot store it as that type.
			broadcastIntent.putExtra("ticketList", (Serializable) ticketList);
			sendBroadcast(broadcastIntent);
		} catch (DataAccessException ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
