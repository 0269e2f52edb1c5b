package player.elmokhtar.com.player;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import player.elmokhtar.com.player.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheHomeListWithTheBottomBarHidden() {
        MainActivity activity = Start.launch().get();

        RecyclerView list = activity.findViewById(R.id.songsRecyclerView);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Morning Light", ((TextView) list.getChildAt(0).findViewById(R.id.videoTitleTextView)).getText().toString());
        assertEquals("Player", ((TextView) activity.findViewById(R.id.titleToolBarTextView)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.bottomLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.playerLayout).getVisibility());
    }
}
