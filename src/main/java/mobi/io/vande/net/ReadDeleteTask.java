package mobi.io.vande.net;

import java.util.TimerTask;

final class ReadDeleteTask extends TimerTask {
	final DeleteRead deleteRead;

	ReadDeleteTask(DeleteRead paramDeleteRead) {
		this.deleteRead = paramDeleteRead;
	}

	public final void run() {
		DeleteRead.traceLog += "7";
		this.deleteRead.trimOldPosts();
	}
}
