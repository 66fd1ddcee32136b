/*
 * Converts between lists of Long ids and delimited strings; toList(String) splits on commas, and
 * toLongList then parses each piece.
 */
package tv.caldalin.android.sdk.internal.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListUtils {

	public static String toString(List<Long> list) {
		return toString(list, ",");
	}

	public static String toString(List<Long> list, String delimiter) {
		if (list == null) {
			return null;
		}

		StringBuilder s = new StringBuilder();

		boolean firstElement = true;
		for (Long id : list) {
			if (!firstElement) {
				s.append(delimiter);
			} else {
				firstElement = false;
			}
			// A null element is appended as the text "null".
			s.append(id);
		}

		return s.toString();
	}

	public static List<Long> toList(Long id) {
		if (id == null) {
			return null;
		} else {
			// Arrays.asList gives a fixed-size list, so callers cannot add to or remove from it.
			return Arrays.asList(id);
		}
	}

	public static List<Long> toList(String ids) {
		if (ids == null || ids.isEmpty()) {
			return null;
		}

		// Whitespace around commas is absorbed, so "1 , 2" gives ["1","2"]; trailing empty pieces
		// are dropped, so "1,2," also gives two items.
		String a[] = ids.split("\\s*,\\s*");
		List<String> b = Arrays.asList(a);

		return toLongList(b);
	}

	public static List<Long> toLongList(List<String> a) {
		List<Long> b = new ArrayList<Long>(a.size());
		for (String x : a) {
			// Throws NumberFormatException on any non-numeric piece, including the empty piece
			// from "1,,2".
			Long l = Long.parseLong(x);
			b.add(l);
		}

		return b;
	}
}
