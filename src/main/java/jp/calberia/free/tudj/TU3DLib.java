/*
 * Static helpers that draw TUModels with the GL10 stored for the current frame, so they work only
 * after onDrawFrame has stored s_gl. Each render call pushes the modelview matrix, applies its
 * placement, scales by s_ma, draws each part's triangles and then pops, so placements never build
 * up from one model to the next.
 */
package jp.calberia.free.tudj;

import android.opengl.GLU;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/** 3D drawing through the GL10 of the frame being drawn. */
public class TU3DLib {

    /** World units a model unit. */
    public static float s_ma = 1;
    /** The frame's GL and the viewport's width / height, set by the view that draws it. */
    public static GL10  s_gl;
    public static float s_fAspect = 1;

    public static void setPerspectiveView(float near, float far, float fovy) {
        s_gl.glMatrixMode(GL10.GL_PROJECTION);
        s_gl.glLoadIdentity();
        // The aspect is s_fAspect, the viewport's width over its height, so the projection matches
        // the letterboxed viewport.
        GLU.gluPerspective(s_gl, fovy, s_fAspect, near, far);
        s_gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    public static void lookAt(float ex, float ey, float ez, float cx, float cy, float cz,
            float ux, float uy, float uz) {
        s_gl.glMatrixMode(GL10.GL_MODELVIEW);
        s_gl.glLoadIdentity();
        GLU.gluLookAt(s_gl, ex, ey, ez, cx, cy, cz, ux, uy, uz);
    }

    public static void render(TUModel m, Transform t) {
        s_gl.glPushMatrix();
        // A null Transform draws the model wherever the current matrix puts it.
        if (t != null)
            s_gl.glMultMatrixf(t.m_fa, 0);
        draw(m);
        s_gl.glPopMatrix();
    }

    public static void renderTranslate(TUModel m, float x, float y, float z) {
        s_gl.glPushMatrix();
        s_gl.glTranslatef(x, y, z);
        draw(m);
        s_gl.glPopMatrix();
    }

    public static void renderTranslateRotate(TUModel m, float x, float y, float z,
            float ax, float ay, float az, float degrees) {
        s_gl.glPushMatrix();
        s_gl.glTranslatef(x, y, z);
        // The translation comes first in the calls, so the model turns about its own origin and is
        // then moved to (x, y, z).
        s_gl.glRotatef(degrees, ax, ay, az);
        draw(m);
        s_gl.glPopMatrix();
    }

    /** The floats in a direct buffer, as GL's vertex arrays take them. */
    public static FloatBuffer buffer(float[] fa) {
        FloatBuffer fb = ByteBuffer.allocateDirect(fa.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // position(0) rewinds the buffer so that GL reads from the first float.
        fb.put(fa).position(0);
        return fb;
    }

    static void draw(TUModel m) {
        // The scale is applied last, inside the pushed matrix, so it scales the model's own units
        // and not the translation.
        s_gl.glScalef(s_ma, s_ma, s_ma);
        for (TUModel.Part p : m.m_parts) {
            s_gl.glColor4f(p.m_faColor[0], p.m_faColor[1], p.m_faColor[2], 1);
            s_gl.glVertexPointer(3, GL10.GL_FLOAT, 0, p.buffer());
            // Each vertex is three floats, so a part of 18 floats draws 6 vertices, which make two
            // triangles.
            s_gl.glDrawArrays(GL10.GL_TRIANGLES, 0, p.m_faVertex.length / 3);
        }
    }
}
