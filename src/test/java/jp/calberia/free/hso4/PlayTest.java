/*
 * Plays whole game situations through the helpers of GameTest and checks the game's statics and
 * the last frame's texts. The time counts down by three per 50 ms tick, sixty a second, which the
 * pause and game-over tests rely on to stop or end play.
 */
package jp.calberia.free.hso4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Test;

/** Driving, steering, pause, game over and BACK. */
public class PlayTest extends GameTest {

    @Test
    public void driveRunsSixtyFramesASecondAndBringsTraffic() {
        start();
        play();
        int time = Core.s_iTime;
        tick(20);
        assertEquals(time - 60, Core.s_iTime);
        assertTrue(Core.s_fSpeed > 0 && Core.s_fDistance > 0 && Core.s_fScore > 0);
        // The high score follows the running score during play, not only at game over.
        assertEquals((int) Core.s_fScore, Core.m_iHiScore);
        assertTrue(shown().contains(String.format("%03d", (int) Core.s_fSpeed)));
        tick(150);
        // After 150 more ticks at least one traffic slot holds a type of 0 or more; on failure the
        // message lists all slots.
        assertTrue(Arrays.toString(Core.s_iET), Arrays.stream(Core.s_iET).anyMatch(t -> t >= 0));
    }

    @Test
    public void arrowButtonsAndDpadSteer() {
        start();
        play();
        touch(MotionEvent.ACTION_DOWN, -8, 18);
        assertTrue(Core.s_bKeyLeft);
        tick(1);
        assertTrue(Core.s_fDirection > Math.PI / 2);
        touch(MotionEvent.ACTION_UP, -8, 18);
        assertFalse(Core.s_bKeyLeft);
        float direction = Core.s_fDirection;
        // A tap presses and releases at once, so the right flag is already off when it returns.
        tap(8, 18);
        assertFalse(Core.s_bKeyRight);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        tick(1);
        assertTrue(Core.s_fDirection < direction);
        keyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertFalse(Core.s_bKeyRight);
    }

    @Test
    public void menuPausesAndResumes() {
        start();
        play();
        key(KeyEvent.KEYCODE_MENU);
        int time = Core.s_iTime;
        // While paused, ticks leave the time untouched and the button shows 再開 instead of 中断.
        tick(5);
        assertEquals(time, Core.s_iTime);
        assertTrue(shown().contains("再開"));
        key(KeyEvent.KEYCODE_MENU);
        tick(1);
        assertTrue(Core.s_iTime < time);
        assertTrue(shown().contains("中断"));
    }

    @Test
    public void gameOverOnTimeOrContainerThenAKeyAfterTheWait() {
        start();
        play();
        tick(100);
        int hiScore = Core.m_iHiScore;
        // One tick lowers the time by 3, so 2 runs out within these ticks.
        Core.s_iTime = 2;
        tick(2);
        assertEquals(Core.ST_OVER, Core.s_iState);
        assertTrue(shown().contains("GAME OVER"));
        Core.m_iHiScore = 0;
        // Reloading after zeroing shows that the high score was saved at game over.
        Core.loadGame();
        assertTrue(hiScore > 0 && Core.m_iHiScore >= hiScore);
        // A key right after game over is ignored; one second later it returns to the title.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(Core.ST_OVER, Core.s_iState);
        tick(20);
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(Core.ST_TITLE, Core.s_iState);

        play();
        Core.s_iET[0] = 4;
        Core.s_fEX[0] = Core.s_fX + 100;
        Core.s_fEY[0] = -2500 + 900;
        tick(1);
        assertEquals(Core.ST_OVER, Core.s_iState);
    }

    @Test
    public void backReturnsToTheTitleAndQuitsFromIt() {
        start();
        play();
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(Core.ST_TITLE, Core.s_iState);
        play();
        // Time 1 ends the game in the next tick, so the second BACK is pressed on the game-over
        // screen.
        Core.s_iTime = 1;
        tick(1);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(Core.ST_TITLE, Core.s_iState);
        assertFalse(activity.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }
}
