/*
 * Holds one permission name as a string constant inside a nested permission class.
 */
package player.elmokhtar.com.player;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="top100rnbhitsongs.icrnbhit.rnb2019songs.permission.C2D_MESSAGE";
    }
}
