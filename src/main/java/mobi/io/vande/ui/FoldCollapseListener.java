/*
 * Attached to a group's fold animation, it finishes the collapse after the animation ends.
 */
package mobi.io.vande.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.ExpandableListView;

/**
 * When the fold animation ends, the group leaves its animated state, is collapsed and the list is
 * redrawn.
 */
final class FoldCollapseListener extends AnimatorListenerAdapter {

	final FoldingExpandableAdapter	owner;
	private final ExpandableListView	listView;
	private final int	groupPosition;
	private final FoldingLayout	foldingLayout;

	FoldCollapseListener(final FoldingExpandableAdapter owner, final ExpandableListView listView, final int groupPosition,
			final FoldingLayout foldingLayout) {
		this.owner = owner;
		this.listView = listView;
		this.groupPosition = groupPosition;
		this.foldingLayout = foldingLayout;
	}

	@Override
	public final void onAnimationEnd(final Animator animation) {
		// The animated state is cleared first, so the redraw below shows the group as a plain
		// collapsed group.
		FoldingExpandableAdapter.clearExpanded(owner, groupPosition);
		// Collapsing only after the animation keeps the children on screen while they fold.
		listView.collapseGroup(groupPosition);
		owner.notifyDataSetChanged();
	}
}
