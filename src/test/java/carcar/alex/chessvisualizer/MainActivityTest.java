/*
 * Drives MainActivity under Robolectric the way a user would: it launches it through the launcher
 * intent, taps answer buttons and performs action-bar menu items. It then checks the question
 * text, score line, toasts, board image resource, menu titles and icons, created media players and
 * the saved settings file. The helpers read views and menu items, and answer() works out the reply
 * from the square's colour so that each test can choose a right or a wrong answer. Tests that
 * restart the activity rely on settings saved by the earlier instance.
 */
package carcar.alex.chessvisualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the quiz as a user does: the launcher starts MainActivity, the answer buttons are tapped
 * and the action bar's menu items are performed.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Descriptive file names indexed by algebraic file a to h; for example e gives "K" and a gives
	 * "QR".
	 */
	private static final String[] DESCRIPTIVE_FILES = {"QR", "QN", "QB", "Q", "K", "KB", "KN", "KR"};

	private static Intent launchIntent() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("carcar.alex.chessvisualizer");
	}

	private static MainActivity start() {
		// setup() takes the activity through create, start and resume; idling the main looper then
		// runs posted tasks before any assertion reads the screen.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** The menu that the action bar prepared for the activity. */
	private static Menu menu(MainActivity activity) {
		// The action bar is a support Toolbar with appcompat's id, and the menu items live on it.
		return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
	}

	private static void tap(MainActivity activity, int itemId) {
		// Invokes the item as though the user selected it, which reaches the activity's item
		// handling.
		menu(activity).performIdentifierAction(itemId, 0);
	}

	private static String title(MainActivity activity, int itemId) {
		return menu(activity).findItem(itemId).getTitle().toString();
	}

	private static String text(MainActivity activity, int viewId) {
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}

	private static int image(MainActivity activity) {
		// The shadow reports the resource id the drawable was built from, so it can be compared
		// with mipmap ids.
		return shadowOf(((ImageView) activity.findViewById(R.id.boardImage)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * getIdentifier returns 0 when no resource has that name; tests look up names such as "e4",
	 * "_e4", "_2e4" and "_2de4".
	 */
	private static int mipmap(String name) {
		return RuntimeEnvironment.getApplication().getResources()
				.getIdentifier(name, "mipmap", "carcar.alex.chessvisualizer");
	}

	/** The algebraic square that a question names, such as "e4". */
	private static String square(String question) {
		// Only matches while the question is in algebraic notation; in descriptive notation find()
		// fails and group() throws IllegalStateException.
		Matcher matcher = Pattern.compile("[a-h][1-8]").matcher(question);
		matcher.find();
		return matcher.group();
	}

	/** Taps the button that a player who knows the board would, or the other one. */
	private static void answer(MainActivity activity, boolean right) {
		String question = text(activity, R.id.question);
		String square = square(question);
		// a1 is dark, so a square is dark when its file index plus rank index is even: a1 gives
		// 0+0, dark; e4 gives 4+3=7, light.
		boolean dark = (square.charAt(0) - 'a' + square.charAt(1) - '1') % 2 == 0;
		// For "What is X?" the true button is White, so the claim is "X is White"; otherwise the
		// claim holds when "Black?" matches the square being dark.
		boolean claimHolds = question.startsWith("What is ") ? !dark : question.endsWith("Black?") == dark;
		// A right answer taps the button that agrees with the claim, and a wrong one taps the
		// other.
		activity.findViewById(claimHolds == right ? R.id.true_button : R.id.false_button).performClick();
	}

	@Test
	public void launcherStartsOnAQuestionWithItsAnswerButtons() {
		assertEquals(MainActivity.class.getName(), launchIntent().getComponent().getClassName());
		MainActivity activity = start();
		String screen = text(activity, R.id.question) + "  [" + text(activity, R.id.true_button) + "] ["
				+ text(activity, R.id.false_button) + "]";
		// Printed so that a test run shows the screen as the user saw it.
		System.out.println(screen);
		// Either question form is accepted, each with its own button labels.
		assertTrue(screen, screen.matches("([a-h][1-8] is (White|Black)\\?  \\[True\\] \\[False\\])"
				+ "|(What is [a-h][1-8]\\?  \\[White\\] \\[Black\\])"));
		assertEquals(R.mipmap.chess_board, image(activity));
	}

	@Test
	public void answersAreScoredShownAndFollowedByANewQuestion() {
		MainActivity activity = start();
		Set<String> seen = new HashSet<>();
		int correct = 0;
		// Odd tries answer wrongly and even ones rightly, until all four combinations of question
		// form and outcome are seen, capped at 199 tries.
		for (int tried = 1; seen.size() < 4 && tried < 200; tried++) {
			String question = text(activity, R.id.question);
			boolean right = tried % 2 == 0;
			answer(activity, right);
			correct += right ? 1 : 0;
			seen.add(question.startsWith("What is ") + " " + right);
			// For example, a right answer on the second try expects a score such as "1 / 2 (3.41
			// sec)".
			assertTrue(text(activity, R.id.score).matches(correct + " / " + tried + " \\(\\d+\\.\\d\\d sec\\)"));
			assertEquals(right ? "Correct" : "Incorrect", ShadowToast.getTextOfLatestToast());
			// After an answer the board shows the asked square, using the mipmap named after it.
			assertEquals(mipmap(square(question)), image(activity));
			assertNotEquals(question, text(activity, R.id.question));
		}
		assertEquals(4, seen.size());
	}

	@Test
	public void longestStreakIsShownSavedAndKept() {
		MainActivity activity = start();
		// Three right answers, then a wrong one resets the run and a single right one follows, so
		// the longest streak stays 3.
		for (int i = 0; i < 3; i++)
			answer(activity, true);
		answer(activity, false);
		answer(activity, true);
		assertEquals("Longest streak: 3", title(activity, R.id.longestStreak));
		// A fresh activity reads the streak saved by the previous one.
		assertEquals("Longest streak: 3", title(start(), R.id.longestStreak));
	}

	@Test
	public void soundTogglesAndPlaysEachAnswersSound() {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// The info provider lets shadow players accept any source, and the listener collects the
		// shadow of each player created.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		MainActivity activity = start();
		assertEquals("Sound: off", title(activity, R.id.soundClick));
		answer(activity, true);
		// Sound starts off, so an answer creates no player.
		assertTrue(players.isEmpty());

		tap(activity, R.id.soundClick);
		assertEquals("Sound: on", title(activity, R.id.soundClick));
		assertEquals(R.drawable.ic_sound_on,
				shadowOf(menu(activity).findItem(R.id.soundClick).getIcon()).getCreatedFromResId());
		answer(activity, true);
		answer(activity, false);
		// While sound is on, each answer creates one player: clapping for a right answer and
		// buzzer for a wrong one.
		assertEquals(2, players.size());
		assertEquals(R.raw.clapping, players.get(0).getSourceResId());
		assertEquals(R.raw.buzzer, players.get(1).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());

		tap(activity, R.id.soundClick);
		assertEquals(R.drawable.ic_sound_off,
				shadowOf(menu(activity).findItem(R.id.soundClick).getIcon()).getCreatedFromResId());
		answer(activity, true);
		// Once sound is off again, answering creates no further player.
		assertEquals(2, players.size());
	}

	@Test
	public void notationRewordsTheSameSquare() {
		MainActivity activity = start();
		answer(activity, true);
		String question = text(activity, R.id.question);
		String square = square(question);
		assertEquals("Notation: algebraic", title(activity, R.id.notationClick));
		tap(activity, R.id.notationClick);
		assertEquals("Notation: descriptive", title(activity, R.id.notationClick));
		// From White the rank stays as written: e4 becomes "K4 [W]".
		assertEquals(question.replace(square, DESCRIPTIVE_FILES[square.charAt(0) - 'a'] + square.charAt(1) + " [W]"),
				text(activity, R.id.question));
		// Switching notation resets the image to the plain board.
		assertEquals(R.mipmap.chess_board, image(activity));
		tap(activity, R.id.notationClick);
		assertEquals(question, text(activity, R.id.question));
	}

	@Test
	public void sideCountsDescriptiveRanksFromTheViewerAndSwitchesTheImageSet() {
		MainActivity activity = start();
		String square = square(text(activity, R.id.question));
		tap(activity, R.id.notationClick);
		tap(activity, R.id.perspectiveClick);
		assertEquals("View from white", title(activity, R.id.perspectiveClick));
		// From Black the rank is counted from the viewer: e4 becomes "K" + ('9' - '4') = "K5 [B]".
		assertTrue(text(activity, R.id.question).contains(
				DESCRIPTIVE_FILES[square.charAt(0) - 'a'] + ('9' - square.charAt(1)) + " [B]"));
		// Black-perspective 3D images carry a "_" prefix, and white-perspective ones have none.
		assertEquals(mipmap("_" + square), image(activity));
		tap(activity, R.id.perspectiveClick);
		assertEquals("View from black", title(activity, R.id.perspectiveClick));
		assertEquals(mipmap(square), image(activity));
	}

	@Test
	public void viewSwitchesBetween3dAnd2dImages() {
		MainActivity activity = start();
		String square = square(text(activity, R.id.question));
		tap(activity, R.id.viewClick);
		assertEquals("Switch to 3D", title(activity, R.id.viewClick));
		// 2D images are "_2" plus the square from White and "_2d" plus the square from Black; back
		// in 3D from Black the name is "_" plus the square.
		assertEquals(mipmap("_2" + square), image(activity));
		tap(activity, R.id.perspectiveClick);
		assertEquals(mipmap("_2d" + square), image(activity));
		tap(activity, R.id.viewClick);
		assertEquals("Switch to 2D", title(activity, R.id.viewClick));
		assertEquals(mipmap("_" + square), image(activity));
	}

	@Test
	public void peekShowsTheBoardForTheNotationAndClearsTheScore() {
		MainActivity activity = start();
		answer(activity, true);
		tap(activity, R.id.peekClick);
		// Peek blanks the score and shows the board labelled in the current notation.
		assertEquals("", text(activity, R.id.score));
		assertEquals(R.mipmap.chess_algebraic, image(activity));
		tap(activity, R.id.notationClick);
		tap(activity, R.id.peekClick);
		assertEquals(R.mipmap.chess_descriptive, image(activity));
	}

	@Test
	public void settingsAreSavedAndLoadedAtTheNextStart() throws Exception {
		MainActivity activity = start();
		answer(activity, true);
		// Toggling all four items from the default 0010 gives 1101, and the one right answer gives
		// a streak of 1.
		for (int id : new int[] {R.id.soundClick, R.id.perspectiveClick, R.id.notationClick, R.id.viewClick})
			tap(activity, id);
		try (FileInputStream in = activity.openFileInput("chessvision-settings.txt")) {
			assertEquals("1101\n1", new String(in.readAllBytes(), "UTF-8"));
		}
		activity = start();
		// " [B]" shows that descriptive notation and black perspective were both restored.
		assertTrue(text(activity, R.id.question).contains(" [B]"));
		assertEquals("Sound: on", title(activity, R.id.soundClick));
		assertEquals("Notation: descriptive", title(activity, R.id.notationClick));
		assertEquals("View from white", title(activity, R.id.perspectiveClick));
		assertEquals("Switch to 3D", title(activity, R.id.viewClick));
	}

	@Test
	public void aboutItemOpensTheAboutScreen() {
		MainActivity activity = start();
		tap(activity, R.id.aboutClick);
		// Robolectric records the intent the activity started instead of running it.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
		// The content frame's first child is the layout root, whose first two children hold the
		// title and the about text.
		ViewGroup screen = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Chess Visualizer", ((TextView) screen.getChildAt(0)).getText().toString());
		assertEquals(about.getString(R.string.about_text), ((TextView) screen.getChildAt(1)).getText().toString());
	}
}
