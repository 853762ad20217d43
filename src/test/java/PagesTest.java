/*
 * Opens help, then about, and checks that each has two pages. Right soft turns to page 2 and
 * changes the right soft label. Left soft turns back and then leaves, and right soft on page 2
 * also leaves.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PagesTest {
    @Test
    public void helpAndAboutHaveTwoPagesLeftAtBothEnds() {
        Phone.toMainMenu();
        RallyGame game = Phone.game();
        for (int entry = 5; entry <= 6; entry++) {
            int mode = entry - 1;
            // The cursor moves down only from where the last pass left it: row 4 for help, row 5
            // for about.
            for (int i = game.selectedIndex; i < entry; i++) {
                Phone.press(Phone.DOWN);
            }
            Phone.press(Phone.SELECT);
            assertEquals(mode, RallyGame.menuMode);
            Phone.press(Phone.SOFT_RIGHT);
            assertEquals(2, entry == 5 ? game.helpPage : game.aboutPage);
            assertEquals(RallyGame.texts[116], game.rightSoftText);
            Phone.press(Phone.SOFT_LEFT);
            assertEquals(RallyGame.texts[112], game.rightSoftText);
            Phone.press(Phone.SOFT_LEFT);
            assertEquals(0, RallyGame.menuMode);
            Phone.press(Phone.SELECT);
            Phone.press(Phone.SOFT_RIGHT, 2);
            assertEquals(0, RallyGame.menuMode);
        }
        // The about text must hold the version text somewhere after its first character.
        assertTrue(game.aboutText.indexOf("1.0.0") > 0);
    }
}
