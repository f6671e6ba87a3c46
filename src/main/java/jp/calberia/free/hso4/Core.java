/*
 * Runs a top-down driving game whose state is all static fields, shared by the activity and the
 * drawing code. Key handlers set steering flags, and wm_timer calls nextFrame once per elapsed
 * frame. nextFrame moves the car, scrolls the course and steps up to eight enemy cars and their
 * collisions. The course is held as two 7000-unit segments, B being current and A the next, each
 * with a turn type 0/1/2, a centre offset and a lane count. High score and benchmark results are
 * kept in a scratch pad as a flag byte followed by three ints.
 */
package jp.calberia.free.hso4;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import android.util.Log;
import android.view.KeyEvent;

import jp.calberia.free.nstu.TUBase;
import jp.calberia.free.nstu.TUBtn;
import jp.calberia.free.nstu.TUJLib;
import jp.calberia.free.nstu.TULib;
import jp.calberia.free.nstu.TUText;
import jp.calberia.free.tuar.ActivityEx;

public class Core {
//================================================================
// Variables

static final int ET_MAX = 8;
static final int ET_MAX_1 = ET_MAX-1;

// ゲームステータス
static public int s_iState;
// 0:開始待ち / 1:解像度合わせ / 2:タイトル表示 / 4:メイン / 5:ゲームオーバー表示
static final int ST_INIT = 0;
static final int ST_ADJUST = 1;
static final int ST_TITLE = 2;
static final int ST_MAIN = 4;
static final int ST_OVER = 5;

// 自機
static public float s_fDirection,s_fX,s_fDistance,s_fSpeed,s_fScore;
/**
 * s_iTime counts frames at 60 per second; s_iAngle is nonzero while the car is knocked sideways,
 * its sign giving the side.
 */
static public int s_iTime,s_iAngle,s_iAppear;
static public boolean s_bKeyLeft=false,s_bKeyRight=false,s_bPause;

// 敵
static public int[] s_iET=new int[ET_MAX];
static public float[] s_fEX=new float[ET_MAX];
static public float[] s_fEY=new float[ET_MAX];
static public float[] s_fES=new float[ET_MAX];

// コース
static public int s_iRTA,s_iRTB;
static public float s_fRXA,s_fRXB;
static public int s_iLaneA,s_iLaneB;
static final float RT_LENGTH = 7000.0f;

// 表示
static public TUBtn s_tubLeft,s_tubRight;
static public TUText s_tutScore[],s_tutSpeed[],s_tutBench[];

// ベンチマーク
static public long m_lBench;
static public int m_iHiScore,m_iBenchArea,m_iBenchScore,m_iWait;

//================================================================
// 操作
public static void keyDown(int iKeyCode) {
	// Both flags are overwritten, so pressing one direction cancels the other; leaving game over
	// waits until m_iWait, set to 60 by GameOver and lowered by wm_timer, drops below zero.
	s_bKeyLeft = (iKeyCode == KeyEvent.KEYCODE_DPAD_LEFT);
	s_bKeyRight = (iKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
    if (s_iState == ST_TITLE)
    	start(0);
    if (s_iState == ST_OVER && m_iWait < 0)
    	title();
}

public static void keyUp(int iKeyCode) {
	if (iKeyCode == KeyEvent.KEYCODE_DPAD_LEFT)
		s_bKeyLeft=false;
	if (iKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
		s_bKeyRight=false;
}

//================================================================
// セーブ（ハイスコア）

public static boolean loadGame() {
    boolean bLoad = false;
    DataInputStream dis = null;
    try {
    	dis = TUJLib.openDataInputStreamScratchPad(0);
    	// A zero flag byte means the slot holds no record; true is returned only after all three
    	// ints are read.
    	if (dis.readByte()==0)
    		dis.close();
    	else {
    		m_iHiScore = dis.readInt();
    		m_iBenchArea = dis.readInt();
    		m_iBenchScore = dis.readInt();
    		dis.close();
    		bLoad = true;
    	}
    } catch(FileNotFoundException e) {
    	// nothing saved yet
    } catch(IOException e) {
    	Log.w("hso4", "loadGame", e);
    	if (dis != null) try { dis.close(); } catch(IOException e2) {}
    }
	return bLoad;
}

public static void saveGame() {
    DataOutputStream dos = null;
    try {
        dos = TUJLib.openDataOutputStreamScratchPad(0);
    	// Flag byte 1 lets loadGame tell a written record from an empty slot.
    	dos.writeByte(1);
    	dos.writeInt(m_iHiScore);
    	dos.writeInt(m_iBenchArea);
    	dos.writeInt(m_iBenchScore);
    	dos.close();
    } catch(IOException e) {
    	Log.w("hso4", "saveGame", e);
    	if (dos != null) try { dos.close(); } catch(IOException e2) {}
    }
}
//================================================================
// 衝突

static public boolean appearEnemy() {
	int e;
	// Takes the first free slot and gives up when all eight are in use.
	for (e=0; e<ET_MAX && s_iET[e] >= 0; e++);
	if (e == ET_MAX)
		return false;
	
	// Branches are tried in order, so faster types win whenever their speed and random test both
	// pass.
	if (s_fScore > 2000 && s_iLaneA > 6 && TULib.RND_get(10) == 0) {
		s_iET[e] = 4;
		s_fES[e] = 80;
	} else if (s_fSpeed>340 && TULib.RND_get(5) == 0) {
		s_iET[e] = 3;
		s_fES[e] = s_fSpeed;
	} else if (s_fSpeed>280 && TULib.RND_get(4) == 0) {
		s_iET[e] = 2;
		s_fES[e] = 270;
	} else if (s_fSpeed>190 && TULib.RND_get(3) == 0) {
		s_iET[e] = 1;
		s_fES[e] = 180;
	} else {
		s_iET[e] = 0;
		s_fES[e] = 90;
	}
	int iRange = s_iLaneA/3;
	// Spawns on one of iRange lanes spaced 320 apart around the road centre; with lane 12, iRange
	// is 4, giving offsets RND_get(4)*320-480.
	s_fEX[e] = getCenter(3500) + TULib.RND_get(iRange)*320 - (iRange-1)*160;
	s_fEY[e] = 3500;
	// Delay before the next spawn; it shrinks as score and lane count grow.
	s_iAppear =(int)(10000/s_fScore)+TULib.RND_get(80)+70-s_iLaneA*5;
	return true;
}

/**
 * Returns 0 when the cars are more than 180 apart in x, or more than 460 apart in y (plus 570 for
 * each type-4 car). Otherwise it returns ±1 for a side hit and ±2 for an end-on hit, signed as a
 * minus b. For b (0,0) and a (100,300) the result is 2.
 */
static public int collision(float bx, float by, int bt, float ax, float ay, int at) {
	float fdx,fdy;
	if (Math.abs(fdx = ax-bx) > 180) return 0;
	if (Math.abs(fdy = ay-by) > 460+(bt==4?570:0)+(at==4?570:0)) return 0;
	return (Math.abs(fdx) < Math.abs(fdy)) ?
		(fdy < 0) ? -2 : 2 :
		(fdx < 0) ? -1 : 1;
}

static public int collision(int b, int a) {
	return collision(s_fEX[b],s_fEY[b],s_iET[b],s_fEX[a],s_fEY[a],s_iET[a]);
}

static public int collision(int e) {
	// The player is fixed at road y -2500 with the type-0 size.
	return collision(s_fX,-2500,0,s_fEX[e],s_fEY[e],s_iET[e]);
}

static public void erase(int e, boolean bMiss) {
	// An enemy left behind adds 1, 3 or 5 seconds for types 1, 2 and 3.
	if (bMiss)
		if (s_iET[e] == 1) s_iTime += 60;
		else if (s_iET[e] == 2) s_iTime += 180;
		else if (s_iET[e] == 3) s_iTime += 300;
	s_iET[e] = -1;
}

public static void GameOver() {
    // ベンチマークモードのときは効かないようにする
	if (m_lBench == 0) {
		s_iState = ST_OVER;
		m_iWait = 60;
		ActivityEx.setBenchMark(false);	// Timerリセット
		saveGame();
	}
}
//================================================================
// 距離マップ関連
static public float getCenter(float yd) {
	// yd is relative to the player. Results of 7000 or more fall in segment A. Turn 0 drifts left
	// by up to 280 per segment and turn 2 drifts right. For example, distance 1000 and yd 3500
	// give fY 1000 into A, so A's centre minus 40 on a left turn.
	float fY = yd + (s_fDistance + 3500); // カーブの頂点
	float fCX;
	if (fY >= RT_LENGTH) {
		fY -= RT_LENGTH;
		fCX = s_fRXA;
		if (s_iRTA == 0) fCX-=fY*280/RT_LENGTH;
		if (s_iRTA == 2) fCX+=fY*280/RT_LENGTH;
	} else {
		fCX = s_fRXB;
		if (s_iRTB == 0) fCX-=fY*280/RT_LENGTH;
		if (s_iRTB == 2) fCX+=fY*280/RT_LENGTH;
	}
	return fCX;
}

static public float getRoadAngleE(int e) {
	// Turn types 0, 1 and 2 map to angles 3, 0 and -3.
	return - ( getRoadType(s_fEY[e]) - 1 )*3;
}

static public float getRoadWidth(float yd) {
	float fY = yd + (s_fDistance + 3500); // カーブの頂点
	if (fY >= RT_LENGTH)
		return getRoadWidth(fY-RT_LENGTH,s_iLaneA);
	else
		return getRoadWidth(fY,s_iLaneB);
}

static public float getRoadWidth(float yd, int iLane) {
	return (iLane%3==0) ?
		iLane*160/3 :
		iLane==10 ?
			480+160*yd/RT_LENGTH :
			640-160*yd/RT_LENGTH;
}

static public int getRoadType(float yd) {
	return (yd+s_fDistance < 3500) ? s_iRTB : s_iRTA;
}

static public float getDD(float fLastSpeed, float fSpeed) {
	// Per-frame advance from the sum of the old and new speeds; two speeds of 100 give about 46.3.
	return ((fLastSpeed+fSpeed)*1000/72/60);
}
//================================================================
// 毎フレーム処理

public static boolean nextFrame() {
	// The speed from before this frame's changes is averaged with the new one in getDD.
	float fLastSpeed = s_fSpeed;
	
	// 残り時間表示
	s_tutSpeed[3].setIntToStringZ(--s_iTime/60,2);
	// ゲームオーバー処理
	if (s_iTime<=0)
		GameOver();

	// 自機の加速度と速度の設定
	if (s_iAngle != 0)	// 着弾時
		setSpeed( s_fSpeed - s_fSpeed/512 );
	else
	if (!s_bKeyLeft && !s_bKeyRight)
		setSpeed( 0.25f > s_fSpeed + 45/120f - s_fSpeed/1024 ? 0.25f : s_fSpeed + 45/120f - s_fSpeed/1024 );

	// 自機の移動
	float fDD = getDD(fLastSpeed,s_fSpeed);
	// A direction of π/2 sends all movement forward; the left key raises it, so cos turns negative
	// and x falls.
	s_fDistance += fDD * (float) Math.sin(s_fDirection);
	s_fX += fDD * (float) Math.cos(s_fDirection);
	
	// ベンチマーク
	if (m_lBench == 0)
		addScore( (s_fSpeed+fLastSpeed)/1024 );
	else
		addScore( 1 );
	
	// カーブ
	if (s_fDistance >= RT_LENGTH) {
		s_fDistance -= RT_LENGTH;
		s_fRXB = s_fRXA;
		s_iRTB = s_iRTA;
		s_iLaneB = s_iLaneA;
		
		// 次のカーブを作る
		if (s_iRTB == 0) s_fRXA = s_fRXB-280;
		if (s_iRTB == 2) s_fRXA = s_fRXB+280;
		s_iRTA = TULib.RND_get(3);
		if (s_iLaneA == 6) s_iRTA = 1;
		// Keeps the course centre within ±840.
		if (s_iRTA == 0 && s_fRXA < -280*3) s_iRTA = 1;	// 行き止まり防止
		if (s_iRTA == 2 && s_fRXA > 280*3) s_iRTA = 1;	// 行き止まり防止

		// 車線変更
		if (s_iLaneA == 10) {
			s_iLaneA=12;
		} else if (s_iLaneA == 11) {
			s_iLaneA=9;
		} else if (s_iRTA == 1 && ((s_fScore > 1500 && s_iRTB == 1) || s_fScore > 3000) && TULib.RND_get(6-s_iLaneA/3) == 0) {
			if (s_iLaneA == 6) {
				if (TULib.RND_get(2) == 0)
					s_iLaneA = 9;
			} else if (s_iLaneA == 12) {
				s_iLaneA = 11;
			} else {
				if (s_fScore<3500 || TULib.RND_get(3) == 0)
					s_iLaneA = 10;
				else
					s_iLaneA = 6;
			}
		}
	}
	
	// 通常モード限定
	if (m_lBench == 0) {
		// 自機の角度の制御（着弾状態からの回復
		if (s_iAngle == 0) {
			if (s_bKeyRight) s_fDirection -= 1/128f;
			if (s_bKeyLeft) s_fDirection += 1/128f;
		} else if (s_iAngle < 0) {
			// While knocked, the car slides 3 per frame; the right key or a speed below 100 lets
			// the angle recover, and the left key restarts the knock.
			if (s_bKeyRight || s_fSpeed < 100) s_iAngle++;
			if (s_bKeyLeft) s_iAngle = -15;
			s_fX += 3;
		} else {
			if (s_bKeyRight) s_iAngle = 15;
			if (s_bKeyLeft || s_fSpeed < 100) s_iAngle--;
			s_fX -= 3;
		}
	} else {
		s_iAngle = 0;
	}

	// 衝突
	if (Math.abs(s_fX - getCenter(-2500)) > getRoadWidth(-2500)) {
		// Off the road, speed drops by 2 per frame, down to 50.
		setSpeed(50 > s_fSpeed-2 ? 50 : s_fSpeed-2);
		if (s_fSpeed<100) s_iAngle = 0;
	}
	for (int e=0; e<ET_MAX; e++) {
		if (s_iET[e] >= 0) {
			int iType = getRoadType(s_fEY[e]);

			// The enemy moves by the difference between its speed and the player's.
			s_fEY[e] -= getDD(s_fSpeed - s_fES[e], fLastSpeed - s_fES[e]);
			if (s_fEY[e] < -3500) erase(e,true);
			if (s_fEY[e] > 4000) erase(e,false);
			if (iType == 0) s_fEX[e]-=getDD(s_fES[e],s_fES[e])*280/RT_LENGTH;
			if (iType == 2) s_fEX[e]+=getDD(s_fES[e],s_fES[e])*280/RT_LENGTH;
			
			// ミニカー同士
			for (int j=e+1; j<ET_MAX; j++) {
				if (s_iET[j] >= 0) {
					switch (collision(e,j)) {
					case -1:		// 左衝突
						s_fEX[e]+=50; 	s_fEX[j]-=50; 	break;
					case 1:			// 右衝突 
						s_fEX[e]-=50; 	s_fEX[j]+=50; 	break;
					case -2:		// 正面衝突
						s_fEY[e]+=50;	s_fEY[j]-=50;	break;
					case 2:
						s_fEY[e]-=50;	s_fEY[j]+=50;	break;
					default: continue;
					}
					// 速度調整
					s_fES[e]=(s_fES[e]+s_fES[j])/2;
					s_fES[j]=s_fES[e];
				}
			}

			// 対自機衝突
			int iCol = collision(e);
			if (s_iET[e] == 4 && iCol != 0) {	// コンフィグミニカー
				GameOver();
				// Leaves the enemy loop once the game has ended.
				break;
			}
			switch (iCol) {
			case -1:		// 左衝突
				s_fEX[e]-=100;
				break;
			case 1:
				s_fEX[e]+=100;	// 右衝突
				break;
			case -2:		// 正面衝突
				s_fEY[e]-=100;
				break;
			case 2:
				s_fEY[e]+=100;
				// A third of the speed gap passes from the player to the enemy that was hit; at
				// 300 versus 90 the player drops to 230 and the enemy rises to 160.
				float fSpeedAdj = (s_fSpeed - s_fES[e])/3;
				s_fSpeed -= fSpeedAdj;
				s_fES[e]+=fSpeedAdj;
				break;
			default: continue;
			}
			// Any hit knocks the player away from the enemy and pushes the enemy 100 further.
			if (s_fX < s_fEX[e]) {
				s_iAngle = 15;
				s_fEX[e] += 100;
			} else {
				s_iAngle = -15;
				s_fEX[e] -= 100;
			}
			
			// An enemy pushed off the road scores (type+1)*200 and also gives the time bonus.
			if (m_lBench == 0 && Math.abs(s_fEX[e] - getCenter(s_fEY[e])) > getRoadWidth(s_fEY[e])) {
				// 画面外へ
				addScore((s_iET[e]+1)*200);
				erase(e,true);
			}
		}
	}
	
	// 敵出現
	if (fLastSpeed > 100 && s_iAppear-- <0)
		appearEnemy();
	
	return true;
}

//================================================================
// スコア（必ずこれを経由してね）

static public void setSpeed(float f) {
	s_fSpeed = f;
	s_tutSpeed[0].setIntToStringZ((int)f,3);
}

static public void addScore(float f) {
	s_fScore += f;
	if (m_lBench == 0)
		m_iHiScore = (m_iHiScore > (int)s_fScore) ? m_iHiScore : (int)s_fScore;
	s_tutScore[1].setIntToStringZ((int)s_fScore,8);
	s_tutScore[3].setIntToStringZ(m_iHiScore,8);
}
//================================================================

public static void start(int iMode) {
	// A nonzero mode is the benchmark. m_lBench holds its start time, and zero marks normal mode
	// in nextFrame, wm_timer and GameOver.
	if (iMode != 0) {
		// ベンチマークモード
        m_iBenchArea = iMode;
        TULib.RND_type = 0;
        TULib.RND_count = 0;
        m_lBench = System.currentTimeMillis();
        ActivityEx.setBenchMark(true);
	} else {
		// 通常モード
		m_lBench = 0;
	}
    // ステータスリセット
    s_iRTA = 1;
    s_iRTB = 1;
    s_fRXA = 0;
    s_fRXB = 0;
    s_fX = 0;
    s_fSpeed = 0;
    s_fDistance = 0;
    s_fScore = 0;
    s_iAppear = 0;
    s_iAngle = 0;
    // 61 seconds at 60 frames each.
    s_iTime = 61 * 60;
    s_iLaneA = 12;
    s_iLaneB = 12;
    s_fDirection = (float) Math.PI/2;
    s_iState = ST_MAIN;
    // 敵消去
    for (int e=ET_MAX_1; e>=0; e--) s_iET[e] = -1;
}

public static void title() {
    s_bPause = false;
	s_fDirection = (float) Math.PI/2;
    s_iState = ST_TITLE;
	// Timerリセット
    ActivityEx.setBenchMark(false);
}

/**
 * iFrame is the number of elapsed frames. Normal mode runs that many frames, stopping early if the
 * state leaves ST_MAIN.
 */
public static void wm_timer(int iFrame) {
	if (s_iState == ST_INIT) {
		// 開始待ち
		s_iState = ST_ADJUST;
	}
	m_iWait -= iFrame;
	if (s_iState == ST_TITLE) {
		// 本ゲーム開始待ち
        TULib.RND_count++;
	} else if (!s_bPause) {
		if (m_lBench == 0) {
			// 通常モード
			if (s_iState == ST_MAIN)
				while(iFrame-->0 && s_iState == ST_MAIN && nextFrame());
				
		} else {
			// ベンチマーク
			if (!TUBase.s_bRepaint)
				nextFrame();
			// After 5 seconds the best benchmark score is kept. m_lBench is cleared first because
			// GameOver acts only when it is zero.
			if (System.currentTimeMillis()-m_lBench >= 5000) {
				// 結果
				m_iBenchScore = (m_iBenchScore > (int)s_fScore) ? m_iBenchScore : (int)s_fScore;
				s_tutBench[1].setIntToStringZ(m_iBenchScore,3);	// ベンチ中のスコア
				m_lBench = 0;
				GameOver();
			}
		}
	}
}

}
