package stubs.sound;

import java.util.Iterator;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a sound card's driver: offers the SilentMixer to javax.sound.sampled on machines
 * without a sound output device. AudioSystem asks the providers on the class path before the
 * JDK's own, so this one offers nothing where another provider has a SourceDataLine: a real
 * device comes first.
 */
public class SilentMixerProvider extends MixerProvider {
	private static Boolean otherDevice = null;

	public Mixer.Info[] getMixerInfo() {
		return hasOtherDevice() ? new Mixer.Info[0] : new Mixer.Info[] { SilentMixer.INFO };
	}

	/**
	 * A null info asks for this provider's default mixer, which is the SilentMixer too.
	 */
	public Mixer getMixer(Mixer.Info info) {
		if ((info == null || info == SilentMixer.INFO) && !hasOtherDevice()) {
			return SilentMixer.MIXER;
		}
		throw new IllegalArgumentException("Mixer not offered: " + info);
	}

	/**
	 * Looked up once, on first use (not while the providers are being loaded).
	 */
	private static synchronized boolean hasOtherDevice() {
		if (otherDevice == null) {
			otherDevice = Boolean.FALSE;
			Line.Info output = new Line.Info(SourceDataLine.class);
			Iterator providers = ServiceLoader.load(MixerProvider.class).iterator();
			while (providers.hasNext() && !otherDevice.booleanValue()) {
				try {
					MixerProvider provider = (MixerProvider) providers.next();
					if (provider instanceof SilentMixerProvider) {
						continue;
					}
					Mixer.Info[] infos = provider.getMixerInfo();
					for (int i = 0; i < infos.length; i++) {
						if (provider.getMixer(infos[i]).isLineSupported(output)) {
							otherDevice = Boolean.TRUE;
						}
					}
				} catch (ServiceConfigurationError e) {
					// a provider that cannot be loaded offers no device
				}
			}
		}
		return otherDevice.booleanValue();
	}
}
