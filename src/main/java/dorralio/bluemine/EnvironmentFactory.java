/*
 * Supplies an EnvironmentHelper backed by android.os.Environment, choosing the export directory by
 * the SDK level passed in.
 */
package dorralio.bluemine;

import android.os.Build;
import android.os.Environment;

import java.io.File;

public final class EnvironmentFactory 
{
	private EnvironmentFactory()
	{
	}

	/**
	 * The public Downloads directory from SDK level 8, the external storage root below it.
	 */
	public static EnvironmentHelper getEnvironment(final int sdk)
	{
		return new EnvironmentHelper()
		{
			@Override
			public File getPublicDirectory()
			{
				// The caller's sdk argument, captured by the anonymous helper, decides this
				// branch, not the level of the running device.
				if ( sdk >= Build.VERSION_CODES.FROYO )
				{
					return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				}
				return Environment.getExternalStorageDirectory();
			}

			@Override
			public boolean isExternalStorageAvailable()
			{
				return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
			}
		};
	}
}
