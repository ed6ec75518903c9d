/*
 * Stand-in for the sound device: NOT a real audio device. Common part of the
 * silent lines, used where the machine has no audio line: open/start/stop/close
 * state, a clock that advances the frame position in real time while running,
 * volume controls that change nothing, and LineListener events.
 */
package com.obvilio.stubs.sound;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

abstract class SilentDataLine implements DataLine {

    /** A daemon thread that ends clips on time. */
    static final ScheduledThreadPoolExecutor TIMER = daemon("silent-audio-timer");
    /** A daemon thread that delivers every line event, in order (a listener may block it). */
    private static final ScheduledThreadPoolExecutor EVENTS = daemon("silent-audio-events");

    private static ScheduledThreadPoolExecutor daemon(String name) {
        ScheduledThreadPoolExecutor e = new ScheduledThreadPoolExecutor(1, r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
        e.setRemoveOnCancelPolicy(true);
        return e;
    }

    static void post(LineEvent event, List<LineListener> listeners) {
        LineListener[] copy;
        synchronized (listeners) {
            copy = listeners.toArray(new LineListener[0]);
        }
        if (copy.length == 0) {
            return;
        }
        EVENTS.execute(() -> {
            for (LineListener l : copy) {
                try {
                    l.update(event);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    final SilentMixer mixer;
    private final DataLine.Info info;
    private final List<LineListener> listeners = new ArrayList<>();
    private final Control[] controls = {
        new FloatControl(FloatControl.Type.MASTER_GAIN, -80f, 6.0206f, 0.01f, -1, 0f, "dB") { },
        new BooleanControl(BooleanControl.Type.MUTE, false, "True", "False") { },
    };

    AudioFormat format;
    int bufferBytes;
    boolean open;
    boolean running;
    /** Frames played so far, as of startNanos. */
    long position;
    private long startNanos;

    SilentDataLine(SilentMixer mixer, DataLine.Info info, AudioFormat format) {
        this.mixer = mixer;
        this.info = info;
        this.format = format != null ? format
                : new AudioFormat(44100f, 16, 2, true, false);
    }

    /** Brings position (and whatever else moves with time) up to now. Called with the lock held. */
    abstract void settle();

    /** Called with the lock held, after running became true. */
    void onStart() { }

    /** Called with the lock held, after running became false. */
    void onStop() { }

    static int checkFormat(AudioFormat f) {
        if (f == null || !SilentMixer.isSupported(f) || f.getFrameSize() <= 0 || rate(f) <= 0) {
            throw new IllegalArgumentException("Unsupported audio format: " + f);
        }
        return f.getFrameSize();
    }

    static float rate(AudioFormat f) {
        return f.getFrameRate() > 0 ? f.getFrameRate() : f.getSampleRate();
    }

    final long framesToNanos(long frames) {
        return (long) Math.ceil(frames * 1e9 / rate(format));
    }

    /** Frames played since the last call (0 when stopped); keeps the clock's fraction. */
    final long elapsedFrames() {
        if (!running) {
            return 0;
        }
        long frames = (long) ((System.nanoTime() - startNanos) * (double) rate(format) / 1e9);
        startNanos += (long) (frames * 1e9 / rate(format));
        return frames;
    }

    final void restartClock() {
        startNanos = System.nanoTime();
    }

    /** Marks the line open; called with the lock held. */
    final void openLine(AudioFormat f, int bytes) {
        format = f;
        bufferBytes = bytes;
        position = 0;
        open = true;
        mixer.lineOpened(this);
        post(LineEvent.Type.OPEN);
    }

    /** Stops the line (STOP event); called with the lock held. */
    final void halt() {
        running = false;
        onStop();
        notifyAll();
        post(LineEvent.Type.STOP);
    }

    final void post(LineEvent.Type type) {
        post(new LineEvent(this, type, position), listeners);
    }

    @Override
    public synchronized void start() {
        if (!open || running) {
            return;
        }
        running = true;
        restartClock();
        post(LineEvent.Type.START);
        onStart();
    }

    @Override
    public synchronized void stop() {
        settle();
        if (running) {
            halt();
        }
    }

    @Override
    public synchronized void close() {
        if (!open) {
            return;
        }
        stop();
        open = false;
        notifyAll();
        mixer.lineClosed(this);
        post(LineEvent.Type.CLOSE);
    }

    @Override
    public synchronized boolean isOpen() {
        return open;
    }

    @Override
    public synchronized boolean isRunning() {
        settle();
        return running;
    }

    @Override
    public boolean isActive() {
        return isRunning();
    }

    @Override
    public synchronized AudioFormat getFormat() {
        return format;
    }

    @Override
    public synchronized int getBufferSize() {
        return bufferBytes;
    }

    @Override
    public synchronized long getLongFramePosition() {
        settle();
        return position;
    }

    @Override
    public int getFramePosition() {
        return (int) getLongFramePosition();
    }

    @Override
    public synchronized long getMicrosecondPosition() {
        return (long) (getLongFramePosition() * 1e6 / rate(format));
    }

    @Override
    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public Line.Info getLineInfo() {
        return info;
    }

    @Override
    public Control[] getControls() {
        return controls.clone();
    }

    @Override
    public boolean isControlSupported(Control.Type type) {
        for (Control c : controls) {
            if (c.getType().equals(type)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Control getControl(Control.Type type) {
        for (Control c : controls) {
            if (c.getType().equals(type)) {
                return c;
            }
        }
        throw new IllegalArgumentException("Unsupported control type: " + type);
    }

    @Override
    public void addLineListener(LineListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void removeLineListener(LineListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
