/*
 * Draws the 3D driving scene and the on-screen texts and buttons, and passes touch input on, all
 * through static state shared with Core. Each paint first calls checkState, which compares
 * Core.s_iState with the last state it saw. The first state change builds the UI, loads models
 * into s_tma and composes the road segments. Later changes switch texts, buttons, labels and
 * background. wm_paint then sets a camera from Core's position and direction and draws either the
 * title car or the road, the player and the other cars, followed by the 2D UI. Touches go to TUWnd
 * first, and a touch that no window claims is sent to Core as key code 0.
 */
package jp.calberia.free.hso4;

import android.content.Context;
import android.view.KeyEvent;

import java.io.IOException;

import jp.calberia.free.nstu.TUBase;
import jp.calberia.free.nstu.TUBtn;
import jp.calberia.free.nstu.TUBtnListener;
import jp.calberia.free.nstu.TUText;
import jp.calberia.free.nstu.TUWnd;
import jp.calberia.free.tuar.ActivityEx;
import jp.calberia.free.tuar.GLSurfaceViewEx;
import jp.calberia.free.tuar.TextScreen;
import jp.calberia.free.tudj.TU3DLib;
import jp.calberia.free.tudj.TUModel;
import jp.calberia.free.tudj.Transform;

/**
 * Draws the game scene and routes touch input to Core. Core.s_iState drives it: ST_ADJUST is
 * setup, ST_TITLE the title, ST_MAIN play and ST_OVER game over.
 */
public class MainCanvas extends GLSurfaceViewEx implements TUBtnListener {

    /**
     * Core.loadGame runs here, before the first paint and so before the setup branch of checkState
     * reads Core.m_iBenchScore.
     */
    MainCanvas(Context context){
        super(context);
        TUWnd.s_di  = this;
        m_iOrtho    = 1;
        m_iVPX      = 3;
        m_iVPY      = 4;
        Core.loadGame();
        TU3DLib.s_ma= 100;        
    }

    static Transform        s_tra   = new Transform();
    /**
     * Holds 35 slots. Slots 0 to 25 are filled from resources during setup, and slots 26 to 34 are
     * segments composed from them. The player is always drawn with slot 0, and another car of type
     * j is drawn with slot j+1, so type 0 uses slot 1.
     */
    static TUModel []       s_tma   = new TUModel[35];
    /**
     * Both stay null until the setup branch creates them. The title, main and over branches call
     * s_setPut on them, so those branches need setup to have run first.
     */
    static public TUText[]  s_tutTitle, s_tutGameOver;
    /**
     * Starts at 0. A branch of checkState runs only on a paint where Core.s_iState differs from
     * it, so each branch runs once per change and not on every frame.
     */
    int             m_iState;
    
