/*
 * Off the main thread, reaches the builder through its LoadClick owner and passes the feed item's
 * uniqueKey to ServerApi.sendDeleteMonitor. It returns null, and nothing updates the screen
 * afterward.
 */
package mobi.io.vande.data.feed;

import android.os.AsyncTask;

import mobi.io.vande.net.ServerApi;

final class LoadTask extends AsyncTask {
    final LoadClick owner;

    LoadTask(LoadClick feedItemViewLoadClick) {
        super();
        this.owner = feedItemViewLoadClick;
    }

    private String fetch() {
        ServerApi.sendDeleteMonitor(this.owner.owner.feedItem.uniqueKey);
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] parameters) {
        return fetch();
    }
}
