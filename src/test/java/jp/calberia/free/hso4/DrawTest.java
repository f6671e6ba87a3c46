/*
 * Runs one frame of play with road and car state set by hand and compares the models drawn against
 * placements, colours and part counts read from the assets.
 */
package jp.calberia.free.hso4;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stub.GLRecorder;

/** Play draws both road segments by type and lane, the player's car and every car. */
public class DrawTest extends GameTest {

    /** Each model drawn in the last frame: its placement calls and the parts drawn, in order. */
    List<String> drawn() {
        List<String> out = new ArrayList<>();
        StringBuilder sb = null;
        int parts = 0;
        for (GLRecorder.Call c : rec.calls) {
            // Each push starts a model; its translations, rotations and first colour are recorded,
            // its draw calls are counted, and the pop closes the entry.
            if (c.name.equals("glPushMatrix")) {
                sb = new StringBuilder();
                parts = 0;
            } else if (sb != null && (c.name.equals("glTranslatef") || c.name.equals("glRotatef")
                    || c.name.equals("glColor4f") && parts == 0)) {
                // Only the first colour of a model is kept, since parts stays 0 until its first
                // draw call.
                sb.append(c).append(' ');
            } else if (sb != null && c.name.equals("glDrawArrays")) {
                parts++;
            } else if (c.name.equals("glPopMatrix")) {
                out.add(sb + "parts " + parts);
                sb = null;
            }
        }
        return out;
    }

    String color(String model) throws Exception {
        try (BufferedReader br = new BufferedReader(
                new InputStreamReader(activity.getAssets().open(model)))) {
            String[] rgb = br.readLine().split(" ");
            // Parsing and printing through Float gives the float text of glColor4f's arguments;
            // 0.50, for example, becomes 0.5.
            return "glColor4f[" + Float.parseFloat(rgb[0]) + ", " + Float.parseFloat(rgb[1]) + ", "
                    + Float.parseFloat(rgb[2]) + ", 1.0] ";
        }
    }

    @Test
    public void playDrawsSegmentsByTypeAndLaneAndCarsWhereCorePutsThem() throws Exception {
        start();
        play();
        Core.s_iRTB = 0;
        Core.s_iLaneB = 9;
        Core.s_fRXB = 280;
        Core.s_iRTA = 2;
        Core.s_iLaneA = 12;
        Core.s_fRXA = 0;
        Core.s_fDistance = 1000;
        Core.s_fX = 50;
        Core.s_fDirection = (float) (Math.PI / 2 + 0.1);
        Core.s_iAngle = 5;
        Core.s_iET[3] = 2;
        Core.s_fEX[3] = -100;
        Core.s_fEY[3] = 3000;
        frame();
        // The angle is rebuilt with the same float casts, so its text matches the recorded
        // glRotatef exactly.
        float turn = (float) ((float) (Math.PI / 2 + 0.1) / Math.PI * 180.0) - 90 + 15;
        // Segment B is expected at s_fRXB and -s_fDistance and segment A 7000 further on at
        // s_fRXA, followed by the player's car and then car 3 at the place set for it.
        assertEquals(List.of(
                "glTranslatef[280.0, -1000.0, 0.0] " + color("RoadLT") + "parts 20",
                "glTranslatef[0.0, 6000.0, 0.0] " + color("RoadRL") + "parts 23",
                "glTranslatef[50.0, -2500.0, 0.0] glRotatef[" + turn + ", 0.0, 0.0, 1.0] "
                        + color("BNR32-R") + "parts 1",
                "glTranslatef[-100.0, 3000.0, 0.0] glRotatef[-3.0, 0.0, 0.0, 1.0] "
                        + color("BNR32-B") + "parts 1"), drawn());
    }
}
