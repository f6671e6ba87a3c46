/*
 * Keeps every added window in one list, puts the shown ones onto TextScreen each frame through
 * putAll, and routes touches and the select key to them. A touch is tested in cells, after the
 * pixel point in TUBase is mapped through the view size from s_wm_size and TextScreen's grid, so
 * both must be set before touches arrive. onTouchDown stores the window in s_down and onTouchUp
 * takes it back out, so the two are meant to alternate.
 */
package jp.calberia.free.nstu;

import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;

import jp.calberia.free.tuar.TextScreen;

/**
 * A text window on the text layer. Its place is in cells from the centre of the screen (y
 * downward) to the centre of the text; its size is the text's height in cells.
 */
public class TUWnd extends TUBase {

    /** Window colours by index: labels, values, tappable texts, warnings. */
    static final int[] COLORS = {0xffffffff, 0xffffe040, 0xff60e0ff, 0xffff4040};

    /** The view the windows are shown on; its context serves the assets and storage. */
    public static View  s_di;
    /**
     * List order is drawing order: later windows are put later, so they are drawn over earlier
     * ones, and they win hit tests.
     */
    static final ArrayList<TUWnd> s_list = new ArrayList<TUWnd>();
    static int          s_iHeight, s_iWidth;
    /** The window a touch went down on, if it took it. */
    static TUWnd        s_down;

    /**
     * Only windows with m_bPut set are drawn, hit by touches or selected by the key.
     */
    public boolean  m_bPut;
    String          m_s;
    int             m_iY, m_iX, m_iColor, m_iSize;
    TUBtnListener   m_listener;

    TUWnd(String s, int y, int x, int color, int size) {
        m_s     = s;
        m_iY    = y;
        m_iX    = x;
        m_iColor= color;
        m_iSize = size;
    }

    public static void add(TUWnd tuw) {
        s_list.add(tuw);
    }

    public static void add(TUWnd[] tuwa) {
        for (TUWnd tuw : tuwa)
            add(tuw);
    }

    /** The view's size in pixels, for mapping the touch point onto the cells. */
    public static void s_wm_size(int height, int width) {
        s_iHeight   = height;
        s_iWidth    = width;
    }

    public static void s_setPut(TUWnd[] tuwa, boolean b) {
        for (TUWnd tuw : tuwa)
            tuw.m_bPut = b;
    }

    public void setListener(TUBtnListener listener) {
        m_listener = listener;
    }

    public static void putAll() {
        for (TUWnd tuw : s_list)
            if (tuw.m_bPut)
                tuw.put();
    }

    void put() {
        TextScreen.put(m_s, m_iX, m_iY, m_iSize, COLORS[m_iColor], 0);
    }

    /** The last shown window under the touch point that takes touches, or null. */
    static TUWnd under() {
        // The text area is centred in the view, so its margin is taken off, then the point is
        // scaled to cells and the origin is moved to the centre; with both widths 1080 and 60
        // columns, x = 540 maps to cell 0.
        float fx = (s_fMouseX - (s_iWidth - TextScreen.s_iWidth) / 2f) * TextScreen.s_iCols
                / TextScreen.s_iWidth - TextScreen.s_iCols / 2f;
        float fy = (s_fMouseY - (s_iHeight - TextScreen.s_iHeight) / 2f) * TextScreen.s_iRows
                / TextScreen.s_iHeight - TextScreen.s_iRows / 2f;
        for (int i = s_list.size() - 1; i >= 0; i--) {
            TUWnd tuw = s_list.get(i);
            // A half width of length × size / 4 cells matches the box TextScreen.draw gives the
            // text; 4 characters of size 2, for example, reach 2 cells to each side.
            if (tuw.m_bPut && (tuw.m_listener != null || tuw instanceof TUBtn)
                    && Math.abs(fx - tuw.m_iX) <= tuw.m_s.length() * tuw.m_iSize / 4f
                    && Math.abs(fy - tuw.m_iY) <= tuw.m_iSize / 2f)
                return tuw;
        }
        return null;
    }

    /** Returns whether a window took the touch. */
    public static boolean onTouchDown() {
        s_down = under();
        if (s_down instanceof TUBtn) {
            ((TUBtn)s_down).m_bDown = true;
            if (s_down.m_listener != null)
                s_down.m_listener.onButtonDown(s_down);
        }
        return s_down != null;
    }

    /** A pressed button is released wherever the touch ends; a text is selected where it began. */
    public static boolean onTouchUp() {
        // s_down is cleared first, so an up with no down before it, or a second up, does nothing
        // and returns false.
        TUWnd down = s_down;
        s_down = null;
        if (down instanceof TUBtn) {
            ((TUBtn)down).m_bDown = false;
            if (down.m_listener != null)
                down.m_listener.onButtonUp(down);
        } else if (down != null && down == under()) {
            down.m_listener.selectExpired(down);
        }
        return down != null;
    }

    /** The select key selects the first shown text that has a listener. */
    public static void onKeyDown(int iKeyCode) {
        if (iKeyCode != KeyEvent.KEYCODE_DPAD_CENTER && iKeyCode != KeyEvent.KEYCODE_ENTER)
            return;
        // Unlike a touch, which takes the last window hit, the key takes the first match in list
        // order.
        for (TUWnd tuw : s_list) {
            if (tuw.m_bPut && tuw.m_listener != null && !(tuw instanceof TUBtn)) {
                tuw.m_listener.selectExpired(tuw);
                return;
            }
        }
    }
}
