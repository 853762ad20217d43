import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font: one image strip of glyphs side by side, and a glyph data stream of the cell height,
 * the first glyph index, the glyph count and one width a glyph.
 */
public final class GlyphFont {
    /**
     * Character code to glyph index; the entries not set map a character to its own code.
     */
    public static int[] charMap = new int[256];
    /**
     * Drawing styles; no view of the game draws with them yet, so drawString does not read them.
     */
    public static boolean outlined;
    public static boolean shadowed;
    public int lineHeight;
    public int lastY;
    private Image image;
    private int first;
    private int[] glyphX;
    private int[] glyphWidth;

    static {
        for (int i = 0; i < charMap.length; i++) {
            charMap[i] = i;
        }
    }

    /**
     * The first two arguments are not used here: every caller passes null.
     */
    public void init(Object unused, Object unused2, InputStream glyphs, Image image) {
        this.image = image;
        try {
            this.lineHeight = glyphs.read();
            this.first = glyphs.read();
            int count = glyphs.read();
            this.glyphX = new int[count];
            this.glyphWidth = new int[count];
            int x = 0;
            // Glyphs sit side by side in the strip, so each x is the sum of the widths before it:
            // widths 5, 3, 4 give x 0, 5, 8.
            for (int i = 0; i < count; i++) {
                this.glyphX[i] = x;
                this.glyphWidth[i] = glyphs.read();
                x += this.glyphWidth[i];
            }
            glyphs.close();
        } catch (Exception e) {
            RallyGame.log(new StringBuffer().append("font ").append(e).toString());
        }
    }

    private int glyph(char c) {
        // Codes 256 and above skip the map and use their own code. A result of -1 means the font
        // has no glyph, and such a character is neither drawn nor counted in the width.
        int index = (c < charMap.length ? charMap[c] : c) - this.first;
        return index >= 0 && index < this.glyphWidth.length ? index : -1;
    }

    private int stringWidth(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            int index = glyph(s.charAt(i));
            if (index != -1) {
                w += this.glyphWidth[index];
            }
        }
        return w;
    }

    /**
     * Anchor bits: 1 centres on x, 2 ends at x, 4 puts the bottom of the line at y.
     */
    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        if ((anchor & 1) != 0) {
            x -= stringWidth(s) / 2;
        } else if ((anchor & 2) != 0) {
            x -= stringWidth(s);
        }
        if ((anchor & 4) != 0) {
            y -= this.lineHeight;
        }
        for (int i = 0; i < s.length(); i++) {
            int index = glyph(s.charAt(i));
            if (index != -1) {
                g.drawRegion(this.image, this.glyphX[index], 0, this.glyphWidth[index], this.lineHeight, 0, x, y, 0);
                x += this.glyphWidth[index];
            }
        }
    }

    /**
     * Draws the glyph of a digit 0..9 at x, y.
     */
    public void drawDigit(Graphics g, int digit, int x, int y) {
        // There is no range check as in glyph: the font must hold the digits and digit must be
        // 0..9.
        int index = '0' + digit - this.first;
        g.drawRegion(this.image, this.glyphX[index], 0, this.glyphWidth[index], this.lineHeight, 0, x, y, 0);
    }

    /**
     * Draws text in lines no wider than width, breaking after any of breakChars; newline starts a
     * new line. lastY is left at the y below the last line.
     */
    public void drawWrapped(Graphics g, String text, int x, int y, int width, int lineHeight, String breakChars, char newline, int anchor) {
        // Empty text draws nothing and leaves lastY at y.
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int lastBreak = -1;
            while (end < text.length() && text.charAt(end) != newline) {
                if (breakChars.indexOf(text.charAt(end)) != -1) {
                    lastBreak = end + 1;
                }
                // A line is cut only after a break character has been seen in it, and it ends just
                // after that character. Text with no break in it stays on one line however wide it
                // is.
                if (stringWidth(text.substring(start, end + 1)) > width && lastBreak > start) {
                    end = lastBreak;
                    break;
                }
                end++;
            }
            // Trimming drops the spaces left at either end of a cut.
            drawString(g, text.substring(start, end).trim(), x, y, anchor);
            y += lineHeight;
            // A newline is consumed. A line cut by width goes on from its break point.
            start = end < text.length() && text.charAt(end) == newline ? end + 1 : end;
        }
        this.lastY = y;
    }
}
