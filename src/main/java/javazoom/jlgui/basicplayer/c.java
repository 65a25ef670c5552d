package javazoom.jlgui.basicplayer;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Exception that keeps its cause in its own field.
 */
public final class c extends Exception {
	private Throwable a = null;

	public c() {
		super();
	}

	public c(String message) {
		super(message);
	}

	public c(Throwable cause) {
		super();
		a = cause;
	}

	public c(String message, Throwable cause) {
		super(message);
		a = cause;
	}

	public final Throwable getCause() {
		return a;
	}

	/**
	 * With no message, the cause's toString is used. Null if there is neither.
	 */
	public final String getMessage() {
		if (super.getMessage() != null) {
			return super.getMessage();
		} else if (a != null) {
			return a.toString();
		} else {
			return null;
		}
	}

	public final void printStackTrace() {
		printStackTrace(System.err);
	}

	public final void printStackTrace(PrintStream ps) {
		// Locking the stream keeps writers that lock it too from interleaving. Flushed, not
		// closed, so ps stays open.
		synchronized (ps) {
			PrintWriter pw = new PrintWriter(ps, false);

			printStackTrace(pw);
			pw.flush();
		}
	}

	/**
	 * Prints only the cause's trace, and nothing without a cause.
	 */
	public final void printStackTrace(PrintWriter pw) {
		if (a != null) {
			a.printStackTrace(pw);
		}
	}
}
