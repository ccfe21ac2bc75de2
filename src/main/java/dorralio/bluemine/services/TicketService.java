/*
 * Pass-through layer that hands each Ticket operation to a TicketDAO supplied through its setter,
 * with no delete operation.
 */
package dorralio.bluemine.services;

import java.util.List;

import dorralio.bluemine.dao.spi.DataAccessException;
import dorralio.bluemine.dao.spi.Param;
import dorralio.bluemine.dao.spi.TicketDAO;
import dorralio.bluemine.domain.Ticket;

public class TicketService {
	private TicketDAO ticketDao;

	public TicketDAO getTicketDao() {
		return ticketDao;
	}

	/**
	 * Must be called before any other operation, because each one dereferences this DAO.
	 */
	public void setTicketDao(TicketDAO ticketDao) {
		this.ticketDao = ticketDao;
	}

	public int update(Ticket task) throws DataAccessException {
		return ticketDao.update(task);
	}

	public long save(Ticket task) throws DataAccessException {
		return ticketDao.save(task);
	}

	public Ticket get(Param param) throws DataAccessException {
		return ticketDao.get(param);
	}

	public List<Ticket> list(Param param) throws DataAccessException {
		return ticketDao.list(param);
	}

}
