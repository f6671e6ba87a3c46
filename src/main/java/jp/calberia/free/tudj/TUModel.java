/*
 * Loads a one-part model from a text asset, turning each polygon line into triangles, and builds
 * new models by copying parts with an offset or by turning their vertices about z. Each part keeps
 * its vertex floats and caches a direct buffer for GL; rotateZ drops that buffer so that
 * TU3DLib.draw builds it again from the changed floats.
 */
package jp.calberia.free.tudj;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import jp.calberia.free.nstu.TUWnd;

/**
 * A model: parts of one colour each, made of triangles, in model units. A model file holds a
 * colour line "r g b" (0 to 1) and then one polygon a line, "x y z" for each corner.
 */
public class TUModel {

    static final String RESOURCE = "resource:///";

    static class Part {
        final float[]   m_faColor;
        final float[]   m_faVertex;
        FloatBuffer     m_fb;

        Part(float[] color, float[] vertex) {
            m_faColor   = color;
            m_faVertex  = vertex;
        }

        FloatBuffer buffer() {
            // Built on the first draw and kept until rotateZ clears it.
            if (m_fb == null)
                m_fb = TU3DLib.buffer(m_faVertex);
            return m_fb;
        }
    }

    final ArrayList<Part> m_parts = new ArrayList<Part>();

    TUModel() {
    }

    /** Loads resource:///NAME from the app's assets. */
    public TUModel(String url) throws IOException {
        // The asset path is the url after its first RESOURCE.length() characters; TUWnd.s_di must
        // be set to reach the assets.
        BufferedReader br = new BufferedReader(new InputStreamReader(TUWnd.s_di.getContext()
                .getAssets().open(url.substring(RESOURCE.length()))));
        try {
            float[] color = numbers(br.readLine());
            ArrayList<Float> tri = new ArrayList<Float>();
            for (String line; (line = br.readLine()) != null; ) {
                // A square with corners 0 to 3 has 12 floats and gives triangles (0, 1, 2) and (0,
                // 2, 3), 18 floats in all; a line with fewer than three corners adds nothing.
                float[] fa = numbers(line);
                // a polygon becomes a fan of triangles from its first corner
                for (int i = 6; i + 3 <= fa.length; i += 3)
                    for (int j : new int[] {0, i - 3, i})
                        for (int k = 0; k < 3; k++)
                            tri.add(fa[j + k]);
            }
            float[] vertex = new float[tri.size()];
            for (int i = 0; i < vertex.length; i++)
                vertex[i] = tri.get(i);
            m_parts.add(new Part(color, vertex));
        } finally {
            br.close();
        }
    }

    static float[] numbers(String line) {
        String[] sa = line.trim().split("\\s+");
        float[] fa = new float[sa.length];
        for (int i = 0; i < sa.length; i++)
            fa[i] = Float.parseFloat(sa[i]);
        return fa;
    }

    public TUModel copy() {
        // The no-argument constructor leaves the model empty, so add fills it.
        TUModel m = new TUModel();
        m.add(this, 0, 0, 0);
        return m;
    }

    /** Adds m's parts at (x, y, z). */
    public void add(TUModel m, float x, float y, float z) {
        for (Part p : m.m_parts) {
            // The vertices are cloned so that later changes to this model, such as rotateZ, leave
            // m untouched; the colour arrays stay shared.
            float[] fa = p.m_faVertex.clone();
            for (int i = 0; i < fa.length; i += 3) {
                fa[i]       += x;
                fa[i + 1]   += y;
                fa[i + 2]   += z;
            }
            m_parts.add(new Part(p.m_faColor, fa));
        }
    }

    /** Turns the parts about the z axis. */
    public TUModel rotateZ(double radians) {
        float c = (float)Math.cos(radians), s = (float)Math.sin(radians);
        for (Part p : m_parts) {
            float[] fa = p.m_faVertex;
            for (int i = 0; i < fa.length; i += 3) {
                float x = fa[i], y = fa[i + 1];
                fa[i]       = x * c - y * s;
                fa[i + 1]   = x * s + y * c;
            }
            // Clearing the cached buffer makes the next draw pick up the turned vertices.
            p.m_fb = null;
        }
        // Returns this so that calls chain: model.copy().rotateZ(a) turns a copy and leaves the
        // source as it was.
        return this;
    }
}
