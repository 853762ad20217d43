import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Resource libraries and the small readers the game shares. A library is a text file of the jar
 * that names one resource of the jar per line: entry n is line n.
 */
public final class ResourceLib {
    private static final Random rnd = new Random(System.currentTimeMillis());
    private static String[] entries;
    // entries read by getBytes, kept until release
    private static byte[][] cache;

    /**
     * Opens the library of the given name; the flag is not used by this form of library.
     */
    public static void open(String name, boolean unused) {
        // Opening replaces the open library and its cache.
        entries = readStrings(null, ResourceLib.class.getResourceAsStream(name));
        cache = new byte[entries.length][];
    }

    public static void close() {
        entries = null;
        // No entry can be read until the next open.
        cache = null;
    }

    public static byte[] getBytes(int entry) {
        if (cache[entry] == null) {
            // An entry is read once and kept; later calls return the same array until release.
            cache[entry] = readAll(ResourceLib.class.getResourceAsStream(entries[entry]));
        }
        return cache[entry];
    }

    /**
     * The stream comes from the cache when the entry is held, else as a fresh stream from the jar
     * on every call. The reader closes it.
     */
    public static InputStream getStream(int entry) {
        if (cache[entry] != null) {
            return new ByteArrayInputStream(cache[entry]);
        }
        return ResourceLib.class.getResourceAsStream(entries[entry]);
    }

    public static void release(int entry) {
        cache[entry] = null;
    }

    private static byte[] readAll(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        try {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        return out.toByteArray();
    }

    /**
     * Reads UTF-8 text, one string a line. The first argument is not used here: every caller
     * passes null.
     */
    public static String[] readStrings(String[] unused, InputStream in) {
        String all;
        try {
            all = new String(readAll(in), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        }
        Vector lines = new Vector();
        int start = 0;
        while (start < all.length()) {
            // A last line without a newline is still an entry, and a final newline adds no empty
            // one. A carriage return stays part of its line.
            int end = all.indexOf('\n', start);
            if (end == -1) {
                end = all.length();
            }
            lines.addElement(all.substring(start, end));
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Builds an image whose visible pixels all take one colour: when light is set an orange that
     * reads on the dark bars and on white, else rgb.
     */
    public static Image loadImage(InputStream in, int rgb, int light) {
        byte[] data = readAll(in);
        Image image = Image.createImage(data, 0, data.length);
        int w = image.getWidth();
        int h = image.getHeight();
        int[] argb = new int[w * h];
        image.getRGB(argb, 0, w, 0, 0, w, h);
        for (int i = 0; i < argb.length; i++) {
            // Each pixel keeps its alpha and only its colour is replaced, so the shape and its
            // soft edges stay.
            argb[i] = (argb[i] & -16777216) | (light != 0 ? 14712832 : rgb);
        }
        return Image.createRGBImage(argb, w, h, true);
    }

    public static int random(int n) {
        // n must be positive; the result is 0..n-1.
        return rnd.nextInt(n);
    }

    /**
     * A value from b up to a, a excluded; every caller passes a > b.
     */
    public static int randomRange(int a, int b) {
        // For example, randomRange(10, 4) gives 4..9.
        return b + random(a - b);
    }

    public static byte readByte(InputStream in) throws IOException {
        // The end of the stream reads as -1, the same as a stored 255.
        return (byte) in.read();
    }

    /**
     * One stored byte, 0..255: the save record keeps every short field in a single byte.
     */
    public static short readShort(InputStream in) throws IOException {
        // The end of the stream reads as -1.
        return (short) in.read();
    }

    /**
     * Four bytes, least significant first.
     */
    public static int readInt(InputStream in) throws IOException {
        // For example, the bytes 16, 39, 0, 0 give 10000.
        return in.read() | (in.read() << 8) | (in.read() << 16) | (in.read() << 24);
    }
}
