/*
 * Stand-in for the sound device: NOT a real audio device. Offers one silent
 * mixer (registered in META-INF/services) for machines without an audio line,
 * so that MicroEmulator's players can open lines that take the data and play
 * nothing.
 */
package com.obvilio.stubs.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public final class SilentMixerProvider extends MixerProvider {

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { SilentMixer.INFO };
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        // Ignores info, while the API throws IllegalArgumentException for an unknown one.
        return new SilentMixer();
    }
}
