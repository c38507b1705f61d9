/*
 * Ties a suggestion list to EditCardActivity: the adapter supplies the text for each position, and
 * the two views passed in swap visibility.
 */
package mobi.io.vande.main.katana;

import android.view.View;
import android.widget.AdapterView;

import mobi.io.vande.ui.SearchSuggestAdapter;

/**
 * A picked suggestion fills the name field; the name panel then gives way to the edit panel.
 */
final class OptionSelectListener implements AdapterView.OnItemClickListener {
    final EditCardActivity activity;
    private final SearchSuggestAdapter adapter;
    private final View namePanel;
    private final View editPanel;

    OptionSelectListener(EditCardActivity activity, SearchSuggestAdapter adapter, View namePanel, View editPanel) {
        this.activity = activity;
        this.adapter = adapter;
        this.namePanel = namePanel;
        this.editPanel = editPanel;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position indexes the adapter directly; the row id is not used.
        activity.nameField.setText(adapter.getSuggestion(position));
        // GONE rather than INVISIBLE, so the edit panel can take over the freed space.
        namePanel.setVisibility(View.GONE);
        editPanel.setVisibility(View.VISIBLE);
    }
}
