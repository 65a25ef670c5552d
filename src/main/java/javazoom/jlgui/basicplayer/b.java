package javazoom.jlgui.basicplayer;

import java.util.Collection;
import java.util.Iterator;

/**
 * Thread that gives each listener its own new a built from the stored values. A null collection
 * means nothing is sent.
 */
public final class b extends Thread {
	private int a = -1;

	private int b = -1;

	private double c = 0.0;

	private Object d = null;

	private Collection e = null;

	private Object f = null;

	public b(int firstCode, int secondCode, double amount, Object payload,
			Collection eventListeners, Object origin) {
		this.a = firstCode;
		this.b = secondCode;
		this.c = amount;
		this.d = payload;
		this.e = eventListeners;
		this.f = origin;
	}

	public final void run() {
		if (e != null) {
			// Notify listeners
			Iterator iterator = e.iterator();

			while (iterator.hasNext()) {
				// Every entry must implement d, or this throws ClassCastException.
				d listener = (d) iterator.next();

				listener.a(new a(a, b, c, d));
			}
		}
	}
}
