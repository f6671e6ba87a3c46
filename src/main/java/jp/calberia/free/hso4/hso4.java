/*
 * Hosts the game as an activity. It creates the canvas and a 50 ms timer, and each tick advances
 * Core and repaints. Menu toggles pause during play, or otherwise posts the ranking and quits.
 * Star starts a benchmark from the title, back returns to the title or quits, and every other key
 * goes to Core.
 */
package jp.calberia.free.hso4;

import android.view.KeyEvent;

import jp.calberia.free.nstu.TULib;
import jp.calberia.free.nstu.TUWnd;
import jp.calberia.free.tuar.ActivityEx;
import jp.calberia.free.tuar.GLSurfaceViewEx;
import jp.calberia.free.tudj.DJLibNet;

public class hso4 extends ActivityEx {

//================================================================
// ハンドラ

	MainCanvas m_mc;
	
	@Override
	public void wm_create() {
		// 初期化
		m_mc = new MainCanvas(this);
		setContentView(m_mc);
        // 乱数初期化
        TULib.RND_type = (int)((System.currentTimeMillis() & 0x7fff)+1);
        // タイマー設定
        setTimer(50);
	}
	
	@Override
	public void wm_timer(int iFrame) {
		Core.wm_timer(iFrame);
		m_mc.call_wm_paint();
	}
	
	@Override
	public boolean onKeyDown(int iKeyCode, KeyEvent event) {
		TUWnd.onKeyDown(iKeyCode);
		if (iKeyCode == KeyEvent.KEYCODE_MENU) {
			// ランキング（ゲーム中はポーズ）
			if (Core.s_iState == Core.ST_MAIN) {
				if (Core.s_bPause) {
					Core.s_bPause = false;
					GLSurfaceViewEx.setSoftLabel(0, "中断");
				} else {
					Core.s_bPause = true;
					GLSurfaceViewEx.setSoftLabel(0, "再開");
				}
			} else {
				rank();
				quit();
			}
			return false;
		} else if (iKeyCode == KeyEvent.KEYCODE_STAR && Core.s_iState == Core.ST_TITLE) {
			//　ベンチマーク
			Core.start(m_mc.getWidth());
			return true;
		} else if (iKeyCode == KeyEvent.KEYCODE_BACK) {
			// Backで戻る
			if (Core.s_iState>Core.ST_TITLE) {
				Core.title();
				return false;
			}
			quit();
		}
		// コア処理に渡す
		Core.keyDown(iKeyCode);
		return super.onKeyDown(iKeyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int iKeyCode, KeyEvent event) {
		Core.keyUp(iKeyCode);
		return super.onKeyUp(iKeyCode, event);
	}
	
	//================================================================
	// 補助

	//----------------------------------------------------------------
	// ランキングに登録
	public void rank() {
		// With no high score, only the ranking page is opened.
		if (Core.m_iHiScore == 0) {
			launch("http://rank.example/rank7_put.php?ap=hso4");
		} else {
			String prm = "ap=";
			prm += "hso4&sc=" + Core.m_iHiScore + "&bs=" + Core.m_iBenchScore + "&ba=" + Core.m_iBenchArea;
			prm += "&mc=sp";
			byte[] sba = DJLibNet.httpPost("http://rank.example/rank7_send.php", prm);
			if (sba != null) {
				// After a successful post the high score is cleared and saved, so the same score
				// is not sent again.
				Core.m_iHiScore = 0;
				Core.saveGame();
				String s = new String(sba);
				// The reply is split at its first tab into the ra and dt values of the entry page.
				int i = s.indexOf("\t", 0);
				if (i >= 0) {
					String url = "http://rank.example/rank7_entry.php";
					url += "?ap=hso4";
					url += "&ra=" + s.substring(0,i);
					url += "&dt=" + s.substring(i+1);
					launch(url);
				}
			}
		}
	}

}
