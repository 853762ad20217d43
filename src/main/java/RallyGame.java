/*
 * Runs the whole game on one canvas. run() is a paced loop: each frame it turns key releases into
 * a bit mask, calls the update method for the current gameState, then repaints through paint(),
 * which dispatches on the same gameState. The splash loader, menus, race loop and results screens
 * share their state through static fields. menuMode picks which menu screen updateMenu,
 * handleMenuKeys and paintMenu act on. A race goes from the menus to state 4, where startRace
 * steps RaceSettings.load, then to state 3, where race ticks run. Settings and progress are read
 * from and written to one record of the "Rally" record store by syncRecordStore.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Screen coordinates assume a 176 by 204 canvas. The menus keep a 17-pixel soft-key strip from y
 * 187, and the right-hand panel starts at panelX, which is 176 minus the car image width.
 */
public final class RallyGame extends GameCanvas implements Runnable, TrackConfig {
    /**
     * Set by the constructor so that static code such as CMIDlet can reach the canvas.
     */
    public static RallyGame instance;
    /**
     * Counts loop frames and wraps to 0 at 10000; paint() clears wasHidden only once this is past
     * 1.
     */
    public static long _tFrameCount = 0L;
    /**
     * Picks the handlers in run() and paint(): 1 updateSplash, 2 updateMenu, 3 updateRacing, 4
     * startRace, 6 updateRace, 8 updateRanking and 9 updateCompleted. Setting it to 0 ends run().
     */
    public static int gameState = 1;
    /**
     * Set on the first call to run(), so a second call returns at once.
     */
    public static boolean _bRunning = false;
    public static boolean wasHidden = true;
    /**
     * Set by pause() and cleared by resume(); while it is set the loop performs no update or
     * paint.
     */
    public static boolean paused = false;
    /**
     * Created at splash step 5, before syncRecordStore first reads or writes its car fields.
     */
    public static RaceSettings race = null;
    public static GlyphFont fontMenu = new GlyphFont();
    public Image fontSmallImage;
    public Image fontLargeImage;
    public static GlyphFont fontSmall = new GlyphFont();
    public static GlyphFont fontLarge = new GlyphFont();
    public static GlyphFont fontDigits = new GlyphFont();
    public static GlyphFont fontDigitsAlt = new GlyphFont();
    public static Image splashImage;
    public static Image titleImage;
    public static Image carImage;
    public static Image cursorImage;
    public int cursorWidth;
    /**
     * String table loaded at splash step 1; menu keys, options and TrackConfig name ids all index
     * into it.
     */
    public static String[] texts;
    /**
     * Height of the title image; menu content is drawn below it.
     */
    public int panelTop;
    public int carWidth;
    public int carHeight;
    /**
     * Row of menuKeys under the cursor.
     */
    public int selectedIndex = 0;
    /**
     * Selects the menu screen inside state 2: for example 0 main menu, 1 track select, 2 setup
     * pages, 7 pause menu, 8 car page, 11 cup end.
     */
    public static int menuMode = 0;
    public int panelX;
    /**
     * One value array per menu page, each sized to its option table. setState and selectMenu hand
     * them to menuValues, so a page keeps its values between visits.
     */
    public int[] trackStatsValues = new int[TrackConfig.TRACK_STATS_OPTIONS.length];
    public int[] cupStatsValues = new int[TrackConfig.CUP_STATS_OPTIONS.length];
    public int[] carValues = new int[TrackConfig.CAR_OPTIONS.length];
    public int[] setupValues = new int[TrackConfig.SETUP_KEYS.length];
    public int[] raceValues = new int[TrackConfig.RACE_KEYS.length];
    public int[] practiceValues = new int[TrackConfig.PRACTICE_KEYS.length];
    public int[] settingsValues = new int[TrackConfig.SETTINGS_KEYS.length];
    public int[] pauseValues = new int[TrackConfig.PAUSE_KEYS.length];
    /**
     * pageIndex indexes menuPages, the page codes of the current game mode that selectMenu turns
     * into tables.
     */
    public int pageIndex;
    public int[] menuPages;
    public String leftSoftText = "";
    public String rightSoftText = "";
    /**
     * Tallest track outline in pixels, filled in by loadTrackData.
     */
    public static int maxTrackHeight = 0;
    // small off-screen buffer for the track outline preview
    static Image offscreenImage = Image.createImage(75, 42);
    /**
     * Draws into offscreenImage; drawTrackPreview renders the current track here when a race
     * starts.
     */
    public Graphics miniGraphics = offscreenImage.getGraphics();
    /**
     * arrowTicks counts update frames on the track-select screen, and arrowOffset, advanced every
     * third tick, animates the arrows there.
     */
    private static int arrowOffset;
    private static int arrowTicks = 0;
    /**
     * Three parallel tables for the current list: row i is labelled texts[menuKeys[i]], offers
     * menuOptions[i] and holds menuValues[i].
     */
    public int[] menuKeys = null;
    public int[][] menuOptions = null;
    public int[] menuValues = null;
    /**
     * currentLevel is the selected track; lastLevel is the next cup track, or -1 when no cup is in
     * progress.
     */
    public static int currentLevel = 0;
    public static int lastLevel = -1;
    /**
     * Per-track statistics, all saved in the record; a levelRecords entry of -1 means no record
     * time yet.
     */
    public static int[] levelBest = new int[TrackConfig.TRACK_NAMES.length];
    public static int[] levelWins = new int[TrackConfig.TRACK_NAMES.length];
    public static int[] levelPoints = new int[TrackConfig.TRACK_NAMES.length];
    public static int[] levelAttempts = new int[TrackConfig.TRACK_NAMES.length];
    public static int[] levelRecords = new int[TrackConfig.TRACK_NAMES.length];
    /**
     * Set by main menu items: 1 for item 1, 2 for item 2, 3 for item 3, and 0 for item 4, which
     * also sets race.practiceMode.
     */
    public static int gameMode = 0;
    public Image hudBottom;
    public Image hudTop;
    public static boolean musicOn = true;
    public static boolean vibrateOn = true;
    public static String playerName = "NAME";
    /**
     * Menu music player; the menus call its play, stop and enabled members.
     */
    public static CarRenderer music;
    /**
     * Frames since the last fps sample. Its parity also decides in paintRace whether the HUD is
     * drawn.
     */
    public static long frameTicks;
    public static long lastFpsTime;
    public static long now;
    public long fps = 0L;
    /**
     * Clock value read at the top of each loop pass; update and paint code use it as the time of
     * the frame.
     */
    public static long nowMillis;
    public String debugText = "No debug info";
    /**
     * raceElapsed holds race time not yet simulated, and lastRaceTick holds the clock at the last
     * accounting.
     */
    public static long raceElapsed;
    public static long lastRaceTick;
    /**
     * Set while paint() runs, so a nested paint call returns at once.
     */
    public static boolean painting;
    public static Graphics graphics;
    /**
     * Track outline point coordinates and the per-track maxima used to centre them, filled by
     * loadTrackData.
     */
    byte[][] trackXs = null;
    byte[][] trackYs = null;
    byte[] trackMaxX = null;
    byte[] trackMaxY = null;
    /**
     * Shared step counter: updateSplash uses it during start-up, and startRace reuses it from 0
     * for race loading.
     */
    public static int loadStep;
    public boolean loadDone = false;
    /**
     * Gradients from makeGradient for the HUD condition and rpm bars, built in startRace.
     */
    public int[] conditionColors;
    public int[] rpmColors;
    /**
     * Set once updateRace has built this race's results; startRace clears it again.
     */
    public boolean resultsBuilt = false;
    /**
     * Set for races started from the cup setup pages; it hides position digits and the results
     * screen.
     */
    public static boolean cupRace = false;
    /**
     * The player's cup points, ranked as -1 in the standings.
     */
    public static int score = 0;
    /**
     * Finishing order: 16 slots holding the 15 driver ids and -1 for the player.
     */
    public int[] rankOrder = new int[16];
    /**
     * Times matching rankOrder; -1 means no time, shown as texts[160].
     */
    public long[] rankTimes = new long[16];
    /**
     * Cup points of the 15 drivers, saved in the record.
     */
    public int[] driverPoints = new int[15];
    /**
     * Cup standings: driver ids sorted by points, with -1 for the player.
     */
    public int[] standings = new int[16];
    /**
     * Main menu row restored by setState(0).
     */
    public int menuSaved = 0;
    public String aboutText = "";
    /**
     * While raceHalted is set, race ticks stop. haltStart and haltEnd bound the halt, so its
     * length can be added to the race timers.
     */
    public static boolean raceHalted = false;
    public static long haltStart;
    public static long haltEnd;
    /**
     * Makes drawHud repaint every HUD part, not only those that changed; drawHud clears it
     * afterwards.
     */
    public static boolean fullRedraw = false;
    /**
     * Last drawn HUD values, so drawHud redraws a part only when its value changes.
     */
    public int lastConditionBar;
    public int lastRpmBar;
    public int lastTemperature;
    public int lastFuel;
    /**
     * Top of the bottom HUD image, set in startRace.
     */
    public int hudY = 0;
    public long blinkTime = 0L;
    public boolean blinkOn = false;
    public int helpPage = 1;
    public int aboutPage = 1;
    /**
     * First visible row in the 10-row ranking views over 16 entries; it stays within 0..6.
     */
    public static int rankScroll = 0;
    /**
     * Number of frames whose input pollKeys discards.
     */
    public static int skipFrames = 0;
    /**
     * keyState holds keys currently down, keyPrev the state at the last poll, and keyPressedBits
     * the keys released since that poll.
     */
    public static int keyPressedBits = 0;
    public static int keyState = 0;
    public static int keyPrev = 0;
    /**
     * Asks the menu and results painters to redraw; they draw nothing when it is clear.
     */
    public static boolean needRepaint;
    public static int savedLapCount;
    /**
     * While nameEditing is set, nameEditor receives keys in the settings and cup menus.
     */
    public static boolean nameEditing = false;
    public NameInput nameEditor = null;
    public Image podiumImage;
    public Image placeImage;
    /**
     * Player's 0-based place in the cup standings, used by the podium screen.
     */
    public int bestPosition = 15;

    /**
     * Draws one track's outline in white on the black 75×42 off-screen buffer, joining consecutive
     * points. Centring uses the maxima: for a track 60 wide and 30 tall, x starts at 37 - 30 = 7
     * and y at 21 - 15 - 1 = 5, so the outline sits around the buffer centre (37, 21).
     * loadTrackData must have run first.
     */
    private void drawTrackPreview(int track) {
        this.miniGraphics.setColor(0);
        this.miniGraphics.fillRect(0, 0, 75, 42);
        this.miniGraphics.setColor(16777215);
        // Draws length - 1 segments, so a track with fewer than two points draws nothing.
        for (int i = 0; i < this.trackXs[track].length - 1; i++) {
            this.miniGraphics.drawLine(37 - (this.trackMaxX[track] >> 1) + this.trackXs[track][i], 21 - (this.trackMaxY[track] >> 1) + this.trackYs[track][i] - 1, 37 - (this.trackMaxX[track] >> 1) + this.trackXs[track][i + 1], 21 - (this.trackMaxY[track] >> 1) + this.trackYs[track][i + 1] - 1);
        }
    }

    /**
     * GameCanvas(false) keeps normal key events, so keyPressed and keyReleased below receive keys.
     * The canvas then goes full screen and registers itself as instance.
     */
    public RallyGame() {
        super(false);
        setFullScreenMode(true);
        log("CGame() constructor ok!");
        instance = this;
        log("New CGame thread started...");
    }

