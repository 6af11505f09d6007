import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text with a bitmap font. A font strip is one row of 7 px wide glyphs in the order of
 * CHARS; other characters, such as the space, are left blank.
 */
public final class FontUtil {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz";
    private static final int CHAR_WIDTH = 7;
    // The whole-screen clip restored after each string.
    private static int screenWidth;
    private static int screenHeight;

    public FontUtil(final int width, final int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /** Draws s centred on x, its top at y, cutting each glyph out of the font strip. */
    static void drawString(final Graphics g, final String s, final int x, final int y, final Image font) {
        final int left = x - s.length() * CHAR_WIDTH / 2;
        for (int i = 0; i < s.length(); ++i) {
            final int c = CHARS.indexOf(s.charAt(i));
            if (c >= 0) {
                g.setClip(left + i * CHAR_WIDTH, y, CHAR_WIDTH, font.getHeight());
                g.drawImage(font, left + (i - c) * CHAR_WIDTH, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }
}
