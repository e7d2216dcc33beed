/*
 * Checks how ApplicationSettings reads its settings file from app storage. Each test can first
 * write the file's text, then builds a new ApplicationSettings and compares a compact summary of
 * its four flags and longest streak. The cases cover a missing file (defaults, and the file is
 * then written), a too-short flag line and an unparseable streak line.
 */
package carcar.alex.chessvisualizer;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationSettingsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** Writes the file if given, loads it, and returns the flags and streak read as "0010 0". */
	private String load(String file) throws Exception {
		// A null argument skips the write, so the constructor runs against whatever file state the
		// test starts with.
		if (file != null) {
			try (FileOutputStream out = context.openFileOutput("chessvision-settings.txt", 0)) {
				out.write(file.getBytes("UTF-8"));
			}
		}
		ApplicationSettings settings = new ApplicationSettings(context);
		// Flag order is sound, black perspective, algebraic notation, 2D view; for example "0010
		// 0" means only algebraic notation is on and the streak is 0.
		return (settings.isSoundOn() ? "1" : "0") + (settings.isBlackPerspective() ? "1" : "0")
				+ (settings.isAlgebraicNotation() ? "1" : "0") + (settings.isView2d() ? "1" : "0")
				+ " " + settings.getLongestStreak();
	}

	@Test
	public void missingFileGivesAndWritesTheDefaults() throws Exception {
		assertEquals("0010 0", load(null));
		try (FileInputStream in = context.openFileInput("chessvision-settings.txt")) {
			// The stored format is the four-digit flag line, a newline, then the streak as decimal
			// text.
			assertEquals("0010\n0", new String(in.readAllBytes(), "UTF-8"));
		}
	}

	@Test
	public void shortFirstLineLeavesTheDefaultFlags() throws Exception {
		assertEquals("0010 7", load("11\n7"));
	}

	@Test
	public void badStreakLineKeepsTheFlagsRead() throws Exception {
		// "abc" cannot be parsed as a streak, so the expected streak falls back to 0, yet the
		// flags 0101 from the first line are kept.
		assertEquals("0101 0", load("0101\nabc"));
	}
}
