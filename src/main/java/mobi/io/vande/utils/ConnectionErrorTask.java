/*
 * Runnable wrapper that calls the notifier's showConnectionError, so the toast can be posted to a
 * thread or handler.
 */
package mobi.io.vande.utils;

final class ConnectionErrorTask implements Runnable {
	final ConnectionErrorNotifier	notifier;

	ConnectionErrorTask(final ConnectionErrorNotifier theConnectionErrorNotifier) {
		notifier = theConnectionErrorNotifier;
	}

	@Override
	public final void run() {
		notifier.showConnectionError();
	}
}
