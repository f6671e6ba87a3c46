/*
 * Draws nothing and answers 0, false or null, unlike a device GL10, which renders and returns real
 * values such as the strings from glGetString.
 */
package stub;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's OpenGL ES (the renderer is not rebuilt): a GL10 that records each
 * call with its arguments and draws nothing, answering 0, false or null by return type.
 */
public class GLRecorder {

    /** One recorded call. */
    public static class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args == null ? new Object[0] : args;
        }

        @Override
        public String toString() {
            return name + Arrays.toString(args);
        }
    }

    public final List<Call> calls = new ArrayList<>();

    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> {
                calls.add(new Call(method.getName(), args));
                Class<?> type = method.getReturnType();
                if (type == boolean.class) return false;
                if (type == int.class) return 0;
                if (type == float.class) return 0f;
                if (type == long.class) return 0L;
                return null;
            });
}
