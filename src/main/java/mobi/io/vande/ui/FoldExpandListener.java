/*
 * Attached to a group's unfold animation, it ends that group's animated state when the animation
 * ends.
 */
package mobi.io.vande.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.ExpandableListView;

/**
 * When the unfold animation ends, the group leaves its animated state and the list is redrawn.
 */
final class FoldExpandListener extends AnimatorListenerAdapter {

	final FoldingExpandableAdapter	owner;
	private final int	groupPosition;
	private final ExpandableListView	listView;
	private final FoldingLayout	foldingLayout;

	FoldExpandListener(final FoldingExpandableAdapter owner, final int groupPosition, final ExpandableListView listView,
			final FoldingLayout foldingLayout) {
		this.owner = owner;
		this.groupPosition = groupPosition;
		this.listView = listView;
		this.foldingLayout = foldingLayout;
	}

	@Override
	public final void onAnimationEnd(final Animator animation) {
		// Unlike FoldCollapseListener, it leaves the list's expand state alone and only clears the
		// adapter's per-group animated flag.
		FoldingExpandableAdapter.clearExpanded(owner, groupPosition);
		owner.notifyDataSetChanged();
	}
}
