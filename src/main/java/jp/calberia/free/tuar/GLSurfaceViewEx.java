/*
 * Hosts the drawing: a frame is rendered only when call_wm_paint asks for one, and each frame
 * hands its GL to TU3DLib, clears the screen, lets wm_paint draw the scene and put its texts, then
 * adds the soft-key labels and draws the text layer. Touch downs and ups go to the abstract
 * handlers in pixel coordinates. onSurfaceChanged fixes the viewport that every later frame uses.
 */
package jp.calberia.free.tuar;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.calberia.free.nstu.TUBase;
import jp.calberia.free.tudj.TU3DLib;

/**
 * A GL view that is its own renderer and draws when asked: each frame clears to the background,
 * runs wm_paint() in the viewport and shows the text layer over it.
 */
public abstract class GLSurfaceViewEx extends GLSurfaceView implements GLSurfaceView.Renderer {

    static final String[] s_saSoftLabel = {"", ""};

    /** 1: the viewport keeps the ratio m_iVPX : m_iVPY inside the surface. */
    public int  m_iOrtho, m_iVPX, m_iVPY;
    /** The viewport, set when the surface changes. */
    public int  m_iVWidth, m_iVHeight;
    int         m_iVLeft, m_iVTop;
    float       m_fRed, m_fGreen, m_fBlue, m_fAlpha = 1;

    public GLSurfaceViewEx(Context context) {
        super(context);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public abstract void wm_paint();

    public abstract boolean onTouchDown(float x, float y);

    public abstract boolean onTouchUp(float x, float y);

    public void call_wm_paint() {
        TUBase.s_bRepaint = true;
        requestRender();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for other actions keeps the gesture's events coming; a false from
        // onTouchDown makes Android send no more events for that gesture.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            return onTouchDown(event.getX(), event.getY());
        case MotionEvent.ACTION_UP:
            return onTouchUp(event.getX(), event.getY());
        }
        return true;
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new surface comes with a new GL context in which old texture names are gone, so
        // TextScreen.draw has to create its texture again.
        TextScreen.s_iTexture = 0;
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_DITHER);
        gl.glDepthFunc(GL10.GL_LEQUAL);
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        m_iVWidth   = width;
        m_iVHeight  = height;
        if (m_iOrtho == 1) {
            // For example, a ratio of 240 : 320 on a 1080 × 1920 surface takes the else branch,
            // which gives a 1080 × 1440 viewport with its top at 240.
            if (width * m_iVPY > height * m_iVPX)
                m_iVWidth   = height * m_iVPX / m_iVPY;
            else
                m_iVHeight  = width * m_iVPY / m_iVPX;
        }
        m_iVLeft    = (width - m_iVWidth) / 2;
        m_iVTop     = (height - m_iVHeight) / 2;
    }

    public void onDrawFrame(GL10 gl) {
        // Stored before wm_paint, so the static 3D helpers and setDepthTest act on this frame's
        // GL.
        TU3DLib.s_gl        = gl;
        TU3DLib.s_fAspect   = m_iVWidth / (float)m_iVHeight;
        gl.glViewport(m_iVLeft, m_iVTop, m_iVWidth, m_iVHeight);
        gl.glClearColor(m_fRed, m_fGreen, m_fBlue, m_fAlpha);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        // Texts put in earlier frames are dropped here, so wm_paint must put every text it wants
        // shown on every frame.
        TextScreen.s_items.clear();
        wm_paint();
        // No text is drawn, soft labels included, until TextScreen.init has made the bitmap.
        if (TextScreen.ready()) {
            // The labels sit 25 cells left and right of the centre and 37 cells below it.
            TextScreen.put(s_saSoftLabel[0], -25, 37, 3, 0xffffffff, 0);
            TextScreen.put(s_saSoftLabel[1],  25, 37, 3, 0xffffffff, 0);
            TextScreen.draw(gl);
        }
        TUBase.s_bRepaint = false;
    }

    public void setBackgroundOfRGB(int rgb) {
        m_fAlpha    = 1;
        // For example, 0x336699 gives red 0.2, green 0.4 and blue 0.6, fully opaque.
        m_fRed      = (rgb >> 16 & 255) / 255f;
        m_fGreen    = (rgb >> 8 & 255) / 255f;
        m_fBlue     = (rgb & 255) / 255f;
    }

    /** The background from a 1-bit alpha and 5-bit red, green and blue. */
    public void setBackgroundOfARGB1555(int a, int r, int g, int b) {
        m_fAlpha    = a;
        m_fRed      = r / 31f;
        m_fGreen    = g / 31f;
        m_fBlue     = b / 31f;
    }

    public void setDepthTest(boolean b) {
        if (b)
            TU3DLib.s_gl.glEnable(GL10.GL_DEPTH_TEST);
        else
            TU3DLib.s_gl.glDisable(GL10.GL_DEPTH_TEST);
    }

    /** Ends 3D: the viewport becomes a plane from (0, 0) at the top left to (1, 1). */
    public void to2D() {
        GL10 gl = TU3DLib.s_gl;
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Top is 0 and bottom is 1, so y grows downward as on the screen, matching TextScreen's
        // quad from (0, 0) to (1, 1).
        gl.glOrthof(0, 1, 1, 0, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    /** The label of soft key 0 (MENU) or 1 (BACK), shown at the bottom corners. */
    public static void setSoftLabel(int i, String label) {
        s_saSoftLabel[i] = label;
    }
}
