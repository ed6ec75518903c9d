/*
 * Stand-in for the sound device: NOT a real audio device. What the silent
 * lines share: open and running state, and LineEvents sent at once to the
 * listeners. No clock: a started line runs until it is stopped. No controls.
 */
package com.obvilio.stubs.sound;

import java.util.LinkedHashSet;
import java.util.Set;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

abstract class SilentDataLine implements DataLine {

    private final Set<LineListener> listeners = new LinkedHashSet<>();
    AudioFormat format;
    int bufferSize;
    boolean open;
    boolean running;

    void openLine(AudioFormat format, int bufferSize) {
        this.format = format;
        this.bufferSize = bufferSize;
        open = true;
        send(LineEvent.Type.OPEN);
    }

    private void send(LineEvent.Type type) {
        for (LineListener l : listeners.toArray(new LineListener[0])) {
            l.update(new LineEvent(this, type, 0));
        }
    }

    @Override
    public void start() {
        if (open && !running) {
            running = true;
            send(LineEvent.Type.START);
        }
    }

    @Override
    public void stop() {
        if (running) {
            running = false;
            send(LineEvent.Type.STOP);
        }
    }

    @Override
    public void close() {
        stop();
        if (open) {
            open = false;
            send(LineEvent.Type.CLOSE);
        }
    }

    @Override public boolean isOpen() { return open; }
    @Override public boolean isRunning() { return running; }
    @Override public boolean isActive() { return running; }
    @Override public AudioFormat getFormat() { return format; }
    @Override public int getBufferSize() { return bufferSize; }
    /**
     * drain returns at once here, unlike a real line, where it blocks until the queued data has
     * played.
     */
    @Override public void drain() { }
    @Override public void flush() { }
    /**
     * The position stays 0 here, unlike a real DataLine, whose position advances while it plays.
     */
    @Override public int getFramePosition() { return 0; }
    @Override public long getLongFramePosition() { return 0; }
    @Override public long getMicrosecondPosition() { return 0; }
    @Override public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    @Override public Line.Info getLineInfo() { return new Line.Info(getClass()); }
    @Override public Control[] getControls() { return new Control[0]; }
    @Override public boolean isControlSupported(Control.Type type) { return false; }
    @Override public Control getControl(Control.Type type) { throw new IllegalArgumentException("no controls"); }
    @Override public void addLineListener(LineListener listener) { listeners.add(listener); }
    @Override public void removeLineListener(LineListener listener) { listeners.remove(listener); }
}
