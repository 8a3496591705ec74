package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia phone's Sound, which a Nokia phone brings itself: it prints the tone the
 * phone would play and keeps the player's state.
 */
public class Sound {
    public static final int FORMAT_TONE = 1;
    public static final int SOUND_PLAYING = 0;
    private static final int SOUND_STOPPED = 1;

    private byte[] data;
    private int gain;
    private int state = SOUND_STOPPED;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
        state = SOUND_STOPPED;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public void play(int loops) {
        // Unlike a phone's Sound, this one stays playing until stop() is called.
        state = SOUND_PLAYING;
        System.out.println("Sound: play tone of " + data.length + " bytes at gain " + gain + ", " + loops + " loop(s)");
    }

    public void stop() {
        state = SOUND_STOPPED;
        System.out.println("Sound: stop");
    }

    public int getState() {
        return state;
    }
}
