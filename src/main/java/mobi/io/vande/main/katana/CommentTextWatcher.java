/*
 * Keeps the compose screen's submit button in step with the description field.
 */
package mobi.io.vande.main.katana;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import mobi.io.vande.utils.TouchAreaHelper;

/**
 * Submit is enabled only while the description has text, and then gets back the look it had in
 * the layout.
 */
final class CommentTextWatcher implements TextWatcher {
    final EditCardActivity activity;
    private final Button submit;
    private final Drawable enabledBackground;
    private final ColorStateList enabledTextColors;

    CommentTextWatcher(EditCardActivity activity, Button submit) {
        this.activity = activity;
        this.submit = submit;
        // Captured at construction, before any disabled styling, so these are the layout's values.
        // The watcher should therefore be created before the button is first styled as disabled.
        enabledBackground = submit.getBackground();
        enabledTextColors = submit.getTextColors();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the activity's field rather than s, and checks length only, so a space alone
        // enables the button.
        if (activity.descriptionField.getText().length() > 0) {
            submit.setEnabled(true);
            submit.setBackground(enabledBackground);
            submit.setTextColor(enabledTextColors);
        } else {
            TouchAreaHelper.styleDisabledButton(activity, submit);
        }
    }

    /**
     * Required by TextWatcher; no work is needed before or during a change.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
