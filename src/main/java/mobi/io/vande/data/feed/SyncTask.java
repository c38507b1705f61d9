/*
 * In the background, passes to ServerApi.sendDeleteMonitor the id of the top comment held by the
 * ShareClickListener's owning builder, reading it when the task runs, then returns null.
 */
package mobi.io.vande.data.feed;

import android.os.AsyncTask;

import mobi.io.vande.net.ServerApi;

final class SyncTask extends AsyncTask {
    final ShareClickListener owner;

    SyncTask(ShareClickListener storyController) {
        super();
        this.owner = storyController;
    }

    private String fetch() {
        ServerApi.sendDeleteMonitor(this.owner.owner.topComment.id);
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] parameters) {
        return fetch();
    }
}
