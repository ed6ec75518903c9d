/*
 * Stand-in for the sound device: NOT a real audio device. A silent
 * SourceDataLine, used where the machine has no audio line: write() takes the
 * bytes into a pretend buffer that empties in real time while the line runs, so
 * writers are paced as by a real device, and nothing is played.
 */
package com.obvilio.stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

final class SilentSourceDataLine extends SilentDataLine implements SourceDataLine {

    private final int requestedBufferBytes;
    /** Frames written since open; position is the frames played of them. */
    private long written;
    private int flushes;

    SilentSourceDataLine(SilentMixer mixer, DataLine.Info info, AudioFormat format, int bufferBytes) {
        super(mixer, info, format);
        this.requestedBufferBytes = bufferBytes;
    }

    @Override
    public void open() {
        open(getFormat(), requestedBufferBytes);
    }

    @Override
    public void open(AudioFormat format) {
        open(format, requestedBufferBytes);
    }

    @Override
    public synchronized void open(AudioFormat format, int bufferSize) {
        int frameSize = checkFormat(format);
        if (open) {
            if (!format.matches(this.format)) {
                throw new IllegalStateException("Line is already open with format " + this.format);
            }
            return;
        }
        if (bufferSize <= 0) {
            bufferSize = (int) (rate(format) / 2) * frameSize; // half a second
        }
        written = 0;
        openLine(format, Math.max(frameSize, bufferSize - bufferSize % frameSize));
    }

    @Override
    void settle() {
        position = Math.min(written, position + elapsedFrames());
    }

    private long bufferFrames() {
        return bufferBytes / format.getFrameSize();
    }

    @Override
    public int write(byte[] b, int off, int len) {
        int frameSize = getFormat().getFrameSize();
        if (len < 0 || len % frameSize != 0) {
            throw new IllegalArgumentException("Illegal length " + len + " for frame size " + frameSize);
        }
        if (off < 0 || off + len > b.length) {
            throw new ArrayIndexOutOfBoundsException("off " + off + ", len " + len + ", array " + b.length);
        }
        synchronized (this) {
            int done = 0;
            int flushGen = flushes;
            while (open && flushes == flushGen) {
                settle();
                long free = bufferFrames() - (written - position);
                long n = Math.min(free, (len - done) / frameSize);
                written += n;
                done += (int) (n * frameSize);
                if (done == len || !running) {
                    break; // a stopped line takes what fits and returns, as a real one does
                }
                long wanted = Math.min((len - done) / frameSize, bufferFrames());
                waitNanos(framesToNanos(wanted));
            }
            return done;
        }
    }

    private void waitNanos(long nanos) {
        try {
            wait(Math.max(1, nanos / 1_000_000));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public synchronized void drain() {
        while (open && running && !Thread.currentThread().isInterrupted()) {
            settle();
            if (written <= position) {
                return;
            }
            waitNanos(framesToNanos(written - position));
        }
    }

    @Override
    public synchronized void flush() {
        settle();
        written = position;
        flushes++;
        notifyAll();
    }

    @Override
    public synchronized int available() {
        if (!open) {
            return 0;
        }
        settle();
        return (int) (bufferFrames() - (written - position)) * format.getFrameSize();
    }

    @Override
    public synchronized boolean isActive() {
        settle();
        return running && written > position;
    }
}
