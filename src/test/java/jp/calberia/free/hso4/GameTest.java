/*
 * Base for the game's Robolectric tests: each test starts from reset statics, launches the
 * activity with start(), then moves time with tick() and feeds input through key(), touch() and
 * tap(). The GL view's renderer callbacks are called by hand with the recorder's GL10, so each
 * frame's GL calls and the text layer's items can be read afterwards. start() must come before any
 * other helper, because it sets activity and view. shown() and calls() reflect only the last drawn
 * frame, since frame() clears the recording first.
 */
package jp.calberia.free.hso4;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import jp.calberia.free.nstu.TUWnd;
import jp.calberia.free.tuar.ActivityEx;
import jp.calberia.free.tuar.TextScreen;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.GLRecorder;

/**
 * Starts the launcher activity under Robolectric and does the system's part for its GL view:
 * the surface, and a frame after each timer tick, drawn into the GL stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    ActivityController<hso4> controller;
    hso4 activity;
    MainCanvas view;
    final GLRecorder rec = new GLRecorder();

    /** A new process: the game's statics as they are before its first start. */
    @Before
    public void freshProcess() throws Exception {
        Core.s_iState = Core.ST_INIT;
        Core.m_iHiScore = Core.m_iBenchScore = Core.m_iBenchArea = 0;
        Core.m_lBench = 0;
        Core.s_fScore = 0;
        Core.s_bPause = false;
        ActivityEx.setBenchMark(false);
        // The list is static and not accessible, so it is opened and emptied by reflection;
        // otherwise a window left by an earlier start would still be listed.
        Field list = TUWnd.class.getDeclaredField("s_list");
        list.setAccessible(true);
        ((List<?>) list.get(null)).clear();
    }

    /** Launches the activity and runs it to the title. */
    void start() {
        // A test may start twice, as ScoreTest does to imitate a new process, so the earlier
        // activity is run down first.
        if (controller != null)
            controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(hso4.class).setup();
        activity = controller.get();
        view = activity.m_mc;
        // Robolectric never creates a GL surface, so the renderer's surface callbacks are called
        // here with the view's laid-out size.
        view.onSurfaceCreated(rec.gl, null);
        view.onSurfaceChanged(rec.gl, view.getWidth(), view.getHeight());
        tick(2);
    }

    /** n timer ticks of 50 ms, each followed by the frame it asked for. */
    void tick(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            frame();
        }
    }

    /** Starts a normal game from the title with a key and draws its first frame. */
    void play() {
        key(KeyEvent.KEYCODE_DPAD_UP);
        tick(1);
    }

    void frame() {
        rec.calls.clear();
        view.onDrawFrame(rec.gl);
    }

    void key(int code) {
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    void keyUp(int code) {
        activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** A touch at the cell (x, y), counted from the centre of the 60 × 80 text layer. */
    void touch(int action, float x, float y) {
        // With a 600-pixel-wide view and a 480-wide layer, x = -8 gives 60 + 22 × 480 / 60 = 236.
        float px = (view.getWidth() - view.m_iVWidth) / 2f + (x + 30) * view.m_iVWidth / 60;
        float py = (view.getHeight() - view.m_iVHeight) / 2f + (y + 40) * view.m_iVHeight / 80;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, px, py, 0));
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** The texts the last frame showed on the text layer. */
    List<String> shown() {
        return TextScreen.s_items.stream().map(item -> item.m_s).collect(Collectors.toList());
    }

    /** The recorded GL calls of the last frame with the given name. */
    List<GLRecorder.Call> calls(String name) {
        return rec.calls.stream().filter(c -> c.name.equals(name)).collect(Collectors.toList());
    }
}
