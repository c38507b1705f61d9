/*
 * Merges two lists of number and label pairs into a suggestion adapter's name-to-id map and prefix
 * index; the adapter posts it to its main handler after reading local data.
 */
package mobi.io.vande.ui;

import java.util.ArrayList;

import mobi.io.vande.main.katana.IntStringHolder;

final class ResultsPublisher implements Runnable {

	private final ArrayList<IntStringHolder>	items;
	final SearchSuggestAdapter					adapter;
	private final ArrayList<IntStringHolder>	extras;

	ResultsPublisher(final SearchSuggestAdapter theSearchSuggestAdapter, final ArrayList<IntStringHolder> theItems,
			final ArrayList<IntStringHolder> theExtras) {
		adapter = theSearchSuggestAdapter;
		items = theItems;
		extras = theExtras;

	}

	@Override
	public final void run() {
		// Entries from the first list always win: each label is stored, overwriting any id already
		// there, and then indexed.
		for (int i = 0; i < items.size(); i++) {
			adapter.nameToId.put(items.get(i).label, new StringBuilder(String.valueOf(items.get(i).number)).toString());
			final String label = items.get(i).label;
			adapter.indexName(label);

		}

		// Second-list entries are added only for labels still absent, so a label found in both
		// lists keeps the first list's id and is not indexed again.
		for (int i = 0; i < extras.size(); i++) {
			if (adapter.nameToId.get(extras.get(i).label) == null) {
				adapter.nameToId.put(extras.get(i).label, new StringBuilder(String.valueOf(extras.get(i).number)).toString());
				final String label = extras.get(i).label;
				adapter.indexName(label);

			}
		}

	}

}
