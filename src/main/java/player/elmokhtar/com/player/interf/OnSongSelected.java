/*
 * Callback interface whose one method receives an int index and returns nothing.
 */
package player.elmokhtar.com.player.interf;

public interface OnSongSelected {
    void onSongSelect(int index);
}
