/*
 * Walks the main menu from the top. The cursor wraps between the eight rows, and each of the seven
 * rows below the first opens its own menu mode and returns to its own row on left soft. The first
 * three of these rows also set the game mode. Finally, exit is declined and the top row starts a
 * quick race.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void cursorWrapsAndEveryEntryOpensItsScreen() {
        Phone.toMainMenu();
        assertFalse(RallyGame.musicOn);
        assertFalse(RallyGame.music.enabled);
        RallyGame game = Phone.game();
        // Up from row 0 wraps to row 7, and down wraps back to 0.
        Phone.press(Phone.UP);
        assertEquals(7, game.selectedIndex);
        Phone.press(Phone.DOWN);
        assertEquals(0, game.selectedIndex);
        // single race, cup, practice, settings, help, about, exit
        int[] modes = {1, 1, 1, 3, 4, 5, 6};
        // Game modes set by the single race, cup and practice rows, in that order; later rows
        // leave gameMode unchecked.
        int[] gameModes = {2, 3, 0};
        for (int entry = 1; entry < 8; entry++) {
            Phone.press(Phone.DOWN);
            Phone.press(Phone.SELECT);
            assertEquals(2, RallyGame.gameState);
            assertEquals(modes[entry - 1], RallyGame.menuMode);
            if (entry <= 3) {
                assertEquals(gameModes[entry - 1], RallyGame.gameMode);
            }
            Phone.press(Phone.SOFT_LEFT);
            assertEquals(0, RallyGame.menuMode);
            assertEquals(entry, game.selectedIndex);
        }
        // exit, then no: back to the main menu
        Phone.press(Phone.SELECT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertEquals(0, RallyGame.menuMode);
        assertEquals(2, RallyGame.gameState);
        // quick race
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertEquals(1, RallyGame.gameMode);
        Phone.waitFor(3);
    }
}
