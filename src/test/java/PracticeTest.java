/*
 * Runs practice with damage and fuel use off. It picks 6 laps on the race page and races with no
 * opponents, through a stop that opens the car page mid-race. The finish leaves the results table
 * empty but still records a lap time.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PracticeTest {
    @Test
    public void practiceRunsAloneTheChosenLapsWithoutAResultsTable() {
        Phone.toMainMenu();
        RallyGame game = Phone.game();
        RaceSettings.damage = false;
        RaceSettings.fuelUse = false;
        Phone.press(Phone.DOWN, 3);
        Phone.press(Phone.SELECT);
        // the four pages: stats, car, setup, race; 6 laps on the race page
        Phone.press(Phone.SOFT_RIGHT, 3);
        assertEquals(61, game.menuPages[game.pageIndex]);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(3);
        assertEquals(6, RaceSettings.lapCount);
        assertFalse(RaceSettings.opponents);
        assertTrue(RallyGame.race.practiceMode);
        // lastCarIndex 0 leaves only the player's car in the race.
        assertEquals(0, RallyGame.race.lastCarIndex);
        Phone.drive(1024, 1000000);
        // the stop at lap 3
        assertEquals(8, RallyGame.menuMode);
        Phone.press(Phone.SELECT);
        Phone.drive(1024, 1000000);
        assertEquals(6, RallyGame.gameState);
        assertEquals(2, RaceSettings.raceState);
        assertEquals(6, RallyGame.race.lap);
        // Practice ranks nobody, so rankOrder stays all zero and levelBest stays 0, while
        // levelRecords still gets a time.
        assertArrayEquals(new int[16], game.rankOrder);
        assertEquals(0, RallyGame.levelBest[0]);
        assertTrue(RallyGame.levelRecords[0] > 0);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, RallyGame.menuMode);
    }
}
