/*
 * Builds a SQL WHERE clause and its bound arguments in step. Each condition is wrapped in
 * parentheses and joined to earlier ones with AND, and its arguments are appended in the same
 * order, so the n-th ? matches the n-th argument. The getters run last and append any extra clause
 * and arguments after the built ones.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Helper class to build SQL selection clauses using parameters binding.
 * 
 */
class SqlSelectionBuilder {

	private final StringBuilder clause = new StringBuilder();
	private final ArrayList<String> args = new ArrayList<String>();

	SqlSelectionBuilder where(String selection, String... selectionArgs) {
		// An empty or null selection is a no-op, but arguments without a selection are rejected.
		// For example, where("a = ?", "1") then where("b = ?", "2") gives "(a = ?) AND (b = ?)"
		// with args ["1", "2"].
		if (TextUtils.isEmpty(selection)) {
			if (selectionArgs != null && selectionArgs.length > 0) {
				throw new IllegalArgumentException(
						"Valid selection required when including arguments");
			}
			return this;
		}
		// Clause
		if (clause.length() > 0) {
			clause.append(" AND ");
		}
		clause.append("(").append(selection).append(")");
		// Args
		if (selectionArgs != null) {
			Collections.addAll(args, selectionArgs);
		}
		return this;
	}

	SqlSelectionBuilder appendWhere(final String columnName, final String relation,
			final String value) {
		return where(columnName + " " + relation + " ?", value);
	}

	SqlSelectionBuilder appendWhere(final String columnName, final String relation,
			final int value) {
		return appendWhere(columnName, relation, String.valueOf(value));
	}

	SqlSelectionBuilder appendWhere(final String columnName, final String relation,
			final long value) {
		return appendWhere(columnName, relation, String.valueOf(value));
	}

	String getSelection(String extra) {
		// A non-null extra is added to the builder's own clause, so calling this twice adds it
		// twice.
		if (extra != null) {
			where(extra);
		}
		return clause.toString();
	}

	String[] getSelectionArgs(String[] extra) {
		if (extra != null) {
			Collections.addAll(args, extra);
		}
		return args.toArray(new String[args.size()]);
	}
}
