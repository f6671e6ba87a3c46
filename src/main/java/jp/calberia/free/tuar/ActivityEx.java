/*
 * Runs a game loop on the UI thread: onCreate stores the activity for quit() and calls wm_create,
 * and setTimer starts a handler loop whose ticks pass wm_timer the 1/60-second frames that have
 * passed. Each tick posts itself again, and onDestroy removes it so that no tick runs after the
 * activity is gone.
 */
package jp.calberia.free.tuar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * The game's activity: wm_create() when it is created, then wm_timer(frames) on the UI thread at
 * the period set by setTimer, with the number of 1/60-second frames since the previous tick.
 */
public abstract class ActivityEx extends Activity {

    static ActivityEx   s_ae;
    static boolean      s_bBenchMark;

    final Handler   m_handler   = new Handler(Looper.getMainLooper());
    final Runnable  m_tick      = new Runnable() {
        public void run() {
            tick();
        }
    };
    int     m_iInterval;
    long    m_lStart, m_lFrames;

    public abstract void wm_create();

    public abstract void wm_timer(int iFrame);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s_ae = this;
        wm_create();
    }

    @Override
    protected void onDestroy() {
        m_handler.removeCallbacks(m_tick);
        super.onDestroy();
    }

    public void setTimer(int ms) {
        m_iInterval = ms;
        m_lStart    = SystemClock.uptimeMillis();
        m_lFrames   = 0;
        // Removing the pending tick first keeps a second setTimer call from running two loops at
        // once.
        m_handler.removeCallbacks(m_tick);
        m_handler.postDelayed(m_tick, ms);
    }

    void tick() {
        // Frames are counted from the timer's start, so the remainder of each tick carries over.
        long lFrames = (SystemClock.uptimeMillis() - m_lStart) * 60 / 1000;
        int iFrame = (int)(lFrames - m_lFrames);
        m_lFrames = lFrames;
        wm_timer(iFrame);
        m_handler.postDelayed(m_tick, s_bBenchMark ? 0 : m_iInterval);
    }

    /** true: ticks follow each other with no wait; false: back to the setTimer period. */
    public static void setBenchMark(boolean b) {
        s_bBenchMark = b;
    }

    public static void quit() {
        s_ae.finish();
    }

    public void launch(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
