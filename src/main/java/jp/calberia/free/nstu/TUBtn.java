/*
 * A TUWnd that TUWnd's touch handling presses and releases through m_bDown, and that draws its
 * text on a box whose colour follows that flag.
 */
package jp.calberia.free.nstu;

import jp.calberia.free.tuar.TextScreen;

/** A text button, drawn on one colour when up and another while pressed. */
public class TUBtn extends TUWnd {

    static final int UP = 0xff505868, DOWN = 0xff2060d0;

    boolean m_bDown;

    /** The label, then the place, colour and size that a TSV row of TUText gives. */
    public TUBtn(String label, int y, int x, int color, int size) {
        super(label, y, x, color, size);
    }

    @Override
    void put() {
        // A non-zero back colour makes TextScreen draw the box behind the text; TUWnd.put passes 0
        // and gets none.
        TextScreen.put(m_s, m_iX, m_iY, m_iSize, COLORS[m_iColor], m_bDown ? DOWN : UP);
    }
}
