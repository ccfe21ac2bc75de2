/*
 * Persistence contract for Checklist objects: delete one, fetch one or a list matching a Param,
 * insert with a long result, and update with an int result.
 */
package dorralio.bluemine.dao.spi;

import java.util.List;

import dorralio.bluemine.domain.Checklist;

public interface ChecklistDAO {
	public void delete(Checklist task) throws DataAccessException;

	public Checklist get(Param param) throws DataAccessException;

	public List<Checklist> list(Param param) throws DataAccessException;

	public long save(Checklist task) throws DataAccessException;

	public int update(Checklist task) throws DataAccessException;
}
