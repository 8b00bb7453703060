/*
 * Checks GameLogic's rules for refusing and scoring lines, spotting a board with no move left,
 * settling the board and counting up the score, plus ButtonSprite drawing, ScoreStore fallbacks
 * and GameUtils.hasConflict. Each test starts from the fresh level 1 game of startLevelOne; board
 * overwrites its cells through reflection and findHint calls the private method of that name, so a
 * case sets up a board and then drives selectLine, commitMove, tick or findHint on it.
 */
package com.dradarex.love_engagement_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules that the game's jobs rest on, on boards of 4 rows and 6 columns (level 1). A board is
 * written from its top row down; each character is a cell's value in base 36, so 0 is empty, 1 to
 * 9 are ordinary balls, and g (16) to k (20) are the special balls.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLogicTest {

	private GameLogic game;

	@Before
	public void startLevelOne() {
		game = new GameLogic(RuntimeEnvironment.getApplication());
		game.setBoardSizes(4, 4, 4, 4, 4, 4, 4);
		game.startGame(GameLogic.MODE_CLASSMODE, 1);
	}

	/**
	 * Row 1 is the bottom row, so it reads the last string, and cell (row, col) goes to index (row
	 * - 1) * cols + col - 1: with four strings and 6 columns, the 3 in "113000" is row 1, col 3,
	 * index 2, and 'h' reads as 17.
	 */
	private void board(String... rows) throws Exception {
		int[] cells = new int[game.getCellCount()];
		for (int row = 1; row <= rows.length; row++) {
			for (int col = 1; col <= game.getCols(); col++) {
				cells[(row - 1) * game.getCols() + col - 1] = Character.digit(rows[rows.length - row].charAt(col - 1), 36);
			}
		}
		MainActivityTest.field(GameLogic.class, "cells").set(game, cells);
	}

	private void assertRejected(int message, int startRow, int startCol, int endRow, int endCol) {
		int lines = game.getMoveCount();
		// Cleared first, so the 1 checked below can only come from this call.
		game.moveFailed = 0;
		game.selectLine(startRow, startCol, endRow, endCol);
		assertEquals(lines, game.getMoveCount());
		assertEquals(1, game.moveFailed);
		assertEquals(1, game.messageKind);
		assertEquals(message, game.messageResId);
	}

	private void findHint() throws Exception {
		Method findHint = GameLogic.class.getDeclaredMethod("findHint");
		findHint.setAccessible(true);
		findHint.invoke(game);
	}

	/** Ticks until the turn is done; gives each score that Score showed on the way. */
	private List<Integer> tickUntilTurnDone() {
		List<Integer> scores = new ArrayList<>();
		// The 2000-tick cap makes a turn that never ends fail at the assertion below instead of
		// looping; each points value is kept once, in the order it first shows.
		for (int tick = 0; tick < 2000 && !game.isTurnDone(); tick++) {
			game.tick();
			if (!scores.contains(game.points)) {
				scores.add(game.points);
			}
		}
		assertTrue(game.isTurnDone());
		return scores;
	}

	@Test
	public void validateLineRejectsEachBadLineWithItsMessage() throws Exception {
		board("000000",
		      "000000",
		      "121000",
		      "113000");
		// A start equal to its end is no line; (4,1) is an empty top-row cell; the ends of
		// (1,1)-(1,3) are 1 and 3; and (2,3) is one row up and two columns over from (1,1), on no
		// row, column or diagonal.
		assertRejected(R.string.err_notaline, 1, 1, 1, 1);
		assertRejected(R.string.err_lineendscannotempty, 1, 1, 4, 1);
		assertRejected(R.string.err_lineendscannotempty, 4, 1, 1, 1);
		assertRejected(R.string.err_lineendsshouldbesame, 1, 1, 1, 3);
		assertRejected(R.string.err_notinsameslope, 1, 1, 2, 3);
		// At the line limit even the valid pair of 1s at (1,1)-(1,2) is refused.
		MainActivityTest.field(GameLogic.class, "moveCount").set(game, GameLogic.MAX_LINE_COUNT);
		assertRejected(R.string.err_overlinelimit, 1, 1, 1, 2);
		assertEquals(" 500", game.messageText);
		// With both the limit and game over set, the game-over message is the one given.
		MainActivityTest.field(GameLogic.class, "gameOver").set(game, true);
		assertRejected(R.string.err_gameoveralready, 1, 1, 1, 2);
	}

	@Test
	public void evaluateLineScoresLineNumberTimesBaseTimesSpecials() throws Exception {
		board("000000",
		      "002000",
		      "00h000",
		      "112100");
		game.selectLine(1, 1, 1, 4);
		assertEquals("1 x 100", game.selectedText);
		assertEquals(100, game.pendingScore);
		assertEquals(1, game.inputLineFlag);
		game.selectLine(1, 3, 3, 3);
		assertEquals("2 x 60 x 3", game.selectedText);
		assertEquals(100 + 360, game.pendingScore);
		assertEquals(2, game.getMoveCount());
	}

	@Test
	public void checkOverlapWantsExactlyOneCellSharedWithAnEarlierLine() throws Exception {
		board("000000",
		      "101000",
		      "000000",
		      "111100");
		game.selectLine(1, 1, 1, 4);
		assertRejected(R.string.err_mustcrosspreviousline, 3, 1, 3, 3);
		assertRejected(R.string.err_overlapline, 1, 2, 1, 3);
		game.selectLine(1, 1, 3, 1);
		assertEquals(2, game.getMoveCount());
	}

	@Test
	public void findHintEndsTheGameOnlyWhenNoLineConflicts() throws Exception {
		String[][] conflicts = {
				{"000000", "000000", "000000", "100100"},
				{"000000", "100000", "000000", "100000"},
				{"000000", "000000", "020000", "200000"},
				{"000000", "000000", "000000", "g00003"}};
		for (String[] rows : conflicts) {
			board(rows);
			findHint();
			assertFalse(String.join("/", rows), game.isGameOver());
		}
		// No two cells here can be joined, so the game ends as a loss; a board holding only a
		// special ball ends as a win.
		board("000000", "000000", "000300", "120000");
		findHint();
		assertTrue(game.isGameOver());
		assertFalse(game.isVictory());
		board("000000", "000000", "000000", "00g000");
		findHint();
		assertTrue(game.isGameOver());
		assertTrue(game.isVictory());
	}

	@Test
	public void aRelaxTimeoutAfterAWinIsALoss() throws Exception {
		board("000000", "000000", "000000", "00g000");
		findHint();
		assertTrue(game.isVictory());
		// The earlier win does not carry over: one tick 31 seconds into a relax game ends it as a
		// loss.
		game.startGame(GameLogic.MODE_RELAXMODE, 1);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
		game.tick();
		assertTrue(game.isGameOver());
		assertFalse(game.isVictory());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void buttonSpriteDrawsAnImageThatNeedsNoScaling() {
		Context context = RuntimeEnvironment.getApplication();
		Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.button);
		ButtonSprite button = new ButtonSprite(context, R.drawable.button, image.getWidth(), image.getHeight());
		button.setFrame(1, R.drawable.button);
		Bitmap pixels = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
		for (int frame = 0; frame <= 1; frame++) {
			// Cleared before each frame so a frame that draws nothing cannot pass on the last
			// one's pixels; frame 1 uses the same image, so both must match it unscaled.
			pixels.eraseColor(0);
			button.draw(new Canvas(pixels), frame);
			assertEquals(image.getPixel(30, 30), pixels.getPixel(30, 30));
		}
	}

	@Test
	public void settleBoardPullsBallsDownThenRefillsTheBoard() throws Exception {
		board("000000",
		      "200000",
		      "000000",
		      "000000");
		// The lone 2 in row 3 falls to the bottom, and every cell then holds a ball of 1 to 6 or a
		// special.
		tickUntilTurnDone();
		assertEquals(2, game.getCellAt(1, 1));
		for (int index = 1; index <= game.getCellCount(); index++) {
			int value = game.getCell(index);
			assertTrue("cell " + index + " is " + value, value >= 1 && value <= 6 || value >= 16 && value <= 20);
		}
	}

	@Test
	public void tickScoringMovesThePendingScoreByPowersOfTen() throws Exception {
		board("000000",
		      "000000",
		      "000000",
		      "111100");
		game.selectLine(1, 1, 1, 4);
		game.commitMove();
		// The points rise by one step of 100, then by 10s to 120, leaving nothing pending.
		assertEquals(List.of(0, 100, 110, 120), tickUntilTurnDone());
		assertEquals(0, game.pendingScore);
	}

	@Test
	public void scoreStoreFallsBackWhenNothingFitIsStored() {
		ScoreStore scores = new ScoreStore(RuntimeEnvironment.getApplication());
		// A new store offers level 1 with no best or total; a stored 0 is not taken, so the next
		// store still gives 1.
		assertEquals(1, scores.getCanSelect(GameLogic.MODE_CLASSMODE));
		assertEquals(0, scores.getBest(GameLogic.MODE_CLASSMODE, 1));
		assertEquals(0, scores.getCum(GameLogic.MODE_CLASSMODE, 1));
		scores.setCanSelect(GameLogic.MODE_RELAXMODE, 0);
		assertEquals(1, new ScoreStore(RuntimeEnvironment.getApplication()).getCanSelect(GameLogic.MODE_RELAXMODE));
	}

	@Test
	public void hasConflictPairsEqualBallsAndAnySpecialAcrossGaps() {
		GameUtils utils = new GameUtils();
		// hasConflict takes comma-separated cell values: equal balls across an empty cell pair, as
		// does a special with an ordinary ball, but a lone special does not.
		assertTrue(utils.hasConflict("1,0,1"));
		assertFalse(utils.hasConflict("1,2,3"));
		assertTrue(utils.hasConflict("3,0,16"));
		assertFalse(utils.hasConflict("0,16,0"));
	}
}
