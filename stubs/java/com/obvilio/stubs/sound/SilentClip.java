/*
 * Stand-in for the sound device: NOT a real audio device. A silent Clip, used
 * where the machine has no audio line: it takes the audio data, plays nothing,
 * and moves its frame position in real time, looping as asked, then stops with a
 * STOP event when the clip's duration has passed (as a real clip does at its end).
 */
package com.obvilio.stubs.sound;

import java.io.IOException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;

final class SilentClip extends SilentDataLine implements Clip {

    private int frames;
    private int loopStart;
    /** Last frame of the loop, inclusive. */
    private int loopEnd;
    /** Loops still to play; LOOP_CONTINUOUSLY for ever. */
    private int loopsLeft;
    private ScheduledFuture<?> endTask;
    /** Changes whenever a planned end of the clip no longer holds. */
    private int generation;

    SilentClip(SilentMixer mixer, DataLine.Info info, AudioFormat format) {
        super(mixer, info, format);
    }

    @Override
    public void open() {
        throw new IllegalArgumentException("illegal call to open() in interface Clip");
    }

    @Override
    public void open(AudioFormat format, byte[] data, int offset, int bufferSize) {
        int frameSize = checkFormat(format);
        if (bufferSize % frameSize != 0) {
            throw new IllegalArgumentException("Buffer size does not represent an integral number of frames");
        }
        if (offset < 0 || bufferSize < 0 || offset + bufferSize > data.length) {
            throw new ArrayIndexOutOfBoundsException("offset/bufferSize outside the data");
        }
        synchronized (this) {
            if (open) {
                throw new IllegalStateException("Clip is already open");
            }
            frames = bufferSize / frameSize;
            loopStart = 0;
            loopEnd = Math.max(0, frames - 1);
            loopsLeft = 0;
            openLine(format, bufferSize);
        }
    }

    @Override
    public void open(AudioInputStream stream) throws IOException {
        AudioFormat f = stream.getFormat();
        int frameSize = checkFormat(f);
        byte[] data = stream.readAllBytes();
        open(f, data, 0, data.length - data.length % frameSize);
    }

    @Override
    void settle() {
        long e = elapsedFrames();
        if (!running) {
            return;
        }
        long end = loopEnd + 1L;
        long len = end - loopStart;
        long p = position;
        if (loopsLeft != 0 && p < end) {
            if (e < end - p) {
                position = p + e;
                return;
            }
            e -= end - p;
            if (loopsLeft == LOOP_CONTINUOUSLY) {
                position = loopStart + e % len;
                return;
            }
            loopsLeft--;
            long m = Math.min(loopsLeft, e / len);
            loopsLeft -= (int) m;
            e -= m * len;
            p = loopStart;
            if (loopsLeft > 0) {
                position = p + e;
                return;
            }
        }
        position = Math.min(frames, p + e);
        if (position >= frames) {
            loopsLeft = 0;
            halt();
        }
    }

    /** Frames until the clip ends by itself, or -1 when it loops for ever. */
    private long framesToEnd() {
        long end = loopEnd + 1L;
        if (loopsLeft != 0 && position < end) {
            if (loopsLeft == LOOP_CONTINUOUSLY) {
                return -1;
            }
            return (end - position) + (loopsLeft - 1L) * (end - loopStart) + (frames - loopStart);
        }
        return Math.max(0, frames - position);
    }

    @Override
    void onStart() {
        onStop();
        long n = framesToEnd();
        if (n >= 0) {
            int gen = generation;
            endTask = TIMER.schedule(() -> reachEnd(gen), framesToNanos(n), TimeUnit.NANOSECONDS);
        }
    }

    private synchronized void reachEnd(int gen) {
        if (gen != generation || !running) {
            return;
        }
        settle();
        if (running) {
            position = frames;
            loopsLeft = 0;
            halt();
        }
    }

    @Override
    void onStop() {
        generation++;
        if (endTask != null) {
            endTask.cancel(false);
            endTask = null;
        }
    }

    /** Re-plans the end of the clip after a change of position, loop points or loops. */
    private void replan() {
        restartClock();
        if (running) {
            onStart();
        }
    }

    @Override
    public synchronized void loop(int count) {
        if (!open) {
            return;
        }
        settle();
        loopsLeft = count < 0 ? LOOP_CONTINUOUSLY : count;
        if (running) {
            replan();
        } else {
            start();
        }
    }

    @Override
    public synchronized void setLoopPoints(int start, int end) {
        if (start < 0 || start >= frames) {
            throw new IllegalArgumentException("illegal value for start: " + start);
        }
        if (end == -1) {
            end = frames - 1;
        }
        if (end < start || end >= frames) {
            throw new IllegalArgumentException("illegal value for end: " + end);
        }
        settle();
        loopStart = start;
        loopEnd = end;
        replan();
    }

    @Override
    public synchronized void setFramePosition(int frame) {
        settle();
        position = Math.max(0, Math.min(frames, frame));
        replan();
    }

    @Override
    public void setMicrosecondPosition(long microseconds) {
        setFramePosition((int) (microseconds * rate(getFormat()) / 1e6));
    }

    @Override
    public synchronized int getFrameLength() {
        return frames;
    }

    @Override
    public synchronized long getMicrosecondLength() {
        return (long) (frames * 1e6 / rate(format));
    }

    @Override
    public synchronized void drain() {
        while (open && running && loopsLeft != LOOP_CONTINUOUSLY) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    @Override
    public void flush() {
        // a clip keeps all its data; nothing is queued to drop
    }

    @Override
    public int available() {
        return 0;
    }
}
