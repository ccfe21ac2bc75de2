package dorralio.bluemine;

import java.io.File;

/**
 * Where exported files go, and whether that storage can be used now.
 */
public interface EnvironmentHelper 
{
	File getPublicDirectory();

	/**
	 * When this is false, exports are refused with "SD card unavailable".
	 */
	boolean isExternalStorageAvailable();
}
