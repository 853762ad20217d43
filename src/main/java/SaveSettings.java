/**
 * The setup bars 35 and 36, 0..255 held in a byte; saved with the game.
 */
public final class SaveSettings {
    public static byte option35 = 125;
    public static byte option36 = 125;
}
