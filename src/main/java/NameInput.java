import javax.microedition.lcdui.Graphics;

/**
 * The name editor: phone-keypad letters from the digit keys. Another press of the same key within a
 * moment steps the last letter on; right soft deletes the last letter.
 */
public final class NameInput {
    private static final String[] LETTERS = {" 0", "1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"};
    private static final int MAX_LENGTH = 10;
    public String text;
    private int lastKey = -1;
    private long lastTime;
    private int letter;

    public NameInput(String text) {
        this.text = text;
    }

    public void update(int keyBits, long nowMillis) {
        // Bit 32768 deletes the last letter and ends any cycling, so the next digit starts a new
        // letter.
        if ((keyBits & 32768) != 0) {
            if (this.text.length() > 0) {
                this.text = this.text.substring(0, this.text.length() - 1);
            }
            this.lastKey = -1;
        }
        for (int key = 0; key < 10; key++) {
            // digit 0 is bit 512, digits 1..9 are bits 1..256
            if ((keyBits & (key == 0 ? 512 : 1 << (key - 1))) == 0) {
                continue;
            }
            // The same key within 1000 ms replaces the last letter with the next one on that key,
            // wrapping round. Key 2 pressed five times gives A, B, C, 2, A.
            if (key == this.lastKey && nowMillis - this.lastTime < 1000 && this.text.length() > 0) {
                this.letter = (this.letter + 1) % LETTERS[key].length();
                this.text = this.text.substring(0, this.text.length() - 1);
            } else if (this.text.length() < MAX_LENGTH) {
                this.letter = 0;
            } else {
                // At 10 letters a new letter is ignored, though cycling the last one still works.
                return;
            }
            this.text = new StringBuffer().append(this.text).append(LETTERS[key].charAt(this.letter)).toString();
            this.lastKey = key;
            this.lastTime = nowMillis;
            // Only the first pressed digit counts in one call, checking 0 first and then 1..9.
            return;
        }
    }

    /**
     * Draws the name with a blinking cursor after it.
     */
    public void paint(Graphics g, int x, int y, GlyphFont font, int anchor) {
        font.drawString(g, System.currentTimeMillis() / 500 % 2 == 0 ? new StringBuffer().append(this.text).append("_").toString() : this.text, x, y, anchor);
    }
}
