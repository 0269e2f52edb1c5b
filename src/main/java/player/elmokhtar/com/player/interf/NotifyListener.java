/*
 * Callback interface with one no-argument method, notifyAdapter, that returns nothing.
 */
package player.elmokhtar.com.player.interf;

public interface NotifyListener {
    void notifyAdapter();
}
