/*
 * Checks Core's static rules directly: collision reach, road width and centre across a segment,
 * time bonuses and car slots. The tests share Core's static fields, so each one sets the fields it
 * reads before calling.
 */
package jp.calberia.free.hso4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The rules of Core that the drive rests on. */
public class CoreRulesTest {

    @Test
    public void collisionTellsSidesFromFrontsWithinReach() {
        // Side hits give ±1 by the sign of the x offset and front or back hits give ±2 by the y
        // offset; at (181, 0) or (0, 461) the cars are out of reach.
        assertEquals(1, Core.collision(0, 0, 0, 150, 100, 0));
        assertEquals(-1, Core.collision(0, 0, 0, -150, 100, 0));
        assertEquals(2, Core.collision(0, 0, 0, 50, 300, 0));
        assertEquals(-2, Core.collision(0, 0, 0, 50, -300, 0));
        assertEquals(0, Core.collision(0, 0, 0, 181, 0, 0));
        assertEquals(0, Core.collision(0, 0, 0, 0, 461, 0));
    }

    @Test
    public void containerReachesFurtherAlongTheRoad() {
        // Type 4, the container of the test's name, reaches 1030 ahead but not 1031; with both
        // cars of type 4, 1600 still hits.
        assertEquals(2, Core.collision(0, 0, 4, 0, 1030, 0));
        assertEquals(0, Core.collision(0, 0, 4, 0, 1031, 0));
        assertEquals(-2, Core.collision(0, 0, 0, 0, -1030, 4));
        assertEquals(2, Core.collision(0, 0, 4, 0, 1600, 4));
    }

    @Test
    public void roadWidthFollowsTheLanesOfEachSegment() {
        // At distance 0 each lane adds 160/3: 6, 9 and 12 lanes give 320, 480 and 640.
        assertEquals(320, Core.getRoadWidth(0, 6), 0);
        assertEquals(480, Core.getRoadWidth(0, 9), 0);
        assertEquals(640, Core.getRoadWidth(0, 12), 0);
        assertEquals(560, Core.getRoadWidth(3500, 10), 0);
        assertEquals(520, Core.getRoadWidth(5250, 11), 0);
        Core.s_fDistance = 0;
        Core.s_iLaneB = 6;
        Core.s_iLaneA = 12;
        // With s_fDistance at 0, the one-argument form gives s_iLaneB's width at -2500 and
        // s_iLaneA's width at 3600.
        assertEquals(320, Core.getRoadWidth(-2500), 0);
        assertEquals(640, Core.getRoadWidth(3600), 0);
    }

    @Test
    public void centreStaysOnStraightsAndMoves280AlongCurves() {
        Core.s_fDistance = 0;
        Core.s_fRXB = 100;
        Core.s_iRTB = 1;
        // At -2500 the centre is s_fRXB itself; at 0, type 0 is 140 to the left of it and type 2
        // is 140 to the right.
        assertEquals(100, Core.getCenter(-2500), 0);
        Core.s_iRTB = 0;
        assertEquals(-40, Core.getCenter(0), 0.01);
        Core.s_iRTB = 2;
        assertEquals(240, Core.getCenter(0), 0.01);
        Core.s_fRXA = -280;
        Core.s_iRTA = 2;
        assertEquals(-276, Core.getCenter(3600), 0.01);
    }

    @Test
    public void onlyPassedCarsGiveTimeByType() {
        int[] gained = new int[5];
        for (int type = 0; type < 5; type++) {
            Core.s_iTime = 1000;
            Core.s_iET[0] = type;
            Core.erase(0, true);
            gained[type] = Core.s_iTime - 1000;
            // Each erased slot becomes -1, which the slot test treats as free.
            assertEquals(-1, Core.s_iET[0]);
        }
        assertEquals("[0, 60, 180, 300, 0]", Arrays.toString(gained));
        Core.s_iET[0] = 3;
        Core.erase(0, false);
        assertEquals(1000, Core.s_iTime);
    }

    @Test
    public void newCarTakesTheFirstFreeSlotAndNoneWhenAllEightAreOut() {
        Core.s_fScore = 1000;
        Core.s_iLaneA = 12;
        Arrays.fill(Core.s_iET, 0);
        Arrays.fill(Core.s_fEY, 0);
        // With no slot at -1 nothing appears; of two free slots only the first, 5, is filled, with
        // s_fEY at 3500.
        assertFalse(Core.appearEnemy());
        assertEquals("[0, 0, 0, 0, 0, 0, 0, 0]", Arrays.toString(Core.s_iET));
        Core.s_iET[5] = -1;
        Core.s_iET[6] = -1;
        assertTrue(Core.appearEnemy());
        assertTrue(Core.s_iET[5] >= 0);
        assertEquals(3500, Core.s_fEY[5], 0);
        assertEquals(-1, Core.s_iET[6]);
    }
}
