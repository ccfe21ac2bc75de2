/*
 * Broadcast receiver that forwards each received Intent to an Observer, giving the observer the
 * Intent as its argument and null in place of an Observable.
 */
package dorralio.bluemine.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Observer;

/**
 * Receives data from service through broadcast intent.
 * 
 */
public class ResultReceiver extends BroadcastReceiver {
	public static final String RECEIVE_ACTION = "dorralio.bluemine.services.RECEIVE_INTENT_DATA";

	private final Observer receiver;

	public ResultReceiver(Observer receiver) {
		// Rejects null at construction, so onReceive cannot fail on a missing observer.
		if (receiver == null)
			throw new NullPointerException();
		this.receiver = receiver;
	}
	
	@Override
	public void onReceive(Context context, Intent data) {
		receiver.update(null, data);
	}
}
