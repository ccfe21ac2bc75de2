package dorralio.bluemine.dao.spi;

/**
 * Thrown when data cannot be read or written.
 */
public class DataAccessException extends RuntimeException {
	/**
	 * Unchecked; the screens catch it and show its message as a toast.
	 */
	private static final long serialVersionUID = 1L;

	public DataAccessException(String message) {
		super(message);
	}
}
