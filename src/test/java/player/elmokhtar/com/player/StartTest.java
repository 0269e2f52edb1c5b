/*
 * Checks the screen right after launch: four rows in the home list with "Morning Light" first, the
 * toolbar titled "Player", and both the bottom layout and the player layout hidden.
 */
package player.elmokhtar.com.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void startShowsTheHomeListWithTheBottomBarHidden() {
        assertEquals(4, rowCount());
        assertEquals("Morning Light", ((android.widget.TextView) row(0).findViewById(R.id.videoTitleTextView)).getText().toString());
        assertEquals("Player", text(R.id.titleToolBarTextView));
        assertFalse(shown(R.id.bottomLayout));
        assertFalse(shown(R.id.playerLayout));
    }
}
