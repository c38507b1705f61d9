/*
 * Runnable that, when run, passes its stored JSON object to the owning adapter's parseSuggestions
 * on whatever thread runs it.
 */
package mobi.io.vande.ui;

import org.json.JSONObject;

final class JsonDispatchTask implements Runnable {

    final SearchSuggestAdapter owner;

    private final JSONObject   json;

    JsonDispatchTask(final SearchSuggestAdapter owner, final JSONObject json) {
        this.owner = owner;
        this.json = json;
    }

    @Override
    public final void run() {
        owner.parseSuggestions(json);
    }
}
