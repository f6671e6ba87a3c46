/*
 * Holds a matrix that TU3DLib.render multiplies onto the modelview matrix; left untouched, it
 * leaves the model where it is.
 */
package jp.calberia.free.tudj;

import android.opengl.Matrix;

/** A placement for TU3DLib.render: a 4×4 column-major matrix, the identity when created. */
public class Transform {

    final float[] m_fa = new float[16];

    public Transform() {
        Matrix.setIdentityM(m_fa, 0);
    }
}
