package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * SoundPlayer creates and prefetches a player for a sound of the specified
 * mimeType, from a specified resource, set to play once.
 * 
 */
public final class SoundPlayer {
	public Player player;

	/**
	 * The close block never runs because player was just set to null.
	 */
	public SoundPlayer(String soundResourceName, int numberOfTimes,
			String mimeType) {
		player = null;
		try {
			if (player != null) {
				player.close();
				Thread.sleep(100);
			}
		} catch (Exception ex) {
		} finally {
			player = null;
		}

		try {
			// Failures leave player null or partly set up and are swallowed, so callers must
			// expect either.
			player = Manager
					.createPlayer(
							this.getClass().getResourceAsStream(
									soundResourceName), mimeType);
			Thread.sleep(200);
			player.prefetch();
			Thread.sleep(200);
			// Plays once regardless of numberOfTimes.
			player.setLoopCount(1);
		} catch (Exception mediaEX) {
		}
	}
}
