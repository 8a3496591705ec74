/**
 * Effects without device support: both capability checks return false and every pause, resume,
 * play and vibrate call does nothing.
 */
class GameEffects
{
	boolean hasSoundCapability()
	{
		return false;
	}

	boolean hasVibrationCapability()
	{
		return false;
	}

	private void setIsPaused(boolean isPaused)
	{
	}

	void pause()
	{
	}

	void resume()
	{
	}

	void play(int priority, int soundId, int loops)
	{
	}

	void vibrate(int frequency, int duration)
	{
	}
}
