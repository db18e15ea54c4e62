/*
 * Robolectric tests of the shared helpers: file I/O and listing, bitmaps, calendar intervals,
 * Base64, shell commands and the app delegate. Each test works in a temporary folder or in memory,
 * and the expected values are worked examples of each helper's rules.
 */
package cn.fenvinor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void filesReadWriteCopyListAndDelete() throws Exception {
        File text = new File(folder.getRoot(), "a.txt");
        assertTrue(FileUtils.writeText("你好 text", text));
        assertFalse(FileUtils.writeText("", text));
        assertEquals("你好 text", FileUtils.readText(text));
        assertNull(FileUtils.readText(new File(folder.getRoot(), "none")));

        File data = new File(folder.getRoot(), "b.bin");
        assertTrue(FileUtils.writeData(new byte[]{1, 2, 3}, data));
        assertArrayEquals(new byte[]{1, 2, 3}, FileUtils.readData(data, 100));

        File copy = new File(folder.getRoot(), "c.txt");
        assertTrue(FileUtils.copyFile(text.getPath(), copy.getPath()));
        assertEquals("你好 text", FileUtils.readText(copy));

        // Distinct times, data newest, then copy, then text, fix the order expected from
        // listFilesSortRecent.
        assertTrue(text.setLastModified(1_000_000_000L));
        assertTrue(data.setLastModified(3_000_000_000L));
        assertTrue(copy.setLastModified(2_000_000_000L));
        File tree = FileUtils.mkdirsIfNotExists(new File(folder.getRoot(), "d/e"));
        assertTrue(FileUtils.writeText("x", new File(tree, "f.txt")));
        // The sorted list holds only the three top-level files, not folder d or the f.txt inside
        // it, while the recursive listFiles below counts all four files.
        assertEquals(Arrays.asList(data, copy, text), FileUtils.listFilesSortRecent(folder.getRoot()));
        assertEquals(4, FileUtils.listFiles(folder.getRoot(), null, true).size());

        assertTrue(FileUtils.deleteFileOrDir(new File(folder.getRoot(), "d")));
        assertFalse(tree.getParentFile().exists());

        // The suffix is taken after the last dot; a trailing dot or no dot gives an empty string.
        assertEquals("gz", FileUtils.getFileSuffix("a.tar.gz"));
        assertEquals("", FileUtils.getFileSuffix("a."));
        assertEquals("", FileUtils.getFileSuffix("noext"));
        assertEquals("photo.jpg", FileUtils.replaceFileName("IMG.JPG", "Photo"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bitmapsSaveLoadRotateAndCrop() {
        // 40 by 20, all blue with one red pixel at the top left, so where each corner goes can be
        // traced.
        Bitmap bitmap = BitmapUtils.tryCreateBitmap(40, 20);
        bitmap.eraseColor(Color.BLUE);
        bitmap.setPixel(0, 0, Color.RED);
        File png = new File(folder.getRoot(), "a.png");
        assertTrue(BitmapUtils.compress(bitmap, png));

        Bitmap loaded = BitmapUtils.loadBitmap(png.getPath(), 1);
        assertEquals(40, loaded.getWidth());
        assertEquals(20, loaded.getHeight());
        assertEquals(Color.RED, loaded.getPixel(0, 0));
        assertFalse(BitmapUtils.isGifImage(png.getPath()));

        // Rotating by 90 swaps width and height and moves the top left pixel to the top right, x
        // 19 of 20.
        Bitmap rotated = BitmapUtils.rotateBitmap(loaded, 90);
        assertEquals(20, rotated.getWidth());
        assertEquals(40, rotated.getHeight());
        assertEquals(Color.RED, rotated.getPixel(19, 0));

        // The RectF is in fractions of the image: its bottom right quarter, 20 by 10 pixels, which
        // holds no red.
        Bitmap quarter = BitmapUtils.loadBitmapRegion(png, new RectF(0.5f, 0.5f, 1f, 1f));
        assertEquals(20, quarter.getWidth());
        assertEquals(10, quarter.getHeight());
        assertEquals(Color.BLUE, quarter.getPixel(0, 0));
        assertEquals(10, BitmapUtils.scaleBitmap(loaded, 10, 5).getWidth());

        assertEquals(2, BitmapUtils.nextPowerOf2(3));
        assertEquals(4, BitmapUtils.nextPowerOf2(6));
        assertEquals(8, BitmapUtils.nextPowerOf2(12));
        assertEquals(16, BitmapUtils.nextPowerOf2(100));
        assertEquals(3, BitmapUtils.log2(10));
        assertEquals(4, BitmapUtils.log2(16));
        assertEquals(0, BitmapUtils.log2(1));
    }

    /**
     * clear() drops the current time's fields, milliseconds included, so each result is an exact
     * instant in the default time zone; months are zero-based, as Calendar's constants are.
     */
    private static long time(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        return calendar.getTimeInMillis();
    }

    @Test
    public void calendarIntervals() {
        long jan31 = time(2025, Calendar.JANUARY, 31, 12, 0, 0);
        // Flags and result slots run years, months, days, hours, minutes, seconds; 31 January to 1
        // March, both at noon, is 1 month and 1 day.
        int[] months = CalendarUtils.countInterval(jan31, time(2025, Calendar.MARCH, 1, 12, 0, 0),
                true, true, true, true, true, true);
        assertArrayEquals(new int[]{0, 1, 1, 0, 0, 0}, months);

        long end = time(2025, Calendar.FEBRUARY, 2, 14, 3, 4);
        assertArrayEquals(new int[]{0, 0, 2, 2, 3, 4},
                CalendarUtils.countInterval(jan31, end, false, false, true, true, true, true));
        // With seconds off, the 3 min 4 s left over rounds up to 4 minutes instead of being cut to
        // 3.
        assertArrayEquals(new int[]{0, 0, 2, 2, 4, 0},
                CalendarUtils.countInterval(jan31, end, false, false, true, true, true, false));
        // An end before the start gives all zeros, not negative counts.
        assertArrayEquals(new int[]{0, 0, 0, 0, 0, 0},
                CalendarUtils.countInterval(end, jan31, true, true, true, true, true, true));

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time(2025, Calendar.MAY, 5, 1, 2, 3));
        // 1:02:03 is 3600 + 120 + 3 = 3723 seconds after midnight.
        assertEquals(3723, CalendarUtils.getSecondsOfDay(calendar));
    }

    @Test
    public void base64RoundTrips() {
        assertEquals("AQID/w==", Base64Utils.encode(new byte[]{1, 2, 3, -1}));
        assertArrayEquals(new byte[]{1, 2, 3, -1}, Base64Utils.decode("AQID/w=="));
        assertEquals("5L2g5aW9", Base64Utils.encodeToString("你好"));
        assertEquals("你好", Base64Utils.decodeToString("5L2g5aW9"));
        // A single character is not valid Base64, so decode gives null instead of throwing.
        assertNull(Base64Utils.decode("A"));
    }

    @Test(timeout = 60000)
    public void shellCommandsRunAndReportExitCodes() throws Exception {
        // The three commands run in turn, so exit 3 becomes the exit code, while stdout and stderr
        // come back separately.
        CommandLine.ExecResult result = CommandLine.exec("echo out", "echo err >&2", "exit 3");
        assertEquals(3, result.exitCode);
        assertEquals("out\n", result.output);
        assertEquals("err\n", result.errorMsg);
        assertEquals(-1, CommandLine.exec().exitCode);
        // more output than a pipe holds, on both streams
        result = CommandLine.exec("seq 100000", "seq 100000 >&2");
        // Both streams must be read while the process runs or the pipes fill and it stalls; the 60
        // s timeout turns such a stall into a failure, and the tail check shows nothing was cut.
        assertTrue(result.output.endsWith("\n100000\n") && result.errorMsg.endsWith("\n100000\n"));

        File file = folder.newFile("file mode");
        CmdUtils.chmod777(file.getPath());
        assertEquals("rwxrwxrwx", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath())));
    }

    @Test
    public void appDelegateHandsOutContextAndWifi() {
        AppDelegate.init(RuntimeEnvironment.getApplication());
        assertEquals(RuntimeEnvironment.getApplication(), AppDelegate.getContext());
        assertNotNull(AppDelegate.getWifiManager());
    }
}
