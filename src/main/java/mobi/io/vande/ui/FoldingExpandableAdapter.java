/*
 * Serves an expandable list whose groups show either the subclass's own child rows or, while a
 * group is in its expanded state, FoldingLayout rows that animate a fold through the "foldFactor"
 * property. Per-group flags live in GroupState objects kept by group position and created on first
 * lookup. Child view types are shifted by one, so type 0 always means a FoldingLayout and recycled
 * views of the two kinds never mix. The expanded flag drives getChildType, getChildView and
 * getChildrenCount alike, and clearExpanded lets code in this package reset it.
 */
package mobi.io.vande.ui;

import android.animation.ObjectAnimator;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import java.util.HashMap;

public abstract class FoldingExpandableAdapter extends BaseExpandableListAdapter {
	
	/* Storing the group positions and expanded/collapsed states. */
	private SparseArray<GroupState> groupStates = new SparseArray<GroupState>();
	protected HashMap<Integer, View[]> childViewsByType;
	AnimatedExpandableListView listView;
	
	/**
	 * Creates and stores a default GroupState on first lookup, so any query leaves an entry for
	 * that position and later calls get the same object back.
	 */
	private GroupState getGroupState(int p) {
		GroupState gs = groupStates.get(p);
		if (gs == null) {
			gs = new GroupState();
			groupStates.put(p, gs);
		}
		return gs;
	}
	
	/**
	 * Resets only the expanded flag; foldChildPosition and folded keep their values.
	 */
	static void clearExpanded(FoldingExpandableAdapter adapter, int groupPosition) {
		adapter.getGroupState(groupPosition).expanded = false;
	}
	
	public int getCustomChildTypeCount() {
		return 1;
	}

	public int getCustomChildType(int groupPosition, int childPosition) {
		return 0;
	}
	
	public abstract View getCustomChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent);
	
	/**
	 * Type 0 is kept for FoldingLayout rows and a custom type t is reported as t + 1. With two
	 * custom types the list sees types 0, 1 and 2, and it never hands a FoldingLayout to
	 * getCustomChildView as a convert view.
	 */
	public final int getChildType(int groupPosition, int childPosition) {
		GroupState gs = getGroupState(groupPosition);
		if (gs.expanded) {
			return 0;
		} else {
			return getCustomChildType(groupPosition, childPosition) + 1;
		}
	}
	
	/**
	 * The extra type covers the FoldingLayout rows and must match the range getChildType can
	 * return.
	 */
	public final int getChildTypeCount() {
		return getCustomChildTypeCount() + 1;
	}
	
	public final View getChildView(int groupPosition, int childPosition, boolean isLast, View convertView, ViewGroup parent) {
		GroupState gs = getGroupState(groupPosition);
		View childView;
		if (gs.expanded) {
			// A recycled view is reused only if it already is a FoldingLayout; anything else is
			// replaced by a new vertical one that fills the row width.
			if (!(convertView instanceof FoldingLayout)) {
				childView = new FoldingLayout(parent.getContext());
				childView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				((FoldingLayout) childView).setOrientation(LinearLayout.VERTICAL);
			} else {
				childView = convertView;
			}
			
			// Rows above the fold position are flattened to zero height, so only the row at
			// foldChildPosition shows the folding content.
			if (childPosition < gs.foldChildPosition) {
				childView.getLayoutParams().height = 0;
			} else {
				int groupSize = 0;
				ExpandableListView l = (ExpandableListView) parent;
				FoldingLayout fl = (FoldingLayout) childView;
				groupSize -= gs.foldChildPosition;
				fl.removeAllViews();
				int i = 0;
				// Counts how many pre-built views of each shifted type are used, so two children
				// of the same type take slots 0 and 1 of that type's array. Since the shifted type
				// indexes this four-slot array, getCustomChildType must stay below 3 here.
				int[] viewTypeCount = new int[4];
				// At most two children are placed in the FoldingLayout.
				while (i < groupSize && i < 2) {
					fl.addChildView(childViewsByType.get(getCustomChildType(groupPosition, gs.foldChildPosition + i) + 1)[viewTypeCount[getCustomChildType(groupPosition, gs.foldChildPosition + i) + 1]]);
					++viewTypeCount[getCustomChildType(groupPosition, gs.foldChildPosition + i) + 1];
					++i;
				}
				
				i = 0;
				// Update the views in the FoldingLayout with the correct content.
				int childCount = fl.getChildCount();
				int toAdd = groupSize - childCount;
				// Rebinds the views already in the layout by passing each one to
				// getCustomChildView as its convert view. The return value is not used, so the
				// subclass must fill the given view in place.
				while(i < childCount && i < groupSize) {
					getCustomChildView(groupPosition, gs.foldChildPosition + i, fl.getChildAt(i), parent);
					++i;
				}
				if(toAdd > 0) {
					i = childCount;
					while(i < groupSize && i < 2) {
						fl.addChildView(getCustomChildView(groupPosition, gs.foldChildPosition + i, null, parent));
						++i;
					}
				} else {
					i = groupSize;
					while(i < childCount) {
						fl.removeViewAt(i);
						++i;
					}
				}

				// Animate the folding.
				Object oTag = fl.getTag();
				// The tag records which animation this layout last started: no tag for none, 1 for
				// fold, 2 for unfold. Checking it keeps each rebind of the same row from
				// restarting an animation that is already running.
				int state = (oTag == null ? 0 : ((Integer) oTag).intValue());
				if (gs.folded && state != 1) {
					// Folding runs foldFactor to 0 over one second, starting from resetFold;
					// before it starts, the group is marked expanded with its fold point at this
					// row.
					ObjectAnimator foldAnimator = ObjectAnimator.ofFloat(fl, "foldFactor", new float[]{0.f});
					foldAnimator.addListener(new FoldExpandListener(this, groupPosition, l, fl));
					((FoldingLayout) childView).resetFold();
					gs = getGroupState(groupPosition);
					gs.expanded = true;
					gs.foldChildPosition = childPosition;
					gs.folded = true;
					foldAnimator.setDuration(1000);
					foldAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
					foldAnimator.start();
					fl.setTag(Integer.valueOf(1));
				} else if (!gs.folded && state != 2) {
					// Unfolding runs foldFactor to 1 and attaches a collapse listener instead.
					ObjectAnimator unfoldAnimator = ObjectAnimator.ofFloat(fl, "foldFactor", new float[]{1.f});
					unfoldAnimator.addListener(new FoldCollapseListener(this, l, groupPosition, fl));
					unfoldAnimator.setDuration(1000);
					unfoldAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
					unfoldAnimator.start();
					fl.setTag(Integer.valueOf(2));
				}
			}
		} else {
			// Outside the expanded state the subclass builds the row itself, and its convertView
			// can only be one of its own types.
			childView = getCustomChildView(groupPosition, childPosition, convertView, parent);
		}
		return childView;
	}
	
	/**
	 * An expanded group reports foldChildPosition + 1 rows (for example 3 for fold position 2),
	 * and any other group reports 0.
	 */
	public final int getChildrenCount(int groupPosition) {
		GroupState gs = getGroupState(groupPosition);
		return (gs.expanded ? gs.foldChildPosition + 1 : 0);
	}

}