    /**
     * Called at the start of every paint. The setup branch ends by setting Core.s_iState to
     * ST_TITLE itself, so the title branch runs on the next paint.
     */
    public void checkState(){
        // Re-entering a state, for example ST_TITLE after ST_OVER, runs that state's branch again,
        // because the comparison is with the previous state and not with a set of states already
        // visited.
        if(m_iState != Core.s_iState){
            m_iState    = Core.s_iState;
            if(Core.s_iState == Core.ST_ADJUST){
                try{
                    TextScreen.init(60,80, m_iVWidth, m_iVHeight);
                    TUWnd.s_wm_size(getHeight(), getWidth());
                    //  prepare U/I elements
                    TUWnd.add(Core.s_tutScore   = TUText.create("score.tsv"));
                    TUWnd.add(Core.s_tutBench   = TUText.create("bench.tsv"));
                    TUWnd.add(s_tutTitle        = TUText.create("title.tsv"));
                    TUWnd.add(Core.s_tutSpeed   = TUText.create("speed.tsv"));
                    TUWnd.add(s_tutGameOver     = TUText.create("gameover.tsv"));
                    // Element 1 of the bench texts shows the stored bench score. Element 0 is the
                    // element given this object as listener on the next line.
                    Core.s_tutBench[1].setIntToStringZ(Core.m_iBenchScore,3);
                    // Tapping the first bench text on the title starts the benchmark, through
                    // selectExpired.
                    Core.s_tutBench[0].setListener(this);
                    // The two buttons differ only in their label and the sign of the third
                    // argument, -8 against 8. Both report to onButtonDown and onButtonUp, but they
                    // are hidden until the ST_MAIN branch puts them.
                    TUWnd.add(Core.s_tubLeft    = new TUBtn(" ← ", 18, -8, 0, 6));
                    TUWnd.add(Core.s_tubRight   = new TUBtn(" → ", 18,  8, 0, 6));
                    Core.s_tubLeft.setListener(this);
                    Core.s_tubRight.setListener(this);
                    //  loading model data
                    s_tma[0]    = new TUModel("resource:///BNR32-R");
                    s_tma[1]    = new TUModel("resource:///BNR32-Y");
                    s_tma[2]    = new TUModel("resource:///BNR32-W");
                    s_tma[3]    = new TUModel("resource:///BNR32-B");
                    s_tma[4]    = new TUModel("resource:///BNR32-S");
                    s_tma[5]    = new TUModel("resource:///Container");
                    s_tma[6]    = new TUModel("resource:///RoadST");
                    s_tma[7]    = new TUModel("resource:///RoadSS");
                    s_tma[8]    = new TUModel("resource:///RoadSD");
                    s_tma[9]    = new TUModel("resource:///RoadSL");
                    s_tma[10]   = new TUModel("resource:///RoadLT");
                    s_tma[11]   = new TUModel("resource:///RoadLS");
                    s_tma[12]   = new TUModel("resource:///RoadLD");
                    s_tma[13]   = new TUModel("resource:///RoadLL");
                    s_tma[14]   = new TUModel("resource:///RoadRT");
                    s_tma[15]   = new TUModel("resource:///RoadRS");
                    s_tma[16]   = new TUModel("resource:///RoadRD");
                    s_tma[17]   = new TUModel("resource:///RoadRL");
                    s_tma[18]   = new TUModel("resource:///RoadD");
                    s_tma[19]   = new TUModel("resource:///RoadI");
                    s_tma[23]   = new TUModel("resource:///Ground-R");
                    s_tma[24]   = new TUModel("resource:///Beach");
                    s_tma[25]   = new TUModel("resource:///Sea");
                    s_tma[20]   = new TUModel("resource:///Tree");
                    s_tma[21]   = new TUModel("resource:///Rock");
                    s_tma[22]   = new TUModel("resource:///Coconut");
                }catch(IOException e){
                    ActivityEx.quit();
                }
                //  preparing combination segments
                s_tma[26]   = s_tma[8].copy();
                s_tma[26].add(s_tma[ 7],-3.7f,0,0);
                s_tma[26].add(s_tma[ 9],-3.2f,0,0);
                s_tma[26].add(s_tma[ 6],-1.6f,0,0);
                s_tma[26].add(s_tma[24], 0,   0,0);
                s_tma[26].add(s_tma[25], 0,   0,0);
                s_tma[26].add(s_tma[ 6], 1.6f,0,0);
                s_tma[26].add(s_tma[ 9], 3.2f,0,0);
                s_tma[26].add(s_tma[ 7], 3.7f,0,0);
                // Ten coconuts run along one side only, with x alternating between 4.5 and 5.5.
                // Their y goes from -31.5 to 31.5 in steps of 7.
                s_tma[26].add(s_tma[22],  4.5f,-31.5f,0);
                s_tma[26].add(s_tma[22],  5.5f,-24.5f,0);
                s_tma[26].add(s_tma[22],  4.5f,-17.5f,0);
                s_tma[26].add(s_tma[22],  5.5f,-10.5f,0);
                s_tma[26].add(s_tma[22],  4.5f, -3.5f,0);
                s_tma[26].add(s_tma[22],  5.5f,  3.5f,0);
                s_tma[26].add(s_tma[22],  4.5f, 10.5f,0);
                s_tma[26].add(s_tma[22],  5.5f, 17.5f,0);
                s_tma[26].add(s_tma[22],  4.5f, 24.5f,0);
                s_tma[26].add(s_tma[22],  5.5f, 31.5f,0);
                //  Rock replica
                TUModel rockL = s_tma[21].copy().rotateZ(-0.3);
                TUModel rockR = s_tma[21].copy().rotateZ( 0.3);
                //  straight
                s_tma[27]   = s_tma[6].copy();
                s_tma[27].add(rockL,       -7.8f,-28.0f,0);
                s_tma[27].add(rockL,       -7.8f,-14.0f,0);
                s_tma[27].add(rockL,       -7.8f,  0.0f,0);
                s_tma[27].add(rockL,       -7.8f, 14.0f,0);
                s_tma[27].add(rockL,       -7.8f, 28.0f,0);
                s_tma[27].add(s_tma[ 7],-5.3f, 0.0f,0);
                s_tma[27].add(s_tma[ 9],-4.8f, 0.0f,0);
                s_tma[27].add(s_tma[ 6],-3.2f, 0.0f,0);
                s_tma[27].add(s_tma[ 8],-1.6f, 0.0f,0);
                s_tma[27].add(s_tma[23], 0.0f, 0.0f,0);
                s_tma[27].add(s_tma[ 8], 1.6f, 0.0f,0);
                s_tma[27].add(s_tma[ 6], 3.2f, 0.0f,0);
                s_tma[27].add(s_tma[ 9], 4.8f, 0.0f,0);
                s_tma[27].add(s_tma[ 7], 5.3f, 0.0f,0);
                s_tma[27].add(rockR,        7.8f,-28.0f,0);
                s_tma[27].add(rockR,        7.8f,-14.0f,0);
                s_tma[27].add(rockR,        7.8f,  0.0f,0);
                s_tma[27].add(rockR,        7.8f, 14.0f,0);
                s_tma[27].add(rockR,        7.8f, 28.0f,0);
                //  straight & trees
                s_tma[29]   = s_tma[19].copy();
                s_tma[29].add(s_tma[20],-9.20f,  35,0);
                s_tma[29].add(s_tma[20],-9.06f,  28,0);
                s_tma[29].add(s_tma[20],-8.92f,  21,0);
                s_tma[29].add(s_tma[20],-8.78f,  14,0);
                s_tma[29].add(s_tma[20],-8.64f,   7,0);
                s_tma[29].add(s_tma[20],-8.50f,   0,0);
                s_tma[29].add(s_tma[20], 8.50f,   0,0);
                s_tma[29].add(s_tma[20], 8.64f,   7,0);
                s_tma[29].add(s_tma[20], 8.78f,  14,0);
                s_tma[29].add(s_tma[20], 8.92f,  21,0);
                s_tma[29].add(s_tma[20], 9.06f,  28,0);
                s_tma[29].add(s_tma[20], 9.20f,  35,0);
                //  straight & trees
                s_tma[30]   = s_tma[18].copy();
                s_tma[30].add(s_tma[20],-7.80f,  35,0);
                s_tma[30].add(s_tma[20],-7.94f,  28,0);
                s_tma[30].add(s_tma[20],-8.08f,  21,0);
                s_tma[30].add(s_tma[20],-8.22f,  14,0);
                s_tma[30].add(s_tma[20],-8.36f,   7,0);
                s_tma[30].add(s_tma[20],-8.50f,   0,0);
                s_tma[30].add(s_tma[20], 8.50f,   0,0);
                s_tma[30].add(s_tma[20], 8.36f,   7,0);
                s_tma[30].add(s_tma[20], 8.22f,  14,0);
                s_tma[30].add(s_tma[20], 8.08f,  21,0);
                s_tma[30].add(s_tma[20], 7.94f,  28,0);
                s_tma[30].add(s_tma[20], 7.8f,   35,0);
                // Slot 28 is the lane-12 straight, built on RoadSL. Its trees keep a constant x of
                // ±9.4 at y = 0 to 35 in steps of 7, and its road pieces reach out to ±6.9. It is
                // used by drawStraight case 12, even though it sits in a lower slot than 29 and
                // 30.
                s_tma[28]   = s_tma[9].copy();
                s_tma[28].add(s_tma[20],-9.4f, 35,0);
                s_tma[28].add(s_tma[20],-9.4f, 28,0);
                s_tma[28].add(s_tma[20],-9.4f, 21,0);
                s_tma[28].add(s_tma[20],-9.4f, 14,0);
                s_tma[28].add(s_tma[20],-9.4f,  7,0);
                s_tma[28].add(s_tma[20],-9.4f,  0,0);
                s_tma[28].add(s_tma[ 7],-6.9f,  0,0);
                s_tma[28].add(s_tma[ 9],-6.4f,  0,0);
                s_tma[28].add(s_tma[ 6],-4.8f,  0,0);
                s_tma[28].add(s_tma[ 8],-3.2f,  0,0);
                s_tma[28].add(s_tma[ 6],-1.6f,  0,0);
                s_tma[28].add(s_tma[ 6], 1.6f,  0,0);
                s_tma[28].add(s_tma[ 8], 3.2f,  0,0);
                s_tma[28].add(s_tma[ 6], 4.8f,  0,0);
                s_tma[28].add(s_tma[ 9], 6.4f,  0,0);
                s_tma[28].add(s_tma[ 7], 6.9f,  0,0);
                s_tma[28].add(s_tma[20], 9.4f,  0,0);
                s_tma[28].add(s_tma[20], 9.4f,  7,0);
                s_tma[28].add(s_tma[20], 9.4f, 14,0);
                s_tma[28].add(s_tma[20], 9.4f, 21,0);
                s_tma[28].add(s_tma[20], 9.4f, 28,0);
                s_tma[28].add(s_tma[20], 9.4f, 35,0);
                //  left curve
                s_tma[31]   = s_tma[10].copy();
                s_tma[31].add(rockL,      -7.8f,-28.0f,0);
                s_tma[31].add(rockL,     -8.36f,-14.0f,0);
                s_tma[31].add(rockL,     -8.92f,  0.0f,0);
                s_tma[31].add(rockL,     -9.48f, 14.0f,0);
                s_tma[31].add(rockL,    -10.04f, 28.0f,0);
                s_tma[31].add(s_tma[11],-5.3f, 0.0f,0);
                s_tma[31].add(s_tma[13],-4.8f, 0.0f,0);
                s_tma[31].add(s_tma[10],-3.2f, 0.0f,0);
                s_tma[31].add(s_tma[12],-1.6f, 0.0f,0);
                s_tma[31].add(s_tma[23], 0.0f, 0.0f,0);
                s_tma[31].add(s_tma[12], 1.6f, 0.0f,0);
                s_tma[31].add(s_tma[10], 3.2f, 0.0f,0);
                s_tma[31].add(s_tma[13], 4.8f, 0.0f,0);
                s_tma[31].add(s_tma[11], 5.3f, 0.0f,0);
                s_tma[31].add(rockR,      7.24f,-28.0f,0);
                s_tma[31].add(rockR,      6.68f,-14.0f,0);
                s_tma[31].add(rockR,      6.12f,  0.0f,0);
                s_tma[31].add(rockR,      5.56f, 14.0f,0);
                s_tma[31].add(rockR,      5.00f, 28.0f,0);
                //  left curve
                s_tma[32]   = s_tma[13].copy();
                s_tma[32].add(s_tma[20],-12.14f,  35,0);
                s_tma[32].add(s_tma[20],-11.86f,  28,0);
                s_tma[32].add(s_tma[20],-11.58f,  21,0);
                s_tma[32].add(s_tma[20],-11.30f,  14,0);
                s_tma[32].add(s_tma[20],-11.08f,   7,0);
                s_tma[32].add(s_tma[20],-10.80f,   0,0);
                s_tma[32].add(s_tma[11],-6.9f,  0,0);
                s_tma[32].add(s_tma[13],-6.4f,  0,0);
                s_tma[32].add(s_tma[10],-4.8f,  0,0);
                s_tma[32].add(s_tma[12],-3.2f,  0,0);
                s_tma[32].add(s_tma[10],-1.6f,  0,0);
                s_tma[32].add(s_tma[10], 1.6f,  0,0);
                s_tma[32].add(s_tma[12], 3.2f,  0,0);
                s_tma[32].add(s_tma[10], 4.8f,  0,0);
                s_tma[32].add(s_tma[13], 6.4f,  0,0);
                s_tma[32].add(s_tma[11], 6.9f,  0,0);
                s_tma[32].add(s_tma[20],   8.00f,    0,0);
                s_tma[32].add(s_tma[20],   7.72f,    7,0);
                s_tma[32].add(s_tma[20],   7.44f,   14,0);
                s_tma[32].add(s_tma[20],   7.16f,   21,0);
                s_tma[32].add(s_tma[20],   6.88f,   28,0);
                s_tma[32].add(s_tma[20],   6.60f,   35,0);
                //  right curve
                s_tma[33]   = s_tma[14].copy();
                s_tma[33].add(rockL,      -7.24f,-28.0f,0);
                s_tma[33].add(rockL,      -6.68f,-14.0f,0);
                s_tma[33].add(rockL,      -6.12f,  0.0f,0);
                s_tma[33].add(rockL,      -5.56f, 14.0f,0);
                s_tma[33].add(rockL,      -5.00f, 28.0f,0);
                s_tma[33].add(s_tma[15],-5.3f, 0.0f,0);
                s_tma[33].add(s_tma[17],-4.8f, 0.0f,0);
                s_tma[33].add(s_tma[14],-3.2f, 0.0f,0);
                s_tma[33].add(s_tma[16],-1.6f, 0.0f,0);
                s_tma[33].add(s_tma[23], 0.0f, 0.0f,0);
                s_tma[33].add(s_tma[16], 1.6f, 0.0f,0);
                s_tma[33].add(s_tma[14], 3.2f, 0.0f,0);
                s_tma[33].add(s_tma[17], 4.8f, 0.0f,0);
                s_tma[33].add(s_tma[15], 5.3f, 0.0f,0);
                s_tma[33].add(rockR,       7.8f,-28.0f,0);
                s_tma[33].add(rockR,      8.36f,-14.0f,0);
                s_tma[33].add(rockR,      8.92f,  0.0f,0);
                s_tma[33].add(rockR,      9.48f, 14.0f,0);
                s_tma[33].add(rockR,     10.04f, 28.0f,0);
                //  right curve
                s_tma[34]   = s_tma[17].copy();
                s_tma[34].add(s_tma[20], -6.6f,  35,0);
                s_tma[34].add(s_tma[20], -6.88f, 28,0);
                s_tma[34].add(s_tma[20], -7.16f, 21,0);
                s_tma[34].add(s_tma[20], -7.44f, 14,0);
                s_tma[34].add(s_tma[20], -7.72f,  7,0);
                s_tma[34].add(s_tma[20], -8.0f,   0,0);
                s_tma[34].add(s_tma[15],-6.9f,  0,0);
                s_tma[34].add(s_tma[17],-6.4f,  0,0);
                s_tma[34].add(s_tma[14],-4.8f,  0,0);
                s_tma[34].add(s_tma[16],-3.2f,  0,0);
                s_tma[34].add(s_tma[14],-1.6f,  0,0);
                s_tma[34].add(s_tma[14], 1.6f,  0,0);
                s_tma[34].add(s_tma[16], 3.2f,  0,0);
                s_tma[34].add(s_tma[14], 4.8f,  0,0);
                s_tma[34].add(s_tma[17], 6.4f,  0,0);
                s_tma[34].add(s_tma[15], 6.9f,  0,0);
                s_tma[34].add(s_tma[20], 10.8f,     0,0);
                s_tma[34].add(s_tma[20], 11.08f,    7,0);
                s_tma[34].add(s_tma[20], 11.3f,    14,0);
                s_tma[34].add(s_tma[20], 11.58f,   21,0);
                s_tma[34].add(s_tma[20], 11.86f,   28,0);
                s_tma[34].add(s_tma[20], 12.14f,   35,0);
                //  Finalize Core Set up
                Core.addScore(0.0f);
                // The score texts are switched on here and are not switched off by any branch
                // below, so they stay visible in every later state.
                TUWnd.s_setPut(Core.s_tutScore, true);
                Core.s_iState    = Core.ST_TITLE;
            }else if(Core.s_iState == Core.ST_TITLE){
                // This branch hides what the ST_MAIN and ST_OVER branches switch on, so coming
                // back to the title from either state restores the title layout. It also sets both
                // soft labels.
                setBackgroundOfRGB(0);
                setSoftLabel(0, "順位");
                setSoftLabel(1, "終了");
                TUWnd.s_setPut(s_tutTitle, true);
                TUWnd.s_setPut(Core.s_tutBench, true);
                TUWnd.s_setPut(Core.s_tutSpeed, false);
                TUWnd.s_setPut(s_tutGameOver, false);
                Core.s_tubLeft.m_bPut       = false;
                Core.s_tubRight.m_bPut      = false;
            }else if(Core.s_iState == Core.ST_MAIN){
                // The four values are the ARGB1555 fields, and each colour value lies in the 5-bit
                // range 0 to 31. Only soft label 0 is changed here, so label 1 keeps the text the
                // title branch gave it.
                setBackgroundOfARGB1555(1, 13, 27, 8);     //  Green
                setSoftLabel(0, "中断");     //Pause
                TUWnd.s_setPut(s_tutTitle, false);
                TUWnd.s_setPut(Core.s_tutBench, false);
                TUWnd.s_setPut(Core.s_tutSpeed, true);
                Core.s_tubLeft.m_bPut      = true;
                Core.s_tubRight.m_bPut     = true;
            }else if(Core.s_iState == Core.ST_OVER){
                // Only label 0 and the game-over text change here. The speed text and both buttons
                // stay as the ST_MAIN branch left them.
                setSoftLabel(0, "順位");
                TUWnd.s_setPut(s_tutGameOver, true);
            }
        }
    }

