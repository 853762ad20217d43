/*
 * Runs the quick race from the main menu's top row with damage and fuel use off. The race runs
 * four laps with a stop at lap 3 that shows the car page. The results screen's player row, the
 * track stats and the saved record must then all agree.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class QuickRaceTest {
    @Test
    public void quickRaceRunsFourLapsWithAStopAndShowsTheResults() {
        Phone.toMainMenu();
        // settings: damage and fuel use off, so that a car driven straight on crawls home
        Phone.press(Phone.DOWN, 4);
        Phone.press(Phone.SELECT);
        // Settings rows 3 and 4, damage and fuel use, are switched off with right.
        Phone.press(Phone.DOWN, 3);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        assertFalse(RaceSettings.damage);
        assertFalse(RaceSettings.fuelUse);
        Phone.press(Phone.SOFT_LEFT);
        // Up four from the settings row reaches row 0, the quick race.
        Phone.press(Phone.UP, 4);
        Phone.press(Phone.SELECT);
        Phone.waitFor(3);
        int track = RallyGame.currentLevel;
        RaceSettings race = RallyGame.race;
        assertEquals(4, RaceSettings.lapCount);
        assertEquals(0, RaceSettings.raceState);
        // A hundred ticks take the race from its start state 0 to racing state 1.
        Phone.drive(1024, 100);
        assertEquals(1, RaceSettings.raceState);
        // the stop at lap 3 opens the car page; select goes on
        Phone.drive(1024, 200000);
        assertEquals(2, RallyGame.gameState);
        assertEquals(8, RallyGame.menuMode);
        assertEquals(2, race.lap);
        Phone.press(Phone.SELECT);
        assertEquals(3, RallyGame.gameState);
        Phone.drive(1024, 200000);
        assertEquals(6, RallyGame.gameState);
        assertEquals(2, RaceSettings.raceState);
        assertEquals(4, race.lap);
        RallyGame game = Phone.game();
        // The player's slot is the -1 in rankOrder. It must sit at position − 1 and carry the
        // race's total time; for example, position 4 puts the player at index 3.
        int player = -1;
        for (int i = 0; i < 16; i++) {
            if (game.rankOrder[i] == -1) {
                player = i;
            }
        }
        assertEquals(race.position - 1, player);
        assertEquals(race.totalTime, game.rankTimes[player]);
        // A first finish on the track counts one attempt and makes the finishing place the best.
        assertEquals(1, RallyGame.levelAttempts[track]);
        assertEquals(race.position, RallyGame.levelBest[track]);
        assertTrue(RallyGame.levelRecords[track] > 0);
        // saved with the results
        int record = RallyGame.levelRecords[track];
        RallyGame.levelAttempts[track] = 0;
        RallyGame.levelRecords[track] = -1;
        assertTrue(game.syncRecordStore(false));
        assertEquals(1, RallyGame.levelAttempts[track]);
        assertEquals(record, RallyGame.levelRecords[track]);
        // Right soft leaves the results for the main menu.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(2, RallyGame.gameState);
        assertEquals(0, RallyGame.menuMode);
    }
}
