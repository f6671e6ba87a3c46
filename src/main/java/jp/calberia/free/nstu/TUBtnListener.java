/*
 * Callbacks that TUWnd makes to a window's listener on touches and on the select key.
 */
package jp.calberia.free.nstu;

public interface TUBtnListener {

    /** A tap on a window with this listener has ended on it. */
    boolean selectExpired(TUWnd tuw);

    boolean onButtonDown(TUWnd tuw);

    boolean onButtonUp(TUWnd tuw);
}
