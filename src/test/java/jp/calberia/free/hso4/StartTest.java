/*
 * Checks the launch up to the title and both ways of leaving it: ENTER starts the benchmark run,
 * and a tap outside any window starts normal play.
 */
package jp.calberia.free.hso4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.List;

import org.junit.Test;

/** The start, the title and starting a game. */
public class StartTest extends GameTest {

    @Test
    public void startLoadsTextsAndModelsAndEndsOnTheTitle() {
        start();
        assertEquals(Core.ST_TITLE, Core.s_iState);
        assertEquals(4, Core.s_tutScore.length);
        assertEquals(4, Core.s_tutSpeed.length);
        assertEquals(2, Core.s_tutBench.length);
        assertEquals(2, MainCanvas.s_tutTitle.length);
        assertEquals(1, MainCanvas.s_tutGameOver.length);
        // Every slot of the model table must be filled by the start.
        for (int i = 0; i < MainCanvas.s_tma.length; i++)
            assertNotNull("model " + i, MainCanvas.s_tma[i]);
        assertTrue(shown().containsAll(List.of("順位", "終了")));
    }

    @Test
    public void titleShowsCarTextsAndScoresOnBlack() {
        // Set before the start so that the title prints them: the high score padded to eight
        // digits, the benchmark score as it is.
        Core.m_iHiScore = 4567;
        Core.m_iBenchScore = 123;
        start();
        assertEquals(List.of("SCORE", "00000000", "HI", "00004567", "BENCHMARK", "123", "HSO4",
                "TAP OR PRESS A KEY", "順位", "終了"), shown());
        assertEquals("[0.0, 0.0, 0.0, 1.0]", calls("glClearColor").get(0).toString()
                .replace("glClearColor", ""));
        // the player's car alone, untranslated: one box of 10 triangles
        assertTrue(calls("glTranslatef").isEmpty());
        // Mode 5, GL_TRIANGLE_STRIP, is left out; the rest must be one glDrawArrays of 30 vertices
        // from 0 in mode 4, GL_TRIANGLES.
        assertEquals("[[4, 0, 30]]", calls("glDrawArrays").stream()
                .filter(c -> !c.args[0].equals(5)).map(c -> java.util.Arrays.toString(c.args))
                .toList().toString());
    }

    @Test
    public void selectKeyOnTheTitleSelectsTheBenchTextAndStartsTheBenchmark() {
        start();
        key(KeyEvent.KEYCODE_ENTER);
        assertEquals(Core.ST_MAIN, Core.s_iState);
        // A nonzero m_lBench marks a benchmark run; the tap test below expects it to stay 0.
        assertNotEquals(0, Core.m_lBench);
    }

    @Test
    public void tapOnNoWindowStartsPlayOnGreen() {
        start();
        tap(0, 10);
        assertEquals(Core.ST_MAIN, Core.s_iState);
        assertEquals(0, Core.m_lBench);
        tick(2);
        assertEquals(List.of(13 / 31f, 27 / 31f, 8 / 31f, 1f),
                List.of(calls("glClearColor").get(0).args));
        List<String> shown = shown();
        // The play screen replaces the title texts with speed, time, the arrow buttons and the
        // pause button.
        assertTrue(shown.toString(), shown.containsAll(List.of("km/h", "TIME", " ← ", " → ", "中断")));
        assertFalse(shown.contains("HSO4"));
        assertFalse(shown.contains("BENCHMARK"));
    }
}
