package javazoom.jlgui.basicplayer;

import java.io.File;
import java.util.Map;
import java.util.Vector;

/**
 * Player that hands on to BasicPlayer. State events reach the listeners through b, progress
 * (bytes read, microseconds played) directly from the playback thread.
 */
public final class e implements BasicPlayerListener {
	private BasicPlayer a = new BasicPlayer() {
		/**
		 * The playback thread of the song before closes the line and stream it leaves behind and
		 * marks the player stopped when it ends, so it must have ended before a new file opens.
		 */
		public void open(File file) throws BasicPlayerException {
			if (m_thread != null) {
				try {
					m_thread.join();
				} catch (InterruptedException ex) {
				}
			}
			super.open(file);
		}

		/**
		 * State events reach the listeners through b; end of media only once the playback thread
		 * has ended, so a listener may open the next song at once, and not at all after a stop,
		 * whose closing of the stream can end the playback thread the same way.
		 */
		protected void notifyEvent(final int code, final int position, final double value, final Object description) {
			final Thread sender = Thread.currentThread();
			final Vector listeners = new Vector(e.this.b);
			if (code == BasicPlayerEvent.EOM && f) {
				return;
			}
			new Thread() {
				public void run() {
					if (code == BasicPlayerEvent.EOM) {
						try {
							sender.join();
						} catch (InterruptedException ex) {
						}
					}
					new b(code, position, value, description, listeners, e.this).run();
				}
			}.start();
		}
	};

	private Vector b = new Vector();

	/**
	 * Set by a stop until the next play.
	 */
	private volatile boolean f = false;

	public e() {
		a.addBasicPlayerListener(this);
	}

	public final void a(d listener) {
		b.add(listener);
	}

	public final void a(File file) throws c {
		try {
			a.open(file);
		} catch (BasicPlayerException ex) {
			throw new c(ex);
		}
	}

	public final void o() throws c {
		f = false;
		try {
			a.play();
		} catch (BasicPlayerException ex) {
			throw new c(ex);
		}
	}

	public final void p() throws c {
		f = true;
		try {
			a.stop();
		} catch (BasicPlayerException ex) {
			throw new c(ex);
		} catch (NullPointerException ex) {
			// BasicPlayer's stop reads the line twice, and at the very end of a song its playback
			// thread may close the line in between; the song is over then.
		}
	}

	public final void q() throws c {
		try {
			a.pause();
		} catch (BasicPlayerException ex) {
			throw new c(ex);
		}
	}

	public final void r() throws c {
		try {
			a.resume();
		} catch (BasicPlayerException ex) {
			throw new c(ex);
		}
	}

	public final void a(double gain) throws c {
		try {
			a.setGain(gain);
		} catch (BasicPlayerException ex) {
			throw new c(ex);
		}
	}

	public final void opened(Object stream, Map properties) {
	}

	public final void progress(int bytesRead, long microseconds, byte[] pcmData, Map properties) {
		Object[] listeners = b.toArray();
		for (int i = 0; i < listeners.length; i++) {
			((d) listeners[i]).a(bytesRead, microseconds);
		}
	}

	public final void stateUpdated(BasicPlayerEvent event) {
	}

	public final void setController(BasicController controller) {
	}
}
