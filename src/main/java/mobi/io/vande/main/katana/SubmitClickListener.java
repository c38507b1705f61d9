package mobi.io.vande.main.katana;

import android.view.View;

import java.util.ArrayList;

import org.json.JSONObject;

import mobi.io.vande.net.DeviceUtils;
import mobi.io.vande.net.ServerApi;
import mobi.io.vande.net.SocketEvent;
import mobi.io.vande.net.SocketManager;
import mobi.io.vande.ui.SearchSuggestAdapter;
import mobi.io.vande.utils.RequestParamsBuilder;

/**
 * Submit: off the main thread, uploads the photo (if any), sends the post or the comment with the
 * photo's address and aspect ratio, then finishes the screen on the UI thread.
 */
final class SubmitClickListener implements View.OnClickListener, Runnable {
    final EditCardActivity activity;
    private final SearchSuggestAdapter adapter;
    private String post;
    private String name;

    SubmitClickListener(EditCardActivity activity, SearchSuggestAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        post = activity.descriptionField.getText().toString();
        name = activity.nameField.getText().toString();
        new Thread(this).start();
    }

    @Override
    public void run() {
        // The profile id of a name the suggestions know; null (left out) for any other name.
        String profileId = adapter.getIdForName(name);
        // [aspect ratio, image address], both "" without a photo
        ArrayList<String> upload = ServerApi.uploadImage(activity.image, DeviceUtils.getDeviceId(activity));
        JSONObject params;
        if (activity.isComment) {
            params = RequestParamsBuilder.buildCommentWithImage(activity, post, name, profileId, upload.get(1), upload.get(0), activity.postId);
        } else {
            params = RequestParamsBuilder.buildPostWithImage(activity, post, name, profileId, upload.get(1), upload.get(0));
        }
        SocketManager.getInstance().emit(SocketEvent.CREATE_POST, params);
        activity.runOnUiThread(new FinishClickListener(activity));
    }
}
