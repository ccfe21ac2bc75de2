/*
 * Starts the system chooser, titled by the caller, over a plain-text ACTION_SEND carrying the
 * given subject and body, so the user picks the app each time.
 */
package ron.ang.bluemine.util;

import android.app.Activity;
import android.content.Intent;

public final class ShareIntent 
{
	private ShareIntent()
	{
	}

	/**
	 * Shares plain text through the chooser titled title.
	 */
	public static void send(Activity activity, String title, String subject, String text)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, title));
	}
}
