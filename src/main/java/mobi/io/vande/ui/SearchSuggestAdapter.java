/*
 * Supplies autocomplete suggestions for a text field, acting as both its list adapter and its text
 * watcher. Names and ids come from local data at construction and from server search replies, and
 * names are filed under their lowercased first three characters. Whenever an edit leaves exactly
 * three characters, a search for that prefix is sent once over the socket; replies reach
 * onResponse and are passed to the main handler. Every list refresh rebuilds the rows from the
 * bucket of the last three-character prefix, filtered by the full typed text.
 */
package mobi.io.vande.ui;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import mobi.io.vande.database.LocalStore;
import mobi.io.vande.main.katana.IntStringHolder;
import mobi.io.vande.main.katana.R;
import mobi.io.vande.net.JsonResponseListener;
import mobi.io.vande.net.SocketEvent;
import mobi.io.vande.net.SocketManager;
import mobi.io.vande.utils.RequestParamsBuilder;
import mobi.io.vande.utils.TypefaceHelper;
import mobi.io.vande.utils.ViewVisibility;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SearchSuggestAdapter extends BaseAdapter implements TextWatcher, JsonResponseListener {

	/**
	 * Lowercased three-character prefix mapped to the names filed under it; a name can appear more
	 * than once in a bucket.
	 */
	HashMap<String, ArrayList<String>>	prefixIndex;

	/**
	 * Display name mapped to its id as text; a later put for the same name replaces the id.
	 */
	HashMap<String, String>				nameToId;

	Handler								workerHandler;
	/**
	 * Bound to the constructing thread's looper, so posted publishers and JSON tasks run on that
	 * thread.
	 */
	Handler								mainHandler	= new Handler();

	/**
	 * List last built by getFilteredItems; getSuggestion reads positions from it.
	 */
	private ArrayList<String>			results;

	String								query;
	String								filterPrefix;
	String								lastPrefix;
	String								searchType;

	Context								context;
	SocketManager						requestManager;
	private View						emptyView;
	private View						errorView;
	private View						loadingView;

	/**
	 * Lowercased prefixes already searched, so retyping a prefix in any letter case sends no
	 * second request.
	 */
	private HashMap<String, Boolean>	requestedPrefixes;

	public SearchSuggestAdapter(final Context context, final String actionType, final View emptyView, final View loadingView,
			final View errorView) {
		this.context = context;
		this.emptyView = emptyView;
		this.loadingView = loadingView;
		this.errorView = errorView;
		nameToId = new HashMap<String, String>();
		requestManager = SocketManager.getInstance();
		requestManager.addListener(this, actionType);
		searchType = "profile";
		prefixIndex = new HashMap<String, ArrayList<String>>();
		workerHandler = new Handler();
		lastPrefix = "";
		requestedPrefixes = new HashMap<String, Boolean>();

		// Local follows and profiles are read on a separate thread; the merge comes back through
		// mainHandler.
		new RefreshThread(this).start();

	}

	private synchronized void addToPrefixIndex(final String aName, final String aPrefix) {
		if (aName != null) {
			ArrayList<String> names = prefixIndex.get(aPrefix);
			if (names == null) {
				names = new ArrayList<String>();
				prefixIndex.put(aPrefix, names);
			}
			names.add(aName);
		}
	}

	private synchronized void addAllToPrefixIndex(final ArrayList<String> aList, final String aPrefix) {
		for (int i = 0; i < aList.size(); i++) {
			addToPrefixIndex(aList.get(i), aPrefix);
		}
	}

	/**
	 * Rebuilds and stores the suggestion list; its first entry is always the typed text, or the
	 * empty string when nothing is typed, followed by matching names.
	 */
	private ArrayList<String> getFilteredItems() {
		ArrayList<String> nameList = null;
		// With no query, every known name follows the empty first entry, in the map's iteration
		// order.
		if ("".equals(query) || query == null) {
			nameList = new ArrayList<String>();
			nameList.add("");

			final Iterator<String> iterator = nameToId.keySet().iterator();
			while (iterator.hasNext()) {
				final String name = iterator.next();
				nameList.add(name);
			}
			results = nameList;
			return results;
		}

		// Only the bucket of the last three-character prefix is searched: typing "Anna" keeps
		// lastPrefix "ann" and filterPrefix "anna", so only names starting with "anna", ignoring
		// case, are kept.
		final ArrayList<String> nameBin = prefixIndex.get(lastPrefix);
		nameList = new ArrayList<String>();
		nameList.add(query);

		results = nameList;

		if (nameBin != null) {
			for (int i = 0; i < nameBin.size(); i++) {
				final String name = nameBin.get(i);

				if (name != null && name.toLowerCase().startsWith(filterPrefix) == true) {
					nameList.add(name);
				}
			}
		} else {
			return nameList;
		}
		results = nameList;
		return nameList;
	}

	/**
	 * Names shorter than three characters are never indexed; "Maria" is filed under "mar".
	 */
	synchronized void indexName(final String aName) {
		if (aName != null && aName.length() >= 3) {
			addToPrefixIndex(aName, aName.toLowerCase().substring(0, 3));
		}
	}

	/**
	 * Negative positions become zero and larger ones wrap: with four results, position 6 returns
	 * entry 2.
	 */
	public final String getSuggestion(int aPosition) {
		if (aPosition <= 0) {
			aPosition = 0;
		}
		aPosition = aPosition % results.size();
		return results.get(aPosition);
	}

	public final String getIdForName(final String aName) {
		return nameToId.get(aName);
	}

	/**
	 * Called from RefreshThread; follows are passed first so their ids take precedence in
	 * ResultsPublisher.
	 */
	public final void refreshFromLocalData() {
		final LocalStore store = LocalStore.getInstance(context);
		final ArrayList<IntStringHolder> follows = store.getFollows();
		final ArrayList<IntStringHolder> local = store.getProfiles();
		mainHandler.post(new ResultsPublisher(this, follows, local));
	}

	@Override
	public final void onResponse(final JSONObject aJson) {
		mainHandler.post(new JsonDispatchTask(this, aJson));
	}

	/**
	 * Filtering uses the lowercased text, while query keeps the typed case because it is shown as
	 * the first suggestion.
	 */
	@Override
	public final void afterTextChanged(final Editable aS) {
		final String asString = aS.toString();
		filterPrefix = asString.toLowerCase();
		query = asString;

		ViewVisibility.hideInvisible(loadingView);
		ViewVisibility.hideGone(errorView);

		// A server search starts only when the text is exactly three characters; longer text just
		// filters the existing bucket.
		if (asString.length() == 3) {
			final String p = asString.toString();
			lastPrefix = p.toLowerCase();
			if (requestedPrefixes.get(lastPrefix) == null) {
				final String[] params = { "search_type", searchType, "search_string", p };
				final JSONObject json = RequestParamsBuilder.buildSuggestParams(context, params);
				requestManager.emit(SocketEvent.SEARCH, json);

				addAllToPrefixIndex(new ArrayList<String>(), p);

				requestedPrefixes.put(lastPrefix, true);
			}
		}

		this.notifyDataSetChanged();
	}

	/**
	 * Reads the array stored under the current search type key, maps each name to its id, then
	 * files the whole batch under the lowercased search query.
	 */
	public final void parseSuggestions(final JSONObject aResults) {
		JSONArray array = null;
		String searchString = null;

		try {
			searchString = aResults.getString("search_query");

			array = aResults.getJSONArray(searchType);

			final ArrayList<String> items = new ArrayList<String>();

			for (int i = 0; i < array.length(); i++) {
				final String name = array.getJSONObject(i).getString("name");
				final String id = array.getJSONObject(i).getString("id");
				nameToId.put(name, id);
				items.add(name);
			}

			this.addAllToPrefixIndex(items, searchString.toLowerCase());

		} catch (final Exception e) {
			e.printStackTrace();
		}

		this.notifyDataSetChanged();
	}

	@Override
	public final void beforeTextChanged(final CharSequence aS, final int aStart, final int aCount, final int aAfter) {

	}

	/**
	 * At most six rows are reported; if building the list throws, the count is zero.
	 */
	@Override
	public final int getCount() {
		int count = 0;
		try {
			count = getFilteredItems().size();
		} catch (final Exception e) {
		}
		if (count > 6) {
			count = 6;
		}

		if (count > 0) {
			if (emptyView != null) {
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			if (emptyView != null) {
				emptyView.setVisibility(View.INVISIBLE);
			}
		}

		return count;
	}

	@Override
	public final Object getItem(final int aPosition) {
		return null;
	}

	@Override
	public final long getItemId(final int aPosition) {
		return 0;
	}

	/**
	 * Inflates a fresh row on every call rather than reusing the convert view, and rebuilds the
	 * filtered list to choose its text.
	 */
	@Override
	public final View getView(final int aPosition, final View aConvertView, final ViewGroup aParent) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.layout_textview, null);

		final ArrayList<String> items = getFilteredItems();
		String suggestion = "Test";
		if (items != null && items.size() > aPosition) {
			suggestion = items.get(aPosition);
		}

		// The row may be the text view itself or hold one with id name; both paths reset
		// auto-sizing, then apply the light typeface and the text.
		if (view instanceof AutoResizeTextView) {
			((AutoResizeTextView) view).resetMaxTextSize();
		} else {
			final View tv = view.findViewById(R.id.name);
			if (tv != null) {

				if (tv instanceof AutoResizeTextView) {
					((AutoResizeTextView) tv).resetMaxTextSize();

				}

			}

		}

		if (view instanceof TextView) {
			TypefaceHelper.applySansLight(context, (TextView) view);
			((TextView) view).setText(suggestion);
		} else {
			final View tv = view.findViewById(R.id.name);
			if (tv != null) {

				if (tv instanceof TextView) {
					TypefaceHelper.applySansLight(context, (TextView) tv);
					((TextView) tv).setText(suggestion);

				}

			}

		}

		return view;
	}

	@Override
	public final void onTextChanged(final CharSequence aS, final int aStart, final int aBefore, final int aCount) {
	}

}
