/*
 * Checks the settings screen. Each on/off row keeps the value it was switched to, and a new visit
 * shows those values. The name row's editor types with digit keys, deletes with right soft, and
 * ends with left soft or down.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SettingsTest {
    @Test
    public void switchesKeepTheirValueAndTheNameEditorTypesAndDeletes() {
        Phone.toMainMenu();
        RallyGame game = Phone.game();
        Phone.press(Phone.DOWN, 4);
        Phone.press(Phone.SELECT);
        assertEquals(3, RallyGame.menuMode);
        // On the music row, right turns music on and left turns it off.
        Phone.press(Phone.RIGHT);
        assertTrue(RallyGame.musicOn);
        Phone.press(Phone.LEFT);
        assertFalse(RallyGame.musicOn);
        // vibration, opponents, damage, fuel use, automatic gears: each switched off
        for (int row = 1; row < 6; row++) {
            Phone.press(Phone.DOWN);
            Phone.press(Phone.RIGHT);
        }
        assertFalse(RallyGame.vibrateOn);
        assertFalse(RaceSettings.opponents);
        assertFalse(RaceSettings.damage);
        assertFalse(RaceSettings.fuelUse);
        assertFalse(RaceSettings.autoGears);
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.SELECT);
        // Reopening the screen shows option index 1 for each of the six switched rows and 0 for
        // the name row.
        assertArrayEquals(new int[] {1, 1, 1, 1, 1, 1, 0}, game.menuValues);
        // the name row: select edits, digits type, right soft deletes, left soft keeps the name
        Phone.press(Phone.DOWN, 6);
        Phone.press(Phone.SELECT);
        assertTrue(RallyGame.nameEditing);
        // Six deletes clear the name. Key 55 four times and then 50 type "SA", and pressing 50
        // again turns the A into B.
        Phone.press(Phone.SOFT_RIGHT, 6);
        assertEquals("", game.nameEditor.text);
        Phone.press(55, 4);
        Phone.press(50);
        assertEquals("SA", game.nameEditor.text);
        Phone.press(50);
        assertEquals("SB", game.nameEditor.text);
        // One delete drops the B, and left soft keeps "S" as the name and leaves the editor.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_LEFT);
        assertFalse(RallyGame.nameEditing);
        assertEquals("S", RallyGame.playerName);
        assertEquals(3, RallyGame.menuMode);
        // down ends editing too
        Phone.press(Phone.SELECT);
        // Key 51 adds D, and down both ends editing and moves the cursor from the last row, the
        // name, to row 0.
        Phone.press(51);
        Phone.press(Phone.DOWN);
        assertFalse(RallyGame.nameEditing);
        assertEquals("SD", RallyGame.playerName);
        assertEquals(0, game.selectedIndex);
    }
}
