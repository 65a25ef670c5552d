package stubs.sound;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.SourceDataLine;

/**
 * Stand-in for a sound card's output line: it takes PCM into its buffer and, while started,
 * consumes it at the format's real-time rate, so write blocks on a full buffer, drain waits and
 * the position advances as on a real line. Nothing is heard; the gain control only keeps its
 * value.
 */
final class SilentLine implements SourceDataLine {
	private SilentMixer mixer;

	private AudioFormat format;

	private FloatControl gain = new FloatControl(FloatControl.Type.MASTER_GAIN, -80f, 6.0206f, 0.01f,
			AudioSystem.NOT_SPECIFIED, 0f, "dB") {
	};

	private List listeners = new ArrayList();

	private int bufferSize = AudioSystem.NOT_SPECIFIED;

	private boolean open = false;

	private boolean started = false;

	/** Frames written and frames consumed since open. */
	private long written = 0;

	private double played = 0;

	private long lastNanos = 0;

	/** Counts stop, flush and close: each ends a write or drain that waits. */
	private int breaks = 0;

	SilentLine(SilentMixer mixer, AudioFormat format) {
		this.mixer = mixer;
		this.format = format;
	}

	public void open() {
		open(format, AudioSystem.NOT_SPECIFIED);
	}

	public void open(AudioFormat format) {
		open(format, AudioSystem.NOT_SPECIFIED);
	}

	/**
	 * A buffer size not given becomes half a second.
	 */
	public void open(AudioFormat format, int bufferSize) {
		synchronized (this) {
			if (open) {
				return;
			}
			if (!SilentMixer.LINE_INFO.isFormatSupported(format) || format.getFrameSize() <= 0
					|| format.getFrameRate() <= 0) {
				throw new IllegalArgumentException("Format not supported: " + format);
			}
			int frames = bufferSize > 0 ? bufferSize / format.getFrameSize() : (int) (format.getFrameRate() / 2);
			this.format = format;
			this.bufferSize = Math.max(1, frames) * format.getFrameSize();
			written = 0;
			played = 0;
			open = true;
		}
		mixer.opened(this);
		send(LineEvent.Type.OPEN);
	}

	public void close() {
		synchronized (this) {
			if (!open) {
				return;
			}
			open = false;
			started = false;
			breaks++;
			notifyAll();
		}
		mixer.closed(this);
		send(LineEvent.Type.CLOSE);
	}

	public void start() {
		synchronized (this) {
			if (!open || started) {
				return;
			}
			started = true;
			lastNanos = System.nanoTime();
		}
		send(LineEvent.Type.START);
	}

	public void stop() {
		boolean was;
		synchronized (this) {
			advance();
			was = started;
			started = false;
			breaks++;
			notifyAll();
		}
		if (was) {
			send(LineEvent.Type.STOP);
		}
	}

	/**
	 * A started line blocks while the buffer is full, until all is taken or the line is stopped,
	 * flushed or closed; a line that is not started takes what fits and returns at once, as the
	 * JDK's lines do. Returns the bytes taken.
	 */
	public synchronized int write(byte[] b, int off, int len) {
		if (len % format.getFrameSize() != 0) {
			throw new IllegalArgumentException("Not a whole number of frames: " + len);
		}
		if (off < 0 || len < 0 || off + len > b.length) {
			throw new ArrayIndexOutOfBoundsException(off + len);
		}
		int done = 0;
		int mark = breaks;
		while (done < len && open && breaks == mark) {
			int n = Math.min(len - done, available());
			if (n > 0) {
				written += n / format.getFrameSize();
				done += n;
			} else if (!started || !pause()) {
				break;
			}
		}
		return done;
	}

	/**
	 * Waits until what was written is consumed. A stopped line returns at once, as does one
	 * that is stopped, flushed or closed meanwhile.
	 */
	public synchronized void drain() {
		int mark = breaks;
		while (open && started && breaks == mark && queued() > 0) {
			if (!pause()) {
				break;
			}
		}
	}

	/**
	 * Drops what is not consumed yet; the position stays.
	 */
	public synchronized void flush() {
		advance();
		written = (long) played;
		played = written;
		breaks++;
		notifyAll();
	}

	public synchronized int available() {
		return open ? bufferSize - (int) queued() * format.getFrameSize() : 0;
	}

	public synchronized boolean isOpen() {
		return open;
	}

	public synchronized boolean isRunning() {
		return started;
	}

	public synchronized boolean isActive() {
		return started && queued() > 0;
	}

	public synchronized AudioFormat getFormat() {
		return format;
	}

	public synchronized int getBufferSize() {
		return bufferSize;
	}

	public int getFramePosition() {
		return (int) getLongFramePosition();
	}

	public synchronized long getLongFramePosition() {
		advance();
		return (long) played;
	}

	public synchronized long getMicrosecondPosition() {
		advance();
		return (long) (played * 1000000 / format.getFrameRate());
	}

	public float getLevel() {
		return AudioSystem.NOT_SPECIFIED;
	}

	public Line.Info getLineInfo() {
		return SilentMixer.LINE_INFO;
	}

	public Control[] getControls() {
		return new Control[] { gain };
	}

	public boolean isControlSupported(Control.Type control) {
		return control == FloatControl.Type.MASTER_GAIN;
	}

	public Control getControl(Control.Type control) {
		if (!isControlSupported(control)) {
			throw new IllegalArgumentException("Control not supported: " + control);
		}
		return gain;
	}

	public synchronized void addLineListener(LineListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeLineListener(LineListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Moves the position on by the time passed while started, up to what was written.
	 */
	private void advance() {
		long now = System.nanoTime();
		if (started) {
			played = Math.min(written, played + (now - lastNanos) * (double) format.getFrameRate() / 1e9);
		}
		lastNanos = now;
	}

	private long queued() {
		advance();
		return written - (long) played;
	}

	/**
	 * Waits a few milliseconds or until stopped, flushed or closed; false when interrupted.
	 */
	private boolean pause() {
		try {
			wait(5);
			return true;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	private void send(LineEvent.Type type) {
		Object[] all;
		synchronized (this) {
			all = listeners.toArray();
		}
		LineEvent event = new LineEvent(this, type, getLongFramePosition());
		for (int i = 0; i < all.length; i++) {
			((LineListener) all[i]).update(event);
		}
	}
}
