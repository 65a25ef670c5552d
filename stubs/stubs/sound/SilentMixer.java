/*
 * Acts as the single mixer that SilentMixerProvider hands out. getLine builds a SilentLine, which
 * calls opened when it is opened and closed when it is closed, so getSourceLines lists only open
 * lines. close works on a copy of that list, since each line's close removes it. isOpen stays true
 * while any line is open. Target lines, synchronization and mixer controls are refused.
 */
package stubs.sound;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

/**
 * Stand-in for a sound card's output mixer: it hands out any number of SilentLines, which take
 * signed PCM of any rate, size and channel count and play nothing. No capture, no ports.
 */
final class SilentMixer implements Mixer {
	static final Mixer.Info INFO = new Mixer.Info("Silent output", "Injuk stubs",
			"Stand-in for a sound card: consumes PCM in real time, outputs nothing", "1.0") {
	};

	static final DataLine.Info LINE_INFO = new DataLine.Info(SourceDataLine.class, new AudioFormat[] {
			new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED,
					AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false),
			new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED,
					AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, true) },
			AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

	static final SilentMixer MIXER = new SilentMixer();

	private List lines = new ArrayList();

	private boolean open = false;

	private SilentMixer() {
	}

	public Mixer.Info getMixerInfo() {
		return INFO;
	}

	public Line.Info[] getSourceLineInfo() {
		return new Line.Info[] { LINE_INFO };
	}

	public Line.Info[] getTargetLineInfo() {
		return new Line.Info[0];
	}

	public Line.Info[] getSourceLineInfo(Line.Info info) {
		return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
	}

	public Line.Info[] getTargetLineInfo(Line.Info info) {
		return new Line.Info[0];
	}

	public boolean isLineSupported(Line.Info info) {
		return info.matches(LINE_INFO);
	}

	/**
	 * A fully given format in the request becomes the line's format for open().
	 */
	public Line getLine(Line.Info info) {
		if (!isLineSupported(info)) {
			throw new IllegalArgumentException("Line not supported: " + info);
		}
		AudioFormat format = new AudioFormat(44100f, 16, 2, true, false);
		if (info instanceof DataLine.Info && ((DataLine.Info) info).getFormats().length > 0) {
			AudioFormat wanted = ((DataLine.Info) info).getFormats()[0];
			if (wanted.getFrameSize() > 0 && wanted.getFrameRate() > 0) {
				format = wanted;
			}
		}
		return new SilentLine(this, format);
	}

	public int getMaxLines(Line.Info info) {
		return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
	}

	public synchronized Line[] getSourceLines() {
		return (Line[]) lines.toArray(new Line[lines.size()]);
	}

	public Line[] getTargetLines() {
		return new Line[0];
	}

	synchronized void opened(SilentLine line) {
		lines.add(line);
	}

	synchronized void closed(SilentLine line) {
		lines.remove(line);
	}

	public void synchronize(Line[] lines, boolean maintainSync) {
		throw new IllegalArgumentException("Synchronization not supported");
	}

	public void unsynchronize(Line[] lines) {
		throw new IllegalArgumentException("Synchronization not supported");
	}

	public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
		return false;
	}

	public Line.Info getLineInfo() {
		return new Line.Info(Mixer.class);
	}

	public synchronized void open() {
		open = true;
	}

	/**
	 * Closes the lines it handed out, as a device does.
	 */
	public void close() {
		Line[] open = getSourceLines();
		for (int i = 0; i < open.length; i++) {
			open[i].close();
		}
		synchronized (this) {
			this.open = false;
		}
	}

	public synchronized boolean isOpen() {
		return open || !lines.isEmpty();
	}

	public Control[] getControls() {
		return new Control[0];
	}

	public boolean isControlSupported(Control.Type control) {
		return false;
	}

	public Control getControl(Control.Type control) {
		throw new IllegalArgumentException("Control not supported: " + control);
	}

	/**
	 * The mixer itself sends no events; its lines do.
	 */
	public void addLineListener(LineListener listener) {
	}

	public void removeLineListener(LineListener listener) {
	}
}
