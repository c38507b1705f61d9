package mobi.io.vande.ui;

/**
 * Per-group state of FoldingExpandableAdapter.
 */
final class GroupState {

	boolean	expanded;
	int	foldChildPosition;
	boolean	folded;
}
