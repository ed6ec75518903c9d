/*
 * Stand-in for the sound device: NOT a real audio device. This provider offers
 * one silent mixer, used where the machine has no audio line, so that Java Sound
 * (and MicroEmulator's WAV players on top of it) can open lines that accept the
 * data and play nothing.
 */
package com.obvilio.stubs.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/** Registered in META-INF/services/javax.sound.sampled.spi.MixerProvider. */
public final class SilentMixerProvider extends MixerProvider {

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { SilentMixer.INFO };
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info.equals(SilentMixer.INFO)) {
            return SilentMixer.INSTANCE;
        }
        throw new IllegalArgumentException("Mixer not supported by this provider: " + info);
    }
}