    /**
     * Selects a prebuilt straight by lane value: 6 gives slot 26, 9 gives 27, 10 gives 29, 11
     * gives 30 and 12 gives 28. Any other value draws nothing. x and y translate the whole
     * composite.
     */
    void drawStraight(float x, float y, int l){
        switch(l){
        case 6:
            TU3DLib.renderTranslate(s_tma[26],x,y,0);
            break;
        case 9:
            TU3DLib.renderTranslate(s_tma[27],x,y,0);
            break;
        case 10:
            TU3DLib.renderTranslate(s_tma[29],x,y,0);
            break;
        case 11:    //  Straight
            TU3DLib.renderTranslate(s_tma[30],x,y,0);
            break;
        case 12:
            TU3DLib.renderTranslate(s_tma[28],x,y,0);
            break;
        }
    }

    /**
     * Only lanes 9 and 12 have left-curve composites. Any other lane value, such as 6, 10 or 11,
     * draws no segment on a left curve.
     */
    void drawCurveL(float x, float y, int l){
        switch(l){
        case 9: TU3DLib.renderTranslate(s_tma[31],x,y,0);break;
        case 12:TU3DLib.renderTranslate(s_tma[32],x,y,0);break;
        }
    }

    /**
     * This is the right-curve counterpart of drawCurveL, covering lanes 9 and 12 only.
     */
    void drawCurveR(float x, float y, int l){
        switch(l){
        case 9: TU3DLib.renderTranslate(s_tma[33],x,y,0);break;
        case 12:TU3DLib.renderTranslate(s_tma[34],x,y,0);break;
        }
    }

