/*
 * Keeps one process-wide Application instance that holds the shared UI state (current context,
 * selection index, selected ticket) and lazily builds the ticket and checklist services over one
 * SQLite helper. setCurrentContext must be called before the first service request, because the
 * helper is built from currentContext. A static EnvironmentHelper, chosen by SDK level, answers
 * the public-directory and storage checks. On first open, DaoHelper creates the schema, inserts
 * one status row per Status constant, adds the priority column and saves a starter ticket.
 */
package dorralio.bluemine;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.widget.TextView;

import java.io.File;

import dorralio.bluemine.dao.SqliteChecklistDAO;
import dorralio.bluemine.dao.SqliteTicketDAO;
import dorralio.bluemine.dao.spi.ChecklistDAO;
import dorralio.bluemine.dao.spi.DataAccessException;
import dorralio.bluemine.dao.spi.TicketDAO;
import dorralio.bluemine.domain.Ticket;
import dorralio.bluemine.services.ChecklistService;
import dorralio.bluemine.services.TicketService;

public final class Application 
{
	private static final String APP_NAME = "BlueMine Starter";
	private static final String APP_VERSION = "Starter 1.4.4 Update-2";
	private static final String BUILD_VERSION = " Oct. 07, 2012";
	private static final String ABOUT = "BlueMine Starter is a simple  task-list with KanBan style to help you keep track of your task. You can generate your task report in CSV and PDF format easily.\n\nWebsite:\nhttp://app.example/";
	private static final String WHATS_NEW = "What's New?\n" +
		"* (New) ActionBar.Tab support for Android 2.1+ platform users\n\n" +
		"More features and improvements to come soon.";

	/**
	 * The instance is created during class initialization, before environment is assigned. The
	 * constructor reads only the SDK level, so that order does no harm.
	 */
	private static final Application app = new Application();
	
	
	private static final EnvironmentHelper environment;
	
	static 
	{
		// The helper is chosen once per process from the running SDK level. The two static
		// accessors below delegate to it.
		environment = EnvironmentFactory.getEnvironment(Build.VERSION.SDK_INT);
	}

	public static final File getPublicDirectory()
	{
		return environment.getPublicDirectory();
	}
	
	public static final boolean isExternalStorageAvailable()
	{
		return environment.isExternalStorageAvailable();
	}
	
	private boolean exportDataSupported;
	
	private Application()
	{
		// Export is enabled only on API 8 (FROYO) or later. BackupDataActivity enables its export
		// and email buttons from this flag.
		setExportDataSupported(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO);
	}
	
	public static Application getInstance()
	{
		return app;
	}
	
	public boolean isExportDataSupported() 
	{
		return exportDataSupported;
	}

	private void setExportDataSupported(boolean exportDataSupported) 
	{
		this.exportDataSupported = exportDataSupported;
	}
	
	/**
	 * currentContext is also passed to DaoHelper, so it must be non-null before the first
	 * getTicketService or getChecklistService call.
	 */
	private Context currentContext;
	private int currentSelection;
	private Ticket selectedTicket;

	public Context getCurrentContext() 
	{
		return currentContext;
	}

	public void setCurrentContext(Context currentContext) 
	{
		this.currentContext = currentContext;
	}
	
	public int getCurrentSelection() 
	{
		return currentSelection;
	}

	public void setCurrentSelection(int currentSelection) 
	{
		this.currentSelection = currentSelection;
	}
	
	public Ticket getSelectedTicket() 
	{
		return selectedTicket;
	}


	public void setSelectedTicket(Ticket selectedTicket) 
	{
		this.selectedTicket = selectedTicket;
	}

	private TicketService ticketService;
	
	/**
	 * The service is built on the first call and wired to a DAO; later calls return the same
	 * instance.
	 */
	public TicketService getTicketService() throws DataAccessException
	{
		if ( ticketService == null )
		{
			ticketService = new TicketService();
			TicketDAO ticketDao = getTicketDao();
			ticketService.setTicketDao(ticketDao);
		}
		return ticketService;
	}

	private ChecklistService checklistService;
	
	public ChecklistService getChecklistService() throws DataAccessException
	{
		if ( checklistService == null )
		{
			checklistService = new ChecklistService();
			ChecklistDAO checklistDao = getChecklistDao();
			checklistService.setChecklistDao(checklistDao);
		}
		return checklistService;
	}
	
	/**
	 * Both DAO factories share this one helper, so the ticket and checklist services work on the
	 * same database.
	 */
	private SQLiteOpenHelper openHelper;
	
	public void showAboutDialog(Context context)
	{
		Dialog about = new Dialog(context);
		about.setTitle("About " + APP_NAME);
		about.setContentView(R.layout.about_layout);
		TextView message =  (TextView) about.findViewById(R.id.aboutMessage);
		StringBuilder builder = new StringBuilder();
		// The version line, the build string, the what's-new block and the about text are joined
		// with blank lines between them.
		builder.append(APP_VERSION).append("\n").append(BUILD_VERSION).append("\n\n");
		builder.append(WHATS_NEW).append("\n\n");
		builder.append(ABOUT);
		message.setText(builder.toString());
		about.show();
	}
	
