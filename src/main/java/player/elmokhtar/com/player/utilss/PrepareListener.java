/*
 * Callbacks for player events: preparation, play or pause toggles, seeking, closing and
 * completion.
 */
package player.elmokhtar.com.player.utilss;

public interface PrepareListener {
    void onPrepared();

    void onPlayPausePlayer(boolean play);
    void onSeek(int passedTime, int contentTime);
    void onClose();
    void onCompletion();
}
