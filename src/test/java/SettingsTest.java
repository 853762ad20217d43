import static org.junit.Assert.*;

import org.junit.Test;

public class SettingsTest {
    static void key(int times, int code) {
        for (int i = 0; i < times; i++) {
            Phone.press(code);
        }
    }

    @Test
    public void switchesKeepTheirValueAndTheNameEditorTypesAndDeletes() {
        Phone.toMainMenu();
        RallyGame game = Phone.game();
        key(4, Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertEquals(3, RallyGame.menuMode);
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
        assertFalse(RaceSettings.option37);
        assertFalse(RaceSettings.option38);
        assertFalse(RaceSettings.option120);
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.SELECT);
        assertArrayEquals(new int[] {1, 1, 1, 1, 1, 1, 0}, game.menuValues2);
        // the name row: select edits, digits type, right soft deletes, left soft keeps the name
        key(6, Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertTrue(RallyGame.nameEditing);
        key(6, Phone.SOFT_RIGHT);
        assertEquals("", game.nameEditor.text);
        key(4, 55);
        Phone.press(50);
        assertEquals("SA", game.nameEditor.text);
        Phone.press(50);
        assertEquals("SB", game.nameEditor.text);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_LEFT);
        assertFalse(RallyGame.nameEditing);
        assertEquals("S", RallyGame.playerName);
        assertEquals(3, RallyGame.menuMode);
        // down ends editing too
        Phone.press(Phone.SELECT);
        Phone.press(51);
        Phone.press(Phone.DOWN);
        assertFalse(RallyGame.nameEditing);
        assertEquals("SD", RallyGame.playerName);
        assertEquals(0, game.selectedIndex);
    }
}
