/*
 * In the background, passes the captured comment's id to ServerApi.sendDeleteMonitor and returns
 * null. The comment comes from the constructor, not from the RefreshClick owner.
 */
package mobi.io.vande.data.feed;

import android.os.AsyncTask;

import mobi.io.vande.data.Comment;
import mobi.io.vande.net.ServerApi;

final class RefreshTask extends AsyncTask {
    final RefreshClick owner;
    private final Comment comment;

    RefreshTask(RefreshClick refreshClick, Comment comment) {
        super();
        this.owner = refreshClick;
        this.comment = comment;
    }

    private String fetch() {
        ServerApi.sendDeleteMonitor(comment.id);
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] parameters) {
        return fetch();
    }
}
