/*
 * Edits the ticket Application holds as selected. onCreate copies it into the form; save, run from
 * the save button, builds a new Ticket with the same id from the fields, saves or updates it
 * through TicketService and finishes with RESULT_OK. Any exception, such as a non-numeric
 * priority, is shown as a toast and the form stays open.
 */
package dorralio.bluemine;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.example.android.actionbarcompat.ActionBarActivity;

import dorralio.bluemine.domain.Ticket;
import dorralio.bluemine.services.TicketService;

/**
 * Editor of Application's selected ticket; a ticket with an empty id is saved as new.
 */
public class UpdateTicketActivity extends ActionBarActivity 
{
	private Application application;
	private Ticket ticket;
	private EditText displayName;
	private EditText details;
	private Spinner status;
	private EditText priority;
	private EditText completion;

	public UpdateTicketActivity()
	{
		application = Application.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.update_ticket);

		// Application's selected ticket must be set before this screen starts; the launcher's New
		// item sets a new one.
		ticket = application.getSelectedTicket();
		displayName = (EditText) findViewById(R.id.displayName);
		details = (EditText) findViewById(R.id.details);
		status = (Spinner) findViewById(R.id.status);
		priority = (EditText) findViewById(R.id.priority);
		completion = (EditText) findViewById(R.id.completion);

		// Spinner rows follow Status.values(), so ordinal() picks the matching row, e.g. COMPLETED
		// at position 2; without a status the spinner keeps its first row.
		status.setAdapter(new ArrayAdapter<Status>(this, android.R.layout.simple_spinner_item, Status.values()));
		displayName.setText(ticket.getDisplayName());
		details.setText(ticket.getDetails());
		if ( ticket.getStatus() != null )
		{
			status.setSelection(ticket.getStatus().ordinal());
		}
		priority.setText(String.valueOf(ticket.getPriority()));
		completion.setText(String.valueOf(ticket.getCompletion()));
	}

	public void save(View view)
	{
		try
		{
			// Only the id comes from the selected ticket; every other field is read from the form.
			Ticket edited = new Ticket(ticket.getId());
			edited.setDisplayName(displayName.getText().toString());
			edited.setDetails(details.getText().toString());
			edited.setStatus((Status) status.getSelectedItem());
			// parseInt throws on empty or non-numeric text, e.g. a cleared field, before anything
			// is saved.
			edited.setPriority(Integer.parseInt(priority.getText().toString()));
			edited.setCompletion(Integer.parseInt(completion.getText().toString()));

			TicketService ticketService = application.getTicketService();
			if ( edited.getId().equals("") )
			{
				ticketService.save(edited);
			}
			else
			{
				ticketService.update(edited);
			}
			setResult(RESULT_OK);
			finish();
		}
		catch ( Exception e )
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
