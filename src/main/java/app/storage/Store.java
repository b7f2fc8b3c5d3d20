/*
 * Declares storage operations: membership checks on listener items, clearing, and float writes by
 * key.
 */
package app.storage;

import player.PlayerEventListener;

public interface Store
{
	boolean isStored(PlayerEventListener item);

	boolean isPending(PlayerEventListener item);

	void clear();
	void updateFloat(String key, float value);
	void putFloat(String key, float value);
}
