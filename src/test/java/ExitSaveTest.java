/*
 * Checks that the main menu's exit writes settings, name, car setup, track stats and cup progress
 * to the record store and ends the MIDlet. It also checks that syncRecordStore(false) reads the
 * same values back. The first half changes values through the menus and by writing statics
 * directly. The second half overwrites them and reloads, and each value asserted at the end is one
 * that was set before the exit.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitSaveTest {
    @Test
    public void exitSavesAndEndsTheMidletAndTheRecordComesBack() {
        Phone.toMainMenu();
        RallyGame game = Phone.game();
        // settings, name, car page and setup bar
        Phone.press(Phone.DOWN, 4);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.SELECT);
        Phone.press(57);
        Phone.press(Phone.SOFT_LEFT, 2);
        Phone.press(Phone.UP, 3);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SOFT_LEFT, 3);
        // track stats and cup progress as races leave them
        RallyGame.levelBest[5] = 3;
        RallyGame.levelAttempts[5] = 2;
        RallyGame.levelRecords[5] = 123456;
        RallyGame.lastLevel = 4;
        RallyGame.score = 17;
        game.driverPoints[14] = 20;
        // The exit row opens mode 6, and select there saves and ends the MIDlet.
        Phone.press(Phone.DOWN, 6);
        Phone.press(Phone.SELECT);
        assertEquals(6, RallyGame.menuMode);
        Phone.press(Phone.SELECT);
        // The wait gives the MIDlet time to end; afterwards the emulator's current MIDlet is no
        // longer this instance.
        Phone.sleep(300);
        assertEquals(0, RallyGame.gameState);
        assertNotSame(CMIDlet.instance, MIDletBridge.getCurrentMIDlet());
        // a new start reads the record back
        RaceSettings.opponents = true;
        RaceSettings.fuelUse = true;
        RallyGame.playerName = "";
        SaveSettings.gearRatio = 0;
        RallyGame.levelBest[5] = 0;
        RallyGame.levelAttempts[5] = 0;
        RallyGame.levelRecords[5] = -1;
        RallyGame.lastLevel = -1;
        RallyGame.score = 0;
        game.driverPoints[14] = 0;
        RallyGame.race = new RaceSettings();
        // Returns true when a record was read. Track 6 was never touched and still reads -1.
        assertTrue(game.syncRecordStore(false));
        assertFalse(RaceSettings.opponents);
        assertFalse(RaceSettings.fuelUse);
        assertEquals("NAMEW", RallyGame.playerName);
        assertEquals(1, RallyGame.race.tyres);
        assertEquals(195, RallyGame.race.fuelLoad);
        assertEquals(1, RallyGame.race.engine);
        // 130 does not fit a signed byte, so it is read back masked with 255.
        assertEquals(130, SaveSettings.gearRatio & 255);
        assertEquals(3, RallyGame.levelBest[5]);
        assertEquals(2, RallyGame.levelAttempts[5]);
        assertEquals(123456, RallyGame.levelRecords[5]);
        assertEquals(-1, RallyGame.levelRecords[6]);
        assertEquals(4, RallyGame.lastLevel);
        assertEquals(17, RallyGame.score);
        assertEquals(20, game.driverPoints[14]);
    }
}
