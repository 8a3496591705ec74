/*
 * Plays tone sequences and vibration through Nokia's Sound and DeviceControl classes as a
 * GameEffects. play maps one of four ids to its byte array of tone data and passes it to
 * playSound. playSound starts it unless a sound is already playing with an equal or higher
 * priority. pause stops the current sound and any vibration and marks the effects paused, and
 * resume clears that flag. Both capability checks return true, so playSound always tries to play.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

class NokiaGameEffects extends GameEffects {
    /**
     * These are the ids accepted by play; any other id plays nothing.
     */
    public final int MUSIC_WON = 0;
    public final int MUSIC_LOST = 1;
    public final int MUSIC_PLAY = 2;
    public final int SOUND_SHOT = 3;

    // Ringing tone data
    private static final byte[] MUSIC_WON_BYTES = {
            2, 74, 58, -128, 64, 4, 17, -24, 44, -45, 16, 44, -62, 108, 44, -61,
            12, 52, -62, -52, 42, -46, -48, 42, -62, 108, 34, -46, 112, 42, -62, 12, 44, -45, 16, 44, -62, 108, 44, -61,
            12, 52, -62, -52, 42, -61, 76, 48, -61, -116, 52, -125, 76, 0
    };

    private static final byte[] MUSIC_LOST_BYTES = {
            2, 74, 58, -128, 64, 6, -78, 8, 34, -126, -56, 44, -61, 12, 52,
            -125, 76, 48, -62, -56, 44, -62, 108, 34, -126, 44, 42, -62, -56, 44, -62, -52, 44, -125, 76, 73, 22, 19,
            33, 20, 16, -127, 20, 19, 65, 54, 17, 98, 13, 32, -45, 18, 69, -120, 56, -61, 76, 48, -62, -52, 38, -126,
            44, 38, -62, -48, 44, -45, 80, 73, 22, -109, 65, 22, 32, -45, 12, 16, -79, 0, 0
    };

    private static final byte[] MUSIC_PLAY_BYTES = {
            2, 74, 58, 64, 4, 1, -1, 30, -126, -80, 43, 2, -80, 43, 4, -107, 97,
            -120, 26, 97, -74, 26, -127, -120, 24, -127, 88, 21, -126, 10, -64, -84, 10, -64, -84, 18, 113, -122, -32,
            105, -122, 88, 98, 5, -32, 94, 5, -96, 90, 8, 43, 2, -80, 43, 2, -80, 73, 86, 24, -127, -90, 27, 97, -88,
            24, -127, -120, 21, -126, 10, -64, -84, 18, 114, 6, -40, 105, -122, 96, 97, -123, -32, 94, 5, -96, 86, 5,
            96, 94, 5, -32, -125, 80, 53, 3, 80, 53, 4, -102, 98, -120, -64, -101, 10, 48, -100, 8, -64, -116, 9, -64,
            -100, 16, 106, 6, -96, 106, 6, -96, -109, 76, 81, 24, 19, 97, 70, 19, -127, 24, 17, -127, -88, 26, -126, 13,
            64, -44, 13, 64, -44, 18, 105, -118, 35, 2, 108, 40, -62, 112, 35, 2, 48, 39, 2, 112, 53, 2, 108, 41, 2,
            108, 65, -88, 40, -101, 10, 64, -101, 13, 64, -44, 12, 64, -60, 16, 114, 7, 32, 114, 7, 32, -94, 108, 43, 2,
            -20, 42, -62, 112, 43, 2, -80, 47, 2, -16, 65, -88, 26, -127, -88, 26, -126, -120, -80, -100, 10, 48, -101,
            8, -64, -100, 9, -64, -92, 10, 65, 5, 96, 86, 5, 96, 86, 6, 24, 106, 6, -40, 105, -122, 32, 105, -122, -32,
            110, 10, 43, 4, -107, -126, -118, -64, -60, 18, 98, 10, 49, 4, -102, -126, -115, 64, -44, 13, -64, -36, 13,
            -64, -44, 13, 64, -60, 12, 65, 5, 96, 86, 5, 96, 86, 9, 42, -61, 16, 52, -61, 108, 53, 3, 12, 42, -60, 21,
            -127, 88, 21, -127, 88, 36, -37, 13, 64, -61, 13, -80, -44, 12, 49, 69, 88, -126, -80, 43, 2, -80, 43, 4,
            -107, 97, -120, 26, 97, -74, 26, -127, -122, 21, -126, 10, -64, -84, 10, -63, 39, 24, 109, -122, -96, 101,
            -122, 24, 94, 5, -104, 93, -120, 53, 3, 80, 53, 3, 80, 73, -90, 40, -116, 9, -80, -93, 9, -64, -117, 0, 0
    };

    private static final byte[] SOUND_SHOT_BYTES = {
            2, 74, 58, -128, 64, 0, -13, 72, 34, -61, 76, 53, 2, -84, 34, -64, 0
    };

    private volatile boolean isPaused;
    /**
     * Priority of the sound last started, which playSound compares against each new request.
     */
    private volatile int currentPriority;
    /**
     * Null until the first play. After that, a new Sound is built whenever the old one has
     * stopped, while a higher-priority request reuses the playing one through init.
     */
    private Sound sound;

    /**
     * Starts paused, at priority 0, with no sound.
     */
    NokiaGameEffects() {
        isPaused = true;
        currentPriority = 0;
        sound = null;
    }

    boolean hasSoundCapability() {
        return true;
    }

    boolean hasVibrationCapability() {
        return true;
    }

    private synchronized void setIsPaused(boolean isPaused) {
        this.isPaused = isPaused;
    }

    void pause() {
        setIsPaused(true);
        if (sound != null) {
            sound.stop();
        }
        DeviceControl.stopVibra();
    }

    void resume() {
        setIsPaused(false);
    }

    /**
     * loops is passed through playSound unchanged to Sound.play.
     */
    void play(int priority, int id, int loops) {
        switch (id) {
            case MUSIC_WON:
                playSound(priority, MUSIC_WON_BYTES, loops);
                break;
            case MUSIC_LOST:
                playSound(priority, MUSIC_LOST_BYTES, loops);
                break;
            case MUSIC_PLAY:
                playSound(priority, MUSIC_PLAY_BYTES, loops);
                break;
            case SOUND_SHOT:
                playSound(priority, SOUND_SHOT_BYTES, loops);
        }
    }

    /**
     * Exceptions from startVibra are caught and dropped, so a failed vibration does not reach the
     * caller.
     */
    void vibrate(int frequency, int duration) {
        try {
            DeviceControl.startVibra(frequency, duration);
        } catch (Exception e) {
        }
    }

    // A playing sound is only replaced by one with a higher priority
    private void playSound(int priority, byte[] data, int loops) {
        if (hasSoundCapability()) {
            try {
                // When nothing is playing, priority does not matter: a new Sound always starts and
                // takes the new priority. For example, a shot at priority 1 over silence starts,
                // and music at priority 2 then replaces it. A later shot at priority 1 is ignored
                // until the music stops.
                if (sound == null || sound.getState() != Sound.SOUND_PLAYING) {
                    sound = new Sound(data, Sound.FORMAT_TONE);
                    sound.setGain(128);
                    sound.play(loops);
                    currentPriority = priority;
                } else if (priority > currentPriority) {
                    sound.stop();
                    sound.init(data, Sound.FORMAT_TONE);
                    sound.play(loops);
                    currentPriority = priority;
                }
            } catch (Exception e) {
                // Resetting to 0 lets the next request replace whatever may still be playing.
                currentPriority = 0;
            }
        }
    }
}
