/*
 * Stand-in for the sound device: NOT a real audio device. A silent Clip: it
 * takes the audio data, keeps its length, and plays nothing; loop() starts it
 * and it runs until stop().
 */
package com.obvilio.stubs.sound;

import java.io.IOException;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Clip;

final class SilentClip extends SilentDataLine implements Clip {

    private int frames;

    @Override
    public void open(AudioInputStream stream) throws IOException {
        byte[] data = stream.readAllBytes();
        open(stream.getFormat(), data, 0, data.length);
    }

    @Override
    public void open(AudioFormat format, byte[] data, int offset, int bufferSize) {
        frames = bufferSize / format.getFrameSize();
        openLine(format, bufferSize);
    }

    @Override
    public void loop(int count) {
        // Ignores count and runs until stop(), while a real Clip stops after its loops.
        start();
    }

    @Override public void open() { throw new IllegalArgumentException("a Clip is opened with its data"); }
    @Override public int getFrameLength() { return frames; }
    @Override public long getMicrosecondLength() { return (long) (frames * 1e6 / format.getFrameRate()); }
    @Override public void setFramePosition(int frames) { }
    @Override public void setMicrosecondPosition(long microseconds) { }
    @Override public void setLoopPoints(int start, int end) { }
    @Override public int available() { return 0; }
}
