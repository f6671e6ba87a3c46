/*
 * Checks that the high score survives a restart, and the ranking flow started by MENU on the
 * title. A local RankServer answers the ranking post, reached through the JVM's HTTP proxy
 * properties, and the opened page is read from the intent the activity started.
 */
package jp.calberia.free.hso4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;

import stub.RankServer;

/** The scores kept across starts, and the ranking. */
public class ScoreTest extends GameTest {

    RankServer server;

    @After
    public void stopServer() {
        // Cleared so that later tests don't send their requests to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null)
            server.stop();
    }

    /** Points the app's http://rank.example at the stand-in rank server on this machine. */
    void rankServer() throws Exception {
        // Port 0 lets the system pick a free port, read back through port().
        server = new RankServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    String launched() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void highScoreIsKeptForTheNextStart() throws Exception {
        start();
        play();
        tick(100);
        // stopped, so that the rest of the last frame adds no whole point after the save
        Core.s_fSpeed = 0;
        Core.s_iTime = 1;
        tick(1);
        int hiScore = Core.m_iHiScore;
        assertTrue(hiScore > 0);
        // Resets the statics, high score included, so only the saved value can bring it back.
        freshProcess();
        start();
        assertEquals(hiScore, Core.m_iHiScore);
        assertTrue(shown().contains(String.format("%08d", hiScore)));
    }

    @Test
    public void rankingWithoutAHighScoreOpensTheRankingPage() {
        start();
        key(KeyEvent.KEYCODE_MENU);
        assertEquals("http://rank.example/rank7_put.php?ap=hso4", launched());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rankingPostsTheHighScoreClearsItAndOpensTheEntryPage() throws Exception {
        rankServer();
        Core.m_iHiScore = 1234;
        start();
        key(KeyEvent.KEYCODE_MENU);
        // With one posted score the server answers rank 1 and entry 1, which appear as ra and dt.
        assertEquals("http://rank.example/rank7_entry.php?ap=hso4&ra=1&dt=1", launched());
        assertTrue(activity.isFinishing());
        // A nonzero value shows that loadGame really read the cleared, saved 0.
        Core.m_iHiScore = 5;
        Core.loadGame();
        assertEquals(0, Core.m_iHiScore);
    }

    @Test
    public void rankingKeepsTheHighScoreWhenTheServerCannotBeReached() throws Exception {
        rankServer();
        // With the server down no page opens, but the activity still finishes.
        server.stop();
        Core.m_iHiScore = 1234;
        start();
        key(KeyEvent.KEYCODE_MENU);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1234, Core.m_iHiScore);
        assertTrue(activity.isFinishing());
    }
}
