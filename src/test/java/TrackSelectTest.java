/*
 * Walks a single race through its four pages (track stats, car, setup and race) and checks each
 * page's keys and values. It then checks the race page's stop rows as laps and stops change.
 * Finally, it checks that practice opens its own page list.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TrackSelectTest {
    @Test
    public void singleRaceWalksTrackCarSetupAndRacePages() {
        Phone.toMainMenu();
        RallyGame game = Phone.game();
        // Track 1's stats are set before the menu opens, so its stats page must show record 61230,
        // best place 3 and attempts 7 after two rows holding 0.
        RallyGame.levelRecords[1] = 61230;
        RallyGame.levelBest[1] = 3;
        RallyGame.levelAttempts[1] = 7;
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertEquals(1, RallyGame.menuMode);
        assertEquals(0, RallyGame.currentLevel);
        // Left on track 0 stays at 0: the track list does not wrap to the last track.
        Phone.press(Phone.LEFT);
        assertEquals(0, RallyGame.currentLevel);
        Phone.press(Phone.RIGHT);
        assertEquals(1, RallyGame.currentLevel);
        assertArrayEquals(TrackConfig.TRACK_STATS_KEYS, game.menuKeys);
        assertArrayEquals(new int[] {0, 0, 61230, 3, 7}, game.menuValues);
        Phone.press(Phone.SOFT_RIGHT);
        assertArrayEquals(TrackConfig.CAR_KEYS, game.menuKeys);
        Phone.press(Phone.SOFT_RIGHT);
        assertArrayEquals(TrackConfig.SETUP_KEYS, game.menuKeys);
        // Row 4 of setup holds one option, and selecting it shows all four bars at 125.
        Phone.press(Phone.DOWN, 4);
        Phone.press(Phone.SELECT);
        assertArrayEquals(new int[] {125, 125, 125, 125, 0}, game.setupValues);
        Phone.press(Phone.SOFT_RIGHT);
        assertArrayEquals(TrackConfig.RACE_KEYS, game.menuKeys);
        // one stop: the rows of the second stop are hidden
        Phone.press(Phone.DOWN, 4);
        assertEquals(0, game.selectedIndex);
        // the first stop stays inside 4 laps: 3 wraps to 2
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.RIGHT);
        assertEquals(2, RaceSettings.firstStopLap);
        // 8 laps bring the second stop, on lap 7
        Phone.press(Phone.UP, 2);
        Phone.press(Phone.RIGHT, 2);
        assertEquals(8, RaceSettings.lapCount);
        assertEquals(2, RaceSettings.pitStops);
        assertEquals(7, RaceSettings.secondStopLap);
        Phone.press(Phone.UP);
        assertEquals(5, game.selectedIndex);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.LEFT);
        assertEquals(7, RaceSettings.secondStopLap);
        Phone.press(Phone.SOFT_LEFT, 3);
        assertEquals(1, RallyGame.menuMode);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(0, RallyGame.menuMode);
        // practice: its own pages, race page included, in practice mode
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.SELECT);
        assertEquals(0, RallyGame.gameMode);
        assertArrayEquals(TrackConfig.PRACTICE_PAGES, game.menuPages);
    }
}
