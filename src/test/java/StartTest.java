/*
 * Starts the MIDlet and checks that the splash has loaded its texts and font. Key 5 then opens the
 * sound question, and right soft answers it with music on and reaches the main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashLoadsThenTheSoundQuestionLeadsToTheMenuWithMusicOn() {
        Phone.start();
        assertEquals(1, RallyGame.gameState);
        assertNotNull(RallyGame.texts[154]);
        // 'A' and 'B' have glyphs of their own
        assertEquals(65, GlyphFont.charMap['A']);
        assertEquals(66, GlyphFont.charMap['B']);
        Phone.press(Phone.FIVE);
        assertEquals(9, RallyGame.gameState);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(2, RallyGame.gameState);
        assertEquals(0, RallyGame.menuMode);
        assertTrue(RallyGame.musicOn);
        assertTrue(RallyGame.music.enabled);
    }
}
