/*
 * Timer task that appends a trace marker to DeleteRead's shared log and then trims old posts.
 */
package mobi.io.vande.net;

import java.util.TimerTask;

final class ReadDeleteTask extends TimerTask {
	final DeleteRead deleteRead;

	ReadDeleteTask(DeleteRead deleteRead) {
		this.deleteRead = deleteRead;
	}

	public final void run() {
		DeleteRead.traceLog += "7";
		this.deleteRead.trimOldPosts();
	}
}