    /**
     * Segment B is drawn at y = -s_fDistance. For example, when s_fDistance equals RT_LENGTH, B
     * lies at -RT_LENGTH and A at 0. Each segment uses its own road type, x offset and lane value.
     */
    void drawMain(){
        //  road type: 0 = left curve, 1 = straight, 2 = right curve
        switch(Core.s_iRTB){
        case 0:
            drawCurveL(Core.s_fRXB,-Core.s_fDistance,Core.s_iLaneB);break;
        case 1:
            drawStraight(Core.s_fRXB,-Core.s_fDistance,Core.s_iLaneB);break;
        case 2:
            drawCurveR(Core.s_fRXB,-Core.s_fDistance,Core.s_iLaneB);break;
        }
        // Segment A is drawn RT_LENGTH further along than segment B. Only these two segments are
        // in view at any time.
        switch(Core.s_iRTA){
        case 0:
            drawCurveL(Core.s_fRXA,-Core.s_fDistance+Core.RT_LENGTH, Core.s_iLaneA);break;
        case 1:
            drawStraight(Core.s_fRXA,-Core.s_fDistance+Core.RT_LENGTH, Core.s_iLaneA);break;
        case 2:
            drawCurveR(Core.s_fRXA,-Core.s_fDistance+Core.RT_LENGTH, Core.s_iLaneA);break;
        }
        //  car body
        float f = (float)(Core.s_fDirection / Math.PI * 180.0)-90.0f;
        if(Core.s_iAngle > 0)
            f  += 15.0f;
        if(Core.s_iAngle < 0)
            f  -= 15.0f;
        TU3DLib.renderTranslateRotate(s_tma[0], Core.s_fX, -2500, 0, 0,0,1, f);
        //  Cars
        for(int i = 0; i < Core.ET_MAX; i++){
            int j = Core.s_iET[i];
            if(j >= 0){
                TU3DLib.renderTranslateRotate(s_tma[j+1], Core.s_fEX[i], Core.s_fEY[i], 0, 0,0,1,Core.getRoadAngleE(i));
            }
        }
    }
    
