/*
 * Immutable carrier for a query: sort column and direction, parallel arrays of query types and
 * query values, and a page number with a page size. Both arrays are copied when the object is
 * built and copied again on each read, so no caller can change another's view.
 */
package dorralio.bluemine.dao.spi;

import java.io.Serializable;

/**
 * Param object holds sorting, query and paging parameters.
 * 
 */
public final class Param implements Serializable {
	private static final long serialVersionUID = 4340751130752222212L;

	private final int limit;
	
	private final int page;

	private final String[] qType;

	private final String[] query;
	
	private final String sortname;
	
	private final String sortorder;
	

	public Param(String sortname, String sortorder, String[] qType,
			String[] query, int page, int limit) {
		this.sortname = sortname;
		this.sortorder = sortorder;
		// The arrays are copied rather than kept, so later edits to the caller's arrays do not
		// reach this object. A null array makes this constructor throw NullPointerException.
		this.qType = new String[qType.length];
		this.query = new String[query.length];
		System.arraycopy(qType, 0, this.qType, 0, qType.length);
		System.arraycopy(query, 0, this.query, 0, query.length);
		this.page = page;
		this.limit = limit;
	}

	public int getLimit() {
		return limit;
	}

	public int getPage() {
		return page;
	}

	/**
	 * Returns a fresh copy each call, so changing the result leaves this Param unchanged.
	 */
	public String[] getQType() {
		String[] qType = new String[this.qType.length];
		System.arraycopy(this.qType, 0, qType, 0, qType.length);
		return qType;
	}

	public String[] getQuery() {
		String[] query = new String[this.query.length];
		System.arraycopy(this.query, 0, query, 0, query.length);
		return query;
	}

	public String getSortname() {
		return sortname;
	}

	public String getSortorder() {
		return sortorder;
	}
}
