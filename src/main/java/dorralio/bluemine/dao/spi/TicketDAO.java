/*
 * Persistence contract for Ticket objects: fetch one or a list matching a Param, insert with a
 * long result, and update with an int result.
 */
package dorralio.bluemine.dao.spi;

import java.util.List;

import dorralio.bluemine.domain.Ticket;

public interface TicketDAO {
	public Ticket get(Param param) throws DataAccessException;

	public List<Ticket> list(Param param) throws DataAccessException;

	public long save(Ticket task) throws DataAccessException;

	public int update(Ticket task) throws DataAccessException;
}
