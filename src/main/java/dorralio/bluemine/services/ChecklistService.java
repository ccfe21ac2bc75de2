/*
 * Pass-through layer that hands each Checklist operation to a ChecklistDAO supplied through its
 * setter.
 */
package dorralio.bluemine.services;

import java.util.List;

import dorralio.bluemine.dao.spi.ChecklistDAO;
import dorralio.bluemine.dao.spi.DataAccessException;
import dorralio.bluemine.dao.spi.Param;
import dorralio.bluemine.domain.Checklist;

public class ChecklistService {
	private ChecklistDAO checklistDao;

	public ChecklistDAO getChecklistDao() {
		return checklistDao;
	}

	/**
	 * Must be called before any other operation, because each one dereferences this DAO.
	 */
	public void setChecklistDao(ChecklistDAO checklistDao) {
		this.checklistDao = checklistDao;
	}

	/**
	 * Returns the DAO's result and passes its DataAccessException on unchanged, as do the methods
	 * below.
	 */
	public int update(Checklist task) throws DataAccessException {
		return checklistDao.update(task);
	}

	public long save(Checklist task) throws DataAccessException {
		return checklistDao.save(task);
	}

	public void delete(Checklist task) throws DataAccessException {
		checklistDao.delete(task);
	}

	public Checklist get(Param param) throws DataAccessException {
		return checklistDao.get(param);
	}

	public List<Checklist> list(Param param) throws DataAccessException {
		return checklistDao.list(param);
	}

}
