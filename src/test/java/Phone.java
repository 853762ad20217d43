import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in headless MicroEmulator and presses its keys, as a player would.
 */
final class Phone {
    /**
     * Key codes as the emulator delivers them to keyPressed; FIVE is the digit key code.
     */
    static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20, SOFT_LEFT = -21, SOFT_RIGHT = -22, FIVE = 53;

    static RallyGame game() {
        return RallyGame.instance;
    }

    /**
     * Starts the game and waits for the prompt of the splash.
     */
    static void start() {
        // The system class loader makes the MIDlet use the same classes as the test, so the
        // statics read here are the game's own.
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "rally.jad", "CMIDlet"});
        // Loading gets 20 s; after that the test fails, not hangs.
        long end = System.currentTimeMillis() + 20000;
        while (game() == null || !game().loadDone) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the splash did not finish loading");
            }
            sleep(10);
        }
    }

    /**
     * From the splash to the main menu, music off.
     */
    static void toMainMenu() {
        start();
        press(SELECT);
        press(SOFT_LEFT);
    }

    /**
     * Waiting two frames after press and after release lets the loop see both edges as separate
     * frames.
     */
    static void press(int code) {
        game().keyPressed(code);
        frames(2);
        game().keyReleased(code);
        frames(2);
    }

    static void press(int code, int times) {
        for (int i = 0; i < times; i++) {
            press(code);
        }
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            long frame = RallyGame._tFrameCount;
            // the loop stops when the game ends
            for (int waited = 0; RallyGame._tFrameCount == frame && waited < 1000; waited++) {
                sleep(2);
            }
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(int gameState) {
        long end = System.currentTimeMillis() + 10000;
        while (RallyGame.gameState != gameState) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("game state " + RallyGame.gameState + ", not " + gameState);
            }
            sleep(5);
        }
    }

    /**
     * Holds keys and drives the race step by step with the loop stopped, until the race hands the
     * screen over or maxTicks pass; then lets the loop go on.
     */
    static void drive(int keys, int maxTicks) {
        // Pausing stops the loop; the 100 ms sleep lets a frame in progress finish before ticks
        // are run here.
        RallyGame.paused = true;
        sleep(100);
        RallyGame.keyState = keys;
        // Game state 3 is the race; the loop ends as soon as the race hands the screen over.
        for (int i = 0; i < maxTicks && RallyGame.gameState == 3; i++) {
            RallyGame.race.tick();
        }
        RallyGame.keyState = 0;
        RallyGame.paused = false;
        // Twelve frames let the loop pick up the new screen before the next check.
        frames(12);
    }

    /**
     * Drives the race at pace, as a player who keeps to the middle of the road and brakes for the
     * curves ahead, step by step with the loop stopped, until the race hands the screen over or
     * maxTicks pass; then lets the loop go on.
     */
    static void driveAtPace(int maxTicks) throws Exception {
        RaceSettings race = RallyGame.race;
        RallyGame.paused = true;
        sleep(100);
        int[] segStart = (int[]) field(race, "segStart");
        double[] curve = (double[]) field(race, "segCurve");
        for (int i = 0; i < maxTicks && RallyGame.gameState == 3; i++) {
            double v = ((Double) field(race, "velocity")).doubleValue();
            int seg = RaceSettings.curMarker;
            // the speed from which each curve of the next twelve can still be taken: braking at
            // 7 m/s2 to where the tyres start to slide
            double allowed = 1000;
            // Distance from the car to the start of the current segment, with progress taken
            // modulo the lap length segStart[curve.length], in units of 256.
            double d = (segStart[seg] - ((Integer) field(race, "progress")).intValue() % segStart[curve.length]) / 256.0;
            for (int k = 0, s = seg; k < 12; k++, s = (s + 1) % curve.length) {
                // v^2 = 13.5/|c| + 2*7*d: the corner limit plus braking room at 7 m/s2. Example: c
                // = 0.1 right at the car gives sqrt(135), about 11.6.
                allowed = Math.min(allowed, Math.sqrt(13.5 / Math.abs(curve[s]) + 14 * Math.max(0, d)));
                // segStart has one more entry than curve, so s + 1 stays in range even for the
                // last segment.
                d += (segStart[s + 1] - segStart[s]) / 256.0;
            }
            // steer towards the middle against the push of the curve
            double x = ((Double) field(race, "x")).doubleValue() - v * v * curve[seg] / 100;
            // 1024 speeds up and 2048 brakes, with a dead band from -0.5 to +1.5 around the
            // allowed speed; 4096 and 8192 steer only when off centre by more than 0.25.
            RallyGame.keyState = (v < allowed - 0.5 ? 1024 : v > allowed + 1.5 ? 2048 : 0) | (x > 0.25 ? 4096 : x < -0.25 ? 8192 : 0);
            race.tick();
        }
        RallyGame.keyState = 0;
        RallyGame.paused = false;
        frames(12);
    }

    private static Object field(RaceSettings race, String name) throws Exception {
        Field field = RaceSettings.class.getDeclaredField(name);
        // The race fields are private, so access has to be opened first.
        field.setAccessible(true);
        return field.get(race);
    }
}
