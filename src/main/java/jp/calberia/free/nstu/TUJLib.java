/*
 * Opens numbered scratch pads in the app's private files as data streams, through the context of
 * the view in TUWnd.s_di, which must be set first.
 */
package jp.calberia.free.nstu;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Scratch pads: numbered files in the app's private storage. */
public class TUJLib {

    /**
     * Pad 3, for example, is the file "scratchpad3".
     */
    static String name(int n) {
        return "scratchpad" + n;
    }

    public static DataInputStream openDataInputStreamScratchPad(int n) throws IOException {
        return new DataInputStream(TUWnd.s_di.getContext().openFileInput(name(n)));
    }

    public static DataOutputStream openDataOutputStreamScratchPad(int n) throws IOException {
        // MODE_PRIVATE replaces whatever the pad held before.
        return new DataOutputStream(
                TUWnd.s_di.getContext().openFileOutput(name(n), Context.MODE_PRIVATE));
    }
}
