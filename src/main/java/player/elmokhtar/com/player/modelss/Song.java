package player.elmokhtar.com.player.modelss;

/**
 * A song of a list: its title and its link. The link is the audio URL that PlayerService plays
 * and the adapters download.
 */
public class Song {

    private int songID;
    private String songTitle;
    private String songLink;

    public Song(String songTitle, String songLink) {
        this.songTitle = songTitle;
        this.songLink = songLink;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public String getSongLink() {
        return songLink;
    }

    public void setSongID(int songID) {
        this.songID = songID;
    }
}
