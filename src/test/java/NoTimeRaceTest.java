/*
 * Covers races that end without a finishing time: running dry over 8 laps with no stops, and
 * wrecking with damage on. For contrast, a full tank driven at pace lasts four laps on the longest
 * track. The first race checks that the ranking puts the player right after the timed cars and
 * before every car that dropped out.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NoTimeRaceTest {
    @Test
    public void outOfFuelOrWreckedEndsWithoutATimeAboveTheDroppedOutCars() throws Exception {
        Phone.toMainMenu();
        RallyGame game = Phone.game();
        RaceSettings.damage = false;
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        // Three right soft presses step over the stats, car and setup pages to the race page.
        Phone.press(Phone.SOFT_RIGHT, 3);
        // 8 laps, no stops
        Phone.press(Phone.RIGHT, 2);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT, 2);
        assertEquals(0, RaceSettings.pitStops);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(3);
        Phone.drive(1024, 1000000);
        assertEquals(3, RaceSettings.raceState);
        assertEquals(6, RallyGame.gameState);
        // Each dropped-out rival ranks below the player, so the player's slot is 15 minus their
        // count; for example, 3 out puts the player at index 12 with 12 timed cars above.
        int out = 0;
        for (int i = 0; i < 15; i++) {
            out += RallyGame.race.cars[i].out ? 1 : 0;
        }
        int player = 15 - out;
        assertEquals(-1, game.rankOrder[player]);
        for (int i = 0; i < 16; i++) {
            // From the player's slot down there is no time (-1), and only slots past the player
            // hold dropped-out cars.
            assertEquals(i >= player, game.rankTimes[i] == -1);
            assertEquals(i > player, game.rankOrder[i] != -1 && RallyGame.race.cars[game.rankOrder[i]].out);
        }
        // the made-up times are built on the par time of the race's laps
        assertTrue(game.rankTimes[player - 1] > 8 * TrackConfig.PAR_TIMES[0] - 1000);
        // a wreck: damage on, fuel use off
        Phone.press(Phone.SOFT_RIGHT);
        RaceSettings.damage = true;
        RaceSettings.fuelUse = false;
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SOFT_RIGHT, 4);
        Phone.waitFor(3);
        Phone.drive(1024, 1000000);
        assertEquals(5, RaceSettings.raceState);
        assertTrue(RaceSettings.condition < 0);
        assertEquals(6, RallyGame.gameState);
        // a full tank driven at pace lasts four laps without a stop on the longest track
        Phone.press(Phone.SOFT_RIGHT);
        RaceSettings.fuelUse = true;
        RaceSettings.opponents = false;
        Phone.press(Phone.SELECT);
        Phone.press(Phone.RIGHT, 10);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.RIGHT, 11);
        assertEquals(255, RallyGame.race.fuelLoad);
        Phone.press(Phone.SOFT_RIGHT, 2);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(3);
        assertEquals(4, RaceSettings.lapCount);
        assertEquals(0, RaceSettings.pitStops);
        assertEquals(2449, RallyGame.race.trackLength);
        Phone.driveAtPace(1000000);
        assertEquals(2, RaceSettings.raceState);
        assertTrue(RallyGame.race.fuel > 0);
    }
}
