/*
 * Shows tickets or checklists in one list under two action-bar tabs; the chosen tab is kept in
 * Application, and showList, the menu and the tab callbacks all branch on it. Tickets arrive
 * asynchronously: loadTickets starts TicketIntentService with a query, and its broadcast reaches
 * the registered ResultReceiver, which hands the intent to update, which redraws. Checklists are
 * instead read from the checklist service each time showList draws that tab. onCreate gives
 * Application its context before any service is asked for.
 */
package dorralio.bluemine;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.android.actionbarcompat.ActionBarActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import dorralio.bluemine.controllers.TicketClickController;
import dorralio.bluemine.controllers.TicketLongClickController;
import dorralio.bluemine.dao.spi.Param;
import dorralio.bluemine.dialogs.ChecklistDialog;
import dorralio.bluemine.dialogs.SearchDialog;
import dorralio.bluemine.domain.Checklist;
import dorralio.bluemine.domain.Ticket;
import dorralio.bluemine.services.ResultReceiver;
import dorralio.bluemine.services.TicketIntentService;

/**
 * The launcher: tickets on one tab, checklists on the other.
 */
public class MainActivity extends ActionBarActivity implements Observer, ActionBar.TabListener 
{
	private static final int TICKETS_TAB = 0;

	private Application application;
	private ResultReceiver receiver;
	private ListView list;
	/**
	 * Starts empty so showList can build an adapter before the first broadcast arrives.
	 */
	private List<Ticket> tickets = new ArrayList<Ticket>();

	public MainActivity()
	{
		application = Application.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The database helper is built from this context on the first service getter call.
		application.setCurrentContext(getApplicationContext());

		// The receiver stays registered until onDestroy, so a broadcast arriving while the
		// activity is paused still updates the tickets.
		receiver = new ResultReceiver(this);
		IntentFilter filter = new IntentFilter(ResultReceiver.RECEIVE_ACTION);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(receiver, filter);

		setContentView(R.layout.main);
		list = (ListView) findViewById(R.id.list);
		// The long-click listener is set once here, while showList replaces the item-click
		// listener on every redraw.
		list.setOnItemLongClickListener(new TicketLongClickController(this));

		// Exactly one tab is added as selected: the first when the stored selection is 0, the
		// second otherwise.
		int selection = application.getCurrentSelection();
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.addTab(actionBar.newTab().setText(R.string.tickets).setTabListener(this), selection == TICKETS_TAB);
		actionBar.addTab(actionBar.newTab().setText(R.string.checklists).setTabListener(this), selection != TICKETS_TAB);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The editor, the checklist screen or the backup screen may have changed the data.
		loadTickets("s.id", "%");
		showList();
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Only queues the query with the service; the result comes back later through update, not as a
	 * return value.
	 */
	private void loadTickets(String qType, String query)
	{
		String[] qTypes = {qType};
		String[] queries = {query};
		Intent intent = new Intent(this, TicketIntentService.class);
		intent.putExtra("param", new Param(null, null, qTypes, queries, -1, -1));
		startService(intent);
	}

	/**
	 * Called by the ResultReceiver with TicketIntentService's broadcast.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void update(Observable observable, Object data)
	{
		// Replaces the whole list with the service's result, which must be a List<Ticket> under
		// "ticketList" for the cast to hold.
		tickets = (List<Ticket>) ((Intent) data).getSerializableExtra("ticketList");
		showList();
	}

	private void showList()
	{
		// Unlike tickets, checklists are read here directly, so this branch is current on every
		// call and waits on the checklist service.
		if ( application.getCurrentSelection() == TICKETS_TAB )
		{
			list.setAdapter(new ArrayAdapter<Ticket>(this, android.R.layout.simple_list_item_1, tickets));
			list.setOnItemClickListener(new TicketClickController(this));
		}
		else
		{
			String[] qType = {"t.id"};
			String[] query = {"%"};
			List<Checklist> checklists = application.getChecklistService().list(new Param(null, null, qType, query, -1, -1));
			list.setAdapter(new ArrayAdapter<Checklist>(this, android.R.layout.simple_list_item_1, checklists));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					Intent intent = new Intent(MainActivity.this, ShowChecklistActivity.class);
					// The checklist goes as a serializable extra; ShowChecklistActivity rereads it
					// by id when it resumes.
					intent.putExtra("selectedTask", (Checklist) parent.getItemAtPosition(position));
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
	{
		application.setCurrentSelection(tab.getPosition());
		showList();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
	{
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
	{
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch ( item.getItemId() )
		{
			case R.id.newItem:
				if ( application.getCurrentSelection() == TICKETS_TAB )
				{
					// The new ticket is handed over through Application, not the intent; its empty
					// id makes UpdateTicketActivity save it as new, and onResume reloads tickets
					// once the editor closes, so the result code is not read.
					application.setSelectedTicket(new Ticket());
					startActivityForResult(new Intent(this, UpdateTicketActivity.class), 0);
				}
				else
				{
					ChecklistDialog dialog = new ChecklistDialog(this, null);
					// Redrawing on dismiss covers both a saved and an abandoned checklist.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface d)
						{
							showList();
						}
					});
					dialog.show();
				}
				return true;
			case R.id.search:
				// columns and the option labels are index-aligned: searching "loan" with position
				// 1 chosen calls loadTickets("t.details", "%loan%").
				final String[] columns = {"t.display_name", "t.details"};
				String[] options = {getString(R.string.name), getString(R.string.details)};
				new SearchDialog(this, options)
				{
					@Override
					public void onSearch()
					{
						// Blank text becomes "%%", which matches every ticket, so an empty search
						// lists all again.
						loadTickets(columns[getQTypeSpinner().getSelectedItemPosition()], "%" + getQuery() + "%");
						dismiss();
					}
				}.show();
				return true;
			case R.id.backup:
				startActivity(new Intent(this, BackupDataActivity.class));
				return true;
			case R.id.about:
				application.showAboutDialog(this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
