import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * When the player reaches the end of media, it is stopped,
 * the sound flag is reset and the player is closed.
 **/

final class MediaEndListener
implements PlayerListener {
	private final Player player;

	MediaEndListener(Player m) {
		player = m;
	}

	public final void playerUpdate(Player idPlayer, String event, Object data) {

		// Only end of media is handled; all other player events are ignored.
		if (event.equals(PlayerListener.END_OF_MEDIA)) {

			try {
				player.stop();

				AssetLoader.resetSfxPlaying(false);
			} catch (MediaException e) {
				// If the first stop fails it is retried, and the sound flag is reset only when the
				// first stop succeeds; the player is closed either way.
				try {
					player.stop();
				} catch (MediaException me) {
					me.printStackTrace();
				}
			}
			player.close();
		}
	}
}