    /**
     * Nothing is drawn before the title state. Setup runs inside checkState on the paint that
     * first sees ST_ADJUST, and the same paint then draws as the title.
     */
    public void wm_paint(){
        checkState();
        if(Core.s_iState >= Core.ST_TITLE){
            setDepthTest(true);
            // The camera follows the player. Both eye and target are shifted in x by
            // cos(direction)·2500, and the up vector is (cos, sin, 0). At direction π/2 this
            // becomes an eye at x = s_fX with up (0, 1, 0).
            TU3DLib.setPerspectiveView(500, 30000, 23);
            float   fc  = (float)Math.cos(Core.s_fDirection);
            float   fs  = (float)Math.sin(Core.s_fDirection);
            TU3DLib.lookAt(Core.s_fX+fc*2500, -8000, 10000, Core.s_fX+fc*2500, -500, 0, fc, fs, 0);
            // The title shows only the player car model, rendered untransformed. Every other state
            // from ST_TITLE onward draws the full track through drawMain.
            if(Core.s_iState == Core.ST_TITLE)
                TU3DLib.render(s_tma[0], null);
            else
                drawMain();
            // The UI is put after the 3D pass and the switch to 2D, so the texts and buttons end
            // up on top of the scene.
            to2D();
            TUWnd.putAll();
        }
    }
    
