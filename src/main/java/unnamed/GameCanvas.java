/*
 * Runs a tile-based puzzle game on a fixed 128 by 128 full-screen MIDP canvas through one
 * background thread that, about every 100 ms, advances the state of the current mode and then
 * repaints. Two bytes steer everything: gameState (1 running, 0 paused by hideNotify) and mode
 * (splash, staged loader, menus, text pages, play, stage clear, stage select, next-level load,
 * ending), and run(), paint() and keyPressed() each switch on them. In play, key handlers only set
 * heldKey, viewKey or flags; run() then calls updateRole, which reaches the tools through
 * updateTools, then updateToolMotion, then the demon chase, and afterwards clears the per-tick
 * support and weight flags so the next tick rebuilds them. Level data lives in toolList, one Actor
 * per map cell valued 17 to 35, built by loadGameStep or rebuilt by loadLevel. Progress is kept in
 * record 1 of the record store named by saveName.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import main.GameMIDlet;

public final class GameCanvas extends Canvas implements PathPoints, Runnable
{
    /**
     * Both are fixed at 128 by the constructor, whatever the real display reports. Every layout,
     * clamp, centring and camera formula in this class uses them, so changing them moves the
     * menus, the boxes and the camera limits together.
     */
    public int screenWidth = 0;
    public int screenHeight = 0;
    /**
     * The single game-loop thread that executes run(). The constructor starts it only when this
     * field is still null, so one canvas gets one loop.
     */
    private Thread thread = null;
    /**
     * Public flag that startLoader clears just before it starts a Loader thread on this canvas.
     */
    public boolean loaderDone;
    /**
     * At 1, run() steps the current mode. At 0, set by hideNotify, every mode update is skipped
     * while repaints go on drawing the pause box, and only the '*' key sets it back to 1.
     */
    private byte gameState = 1;
    /**
     * Current screen number. run(), paint() and keyPressed() each switch on it, so a new screen
     * needs matching cases wherever it has logic, drawing or key handling; a value without a case
     * only repaints.
     */
    public byte mode = 0;
    /**
     * Mode that the back key (-7) returns to from the sound page and the two text pages, or -1
     * when unset.
     */
    private byte returnMode = -1;
    /**
     * Holds the outer returnMode while a text page is opened from the in-game menu: opening help
     * from mode 14 stores 10 here and 14 in returnMode, and backing out of the page restores 10,
     * so the menu can still resume play afterwards.
     */
    private byte prevReturnMode = -1;
    /**
     * Direction key held during play: -1 up, -2 down, -3 left, -4 right, 0 none. keyPressed sets
     * it, keyReleased clears it, and updateRole acts on it only on ticks where the role stands
     * exactly on a cell corner.
     */
    private short heldKey = 0;
    public boolean soundOn;
    private SoundPlayer[] players = null;
    /**
     * Tick counter of mode 3: values 0 to 14 show the first logo, 15 to 29 the second, and at 30
     * the mode turns to 4. A key press jumps it to 15 or to 30.
     */
    private int splashTicks = 0;
    private Image splashImage1 = null;
    private Image splashImage2 = null;
    private Image menuBackImage;
    private Image menuItemsImage;
    private Image titleImage;
    private Image menuExtraImage;
    private Image starImage;
    private Image bottleImage;
    public Image nextImage = null;
    private Image okImage = null;
    private Image backTileImage = null;
    private Image loadingImage = null;
    private Image stageBackImage;
    private Image openPointImage;
    private Image closedPointImage;
    private Image currentPointImage;
    /**
     * Tick counter of mode 17, copied into loadStep each tick so drawLoading fills the bar; when
     * it reaches 12 the next level is built.
     */
    private int clearTicks;
    /**
     * Main-menu animation clock, raised once per tick in mode 4 and held at 20. returnToMenu does
     * not reset it, so later visits to the menu show the finished layout at once.
     */
    private int menuTick;
    /**
     * Choice id for each menu position. The same value is the row of menuItemsImage drawn in
     * mainMenu and the case handled by keyPressed in mode 4.
     */
    private int[] menuOrder = { 0, 1, 2, 3, 4, 6 };
    /**
     * Position in menuOrder, wrapped at both ends by the direction keys. choiceId is updated
     * together with it wherever it changes.
     */
    private int menuItemId = 0;
    private int choiceId = 0;
    private int menuOffset = 0;
    /**
     * Cursor of the in-game menu, 0 to 4, wrapped by the up and down keys and put back to 0 by
     * resetProgress.
     */
    private int gameMenuIndex = 0;
    /**
     * Name of the record store: record 1 holds levelID and saveLevelID as two ints, record 2 holds
     * the sound flag as a boolean.
     */
    String saveName = "GiftedBaby";
    /**
     * Level being played, counted from 1. It chooses the map file (level 3 reads /3.map), the
     * start dialog, the stage-select marker and the special cases for levels 1, 7, 16, 17, 18 and
     * 22.
     */
    private int levelID = 1;
    /**
     * Highest unlocked level. Stage select cannot move past it, and clearing the level equal to it
     * raises it by one.
     */
    private int saveLevelID = 1;
    /**
     * Step counter of the mode 2 loader, 0 to 20, and also the fill of the loading bar, drawn as
     * loadStep/20 of the bar image width.
     */
    private int loadStep = 0;
    /**
     * Diagonal drift of the tiled background, 0 to 35 px, advanced once per drawBackground call
     * and therefore once per paint of a screen that draws it.
     */
    private int bgOffset = 0;
    /**
     * Text page scrolling: each key moves textScrollY by scrollStep, 20 px. pageTop, 40, is both
     * its topmost and its reset value, and moreBelow is written back by drawText after every
     * paint.
     */
    private int scrollStep = 20;
    private int pageTop = 40;
    private int textScrollY = pageTop;
    private boolean moreBelow = true;
    private char letter1;
    private char letter2;
    private char letter3;
    private int letterBase;
    private int letterCode;
    private boolean inputActive = false;
    private GameMap map;
    private ActionSprite roleSprite = null;
    private ActionSprite demonSprite = null;
    private ActionSprite effectSprite = null;
    private Image huiImage = null;
    private Image toolImage = null;
    private Image milkImage = null;
    private Image ballImage = null;
    private Image pigImage = null;
    private Image ladderImage = null;
    private Image tanImage = null;
    private Image zamenImage = null;
    private Image doorTxImage = null;
    private Image doorButtonImage = null;
    /**
     * Open state of the three door colours. Doors of types 25 to 27 use index type - 25 and their
     * buttons of types 28 to 30 use type - 28, so door 26 opens with button 29.
     */
    private boolean[] doorOpen = { false, false, false };
    /**
     * Who keeps each button pressed: -2 nobody, -1 the role, otherwise the index in toolList of
     * the tool resting on it. Only that holder releases the button again.
     */
    private int[] doorHolder = { -2, -2, -2 };
    /**
     * Vertical offset of the scrolling texture inside closed doors, from 0 up to one band height
     * minus 1; one value is shared by every door.
     */
    private byte doorTextureOffset = 0;
    private Image barImage = null;
    private Image rope1Image = null;
    private Image rope2Image = null;
    private Image gearImage = null;
    /**
     * Index in toolList of each of the two bars of type 34, left bar first once loading is done;
     * null when the level has no bar, which is what every bar check tests.
     */
    private int[] connToolID = null;
    /**
     * Start Y of each bar, then the highest (connToolTop) and lowest (connToolBottom) Y each bar
     * may reach. These three arrays keep the order in which the bars were found in the map, not
     * the left-right order of connToolID.
     */
    private int[] connToolStartY = null;
    private int[] connToolTop = null;
    private int[] connToolBottom = null;
    /**
     * Map Y of the overhead rope and gears drawn between the two bars, and of the top of each
     * bar's hanging rope.
     */
    private int connToolPos = 20;
    private Image magnetImage = null;
    private Image arrowImage = null;
    /**
     * Riders standing on the left and on the right bar this tick, up to four each: -2 empty, -1
     * the role, otherwise a toolList index. run() empties them every tick; updateTools and
     * updateToolMotion refill them before the bar pass moves the riders along.
     */
    private int[] connToolLeftRiders = null;
    private int[] connToolRightRiders = null;
    /**
     * One slot: 0 while nothing is carried, 18 after a tool of type 18 was picked up. It is
     * created only in levels that contain such a tool, so the drop code checks it for null first.
     */
    private int[] pickedTools = null;
    /**
     * Dialog panel built in loader step 6 and kept across loadLevel calls, which only move its
     * index.
     */
    private DialogPanel dialog = null;
    public Image faceImage = null;
    public Image motherImage = null;
    private Image dialogExtraImage = null;
    public Image dialogImage = null;
    /**
     * lastTick is the clock value of the previous play tick, or 0 right after loading so the first
     * tick adds nothing. elapsedTime feeds the 200 s limit and the bar drawn by drawHpBar;
     * totalTime is the clear time shown on the stage clear box.
     */
    private long lastTick = 0L;
    private long elapsedTime = 0L;
    private long totalTime = 0L;
    private Image hpBackImage = null;
    private Image hpImage = null;
    private Image stageNumImage;
    /**
     * One Actor per map cell valued 17 to 35, plus an extra one on level 7; toolNum is its length.
     * Indexes into it are stored in connToolID, the rider arrays and doorHolder, so its order must
     * stay fixed during a level.
     */
    private Actor[] toolList = null;
    private int toolNum = 0;
    private Walker role = null;
    private Demon demon = null;
    /**
     * While true, the play update in run() is skipped and the select and down keys drive the
     * dialog. Level 1 starts with it set.
     */
    private boolean dialogActive = false;
    /**
     * Map view mode, toggled by '#'. Play is frozen and the direction keys scroll the camera
     * instead of moving the role.
     */
    private boolean viewMode = false;
    /**
     * Stage end flags. Once either is set, run() plays the end animation for 15 ticks counted by
     * endTicks and then leaves play.
     */
    private boolean stageCleared = false;
    private boolean stageFailed = false;
    private int endTicks = 0;
    /**
     * Ticks left before the role is put back at the door after falling out of the map; 0 when no
     * respawn is waiting, which is also what lets computeExit trigger.
     */
    private int respawnDelay = 0;
    /**
     * Lets the type 35 tool open the dialog only once; set back to true each time a level
     * containing such a tool is built.
     */
    private boolean newTool = true;
    /**
     * Set by '*' during play. run() rebuilds the level at the start of its next play tick, so the
     * rebuild never happens inside a key event.
     */
    private boolean restartPending = false;
    /**
     * View-mode scroll key: 0 up, 1 down, 2 left, 3 right, -1 none; cleared when the key is
     * released.
     */
    private byte viewKey = -1;
    /**
     * Map position of the type 17 start door. The role drops in here at the start and after each
     * respawn, and the door's light beam is drawn toward it.
     */
    private int startDoorX = 0;
    private int startDoorY = 0;
    private Image wordImage = null;
    private Image numBackImage = null;
    private Image numExtraImage = null;
    private Image numImage = null;
    /**
     * Stage clear choice: 1 goes on to the next level, 0 replays this one. The left key selects 1
     * and the right key selects 0.
     */
    private int curChoice = 0;
    public Image frameImage = null;
    private Image gameMenuButtonImage = null;
    private Image gameMenuHandImage = null;
    private Image gameMenuTextImage = null;
    private Image gameMenuExtraImage = null;
    private Image gameMenuExtraImage2 = null;
    private SplashScreen splash;
    private ExitPrompt exitPrompt;
    private MessageBox messagePopup;
    /**
     * The title's bottom edge slides from Y 20 to Y 52 over menu ticks 1 to 5.
     */
    private int[] titleY = { 20, 52 };
    private int[] heroY = { 200, 86 };
    /**
     * Star path from (6, 147) to (50, 5), covered over menu ticks 6 to 13.
     */
    private int[][] starPath = { { 6, 147 }, { 50, 5 } };
    /**
     * Frame schedule of the twinkling star, renewed on every third twinkle tick in mainMenu.
     */
    private int[] starFrames = new int[3];

    /**
     * The screen size is set to a fixed 128 by 128 and the helper screens receive this canvas
     * before the thread starts, because run() calls splash.runSplash() on its very first tick in
     * mode 1 and paint uses messagePopup on every frame.
     */
    public GameCanvas() {
        this.setFullScreenMode(true);
        this.screenWidth = 128;
        this.screenHeight = 128;
        this.splash = new SplashScreen(this);
        this.messagePopup = new MessageBox(this);
        this.exitPrompt = new ExitPrompt(this);
        this.mode = 1;
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    /**
     * Puts a new game back at level 1 with both progress values at 1, the in-game menu cursor at 0
     * and the intro dialog on. Callers that want the saved progress call loadRecords afterwards,
     * which overwrites the two level values.
     */
    private void resetProgress() {
        this.gameMenuIndex = 0;
        this.letter3 = (this.letter2 = (this.letter1 = 'A'));
        this.letterCode = 65;
        this.letterBase = 0;
        this.levelID = 1;
        this.saveLevelID = 1;
        // Level 1 begins with its dialog, so play stays frozen until the player has read through
        // it.
        this.dialogActive = true;
        this.viewMode = false;
    }

    /**
     * Switches from the main menu to stage select: the menu images are freed, the four
     * stage-select images are loaded unless already held, and the saved level values are read
     * before mode 16 is shown.
     */
    private void openStageSelect() {
        this.freeMenuImages();
        // A failed image load is only printed; the screen is entered anyway and draws whatever did
        // load.
        try {
            if (this.stageBackImage == null) {
                this.stageBackImage = Image.createImage("/menu/back.png");
            }
            if (this.openPointImage == null) {
                this.openPointImage = Image.createImage("/stage/point_open.png");
            }
            if (this.closedPointImage == null) {
                this.closedPointImage = Image.createImage("/stage/point_close.png");
            }
            if (this.currentPointImage == null) {
                this.currentPointImage = Image.createImage("/stage/choiced.png");
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        // resetProgress runs first so that loadRecords can overwrite levelID and saveLevelID with
        // the saved pair. On a store that is still empty, the reset values 1 and 1 are the ones
        // written.
        this.resetProgress();
        this.loadRecords();
        this.mode = 16;
    }

    void loadRecords() { // Load the save file, or create it with the current values
        RecordStore store = null;
        try {
            // Opening with true creates the store when it is absent, so a first run falls into the
            // else branch with zero records.
            store = RecordStore.openRecordStore(this.saveName, true);
            if (store.getNumRecords() > 0) {
                ByteArrayInputStream byteArray = null;
                DataInputStream in = null;
                byte[] bytes = null;

                // Record IDs start at 1 and getNextRecordID() is one past the highest so far, so a
                // store made by this method is read as records 1 and 2. A missing ID throws, and
                // the catch then ends the whole read.
                for (int i = 1; i < store.getNextRecordID(); ++i) {
                    store.getRecordSize(i);
                    bytes = store.getRecord(i);

                    byteArray = new ByteArrayInputStream(bytes, 0, bytes.length);
                    in = new DataInputStream(byteArray);

                    // Record 1 holds two ints in this order: the current level, then the highest
                    // unlocked level. saveProgress writes the same layout, so the order has to
                    // stay the same in both places.
                    if (i == 1) {
                        this.levelID = in.readInt();
                        this.saveLevelID = in.readInt();
                    }

                    // Record 2's boolean is read but not assigned, so soundOn keeps its value in
                    // memory.
                    if (i == 2) {
                        in.readBoolean();
                    }
                }
            } else {
                ByteArrayOutputStream byteArray = null;
                DataOutputStream out = null;
                byte[] bytes = null;

                // Adds record 1 (levels) and then record 2 (sound) in that order, so on a fresh
                // store they get IDs 1 and 2, which saveProgress and saveRecord later overwrite
                // with setRecord.
                for (int i = 1; i <= 2; ++i) {
                    byteArray = new ByteArrayOutputStream();
                    out = new DataOutputStream(byteArray);

                    if (i == 1) {
                        out.writeInt(this.levelID);
                        out.writeInt(this.saveLevelID);
                    }

                    if (i == 2) {
                        out.writeBoolean(this.soundOn);
                    }

                    out.flush();
                    out.close();
                    bytes = byteArray.toByteArray();
                    store.addRecord(bytes, 0, bytes.length);
                }
            }
        }
        catch (Exception e) {
            // Any failure closes the store here, and the finally block closes it again; the
            // exception of that second close is swallowed.
            if (store != null) {
                try {
                    store.closeRecordStore();
                }
                catch (Exception ex) {
                }
            }
        }
        finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                }
                catch (Exception ex) {
                }
            }
        }
    } // loadRecords()


    void saveRecord(String saveName) { // Stores the sound setting in record 2
        RecordStore store = null;
        try {
            // setRecord only replaces an existing record, so record 2 must already exist, as
            // loadRecords creates it on a fresh store; otherwise the exception lands in the catch
            // and nothing is stored.
            store = RecordStore.openRecordStore(saveName, true);

            ByteArrayOutputStream byteArray = new ByteArrayOutputStream();

            DataOutputStream out = new DataOutputStream(byteArray);
            out.writeBoolean(this.soundOn);

            out.flush();

            out.close();

            byte[] bytes = byteArray.toByteArray();
            store.setRecord(2, bytes, 0, bytes.length);
        }
        catch (Exception e) {
            if (store != null) {
                try {
                    store.closeRecordStore();
                }
                catch (Exception ex) {
                    System.out.println("closeRecordStroe fail!" + ex);
                }
            }
            System.out.println("Error:" + e.getMessage());
        }
        finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                }
                catch (Exception ex) {
                    System.out.println("Error:" + ex.getMessage());
                }
            }
        }
    } // saveRecord()


    /**
     * Loads each menu and shared screen image only when its field is null, so repeated calls after
     * freeMenuImages or freeGameRes reload just what was dropped. One try covers all loads, so the
     * first failure skips every later image in the list.
     */
    void loadMenuImages() {
        try {
            if (this.menuBackImage == null) {
                this.menuBackImage = Image.createImage("/menu/back.png");
            }
            if (this.menuItemsImage == null) {
                this.menuItemsImage = Image.createImage("/menu-1.png");
            }
            if (this.titleImage == null) {
                this.titleImage = Image.createImage("/menu/title.png");
            }
            if (this.starImage == null) {
                this.starImage = Image.createImage("/menu/star.png");
            }
            if (this.bottleImage == null) {
                this.bottleImage = Image.createImage("/menu/bottle.png");
            }
            if (this.nextImage == null) {
                this.nextImage = Image.createImage("/prenext.png");
            }
            if (this.okImage == null) {
                this.okImage = Image.createImage("/ok.png");
            }
            if (this.backTileImage == null) {
                this.backTileImage = Image.createImage("/back.png");
            }
            if (this.frameImage == null) {
                // frameImage, loadingImage and hpImage are also used during play and are dropped
                // by freeGameRes, which is why returning to the menu reloads them here.
                this.frameImage = ImageUtils.loadImage("/gamemenu-back.png");
            }
            if (this.loadingImage == null) {
                this.loadingImage = ImageUtils.loadImage("/loading.png");
            }
            if (this.hpImage == null) {
                this.hpImage = ImageUtils.loadImage("/hp.png");
            }
            if (this.stageNumImage == null) {
                this.stageNumImage = ImageUtils.loadImage("/stageNum.png");
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        // Menu cursor back to the first position, whose choice id is 0.
        this.menuItemId = 0;
        this.choiceId = this.menuOrder[this.menuItemId];
    } // loadMenuImages()


    /**
     * Drops only the five images drawn by mainMenu. The next, ok, back tile, frame, loading, hp
     * and stage number images stay, because the text pages, the loader and the play screen draw
     * them.
     */
    void freeMenuImages() {
        if (this.menuBackImage != null) {
            this.menuBackImage = null;
        }
        if (this.menuItemsImage != null) {
            this.menuItemsImage = null;
        }
        if (this.titleImage != null) {
            this.titleImage = null;
        }
        if (this.starImage != null) {
            this.starImage = null;
        }
        if (this.bottleImage != null) {
            this.bottleImage = null;
        }
        // Asks for a collection so the dropped images can be reclaimed before the next screen
        // loads its own.
        System.gc();
    } // freeMenuImages()

    /**
     * Loader for mode 2, called once per tick with loadStep. The steps depend on each other: step
     * 4 reads images from step 3, step 5 needs startDoorX from step 4, and loadLevel later needs
     * dialog from step 6.
     */
    private void loadGameStep() { // Loads one part of the game resources per call
        try {
            switch (this.loadStep) {
                // Step 0 loads nothing: run() calls this method before raising loadStep, so the
                // first loader tick only shows the empty bar.
                case 0:
                    return;
                case 1:
                    // A new map is loaded from the level number, for example level 3 reads /3.map.
                    // Later steps read its cells through GameMap's static fields rather than
                    // through this object.
                    this.map = new GameMap();
                    this.map.loadMap("/" + this.levelID + ".map");
                    return;
                case 2:
                    // Each ActionSprite pairs an animation table with its image; drawRole,
                    // drawTool and drawGame draw the role, demon and effect frames from these
                    // three.
                    this.roleSprite = new ActionSprite("/animation/role.bin", "/role.png");
                    this.demonSprite = new ActionSprite("/animation/daimon.bin", "/daimon.png");
                    this.effectSprite = new ActionSprite("/animation/effect.bin", "/effect.png");
                    return;
                case 3:
                    // Every tool image is loaded here because step 4 divides their widths into
                    // frame sizes. A failure stops this step at that image and the catch only
                    // prints it, leaving later images of the step null.
                    this.huiImage = ImageUtils.loadImage("/hui.png");
                    this.toolImage = ImageUtils.loadImage("/tool.png");
                    this.milkImage = ImageUtils.loadImage("/milk.png");
                    this.ballImage = ImageUtils.loadImage("/ball.png");
                    this.pigImage = ImageUtils.loadImage("/pig.png");
                    this.ladderImage = ImageUtils.loadImage("/ladder-2.png");
                    this.tanImage = ImageUtils.loadImage("/tan.png");
                    this.zamenImage = ImageUtils.loadImage("/door-zamen.png");
                    this.doorTxImage = ImageUtils.loadImage("/door-tx.png");
                    this.doorButtonImage = ImageUtils.loadImage("/door-button.png");
                    this.doorOpen = (new boolean[] { false, false, false });
                    this.barImage = ImageUtils.loadImage("/bar.png");
                    this.rope1Image = ImageUtils.loadImage("/rope-1.png");
                    this.rope2Image = ImageUtils.loadImage("/rope-2.png");
                    this.gearImage = ImageUtils.loadImage("/gear.png");
                    this.magnetImage = ImageUtils.loadImage("/magnet.png");
                    this.arrowImage = ImageUtils.loadImage("/arrow.png");
                    this.wordImage = ImageUtils.loadImage("/word.png");
                    this.hpBackImage = ImageUtils.loadImage("/bg-hp.png");
                    // The clocks start at 0; lastTick 0 tells run() not to add a time delta on the
                    // first play tick.
                    this.lastTick = 0L;
                    this.elapsedTime = 0L;
                    this.totalTime = 0L;
                    return;
                case 4:
                    System.out.println("loadGameRes level = " + this.levelID);
                    // Level 7 gets one tool more than the map has; it is added by hand after the
                    // scan.
                    if (this.levelID == 7) {
                        this.toolNum = GameMap.countCells() + 1;
                    } else {
                        this.toolNum = GameMap.countCells();
                    }
                    // The array size has to match the number of cells the scan below accepts,
                    // values 17 to 35, or the scan and the extra level 7 tool would not fill it
                    // exactly.
                    this.toolList = new Actor[this.toolNum];
                    int k = 0;
                    // Row-major scan, so tools are numbered top to bottom and left to right. Each
                    // cell is 20 px, so row 3, column 5 gives position (100, 60).
                    for (int i = 0; i < GameMap.mapRows; ++i) {
                        for (int j = 0; j < GameMap.mapCols; ++j) {
                            if ((GameMap.cells[i][j] > 16) && (GameMap.cells[i][j] < 36)) {
                                this.toolList[k] = new Actor(2);
                                this.toolList[k].type = GameMap.cells[i][j];
                                this.toolList[k].stop();
                                this.toolList[k].setPosition(j * 20, i * 20);
                                ++k;
                            }
                        }
                    }

                    if (this.levelID == 7) {
                        // Extra tool of type 35 at (320, 160), which is the cell in column 16, row
                        // 8.
                        this.toolList[(this.toolNum - 1)] = new Actor(2);
                        this.toolList[(this.toolNum - 1)].type = 35;
                        this.toolList[(this.toolNum - 1)].stop();
                        this.toolList[(this.toolNum - 1)].setPosition(320, 160);
                    }

                    // Type-specific setup: frame counts, hitbox offsets, weight 1 for tools that
                    // can be pushed or stacked, and fixed for tools that updateToolMotion must not
                    // move. Sizes come from the frame widths of the sheets, e.g. the ball sheet
                    // holds 4 frames across.
                    for (int l = 0; l < this.toolList.length; ++l) {
                        switch (this.toolList[l].type) {
                            // Start door: its position is where the role enters, so step 5, which
                            // places the role, has to run after this step.
                            case 17:
                                this.startDoorX = this.toolList[l].posX;
                                this.startDoorY = this.toolList[l].posY;
                                this.toolList[l].addSlot(3, 2);
                                this.toolList[l].setAnimation((byte) 0);
                                this.toolList[l].direction = 4;
                                break;
                            case 18:
                                // Creates the one-slot carry store only in levels that contain
                                // this tool; the drop key checks it for null first.
                                this.pickedTools = new int[1];
                                this.toolList[l].frameCount = 4;
                                this.toolList[l].width = (this.pigImage.getWidth() / 2);
                                this.toolList[l].height = this.pigImage.getHeight();
                                this.toolList[l].fixed = true;
                                this.toolList[l].setOffsets(new int[] { 0, 0, 0, 0 });
                                break;
                            case 19:
                                this.toolList[l].frameCount = 4;
                                this.toolList[l].width = (this.ballImage.getWidth() / 4);
                                this.toolList[l].height = this.ballImage.getHeight();
                                this.toolList[l].setOffsets(new int[] { 0, 0, 0, 0 });
                                this.toolList[l].weight = 1;
                                break;
                            case 20:
                                this.toolList[l].frameCount = 1;
                                this.toolList[l].width = (this.pigImage.getWidth() / 2);
                                this.toolList[l].height = this.pigImage.getHeight();
                                this.toolList[l].setOffsets(new int[] { 0, 0, 0, 2 });
                                this.toolList[l].weight = 1;
                                break;
                            case 21:
                                this.toolList[l].frameCount = 1;
                                this.toolList[l].width = (this.pigImage.getWidth() / 2);
                                this.toolList[l].height = this.pigImage.getHeight();
                                this.toolList[l].setOffsets(new int[] { 0, 0, 0, 2 });
                                this.toolList[l].weight = 1;
                                break;
                            case 22:
                                this.toolList[l].frameCount = 3;
                                this.toolList[l].width = (this.tanImage.getWidth() / 5);
                                this.toolList[l].height = this.tanImage.getHeight();
                                this.toolList[l].setOffsets(new int[] { 4, -4, 0, 0 });
                                break;
                            case 23:
                            case 24:
                                this.toolList[l].frameCount = 1;
                                this.toolList[l].width = (this.magnetImage.getWidth() / 2);
                                this.toolList[l].height = this.magnetImage.getHeight();
                                this.toolList[l].setOffsets(new int[] { 0, 0, 0, 2 });
                                this.toolList[l].weight = 1;
                                break;
                            case 25:
                            case 26:
                            case 27:
                                this.toolList[l].frameCount = 4;
                                this.toolList[l].fixed = true;
                                this.toolList[l].width = (this.doorButtonImage.getWidth() / 2);
                                this.toolList[l].height = (this.doorButtonImage.getHeight() / 3);
                                this.toolList[l].setOffsets(new int[] { 0, 0, 0, 0 });
                                break;
                            case 28:
                            case 29:
                            case 30:
                                this.toolList[l].fixed = true;
                                this.toolList[l].width = (this.zamenImage.getWidth() / 3);
                                this.toolList[l].height = this.zamenImage.getHeight();
                                this.toolList[l].setOffsets(new int[] { 3, -3, 0, 0 });
                                break;
                            case 31:
                                this.toolList[l].fixed = true;
                                // Type 31 marks the demon's start cell: the tool itself stays
                                // fixed and a separate 20 by 20 px Demon with four animation slots
                                // is created at its position.
                                this.demon = new Demon(4);
                                this.demon.width = 20;
                                this.demon.height = 20;
                                this.demon.addSlot(0, 2);
                                this.demon.addSlot(1, 2);
                                this.demon.addSlot(2, 2);
                                this.demon.addSlot(3, 2);
                                this.demon.setPosition(this.toolList[l].posX, this.toolList[l].posY);
                                this.demon.setAnimation((byte) 0);
                                break;
                            case 32:
                                this.toolList[l].frameCount = 3;
                                this.toolList[l].width = (this.milkImage.getWidth() / 3);
                                this.toolList[l].height = this.milkImage.getHeight();
                                this.toolList[l].direction = 6;
                                this.toolList[l].fixed = true;
                                this.toolList[l].setOffsets(new int[] { 5, 5, 0, -29 });
                                break;
                            case 34:
                                this.toolList[l].frameCount = 1;
                                this.toolList[l].width = this.barImage.getWidth();
                                this.toolList[l].height = 20;
                                // The bar arrays are built when the first bar is found. Indices
                                // start at -1 and rider slots at -2, the empty markers that
                                // replaceValue and the rider loops look for.
                                if (this.connToolID == null) {
                                    this.connToolID = new int[2];
                                    this.connToolStartY = new int[2];
                                    this.connToolLeftRiders = new int[4];
                                    this.connToolRightRiders = new int[4];
                                    this.connToolTop = new int[2];
                                    this.connToolBottom = new int[2];
                                    this.connToolID[0] = -1;
                                    this.connToolID[1] = -1;
                                    for (int t = 0; t < 4; ++t) {
                                        this.connToolLeftRiders[t] = -2;
                                        this.connToolRightRiders[t] = -2;
                                    }
                                }
                                // replaceValue fills the first empty slot, so the first bar found
                                // takes slot 0 and the second slot 1. A start Y of 0 also counts
                                // as empty, so a bar in the top row would leave its slot open for
                                // the next bar's Y.
                                replaceValue(this.connToolID, l, -1);
                                replaceValue(this.connToolStartY, this.toolList[l].posY, 0);
                                // Levels 16 and 17 let each bar move 60 px, three cells, above and
                                // below its own start. Level 18 derives both ranges from both
                                // start Ys; after the second bar, starts 100 and 140 give tops 40
                                // and 80 and bottoms 160 and 200. Other levels leave every limit
                                // at 0.
                                switch (this.levelID) {
                                    case 16:
                                        replaceValue(this.connToolTop, this.toolList[l].posY - 60, 0);
                                        replaceValue(this.connToolBottom, this.toolList[l].posY + 60, 0);
                                        break;
                                    case 17:
                                        replaceValue(this.connToolTop, this.toolList[l].posY - 60, 0);
                                        replaceValue(this.connToolBottom, this.toolList[l].posY + 60, 0);
                                        break;
                                    case 18:
                                        this.connToolTop[0] = (this.connToolStartY[1] - 100);
                                        this.connToolTop[1] = (this.connToolStartY[0] - 20);
                                        this.connToolBottom[0] = (this.connToolStartY[1] + 20);
                                        this.connToolBottom[1] = (this.connToolStartY[0] + 100);
                                        break;
                                    default:
                                        break;
                                }

                                this.toolList[l].setOffsets(new int[] { 0, 19, 0, 0 });
                                break;
                            // Shares the three-frame tool sheet with type 18: drawTool uses frame
                            // 0 for this type and frame 1 for type 18.
                            case 35:
                                this.toolList[l].frameCount = 1;
                                this.toolList[l].width = (this.toolImage.getWidth() / 3);
                                this.toolList[l].height = this.toolImage.getHeight();
                                this.toolList[l].fixed = true;
                                this.newTool = true;
                                break;
                            default:
                                break;
                        }

                        // Hitbox clamp: any width of 20 or more becomes 20 and any height of 20 or
                        // less becomes 20, so a 24 px wide frame gives width 20 and a 12 px tall
                        // frame gives height 20, while a taller height is kept.
                        if (this.toolList[l].width > 19) {
                            this.toolList[l].width = 20;
                        }
                        if (this.toolList[l].height < 21) {
                            this.toolList[l].height = 20;
                        }
                    }

                    // Keep the left bar of the pair first
                    if ((this.connToolID != null) &&
                            (this.toolList[this.connToolID[0]].posX > this.toolList[this.connToolID[1]].posX)) {
                        // Only the indices are swapped, so connToolStartY, connToolTop and
                        // connToolBottom stay in scan order while connToolID is ordered by X.
                        int swap = this.connToolID[0];
                        this.connToolID[0] = this.connToolID[1];
                        this.connToolID[1] = swap;
                        return;
                    }
                    break;
                case 5:
                    // The role set-up needs startDoorX and startDoorY from step 4. heldKey is
                    // cleared so that a key still held from the menu does not start a step on the
                    // first tick.
                    this.heldKey = 0;
                    // 22 animation slots. The numbers used later include 13 for the door entry, 6
                    // for falling, 0 and 8 for walking, 14 and 15 for standing, 5 and 7 for
                    // climbing, and 3, 4, 11 and 12 for the stage end.
                    this.role = new Walker(22);
                    this.role.addSlot(0, 4);
                    this.role.addSlot(1, 4);
                    this.role.addSlot(2, 4);
                    this.role.addSlot(3, 2);
                    this.role.addSlot(4, 2);
                    this.role.addSlot(5, 4);
                    this.role.addSlot(6, 2);
                    this.role.addSlot(7, 4);
                    this.role.addSlot(8, 4);
                    this.role.addSlot(9, 4);
                    this.role.addSlot(10, 4);
                    this.role.addSlot(11, 2);
                    this.role.addSlot(12, 2);
                    this.role.addSlot(13, 5);
                    this.role.addSlot(14, 1);
                    this.role.addSlot(15, 1);
                    this.role.addSlot(16, 1);
                    this.role.addSlot(17, 1);
                    this.role.addSlot(18, 1);
                    this.role.addSlot(19, 1);
                    this.role.addSlot(20, 2);
                    this.role.addSlot(21, 2);

                    this.placeRoleAtDoor();
                    // In level 1 the role stays hidden behind the intro dialog; keyPressed shows
                    // it when the dialog ends at index 5.
                    if (this.levelID == 1) {
                        this.dialogActive = true;
                        this.role.visible = false;
                    } else {
                        this.dialogActive = false;
                        this.role.visible = true;
                    }
                    // Hitbox of 15 by 35 px, taller than one 20 px cell; weight 1 is what the role
                    // adds to a bar it stands on.
                    this.role.width = 15;
                    this.role.height = 35;
                    this.role.weight = 1;

                    // Centres the view on the drop-in point, two cells above the door, before the
                    // first play frame is drawn.
                    this.centerCamera(this.role.posX, this.role.posY);
                    return;
                case 6:
                    this.faceImage = ImageUtils.loadImage("/face.png");
                    this.motherImage = ImageUtils.loadImage("/mother.png");
                    this.dialogImage = ImageUtils.loadImage("/dlg.png");
                    // The panel is built after its three images are loaded. Each level in the
                    // switch starts at its own break index, level 1 at 0, and levels without a
                    // case keep the panel's default index.
                    this.dialog = new DialogPanel(this);
                    switch (this.levelID) {
                        case 1:
                            this.dialog.setDialogIndex(0);
                            return;
                        case 2:
                            this.dialog.setDialogIndex(this.dialog.breakIndices[2]);
                            return;
                        case 3:
                            this.dialog.setDialogIndex(this.dialog.breakIndices[3]);
                            return;
                        case 4:
                            this.dialog.setDialogIndex(this.dialog.breakIndices[4]);
                            return;
                        case 5:
                            this.dialog.setDialogIndex(this.dialog.breakIndices[5]);
                            return;
                        case 7:
                            this.dialog.setDialogIndex(this.dialog.breakIndices[6]);
                            return;
                        case 9:
                            this.dialog.setDialogIndex(this.dialog.breakIndices[7]);
                            return;
                        case 14:
                            this.dialog.setDialogIndex(this.dialog.breakIndices[8]);
                            return;
                        case 16:
                            this.dialog.setDialogIndex(this.dialog.breakIndices[9]);
                            return;
                        case 17:
                            this.dialog.setDialogIndex(this.dialog.breakIndices[10]);
                            return;
                        case 18:
                            this.dialog.setDialogIndex(this.dialog.breakIndices[11]);
                            return;
                        default:
                            System.out.println("Notice:no dialog!");
                            return;
                    }
                // Step 7 clears the end flags and loads the digit sheet that drawTime uses on the
                // stage clear box.
                case 7:
                    this.stageCleared = false;
                    this.stageFailed = false;
                    this.viewMode = false;
                    this.numImage = ImageUtils.loadImage("/num.png");
                    return;
                case 8:
                    // frameImage may still be held from the menu; the three in-game menu images
                    // are loaded fresh every time.
                    if (this.frameImage == null) {
                        this.frameImage = ImageUtils.loadImage("/gamemenu-back.png");
                    }
                    this.gameMenuButtonImage = ImageUtils.loadImage("/gamemenu-button.png");
                    this.gameMenuHandImage = ImageUtils.loadImage("/gamemenu-hand.png");
                    this.gameMenuTextImage = ImageUtils.loadImage("/menu-2.png");
                    break;
                // Steps 9 to 20 load nothing and only let the bar fill; run() switches to play
                // after step 20.
                default:
                    break;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            System.out.println("error:load game resource error on step " + this.loadStep);
        }
    }

    /**
     * Rebuilds the level from the map file and keeps the images, sprites, role and dialog from the
     * loader. It saves progress first. loadGameStep must have run before, because dialog and role are
     * only created there.
     */
    private void loadLevel() { // (Re)builds the current level
        // The old level objects are dropped and collected before the new map loads, so two maps do
        // not have to fit in memory at once.
        this.toolList = null;
        GameMap.releaseTiles();
        this.map = null;
        this.demon = null;
        this.connToolID = null;
        this.stopSound();
        System.gc();
        this.doorOpen = (new boolean[] { false, false, false });
        // Progress is written before the rebuild, so a restart or a replay also stores the current
        // levelID and saveLevelID.
        this.saveProgress(this.saveName);
        this.map = new GameMap();
        this.map.loadMap("/" + this.levelID + ".map");
        System.out.println("loadGameRes level = " + this.levelID);
        if (this.levelID == 7) {
            this.toolNum = GameMap.countCells() + 1;
        } else {
            this.toolNum = GameMap.countCells();
        }
        this.toolList = new Actor[this.toolNum];
        int k = 0;
        for (int i = 0; i < GameMap.mapRows; ++i) {
            for (int j = 0; j < GameMap.mapCols; ++j) {
                // Same scan and per-type setup as loader step 4. Sizes are taken from the already
                // loaded image fields, so a level change reuses the loader's images.
                if ((GameMap.cells[i][j] > 16) && (GameMap.cells[i][j] < 36)) {
                    this.toolList[k] = new Actor(2);
                    this.toolList[k].type = GameMap.cells[i][j];
                    this.toolList[k].stop();
                    this.toolList[k].setPosition(j * 20, i * 20);
                    ++k;
                }
            }
        }

        if (this.levelID == 7) {
            this.toolList[(this.toolNum - 1)] = new Actor(2);
            this.toolList[(this.toolNum - 1)].type = 35;
            this.toolList[(this.toolNum - 1)].stop();
            this.toolList[(this.toolNum - 1)].setPosition(320, 160);
        }

        for (int l = 0; l < this.toolList.length; ++l) {
            switch (this.toolList[l].type) {
                case 17:
                    this.startDoorX = this.toolList[l].posX;
                    this.startDoorY = this.toolList[l].posY;
                    this.toolList[l].addSlot(3, 2);
                    this.toolList[l].setAnimation((byte) 0);
                    this.toolList[l].direction = 4;
                    break;
                case 18:
                    this.pickedTools = new int[1];
                    this.toolList[l].frameCount = 4;
                    this.toolList[l].width = (this.pigImage.getWidth() / 2);
                    this.toolList[l].height = this.pigImage.getHeight();
                    this.toolList[l].fixed = true;
                    this.toolList[l].setOffsets(new int[] { 0, 0, 0, 0 });
                    break;
                case 19:
                    this.toolList[l].frameCount = 4;
                    this.toolList[l].width = (this.ballImage.getWidth() / 4);
                    this.toolList[l].height = this.ballImage.getHeight();
                    this.toolList[l].setOffsets(new int[] { 0, 0, 0, 0 });
                    this.toolList[l].weight = 1;
                    break;
                case 20:
                    this.toolList[l].frameCount = 1;
                    this.toolList[l].width = (this.pigImage.getWidth() / 2);
                    this.toolList[l].height = this.pigImage.getHeight();
                    this.toolList[l].setOffsets(new int[] { 0, 0, 0, 2 });
                    this.toolList[l].weight = 1;
                    break;
                case 21:
                    this.toolList[l].frameCount = 1;
                    this.toolList[l].width = (this.pigImage.getWidth() / 2);
                    this.toolList[l].height = this.pigImage.getHeight();
                    this.toolList[l].setOffsets(new int[] { 0, 0, 0, 2 });
                    this.toolList[l].weight = 1;
                    break;
                case 22:
                    this.toolList[l].frameCount = 3;
                    this.toolList[l].width = (this.tanImage.getWidth() / 5);
                    this.toolList[l].height = this.tanImage.getHeight();
                    this.toolList[l].setOffsets(new int[] { 4, -4, 0, 0 });
                    break;
                case 23:
                case 24:
                    this.toolList[l].frameCount = 1;
                    this.toolList[l].width = (this.magnetImage.getWidth() / 2);
                    this.toolList[l].height = this.magnetImage.getHeight();
                    this.toolList[l].setOffsets(new int[] { 0, 0, 0, 2 });
                    this.toolList[l].weight = 1;
                    break;
                case 25:
                case 26:
                case 27:
                    this.toolList[l].frameCount = 4;
                    this.toolList[l].fixed = true;
                    this.toolList[l].width = (this.doorButtonImage.getWidth() / 2);
                    this.toolList[l].height = (this.doorButtonImage.getHeight() / 3);
                    this.toolList[l].setOffsets(new int[] { 0, 0, 0, 0 });
                    break;
                case 28:
                case 29:
                case 30:
                    this.toolList[l].fixed = true;
                    this.toolList[l].width = (this.zamenImage.getWidth() / 3);
                    this.toolList[l].height = this.zamenImage.getHeight();
                    this.toolList[l].setOffsets(new int[] { 3, -3, 0, 0 });
                    break;
                case 31:
                    this.toolList[l].fixed = true;
                    this.demon = new Demon(4);
                    this.demon.width = 20;
                    this.demon.height = 20;
                    this.demon.addSlot(0, 2);
                    this.demon.addSlot(1, 2);
                    this.demon.addSlot(2, 2);
                    this.demon.addSlot(3, 2);
                    this.demon.setPosition(this.toolList[l].posX, this.toolList[l].posY);
                    this.demon.setAnimation((byte) 0);
                    break;
                case 32:
                    this.toolList[l].frameCount = 3;
                    this.toolList[l].width = (this.milkImage.getWidth() / 3);
                    this.toolList[l].height = this.milkImage.getHeight();
                    this.toolList[l].direction = 6;
                    this.toolList[l].fixed = true;
                    this.toolList[l].setOffsets(new int[] { 5, 5, 0, -29 });
                    break;
                case 34:
                    this.toolList[l].frameCount = 1;
                    this.toolList[l].width = this.barImage.getWidth();
                    this.toolList[l].height = 20;
                    if (this.connToolID == null) {
                        this.connToolID = new int[2];
                        this.connToolStartY = new int[2];
                        this.connToolLeftRiders = new int[4];
                        this.connToolRightRiders = new int[4];
                        this.connToolTop = new int[2];
                        this.connToolBottom = new int[2];
                        this.connToolID[0] = -1;
                        this.connToolID[1] = -1;
                        for (int t = 0; t < 4; ++t) {
                            this.connToolLeftRiders[t] = -2;
                            this.connToolRightRiders[t] = -2;
                        }
                    }
                    replaceValue(this.connToolID, l, -1);
                    replaceValue(this.connToolStartY, this.toolList[l].posY, 0);
                    switch (this.levelID) {
                        case 16:
                            replaceValue(this.connToolTop, this.toolList[l].posY - 60, 0);
                            replaceValue(this.connToolBottom, this.toolList[l].posY + 60, 0);
                            break;
                        case 17:
                            replaceValue(this.connToolTop, this.toolList[l].posY - 60, 0);
                            replaceValue(this.connToolBottom, this.toolList[l].posY + 60, 0);
                            break;
                        case 18:
                            this.connToolTop[0] = (this.connToolStartY[1] - 100);
                            this.connToolTop[1] = (this.connToolStartY[0] - 20);
                            this.connToolBottom[0] = (this.connToolStartY[1] + 20);
                            this.connToolBottom[1] = (this.connToolStartY[0] + 100);
                            break;
                        default:
                            break;
                    }

                    this.toolList[l].setOffsets(new int[] { 0, 19, 0, 0 });
                    break;
                case 35:
                    this.toolList[l].frameCount = 1;
                    this.toolList[l].width = (this.toolImage.getWidth() / 3);
                    this.toolList[l].height = this.toolImage.getHeight();
                    this.toolList[l].fixed = true;
                    this.newTool = true;
                    break;
                default:
                    break;
            }

            if (this.toolList[l].width > 19) {
                this.toolList[l].width = 20;
            }
            if (this.toolList[l].height < 21) {
                this.toolList[l].height = 20;
            }
        }

        if ((this.connToolID != null) &&
                (this.toolList[this.connToolID[0]].posX > this.toolList[this.connToolID[1]].posX)) {
            int swap = this.connToolID[0];
            this.connToolID[0] = this.connToolID[1];
            this.connToolID[1] = swap;
        }
        // The role object from loader step 5 is reused and only moved to the new door, so its
        // animation slots and size survive the rebuild.
        this.placeRoleAtDoor();
        if (this.levelID == 1) {
            this.dialogActive = true;
            this.role.visible = false;
        } else {
            this.dialogActive = false;
            this.role.visible = true;
        }
        this.centerCamera(this.role.posX, this.role.posY);
        // Same per-level dialog start as loader step 6, applied to the kept panel.
        switch (this.levelID) {
            case 1:
                this.dialog.setDialogIndex(0);
                break;
            case 2:
                this.dialog.setDialogIndex(this.dialog.breakIndices[2]);
                break;
            case 3:
                this.dialog.setDialogIndex(this.dialog.breakIndices[3]);
                break;
            case 4:
                this.dialog.setDialogIndex(this.dialog.breakIndices[4]);
                break;
            case 5:
                this.dialog.setDialogIndex(this.dialog.breakIndices[5]);
                break;
            case 7:
                this.dialog.setDialogIndex(this.dialog.breakIndices[6]);
                break;
            case 9:
                this.dialog.setDialogIndex(this.dialog.breakIndices[7]);
                break;
            case 14:
                this.dialog.setDialogIndex(this.dialog.breakIndices[8]);
                break;
            case 16:
                this.dialog.setDialogIndex(this.dialog.breakIndices[9]);
                break;
            case 17:
                this.dialog.setDialogIndex(this.dialog.breakIndices[10]);
                break;
            default:
                System.out.println("Notice:no dialog!");
                break;
        }
        this.stageCleared = false;
        this.stageFailed = false;
        this.viewMode = false;
        // Play resumes at once; the clocks restart from 0, with no delta added on the first tick.
        this.mode = 10;
        this.lastTick = 0L;
        this.elapsedTime = 0L;
        this.totalTime = 0L;
    }

    /**
     * Drops every play reference (map, sprites, actors, tool and HUD images, bar arrays, carry
     * slot) so the garbage collector can reclaim them, then asks for a collection. Callers reload
     * whatever the next screen needs afterwards.
     */
    void freeGameRes() {
        if (this.map != null) {
            // GameMap is read through static members such as GameMap.cells, so clearing the map
            // field alone would not drop them; releaseTiles is called first.
            GameMap.releaseTiles();
            this.map = null;
        }
        if (this.roleSprite != null) {
            this.roleSprite = null;
        }
        if (this.demonSprite != null) {
            this.demonSprite = null;
        }
        if (this.effectSprite != null) {
            this.effectSprite = null;
        }
        if (this.role != null) {
            this.role = null;
        }
        if (this.toolList != null) {
            this.toolList = null;
        }
        if (this.demon != null) {
            this.demon = null;
        }
        if (this.doorOpen != null) {
            this.doorOpen = (new boolean[] { false, false, false });
        }
        if (this.toolImage != null) {
            this.toolImage = null;
        }
        if (this.milkImage != null) {
            this.milkImage = null;
        }
        if (this.ballImage != null) {
            this.ballImage = null;
        }
        if (this.pigImage != null) {
            this.pigImage = null;
        }
        if (this.ladderImage != null) {
            this.ladderImage = null;
        }
        if (this.hpBackImage != null) {
            this.hpBackImage = null;
        }
        if (this.hpImage != null) {
            this.hpImage = null;
        }
        if (this.toolList != null) {
            this.toolList = null;
        }
        if (this.role != null) {
            this.role = null;
        }
        if (this.faceImage != null) {
            this.faceImage = null;
        }
        if (this.motherImage != null) {
            this.motherImage = null;
        }
        if (this.dialogImage != null) {
            this.dialogImage = null;
        }
        if (this.numImage != null) {
            this.numImage = null;
        }
        if (this.frameImage != null) {
            this.frameImage = null;
        }
        if (this.gameMenuButtonImage != null) {
            this.gameMenuButtonImage = null;
        }
        if (this.gameMenuHandImage != null) {
            this.gameMenuHandImage = null;
        }
        if (this.gameMenuTextImage != null) {
            this.gameMenuTextImage = null;
        }
        if (this.loadingImage != null) {
            this.loadingImage = null;
        }
        if (this.tanImage != null) {
            this.tanImage = null;
        }
        if (this.zamenImage != null) {
            this.zamenImage = null;
        }
        if (this.doorTxImage != null) {
            this.doorTxImage = null;
        }
        if (this.doorButtonImage != null) {
            this.doorButtonImage = null;
        }
        if (this.barImage != null) {
            this.barImage = null;
        }
        if (this.rope1Image != null) {
            this.rope1Image = null;
        }
        if (this.rope2Image != null) {
            this.rope2Image = null;
        }
        if (this.gearImage != null) {
            this.gearImage = null;
        }
        if (this.connToolID != null) {
            this.connToolID = null;
        }
        if (this.connToolStartY != null) {
            this.connToolStartY = null;
        }
        if (this.connToolTop != null) {
            this.connToolTop = null;
        }
        if (this.connToolBottom != null) {
            this.connToolBottom = null;
        }
        if (this.magnetImage != null) {
            this.magnetImage = null;
        }
        if (this.arrowImage != null) {
            this.arrowImage = null;
        }
        if (this.pickedTools != null) {
            this.pickedTools = null;
        }
        if (this.wordImage != null) {
            this.wordImage = null;
        }
        System.gc();
    }

    /**
     * Leaves play for the main menu: frees the game resources, waits 100 ms to give the collector
     * time, reloads the menu images and clears both return modes, which pointed into play.
     */
    public final void returnToMenu() {
        try {
            this.freeGameRes();
            System.gc();
            Thread.sleep(100L);
        }
        catch (InterruptedException ex) {
            System.out.println("freeGameRes() fail!");
        }

        this.loadMenuImages();
        this.returnMode = -1;
        this.prevReturnMode = -1;
        this.mode = 4;
    }

    protected final void showNotify() {
    }

    /**
     * Called when the canvas is hidden. Sound stops and gameState 0 freezes every mode in run(),
     * while paint shows the pause box until '*' is pressed.
     */
    public final void hideNotify() {
        this.stopSound();
        this.gameState = 0;
    }

    /**
     * Game loop: each pass first runs the update for gameState 1 and the current mode, then calls
     * repaint() and sleeps 100 ms, so a pass lasts 100 ms plus the work. Modes without a case here
     * are only repainted.
     */
    public final void run() {
        while (true) {
            switch (this.gameState) {
                case 1:
                    switch (this.mode) {
                        case 1:
                            this.splash.runSplash();
                            break;
                        case 2:
                            this.loadGameStep();
                            // loadStep is compared before it is raised, so step 20 is the last one
                            // executed and play starts on the 21st loader tick.
                            if (this.loadStep++ == 20) {
                                // Play starts in mode 10 directly, so loadGameStep must have built
                                // everything drawGame and run() use in mode 10: map, toolList,
                                // role, dialog and all the tool images.
                                this.mode = 10;
                                this.loadStep = 0;
                            }
                            break;
                        case 3:
                            // The logos stay for 30 ticks, about 3 s; the two images are then
                            // dropped and a collection is requested.
                            if (this.splashTicks++ >= 30) {
                                this.mode = 4;
                                this.splashImage1 = null;
                                this.splashImage2 = null;
                                System.gc();
                                this.splashTicks = 0;
                            }
                            break;
                        case 4:
                            // Capped at 20, the last tick that mainMenu animates.
                            this.menuTick += 1;
                            if (this.menuTick >= 20) {
                                this.menuTick = 20;
                            }
                            break;
                        case 5:
                            // The sound and help pages keep lastTick current, so returning to play
                            // adds only about one tick to the level clock; the in-game menu, mode
                            // 14, does the same below.
                            this.lastTick = System.currentTimeMillis();
                            break;
                        case 6:
                            this.lastTick = System.currentTimeMillis();
                            break;
                        case 10:
                            // The rebuild runs here, between ticks, so it never meets an update
                            // half done on this thread.
                            if (this.restartPending) {
                                this.restartPending = false;
                                this.loadLevel();
                            }
                            // The play update runs only while no dialog and no map view is open;
                            // the branches for those come after this block.
                            if (!this.dialogActive && !this.viewMode) {
                                try {
                                    // Both clocks advance by the real time since the previous
                                    // tick, including the sleep: a 100 ms sleep plus 30 ms of work
                                    // adds 130.
                                    if (this.lastTick != 0L) {
                                        this.elapsedTime += System.currentTimeMillis() - this.lastTick;
                                        this.totalTime += System.currentTimeMillis() - this.lastTick;
                                    }

                                    // Time limit reached
                                    if ((this.elapsedTime >= 200000L) && (!this.stageFailed)) {
                                        // Clamped on the tick the limit is reached; the fail flag
                                        // keeps this block from running a second time.
                                        this.elapsedTime = 200000L;
                                        this.stageFailed = true;
                                        this.playSound(3, 1);
                                    }

                                    // Counts down the 5 ticks set by computeExit; when it reaches
                                    // 0 the role is put back at the start door.
                                    if (this.respawnDelay > 0) {
                                        this.respawnDelay -= 1;
                                        if (this.respawnDelay == 0) {
                                            this.placeRoleAtDoor();
                                        }
                                    }

                                    // The role moves first and the tools after it, so tools react
                                    // to the role's new position and to the flags that updateTools
                                    // set during updateRole.
                                    this.updateRole();
                                    this.updateToolMotion();

                                    // The demon chases the role along the grid
                                    if ((this.demon != null) && (!this.stageCleared) && (!this.stageFailed)) {
                                        // The demon decides only on whole cells and waits while
                                        // the role drops in through the door (direction 6). It
                                        // first closes the vertical gap when isBlocked returns
                                        // true for that direction, taking findWallY as its target,
                                        // at 4 px per tick.
                                        if ((this.demon.posX % 20 == 0) && (this.demon.posY % 20 == 0) &&
                                                (this.role.direction != 6)) {
                                            if (this.demon.posY != this.role.posY) {
                                                if ((this.demon.posY < this.role.posY) &&
                                                        (this.demon.isBlocked(this.map, (byte) 2))) {
                                                    if (this.demon.direction != 2) {
                                                        // A change of direction sets a shared pause of 5
                                                        // ticks in Demon. Keeping the same direction costs
                                                        // no pause.
                                                        Demon.pauseTicks = 5;
                                                    }
                                                    this.demon.setTargetAndSpeed(this.demon.posX,
                                                            this.demon.findWallY(this.map, (byte) 2), 0, 4);
                                                    this.demon.direction = 2;
                                                } else if ((this.demon.posY > this.role.posY) &&
                                                        (this.demon.isBlocked(this.map, (byte) 1))) {
                                                    if (this.demon.direction != 1) {
                                                        Demon.pauseTicks = 5;
                                                    }
                                                    this.demon.setTargetAndSpeed(this.demon.posX,
                                                            this.demon.findWallY(this.map, (byte) 1), 0, 4);
                                                    this.demon.direction = 1;
                                                }
                                            }

                                            // A horizontal chase starts only when no vertical move
                                            // is under way, so the demon lines up with the role's
                                            // row before its column.
                                            if ((this.demon.speedY == 0) &&
                                                    (this.demon.posX != this.role.posX)) {
                                                if ((this.demon.posX > this.role.posX) &&
                                                        (this.demon.isBlocked(this.map, (byte) 3))) {
                                                    if (this.demon.direction != 3) {
                                                        Demon.pauseTicks = 5;
                                                    }
                                                    this.demon.setTargetAndSpeed(
                                                            this.demon.findWallX(this.map, (byte) 3),
                                                            this.demon.posY, 4, 0);
                                                } else if ((this.demon.posX < this.role.posX) &&
                                                        (this.demon.isBlocked(this.map, (byte) 4))) {
                                                    if (this.demon.direction != 4) {
                                                        Demon.pauseTicks = 5;
                                                    }
                                                    this.demon.setTargetAndSpeed(
                                                            this.demon.findWallX(this.map, (byte) 4),
                                                            this.demon.posY, 4, 0);
                                                }
                                            }
                                        }
                                        // The demon moves every tick, also between cells, toward
                                        // the target chosen above.
                                        this.demon.update(this.map);
                                    }

                                    // Contact flags are cleared after this tick's moves;
                                    // updateTools and updateToolMotion set them again next tick
                                    // from the new positions.
                                    this.role.supported = false;
                                    this.role.underTool = false;
                                    this.role.onBall = false;
                                    this.role.ballIndex = -1;

                                    // Bar weights go to 0 and riders to empty. The loop below then
                                    // gives every pushable tool and both bars a base weight of 1,
                                    // so two empty bars balance at 1 against 1 and riders add to
                                    // that next tick.
                                    if (this.connToolID != null) {
                                        this.toolList[this.connToolID[0]].weight = 0;
                                        this.toolList[this.connToolID[1]].weight = 0;
                                        for (int t = 0; t < 4; ++t) {
                                            this.connToolLeftRiders[t] = -2;
                                            this.connToolRightRiders[t] = -2;
                                        }
                                    }

                                    if (this.toolList != null) {
                                        for (int k = 0; k < this.toolList.length; ++k) {
                                            if ((this.toolList[k].type == 19) ||
                                                    (this.toolList[k].type == 20) ||
                                                    (this.toolList[k].type == 21) ||
                                                    (this.toolList[k].type == 22) ||
                                                    (this.toolList[k].type == 23) ||
                                                    (this.toolList[k].type == 34)) {
                                                this.toolList[k].weight = 1;
                                                if (this.toolList[k].supported) {
                                                    this.toolList[k].supported = false;
                                                }
                                            }
                                        }
                                    }

                                    // The camera follows the role, clamped to the map edges.
                                    this.centerCamera(this.role.posX, this.role.posY);

                                    this.computeExit();

                                    this.map.refresh();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    System.out.println("game run error!");
                                }

                                // lastTick is stamped even after an exception, so the time of a
                                // failed tick is not added twice.
                                this.lastTick = System.currentTimeMillis();
                                // While neither end flag is set the tick ends here.
                                if (!this.stageCleared && !this.stageFailed) {
                                    break;
                                }

                                // Here the stage has ended. role.facingRight picks the end animation
                                // for the way the role faces.
                                if (!this.role.facingRight) {
                                    if (this.stageCleared) {
                                        this.role.setAnimation((byte) 3);
                                    } else if (this.stageFailed) {
                                        this.role.setAnimation((byte) 4);
                                    }
                                } else if (this.role.facingRight) {
                                    if (this.stageCleared) {
                                        this.role.setAnimation((byte) 11);
                                    } else if (this.stageFailed) {
                                        this.role.setAnimation((byte) 12);
                                    }
                                }

                                // The end animation is stepped by hand here, wrapping at the frame
                                // count stored in its slot.
                                if (++this.role.frame >= this.role.slots[this.role.animIndex][1]) {
                                    this.role.frame = 0;
                                }

                                // After 15 end ticks, about 1.5 s, a clear opens the stage clear
                                // box with the next-level choice selected and a failure returns to
                                // the main menu; both flags are then cleared.
                                if (++this.endTicks == 15) {
                                    this.endTicks = 0;

                                    if (this.stageCleared) {
                                        this.mode = 11;
                                        this.curChoice = 1;
                                    }
                                    if (this.stageFailed) {
                                        this.returnToMenu();
                                    }
                                    this.stageCleared = false;
                                    this.stageFailed = false;
                                }
                                break;
                            }
                            // View mode: each tick moves the camera 4 px for the held viewKey and
                            // clamps it to the map; a 128 px screen over a 400 px map allows
                            // scrollX from 0 to 272.
                            if (this.viewMode) {
                                switch (this.viewKey) {
                                    case 0:
                                        if (this.map.scrollY > 0) {
                                            this.map.scrollY -= 4;
                                        }
                                        if (this.map.scrollY < 0) {
                                            this.map.scrollY = 0;
                                        }
                                        break;
                                    case 1:
                                        if (this.map.scrollY + this.screenHeight < GameMap.mapPixelHeight) {
                                            this.map.scrollY += 4;
                                        }
                                        if (this.map.scrollY + this.screenHeight > GameMap.mapPixelHeight) {
                                            this.map.scrollY = (GameMap.mapPixelHeight - this.screenHeight);
                                        }
                                        break;
                                    case 2:
                                        if (this.map.scrollX > 0) {
                                            this.map.scrollX -= 4;
                                        }
                                        if (this.map.scrollX < 0) {
                                            this.map.scrollX = 0;
                                        }
                                        break;
                                    case 3:
                                        if (this.map.scrollX + this.screenWidth < GameMap.mapPixelWidth) {
                                            this.map.scrollX += 4;
                                        }
                                        if (this.map.scrollX + this.screenWidth > GameMap.mapPixelWidth) {
                                            this.map.scrollX = (GameMap.mapPixelWidth - this.screenWidth);
                                        }
                                        break;
                                    default:
                                        break;
                                }

                                this.map.refresh();
                                break;
                            }
                            // During a dialog the camera and the exit checks still update, so the
                            // scene behind the panel stays current.
                            if (this.dialogActive) {
                                this.centerCamera(this.role.posX, this.role.posY);

                                this.computeExit();

                                this.map.refresh();
                            }
                            break;
                        case 14:
                            this.lastTick = System.currentTimeMillis();
                            break;
                        case 17:
                            // Next-level load: 12 ticks of the loading bar, which fills to 60 %
                            // because drawLoading divides by 20; then the level advances and
                            // loadLevel builds it and switches to play.
                            this.clearTicks += 1;
                            this.loadStep = this.clearTicks;
                            if (this.clearTicks >= 12) {
                                // Only clearing the highest unlocked level unlocks a new one:
                                // clearing 5 with saveLevelID 5 gives 6 and 6, while replaying 3
                                // gives level 4 and keeps 5.
                                if (this.saveLevelID == this.levelID) {
                                    this.saveLevelID += 1;
                                }
                                this.levelID += 1;
                                this.stageBackImage = null;
                                this.openPointImage = null;
                                this.closedPointImage = null;
                                this.currentPointImage = null;
                                this.loadLevel();
                                this.clearTicks = 0;
                                this.loadStep = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

            // Every pass repaints, also while paused, so the pause box and the counters advanced
            // inside paint keep going.
            this.repaint();
            try {
                // Fixed 100 ms sleep, so a slow update lowers the tick rate instead of being made
                // up for.
                Thread.sleep(100L);
            } catch (InterruptedException ex) {
            }
            Thread.yield();
        }
    } // run()

    /**
     * Draws the current mode. Some draw helpers advance animation counters (background drift, door
     * texture, vanish effects, milk frames, landing dust), so their speed follows the repaint rate
     * rather than the game tick.
     */
    public final void paint(Graphics g) {
        g.setFont(AboutHelpText.font);
        switch (this.gameState) {
            case 0:
                this.drawPaused(g);
                break;
            case 1:
                switch (this.mode) {
                    case 1:
                        this.splash.paint(g);
                        break;
                    case 2:
                        this.drawLoading(g);
                        break;
                    case 3:
                        // The first logo shows for ticks 0 to 14, 20 px above centre; the second
                        // logo is centred for ticks 15 to 29.
                        if (this.splashTicks < 15) {
                            g.setClip(0, 0, this.screenWidth, this.screenHeight);
                            g.setColor(0xFFFFFF);
                            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                            g.drawImage(this.splashImage1, this.screenWidth / 2,
                                    (this.screenHeight - this.splashImage1.getHeight()) / 2 - 20, Graphics.TOP | Graphics.HCENTER);
                            break;
                        }
                        if (this.splashTicks < 30) {
                            g.setClip(0, 0, this.screenWidth, this.screenHeight);
                            g.setColor(0xFFFFFF);
                            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                            g.drawImage(this.splashImage2, this.screenWidth / 2,
                                    (this.screenHeight - this.splashImage2.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
                        }
                        break;
                    case 4:
                        // The exit prompt replaces the menu while it is visible.
                        if ((this.exitPrompt != null) && (this.exitPrompt.visible)) {
                            this.exitPrompt.paint(g);
                            return;
                        }
                        this.mainMenu(g);
                        break;
                    case 5:
                        this.drawSoundSettings(g);
                        break;
                    case 6:
                        this.drawText(g, AboutHelpText.helpLines);
                        break;
                    case 7:
                        this.drawText(g, AboutHelpText.aboutLines);
                        break;
                    case 10:
                        this.drawGame(g);
                        break;
                    case 11:
                        this.drawStageClear(g);
                        break;
                    case 12:
                        this.gameOver(g);
                        break;
                    case 14:
                        if ((this.exitPrompt != null) && (this.exitPrompt.visible)) {
                            this.exitPrompt.paint(g);
                            return;
                        }
                        this.drawGameMenu(g);
                        break;
                    case 16:
                        this.drawStageSelect(g);
                        break;
                    case 17:
                        this.drawLoading(g);
                        break;
                    case 18:
                        // Ending screen: the menu background with the second of the four rows of
                        // the word sheet at Y 100.
                        g.drawImage(this.menuBackImage, 0, 0, 0);
                        ImageUtils.drawSprite(g, this.wordImage, this.screenWidth - this.wordImage.getWidth() >> 1, 100,
                                0, 0, 1 * this.wordImage.getHeight() / 4,
                                this.wordImage.getWidth(), this.wordImage.getHeight() / 4);
                        break;
                    default:
                        break;
                }

                // The message box is drawn over whatever mode is showing, and keyPressed hands it
                // the next key before the mode does.
                if (this.messagePopup.visible) {
                    this.messagePopup.paint(g);
                    return;
                }
                break;
            default:
                break;
        }
    } // paint()

    /**
     * Turns keys into mode changes and input fields; the work they start in play happens in run()
     * on a later tick. Codes -1 to -5 act as up, down, left, right and select, -6 as the confirm
     * or menu key and -7 as back.
     */
    protected final void keyPressed(int key) {
        // Number keys act like the direction keys
        if (key == KEY_NUM2) {
            key = -1;
        } else if (key == KEY_NUM8) {
            key = -2;
        } else if (key == KEY_NUM4) {
            key = -3;
        } else if (key == KEY_NUM6) {
            key = -4;
        } else if (key == KEY_NUM5) {
            key = -5;
        }
        switch (this.gameState) {
            case 0:
                // '*' resumes. lastTick is reset so the time spent paused is not added to the
                // level clock.
                if (key == KEY_STAR) {
                    this.lastTick = System.currentTimeMillis();
                    this.gameState = 1;
                }
                break;
            case 1:
                // An open message box takes any key and closes; with its cursor at 0, key -6 also
                // returns to the main menu.
                if (this.messagePopup.visible) {
                    switch (this.messagePopup.cursor) {
                        case 0:
                            if (key == -6) {
                                this.returnToMenu();
                            }
                            break;
                        default:
                            break;
                    }

                    this.messagePopup.visible = false;
                    return;
                }

                switch (this.mode) {
                    case 1:
                        this.splash.handleKey(key);
                        break;
                    case 3:
                        // A key skips to the second logo, or past it to the menu.
                        if (this.splashTicks < 15) {
                            this.splashTicks = 15;
                            break;
                        }
                        this.splashTicks = 30;
                        break;
                    case 4:
                        if ((this.exitPrompt != null) && (this.exitPrompt.visible)) {
                            this.exitPrompt.handleKey(key);
                            return;
                        }
                        switch (key) {
                            // Keys -10, -6 and -5 confirm the entry under the cursor.
                            case -10:
                            case -6:
                            case -5:
                                switch (this.choiceId) {
                                    // New game: starts at level 1 without reading the save,
                                    // through the staged loader of mode 2.
                                    case 0:
                                        this.freeMenuImages();
                                        this.resetProgress();
                                        this.mode = 2;
                                        break;
                                    case 1:
                                        // Continue: opens the stage map with the saved progress.
                                        this.openStageSelect();
                                        break;
                                    case 2:
                                        // Opens a fixed web page through the MIDlet.
                                        GameMIDlet.instance.openUrl("http://games.example/more", true);
                                        break;
                                    case 3:
                                        // The help, about and sound pages come back to the menu
                                        // through returnMode.
                                        this.returnMode = 4;
                                        this.mode = 6;
                                        break;
                                    case 4:
                                        this.returnMode = 4;
                                        this.mode = 7;
                                        break;
                                    case 5:
                                        this.returnMode = 4;
                                        this.mode = 5;
                                        break;
                                    case 6:
                                        this.exitPrompt.open(0);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            // Right and down move to the next entry, wrapping from the last to the
                            // first; left and up move back the same way.
                            case -4:
                            case -2:
                                this.menuItemId += 1;
                                if (this.menuItemId >= this.menuOrder.length) {
                                    this.menuItemId = 0;
                                }

                                this.choiceId = this.menuOrder[this.menuItemId];
                                break;
                            case -3:
                            case -1:
                                this.menuItemId -= 1;
                                if (this.menuItemId < 0) {
                                    this.menuItemId = (this.menuOrder.length - 1);
                                }

                                this.choiceId = this.menuOrder[this.menuItemId];
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        // Confirm toggles sound and stops it when turned off; back (-7) returns to
                        // returnMode.
                        if ((key == -6) || (key == -5)) {
                            this.soundOn = (!this.soundOn);
                            if (!this.soundOn) {
                                this.stopSound();
                            }
                        }
                        if (key == -7) {
                            this.mode = this.returnMode;
                        }
                        break;
                    case 6:
                    case 7:
                        // moreBelow is written by drawText. It is true while more lines remain
                        // below, so scrolling down stops at the last line.
                        if ((key == -2) && (this.moreBelow)) {
                            // Down moves the text up by 20 px while drawText reported more lines;
                            // up moves it back but not past pageTop, so 40, 20, 0 going down and
                            // 0, 20, 40 going up.
                            this.textScrollY -= this.scrollStep;
                        }
                        if ((key == -1) && (this.textScrollY < this.pageTop)) {
                            this.textScrollY += this.scrollStep;
                            if (this.textScrollY > this.pageTop) {
                                this.textScrollY = this.pageTop;
                            }
                        }
                        if (key == -7) {
                            // Back resets the scroll for the next visit before leaving.
                            this.textScrollY = this.pageTop;
                            this.mode = this.returnMode;
                        }

                        // When the page was opened from the in-game menu, back restores returnMode
                        // to the value saved before it.
                        if ((key == -7) && (this.prevReturnMode != -1)) {
                            this.returnMode = this.prevReturnMode;
                        }
                        break;
                    case 10:
                        // Play keys act only when no dialog and no map view is open.
                        if (!this.dialogActive && !this.viewMode) {
                            switch (key) {
                                // Select drops a carried tool; it needs the role idle, direction
                                // 0.
                                case -5:
                                    // Put a carried pig back down beside the role
                                    if ((this.pickedTools != null) && (this.pickedTools[0] != 0) &&
                                            (this.role.direction == 0)) {
                                        // Takes the first hidden tool of type 18 that hitsTool
                                        // does not reject, turns it into a pushable type 21 tool
                                        // of 20 by 20 px with weight 1, and puts it one cell left
                                        // of the role when it stands facing left (animation 14) or
                                        // right when facing right (15); with another animation it
                                        // keeps its old position.
                                        for (int t = 0; t < this.toolList.length; ++t) {
                                            if ((this.toolList[t].type == 18) &&
                                                    (!this.toolList[t].visible) &&
                                                    (!hitsTool(this.role, this.toolList[t]))) {
                                                this.toolList[t].visible = true;
                                                this.toolList[t].fixed = false;
                                                this.toolList[t].type = 21;
                                                this.toolList[t].frameCount = 1;
                                                this.toolList[t].width = 20;
                                                this.toolList[t].height = 20;
                                                this.toolList[t].setOffsets(new int[] { 0, 0, 0, 2 });
                                                this.toolList[t].weight = 1;
                                                if (this.role.animIndex == 14) {
                                                    this.toolList[t].setPosition(this.role.posX - 20,
                                                            this.role.posY);
                                                }
                                                if (this.role.animIndex == 15) {
                                                    this.toolList[t].setPosition(this.role.posX + 20,
                                                            this.role.posY);
                                                }
                                                this.pickedTools[0] = 0;
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                case -4:
                                    // Direction keys only set heldKey; updateRole starts the step
                                    // on the next tick where the role stands on a cell.
                                    this.heldKey = -4;
                                    break;
                                case -3:
                                    this.heldKey = -3;
                                    break;
                                case -2:
                                    this.heldKey = -2;
                                    break;
                                case -1:
                                    this.heldKey = -1;
                                    break;
                                // '#' toggles map view mode.
                                case KEY_POUND:
                                    this.viewMode = (!this.viewMode);
                                    break;
                                // '*' restarts the current level with loadLevel, on the next
                                // tick of run().
                                case KEY_STAR:
                                    this.restartPending = true;
                                    break;
                                default:
                                    break;
                            }
                        } else if (this.viewMode) {
                            // In view mode the direction keys choose the scroll direction that
                            // run() applies every tick until the key is released.
                            switch (key) {
                                case -4:
                                    this.viewKey = 3;
                                    break;
                                case -3:
                                    this.viewKey = 2;
                                    break;
                                case -2:
                                    this.viewKey = 1;
                                    break;
                                case -1:
                                    this.viewKey = 0;
                                    break;
                                case KEY_POUND:
                                    this.viewMode = (!this.viewMode);
                                    break;
                                default:
                                    break;
                            }
                        } else if (((key == -5) || (key == -2)) &&
                                (!this.dialog.advance())) {
                            // Select or down advances the dialog; when advance() reports the end,
                            // play resumes, and if the dialog stopped at index 5 the role hidden
                            // in level 1 appears.
                            this.dialogActive = false;
                            if (this.dialog.dialogIdx == 5) {
                                this.role.visible = true;
                            }
                        }

                        // -6 opens the in-game menu from play, view or dialog; returnMode 10 lets
                        // the pages opened from it come back to play.
                        if (key == -6) {
                            this.mode = 14;
                            this.returnMode = 10;
                        }
                        break;
                    case 11:
                        this.handleStageClearKey(key);
                        break;
                    case 14:
                        if ((this.exitPrompt != null) && (this.exitPrompt.visible)) {
                            this.exitPrompt.handleKey(key);
                            return;
                        }
                        // The cursor wraps over the five entries: up from 0 goes to 4 and down
                        // from 4 goes to 0.
                        if ((key == -1) && (--this.gameMenuIndex < 0)) {
                            this.gameMenuIndex = 4;
                        }
                        if ((key == -2) && (++this.gameMenuIndex > 4)) {
                            this.gameMenuIndex = 0;
                        }

                        if ((key == -6) || (key == -5)) {
                            // 0 resumes play, 1 and 2 open help and about while keeping the old
                            // returnMode in prevReturnMode, 3 asks to confirm a return to the main
                            // menu, 4 opens the exit prompt.
                            switch (this.gameMenuIndex) {
                                case 0:
                                    this.mode = 10;
                                    break;
                                case 1:
                                    this.prevReturnMode = this.returnMode;
                                    this.returnMode = this.mode;
                                    this.mode = 6;
                                    break;
                                case 2:
                                    this.prevReturnMode = this.returnMode;
                                    this.returnMode = this.mode;
                                    this.mode = 7;
                                    break;
                                case 3:
                                    // The message box answers on a later key: with its cursor at
                                    // 0, -6 calls returnToMenu.
                                    this.messagePopup.show(0, "\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", 128);
                                    break;
                                case 4:
                                    this.exitPrompt.open(0);
                                    break;
                                default:
                                    break;
                            }
                        }

                        // Back resumes play.
                        if (key == -7) {
                            this.mode = 10;
                        }
                        break;
                    case 16:
                        switch (key) {
                            // Starts the chosen level through the staged loader after dropping the
                            // stage map images.
                            case -5:
                                this.stageBackImage = null;
                                this.openPointImage = null;
                                this.closedPointImage = null;
                                this.currentPointImage = null;
                                this.mode = 2;
                                break;
                            case -4:
                                // Right moves to the next level but not past saveLevelID; left
                                // moves down but not below 1.
                                this.levelID += 1;
                                if (this.levelID > this.saveLevelID) {
                                    this.levelID = this.saveLevelID;
                                }
                                break;
                            case -3:
                                this.levelID -= 1;
                                if (this.levelID < 1) {
                                    this.levelID = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 18:
                        // Any key leaves the ending. menuBackImage is dropped first, so
                        // loadMenuImages loads it afresh together with the rest of the menu.
                        if (key != 0) {
                            try {
                                this.menuBackImage = null;
                                this.menuExtraImage = null;
                                System.gc();
                                Thread.sleep(0L);
                            }
                            catch (InterruptedException ex1) {
                                System.out.println("freeGameRes() fail!");
                            }

                            this.loadMenuImages();
                            this.returnMode = -1;
                            this.prevReturnMode = -1;
                            this.mode = 4;
                        }
                        break;
                    default:
                        break;
                }
                return;
            default:
                break;
        }
    } // keyPressed()

    /**
     * Releasing any key in play clears heldKey, so the role stops at the next cell even if another
     * direction key is still down; in view mode it clears viewKey.
     */
    protected final void keyReleased(int key) {
        switch (this.gameState) {
            case 1:
                switch (this.mode) {
                    case 10:
                        if ((!this.dialogActive) && (!this.viewMode)) {
                            this.heldKey = 0;
                            return;
                        }
                        if (this.viewMode) {
                            this.viewKey = -1;
                        }
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    } // keyReleased()

    protected final void pointerPressed(int x, int y) {
    }

    protected final void pointerReleased(int x, int y) {
    }

    private void handleStageClearKey(int key) { // Keys of the stage clear box
        switch (key) {
            case -6:
            case -5:
                // Next level: below level 22 progress is saved and mode 17 runs the loading bar,
                // which then raises levelID and calls loadLevel. The save here still holds the old
                // level; loadLevel saves again after the increase.
                if (this.curChoice == 1) {
                    if (this.levelID < 22) {
                        this.saveProgress(this.saveName);
                        this.mode = 17;
                        return;
                    }

                    // Last level done: show the ending screen
                    try {
                        // Last level: play resources are freed, and the ending screen of mode 18
                        // gets its two images.
                        this.freeGameRes();
                        System.gc();
                        Thread.sleep(0L);
                    }
                    catch (InterruptedException ex) {
                        System.out.println("freeGameRes() fail!");
                    }
                    try {
                        if (this.menuBackImage == null) {
                            this.menuBackImage = Image.createImage("/menu/back.png");
                        }
                        if (this.wordImage == null) {
                            this.wordImage = ImageUtils.loadImage("/word.png");
                        }
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    this.mode = 18;
                    return;
                }
                // Replay rebuilds the same level at once.
                if (this.curChoice == 0) {
                    this.loadLevel();
                }
                break;
            case -4:
                // Right selects replay and left selects the next level.
                this.curChoice = 0;
                return;
            case -3:
                this.curChoice = 1;
                return;
            default:
                break;
        }
    } // handleStageClearKey

    /**
     * Places the camera so (x, y) sits mid-screen, then clamps it: on a 128 px screen x 50 gives
     * scrollX 0, x 300 gives 236, and on a 400 px map x 400 is cut from 336 to 272. A map narrower
     * than the screen ends with a negative scroll, since the upper clamp comes last.
     */
    private void centerCamera(int x, int y) {
        if (x > this.screenWidth / 2) {
            this.map.scrollX = (x - this.screenWidth / 2);
        } else {
            this.map.scrollX = 0;
        }
        if (this.map.scrollX > GameMap.mapPixelWidth - this.screenWidth) {
            this.map.scrollX = (GameMap.mapPixelWidth - this.screenWidth);
        }
        if (y > this.screenHeight / 2) {
            this.map.scrollY = (y - this.screenHeight / 2);
        } else {
            this.map.scrollY = 0;
        }
        if (this.map.scrollY > GameMap.mapPixelHeight - this.screenHeight) {
            this.map.scrollY = (GameMap.mapPixelHeight - this.screenHeight);
        }
    }

    private void placeRoleAtDoor() { // Role drops in through the start door
        this.role.direction = 6;
        // Starts two cells, 40 px, above the door and moves down to it at 4 px per tick, about 10
        // ticks; updateRole stops it when it reaches startDoorY or lands on something.
        this.role.setPosition(this.startDoorX, this.startDoorY - 40);
        this.role.setTargetAndSpeed(this.startDoorX, this.startDoorY, 0, 4);
        // Animation 13 is the entry pose that updateRole keeps while the direction is 6.
        this.role.setAnimation((byte) 13);
        this.role.onBall = false;
        this.role.actionPending = false;
    }

    /**
     * Strict overlap test on the hitboxes, whose edges come in pairs (0, 1) and (2, 3): on both
     * axes the centres must be closer than half the summed sizes, using integer halves. Boxes with
     * edges 0 to 20 and 20 to 40 touch but do not count: distance 20, half sum 20.
     */
    private static boolean collides(Actor a, Actor b) {
        int[] boxA = a.getHitbox();
        int[] boxB = b.getHitbox();

        if ((Math.abs((boxA[0] + boxA[1]) / 2 - (boxB[0] + boxB[1]) / 2) < Math
                .abs((boxA[1] - boxA[0] + boxB[1] - boxB[0]) / 2)) &&
                (Math.abs((boxA[2] + boxA[3]) / 2 - (boxB[2] + boxB[3]) / 2) < Math
                        .abs((boxA[3] - boxA[2] + boxB[3] - boxB[2]) / 2))) {
            return true;
        }

        // Fallback for boxes the centre test missed: a shared edge at index 0 or 1, and edge 2 or
        // 3 of A strictly inside B's span on the other axis.
        return (((boxA[0] == boxB[0]) || (boxA[1] == boxB[1])) &&
                (((boxA[2] > boxB[2]) && (boxA[2] < boxB[3])) ||
                        ((boxA[3] > boxB[2]) && (boxA[3] < boxB[3]))));
    }

    /**
     * Same test with <= and one pixel of slack, so touching boxes and a 1 px gap count: 0 to 20
     * against 21 to 41 gives distance 21 and limit 21, true; against 22 to 42 it is false.
     * updateTools and updateToolMotion use it to pick the tools worth a closer look.
     */
    private static boolean nearlyOverlaps(Actor a, Actor b) {
        int[] boxA = a.getHitbox();
        int[] boxB = b.getHitbox();

        if ((Math.abs((boxA[0] + boxA[1]) / 2 - (boxB[0] + boxB[1]) / 2) <= Math
                .abs((boxA[1] - boxA[0] + boxB[1] - boxB[0]) / 2) + 1) &&
                (Math.abs((boxA[2] + boxA[3]) / 2 - (boxB[2] + boxB[3]) / 2) <= Math
                        .abs((boxA[3] - boxA[2] + boxB[3] - boxB[2]) / 2) + 1)) {
            return true;
        }

        return false;
    }

    private boolean hasGroundBelow(Actor actor) { // Something to stand on below the actor
        int col = GameMap.toCellColumn(actor.posX);
        int row = GameMap.toCellRow(actor.posY);
        boolean onLadder = false;

        // Looks at the cell directly under the actor's cell: values 1 to 13 and 36 hold every
        // actor, while 14, 15 and 16 hold only a Walker, so tools fall through them.
        if (((GameMap.cellAt(col, row + 1) > 0) && (GameMap.cellAt(col, row + 1) < 14)) ||
                ((actor instanceof Walker) &&
                        ((GameMap.cellAt(col, row + 1) == 14) ||
                                (GameMap.cellAt(col, row + 1) == 15) ||
                                (GameMap.cellAt(col, row + 1) == 16) ||
                                (GameMap.cellAt(col, row + 1) == 36))) ||
                (GameMap.cellAt(col, row + 1) == 36)) {
            onLadder = true;
        }

        return onLadder;
    }

    private void computeExit() { // Handles falling out of the map
        // Triggers once per fall: the bottom test needs respawnDelay 0, and the 5 ticks set here
        // make run() call placeRoleAtDoor. With a 240 px tall map and a role height of 35 it
        // triggers at posY 205.
        if ((this.role.posY >= GameMap.mapPixelHeight - this.role.height) && (this.respawnDelay == 0)) {
            this.role.direction = 6;
            this.role.speedY = 0;
            this.role.targetY = -1;
            this.respawnDelay = 5;
        }

        if (this.toolList == null) {
            return;
        }

        // Tools below the map bottom are hidden, which also drops them from contact checks, motion
        // and drawing.
        for (int i = 0; i < this.toolList.length; ++i) {
            if ((this.toolList[i].visible) && (this.toolList[i].posY > GameMap.mapPixelHeight)) {
                this.toolList[i].visible = false;
            }
        }
    }

    private void checkBlockedDoors() { // A closed door that shares a cell with another tool vanishes
        // Run when a button is released. Direction 6 on a door makes drawGame play its vanish
        // effect and then hide it, so a door closing onto a tool that stands in the same spot
        // disappears.
        for (int i = 0; i < this.toolList.length; ++i) {
            if (((this.toolList[i].type == 25) || (this.toolList[i].type == 26) ||
                    (this.toolList[i].type == 27)) &&
                    (this.toolList[i].visible) && (!this.doorOpen[(this.toolList[i].type - 25)])) {
                for (int j = 0; j < this.toolList.length; ++j) {
                    if ((i != j) && (this.toolList[i].posX == this.toolList[j].posX) &&
                            (this.toolList[i].posY == this.toolList[j].posY)) {
                        this.toolList[i].direction = 6;
                    }
                }
            }
        }
    }

    private void drawRole(Graphics g) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);

        // Animations 18 and 19 are drawn 9 px lower than the others; both draws place the frame 12
        // px right of the role's position.
        switch (this.role.animIndex) {
            case 18:
            case 19:
                this.roleSprite.drawFrame(g, this.map.toViewX(this.role.posX) + 12,
                        this.map.toViewY(this.role.posY) + 33,
                        this.roleSprite.getActionByte(this.role.getAnimTile(), this.role.frame));
                break;
            default:
                this.roleSprite.drawFrame(g, this.map.toViewX(this.role.posX) + 12,
                        this.map.toViewY(this.role.posY) + 24,
                        this.roleSprite.getActionByte(this.role.getAnimTile(), this.role.frame));
                break;
        }

        // landingFrame counts up after a landing. It shows frames 0 to 2 of huiImage, one per paint,
        // and stops when it reaches 4.
        if (this.role.landingFrame > 0) {
            g.setClip(0, 0, this.screenWidth, this.screenHeight);

            ImageUtils.drawSprite(g, this.huiImage, this.map.toViewX(this.role.posX - 5),
                    this.map.toViewY(this.role.posY + 20), Graphics.TOP | Graphics.LEFT,
                    (this.role.landingFrame - 1) * this.huiImage.getWidth() / 3, 0,
                    this.huiImage.getWidth() / 3, this.huiImage.getHeight());

            if (++this.role.landingFrame == 4) {
                this.role.landingFrame = 0;
            }
        }
    }

    private void drawTool(Graphics g, int i) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);

        // Each type picks its frame from its sheet; several types then draw a solid map cell
        // (values 1 to 13) just right of the tool again, so that cell lies over the tool's sprite.
        switch (this.toolList[i].type) {
            case 17:
                // Light beam while the role enters through the door
                if ((this.role.visible) && (this.role.direction == 6) && (this.role.posX == this.startDoorX) &&
                        (this.respawnDelay == 0)) {
                    // Beam frames every 30 px from the top of the screen down to the door, plus
                    // one at the door itself.
                    for (int k = 0; k < this.map.toViewY(this.startDoorY) + 14 - 30; k += 30) {
                        this.effectSprite.drawFrame(g, this.map.toViewX(this.startDoorX) + 12, k,
                                this.effectSprite.getActionByte(3, this.toolList[i].getFrame()));
                    }

                    int lastY = this.map.toViewY(this.startDoorY) + 14;
                    this.effectSprite.drawFrame(g, this.map.toViewX(this.startDoorX) + 12, lastY,
                            this.effectSprite.getActionByte(3, this.toolList[i].getFrame()));
                    return;
                }
                break;
            case 18:
                // Direction 6 means picked up: the effect plays one frame per paint, four in all,
                // and the tool then hides and waits in toolList until a drop.
                if (this.toolList[i].direction == 6) {
                    this.effectSprite.drawFrame(g, this.map.toViewX(this.toolList[i].posX + 6),
                            this.map.toViewY(this.toolList[i].posY) + 5 + 10,
                            this.effectSprite.getActionByte(0, this.toolList[i].frame));

                    if (++this.toolList[i].frame == this.toolList[i].frameCount) {
                        this.toolList[i].frame = 0;
                        this.toolList[i].visible = false;
                        return;
                    }
                    break;
                }
                // A standing type 18 tool shows frame 1 of the three-frame tool sheet.
                ImageUtils.drawSprite(g, this.toolImage, this.map.toViewX(this.toolList[i].posX),
                        this.map.toViewY(this.toolList[i].posY) + 5, Graphics.TOP | Graphics.LEFT, this.toolImage.getWidth() / 3, 0,
                        this.toolImage.getWidth() / 3, this.toolImage.getHeight());
                return;
            case 19:
                ImageUtils.drawSprite(g, this.ballImage, this.map.toViewX(this.toolList[i].posX - 1),
                        this.map.toViewY(this.toolList[i].posY) + 5, Graphics.TOP | Graphics.LEFT,
                        this.toolList[i].frame * this.ballImage.getWidth() / 4, 0,
                        this.ballImage.getWidth() / 4, this.ballImage.getHeight());
                if ((GameMap.cellAt((this.toolList[i].posX + this.toolList[i].width) / 20 + 1,
                        GameMap.toCellRow(this.toolList[i].posY)) > 0) &&
                        (GameMap.cellAt((this.toolList[i].posX + this.toolList[i].width) / 20 + 1,
                                GameMap.toCellRow(this.toolList[i].posY)) < 14)) {
                    this.map.drawItem(g, (this.toolList[i].posX + this.toolList[i].width - 1) / 20 + 1,
                            GameMap.toCellRow(this.toolList[i].posY));
                    return;
                }
                break;
            case 20:
                ImageUtils.drawSprite(g, this.pigImage, this.map.toViewX(this.toolList[i].posX - 4),
                        this.map.toViewY(this.toolList[i].posY) + 1, Graphics.TOP | Graphics.LEFT, this.pigImage.getWidth() / 2, 0,
                        this.pigImage.getWidth() / 2, this.pigImage.getHeight());
                if ((GameMap.cellAt((this.toolList[i].posX + this.toolList[i].width) / 20 + 1,
                        GameMap.toCellRow(this.toolList[i].posY)) > 0) &&
                        (GameMap.cellAt((this.toolList[i].posX + this.toolList[i].width) / 20 + 1,
                                GameMap.toCellRow(this.toolList[i].posY)) < 14)) {
                    this.map.drawItem(g, (this.toolList[i].posX + this.toolList[i].width - 1) / 20 + 1,
                            GameMap.toCellRow(this.toolList[i].posY));
                    this.map.drawItem(g, (this.toolList[i].posX + this.toolList[i].width - 1) / 20 + 1,
                            GameMap.toCellRow(this.toolList[i].posY + 20));
                    return;
                }
                break;
            case 21:
                ImageUtils.drawSprite(g, this.pigImage, this.map.toViewX(this.toolList[i].posX - 4),
                        this.map.toViewY(this.toolList[i].posY) + 1, Graphics.TOP | Graphics.LEFT, 0, 0,
                        this.pigImage.getWidth() / 2, this.pigImage.getHeight());
                if ((GameMap.cellAt((this.toolList[i].posX + this.toolList[i].width) / 20 + 1,
                        GameMap.toCellRow(this.toolList[i].posY)) > 0) &&
                        (GameMap.cellAt((this.toolList[i].posX + this.toolList[i].width) / 20 + 1,
                                GameMap.toCellRow(this.toolList[i].posY)) < 14)) {
                    this.map.drawItem(g, (this.toolList[i].posX + this.toolList[i].width - 1) / 20 + 1,
                            GameMap.toCellRow(this.toolList[i].posY));
                    this.map.drawItem(g, (this.toolList[i].posX + this.toolList[i].width - 1) / 20 + 1,
                            GameMap.toCellRow(this.toolList[i].posY + 20));
                    return;
                }
                break;
            case 22:
                // hitCount 0 to 2 picks the frame: direction 3 uses frames 0, 1 and 2, every other
                // direction frames 0, 3 and 4.
                if (this.toolList[i].direction == 3) {
                    int[] drawTan = { 0, 1, 2 };
                    ImageUtils.drawSprite(g, this.tanImage, this.map.toViewX(this.toolList[i].posX),
                            this.map.toViewY(this.toolList[i].posY) - 5, Graphics.TOP | Graphics.LEFT,
                            drawTan[this.toolList[i].hitCount] * this.tanImage.getWidth() / 5, 0,
                            this.tanImage.getWidth() / 5, this.tanImage.getHeight());
                    return;
                }
                int[] drawTan = { 0, 3, 4 };
                // An exception here, such as a hitCount outside 0 to 2, just skips the drawing.
                try {
                    ImageUtils.drawSprite(g, this.tanImage, this.map.toViewX(this.toolList[i].posX),
                            this.map.toViewY(this.toolList[i].posY) - 5, Graphics.TOP | Graphics.LEFT,
                            drawTan[this.toolList[i].hitCount] * this.tanImage.getWidth() / 5, 0,
                            this.tanImage.getWidth() / 5, this.tanImage.getHeight());
                    return;
                }
                catch (Exception ex) {
                    return;
                }
            case 23:
            case 24:
                // Type 23 draws frame 1 and type 24 frame 0 of the two-frame magnet sheet.
                ImageUtils.drawSprite(g, this.magnetImage, this.map.toViewX(this.toolList[i].posX - 1),
                        this.map.toViewY(this.toolList[i].posY) + 8, Graphics.TOP | Graphics.LEFT,
                        (1 - (this.toolList[i].type - 23)) * this.magnetImage.getWidth() / 2, 0,
                        this.magnetImage.getWidth() / 2, this.magnetImage.getHeight());
                if ((GameMap.cellAt((this.toolList[i].posX + this.toolList[i].width) / 20 + 1,
                        GameMap.toCellRow(this.toolList[i].posY)) > 0) &&
                        (GameMap.cellAt((this.toolList[i].posX + this.toolList[i].width) / 20 + 1,
                                GameMap.toCellRow(this.toolList[i].posY)) < 14)) {
                    this.map.drawItem(g, (this.toolList[i].posX + this.toolList[i].width - 1) / 20 + 1,
                            GameMap.toCellRow(this.toolList[i].posY));
                    return;
                }
                break;
            case 25:
            case 26:
            case 27:
                // Doors vanishing (direction 6) are drawn by the door pass in drawGame instead.
                if (this.toolList[i].direction != 6) {
                    ImageUtils.drawSprite(g, this.zamenImage, this.map.toViewX(this.toolList[i].posX) + 5,
                            this.map.toViewY(this.toolList[i].posY) - 8, Graphics.TOP | Graphics.LEFT,
                            (this.toolList[i].type - 25) * this.zamenImage.getWidth() / 3, 0,
                            this.zamenImage.getWidth() / 3, this.zamenImage.getHeight());
                    if (!this.doorOpen[(this.toolList[i].type - 25)]) {
                        // Scrolling texture inside the closed door
                        g.setClip(0, 0, this.screenWidth, this.screenHeight);
                        g.clipRect(this.map.toViewX(this.toolList[i].posX) + 3,
                                this.map.toViewY(this.toolList[i].posY) + 8, this.doorTxImage.getWidth(),
                                this.doorTxImage.getHeight() / 3);
                        // Two copies one band apart fill the clip while the offset grows, so the
                        // texture scrolls without a gap; band c of the sheet belongs to door
                        // colour c. The shared offset rises once per closed door drawn, so two
                        // closed doors make it move twice per paint.
                        g.drawImage(this.doorTxImage, this.map.toViewX(this.toolList[i].posX) + 3,
                                this.map.toViewY(this.toolList[i].posY) + 8 + this.doorTextureOffset
                                        - this.doorTxImage.getHeight() / 3
                                        - (this.toolList[i].type - 25) * this.doorTxImage.getHeight() / 3, Graphics.TOP | Graphics.LEFT);

                        g.setClip(0, 0, this.screenWidth, this.screenHeight);
                        g.clipRect(this.map.toViewX(this.toolList[i].posX) + 3,
                                this.map.toViewY(this.toolList[i].posY) + 8, this.doorTxImage.getWidth(),
                                this.doorTxImage.getHeight() / 3);
                        g.drawImage(this.doorTxImage, this.map.toViewX(this.toolList[i].posX) + 3,
                                this.map.toViewY(this.toolList[i].posY) + 8 + this.doorTextureOffset - 1
                                        - (this.toolList[i].type - 25) * this.doorTxImage.getHeight() / 3, Graphics.TOP | Graphics.LEFT);
                        // doorTextureOffset is shared by all doors and restarts when it reaches one
                        // band height.
                        if (++this.doorTextureOffset == this.doorTxImage.getHeight() / 3) {
                            this.doorTextureOffset = 0;
                            return;
                        }
                    }
                }
                break;
            case 28:
            case 29:
            case 30:
                // Frame index = colour × 2 + open, taken as column data % 2 (0 closed, 1 open) and
                // row data / 2 (colour). Colour 1 pressed gives 3, column 1, row 1.
                int data = (this.toolList[i].type - 28 << 1) + (this.doorOpen[(this.toolList[i].type - 28)] ? 1 : 0);

                ImageUtils.drawSprite(g, this.doorButtonImage, this.map.toViewX(this.toolList[i].posX),
                        this.map.toViewY(this.toolList[i].posY) + 16, Graphics.TOP | Graphics.LEFT,
                        (data % 2 == 0 ? 0 : 1) * this.doorButtonImage.getWidth() / 2,
                        data / 2 * this.doorButtonImage.getHeight() / 3, this.doorButtonImage.getWidth() / 2,
                        this.doorButtonImage.getHeight() / 3);
                return;
            case 32:
                ImageUtils.drawSprite(g, this.milkImage, this.map.toViewX(this.toolList[i].posX - 10),
                        this.map.toViewY(this.toolList[i].posY) - 33, Graphics.TOP | Graphics.LEFT,
                        this.toolList[i].frame * this.milkImage.getWidth() / 3, 0,
                        this.milkImage.getWidth() / 3, this.milkImage.getHeight());
                // The type 32 tool cycles its three frames, one per paint.
                if (++this.toolList[i].frame == this.toolList[i].frameCount) {
                    this.toolList[i].frame = 0;
                    return;
                }
                break;
            case 34:
                // Hanging rope from connToolPos down to 33 px above the bar's position, tiled in
                // rope pieces with the last piece cut to fit.
                for (int r = this.connToolPos; r < this.toolList[i].posY - 33; r += this.rope2Image.getHeight()) {
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.clipRect(this.map.toViewX(this.toolList[i].posX) + this.barImage.getWidth() / 2 - 4,
                            this.map.toViewY(r), this.rope2Image.getWidth(),
                            Math.min(this.rope2Image.getHeight(), this.toolList[i].posY - 33 - r));
                    g.drawImage(this.rope2Image,
                            this.map.toViewX(this.toolList[i].posX) + this.barImage.getWidth() / 2 - 4,
                            this.map.toViewY(r), Graphics.TOP | Graphics.LEFT);
                }

                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                g.drawImage(this.barImage, this.map.toViewX(this.toolList[i].posX) - 10,
                        this.map.toViewY(this.toolList[i].posY) - 33, Graphics.TOP | Graphics.LEFT);
                if ((GameMap.cellAt((this.toolList[i].posX + this.toolList[i].width + 20) / 20 + 1,
                        GameMap.toCellRow(this.toolList[i].posY)) > 0) &&
                        (GameMap.cellAt((this.toolList[i].posX + this.toolList[i].width + 20) / 20 + 1,
                                GameMap.toCellRow(this.toolList[i].posY)) < 14)) {
                    this.map.drawItem(g, (this.toolList[i].posX + this.toolList[i].width + 20 - 1) / 20 + 1,
                            GameMap.toCellRow(this.toolList[i].posY));
                    return;
                }
                break;
            case 35:
                ImageUtils.drawSprite(g, this.toolImage, this.map.toViewX(this.toolList[i].posX),
                        this.map.toViewY(this.toolList[i].posY) + 5, Graphics.TOP | Graphics.LEFT, 0, 0,
                        this.toolImage.getWidth() / 3, this.toolImage.getHeight());
                break;
            default:
                break;
        }
    } // drawTool

    /**
     * Paints play: black clear, map, tools in depth order with the role slotted in, door frames,
     * the rope and gears, the demon, the HUD, and then the dialog, fail text and view arrows on
     * top.
     */
    private void drawGame(Graphics g) {
        boolean drawRole = true;
        g.setColor(0);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);

        g.setClip(0, 0, this.screenWidth, this.screenHeight);

        GameMap.paintMap(g);

        // Draw order: doors and buttons first, then the rest sorted by row
        int[] order = new int[this.toolList.length];
        int doorCount = 0;

        // order[] lists doors and buttons (types 25 to 30) first in index order, then every other
        // tool.
        for (int l = 0; l < this.toolList.length; ++l) {
            if ((this.toolList[l].type >= 25) && (this.toolList[l].type <= 30)) {
                order[doorCount] = l;
                ++doorCount;
            }
        }

        int otherCount = 0;
        for (int l = 0; l < this.toolList.length; ++l) {
            if ((this.toolList[l].type < 25) || (this.toolList[l].type > 30)) {
                order[(otherCount + doorCount)] = l;
                ++otherCount;
            }
        }

        // Selection sort of the non-door part, larger posY first.
        for (int a = doorCount; a < this.toolList.length; ++a) {
            for (int i = a + 1; i < this.toolList.length; ++i) {
                if (this.toolList[order[a]].posY < this.toolList[order[i]].posY) {
                    int swap = order[a];
                    order[a] = order[i];
                    order[i] = swap;
                }
            }
        }

        // Second pass: within one posY the smaller posX goes first; the inner loop stops as soon
        // as posY drops.
        for (int a = doorCount; a < this.toolList.length; ++a) {
            for (int i = a + 1; (i < this.toolList.length) &&
                    (this.toolList[order[a]].posY <= this.toolList[order[i]].posY); ++i) {
                if ((this.toolList[order[a]].posY == this.toolList[order[i]].posY) &&
                        (this.toolList[order[a]].posX > this.toolList[order[i]].posX)) {
                    int swap = order[a];
                    order[a] = order[i];
                    order[i] = swap;
                }
            }
        }

        for (int l = 0; l < this.toolList.length; ++l) {
            if (this.toolList[order[l]].visible) {
                // The role is drawn just before the first non-door tool that lies above it, or on
                // its row to its right, and only once per paint.
                if ((this.role.visible) &&
                        (((this.role.posY == this.toolList[order[l]].posY) &&
                                (this.role.posX < this.toolList[order[l]].posX)) ||
                                (this.role.posY > this.toolList[order[l]].posY)) &&
                        (drawRole) && (l >= doorCount)) {
                    drawRole(g);
                    drawRole = false;
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);

                    // Ladder cells (value 36) at, above or below the role are drawn again over it,
                    // each with the solid cell right of the ladder, so the role appears behind the
                    // ladder.
                    if (GameMap.cellAt(GameMap.toCellColumn(this.role.posX), GameMap.toCellRow(this.role.posY)) == 36) {
                        g.drawImage(this.ladderImage, this.map.toViewX(GameMap.toCellColumn(this.role.posX) * 20) - 2,
                                this.map.toViewY(GameMap.toCellRow(this.role.posY) * 20) + 3, Graphics.TOP | Graphics.LEFT);
                        if ((GameMap.cellAt(GameMap.toCellColumn(this.role.posX) + 1, GameMap.toCellRow(this.role.posY)) > 0) &&
                                (GameMap.cellAt(GameMap.toCellColumn(this.role.posX) + 1, GameMap.toCellRow(this.role.posY)) < 14)) {
                            this.map.drawItem(g, GameMap.toCellColumn(this.role.posX) + 1, GameMap.toCellRow(this.role.posY));
                        }
                    }

                    if (GameMap.cellAt(GameMap.toCellColumn(this.role.posX), GameMap.toCellRow(this.role.posY - 20)) == 36) {
                        g.drawImage(this.ladderImage, this.map.toViewX(GameMap.toCellColumn(this.role.posX) * 20) - 2,
                                this.map.toViewY(GameMap.toCellRow(this.role.posY - 20) * 20) + 3, Graphics.TOP | Graphics.LEFT);
                        if ((GameMap.cellAt(GameMap.toCellColumn(this.role.posX) + 1, GameMap.toCellRow(this.role.posY - 20)) > 0) &&
                                (GameMap.cellAt(GameMap.toCellColumn(this.role.posX) + 1, GameMap.toCellRow(this.role.posY - 20)) < 14)) {
                            this.map.drawItem(g, GameMap.toCellColumn(this.role.posX) + 1, GameMap.toCellRow(this.role.posY - 20));
                        }
                    }

                    if (GameMap.cellAt(GameMap.toCellColumn(this.role.posX), GameMap.toCellRow(this.role.posY + 20)) == 36) {
                        g.drawImage(this.ladderImage, this.map.toViewX(GameMap.toCellColumn(this.role.posX) * 20) - 2,
                                this.map.toViewY(GameMap.toCellRow(this.role.posY + 20) * 20) + 3, Graphics.TOP | Graphics.LEFT);
                        if ((GameMap.cellAt(GameMap.toCellColumn(this.role.posX) + 1, GameMap.toCellRow(this.role.posY + 20)) > 0) &&
                                (GameMap.cellAt(GameMap.toCellColumn(this.role.posX) + 1, GameMap.toCellRow(this.role.posY + 20)) < 14)) {
                            this.map.drawItem(g, GameMap.toCellColumn(this.role.posX) + 1, GameMap.toCellRow(this.role.posY + 20));
                        }
                    }

                    // On ladder-type cells (14, 15, 16, 36), solid cells right of the role in its
                    // row and the row above are drawn again over it.
                    if (((GameMap.cellAt(GameMap.toCellColumn(this.role.posX), GameMap.toCellRow(this.role.posY)) == 36) ||
                            (GameMap.cellAt(GameMap.toCellColumn(this.role.posX), GameMap.toCellRow(this.role.posY)) == 14) ||
                            (GameMap.cellAt(GameMap.toCellColumn(this.role.posX), GameMap.toCellRow(this.role.posY)) == 15) ||
                            (GameMap.cellAt(GameMap.toCellColumn(this.role.posX), GameMap.toCellRow(this.role.posY)) == 16)) &&
                            (((GameMap.cellAt((this.role.posX + this.role.width) / 20 + 1, GameMap.toCellRow(this.role.posY)) > 0) &&
                                    (GameMap.cellAt((this.role.posX + this.role.width) / 20 + 1, GameMap.toCellRow(this.role.posY)) < 14)) ||
                                    ((GameMap.cellAt((this.role.posX + this.role.width) / 20 + 1, GameMap.toCellRow(this.role.posY - 20)) > 0) &&
                                            (GameMap.cellAt((this.role.posX + this.role.width) / 20 + 1, GameMap.toCellRow(this.role.posY - 20)) < 14)) ||
                                    ((GameMap.cellAt((this.role.posX + this.role.width) / 20 + 1, GameMap.toCellRow(this.role.posY + 20)) > 0) &&
                                            (GameMap.cellAt((this.role.posX + this.role.width) / 20 + 1, GameMap.toCellRow(this.role.posY + 20)) < 14)))) {
                        this.map.drawItem(g, (this.role.posX + this.role.width - 1) / 20 + 1, GameMap.toCellRow(this.role.posY - 20));
                        this.map.drawItem(g, (this.role.posX + this.role.width - 1) / 20 + 1, GameMap.toCellRow(this.role.posY));
                    }
                }

                drawTool(g, order[l]);
            }
        }

        // Door frames are drawn after the other tools
        for (int c = 0; c < doorCount; ++c) {
            if ((this.toolList[order[c]].visible) &&
                    ((this.toolList[order[c]].type == 25) || (this.toolList[order[c]].type == 26) ||
                            (this.toolList[order[c]].type == 27))) {
                // Doors marked 6 by checkBlockedDoors play effect 1 one frame per paint and then
                // hide; other visible doors get their frame drawn over every tool.
                if (this.toolList[order[c]].direction == 6) {
                    this.effectSprite.drawFrame(g, this.map.toViewX(this.toolList[order[c]].posX + 6),
                            this.map.toViewY(this.toolList[order[c]].posY) + 5 + 10,
                            this.effectSprite.getActionByte(1, this.toolList[order[c]].frame));

                    if (++this.toolList[order[c]].frame == this.toolList[order[c]].frameCount) {
                        this.toolList[order[c]].frame = 0;
                        this.toolList[order[c]].visible = false;
                    }
                } else {
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    ImageUtils.drawSprite(g, this.zamenImage, this.map.toViewX(this.toolList[order[c]].posX) - 5,
                            this.map.toViewY(this.toolList[order[c]].posY), Graphics.TOP | Graphics.LEFT,
                            (this.toolList[order[c]].type - 25) * this.zamenImage.getWidth() / 3, 0,
                            this.zamenImage.getWidth() / 3, this.zamenImage.getHeight());
                }
            }
        }

        // Role not drawn yet: draw it on top
        if ((this.role.visible) && (drawRole)) {
            drawRole(g);

            g.setClip(0, 0, this.screenWidth, this.screenHeight);

            if (GameMap.cellAt(GameMap.toCellColumn(this.role.posX), GameMap.toCellRow(this.role.posY)) == 36) {
                g.drawImage(this.ladderImage, this.map.toViewX(GameMap.toCellColumn(this.role.posX) * 20) - 2,
                        this.map.toViewY(GameMap.toCellRow(this.role.posY) * 20) + 3, Graphics.TOP | Graphics.LEFT);
                if ((GameMap.cellAt(GameMap.toCellColumn(this.role.posX) + 1, GameMap.toCellRow(this.role.posY)) > 0) &&
                        (GameMap.cellAt(GameMap.toCellColumn(this.role.posX) + 1, GameMap.toCellRow(this.role.posY)) < 14)) {
                    this.map.drawItem(g, GameMap.toCellColumn(this.role.posX) + 1, GameMap.toCellRow(this.role.posY));
                }
            }

            if (GameMap.cellAt(GameMap.toCellColumn(this.role.posX), GameMap.toCellRow(this.role.posY - 20)) == 36) {
                g.drawImage(this.ladderImage, this.map.toViewX(GameMap.toCellColumn(this.role.posX) * 20) - 2,
                        this.map.toViewY(GameMap.toCellRow(this.role.posY - 20) * 20) + 3, Graphics.TOP | Graphics.LEFT);
                if ((GameMap.cellAt(GameMap.toCellColumn(this.role.posX) + 1, GameMap.toCellRow(this.role.posY - 20)) > 0) &&
                        (GameMap.cellAt(GameMap.toCellColumn(this.role.posX) + 1, GameMap.toCellRow(this.role.posY - 20)) < 14)) {
                    this.map.drawItem(g, GameMap.toCellColumn(this.role.posX) + 1, GameMap.toCellRow(this.role.posY - 20));
                }
            }

            if (GameMap.cellAt(GameMap.toCellColumn(this.role.posX), GameMap.toCellRow(this.role.posY + 20)) == 36) {
                g.drawImage(this.ladderImage, this.map.toViewX(GameMap.toCellColumn(this.role.posX) * 20) - 2,
                        this.map.toViewY(GameMap.toCellRow(this.role.posY + 20) * 20) + 3, Graphics.TOP | Graphics.LEFT);
                if ((GameMap.cellAt(GameMap.toCellColumn(this.role.posX) + 1, GameMap.toCellRow(this.role.posY + 20)) > 0) &&
                        (GameMap.cellAt(GameMap.toCellColumn(this.role.posX) + 1, GameMap.toCellRow(this.role.posY + 20)) < 14)) {
                    this.map.drawItem(g, GameMap.toCellColumn(this.role.posX) + 1, GameMap.toCellRow(this.role.posY + 20));
                }
            }

            if (((GameMap.cellAt(GameMap.toCellColumn(this.role.posX), GameMap.toCellRow(this.role.posY)) == 36) ||
                    (GameMap.cellAt(GameMap.toCellColumn(this.role.posX), GameMap.toCellRow(this.role.posY)) == 14) ||
                    (GameMap.cellAt(GameMap.toCellColumn(this.role.posX), GameMap.toCellRow(this.role.posY)) == 15) ||
                    (GameMap.cellAt(GameMap.toCellColumn(this.role.posX), GameMap.toCellRow(this.role.posY)) == 16)) &&
                    (((GameMap.cellAt((this.role.posX + this.role.width) / 20 + 1, GameMap.toCellRow(this.role.posY)) > 0) &&
                            (GameMap.cellAt((this.role.posX + this.role.width) / 20 + 1, GameMap.toCellRow(this.role.posY)) < 14)) ||
                            ((GameMap.cellAt((this.role.posX + this.role.width) / 20 + 1, GameMap.toCellRow(this.role.posY - 20)) > 0) &&
                                    (GameMap.cellAt((this.role.posX + this.role.width) / 20 + 1, GameMap.toCellRow(this.role.posY - 20)) < 14)) ||
                            ((GameMap.cellAt((this.role.posX + this.role.width) / 20 + 1, GameMap.toCellRow(this.role.posY + 20)) > 0) &&
                                    (GameMap.cellAt((this.role.posX + this.role.width) / 20 + 1, GameMap.toCellRow(this.role.posY + 20)) < 14)))) {
                this.map.drawItem(g, (this.role.posX + this.role.width - 1) / 20 + 1, GameMap.toCellRow(this.role.posY - 20));
                this.map.drawItem(g, (this.role.posX + this.role.width - 1) / 20 + 1, GameMap.toCellRow(this.role.posY));
            }
        }

        // Rope and gears between the two connected bars
        if (this.connToolID != null) {
            // Rope along connToolPos from the middle of the left bar to the middle of the right
            // one, the last piece clipped; connToolID[0] must be the left bar, which the swap
            // after building gives, or the loop draws nothing.
            for (int pos = this.toolList[this.connToolID[0]].posX + this.barImage.getWidth() / 2 - 4;
                    pos < this.toolList[this.connToolID[1]].posX + this.barImage.getWidth() / 2 - 4;
                    pos += this.rope1Image.getWidth()) {
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                g.clipRect(this.map.toViewX(pos), this.map.toViewY(this.connToolPos),
                        Math.min(this.rope1Image.getWidth(),
                                this.toolList[this.connToolID[1]].posX + this.barImage.getWidth() / 2 - 4 - pos),
                        this.rope1Image.getHeight());
                g.drawImage(this.rope1Image, this.map.toViewX(pos), this.map.toViewY(this.connToolPos), Graphics.TOP | Graphics.LEFT);
            }

            g.setClip(0, 0, this.screenWidth, this.screenHeight);

            // One gear over each bar, 4 px above the rope line.
            ImageUtils.drawSprite(g, this.gearImage,
                    this.map.toViewX(this.toolList[this.connToolID[0]].posX + this.barImage.getWidth() / 2 - 9),
                    this.map.toViewY(this.connToolPos - 4), Graphics.TOP | Graphics.LEFT, 0, 0, this.gearImage.getWidth() / 2,
                    this.gearImage.getHeight());

            ImageUtils.drawSprite(g, this.gearImage, this.map.toViewX(this.toolList[this.connToolID[1]].posX + 9),
                    this.map.toViewY(this.connToolPos - 4), Graphics.TOP | Graphics.LEFT, 0, 0, this.gearImage.getWidth() / 2,
                    this.gearImage.getHeight());
        }

        if (this.demon != null) {
            // The demon frame is drawn 12 px right of and 10 px below its position.
            this.demonSprite.drawFrame(g, this.map.toViewX(this.demon.posX) + 12,
                    this.map.toViewY(this.demon.posY) + 10,
                    this.demonSprite.getActionByte(this.demon.getAnimTile(), this.demon.getFrame()));
        }

        drawHpBar(g);
        drawLevelNumber(g);

        if (this.dialogActive) {
            this.dialog.paint(g);
        }
        // Fail text: the third of the four rows of the word sheet, centred across at mid-height.
        if (this.stageFailed) {
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            ImageUtils.drawSprite(g, this.wordImage, this.screenWidth / 2 - this.wordImage.getWidth() / 2,
                    this.screenHeight / 2, Graphics.TOP | Graphics.LEFT, 0, 2 * this.wordImage.getHeight() / 4,
                    this.wordImage.getWidth(), this.wordImage.getHeight() / 4);
        }

        // Scroll arrows in map view mode
        if (this.viewMode) {
            // Each arrow appears only while the camera can still move that way: frame 1 at the
            // bottom, 0 at the top, 3 at the right, 2 at the left.
            if (this.map.scrollY + this.screenHeight < GameMap.mapPixelHeight) {
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                ImageUtils.drawSprite(g, this.arrowImage, this.screenWidth / 2 - this.arrowImage.getWidth() / 8,
                        this.screenHeight - 20, Graphics.TOP | Graphics.LEFT, this.arrowImage.getWidth() / 4, 0,
                        this.arrowImage.getWidth() / 4, this.arrowImage.getHeight());
            }

            if (this.map.scrollY > 0) {
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                ImageUtils.drawSprite(g, this.arrowImage, this.screenWidth / 2, 8, Graphics.TOP | Graphics.LEFT, 0, 0,
                        this.arrowImage.getWidth() / 4, this.arrowImage.getHeight());
            }

            if (this.map.scrollX + this.screenWidth < GameMap.mapPixelWidth) {
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                ImageUtils.drawSprite(g, this.arrowImage, this.screenWidth - 20, this.screenHeight / 2, Graphics.TOP | Graphics.LEFT,
                        3 * this.arrowImage.getWidth() / 4, 0, this.arrowImage.getWidth() / 4,
                        this.arrowImage.getHeight());
            }

            if (this.map.scrollX > 0) {
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                ImageUtils.drawSprite(g, this.arrowImage, 8, this.screenHeight / 2, Graphics.TOP | Graphics.LEFT,
                        2 * this.arrowImage.getWidth() / 4, 0, this.arrowImage.getWidth() / 4,
                        this.arrowImage.getHeight());
            }
        }
    } // drawGame()

    /**
     * Draws levelID digit by digit from the ten-frame stageNumImage at Y 10, starting at X 20 and
     * one digit width plus 2 px apart; level 12 puts the 1 at 20 and the 2 at 22 plus one digit
     * width.
     */
    private void drawLevelNumber(Graphics g) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);

        String digits = String.valueOf(this.levelID);

        int[] digitValues = new int[digits.length()];

        int digW = this.stageNumImage.getWidth() / 10;
        int digH = this.stageNumImage.getHeight();
        for (int i = 0; i < digitValues.length; i++) {
            digitValues[i] = digits.charAt(i) - '0';

            ImageUtils.drawSprite(g, this.stageNumImage, 20 + (digW + 2) * i, 10, 0, digitValues[i] * digW, 0, digW,
                    digH);
        }
    } // drawLevelNumber

    private void drawHpBar(Graphics g) { // Bar shrinks as the time limit runs out
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.hpBackImage, 6, 4, Graphics.TOP | Graphics.LEFT);

        // The visible width is the full bar minus the elapsed share of 200000 ms: a 60 px bar
        // after 50 s shows 45 px and is empty at the limit.
        g.clipRect(24, 17, (int) (this.hpImage.getWidth() -
                this.hpImage.getWidth() * this.elapsedTime / 200000L), this.hpImage.getHeight());
        g.drawImage(this.hpImage, 24, 17, Graphics.TOP | Graphics.LEFT);
    } // drawHpBar()

    /**
     * Pause box inset 10 px with a double white border and two fixed text lines centred above and
     * below the middle.
     */
    private void drawPaused(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.fillRect(10, 10, this.screenWidth - 20, this.screenHeight - 20);
        g.setColor(0xFFFFFF);
        g.drawRect(10, 10, this.screenWidth - 20, this.screenHeight - 20);
        g.drawRect(12, 12, this.screenWidth - 24, this.screenHeight - 24);

        g.setFont(AboutHelpText.font);

        g.drawString("\u4e2d\u65ad\u72b6\u6001", this.screenWidth >> 1, this.screenHeight / 2 - 25, Graphics.TOP | Graphics.HCENTER);

        g.drawString("\u6309\u201c*\u201d\u952e\u8fd4\u56de", this.screenWidth >> 1, this.screenHeight / 2 + 30, Graphics.TOP | Graphics.HCENTER);
    } // drawPaused()

    private void drawLoading(Graphics g) {
        this.drawBackground(g);

        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.loadingImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        // Bar width = hpImage width × loadStep / 20, so half the bar at step 10; in mode 17
        // loadStep stops at 12.
        int w = this.hpImage.getWidth() * this.loadStep / 20;
        g.clipRect(this.screenWidth / 2 - 22, this.screenHeight / 2 + 1, w, this.hpImage.getHeight());
        g.drawImage(this.hpImage, this.screenWidth / 2 - 22, this.screenHeight / 2 + 1, Graphics.TOP | Graphics.LEFT);
    } // drawLoading


    /**
     * Intro animation keyed to menuTick: the title slides down over ticks 1 to 5, the star travels
     * over ticks 6 to 13 and twinkles from 14, and the bottle with the selected entry appears from
     * tick 15.
     */
    private void mainMenu(Graphics g) {
        int titleX = this.screenWidth - this.titleImage.getWidth() >> 1;
        // Title step: (52 - 20) / 4 = 8 px per tick, so ticks 1 to 5 put its bottom at 20, 28, 36,
        // 44 and 52.
        int titleStep = (this.titleY[1] - this.titleY[0]) / 4;
        // Star steps: (50 - 6) / 6 = 7 across and (147 - 5) / 6 = 23 up per tick, reaching (48, 9)
        // at tick 12 before tick 13 snaps it to (50, 5).
        int starStepX = (this.starPath[1][0] - this.starPath[0][0]) / 6;
        int starStepY = (this.starPath[0][1] - this.starPath[1][1]) / 6;
        int starFrameW = this.starImage.getWidth() / 3;
        int starFrameH = this.starImage.getHeight();

        g.drawImage(this.menuBackImage, 0, 0, 0);

        // Title slides in first
        if ((this.menuTick >= 1) && (this.menuTick <= 5)) {
            g.drawImage(this.titleImage, titleX, this.titleY[0] + titleStep * (this.menuTick - 1), Graphics.BOTTOM | Graphics.LEFT);
        } else if (this.menuTick > 5) {
            g.drawImage(this.titleImage, titleX, this.titleY[1], Graphics.BOTTOM | Graphics.LEFT);
        }

        // Then the star flies to its place and twinkles
        if ((this.menuTick >= 6) && (this.menuTick <= 12)) {
            ImageUtils.drawSprite(g, this.starImage, this.starPath[0][0] + starStepX * (this.menuTick - 6),
                    this.starPath[0][1] - starStepY * (this.menuTick - 6), 0, 0, 0, starFrameW, starFrameH);
        } else if (this.menuTick == 13) {
            ImageUtils.drawSprite(g, this.starImage, this.starPath[1][0], this.starPath[1][1], 0, 0, 0,
                    starFrameW, starFrameH);
        } else if (this.menuTick >= 14) {
            // menuTick stops at 20, so twinkle stops at 6. At 6 a new triple starts, so frame 0
            // stays on screen.
            int twinkle = (this.menuTick - 14);

            if (twinkle % 3 == 0) {
                this.starFrames = new int[] { twinkle, twinkle + 1, twinkle + 2 };
            }

            if (twinkle == this.starFrames[0]) {
                ImageUtils.drawSprite(g, this.starImage, this.starPath[1][0], this.starPath[1][1], 0, 0, 0,
                        starFrameW, starFrameH);
            } else if (twinkle == this.starFrames[1]) {
                ImageUtils.drawSprite(g, this.starImage, this.starPath[1][0], this.starPath[1][1], 0, starFrameW, 0,
                        starFrameW, starFrameH);
            } else if (twinkle == this.starFrames[2]) {
                ImageUtils.drawSprite(g, this.starImage, this.starPath[1][0], this.starPath[1][1], 0,
                        starFrameW << 1, 0, starFrameW, starFrameH);
            }
        }

        if (this.menuTick >= 15) {
            // The bottle is centred across at Y 65; the entry image, one seventh of menuItemsImage
            // tall, is centred in the bottle's first 82 px across and in its height.
            int w = this.screenWidth - this.bottleImage.getWidth() >> 1;
            g.drawImage(this.bottleImage, w, 65, 0);

            int itemW = this.menuItemsImage.getWidth();
            int itemH = this.menuItemsImage.getHeight() / 7;

            int itemX = w + (82 - itemW) / 2;
            int itemY = 65 + (this.bottleImage.getHeight() - itemH) / 2;

            // Row menuOrder[menuItemId] of the seven-row sheet is the selected entry.
            ImageUtils.drawSprite(g, this.menuItemsImage, itemX, itemY, 0, 0,
                    itemH * this.menuOrder[this.menuItemId], itemW, itemH);
        }
    } // mainMenu(Graphics g)

    private void drawSoundSettings(Graphics g) {
        // The frame is 130 by 160, larger than the 128 by 128 screen, so w is -1 and h is -16 and
        // the box runs past the edges; the text is centred vertically inside it.
        int h = (this.screenHeight - 160) / 2;
        int w = (this.screenWidth - 130) / 2;

        drawFrame(g, w, h, 130, 160);

        int textX = w + 35;
        int textY = h + (160 - g.getFont().getHeight()) / 2;

        int imgW = textX - 15;
        int imgH = textY;

        drawBackground(g);

        drawFrame(g, (this.screenWidth - 130) / 2, h, 130, 160);

        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(0xFFFFFF);
        g.setFont(AboutHelpText.font);

        // One of two fixed labels for on and off, centred across.
        if (this.soundOn) {
            g.drawString("\u58f0\u97f3 \uff5e \u5f00", this.screenWidth / 2, textY, Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawString("\u58f0\u97f3 \uff5e \u5173", this.screenWidth / 2, textY, Graphics.TOP | Graphics.HCENTER);
        }

        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        // A 6 by 11 cut of nextImage, drawn 6 px left of the clip so its right part shows, at imgW
        // = w + 20.
        g.clipRect(imgW, imgH, 6, 11);
        g.drawImage(this.nextImage, imgW - 6, imgH + (AboutHelpText.fontHeight - 11) / 2, Graphics.TOP | Graphics.LEFT);

        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        // Soft key corners: the left 15 px of okImage at bottom left, and at bottom right the
        // image drawn at screenWidth - 30 so only its part from 15 px to 30 px shows.
        g.clipRect(0, this.screenHeight - 15, 15, 15);
        g.drawImage(this.okImage, 0, this.screenHeight - 15, Graphics.TOP | Graphics.LEFT);

        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.clipRect(this.screenWidth - 15, this.screenHeight - 15, 15, 15);
        g.drawImage(this.okImage, this.screenWidth - 30, this.screenHeight - 15, Graphics.TOP | Graphics.LEFT);
    } // drawSoundSettings()


    /**
     * Draws the frozen play screen and a 120 by 80 box centred on it with a title, a time label,
     * the two choices and the clear time.
     */
    private void drawStageClear(Graphics g) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        drawGame(g);

        g.setClip(0, 0, this.screenWidth, this.screenHeight);

        int img_w = 120;
        int img_h = 80;
        int img_x = this.screenWidth - img_w >> 1;
        int img_y = this.screenHeight - img_h >> 1;

        drawFrame(g, img_x, img_y, img_w, img_h);

        g.setColor(0xFF0000);

        g.setClip(0, 0, this.screenWidth, this.screenHeight);

        img_y += 10;
        g.drawString("\u8fc7\u5173", this.screenWidth / 2 - 10, img_y, 0);

        img_y += 20;
        g.drawString("\u8fc7\u5173\u65f6\u95f4\uff1a", img_x + 5, img_y, 0);

        img_y += 20;
        // The selected choice is blue and the other red: curChoice 0 marks the right entry, 1 the
        // left.
        if (this.curChoice == 0) {
            g.setColor(0x0000FF);
            g.drawString("\u91cd\u73a9", img_x + img_w - 35, img_y, 0);

            g.setColor(0xFF0000);
            g.drawString("\u7ee7\u7eed", img_x + 10, img_y, 0);
        } else {
            g.setColor(0xFF0000);
            g.drawString("\u91cd\u73a9", img_x + img_w - 35, img_y, 0);

            g.setColor(0x0000FF);
            g.drawString("\u7ee7\u7eed", img_x + 10, img_y, 0);
        }

        // totalTime in whole seconds; drawTime shows it in hundredths of a minute at the box
        // centre.
        drawTime(g, this.totalTime / 1000L, 60, this.screenWidth / 2 + 7, this.screenHeight / 2 - 8);
    } // drawStageClear()

    // Digits come from numImage; cell 10 is the separator
    private void drawTime(Graphics g, long totalTime, int seek, int posX, int posY) {
        // Value = seconds × 100 / seek; with seek 60 that is hundredths of a minute, so 150 s
        // gives the string 250.
        String fraction = String.valueOf(totalTime * 100L / seek);
        int num = fraction.length();
        int order = 0;

        // Up to two digits get a leading 0 and the separator, and a single digit one more 0: 30 s
        // gives 50, shown as 0, separator, 50; 3 s gives 5, shown as 0, separator, 0, 5.
        if (num <= 2) {
            order++;
            ImageUtils.drawSprite(g, this.numImage, posX + 0 * (this.numImage.getWidth() / 11), posY, Graphics.TOP | Graphics.LEFT, 0, 0,
                    this.numImage.getWidth() / 11, this.numImage.getHeight());
            order++;
            ImageUtils.drawSprite(g, this.numImage, posX + 1 * (this.numImage.getWidth() / 11), posY, Graphics.TOP | Graphics.LEFT,
                    10 * this.numImage.getWidth() / 11, 0, this.numImage.getWidth() / 11,
                    this.numImage.getHeight());
        }

        if (num == 1) {
            ImageUtils.drawSprite(g, this.numImage, posX + order++ * this.numImage.getWidth() / 11, posY, Graphics.TOP | Graphics.LEFT, 0, 0,
                    this.numImage.getWidth() / 11, this.numImage.getHeight());
        }

        for (int i = 0; i < num; i++, order++) {
            ImageUtils.drawSprite(g, this.numImage, posX + order * this.numImage.getWidth() / 11, posY, Graphics.TOP | Graphics.LEFT,
                    (fraction.charAt(i) - '0') * this.numImage.getWidth() / 11, 0,
                    this.numImage.getWidth() / 11, this.numImage.getHeight());

            // With three or more digits the separator follows the digit third from the end: 250
            // shows as 2, separator, 50.
            if ((num > 2) && (i == num - 3)) {
                order++;
                ImageUtils.drawSprite(g, this.numImage, posX + order * this.numImage.getWidth() / 11, posY, Graphics.TOP | Graphics.LEFT,
                        10 * this.numImage.getWidth() / 11, 0, this.numImage.getWidth() / 11,
                        this.numImage.getHeight());
            }
        }
    }

    private void gameOver(Graphics g) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);

        g.setFont(AboutHelpText.font);
        g.setColor(0xFFFFFF);
        g.drawString("state OVER!", this.screenWidth / 2, 40, Graphics.TOP | Graphics.HCENTER);
    }

    private void drawText(Graphics g, String[] text) { // Scrollable text page
        drawBackground(g);

        // 120 px box centred on the screen; the text area is the inner 100 by 100 starting 10 px
        // in, at X 14 and Y 14 on the 128 px screen.
        int img_x = this.screenWidth - 120 >> 1;
        int img_y = this.screenHeight - 120 >> 1;

        drawFrame(g, img_x, img_y, 120, 120);

        int scrollY = this.textScrollY;
        int startY = img_y + 10;
        int startX = img_x + 10;

        g.setClip(startX, startY, 100, 100);
        g.setColor(0);
        g.setFont(AboutHelpText.font);

        int index = 0;
        int seek = 0;
        // Rows start at textScrollY and step by the font height; rows above the box are clipped
        // but still consume text, which is how scrolling works.
        for (int i = scrollY; i < startY + 100 - 12 - AboutHelpText.fontHeight; i += AboutHelpText.fontHeight) {
            int j = startX;
            int charCount;
            // After the first pass j is just charCount × charWidth, so a row ends when that
            // reaches startX + 70; with startX 14 and charWidth 12 that is 7 characters.
            for (charCount = 0; (j < startX + 100 - 30) && (seek + charCount != text[index].length());
                    charCount++, j = text[index].substring(seek, seek + charCount).length() * AboutHelpText.charWidth) {
            }

            g.drawString(text[index].substring(seek, seek + charCount), startX, i, Graphics.TOP | Graphics.LEFT);

            // When the characters taken reach the string length minus 1 or more, the next string
            // starts on a new row; the loop ends after the last string.
            if ((seek += charCount) >= text[index].length() - 1) {
                index++;
                seek = 0;
                if (index == text.length) {
                    break;
                }
            }
        }

        // Up arrow once the first row is above the text area top: textScrollY 40 and 20 show none,
        // 0 does.
        if (scrollY < startY) {
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            g.clipRect(this.screenWidth / 2 - 5, startY - 15, 11, 6);
            g.drawImage(this.nextImage, this.screenWidth / 2 - 5, startY - 15, Graphics.TOP | Graphics.LEFT);
        }

        // Down arrow and moreBelow while the rows ran out before the last string; keyPressed reads
        // moreBelow to allow scrolling down.
        if (index < text.length - 1) {
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            g.clipRect(this.screenWidth / 2 - 5, startY + 100 - 12, 11, 6);
            g.drawImage(this.nextImage, this.screenWidth / 2 - 5, startY + 100 - 12 - 5, Graphics.TOP | Graphics.LEFT);

            this.moreBelow = true;
        } else {
            this.moreBelow = false;
        }

        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.clipRect(this.screenWidth - 15, this.screenHeight - 15, 15, 15);
        g.drawImage(this.okImage, this.screenWidth - 30, this.screenHeight - 15, Graphics.TOP | Graphics.LEFT);
    } // drawText


    private void drawBackground(Graphics g) { // Scrolling tiled background
        g.setClip(0, 0, this.screenWidth, this.screenHeight);

        // Grid of 36 px tiles, screenWidth / 36 + 2 across (5 for 128), starting one tile up and
        // left so any offset from 0 to 35 still covers the whole screen.
        for (int i = 0; i < this.screenHeight / 36 + 2; i++) {
            for (int j = 0; j < this.screenWidth / 36 + 2; j++) {
                g.drawImage(this.backTileImage, (j - 1) * 36 + this.bgOffset, (i - 1) * 36 + this.bgOffset, Graphics.TOP | Graphics.LEFT);
            }
        }

        // One pixel of diagonal drift per call, wrapping at 36.
        this.bgOffset += 1;

        if (this.bgOffset == 36) {
            this.bgOffset = 0;
        }
    } // drawBackground

    private void drawFrame(Graphics g, int x, int y, int w, int h) { // Box built from the 9 parts of frameImage
        g.setClip(0, 0, this.screenWidth, this.screenHeight);

        // Corners are the 10 by 10 corners of frameImage.
        g.drawRegion(this.frameImage, 0, 0, 10, 10, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);

        g.drawRegion(this.frameImage, this.frameImage.getWidth() - 10, 0, 10, 10, Sprite.TRANS_NONE, x + w - 10, y, Graphics.TOP | Graphics.LEFT);

        g.drawRegion(this.frameImage, 0, this.frameImage.getHeight() - 10, 10, 10, Sprite.TRANS_NONE, x, y + h - 10, Graphics.TOP | Graphics.LEFT);

        g.drawRegion(this.frameImage, this.frameImage.getWidth() - 10, this.frameImage.getHeight() - 10, 10, 10, Sprite.TRANS_NONE,
                x + w - 10, y + h - 10, Graphics.TOP | Graphics.LEFT);

        // Top and bottom edges and the centre are tiled in pieces of frameImage width - 20, the
        // last piece cut to end 10 px before the right edge.
        for (int xpos = x + 10; xpos < x + w - 10; xpos += this.frameImage.getWidth() - 20) {
            int wn = this.frameImage.getWidth() - 20;
            if (xpos + wn > x + w - 10) {
                wn = x + w - 10 - xpos;
            }

            g.setClip(0, 0, x + w, y + h);
            g.clipRect(xpos, y, wn, h);

            g.drawRegion(this.frameImage, 10, 0, this.frameImage.getWidth() - 20, 10, Sprite.TRANS_NONE, xpos, y, Graphics.TOP | Graphics.LEFT);

            g.drawRegion(this.frameImage, 10, this.frameImage.getHeight() - 10, this.frameImage.getWidth() - 20, 10,
                    Sprite.TRANS_NONE, xpos, y + h - 10, Graphics.TOP | Graphics.LEFT);

            for (int ypos = y + 10; ypos < y + h - 10; ypos += this.frameImage.getHeight() - 20) {
                int hn = this.frameImage.getHeight() - 20;
                if (ypos + hn > y + h - 10) {
                    hn = y + h - 10 - ypos;
                }

                g.setClip(0, 0, x + w, y + h);
                g.clipRect(xpos, ypos, wn, hn);

                g.drawRegion(this.frameImage, 10, 10, this.frameImage.getWidth() - 20,
                        this.frameImage.getHeight() - 20, Sprite.TRANS_NONE, xpos, ypos, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Left and right edges are tiled down in pieces of frameImage height - 20, the last piece
        // cut to end 10 px above the bottom.
        for (int ypos = y + 10; ypos < y + h - 10; ypos += this.frameImage.getHeight() - 20) {
            int hn = this.frameImage.getHeight() - 20;
            if (ypos + hn > y + h - 10) {
                hn = y + h - 10 - ypos;
            }

            g.setClip(x, y, w, h);
            g.clipRect(x, ypos, w, hn);

            g.drawRegion(this.frameImage, 0, 10, 10, this.frameImage.getHeight() - 20, Sprite.TRANS_NONE, x, ypos, Graphics.TOP | Graphics.LEFT);

            g.drawRegion(this.frameImage, this.frameImage.getWidth() - 10, 10, 10,
                    this.frameImage.getHeight() - 20, Sprite.TRANS_NONE, x + w - 10, ypos, Graphics.TOP | Graphics.LEFT);
        }
    } // drawFrame

    private void drawStageSelect(Graphics g) { // Stage select map
        g.drawImage(this.stageBackImage, 0, 0, 0);

        for (int i = 0; i < PathPoints.points.length; i++) {
            if (i <= this.saveLevelID - 1) {
                // Point coordinates are on a 240 by 320 layout, scaled to 128 by 128: (120, 160)
                // lands at (64, 64). Points up to saveLevelID are open, the rest closed, and the
                // point of levelID gets the marker on top.
                g.drawImage(this.openPointImage, (PathPoints.points[i][0] << 7) / 240, (PathPoints.points[i][1] << 7) / 320, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(this.closedPointImage, (PathPoints.points[i][0] << 7) / 240, (PathPoints.points[i][1] << 7) / 320, Graphics.TOP | Graphics.LEFT);
            }

            if (i == this.levelID - 1) {
                g.drawImage(this.currentPointImage, (PathPoints.points[i][0] << 7) / 240, (PathPoints.points[i][1] << 7) / 320, Graphics.TOP | Graphics.LEFT);
            }
        }
    } // drawStageSelect

    /**
     * Five 81 by 15 buttons 20 px apart. Each label is a 14 px row of gameMenuTextImage shown
     * through the button's clip by shifting the image up; entries 0 and 1 use rows 0 and 1,
     * entries 2 to 4 rows 4 to 6.
     */
    private void drawGameMenu(Graphics g) { // In-game menu with five entries
        drawBackground(g);

        int img_y = (this.screenHeight - 110) / 2;
        int img_x = (this.screenWidth - 106) / 2;

        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        drawFrame(g, img_x, img_y, 106, 110);

        int startX = img_x + 26;
        int startY = img_y + 8;
        int stateY = startY + 3;

        for (int i = 0; i < 5; i++) {
            int textRow = i;
            if (i >= 2) {
                textRow += 2;
            }
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            g.clipRect(this.screenWidth / 2 - 40, startY + i * 20, 81, 15);
            g.drawImage(this.gameMenuButtonImage, this.screenWidth / 2 - 40, startY + i * 20, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.gameMenuTextImage, this.screenWidth / 2, startY + 1 + i * 20 - textRow * 14, Graphics.TOP | Graphics.HCENTER);
        }

        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        // Hand cursor, 7 by 7, on both sides of the row at gameMenuIndex.
        g.clipRect(startX - 8, stateY + this.gameMenuIndex * 20, 7, 7);
        g.drawImage(this.gameMenuHandImage, startX - 8, stateY + this.gameMenuIndex * 20, Graphics.TOP | Graphics.LEFT);

        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.clipRect(startX + this.gameMenuButtonImage.getWidth() - 26, stateY + this.gameMenuIndex * 20, 7, 7);
        g.drawImage(this.gameMenuHandImage, startX + this.gameMenuButtonImage.getWidth() - 26 - 7,
                stateY + this.gameMenuIndex * 20, Graphics.TOP | Graphics.LEFT);

        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.clipRect(0, this.screenHeight - 15, 15, 15);
        g.drawImage(this.okImage, 0, this.screenHeight - 15, Graphics.TOP | Graphics.LEFT);

        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.clipRect(this.screenWidth - 15, this.screenHeight - 15, 15, 15);
        g.drawImage(this.okImage, this.screenWidth - 30, this.screenHeight - 15, Graphics.TOP | Graphics.LEFT);
    } // drawGameMenu()


    private static int stepX(int x, byte move) { // Next cell border to the left (3) or right (4)
        int result = -1;

        // Worked values: stepX(45, 3) = 40, stepX(40, 3) = 20, stepX(45, 4) = 60, stepX(40, 4) =
        // 60; any other move gives -1.
        if (move == 3) {
            result = ((x / 20 - (x % 20 == 0 ? 1 : 0)) * 20);
        }

        if (move == 4) {
            result = ((x / 20 + 1) * 20);
        }

        return result;
    } // stepX()

    private static int stepY(int y, byte move) { // Next cell border for moves 2 and 1
        int result = -1;

        // Worked values: stepY(45, 2) = 40, stepY(40, 2) = 20, stepY(45, 1) = 60, stepY(40, 1) =
        // 60; any other move gives -1.
        if (move == 2) {
            result = ((y / 20 - (y % 20 == 0 ? 1 : 0)) * 20);
        }

        if (move == 1) {
            result = ((y / 20 + 1) * 20);
        }

        return result;
    } // stepY()

    private boolean handleCollision(Actor m1, Actor m2) { // m1 runs into m2 on the same row
        // Returns true when the contact was handled as a block or push. Speeds are passed as
        // positive numbers for both ways in this class, with direction 3 or 4 giving the way, and
        // only the case where neither speed is negative is handled.
        if ((m1.speedX >= 0) && (m2.speedX >= 0)) {
            // m2 busy with an action and m1 the role: moving the same way, the role keeps 16 px
            // behind m2 and takes its speed; standing still, it is moved clear of m2 and sent
            // further on.
            if ((m2.actionPending) && (m1 instanceof Walker)) {
                if (m1.direction == m2.direction) {
                    if (Math.abs(m1.posX - m2.posX) != 16) {
                        if (m1.direction == 4) {
                            m1.posX = (m2.posX - 16);
                        }
                        if (m1.direction == 3) {
                            m1.posX = (m2.posX + 16);
                        }
                    }

                    this.role.actionPending = true;
                    this.role.speedX = m2.speedX;
                } else if (m1.speedX == 0) {
                    if (m1.direction == 4) {
                        // With m2 at 40 the role is put at 58 and walks to 70; facing direction 3
                        // it is put at 22 and walks to 10.
                        m1.posX = (m2.posX + 18);
                        m1.setTargetAndSpeed(m1.posX + 12, this.role.posY, 4, 0);
                        m1.actionPending = false;
                        this.role.stepDirection = m1.direction;
                        return false;
                    }
                    if (m1.direction == 3) {
                        m1.posX = (m2.posX - 18);
                        m1.setTargetAndSpeed(m1.posX - 12, this.role.posY, 4, 0);
                        this.role.stepDirection = m1.direction;
                        m1.actionPending = false;
                        return false;
                    }
                }

                return true;
            }

            // m1 moving into a still m2: if m2 can move, it is pushed to the next cell border,
            // where a Walker m2 must pass checkGrounded and a tool m2 moves only for the role or
            // when it is a ball; m1 stops unless it is the role failing checkGrounded. If m2
            // cannot move, m1 stops and the role steps back 4 px.
            if ((m1.speedX > 0) && (m2.speedX == 0)) {
                if ((m1.direction == 4) && (m1.posX < m2.posX)) {
                    if (m2.canMove(this.map, this.toolList, (byte) 4)) {
                        if (m2 instanceof Walker ? m2.checkGrounded(this.map) : (m1 instanceof Walker) || (m2.type == 19)) {
                            m2.setTargetAndSpeed(stepX(m2.posX, (byte) 4), m2.posY, 4, 0);
                        }
                        if ((!(m1 instanceof Walker)) || (m1.checkGrounded(this.map))) {
                            m1.stop();
                        }

                        System.out.println(m1.posX);
                    } else if (!(m2.canMove(this.map, this.toolList, (byte) 4))) {
                        m1.stop();
                        if (m1 instanceof Walker) {
                            m1.posX -= 4;
                        }
                    }

                    return true;
                }
                if ((m1.direction == 3) && (m1.posX > m2.posX)) {
                    if (m2.canMove(this.map, this.toolList, (byte) 3)) {
                        if (m2 instanceof Walker ? m2.checkGrounded(this.map) : (m1 instanceof Walker) || (m2.type == 19)) {
                            m2.setTargetAndSpeed(stepX(m2.posX, (byte) 3), m2.posY, 4, 0);
                        }
                        if ((!(m1 instanceof Walker)) || (m1.checkGrounded(this.map))) {
                            m1.stop();
                        }
                    } else if (!(m2.canMove(this.map, this.toolList, (byte) 3))) {
                        m1.stop();
                        if (m1 instanceof Walker) {
                            m1.posX += 4;
                        }
                    }

                    return true;
                }

                return false;
            }

            // Both moving: the same way, a faster one behind slows to the leader's speed and stops
            // if the leader is blocked; toward each other, both stop.
            if ((m1.speedX > 0) && (m2.speedX > 0)) {
                if (m1.direction == m2.direction) {
                    if ((m1.speedX > m2.speedX) &&
                            ((m1.posX < m2.posX) && (m1.direction == 4) ||
                                    (m1.posX > m2.posX) && (m1.direction == 3))) {
                        m1.speedX = m2.speedX;
                    }

                    if (((m1.posX < m2.posX) && (!(m2.canMove(this.map, this.toolList, (byte) 4)))) ||
                            ((m1.posX > m2.posX) && (!(m2.canMove(this.map, this.toolList, (byte) 3))))) {
                        m1.stop();
                    }
                    return true;
                }
                if (((m1.direction == 3) && (m1.posX > m2.posX)) ||
                        ((m1.direction == 4) && (m1.posX < m2.posX))) {
                    m1.stop();
                    m2.stop();
                    // Snap both to the nearest cell
                    if ((m1.posX % 20 != 0) && (!(m1 instanceof Walker)) && (!(m2 instanceof Walker))) {
                        if (m1.posX % 20 <= 10) {
                            m1.posX -= m1.posX % 20;
                            m2.posX -= m2.posX % 20;
                        } else {
                            m1.posX += (20 - m1.posX % 20);
                            m2.posX += (20 - m2.posX % 20);
                        }
                    }

                    return true;
                }

                return false;
            }

            return false;
        }

        return false;
    }

    /**
     * Used before a drop: true when any bar is visible, the role faces left (animation 14), w.posX
     * - tool.posX is below 20 and the vertical distance is exactly 100 px.
     */
    private boolean hitsTool(Walker w, Actor tool) {
        System.out.println("tool.isAlive = " + tool.visible);
        System.out.println("tool.type = " + tool.type);

        for (int i = 0; i < this.toolList.length; ++i) {
            if ((this.toolList[i].visible) && (this.toolList[i].type == 34)) {
                if (w.animIndex == 14) {
                    int dx = w.posX - tool.posX;
                    int dy = Math.abs(w.posY - tool.posY);
                    if ((dx < 20) && (dy == 100)) {
                        return true;
                    }
                }
            }
        }

        return false;
    } // hitsTool

    private boolean updateTools(boolean hit) { // Interactions of the role with the tools
        if (this.toolList == null) {
            System.out.println("toolList is null ");
            return false;
        }

        // Only visible tools within a pixel of the role are handled. The returned hit becomes true
        // when a push or block involving the role happened this tick, and updateRole uses it to
        // choose the push animations.
        for (int i = 0; i < this.toolList.length; ++i) {
            if (this.toolList[i].visible) {
                if (nearlyOverlaps(this.role, this.toolList[i])) {
                    switch (this.toolList[i].type) {
                    case 18:
                        // Pick-up: same row and overlapping; the carry slot gets 18 and direction
                        // 6 starts the vanish effect in drawTool.
                        if ((collides(this.role, this.toolList[i]))
                                && (this.toolList[i].posY == this.role.posY)) {
                            replaceValue(this.pickedTools, 18, 0);
                            this.toolList[i].direction = 6;
                        }
                        break;
                    case 19:
                        // Ball: with the role below it the role is marked underTool; above it and
                        // overlapping, while the ball is still or directly under the role, the
                        // role is supported and adds 1 to the ball's weight.
                        if ((this.role.posY > this.toolList[i].posY)
                                && (collides(this.role, this.toolList[i]))) {
                            this.role.underTool = true;
                        }
                        if ((this.role.posY < this.toolList[i].posY)
                                && (collides(this.role, this.toolList[i]))
                                && ((this.toolList[i].speedX == 0) || (this.toolList[i].posX == this.role.posX))) {
                            this.role.supported = true;
                            this.toolList[i].weight += 1;
                            // Standing on the ball rolls it
                            if ((this.role.posX == this.toolList[i].posX)
                                    && (this.toolList[i].canMove(this.map, this.toolList, (byte) 4))
                                    && (this.toolList[i].tileBelow(this.map) != 4)
                                    && (this.toolList[i].tileBelow(this.map) != 5)
                                    && (this.toolList[i].tileBelow(this.map) != 6)) {
                                // The ball index is recorded for updateToolMotion. After a step
                                // left (3) the role is sent toward the next border to the right
                                // with animation 0, after a step right (4) toward the border to
                                // the left with animation 8.
                                this.role.onBall = true;
                                this.role.ballIndex = i;
                                if (this.role.stepDirection == 3) {
                                    this.role.facingRight = false;
                                    this.role.setTargetAndSpeed(stepX(this.role.posX, (byte) 4),
                                            this.role.posY, 4, 0);
                                    this.role.setAnimation((byte) 0);
                                } else if (this.role.stepDirection == 4) {
                                    this.role.facingRight = true;
                                    this.role.setTargetAndSpeed(stepX(this.role.posX, (byte) 3),
                                            this.role.posY, 4, 0);
                                    this.role.setAnimation((byte) 8);
                                }
                            }
                        }

                        // Same row: a push or block through handleCollision.
                        if (this.role.posY == this.toolList[i].posY) {
                            if (handleCollision(this.role, this.toolList[i])) {
                                hit = true;
                            }
                        }
                        break;
                    case 20:
                        // Type 20 blocks support the role only while still, and add weight only
                        // when the role stands exactly above.
                        if ((this.role.posY > this.toolList[i].posY)
                                && (collides(this.role, this.toolList[i]))) {
                            this.role.underTool = true;
                        }
                        if ((this.role.posY < this.toolList[i].posY)
                                && (collides(this.role, this.toolList[i]))
                                && (this.toolList[i].speedX == 0)) {
                            if (this.role.posX == this.toolList[i].posX) {
                                this.toolList[i].weight += 1;
                            }
                            this.role.supported = true;
                        }
                        if ((this.role.posY == this.toolList[i].posY)
                                && (handleCollision(this.role, this.toolList[i]))) {
                            hit = true;
                        }
                        break;
                    case 21:
                        if ((this.role.posY < this.toolList[i].posY)
                                && (collides(this.role, this.toolList[i]))
                                && (this.toolList[i].speedX == 0)) {
                            this.role.supported = true;
                            if (this.role.posX == this.toolList[i].posX) {
                                this.toolList[i].weight += 1;
                            }
                        }

                        // For type 21 a role lower than the tool is marked underTool by Y alone,
                        // without an overlap test.
                        if (this.role.posY > this.toolList[i].posY) {
                            this.role.underTool = true;
                        }

                        if ((this.role.posY == this.toolList[i].posY)
                                && (handleCollision(this.role, this.toolList[i]))) {
                            hit = true;
                        }
                        break;
                    case 22:
                        // Type 22 on the role's row: walking into it hands it the role's
                        // direction, puts both into an action and raises its hitCount, held at 2,
                        // when the role's speed is 1 or 4; each contact also slows the role by 1.
                        if (this.role.posY == this.toolList[i].posY) {
                            if (((this.role.posX < this.toolList[i].posX + this.toolList[i].width) && (this.role.direction == 4))
                                    || ((this.role.posX > this.toolList[i].posX) && (this.role.direction == 3))) {
                                this.toolList[i].direction = this.role.direction;
                                this.role.actionPending = true;
                                this.toolList[i].actionPending = true;
                                switch (this.role.speedX) {
                                case 1:
                                    this.toolList[i].hitCount += 1;
                                    if (this.toolList[i].hitCount >= 2) {
                                        this.toolList[i].hitCount = 2;
                                    }
                                    break;
                                case 4:
                                    this.toolList[i].hitCount += 1;
                                    if (this.toolList[i].hitCount >= 2) {
                                        this.toolList[i].hitCount = 2;
                                    }
                                    break;
                                default:
                                    break;
                                }
                                if (this.role.speedX > 0) {
                                    this.role.speedX -= 1;
                                }
                                hit = true;
                                break;
                            }
                            // Not walking into it: both start an action in the tool's current
                            // direction.
                            this.role.startAction(this.toolList[i].direction);
                            this.toolList[i].startAction(this.toolList[i].direction);
                        }
                        break;
                    case 23:
                    case 24:
                        if ((this.role.posY < this.toolList[i].posY)
                                && (collides(this.role, this.toolList[i]))
                                && (this.toolList[i].speedX == 0)) {
                            this.role.supported = true;
                            if (this.role.posX == this.toolList[i].posX) {
                                this.toolList[i].weight += 1;
                            }
                        }
                        if (this.role.posY > this.toolList[i].posY) {
                            this.role.underTool = true;
                        }
                        if ((this.role.posY == this.toolList[i].posY)
                                && (handleCollision(this.role, this.toolList[i]))) {
                            hit = true;
                        }
                        break;
                    case 25:
                    case 26:
                    case 27:
                        // A closed door stops the role walking toward it from either side.
                        if ((!(this.doorOpen[(this.toolList[i].type - 25)]))
                                && (((this.toolList[i].posX < this.role.posX) && (this.role.direction == 3))
                                || ((this.toolList[i].posX > this.role.posX) && (this.role.direction == 4)))) {
                            this.role.stop();
                        }
                        break;
                    case 28:
                    case 29:
                    case 30:
                        // doorHolder -1 means the role opened the door, a tool index means that tool
                        // did, and -2 means nobody.
                        this.doorOpen[(this.toolList[i].type - 28)] = true;
                        this.doorHolder[(this.toolList[i].type - 28)] = -1;
                        break;
                    case 32:
                        // Type 32: the first contact clears the stage, selects the next-level
                        // choice and plays sound 2.
                        if (!(this.stageCleared)) {
                            this.stageCleared = true;
                            this.curChoice = 1;
                            playSound(2, 1);
                        }
                        break;
                    case 34:
                        // Bars: standing on a bar exactly at its X or one cell to the right adds
                        // the role's weight and records -1 as a rider of the left or right bar,
                        // which the bar pass then moves along.
                        if ((this.role.posY < this.toolList[i].posY)
                                && (collides(this.role, this.toolList[i]))) {
                            this.role.supported = true;
                            if ((this.role.posX == this.toolList[i].posX)
                                    || (this.role.posX == this.toolList[i].posX + 20)) {
                                this.toolList[i].weight += this.role.weight;
                                if (i == this.connToolID[0]) {
                                    replaceValue(this.connToolLeftRiders, -1, -2);
                                } else {
                                    replaceValue(this.connToolRightRiders, -1, -2);
                                }
                            }
                        }

                        // Same row: the role cannot walk into the bar from either side.
                        if (this.toolList[i].posY == this.role.posY) {
                            if ((this.toolList[i].posX < this.role.posX) && (this.role.direction == 3)
                                    && (collides(this.role, this.toolList[i]))) {
                                this.role.stop();
                                System.out.println("toolList[i].locy = " + this.toolList[i].posY);
                                System.out.println("role].locy = " + this.role.posY);
                                break;
                            }
                            if ((this.toolList[i].posX > this.role.posX) && (this.role.direction == 4)
                                    && (collides(this.role, this.toolList[i]))) {
                                this.role.stop();
                            }
                        }
                        break;
                    case 35:
                        // Type 35 opens the dialog on first contact and disappears.
                        if ((collides(this.role, this.toolList[i])) && (this.newTool)) {
                            this.dialogActive = true;
                            this.newTool = false;
                            this.toolList[i].visible = false;
                        }
                        break;
                    default:
                        break;
                    }
                } else if (((this.toolList[i].type == 28) || (this.toolList[i].type == 29) ||
                        (this.toolList[i].type == 30)) &&
                        (this.doorHolder[(this.toolList[i].type - 28)] == -1)) {
                    // The role left the button: close the door again
                    this.doorOpen[(this.toolList[i].type - 28)] = false;
                    // Releasing resets the holder, and checkBlockedDoors removes any door that now
                    // closes onto a tool.
                    this.doorHolder[(this.toolList[i].type - 28)] = -2;
                    this.checkBlockedDoors();
                }
            }
        }

        return hit;
    } // updateTools

    /**
     * Per tick for the visible role while the stage has not failed: starts steps from heldKey on
     * whole cells, handles the door landing and demon contact, runs updateTools, finishes half
     * steps, starts or ends falls, picks the animation and finally moves the role.
     */
    private void updateRole() {
        if ((this.role.visible) && (!this.stageFailed)) {
            if ((this.role.posX % 20 == 0) && (this.role.posY % 20 == 0)) {
                // Value of the cell below, used for climbing down and for the value 7 case when no
                // key is held.
                int moveY = this.role.tileBelow(this.map);
                switch (this.heldKey) {
                case -4:
                    // A step needs: not entering or falling, the landing dust finished, not both
                    // checkGrounded and moving, no action pending, and room inside the map (X
                    // below width - 20 going right, above 0 going left).
                    if ((this.role.direction != 6) &&
                            (this.role.landingFrame == 0) &&
                            (this.role.direction != 5) &&
                            ((!(this.role.checkGrounded(this.map))) || (this.role.speedX <= 0)) &&
                            (!(this.role.actionPending)) &&
                            (this.role.posX < GameMap.mapPixelWidth - 20)) {
                        this.role.direction = 4;
                        this.role.stepDirection = this.role.direction;
                        // Steps are one 20 px cell at 4 px per tick, five ticks.
                        this.role.setTargetAndSpeed(this.role.posX + 20, this.role.posY, 4, 0);
                        // facingRight is true after a step right, false after a step left.
                        this.role.facingRight = true;
                    }
                    break;
                case -3:
                    if ((this.role.direction != 6) &&
                            (this.role.landingFrame == 0) &&
                            (this.role.direction != 5) &&
                            ((!(this.role.checkGrounded(this.map))) || (this.role.speedX <= 0)) &&
                            (!(this.role.actionPending)) &&
                            (this.role.posX > 0)) {
                        this.role.direction = 3;
                        this.role.stepDirection = this.role.direction;
                        this.role.setTargetAndSpeed(this.role.posX - 20, this.role.posY, 4, 0);
                        this.role.facingRight = false;
                    }
                    break;
                case -2:
                    // Down only onto a ladder-type cell, 14, 15, 16 or 36, below the role.
                    if ((this.role.direction != 6) &&
                            (this.role.landingFrame == 0) &&
                            (this.role.direction != 5) &&
                            ((!(this.role.checkGrounded(this.map))) || (this.role.speedX <= 0)) &&
                            (!(this.role.actionPending)) &&
                            ((moveY == 14) || (moveY == 15) || (moveY == 16) || (moveY == 36))) {
                        this.role.direction = 2;
                        this.role.stepDirection = this.role.direction;
                        this.role.setTargetAndSpeed(this.role.posX, this.role.posY + 20, 0, 4);
                    }
                    break;
                case -1:
                    // Up only from a ladder-type cell the role is standing in.
                    if ((this.role.direction != 6) &&
                            (this.role.landingFrame == 0) &&
                            (this.role.direction != 5) &&
                            ((!(this.role.checkGrounded(this.map))) || (this.role.speedX <= 0)) &&
                            (!(this.role.actionPending)) &&
                            ((GameMap.cellAt(GameMap.toCellColumn(this.role.posX), GameMap.toCellRow(this.role.posY)) == 14) ||
                                    (GameMap.cellAt(GameMap.toCellColumn(this.role.posX), GameMap.toCellRow(this.role.posY)) == 15) ||
                                    (GameMap.cellAt(GameMap.toCellColumn(this.role.posX), GameMap.toCellRow(this.role.posY)) == 16) ||
                                    (GameMap.cellAt(GameMap.toCellColumn(this.role.posX), GameMap.toCellRow(this.role.posY)) == 36))) {
                        this.role.direction = 1;
                        this.role.stepDirection = this.role.direction;
                        this.role.setTargetAndSpeed(this.role.posX, this.role.posY - 20, 0, 4);
                    }
                    break;
                case 0:
                    // No key: the role stops on this cell unless the cell below is 7 or it is
                    // busy; stepDirection takes the current direction.
                    if ((this.role.direction != 6) &&
                            (this.role.direction != 5) &&
                            (moveY != 7) &&
                            ((!(this.role.checkGrounded(this.map))) || (this.role.speedX <= 0)) &&
                            (!(this.role.actionPending))) {
                        this.role.stop();
                        this.role.stepDirection = this.role.direction;
                    }
                    break;
                default:
                    break;
                }
            } else if ((this.role.actionPending) && (this.role.speedX == 0)) {
                switch (this.heldKey) {
                case -4:
                    this.role.direction = 4;
                    break;
                case -3:
                    this.role.direction = 3;
                    break;
                case -2:
                case -1:
                case 0:
                    this.role.direction = 0;
                    break;
                default:
                    break;
                }
            }

            // Door entry ends on reaching the door's Y or on landing on something; landingFrame 1
            // starts the dust in drawRole.
            if ((this.role.direction == 6) &&
                    ((this.role.posY == this.startDoorY) || (this.role.supported))) {
                this.role.stop();
                this.role.landingFrame += 1;
            }

            // Touching the demon fails the stage once; the demon turns to animation 3 when its
            // direction is 4, otherwise to 1.
            if ((this.demon != null) && (collides(this.demon, this.role))) {
                this.demon.setAnimation(this.demon.direction == 4 ? (byte) 3 : (byte) 1);
                if (!(this.stageFailed)) {
                    this.stageFailed = true;
                    playSound(3, 1);
                }
            }

            // Tool contacts run after the step decision and before the half-step fix, which relies
            // on the supported and onBall flags they set.
            boolean hit = updateTools(false);

            // Finish a step that stopped between two cells
            if ((this.role.posX % 20 != 0) && (this.role.posY % 20 == 0) &&
                    (!(this.role.actionPending)) && ((this.role.direction != this.role.stepDirection) ||
                    ((this.role.speedX == 0) && (this.role.speedY == 0)))) {
                // Resumes the last step toward the next border; on a ball the horizontal way is
                // reversed.
                switch (this.role.stepDirection) {
                case 1:
                    this.role.direction = 1;
                    this.role.setTargetAndSpeed(this.role.posX, stepY(this.role.posY, (byte) 1), 0, 4);
                    break;
                case 2:
                    this.role.direction = 2;
                    this.role.setTargetAndSpeed(this.role.posX, stepY(this.role.posY, (byte) 2), 0, 4);
                    break;
                case 3:
                    if (this.role.onBall) {
                        this.role.direction = 4;
                        this.role.setTargetAndSpeed(stepX(this.role.posX, (byte) 4), this.role.posY, 4, 0);
                        break;
                    }
                    this.role.direction = 3;
                    this.role.setTargetAndSpeed(stepX(this.role.posX, (byte) 3), this.role.posY, 4, 0);
                    break;
                case 4:
                    if (!this.role.onBall) {
                        this.role.direction = 4;
                        this.role.setTargetAndSpeed(stepX(this.role.posX, (byte) 4), this.role.posY, 4, 0);
                        break;
                    }
                    this.role.direction = 3;
                    this.role.setTargetAndSpeed(stepX(this.role.posX, (byte) 3), this.role.posY, 4, 0);
                    break;
                default:
                    break;
                }
            }

            // Start or stop falling
            if ((this.role.posX % 20 == 0) && (this.role.posY % 20 == 0)) {
                // Falls start only on whole cells: with no ground and no support the role heads
                // for 50 px below the map at 10 px per tick, where computeExit catches it.
                if ((this.role.direction != 6) && (this.role.direction != 5) &&
                        (!(hasGroundBelow(this.role))) && (!(this.role.supported))) {
                    this.role.lastDirection = this.role.direction;
                    this.role.direction = 5;
                    this.role.setAnimation((byte) 6);
                    this.role.setTargetAndSpeed(this.role.posX, GameMap.mapPixelHeight + 50, 0, 10);
                }

                // Landing restores lastDirection after stop(), so the standing pose can still face
                // the way the role came.
                if ((this.role.direction == 5) && ((hasGroundBelow(this.role)) || (this.role.supported))) {
                    byte back = this.role.lastDirection;
                    this.role.stop();
                    this.role.lastDirection = back;
                    this.role.landingFrame += 1;
                }
            }

            // Animation by direction: 0 idle (pose from the last direction and facing, 1 or 9
            // after a hit), 1 climbing 7, 2 climbing 5, 3 and 4 walking with push, under-tool and
            // grounded variants, 5 falling 6, 6 entering 13.
            if ((!this.stageCleared) && (!this.stageFailed)) {
                switch (this.role.direction) {
                case 0:
                    if (!this.role.actionPending) {
                        switch (this.role.lastDirection) {
                        case 1:
                            this.role.setAnimation((byte) 16);
                            break;
                        case 2:
                            this.role.setAnimation((byte) 17);
                            break;
                        case 3:
                            if (!this.role.underTool) {
                                if (this.role.facingRight) {
                                    this.role.setAnimation((byte) 15);
                                } else {
                                    this.role.setAnimation((byte) 14);
                                }
                                if (hit) {
                                    this.role.setAnimation((byte) 1);
                                }
                            }
                            break;
                        case 4:
                            if (!this.role.underTool) {
                                if (this.role.facingRight) {
                                    this.role.setAnimation((byte) 15);
                                } else {
                                    this.role.setAnimation((byte) 14);
                                }
                                if (hit) {
                                    this.role.setAnimation((byte) 9);
                                }
                            }
                            break;
                        default:
                            if (this.role.facingRight) {
                                this.role.setAnimation((byte) 15);
                                break;
                            }
                            this.role.setAnimation((byte) 14);
                            break;
                        }
                    }
                    break;
                case 1:
                    this.role.setAnimation((byte) 7);
                    break;
                case 2:
                    this.role.setAnimation((byte) 5);
                    break;
                case 3:
                    if (this.role.actionPending) {
                        if (hit) {
                            this.role.setAnimation((byte) 1);
                        }
                    } else if (this.role.underTool) {
                        System.out.println("downMobile");
                        this.role.setAnimation((byte) 21);
                    } else if (this.role.grounded) {
                        this.role.setAnimation((byte) 18);
                    } else if (hit) {
                        this.role.setAnimation((byte) 1);
                    } else if (this.role.facingRight) {
                        this.role.setAnimation((byte) 8);
                    } else {
                        this.role.setAnimation((byte) 0);
                    }
                    break;
                case 4:
                    if (this.role.actionPending) {
                        if (hit) {
                            this.role.setAnimation((byte) 9);
                        }
                    } else if (this.role.underTool) {
                        this.role.setAnimation((byte) 20);
                    } else if (this.role.grounded) {
                        this.role.setAnimation((byte) 19);
                    } else if (hit) {
                        this.role.setAnimation((byte) 9);
                    } else if (this.role.facingRight) {
                        this.role.setAnimation((byte) 8);
                    } else {
                        this.role.setAnimation((byte) 0);
                    }
                    break;
                case 5:
                    this.role.setAnimation((byte) 6);
                    break;
                case 6:
                    this.role.setAnimation((byte) 13);
                    break;
                default:
                    System.out.println("Unexcept role state!");
                    break;
                }
            }

            // Movement comes last, toward the target set in this tick or earlier.
            this.role.update(this.map);
        }
    } // updateRole

    /**
     * For each active tool: reaction to the role, then to every other tool, then the fall check.
     * The bar pair goes after that and then all moves. Fixed tools are never moved
     * here.
     */
    private void updateToolMotion() { // Moves the tools and resolves tool-to-tool contacts
        if (this.toolList == null) {
            return;
        }

        for (int i = 0; i < this.toolList.length; ++i) {
            // Fixed tools are skipped as movers here but are still met as partners j in the inner
            // loop.
            if ((this.toolList[i].visible) && (!this.toolList[i].fixed)) {
                // Reaction to the role only on whole rows and while the tool has no action
                // pending.
                if ((this.toolList[i].posY % 20 == 0)
                        && (nearlyOverlaps(this.role, this.toolList[i]))
                        && (!(this.toolList[i].actionPending))) {
                    switch (this.toolList[i].type) {
                    case 19:
                        // A ball with the role underneath is marked supported so it does not fall
                        // onto the role.
                        if ((this.role.posY > this.toolList[i].posY)
                                && (collides(this.role, this.toolList[i]))) {
                            this.toolList[i].supported = true;
                        }
                        // ballIndex is the ball the role stands on, set in updateTools. The ball
                        // rolls the way the role walks, unless the cell below is 4, 5 or 6.
                        if (i == this.role.ballIndex) {
                            int cellBelow = GameMap.cellAt(GameMap.toCellColumn(this.toolList[i].posX),
                                    GameMap.toCellRow(this.toolList[i].posY) + 1);
                            if ((cellBelow != 4) && (cellBelow != 5) && (cellBelow != 6)) {
                                if (this.role.direction == 4) {
                                    this.toolList[i].setTargetAndSpeed(stepX(this.toolList[i].posX, (byte) 4),
                                            this.toolList[i].posY, 4, 0);
                                    this.toolList[i].direction = 4;
                                } else if (this.role.direction == 3) {
                                    this.toolList[i].setTargetAndSpeed(stepX(this.toolList[i].posX, (byte) 3),
                                            this.toolList[i].posY, 4, 0);
                                    this.toolList[i].direction = 3;
                                } else if (this.role.direction == 0) {
                                    this.toolList[i].stop();
                                }
                            } else {
                                this.toolList[i].stop();
                            }
                        }

                        // Same row as the role: the ball is m1 pushing into the role.
                        if (this.role.posY == this.toolList[i].posY) {
                            handleCollision(this.toolList[i], this.role);
                        }
                        break;
                    case 20:
                    case 21:
                    case 23:
                    case 24:
                        // Blocks and magnets with the role below are held up by it; otherwise
                        // supported is reset here.
                        if ((this.role.posY > this.toolList[i].posY) && (collides(this.toolList[i], this.role))) {
                            this.toolList[i].supported = true;
                            break;
                        }
                        this.toolList[i].supported = false;
                        break;
                    default:
                        break;
                    }
                }

                // Every other visible tool within a pixel of tool i. j's type decides the
                // reaction, and weight flows down to the tool below when two are stacked at the
                // same X.
                for (int j = 0; j < this.toolList.length; ++j) {
                    if ((i != j) && (this.toolList[j].visible) &&
                            (nearlyOverlaps(this.toolList[i], this.toolList[j]))) {
                        switch (this.toolList[j].type) {
                        case 19:
                            if ((this.toolList[i].posY < this.toolList[j].posY)
                                    && (collides(this.toolList[i], this.toolList[j]))) {
                                this.toolList[i].supported = true;
                                if (this.toolList[i].posX == this.toolList[j].posX) {
                                    this.toolList[j].weight += this.toolList[i].weight;
                                }
                                break;
                            }
                            if (this.toolList[i].posY == this.toolList[j].posY) {
                                handleCollision(this.toolList[i], this.toolList[j]);
                            }
                            break;
                        case 20:
                        case 21:
                            // A bar resting on a block at its X or one cell right of it is held.
                            if ((this.toolList[i].posY < this.toolList[j].posY)
                                    && (this.toolList[i].type == 34)
                                    && ((this.toolList[i].posX == this.toolList[j].posX) ||
                                    (this.toolList[i].posX + 20 == this.toolList[j].posX))) {
                                this.toolList[i].supported = true;
                                break;
                            }
                            if ((this.toolList[i].posY < this.toolList[j].posY)
                                    && (collides(this.toolList[i], this.toolList[j]))) {
                                this.toolList[i].supported = true;
                                if (this.toolList[i].posX == this.toolList[j].posX) {
                                    this.toolList[j].weight += this.toolList[i].weight;
                                }
                                break;
                            }
                            if (this.toolList[i].posY == this.toolList[j].posY) {
                                handleCollision(this.toolList[i], this.toolList[j]);
                            }
                            break;
                        case 22:
                            // Type 22: tool i moving into it on the same row hands it i's
                            // direction and raises its hitCount, at speed 4 only up to 2; at
                            // hitCount 2 tool i stops and, if the role is next to it, the role
                            // too. Otherwise both start their action while the role is not near.
                            if (((this.toolList[i].posY == this.toolList[j].posY)
                                    && (this.toolList[i].posX < this.toolList[j].posX + this.toolList[j].width / 2)
                                    && (this.toolList[i].direction == 4))
                                    || ((this.toolList[i].posX > this.toolList[j].posX) && (this.toolList[i].direction == 3))) {
                                if (this.toolList[i].speedX > 0) {
                                    this.toolList[j].actionPending = true;
                                    this.toolList[i].actionPending = true;
                                    this.toolList[j].direction = this.toolList[i].direction;
                                    switch (this.toolList[i].speedX) {
                                    case 1:
                                        ++this.toolList[j].hitCount;
                                        break;
                                    case 4:
                                        if (this.toolList[j].hitCount < 2) {
                                            ++this.toolList[j].hitCount;
                                        }
                                        break;
                                    default:
                                        break;
                                    }

                                    if (this.toolList[j].hitCount == 2) {
                                        this.toolList[i].speedX = 0;
                                        if (nearlyOverlaps(this.role, this.toolList[i])) {
                                            this.role.actionPending = true;
                                            if (this.role.direction == this.toolList[i].direction) {
                                                this.role.speedX = 0;
                                            }
                                        }
                                    }
                                    if (this.toolList[i].speedX > 0) {
                                        --this.toolList[i].speedX;
                                    }
                                    break;
                                }
                                if (!(nearlyOverlaps(this.role, this.toolList[i]))) {
                                    this.toolList[i].startAction(this.toolList[j].direction);
                                    this.toolList[j].startAction(this.toolList[j].direction);
                                    break;
                                }
                            }
                            break;
                        case 23:
                        case 24:
                            if ((this.toolList[i].posY < this.toolList[j].posY)
                                    && (collides(this.toolList[i], this.toolList[j]))) {
                                this.toolList[i].supported = true;
                                if (this.toolList[i].posX == this.toolList[j].posX) {
                                    this.toolList[j].weight += this.toolList[i].weight;
                                }
                                break;
                            }
                            // Same-row overlap with a magnet: a magnet passing its grounded check
                            // is pushed one cell on by a tool moving into it, otherwise the mover
                            // stops.
                            if ((this.toolList[i].posY == this.toolList[j].posY)
                                    && (collides(this.toolList[i], this.toolList[j]))) {
                                if (this.toolList[j].grounded) {
                                    if ((this.toolList[i].direction == 4)
                                            && (this.toolList[i].posX < this.toolList[j].posX)) {
                                        this.toolList[i].stop();
                                        this.toolList[j].setTargetAndSpeed(this.toolList[j].posX + 20,
                                                this.toolList[j].posY, 4, 0);
                                        this.toolList[j].direction = 4;
                                    }
                                    if ((this.toolList[i].direction == 3)
                                            && (this.toolList[i].posX > this.toolList[j].posX)) {
                                        this.toolList[i].stop();
                                        this.toolList[j].setTargetAndSpeed(this.toolList[j].posX - 20,
                                                this.toolList[j].posY, 4, 0);
                                        this.toolList[j].direction = 3;
                                    }
                                    break;
                                }
                                this.toolList[i].stop();
                                break;
                            }
                            // Magnet reactions on whole cells: a type 20 block between a type 23
                            // magnet on its right or a type 24 on its left is held, others push or
                            // stop as in the overlap case.
                            if ((this.toolList[i].posY == this.toolList[j].posY)
                                    && (this.toolList[i].posX % 20 == 0)
                                    && (this.toolList[j].posX % 20 == 0)) {
                                if ((this.toolList[i].type != 23) && (this.toolList[i].type != 24)) {
                                    // A pig between two facing magnets is held in place
                                    if ((this.toolList[i].type == 20)
                                            && (((this.toolList[j].type == 23)
                                            && (this.toolList[i].posX < this.toolList[j].posX)
                                            && (this.toolList[i].posY == this.toolList[j].posY))
                                            || ((this.toolList[j].type == 24)
                                            && (this.toolList[i].posX > this.toolList[j].posX)
                                            && (this.toolList[i].posY == this.toolList[j].posY)))) {
                                        this.toolList[i].stop();
                                        this.toolList[j].stop();
                                        this.toolList[i].supported = true;
                                        this.toolList[j].supported = true;
                                        break;
                                    }
                                    if (this.toolList[j].grounded) {
                                        if ((this.toolList[i].direction == 4)
                                                && (this.toolList[i].posX < this.toolList[j].posX)) {
                                            this.toolList[i].stop();
                                            this.toolList[j].setTargetAndSpeed(this.toolList[j].posX + 20,
                                                    this.toolList[j].posY, 4, 0);
                                            this.toolList[j].direction = 4;
                                        }
                                        if ((this.toolList[i].direction == 3)
                                                && (this.toolList[i].posX > this.toolList[j].posX)) {
                                            this.toolList[i].stop();
                                            this.toolList[j].setTargetAndSpeed(this.toolList[j].posX - 20,
                                                    this.toolList[j].posY, 4, 0);
                                            this.toolList[j].direction = 3;
                                        }
                                        break;
                                    }
                                    this.toolList[i].stop();
                                    break;
                                }
                                // Magnet against magnet
                                if ((this.toolList[i].type == 23) && (this.toolList[j].type == 24)) {
                                    // Type 23 left of type 24: both move one cell apart, 23 left
                                    // and 24 right; in the other order both stop. Two magnets of
                                    // one type meet through handleCollision.
                                    if (this.toolList[i].posX < this.toolList[j].posX) {
                                        this.toolList[i].setTargetAndSpeed(this.toolList[i].posX - 20,
                                                this.toolList[i].posY, 4, 0);
                                        this.toolList[i].direction = 3;
                                        this.toolList[j].setTargetAndSpeed(this.toolList[j].posX + 20,
                                                this.toolList[j].posY, 4, 0);
                                        this.toolList[j].direction = 4;
                                    } else {
                                        this.toolList[i].stop();
                                        this.toolList[j].stop();
                                    }
                                } else if ((this.toolList[i].type == 24) && (this.toolList[j].type == 23)) {
                                    if (this.toolList[i].posX > this.toolList[j].posX) {
                                        this.toolList[i].setTargetAndSpeed(this.toolList[i].posX + 20,
                                                this.toolList[i].posY, 4, 0);
                                        this.toolList[i].direction = 4;
                                        this.toolList[j].setTargetAndSpeed(this.toolList[j].posX - 20,
                                                this.toolList[j].posY, 4, 0);
                                        this.toolList[j].direction = 3;
                                    } else {
                                        this.toolList[i].stop();
                                        this.toolList[j].stop();
                                    }
                                } else if ((this.toolList[i].type == 23) && (this.toolList[j].type == 23)) {
                                    handleCollision(this.toolList[i], this.toolList[j]);
                                } else if ((this.toolList[i].type == 24) && (this.toolList[j].type == 24)) {
                                    handleCollision(this.toolList[i], this.toolList[j]);
                                }
                                System.out.println("toolList[i] .type  = " + this.toolList[i].type);
                                System.out.println("toolList[j] .type  = " + this.toolList[j].type);
                            }
                            break;
                        case 25:
                        case 26:
                        case 27:
                            // Closed doors stop tools running into them.
                            if ((!(this.doorOpen[(this.toolList[j].type - 25)]))
                                    && (collides(this.toolList[i], this.toolList[j]))) {
                                this.toolList[i].stop();
                            }
                            break;
                        case 28:
                        case 29:
                        case 30:
                            // A tool on a button opens that colour's door.
                            this.doorOpen[(this.toolList[j].type - 28)] = true;
                            // doorHolder stores which tool holds the button, so the door is released
                            // in the else branch only when that same tool leaves.
                            this.doorHolder[(this.toolList[j].type - 28)] = i;
                            break;
                        case 34:
                            if ((this.toolList[i].posY < this.toolList[j].posY)
                                    && (collides(this.toolList[i], this.toolList[j]))) {
                                this.toolList[i].supported = true;
                                if ((this.toolList[i].posX == this.toolList[j].posX)
                                        || (this.toolList[i].posX == this.toolList[j].posX + 20)) {
                                    this.toolList[j].weight += this.toolList[i].weight;
                                    if (j == this.connToolID[0]) {
                                        replaceValue(this.connToolLeftRiders, i, -2);
                                    } else {
                                        replaceValue(this.connToolRightRiders, i, -2);
                                    }
                                }
                            }

                            if (this.toolList[i].posY == this.toolList[j].posY) {
                                if ((this.toolList[i].posX < this.toolList[j].posX)
                                        && (this.toolList[i].direction == 4)) {
                                    this.toolList[i].stop();
                                }
                                if ((this.toolList[i].posX > this.toolList[j].posX)
                                        && (this.toolList[i].direction == 3)) {
                                    this.toolList[i].stop();
                                }
                            }
                            break;
                        default:
                            break;
                        }
                    } else if (((this.toolList[j].type == 28) || (this.toolList[j].type == 29) ||
                            (this.toolList[j].type == 30)) &&
                            (i == this.doorHolder[(this.toolList[j].type - 28)])) {
                        // Only the tool recorded in doorHolder releases the button when it leaves;
                        // other tools moving away change nothing.
                        this.doorOpen[(this.toolList[j].type - 28)] = false;
                        this.doorHolder[(this.toolList[j].type - 28)] = -2;
                        this.checkBlockedDoors();
                    }
                }

                // Start falling when nothing is below
                if ((this.toolList[i].type != 34) && (this.toolList[i].posX % 20 == 0) &&
                        (this.toolList[i].posY % 20 == 0) && (this.toolList[i].direction != 5) &&
                        (!(this.toolList[i].supported)) && (!(hasGroundBelow(this.toolList[i])))) {
                    // Bars, type 34, never fall; other tools fall at 10 px per tick toward 50 px
                    // below the map, where computeExit hides them.
                    this.toolList[i].lastDirection = this.toolList[i].direction;
                    this.toolList[i].direction = 5;
                    this.toolList[i].setTargetAndSpeed(this.toolList[i].posX, GameMap.mapPixelHeight + 50, 0, 10);
                }

                // Landing stops the tool, except a ball, which goes on one cell the way it was
                // going unless the cell below is 0, 4, 5 or 6.
                if ((this.toolList[i].direction == 5) && ((hasGroundBelow(this.toolList[i])) || (this.toolList[i].supported))) {
                    switch (this.toolList[i].type) {
                    case 19:
                        // A landing ball keeps rolling
                        int cellBelow = GameMap.cellAt(GameMap.toCellColumn(this.toolList[i].posX),
                                GameMap.toCellRow(this.toolList[i].posY) + 1);
                        if (this.toolList[i].lastDirection == 4) {
                            if ((cellBelow != 4) && (cellBelow != 5) && (cellBelow != 6) && (cellBelow != 0)) {
                                this.toolList[i].direction = 4;
                                this.toolList[i].setTargetAndSpeed(this.toolList[i].posX + 20,
                                        this.toolList[i].posY, 4, 0);
                                break;
                            }
                            this.toolList[i].stop();
                            break;
                        }
                        if (this.toolList[i].lastDirection == 3) {
                            if ((cellBelow != 4) && (cellBelow != 5) && (cellBelow != 6) && (cellBelow != 0)) {
                                this.toolList[i].direction = 3;
                                this.toolList[i].setTargetAndSpeed(this.toolList[i].posX - 20,
                                        this.toolList[i].posY, 4, 0);
                                break;
                            }
                            this.toolList[i].stop();
                            break;
                        }
                        this.toolList[i].stop();
                        break;
                    default:
                        this.toolList[i].stop();
                        break;
                    }
                }
            }
        }

        // The heavier of the two connected bars sinks and lifts the other one
        if ((this.connToolID != null) &&
                (this.toolList[this.connToolID[0]].posY % 20 == 0) &&
                (this.toolList[this.connToolID[0]].weight != this.toolList[this.connToolID[1]].weight)) {
            // Decided only when the left bar is on a whole row and the weights differ: the role on
            // the left bar gives 2 against 1, so the left bar moves 20 px down at 10 px per tick
            // if above connToolBottom[0], and the right one 20 px up if below connToolTop[1], each
            // with its riders.
            if ((this.toolList[this.connToolID[0]].weight > this.toolList[this.connToolID[1]].weight)
                    && (!(this.toolList[this.connToolID[0]].supported))) {
                if (this.toolList[this.connToolID[0]].posY < this.connToolBottom[0]) {
                    this.toolList[this.connToolID[0]].setTargetAndSpeed(
                            this.toolList[this.connToolID[0]].posX, this.toolList[this.connToolID[0]].posY + 20, 0, 10);
                    // Riders ride along: -1 moves the role, an index moves that tool, -2 is
                    // skipped.
                    for (int t = 0; t < this.connToolLeftRiders.length; ++t) {
                        if (this.connToolLeftRiders[t] == -1) {
                            this.role.setTargetAndSpeed(this.role.posX, this.role.posY + 20, 0, 10);
                        } else if (this.connToolLeftRiders[t] != -2) {
                            this.toolList[this.connToolLeftRiders[t]].setTargetAndSpeed(
                                    this.toolList[this.connToolLeftRiders[t]].posX, this.toolList[this.connToolLeftRiders[t]].posY + 20, 0, 10);
                        }
                    }
                }

                if (this.toolList[this.connToolID[1]].posY > this.connToolTop[1]) {
                    this.toolList[this.connToolID[1]].setTargetAndSpeed(
                            this.toolList[this.connToolID[1]].posX, this.toolList[this.connToolID[1]].posY - 20, 0, 10);
                    for (int t = 0; t < this.connToolRightRiders.length; ++t) {
                        if (this.connToolRightRiders[t] == -1) {
                            this.role.setTargetAndSpeed(this.role.posX, this.role.posY - 20, 0, 10);
                        } else if (this.connToolRightRiders[t] != -2) {
                            this.toolList[this.connToolRightRiders[t]].setTargetAndSpeed(
                                    this.toolList[this.connToolRightRiders[t]].posX, this.toolList[this.connToolRightRiders[t]].posY - 20, 0, 10);
                        }
                    }
                }
            } else if ((this.toolList[this.connToolID[0]].weight < this.toolList[this.connToolID[1]].weight)
                    && (!(this.toolList[this.connToolID[1]].supported))) {
                // Mirror case: the right bar is heavier, so the left bar rises if below
                // connToolTop[0] and the right one sinks if above connToolBottom[1].
                if (this.toolList[this.connToolID[0]].posY > this.connToolTop[0]) {
                    this.toolList[this.connToolID[0]].setTargetAndSpeed(
                            this.toolList[this.connToolID[0]].posX, this.toolList[this.connToolID[0]].posY - 20, 0, 10);
                    for (int t = 0; t < this.connToolLeftRiders.length; ++t) {
                        if (this.connToolLeftRiders[t] == -1) {
                            this.role.setTargetAndSpeed(this.role.posX, this.role.posY - 20, 0, 10);
                        } else if (this.connToolLeftRiders[t] != -2) {
                            this.toolList[this.connToolLeftRiders[t]].setTargetAndSpeed(
                                    this.toolList[this.connToolLeftRiders[t]].posX, this.toolList[this.connToolLeftRiders[t]].posY - 20, 0, 10);
                        }
                    }
                }

                if (this.toolList[this.connToolID[1]].posY < this.connToolBottom[1]) {
                    this.toolList[this.connToolID[1]].setTargetAndSpeed(
                            this.toolList[this.connToolID[1]].posX, this.toolList[this.connToolID[1]].posY + 20, 0, 10);
                    for (int t = 0; t < this.connToolRightRiders.length; ++t) {
                        if (this.connToolRightRiders[t] == -1) {
                            this.role.setTargetAndSpeed(this.role.posX, this.role.posY + 20, 0, 10);
                        } else if (this.connToolRightRiders[t] != -2) {
                            this.toolList[this.connToolRightRiders[t]].setTargetAndSpeed(
                                    this.toolList[this.connToolRightRiders[t]].posX, this.toolList[this.connToolRightRiders[t]].posY + 20, 0, 10);
                        }
                    }
                }
            }
        }

        // All moves happen after all decisions, so every tool was judged on the same positions
        // this tick.
        for (int c = 0; c < this.toolList.length; c++) {
            if ((this.toolList[c].visible) && (!(this.toolList[c].fixed))) {
                this.toolList[c].update(this.map);
            }
        }
    } // updateToolMotion


    private void saveProgress(String saveName) { // Stores the level progress in record 1
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(saveName, true);

            ByteArrayOutputStream byteArray = new ByteArrayOutputStream();

            DataOutputStream out = new DataOutputStream(byteArray);

            out.writeInt(this.levelID);
            out.writeInt(this.saveLevelID);
            out.flush();

            out.close();

            byte[] bytes = byteArray.toByteArray();
            // setRecord needs record 1 to exist; on a fresh store that holds only after
            // loadRecords, otherwise the exception is swallowed and nothing is saved.
            store.setRecord(1, bytes, 0, bytes.length);
        }
        catch (Exception e) {
            if (store != null) {
                try {
                    store.closeRecordStore();
                }
                catch (Exception ex) {
                }
            }
        }
        finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }
    }


    /**
     * Returns at once while sound is off; callers pass 2 on a clear and 3 on a failure, each with
     * one loop.
     */
    private void playSound(int idx, int loops) {
        if (this.soundOn) {
            stopSound();

            SoundPlayer sound = null;
            try {
                try {
                    if (sound.player.getState() == Player.UNREALIZED) {
                        sound.player.realize();
                        sound.player.setLoopCount(loops);
                    }

                    if (sound.player.getState() == Player.REALIZED) {
                        sound.player.prefetch();
                    }

                    if (sound.player.getState() == Player.PREFETCHED) {
                        sound.player.start();
                    }
                } catch (Exception ex) {
                }
            } catch (Exception e) {
                System.out.println("sound exp =" + e.toString() + "idx = " + idx);
            }
            System.err.println("playsound" + idx);
        }
    } // playSound()

    private void stopSound() {
    } // stopSound()


    private static void replaceValue(int[] array, int value, int empty) { // Fills the first slot holding "empty"
        // Fills the first slot equal to empty and stops; a full array is left as it is, so {-1,
        // -1} given 5 becomes {5, -1}, then {5, 7} given 7, and then stays.
        for (int i = 0; i < array.length; ++i) {
            if (array[i] == empty) {
                array[i] = value;
                return;
            }
        }
    } // replaceValue


    /**
     * Clears loaderDone and starts a Loader thread on this canvas; the call returns at once.
     */
    public final void startLoader() {
        this.loaderDone = false;
        new Thread(new Loader(this)).start();
    } // startLoader()
}
