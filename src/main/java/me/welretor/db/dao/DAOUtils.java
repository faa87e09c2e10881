package me.welretor.db.dao;

/**
 * Helpers the DAOs share for building raw SQL.
 */
class DAOUtils {

	/**
	 * Joins the projection with commas, e.g. {"a","b"} gives "a,b".
	 */
	static String getColumsfromProj(String[] proj) {
		StringBuilder sBuilder = new StringBuilder();
		// The projection needs at least one column. An empty one gives "" and no column list.
		for (int i = 0; i < proj.length; i++) {
			if (i > 0) {
				sBuilder.append(",");
			}
			sBuilder.append(proj[i]);
		}
		return sBuilder.toString();
	}

	/**
	 * n bind placeholders, e.g. 3 gives "?,?,?".
	 */
	static String makePlaceholders(int n) {
		StringBuilder sb = new StringBuilder();
		// n of 0 gives an empty string.
		for (int i = 0; i < n; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}

	/**
	 * " ORDER BY <sort>", or nothing when no sort order is given.
	 */
	static String orderBy(String sortOrder) {
		// A blank sort order (spaces only) also counts as none.
		return sortOrder == null || sortOrder.trim().length() == 0 ? "" : " ORDER BY " + sortOrder;
	}
}
