/*
 * Runs the whole game on a SurfaceView. surfaceCreated builds the game once and starts a thread
 * whose run loop draws a frame with drawFrame and then advances one tick with updateState, aiming
 * at one pass every 60 ms. Everything hangs on the static currentState: 0 logo, 1 loading, 2 main
 * menu, 3 stage, 5 level rail, 6 shop, 10 dialogue, 11 help, 12 credits. setState calls leaveState
 * to free the old state's images and lists, and enterState to load the new ones. Touch, key and
 * back events mostly set flags such as pendingState, pendingNextStage or returnToMenu, which the
 * next tick applies. Level, path, formation and dialogue files are parsed here from
 * comma-separated bytes, and reportEvent applies payment results.
 */
package com.brivarix.plane;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brivarix.plane.net.Statistics;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Vector;

public class PlaneView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    /**
     * Shared by wrapText for measuring and by text drawing. Its text size at call time decides
     * where wrapText breaks lines. initGame and setState(5) set it to 22.
     */
    static Paint whitePaint;
    /**
     * The LevelData records of the current stage, in file order. It is created in enterState(3)
     * before the level file is read and dropped again in leaveState(3).
     */
    public static Vector levelList;
    /**
     * The Bounds entries of the current dialogue, appended by loadDialogData. advanceDialog walks
     * through them by dialogIndex.
     */
    public static Vector dialogList;
    /**
     * Holds a stage from 0 to 5 while playing. It offsets the level and dialogue resource ids and
     * picks the row of scoreThresholds. A value of 6 or more makes the end of the dialogue set
     * gameCompleted instead of dialogueDone.
     */
    public static int selectedStage;
    public static int touchOffsetX;
    public static int touchOffsetY;
    /**
     * Camera offset that is added to world coordinates when drawing and subtracted from touch x.
     * During a stage it is kept between -60 and 0, so a world 540 wide scrolls inside the 480-wide
     * view.
     */
    public static int viewOffsetX;
    public static int viewOffsetY;
    public static int animFrame;
    /**
     * A bomb runs while bombActive is set, with bombFrame counting from 0 to 10. Damage is dealt
     * only on frame 5, which is also where the white flash peaks.
     */
    public static boolean bombActive;
    public static int bombFrame;
    /**
     * The purchase popup shown over a screen: 1 bombs, 2 revive, 3 charge, 4 stage unlock, 5 a
     * shop pack, and 0 for none. While it is non-zero, the run loop skips updateState unless
     * pendingState is set.
     */
    public static int menuState;
    /**
     * Counts the ten ticks of the player's death. The value 0 marks the tick on which the
     * explosion, the drops and the wingman losses happen.
     */
    public static int deathTimer;
    public static int[] levelStars;
    public static int[] levelScores;
    public static int pathGroupCount;
    /**
     * One Layer per line of the path file, holding its PathBuffer children. loadPaths turns each
     * Layer into one FloatPath in paths.
     */
    public static Layer[] pathGroups;
    /**
     * Stage clock that is compared with LevelData.tick to decide which enemies to spawn. It also
     * drives the coin animation frame in Enemy.draw.
     */
    public static int spawnTick;
    public static boolean scrollingLeft;
    public static boolean scrollingRight;
    /**
     * The stage phase. Touch input and back presses are ignored in phases 0 and 4. Phase 1 is set
     * while the shop is open. Phase 3 follows a boss kill and runs exitTimer up to the stage-clear
     * overlay.
     */
    public static int phase;
    public static int previousPhase;
    public static int exitTimer;
    /**
     * Set by the overlay buttons and consumed by the next stage tick, which then moves on or
     * retries. This keeps the state change on the game thread.
     */
    public static boolean pendingNextStage;
    public static boolean pendingRetry;
    public static boolean bossActive;
    public static MainActivity activity;
    public static SoundManager soundPlayer;
    public static int previousState;
    public static PlayerPlane player;
    /**
     * Always four wingmen, each kept at the player's position plus wingmanOffsets[i]. Only active
     * ones chase, draw and explode.
     */
    public static Seeker[] wingmen;
    /**
     * Player shots, held as EnemyPlane objects that spawnPlayerShots builds. They are removed when
     * they hit something or leave the field.
     */
    public static Vector projectiles;
    /**
     * EnemyPlane3 objects. Type 10 is tested as a beam reaching down to the player. Type 11 turns
     * towards the player and can be shot down.
     */
    public static Vector enemyBullets;
    /**
     * Enemy objects used as pickups, spawned by spawnPickups from drop flags and removed once
     * collected.
     */
    public static Vector pickups;
    /**
     * One FloatPath per path group, filled by loadPaths. A path's index equals its group's index
     * because the vector is new when the stage starts.
     */
    public static Vector paths;
    public static Vector effects;
    public static Vector linkEffects;
    public static Vector dialogs;
    public static int dialogIndex;
    public static int prevDialogIndex;
    /**
     * Index 0 holds the latest entry spoken from side 0, and index 1 the latest from the other
     * side, so both speakers stay on screen.
     */
    public static Bounds[] currentDialogs;
    public static int leftDialogIndex;
    public static int rightDialogIndex;
    public static int dialogTimer;
    public static Vector formations;
    static Paint yellowPaint;
    /**
     * Upgrade values captured when the shop opens. Picking a row restores them before previewing
     * one level up. A purchase moves them to the bought level. Leaving the shop writes them back,
     * which drops any preview.
     */
    public static int savedFuel;
    public static int savedWeaponUpgrade;
    public static int savedShieldUpgrade;
    public static int savedWingUpgrade;
    public static int savedChargeUpgrade;
    public static int savedShield;
    public static int idleTick;
    public static int introStep;
    public static boolean planeEntering;
    public static int planeX;
    public static int planeY;
    public static double planeAngle;
    public static boolean columnsMoving;
    /**
     * X and y positions of the four menu columns that slide in during the menu intro. They exist
     * only while the menu state is active.
     */
    public static int[] columnX;
    public static int[] columnY;
    public static int loadingTick;
    public static boolean bossWarning;
    public static int bossWarningTimer;
    public static int loadingTip;
    public static boolean musicOn;
    public static boolean effectsOn;
    public static boolean bonusFlag;
    public static int bossBarWidth;
    public static boolean dragMoved;
    public static boolean pauseMenuOpen;
    public static int pauseMenuSel;
    public static int menuSelection;
    /**
     * The stage under the centre slot of the level rail. It is set whenever a unit arrives at slot
     * 0, and becomes selectedStage when the centre card is tapped.
     */
    public static int railLevel;
    public static float levelSlideSpeed;
    public static Vector railUnits;
    /**
     * Rail movement: 0 idle, 1 sliding to the left, 2 sliding to the right. Taps and swipes are
     * only accepted while it is 0.
     */
    public static int railMode;
    public static Vector upgradeFx;
    public static int railOffset;
    public static int railSpeed;
    public static int touchDownX;
    public static int touchDownY;
    public static PlayerPlane shopPlayer;
    public static Vector shopShots;
    public static int shopItem;
    public static int shopBuyState;
    public static int shopButtonPressed;
    public static int shopIndex;
    public static int viewWidth;
    public static boolean dialogueDone;
    public static boolean gameCompleted;
    public static boolean returnToMenu;
    private static Thread gameThread;
    private static SaveData saveData;
    private static boolean vibrating;
    private static int vibrateStep;
    private static int vibrateBaseX;
    /**
     * The left margin of the first shop pack slot, and the slot width. enterState(6) spaces the
     * three slots evenly, with equal margins at both ends.
     */
    public static int shopSlotX;
    public static int shopSlotWidth;
    public static int helpPage;
    public static int touchStartX;
    public static int helpTick;
    public static int helpShift;
    public static boolean transformPopup;
    public static int transformTimer;
    public static int logoTick;
    /**
     * Positions of the four sprites drifting across the dialogue screen. They are copied from
     * spriteStart, so the table itself is never changed.
     */
    public static int[][] movingSprites;
    public static int[] movingFrames;
    public static boolean newRecord;
    public static int[] trailX;
    public static int[] trailY;
    public static int viewHeight;
    private static int vibrateBaseY;
    // Blocks input while a payment request is pending
    public static boolean payInProgress = false;
    /**
     * These are only starting values, because the constructor calls loadTexts, which replaces all
     * seven. reportEvent tells purchases apart with ==, so callers must pass these fields
     * themselves, not equal strings.
     */
    public static String codeA = "0001";
    public static String codeB = "0002";
    public static String codeC = "0003";
    public static String codeD = "0004";
    public static String codeE = "0005";
    public static String codeF = "0006";
    public static String codeG = "0007";
    /**
     * Shop pack codes, indexed by shopIndex 0 to 2. The initializer copies the references held at
     * class load, so loadTexts must refresh this array after changing codeE to codeG.
     */
    public static String[] codeList = { codeE, codeF, codeG };
    /**
     * loadTexts checks these flags in this order, and the first true one picks the code set. With
     * releaseMode true, the two flags after it are never consulted.
     */
    public static boolean testMode = false;
    public static boolean releaseMode = true;
    public static boolean altModeB = false;
    public static boolean altModeA = false;
    public static final int[] stateSlots;
    public static final int[][] moveSteps;
    public static final int[][] moveFlags;
    public static final int[][] startAngles;
    public static final int[][] endAngles;
    public static final int[] menuResIds;
    /**
     * Image id lists, one per state: resSetDialog for state 10, resSetGame for the menu state 2,
     * resSetHelp for 11, resSetCredits for 12, resSetRail for 5, resSetLoading for 1 and
     * resSetShop for 6. loadStageSprites loads the per-stage lists on top of resSetCommon.
     */
    public static final int[] resSetDialog;
    public static final int[] resSetGame;
    public static final int[] resSetHelp;
    public static final int[] resSetCredits;
    public static final int[] resSetRail;
    public static final int[] resSetLoading;
    public static final int[] resSetShop;
    public static final int[] resSetCommon;
    public static final int[] resSetStage0;
    public static final int[] resSetStage1;
    public static final int[] resSetStage2;
    public static final int[] resSetStage3;
    public static final int[] resSetStage4;
    public static final int[] resSetStage5;
    public static final int[] explosionFrameCounts;
    public static final int[] explosionImages;
    public static final int[][] scoreThresholds;
    public static final int[][] shakeOffsets;
    public static final int[] bonusPoints;
    public static final int[] bonusCoins;
    public static final int[] upgradeMaxes;
    public static final int[] upgradeBase;
    public static final int[][] upgradeCosts;
    public static final int[][] railPositions;
    public static final int[][] railTargets;
    public static final float[] railScales;
    public static final int[][] decorPositions;
    public static final int[][] wingmanOffsets;
    /**
     * A value of 1 selects the bomb drawn as rising rows of explosions with a counted white flash.
     * A value of 0 selects an effect of type 3, plus the rotated images that loadUiSprites builds.
     */
    public static int debugFlag;
    /**
     * The screen that is running. Change it only through setState, so that the old screen's
     * resources are released and the new ones loaded.
     */
    public static int currentState;
    public static int initialState;
    public static int menuFlag;
    /**
     * 1 shows stage clear and 2 shows game over. overlayCounter runs 200 ticks before the overlay
     * moves on, and overlayTimer climbs to a cap of 45.
     */
    public static int overlayMode;
    public static int overlayCounter;
    public static int overlayTimer;
    // Images the shop shares with the game; unloadImages never recycles them
    public static int[] reservedImages = { 110, 133, 134, 135, 136, 137, 138, 139, 140, 141, 142, 143, 147, 150, 151, 152, 153, 154, 172, 173, 174, 175, 193, 205, 211 };
    public static int railTick;
    public static int shopTick;
    /**
     * Cleared by reportEvent. While it is true, the run loop skips updateState and the shop
     * ignores list taps.
     */
    public static boolean inMenu;
    /**
     * Read by GameHandler when it handles message 104.
     */
    public static String payResult;
    public static final int[][] spriteStart;
    public static final int[][] spriteBound;
    public static final int[][] spriteSteps;
    public static final double[] spriteAngles;
    /**
     * The number of level entries already spawned. The spawn loop starts scanning from this index.
     */
    public int spawnCursor;
    /**
     * The single boss, created from a level entry of type 100 or more and kept out of the enemies
     * vector. It is null when no boss is present.
     */
    public EnemyPlane2 boss;
    /**
     * Only index 2 is used here. Entering the shop stores the shield timer there, and setState(3)
     * restores it when play returns to the stage.
     */
    public int[] savedValues;
    public boolean[] savedFlags;
    private SurfaceHolder surfaceHolder;
    private boolean running;
    private Canvas canvas;
    private GameScreenPainter renderer;
    private BitmapCache assets;
    private ScrollingBackground background;
    private Vector enemies;
    private int touchX;
    private int touchY;
    private int touchPrevX;
    private int touchPrevY;
    private boolean touchDragging;
    /**
     * Four values stepped by 10 on each stage tick while adjustDirection is 1 (down) or 2 (up).
     * adjustIndex 0 to 3 picks which value moves.
     */
    float adjustX1;
    float adjustY1;
    float adjustX2;
    float adjustY2;
    /**
     * Allocated with the values 1 and 2 when a stage starts, and released when it ends.
     */
    int[] slots;
    private Path trailPath;
    private Path trailPathB;
    private Paint trailPaint;
    private long fps;
    /**
     * 0 reads data from raw resources, 1 through loadDataFile with a file name, and 2 through
     * loadDataAsset. The byte parsers below are the same for all three.
     */
    private int assetMode = 0;
    Matrix matrix = new Matrix();
    private Resources resources = getResources();
    /**
     * Factor applied to coin scores in pickupScore.
     */
    private int multiplier = 1;
    private boolean touchMoved = false;
    private boolean keyFlag = false;
    private int unusedCounter = 0;
    /**
     * The state requested by input handlers, or -1 for none. The next run-loop pass applies it
     * even while the game is paused, and it uses up that whole tick.
     */
    public int pendingState = -1;
    int adjustIndex = 0;
    int adjustDirection = 0;
    StringBuffer logBuffer = new StringBuffer();
    private Paint defaultPaint;
    Vibrator vibrator;

    static {
        stateSlots = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 1, 2, -1, -1, 3, -1, -1 };
        moveSteps = new int[][] { { 1, 0, 1, 2, 3, 4 }, { 1, 0, 1, 2, 3, 4 }, { 1, 0, 1, 2, 3, 4 }, { 1, 0, 1, 2, 3, 4 },
                { 0, 1, 2, 3, 4, 4 }, { 0, 1, 2, 3, 4, 4 }, { 4, 3, 2, 1, 0, 0 }, { 4, 3, 2, 1, 0, 0 },
                { 4, 3, 2, 1, 0, 0 }, { 4, 3, 2, 1, 0, 0 } };
        moveFlags = new int[][] { { 1, 0, 0, 0, 0, 0 }, { 0, 1, 1, 1, 1, 1 }, { 1, 0, 0, 0, 0, 0 }, { 0, 1, 1, 1, 1, 1 },
                { 1, 0, 0, 0, 0, 0 }, { 0, 1, 1, 1, 1, 1 }, { 0, 0, 0, 0, 1, 1 }, { 1, 1, 1, 1, 0, 0 },
                { 0, 0, 0, 0, 1, 1 }, { 1, 1, 1, 1, 0, 0 } };
        startAngles = new int[][] { { 270, 345, 0, 20, 40, 70 }, { 15, 0, 340, 320, 290, 180 },
                { 200, 160, 140, 110, 90, 0 }, { 90, 160, 180, 200, 220, 250 }, { 270, 0, 30, 60, 90, 90 },
                { 0, 330, 300, 270, 180, 180 }, { 90, 60, 30, 0, 270, 270 }, { 180, 270, 300, 330, 0, 0 },
                { 0, 90, 120, 150, 180, 180 }, { 270, 240, 210, 180, 90, 90 } };
        endAngles = new int[][] { { 345, 360, 20, 40, 70, 180 }, { 90, 15, 360, 340, 320, 290 },
                { 270, 180, 160, 140, 110, 90 }, { 160, 180, 200, 220, 250, 360 }, { 360, 30, 60, 90, 180, 180 },
                { 90, 360, 330, 300, 270, 270 }, { 180, 90, 60, 30, 360, 360 }, { 270, 300, 330, 360, 90, 90 },
                { 90, 120, 150, 180, 270, 270 }, { 360, 270, 240, 210, 180, 180 } };
        menuResIds = new int[] { 189 };
        resSetDialog = new int[] { 0, 13, 47, 48, 91, 92, 93, 94, 95, 96, 97, 98 };
        resSetGame = new int[] { 9, 10, 126, 127, 128, 129, 130, 131, 78, 132, 190 };
        resSetHelp = new int[] { 125, 99, 100, 101, 102, 103, 104, 141, 83, 85, 86, 87, 110, 113, 162, 115, 161 };
        resSetCredits = new int[] { 125, 115, 161, 162 };
        resSetRail = new int[] { 125, 115, 116, 117, 118, 119, 120, 121, 122, 161, 162, 172, 173, 174, 175, 199, 206, 193, 205 };
        resSetLoading = new int[] { 125, 123, 124 };
        resSetShop = new int[] { 125, 115, 161, 162, 163, 164, 165, 166, 167, 168, 169, 170, 171, 172, 173, 174, 175, 176, 110, 141, 142, 143, 147, 133, 134, 135, 136, 137, 138, 139, 140, 150, 151, 152, 153, 154, 191, 193, 194, 196, 198, 200, 201, 202, 203, 204, 205, 208, 209, 210, 211, 212, 214 };
        resSetCommon = new int[] { 49, 50, 51, 57, 58, 59, 106, 107, 108, 109, 110, 111, 112, 113, 141, 142, 143, 147, 148, 149, 133, 134, 135, 136, 137, 138, 139, 140, 14, 15, 16, 17, 18, 19, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 178, 178, 179, 180, 181, 182, 183, 184, 185, 186, 187, 188, 78, 79, 172, 173, 174, 175, 150, 151, 152, 153, 154, 177, 144, 145, 146, 132, 114, 195, 213, 193, 192, 197, 199, 205, 206, 207, 211, 213 };
        resSetStage0 = new int[] { 1, 2, 60, 63, 66, 69, 72, 75, 52, 55, 24, 25, 26, 27, 28, 29, 30, 31, 44, 45, 155 };
        resSetStage1 = new int[] { 3, 4, 61, 64, 67, 70, 73, 76, 53, 56, 20, 21, 22, 23, 156 };
        resSetStage2 = new int[] { 5, 6, 62, 65, 68, 71, 74, 77, 54, 55, 32, 33, 34, 35, 44, 45, 157 };
        resSetStage3 = new int[] { 7, 8, 60, 63, 66, 69, 72, 75, 52, 56, 36, 44, 45, 158 };
        resSetStage4 = new int[] { 9, 10, 61, 64, 67, 70, 73, 76, 53, 55, 41, 42, 43, 44, 45, 159 };
        resSetStage5 = new int[] { 11, 12, 62, 65, 68, 71, 74, 77, 54, 56, 37, 38, 39, 40, 44, 45, 160 };
        explosionFrameCounts = new int[] { 3, 6, 6, 9 };
        explosionImages = new int[] { 14, 15, 16, 17 };
        // For each stage, the scores that must be exceeded for one, two and three stars. Stage 0
        // needs more than 0, 250000 or 300000, so 260000 earns two stars.
        scoreThresholds = new int[][] { { 0, 250000, 300000 }, { 0, 340000, 390000 }, { 0, 400000, 450000 }, { 0, 500000, 570000 }, { 0, 580000, 630000 }, { 0, 510000, 570000 } };
        // Eight camera jitters of 2 pixels. One shake uses each jitter twice over 16 ticks.
        shakeOffsets = new int[][] { { -2, -2 }, { 2, 2 }, { 2, -2 }, { -2, 2 }, { 0, -2 }, { 0, 2 }, { -2, 0 }, { 2, 0 } };
        // Indexed by shop pack 0 to 2. reportEvent adds both values to coins, so pack 1 gives
        // 1100.
        bonusPoints = new int[] { 200, 1000, 3000 };
        bonusCoins = new int[] { 50, 100, 200 };
        // Shop rows are fuel, weapon, shield, wing and charge. For row r the level starts at
        // upgradeBase[r], can rise upgradeMaxes[r] times, and the next step costs
        // upgradeCosts[r][level - base]. For example, fuel at level 2 costs 120, at 3 costs 500,
        // and stops at 6.
        upgradeMaxes = new int[] { 4, 3, 3, 3, 3 };
        upgradeBase = new int[] { 2, 0, 1, 1, 1 };
        upgradeCosts = new int[][] { { 120, 500, 1200, 2600, 0 }, { 1800, 3900, 7200, 0 }, { 700, 1600, 2800, 0 }, { 1100, 2600, 4800, 0 }, { 3000, 5000, 8000, 0 } };
        // The rail's points are at x -10, 158 and 326, each 168 apart. That distance is eight
        // 21-pixel steps, matching the eight scale steps used while sliding.
        railPositions = new int[][] { { -10, 291 }, { 158, 291 }, { 326, 291 } };
        railTargets = new int[][] { { 158, 291 }, { 326, 291 }, { 326, 291 }, { 326, 291 }, { 326, 291 }, { 326, 291 } };
        // Card scale by distance from the centre slot: 1.5 at the centre, 0.5 next to it, falling
        // to 0.1 five slots away.
        railScales = new float[] { 1.5f, 0.5f, 0.4f, 0.3f, 0.2f, 0.1f };
        decorPositions = new int[][] { { 25, 81 }, { 17, 67 }, { 8, 48 }, { 9, 29 }, { 24, 12 }, { 37, 4 }, { 61, 4 }, { 78, 4 }, { 98, 4 } };
        // Offsets of the four wingmen from the player. The inner pair sits 60 px to each side, and
        // the outer pair 100 px out and 30 px higher.
        wingmanOffsets = new int[][] { { -60, 0 }, { 60, 0 }, { -100, -30 }, { 100, -30 } };
        debugFlag = 1;
        currentState = 0;
        initialState = currentState;
        menuFlag = 0;
        overlayMode = 0;
        overlayCounter = 0;
        railTick = 0;
        shopTick = 0;
        inMenu = false;
        payResult = null;
        // Dialogue screen sprites, one row per sprite: start points, wrap bounds, 20-pixel steps
        // per tick and facing angles in radians. Two sprites move horizontally and two vertically.
        spriteStart = new int[][] { { 0, 270 }, { 480, 330 }, { 130, 198 }, { 400, 542 } };
        spriteBound = new int[][] { { 480, 0 }, { -230, 0 }, { 0, 298 }, { 0, 442 } };
        spriteSteps = new int[][] { { 20, 0 }, { -20, 0 }, { 0, 20 }, { 0, -20 } };
        spriteAngles = new double[] { 0.0, 3.141592653589793, 4.71238898038469, 1.5707963267948966 };
    }

    /**
     * Only prepares the paints, focus, screen-on flag and vibrator, and picks the payment codes.
     * The game itself is built by initGame once the surface exists.
     */
    public PlaneView(MainActivity activity) {
        super(activity);
        PlaneView.activity = activity;
        getHolder().addCallback(this);
        defaultPaint = new Paint();
        defaultPaint.setColor(Color.WHITE);
        defaultPaint.setAntiAlias(true);
        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        whitePaint.setAntiAlias(true);
        yellowPaint = new Paint();
        yellowPaint.setColor(Color.YELLOW);
        yellowPaint.setTextSize(30.0f);
        yellowPaint.setAntiAlias(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);
        // Used by shakeScreen for the vibration pattern that accompanies each camera shake.
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Must run before any purchase, because it replaces codeA to codeG and codeList.
        loadTexts();
    }

    /**
     * Maps an ASCII digit to its value, so '7' (55) gives 7. There is no check, so other bytes
     * give values outside 0 to 9.
     */
    public static int digitValue(final byte digitChar) {
        return digitChar - 48;
    }

    /**
     * Converts radians to whole degrees from 0 to 359. -π/2 becomes -90, and the loop adds 360 to
     * give 270. 2π gives 360, which becomes 0. The cast truncates towards zero first, so -0.5
     * degrees ends as 0.
     */
    public static int normalizeAngle(final double radians) {
        int degrees;
        for (degrees = (int) (360.0 * radians / 6.283185307179586); degrees < 0; degrees += 360) {}
        return degrees % 360;
    }

    /**
     * Splits text into lines no wider than maxWidth, as measured by whitePaint. Each pass asks
     * breakText how many characters fit from i. A newline among them after position 0 ends the
     * line and is skipped. Otherwise the line ends after the last space, which stays at its end.
     * Failing both, it is cut where the fit ends. With ten characters fitting, "hello world again"
     * yields "hello " and continues at index 6. maxWidth must fit at least one character, or i
     * never advances.
     */
    public static ArrayList wrapText(final int maxWidth, final String text) {
        int i = 0;
        final ArrayList lines = new ArrayList<>();
        final int length = text.length();
        final float[] measuredWidth = { 0.0f };
        while (i < length) {
            final int fitCount = whitePaint.breakText(text, i, length, true, maxWidth, measuredWidth);
            final int newlineAt = text.substring(i, i + fitCount).indexOf('\n');
            final int spaceAt = text.substring(i, i + fitCount).lastIndexOf(' ');
            if (newlineAt > 0) {
                lines.add(text.substring(i, i + newlineAt));
                i += newlineAt + 1;
            }
            else if (spaceAt > 0) {
                lines.add(text.substring(i, i + spaceAt + 1));
                i += spaceAt + 1;
            }
            else {
                lines.add(text.substring(i, i + fitCount));
                i += fitCount;
            }
        }
        return lines;
    }

    // Handles the result of a payment request; n == 0 means success
    public static void reportEvent(String code, final int n) {
        // n2 is the result passed to dispatchLog, and n3 the success flag passed to Statistics.
        // Packs report 1 to 3 on success and -1 to -3 on failure; everything else reports 1 or -1.
        String n2 = "-1";
        String n3;
        if (n == 0) {
            System.out.println("111111111111111111111111");
            n2 = "1";
            // Stage unlock. bonusFlag makes the next stage or rail tick save slot 20 and open the
            // dialogue. Slot 21 set to 1 lifts the 1000 cap on coins gathered in play.
            if (code == codeA) {
                bonusFlag = true;
                if (SaveData.values[21] == 0) {
                    saveData.setValue(21, 1);
                }
                PlayerPlane.coins += 1000;
            }
            else if (code == codeD) {
                PlayerPlane.bombs += 6;
                PlayerPlane.coins += 300;
                saveData.setValue(6, PlayerPlane.bombs);
            }
            else if (code == codeC) {
                final int score = player.score;
                player.reset();
                player.revive();
                player.score = score;
                if (PlayerPlane.bombs <= 0) {
                    PlayerPlane.bombs = 1;
                    saveData.setValue(6, PlayerPlane.bombs);
                }
            }
            else if (code == codeB) {
                player.charge = 500;
                PlayerPlane.coins += 300;
            }
            else if (code == codeE || code == codeF || code == codeG) {
                if (SaveData.values[21] == 0) {
                    saveData.setValue(21, 1);
                }
                PlayerPlane.coins += bonusPoints[shopIndex];
                PlayerPlane.coins += bonusCoins[shopIndex];
                if (code == codeE) {
                    n2 = "1";
                }
                else if (code == codeF) {
                    n2 = "2";
                }
                else if (code == codeG) {
                    n2 = "3";
                }
                saveData.setValue(7, PlayerPlane.coins);
            }
            n3 = "1";
        }
        else {
            System.out.println("22222222222222222222222");
            if (code == codeA) {
                if (currentState == 3) {
                    returnToMenu = true;
                }
            }
            else if (code != codeD) {
                if (code == codeC) {
                    overlayMode = 2;
                }
                else if (code != codeB && (code == codeE || code == codeF || code == codeG)) {
                    if (code == codeE) {
                        n2 = "-1";
                    }
                    else if (code == codeF) {
                        n2 = "-2";
                    }
                    else if (code == codeG) {
                        n2 = "-3";
                    }
                }
            }
            n3 = "0";
        }
        // Stage 0 deaths call this method directly with codeC as a free revive, so those calls are
        // not logged as purchases.
        if (code != codeC || selectedStage != 0) {
            activity.dispatchLog(code, n2);
            Statistics.logEvent(n3, 2);
        }
        activity.reportEvent("second");
        Statistics.logEvent("|", 0);
        // Clearing both flags lets the run loop tick again and touch input resume. They are
        // cleared on failure too.
        inMenu = false;
        payInProgress = false;
    }

    public static void loadPaths(final byte[] data) {
        final int[] header = parseNumber(data, 0, ',');
        pathGroupCount = header[0];
        pathGroups = new Layer[pathGroupCount];
        // header[1] + 3 skips the digits, their comma and the CR LF.
        int lineStart = header[1] + 3;
        int sign = 1;
        for (int i = 0; i < pathGroupCount; ++i) {
            final int[] groupHeader = parseNumber(data, lineStart, ',');
            final int layerId = groupHeader[0];
            int pos = groupHeader[1] + 1 + lineStart;
            if (pathGroups[i] == null) {
                pathGroups[i] = new Layer(layerId);
            }
            int readingX = 1;
            PathBuffer pathBuffer = null;
            int newPath = 1;
            int j = 0;
            // A group ends at the CR or LF that closes its line, or at the end of the data.
            while (pos < data.length && data[pos] != 13 && data[pos] != 10) {
                if (newPath != 0) {
                    final int[] pathHeader = parseNumber(data, pos, ',');
                    newPath = 0;
                    // A path header followed by its comma and then CR is not a path. It is the
                    // group's closing heading row value, which ends the line.
                    if (pathHeader[1] + pos + 1 >= data.length || data[pathHeader[1] + pos + 1] == 13) {
                        pathGroups[i].headingRow = pathHeader[0];
                        pos += pathHeader[1];
                        if (data[pos] == 44) {
                            ++pos;
                        }
                        break;
                    }
                    pathBuffer = new PathBuffer(pathHeader[0]);
                    pathGroups[i].addChild(pathBuffer);
                    pos += pathHeader[1] + 1;
                    j = 0;
                }
                // A leading minus (45) is consumed here and applied as sign, which is reset to 1
                // after every value.
                if (data[pos] == 45) {
                    sign = -1;
                    ++pos;
                }
                final int[] value = parseNumber(data, pos, ',');
                // After the point pairs come the length, which is added to the group's pointCount,
                // and then the active flag, which makes the next number a new path header.
                if (j >= pathBuffer.capacity + 2) {
                    pathGroups[i].headingRow = value[0];
                }
                else if (j >= pathBuffer.capacity + 1) {
                    if (value[0] == 0) {
                        pathBuffer.active = false;
                    }
                    else {
                        pathBuffer.active = true;
                    }
                    newPath = 1;
                }
                else if (j >= pathBuffer.capacity) {
                    pathBuffer.length = value[0];
                    pathGroups[i].pointCount += value[0];
                    ++j;
                }
                else if (readingX != 0) {
                    // Point values are thousandths of the 480 by 800 field: x 500 becomes 240 and
                    // y 250 becomes 200. Each y completes a pair and advances j.
                    final float fraction = value[0] / 1000.0f;
                    pathBuffer.xs[j] = sign * (fraction * 480.0f);
                    if (readingX != 0) {
                        readingX = 0;
                    }
                    else {
                        readingX = 1;
                    }
                    if (readingX != 0) {
                        ++j;
                    }
                }
                else {
                    final float fraction = value[0] / 1000.0f;
                    pathBuffer.ys[j] = sign * (fraction * 800.0f);
                    if (readingX != 0) {
                        readingX = 0;
                    }
                    else {
                        readingX = 1;
                    }
                    if (readingX != 0) {
                        ++j;
                    }
                }
                pos += value[1];
                if (data[pos] == 44) {
                    ++pos;
                }
                sign = 1;
            }
            // pos rests on the CR, so adding 2 skips the CR LF to the next group line.
            lineStart = pos + 2;
        }
        // Second pass. Each group becomes one FloatPath sized to the sum of its path lengths. The
        // paths are written back to back, smooth when active and straight otherwise. Two paths of
        // length 20 and 30 give 50 points, with the second starting at index 20.
        for (int i = 0; i < pathGroupCount; ++i) {
            final FloatPath floatPath = new FloatPath(pathGroups[i].pointCount);
            paths.addElement(floatPath);
            int pathOffset = 0;
            for (int j = 0; j < pathGroups[i].children.size(); ++j) {
                if (((PathBuffer) pathGroups[i].children.elementAt(j)).active) {
                    placeSplinePath(((PathBuffer) pathGroups[i].children.elementAt(j)).xs, ((PathBuffer) pathGroups[i].children.elementAt(j)).ys, ((PathBuffer) pathGroups[i].children.elementAt(j)).length, paths.indexOf(floatPath), pathOffset);
                }
                else {
                    placeLinearPath(((PathBuffer) pathGroups[i].children.elementAt(j)).xs, ((PathBuffer) pathGroups[i].children.elementAt(j)).ys, ((PathBuffer) pathGroups[i].children.elementAt(j)).length, paths.indexOf(floatPath), pathOffset);
                }
                pathOffset += ((PathBuffer) pathGroups[i].children.elementAt(j)).length;
            }
        }
    }

    /**
     * Writes the point at parameter t of a polynomial curve through the control points. For n =
     * length - 1, it builds n coefficients so that x(t) = x0 + the sum of coeff[j] times t^(n -
     * j). The t term is n times (x1 - x0), and coeff[0] absorbs the remainder, which makes x(1)
     * equal the last point. With xs 0, 10, 40 both coefficients are 20, so t = 0.5 gives 15. At
     * least two points are needed.
     */
    public static void placeSplinePoint(final float[] xs, final float[] ys, final float t, final int point, final int pathIndex, final int offset) {
        final float[] coeffX = new float[xs.length - 1];
        final float[] coeffY = new float[ys.length - 1];
        float sumX = 0.0f;
        float sumY = 0.0f;
        for (int i = 0; i < coeffX.length - 1; ++i) {
            final int slot;
            coeffX[slot = coeffX.length - i - 1] = coeffX.length * (xs[i + 1] - xs[i]) - sumX;
            coeffY[slot] = coeffX.length * (ys[i + 1] - ys[i]) - sumY;
            sumX += coeffX[slot];
            sumY += coeffY[slot];
        }
        coeffX[0] = xs[xs.length - 1] - xs[0] - sumX;
        coeffY[0] = ys[ys.length - 1] - ys[0] - sumY;
        int power = xs.length - 1;
        float x = 0.0f;
        float y = 0.0f;
        // term ends as t raised to the power n - j. The last coefficient gets a single t, because
        // its loop runs once and then breaks.
        for (int j = 0; j < coeffX.length; ++j) {
            float term = 1.0f;
            for (int index = power; index > 0 || j == coeffX.length - 1; --index) {
                term *= t;
                if (j == coeffX.length - 1) {
                    break;
                }
            }
            x += coeffX[j] * term;
            y += term * coeffY[j];
            --power;
        }
        // The result goes into paths[pathIndex] at point + offset, so that FloatPath must already
        // hold at least offset + count points.
        final FloatPath floatPath = (FloatPath) paths.elementAt(pathIndex);
        floatPath.xs[point + offset] = x + xs[0];
        floatPath.ys[point + offset] = y + ys[0];
    }

    /**
     * Samples count points evenly from t = 0 to t = 1 inclusive, so the first and last points
     * equal the first and last control points. A count of 1 would make the step infinite.
     */
    public static void placeSplinePath(final float[] xs, final float[] ys, final int count, final int pathIndex, final int offset) {
        final float tStep = 1.0f / (count - 1);
        for (int i = 0; i < count; ++i) {
            placeSplinePoint(xs, ys, i * tStep, i, pathIndex, offset);
        }
    }

    // Returns the parsed value and the number of bytes it took
    public static int[] parseNumber(final byte[] data, int start, final char separator) {
        // Scans from start + 1 for the separator and reads the digits before it from right to
        // left. A leading minus (45) moves start past itself and is counted in the byte total.
        // "-12," gives value -12 in 3 bytes, and "7," gives 7 in 1 byte. With no separator before
        // the end both results stay 0, so every number, even the last on a line, must be followed
        // by the separator.
        final int[] result = { 0, 0 };
        int sign = 1;
        for (int j = start + 1; j < data.length; ++j) {
            if (data[start] == 45 && sign == 1) {
                ++start;
                ++j;
                sign = -1;
            }
            if (data[j] == separator) {
                int placeValue = 1;
                for (int k = 0; k < j - start; ++k) {
                    result[0] += digitValue(data[j - 1 - k]) * placeValue;
                    placeValue *= 10;
                }
                result[0] *= sign;
                result[1] = j - start;
                if (sign == -1) {
                    ++result[1];
                }
                return result;
            }
        }
        return result;
    }

    public static void loadFormations(byte[] data) {
        int[] number = parseNumber(data, 0, ',');
        final int groupCount = number[0];
        int lineStart = number[1] + 3;
        for (int i = 0; i < groupCount; ++i) {
            final int[] header = parseNumber(data, lineStart, ',');
            final int itemCount = header[0];
            EntityGroup group = new EntityGroup(header[0]);
            int pos = lineStart + (header[1] + 1);
            if (header[0] != 0) {
                for (int j = 0; j < itemCount; ++j) {
                    final int[] values = new int[6];
                    for (int k = 0; k < 6; ++k) {
                        number = parseNumber(data, pos, ',');
                        values[k] = number[0];
                        pos = number[1] + pos;
                        if (data[pos] == 44) {
                            ++pos;
                        }
                    }
                    // The six numbers go to the Anchor constructor in file order.
                    Anchor item = new Anchor(values[0], values[1], values[2], values[3], values[4], values[5]);
                    group.items.addElement(item);
                }
            }
            // pos sits on the CR after the last comma, so adding 2 moves to the next line.
            lineStart = pos + 2;
            if (group != null) {
                formations.addElement(group);
            }
        }
    }

    /**
     * Spreads count points over the straight segments between the control points, count / segments
     * points per segment. Each segment starts exactly at its control point. The last control point
     * is never written, and a remainder of count % segments slots is left untouched. Three points
     * with count 20 give 10 points per segment; count 21 leaves the final slot as it was.
     */
    public static void placeLinearPath(final float[] xs, final float[] ys, final int count, final int pathIndex, final int offset) {
        final int segments = xs.length - 1;
        final int perSegment = count / segments;
        final FloatPath floatPath = (FloatPath) paths.elementAt(pathIndex);
        int point = 0;
        for (int i = 0; i < segments; ++i) {
            for (int j = 0; j < perSegment; ++j) {
                floatPath.xs[point + offset] = (xs[i + 1] - xs[i]) * j / perSegment + xs[i];
                floatPath.ys[point + offset] = (ys[i + 1] - ys[i]) * j / perSegment + ys[i];
                ++point;
            }
        }
    }

    /**
     * Parses the level file into LevelData, one record per line. The fields are tick, type, x, y,
     * path index, speed, health, drop flags, formation, repeat count and stop count, followed by
     * stop-count pairs of point and wait. Each number ends in a comma and each line in CR LF. For
     * "30,2,100,0,3,4,10,32,0,1,2,40,20,80,10," the enemy spawns at tick 30 with stops (40, 20)
     * and (80, 10).
     */
    public static void loadLevelData(byte[] data) {
        LevelData levelData = new LevelData();
        int field = 0;
        int i = 0;
        while (i < data.length) {
            // A CR followed by LF is skipped as a pair at the bottom of the loop.
            if (data[i] != 13 && i + 1 < data.length && data[i + 1] != 10) {
                int[] number = parseNumber(data, i, ',');
                switch (field % 12) {
                    case 0:
                        levelData.tick = number[0];
                        break;
                    case 1:
                        levelData.type = number[0];
                        break;
                    case 2:
                        levelData.x = number[0];
                        break;
                    case 3:
                        levelData.y = number[0];
                        break;
                    case 4:
                        levelData.pathIndex = number[0];
                        break;
                    case 5:
                        levelData.speed = number[0];
                        break;
                    case 6:
                        levelData.health = number[0];
                        break;
                    case 7:
                        levelData.dropFlags = number[0];
                        break;
                    case 8:
                        levelData.formation = number[0];
                        break;
                    case 9:
                        levelData.repeatCount = number[0];
                        break;
                    case 10:
                        levelData.pointCount = number[0];
                        levelData.setPointCount(number[0]);
                        // With no stops the record ends here. Adding 3 skips the comma and CR LF
                        // after the digits. The extra ++field makes the shared step below skip,
                        // and brings the next record in on field 0.
                        if (number[0] == 0) {
                            i += number[1] + 3;
                            ++field;
                            levelList.addElement(levelData);
                            levelData = new LevelData();
                        }
                        break;
                    // Reads all the stop pairs at once and advances i itself, so the shared step
                    // below is skipped for this field.
                    case 11:
                        for (int j = 0; j < levelData.pointCount * 2; ++j) {
                            number = parseNumber(data, i, ',');
                            if (j % 2 == 0) {
                                levelData.stopPoints[j / 2] = number[0];
                            }
                            else {
                                levelData.stopDurations[j / 2] = number[0];
                            }
                            i += number[1];
                            if (data[i] == 44) {
                                ++i;
                            }
                        }
                        levelList.addElement(levelData);
                        levelData = new LevelData();
                        break;
                    default:
                        break;
                }
                if (field % 12 != 11) {
                    i += number[1];
                    if (data[i] == 44) {
                        ++i;
                    }
                }
                ++field;
                continue;
            }
            i += 2;
        }
        Log.v("Plane", "size of level data vector = " + levelList.size());
    }

    /**
     * Reads save slot unit + 14. Those are the slots updateHighScore uses for each stage's star
     * count, so units 0 to 5 cover slots 14 to 19.
     */
    public static int getUpgradeLevel(final int unit) {
        return SaveData.values[unit + 14];
    }

    /**
     * Reads triples of side, portrait and line, appending each entry when its third number is
     * read. Side 0 is the left speaker. Numbers end in commas, and CR LF pairs are skipped.
     */
    public static void loadDialogData(byte[] data) {
        Bounds entry = new Bounds();
        int field = 0;
        int i = 0;
        while (i < data.length) {
            if (data[i] != 13 && i + 1 < data.length && data[i + 1] != 10) {
                final int[] number = parseNumber(data, i, ',');
                switch (field % 3) {
                    case 0:
                        entry.side = number[0];
                        break;
                    case 1:
                        entry.portrait = number[0];
                        break;
                    case 2:
                        entry.line = number[0];
                        dialogList.addElement(entry);
                        entry = new Bounds();
                        break;
                    default:
                        break;
                }
                i += number[1];
                if (data[i] == 44) {
                    ++i;
                }
                ++field;
                continue;
            }
            i += 2;
        }
    }

    public static int identity(final int value) {
        return value;
    }

    /**
     * Maps an enemy type to its row in EnemyPlane2's part tables. Types 0 to 5 keep their own row,
     * 50 to 54 take rows 6 to 10 (so 52 gives 8), and any other type falls back to row 0.
     */
    public static int partTableRow(int type) {
        int index = 0;
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5: {
                index = type;
                break;
            }
            case 50:
            case 51:
            case 52:
            case 53:
            case 54: {
                index = type - 50 + 6;
                break;
            }
            default:
                break;
        }
        return index;
    }

    /**
     * Moves to the next dialogue entry. Past the end, it sets gameCompleted after the last stage
     * and dialogueDone otherwise; the dialogue tick turns these into the menu or the loading
     * screen. Otherwise the new entry replaces the portrait slot of its own side while the other
     * side keeps its last entry. The reveal count and timer restart for the new line.
     */
    public static void advanceDialog() {
        prevDialogIndex = dialogIndex;
        ++dialogIndex;
        if (dialogList != null && dialogIndex >= dialogList.size()) {
            if (selectedStage >= 6) {
                gameCompleted = true;
            }
            else {
                dialogueDone = true;
            }
            return;
        }
        if (dialogList != null && ((Bounds) dialogList.elementAt(dialogIndex)).side == 0) {
            leftDialogIndex = dialogIndex;
        }
        else {
            rightDialogIndex = dialogIndex;
        }
        if (leftDialogIndex != -1 && dialogList != null) {
            currentDialogs[0] = (Bounds) dialogList.elementAt(leftDialogIndex);
        }
        if (rightDialogIndex != -1 && dialogList != null) {
            currentDialogs[1] = (Bounds) dialogList.elementAt(rightDialogIndex);
        }
        GameScreenPainter.revealedChars = 0;
        dialogTimer = 0;
    }

    /**
     * Builds the game once, called from surfaceCreated. setState(0) runs before saveData,
     * soundPlayer, player and savedFlags exist. That works because state 0's leave step, enter
     * step and setState case touch none of them. player must exist before loadSaveData, because
     * loadSaveData writes into it.
     */
    private void initGame() {
        trailX = new int[100];
        trailY = new int[100];
        assets = new BitmapCache(this, activity);
        renderer = new GameScreenPainter(player);
        setState(0);
        saveData = new SaveData(activity);
        soundPlayer = new SoundManager();
        soundPlayer.loadEffects(activity, 0);
        musicOn = true;
        effectsOn = true;
        currentState = 0;
        selectedStage = 0;
        levelStars = new int[6];
        levelScores = new int[6];
        whitePaint.setTextSize(22.0f);
        player = new PlayerPlane();
        loadSaveData();
        savedFlags = new boolean[5];
        savedValues = new int[5];
        wingmen = new Seeker[4];
        for (int i = 0; i < 4; i++) {
            // Wingmen start at their formation slots around the new player.
            wingmen[i] = new Seeker(player.posX + wingmanOffsets[i][0], player.posY + wingmanOffsets[i][1]);
        }
        bonusFlag = false;
        trailPath = new Path();
        trailPathB = new Path();
        trailPaint = new Paint();
        trailPaint.setAntiAlias(true);
        trailPaint.setStyle(Paint.Style.STROKE);
        trailPaint.setStrokeWidth(10.0f);
        trailPaint.setColor(Color.GREEN);
    }

    /**
     * Advances one tick of the current state. A pending state request is applied instead of that
     * tick.
     */
    private void updateState() {
        if (pendingState != -1) {
            setState(pendingState);
            pendingState = -1;
        } else {
            switch (currentState) {
                // The logo is drawn once, and the next tick moves to the menu.
                case 0:
                    setState(2);
                    break;
                case 1:
                    // The loading screen lasts eleven ticks, about 660 ms at the 60 ms frame,
                    // before the stage starts.
                    loadingTick++;
                    if (loadingTick > 10) {
                        loadingTick = 10;
                        setState(3);
                    }
                    break;
                case 2:
                    background.scroll();
                    // The intro plane moves 60 px per tick along planeAngle, which is atan2(480,
                    // 800), about 0.54 rad. Each tick x falls by about 31 and y rises by about 51,
                    // until the plane has passed both the left and the bottom edge.
                    if (planeEntering) {
                        planeX = (int) (planeX - Math.sin(planeAngle) * 60.0);
                        planeY = (int) (planeY + Math.cos(planeAngle) * 60.0);
                        if (planeX + 414 < 0 && planeY > viewHeight) {
                            planeEntering = false;
                        }
                    }
                    // Columns slide left 40 px per tick and are clamped at 105. When column 3
                    // lands, introStep becomes -1, which ends the intro and enables menu touches.
                    if (columnsMoving) {
                        for (int i = 0; i < 4; i++) {
                            if (columnX[i] < 105) {
                                columnX[i] = 105;
                                if (i == 3) {
                                    columnsMoving = false;
                                    introStep = -1;
                                }
                            }
                            if (columnX[i] != 105) {
                                columnX[i] -= 40;
                            }
                        }
                    }
                    // introStep counts ticks since the menu was entered. The plane starts at step
                    // 2 from 365, -300. The columns start at step 8, each one 90 px further right
                    // and 76 px lower than the one before.
                    if (introStep == 2) {
                        planeEntering = true;
                        planeX = 365;
                        planeY = -300;
                    } else if (introStep == 8) {
                        columnsMoving = true;
                        for (int i = 0; i < 4; i++) {
                            columnX[i] = viewWidth + i * 90;
                            columnY[i] = i * 76 + 334;
                        }
                    }
                    if (introStep != -1) {
                        introStep++;
                        break;
                    }
                    // After the intro, idleTick cycles from 0 to 50.
                    idleTick++;
                    if (idleTick > 50) {
                        idleTick = 0;
                    }
                    break;
                case 3: {
                    // These flags come from input or payment results. Each is handled alone and
                    // ends the tick, so state changes happen on the game thread.
                    if (bonusFlag) {
                        bonusFlag = false;
                        saveData.setValue(20, 1);
                        selectedStage++;
                        setState(10);
                        break;
                    }
                    if (returnToMenu) {
                        returnToMenu = false;
                        setState(2);
                        break;
                    }
                    if (pendingNextStage) {
                        pendingNextStage = false;
                        // Bombs picked up during the stage are added now, capped at 9, and saved.
                        PlayerPlane.bombs += PlayerPlane.bonusBombs;
                        if (PlayerPlane.bombs > 9) {
                            PlayerPlane.bombs = 9;
                        }
                        saveData.setValue(6, PlayerPlane.bombs);
                        continueOrPay();
                        break;
                    }
                    if (pendingRetry) {
                        pendingRetry = false;
                        reviveAndContinue();
                        break;
                    }
                    // After 200 overlay ticks, stage clear sets phase 4 and game over returns to
                    // the menu.
                    if (overlayMode != 0) {
                        overlayCounter++;
                        if (overlayCounter > 200) {
                            overlayCounter = 0;
                            if (overlayMode == 1) {
                                phase = 4;
                                overlayMode = 0;
                            } else if (overlayMode == 2) {
                                setState(2);
                                overlayMode = 0;
                                break;
                            }
                        }
                        // overlayTimer counts up to 45 while an overlay is shown.
                        overlayTimer++;
                        if (overlayTimer > 45) {
                            overlayTimer = 45;
                        }
                    }
                    background.scroll();
                    // Kept so that type-2 shots can follow the player's vertical movement this
                    // tick.
                    float previousY = player.posY;
                    if (overlayMode != 2) {
                        if (player.dying) {
                            // On the first death tick the screen shakes and the plane explodes and
                            // drops flags 28, which are a weapon, a shield and a wingman pickup.
                            // Active wingmen explode and are switched off.
                            if (deathTimer == 0) {
                                shakeScreen();
                                spawnEffect(1, player.posX, player.posY);
                                spawnPickups(28, player.posX, player.posY);
                                for (int i = 0; i < 4; i++) {
                                    if (wingmen[i].isActive()) {
                                        spawnEffect(1, wingmen[i].posX, wingmen[i].posY);
                                        wingmen[i].deactivate();
                                    }
                                }
                            }
                            deathTimer++;
                            // After ten ticks one life is taken, never going below 0. On stage 0
                            // the plane is revived for free. Elsewhere, no lives left shows the
                            // revive purchase popup; otherwise the plane is revived.
                            if (deathTimer >= 10) {
                                deathTimer = 0;
                                if (player.dying) {
                                    player.lives = player.lives - 1;
                                    if (player.lives < 0) {
                                        player.lives = 0;
                                    }
                                }
                                player.dying = false;
                                if (selectedStage == 0) {
                                    reportEvent(codeC, 0);
                                } else if (player.lives == 0) {
                                    menuState = 2;
                                } else if (player.lives == 0) {
                                    Message message = new Message();
                                    message.what = 101;
                                    MainActivity.handler.sendMessage(message);
                                } else {
                                    reportEvent(codeC, 0);
                                }
                            }
                        } else {
                            // The plane follows the finger while keeping the grab offset taken on
                            // touch down.
                            player.moveTo(touchX - touchOffsetX, touchY - touchOffsetY);
                            for (int i = 0; i < 4; i++) {
                                if (wingmen[i].isActive()) {
                                    wingmen[i].chase(player.posX + wingmanOffsets[i][0], player.posY + wingmanOffsets[i][1]);
                                    // A wingman within 4 px of its slot snaps onto it.
                                    if (Math.sqrt((player.posX + wingmanOffsets[i][0] - wingmen[i].posX) * (player.posX + wingmanOffsets[i][0] - wingmen[i].posX)
                                            + (player.posY + wingmanOffsets[i][1] - wingmen[i].posY) * (player.posY + wingmanOffsets[i][1] - wingmen[i].posY))
                                            <= 4.0) {
                                        wingmen[i].posX = player.posX + wingmanOffsets[i][0];
                                        wingmen[i].posY = player.posY + wingmanOffsets[i][1];
                                    }
                                }
                            }
                        }
                        // For weapon type 2, sharedFrame alternates between 0 and 1 each tick.
                        // drawFrame uses it to pick the beam glow cell.
                        if (player.weaponType == 2) {
                            EnemyPlane.sharedFrame++;
                            if (EnemyPlane.sharedFrame > 1) {
                                EnemyPlane.sharedFrame = 0;
                            }
                        } else {
                            EnemyPlane.sharedFrame = 0;
                        }
                    }
                    // Walks backwards so that removing shot i does not skip the next shot.
                    for (int i = projectiles.size() - 1; i >= 0; i--) {
                        int removed = 0;
                        EnemyPlane shot = (EnemyPlane) projectiles.elementAt(i);
                        // Type-2 shots are tied to the plane. They move by its vertical change,
                        // and either sit at its x or, at level 3 in mode 3, stay inside a narrow
                        // cone from an anchor 30 px to the side given by side. tan(atan2(20, 800))
                        // is 0.025, so 400 px away a shot may be at most 10 px off its anchor.
                        if (shot.type == 2) {
                            int anchorX;
                            if (shot.side == 0) {
                                anchorX = (int) (player.posX - 30.0f);
                            } else {
                                anchorX = (int) (player.posX + 30.0f);
                            }
                            double spreadAngle = Math.atan2(20.0, 800.0);
                            shot.y += player.posY - previousY;
                            if (shot.weaponLevel == 3 && PlayerPlane.mode == 3) {
                                float distance = Math.abs(shot.y - player.posY);
                                if (shot.x - anchorX > distance * Math.tan(spreadAngle)) {
                                    shot.x = anchorX + distance * (float) Math.tan(spreadAngle);
                                } else if (shot.x - anchorX < -distance * Math.tan(spreadAngle)) {
                                    shot.x = anchorX - distance * (float) Math.tan(spreadAngle);
                                }
                            } else {
                                shot.x = player.posX;
                            }
                        }
                        shot.update();
                        int j = 0;
                        // A shot that meets a type-11 bullet destroys both and ends that shot's
                        // checks.
                        while (j < enemyBullets.size()) {
                            EnemyPlane3 bullet = (EnemyPlane3) enemyBullets.elementAt(j);
                            if (bullet == null || bullet.type != 11
                                    || !bullet.hitTest((int) shot.x, (int) shot.y, (int) shot.speedX, (int) shot.speedY)) {
                                j++;
                                continue;
                            }
                            spawnEffect(1, bullet.x, bullet.y);
                            enemyBullets.removeElementAt(j);
                            int previousIndex = j - 1;
                            projectiles.removeElementAt(i);
                            removed = 1;
                            break;
                        }
                        if (removed == 0) {
                            // Each shot that hits the boss costs it 1 health, whatever the shot's
                            // damage. Type 102 switches attack state at exactly 80 and 50 percent,
                            // for example 800 and 500 of 1000. Type 104 at 40 percent turns into
                            // type 106 with image 38, which also switches its hit-box row, and
                            // every type-10 bullet is cleared.
                            if (this.boss != null) {
                                for (int part = 0; part < BossShapes.partCounts[this.boss.type - 100]; part++) {
                                    if (this.boss.bossHitTest(BossShapes.partOffsets[this.boss.type - 100][part][0], BossShapes.partOffsets[this.boss.type - 100][part][1],
                                            BossShapes.partSizes[this.boss.type - 100][part][0], BossShapes.partSizes[this.boss.type - 100][part][1], (int) shot.x,
                                            (int) shot.y, (int) shot.speedX, (int) shot.speedY)) {
                                        this.boss.health = this.boss.health - 1.0f;
                                        spawnEffect(0, shot.x, shot.y);
                                        if (this.boss.type == 102) {
                                            if (this.boss.health == this.boss.maxHealth * 8 / 10) {
                                                this.boss.controller.setState(102, 1);
                                            } else if (this.boss.health == this.boss.maxHealth / 2) {
                                                this.boss.controller.setState(102, 2);
                                            }
                                        } else if (this.boss.type == 104 && this.boss.health <= this.boss.maxHealth * 2 / 5) {
                                            this.boss.type = 106;
                                            this.boss.controller.setState(106, 3);
                                            this.boss.controller.cnt = 0;
                                            this.boss.setImage(38, 0, 0);
                                            for (int k = 0; k < 4; k++) {
                                                spawnEffect(2, this.boss.posX + (float) (Math.random() * 1000.0 % 3.0) * 50.0f - 50.0f,
                                                        this.boss.posY + (float) (Math.random() * 1000.0 % 3.0) * 30.0f - 30.0f);
                                            }
                                            for (int k = 0; k < enemyBullets.size(); k++) {
                                                if (((EnemyPlane3) enemyBullets.elementAt(k)).type == 10) {
                                                    enemyBullets.removeElementAt(k);
                                                    k--;
                                                }
                                            }
                                            shakeScreen();
                                            soundPlayer.playSound(0);
                                        }
                                        // Boss killed: it drops flags 127, one of each pickup
                                        // except energy, enemy bullets are cleared, and phase
                                        // becomes 3. The break below is needed, because boss is
                                        // now null and the loop condition reads boss.type.
                                        if (this.boss.health <= 0.0f) {
                                            this.boss.health = 0.0f;
                                            spawnEffect(1, this.boss.posX, this.boss.posY);
                                            shakeScreen();
                                            spawnPickups(127, this.boss.posX, this.boss.posY);
                                            this.boss = null;
                                            bossActive = false;
                                            soundPlayer.playSound(0);
                                            phase = 3;
                                            enemyBullets.removeAllElements();
                                        }
                                        if (shot.type == 3) {
                                            spawnEffect(1, shot.x, shot.y);
                                        }
                                        projectiles.removeElementAt(i);
                                        removed = 1;
                                        break;
                                    }
                                }
                            }
                            // Type-2 shots are tested with y shifted by 800 minus the player's y.
                            // They are therefore removed by their distance above the plane rather
                            // than by their own y.
                            if (removed == 0 && (shot.type != 2 && isOffScreen(shot.x, shot.y)
                                    || shot.type == 2 && isOffScreen(shot.x, shot.y + (800.0f - player.posY)))) {
                                projectiles.removeElementAt(i);
                            }
                        }
                    }
                    touchMoved = false;
                    // While dragging, the camera pans in proportion to the finger's movement. At
                    // player x 240 and offset -30, a 10 px move left adds -10 × -30 / 240 × 6 =
                    // 7.5, so the offset becomes -22. The result is clamped to -60..0. With no
                    // drag, the plane shows frame 1 unless it is transforming.
                    if (scrollingLeft) {
                        viewOffsetX = (int) ((touchX - touchPrevX) * viewOffsetX / player.posX * 6.0f + viewOffsetX);
                    } else if (scrollingRight) {
                        viewOffsetX = (int) ((touchX - touchPrevX) * (viewOffsetX + 60) / (player.posX - 540.0f) * 6.0f + viewOffsetX);
                    } else if (!PlayerPlane.isTransforming()) {
                        player.frame = 1;
                    }
                    if (viewOffsetX > 0) {
                        viewOffsetX = 0;
                    }
                    if (viewOffsetX < -60) {
                        viewOffsetX = -60;
                    }
                    // Called every tick. The plane's own fire timers decide whether any shots are
                    // added.
                    spawnPlayerShots(player, projectiles);
                    // Spawns every entry that is due by spawnTick. spawnCursor counts spawned
                    // entries, so the file must list them in tick order. A type of 100 or more
                    // becomes the boss, replacing any current one and starting a 30-tick warning.
                    for (int index = this.spawnCursor; index < levelList.size(); index++) {
                        LevelData levelData = (LevelData) levelList.elementAt(index);
                        if (levelData.tick <= spawnTick) {
                            EnemyPlane2 enemy = new EnemyPlane2(levelData);
                            if (enemy.type >= 100) {
                                this.boss = enemy;
                                bossWarning = true;
                                bossWarningTimer = 0;
                                bossActive = true;
                            } else {
                                enemies.addElement(enemy);
                            }
                            this.spawnCursor++;
                        }
                    }
                    if (this.boss != null) {
                        // Each boss box that overlaps the plane hits it for 10, so several boxes
                        // can hit in one tick.
                        for (int part = 0; part < BossShapes.partCounts[this.boss.type - 100]; part++) {
                            if (this.boss.bossHitTest(BossShapes.partOffsets[this.boss.type - 100][part][0], BossShapes.partOffsets[this.boss.type - 100][part][1],
                                    BossShapes.partSizes[this.boss.type - 100][part][0], BossShapes.partSizes[this.boss.type - 100][part][1], (int) player.posX,
                                    (int) player.posY, player.hitWidth, player.hitHeight) && !player.invincible) {
                                player.hit(10.0f);
                            }
                        }
                        this.boss.update(player);
                        // Health bar width is 282 × health / maxHealth, so 300 of 1000 gives 84
                        // px.
                        bossBarWidth = (int) (282.0f * this.boss.health / this.boss.maxHealth);
                    }
                    for (int i = 0; i < enemies.size(); i++) {
                        EnemyPlane2 enemy = (EnemyPlane2) enemies.elementAt(i);
                        enemy.update(player);
                        // Contact damages the enemy by 4 and the player by 10, at most once per
                        // enemy per tick.
                        for (int part = 0; part < EnemyPlane2.partCounts[partTableRow(enemy.type)]; part++) {
                            if (enemy.hitTest(EnemyPlane2.partOffsets[partTableRow(enemy.type)][part][0], EnemyPlane2.partOffsets[partTableRow(enemy.type)][part][1], EnemyPlane2.partSizes[partTableRow(enemy.type)][part][0],
                                    EnemyPlane2.partSizes[partTableRow(enemy.type)][part][1], (int) player.posX, (int) player.posY, player.hitWidth, player.hitHeight) && !player.invincible) {
                                enemy.damage(4);
                                player.hit(10.0f);
                                break;
                            }
                        }
                        // Each shot damages only the first box it overlaps and is then removed,
                        // with j-- keeping the index right. In mode 3, shots other than type 2 do
                        // double damage. Each hit scores ten times the damage.
                        for (int j = 0; j < projectiles.size(); j++) {
                            EnemyPlane shot = (EnemyPlane) projectiles.elementAt(j);
                            int part = 0;
                            while (part < EnemyPlane2.partCounts[partTableRow(enemy.type)]) {
                                if (!enemy.hitTest(EnemyPlane2.partOffsets[partTableRow(enemy.type)][part][0], EnemyPlane2.partOffsets[partTableRow(enemy.type)][part][1], EnemyPlane2.partSizes[partTableRow(enemy.type)][part][0],
                                        EnemyPlane2.partSizes[partTableRow(enemy.type)][part][1], (int) shot.x, (int) shot.y, (int) shot.speedX, (int) shot.speedY)) {
                                    part++;
                                    continue;
                                }
                                if (PlayerPlane.mode == 3 && shot.type != 2) {
                                    enemy.damage(shot.damage * 2);
                                } else {
                                    enemy.damage(shot.damage);
                                }
                                if (shot.type == 3) {
                                    spawnEffect(1, shot.x, shot.y);
                                }
                                projectiles.removeElementAt(j);
                                j--;
                                if (shot.type == 4) {
                                    spawnEffect(0, shot.x, shot.y - shot.height / 2);
                                } else {
                                    spawnEffect(0, shot.x, shot.y);
                                }
                                player.addScore(shot.damage * 10);
                                break;
                            }
                        }
                        // Enemies flagged finished are dropped without an explosion or score.
                        // Destroyed enemies are handled in the next loop.
                        if (enemy.finished) {
                            enemies.removeElementAt(i);
                            i--;
                        }
                    }
                    // Destroyed enemies explode and drop their flags, shake the screen if their
                    // maxHealth is 100 or more, and score 2000, 5000 or 10000 depending on type.
                    for (int i = 0; i < enemies.size(); i++) {
                        EnemyPlane2 enemy = (EnemyPlane2) enemies.elementAt(i);
                        if (enemy.destroyed) {
                            spawnEffect(1, enemy.posX, enemy.posY);
                            if (enemy.dropFlags > 0) {
                                spawnPickups(enemy.dropFlags, enemy.posX, enemy.posY);
                            }
                            if (enemy.maxHealth >= 100) {
                                shakeScreen();
                            }
                            player.addScore(scoreForKill(enemy.type));
                            player.addKills(1);
                            enemies.removeElementAt(i);
                            i--;
                            soundPlayer.playSound(1);
                        }
                    }
                    for (int i = 0; i < enemyBullets.size(); i++) {
                        EnemyPlane3 bullet = (EnemyPlane3) enemyBullets.elementAt(i);
                        if (bullet != null) {
                            // Homing missiles turn towards the player by five degrees per tick
                            if (bullet.type == 11 && bullet.timer2 >= 5) {
                                double targetAngle = Math.atan2(player.posX - bullet.x, player.posY - bullet.y);
                                if (targetAngle > bullet.angle + 0.08726646259971647) {
                                    bullet.angle += 0.08726646259971647;
                                } else if (targetAngle < bullet.angle - 0.08726646259971647) {
                                    bullet.angle -= 0.08726646259971647;
                                }
                            }
                            bullet.update();
                            // A deployed type-10 beam is projected down to the player's y by
                            // tan(angle) × distance. If either beam edge falls within the plane's
                            // width, the beam is cut off at the plane and hits it every tick.
                            if (bullet.type == 10 && bullet.deployed) {
                                float distance = player.posY - bullet.y;
                                float offset = (float) (Math.tan(bullet.angle) * distance);
                                if ((bullet.x + offset - bullet.width / 2 >= player.posX - player.width / 2
                                        && bullet.x + offset - bullet.width / 2 <= player.posX + player.width / 2 || bullet.x + offset + bullet.width / 2
                                        >= player.posX - player.width / 2 && offset + bullet.x + bullet.width / 2 <= player.posX + player.width / 2) && !player.invincible) {
                                    bullet.height = (int) (player.posY - bullet.y);
                                    if (!player.invincible) {
                                        player.hit(EnemyPlane3.damageTable[10]);
                                    }
                                }
                            }
                            // A bullet is removed when it is off-screen with life 0, or when it
                            // has expired. Beams are excluded from contact hits, since the code
                            // above already handled them.
                            if (isOffScreen(bullet.x, bullet.y) && bullet.life == 0 || bullet.expired) {
                                enemyBullets.removeElementAt(i);
                                i--;
                            } else if (bullet.hitTest((int) player.posX, (int) player.posY, player.hitWidth, player.hitHeight) && !player.invincible && bullet.type != 10) {
                                player.hit(EnemyPlane3.damageTable[bullet.type]);
                                enemyBullets.removeElementAt(i);
                                i--;
                            }
                        }
                    }
                    // frameIndex alternates between 0 and 1.
                    EnemyPlane3.frameIndex++;
                    if (EnemyPlane3.frameIndex >= 2) {
                        EnemyPlane3.frameIndex = 0;
                    }
                    for (int i = 0; i < pickups.size(); i++) {
                        Enemy pickup = (Enemy) pickups.elementAt(i);
                        // A magnetized pickup speeds up while the player drags. Its speed is
                        // distance × 20 / 120, at least 20, so a pickup 240 px away moves 40 px
                        // per tick.
                        if (dragMoved && pickup.magnetized) {
                            pickup.speed = (float) Math.sqrt((player.posX - pickup.posX) * (player.posX - pickup.posX)
                                    + (player.posY - pickup.posY) * (player.posY - pickup.posY)) * 20.0f / 120.0f;
                            if (pickup.speed < 20.0f) {
                                pickup.speed = 20.0f;
                            }
                        }
                        pickup.update(player.posX, player.posY);
                        // Coins and gems within 60 px on both axes become magnetized. Because this
                        // is an else-if, they are collected on a later tick. Everything else must
                        // come within a quarter of the hit box's width and height of the centre.
                        if (pickup.hitTest((int) player.posX, (int) player.posY, 120, 120) && !player.invincible && !pickup.magnetized && (pickup.kind == 32 || pickup.kind == 64)) {
                            pickup.offsetX = player.posX - pickup.posX;
                            pickup.offsetY = player.posY - pickup.posY;
                            pickup.startOffsetX = pickup.offsetX;
                            pickup.startOffsetY = pickup.offsetY;
                            pickup.magnetized = true;
                            pickup.speed = 20.0f;
                        } else if (pickup.hitTest((int) player.posX, (int) player.posY, player.hitWidth / 2, player.hitHeight / 2) && !player.invincible) {
                            pickup.posX = (int) (Math.random() * 1000.0) % viewWidth;
                            pickup.posY = (int) (Math.random() * 1000.0) % viewHeight;
                            // Weapon pickup. A different type switches the weapon, and the same
                            // type raises its level, up to 3. In mode 3 the sub weapon is switched
                            // or raised instead.
                            if (pickup.kind == 4) {
                                if (pickup.weaponType != player.weaponType && PlayerPlane.mode != 3) {
                                    player.weaponType = pickup.weaponType;
                                } else if (pickup.weaponType == player.weaponType && PlayerPlane.mode != 3) {
                                    player.weaponLevel++;
                                    if (player.weaponLevel > 3) {
                                        player.weaponLevel = 3;
                                    }
                                } else if (pickup.weaponType != player.subWeaponType) {
                                    player.subWeaponType = pickup.weaponType;
                                } else {
                                    player.subWeaponLevel++;
                                    if (player.subWeaponLevel > 3) {
                                        player.subWeaponLevel = 3;
                                    }
                                }
                            } else if (pickup.kind == 1) {
                                player.health += 10.0f;
                                if (player.health > PlayerPlane.maxFuel * 60 / 6) {
                                    player.health = PlayerPlane.maxFuel * 60 / 6;
                                }
                                PlayerPlane.fuelLevel = (int) (player.health * 6.0f / 60.0f);
                            } else if (pickup.kind == 128) {
                                player.charge += 100;
                                if (player.charge > 500) {
                                    player.charge = 500;
                                }
                                player.addScore(500);
                            } else if (pickup.kind == 32) {
                                PlayerPlane.coins += 20;
                                if (SaveData.values[21] == 0 && PlayerPlane.coins > 1000) {
                                    PlayerPlane.coins = 1000;
                                }
                                player.addScore(200);
                                saveData.setValue(7, PlayerPlane.coins);
                                Statistics.logValue(20, 10);
                            } else if (pickup.kind == 64) {
                                player.addScore(100);
                            } else if (pickup.kind == 2) {
                                PlayerPlane.bonusBombs++;
                                if (PlayerPlane.bonusBombs + PlayerPlane.bombs > 9) {
                                    PlayerPlane.bonusBombs = 9 - PlayerPlane.bombs;
                                }
                            } else if (pickup.kind == 8) {
                                if (PlayerPlane.shieldActive) {
                                    player.shieldTimer += 5;
                                    if (player.shieldTimer > player.maxShieldTimer) {
                                        player.shieldTimer = player.maxShieldTimer;
                                    }
                                } else {
                                    PlayerPlane.shieldActive = true;
                                    player.shieldTimer = 5;
                                    PlayerPlane.shieldLevel = player.shieldTimer * 6 / 30;
                                }
                            } else if (pickup.kind == 16) {
                                PlayerPlane.wingCount++;
                                if (PlayerPlane.wingCount > PlayerPlane.wingUpgrade * 6 / 4) {
                                    PlayerPlane.wingCount = PlayerPlane.wingUpgrade * 6 / 4;
                                }
                                if (PlayerPlane.mode == 3) {
                                    if (PlayerPlane.wingCount == 1) {
                                        for (int k = 0; k < 2; k++) {
                                            wingmen[k].activate();
                                        }
                                    } else if (PlayerPlane.wingCount == 3) {
                                        for (int k = 0; k < 4; k++) {
                                            wingmen[k].activate();
                                        }
                                    }
                                }
                            }
                            // Every pickup except coins and gems flashes the plane. pickupScore
                            // adds 500 for most kinds, so energy scores 1000 in all and a coin
                            // 300.
                            if (pickup.kind != 32 && pickup.kind != 64) {
                                player.flashing = true;
                                player.flashTimer = 0;
                            }
                            player.addScore(pickupScore(pickup.kind, pickup.color));
                            pickups.removeElementAt(i);
                            i--;
                            soundPlayer.playSound(3);
                        }
                    }
                    // dragMoved lasts one tick; the touch move handler sets it again.
                    dragMoved = false;
                    for (int i = 0; i < effects.size(); i++) {
                        Explosion explosion = (Explosion) effects.elementAt(i);
                        if (explosion.finished) {
                            effects.removeElementAt(i);
                            i--;
                        } else {
                            explosion.update();
                        }
                    }
                    // A running type-1 link effect sets bossStage to its frameCount, and any
                    // finished effect resets bossStage to 0.
                    for (int i = 0; i < linkEffects.size(); i++) {
                        MovementPath effect = (MovementPath) linkEffects.elementAt(i);
                        if (effect.finished) {
                            linkEffects.removeElementAt(i);
                            i--;
                            EnemyPlane2.bossStage = 0;
                        } else {
                            if (effect.type == 1) {
                                EnemyPlane2.bossStage = effect.frameCount;
                            }
                            effect.update();
                        }
                    }
                    if (bombActive) {
                        // Frame 5 is the blast. The boss loses 200. Every enemy for which
                        // isOutOfBounds is false takes 200 and is scored like a normal kill. Enemy
                        // bullets on screen vanish, with type-11 bullets exploding.
                        if (bombFrame == 5) {
                            shakeScreen();
                            if (this.boss != null) {
                                this.boss.health -= 200.0f;
                                if (this.boss.health <= 0.0f) {
                                    this.boss.health = 0.0f;
                                    spawnEffect(2, this.boss.posX, this.boss.posY);
                                    spawnPickups(127, this.boss.posX, this.boss.posY);
                                    this.boss = null;
                                    bossActive = false;
                                    soundPlayer.playSound(0);
                                    phase = 3;
                                }
                            }
                            for (int i = 0; i < enemies.size(); i++) {
                                EnemyPlane2 enemy = (EnemyPlane2) enemies.elementAt(i);
                                if (!enemy.isOutOfBounds()) {
                                    enemy.damage(200);
                                    if (enemy.destroyed) {
                                        spawnEffect(1, enemy.posX, enemy.posY);
                                        if (enemy.dropFlags > 0) {
                                            spawnPickups(enemy.dropFlags, enemy.posX, enemy.posY);
                                        }
                                        if (enemy.maxHealth >= 100) {
                                            shakeScreen();
                                        }
                                        player.addScore(scoreForKill(enemy.type));
                                        player.addKills(1);
                                        enemies.removeElement(enemy);
                                        i--;
                                        soundPlayer.playSound(1);
                                    }
                                }
                            }
                            for (int i = 0; i < enemyBullets.size(); i++) {
                                EnemyPlane3 bullet = (EnemyPlane3) enemyBullets.elementAt(i);
                                if (!isOffScreen(bullet.x, bullet.y)) {
                                    if (bullet.type == 11) {
                                        spawnEffect(1, bullet.x, bullet.y);
                                    }
                                    enemyBullets.removeElement(bullet);
                                    i--;
                                }
                            }
                        }
                        // With debugFlag 1, a row of six explosions climbs the screen one frame at
                        // a time, at y = 800 - bombFrame × 80.
                        if (debugFlag == 1) {
                            for (int i = 0; i < 6; i++) {
                                if ((int) (Math.random() * 1000.0 % 3.0) == 0) {
                                    spawnEffect(2, viewWidth / 6 * (i + 1), viewHeight - bombFrame * viewHeight / 10);
                                } else {
                                    spawnEffect(1, viewWidth / 6 * (i + 1), viewHeight - bombFrame * viewHeight / 10);
                                }
                            }
                        }
                        // The bomb lasts frames 0 to 10, which is eleven ticks.
                        bombFrame++;
                        if (bombFrame > 10) {
                            bombActive = false;
                            bombFrame = 0;
                        }
                    }
                    // 100 ticks after the boss dies, the stage-clear overlay opens and the score
                    // is recorded. The overlayMode check stops later rounds from repeating this.
                    if (phase == 3) {
                        exitTimer++;
                        if (exitTimer == 100) {
                            if (overlayMode == 0) {
                                overlayCounter = 0;
                                overlayMode = 1;
                                updateHighScore(selectedStage, player.getScore());
                                soundPlayer.playSound(4);
                            }
                            exitTimer = 0;
                        }
                    }
                    // Shake: 16 ticks through the eight offsets twice, around the saved offset.
                    // When x hits the -60..0 clamp, the y jitter is doubled instead. The saved
                    // offset is restored at the end.
                    if (vibrating) {
                        viewOffsetX = vibrateBaseX + shakeOffsets[vibrateStep % 8][0];
                        viewOffsetY = vibrateBaseY + shakeOffsets[vibrateStep % 8][1];
                        if (viewOffsetX > 0) {
                            viewOffsetX = 0;
                            viewOffsetY *= 2;
                        } else if (viewOffsetX < -60) {
                            viewOffsetX = -60;
                            viewOffsetY *= 2;
                        }
                        vibrateStep++;
                        if (vibrateStep >= 16) {
                            vibrateStep = 0;
                            vibrating = false;
                            viewOffsetX = vibrateBaseX;
                            viewOffsetY = vibrateBaseY;
                        }
                    }
                    animFrame++;
                    if (animFrame > 2) {
                        animFrame = 0;
                    }
                    // The boss warning lasts 31 ticks and the transform popup 21.
                    if (bossWarning) {
                        bossWarningTimer++;
                        if (bossWarningTimer > 30) {
                            bossWarningTimer = 0;
                            bossWarning = false;
                        }
                    }
                    if (transformPopup) {
                        transformTimer++;
                        if (transformTimer > 20) {
                            transformTimer = 0;
                            transformPopup = false;
                        }
                    }
                    // Steps the chosen adjust value by 10 per tick. Releasing the touch sets
                    // adjustDirection back to 0.
                    if (adjustDirection == 1) {
                        if (adjustIndex == 0) {
                            adjustX1 -= 10.0f;
                            break;
                        }
                        if (adjustIndex == 1) {
                            adjustY1 -= 10.0f;
                            break;
                        }
                        if (adjustIndex == 2) {
                            adjustX2 -= 10.0f;
                            break;
                        }
                        if (adjustIndex == 3) {
                            adjustY2 -= 10.0f;
                        }
                        break;
                    }
                    if (adjustDirection == 2) {
                        if (adjustIndex == 0) {
                            adjustX1 += 10.0f;
                            break;
                        }
                        if (adjustIndex == 1) {
                            adjustY1 += 10.0f;
                            break;
                        }
                        if (adjustIndex == 2) {
                            adjustX2 += 10.0f;
                            break;
                        }
                        if (adjustIndex == 3) {
                            adjustY2 += 10.0f;
                        }
                    }
                    break;
                }
                case 5: {
                    // The unlock purchase succeeded on the rail, so save slot 20 is set and the
                    // dialogue opens for the stage in the centre.
                    if (bonusFlag) {
                        bonusFlag = false;
                        saveData.setValue(20, 1);
                        soundPlayer.playSound(7);
                        selectedStage = railLevel;
                        setState(10);
                        break;
                    }
                    int stopped = 0;
                    // railTick cycles from 0 to 3.
                    railTick++;
                    if (railTick > 3) {
                        railTick = 0;
                    }
                    // railOffset counts down and wraps to 200 only while railSpeed is non-zero.
                    // enterState(5) sets railSpeed to 0.
                    if (railSpeed != 0) {
                        railOffset--;
                        if (railOffset < -railSpeed) {
                            railOffset = 200;
                        }
                    }
                    // Sliding left. Units in slots 0 and 1 move 21 px per tick, and every unit
                    // rescales by an eighth of the gap to its next slot's scale. When the centre
                    // unit reaches -10, all slots shift down by one, and the unit now at 0 sets
                    // railLevel. If the first unit is already at slot -5, the last stage is
                    // centred and sliding stops without a shift.
                    if (railMode == 1 && railUnits != null) {
                        int i = 0;
                        int finished;
                        while (true) {
                            if (i >= railUnits.size()) {
                                finished = 0;
                                break;
                            }
                            RailUnit unit = (RailUnit) railUnits.elementAt(i);
                            if (unit.slot == -5 && i == 0) {
                                finished = 1;
                                railMode = 0;
                                break;
                            }
                            if (unit.slot == 0 || unit.slot == 1) {
                                unit.posX -= 21;
                            }
                            unit.scaleStep = Math.abs(railScales[Math.abs(unit.slot - 1)] - railScales[Math.abs(unit.slot)]) / 8.0f;
                            if (unit.slot <= 0) {
                                unit.scale -= unit.scaleStep;
                                if (unit.scale < railScales[Math.abs(unit.slot - 1)]) {
                                    unit.scale = railScales[Math.abs(unit.slot - 1)];
                                }
                            } else {
                                unit.scale += unit.scaleStep;
                                if (unit.scale > railScales[0]) {
                                    unit.scale = railScales[0];
                                }
                            }
                            if (unit.slot == 0 && unit.posX <= railPositions[0][0]) {
                                railMode = 0;
                                unit.scale = railScales[Math.abs(unit.slot - 1)];
                            }
                            i++;
                        }
                        if (railMode == 0 && finished == 0) {
                            railOffset = 200;
                            for (int k = 0; k < railUnits.size(); k++) {
                                RailUnit unit = (RailUnit) railUnits.elementAt(k);
                                unit.slot--;
                                if (unit.slot == 0) {
                                    railLevel = unit.level;
                                }
                            }
                        }
                        break;
                    }
                    // Sliding right mirrors the left slide. Slots 0 and -1 move right until the
                    // centre unit reaches 326, and then all slots go up by one. If the first unit
                    // is at slot 0, sliding stops at once without a shift.
                    if (railMode == 2 && railUnits != null) {
                        for (int i = 0; i < railUnits.size(); i++) {
                            RailUnit unit = (RailUnit) railUnits.elementAt(i);
                            if (unit.slot == 0 && i == 0) {
                                stopped = 1;
                                railMode = 0;
                                break;
                            }
                            if (unit.slot == 0 || unit.slot == -1) {
                                unit.posX += 21;
                            }
                            unit.scaleStep = Math.abs(railScales[Math.abs(unit.slot + 1)] - railScales[Math.abs(unit.slot)]) / 8.0f;
                            if (unit.slot < 0) {
                                unit.scale += unit.scaleStep;
                                if (unit.scale > railScales[0]) {
                                    unit.scale = railScales[0];
                                }
                            } else {
                                unit.scale -= unit.scaleStep;
                                if (unit.scale < railScales[Math.abs(unit.slot + 1)]) {
                                    unit.scale = railScales[Math.abs(unit.slot + 1)];
                                }
                            }
                            if (unit.slot == 0 && unit.posX >= railPositions[2][0]) {
                                railOffset = 200;
                                railMode = 0;
                                unit.scale = railScales[Math.abs(unit.slot + 1)];
                            }
                        }
                        if (railMode == 0 && stopped == 0) {
                            for (int i = 0; i < railUnits.size(); i++) {
                                RailUnit unit = (RailUnit) railUnits.elementAt(i);
                                unit.slot++;
                                if (unit.slot == 0) {
                                    railLevel = unit.level;
                                }
                            }
                        }
                    }
                    break;
                }
                case 6:
                    // shopTick cycles from 0 to 7. The preview plane keeps firing its current
                    // weapon, and its off-screen shots are dropped.
                    shopTick++;
                    if (shopTick > 7) {
                        shopTick = 0;
                    }
                    if (shopPlayer != null) {
                        shopPlayer.moveTo(0.0f, 0.0f);
                        if (shopShots != null) {
                            spawnPlayerShots(shopPlayer, shopShots);
                            for (int i = 0; i < shopShots.size(); i++) {
                                EnemyPlane shot = (EnemyPlane) shopShots.elementAt(i);
                                shot.update();
                                if (shot.type != 2 && isOffScreen(shot.x, shot.y) || shot.type == 2 && isOffScreen(shot.x, shot.y + (800.0f - shopPlayer.posY))) {
                                    shopShots.removeElementAt(i);
                                    i--;
                                }
                            }
                        }
                    }
                    break;
                case 10:
                    // A finished dialogue leads to the loading screen, or to the menu after the
                    // last stage.
                    if (dialogueDone) {
                        setState(1);
                    } else if (gameCompleted) {
                        setState(2);
                    }
                    // The four sprites advance 20 px per tick and wrap, x between -230 and 480 and
                    // y between 298 and 442. Their frames cycle from 0 to 5.
                    for (int i = 0; i < 4; i++) {
                        movingFrames[i]++;
                        if (movingFrames[i] > 5) {
                            movingFrames[i] = 0;
                        }
                        movingSprites[i][0] += spriteSteps[i][0];
                        movingSprites[i][1] += spriteSteps[i][1];
                        if (movingSprites[i][0] > 480) {
                            movingSprites[i][0] = -230;
                        } else if (movingSprites[i][0] < -230) {
                            movingSprites[i][0] = 480;
                        }
                        if (movingSprites[i][1] < 298) {
                            movingSprites[i][1] = 442;
                        } else if (movingSprites[i][1] > 442) {
                            movingSprites[i][1] = 298;
                        }
                    }
                    break;
                case 11:
                    // On page 0, helpTick cycles over 30 ticks. Other pages cycle it over 12 ticks
                    // and also run animFrame.
                    if (helpPage == 0) {
                        helpTick++;
                        if (helpTick >= 30) {
                            helpTick = 0;
                        }
                        break;
                    }
                    helpTick++;
                    if (helpTick >= 12) {
                        helpTick = 0;
                    }
                    animFrame++;
                    if (animFrame > 2) {
                        animFrame = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // Selects the payment codes for the active billing mode
    public void loadTexts() {
        String code6 = null;
        String code0;
        String code1;
        String code2;
        String code3;
        String code4;
        String code5;
        // The first true flag wins. With none set, codes A to F become null, and G stays null from
        // its declaration.
        if (testMode) {
            code0 = "0001";
            code1 = "0002";
            code2 = "0003";
            code3 = "0004";
            code4 = "0005";
            code5 = "0006";
            code6 = "0007";
        }
        else if (releaseMode) {
            code0 = "PAY_CODE_001";
            code1 = "PAY_CODE_003";
            code2 = "PAY_CODE_002";
            code3 = "PAY_CODE_004";
            code4 = "PAY_CODE_005";
            code5 = "PAY_CODE_006";
            code6 = "PAY_CODE_007";
        }
        else if (altModeB) {
            code0 = "0";
            code1 = "2";
            code2 = "1";
            code3 = "3";
            code4 = "4";
            code5 = "5";
            code6 = "6";
        }
        else if (altModeA) {
            code0 = "0";
            code1 = "2";
            code2 = "1";
            code3 = "3";
            code4 = "4";
            code5 = "5";
            code6 = "6";
        }
        else {
            code5 = null;
            code4 = null;
            code3 = null;
            code2 = null;
            code1 = null;
            code0 = null;
        }
        codeA = code0;
        codeB = code1;
        codeC = code2;
        codeD = code3;
        codeE = code4;
        codeF = code5;
        codeG = code6;
        // codeList holds the old references until it is refreshed here.
        codeList[0] = codeE;
        codeList[1] = codeF;
        codeList[2] = codeG;
    }

    /**
     * Releases what enterState gave the state being left, then calls System.gc.
     */
    public void leaveState(int state) {
        int i = 0;
        switch (state) {
            case 0:
                assets.unloadImages(menuResIds);
                break;
            case 1:
                assets.unloadImages(resSetLoading);
                break;
            case 2:
                assets.unloadImages(resSetGame);
                background = null;
                columnX = null;
                columnY = null;
                break;
            case 3:
                // Leaving a stage drops all its lists, the parsed paths and the boss. pathGroups
                // must be non-null here, which holds once the stage's path file has been parsed.
                if (paths != null) {
                    paths.removeAllElements();
                    paths = null;
                }
                if (formations != null) {
                    formations.removeAllElements();
                    formations = null;
                }
                if (levelList != null) {
                    levelList.removeAllElements();
                    levelList = null;
                }
                if (projectiles != null) {
                    projectiles.removeAllElements();
                    projectiles = null;
                }
                if (enemies != null) {
                    enemies.removeAllElements();
                    enemies = null;
                }
                if (enemyBullets != null) {
                    enemyBullets.removeAllElements();
                    enemyBullets = null;
                }
                if (effects != null) {
                    effects.removeAllElements();
                    effects = null;
                }
                if (linkEffects != null) {
                    linkEffects.removeAllElements();
                    linkEffects = null;
                }
                if (pickups != null) {
                    pickups.removeAllElements();
                    pickups = null;
                }
                for (; i < pathGroups.length; i++) {
                    pathGroups[i] = null;
                }
                pathGroups = null;
                slots = null;
                background = null;
                boss = null;
                break;
            case 5:
                BitmapCache.textData = null;
                BitmapCache.wordData = null;
                assets.unloadImages(resSetRail);
                if (railUnits != null) {
                    railUnits.removeAllElements();
                    railUnits = null;
                }
                break;
            case 6:
                assets.unloadImages(resSetShop);
                // The shop's preview plane hands its weapon, charge and shield values back to the
                // player, except weaponLevel, which is kept.
                if (player != null) {
                    int weaponLevel = player.weaponLevel;
                    copyPlayerState(player, shopPlayer);
                    player.weaponLevel = weaponLevel;
                }
                // Purchases moved the saved values up to the bought level, so restoring them drops
                // the preview. wingCount is rebuilt as wingUpgrade × 6 / 4, giving 1, 3, 4 or 6
                // for 1 to 4. A count of 1 is kept only if the player had wingmen when the shop
                // opened.
                PlayerPlane.maxFuel = savedFuel;
                PlayerPlane.weaponUpgrade = savedWeaponUpgrade;
                PlayerPlane.shieldUpgrade = savedShieldUpgrade;
                PlayerPlane.wingUpgrade = savedWingUpgrade;
                PlayerPlane.chargeUpgrade = savedChargeUpgrade;
                PlayerPlane.wingCount = PlayerPlane.wingUpgrade * 6 / 4;
                if (PlayerPlane.wingCount == 1 && player.wingsKept) {
                    PlayerPlane.wingCount = 1;
                } else if (PlayerPlane.wingCount == 1 && !player.wingsKept) {
                    PlayerPlane.wingCount = 0;
                }
                player.wingsKept = false;
                shopPlayer = null;
                if (shopShots != null) {
                    shopShots.removeAllElements();
                    shopShots = null;
                }
                if (upgradeFx != null) {
                    upgradeFx.removeAllElements();
                    upgradeFx = null;
                }
                // Restores the stage phase that was changed on entering the shop.
                phase = previousPhase;
                break;
            // Dialogue: frees its images, text and entries, and stops the music.
            case 10:
                assets.unloadImages(resSetDialog);
                BitmapCache.dialogData = null;
                BitmapCache.textLines = null;
                if (dialogs != null) {
                    dialogs.removeAllElements();
                    dialogs = null;
                }
                if (dialogList != null) {
                    dialogList.removeAllElements();
                    dialogList = null;
                }
                for (; i < 2; i++) {
                    currentDialogs[i] = null;
                }
                currentDialogs = null;
                soundPlayer.stopMusic();
                movingSprites = null;
                movingFrames = null;
                break;
            case 11:
                assets.unloadImages(resSetHelp);
                break;
            case 12:
                assets.unloadImages(resSetCredits);
                break;
            default:
                break;
        }
        System.gc();
    }

    /**
     * Needs effects, which exists only while a stage runs.
     */
    public void spawnEffect(final int type, final float x, final float y) {
        final Explosion explosion = new Explosion(type, x, y);
        effects.addElement(explosion);
    }

    /**
     * Tries the three thresholds from the highest down. The first one the score exceeds gives i +
     * 1 stars; stage 0 at 260000 exceeds 250000 for 2 stars. Stars and score are saved to slots
     * stage + 14 and stage + 8 only when they improve, and a better score sets newRecord. A score
     * of 0 or less records nothing.
     */
    public void updateHighScore(final int stage, final int score) {
        int i = 2;
        while (i >= 0) {
            if (score <= scoreThresholds[stage][i]) {
                i--;
                continue;
            }
            levelStars[stage] = i + 1;
            levelScores[stage] = score;
            if (levelStars[stage] > SaveData.values[stage + 14]) {
                saveData.setValue(stage + 14, levelStars[stage]);
            }
            if (levelScores[stage] > SaveData.values[stage + 8]) {
                saveData.setValue(stage + 8, levelScores[stage]);
                newRecord = true;
            }
            break;
        }
    }

    /**
     * Loads the common stage images and then the given stage's set. A stage outside 0 to 5 gets
     * only the common set.
     */
    public void loadStageSprites(final Resources resources, final int stage) {
        assets.loadImages(resources, resSetCommon);
        switch (stage) {
            case 0:
                assets.loadImages(resources, resSetStage0);
                break;
            case 1:
                assets.loadImages(resources, resSetStage1);
                break;
            case 2:
                assets.loadImages(resources, resSetStage2);
                break;
            case 3:
                assets.loadImages(resources, resSetStage3);
                break;
            case 4:
                assets.loadImages(resources, resSetStage4);
                break;
            case 5:
                assets.loadImages(resources, resSetStage5);
                break;
            default:
                break;
        }
    }

    /**
     * Scales the 480 by 800 virtual field to the real screen. toScreenCoords is the inverse, for
     * touches.
     */
    public void applyScreenScale(Canvas canvas) {
        if (canvas != null) {
            canvas.scale(MainActivity.screenWidth / 480.0f, MainActivity.screenHeight / 800.0f);
        }
    }

    /**
     * Copies the weapon, spare slot, charge and shield timer values from source to target. Note
     * that target is the first parameter.
     */
    public void copyPlayerState(final PlayerPlane target, final PlayerPlane source) {
        target.weaponLevel = source.weaponLevel;
        target.weaponType = source.weaponType;
        target.spareSlot = source.spareSlot;
        target.charge = source.charge;
        target.maxShieldTimer = source.maxShieldTimer;
        target.shieldTimer = source.shieldTimer;
    }

    /**
     * Adds one volley for plane to shots. The main gun fires only with moveState 0 in mode 0 or 3,
     * and only on ticks where animStep is below 6. The wingman guns fire in mode 0 whenever
     * stateTimer is 0.
     */
    public void spawnPlayerShots(final PlayerPlane plane, final Vector shots) {
        if (plane.moveState == 0 && (PlayerPlane.mode == 0 || PlayerPlane.mode == 3)) {
            if (plane.animStep < 6) {
                // A single centre shot fires at level 0 for types 0 and 1, and at any level for
                // type 2 in mode 0. Type 2 below level 3 fires as shot type 4, 50 px higher.
                if ((plane.weaponLevel == 0 && plane.weaponType != 2) || (plane.weaponType == 2 && PlayerPlane.mode == 0)) {
                    int shotType;
                    int offsetY;
                    if (plane.weaponType == 2 && plane.weaponLevel != 3) {
                        shotType = 4;
                        offsetY = 50;
                    }
                    else {
                        shotType = plane.weaponType;
                        offsetY = 0;
                    }
                    shots.addElement(new EnemyPlane(shotType, plane.weaponLevel, PlayerPlane.wingOffsetX[0] + plane.posX, PlayerPlane.wingOffsetY[0] + plane.posY - plane.hitHeight / 2 - offsetY, 3.1415927f, -1, false));
                }
                else if ((plane.weaponLevel >= 1 && plane.weaponType != 2) || (plane.weaponType == 2 && plane.weaponLevel == 3 && PlayerPlane.mode == 3)) {
                    int offsetY;
                    int spacing;
                    if (PlayerPlane.mode == 3) {
                        offsetY = 50;
                        spacing = 30;
                    }
                    else {
                        offsetY = 0;
                        spacing = 5;
                    }
                    for (int i = 0; i < 2; ++i) {
                        EnemyPlane shot = new EnemyPlane(plane.weaponType, plane.weaponLevel, PlayerPlane.wingOffsetX[0] + plane.posX + spacing * 2 * i - spacing,
                                PlayerPlane.wingOffsetY[0] + plane.posY - plane.hitHeight / 2 - offsetY, 3.1415927f, -1, false);
                        if (PlayerPlane.mode == 3 && i == 1) {
                            shot.side = 1;
                        }
                        shots.addElement(shot);
                    }
                }
                // Level 2, or type 2 at level 1 in mode 0, adds two shots from wing points 1 and
                // 2, angled 30 degrees out for type 1. Level 3 instead adds four shots paired on
                // the wing points, ±11 and ±1 px out, angled 30 and 15 degrees for type 1. Type 0
                // at level 3 in mode 0 therefore fires six shots per volley.
                if ((plane.weaponLevel == 2 && plane.weaponType != 2) || (plane.weaponLevel == 1 && plane.weaponType == 2 && PlayerPlane.mode == 0)) {
                    float angle = 3.1415927f;
                    boolean rotated = false;
                    final double[] angleOffsets = { 0.5235987755982988, -0.5235987755982988 };
                    final int[] imageSlots = { 0, 1 };
                    int shotType;
                    int offsetY;
                    if (plane.weaponType == 2) {
                        shotType = 4;
                        offsetY = 50;
                    }
                    else {
                        shotType = plane.weaponType;
                        offsetY = 0;
                    }
                    for (int j = 0; j < 2; ++j) {
                        if (plane.weaponType == 1) {
                            angle = (float) (Math.PI + angleOffsets[j]);
                            rotated = true;
                        }
                        shots.addElement(new EnemyPlane(shotType, plane.weaponLevel, PlayerPlane.wingOffsetX[j + 1] + plane.posX, PlayerPlane.wingOffsetY[j + 1] + plane.posY - offsetY, angle, imageSlots[j], rotated));
                    }
                }
                else if ((plane.weaponLevel == 3 && plane.weaponType != 2) || (plane.weaponLevel == 2 && plane.weaponType == 2 && PlayerPlane.mode == 0)) {
                    float angle = 3.1415927f;
                    boolean rotated = false;
                    final double[] angleOffsets = { 0.5235987755982988, 0.2617993877991494, -0.2617993877991494, -0.5235987755982988 };
                    final int[] offsetsX = { -11, -1, 1, 11 };
                    final int[] imageSlots = { 0, 2, 3, 1 };
                    int shotType;
                    int offsetY;
                    if (plane.weaponType == 2) {
                        shotType = 4;
                        offsetY = 50;
                    }
                    else {
                        shotType = plane.weaponType;
                        offsetY = 0;
                    }
                    for (int k = 0; k < 4; ++k) {
                        if (plane.weaponType == 1) {
                            angle = (float) (Math.PI + angleOffsets[k]);
                            rotated = true;
                        }
                        shots.addElement(new EnemyPlane(shotType, plane.weaponLevel, PlayerPlane.wingOffsetX[k / 2 + 1] + plane.posX + offsetsX[k], PlayerPlane.wingOffsetY[k / 2 + 1] + plane.posY - offsetY, angle, imageSlots[k], rotated));
                    }
                }
                soundPlayer.playSound(2);
            }
            plane.updateFireCooldown();
        }
        if (plane.stateTimer == 0 && PlayerPlane.wingCount > 0 && PlayerPlane.mode == 0) {
            // The spread level is wingCount - 2, but 1 for counts 1 and 2. In a stage, wingUpgrade
            // 2 to 4 sets it to 2 to 4 instead. It fires spreadLevel × 2 type-3 shots on the
            // angles in typeAngles row spreadLevel - 1, so wingCount 4 outside a stage fires four
            // shots.
            int spreadLevel = PlayerPlane.wingCount - 2;
            if (PlayerPlane.wingCount == 1 || PlayerPlane.wingCount == 2) {
                spreadLevel = 1;
            }
            if (currentState == 3) {
                if (PlayerPlane.wingUpgrade == 2) {
                    spreadLevel = 2;
                }
                else if (PlayerPlane.wingUpgrade == 3) {
                    spreadLevel = 3;
                }
                else if (PlayerPlane.wingUpgrade == 4) {
                    spreadLevel = 4;
                }
            }
            for (int l = 0; l < spreadLevel * 2; ++l) {
                shots.addElement(new EnemyPlane(3, plane.weaponLevel, plane.posX, plane.posY, (float) EnemyPlane.typeAngles[spreadLevel - 1][l], -1, false));
            }
            // The next wingman volley waits until stateTimer is back at 0.
            plane.stateTimer = 30;
        }
    }

    /**
     * The field is 540 wide (the view plus its 60 px of pan) and 800 high. Coordinates are shifted
     * by the camera before the test.
     */
    public boolean isOffScreen(final float x, final float y) {
        return viewOffsetX + x < 0.0f || viewOffsetY + y < 0.0f || viewOffsetX + x > 540.0f || viewOffsetY + y > 800.0f;
    }

    /**
     * Coins score by colour times multiplier, from 100 for yellow up to 1000 for red, and 0 for
     * other colours. Health scores 100 and bomb 200. Weapon, shield, wingman, gem and energy score
     * 500, and anything else 0.
     */
    public int pickupScore(final int kind, final int color) {
        int coinValue = 100;
        int score = 500;
        switch (kind) {
            case 1: {
                score = 100;
                break;
            }
            case 2: {
                score = 200;
                break;
            }
            case 4:
            case 8:
            case 16:
            case 64:
            case 128: {
                break;
            }
            case 32: {
                if (color == Color.YELLOW) {
                    coinValue = 100;
                }
                else if (color == Color.GREEN) {
                    coinValue = 200;
                }
                else if (color == Color.BLUE) {
                    coinValue = 500;
                }
                else if (color == Color.RED) {
                    coinValue = 1000;
                }
                else {
                    coinValue = 0;
                }
                score = coinValue * this.multiplier;
                break;
            }
            default: {
                score = 0;
                break;
            }
        }
        return score;
    }

    /**
     * Stage progress is gated by save slot 20. Without it the unlock popup opens; otherwise the
     * next stage's dialogue starts.
     */
    public void continueOrPay() {
        if (SaveData.values[20] == 0) {
            menuState = 4;
        }
        else {
            ++selectedStage;
            this.setState(10);
        }
    }

    /**
     * Loads and resets what a state needs, always finishing with menuState set to 0.
     */
    public void enterState(final int state) {
        switch (state) {
            case 0: {
                assets.loadImages(resources, menuResIds);
                logoTick = 0;
                break;
            }
            case 1: {
                assets.loadImages(resources, resSetLoading);
                loadingTick = 0;
                loadingTip = (int) (Math.random() * 1000.0) % GameScreenPainter.tipTexts.length;
                break;
            }
            case 2: {
                // The menu releases any stage images, and with debugFlag 0 also the rotated ones.
                releaseStageSprites();
                if (debugFlag == 0) {
                    releaseUiSprites();
                }
                menuSelection = 0;
                assets.loadImages(resources, resSetGame);
                background = new ScrollingBackground(9, 2);
                idleTick = 0;
                introStep = 0;
                planeAngle = Math.atan2(viewWidth, viewHeight);
                columnX = new int[4];
                columnY = new int[4];
                break;
            }
            case 3: {
                releaseStageSprites();
                // The lists must exist before the data files are read, since the path, formation
                // and level parsers append to them. Level resource ids must be consecutive from
                // level01, because selectedStage is added to it.
                paths = new Vector<>();
                formations = new Vector<>();
                levelList = new Vector<>();
                if (assetMode == 0) {
                    assets.loadData(R.raw.line);
                    assets.loadData(R.raw.common_ai);
                    assets.loadData(R.raw.level01 + selectedStage);
                } else if (assetMode == 1) {
                    assets.loadDataFile(R.raw.line, "line.txt");
                    assets.loadDataFile(R.raw.common_ai, "common_ai.txt");
                    assets.loadDataFile(R.raw.level01 + selectedStage, "level01.txt");
                } else if (assetMode == 2) {
                    assets.loadDataAsset(R.raw.line, "line.txt");
                    assets.loadDataAsset(R.raw.common_ai, "common_ai.txt");
                    assets.loadDataAsset(R.raw.level01 + selectedStage, "level01.txt");
                }
                loadStageSprites(resources, selectedStage);
                if (debugFlag == 0) {
                    loadUiSprites();
                }
                projectiles = new Vector<>();
                enemies = new Vector<>();
                enemyBullets = new Vector<>();
                effects = new Vector<>();
                linkEffects = new Vector<>();
                pickups = new Vector<>();
                slots = new int[2];
                slots[0] = 1;
                slots[1] = 2;
                background = new ScrollingBackground(selectedStage * 2 + 1, 2);
                // Centres the background, so a 540-wide background gives an offset of -30.
                viewOffsetX = (viewWidth - background.getImageWidth()) / 2;
                viewOffsetY = 0;
                player.reset();
                spawnCursor = 0;
                spawnTick = 0;
                scrollingLeft = false;
                scrollingRight = false;
                adjustX1 = player.posX;
                adjustX2 = player.posX;
                previousPhase = 0;
                phase = 0;
                exitTimer = 0;
                pendingNextStage = false;
                overlayMode = 0;
                overlayCounter = 0;
                pauseMenuOpen = false;
                pauseMenuSel = 0;
                animFrame = 0;
                bombActive = false;
                bombFrame = 0;
                menuState = 0;
                deathTimer = 0;
                bossWarning = false;
                bossWarningTimer = 0;
                overlayTimer = 0;
                touchX = 0;
                touchY = 0;
                touchPrevX = 0;
                touchPrevY = 0;
                touchOffsetX = 0;
                touchOffsetY = 0;
                returnToMenu = false;
                bossActive = false;
                transformPopup = false;
                transformTimer = 0;
                newRecord = false;
                break;
            }
            case 5: {
                assets.loadImages(resources, resSetRail);
                railUnits = new Vector<>();
                upgradeFx = new Vector<>();
                // Builds six rail units from row i of railTargets and railScales, and starts with
                // railLevel 0.
                for (int i = 0; i < 6; ++i) {
                    final RailUnit railUnit = new RailUnit(i, railTargets[i][0], railTargets[i][1], railScales[i], i);
                    railUnits.addElement(railUnit);
                }
                levelSlideSpeed = 0.5f;
                railMode = 0;
                if (assetMode == 0) {
                    assets.loadStrings(R.raw.levelchoice_string);
                }
                else if (assetMode == 1) {
                    assets.loadStringsFile(R.raw.levelchoice_string, "levelchoice_string.txt");
                }
                railOffset = 200;
                railSpeed = 0;
                railLevel = 0;
                player.revive();
                break;
            }
            case 6: {
                assets.loadImages(resources, resSetShop);
                // The preview plane copies the player's weapon and is placed at the view's centre
                // in world x. The player's wingmen and shield timer are noted so they survive the
                // visit.
                shopPlayer = new PlayerPlane();
                shopPlayer.invincible = false;
                shopShots = new Vector<>();
                if (player != null) {
                    copyPlayerState(shopPlayer, player);
                    shopPlayer.posX = viewWidth / 2 - viewOffsetX;
                    shopPlayer.posY = 605.0f;
                    if (PlayerPlane.wingCount > 0) {
                        player.wingsKept = true;
                    }
                    if (PlayerPlane.shieldActive) {
                        savedFlags[2] = true;
                        savedValues[2] = player.shieldTimer;
                    }
                }
                // The stage phase is saved and set to 1 while the shop is open.
                previousPhase = phase;
                phase = 1;
                shopBuyState = -1;
                shopIndex = -1;
                savedFuel = PlayerPlane.maxFuel;
                savedWeaponUpgrade = PlayerPlane.weaponUpgrade;
                savedShieldUpgrade = PlayerPlane.shieldUpgrade;
                savedWingUpgrade = PlayerPlane.wingUpgrade;
                savedChargeUpgrade = PlayerPlane.chargeUpgrade;
                savedShield = PlayerPlane.shieldLevel;
                shopSlotWidth = BitmapCache.images[167].getWidth();
                // With a slot width of 140, the margin is (480 - 420) / 6 = 10, and the slots
                // start at x 10, 170 and 330.
                shopSlotX = (viewWidth - shopSlotWidth * 3) / 6;
                break;
            }
            case 10: {
                dialogs = new Vector<>();
                dialogList = new Vector<>();
                currentDialogs = new Bounds[2];
                assets.loadImages(resources, resSetDialog);
                if (assetMode == 0) {
                    assets.loadStrings(R.raw.string);
                    assets.loadDialog(R.raw.gamedialog1 + selectedStage);
                }
                else if (assetMode == 1) {
                    assets.loadStringsFile(R.raw.string, "string.txt");
                    assets.loadDialogFile(R.raw.gamedialog1 + selectedStage, "gamedialog.txt");
                }
                dialogIndex = 0;
                prevDialogIndex = -1;
                leftDialogIndex = -1;
                rightDialogIndex = -1;
                dialogueDone = false;
                gameCompleted = false;
                GameScreenPainter.revealedChars = 0;
                // Places the first entry at once. This assumes the dialogue file has at least one
                // entry.
                if (dialogList != null) {
                    if (((Bounds) dialogList.elementAt(dialogIndex)).side == 0) {
                        leftDialogIndex = dialogIndex;
                        currentDialogs[0] = (Bounds) dialogList.elementAt(dialogIndex);
                    }
                    else {
                        rightDialogIndex = dialogIndex;
                        currentDialogs[1] = (Bounds) dialogList.elementAt(dialogIndex);
                    }
                }
                final int[] dimensions = { 4, 2 };
                // Creates an int[4][2], filled from spriteStart row by row.
                movingSprites = (int[][]) Array.newInstance(int.class, dimensions);
                movingFrames = new int[4];
                for (int i = 0; i < 4; i++) {
                    System.arraycopy(spriteStart[i], 0, movingSprites[i], 0, 2);
                }
                break;
            }
            case 11: {
                helpPage = 0;
                assets.loadImages(resources, resSetHelp);
                helpTick = 0;
                helpShift = 0;
                break;
            }
            case 12: {
                assets.loadImages(resources, resSetCredits);
                break;
            }
            default:
                break;
        }
        // Every state starts with no purchase popup open.
        menuState = 0;
    }

    /**
     * Adds one pickup at x, y for each set bit of flags, lowest bit first. Flags 28 give a weapon,
     * a shield and a wingman; 127 gives one of each kind except energy.
     */
    public void spawnPickups(final int flags, final float x, final float y) {
        if ((flags & 1) == 1) {
            Enemy pickup = new Enemy(x, y, 1);
            pickups.addElement(pickup);
        }
        if ((flags & 2) == 2) {
            Enemy pickup = new Enemy(x, y, 2);
            pickups.addElement(pickup);
        }
        if ((flags & 4) == 4) {
            Enemy pickup = new Enemy(x, y, 4);
            pickups.addElement(pickup);
        }
        if ((flags & 8) == 8) {
            Enemy pickup = new Enemy(x, y, 8);
            pickups.addElement(pickup);
        }
        if ((flags & 0x10) == 16) {
            Enemy pickup = new Enemy(x, y, 16);
            pickups.addElement(pickup);
        }
        if ((flags & 0x20) == 32) {
            Enemy pickup = new Enemy(x, y, 32);
            pickups.addElement(pickup);
        }
        if ((flags & 0x40) == 64) {
            Enemy pickup = new Enemy(x, y, 64);
            pickups.addElement(pickup);
        }
        if ((flags & 0x80) == 128) {
            Enemy pickup = new Enemy(x, y, 128);
            pickups.addElement(pickup);
        }
    }

    /**
     * Maps a touch on the real screen into the 480 by 800 field. On a 1080 by 1920 screen, 540,
     * 960 becomes 240, 400.
     */
    public int[] toScreenCoords(final float x, final float y) {
        final int[] coords = new int[2];
        final float screenWidth = MainActivity.screenWidth;
        final float screenHeight = MainActivity.screenHeight;
        coords[0] = (int) (480.0f * x / screenWidth);
        coords[1] = (int) (800.0f * y / screenHeight);
        return coords;
    }

    /**
     * Retry after game over: revives the plane, guarantees one bomb, and replays the same stage's
     * dialogue.
     */
    public void reviveAndContinue() {
        player.revive();
        if (PlayerPlane.bombs <= 0) {
            PlayerPlane.bombs = 1;
            saveData.setValue(6, PlayerPlane.bombs);
        }
        setState(10);
    }

    /**
     * Switches state. leaveState is skipped only when opening the shop from a stage, and
     * enterState only when returning from the shop to a stage, so the stage resumes with its lists
     * intact. The input handlers request changes through pendingState instead of calling this
     * method.
     */
    public void setState(int state) {
        if (state == 6 && currentState != 3 || state != 6) {
            leaveState(currentState);
        }
        if (state == 3 && currentState != 6 || state != 3) {
            enterState(state);
        }
        // Back in the stage, a shield noted in the shop is switched back on, with its stored timer
        // if there is one.
        if (state == 3 && savedFlags[2]) {
            savedFlags[2] = false;
            PlayerPlane.shieldActive = true;
            if (savedValues[2] != 0) {
                player.shieldTimer = savedValues[2];
                savedValues[2] = 0;
            }
        }
        switch (state) {
            case 2: {
                soundPlayer.playMusic(activity, R.raw.bg_menu, true);
                break;
            }
            case 3: {
                soundPlayer.playMusic(activity, R.raw.bg_stage1, true);
                break;
            }
            case 5: {
                whitePaint.setTextSize(22.0f);
                break;
            }
            case 10: {
                Statistics.logEvent(String.valueOf(selectedStage + 1), 9);
                // Coming from the rail, the player starts with at least one bomb and extraLives
                // lives.
                if (currentState == 5) {
                    if (PlayerPlane.bombs <= 0) {
                        PlayerPlane.bombs = 1;
                        saveData.setValue(6, PlayerPlane.bombs);
                    }
                    if (player != null) {
                        player.lives = PlayerPlane.extraLives;
                    }
                }
                break;
            }
            default:
                break;
        }
        // previousState lets the shop's back button return to either the menu or the stage.
        previousState = currentState;
        currentState = state;
    }

    /**
     * Maps the back key for each state, and is ignored while a payment is pending. Transitions go
     * through pendingState or flags, so the game thread applies them.
     */
    public void handleBackPress() {
        if (!payInProgress) {
            switch (currentState) {
                case 0: {
                    showExitDialog();
                    break;
                }
                case 2: {
                    showExitDialog();
                    break;
                }
                case 3: {
                    if (player != null) {
                        // Back with the pause menu open leaves to the menu. Otherwise back acts
                        // only when the plane is in control and the phase allows input, or when
                        // the unlock popup is up. The bomb and charge popups close. The game over
                        // popup confirms game over. The unlock popup returns to the menu. A shown
                        // overlay requests the menu. Otherwise the pause menu opens.
                        if (pauseMenuOpen) {
                            returnToMenu = true;
                            pauseMenuOpen = false;
                            break;
                        }
                        if (!player.entering && phase != 0 && phase != 4 || menuState == 4) {
                            if (menuState != 1 && menuState != 3) {
                                if (menuState == 2) {
                                    overlayMode = 2;
                                    menuState = 0;
                                    break;
                                }
                                if (menuState == 4) {
                                    menuState = 0;
                                    returnToMenu = true;
                                    break;
                                }
                                if (overlayMode > 0) {
                                    pendingState = 2;
                                    break;
                                }
                                pauseMenuOpen = true;
                                pauseMenuSel = 0;
                                break;
                            }
                            menuState = 0;
                        }
                    }
                    break;
                }
                case 5: {
                    if (menuState == 4) {
                        menuState = 0;
                        break;
                    }
                    pendingState = 2;
                    break;
                }
                case 6: {
                    if (menuState != 0) {
                        menuState = 0;
                        break;
                    }
                    // From the shop, back returns to whichever state opened it.
                    pendingState = previousState;
                    break;
                }
                case 10: {
                    pendingState = 5;
                    break;
                }
                case 11:
                case 12: {
                    pendingState = 2;
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Unloads the common set and all six stage sets, whichever stage was loaded.
     */
    public void releaseStageSprites() {
        assets.unloadImages(resSetCommon);
        assets.unloadImages(resSetStage0);
        assets.unloadImages(resSetStage1);
        assets.unloadImages(resSetStage2);
        assets.unloadImages(resSetStage3);
        assets.unloadImages(resSetStage4);
        assets.unloadImages(resSetStage5);
        System.gc();
    }

    /**
     * Draws one frame for the current state onto the locked canvas, scaled to the 480 by 800
     * field. An exception drops the rest of the frame, but the finally block still posts the
     * canvas.
     */
    public void drawFrame() {
        try {
            this.canvas = getHolder().lockCanvas(null);
            if (this.canvas != null) {
                applyScreenScale(this.canvas);
                switch (currentState) {
                    case 0: {
                        renderer.drawLogo(this.canvas, this.defaultPaint);
                        break;
                    }
                    case 1: {
                        renderer.drawLoading(this.canvas, this.defaultPaint);
                        break;
                    }
                    case 2: {
                        background.draw(this.canvas, this.defaultPaint);
                        renderer.drawMenu(this.canvas, this.defaultPaint);
                        break;
                    }
                    case 3: {
                        // Stage draw order, back to front: background, boss, enemies, enemy
                        // bullets, player shots, plane, wingmen, pickups, effects, HUD, bomb
                        // flash, overlays, pause menu, popups.
                        background.draw(this.canvas, this.defaultPaint);
                        if (boss != null) {
                            boss.draw(this.canvas, this.defaultPaint);
                        }
                        for (int i = 0; i < enemies.size(); ++i) {
                            ((EnemyPlane2) enemies.elementAt(i)).draw(this.canvas, this.defaultPaint);
                        }
                        for (int j = 0; j < enemyBullets.size(); ++j) {
                            final EnemyPlane3 bullet = (EnemyPlane3) enemyBullets.elementAt(j);
                            if (bullet != null) {
                                bullet.draw(this.canvas, this.defaultPaint);
                            }
                        }
                        int leftGlowDrawn = 0;
                        int rightGlowDrawn = 0;
                        for (int k = 0; k < projectiles.size(); ++k) {
                            final EnemyPlane shot = (EnemyPlane) projectiles.elementAt(k);
                            shot.draw(this.canvas, this.defaultPaint);
                            // The level-3 beam glow is drawn once per side per frame, using cell
                            // sharedFrame + 2 of an 89-pixel-wide sheet. Image 138 is used in mode
                            // 3 and 139 otherwise.
                            if (shot.type == 2 && shot.weaponLevel == 3 && ((shot.side == 0 && leftGlowDrawn == 0) || (shot.side == 1 && rightGlowDrawn == 0))) {
                                if (shot.side == 0) {
                                    leftGlowDrawn = 1;
                                }
                                else if (shot.side == 1) {
                                    rightGlowDrawn = 1;
                                }
                                int imageId = PlayerPlane.mode == 3 ? 138 : 139;
                                GameScreenPainter.drawSprite(this.canvas, this.defaultPaint, imageId, viewOffsetX + shot.x - shot.width / 2 - 10.0f, viewOffsetY + shot.y - shot.height * 3 / 2, 89,
                                        119, (EnemyPlane.sharedFrame + 2) * 89, 0);
                            }
                            // In mode 3, each beam segment is joined to the first same-side
                            // segment in the list by one image-114 stamp per pixel of horizontal
                            // gap, stepping diagonally.
                            if (PlayerPlane.mode == 3 && shot.type == 2) {
                                for (int l = 0; l < projectiles.size(); ++l) {
                                    final EnemyPlane other = (EnemyPlane) projectiles.elementAt(l);
                                    if (other.type == 2 && other.side == shot.side) {
                                        int direction = other.x - shot.x > 0.0f ? 1 : -1;
                                        if (Math.abs(other.x - shot.x) >= 4.0f) {}
                                        for (int offset = 0; offset < (int) Math.abs(other.x - shot.x); ++offset) {
                                            this.canvas.drawBitmap(BitmapCache.images[114], viewOffsetX + other.x - other.width / 2 - (offset + 1) * direction,
                                                    viewOffsetY + other.y - other.height / 2 - offset, this.defaultPaint);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        player.draw(this.canvas, this.defaultPaint);
                        for (int i = 0; i < 4; ++i) {
                            if (wingmen[i].isActive()) {
                                wingmen[i].draw(this.canvas, this.defaultPaint);
                            }
                        }
                        for (int i = 0; i < pickups.size(); ++i) {
                            ((Enemy) pickups.elementAt(i)).draw(this.canvas, this.defaultPaint);
                        }
                        for (int i = 0; i < effects.size(); ++i) {
                            ((Explosion) effects.elementAt(i)).draw(this.canvas, this.defaultPaint);
                        }
                        this.defaultPaint.reset();
                        renderer.drawHud(this.canvas, this.defaultPaint);
                        // The bomb flash. With debugFlag 1, white alpha rises by 50 per frame to
                        // 250 at frame 5 and then falls back, for example 150 at frame 7. With
                        // debugFlag 0, it follows the frames of type-3 explosions.
                        if (bombActive) {
                            if (debugFlag == 0) {
                                for (int i = 0; i < effects.size(); ++i) {
                                    final Explosion explosion = (Explosion) effects.elementAt(i);
                                    if (explosion.kind == 3 && explosion.frame > 2) {
                                        Canvas canvas = this.canvas;
                                        int step = 200 / (explosion.frameCount - 1);
                                        canvas.drawARGB(explosion.frame * step, 255, 255, 255);
                                    }
                                }
                            }
                            else if (bombFrame <= 5) {
                                if (bombFrame != 0) {
                                    this.canvas.drawARGB(bombFrame * 25 * 2, 255, 255, 255);
                                }
                            }
                            else if (10 - bombFrame != 0) {
                                this.canvas.drawARGB((10 - bombFrame) * 25 * 2, 255, 255, 255);
                            }
                        }
                        if (overlayMode == 1) {
                            renderer.drawStageClear(this.canvas, this.defaultPaint);
                        }
                        else if (overlayMode == 2) {
                            renderer.drawGameOver(this.canvas, this.defaultPaint);
                        }
                        if (pauseMenuOpen) {
                            renderer.drawPause(this.canvas, this.defaultPaint);
                            // The music and sound icons share image 132: source x 0 when on and 43
                            // when off, source y 50 for music and 0 for sound.
                            GameScreenPainter.drawSprite(this.canvas, this.defaultPaint, 132, 360.0f, 16.0f, 43, 50, musicOn ? 0 : 43, 50);
                            GameScreenPainter.drawSprite(this.canvas, this.defaultPaint, 132, 422.0f, 16.0f, 43, 50, effectsOn ? 0 : 43, 0);
                        }
                        if (transformPopup) {
                            this.canvas.drawARGB(120, 0, 0, 0);
                            this.canvas.drawBitmap(BitmapCache.images[172], 48.0f, 174.0f, this.defaultPaint);
                            this.canvas.drawBitmap(BitmapCache.images[173], 387.0f, 184.0f, this.defaultPaint);
                            GameScreenPainter.drawSprite(this.canvas, this.defaultPaint, 174, 150.0f, 471.0f, 186, 59, 0, 0);
                            GameScreenPainter.drawSprite(this.canvas, this.defaultPaint, 175, 202.0f, 481.0f, 82, 38, 0, 0);
                            renderer.drawWrappedText(this.canvas, whitePaint, "\u56e7\uff0c\u76ee\u524d\u4e3a\u53d8\u5f62\u72b6\u6001\uff0c\u6682\u65f6\u4e0d\u80fd\u8fdb\u5165\u6539\u9020\u754c\u9762", 105, 260, 270, 180);
                        }
                        // Popups 1 to 4 draw a shared frame, their own title and picture, and
                        // their text and price from row menuState - 1.
                        if (menuState != 1 && menuState != 2 && menuState != 3 && menuState != 4) {
                            break;
                        }
                        this.canvas.drawARGB(120, 0, 0, 0);
                        this.canvas.drawBitmap(BitmapCache.images[172], 48.0f, 174.0f, this.defaultPaint);
                        this.canvas.drawBitmap(BitmapCache.images[173], 380.0f, 180.0f, this.defaultPaint);
                        GameScreenPainter.drawSprite(this.canvas, this.defaultPaint, 174, 150.0f, 501.0f, 186, 59, 0, 0);
                        GameScreenPainter.drawSprite(this.canvas, this.defaultPaint, 175, 202.0f, 511.0f, 82, 38, 0, 0);
                        if (menuState == 1) {
                            this.canvas.drawBitmap(BitmapCache.images[195], 150.0f, 200.0f, this.defaultPaint);
                            this.canvas.drawBitmap(BitmapCache.images[213], 65.0f, 250.0f, this.defaultPaint);
                        }
                        else if (menuState == 2) {
                            this.canvas.drawBitmap(BitmapCache.images[192], 150.0f, 200.0f, this.defaultPaint);
                            this.canvas.drawBitmap(BitmapCache.images[207], 65.0f, 250.0f, this.defaultPaint);
                        }
                        else if (menuState == 3) {
                            this.canvas.drawBitmap(BitmapCache.images[197], 150.0f, 200.0f, this.defaultPaint);
                            this.canvas.drawBitmap(BitmapCache.images[211], 65.0f, 250.0f, this.defaultPaint);
                        }
                        else if (menuState == 4) {
                            this.canvas.drawBitmap(BitmapCache.images[199], 150.0f, 200.0f, this.defaultPaint);
                            this.canvas.drawBitmap(BitmapCache.images[206], 65.0f, 250.0f, this.defaultPaint);
                        }
                        this.canvas.drawBitmap(BitmapCache.images[193], 30.0f, 290.0f, this.defaultPaint);
                        renderer.drawWrappedText(this.canvas, whitePaint, GameScreenPainter.purchaseTexts[menuState - 1], 170, 450, 240, 180);
                        this.canvas.drawText("\u8d60\uff1a", 170.0f, 490.0f, yellowPaint);
                        this.canvas.drawBitmap(BitmapCache.images[205], 220.0f, 460.0f, this.defaultPaint);
                        this.canvas.drawText(GameScreenPainter.priceLabels[menuState - 1], 260.0f, 490.0f, yellowPaint);
                        break;
                    }
                    case 4: {
                        renderer.drawPause(this.canvas, this.defaultPaint);
                        break;
                    }
                    case 5: {
                        renderer.drawLevelSelect(this.canvas, this.defaultPaint);
                        break;
                    }
                    case 6: {
                        renderer.drawShop(this.canvas, this.defaultPaint);
                        for (int i = 0; i < shopShots.size(); ++i) {
                            ((EnemyPlane) shopShots.elementAt(i)).draw(this.canvas, this.defaultPaint);
                        }
                        if (shopPlayer != null) {
                            shopPlayer.draw(this.canvas, this.defaultPaint);
                        }
                        if (menuState == 5) {
                            this.canvas.drawARGB(120, 0, 0, 0);
                            this.canvas.drawBitmap(BitmapCache.images[172], 48.0f, 174.0f, this.defaultPaint);
                            this.canvas.drawBitmap(BitmapCache.images[173], 380.0f, 180.0f, this.defaultPaint);
                            GameScreenPainter.drawSprite(this.canvas, this.defaultPaint, 174, 150.0f, 501.0f, 186, 59, 0, 0);
                            GameScreenPainter.drawSprite(this.canvas, this.defaultPaint, 175, 202.0f, 511.0f, 82, 38, 0, 0);
                            // Pack popup: menuState 5 plus shopIndex 0 to 2 selects text rows 4 to
                            // 6, and the reward label comes from coinRewards[shopIndex].
                            if (menuState - 1 + shopIndex >= 4 && menuState - 1 + shopIndex <= 6) {
                                this.canvas.drawBitmap(BitmapCache.images[202], 150.0f, 200.0f, this.defaultPaint);
                                this.canvas.drawBitmap(BitmapCache.images[208], 65.0f, 250.0f, this.defaultPaint);
                                this.canvas.drawBitmap(BitmapCache.images[193], 30.0f, 290.0f, this.defaultPaint);
                                renderer.drawWrappedText(this.canvas, whitePaint, GameScreenPainter.purchaseTexts[menuState - 1 + shopIndex], 170, 450, 240, 180);
                                this.canvas.drawText("\u8d60\uff1a", 170.0f, 490.0f, yellowPaint);
                                this.canvas.drawBitmap(BitmapCache.images[205], 220.0f, 460.0f, this.defaultPaint);
                                this.canvas.drawText(GameScreenPainter.coinRewards[shopIndex], 260.0f, 490.0f, yellowPaint);
                            }
                        }
                        break;
                    }
                    case 7: {
                        renderer.drawInfo(this.canvas, this.defaultPaint);
                        break;
                    }
                    case 8: {
                        renderer.drawStageClear(this.canvas, this.defaultPaint);
                        break;
                    }
                    case 9: {
                        renderer.drawGameOver(this.canvas, this.defaultPaint);
                        break;
                    }
                    case 10: {
                        renderer.drawDialog(this.canvas, this.defaultPaint);
                        break;
                    }
                    case 11: {
                        renderer.drawHelp(this.canvas, this.defaultPaint);
                        break;
                    }
                    case 12: {
                        renderer.drawCredits(this.canvas, this.defaultPaint);
                        break;
                    }
                    case 13: {
                        renderer.drawWaiting(this.canvas, this.defaultPaint);
                        break;
                    }
                    default:
                        break;
                }
                // The waiting screen is drawn over any state while a payment is pending.
                if (payInProgress) {
                    renderer.drawWaiting(this.canvas, this.defaultPaint);
                }
            }
        }
        catch (Exception ex) {
            return;
        }
        finally {
            if (this.canvas != null) {
                this.surfaceHolder.unlockCanvasAndPost(this.canvas);
            }
        }
    }

    /**
     * Scores 2000 for types 0 to 5, 5000 for 50 to 54, and 10000 for bosses from 100. Other types,
     * including negative ones, score 0.
     */
    public int scoreForKill(int enemyType) {
        return enemyType >= 0 && enemyType <= 5 ? 2000 : enemyType >= 50 && enemyType <= 54 ? 5000 : enemyType >= 100 ? 10000 : 0;
    }

    /**
     * Starts a shake unless one is already running. It plays a vibration pattern (10 ms delay, 100
     * ms on, 20 ms off, 200 ms on, not repeated) and a 16-tick camera jitter around the current
     * offset.
     */
    public void shakeScreen() {
        if (!vibrating) {
            vibrator.vibrate(new long[] { 10L, 100L, 20L, 200L }, -1);
            vibrating = true;
            vibrateStep = 0;
            vibrateBaseX = viewOffsetX;
            vibrateBaseY = viewOffsetY;
        }
    }

    /**
     * Adds 300 coins and sets extra lives to 3, saving both to slots 7 and 22, and gives the
     * current plane 3 lives.
     */
    public void getRewards() {
        PlayerPlane.coins += 300;
        saveData.setValue(7, PlayerPlane.coins);
        PlayerPlane.extraLives = 3;
        saveData.setValue(22, PlayerPlane.extraLives);
        if (player != null) {
            player.lives = 3;
        }
    }

    /**
     * A slot 0 value of -1 marks a missing save. Otherwise upgrades, bombs and coins come from
     * slots 1 to 7, extra lives from 22, best scores from 8 to 13 and stars from 14 to 19. A
     * missing save takes the player's defaults, writes them to slots 1 to 7, marks slot 0 and
     * saves.
     */
    public void loadSaveData() {
        if (SaveData.values[0] != -1) {
            PlayerPlane.maxFuel = SaveData.values[1];
            PlayerPlane.weaponUpgrade = SaveData.values[2];
            PlayerPlane.shieldUpgrade = SaveData.values[3];
            PlayerPlane.wingUpgrade = SaveData.values[4];
            PlayerPlane.chargeUpgrade = SaveData.values[5];
            PlayerPlane.bombs = SaveData.values[6];
            PlayerPlane.coins = SaveData.values[7];
            PlayerPlane.extraLives = SaveData.values[22];
            for (int i = 0; i < 6; ++i) {
                player.bestScores[i] = SaveData.values[i + 8];
            }
            for (int j = 0; j < 6; ++j) {
                player.bestStars[j] = SaveData.values[j + 14];
            }
        }
        else {
            player.initDefaults();
            SaveData.values[1] = PlayerPlane.maxFuel;
            SaveData.values[2] = PlayerPlane.weaponUpgrade;
            SaveData.values[3] = PlayerPlane.shieldUpgrade;
            SaveData.values[4] = PlayerPlane.wingUpgrade;
            SaveData.values[5] = PlayerPlane.chargeUpgrade;
            SaveData.values[6] = PlayerPlane.bombs;
            SaveData.values[7] = PlayerPlane.coins;
            SaveData.values[0] = 1;
            saveData.save();
        }
        // Health is maxFuel × 10, and fuelLevel is health / 10. upgradeLevels follows the shop row
        // order: fuel, weapon, shield, wing, charge.
        player.health = PlayerPlane.maxFuel * 60 / 6;
        PlayerPlane.fuelLevel = (int) (player.health * 6.0f / 60.0f);
        PlayerPlane.upgradeLevels = new int[5];
        PlayerPlane.upgradeLevels[0] = PlayerPlane.maxFuel;
        PlayerPlane.upgradeLevels[1] = PlayerPlane.weaponUpgrade;
        PlayerPlane.upgradeLevels[2] = PlayerPlane.shieldUpgrade;
        PlayerPlane.upgradeLevels[3] = PlayerPlane.wingUpgrade;
        PlayerPlane.upgradeLevels[4] = PlayerPlane.chargeUpgrade;
    }

    /**
     * Builds rotated images in slots 16 to 18 from the Explosion frame tables, and
     * releaseUiSprites recycles the same slots. Both are called only with debugFlag 0.
     */
    public void loadUiSprites() {
        for (int i = 0; i < 3; ++i) {
            BitmapCache.prepareRotatedImage(i + 16, 0, 0, Explosion.frameCentersX[2], Explosion.frameCentersY[2], Explosion.frameAngles[i * 2 + 3], 0, Explosion.frameScales[i * 2 + 3], Explosion.frameScales[i * 2 + 3], false);
        }
    }

    public void releaseUiSprites() {
        for (int i = 0; i < 3; ++i) {
            if (BitmapCache.images[i + 16] != null) {
                BitmapCache.images[i + 16].recycle();
                BitmapCache.images[i + 16] = null;
            }
        }
    }

    /**
     * Stops the run loop after its current pass, stops and releases sound, drops the player and
     * wingmen, and recycles all bitmaps.
     */
    public void dispose() {
        this.running = false;
        if (soundPlayer != null) {
            soundPlayer.stopMusic();
            soundPlayer.release();
        }
        if (player != null) {
            player = null;
        }
        if (wingmen != null) {
            wingmen = null;
        }
        if (assets != null) {
            assets.recycleAll();
        }
    }

    /**
     * Shows a non-cancelable dialog whose positive button is handled by RetryDialogListener and
     * whose negative button by CancelClickListener, both given this view.
     */
    public void showExitDialog() {
        new AlertDialog.Builder(activity).setTitle("\u786e\u8ba4\u9000\u51fa")
                .setMessage("\u786e\u5b9a\u9000\u51fa\u6e38\u620f\uff1f").setCancelable(false)
                .setPositiveButton("\u786e\u5b9a", new RetryDialogListener(this)).setNegativeButton("\u8fd4\u56de", new CancelClickListener(this)).show();
    }

    /**
     * Back is consumed and handled by handleBackPress. Key 1 toggles MainActivity.paused, which
     * stops the run loop's ticks; the return value is then replaced by the superclass's.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.handleBackPress();
        }
        else {
            if (keyCode == KeyEvent.KEYCODE_1) {
                if (MainActivity.paused) {
                    result = false;
                }
                MainActivity.paused = result;
            }
            result = super.onKeyDown(keyCode, keyEvent);
        }
        return result;
    }

    /**
     * In the menu, the d-pad cycles the four entries. In a stage, d-pad down and up lower and
     * raise weaponLevel within 0 to 3 and move the pause selection within 0 to 3. Centre starts a
     * transform: state 1 from mode 0 and state 2 from mode 3.
     */
    @Override
    public boolean onKeyUp(int keyCode, final KeyEvent keyEvent) {
        boolean off = false;
        switch (currentState) {
            case 2: {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    ++menuSelection;
                    if (menuSelection > 3) {
                        menuSelection = 0;
                    }
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    --menuSelection;
                    if (menuSelection < 0) {
                        menuSelection = 3;
                    }
                }
                break;
            }
            case 3: {
                // Digit keys set weaponType directly, beyond the 0 to 2 that pickups give.
                if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                    player.weaponType = keyCode - KeyEvent.KEYCODE_0;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    --player.weaponLevel;
                    if (player.weaponLevel < 0) {
                        player.weaponLevel = 0;
                    }
                    if (pauseMenuOpen) {
                        ++pauseMenuSel;
                        if (pauseMenuSel > 3) {
                            pauseMenuSel = 0;
                        }
                    }
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    ++player.weaponLevel;
                    if (player.weaponLevel > 3) {
                        player.weaponLevel = 3;
                    }
                    if (pauseMenuOpen) {
                        --pauseMenuSel;
                        if (pauseMenuSel < 0) {
                            pauseMenuSel = 3;
                        }
                    }
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    keyFlag = !keyFlag ? true : off;
                    if (PlayerPlane.mode == 0) {
                        player.setState(1);
                        break;
                    }
                    if (PlayerPlane.mode == 3) {
                        player.setState(2);
                    }
                }
                break;
            }
            default:
                break;
        }
        return super.onKeyUp(keyCode, keyEvent);
    }

    /**
     * Converts the touch into the 480 by 800 field. Touches are ignored, returning false, while a
     * payment is pending. Otherwise input is mapped per state and true is returned, except where a
     * case returns early.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        int result = 0;
        int selection = -1;
        touchPrevX = touchX;
        touchPrevY = touchY;
        final int[] screenCoords = this.toScreenCoords(motionEvent.getX(), motionEvent.getY());
        touchX = screenCoords[0];
        touchY = screenCoords[1];
        // Subtracting the camera offset makes touchX a world x, comparable with the plane's
        // position.
        touchX -= viewOffsetX;
        if (!payInProgress) {
            switch (currentState) {
                case 2: {
                    if (introStep == -1) {
                        // Four menu entries, each about 73 px tall: y 480 gives (480 - 334) × 4 /
                        // 293 = 1. An entry is chosen only on release, and only once the intro has
                        // finished.
                        if (touchX >= 106 && touchX <= 374 && touchY >= 334 && touchY <= 627) {
                            selection = (touchY - 334) * 4 / 293;
                        }
                        if (selection != -1) {
                            menuSelection = selection;
                        }
                        if (motionEvent.getAction() != MotionEvent.ACTION_DOWN && motionEvent.getAction() != MotionEvent.ACTION_MOVE && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            if (selection != -1) {
                                if (menuSelection == 0) {
                                    pendingState = 5;
                                }
                                else if (menuSelection == 1) {
                                    pendingState = 6;
                                }
                                else if (menuSelection == 2) {
                                    pendingState = 12;
                                }
                                else if (menuSelection == 3) {
                                    pendingState = 11;
                                }
                                soundPlayer.playSound(7);
                                break;
                            }
                            // Music toggle: result becomes 1 only when music was off, so musicOn
                            // flips. The sound toggle below works the same way.
                            if (touchX >= 350 && touchX <= 413 && touchY >= 6 && touchY <= 76) {
                                if (!musicOn) {
                                    result = 1;
                                }
                                musicOn = result != 0;
                                if (!musicOn) {
                                    soundPlayer.stopMusic();
                                    break;
                                }
                                soundPlayer.playMusic(activity, R.raw.bg_menu, true);
                                break;
                            }
                            if (touchX >= 412 && touchX <= 475 && touchY >= 6 && touchY <= 76) {
                                if (!effectsOn) {
                                    result = 1;
                                }
                                effectsOn = result != 0;
                            }
                        }
                        break;
                    }
                    return result != 0;
                }
                case 3: {
                    // Stage touches count only when the plane is in control and the phase allows
                    // input, or when the pause menu is open. The unlock popup is accepted even in
                    // phase 4.
                    if (player != null && (phase != 0 && (phase != 4 || menuState == 4) && !player.entering || pauseMenuOpen)) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            if (!transformPopup) {
                                if (pauseMenuOpen) {
                                    // The pause entries are three rows of about 98 px, starting at
                                    // y 237.
                                    if (touchX >= 106 && touchX <= 374 && touchY >= 237 && touchY <= 530) {
                                        pauseMenuSel = (touchY - 237) * 3 / 293;
                                    }
                                    break;
                                }
                                if (overlayMode == 0 && menuState == 0) {
                                    // Charge button: a full charge of 500 transforms the plane in
                                    // mode 0; otherwise the charge purchase popup opens.
                                    if (touchX >= 16 && touchX <= 146 && touchY >= 690 && touchY <= 790) {
                                        if (player.charge >= 500) {
                                            if (PlayerPlane.mode == 0) {
                                                player.setState(1);
                                            }
                                            break;
                                        }
                                        if (PlayerPlane.mode == 0) {
                                            menuState = 3;
                                        }
                                        break;
                                    }
                                    // Bomb button: bonus bombs from this stage are used first,
                                    // then saved bombs. With none left, the bomb purchase popup
                                    // opens.
                                    if (touchX >= 380 && touchX <= 480 && touchY >= 690 && touchY <= 800 && !player.dying && !bombActive) {
                                        if (PlayerPlane.bonusBombs <= 0 && PlayerPlane.bombs <= 0) {
                                            menuState = 1;
                                            break;
                                        }
                                        bombActive = true;
                                        bombFrame = 0;
                                        PlayerPlane.bonusBombs--;
                                        if (PlayerPlane.bonusBombs < 0) {
                                            PlayerPlane.bonusBombs = 0;
                                            PlayerPlane.bombs--;
                                            saveData.setValue(6, PlayerPlane.bombs);
                                        }
                                        if (debugFlag == 0) {
                                            spawnEffect(3, player.posX, player.posY);
                                        }
                                        break;
                                    }
                                    // Starting a drag records where on the plane the finger
                                    // grabbed it.
                                    touchDragging = true;
                                    touchPrevX = touchX;
                                    touchPrevY = touchY;
                                    touchOffsetX = touchX - (int) player.posX;
                                    touchOffsetY = touchY - (int) player.posY;
                                }
                            }
                            break;
                        }
                        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                            if (!transformPopup) {
                                if (pauseMenuOpen) {
                                    if (touchX >= 106 && touchX <= 374 && touchY >= 237 && touchY <= 530) {
                                        pauseMenuSel = (touchY - 237) * 3 / 293;
                                    }
                                    break;
                                }
                                if (touchX >= 25 && touchX <= 155 && touchY >= 690 && touchY <= 790
                                        || touchX >= 380 && touchX <= 480 && touchY >= 690 && touchY <= 800) {
                                    break;
                                }
                                player.dragging = true;
                                // dragMoved needs more than 4 px of movement on both axes. The
                                // move direction picks the pan direction and bank frame 0 or 2.
                                if (Math.abs(touchX - touchPrevX) > 4 && Math.abs(touchY - touchPrevY) > 4) {
                                    dragMoved = true;
                                }
                                touchMoved = true;
                                if (touchX < touchPrevX) {
                                    scrollingLeft = true;
                                    scrollingRight = false;
                                    if (!PlayerPlane.isTransforming()) {
                                        player.frame = 0;
                                    }
                                    break;
                                }
                                scrollingRight = true;
                                scrollingLeft = false;
                                if (!PlayerPlane.isTransforming()) {
                                    player.frame = 2;
                                }
                            }
                            break;
                        }
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            // On release, the checks run in order: the popup close box and buy
                            // button, the pause button at the top right, the pause entries, then
                            // the overlay buttons. Any release ends the drag.
                            if (transformPopup) {
                                if (touchX >= 377 && touchX <= 431 && touchY >= 174 && touchY <= 230
                                        || touchX >= 150 && touchX <= 336 && touchY >= 471 && touchY <= 530) {
                                    transformPopup = false;
                                    transformTimer = 0;
                                }
                            }
                            else if (menuState > 0) {
                                // Closing the game over popup accepts game over, and closing the
                                // unlock popup returns to the menu. The buy button requests bombs,
                                // revive, charge or unlock for popups 1 to 4.
                                if (touchX >= 377 && touchX <= 431 && touchY >= 174 && touchY <= 230) {
                                    if (menuState == 2) {
                                        overlayMode = 2;
                                    }
                                    else if (menuState == 4) {
                                        returnToMenu = true;
                                    }
                                    menuState = 0;
                                }
                                else if (touchX >= 150 && touchX <= 336 && touchY >= 501 && touchY <= 560) {
                                    if (menuState == 1) {
                                        activity.requestPay(codeD);
                                    }
                                    else if (menuState == 2) {
                                        activity.requestPay(codeC);
                                    }
                                    else if (menuState == 3) {
                                        activity.requestPay(codeB);
                                    }
                                    else {
                                        activity.requestPay(codeA);
                                    }
                                    menuState = 0;
                                }
                            }
                            else if (touchX >= viewWidth - 100 && touchX <= viewWidth && touchY >= 0 && touchY <= 100 && !pauseMenuOpen && overlayMode == 0) {
                                // The pause button opens the menu only while no overlay is
                                // showing.
                                pauseMenuOpen = !pauseMenuOpen;
                                pauseMenuSel = 0;
                            }
                            else if (pauseMenuOpen) {
                                if (touchX >= 106 && touchX <= 374 && touchY >= 237 && touchY <= 530) {
                                    pauseMenuSel = (touchY - 237) * 3 / 293;
                                    // Entry 0 resumes, entry 1 opens the shop (only in mode 0,
                                    // otherwise the transform popup), and entry 2 returns to the
                                    // menu.
                                    if (pauseMenuSel == 0) {
                                        pauseMenuOpen = false;
                                    }
                                    else if (pauseMenuSel == 1) {
                                        if (PlayerPlane.mode == 0) {
                                            pendingState = 6;
                                        }
                                        else {
                                            transformPopup = true;
                                        }
                                    }
                                    else if (pauseMenuSel == 2) {
                                        returnToMenu = true;
                                        pauseMenuOpen = false;
                                    }
                                    soundPlayer.playSound(7);
                                }
                                else if (touchX >= 350 && touchX <= 413 && touchY >= 6 && touchY <= 76) {
                                    musicOn = !musicOn;
                                    if (!musicOn) {
                                        soundPlayer.stopMusic();
                                    }
                                    else {
                                        soundPlayer.playMusic(activity, R.raw.bg_stage1, true);
                                    }
                                }
                                else if (touchX - 10 >= 422 && touchX <= 475 && touchY - 10 >= 16 && touchY <= 76) {
                                    effectsOn = !effectsOn;
                                }
                            }
                            else if (overlayMode != 0) {
                                // Overlay buttons: next stage on stage clear, retry on game over,
                                // and the shop in mode 0.
                                if (touchX >= 285 && touchX <= 480 && touchY >= 695 && touchY <= 800 && overlayMode == 1) {
                                    pendingNextStage = true;
                                }
                                else if (touchX >= 285 && touchX <= 480 && touchY >= 695 && touchY <= 800 && overlayMode == 2) {
                                    pendingRetry = true;
                                }
                                else if (touchX >= 263 && touchX <= 453 && touchY >= 513 && touchY <= 603) {
                                    if (PlayerPlane.mode == 0) {
                                        pendingState = 6;
                                    }
                                    else {
                                        transformPopup = true;
                                    }
                                }
                            }
                            player.release();
                            touchDragging = false;
                            scrollingLeft = false;
                            scrollingRight = false;
                            adjustDirection = 0;
                            touchMoved = false;
                        }
                        break;
                    }
                    return result != 0;
                }
                case 5: {
                    // Rail: a touch down inside the rail remembers the point for the release test.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && menuState == 0) {
                        if (touchX >= 0 && touchX <= 480 && touchY >= 269 && touchY <= 473 && railMode == 0) {
                            touchDownX = touchX;
                            touchDownY = touchY;
                        }
                        break;
                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && menuState == 0) {
                        if (touchX >= 132 && touchX <= 340 && touchY >= 269) {}
                        break;
                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        if (menuState == 4) {
                            if (touchX >= 387 && touchX <= 455 && touchY >= 184 && touchY <= 220) {
                                menuState = 0;
                                break;
                            }
                            if (touchX >= 150 && touchX <= 336 && touchY >= 501 && touchY <= 560) {
                                activity.requestPay(codeA);
                                menuState = 0;
                            }
                            break;
                        }
                        if (touchX >= 410 && touchX <= 480 && touchY >= 16 && touchY <= 101) {
                            pendingState = 2;
                            break;
                        }
                        // A release within 20 px of the down point on the centre card starts that
                        // stage. If save slot 20 is unset and the stage is past the first, the
                        // unlock popup opens instead. A longer move slides the rail the way the
                        // finger went.
                        if (touchX >= 132 && touchX <= 340 && touchY >= 269 && touchY <= 473 && railMode == 0) {
                            if (Math.abs(touchX - touchDownX) <= 20 && Math.abs(touchY - touchDownY) <= 20) {
                                if (SaveData.values[20] == 0 && railLevel > 0) {
                                    menuState = 4;
                                    break;
                                }
                                soundPlayer.playSound(7);
                                selectedStage = railLevel;
                                pendingState = 10;
                                break;
                            }
                            if (touchX < touchDownX) {
                                railMode = 1;
                                break;
                            }
                            railMode = 2;
                            break;
                        }
                        // The arrows at the sides slide the rail left or right.
                        if (touchX >= 410 && touchX <= 480 && touchY >= 325 && touchY <= 410 && railMode == 0) {
                            railMode = 1;
                            break;
                        }
                        if (touchX >= 0 && touchX <= 70 && touchY >= 325 && touchY <= 410 && railMode == 0) {
                            railMode = 2;
                            break;
                        }
                        if (touchX >= 0 && touchX <= 480 && touchY >= 269 && touchY <= 473 && railMode == 0) {
                            if (touchX < touchDownX) {
                                railMode = 1;
                                break;
                            }
                            railMode = 2;
                        }
                    }
                    break;
                }
                case 6: {
                    // Shop list taps are taken on any action while no popup is open. There are
                    // five rows of about 69 px from y 117, so y 300 gives row 2, the shield.
                    // Selecting a row restores the saved upgrades and then previews one more level
                    // of that row; charge has no preview.
                    if (menuState == 0 && !inMenu) {
                        if (shopBuyState == -1) {
                            if (touchX >= 20 && touchX <= 480 && touchY >= 117 && touchY <= 463) {
                                selection = (touchY - 117) * 5 / 346;
                                if (selection > 4) {
                                    selection = -1;
                                }
                            }
                            if (selection != -1) {
                                shopItem = selection;
                                PlayerPlane.maxFuel = savedFuel;
                                PlayerPlane.weaponUpgrade = savedWeaponUpgrade;
                                PlayerPlane.shieldUpgrade = savedShieldUpgrade;
                                PlayerPlane.wingUpgrade = savedWingUpgrade;
                                PlayerPlane.chargeUpgrade = savedChargeUpgrade;
                                PlayerPlane.shieldLevel = savedShield;
                                PlayerPlane.shieldActive = false;
                                shopPlayer.weaponLevel = savedWeaponUpgrade;
                                PlayerPlane.wingCount = savedWingUpgrade;
                                if (selection == 0) {
                                    PlayerPlane.maxFuel++;
                                    if (PlayerPlane.maxFuel > 6) {
                                        PlayerPlane.maxFuel = 6;
                                    }
                                }
                                else if (selection == 1) {
                                    PlayerPlane.weaponUpgrade++;
                                    if (PlayerPlane.weaponUpgrade > 3) {
                                        PlayerPlane.weaponUpgrade = 3;
                                    }
                                    shopPlayer.weaponLevel = PlayerPlane.weaponUpgrade;
                                    if (shopPlayer.weaponLevel > 3) {
                                        shopPlayer.weaponLevel = 3;
                                    }
                                }
                                else if (selection == 2) {
                                    PlayerPlane.shieldUpgrade++;
                                    if (PlayerPlane.shieldUpgrade > 4) {
                                        PlayerPlane.shieldUpgrade = 4;
                                    }
                                    PlayerPlane.shieldActive = true;
                                    shopPlayer.maxShieldTimer = PlayerPlane.shieldUpgrade * 30 / 4;
                                    shopPlayer.shieldTimer = shopPlayer.maxShieldTimer;
                                }
                                else if (selection == 3) {
                                    PlayerPlane.wingUpgrade++;
                                    if (PlayerPlane.wingUpgrade > 4) {
                                        PlayerPlane.wingUpgrade = 4;
                                    }
                                    if (PlayerPlane.wingUpgrade == 2) {
                                        PlayerPlane.wingCount = 4;
                                    }
                                    else if (PlayerPlane.wingUpgrade == 3) {
                                        PlayerPlane.wingCount = 5;
                                    }
                                    else if (PlayerPlane.wingUpgrade == 4) {
                                        PlayerPlane.wingCount = 6;
                                    }
                                }
                            }
                        }
                        // shopIndex is reset only when no popup is open, so while the pack popup
                        // is up it still holds the tapped slot.
                        shopIndex = -1;
                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        if (menuState == 5) {
                            if (touchX >= 387 && touchX <= 455 && touchY >= 184 && touchY <= 220) {
                                menuState = 0;
                                break;
                            }
                            if (touchX >= 150 && touchX <= 336 && touchY >= 501 && touchY <= 560) {
                                activity.requestPay(codeList[shopIndex]);
                                menuState = 0;
                            }
                            break;
                        }
                        if (shopBuyState >= 0) {
                            if (touchX >= 387 && touchX <= 455 && touchY >= 184 && touchY <= 220) {
                                shopBuyState = -1;
                                break;
                            }
                            if (touchX >= 150 && touchX <= 336 && touchY >= 501 && touchY <= 560) {
                                if (shopBuyState == 0) {
                                    // Confirmed purchase: the cost is upgradeCosts for the current
                                    // step, so weapon at level 1 costs 3900. The level rises
                                    // within its maximum and coins are saved. The saved value
                                    // becomes the bought level and is stored, and the live value
                                    // steps on as the next preview. Charge has no preview, so it
                                    // is raised before saving.
                                    final int cost = upgradeCosts[shopItem][PlayerPlane.upgradeLevels[shopItem] - upgradeBase[shopItem]];
                                    PlayerPlane.coins -= cost;
                                    Statistics.logValue(cost, 8);
                                    PlayerPlane.upgradeLevels[shopItem]++;
                                    if (PlayerPlane.upgradeLevels[shopItem] - upgradeBase[shopItem] > upgradeMaxes[shopItem]) {
                                        PlayerPlane.upgradeLevels[shopItem] = upgradeMaxes[shopItem] + upgradeBase[shopItem];
                                    }
                                    saveData.setValue(7, PlayerPlane.coins);
                                    if (shopItem == 0) {
                                        savedFuel = PlayerPlane.maxFuel;
                                        PlayerPlane.maxFuel++;
                                        if (PlayerPlane.maxFuel > 6) {
                                            PlayerPlane.maxFuel = 6;
                                        }
                                        saveData.setValue(1, savedFuel);
                                        savedFlags[0] = true;
                                    }
                                    else if (shopItem == 1) {
                                        savedWeaponUpgrade = PlayerPlane.weaponUpgrade;
                                        saveData.setValue(2, savedWeaponUpgrade);
                                        PlayerPlane.weaponUpgrade++;
                                        if (PlayerPlane.weaponUpgrade > 3) {
                                            PlayerPlane.weaponUpgrade = 3;
                                        }
                                        shopPlayer.weaponLevel = PlayerPlane.weaponUpgrade;
                                        savedFlags[1] = true;
                                    }
                                    else if (shopItem == 2) {
                                        savedShieldUpgrade = PlayerPlane.shieldUpgrade;
                                        saveData.setValue(3, savedShieldUpgrade);
                                        PlayerPlane.shieldUpgrade++;
                                        if (PlayerPlane.shieldUpgrade > 4) {
                                            PlayerPlane.shieldUpgrade = 4;
                                        }
                                        savedFlags[2] = true;
                                    }
                                    else if (shopItem == 3) {
                                        savedWingUpgrade = PlayerPlane.wingUpgrade;
                                        saveData.setValue(4, savedWingUpgrade);
                                        PlayerPlane.wingUpgrade++;
                                        if (PlayerPlane.wingUpgrade > 4) {
                                            PlayerPlane.wingUpgrade = 4;
                                        }
                                        if (PlayerPlane.wingUpgrade == 2) {
                                            PlayerPlane.wingCount = 4;
                                        }
                                        else if (PlayerPlane.wingUpgrade == 3) {
                                            PlayerPlane.wingCount = 5;
                                        }
                                        else if (PlayerPlane.wingUpgrade == 4) {
                                            PlayerPlane.wingCount = 6;
                                        }
                                        savedFlags[3] = true;
                                    }
                                    else if (shopItem == 4) {
                                        PlayerPlane.chargeUpgrade++;
                                        if (PlayerPlane.chargeUpgrade > 4) {
                                            PlayerPlane.chargeUpgrade = 4;
                                        }
                                        savedChargeUpgrade = PlayerPlane.chargeUpgrade;
                                        saveData.setValue(5, PlayerPlane.chargeUpgrade);
                                        savedFlags[4] = true;
                                    }
                                    // Set to 2 after a purchase and 1 when coins are short; the
                                    // next confirm closes either notice.
                                    shopBuyState = 2;
                                }
                                else if (shopBuyState == 1) {
                                    shopBuyState = -1;
                                }
                                else {
                                    shopBuyState = -1;
                                }
                                shopButtonPressed = 0;
                            }
                            break;
                        }
                        // The back button returns to the menu or the stage, whichever opened the
                        // shop.
                        if (touchX >= 410 && touchX <= 480 && touchY >= 16 && touchY <= 101) {
                            if (previousState == 2) {
                                pendingState = 2;
                                break;
                            }
                            pendingState = 3;
                            break;
                        }
                        // The buy button at the right of a selected row opens the confirm, or the
                        // not-enough-coins notice, unless the row is already at its maximum.
                        if (selection != -1 && touchX >= 347 && touchX <= 481 && PlayerPlane.upgradeLevels[shopItem] - upgradeBase[shopItem] < upgradeMaxes[shopItem]) {
                            if (PlayerPlane.coins >= upgradeCosts[shopItem][PlayerPlane.upgradeLevels[shopItem] - upgradeBase[shopItem]]) {
                                shopBuyState = 0;
                                soundPlayer.playSound(7);
                                break;
                            }
                            shopBuyState = 1;
                            break;
                        }
                        for (int slot = 0; slot < 3; slot++) {
                            // The three pack slots along the bottom open the pack popup.
                            if (touchX >= shopSlotX + (shopSlotWidth + shopSlotX * 2) * slot && touchX < shopSlotX + (shopSlotWidth + shopSlotX * 2) * slot + shopSlotWidth && touchY >= 675
                                    && touchY <= 800) {
                                shopIndex = slot;
                                if (shopIndex >= 0 && shopIndex < 3) {
                                    menuState = 5;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && menuState == 0) {
                        if (shopBuyState >= 0) {
                            if (touchX >= 150 && touchX <= 336 && touchY >= 501 && touchY <= 560) {
                                shopButtonPressed = 1;
                            }
                            break;
                        }
                        for (int slot = 0; slot < 3; slot++) {
                            if (touchX >= shopSlotX + (shopSlotWidth + shopSlotX * 2) * slot && touchX < shopSlotX + (shopSlotWidth + shopSlotX * 2) * slot + shopSlotWidth && touchY >= 675
                                    && touchY <= 800) {
                                shopIndex = slot;
                                break;
                            }
                        }
                        break;
                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && menuState == 0) {
                        if (shopBuyState >= 0) {
                            if (touchX >= 150 && touchX <= 336 && touchY >= 501 && touchY <= 560) {
                                shopButtonPressed = 1;
                            }
                            break;
                        }
                        for (int slot = 0; slot < 3; slot++) {
                            if (touchX >= shopSlotX + (shopSlotWidth + shopSlotX * 2) * slot && touchX < shopSlotX + (shopSlotWidth + shopSlotX * 2) * slot + shopSlotWidth && touchY >= 675
                                    && touchY <= 800) {
                                shopIndex = slot;
                                break;
                            }
                        }
                    }
                    break;
                }
                case 10: {
                    // The skip button at the bottom right ends the dialogue at once.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && touchX >= 320 && touchX <= 480 && touchY >= 750 && touchY <= 800) {
                        if (selectedStage >= 6) {
                            gameCompleted = true;
                        }
                        else {
                            dialogueDone = true;
                        }
                        soundPlayer.playSound(7);
                    }
                    break;
                }
                case 11: {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        touchStartX = touchX;
                        break;
                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        if (touchX >= 410 && touchX <= 480 && touchY >= 16 && touchY <= 101) {
                            pendingState = 2;
                            break;
                        }
                        // A swipe of more than 10 px to the left moves to the next help page, and
                        // to the right to the previous one, within pages 0 to 2.
                        if (touchX < touchStartX - 10) {
                            ++helpPage;
                            if (helpPage > 2) {
                                helpPage = 2;
                            }
                            helpTick = 0;
                            helpShift = 0;
                            break;
                        }
                        if (touchX > touchStartX + 10) {
                            --helpPage;
                            if (helpPage < 0) {
                                helpPage = 0;
                            }
                            helpTick = 0;
                            helpShift = 0;
                        }
                    }
                    break;
                }
                case 12: {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP && touchX >= 410 && touchX <= 480 && touchY >= 16 && touchY <= 101) {
                        pendingState = 2;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            result = 1;
        }
        return result != 0;
    }

    /**
     * Game loop on its own thread. It draws, then ticks unless the pause menu, a popup, inMenu or
     * MainActivity.paused holds it; a pending state request is applied even then. Exceptions in a
     * pass are swallowed so the loop keeps running.
     */
    @Override
    public void run() {
        while (this.running) {
            final long frameStart = System.currentTimeMillis();
            try {
                drawFrame();
                if ((currentState == 3 && !pauseMenuOpen && menuState == 0 || currentState != 3 && menuState == 0) && !inMenu && !MainActivity.paused || pendingState != -1) {
                    updateState();
                }
            }
            catch (Exception ex) {}
            final long frameEnd = System.currentTimeMillis();
            // Sleeps out the rest of 60 ms, allowing at most about 16 passes a second. fps is
            // measured on the work time alone, so 20 ms of work gives 50.
            if (frameEnd - frameStart < 60L) {
                try {
                    Thread.sleep(60L - (frameEnd - frameStart));
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (frameEnd - frameStart > 0L) {
                this.fps = 1000L / (frameEnd - frameStart);
            }
        }
    }

    /**
     * Restarts the loop when the surface returns after surfaceDestroyed stopped it, creating a new
     * thread only if the old one has ended.
     */
    @Override
    public void surfaceChanged(final SurfaceHolder surfaceHolder, final int format, final int width, final int height) {
        if (!this.running) {
            this.running = true;
            if (gameThread == null || !gameThread.isAlive()) {
                gameThread = new Thread(this);
                gameThread.start();
            }
        }
    }

    /**
     * Builds the game only while MainActivity.restartPending is false, and then sets it. It also
     * sets the 480 by 800 field and the holder that drawFrame posts to, then starts the loop.
     */
    @Override
    public void surfaceCreated(final SurfaceHolder surfaceHolder) {
        if (!MainActivity.restartPending) {
            MainActivity.restartPending = true;
            this.surfaceHolder = this.getHolder();
            viewWidth = 480;
            viewHeight = 800;
            this.initGame();
            this.running = true;
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * Ends the loop after its current pass; surfaceChanged restarts it.
     */
    @Override
    public void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
        this.running = false;
    }
}
