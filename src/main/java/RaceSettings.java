import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The race: the player's car and the 15 computer drivers on the layout of track
 * RallyGame.currentLevel, one 40 ms step a tick. Its data come from /levels.lib: 0 / 1 the top and
 * bottom HUD strips, 2 / 3 the glyph data and image of the HUD digits, 4 / 5 the player's and the
 * other cars' pictures. The road follows the track's outline.
 */
public final class RaceSettings {
    public static int lapCount = 4;
    public static int pitStops = 1;
    public static int firstStopLap = 3;
    public static int secondStopLap = 4;
    public static boolean opponents = true;
    /** leaving the road and hitting cars cost condition */
    public static boolean damage = true;
    /** the car burns fuel */
    public static boolean fuelUse = true;
    /** automatic gears */
    public static boolean autoGears = true;
    /** true: the player services the car on the car page at that stop */
    public static boolean firstStopOption = true;
    public static boolean secondStopOption = true;
    /** 0 before the start, 1 racing, 2 finished, 3 out of fuel, 4 engine failure, 5 wrecked */
    public static int raceState;
    /** the car's condition, 100 << 8 when whole */
    public static int condition;
    /**
     * The outline point the player's segment starts at. prevMarker, markerCount and markerTime are
     * reset by the track select and not read by this race.
     */
    public static int curMarker = -1;
    public static int prevMarker = -1;
    public static int markerCount;
    public static long markerTime = -1L;
    /** the race clock is timerBase + 40 ms a tick; a halt moves it on with the other clocks */
    public static long timerBase;
    public static boolean timerRunning;
    // metres an outline unit
    private static final int SCALE = 16;
    /**
     * The screen y of the horizon; screenY places every row below it.
     */
    private static final int HORIZON = 80;
    private static final int STEPS = 40;
    // the top speed of each gear in m/s, and its full pull in m/s a second
    private static final double[] GEAR_TOP = {14, 22, 31, 40, 50};
    private static final double[] GEAR_PULL = {7, 5, 3.8, 2.8, 2.2};
    // finished, out of fuel, engine failure, wrecked
    private static final int[] END_TEXTS = {20, 21, 22, 124};
    public int carModel;
    /** 0 soft, 1 hard */
    public int tyres;
    /** fuel load, 0..255 */
    public int fuelLoad = 200;
    /** 0 normal, 1 sport */
    public int engine;
    public int position;
    public int lap;
    public int lastCarIndex;
    public int trackLength;
    public int gear;
    public int speed;
    public int rpm;
    public int temperature;
    public int fuel;
    public long totalTime;
    public long lapStartTime;
    public long raceStartTime;
    public long raceEndTime;
    public boolean practiceMode;
    public Car[] cars = new Car[15];
    private Image playerImage;
    private Image opponentImage;
    private byte[] xs;
    private byte[] ys;
    private int maxX;
    private int maxY;
    // metres << 8 where each segment starts; the last entry is the lap length
    private int[] segStart;
    // heading change a metre along each segment, right positive
    private double[] segCurve;
    private double velocity;
    private double x;
    private int progress;
    private int heat;
    private int ticks;
    private int endTicks;
    private int serviceTicks;
    private int bestLap;
    private int lastKeys;
    private boolean offRoad;
    private int message = -1;
    private int messageTicks;
    /**
     * The distance and side offset of each road row, filled by paint and read by quad and the car
     * drawing.
     */
    private final double[] rowZ = new double[STEPS];
    private final double[] rowC = new double[STEPS];

    public RaceSettings() {
        for (int i = 0; i < 15; i++) {
            this.cars[i] = new Car();
        }
    }

