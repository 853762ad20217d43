import static org.junit.Assert.*;

import org.junit.Test;

public class PracticeTest {
    @Test
    public void practiceRunsAloneWithoutAResultsTable() {
        Phone.toMainMenu();
        RallyGame game = Phone.game();
        RaceSettings.option37 = false;
        RaceSettings.option38 = false;
        Phone.press(Phone.DOWN, 3);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SOFT_RIGHT, 3);
        Phone.waitFor(3);
        assertFalse(RaceSettings.opponents);
        assertTrue(RallyGame.drawTwoLines.practiceMode);
        assertEquals(0, RallyGame.drawTwoLines.lastCarIndex);
        Phone.drive(1024, 1000000);
        // the stop at lap 3
        assertEquals(8, RallyGame.menuMode);
        Phone.press(Phone.SELECT);
        Phone.drive(1024, 1000000);
        assertEquals(6, RallyGame.gameState);
        assertEquals(2, RaceSettings.raceState);
        assertArrayEquals(new int[16], game.rankOrder);
        assertEquals(0, RallyGame.levelBest[0]);
        assertTrue(RallyGame.levelRecords[0] > 0);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, RallyGame.menuMode);
    }
}
