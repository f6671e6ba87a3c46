/*
 * Builds text windows from tab-separated asset rows and formats numbers into them; a window is
 * shown once it is added to TUWnd's list and its m_bPut is set.
 */
package jp.calberia.free.nstu;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TUText extends TUWnd {

    TUText(String s, int y, int x, int color, int size) {
        super(s, y, x, color, size);
    }

    /** Reads the texts of a TSV file in the assets, one a row: text, y, x, colour, size. */
    public static TUText[] create(String name) throws IOException {
        ArrayList<TUText> list = new ArrayList<TUText>();
        BufferedReader br = new BufferedReader(new InputStreamReader(
                s_di.getContext().getAssets().open(name), "UTF-8"));
        try {
            for (String line; (line = br.readLine()) != null; ) {
                // Each row needs five fields: a shorter row throws ArrayIndexOutOfBoundsException
                // and a field that is not a number throws NumberFormatException, and the finally
                // still closes the reader.
                String[] sa = line.split("\t");
                list.add(new TUText(sa[0], Integer.parseInt(sa[1]), Integer.parseInt(sa[2]),
                        Integer.parseInt(sa[3]), Integer.parseInt(sa[4])));
            }
        } finally {
            br.close();
        }
        return list.toArray(new TUText[list.size()]);
    }

    /** Shows the value zero-padded to the given number of digits. */
    public void setIntToStringZ(int value, int digits) {
        // For example, 7 with 3 digits gives "007"; a value wider than digits, such as 1234, is
        // shown in full.
        m_s = String.format("%0" + digits + "d", value);
    }
}