    //======== TUBtnListener
    public boolean selectExpired(TUWnd tuw){
        // Returns true only when the tap reaches bench text 0 while in ST_TITLE. Core.start then
        // receives the current view width. A tap on that text in any other state returns false.
        boolean ret = false;
        //  Title to game
        if(Core.s_iState == Core.ST_TITLE && tuw == Core.s_tutBench[0]){
            Core.start(getWidth());
            ret = true;
        }
        return ret;
    }
    
    /**
     * In ST_MAIN the two on-screen buttons are turned into D-pad key presses for Core, so Core
     * receives the same codes as for the arrow keys. Outside ST_MAIN, or for any other window,
     * this returns false.
     */
    public boolean onButtonDown(TUWnd tuw){
        if(Core.s_iState == Core.ST_MAIN){
            if(tuw == Core.s_tubLeft){
                Core.keyDown(KeyEvent.KEYCODE_DPAD_LEFT);
                return true;
            }
            if(tuw == Core.s_tubRight){
                Core.keyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Mirrors onButtonDown with Core.keyUp, so in ST_MAIN each button press gives Core a matching
     * release of the same code.
     */
    public boolean onButtonUp(TUWnd tuw){
        if(Core.s_iState == Core.ST_MAIN){
            if(tuw == Core.s_tubLeft){
                Core.keyUp(KeyEvent.KEYCODE_DPAD_LEFT);
                return true;
            }
            if(tuw == Core.s_tubRight){
                Core.keyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
                return true;
            }
        }
        return false;
    }

    /**
     * The touch position is stored in TUBase before TUWnd.onTouchDown is called, so that the
     * window hit tests use it. When no window claims the touch, Core gets key code 0 in any state.
     * This always returns true.
     */
    public boolean onTouchDown(float x, float y){
        TUBase.setMouseXY(x,y);
        if(TUWnd.onTouchDown() == false){
            Core.keyDown(0);
        }
        return true;
    }

    /**
     * Release events go only to the windows. Core gets no key-up for code 0 here.
     */
    public boolean onTouchUp(float x, float y){
        TUBase.setMouseXY(x,y);
        TUWnd.onTouchUp();
        return true;
    }
}
