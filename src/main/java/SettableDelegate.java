/**
 * A canvas that forwards its events to the GameManager set here; GameMIDlet sets it once the
 * manager exists.
 */
interface SettableDelegate
{
	void setDelegate(GameManager delegate);
}
