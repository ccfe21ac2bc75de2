/*
 * Lists every ticket with a check box, named and ticked from the given checklist when there is
 * one. Saving builds a fresh Checklist under the old id, or an empty id for a new one, adds the
 * ticked tickets in list order, derives its status and saves or updates it; the dialog closes only
 * after that succeeds, otherwise the exception's message is shown as a toast.
 */
package dorralio.bluemine.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import dorralio.bluemine.Application;
import dorralio.bluemine.R;
import dorralio.bluemine.dao.spi.Param;
import dorralio.bluemine.domain.Checklist;
import dorralio.bluemine.domain.Ticket;
import dorralio.bluemine.services.ChecklistService;

/**
 * Names a checklist and chooses its tickets among all tickets; saves a new checklist or updates the
 * given one, then dismisses.
 */
public class ChecklistDialog extends Dialog {
	/**
	 * The checklist being edited, or null for a new one.
	 */
	private final Checklist checklist;

	private EditText name;

	private ListView ticketChoices;

	/**
	 * Same order as the adapter rows, so a row position indexes this list directly.
	 */
	private List<Ticket> tickets;

	public ChecklistDialog(Context context, Checklist checklist) {
		super(context);
		this.checklist = checklist;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.checklist_dialog);
		setTitle(R.string.checklists);
		name = (EditText) findViewById(R.id.checklistName);
		ticketChoices = (ListView) findViewById(R.id.ticketChoices);
		String[] qType = { "t.id" };
		String[] query = { "%" };
		// Read once when the dialog is created; tickets added later appear only when it is opened
		// again.
		tickets = Application.getInstance().getTicketService()
				.list(new Param(null, null, qType, query, -1, -1));
		ticketChoices.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		ticketChoices.setAdapter(new ArrayAdapter<Ticket>(getContext(),
				android.R.layout.simple_list_item_multiple_choice, tickets));
		if (checklist != null) {
			name.setText(checklist.getDisplayName());
			// Which boxes start ticked depends on Ticket.equals matching the checklist's tickets
			// to the listed ones.
			for (int i = 0; i < tickets.size(); i++)
				ticketChoices.setItemChecked(i,
						checklist.getTicketList().contains(tickets.get(i)));
		}
		findViewById(R.id.saveChecklist).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						save();
					}
				});
	}

	private void save() {
		try {
			Checklist task = new Checklist(checklist == null ? "" : checklist.getId());
			task.setDisplayName(name.getText().toString());
			SparseBooleanArray checked = ticketChoices.getCheckedItemPositions();
			for (int i = 0; i < tickets.size(); i++) {
				// get answers false for positions never touched, so every row is tested rather
				// than only the keys present.
				if (checked.get(i))
					task.addTicket(tickets.get(i));
			}
			task.setStatus();
			ChecklistService checklistService = Application.getInstance().getChecklistService();
			if (checklist == null)
				checklistService.save(task);
			else
				checklistService.update(task);
			dismiss();
		} catch (Exception e) {
			Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
