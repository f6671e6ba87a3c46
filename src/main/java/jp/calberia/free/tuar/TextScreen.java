/*
 * Collects the texts put during a frame as Items in s_items; draw paints them all into one bitmap
 * and shows it as a textured quad over the viewport. init must run first, since it sizes the
 * bitmap and the quad's buffers; the texture itself is made on the first draw in each GL context.
 * Positions are in cells counted from the grid's centre and become bitmap pixels at CELL a cell.
 */
package jp.calberia.free.tuar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import jp.calberia.free.tudj.TU3DLib;

/**
 * The text layer: a grid of cells over the viewport. The texts put on it during a frame are
 * drawn into a bitmap, which is shown over the 3D scene as a texture.
 */
public class TextScreen {

    /** Pixels a cell in the bitmap. */
    static final int CELL = 8;

    /** One text put this frame: where (cells from the centre), how big, in which colours. */
    public static class Item {
        public final String m_s;
        final float     m_fX, m_fY;
        final int       m_iSize, m_iColor, m_iBack;

        Item(String s, float x, float y, int size, int color, int back) {
            m_s     = s;
            m_fX    = x;
            m_fY    = y;
            m_iSize = size;
            m_iColor= color;
            m_iBack = back;
        }
    }

    public static int   s_iCols, s_iRows, s_iWidth, s_iHeight;
    /** What the layer shows this frame. */
    public static final ArrayList<Item> s_items = new ArrayList<Item>();
    static Bitmap       s_bmp;
    static Canvas       s_canvas;
    static final Paint  s_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    static int          s_iTexture;
    static FloatBuffer  s_fbVertex, s_fbTex;

    /** cols × rows cells over a viewport of width × height pixels. */
    public static void init(int cols, int rows, int width, int height) {
        s_iCols     = cols;
        s_iRows     = rows;
        s_iWidth    = width;
        s_iHeight   = height;
        // The bitmap's side is the next power of two at or above the grid's pixels: 60 columns
        // make 480, and highestOneBit(479) × 2 = 512.
        int w = Integer.highestOneBit(cols * CELL - 1) * 2;
        int h = Integer.highestOneBit(rows * CELL - 1) * 2;
        s_bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        s_canvas = new Canvas(s_bmp);
        s_paint.setTextAlign(Paint.Align.CENTER);
        // u and v are the used fraction of the bitmap, so the quad samples only the grid: 480 /
        // 512 = 0.9375.
        float u = cols * CELL / (float)w, v = rows * CELL / (float)h;
        s_fbVertex  = TU3DLib.buffer(new float[] {0, 0, 0, 1, 1, 0, 1, 1});
        s_fbTex     = TU3DLib.buffer(new float[] {0, 0, 0, v, u, 0, u, v});
    }

    /** Puts a text centred at (x, y), size cells high, on a box of colour back unless it is 0. */
    public static void put(String s, float x, float y, int size, int color, int back) {
        s_items.add(new Item(s, x, y, size, color, back));
    }

    static boolean ready() {
        return s_bmp != null;
    }

    /** Draws this frame's texts over the viewport, in the 2D set up by to2D. */
    static void draw(GL10 gl) {
        s_bmp.eraseColor(0);
        for (Item it : s_items) {
            // For 60 columns, x = -25 gives cx = (-25 + 30) × 8 = 40 pixels.
            float cx = (it.m_fX + s_iCols / 2f) * CELL, cy = (it.m_fY + s_iRows / 2f) * CELL;
            // Each character is taken to be half its height wide, so hw is half the text's width.
            float hw = it.m_s.length() * it.m_iSize * CELL / 4f, hh = it.m_iSize * CELL / 2f;
            if (it.m_iBack != 0) {
                s_paint.setColor(it.m_iBack);
                s_canvas.drawRect(cx - hw, cy - hh, cx + hw, cy + hh, s_paint);
            }
            // a dark outline keeps the text readable on any background
            s_paint.setTextSize(hh * 1.6f);
            s_paint.setColor(0xff000000);
            s_paint.setStyle(Paint.Style.STROKE);
            s_paint.setStrokeWidth(3);
            // A baseline 0.55 × hh below the centre, with text 1.6 × hh high, puts the glyphs
            // about midway in the box; the fill is drawn over the stroke.
            s_canvas.drawText(it.m_s, cx, cy + hh * 0.55f, s_paint);
            s_paint.setColor(it.m_iColor);
            s_paint.setStyle(Paint.Style.FILL);
            s_canvas.drawText(it.m_s, cx, cy + hh * 0.55f, s_paint);
        }
        // Created once for each context; onSurfaceCreated sets s_iTexture back to 0 so that a new
        // context gets a new name.
        if (s_iTexture == 0) {
            int[] ia = new int[1];
            gl.glGenTextures(1, ia, 0);
            s_iTexture = ia[0];
            gl.glBindTexture(GL10.GL_TEXTURE_2D, s_iTexture);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        }
        gl.glBindTexture(GL10.GL_TEXTURE_2D, s_iTexture);
        // The whole bitmap is uploaded again on every frame, since the texts change from frame to
        // frame.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, s_bmp, 0);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        // Android bitmaps hold premultiplied alpha, so the source colour is added as it is over
        // the scene.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(1, 1, 1, 1);
        // The texture-coordinate array is on only for this quad and turned off afterwards, so
        // TU3DLib.draw, which sets only vertices, is not affected.
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, s_fbVertex);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, s_fbTex);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_BLEND);
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }
}
