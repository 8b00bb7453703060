/*
 * Plays the app end to end: Launcher starts MainActivity, then launch swaps BallBoardView's
 * surface holder for a proxy, so the game loop draws each frame on a test canvas whose texts and
 * pixels are kept when the frame ends. Tests act only through touch events at fixed screen places
 * and the back key, and wait on frame counts, the game's state, what the last frame showed and the
 * sounds the shadowed SoundPool played. Touches wait for a new frame and for the turn to end, so
 * that they land between the loop's ticks.
 */
package com.dradarex.love_engagement_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The game's jobs, on MainActivity as a player meets them on Robolectric's default 320x470
 * screen. The game loop draws each frame on a canvas that the test hands it, so that what the
 * frame shows can be read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	private MainActivity activity;
	private BallBoardView view;
	private GameLogic game;
	/**
	 * Written by the game loop's thread and read by the test's, hence volatile; frameTexts is
	 * swapped for a fresh copy at each frame's end rather than changed in place.
	 */
	private volatile List<String> frameTexts = new ArrayList<>();
	private volatile Bitmap frame;
	private volatile int frameCount;

	@Before
	public void launch() throws Exception {
		activity = Launcher.launch();
		view = activity.gameView;
		game = view.gameModel;
		Bitmap pixels = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		List<String> texts = new ArrayList<>();
		// Records each string drawn so a test can look for it among a frame's texts.
		Canvas canvas = new Canvas(pixels) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				super.drawText(text, x, y, paint);
			}
		};
		// lockCanvas starts a frame by clearing the texts; any other call on the holder is taken
		// as the frame's end, which copies the texts and pixels and counts the frame.
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
					if (method.getName().equals("lockCanvas")) {
						texts.clear();
						return canvas;
					}
					frameTexts = new ArrayList<>(texts);
					frame = pixels.copy(Bitmap.Config.ARGB_8888, false);
					frameCount++;
					return null;
				});
		field(BallBoardView.class, "surfaceHolder").set(view, holder);
		// Two frames make sure the loop draws through the new holder before a test acts.
		waitFrames(2);
	}

	@After
	public void release() {
		Launcher.release(activity);
	}

	@Test
	public void launchShowsTheMenuWithAnEmptyBanner() {
		assertSame(view.getParent(), activity.adView.getParent());
		// The banner sits beside the game view and takes no height.
		assertEquals(0, activity.adView.getHeight());
		Launcher.waitFor(() -> frameTexts.contains("Play") && frameTexts.contains("Advance"), "the menu's buttons");
	}

	@Test
	public void playAndAdvanceOpenLevelSelectInTheirModes() {
		openLevelSelect(PLAY);
		Launcher.waitFor(() -> frameTexts.contains("Normal"), "Normal mode's level select");
		pressBack();
		tap(ADVANCE);
		Launcher.waitFor(() -> view.screenState == view.stateModeSelect && frameTexts.contains("Advance")
				&& !frameTexts.contains("Play"), "Advance mode's level select");
	}

	@Test
	public void soundButtonShowsItsOtherFrameAndSilencesEffects() {
		// A pixel of the sound button; a change in it shows that the button's other frame is
		// drawn.
		int soundOn = frame.getPixel(272, 420);
		tap(SOUND);
		Launcher.waitFor(() -> frame.getPixel(272, 420) != soundOn, "the sound-off frame");
		// Cleared so that only clicks made while muted are counted.
		sounds().clearPlayed();
		openLevelSelect(PLAY);
		assertEquals(0, played(R.raw.sound_click));
		pressBack();
		tap(SOUND);
		Launcher.waitFor(() -> frame.getPixel(272, 420) == soundOn, "the sound-on frame");
		openLevelSelect(PLAY);
		assertTrue(played(R.raw.sound_click) > 0);
	}

	@Test
	public void onlyUnlockedLevelsStart() {
		openLevelSelect(PLAY);
		Launcher.waitFor(() -> frameTexts.contains("70"), "the level buttons");
		// Level 1's button shows no "1" text, yet it is the only level that starts; tapping level
		// 2 leaves the level select in place after three frames.
		assertFalse(frameTexts.contains("1"));
		for (int level = 2; level <= 70; level++) {
			assertTrue(frameTexts.contains("" + level));
		}
		tap(level(2));
		waitFrames(3);
		assertEquals(view.stateModeSelect, view.screenState);
		tap(level(1));
		Launcher.waitFor(() -> view.screenState == view.stateGame, "the game");
		assertEquals(1, game.level);
		assertEquals(GameLogic.MODE_CLASSMODE, game.mode);
	}

	@Test
	public void drawingALineShowsItsScoreOrItsFault() {
		startLevel(PLAY);
		tap(cell(1, 1));
		Launcher.waitFor(() -> frameTexts.contains("Not a line"), "the message of a line that is not one");
		drawLine();
		// The label is the line number, the base and, with a special, a multiplier; Ready must
		// equal base times multiplier, so "1 x 60 x 3" gives 180.
		Matcher label = Pattern.compile("1 x (\\d+)(?: x (\\d+))?").matcher(game.selectedText);
		assertTrue(game.selectedText, label.matches());
		int multiplier = label.group(2) == null ? 1 : Integer.parseInt(label.group(2));
		assertEquals(Integer.parseInt(label.group(1)) * multiplier, game.pendingScore);
		Launcher.waitFor(() -> frameTexts.contains(game.selectedText) && frameTexts.contains("" + game.pendingScore),
				"the line's label and the Ready score");
	}

	@Test
	public void takeMovesReadyIntoScore() {
		startLevel(PLAY);
		drawLine();
		int ready = game.pendingScore;
		tap(TAKE);
		Launcher.waitFor(() -> game.points == ready && game.isTurnDone(), "the score taken");
		// Taking the score also clears the lines and what was pending.
		assertEquals(0, game.getMoveCount());
		assertEquals(0, game.pendingScore);
		Launcher.waitFor(() -> frameTexts.contains("" + ready), "the new score shown");
	}

	@Test
	public void retryTakesBackTheLastLine() {
		startLevel(PLAY);
		drawLine();
		tap(RETRY);
		Launcher.waitFor(() -> game.getMoveCount() == 0, "the line taken back");
		assertEquals(0, game.pendingScore);
		assertEquals(0, game.points);
	}

	@Test
	public void newRestartsTheLevel() {
		startLevel(PLAY);
		drawLine();
		tap(TAKE);
		Launcher.waitFor(() -> game.points > 0 && game.isTurnDone(), "the score taken");
		tap(NEW);
		Launcher.waitFor(() -> game.points == 0, "the level restarted");
		waitForFullBoard();
		assertEquals(1, game.level);
	}

	@Test
	public void aClearedBoardWinsAndIsKeptForTheNextLaunch() throws Exception {
		startLevel(PLAY);
		// Only two 3s side by side at the bottom left remain, so one line of them clears the
		// board, and taking it gives 60 points and a win.
		game.compactMode = true;
		int[] cells = new int[game.getCellCount()];
		cells[0] = 3;
		cells[1] = 3;
		field(GameLogic.class, "cells").set(game, cells);
		drag(cell(1, 1), cell(1, 2));
		Launcher.waitFor(() -> game.getMoveCount() == 1, "the line");
		tap(TAKE);
		Launcher.waitFor(() -> played(R.raw.sound_levelpass) > 0, "the level-pass sound");
		assertTrue(game.isGameOver());
		assertTrue(game.isVictory());
		assertEquals(60, game.points);

		// A second launch reads the progress back: level 2 open in this mode, the other mode
		// untouched, and 60 as both best and total.
		Launcher.release(activity);
		activity = Launcher.launch();
		ScoreStore scores = activity.gameView.gameModel.scores;
		assertEquals(2, scores.getCanSelect(GameLogic.MODE_CLASSMODE));
		assertEquals(1, scores.getCanSelect(GameLogic.MODE_RELAXMODE));
		assertEquals(60, scores.getBest(GameLogic.MODE_CLASSMODE, 1));
		assertEquals(60, scores.getCum(GameLogic.MODE_CLASSMODE, 1));
	}

	@Test
	public void advanceTimerCommitsPendingLinesThenEndsTheGame() {
		// Start ten seconds before midnight, so that the count runs across it.
		ZoneId zone = ZoneId.systemDefault();
		long now = ShadowSystem.currentTimeMillis();
		long midnight = LocalDate.now(zone).plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
		ShadowSystemClock.advanceBy(Duration.ofMillis(midnight - now - 10_000));
		startLevel(ADVANCE);
		Launcher.waitFor(() -> frameTexts.contains("0:30"), "0:30 on the timer");
		drawLine();
		// Twenty-five seconds leave 0:05 of 0:30; six more run the timer out, which commits the
		// pending line and keeps the game going, and 31 further seconds with no line drawn end it.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(25));
		Launcher.waitFor(() -> frameTexts.contains("0:05"), "0:05 on the timer");
		int ready = game.pendingScore;
		ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
		Launcher.waitFor(() -> game.points == ready && game.isTurnDone(), "the pending line committed");
		assertFalse(game.isGameOver());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
		Launcher.waitFor(game::isGameOver, "the game's end");
		Launcher.waitFor(() -> frameTexts.contains("Game over"), "the Game over message");
		Launcher.waitFor(() -> played(R.raw.sound_gameover) > 0, "the game-over sound");
		// Advance keeps its results under MODE_RELAXMODE, with the one committed line as both best
		// and total.
		assertEquals(ready, game.scores.getBest(GameLogic.MODE_RELAXMODE, 1));
		assertEquals(ready, game.scores.getCum(GameLogic.MODE_RELAXMODE, 1));
	}

	@Test
	public void backStepsOutToTheMenuThenFinishes() {
		startLevel(PLAY);
		// Back goes from a game to level select, then to the menu, and from the menu finishes the
		// activity.
		pressBack();
		assertEquals(view.stateModeSelect, view.screenState);
		pressBack();
		assertEquals(view.stateMenu, view.screenState);
		assertFalse(activity.isFinishing());
		pressBack();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void musicAndEffectsPlayFromRaw() {
		// Both media players are created and started by launch.
		assertEquals(2, Launcher.players.size());
		for (MediaPlayer player : Launcher.players) {
			assertEquals(ShadowMediaPlayer.State.STARTED, Shadows.shadowOf(player).getState());
		}
		startLevel(PLAY);
		assertTrue(played(R.raw.sound_click) > 0);
		tap(cell(1, 1));
		Launcher.waitFor(() -> played(R.raw.input_line_fail) > 0, "the line-fail sound");
		drawLine();
		tap(TAKE);
		Launcher.waitFor(() -> game.points > 0 && game.isTurnDone(), "the score taken");
		waitFrames(3);
		// One line was drawn, so its sound plays exactly once, while break, drop and mark sounds
		// follow the take.
		assertEquals(1, played(R.raw.input_line));
		for (int sound : new int[] {R.raw.ball_break, R.raw.ball_drop, R.raw.gotmark}) {
			assertTrue(played(sound) > 0);
		}
	}

	// Places on the 320x470 screen, from the layout that BallBoardView works out for it.
	private static final int[] PLAY = {160, 250};
	private static final int[] ADVANCE = {160, 360};
	private static final int[] SOUND = {272, 432};
	/**
	 * NEW, RETRY and TAKE sit on one row, 67 pixels apart.
	 */
	private static final int[] NEW = {87, 447};
	private static final int[] RETRY = {154, 447};
	private static final int[] TAKE = {221, 447};

	private static int[] level(int level) {
		// Level buttons are 42 pixels apart, seven to a row, from (13, 42), and 21 reaches a
		// button's centre: level 9 is column 1, row 1 counted from 0, at (76, 105).
		return new int[] {13 + 42 * ((level - 1) % 7) + 21, 42 + 42 * ((level - 1) / 7) + 21};
	}

	private int[] cell(int row, int col) {
		// The board is 300 pixels wide from x = 10 and y = 45, with row 1 at the bottom: with 6
		// columns and 4 rows a cell is 50 pixels and cell(1, 1) is (35, 220).
		int size = 300 / game.getCols();
		return new int[] {10 + (col - 1) * size + size / 2, 45 + (game.getRows() - row) * size + size / 2};
	}

	private void openLevelSelect(int[] modeButton) {
		tap(modeButton);
		Launcher.waitFor(() -> view.screenState == view.stateModeSelect, "level select");
	}

	private void startLevel(int[] modeButton) {
		openLevelSelect(modeButton);
		tap(level(1));
		Launcher.waitFor(() -> view.screenState == view.stateGame, "the game");
		waitForFullBoard();
	}

	private void waitForFullBoard() {
		// Full means no empty cell and no turn still running.
		Launcher.waitFor(() -> {
			for (int index = 1; index <= game.getCellCount(); index++) {
				if (game.getCell(index) == 0) {
					return false;
				}
			}
			return game.isTurnDone();
		}, "a full board");
	}

	/** Draws a line between two balls of the first column that may be joined. */
	private void drawLine() {
		int lines = game.getMoveCount();
		for (int from = 1; from < game.getRows(); from++) {
			for (int to = from + 1; to <= game.getRows(); to++) {
				int a = game.getCellAt(from, 1);
				int b = game.getCellAt(to, 1);
				// Takes the first pair in column 1 whose ends are equal, or where either end is
				// above CELL_HINTCONFLICT.
				if (a == b || a > GameLogic.CELL_HINTCONFLICT || b > GameLogic.CELL_HINTCONFLICT) {
					drag(cell(from, 1), cell(to, 1));
					Launcher.waitFor(() -> game.getMoveCount() == lines + 1, "the line");
					// the next frame comes once the game loop has done with the line
					waitFrames(1);
					return;
				}
			}
		}
		throw new AssertionError("no line in the first column");
	}

	private void tap(int[] place) {
		drag(place, place);
	}

	private void drag(int[] from, int[] to) {
		touch(MotionEvent.ACTION_DOWN, from);
		touch(MotionEvent.ACTION_MOVE, to);
		touch(MotionEvent.ACTION_UP, to);
	}

	/**
	 * Touches between two frames, as a player's finger does: after the game loop has taken the
	 * last action, and in the pause after its tick.
	 */
	private void touch(int action, int[] place) {
		waitFrames(1);
		if (view.screenState == view.stateGame) {
			Launcher.waitFor(game::isTurnDone, "the turn's end");
		}
		try {
			Thread.sleep(4);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		long time = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(time, time, action, place[0], place[1], 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private void pressBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private void waitFrames(int count) {
		// Counts from the frame count as it is now, so it waits for count new frames.
		int until = frameCount + count;
		Launcher.waitFor(() -> frameCount >= until, count + " frames");
	}

	/** How often the sound was played; the list is read again while the game loop adds to it. */
	private int played(int sound) {
		while (true) {
			try {
				return sounds().getResourcePlaybacks(sound).size();
			} catch (ConcurrentModificationException e) {
				// read it again
			}
		}
	}

	private ShadowSoundPool sounds() {
		try {
			// soundPool is private to BallBoardView, so it is read through reflection.
			return Shadows.shadowOf((SoundPool) field(BallBoardView.class, "soundPool").get(view));
		} catch (IllegalAccessException | NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Also used by GameLogicTest to set GameLogic's private fields.
	 */
	static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