    /**
     * One step of loading a race; true when done.
     */
    public boolean load(int step) {
        RallyGame game = RallyGame.instance;
        try {
            switch (step) {
                case 0:
                    // The library stays open from step 0 until step 3 closes it, and every entry
                    // is read in between.
                    ResourceLib.open("/levels.lib", false);
                    game.hudTop = image(0);
                    game.hudBottom = image(1);
                    break;
                case 1:
                    // Entries 2 and 3 are never cached, so each font's getStream call opens its
                    // own stream from the jar.
                    RallyGame.fontDigits.init(null, null, ResourceLib.getStream(2), ResourceLib.loadImage(ResourceLib.getStream(3), 0, 1));
                    RallyGame.fontDigitsAlt.init(null, null, ResourceLib.getStream(2), ResourceLib.loadImage(ResourceLib.getStream(3), 16763904, 0));
                    break;
                case 2:
                    this.playerImage = image(4);
                    this.opponentImage = image(5);
                    break;
                case 3:
                    loadLayout();
                    ResourceLib.close();
                    break;
                case 4:
                    start();
                    break;
                default:
                    return true;
            }
        } catch (Exception e) {
            RallyGame.log(new StringBuffer().append("race load ").append(step).append(" ").append(e).toString());
        }
        return false;
    }

    private static Image image(int entry) throws Exception {
        byte[] data = ResourceLib.getBytes(entry);
        // The image is built from the bytes, so the library's cached copy is dropped at once.
        ResourceLib.release(entry);
        return Image.createImage(data, 0, data.length);
    }

    // the outline of the track, walked as the track select shows it; each segment bends the road
    // by the turn to the next one
    private void loadLayout() {
        RallyGame game = RallyGame.instance;
        this.xs = game.trackXs[RallyGame.currentLevel];
        this.ys = game.trackYs[RallyGame.currentLevel];
        this.maxX = game.trackMaxX[RallyGame.currentLevel];
        this.maxY = game.trackMaxY[RallyGame.currentLevel];
        int n = this.xs.length;
        this.segStart = new int[n];
        this.segCurve = new double[n - 1];
        for (int i = 0; i < n - 1; i++) {
            // the outline is closed: its last point stands on the first
            int j = i + 2 < n ? i + 1 : 0;
            int ax = this.xs[i + 1] - this.xs[i];
            int ay = this.ys[i + 1] - this.ys[i];
            int bx = this.xs[j + 1] - this.xs[j];
            int by = this.ys[j + 1] - this.ys[j];
            double la = Math.sqrt(ax * ax + ay * ay);
            // the sine of the turn, carried on past a right angle
            double turn = (ax * by - ay * bx) / (la * Math.sqrt(bx * bx + by * by));
            // Past a right angle the sine falls again, so it is mirrored to 2 - sine. A right
            // angle gives 1 and a U-turn 2, so the value keeps growing with the turn.
            if (ax * bx + ay * by < 0) {
                turn = (turn < 0 ? -2 : 2) - turn;
            }
            // The turn is spread over the segment's length in metres, so a longer segment bends
            // more gently.
            this.segCurve[i] = turn / (la * SCALE);
            // A segment from (0, 0) to (3, 4) is 5 units long, which is 80 m, and adds 20480.
            this.segStart[i + 1] = this.segStart[i] + (int) (la * SCALE * 256);
        }
        // The track length is in whole metres.
        this.trackLength = this.segStart[n - 1] >> 8;
    }

    private void start() {
        raceState = 0;
        // 100 << 8 is a whole car. Below, heat 60 << 6 reads as temperature 60.
        condition = 25600;
        curMarker = 0;
        timerRunning = false;
        timerBase = RallyGame.nowMillis;
        this.practiceMode = RallyGame.gameMode == 0;
        // practice runs alone, as the cup does
        if (this.practiceMode) {
            opponents = false;
        }
        this.lap = 0;
        this.gear = 0;
        this.speed = 0;
        this.rpm = 0;
        this.velocity = 0;
        this.x = 0;
        this.progress = 0;
        this.heat = 60 << 6;
        this.temperature = 60;
        this.fuel = this.fuelLoad << 8;
        this.ticks = 0;
        this.endTicks = 0;
        this.serviceTicks = 0;
        this.bestLap = -1;
        this.lastKeys = 0;
        this.offRoad = false;
        this.message = -1;
        this.totalTime = 0;
        this.raceStartTime = timerBase;
        this.lapStartTime = timerBase;
        this.raceEndTime = timerBase;
        // the grid: the player in the middle; driver i laps in (96 + 2i) % of the par time
        for (int i = 0; i < 15; i++) {
            Car car = this.cars[i];
            // practice has no other cars at all
            car.out = this.practiceMode;
            // Driver 8 starts level with the player, driver 0 starts 48 m ahead and driver 14
            // starts 36 m behind.
            car.progress = (8 - i) * 6 << 8;
            // Par is in milliseconds, so pace is the lap in metres << 8 divided by its number of
            // 40 ms ticks. lapLength * 40 stays within int for laps under about 209 km.
            car.pace = this.segStart[this.segStart.length - 1] * 40 / (TrackConfig.PAR_TIMES[RallyGame.currentLevel] * (96 + 2 * i) / 100);
            // The lanes run -4, -2, 0, 2, 4 m in turn.
            car.lane = i % 5 * 2 - 4;
        }
        countPlaces();
    }

