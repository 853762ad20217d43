import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class RaceTest {
    @Test
    public void haltPauseMenuHidingAndTheStopOnTheCarPage() throws Exception {
        Phone.toMainMenu();
        RallyGame game = Phone.game();
        RaceSettings.damage = false;
        RaceSettings.fuelUse = false;
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SOFT_RIGHT, 4);
        Phone.waitFor(3);
        RaceSettings race = RallyGame.race;
        Phone.drive(1024, 100);
        assertEquals(1, RaceSettings.raceState);
        // right soft halts; going on leaves the halt out of the race clocks
        long start = race.raceStartTime;
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(RallyGame.raceHalted);
        long base = RaceSettings.timerBase;
        Phone.sleep(300);
        assertEquals(base, RaceSettings.timerBase);
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(RallyGame.raceHalted);
        assertTrue(race.raceStartTime - start >= 300);
        // left soft opens the pause menu; resume goes on
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(7, RallyGame.menuMode);
        assertEquals(2, RallyGame.gameState);
        Phone.press(Phone.SELECT);
        assertEquals(3, RallyGame.gameState);
        // hiding the window drops into the pause menu
        game.hideNotify();
        game.showNotify();
        assertEquals(7, RallyGame.menuMode);
        assertEquals(2, RallyGame.gameState);
        Phone.press(Phone.SELECT);
        assertEquals(3, RallyGame.gameState);
        // the MIDlet paused and started again, as on minimise and restore: the pause menu, then
        // the keys act again
        MIDletAccess midlet = MIDletBridge.getMIDletAccess(CMIDlet.instance);
        // Called directly, as the platform does on minimise; the race has to be in the pause menu
        // before startApp.
        midlet.pauseApp();
        assertEquals(2, RallyGame.gameState);
        assertEquals(7, RallyGame.menuMode);
        midlet.startApp();
        Phone.press(Phone.SELECT);
        assertEquals(3, RallyGame.gameState);
        // the stop at lap 3: hard tyres on the car page, select goes on, the car is serviced
        Phone.drive(1024, 200000);
        assertEquals(8, RallyGame.menuMode);
        // Down to the tyres row, and right picks the hard tyres (1).
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        // a tank that ran dry on the way in is filled, not the end of the race
        race.fuel = 0;
        Phone.press(Phone.SELECT);
        assertEquals(3, RallyGame.gameState);
        assertEquals(1, race.tyres);
        // 125 ticks with no keys: the race is still on and the fuel equals fuelLoad << 8 (195
        // becomes 49920).
        Phone.drive(0, 125);
        assertEquals(1, RaceSettings.raceState);
        assertEquals(race.fuelLoad << 8, race.fuel);
        assertEquals(25600, RaceSettings.condition);
        // the pause menu's menu row leaves the race
        Phone.press(Phone.SOFT_LEFT);
        // The menu row is the fourth row of the pause menu (PAUSE_KEYS index 3).
        Phone.press(Phone.DOWN, 3);
        Phone.press(Phone.SELECT);
        assertEquals(0, RallyGame.menuMode);
        assertEquals(2, RallyGame.gameState);
    }
}
