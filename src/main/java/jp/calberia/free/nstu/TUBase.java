/*
 * Holds the repaint flag and the last touch point in view pixels, which TUWnd.under() maps onto
 * text cells.
 */
package jp.calberia.free.nstu;

public class TUBase {

    /** Set when a frame is asked for, cleared once it has been drawn. */
    public static volatile boolean s_bRepaint;
    /** The last touch point, in the view's pixels. */
    static float s_fMouseX, s_fMouseY;

    public static void setMouseXY(float x, float y) {
        s_fMouseX = x;
        s_fMouseY = y;
    }
}
