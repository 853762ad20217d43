/*
 * Drives a whole cup through the headless phone. It races the first track, checks its points and
 * the standings, walks the cup menu's continue and new-cup paths, and ends on the last track's
 * podium screen. Every step is a Phone key press, so each assertion checks the statics and the
 * RallyGame instance as that key leaves them. raceFromTrackSelect serves both races and needs the
 * cup's track page to be open already.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CupTest {
    /**
     * Points by finishing place, first to eighth. A place past eighth scores 0 in the check after
     * the first race; for example, place 3 expects POINTS[2] = 6.
     */
    static final int[] POINTS = {10, 8, 6, 5, 4, 3, 2, 1};

    /**
     * Three right soft presses walk past the cup's pages and start the race, which must run 2 laps
     * with no opponents. Holding key 1024 drives it to state 6 after lap 2, and right soft then
     * leads to state 8.
     */
    static void raceFromTrackSelect() {
        Phone.press(Phone.SOFT_RIGHT, 3);
        Phone.waitFor(3);
        assertEquals(2, RaceSettings.lapCount);
        assertFalse(RaceSettings.opponents);
        Phone.drive(1024, 200000);
        assertEquals(6, RallyGame.gameState);
        assertEquals(2, RallyGame.race.lap);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(8, RallyGame.gameState);
    }

    @Test
    public void cupRacesScoreOpenTheNextTrackAndEndWithThePodium() {
        Phone.toMainMenu();
        RallyGame game = Phone.game();
        RaceSettings.damage = false;
        RaceSettings.fuelUse = false;
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.SELECT);
        assertEquals(1, RallyGame.menuMode);
        assertEquals(0, RallyGame.currentLevel);
        assertArrayEquals(TrackConfig.CUP_STATS_KEYS, game.menuKeys);
        Phone.press(Phone.RIGHT);
        assertEquals(0, RallyGame.currentLevel);
        raceFromTrackSelect();
        int place = RallyGame.race.position;
        assertEquals(place <= 8 ? POINTS[place - 1] : 0, RallyGame.score);
        assertEquals(1, RallyGame.lastLevel);
        int points = 0;
        // standings holds 16 entries, each a driver index or -1 for the player, whose points are
        // the score. The walk checks that they run from highest to lowest and sum to one race's 39
        // points, so each scoring place was handed out once.
        for (int i = 0; i < 16; i++) {
            points += game.standings[i] == -1 ? RallyGame.score : game.driverPoints[game.standings[i]];
            assertTrue(i == 0 || (game.standings[i - 1] == -1 ? RallyGame.score : game.driverPoints[game.standings[i - 1]])
                    >= (game.standings[i] == -1 ? RallyGame.score : game.driverPoints[game.standings[i]]));
        }
        assertEquals(10 + 8 + 6 + 5 + 4 + 3 + 2 + 1, points);
        // Select leaves the standings, and the cup's track page opens on the next track, index 1.
        Phone.press(Phone.SELECT);
        assertEquals(1, RallyGame.menuMode);
        assertEquals(1, RallyGame.currentLevel);
        // a cup in progress opens the cup menu: continue, or a new cup after its question
        Phone.press(Phone.SOFT_LEFT);
        // The cup menu's first row leads to mode 9, and select there returns to the track page
        // still on track 1.
        Phone.press(Phone.SELECT);
        assertEquals(9, RallyGame.menuMode);
        Phone.press(Phone.SELECT);
        assertEquals(1, RallyGame.menuMode);
        assertEquals(1, RallyGame.currentLevel);
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.SELECT);
        // The second row leads to mode 10, and its second answer goes back to mode 9. From mode 9,
        // the second row and two selects start over at track 0 with the score cleared.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertEquals(10, RallyGame.menuMode);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertEquals(9, RallyGame.menuMode);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT, 2);
        assertEquals(1, RallyGame.menuMode);
        assertEquals(0, RallyGame.currentLevel);
        assertEquals(0, RallyGame.score);
        // the last track: its standings lead to the end of the cup
        RallyGame.lastLevel = 16;
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.SELECT, 2);
        assertEquals(16, RallyGame.currentLevel);
        raceFromTrackSelect();
        Phone.press(Phone.SELECT);
        assertEquals(11, RallyGame.menuMode);
        assertNotNull(game.podiumImage);
        // A place image must exist only when the best position is first or second, while the
        // podium image must be there either way.
        assertEquals(game.bestPosition == 1 || game.bestPosition == 2, game.placeImage != null);
        // Leaving the podium ends the cup: the main menu opens and lastLevel is back to -1.
        Phone.press(Phone.SELECT);
        assertEquals(0, RallyGame.menuMode);
        assertEquals(-1, RallyGame.lastLevel);
    }
}
