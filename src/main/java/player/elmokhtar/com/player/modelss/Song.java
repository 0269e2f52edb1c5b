package player.elmokhtar.com.player.modelss;

/**
 * A song of a list: its title and its link. The link is the audio URL that PlayerService plays
 * and the adapters download.
 */
public class Song {

    private int songID;
    private String songTitle;
    private String songThumbnail;

    public Song(String songTitle, String songThumbnail) {
        this.songTitle = songTitle;
        this.songThumbnail = songThumbnail;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public String getSongThumbnail() {
        return songThumbnail;
    }

    public void setSondID(int songID) {
        this.songID = songID;
    }
}