    /**
     * One 40 ms step of the race.
     */
    public void tick() {
        this.ticks++;
        long now = timerBase + this.ticks * 40L;
        if (this.messageTicks > 0) {
            this.messageTicks--;
        }
        if (raceState == 0) {
            // a three second countdown
            if (this.ticks == 75) {
                raceState = 1;
                this.raceStartTime = now;
                this.lapStartTime = now;
                timerRunning = true;
                show(18);
            }
            return;
        }
        for (int i = 0; i < 15; i++) {
            Car car = this.cars[i];
            if (!car.out) {
                car.progress += car.pace;
                // drivers 3..14 may drop out
                if (i > 2 && ResourceLib.random(50000) == 0) {
                    car.out = true;
                }
            }
        }
        // While finished or in the pit the car coasts and loses a twenty-fifth of its speed a
        // tick. When the service ends the car is refilled and mended.
        if (raceState == 1 && this.serviceTicks == 0) {
            drive();
        } else {
            this.velocity -= this.velocity / 25;
            if (this.serviceTicks > 0 && --this.serviceTicks == 0) {
                this.fuel = this.fuelLoad << 8;
                condition = 25600;
                this.heat = 60 << 6;
                this.temperature = 60;
            }
        }
        this.speed = (int) (this.velocity * 2.759);
        // velocity is in m/s and a tick is 1/25 s, so 25 m/s moves the car 256, one metre, a tick.
        this.progress += (int) (this.velocity * 256 / 25);
        int lapLength = this.segStart[this.segStart.length - 1];
        int p = this.progress % lapLength;
        // The search starts from the first segment every tick. The lap length, held as the last
        // entry, stops it.
        curMarker = 0;
        while (this.segStart[curMarker + 1] <= p) {
            curMarker++;
        }
        if (raceState == 1) {
            countPlaces();
            // A lap counts once the total progress passes the next multiple of the lap length.
            if (this.progress / lapLength > this.lap) {
                this.lap++;
                int lapTime = (int) (now - this.lapStartTime);
                this.lapStartTime = now;
                if (this.bestLap == -1 || lapTime < this.bestLap) {
                    this.bestLap = lapTime;
                }
                if (this.lap == lapCount) {
                    finish(2, now);
                } else if (pitStops > 0 && this.lap + 1 == firstStopLap) {
                    // The stop comes as the lap before the stop lap ends: with firstStopLap 3, it
                    // comes on finishing lap 2.
                    pitStop(firstStopOption);
                } else if (pitStops == 2 && this.lap + 1 == secondStopLap) {
                    pitStop(secondStopOption);
                }
            } else if (this.serviceTicks > 0) {
                // the car stands in the pit
            } else if (condition < 0) {
                // Condition 0 still runs; only a value below it wrecks the car.
                finish(5, now);
            } else if (this.temperature > 255) {
                finish(4, now);
            } else if (this.fuel == 0 && this.velocity < 1) {
                // Running out of fuel ends the race only once the car has rolled to under 1 m/s.
                finish(3, now);
            }
        } else if (raceState > 1 && ++this.endTicks == 50) {
            // hand over to the results; a key still held from driving does not skip them
            RallyGame.gameState = 6;
            RallyGame.skipFrames = 10;
            RallyGame.music.play(1);
        }
    }

