/*
 * Stand-in for the sound device: NOT a real audio device. A silent mixer whose
 * Clip and SourceDataLine take data in any format and play nothing.
 */
package com.obvilio.stubs.sound;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

final class SilentMixer implements Mixer {

    static final Mixer.Info INFO = new Mixer.Info("Silent Mixer", "stubs", "Stand-in: plays nothing", "1.0") { };

    @Override
    public boolean isLineSupported(Line.Info info) {
        return info.getLineClass() == Clip.class || info.getLineClass() == SourceDataLine.class;
    }

    @Override
    public Line getLine(Line.Info info) {
        // Any line class other than Clip gets a SourceDataLine here, whereas a real mixer throws
        // IllegalArgumentException for an unsupported Line.Info.
        return info.getLineClass() == Clip.class ? new SilentClip() : new SilentSourceDataLine();
    }

    @Override
    public int getMaxLines(Line.Info info) {
        return AudioSystem.NOT_SPECIFIED; // any number, so AudioSystem takes it as a mixing mixer
    }

    @Override public Mixer.Info getMixerInfo() { return INFO; }
    @Override public Line.Info[] getSourceLineInfo() { return new Line.Info[] { new Line.Info(Clip.class), new Line.Info(SourceDataLine.class) }; }
    @Override public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
    @Override public Line.Info[] getSourceLineInfo(Line.Info info) { return getSourceLineInfo(); }
    @Override public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
    /**
     * This list stays empty here even with lines open, whereas a real mixer lists its open source
     * lines.
     */
    @Override public Line[] getSourceLines() { return new Line[0]; }
    @Override public Line[] getTargetLines() { return new Line[0]; }
    @Override public void synchronize(Line[] lines, boolean maintainSync) { }
    @Override public void unsynchronize(Line[] lines) { }
    @Override public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
    @Override public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
    @Override public void open() { }
    @Override public void close() { }
    @Override public boolean isOpen() { return true; }
    @Override public Control[] getControls() { return new Control[0]; }
    @Override public boolean isControlSupported(Control.Type type) { return false; }
    @Override public Control getControl(Control.Type type) { throw new IllegalArgumentException("no controls"); }
    @Override public void addLineListener(LineListener listener) { }
    @Override public void removeLineListener(LineListener listener) { }
}
