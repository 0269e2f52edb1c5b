/*
 * Callback interface with one method that takes no arguments and returns nothing.
 */
package player.elmokhtar.com.player.interf;

public interface EmptyListListener {
    void emptyList();
}