    /**
     * Main loop, run on its own thread. Each pass stores the clock in nowMillis, polls keys, calls
     * one update and then repaints. serviceRepaints waits until that paint is done. When gameState
     * becomes 0, the loop ends, the save record is written and the MIDlet is destroyed.
     */
    @Override // java.lang.Runnable
    public final void run() {
        log("start run()");
        if (_bRunning) {
            return;
        }
        _bRunning = true;
        logInitEnd();
        log(new StringBuffer().append("Init game ok! _gameState = ").append(gameState).toString());
        while (gameState != 0) {
            nowMillis = System.currentTimeMillis();
            Thread.yield();
            // While paused, the loop only reads the clock and yields. No update, paint or sleep
            // happens until resume() clears the flag.
            if (paused) {
                continue;
            } else {
                _tFrameCount++;
                pollKeys();
                if (_tFrameCount >= 10000) {
                    _tFrameCount = 0L;
                }
                long t0 = System.currentTimeMillis();
                // States without a case here, such as 5 or 7, still repaint.
                switch (gameState) {
                    case 1:
                        updateSplash();
                        break;
                    case 2:
                        updateMenu();
                        break;
                    case 3:
                        updateRacing();
                        break;
                    case 4:
                        startRace();
                        break;
                    case 6:
                        updateRace();
                        break;
                    case 8:
                        updateRanking();
                        break;
                    case 9:
                        updateCompleted();
                        break;
                }
                frameTicks++;
                now = System.currentTimeMillis();
                // fps is sampled over 2-second windows: 60 frames in 2000 ms gives 30.
                if (now - lastFpsTime >= 2000) {
                    this.fps = frameTicks / 2;
                    frameTicks = 0L;
                    lastFpsTime = now;
                }
                repaint();
                serviceRepaints();
                Thread.yield();
                // Frames are padded to at least 30 ms: if update and paint took 12 ms, the thread
                // sleeps 18 ms. A frame that took 30 ms or more starts the next one at once.
                int delta = (int) (System.currentTimeMillis() - t0);
                if (delta < 30) {
                    try {
                        Thread.sleep(30 - delta);
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Progress and settings are saved before the MIDlet is destroyed.
        syncRecordStore(true);
        CMIDlet.instance.destroyApp(true);
    }

    // each track: a little-endian point count, then the x bytes and the y bytes
    private void loadTrackData(String resourceName, InputStream trackStream) {
        // Room for 20 tracks; REVERSED_TRACKS needs an entry for each track read.
        this.trackXs = new byte[20][];
        this.trackYs = new byte[20][];
        this.trackMaxX = new byte[20];
        this.trackMaxY = new byte[20];
        InputStream in = null;
        int trackIndex = 0;
        try {
            if (trackStream != null) {
                in = trackStream;
            } else {
                in = getClass().getResourceAsStream(resourceName);
            }
            // The first byte is read on its own, so that end of stream (-1) ends the loop. The
            // point count is that byte plus the next three as a little-endian int: bytes 0x30 0 0
            // 0 give 48 points.
            int br = in.read();
            int length = br + (in.read() << 8) + (in.read() << 16) + (in.read() << 24);
            while (br != -1) {
                this.trackXs[trackIndex] = new byte[length];
                this.trackYs[trackIndex] = new byte[length];
                in.read(this.trackXs[trackIndex], 0, length);
                in.read(this.trackYs[trackIndex], 0, length);
                // Maxima start at 0 and compare signed bytes, so they are the largest non-negative
                // coordinate on each axis; the drawing code halves them to centre the outline.
                for (int k = 0; k < this.trackXs[trackIndex].length; k++) {
                    if (this.trackXs[trackIndex][k] > this.trackMaxX[trackIndex]) {
                        this.trackMaxX[trackIndex] = this.trackXs[trackIndex][k];
                    }
                    if (this.trackYs[trackIndex][k] > this.trackMaxY[trackIndex]) {
                        this.trackMaxY[trackIndex] = this.trackYs[trackIndex][k];
                    }
                }
                // Reversing the point order leaves the shape and the maxima unchanged, but the
                // outline runs the other way.
                if (TrackConfig.REVERSED_TRACKS[trackIndex]) {
                    for (int k = 0; k < length / 2; k++) {
                        byte t = this.trackXs[trackIndex][k];
                        this.trackXs[trackIndex][k] = this.trackXs[trackIndex][(length - k) - 1];
                        this.trackXs[trackIndex][(length - k) - 1] = t;
                        t = this.trackYs[trackIndex][k];
                        this.trackYs[trackIndex][k] = this.trackYs[trackIndex][(length - k) - 1];
                        this.trackYs[trackIndex][(length - k) - 1] = t;
                    }
                }
                // maxTrackHeight ends up as the largest trackMaxY over all tracks. The track-select
                // screen sizes its preview band by it, so every outline fits the same band.
                if (this.trackMaxY[trackIndex] > maxTrackHeight) {
                    maxTrackHeight = this.trackMaxY[trackIndex];
                }
                trackIndex++;
                br = in.read();
                length = br + (in.read() << 8) + (in.read() << 16) + (in.read() << 24);
            }
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dispatches painting on gameState. The helpers draw on the static graphics field set here,
     * and the painting flag drops a call that arrives while another is running.
     */
    @Override // javax.microedition.lcdui.game.GameCanvas
    public final void paint(Graphics g) {
        if (painting) {
            return;
        }
        // A released key this frame asks for a redraw, because the menu and results painters draw
        // only while needRepaint is set.
        if (keyPressedBits != 0) {
            needRepaint = true;
        }
        painting = true;
        graphics = g;
        switch (gameState) {
            case 1:
                paintSplash();
                break;
            case 2:
                paintMenu();
                break;
            case 3:
                paintRace();
                break;
            case 4:
                paintLoading();
                break;
            // Results are painted once per request: needRepaint is cleared after drawing, and the
            // screen stays until a key or updateRace sets it again.
            case 6:
                if (needRepaint) {
                    paintResults();
                    needRepaint = false;
                    break;
                }
                break;
            case 8:
                paintRanking();
                break;
            case 9:
                paintFinished();
                break;
        }
        painting = false;
        // wasHidden, set by resume(), is cleared by the first paint after frame 1.
        if (wasHidden && _tFrameCount > 1) {
            log("_bWasHidden = false in PAINT");
            wasHidden = false;
        }
    }

    /**
     * Loads the game one step per frame, so the splash image from step 0 stays up while loading.
     * loadStep picks the step and rises after each call. The order matters: race must exist before
     * syncRecordStore at step 5, and step 6 copies what that step loaded. From step 8 on, loading
     * is done.
     */
    private void updateSplash() {
        switch (loadStep) {
            case 0:
                try {
                    // Opens the menu resource library. The numbered entries read in steps 0 to 4
                    // come from it, and step 4 closes it.
                    ResourceLib.open("/menu.lib", false);
                    splashImage = Image.createImage(ResourceLib.getBytes(0), 0, ResourceLib.getBytes(0).length);
                    ResourceLib.release(0);
                } catch (Exception e) {
                    log(new StringBuffer().append("splash ").append(e).toString());
                }
                // Glyph indexes from 65 upward are given, in order, to the characters of this
                // string: 'A' gets 65, the next 66, and so on.
                for (int i = 0; i < "ABCDEFGHIJKLMNOPQRSTUVWXYZ+#$%&\\{}abcdefghijklmnopqrstuvwxyz^_|*[".length(); i++) {
                    // Indexes charMap by the character's code, so each listed character gets its
                    // glyph number.
                    GlyphFont.charMap["ABCDEFGHIJKLMNOPQRSTUVWXYZ+#$%&\\{}abcdefghijklmnopqrstuvwxyz^_|*[".charAt(i)] = 65 + i;
                }
                break;
            case 1:
                texts = ResourceLib.readStrings(null, ResourceLib.getStream(1));
                System.out.println("adasdasd");
                // Appends the MIDlet-Version application property to text 127, one of the five
                // texts joined into the about page.
                texts[127] = new StringBuffer().append(texts[127]).append(CMIDlet.instance.getAppProperty("MIDlet-Version")).toString();
                ResourceLib.release(1);
                System.out.println("asdasd");
                // Car settings start at 0; step 6 replaces them with the loaded or default values.
                for (int i = 0; i < this.carValues.length; i++) {
                    this.carValues[i] = 0;
                }
                break;
            case 2:
                try {
                    fontMenu.init(null, null, ResourceLib.getStream(2), Image.createImage(ResourceLib.getBytes(3), 0, ResourceLib.getBytes(3).length));
                    ResourceLib.release(2);
                    ResourceLib.release(3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The same image entry is loaded twice with different last arguments, giving
                // separate images for the small and large fonts. Both fonts then share the glyph
                // data of entry 5.
                this.fontSmallImage = ResourceLib.loadImage(ResourceLib.getStream(4), 0, 1);
                this.fontLargeImage = ResourceLib.loadImage(ResourceLib.getStream(4), 0, 0);
                ResourceLib.release(4);
                fontSmall.init(null, null, ResourceLib.getStream(5), this.fontSmallImage);
                fontLarge.init(null, null, ResourceLib.getStream(5), this.fontLargeImage);
                ResourceLib.release(5);
                break;
            case 3:
                try {
                    titleImage = Image.createImage(ResourceLib.getBytes(6), 0, ResourceLib.getBytes(6).length);
                    ResourceLib.release(6);
                    this.panelTop = titleImage.getHeight();
                    carImage = Image.createImage(ResourceLib.getBytes(7), 0, ResourceLib.getBytes(7).length);
                    ResourceLib.release(7);
                    this.carWidth = carImage.getWidth();
                    this.carHeight = carImage.getHeight();
                    // The car image sits at the right edge, and its left side becomes the divider
                    // for all menu layouts.
                    this.panelX = 176 - this.carWidth;
                    cursorImage = Image.createImage(ResourceLib.getBytes(8), 0, ResourceLib.getBytes(8).length);
                    this.cursorWidth = cursorImage.getWidth();
                    ResourceLib.release(8);
                } catch (Exception e) {
                    log(new StringBuffer().append("menu images: ").append(e).toString());
                }
                break;
            case 4:
                music = new CarRenderer();
                CarRenderer.init(9, 2);
                try {
                    // The stream of entry 11 is passed in, so the resource name is used only if
                    // that stream is null.
                    loadTrackData("/tracks.pak", ResourceLib.getStream(11));
                    ResourceLib.close();
                } catch (Exception e) {
                    System.err.println("Error loading circuit picture!!!");
                }
                break;
            case 5:
                System.out.println("ajunge");
                // Records start at -1, meaning no time; a loaded save then overwrites them.
                for (int i = 0; i < levelRecords.length; i++) {
                    levelRecords[i] = -1;
                }
                System.out.println("ajunge");
                race = new RaceSettings();
                // With no store yet, the defaults are saved to create it; otherwise the saved
                // values are loaded over the defaults.
                if (!hasRecordStore()) {
                    syncRecordStore(true);
                } else {
                    syncRecordStore(false);
                }
                break;
            case 6:
                // Copies the car fields into the car page's values by key code, so the car menu
                // opens showing them.
                for (int i = 0; i < TrackConfig.CAR_KEYS.length; i++) {
                    switch (TrackConfig.CAR_KEYS[i]) {
                        case 48:
                            this.carValues[i] = race.carModel;
                            break;
                        case 49:
                            this.carValues[i] = race.tyres;
                            break;
                        case 50:
                            this.carValues[i] = race.fuelLoad;
                            break;
                        case 52:
                            this.carValues[i] = race.engine;
                            break;
                    }
                }
                break;
            case 7:
                break;
            // Steps 8 and later: paintSplash starts blinking its prompt, and a release of the
            // code-20 or '5' key moves to state 9. loadStep keeps rising while waiting.
            default:
                this.loadDone = true;
                if ((keyPressedBits & 524304) != 0) {
                    gameState = 9;
                    break;
                }
                break;
        }
        loadStep++;
    }

    /**
     * Handles state 9, drawn by paintFinished. It drops the splash image and collects garbage. The
     * code-21 key then enters the main menu with music off; the code-22 or '5' key enters it with
     * music on and playing.
     */
    private void updateCompleted() {
        if (splashImage != null) {
            splashImage = null;
            System.gc();
        }
        if ((keyPressedBits & 16384) != 0) {
            gameState = 2;
            musicOn = false;
            music.enabled = musicOn;
            setState(0);
        } else if ((keyPressedBits & 32784) != 0) {
            gameState = 2;
            musicOn = true;
            music.enabled = musicOn;
            music.play(0, -1);
            setState(0);
        }
    }

    // interpolates each ARGB channel from colorA to colorB in the given number of steps
    private static int[] makeGradient(int colorA, int colorB, int steps) {
        // Each channel is isolated by its mask, interpolated as (end * i + start * (steps - i)) /
        // steps and masked again, giving steps + 1 colours from colorA to colorB. A blue channel
        // going from 0 to 255 in 2 steps gives 0, 127 and 255. steps is the divisor, so it must be
        // at least 1.
        int alphaStart = colorA & -16777216;
        int redStart = colorA & 16711680;
        int greenStart = colorA & 65280;
        int blueStart = colorA & 255;
        int alphaEnd = colorB & -16777216;
        int redEnd = colorB & 16711680;
        int greenEnd = colorB & 65280;
        int blueEnd = colorB & 255;
        int[] result = new int[steps + 1];
        for (int i = 0; i < steps + 1; i++) {
            result[i] = (((((alphaEnd * i) + (alphaStart * (steps - i))) / steps) & -16777216) | ((((redEnd * i) + (redStart * (steps - i))) / steps) & 16711680) | ((((greenEnd * i) + (greenStart * (steps - i))) / steps) & 65280) | ((((blueEnd * i) + (blueStart * (steps - i))) / steps) & 255));
        }
        return result;
    }

    /**
     * Handles state 4. Each frame calls race.load with loadStep; while it returns false, loadStep
     * rises and paintLoading's bar grows. When load reports done, the game is saved and the
     * preview drawn. The HUD gradients and caches are then reset and racing (state 3) begins.
     */
    private void startRace() {
        System.out.println(new StringBuffer().append("loadingStep ").append(loadStep).toString());
        this.debugText = new StringBuffer().append(this.debugText).append(" ").append(loadStep).toString();
        if (!race.load(loadStep)) {
            loadStep++;
            return;
        }
        syncRecordStore(true);
        drawTrackPreview(currentLevel);
        // 23 colours for the condition stripes and 25 for the rpm stripes; drawHud indexes them by
        // stripe number.
        this.conditionColors = makeGradient(30101, 43223, 22);
        this.rpmColors = makeGradient(700676, 16711936, 24);
        this.resultsBuilt = false;
        gameState = 3;
        music.stop();
        resetKeys();
        // Starting the race clock now keeps loading time out of raceElapsed in updateRacing.
        lastRaceTick = nowMillis;
        this.hudY = 204 - this.hudBottom.getHeight();
        race.rpm = 0;
        this.lastConditionBar = 0;
        this.lastRpmBar = 0;
        this.lastTemperature = 0;
        fullRedraw = true;
        // run() raises frameTicks to 2 before the first paint, so paintRace draws the whole HUD,
        // with fullRedraw, on the first racing frame.
        frameTicks = 1L;
    }

    /**
     * Handles state 6, the results screen. Keys are read each frame, but the result tables are
     * built on the first call only. With opponents, a 16-slot order and times are made up around
     * the player's own result. In a cup, driver points and the player's standing are also updated;
     * the game is saved at the end.
     */
    private void updateRace() {
        // The code-22 key leaves the results: to the standings in a cup, otherwise to the main
        // menu; race.end() runs in both cases.
        if ((keyPressedBits & 32768) != 0) {
            if (gameMode == 3) {
                race.end();
                gameState = 8;
                rankScroll = 0;
            } else {
                gameState = 2;
                setState(0);
                race.end();
            }
        }
        // Scrolls the 10 visible rows over 16 entries, so rankScroll stays within 0..6.
        if ((keyPressedBits & 1026) != 0 && rankScroll > 0) {
            rankScroll--;
        }
        if ((keyPressedBits & 2176) != 0 && rankScroll + 10 < 16) {
            rankScroll++;
        }
        // Everything below runs once per race. resultsBuilt is cleared again in startRace().
        if (this.resultsBuilt) {
            return;
        }
        this.resultsBuilt = true;
        // The results are drawn on the next paint, once this race's table is built.
        needRepaint = true;
        // Cup points by finishing position are 10, 8, 6, 5, 4, 3, 2 and 1 for places 1 to 8, and
        // none below. levelPoints for the track then gets the whole running score added.
        levelAttempts[currentLevel]++;
        if (gameMode == 3) {
            switch (race.position) {
                case 1:
                    score += 10;
                    levelWins[currentLevel]++;
                    break;
                case 2:
                    score += 8;
                    break;
                case 3:
                    score += 6;
                    break;
                case 4:
                    score += 5;
                    break;
                case 5:
                    score += 4;
                    break;
                case 6:
                    score += 3;
                    break;
                case 7:
                    score += 2;
                    break;
                case 8:
                    score++;
                    break;
            }
            levelPoints[currentLevel] += score;
            // lastLevel becomes the next track, so continuing the cup starts there; after the last
            // track it keeps its value.
            if (currentLevel + 1 < TrackConfig.TRACK_NAMES.length) {
                lastLevel = currentLevel + 1;
            }
        }
        // Practice builds no ranking table.
        if (gameMode == 0) {
            return;
        }
        try {
            // index is the player's slot in rankOrder. For raceState 3, 4 or 5 the player has no
            // place of their own and goes just below the cars still running. With 2 cars out,
            // index is 15 - 2 = 13, above the eliminated cars in slots 14 and 15.
            int index = race.position - 1;
            if (RaceSettings.raceState == 5 || RaceSettings.raceState == 4 || RaceSettings.raceState == 3) {
                int outCount = 0;
                for (int i = 0; i < 15; i++) {
                    if (race.cars[i].out) {
                        outCount++;
                    }
                }
                index = 15 - outCount;
            }
            this.rankOrder[index] = -1;
            if (RaceSettings.raceState == 5 || RaceSettings.raceState == 4 || RaceSettings.raceState == 3) {
                this.rankTimes[index] = -1;
            } else {
                this.rankTimes[index] = race.totalTime;
            }
            int[] drivers = new int[15];
            for (int i = 0; i < 15; i++) {
                drivers[i] = -1;
            }
            int free = 15;
            int top = 3;
            // Eliminated cars fill the table from the bottom; free ends as the number of slots
            // still free above them, top as the number of drivers 0..2 still in the race.
            for (int i = 0; i < 15; i++) {
                // Eliminated drivers take the lowest free slots of drivers, counting up from slot
                // 14.
                if (race.cars[i].out) {
                    drivers[free - 1] = i;
                    free--;
                    if (i < 3) {
                        top--;
                    }
                }
            }
            // random distinct drivers for the remaining places, the first ones from drivers 0..2
            for (int i = 0; i < free; i++) {
                if (i < top) {
                    drivers[i] = ResourceLib.random(3);
                } else {
                    drivers[i] = ResourceLib.random(15);
                }
                // A duplicate makes i step back, so the same slot is drawn again until its id
                // appears nowhere else in drivers. This includes the eliminated ids already placed
                // at the bottom.
                for (int j = 0; j < 15; j++) {
                    if (drivers[j] == drivers[i] && i != j) {
                        i--;
                        break;
                    }
                }
            }
            // With a finishing time, the made-up times are built around the player's own total
            // time.
            long bestTime = this.rankTimes[index];
            if (RaceSettings.raceState == 5 || RaceSettings.raceState == 4 || RaceSettings.raceState == 3) {
                // Without a finishing time, the made-up times are built around the track's par
                // time for the race's laps.
                bestTime = RaceSettings.lapCount * TrackConfig.PAR_TIMES[currentLevel];
            }
            // Places the 15 drivers around the player. Those before index keep their slot and get
            // times below bestTime; those from index on shift down one slot and get times above
            // it. The offset grows by 1000 per slot: a driver two places ahead gets bestTime minus
            // randomRange(2000, 1000).
            for (int i = 0; i < 15; i++) {
                System.out.println(new StringBuffer().append("").append(race.cars[i].distance).toString());
                if (i < index) {
                    this.rankOrder[i] = drivers[i];
                    this.rankTimes[i] = bestTime - ResourceLib.randomRange((index - i) * 1000, ((index - i) - 1) * 1000);
                } else {
                    this.rankOrder[i + 1] = drivers[i];
                    this.rankTimes[i + 1] = bestTime + ResourceLib.randomRange(((i - index) + 1) * 1000, (i - index) * 1000);
                }
            }
            // Sets an eliminated driver's time to -1, one slot per eliminated driver found, from
            // slot 15 upward; paintRankingRows shows texts[160] for these.
            int slot = 15;
            for (int i = 0; i < this.rankOrder.length; i++) {
                if (this.rankOrder[i] != -1 && race.cars[this.rankOrder[i]].out) {
                    this.rankTimes[slot] = -1;
                    slot--;
                }
            }
            if (gameMode == 3) {
                System.out.println("ajunge la clasament");
                // Awards points by slot to drivers still running: slot 0 gets 10, down to 1 for
                // slot 7. The player's points come from score above.
                for (int i = 0; i < 16; i++) {
                    int id = this.rankOrder[i];
                    if (id != -1 && !race.cars[id].out) {
                        switch (i) {
                            case 0:
                                this.driverPoints[id] += 10;
                                break;
                            case 1:
                                this.driverPoints[id] += 8;
                                break;
                            case 2:
                                this.driverPoints[id] += 6;
                                break;
                            case 3:
                                this.driverPoints[id] += 5;
                                break;
                            case 4:
                                this.driverPoints[id] += 4;
                                break;
                            case 5:
                                this.driverPoints[id] += 3;
                                break;
                            case 6:
                                this.driverPoints[id] += 2;
                                break;
                            case 7:
                                this.driverPoints[id] += 1;
                                break;
                        }
                    }
                }
                // standings starts as the 15 driver ids, with -1 for the player in slot 15.
                for (int i = 0; i < 15; i++) {
                    this.standings[i] = i;
                }
                this.standings[15] = -1;
                // sort the standings by points, -1 stands for the player
                for (int i = 1; i < 16; i++) {
                    int scoreB = this.standings[i] == -1 ? score : this.driverPoints[this.standings[i]];
                    // An insertion sort on descending points. With entries 0..i-1 in order, the
                    // first j with fewer points than scoreB receives entry i. Each later swap
                    // shifts the prefix down one, because scoreB keeps the inserted entry's
                    // points. Equal points never swap, so lower driver ids, and then the player,
                    // stay ahead.
                    for (int j = 0; j < i; j++) {
                        int scoreA = this.standings[j] == -1 ? score : this.driverPoints[this.standings[j]];
                        if (scoreB > scoreA) {
                            int p = this.standings[j];
                            this.standings[j] = this.standings[i];
                            this.standings[i] = p;
                        }
                    }
                }
                // bestPosition is the player's 0-based place; the cup end screen (mode 11) loads
                // and draws by it.
                for (int i = 0; i < 16; i++) {
                    if (this.standings[i] == -1) {
                        this.bestPosition = i;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("exceptie rezultate ").append(e.toString()).toString());
        }
        syncRecordStore(true);
    }

    /**
     * Applies this frame's keys to the current list. A confirm runs the action tied to the
     * selected row's key code. Outside mode 9, left and right then step the row's value, and the
     * new value is written to the setting the row controls. Select counts as both confirm and
     * increase.
     */
    private void handleMenuKeys() {
        // Confirm is the code-20 or '5' key, and also the code-22 key in the pause menu (7) and
        // cup menu (9).
        boolean confirm = (keyPressedBits & 524304) != 0 || ((keyPressedBits & 32768) != 0 && (menuMode == 7 || menuMode == 9));
        if (confirm) {
            switch (this.menuKeys[this.selectedIndex]) {
                // Row 39 sets values 0 to length - 2, and also index 3, to 125.
                case 39:
                    for (int i = 0; i < this.menuValues.length - 1; i++) {
                        this.menuValues[i] = 125;
                    }
                    this.menuValues[3] = 125;
                    break;
                // Row 115 resumes a halted race by adding the halt length to the timer bases. A
                // halt from 10000 to 13000 ms moves all three on by 3000, so paused time does not
                // count. run() turns frameTicks 0 into 1, so the HUD returns on the following
                // frame with fullRedraw.
                case 115:
                    haltEnd = nowMillis;
                    RaceSettings.timerBase += haltEnd - haltStart;
                    race.lapStartTime += haltEnd - haltStart;
                    race.raceStartTime += haltEnd - haltStart;
                    raceHalted = false;
                    gameState = 3;
                    lastRaceTick = nowMillis;
                    this.lastConditionBar = 0;
                    this.lastRpmBar = 0;
                    this.lastTemperature = 0;
                    fullRedraw = true;
                    frameTicks = 0L;
                    break;
                // Row 116 returns to the main menu; only the pause menu also ends the race.
                case 116:
                    if (menuMode == 7) {
                        race.end();
                    }
                    setState(0);
                    raceHalted = false;
                    return;
                // Row 142 opens the cup restart prompt; row 143 continues the cup at lastLevel on
                // the track-select screen.
                case 142:
                    setState(10);
                    return;
                case 143:
                    setState(1);
                    currentLevel = lastLevel;
                    return;
                // Row 186 toggles name editing: starting creates a NameInput on the current name,
                // and finishing copies its text back to playerName. The soft-key labels change to
                // match.
                case 186:
                    if (!nameEditing) {
                        this.nameEditor = new NameInput(playerName);
                        this.leftSoftText = texts[187];
                        this.rightSoftText = texts[188];
                    } else {
                        playerName = this.nameEditor.text;
                        this.leftSoftText = texts[113];
                        this.rightSoftText = "";
                    }
                    nameEditing = !nameEditing;
                    break;
            }
        }
        if (menuMode == 9) {
            return;
        }
        // Decrease is the code-2 or '4' key; increase is the code-20, code-5, '5' or '6' key.
        boolean decrease = (keyPressedBits & 4104) != 0;
        boolean increase = (keyPressedBits & 532528) != 0;
        if (!decrease && !increase) {
            return;
        }
        if (increase) {
            // Option rows step through indexes 0..length-1 and wrap around. Rows whose first
            // option is -2 are 0..255 sliders that move in steps of 5.
            if (this.menuOptions[this.selectedIndex][0] != -2) {
                int max = this.menuOptions[this.selectedIndex].length - 1;
                // On page 61 the pit-stop laps are limited by the lap count. The first stop (key
                // 99) runs 2..lapCount-1; the second (key 101) runs from one past the first stop
                // up to lapCount.
                if (this.menuPages != null && this.menuPages[this.pageIndex] == 61) {
                    if (this.menuKeys[this.selectedIndex] == 99) {
                        max = RaceSettings.lapCount - 1;
                    } else if (this.menuKeys[this.selectedIndex] == 101) {
                        max = RaceSettings.lapCount;
                    }
                }
                if (this.menuValues[this.selectedIndex] < max) {
                    this.menuValues[this.selectedIndex]++;
                    // The key-101 row sits two below key 99, so a first stop that reaches the
                    // second stop pushes it on one lap. With 8 laps, first stop 6 and second 7,
                    // raising the first stop to 7 moves the second to 8.
                    if (this.menuKeys[this.selectedIndex] == 99 && this.menuValues[this.selectedIndex] == this.menuValues[this.selectedIndex + 2]) {
                        this.menuValues[this.selectedIndex + 2] = this.menuValues[this.selectedIndex] + 1;
                    }
                } else {
                    // Past the maximum the value wraps to the minimum. For key 99 on page 61 min
                    // starts at 1 but is then set to 2.
                    int min = this.menuPages != null && this.menuPages[this.pageIndex] == 61 && this.menuKeys[this.selectedIndex] == 99 ? 1 : 0;
                    if (this.menuPages != null && this.menuPages[this.pageIndex] == 61) {
                        if (this.menuKeys[this.selectedIndex] == 101) {
                            min = this.menuValues[this.selectedIndex - 2] + 1;
                        }
                        if (this.menuKeys[this.selectedIndex] == 99) {
                            min = 2;
                        }
                    }
                    this.menuValues[this.selectedIndex] = min;
                }
            } else {
                // The slider stops at 255, and a decrease from 5 or below snaps to 0.
                if (this.menuValues[this.selectedIndex] >= 255) {
                    return;
                }
                this.menuValues[this.selectedIndex] += 5;
            }
        }
        if (decrease) {
            if (this.menuOptions[this.selectedIndex][0] != -2) {
                int min = this.menuPages != null && this.menuPages[this.pageIndex] == 61 && this.menuKeys[this.selectedIndex] == 99 ? 1 : 0;
                if (this.menuPages != null && this.menuPages[this.pageIndex] == 61) {
                    if (this.menuKeys[this.selectedIndex] == 101) {
                        min = this.menuValues[this.selectedIndex - 2] + 1;
                    }
                    if (this.menuKeys[this.selectedIndex] == 99) {
                        min = 2;
                    }
                }
                if (this.menuValues[this.selectedIndex] > min) {
                    this.menuValues[this.selectedIndex]--;
                } else {
                    int max = this.menuOptions[this.selectedIndex].length - 1;
                    if (this.menuPages != null && this.menuPages[this.pageIndex] == 61) {
                        if (this.menuKeys[this.selectedIndex] == 99) {
                            max = RaceSettings.lapCount - 1;
                        } else if (this.menuKeys[this.selectedIndex] == 101) {
                            max = RaceSettings.lapCount;
                        }
                    }
                    this.menuValues[this.selectedIndex] = max;
                }
            } else {
                if (this.menuValues[this.selectedIndex] <= 5) {
                    this.menuValues[this.selectedIndex] = 0;
                    return;
                }
                this.menuValues[this.selectedIndex] -= 5;
            }
        }
        // Writes the changed value into the shared setting for the row. For boolean settings,
        // value 0 maps to true; refreshValues uses the same mapping in reverse.
        switch (this.menuKeys[this.selectedIndex]) {
            case 34:
                RaceSettings.opponents = this.menuValues[this.selectedIndex] == 0;
                break;
            case 35:
                SaveSettings.gearRatio = (byte) this.menuValues[this.selectedIndex];
                break;
            case 36:
                SaveSettings.steering = (byte) this.menuValues[this.selectedIndex];
                break;
            case 37:
                RaceSettings.damage = this.menuValues[this.selectedIndex] == 0;
                break;
            case 38:
                RaceSettings.fuelUse = this.menuValues[this.selectedIndex] == 0;
                break;
            case 48:
                race.carModel = this.menuValues[this.selectedIndex];
                break;
            case 49:
                race.tyres = this.menuValues[this.selectedIndex];
                break;
            case 50:
                race.fuelLoad = this.menuValues[this.selectedIndex];
                break;
            case 52:
                race.engine = this.menuValues[this.selectedIndex];
                break;
            case 98:
                RaceSettings.pitStops = (byte) this.menuValues[this.selectedIndex];
                // Changing the stop count also keeps the second stop after the first.
                if (RaceSettings.secondStopLap <= RaceSettings.firstStopLap) {
                    RaceSettings.secondStopLap = (byte) (RaceSettings.firstStopLap + 1);
                    return;
                }
                return;
            case 99:
                RaceSettings.firstStopLap = (byte) this.menuValues[this.selectedIndex];
                if (RaceSettings.pitStops == 2 && RaceSettings.firstStopLap == RaceSettings.secondStopLap) {
                    RaceSettings.secondStopLap = (byte) (RaceSettings.firstStopLap + 1);
                    return;
                }
                return;
            case 100:
                RaceSettings.firstStopOption = this.menuValues[this.selectedIndex] == 0;
                break;
            case 101:
                RaceSettings.secondStopLap = (byte) this.menuValues[this.selectedIndex];
                break;
            case 102:
                RaceSettings.secondStopOption = this.menuValues[this.selectedIndex] == 0;
                break;
            case 106:
                musicOn = this.menuValues[this.selectedIndex] == 0;
                music.enabled = musicOn;
                break;
            case 107:
                vibrateOn = this.menuValues[this.selectedIndex] == 0;
                break;
            case 108:
                // Key 108 picks a race-length preset and mirrors its pit plan into rows 1, 2 and 4
                // (stop count and both stop laps); practice ignores it. Value 2, for example,
                // gives 8 laps with stops at laps 3 and 7.
                if (gameMode == 0) {
                    return;
                }
                switch (this.menuValues[this.selectedIndex]) {
                    case 0:
                        RaceSettings.lapCount = 4;
                        RaceSettings.pitStops = 1;
                        RaceSettings.firstStopLap = 3;
                        RaceSettings.firstStopOption = true;
                        break;
                    case 1:
                        RaceSettings.lapCount = 6;
                        RaceSettings.pitStops = 1;
                        RaceSettings.firstStopLap = 4;
                        RaceSettings.firstStopOption = true;
                        break;
                    case 2:
                        RaceSettings.lapCount = 8;
                        RaceSettings.pitStops = 2;
                        RaceSettings.firstStopLap = 3;
                        RaceSettings.secondStopLap = 7;
                        RaceSettings.firstStopOption = true;
                        RaceSettings.secondStopOption = true;
                        break;
                }
                this.menuValues[1] = RaceSettings.pitStops;
                this.menuValues[2] = RaceSettings.firstStopLap;
                this.menuValues[4] = RaceSettings.secondStopLap;
                break;
            case 116:
                setState(0);
                raceHalted = false;
                return;
            case 120:
                RaceSettings.autoGears = this.menuValues[this.selectedIndex] == 0;
                return;
            default:
                return;
        }
    }

    /**
     * Handles state 2. It moves the selection with up and down, wrapping around the list, then
     * acts on menuMode. While a name is being edited, only the code-6 and code-1 keys end editing
     * and move; the '8' and '2' keys then do not move the selection.
     */
    private void updateMenu() {
        // Down is the code-6 or '8' key, and up below is the code-1 or '2' key.
        if ((keyPressedBits & 2176) != 0) {
            if (nameEditing && (keyPressedBits & 2048) != 0) {
                playerName = this.nameEditor.text;
                nameEditing = false;
                this.leftSoftText = texts[113];
                this.rightSoftText = "";
            }
            if ((nameEditing && (keyPressedBits & 2048) != 0) || !nameEditing) {
                if (this.selectedIndex < this.menuKeys.length - 1) {
                    this.selectedIndex++;
                } else {
                    this.selectedIndex = 0;
                }
                // On page 61 the last (2 - pitStops) * 2 rows are hidden. With 6 rows and one
                // stop, rows 4 and 5 are skipped, so moving down from row 3 wraps to 0.
                if (menuMode == 2 && this.menuPages[this.pageIndex] == 61 && this.selectedIndex >= this.menuKeys.length - ((2 - RaceSettings.pitStops) * 2)) {
                    this.selectedIndex = 0;
                }
            }
        }
        if ((keyPressedBits & 1026) != 0) {
            if (nameEditing && (keyPressedBits & 1024) != 0) {
                playerName = this.nameEditor.text;
                nameEditing = false;
                this.leftSoftText = texts[113];
                this.rightSoftText = "";
            }
            if ((nameEditing && (keyPressedBits & 1024) != 0) || !nameEditing) {
                if (this.selectedIndex > 0) {
                    this.selectedIndex--;
                } else {
                    this.selectedIndex = this.menuKeys.length - 1;
                }
                // Moving up from row 0 wraps to the last row. If that row is hidden, the cursor
                // goes to the last visible row instead: row 3 in the example above.
                if (menuMode == 2 && this.menuPages[this.pageIndex] == 61 && RaceSettings.pitStops == 0 && this.selectedIndex > this.menuKeys.length - ((2 - RaceSettings.pitStops) * 2)) {
                    this.selectedIndex = (this.menuKeys.length - ((2 - RaceSettings.pitStops) * 2)) - 1;
                }
                if (menuMode == 2 && this.menuPages[this.pageIndex] == 61 && RaceSettings.pitStops == 1 && this.selectedIndex > this.menuKeys.length - ((2 - RaceSettings.pitStops) * 2)) {
                    this.selectedIndex = (this.menuKeys.length - ((2 - RaceSettings.pitStops) * 2)) - 1;
                }
            }
        }
        switch (menuMode) {
            case 0:
                // Main menu: the code-20, '5' or code-22 key opens the item under the cursor.
                // menuSaved keeps its row for the next return here, and each item handled here
                // restarts the menu music.
                if ((keyPressedBits & 524304) == 0 && (keyPressedBits & 32768) == 0) {
                    return;
                }
                this.menuSaved = this.selectedIndex;
                switch (TrackConfig.MAIN_MENU[this.selectedIndex]) {
                    // Item 1 starts a race on a random track with 4 laps, one stop at lap 3 and
                    // opponents, going straight to race loading.
                    case 1:
                        gameMode = 1;
                        RaceSettings.lapCount = 4;
                        RaceSettings.pitStops = 1;
                        RaceSettings.firstStopLap = 3;
                        RaceSettings.opponents = true;
                        gameState = 4;
                        loadStep = 0;
                        cupRace = false;
                        currentLevel = ResourceLib.random(TrackConfig.TRACK_NAMES.length);
                        music.stop();
                        music.play(0);
                        break;
                    case 2:
                        gameMode = 2;
                        this.menuPages = TrackConfig.RACE_PAGES;
                        setState(1);
                        music.stop();
                        music.play(0);
                        break;
                    case 3:
                        // Item 3 continues a cup in progress from lastLevel through the cup menu,
                        // or starts a new one on the track-select screen when lastLevel is -1.
                        currentLevel = lastLevel;
                        if (currentLevel == -1) {
                            currentLevel = 0;
                        }
                        gameMode = 3;
                        this.menuPages = TrackConfig.CUP_PAGES;
                        System.out.println(new StringBuffer().append("LAST TRACK : ").append(lastLevel).toString());
                        if (lastLevel >= 0) {
                            setState(9);
                        } else {
                            setState(1);
                        }
                        music.stop();
                        music.play(0);
                        break;
                    case 4:
                        gameMode = 0;
                        this.menuPages = TrackConfig.PRACTICE_PAGES;
                        race.practiceMode = true;
                        setState(1);
                        music.stop();
                        music.play(0);
                        break;
                    case 5:
                        setState(3);
                        music.stop();
                        music.play(0);
                        break;
                    case 6:
                        setState(4);
                        music.stop();
                        music.play(0);
                        break;
                    case 7:
                        setState(5);
                        this.aboutText = "";
                        // The about text is texts 126 to 130 joined by '|', the separator
                        // character paintMenu passes to drawWrapped for that page.
                        for (int i = 0; i < 5; i++) {
                            this.aboutText = new StringBuffer().append(this.aboutText).append(texts[126 + i]).append("|").toString();
                        }
                        music.stop();
                        music.play(0);
                        break;
                    case 8:
                        setState(6);
                        this.menuKeys = TrackConfig.EXIT_MENU;
                        music.stop();
                        music.play(0);
                        break;
                }
                return;
            case 1:
                // Track select. The code-22 key moves to the setup pages at page 1, because page 0
                // is the list shown on this screen; code 21 goes back. In a cup the track is
                // fixed; otherwise left and right change currentLevel within the track list and
                // refresh the statistics shown.
                arrowTicks++;
                if ((keyPressedBits & 32768) != 0) {
                    setState(2);
                    selectMenu(1);
                }
                if ((keyPressedBits & 16384) != 0) {
                    setState(0);
                }
                if (gameMode == 3) {
                    return;
                }
                if ((keyPressedBits & 4104) != 0 && currentLevel > 0) {
                    currentLevel--;
                    refreshValues();
                }
                if ((keyPressedBits & 8224) != 0 && currentLevel < TrackConfig.TRACK_NAMES.length - 1) {
                    currentLevel++;
                    refreshValues();
                    return;
                }
                return;
            case 2:
                // Setup pages: the code-22 key moves to the next page. On the last page it copies
                // that page's values into RaceSettings and starts race loading (state 4, loadStep
                // 0).
                if ((keyPressedBits & 32768) != 0) {
                    if (this.pageIndex < this.menuPages.length - 1) {
                        selectMenu(this.pageIndex + 1);
                    } else {
                        for (int i = 0; i < this.menuValues.length; i++) {
                            switch (this.menuKeys[i]) {
                                case 34:
                                    RaceSettings.opponents = this.menuValues[i] == 0;
                                    break;
                                case 98:
                                    RaceSettings.pitStops = this.menuValues[i];
                                    break;
                                case 99:
                                    RaceSettings.firstStopLap = this.menuValues[i];
                                    break;
                                case 100:
                                    RaceSettings.firstStopOption = this.menuValues[i] == 0;
                                    break;
                                case 101:
                                    RaceSettings.secondStopLap = this.menuValues[i];
                                    break;
                                case 102:
                                    RaceSettings.secondStopOption = this.menuValues[i] == 0;
                                    break;
                                case 108:
                                    // Lap-count choices 0, 1 and 2 become 4, 6 and 8 laps.
                                    switch (this.menuValues[i]) {
                                        case 0:
                                            RaceSettings.lapCount = 4;
                                            break;
                                        case 1:
                                            RaceSettings.lapCount = 6;
                                            break;
                                        case 2:
                                            RaceSettings.lapCount = 8;
                                            break;
                                    }
                            }
                        }
                        if (gameMode == 3) {
                            // Cup progress is saved before the race loads.
                            syncRecordStore(true);
                            gameState = 4;
                            loadStep = 0;
                            // savedLapCount keeps the lap count chosen in the menus while lapCount
                            // is forced to 2 for this race. syncRecordStore writes savedLapCount
                            // whenever lapCount is under 4.
                            savedLapCount = RaceSettings.lapCount;
                            RaceSettings.lapCount = 2;
                            RaceSettings.opponents = false;
                            cupRace = true;
                            music.stop();
                            music.play(0);
                        } else {
                            gameState = 4;
                            loadStep = 0;
                            cupRace = false;
                            music.stop();
                            music.play(0);
                        }
                    }
                }
                // The code-21 key goes back a page, or from page 1 back to track select.
                if ((keyPressedBits & 16384) != 0) {
                    if (this.pageIndex > 1) {
                        selectMenu(this.pageIndex - 1);
                    } else {
                        setState(1);
                    }
                }
                handleMenuKeys();
                return;
            case 3:
            case 9:
                // While editing the name, keys go to the editor; the code-21 key ends editing and
                // keeps the text.
                if (nameEditing) {
                    if ((keyPressedBits & 16384) != 0) {
                        playerName = this.nameEditor.text;
                        nameEditing = false;
                        this.leftSoftText = texts[113];
                        this.rightSoftText = "";
                    }
                    this.nameEditor.update(keyPressedBits, nowMillis);
                    return;
                }
                if ((keyPressedBits & 16384) != 0) {
                    setState(0);
                }
                handleMenuKeys();
                return;
            case 4:
                // Help has two pages. The code-22 key pages forward and leaves from page 2; the
                // code-21 key pages back and leaves from page 1. helpPage is still stepped after
                // leaving, and setState(4) resets it to 1.
                if ((keyPressedBits & 32768) != 0) {
                    if (this.helpPage == 1) {
                        this.rightSoftText = texts[116];
                    } else if (this.helpPage == 2) {
                        setState(0);
                    }
                    this.helpPage++;
                }
                if ((keyPressedBits & 16384) != 0) {
                    if (this.helpPage == 1) {
                        setState(0);
                    } else if (this.helpPage == 2) {
                        this.rightSoftText = texts[112];
                    }
                    this.helpPage--;
                    return;
                }
                return;
            case 5:
                // The about screen pages the same way as help, using aboutPage.
                if ((keyPressedBits & 32768) != 0) {
                    if (this.aboutPage == 1) {
                        this.rightSoftText = texts[116];
                    } else if (this.aboutPage == 2) {
                        setState(0);
                    }
                    this.aboutPage++;
                }
                if ((keyPressedBits & 16384) != 0) {
                    if (this.aboutPage == 1) {
                        setState(0);
                    } else if (this.aboutPage == 2) {
                        this.rightSoftText = texts[112];
                    }
                    this.aboutPage--;
                    return;
                }
                return;
            case 6:
                // In the exit prompt, row 104 sets gameState 0, which ends run() after it saves
                // and destroys the MIDlet. Row 105 returns to the main menu.
                if ((keyPressedBits & 16384) != 0) {
                    setState(0);
                }
                if ((keyPressedBits & 524304) != 0 || (keyPressedBits & 32768) != 0) {
                    switch (TrackConfig.EXIT_MENU[this.selectedIndex]) {
                        case 104:
                            gameState = 0;
                            return;
                        case 105:
                            setState(0);
                            break;
                    }
                    return;
                }
                return;
            case 7:
                handleMenuKeys();
                return;
            case 8:
                // Select leaves the car page; it does not also step the selected row.
                if ((keyPressedBits & 524304) != 0) {
                    // race.resume() and a fresh lastRaceTick restart the race, so the time spent
                    // on this page does not go into raceElapsed.
                    race.resume();
                    gameState = 3;
                    lastRaceTick = nowMillis;
                    return;
                }
                handleMenuKeys();
                return;
            case 10:
                // Cup restart prompt: the code-21 bit returns to the cup menu. The code-20,
                // code-22 or '5' key confirms: row 104 clears all points and restarts the cup from
                // track 0 on the track-select screen, and row 105 returns to the cup menu.
                if ((keyPressedBits & 2113536) != 0) {
                    setState(9);
                    return;
                }
                if ((keyPressedBits & 557072) != 0) {
                    switch (this.menuKeys[this.selectedIndex]) {
                        case 104:
                            setState(1);
                            currentLevel = 0;
                            lastLevel = 0;
                            for (int i = 0; i < 15; i++) {
                                this.driverPoints[i] = 0;
                            }
                            score = 0;
                            break;
                        case 105:
                            setState(9);
                            break;
                    }
                    return;
                }
                return;
            case 11:
                // End of cup: the confirm keys clear cup progress, save it and return to the main
                // menu, whose soft-key labels are then replaced.
                if ((keyPressedBits & 557072) != 0) {
                    setState(0);
                    lastLevel = -1;
                    for (int i = 0; i < 15; i++) {
                        this.driverPoints[i] = 0;
                    }
                    score = 0;
                    syncRecordStore(true);
                    this.rightSoftText = texts[123];
                    this.leftSoftText = "";
                    race.end();
                    return;
                }
                return;
        }
    }

    /**
     * Switches the menu screen. It resets the selection (the main menu restores menuSaved), points
     * the list tables at the screen's own tables, sets the soft-key labels, and reloads shown
     * values with refreshValues. Where a mode sets none of the tables, or only menuKeys, the
     * others keep their previous contents.
     */
    public final void setState(int mode) {
        this.selectedIndex = 0;
        menuMode = mode;
        switch (menuMode) {
            case 0:
                this.leftSoftText = "";
                this.rightSoftText = texts[114];
                this.selectedIndex = this.menuSaved;
                break;
            case 1:
                this.leftSoftText = texts[113];
                this.rightSoftText = texts[123];
                // Entering track select resets the race to 4 laps with one stop at lap 3 and
                // clears the RaceSettings marker fields. It then opens page 0 of menuPages, which
                // must already be set.
                RaceSettings.lapCount = 4;
                RaceSettings.pitStops = 1;
                RaceSettings.firstStopLap = 3;
                RaceSettings.prevMarker = -1;
                RaceSettings.curMarker = -1;
                RaceSettings.markerCount = 0;
                RaceSettings.markerTime = -1L;
                selectMenu(0);
                break;
            case 2:
                this.leftSoftText = texts[113];
                this.rightSoftText = texts[123];
                break;
            case 3:
                this.menuKeys = TrackConfig.SETTINGS_KEYS;
                this.menuOptions = TrackConfig.SETTINGS_OPTIONS;
                this.menuValues = this.settingsValues;
                this.leftSoftText = texts[113];
                this.rightSoftText = "";
                break;
            case 4:
                this.leftSoftText = texts[113];
                this.rightSoftText = texts[112];
                this.helpPage = 1;
                break;
            case 5:
                this.leftSoftText = texts[113];
                this.rightSoftText = texts[112];
                this.aboutPage = 1;
                break;
            case 6:
                this.leftSoftText = texts[113];
                this.rightSoftText = texts[114];
                break;
            case 7:
                this.menuKeys = TrackConfig.PAUSE_KEYS;
                this.menuOptions = TrackConfig.PAUSE_OPTIONS;
                this.menuValues = this.pauseValues;
                this.leftSoftText = "";
                this.rightSoftText = texts[114];
                break;
            case 8:
                this.menuKeys = TrackConfig.CAR_KEYS;
                this.menuOptions = TrackConfig.CAR_OPTIONS;
                this.menuValues = this.carValues;
                break;
            case 9:
                this.menuKeys = TrackConfig.CUP_MENU_KEYS;
                this.leftSoftText = texts[113];
                this.rightSoftText = texts[114];
                break;
            case 10:
                this.menuKeys = TrackConfig.CUP_RESTART_KEYS;
                this.leftSoftText = texts[113];
                this.rightSoftText = texts[114];
                break;
            case 11:
                // The cup end screen loads its images from the levels library. A place image is
                // loaded only for bestPosition 1 or 2, the cases paintMenu draws with it. Load
                // errors are ignored.
                try {
                    ResourceLib.open("/levels.lib", false);
                    this.podiumImage = Image.createImage(ResourceLib.getBytes(25), 0, ResourceLib.getBytes(25).length);
                    ResourceLib.release(25);
                    if (this.bestPosition < 3) {
                        switch (this.bestPosition) {
                            case 1:
                                this.placeImage = Image.createImage(ResourceLib.getBytes(26), 0, ResourceLib.getBytes(26).length);
                                ResourceLib.release(26);
                                break;
                            case 2:
                                this.placeImage = Image.createImage(ResourceLib.getBytes(27), 0, ResourceLib.getBytes(27).length);
                                ResourceLib.release(27);
                                break;
                        }
                    }
                    break;
                } catch (Exception e) {
                    break;
                }
        }
        refreshValues();
    }

    /**
     * Copies the current settings and the selected track's statistics into menuValues by each
     * row's key code, so a page shows live values. It does nothing if either table is unset.
     * menuValues must not be longer than menuKeys. A record of -1 (none yet) shows as 0.
     */
    private void refreshValues() {
        if (this.menuValues == null || this.menuKeys == null) {
            return;
        }
        for (int i = 0; i < this.menuValues.length; i++) {
            switch (this.menuKeys[i]) {
                case 14:
                    this.menuValues[i] = levelBest[currentLevel];
                    break;
                case 15:
                    this.menuValues[i] = levelWins[currentLevel];
                    break;
                case 16:
                    this.menuValues[i] = levelPoints[currentLevel];
                    break;
                case 17:
                    this.menuValues[i] = levelAttempts[currentLevel];
                    break;
                case 35:
                    this.menuValues[i] = SaveSettings.gearRatio & 255;
                    break;
                case 36:
                    this.menuValues[i] = SaveSettings.steering & 255;
                    break;
                case 34:
                    this.menuValues[i] = RaceSettings.opponents ? 0 : 1;
                    break;
                case 37:
                    this.menuValues[i] = RaceSettings.damage ? 0 : 1;
                    break;
                case 38:
                    this.menuValues[i] = RaceSettings.fuelUse ? 0 : 1;
                    break;
                case 98:
                    this.menuValues[i] = RaceSettings.pitStops;
                    break;
                case 99:
                    this.menuValues[i] = RaceSettings.firstStopLap;
                    break;
                case 100:
                    this.menuValues[i] = RaceSettings.firstStopOption ? 0 : 1;
                    break;
                case 101:
                    this.menuValues[i] = RaceSettings.secondStopLap;
                    break;
                case 102:
                    this.menuValues[i] = RaceSettings.secondStopOption ? 0 : 1;
                    break;
                case 106:
                    this.menuValues[i] = musicOn ? 0 : 1;
                    break;
                case 107:
                    this.menuValues[i] = vibrateOn ? 0 : 1;
                    break;
                case 120:
                    this.menuValues[i] = RaceSettings.autoGears ? 0 : 1;
                    break;
                case 189:
                    this.menuValues[i] = levelRecords[currentLevel];
                    if (this.menuValues[i] == -1) {
                        this.menuValues[i] = 0;
                    }
                    break;
            }
        }
    }

    /**
     * Handles state 3. The code-22 key toggles a halt; ending it adds the halt length to the timer
     * bases, so paused time is not counted. The code-21 key halts and opens the pause menu, first
     * adding the running segment to totalTime while raceState is 1.
     */
    private void updateRacing() {
        if ((keyPressedBits & 32768) != 0) {
            raceHalted = !raceHalted;
            if (raceHalted) {
                haltStart = nowMillis;
            } else {
                haltEnd = nowMillis;
                RaceSettings.timerBase += haltEnd - haltStart;
                race.lapStartTime += haltEnd - haltStart;
                race.raceStartTime += haltEnd - haltStart;
            }
        }
        if ((keyPressedBits & 16384) != 0) {
            raceHalted = true;
            haltStart = nowMillis;
            if (RaceSettings.raceState == 1) {
                race.totalTime += nowMillis - race.raceStartTime;
            }
            gameState = 2;
            setState(7);
        }
        if (!raceHalted) {
            // fixed 40 ms simulation steps
            raceElapsed += nowMillis - lastRaceTick;
            lastRaceTick = nowMillis;
            // After a stall of over a second, only one 40 ms step runs instead of catching up.
            // Otherwise each whole 40 ms is simulated and the rest carried over: 95 ms gives two
            // ticks and keeps 15.
            if (raceElapsed > 1000) {
                raceElapsed = 40L;
            }
            while (raceElapsed >= 40) {
                race.tick();
                raceElapsed -= 40L;
            }
        }
    }

    /**
     * The race view is drawn on each paint, but the HUD only when frameTicks is even. The clip is
     * set to the full 176×204 screen before the HUD is drawn.
     */
    private void paintRace() {
        race.paint(graphics);
        if (frameTicks % 2 == 0) {
            graphics.setClip(0, 0, 176, 204);
            drawHud();
        }
    }

    /**
     * Draws value right-aligned, with its last digit at x. Each digit goes into a 6×8 cell cleared
     * to black, moving 6 pixels left per digit; width pads with blank cells so a shorter number
     * erases a longer one. Value 42 with width 5 at x 100 puts '2' at 100, '4' at 94 and blanks at
     * 88, 82 and 76. Zero still draws a '0'; color 0 picks fontDigits, other values fontDigitsAlt.
     */
    private static void drawNumber(int x, int y, int value, int color, int width) {
        int i = 0;
        do {
            int digit = value % 10;
            value /= 10;
            graphics.setColor(0);
            graphics.fillRect(x - i * 6, y, 6, 8);
            if (color == 0) {
                fontDigits.drawDigit(graphics, digit, x - i * 6, y);
            } else {
                fontDigitsAlt.drawDigit(graphics, digit, x - i * 6, y);
            }
            i++;
        } while (value != 0);
        while (i < width) {
            graphics.setColor(0);
            graphics.fillRect(x - i * 6, y, 6, 8);
            i++;
        }
    }

    /**
     * Formats milliseconds as minutes:seconds:hundredths, padding the last two fields to two
     * digits: 83456 ms gives 1:23:45, and 5070 ms gives 0:05:07.
     */
    public static String formatTime(long timeMillis) {
        int seconds = (int) timeMillis / 1000;
        int millis = ((int) timeMillis) % 1000;
        int min = seconds / 60;
        int sec = seconds % 60;
        int cs = millis / 10;
        String text = new StringBuffer().append("").append(min).append(":").toString();
        if (sec < 10) {
            text = new StringBuffer().append(text).append("0").append(sec).append(":").toString();
        } else {
            text = new StringBuffer().append(text).append(sec).append(":").toString();
        }
        if (cs < 10) {
            text = new StringBuffer().append(text).append("0").append(cs).toString();
        } else {
            text = new StringBuffer().append(text).append(cs).toString();
        }
        return text;
    }

    /**
     * Draws the HUD over the race view, redrawing parts only when their value changed or
     * fullRedraw is set. fullRedraw is set by startRace and by the pause menu's resume row, and is
     * cleared here after the bottom image is drawn.
     */
    private void drawHud() {
        // The temperature box is redrawn when temperature changes or fuel falls below 5120 or
        // 12800.
        if (fullRedraw || this.lastTemperature != race.temperature || (race.fuel < 5120 && this.lastFuel > 5120) || (race.fuel < 12800 && this.lastFuel > 12800)) {
            // Temperature and fuel colour areas behind the top image. The box turns green above
            // 100 and red above 200; four small rectangles turn green below 12800 fuel and red
            // below 5120. The top image is then redrawn over that region.
            if (race.temperature > 200) {
                graphics.setColor(16711680);
            } else if (race.temperature > 100) {
                graphics.setColor(65280);
            } else {
                graphics.setColor(16777215);
            }
            graphics.fillRect(118, 3, 44, 16);
            if (race.fuel < 5120) {
                graphics.setColor(16711680);
            } else if (race.fuel < 12800) {
                graphics.setColor(65280);
            } else {
                graphics.setColor(16777215);
            }
            graphics.fillRect(121, 0, 8, 5);
            graphics.fillRect(121, 16, 8, 5);
            graphics.fillRect(152, 1, 6, 4);
            graphics.fillRect(152, 16, 6, 4);
            this.lastFuel = race.fuel;
            this.lastTemperature = race.temperature;
            graphics.drawRegion(this.hudTop, 116, 1, 49, 22, 0, 116, 1, 0);
        }
        if (fullRedraw) {
            graphics.drawImage(this.hudTop, 0, 0, 0);
        }
        graphics.setColor(16777215);
        // Lap and position digits are skipped in practice. The lap shown is capped at lapCount, so
        // after the last lap 4/4 stays instead of 5/4; position and car count appear only with
        // opponents outside a cup race.
        if (gameMode != 0) {
            if (race.lap + 1 <= RaceSettings.lapCount) {
                drawNumber(23, 13, race.lap + 1, 0, 1);
            } else {
                drawNumber(23, 13, RaceSettings.lapCount, 0, 1);
            }
            drawNumber(39, 13, RaceSettings.lapCount, 0, 1);
            if (RaceSettings.opponents && !cupRace) {
                drawNumber(79, 13, race.position, 0, 2);
                drawNumber(95, 13, race.lastCarIndex + 1, 0, 2);
            }
        }
        // condition >> 8 is shown as a number, and the part missing from 100 is scaled to 0..43
        // pixels. At 75 << 8, bar is 25 * 43 / 100 = 10: the stripes at x 54..98 are drawn, then x
        // 89..98 is blacked out. At 100 the bar stays full.
        int bar = ((100 - (RaceSettings.condition >> 8)) * 43) / 100;
        if (fullRedraw || this.lastConditionBar != bar) {
            for (int i = 0; i < this.conditionColors.length; i++) {
                graphics.setColor(this.conditionColors[i]);
                graphics.fillRect(54 + (i * 2), 2, 1, 7);
            }
            this.lastConditionBar = bar;
            graphics.setColor(0);
            graphics.fillRect(99 - bar, 2, bar, 7);
        }
        drawNumber(40, 1, RaceSettings.condition >> 8, 0, 2);
        // Rpm 0..255 maps to up to 47 pixels. Only stripes between the last and new filled length
        // are added, since earlier ones stay on screen; the black block from 50 - unfilled covers
        // the rest. At rpm 128 from rest, stripes 0..11 (x 1..23) are drawn and x 27..49 is
        // blacked out.
        int unfilled = ((255 - race.rpm) * 48) >> 8;
        int filled = (race.rpm * 48) >> 8;
        if (fullRedraw || this.lastRpmBar != filled) {
            for (int i = this.lastRpmBar / 2; i < filled / 2; i++) {
                graphics.setColor(this.rpmColors[i]);
                graphics.fillRect(1 + (i * 2), 22, 1, 9);
            }
            this.lastRpmBar = filled;
            graphics.setColor(0);
            graphics.fillRect(50 - unfilled, 22, unfilled, 9);
        }
        // The rpm number scales 0..255 to 0..17929, so rpm 128 shows 9000.
        drawNumber(76, 23, (race.rpm * 18000) >> 8, 0, 5);
        int cs = 0;
        int min = 0;
        int sec = 0;
        // Before the start (raceState 0) the clock shows zeros. While halted it shows the time at
        // the halt start. For raceState 2 to 5, or outside state 3, it is frozen at raceEndTime
        // and RaceSettings.timerRunning is cleared; otherwise it runs live. Each digit is drawn at
        // a fixed x, so 83456 ms shows as 01:23:45.
        if (RaceSettings.raceState != 0) {
            long elapsed = 0;
            if (raceHalted) {
                elapsed = haltStart - race.raceStartTime;
            } else if (RaceSettings.raceState == 3 || RaceSettings.raceState == 2 || RaceSettings.raceState == 4 || RaceSettings.raceState == 5 || gameState != 3) {
                elapsed = race.raceEndTime - race.raceStartTime;
                RaceSettings.timerRunning = false;
            } else {
                elapsed = nowMillis - race.raceStartTime;
            }
            int seconds = (int) elapsed / 1000;
            int millis = ((int) elapsed) % 1000;
            min = seconds / 60;
            sec = seconds % 60;
            cs = millis / 10;
        }
        drawNumber(157, 23, cs % 10, 0, 1);
        drawNumber(151, 23, cs / 10, 0, 1);
        drawNumber(141, 23, sec % 10, 0, 1);
        drawNumber(135, 23, sec / 10, 0, 1);
        drawNumber(125, 23, min % 10, 0, 1);
        drawNumber(119, 23, min / 10, 0, 1);
        graphics.setColor(16777215);
        graphics.fillRect(0, 32, 176, 2);
        graphics.setColor(65280);
        // opponents on the progress strip, the player is the red mark in the middle
        for (int i = 0; i < race.cars.length; i++) {
            if (!race.cars[i].out) {
                // A mark's x is 88 plus (distance >> 8) * 88 / trackLength, so distance >> 8 equal
                // to half of trackLength puts it at x 132.
                graphics.fillRect(88 + ((((race.cars[i].distance >> 8) * 176) / 2) / race.trackLength), 32, 2, 2);
            }
        }
        graphics.setColor(16711680);
        graphics.fillRect(88, 32, 2, 2);
        if (fullRedraw) {
            graphics.drawImage(this.hudBottom, 0, this.hudY, 0);
            fullRedraw = false;
        }
        // Gear is shown from 1 in the other digit font; speed is scaled by 334/256, so 256 shows
        // 334.
        drawNumber(77, this.hudY + 10, race.gear + 1, 1, 1);
        drawNumber(97, this.hudY + 10, (race.speed * 334) >> 8, 0, 3);
    }

    /**
     * Draws the splash image and, once loading is done, blinks text 154, toggling it after more
     * than 500 ms since the last toggle.
     */
    private void paintSplash() {
        if (splashImage != null) {
            graphics.drawImage(splashImage, 0, 0, 0);
        }
        if (this.loadDone) {
            if (nowMillis - this.blinkTime > 500) {
                this.blinkOn = !this.blinkOn;
                this.blinkTime = nowMillis;
            }
            if (this.blinkOn) {
                fontSmall.drawString(graphics, texts[154], 88, 57, 1);
            }
        }
    }

    /**
     * State 9: text 133 centred on a white screen, with text 105 on the left and text 104 on the
     * right of the soft-key strip, since footer takes the right-hand label first.
     */
    private void paintFinished() {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 176, 192);
        fontLarge.drawString(graphics, texts[133], 88, 102, 1);
        graphics.setColor(15214);
        graphics.fillRect(0, 187, 176, 17);
        footer(texts[104], texts[105]);
    }

    /**
     * Paints the screen for menuMode only while needRepaint is set, then clears it, so an
     * unchanged menu is not redrawn each frame. Each screen starts with the soft-key strip and the
     * title image. Modes 0 and 6 also set menuKeys here, and updateMenu moves through the lists
     * that this paint installs.
     */
    private void paintMenu() {
        if (!needRepaint) {
            return;
        }
        needRepaint = false;
        graphics.setColor(15214);
        graphics.fillRect(0, 187, 176, 17);
        fontSmall.drawString(graphics, this.leftSoftText, 2, 202, 4);
        fontSmall.drawString(graphics, this.rightSoftText, 174, 202, 6);
        graphics.fillRect(0, 0, 176, this.panelTop);
        graphics.drawImage(titleImage, 0, 0, 0);
        switch (menuMode) {
            case 0:
                this.menuKeys = TrackConfig.MAIN_MENU;
                this.menuOptions = null;
                this.menuValues = null;
                GlyphFont.outlined = false;
                GlyphFont.shadowed = false;
                graphics.setColor(16777215);
                graphics.fillRect(0, this.panelTop, this.panelX, 187 - this.panelTop);
                fontLarge.drawString(graphics, texts[116], this.panelX, this.panelTop + 3, 2);
                // Main menu items are drawn 11 pixels apart from panelTop + 20, with the cursor
                // image just left of the selected one.
                int y = this.panelTop + 20;
                for (int i = 0; i < TrackConfig.MAIN_MENU.length; i++) {
                    fontMenu.drawString(graphics, texts[TrackConfig.MAIN_MENU[i]], this.panelX - 2, y + (i * 11), 2);
                }
                graphics.drawImage(cursorImage, (this.panelX - 1) - this.cursorWidth, y + (this.selectedIndex * 11) - 2, 0);
                graphics.setColor(47584);
                graphics.fillRect(this.panelX, this.panelTop, 176 - this.panelX, 187 - this.panelTop);
                graphics.drawImage(carImage, this.panelX, 187 - this.carHeight, 0);
                graphics.setColor(15214);
                graphics.drawLine(this.panelX, this.panelTop, this.panelX, 187);
                return;
            case 1:
                graphics.setColor(47584);
                // The panel height includes the tallest outline (maxTrackHeight), so the title, the
                // outline band and the name row keep the same place for every track.
                int height = 11 + maxTrackHeight + 1 + 10 + 2 + 10;
                graphics.fillRect(0, this.panelTop, 176, height);
                if (gameMode != 3) {
                    fontLarge.drawString(graphics, texts[9], 88, this.panelTop + 1, 1);
                } else {
                    fontLarge.drawString(graphics, texts[132], 88, this.panelTop + 1, 1);
                }
                graphics.setColor(15214);
                int titleY = this.panelTop + 10 + 1;
                graphics.drawLine(0, titleY, 176, titleY);
                graphics.setColor(16777215);
                // The outline is centred at x 88 and sits vertically in the middle of the
                // maxTrackHeight band.
                for (int i = 0; i < this.trackXs[currentLevel].length - 1; i++) {
                    graphics.drawLine(88 - (this.trackMaxX[currentLevel] >> 1) + this.trackXs[currentLevel][i], titleY + ((maxTrackHeight - this.trackMaxY[currentLevel]) / 2) + this.trackYs[currentLevel][i] + 5, 88 - (this.trackMaxX[currentLevel] >> 1) + this.trackXs[currentLevel][i + 1], titleY + ((maxTrackHeight - this.trackMaxY[currentLevel]) / 2) + this.trackYs[currentLevel][i + 1] + 5);
                }
                int outlineBottom = titleY + maxTrackHeight + 10;
                if (gameMode != 3) {
                    // animated arrows to switch tracks
                    int arrowY = outlineBottom - ((maxTrackHeight + 10) / 2);
                    graphics.setColor(15214);
                    // Every third update frame moves the arrows a pixel outward, and after 6
                    // offsets they start again. Each arrow is six vertical lines shrinking from 11
                    // pixels to 1, drawn only where currentLevel can move that way.
                    if (arrowTicks == 3) {
                        arrowTicks = 0;
                        arrowOffset++;
                    }
                    if (arrowOffset == 6) {
                        arrowOffset = 0;
                    }
                    for (int i = 0; i <= 5; i++) {
                        int half = 5 - i;
                        if (currentLevel > 0) {
                            graphics.drawLine(10 - i - arrowOffset + 7, arrowY - half, 10 - i - arrowOffset + 7, arrowY + half);
                        }
                        if (currentLevel < TrackConfig.TRACK_NAMES.length - 1) {
                            graphics.drawLine(166 + i + arrowOffset - 7, arrowY - half, 166 + i + arrowOffset - 7, arrowY + half);
                        }
                    }
                }
                int nameY = outlineBottom + 11;
                fontLarge.drawString(graphics, texts[TrackConfig.TRACK_NAMES[currentLevel]], 88, nameY - 1, 5);
                graphics.setColor(0);
                graphics.drawLine(0, nameY, 176, nameY);
                // Page 0's list goes under the name row, with at most 7 rows visible and no
                // cursor.
                drawMenuList(nameY, 7, false);
                return;
            case 2:
                graphics.setColor(16777215);
                graphics.fillRect(0, this.panelTop, 176, (204 - this.panelTop) - 17);
                graphics.setColor(47584);
                drawMenuList(drawTitleBar(this.menuPages[this.pageIndex]), 7, true);
                return;
            case 3:
                // Settings, pause, car, cup and restart screens show all their rows (-1) under a
                // title.
                drawMenuList(drawTitleBar(5), -1, true);
                return;
            case 4:
                // Help paragraphs wrap to 156 pixels from x 10, each starting 5 pixels below where
                // the previous one ended (lastY).
                int helpY = drawTitleBar(6);
                if (this.helpPage == 1) {
                    fontLarge.drawWrapped(graphics, texts[134], 10, helpY + 5, 156, 10, " .,;!?", '|', 0);
                    fontLarge.drawWrapped(graphics, texts[135], 10, fontLarge.lastY + 5, 156, 10, " .,;!?", '|', 0);
                    return;
                }
                fontLarge.drawWrapped(graphics, texts[136], 10, helpY + 5, 156, 10, " .,;!?", '|', 0);
                fontLarge.drawWrapped(graphics, texts[137], 10, fontLarge.lastY + 5, 156, 10, " .,;!?", '|', 0);
                fontLarge.drawWrapped(graphics, texts[138], 10, fontLarge.lastY + 5, 156, 10, " .,;!?", '|', 0);
                return;
            case 5:
                int aboutY = drawTitleBar(7);
                switch (this.aboutPage) {
                    case 1:
                        fontLarge.drawWrapped(graphics, this.aboutText, 88, aboutY + 30, 168, 10, " .!@", '|', 1);
                        return;
                    case 2:
                        fontLarge.drawWrapped(graphics, texts[131], 1760, aboutY + 10, 168, 10, " .!@", '|', 1);
                        fontLarge.drawWrapped(graphics, texts[131], 88, aboutY + 10, 168, 10, " .!@", '|', 1);
                        System.out.println("am facut desenarea !!!");
                        return;
                    default:
                        return;
                }
            case 6:
                // Exit prompt: texts[119] wraps in the left panel and the two rows follow 20
                // pixels below it.
                this.menuKeys = TrackConfig.EXIT_MENU;
                graphics.setColor(15214);
                graphics.fillRect(0, 0, 176, this.panelTop);
                graphics.drawImage(titleImage, 0, 0, 0);
                graphics.setColor(16777215);
                graphics.fillRect(0, this.panelTop, this.panelX, 187 - this.panelTop);
                fontLarge.drawWrapped(graphics, texts[119], this.panelX - 2, this.panelTop + 3, this.panelX - 7, fontLarge.lineHeight + 4, " ", '|', 2);
                int exitY = fontLarge.lastY + 20;
                for (int i = 0; i < TrackConfig.EXIT_MENU.length; i++) {
                    fontMenu.drawString(graphics, texts[TrackConfig.EXIT_MENU[i]], this.panelX - 2, exitY + (i * 11), 2);
                }
                graphics.drawImage(cursorImage, (this.panelX - 1) - this.cursorWidth, exitY + (this.selectedIndex * 11) - 2, 0);
                graphics.setColor(47584);
                graphics.fillRect(this.panelX, this.panelTop, 176 - this.panelX, 187 - this.panelTop);
                graphics.drawImage(carImage, this.panelX, 187 - this.carHeight, 0);
                graphics.setColor(15214);
                graphics.drawLine(this.panelX, this.panelTop, this.panelX, 187);
                return;
            case 7:
                drawMenuList(drawTitleBar(117), -1, true);
                return;
            case 8:
                drawMenuList(drawTitleBar(60), -1, true);
                return;
            case 9:
                drawMenuList(drawTitleBar(3), -1, true);
                return;
            case 10:
                drawMenuList(drawTitleBar(118), -1, true);
                return;
            case 11:
                // Cup end: the podium image centred on (88, 102). For bestPosition 0 it stays as
                // it is, with text 194. Otherwise a 32×53 block 24 pixels into the podium is
                // painted over. Places 1 and 2 draw the place image there with texts 191 and 192;
                // lower places show the place number followed by texts[193], for example 5 for
                // bestPosition 4.
                graphics.setColor(47584);
                graphics.fillRect(0, this.panelTop, 176, 187 - this.panelTop);
                graphics.drawImage(titleImage, 0, 0, 0);
                graphics.drawImage(this.podiumImage, 88 - (this.podiumImage.getWidth() / 2), 102 - (this.podiumImage.getHeight() / 2), 0);
                fontLarge.drawString(graphics, texts[190], 88, 152, 1);
                if (this.bestPosition != 0) {
                    graphics.setColor(47584);
                    graphics.fillRect((88 - (this.podiumImage.getWidth() / 2)) + 24, 102 - (this.podiumImage.getHeight() / 2), 32, 53);
                    switch (this.bestPosition) {
                        case 1:
                            graphics.drawImage(this.placeImage, (88 - (this.podiumImage.getWidth() / 2)) + 24, 102 - (this.podiumImage.getHeight() / 2), 0);
                            fontLarge.drawString(graphics, texts[191], 88, 162, 1);
                            return;
                        case 2:
                            graphics.drawImage(this.placeImage, (88 - (this.podiumImage.getWidth() / 2)) + 24, 102 - (this.podiumImage.getHeight() / 2), 0);
                            fontLarge.drawString(graphics, texts[192], 88, 162, 1);
                            return;
                        default:
                            fontLarge.drawString(graphics, new StringBuffer().append(this.bestPosition + 1).append(texts[193]).toString(), 88, 162, 1);
                            return;
                    }
                }
                fontLarge.drawString(graphics, texts[194], 88, 162, 1);
                return;
            default:
                return;
        }
    }

    /**
     * State 8: ten rows of the cup standings from rankScroll on, with the player's name for -1,
     * texts[164 + id] for drivers, and points right-aligned at x 174. Triangles of six shrinking
     * lines above and below show that more rows can be scrolled.
     */
    private void paintRanking() {
        graphics.setColor(15214);
        graphics.fillRect(0, 187, 176, 17);
        graphics.fillRect(0, 0, 176, this.panelTop);
        graphics.drawImage(titleImage, 0, 0, 0);
        graphics.drawImage(carImage, this.panelX, 187 - this.carHeight, 0);
        footer(texts[123], texts[116]);
        int y = drawTitleBar(121) + 15;
        for (int i = 0; i <= 5; i++) {
            if (rankScroll > 0) {
                graphics.drawLine(161 + i, (y - i) - 3, 171 - i, (y - i) - 3);
            }
            if (rankScroll + 10 < 16) {
                graphics.drawLine(161 + i, y + 110 + i + 2, 171 - i, y + 110 + i + 2);
            }
        }
        for (int i = 0; i < 10; i++) {
            int id = this.standings[i + rankScroll];
            String name = id == -1 ? playerName : texts[164 + id];
            String points = id == -1 ? new StringBuffer().append("").append(score).toString() : new StringBuffer().append("").append(this.driverPoints[id]).toString();
            fontSmall.drawString(graphics, new StringBuffer().append("").append(i + 1 + rankScroll).append(".").toString(), 3, y + (i * 11), 0);
            fontSmall.drawString(graphics, name, 21, y + (i * 11), 0);
            fontSmall.drawString(graphics, points, 174, y + (i * 11), 2);
        }
    }

    /**
     * Scrolls the standings, then leaves them. The code-21 bit goes to the main menu; the code-20,
     * code-22 or '5' key goes to track select for the next cup track, or to the cup end screen
     * (mode 11) after the last track.
     */
    private void updateRanking() {
        if ((keyPressedBits & 1026) != 0 && rankScroll > 0) {
            rankScroll--;
        }
        if ((keyPressedBits & 2176) != 0 && rankScroll + 10 < 16) {
            rankScroll++;
        }
        if ((keyPressedBits & 2113536) != 0) {
            setState(0);
            gameState = 2;
            this.selectedIndex = 0;
        } else if ((keyPressedBits & 557072) != 0) {
            if (currentLevel + 1 < TrackConfig.TRACK_NAMES.length) {
                gameState = 2;
                this.menuPages = TrackConfig.CUP_PAGES;
                currentLevel++;
                setState(1);
            } else {
                setState(11);
                gameState = 2;
            }
        }
    }

    /**
     * Draws menuKeys as a list under top, with labels right-aligned before panelX and values after
     * it. maxRows -1 shows every row; otherwise the window scrolls to keep the selection in view.
     * With 7 rows and row 9 selected, rows 3..9 show. Triangles mark rows hidden above or below,
     * and redraw decides whether the cursor is drawn.
     */
    private void drawMenuList(int top, int maxRows, boolean redraw) {
        int height = (204 - top) - 17;
        graphics.setColor(16777215);
        graphics.fillRect(0, top + 1, this.panelX - 1, height - 1);
        graphics.setColor(47584);
        graphics.fillRect(this.panelX - 1, top + 1, (176 - this.panelX) + 1, height - 1);
        graphics.setColor(15214);
        graphics.drawLine(this.panelX - 2, top, this.panelX - 2, top + height);
        if (menuMode == 2 || menuMode == 3 || menuMode == 7 || menuMode == 9 || menuMode == 10) {
            graphics.drawImage(carImage, this.panelX, 187 - this.carHeight, 0);
        }
        int y = top + 5;
        int listLength = this.menuKeys.length;
        int scrollOffset = 0;
        if (maxRows != -1 && this.selectedIndex >= maxRows) {
            scrollOffset = this.selectedIndex - maxRows + 1;
        }
        int scrollEnd = scrollOffset + maxRows;
        if (maxRows == -1 || scrollEnd > this.menuKeys.length) {
            scrollEnd = this.menuKeys.length;
        }
        // hide the rows of unused pit stops
        if (menuMode == 2 && this.menuPages[this.pageIndex] == 61 && RaceSettings.pitStops == 1) {
            scrollEnd = this.menuKeys.length - 2;
            listLength = this.menuKeys.length - 2;
        } else if (menuMode == 2 && this.menuPages[this.pageIndex] == 61 && RaceSettings.pitStops == 0) {
            scrollEnd = this.menuKeys.length - 4;
            listLength = this.menuKeys.length - 4;
        }
        graphics.setColor(15214);
        if (scrollOffset != 0) {
            graphics.fillTriangle(3, y, 0, y + 6, 6, y + 6);
        }
        if (scrollEnd != listLength) {
            graphics.fillTriangle(3, (y + (maxRows * 11)) - 5, 0, ((y + (maxRows * 11)) - 6) - 5, 6, ((y + (maxRows * 11)) - 6) - 5);
        }
        for (int row = scrollOffset; row < scrollEnd; row++) {
            fontMenu.drawString(graphics, texts[this.menuKeys[row]], this.panelX - 4, y, 2);
            if (this.menuOptions != null && this.menuValues != null) {
                // The first option decides how the value is shown. -2 is a bar up to carWidth - 4
                // pixels (value 128 with a 40-wide car gives 18); -1 is the raw number, or a time
                // for key 189. 47 shows the name on row 186, and 63 and 80 a text chosen by
                // currentLevel; anything else shows the option text at the value's index.
                switch (this.menuOptions[row][0]) {
                    case -2:
                        int barMax = this.carWidth - 4;
                        int barWidth = (this.menuValues[row] * barMax) >> 8;
                        graphics.setColor(15214);
                        graphics.fillRect(this.panelX, (y - 1) - 2, barWidth, 9);
                        graphics.setColor(16777215);
                        break;
                    case -1:
                        if (menuMode != 1 && this.selectedIndex == row) {
                            if (this.menuKeys[row] != 189) {
                                fontMenu.drawString(graphics, new StringBuffer().append("").append(this.menuValues[row]).append("").toString(), this.panelX + 2, y, 0);
                                break;
                            } else {
                                fontMenu.drawString(graphics, new StringBuffer().append("").append(formatTime(this.menuValues[row])).append("").toString(), this.panelX + 2, y, 0);
                                break;
                            }
                        } else if (this.menuKeys[row] != 189) {
                            fontMenu.drawString(graphics, new StringBuffer().append("").append(this.menuValues[row]).toString(), this.panelX + 2, y, 0);
                            break;
                        } else {
                            fontMenu.drawString(graphics, new StringBuffer().append("").append(formatTime(this.menuValues[row])).toString(), this.panelX + 2, y, 0);
                            break;
                        }
                    case 47:
                        if (this.menuKeys[row] == 186) {
                            if (nameEditing) {
                                // While editing, needRepaint is set again, so the menu keeps
                                // redrawing each frame until editing ends.
                                this.nameEditor.paint(graphics, this.panelX, y, fontMenu, 0);
                                needRepaint = true;
                                break;
                            } else {
                                fontMenu.drawString(graphics, playerName, this.panelX, y, 0);
                                break;
                            }
                        } else {
                            fontMenu.drawString(graphics, texts[this.menuOptions[row][this.menuValues[row]]], this.panelX, y, 0);
                            break;
                        }
                    case 63:
                        fontMenu.drawString(graphics, texts[63 + currentLevel], this.panelX, y, 0);
                        break;
                    case 80:
                        fontMenu.drawString(graphics, texts[80 + currentLevel], this.panelX, y, 0);
                        break;
                    default:
                        if (menuMode != 1 && this.selectedIndex == row) {
                            fontMenu.drawString(graphics, new StringBuffer().append("").append(texts[this.menuOptions[row][this.menuValues[row]]]).append("").toString(), this.panelX, y, 0);
                            break;
                        } else {
                            fontMenu.drawString(graphics, texts[this.menuOptions[row][this.menuValues[row]]], this.panelX, y, 0);
                            break;
                        }
                }
            }
            y += 11;
        }
        int cursorY = (top + 5) + ((this.selectedIndex - scrollOffset) * 11);
        if (redraw) {
            graphics.drawImage(cursorImage, (this.panelX - 1) - this.cursorWidth, cursorY - 2, 0);
        }
    }

    /**
     * Clears the area between the title image and the soft-key strip, then draws an 11-pixel band
     * with text id text centred. Returns the y of its lower line (panelTop + 11), which page
     * content uses as its top.
     */
    private int drawTitleBar(int text) {
        graphics.setColor(16777215);
        graphics.fillRect(0, this.panelTop, 176, (204 - this.panelTop) - 17);
        graphics.setColor(47584);
        graphics.fillRect(0, this.panelTop, 176, 11);
        fontLarge.drawString(graphics, texts[text], 88, this.panelTop + 1, 1);
        graphics.setColor(15214);
        int y = this.panelTop + 1 + 10;
        graphics.drawLine(0, y, 176, y);
        return y;
    }

    /**
     * Points the list tables at the page code menuPages[index]: 35 statistics (cup or track), 59
     * setup, 60 car, 61 race options (or practice options when gameMode is 0). The selection goes
     * to row 0 and values are refreshed; a code not listed leaves the tables null.
     */
    private void selectMenu(int index) {
        this.selectedIndex = 0;
        this.menuKeys = null;
        this.menuOptions = null;
        this.menuValues = null;
        switch (this.menuPages[index]) {
            case 35:
                if (gameMode == 3) {
                    this.menuKeys = TrackConfig.CUP_STATS_KEYS;
                    this.menuOptions = TrackConfig.CUP_STATS_OPTIONS;
                    this.menuValues = this.cupStatsValues;
                    break;
                } else {
                    this.menuKeys = TrackConfig.TRACK_STATS_KEYS;
                    this.menuOptions = TrackConfig.TRACK_STATS_OPTIONS;
                    this.menuValues = this.trackStatsValues;
                    break;
                }
            case 59:
                this.menuKeys = TrackConfig.SETUP_KEYS;
                this.menuOptions = TrackConfig.SETUP_OPTIONS;
                this.menuValues = this.setupValues;
                break;
            case 60:
                this.menuKeys = TrackConfig.CAR_KEYS;
                this.menuOptions = TrackConfig.CAR_OPTIONS;
                this.menuValues = this.carValues;
                break;
            case 61:
                if (gameMode != 0) {
                    this.menuKeys = TrackConfig.RACE_KEYS;
                    this.menuOptions = TrackConfig.RACE_OPTIONS;
                    this.menuValues = this.raceValues;
                    break;
                } else {
                    this.menuKeys = TrackConfig.PRACTICE_KEYS;
                    this.menuOptions = TrackConfig.PRACTICE_OPTIONS;
                    this.menuValues = this.practiceValues;
                    break;
                }
        }
        refreshValues();
        this.pageIndex = index;
    }

    /**
     * Race loading screen: the bar is loadStep * 132 / 5 pixels wide, so it grows with each
     * RaceSettings.load step and is full at step 5. The track name is shown and, for a cup race,
     * text 162.
     */
    private static void paintLoading() {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 176, 204);
        graphics.setColor(15214);
        graphics.fillRect(22, 153, (loadStep * 132) / 5, 5);
        graphics.setColor(0);
        graphics.drawRect(22, 153, 132, 5);
        fontLarge.drawString(graphics, new StringBuffer().append(texts[155]).append("...").toString(), 88, 163, 1);
        if (cupRace) {
            fontLarge.drawString(graphics, texts[162], 88, 123, 1);
        }
        fontLarge.drawString(graphics, texts[TrackConfig.TRACK_NAMES[currentLevel]], 88, 135, 1);
    }

    /**
     * Draws ten rows of the race result from rankScroll, 11 pixels apart from panelTop + 35:
     * place, driver or player name, and the time, or texts[160] where it is -1.
     */
    private void paintRankingRows() {
        for (int i = 0; i <= 5; i++) {
            if (rankScroll > 0) {
                graphics.drawLine(161 + i, ((this.panelTop + 35) - i) - 4, 171 - i, ((this.panelTop + 35) - i) - 4);
            }
            if (rankScroll + 10 < 16) {
                graphics.drawLine(161 + i, this.panelTop + 35 + 110 + i + 2, 171 - i, this.panelTop + 35 + 110 + i + 2);
            }
        }
        for (int i = 0; i < 10; i++) {
            int rank = i + rankScroll;
            fontLarge.drawString(graphics, new StringBuffer().append("").append(rank + 1).append(".").toString(), 3, this.panelTop + 35 + i * 11, 0);
            int id = this.rankOrder[rank];
            String name = id == -1 ? playerName : texts[164 + id];
            fontLarge.drawString(graphics, name, 21, this.panelTop + 35 + i * 11, 0);
            if (this.rankTimes[rank] != -1) {
                fontLarge.drawString(graphics, formatTime(this.rankTimes[rank]), 173, this.panelTop + 35 + i * 11, 2);
            } else {
                fontLarge.drawString(graphics, texts[160], 173, this.panelTop + 35 + i * 11, 2);
            }
        }
    }

    /**
     * Draws the result screen once updateRace has built it; nothing is drawn after a cup race.
     * With opponents the finishing table is shown; without them, text 124 if condition is below 0,
     * otherwise the total time.
     */
    private void paintResults() {
        if (!this.resultsBuilt) {
            return;
        }
        if (!cupRace) {
            graphics.setColor(15214);
            graphics.fillRect(0, 0, 176, this.panelTop);
            graphics.drawImage(titleImage, 0, 0, 0);
            graphics.fillRect(0, 187, 176, 17);
            if (gameMode == 3) {
                footer(texts[121], "");
            } else {
                footer(texts[116], "");
            }
            int y = drawTitleBar(122);
            graphics.setColor(0);
            fontLarge.drawString(graphics, texts[TrackConfig.TRACK_NAMES[currentLevel]], 88, y + 2, 1);
            if (RaceSettings.opponents) {
                paintRankingRows();
                return;
            }
            if (RaceSettings.condition < 0) {
                fontSmall.drawString(graphics, texts[124], 10, 87, 0);
                return;
            }
            graphics.drawString(new StringBuffer().append(texts[157]).append(" = ").append(formatTime(race.totalTime)).toString(), 88, 87, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public static void resetKeys() {
        keyPrev = 0;
        keyState = 0;
        keyPressedBits = 0;
    }

    // the mask holds the keys released since the last frame
    private void pollKeys() {
        // skipFrames discards input for that many frames. Otherwise a key counts on the frame it
        // is released: it was held at the previous poll and is no longer in keyState. A press and
        // release between two polls sets no bit.
        if (skipFrames > 0) {
            resetKeys();
            skipFrames--;
            return;
        }
        keyPressedBits = keyPrev & (~keyState);
        keyPrev = keyState;
    }

    /**
     * Runs on the event thread and only changes keyState; pollKeys turns that into per-frame bits.
     * Code -11 is ignored.
     */
    public final void keyPressed(int key) {
        if (key == -11) {
            return;
        }
        keyState = (int) (keyState | keyToAction(key));
        needRepaint = true;
    }

    public final void keyReleased(int key) {
        keyState = (int) (keyState & (~keyToAction(key)));
    }

    // maps a key code to the game's key bit
    private static long keyToAction(int key) {
        // The sign of the code is dropped, so k and -k map alike. Codes 48 to 57 are the '0' to
        // '9' keys, 35 is '#' and 42 is '*'. Each code gets its own bit, and the menus test
        // several bits at once: 524304 is code 20 with '5', and 1026 is code 1 with '2'.
        switch (Math.abs(key)) {
            case 1:
                return 1024;
            case 2:
                return 4096;
            case 5:
                return 8192;
            case 6:
                return 2048;
            case 20:
                return 524288;
            case 21:
                return 16384;
            case 22:
                return 32768;
            case 35:
                return 131072;
            case 42:
                return 65536;
            case 48:
                return 512;
            case 49:
                return 1;
            case 50:
                return 2;
            case 51:
                return 4;
            case 52:
                return 8;
            case 53:
                return 16;
            case 54:
                return 32;
            case 55:
                return 64;
            case 56:
                return 128;
            case 57:
                return 256;
            default:
                return 0;
        }
    }

    /**
     * Showing the canvas again lets the loop continue.
     */
    @Override // javax.microedition.lcdui.Canvas
    public final void showNotify() {
        resume();
    }

    /**
     * Hiding the canvas pauses the game.
     */
    @Override // javax.microedition.lcdui.Canvas
    public final void hideNotify() {
        pause();
    }

    /**
     * Stops updates. During a race it also opens the pause menu and, if the race is running and
     * not already halted, records haltStart. The pause menu's resume row later shifts the timers
     * by the time since then.
     */
    public final void pause() {
        paused = true;
        if (gameState == 3) {
            if (RaceSettings.raceState == 1 && !raceHalted) {
                haltStart = nowMillis;
            }
            gameState = 2;
            setState(7);
        }
        if (music != null) {
            music.stop();
        }
    }

    /**
     * Lets the loop continue, asks for a repaint and drops keys held before hiding. A race stays
     * in the pause menu until resumed there.
     */
    public final void resume() {
        paused = false;
        wasHidden = true;
        needRepaint = true;
        resetKeys();
    }

    private static void logInitEnd() {
        log("Init game ended ok");
    }

    /**
     * Opens the "Rally" store without creating it. Any exception, such as a missing store, gives
     * false, while a failure to close still gives true.
     */
    private static boolean hasRecordStore() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("Rally", false);
            System.err.println(new StringBuffer().append("hasRMS recSize: ").append(rs.getSize()).toString());
        } catch (Exception e) {
            System.err.println(new StringBuffer().append("hasRMS ERROR: failed writing/loading RMS ").append(e).toString());
            return false;
        }
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
            return true;
        } catch (Exception e) {
            System.err.println("ERROR: failed closing RMS");
            return true;
        }
    }

    /**
     * Saves (save true) or loads the one settings record of the "Rally" store, creating the store
     * if needed. Returns false when the store cannot be opened, or the record cannot be written or
     * found.
     */
    public final boolean syncRecordStore(boolean save) {
        RecordStore rs = null;
        System.out.println(new StringBuffer().append("RMS ").append(save).toString());
        try {
            rs = RecordStore.openRecordStore("Rally", true);
            System.err.println(new StringBuffer().append("recSize: ").append(rs.getSize()).toString());
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            if (save) {
                // Record layout in order: four car fields, lastLevel, score, opponents, gear
                // ratio, steering, auto gears, fuel use and damage. Then the 15 driver points, and
                // per track its wins, best, points, attempts and record (four bytes, low first).
                // Last come the name length, its characters and the lap count. write(int) keeps
                // the low 8 bits of each value, and booleans are stored as 0 for true.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                baos.write(race.carModel);
                baos.write(race.tyres);
                baos.write(race.fuelLoad);
                baos.write(race.engine);
                baos.write(lastLevel);
                baos.write(score);
                baos.write(RaceSettings.opponents ? 0 : 1);
                baos.write(SaveSettings.gearRatio);
                baos.write(SaveSettings.steering);
                baos.write(RaceSettings.autoGears ? 0 : 1);
                baos.write(RaceSettings.fuelUse ? 0 : 1);
                baos.write(RaceSettings.damage ? 0 : 1);
                for (int i = 0; i < 15; i++) {
                    baos.write(this.driverPoints[i]);
                }
                for (int i = 0; i < TrackConfig.TRACK_NAMES.length; i++) {
                    baos.write(levelWins[i]);
                    baos.write(levelBest[i]);
                    baos.write(levelPoints[i]);
                    baos.write(levelAttempts[i]);
                    baos.write(levelRecords[i]);
                    baos.write(levelRecords[i] >> 8);
                    baos.write(levelRecords[i] >> 16);
                    baos.write(levelRecords[i] >> 24);
                }
                baos.write(playerName.length());
                for (int i = 0; i < playerName.length(); i++) {
                    baos.write(playerName.charAt(i));
                }
                // A cup race swaps lapCount for 2 and parks the chosen count in savedLapCount.
                // Any lapCount under 4 is taken to be that temporary value, and savedLapCount is
                // written in its place.
                if (RaceSettings.lapCount >= 4) {
                    baos.write(RaceSettings.lapCount);
                } else {
                    baos.write(savedLapCount);
                }
                try {
                    byte[] data = baos.toByteArray();
                    // The first record found is overwritten; if there is none, one is added.
                    if (re.hasNextElement()) {
                        log(new StringBuffer().append("record length  ").append(data.length).toString());
                        rs.setRecord(re.nextRecordId(), data, 0, data.length);
                    } else {
                        rs.addRecord(data, 0, data.length);
                    }
                } catch (Exception e) {
                    System.err.println(new StringBuffer().append("ERROR: could not save record ").append(e.getMessage()).toString());
                    rs.closeRecordStore();
                    return false;
                }
            } else {
                try {
                    // Fields are read back through ResourceLib in the order written above. With no
                    // record, nextRecordId throws InvalidRecordIDException, and false is returned.
                    byte[] data = rs.getRecord(re.nextRecordId());
                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                    race.carModel = ResourceLib.readShort(bais);
                    race.tyres = ResourceLib.readShort(bais);
                    race.fuelLoad = ResourceLib.readShort(bais);
                    race.engine = ResourceLib.readShort(bais);
                    lastLevel = ResourceLib.readByte(bais);
                    score = ResourceLib.readShort(bais);
                    RaceSettings.opponents = ResourceLib.readShort(bais) == 0;
                    SaveSettings.gearRatio = (byte) ResourceLib.readShort(bais);
                    SaveSettings.steering = (byte) ResourceLib.readShort(bais);
                    RaceSettings.autoGears = ResourceLib.readShort(bais) == 0;
                    RaceSettings.fuelUse = ResourceLib.readShort(bais) == 0;
                    RaceSettings.damage = ResourceLib.readShort(bais) == 0;
                    for (int i = 0; i < 15; i++) {
                        this.driverPoints[i] = ResourceLib.readShort(bais);
                    }
                    for (int i = 0; i < TrackConfig.TRACK_NAMES.length; i++) {
                        levelWins[i] = ResourceLib.readShort(bais);
                        levelBest[i] = ResourceLib.readShort(bais);
                        levelPoints[i] = ResourceLib.readShort(bais);
                        levelAttempts[i] = ResourceLib.readShort(bais);
                        levelRecords[i] = ResourceLib.readInt(bais);
                    }
                    short length = ResourceLib.readShort(bais);
                    playerName = "";
                    for (int i = 0; i < length; i++) {
                        playerName = new StringBuffer().append(playerName).append((char) ResourceLib.readByte(bais)).toString();
                    }
                    RaceSettings.lapCount = ResourceLib.readShort(bais);
                } catch (InvalidRecordIDException e) {
                    System.err.println("ERROR: failed to find the record");
                    re.reset();
                    rs.closeRecordStore();
                    return false;
                }
            }
        } catch (Exception e) {
            System.err.println(new StringBuffer().append("ERROR: failed writing/loading RMS ").append(e).toString());
            return false;
        }
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
            return true;
        } catch (Exception e) {
            System.err.println("ERROR: failed closing RMS");
            return true;
        }
    }

    public static void log(String text) {
        System.out.println(text);
    }

    /**
     * Vibrates for 500 ms when vibration is on, except in practice.
     */
    public static void vibrate() {
        if (vibrateOn && !race.practiceMode) {
            Display.getDisplay(CMIDlet.instance).vibrate(500);
        }
    }

    /**
     * Draws the soft-key labels: the second argument at the left edge and the first at the right.
     */
    private static void footer(String right, String left) {
        fontSmall.drawString(graphics, left, 2, 202, 4);
        fontSmall.drawString(graphics, right, 174, 202, 6);
    }

}
