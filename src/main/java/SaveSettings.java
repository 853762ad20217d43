/**
 * The gear ratio and steering setup bars, 0..255 held in a byte; saved with the game.
 */
public final class SaveSettings {
    /**
     * Held in a signed byte, so values above 127 read back negative; readers mask with & 255 (130
     * reads as -126 unmasked).
     */
    public static byte gearRatio = 125;
    public static byte steering = 125;
}