	private TicketDAO getTicketDao() throws DataAccessException 
	{
		if ( openHelper == null )
		{
			openHelper = new DaoHelper(currentContext);
		}
		// Each call returns a new DAO over the writable database. The first getWritableDatabase
		// call triggers DaoHelper.onCreate or onUpgrade.
		return new SqliteTicketDAO(openHelper.getWritableDatabase());
	}
	
	private ChecklistDAO getChecklistDao() throws DataAccessException
	{
		if ( openHelper == null )
		{
			openHelper = new DaoHelper(currentContext);
		}
		// The checklist DAO also receives its own ticket DAO, built on the same helper.
		return new SqliteChecklistDAO(openHelper.getWritableDatabase(), getTicketDao());
	}
	
	private class DaoHelper extends SQLiteOpenHelper
	{
		/**
		 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases instead
		 * of onCreate.
		 */
		private final static int DB_VERSION = 2; 
		
		/**
		 * IF NOT EXISTS in these statements lets createTable run again from onUpgrade without
		 * failing on tables that already exist.
		 */
		private static final String CREATE_STATUS_TABLE = "CREATE TABLE IF NOT EXISTS status (id INTEGER PRIMARY KEY, label TEXT);";
		private static final String CREATE_TICKET_TABLE = "CREATE TABLE IF NOT EXISTS ticket (date_created TEXT, date_modified TEXT, details TEXT, display_name TEXT, id INTEGER PRIMARY KEY, status_id NUMERIC, completion NUMERIC);";
		private static final String CREATE_TASK_TABLE = "CREATE TABLE IF NOT EXISTS task (date_created TEXT, date_modified TEXT, details TEXT, display_name TEXT, id INTEGER PRIMARY KEY, status_id NUMERIC, completion NUMERIC);";
		private static final String CREATE_TASK_TICKET_TABLE = "CREATE TABLE IF NOT EXISTS task_ticket (id INTEGER PRIMARY KEY, task_id NUMERIC, ticket_id NUMERIC);";
		private static final String INSERT_STATUS = "INSERT INTO status (label) VALUES (?)";
		
		public DaoHelper(Context context)
		{
			super(context, "BlueMineStarter", null, DB_VERSION);
		}

		/**
		 * The order matters: tables must exist before status rows go in, and the priority column
		 * must exist before the starter ticket is saved. Any failure while saving the starter
		 * ticket is swallowed, so it does not abort database creation.
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			createTable(db);
			insertStatus(db);
			//Add the priority column to the ticket table
			alterTable(db);
			try //Just ignore exception here
			{
				createInitialTask(db);
			}
			catch (Exception e)
			{
			}
		}
		
		private void createTable(SQLiteDatabase db)
		{
			db.execSQL(CREATE_STATUS_TABLE);
			db.execSQL(CREATE_TICKET_TABLE);
			db.execSQL(CREATE_TASK_TABLE);
			db.execSQL(CREATE_TASK_TICKET_TABLE);
		}

		private void insertStatus(SQLiteDatabase db) 
		{
			// One compiled statement is rebound for each enum constant, and the label is the
			// constant's toString. In a fresh table, INTEGER PRIMARY KEY gives ids 1, 2, 3… in
			// values() order.
			SQLiteStatement stmnt = db.compileStatement(INSERT_STATUS);
			for ( Status status : Status.values() )
			{
				stmnt.bindString(1, status.toString());
				stmnt.executeInsert();
			}
			stmnt.close();
		}
		
		private void alterTable(SQLiteDatabase db)
		{
			// The ticket table is created without priority. This adds the column, and rows that
			// already exist read it as 1.
			db.execSQL("ALTER TABLE 'ticket' ADD COLUMN 'priority' NUMERIC DEFAULT 1;");
		}
		
		private void createInitialTask(SQLiteDatabase db)
		{
			// This uses the db handed to onCreate, because calling getWritableDatabase from inside
			// onCreate is a recursive open that SQLiteOpenHelper rejects.
			SqliteTicketDAO ticketDAO = new SqliteTicketDAO(db);
			ticketDAO.save(getFirstTask());
		}
		
		private Ticket getFirstTask()
		{
			Ticket ticket = new Ticket("");
			ticket.setDisplayName("Create Your New Task / Checklist");
			ticket.setDetails("");
			ticket.setStatus(Status.PENDING);
			ticket.setCompletion(0);
			ticket.setPriority(1);
			return ticket;
		}
		
		/**
		 * An upgrade only reruns table creation and adds the priority column; no rows are copied
		 * or dropped.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			createTable(db);
			alterTable(db);
		}
	}
}
