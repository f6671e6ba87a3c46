/*
 * Runs the benchmark twice through the UI and checks that it replays the same road, counts its
 * frames to the end and keeps the score after a reload.
 */
package jp.calberia.free.hso4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import java.util.Arrays;

import org.junit.Test;

/** The benchmark. */
public class BenchTest extends GameTest {

    /** Ticks that follow each other with no wait, each with its frame; returns how many ran. */
    int benchFrames(int most) {
        // Each pass runs one queued main-looper task and then frame(), and the loop stops after
        // most passes or once Core leaves ST_MAIN.
        int n = 0;
        while (n < most && Core.s_iState == Core.ST_MAIN) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            frame();
            n++;
        }
        return n;
    }

    String road() {
        // A snapshot of the player, road and car state as one string, so that two runs can be
        // compared exactly.
        return Arrays.toString(new float[] {Core.s_fX, Core.s_fDistance, Core.s_fSpeed,
                Core.s_iRTA, Core.s_fRXA, Core.s_iLaneA}) + Arrays.toString(Core.s_iET)
                + Arrays.toString(Core.s_fEX) + Arrays.toString(Core.s_fEY);
    }

    @Test
    public void benchmarkRepeatsItsRoadAndShowsAndSavesFramesDrawnInFiveSeconds() {
        start();
        key(KeyEvent.KEYCODE_STAR);
        assertEquals(view.getWidth(), Core.m_iBenchArea);
        benchFrames(500);
        String first = road();
        assertTrue(first, Arrays.stream(Core.s_iET).anyMatch(t -> t >= 0));
        key(KeyEvent.KEYCODE_BACK);
        tick(3);
        tap(-6, 28);
        assertNotEquals(0, Core.m_lBench);
        int frames = benchFrames(500);
        // Both runs must reach the same state after 500 frames.
        assertEquals(first, road());
        frames += benchFrames(Integer.MAX_VALUE);
        assertEquals(Core.ST_OVER, Core.s_iState);
        assertEquals(frames, Core.m_iBenchScore);
        key(KeyEvent.KEYCODE_BACK);
        tick(1);
        assertTrue(shown().contains(String.format("%03d", frames)));
        // Zeroing the score first shows that loadGame reads it back from storage.
        Core.m_iBenchScore = 0;
        Core.loadGame();
        assertEquals(frames, Core.m_iBenchScore);
    }
}
