/*
 * Runs a quiz about square colours on an 8×8 board. pickQuestion draws a random square (file and
 * rank 0–7), a colour and a question style, writes the question and stores in answer which button
 * is correct. choose scores the pressed button against answer and updates the score, streak and
 * best streak. It then plays a sound, shows the answered square's image and asks the next
 * question. Menu handlers toggle sound, notation, perspective and view, save each through
 * ApplicationSettings and re-render the current question without replacing it. square and
 * getBoardId read the notation, perspective and view flags, so those fields must be loaded before
 * the first question is built.
 */
package carcar.alex.chessvisualizer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Keeps all quiz state in fields shared by the lifecycle callbacks, the answer handler choose and
 * the menu handlers.
 */
public class MainActivity
	extends AppCompatActivity
{
	/**
	 * Which button is correct for the current question: true means true_button, false means
	 * false_button. pickQuestion and redrawBoard recompute it.
	 */
	private boolean answer = false;
	/**
	 * These defaults are replaced by the stored settings in onCreate before any question is built.
	 */
	private boolean soundOn = false;
	private boolean algebraicOn = true;
	private boolean blackPerspective = false;
	private boolean view2d = false;
	/**
	 * The menu captured in onPrepareOptionsMenu; it stays null until the options menu has been
	 * prepared, and choose uses it to retitle the best-streak item.
	 */
	private Menu menu = null;
	/**
	 * Player for the latest sound; playSound releases the previous one before creating the next,
	 * and onDestroy releases the last one.
	 */
	private MediaPlayer FXPlayer;
	/**
	 * Milliseconds when the current question was shown or a menu action was last handled; choose
	 * measures the answer time from it.
	 */
	private long startTime;
	/**
	 * The best streak is loaded from and saved to ApplicationSettings, while streak lives only in
	 * this field and drops to 0 on a wrong answer.
	 */
	private int longestStreak = 0;
	private int streak = 0;

	/**
	 * Image resource for the current question's square, shown by choose once the question has been
	 * answered.
	 */
	private int imageId = 0;
	/**
	 * Session counters behind the score line, held only in these fields.
	 */
	private int totalTried = 0;
	private int totalCorrect = 0;
	/**
	 * A value of -1 means no question has been asked yet, so the first pass of the loop in
	 * pickQuestion accepts any square. questionColor is 0 for black and 1 for white; questionStyle
	 * is 0 for a true/false question and 1 for a white/black question.
	 */
	private int questionFile = -1;
	private int questionRank = -1;
	private int questionColor = -1;
	private int questionStyle = -1;

	private ApplicationSettings applicationSettings = null;

	/**
	 * A square is dark when file plus rank is even. With 0-based indices, a1 (0, 0) sums to 0 and
	 * is dark, while e4 (4, 3) sums to 7 and is light. The sum is symmetric, so callers may pass
	 * the two indices in either order.
	 */
	private static boolean isBlack(final int file, final int rank) {
		return ((rank + file) % 2 == 0);
	}

	/**
	 * Loads the stored flags and best streak before setContentView and pickQuestion, because the
	 * first question's text and image depend on the notation, perspective and view flags, and
	 * pickQuestion needs the inflated views to write into.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for the toggle handlers and for saving a new best streak in choose.
		this.applicationSettings = new ApplicationSettings(this);
		this.soundOn = applicationSettings.isSoundOn();
		this.blackPerspective = applicationSettings.isBlackPerspective();
		this.algebraicOn = applicationSettings.isAlgebraicNotation();
		this.view2d = applicationSettings.isView2d();
		this.longestStreak = applicationSettings.getLongestStreak();

		setContentView(R.layout.activity_main);
		pickQuestion();
	}

	/**
	 * Runs each time the menu is about to be shown, so titles and icons are rebuilt from the
	 * fields every time; it also keeps the menu for choose.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		this.menu = menu;
		loadPreferences(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Draws a new question and records it in the question fields, imageId and answer. Flooring
	 * Math.random() * 8 gives 0–7 for file and rank, and * 2 gives 0 or 1 for colour and style.
	 * The loop redraws only when both file and rank repeat the previous question, so the same
	 * square is never asked twice in a row, though colour and style may repeat.
	 */
	private void pickQuestion() {
		int file;
		int rank;
		int color;
		int style;
		do {
			file = (int) Math.floor(Math.random() * 8);
			rank = (int) Math.floor(Math.random() * 8);
			color = (int) Math.floor(Math.random() * 2);
			style = (int) Math.floor(Math.random() * 2);
		} while ((file == this.questionFile) && (rank == this.questionRank));

		this.questionFile = file;
		this.questionRank = rank;
		this.questionColor = color;
		this.questionStyle = style;
		// The image is chosen now but shown only after the answer, in choose.
		this.imageId = getBoardId(file, rank);

		final TextView questionView = this.findViewById(R.id.question);
		// Button labels are rebuilt only when the question view exists.
		if (questionView != null) {
			questionView.setText(makeStatement(file, rank, color, style));
			buildAnswerChoices(style);
		}

		// For a true/false question the answer is true when the named colour matches the square:
		// e4 (4, 3) is light, so "e4 is black?" (color 0) gives false. For a white/black question
		// the true button carries the white label, so the answer is true exactly when the square
		// is light.
		if (style == 0) {
			if (isBlack(rank, file)) {
				this.answer = (color == 0);
			} else {
				this.answer = (color == 1);
			}
		} else {
			this.answer = !isBlack(rank, file);
		}
		// The timer restarts only once the new question is on screen.
		startTime = System.currentTimeMillis();
	}

	/**
	 * Labels the two buttons for the style: true/false for style 0, white/black for style 1. The
	 * white label goes on the true button to match how answer is computed.
	 */
	private void buildAnswerChoices(int style) {
		final TextView trueButton = this.findViewById(R.id.true_button);
		final TextView falseButton = this.findViewById(R.id.false_button);

		if ((trueButton != null) && (falseButton != null)) {
			if (style == 0) {
				trueButton.setText(getResources().getString(R.string.true_string));
				falseButton.setText(getResources().getString(R.string.false_string));
			} else {
				trueButton.setText(getResources().getString(R.string.white));
				falseButton.setText(getResources().getString(R.string.black));
			}
		}
	}

	/**
	 * Re-renders the current question after a display setting changes, without drawing a new one.
	 * It recomputes imageId and answer from the stored file, rank, colour and style, and rewrites
	 * the question text in the current notation and perspective. Button labels are left as they
	 * are because the style has not changed.
	 */
	private void redrawBoard() {
		final int file = questionFile;
		final int rank = questionRank;
		final int color = questionColor;
		final int style = questionStyle;
		this.imageId = getBoardId(file, rank);

		final TextView questionView = this.findViewById(R.id.question);
		if (questionView != null)
			questionView.setText(makeStatement(file, rank, color, style));
		// Same rule as in pickQuestion; the display flags do not change the square's colour, so
		// the result equals the previous answer.
		if (style == 0) {
			if (isBlack(rank, file)) {
				this.answer = (color == 0);
			} else {
				this.answer = (color == 1);
			}
		} else {
			this.answer = !isBlack(rank, file);
		}
		// The plain board keeps the square hidden while the question is still open.
		final ImageView imageSquare = this.findViewById(R.id.boardImage);
		if (imageSquare != null)
			imageSquare.setImageResource(R.mipmap.chess_board);
	}

	/**
	 * Releases the last sound's player, which playSound otherwise frees only on the next sound.
	 */
	@Override
	protected void onDestroy() {
		if (this.FXPlayer != null) {
			this.FXPlayer.release();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	/**
	 * Restarts the timer so time spent on the about screen is not counted in the next answer, then
	 * opens AboutActivity.
	 */
	public void onAboutClick(MenuItem item) {
		this.startTime = System.currentTimeMillis();
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	/**
	 * Handles both answer buttons; any view other than true_button counts as answering false. The
	 * elapsed time runs from startTime, so 2470 ms shows as 2.47 sec in a score line such as "3 /
	 * 5 (2.47 sec)".
	 */
	@SuppressLint("DefaultLocale")
	public void choose(View buttonView) {
		boolean mAnswer = false;
		final long estimatedTime = System.currentTimeMillis() - this.startTime;
		final double elapsed = estimatedTime / 1000.0;
		if (buttonView.getId() == R.id.true_button) {
			mAnswer = true;
		}

		if (buttonView.getId() == R.id.false_button) {
			mAnswer = false;
		}

		final String response;
		this.totalTried++;
		// A correct answer raises the score and the streak. When the streak passes the best, the
		// best-streak menu title is rewritten and the new value saved. A wrong answer resets the
		// streak to 0 and leaves the best as it was.
		if (this.answer == mAnswer) {
			response = getResources().getString(R.string.correct);
			this.totalCorrect++;
			this.streak++;
			if (this.streak > this.longestStreak) {
				this.longestStreak = this.streak;
				// This is the menu stored by onPrepareOptionsMenu.
				final MenuItem item = this.menu.findItem(R.id.longestStreak);
				item.setTitle(getResources().getString(R.string.longest_streak) + ": " + this.longestStreak);
				applicationSettings.setLongestStreak(this.streak);
			}
			playSound(R.raw.clapping);
		} else {
			response = getResources().getString(R.string.incorrect);
			this.streak = 0;
			playSound(R.raw.buzzer);
		}

		final TextView score = this.findViewById(R.id.score);
		if (score != null)
			score.setText(String.format("%d / %d (%.2f sec)", this.totalCorrect, this.totalTried, elapsed));
		Toast.makeText(MainActivity.this, response, Toast.LENGTH_LONG).show();
		// Shows the answered square's image from imageId before pickQuestion overwrites it with
		// the next square; swapping these two steps would show the new question's square instead.
		final ImageView imageSquare = this.findViewById(R.id.boardImage);
		if (imageSquare != null)
			imageSquare.setImageResource(this.imageId);
		pickQuestion();
	}

	/**
	 * Shows the full labelled board in the current notation, clears the score line and restarts
	 * the timer so the peek is not counted in the next answer time. The board stays until the next
	 * answer or display change.
	 */
	public void onPeekClick(MenuItem item){
		this.startTime = System.currentTimeMillis();
		final TextView score = this.findViewById(R.id.score);
		if (score != null)
			score.setText("");
		final ImageView imageSquare = this.findViewById(R.id.boardImage);
		if (imageSquare != null)
			imageSquare.setImageResource(this.algebraicOn ? R.mipmap.chess_algebraic : R.mipmap.chess_descriptive);
	}

	/**
	 * Titles each item from the fields. Sound and notation items get the string for the current
	 * state, while view and perspective items get the other option, for example view_3d while
	 * view2d is on. Every id looked up here must exist in menu_main, since the findItem results
	 * are used without a null check.
	 */
	private void loadPreferences(final Menu menu) {
		MenuItem item = menu.findItem(R.id.soundClick);
		if (this.soundOn) {
			item.setTitle(getResources().getString(R.string.sound_on));
			item.setIcon(R.drawable.ic_sound_on);
		} else {
			item.setTitle(getResources().getString(R.string.sound_off));
			item.setIcon(R.drawable.ic_sound_off);
		}

		item = menu.findItem(R.id.viewClick);
		if (this.view2d) {
			item.setTitle(getResources().getString(R.string.view_3d));
		} else {
			item.setTitle(getResources().getString(R.string.view_2d));
		}

		item = menu.findItem(R.id.notationClick);
		if (this.algebraicOn) {
			item.setTitle(getResources().getString(R.string.algebraic_on));
		} else {
			item.setTitle(getResources().getString(R.string.algebraic_off));
		}

		item = menu.findItem(R.id.perspectiveClick);
		if (this.blackPerspective) {
			item.setTitle(getResources().getString(R.string.view_white));
		} else {
			item.setTitle(getResources().getString(R.string.view_black));
		}

		item = menu.findItem(R.id.longestStreak);
		item.setTitle(getResources().getString(R.string.longest_streak) + ": " + this.longestStreak);
	}

	/**
	 * Each toggle handler restarts the timer, flips its flag, saves it to ApplicationSettings and
	 * retitles the tapped item the way loadPreferences does. Sound needs no redraw because only
	 * playSound reads it.
	 */
	public void onSoundClick(MenuItem item) {
		this.startTime = System.currentTimeMillis();

		this.soundOn = !this.soundOn;
		this.applicationSettings.setSoundOn(this.soundOn);
		if (this.soundOn) {
			item.setTitle(getResources().getString(R.string.sound_on));
			item.setIcon(R.drawable.ic_sound_on);
		} else {
			item.setTitle(getResources().getString(R.string.sound_off));
			item.setIcon(R.drawable.ic_sound_off);
		}
	}

	/**
	 * Switching notation rewrites the question text through redrawBoard; for example b3 becomes
	 * QN3 [W] from white's side.
	 */
	public void onNotationClick(MenuItem item) {
		this.startTime = System.currentTimeMillis();

		this.algebraicOn = !this.algebraicOn;
		this.applicationSettings.setAlgebraicNotation(this.algebraicOn);
		if (this.algebraicOn) {
			item.setTitle(getResources().getString(R.string.algebraic_on));
		} else {
			item.setTitle(getResources().getString(R.string.algebraic_off));
		}
		redrawBoard();
	}

	/**
	 * Perspective changes both the square image and the descriptive rank, so redrawBoard rewrites
	 * the question text before the image is replaced.
	 */
	public void onPerspectiveClick(MenuItem item) {
		this.startTime = System.currentTimeMillis();

		this.blackPerspective = !this.blackPerspective;
		this.applicationSettings.setBlackPerspective(this.blackPerspective);
		if (this.blackPerspective) {
			item.setTitle(getResources().getString(R.string.view_white));
		} else {
			item.setTitle(getResources().getString(R.string.view_black));
		}
		redrawBoard();
		// Replaces the plain board set by redrawBoard with the current square's image for the new
		// perspective.
		this.imageId = getBoardId(questionFile, questionRank);
		final ImageView imageSquare = this.findViewById(R.id.boardImage);
		if (imageSquare != null)
			imageSquare.setImageResource(this.imageId);
	}

	/**
	 * Works like onPerspectiveClick but switches image sets by view2d; the question text does not
	 * depend on this flag, so only the image changes.
	 */
	public void onViewClick(MenuItem item) {
		this.startTime = System.currentTimeMillis();

		this.view2d = !this.view2d;
		this.applicationSettings.setView2d(this.view2d);
		if (this.view2d) {
			item.setTitle(getResources().getString(R.string.view_3d));
		} else {
			item.setTitle(getResources().getString(R.string.view_2d));
		}
		redrawBoard();
		this.imageId = getBoardId(questionFile, questionRank);
		final ImageView imageSquare = this.findViewById(R.id.boardImage);
		if (imageSquare != null)
			imageSquare.setImageResource(this.imageId);
	}

	/**
	 * Maps a 0-based file and rank to that square's image. There is one image set per view2d
	 * value, and within each set a separate image per perspective. For example, file 2 and rank 4
	 * with view2d off and the black perspective returns R.mipmap._c5.
	 */
	private int getBoardId(final int file, final int rank) {
		if (this.view2d) {
			if ((rank == 0) & (file == 0)) {
				return this.blackPerspective ? R.mipmap._2da1 : R.mipmap._2a1;
			} else if ((rank == 1) & (file == 0)) {
				return this.blackPerspective ? R.mipmap._2da2 : R.mipmap._2a2;
			} else if ((rank == 2) & (file == 0)) {
				return this.blackPerspective ? R.mipmap._2da3 : R.mipmap._2a3;
			} else if ((rank == 3) & (file == 0)) {
				return this.blackPerspective ? R.mipmap._2da4 : R.mipmap._2a4;
			} else if ((rank == 4) & (file == 0)) {
				return this.blackPerspective ? R.mipmap._2da5 : R.mipmap._2a5;
			} else if ((rank == 5) & (file == 0)) {
				return this.blackPerspective ? R.mipmap._2da6 : R.mipmap._2a6;
			} else if ((rank == 6) & (file == 0)) {
				return this.blackPerspective ? R.mipmap._2da7 : R.mipmap._2a7;
			} else if ((rank == 7) & (file == 0)) {
				return this.blackPerspective ? R.mipmap._2da8 : R.mipmap._2a8;
			} else if ((rank == 0) & (file == 1)) {
				return this.blackPerspective ? R.mipmap._2db1 : R.mipmap._2b1;
			} else if ((rank == 1) & (file == 1)) {
				return this.blackPerspective ? R.mipmap._2db2 : R.mipmap._2b2;
			} else if ((rank == 2) & (file == 1)) {
				return this.blackPerspective ? R.mipmap._2db3 : R.mipmap._2b3;
			} else if ((rank == 3) & (file == 1)) {
				return this.blackPerspective ? R.mipmap._2db4 : R.mipmap._2b4;
			} else if ((rank == 4) & (file == 1)) {
				return this.blackPerspective ? R.mipmap._2db5 : R.mipmap._2b5;
			} else if ((rank == 5) & (file == 1)) {
				return this.blackPerspective ? R.mipmap._2db6 : R.mipmap._2b6;
			} else if ((rank == 6) & (file == 1)) {
				return this.blackPerspective ? R.mipmap._2db7 : R.mipmap._2b7;
			} else if ((rank == 7) & (file == 1)) {
				return this.blackPerspective ? R.mipmap._2db8 : R.mipmap._2b8;
			} else if ((rank == 0) & (file == 2)) {
				return this.blackPerspective ? R.mipmap._2dc1 : R.mipmap._2c1;
			} else if ((rank == 1) & (file == 2)) {
				return this.blackPerspective ? R.mipmap._2dc2 : R.mipmap._2c2;
			} else if ((rank == 2) & (file == 2)) {
				return this.blackPerspective ? R.mipmap._2dc3 : R.mipmap._2c3;
			} else if ((rank == 3) & (file == 2)) {
				return this.blackPerspective ? R.mipmap._2dc4 : R.mipmap._2c4;
			} else if ((rank == 4) & (file == 2)) {
				return this.blackPerspective ? R.mipmap._2dc5 : R.mipmap._2c5;
			} else if ((rank == 5) & (file == 2)) {
				return this.blackPerspective ? R.mipmap._2dc6 : R.mipmap._2c6;
			} else if ((rank == 6) & (file == 2)) {
				return this.blackPerspective ? R.mipmap._2dc7 : R.mipmap._2c7;
			} else if ((rank == 7) & (file == 2)) {
				return this.blackPerspective ? R.mipmap._2dc8 : R.mipmap._2c8;
			} else if ((rank == 0) & (file == 3)) {
				return this.blackPerspective ? R.mipmap._2dd1 : R.mipmap._2d1;
			} else if ((rank == 1) & (file == 3)) {
				return this.blackPerspective ? R.mipmap._2dd2 : R.mipmap._2d2;
			} else if ((rank == 2) & (file == 3)) {
				return this.blackPerspective ? R.mipmap._2dd3 : R.mipmap._2d3;
			} else if ((rank == 3) & (file == 3)) {
				return this.blackPerspective ? R.mipmap._2dd4 : R.mipmap._2d4;
			} else if ((rank == 4) & (file == 3)) {
				return this.blackPerspective ? R.mipmap._2dd5 : R.mipmap._2d5;
			} else if ((rank == 5) & (file == 3)) {
				return this.blackPerspective ? R.mipmap._2dd6 : R.mipmap._2d6;
			} else if ((rank == 6) & (file == 3)) {
				return this.blackPerspective ? R.mipmap._2dd7 : R.mipmap._2d7;
			} else if ((rank == 7) & (file == 3)) {
				return this.blackPerspective ? R.mipmap._2dd8 : R.mipmap._2d8;
			} else if ((rank == 0) & (file == 4)) {
				return this.blackPerspective ? R.mipmap._2de1 : R.mipmap._2e1;
			} else if ((rank == 1) & (file == 4)) {
				return this.blackPerspective ? R.mipmap._2de2 : R.mipmap._2e2;
			} else if ((rank == 2) & (file == 4)) {
				return this.blackPerspective ? R.mipmap._2de3 : R.mipmap._2e3;
			} else if ((rank == 3) & (file == 4)) {
				return this.blackPerspective ? R.mipmap._2de4 : R.mipmap._2e4;
			} else if ((rank == 4) & (file == 4)) {
				return this.blackPerspective ? R.mipmap._2de5 : R.mipmap._2e5;
			} else if ((rank == 5) & (file == 4)) {
				return this.blackPerspective ? R.mipmap._2de6 : R.mipmap._2e6;
			} else if ((rank == 6) & (file == 4)) {
				return this.blackPerspective ? R.mipmap._2de7 : R.mipmap._2e7;
			} else if ((rank == 7) & (file == 4)) {
				return this.blackPerspective ? R.mipmap._2de8 : R.mipmap._2e8;
			} else if ((rank == 0) & (file == 5)) {
				return this.blackPerspective ? R.mipmap._2df1 : R.mipmap._2f1;
			} else if ((rank == 1) & (file == 5)) {
				return this.blackPerspective ? R.mipmap._2df2 : R.mipmap._2f2;
			} else if ((rank == 2) & (file == 5)) {
				return this.blackPerspective ? R.mipmap._2df3 : R.mipmap._2f3;
			} else if ((rank == 3) & (file == 5)) {
				return this.blackPerspective ? R.mipmap._2df4 : R.mipmap._2f4;
			} else if ((rank == 4) & (file == 5)) {
				return this.blackPerspective ? R.mipmap._2df5 : R.mipmap._2f5;
			} else if ((rank == 5) & (file == 5)) {
				return this.blackPerspective ? R.mipmap._2df6 : R.mipmap._2f6;
			} else if ((rank == 6) & (file == 5)) {
				return this.blackPerspective ? R.mipmap._2df7 : R.mipmap._2f7;
			} else if ((rank == 7) & (file == 5)) {
				return this.blackPerspective ? R.mipmap._2df8 : R.mipmap._2f8;
			} else if ((rank == 0) & (file == 6)) {
				return this.blackPerspective ? R.mipmap._2dg1 : R.mipmap._2g1;
			} else if ((rank == 1) & (file == 6)) {
				return this.blackPerspective ? R.mipmap._2dg2 : R.mipmap._2g2;
			} else if ((rank == 2) & (file == 6)) {
				return this.blackPerspective ? R.mipmap._2dg3 : R.mipmap._2g3;
			} else if ((rank == 3) & (file == 6)) {
				return this.blackPerspective ? R.mipmap._2dg4 : R.mipmap._2g4;
			} else if ((rank == 4) & (file == 6)) {
				return this.blackPerspective ? R.mipmap._2dg5 : R.mipmap._2g5;
			} else if ((rank == 5) & (file == 6)) {
				return this.blackPerspective ? R.mipmap._2dg6 : R.mipmap._2g6;
			} else if ((rank == 6) & (file == 6)) {
				return this.blackPerspective ? R.mipmap._2dg7 : R.mipmap._2g7;
			} else if ((rank == 7) & (file == 6)) {
				return this.blackPerspective ? R.mipmap._2dg8 : R.mipmap._2g8;
			} else if ((rank == 0) & (file == 7)) {
				return this.blackPerspective ? R.mipmap._2dh1 : R.mipmap._2h1;
			} else if ((rank == 1) & (file == 7)) {
				return this.blackPerspective ? R.mipmap._2dh2 : R.mipmap._2h2;
			} else if ((rank == 2) & (file == 7)) {
				return this.blackPerspective ? R.mipmap._2dh3 : R.mipmap._2h3;
			} else if ((rank == 3) & (file == 7)) {
				return this.blackPerspective ? R.mipmap._2dh4 : R.mipmap._2h4;
			} else if ((rank == 4) & (file == 7)) {
				return this.blackPerspective ? R.mipmap._2dh5 : R.mipmap._2h5;
			} else if ((rank == 5) & (file == 7)) {
				return this.blackPerspective ? R.mipmap._2dh6 : R.mipmap._2h6;
			} else if ((rank == 6) & (file == 7)) {
				return this.blackPerspective ? R.mipmap._2dh7 : R.mipmap._2h7;
			} else if ((rank == 7) & (file == 7)) {
				return this.blackPerspective ? R.mipmap._2dh8 : R.mipmap._2h8;
			}
		} else {
			if ((rank == 0) & (file == 0)) {
				return this.blackPerspective ? R.mipmap._a1 : R.mipmap.a1;
			} else if ((rank == 1) & (file == 0)) {
				return this.blackPerspective ? R.mipmap._a2 : R.mipmap.a2;
			} else if ((rank == 2) & (file == 0)) {
				return this.blackPerspective ? R.mipmap._a3 : R.mipmap.a3;
			} else if ((rank == 3) & (file == 0)) {
				return this.blackPerspective ? R.mipmap._a4 : R.mipmap.a4;
			} else if ((rank == 4) & (file == 0)) {
				return this.blackPerspective ? R.mipmap._a5 : R.mipmap.a5;
			} else if ((rank == 5) & (file == 0)) {
				return this.blackPerspective ? R.mipmap._a6 : R.mipmap.a6;
			} else if ((rank == 6) & (file == 0)) {
				return this.blackPerspective ? R.mipmap._a7 : R.mipmap.a7;
			} else if ((rank == 7) & (file == 0)) {
				return this.blackPerspective ? R.mipmap._a8 : R.mipmap.a8;
			} else if ((rank == 0) & (file == 1)) {
				return this.blackPerspective ? R.mipmap._b1 : R.mipmap.b1;
			} else if ((rank == 1) & (file == 1)) {
				return this.blackPerspective ? R.mipmap._b2 : R.mipmap.b2;
			} else if ((rank == 2) & (file == 1)) {
				return this.blackPerspective ? R.mipmap._b3 : R.mipmap.b3;
			} else if ((rank == 3) & (file == 1)) {
				return this.blackPerspective ? R.mipmap._b4 : R.mipmap.b4;
			} else if ((rank == 4) & (file == 1)) {
				return this.blackPerspective ? R.mipmap._b5 : R.mipmap.b5;
			} else if ((rank == 5) & (file == 1)) {
				return this.blackPerspective ? R.mipmap._b6 : R.mipmap.b6;
			} else if ((rank == 6) & (file == 1)) {
				return this.blackPerspective ? R.mipmap._b7 : R.mipmap.b7;
			} else if ((rank == 7) & (file == 1)) {
				return this.blackPerspective ? R.mipmap._b8 : R.mipmap.b8;
			} else if ((rank == 0) & (file == 2)) {
				return this.blackPerspective ? R.mipmap._c1 : R.mipmap.c1;
			} else if ((rank == 1) & (file == 2)) {
				return this.blackPerspective ? R.mipmap._c2 : R.mipmap.c2;
			} else if ((rank == 2) & (file == 2)) {
				return this.blackPerspective ? R.mipmap._c3 : R.mipmap.c3;
			} else if ((rank == 3) & (file == 2)) {
				return this.blackPerspective ? R.mipmap._c4 : R.mipmap.c4;
			} else if ((rank == 4) & (file == 2)) {
				return this.blackPerspective ? R.mipmap._c5 : R.mipmap.c5;
			} else if ((rank == 5) & (file == 2)) {
				return this.blackPerspective ? R.mipmap._c6 : R.mipmap.c6;
			} else if ((rank == 6) & (file == 2)) {
				return this.blackPerspective ? R.mipmap._c7 : R.mipmap.c7;
			} else if ((rank == 7) & (file == 2)) {
				return this.blackPerspective ? R.mipmap._c8 : R.mipmap.c8;
			} else if ((rank == 0) & (file == 3)) {
				return this.blackPerspective ? R.mipmap._d1 : R.mipmap.d1;
			} else if ((rank == 1) & (file == 3)) {
				return this.blackPerspective ? R.mipmap._d2 : R.mipmap.d2;
			} else if ((rank == 2) & (file == 3)) {
				return this.blackPerspective ? R.mipmap._d3 : R.mipmap.d3;
			} else if ((rank == 3) & (file == 3)) {
				return this.blackPerspective ? R.mipmap._d4 : R.mipmap.d4;
			} else if ((rank == 4) & (file == 3)) {
				return this.blackPerspective ? R.mipmap._d5 : R.mipmap.d5;
			} else if ((rank == 5) & (file == 3)) {
				return this.blackPerspective ? R.mipmap._d6 : R.mipmap.d6;
			} else if ((rank == 6) & (file == 3)) {
				return this.blackPerspective ? R.mipmap._d7 : R.mipmap.d7;
			} else if ((rank == 7) & (file == 3)) {
				return this.blackPerspective ? R.mipmap._d8 : R.mipmap.d8;
			} else if ((rank == 0) & (file == 4)) {
				return this.blackPerspective ? R.mipmap._e1 : R.mipmap.e1;
			} else if ((rank == 1) & (file == 4)) {
				return this.blackPerspective ? R.mipmap._e2 : R.mipmap.e2;
			} else if ((rank == 2) & (file == 4)) {
				return this.blackPerspective ? R.mipmap._e3 : R.mipmap.e3;
			} else if ((rank == 3) & (file == 4)) {
				return this.blackPerspective ? R.mipmap._e4 : R.mipmap.e4;
			} else if ((rank == 4) & (file == 4)) {
				return this.blackPerspective ? R.mipmap._e5 : R.mipmap.e5;
			} else if ((rank == 5) & (file == 4)) {
				return this.blackPerspective ? R.mipmap._e6 : R.mipmap.e6;
			} else if ((rank == 6) & (file == 4)) {
				return this.blackPerspective ? R.mipmap._e7 : R.mipmap.e7;
			} else if ((rank == 7) & (file == 4)) {
				return this.blackPerspective ? R.mipmap._e8 : R.mipmap.e8;
			} else if ((rank == 0) & (file == 5)) {
				return this.blackPerspective ? R.mipmap._f1 : R.mipmap.f1;
			} else if ((rank == 1) & (file == 5)) {
				return this.blackPerspective ? R.mipmap._f2 : R.mipmap.f2;
			} else if ((rank == 2) & (file == 5)) {
				return this.blackPerspective ? R.mipmap._f3 : R.mipmap.f3;
			} else if ((rank == 3) & (file == 5)) {
				return this.blackPerspective ? R.mipmap._f4 : R.mipmap.f4;
			} else if ((rank == 4) & (file == 5)) {
				return this.blackPerspective ? R.mipmap._f5 : R.mipmap.f5;
			} else if ((rank == 5) & (file == 5)) {
				return this.blackPerspective ? R.mipmap._f6 : R.mipmap.f6;
			} else if ((rank == 6) & (file == 5)) {
				return this.blackPerspective ? R.mipmap._f7 : R.mipmap.f7;
			} else if ((rank == 7) & (file == 5)) {
				return this.blackPerspective ? R.mipmap._f8 : R.mipmap.f8;
			} else if ((rank == 0) & (file == 6)) {
				return this.blackPerspective ? R.mipmap._g1 : R.mipmap.g1;
			} else if ((rank == 1) & (file == 6)) {
				return this.blackPerspective ? R.mipmap._g2 : R.mipmap.g2;
			} else if ((rank == 2) & (file == 6)) {
				return this.blackPerspective ? R.mipmap._g3 : R.mipmap.g3;
			} else if ((rank == 3) & (file == 6)) {
				return this.blackPerspective ? R.mipmap._g4 : R.mipmap.g4;
			} else if ((rank == 4) & (file == 6)) {
				return this.blackPerspective ? R.mipmap._g5 : R.mipmap.g5;
			} else if ((rank == 5) & (file == 6)) {
				return this.blackPerspective ? R.mipmap._g6 : R.mipmap.g6;
			} else if ((rank == 6) & (file == 6)) {
				return this.blackPerspective ? R.mipmap._g7 : R.mipmap.g7;
			} else if ((rank == 7) & (file == 6)) {
				return this.blackPerspective ? R.mipmap._g8 : R.mipmap.g8;
			} else if ((rank == 0) & (file == 7)) {
				return this.blackPerspective ? R.mipmap._h1 : R.mipmap.h1;
			} else if ((rank == 1) & (file == 7)) {
				return this.blackPerspective ? R.mipmap._h2 : R.mipmap.h2;
			} else if ((rank == 2) & (file == 7)) {
				return this.blackPerspective ? R.mipmap._h3 : R.mipmap.h3;
			} else if ((rank == 3) & (file == 7)) {
				return this.blackPerspective ? R.mipmap._h4 : R.mipmap.h4;
			} else if ((rank == 4) & (file == 7)) {
				return this.blackPerspective ? R.mipmap._h5 : R.mipmap.h5;
			} else if ((rank == 5) & (file == 7)) {
				return this.blackPerspective ? R.mipmap._h6 : R.mipmap.h6;
			} else if ((rank == 6) & (file == 7)) {
				return this.blackPerspective ? R.mipmap._h7 : R.mipmap.h7;
			} else if ((rank == 7) & (file == 7)) {
				return this.blackPerspective ? R.mipmap._h8 : R.mipmap.h8;
			}
		}

		// Reached only for a file or rank outside 0–7, which pickQuestion never produces; it falls
		// back to the a1 image.
		return R.mipmap.a1;
	}

	/**
	 * Builds the question text. Style 0 joins the square, R.string.is and the colour name, then
	 * adds a question mark. Style 1 joins R.string.what_is and the square, then adds a question
	 * mark.
	 */
	private String makeStatement(int file, int rank, int color, int style) {
		String statement;
		if (style == 0) {
			statement = square(file, rank) + " "
					+ getResources().getString(R.string.is)
					+ " " + color(color) + "?";
		} else {
			statement = getResources().getString(R.string.what_is) + " "
					+ square(file, rank) + "?";
		}
		return statement;
	}

	/**
	 * Formats a square for the question. In algebraic notation the file is a letter a–h, so (1, 2)
	 * becomes b3. Otherwise the file is one of the descriptive names QR to KR. A file outside 0–7
	 * adds no file text.
	 */
	private String square(final int file, final int rank) {
		String output = "";
		if (this.algebraicOn) {
			switch (file) {
			case 0:
				output += "a";
				break;
			case 1:
				output += "b";
				break;
			case 2:
				output += "c";
				break;
			case 3:
				output += "d";
				break;
			case 4:
				output += "e";
				break;
			case 5:
				output += "f";
				break;
			case 6:
				output += "g";
				break;
			case 7:
				output += "h";
				break;
			default:
				break;
			}
		} else {
			switch (file) {
			case 0:
				output += "QR";
				break;
			case 1:
				output += "QN";
				break;
			case 2:
				output += "QB";
				break;
			case 3:
				output += "Q";
				break;
			case 4:
				output += "K";
				break;
			case 5:
				output += "KB";
				break;
			case 6:
				output += "KN";
				break;
			case 7:
				output += "KR";
				break;
			default:
				break;
			}
		}

		// Descriptive ranks count from the chosen side: 8 - rank for black and rank + 1 for white.
		// A [B] or [W] suffix names that side, so (1, 2) reads QN6 [B] from black and QN3 [W] from
		// white.
		if (this.algebraicOn) {
			output += Integer.toString(rank + 1);
		} else {
			if (this.blackPerspective) {
				output += Integer.toString(8 - rank);
			} else {
				output += Integer.toString(rank + 1);
			}
			output += this.blackPerspective ? " [B]" : " [W]";
		}
		return output;
	}

	/**
	 * A value of 0 gives the black string and any other value gives white, matching questionColor.
	 */
	private String color(int color) {
		return (color == 0) ? getResources().getString(R.string.black)
				: getResources().getString(R.string.white);
	}

	/**
	 * Plays a sound resource only when sound is on. The previous player is stopped and released
	 * first, so at most one player is held at a time. MediaPlayer.create returns null when it
	 * cannot build a player, which is checked before start. Any exception is printed to standard
	 * error and swallowed, so a sound failure never stops the answer flow in choose.
	 */
	private void playSound(final int soundId) {
		if (this.soundOn) {
			try {
				if (this.FXPlayer != null) {
					this.FXPlayer.stop();
					this.FXPlayer.release();
				}
				this.FXPlayer = MediaPlayer.create(this, soundId);
				if (this.FXPlayer != null) {
					this.FXPlayer.start();
				}
			} catch (Exception e) {
				System.err.println("playSound: " + e);
			}
		}
	}
}