    private void drive() {
        int[] setup = RallyGame.instance.setupValues;
        int keys = RallyGame.keyState;
        // These are the keys pressed since the last tick, so a held key shifts only one gear.
        int down = keys & ~this.lastKeys;
        this.lastKeys = keys;
        if (autoGears) {
            if (this.rpm > 235 && this.gear < 4) {
                this.gear++;
            } else if (this.rpm < 110 && this.gear > 0) {
                this.gear--;
            }
        } else if ((down & 524304) != 0 && this.gear < 4) {
            this.gear++;
        } else if ((down & 66048) != 0 && this.gear > 0) {
            this.gear--;
        }
        // bar 35 lengthens the gears, bar 40 adds grip and drag, bar 41 brakes harder, bar 36
        // steers faster
        double top = GEAR_TOP[this.gear] * (0.85 + (SaveSettings.gearRatio & 255) * 0.3 / 255);
        this.rpm = Math.min(255, (int) (this.velocity * 255 / top));
        // A rolling loss of 0.2 m/s² plus drag that grows with the square of speed; bar 40 adds up
        // to 0.0003 to the drag factor.
        double a = -0.2 - (0.0004 + setup[2] * 0.0003 / 255) * this.velocity * this.velocity;
        // At rpm 255 the engine stops pulling, so each gear's top speed is a ceiling. An empty
        // tank gives no pull.
        if ((keys & 1026) != 0 && this.fuel > 0 && this.rpm < 255) {
            // The pull rises from 40 % at standstill to full at the gear's top speed. The sport
            // engine adds 15 %.
            a += GEAR_PULL[this.gear] * (0.4 + 0.6 * this.rpm / 255) * (this.engine == 1 ? 1.15 : 1);
        }
        if ((keys & 2176) != 0) {
            // Braking takes 6 to 12 m/s².
            a -= 6 + setup[3] * 6 / 255.0;
        }
        // The acceleration is per second and is spread over 25 ticks. The car never rolls
        // backwards.
        this.velocity = Math.max(0, this.velocity + a / 25);
        // The steering bar sets 2 to 8 m/s sideways. This is scaled down below 10 m/s, so a
        // standing car cannot move across.
        double steer = (2 + (SaveSettings.steering & 255) * 6 / 255.0) * Math.min(1, this.velocity / 10) / 25;
        if ((keys & 4104) != 0) {
            this.x -= steer;
        }
        if ((keys & 8224) != 0) {
            this.x += steer;
        }
        // the curve pushes the car outward, far more once the tyres slide
        double push = this.velocity * this.velocity * this.segCurve[curMarker];
        // push is v² times the curve, the sideways pull of the bend. slide over 1 means it passes
        // the grip: 13 for soft tyres, 11 for hard, plus up to 4 from bar 40.
        double slide = Math.abs(push) / ((this.tyres == 0 ? 13 : 11) + setup[2] * 4 / 255.0);
        // Beyond the grip the drift grows as 4 * slide - 3, which equals 1 at slide 1. At slide
        // 1.5 it is three times as strong.
        this.x -= push * 0.25 * (slide > 1 ? 4 * slide - 3 : 1) / 25;
        // The car is off the road past 5 m from the middle. paint draws the road 5 m either side,
        // with a kerb out to 5.8 m.
        boolean off = this.x < -5 || this.x > 5;
        if (off) {
            this.velocity -= this.velocity / 25;
            if (damage) {
                // Each tick off the road costs the speed in m/s. The hit and its vibration come
                // only on leaving the road.
                condition -= (int) this.velocity;
            }
            if (!this.offRoad) {
                hit();
            }
            // The car never gets further than 8 m from the middle.
            this.x = Math.max(-8, Math.min(8, this.x));
        }
        this.offRoad = off;
        if (opponents) {
            for (int i = 0; i < 15; i++) {
                Car car = this.cars[i];
                int gap = car.progress - this.progress;
                // This is a running car less than 4 m ahead and under 2 m across. Every tick of
                // contact counts as another hit.
                if (!car.out && gap > 0 && gap < 4 << 8 && Math.abs(car.lane - this.x) < 2) {
                    // pace * 25 / 256 is that car's speed in m/s, and the player is held to 80 %
                    // of it.
                    this.velocity = Math.min(this.velocity, car.pace * 25 / 256.0 * 0.8);
                    hit();
                }
            }
        }
        // at pace the default load lasts four laps on the longest track, a full tank five
        if (fuelUse) {
            // The burn uses integer division, so below rpm 24, or rpm 20 with the sport engine, no
            // fuel is used.
            this.fuel = Math.max(0, this.fuel - this.rpm * (this.engine == 1 ? 5 : 4) / 96);
        }
        // the engine warms above 240 rpm, the sport engine twice as fast
        this.heat = Math.max(60 << 6, this.heat + (this.rpm > 240 ? (this.rpm - 240) * (this.engine + 1) : -8));
        this.temperature = this.heat >> 6;
    }

