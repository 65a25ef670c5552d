package javazoom.jlgui.basicplayer;

import java.io.File;
import java.util.Map;
import java.util.Vector;

/**
 * Player that hands on to BasicPlayer. State events reach the listeners through b, progress
 * (bytes read, microseconds played) directly.
 */
public final class e implements BasicPlayerListener {
	private BasicPlayer a = new BasicPlayer();

	private Vector b = new Vector();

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
		try {
			a.play();
		} catch (BasicPlayerException ex) {
			throw new c(ex);
		}
	}

	public final void p() throws c {
		try {
			a.stop();
		} catch (BasicPlayerException ex) {
			throw new c(ex);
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
		new b(event.getCode(), event.getPosition(), event.getValue(), event.getDescription(),
				new Vector(b), this).start();
	}

	public final void setController(BasicController controller) {
	}
}
