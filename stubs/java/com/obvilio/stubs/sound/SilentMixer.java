/*
 * Stand-in for the sound device: NOT a real audio device. A silent mixer, used
 * where the machine has no audio line: its Clip and SourceDataLine accept PCM
 * data, keep the state and timing a real line would, and play nothing.
 */
package com.obvilio.stubs.sound;

import java.util.ArrayList;
import java.util.List;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public final class SilentMixer implements Mixer {

    static final Mixer.Info INFO = new Mixer.Info("Silent Mixer", "stubs",
            "Stand-in for the sound device: accepts audio and plays nothing", "1.0") { };

    static final SilentMixer INSTANCE = new SilentMixer();

    /** Linear PCM, any rate and channel count. */
    private static final AudioFormat[] FORMATS = formats();

    private static final DataLine.Info SOURCE_INFO = new DataLine.Info(SourceDataLine.class,
            FORMATS, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
    private static final DataLine.Info CLIP_INFO = new DataLine.Info(Clip.class,
            FORMATS, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

    private final List<LineListener> listeners = new ArrayList<>();
    private final List<Line> openLines = new ArrayList<>();
    private boolean open;

    private SilentMixer() { }

    private static AudioFormat[] formats() {
        List<AudioFormat> list = new ArrayList<>();
        int n = AudioSystem.NOT_SPECIFIED;
        for (int bits : new int[] { 8, 16, 24, 32 }) {
            for (boolean bigEndian : new boolean[] { false, true }) {
                list.add(new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, n, bits, n, n, n, bigEndian));
                if (bits <= 16) {
                    list.add(new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, n, bits, n, n, n, bigEndian));
                }
            }
        }
        return list.toArray(new AudioFormat[0]);
    }

    static boolean isSupported(AudioFormat format) {
        return SOURCE_INFO.isFormatSupported(format);
    }

    // ---- Mixer ----

    @Override
    public Mixer.Info getMixerInfo() {
        return INFO;
    }

    @Override
    public Line.Info[] getSourceLineInfo() {
        return new Line.Info[] { SOURCE_INFO, CLIP_INFO };
    }

    @Override
    public Line.Info[] getTargetLineInfo() {
        return new Line.Info[0];
    }

    @Override
    public Line.Info[] getSourceLineInfo(Line.Info info) {
        List<Line.Info> list = new ArrayList<>();
        for (Line.Info mine : getSourceLineInfo()) {
            if (info.matches(mine)) {
                list.add(mine);
            }
        }
        return list.toArray(new Line.Info[0]);
    }

    @Override
    public Line.Info[] getTargetLineInfo(Line.Info info) {
        return new Line.Info[0];
    }

    @Override
    public boolean isLineSupported(Line.Info info) {
        return info.matches(SOURCE_INFO) || info.matches(CLIP_INFO);
    }

    @Override
    public Line getLine(Line.Info info) {
        AudioFormat format = null;
        int bufferSize = AudioSystem.NOT_SPECIFIED;
        if (info instanceof DataLine.Info) {
            DataLine.Info d = (DataLine.Info) info;
            for (AudioFormat f : d.getFormats()) {
                if (f.getSampleRate() > 0 && f.getFrameSize() > 0 && isSupported(f)) {
                    format = f;
                    break;
                }
            }
            bufferSize = d.getMaxBufferSize();
        }
        if (info.matches(SOURCE_INFO)) {
            return new SilentSourceDataLine(this, SOURCE_INFO, format, bufferSize);
        }
        if (info.matches(CLIP_INFO)) {
            return new SilentClip(this, CLIP_INFO, format);
        }
        throw new IllegalArgumentException("Line not supported: " + info);
    }

    @Override
    public int getMaxLines(Line.Info info) {
        return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    @Override
    public synchronized Line[] getSourceLines() {
        return openLines.toArray(new Line[0]);
    }

    @Override
    public Line[] getTargetLines() {
        return new Line[0];
    }

    synchronized void lineOpened(Line line) {
        openLines.add(line);
    }

    synchronized void lineClosed(Line line) {
        openLines.remove(line);
    }

    @Override
    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("Synchronization not supported");
    }

    @Override
    public void unsynchronize(Line[] lines) {
        throw new IllegalArgumentException("Synchronization not supported");
    }

    @Override
    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    // ---- Line ----

    @Override
    public Line.Info getLineInfo() {
        return new Line.Info(Mixer.class);
    }

    @Override
    public void open() {
        synchronized (this) {
            if (open) {
                return;
            }
            open = true;
        }
        SilentDataLine.post(new LineEvent(this, LineEvent.Type.OPEN, AudioSystem.NOT_SPECIFIED), listeners);
    }

    @Override
    public void close() {
        synchronized (this) {
            if (!open) {
                return;
            }
            open = false;
        }
        SilentDataLine.post(new LineEvent(this, LineEvent.Type.CLOSE, AudioSystem.NOT_SPECIFIED), listeners);
    }

    @Override
    public synchronized boolean isOpen() {
        return open;
    }

    @Override
    public Control[] getControls() {
        return new Control[0];
    }

    @Override
    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    @Override
    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("Unsupported control type: " + control);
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