    private void hit() {
        RallyGame.vibrate();
        if (damage) {
            condition -= 512;
        }
    }

    /**
     * The place is one more than the running cars ahead. Gaps are measured in total progress, so a
     * car a lap ahead counts as ahead.
     */
    private void countPlaces() {
        int ahead = 0;
        int running = 0;
        for (int i = 0; i < 15; i++) {
            Car car = this.cars[i];
            car.distance = car.progress - this.progress;
            if (!car.out) {
                running++;
                if (car.distance > 0) {
                    ahead++;
                }
            }
        }
        this.position = ahead + 1;
        this.lastCarIndex = running;
    }

    private void pitStop(boolean service) {
        show(23);
        // The car stands in the pit for 125 ticks, five seconds.
        this.serviceTicks = 125;
        if (service) {
            // keys still held from driving do not act on the car page
            RallyGame.resetKeys();
            RallyGame.gameState = 2;
            RallyGame.instance.setState(8);
            RallyGame.needRepaint = true;
        }
    }

    private void finish(int state, long now) {
        raceState = state;
        this.raceEndTime = now;
        this.totalTime = now - this.raceStartTime;
        timerRunning = false;
        // state is 2..5 here.
        show(END_TEXTS[state - 2]);
        int t = RallyGame.currentLevel;
        // levelBest 0 means no place yet. Only a finished race outside practice sets it.
        if (state == 2 && !this.practiceMode && (RallyGame.levelBest[t] == 0 || this.position < RallyGame.levelBest[t])) {
            RallyGame.levelBest[t] = this.position;
        }
        // levelRecords -1 means no record. A best lap counts even from practice or from a race
        // that ended early.
        if (this.bestLap != -1 && (RallyGame.levelRecords[t] == -1 || this.bestLap < RallyGame.levelRecords[t])) {
            RallyGame.levelRecords[t] = this.bestLap;
        }
    }

    private void show(int text) {
        this.message = text;
        this.messageTicks = 50;
    }

    /**
     * Back from the car page at a stop: the time spent there leaves the race clocks.
     */
    public void resume() {
        // away is how far real time has run ahead of the race clock. Moving all three clocks on by
        // it, for example 8000 ms, keeps that time out of lap and race times.
        long away = RallyGame.nowMillis - (timerBase + this.ticks * 40L);
        timerBase += away;
        this.raceStartTime += away;
        this.lapStartTime += away;
        RallyGame.fullRedraw = true;
    }

    /**
     * The player leaves the race.
     */
    public void end() {
        timerRunning = false;
        this.playerImage = null;
        this.opponentImage = null;
    }

