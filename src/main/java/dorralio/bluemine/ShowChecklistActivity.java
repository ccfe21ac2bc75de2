/*
 * Shows one checklist with its derived status, completion, details and tickets. The checklist
 * arrives serialized in the intent and show rereads it by id on every resume, so edits made
 * elsewhere appear; its tickets open and share through the same controllers the launcher uses. The
 * menu posts a notification for it, edits it in ChecklistDialog and redraws on dismiss, or deletes
 * it and closes.
 */
package dorralio.bluemine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.android.actionbarcompat.ActionBarActivity;

import dorralio.bluemine.controllers.TicketClickController;
import dorralio.bluemine.controllers.TicketLongClickController;
import dorralio.bluemine.dao.spi.Param;
import dorralio.bluemine.dialogs.ChecklistDialog;
import dorralio.bluemine.domain.Checklist;
import dorralio.bluemine.domain.Ticket;
import dorralio.bluemine.services.NotificationService;

/**
 * Shows the checklist passed under "selectedTask"; "cancelSelectedTask" (set by its notification)
 * cancels that checklist's notification.
 */
public class ShowChecklistActivity extends ActionBarActivity 
{
	private Application application;
	private Checklist task;
	private ListView ticketList;

	public ShowChecklistActivity()
	{
		application = Application.getInstance();
	}

	public Checklist getTask()
	{
		return task;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The notification can open this screen before the launcher has run.
		application.setCurrentContext(getApplicationContext());

		setContentView(R.layout.show_checklist);

		// The extra is required: show reads task.getId() on every resume.
		task = (Checklist) getIntent().getSerializableExtra("selectedTask");
		if ( getIntent().getBooleanExtra("cancelSelectedTask", false) )
		{
			// Runs only after task is read, since the notification to cancel is the one for this
			// checklist.
			new NotificationService(this).cancel(task);
		}
		ticketList = (ListView) findViewById(R.id.ticketList);
		ticketList.setOnItemClickListener(new TicketClickController(this));
		ticketList.setOnItemLongClickListener(new TicketLongClickController(this));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		show();
	}

	/**
	 * Reads the checklist again, since its tickets may have been edited, and derives its status.
	 */
	private void show()
	{
		String[] qType = {"t.id"};
		String[] query = {task.getId()};
		Checklist saved = application.getChecklistService().get(new Param(null, null, qType, query, -1, -1));
		// When nothing is stored under that id, get's null leaves the last known checklist on
		// screen.
		if ( saved != null )
		{
			task = saved;
		}
		// Status and completion are derived from the ticket list here, before the text views read
		// them.
		task.setStatus();
		((TextView) findViewById(R.id.checklistName)).setText(task.getDisplayName());
		((TextView) findViewById(R.id.checklistStatus)).setText(task.getStatus() + " (" + task.getCompletion() + "% complete)");
		((TextView) findViewById(R.id.checklistDetails)).setText(task.getDetails());
		ticketList.setAdapter(new ArrayAdapter<Ticket>(this, android.R.layout.simple_list_item_1, task.getTicketList()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.checklist, menu);
		// Send goes to the long-click controller's menu-item listener, which receives the click
		// before onOptionsItemSelected.
		menu.findItem(R.id.send).setOnMenuItemClickListener(new TicketLongClickController(this));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch ( item.getItemId() )
		{
			case R.id.notify:
				new NotificationService(this).show(task, this, ShowChecklistActivity.class);
				return true;
			case R.id.edit:
				ChecklistDialog dialog = new ChecklistDialog(this, task);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface d)
					{
						show();
					}
				});
				dialog.show();
				return true;
			case R.id.delete:
				application.getChecklistService().delete(task);
				// finish follows delete, and the launcher relists checklists when it resumes, so
				// the deleted one disappears.
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
