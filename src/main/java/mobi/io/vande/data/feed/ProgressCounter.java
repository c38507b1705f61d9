/*
 * Abstract counter whose done count advances only while it differs from goal; both start at zero.
 */
package mobi.io.vande.data.feed;

/**
 * Progress counter.
 */
public abstract class ProgressCounter {
	private int goal;
	private int done;
	
	/**
	 * Constructor.
	 */
	public ProgressCounter() {
		this.goal = 0;
		this.done = 0;
	}
	
	/**
	 * Advance progress counter.
	 */
	public final synchronized void advance() {
		if(this.goal != this.done) {
			done++;
		}
	}
}