    /**
     * The view from behind the player's car, between the two HUD strips.
     */
    public void paint(Graphics g) {
        int bottom = RallyGame.instance.hudY;
        g.setClip(0, 34, 176, bottom - 34);
        g.setColor(6328544);
        g.fillRect(0, 34, 176, HORIZON - 34);
        int lapLength = this.segStart[this.segStart.length - 1];
        int p = this.progress % lapLength;
        // the middle of the road ahead, in metres from the player's heading, 4 m to about 370 m out
        double z = 4;
        double c = 0;
        double heading = 0;
        int seg = curMarker;
        // Each row lies 12 % further out than the one before: row 0 is at 4 m and row 39 at about
        // 332 m.
        for (int n = 0; n < STEPS; n++) {
            this.rowZ[n] = z;
            this.rowC[n] = c;
            int at = (p + (int) (z * 256)) % lapLength;
            // seg only steps forward, wrapping past the last segment just as at wraps around the
            // lap.
            while (at < this.segStart[seg] || at >= this.segStart[seg + 1]) {
                seg = (seg + 1) % this.segCurve.length;
            }
            double dz = z * 0.12;
            // Over a step of constant curve, the road moves sideways by heading * dz + curve * dz²
            // / 2 and turns by curve * dz.
            c += heading * dz + this.segCurve[seg] * dz * dz / 2;
            heading += this.segCurve[seg] * dz;
            z += dz;
        }
        g.setColor(3832378);
        g.fillRect(0, HORIZON, 176, bottom - HORIZON);
        // Far rows are drawn first, so nearer road and cars cover farther ones.
        for (int n = STEPS - 1; n > 0; n--) {
            int y0 = screenY(this.rowZ[n - 1]);
            int y1 = screenY(this.rowZ[n]);
            // The bands are 8 m long and tied to the track, so they move past as the car drives.
            boolean stripe = ((p >> 8) + (int) this.rowZ[n - 1]) / 8 % 2 == 0;
            if (stripe) {
                g.setColor(3111471);
                g.fillRect(0, y1, 176, y0 - y1);
            }
            // The kerb is drawn 5.8 m wide and the road 5 m on top of it, leaving 0.8 m of kerb on
            // each side.
            quad(g, stripe ? 16777215 : 13639712, n, 5.8);
            quad(g, stripe ? 7368816 : 7895160, n, 5);
            for (int i = 0; opponents && i < 15; i++) {
                Car car = this.cars[i];
                double d = car.distance / 256.0;
                // A car is drawn with the row it stands in, so nearer rows cover it. A car less
                // than 4 m ahead, or behind the player, is not drawn.
                if (!car.out && d >= this.rowZ[n - 1] && d < this.rowZ[n]) {
                    int cx = screenX(this.rowC[n - 1] + car.lane, d);
                    int w = (int) (270 / d);
                    // Under 12 m the car's picture is drawn. Beyond that it is a box 270 / d wide,
                    // for example 10 px at 27 m.
                    if (d < 12) {
                        g.drawImage(this.opponentImage, cx, screenY(d), Graphics.HCENTER | Graphics.BOTTOM);
                    } else {
                        g.setColor(2113728);
                        g.fillRect(cx - w / 2, screenY(d) - w * 2 / 3, w, w * 2 / 3);
                    }
                }
            }
        }
        g.drawImage(this.playerImage, 88, bottom - 2, Graphics.HCENTER | Graphics.BOTTOM);
        // the track map with the player's place on it
        g.drawImage(RallyGame.offscreenImage, 101, 35, 0);
        g.setColor(16711680);
        // The outline is centred on 101 + 37, 35 + 21. The 3 by 3 mark sits on the start point of
        // the player's segment.
        g.fillRect(101 + 37 - (this.maxX >> 1) + this.xs[curMarker] - 1, 35 + 21 - (this.maxY >> 1) + this.ys[curMarker] - 2, 3, 3);
        if (raceState == 0) {
            // The countdown shows 3, 2, 1, a second each.
            RallyGame.fontLarge.drawString(g, String.valueOf(3 - this.ticks / 25), 50, 55, 1);
        } else if (RallyGame.raceHalted) {
            RallyGame.fontLarge.drawString(g, RallyGame.texts[19], 50, 55, 1);
        } else if (this.messageTicks > 0 || raceState > 1) {
            RallyGame.fontLarge.drawString(g, RallyGame.texts[this.message], 50, 55, 1);
        }
    }

    private static int screenY(double z) {
        // A row is drawn 450 / z px below the horizon: 4 m lands at 192 and 332 m at 81.
        return HORIZON + (int) (450 / z);
    }

    private int screenX(double c, double z) {
        // One metre sideways at 1 m out is 150 px, measured around the screen middle at 88.
        return 88 + (int) ((c - this.x) * 150 / z);
    }

    // the road between rows n - 1 and n, halfWidth metres either side of its middle
    private void quad(Graphics g, int color, int n, double halfWidth) {
        double z0 = this.rowZ[n - 1];
        double z1 = this.rowZ[n];
        int x0 = screenX(this.rowC[n - 1], z0);
        int x1 = screenX(this.rowC[n], z1);
        int w0 = (int) (halfWidth * 150 / z0);
        int w1 = (int) (halfWidth * 150 / z1);
        int y0 = screenY(z0);
        int y1 = screenY(z1);
        g.setColor(color);
        // Two triangles make the trapezoid between the two rows.
        g.fillTriangle(x0 - w0, y0, x0 + w0, y0, x1 + w1, y1);
        g.fillTriangle(x0 - w0, y0, x1 + w1, y1, x1 - w1, y1);
    }
}
