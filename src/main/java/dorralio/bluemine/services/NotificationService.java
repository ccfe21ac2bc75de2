/*
 * Posts and removes status-bar notifications for checklists. The notification id and the
 * PendingIntent request code both come from the checklist's id parsed as an int, so showing the
 * same checklist again replaces its notification and cancel removes it. Tapping the notification
 * starts the given activity with the checklist in the extras.
 */
package dorralio.bluemine.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import dorralio.bluemine.R;
import dorralio.bluemine.domain.Checklist;
import dorralio.bluemine.domain.Ticket;

public class NotificationService {
	
	private NotificationManager notificationManager;
	
	public NotificationService(Context ctx) {
		notificationManager = initNotifManager(ctx);
	}
	
	public void show(Checklist task, Context ctx, Class<? extends Object> cls) {
		// The id must be a decimal integer string, otherwise parseInt throws
		// NumberFormatException.
		final int id = Integer.parseInt(task.getId());
		final int icon = R.drawable.bluemine;
		final String display = "BlueMine " + task.getClass().getSimpleName()
				+ ": " + task.getDisplayName();
		final String details = task.getDetails();
		final long time = System.currentTimeMillis();
		PendingIntent intent = makeChecklistIntent(task, ctx, cls);
		final Notification notification = new Notification(icon, display, time);
		notification.defaults |= Notification.DEFAULT_SOUND;
		// An ongoing notification is not cleared by the user dismissing notifications, so it stays
		// until cancel is called.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.setLatestEventInfo(ctx, display, details, intent);
		notificationManager.notify(id, notification);
	}

	public void cancel(Ticket ticket) {
		// Uses the same parsed id as show, so the two match only when the ticket's id is
		// unchanged.
		notificationManager.cancel(Integer.parseInt(ticket.getId()));
	}

	private PendingIntent makeChecklistIntent(Checklist task, Context ctx,
			Class<? extends Object> activity) {
		Intent data = new Intent(ctx, activity);
		data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The activity reads these two extras. The checklist travels as Serializable, so its
		// children must be serializable as well.
		data.putExtra("selectedTask", task);
		data.putExtra("cancelSelectedTask", true);
		// The checklist id is the request code, so each checklist's notification keeps its own
		// PendingIntent and extras.
		return PendingIntent.getActivity(ctx, Integer.parseInt(task.getId()), data,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private NotificationManager initNotifManager(Context ctx) {
		return (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

}
