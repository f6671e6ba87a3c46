/*
 * Forces segment ends during a drive and checks how the lane and curve statics of the next segment
 * are set.
 */
package jp.calberia.free.hso4;

import static org.junit.Assert.assertEquals;

import jp.calberia.free.nstu.TULib;

import org.junit.Test;

/** Where a segment ends during a drive: lane changes and the next curve. */
public class RoadTest extends GameTest {

    /** Runs the drive past the end of the segment it is on. */
    void endSegment() {
        // At the segment's full length the next tick crosses into the next segment.
        Core.s_fDistance = Core.RT_LENGTH;
        tick(1);
    }

    /** Seeds the random numbers so that the next RND_get(3), the next segment's type, is 0. */
    void nextSegmentTurnsLeft() {
        for (int seed = 1; ; seed++) {
            TULib.RND_type = seed;
            if (TULib.RND_get(3) == 0) {
                // The probe used up the draw, so the seed is set again for the game to repeat it.
                TULib.RND_type = seed;
                return;
            }
        }
    }

    @Test
    public void segmentEndsChangeLanesAndPlaceTheNextCurve() {
        start();
        play();
        Core.s_iLaneA = 10;
        endSegment();
        assertEquals(10, Core.s_iLaneB);
        // Lane 10 moves to 12 and lane 11 to 9; the old lane passes to s_iLaneB.
        assertEquals(12, Core.s_iLaneA);

        Core.s_iLaneA = 11;
        endSegment();
        assertEquals(9, Core.s_iLaneA);

        Core.s_iRTA = 0;
        Core.s_fRXA = 0;
        endSegment();
        assertEquals(0, Core.s_iRTB);
        assertEquals(-280, Core.s_fRXA, 0);

        Core.s_iRTA = 0;
        Core.s_fRXA = -600;
        nextSegmentTurnsLeft();
        endSegment();
        assertEquals(-880, Core.s_fRXA, 0);
        // Although the draw gives 0, the segment after a curve at -600 ends at -880 with type 1.
        assertEquals(1, Core.s_iRTA);

        Core.s_iRTA = 1;
        Core.s_fRXA = 0;
        Core.s_iLaneA = 6;
        nextSegmentTurnsLeft();
        endSegment();
        assertEquals(1, Core.s_iRTA);
    }
}
