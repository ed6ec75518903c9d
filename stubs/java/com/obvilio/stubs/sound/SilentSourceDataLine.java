/*
 * Stand-in for the sound device: NOT a real audio device. A silent
 * SourceDataLine: write() takes the bytes as fast as a device would play them, and plays nothing.
 */
package com.obvilio.stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.SourceDataLine;

final class SilentSourceDataLine extends SilentDataLine implements SourceDataLine {

    @Override
    public void open(AudioFormat format, int bufferSize) {
        openLine(format, bufferSize);
    }

    @Override
    public int write(byte[] b, int off, int len) {
        try {
            Thread.sleep(len * 1000L / (long) (format.getFrameSize() * format.getFrameRate()));
        } catch (InterruptedException e) {
        }
        return len;
    }

    @Override public void open(AudioFormat format) { open(format, 0); }
    @Override public void open() { open(new AudioFormat(44100f, 16, 2, true, false)); }
    /**
     * Always the whole buffer, unlike a real line that is holding data.
     */
    @Override public int available() { return bufferSize; }
}
