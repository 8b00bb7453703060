package com.dradarex.love_engagement_free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * This class will be the display layer and the controller of the game.
 *	1. draw part -- display layer
 *		a. draw game mode selection screen
 *		b. draw game screen
 *		c. play media(music and sound clicks)
 *	2. update gameModel part -- controller
 *		reset model/call gameModel to compute
 *  3. touchEvent part
 *		a. filter touch events and convert them to move source and destination point for gameModel
 *		b. filter option buttons clicks into operation to gameModel
 *		   store them in private properties, such as pending actions
 */
public class BallBoardView extends SurfaceView implements SurfaceHolder.Callback, Runnable{
	private Context context;
	MainActivity activity;
	GameLogic gameModel;
	
	private SurfaceHolder surfaceHolder;
	private ButtonSprite backgroundSprite;
	private ButtonSprite advanceBackground;
private ButtonSprite menuSprite;
	private ButtonSprite playButton;
	private ButtonSprite advanceButton;
	private ButtonSprite soundToggleButton;
	private TextLabel modeLabel;
	private ButtonSprite[] levelButtons;
	private TextLabel scoreLabel;

	private TextLabel markGotLabel;
	private TextLabel readyLabel;
	private TextLabel markOsLabel;
	private TextLabel bestTitleLabel;
	private TextLabel bestLabel;
	private TextLabel cumTitleLabel;
	private TextLabel cumLabel;
	private TextLabel levelTitleLabel;
	private TextLabel levelLabel;
	private TextLabel timerTitleLabel;
	private TextLabel timerLabel;
private MediaPlayer backgroundMusic;
	private SoundPool soundPool;
	private int soundClick;
	private int ballBreakSound;
	private int ballDropSound;
	private int gotMarkSound;
	private int inputLineSound;
	private int inputLineFailSound;
	private int gameOverSound;
	private int levelPassSound;
private Thread gameThread;
	private boolean running;
	private Canvas canvas;
private ButtonSprite newButton;
	private ButtonSprite retryButton;
	private ButtonSprite takeButton;
	private ButtonSprite messageArea;
	private Bitmap[] chessBitmaps;
	private Bitmap[] scaledChessBitmaps;
	private ButtonSprite markToast;
	private ButtonSprite gameOverBanner;
	private ButtonSprite[] markToasts;
	private int[] markToastTimers;
	private int touchX = 0;
	private int touchY = 0;
	private int hintStartX = -1;					// the real coordinate of the hint line on board
	private int hintStartY = -1;					// the real coordinate of the hint line on board
	private int hintEndX = -1;
	private int hintEndY = -1;
	private int hintFromRow = -1;
	private int hintFromCol = -1;
	private int hintToRow = -1;
	private int hintToCol = -1;
	private Paint ballPaint;
	private Paint textPaint;
	private Paint gridPaint;
	private Paint selectPaint;
	private Paint linePaint;
private MediaPlayer blankMusic;
private int gameMode;
	private int selectedLevel;
	private int screenWidth;
	private int screenHeight;
	public int topOffset = 0;
	private boolean backgroundLoaded = false;
	private boolean soundsLoaded = false;
	private boolean menuLoaded = false;
	private boolean modeSelectLoaded = false;
	private boolean gameLoaded = false;
// ui state
public int screenState = 0;
public int stateSplash = 1;
public int stateMenu = 2;
public int stateModeSelect = 3;
public int stateGame = 4;
// action hooks
private int pendingAction = 0;
private int actionNormalMode = 1;
private int actionAdvanceMode = 2;
private int actionToggleSound = 3;
private int actionSelectLevel = 4;
private int actionNewGame = 5;
private int actionTake = 6;
private int actionRetry = 7;
private int actionPlaceMark = 8;
// board layout
private int headerHeight = 60;
	private int boardLeft = 10;
	private int cellSize = 10;
private boolean soundEnabled = true;

private GameUtils utils = new GameUtils();

	private boolean pendingRedraw = false;
	private boolean pendingReset = false;
	public BallBoardView(Context context, MainActivity activity) {
		super(context);
		this.context = context;
		this.activity = activity;
		gameModel = new GameLogic(this.context); 
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		this.setFocusable(true);
	}
	
	private void drawModeSelect() {
		// draw objects for level selection screen
		// draw background
		if (this.gameMode == GameLogic.MODE_RELAXMODE) {
			advanceBackground.draw(canvas, 0);
		} else {
			backgroundSprite.draw(canvas, 0);
		}
		
		// draw labels
		if (this.gameMode == GameLogic.MODE_CLASSMODE) {
			modeLabel.setLabelText("" + this.getResources().getString(R.string.normal));
		}
		if (this.gameMode == GameLogic.MODE_RELAXMODE) {
			modeLabel.setLabelText("" + this.getResources().getString(R.string.advance));
		}
		modeLabel.drawLabel(canvas);
		
		int iCanSelect = gameModel.scores.getCanSelect(this.gameMode);
		// draw buttons
		for(int x = 1; x <=  gameModel.levelCount; x++) {
			if (iCanSelect >= x) {
				levelButtons[x - 1].setLabel("");
				levelButtons[x - 1].draw(canvas, 1);
			} else {
				levelButtons[x - 1].setLabel("" + x);
				levelButtons[x - 1].draw(canvas, 0);
			}
		}
		
	}
	
	private void drawGame() {
		if (this.gameMode == GameLogic.MODE_RELAXMODE) {
			advanceBackground.draw(canvas, 0);
		} else {
			backgroundSprite.draw(canvas, 0);
		}
		scoreLabel.drawLabel(canvas);
		readyLabel.drawLabel(canvas);
		bestTitleLabel.drawLabel(canvas);
		cumTitleLabel.drawLabel(canvas);
		levelTitleLabel.drawLabel(canvas);
		timerTitleLabel.drawLabel(canvas);
		markGotLabel.setLabelText("" + gameModel.points);
		markGotLabel.drawLabel(canvas);
		markOsLabel.setLabelText("" + gameModel.pendingScore);
		markOsLabel.drawLabel(canvas);
		bestLabel.setLabelText("" + gameModel.scores.getBest(gameModel.mode, gameModel.level));
		bestLabel.drawLabel(canvas);
		cumLabel.setLabelText("" + gameModel.scores.getCum(gameModel.mode, gameModel.level));
		cumLabel.drawLabel(canvas);
		levelLabel.setLabelText("" + gameModel.level);
		levelLabel.drawLabel(canvas);
		// draw buttons
		newButton.draw(canvas, 0);
		retryButton.draw(canvas, 0);
		takeButton.draw(canvas, 0);
		// draw labels
		switch(gameModel.mode) {
			case GameLogic.MODE_CLASSMODE:
				timerLabel.setLabelText("  -");
				break;
			case GameLogic.MODE_RELAXMODE:
				timerLabel.setLabelText("" + gameModel.timeText);
				break;
		}
		timerLabel.drawLabel(canvas);
		// draw balls
		// traverse each column
		for(int y = 1; y <= gameModel.getCols(); y++) {
			// traverse each row
			for(int x = 1; x <= gameModel.getRows(); x++) {
				// get the index of current ball
				int index = utils.toIndex(x, y, gameModel.getCols());
				// calculate coordinate on the screen
				int coor_x = (y - 1) * cellSize + boardLeft + 1;
				// Row 1 is drawn at the bottom of the board. For example, with 8 rows, cellSize
				// 50, topOffset 100 and headerHeight 60, row 1 lands at y = 100 + 60 + 7 * 50 =
				// 510, and row 8 at y = 160.
				int coor_y = topOffset + headerHeight + (gameModel.getRows() - 1 - (x - 1)) * cellSize;
				// draw ball if there is a ball on this cell
				if (gameModel.getCellAt(x, y) != GameLogic.CELL_EMPTY) {
					// draw it
					canvas.drawBitmap(this.scaledChessBitmaps[gameModel.getCellAt(x, y) - 1], coor_x, coor_y, ballPaint);
				} else if (gameModel.isMarked(index)) {
					// should be gone, do some animation
					// draw burning stage 1
					if (gameModel.comboTicks > 0 && gameModel.comboTicks < 8) {
						// draw image it # 20
						canvas.drawBitmap(this.scaledChessBitmaps[20], coor_x, coor_y, ballPaint);
					} else if (gameModel.comboTicks >= 8) {
						// draw image it # 21
						canvas.drawBitmap(this.scaledChessBitmaps[21], coor_x, coor_y, ballPaint);
					}
				}
			}
		}
		// draw auto-adjust moves
		for (int x = 1; x <= gameModel.getCols(); x++) {
			
			// A slot value of 0 means no ball is flying in this column. Otherwise it is the ball
			// value, which is 1-based like the board cells.
			int index = gameModel.getSlotBall(x);				// index of the ball flying up slot
			if (index != 0) {
				// calculate the moving direction
				// try to get it from source
				int y1 = gameModel.getSlotSource(x);
				// in the case the source is not set, try to use the ground level as source
				if (y1 == 0) {
					y1 = gameModel.getRows();
				}
				int y2 = gameModel.getSlotTarget(x);				// it returns the pending row level that the ball will fall into
				// calculate the consuming time
				int ticks = gameModel.settleTicks;
				
				// calculate the start and end Y coordinate
				int coor_x = (x - 1) * cellSize + boardLeft + 1;
				int coor_y1 = topOffset + headerHeight + (gameModel.getRows() - 1 - (y1 - 1)) * cellSize;
				int coor_y2 = topOffset + headerHeight + (gameModel.getRows() - 1 - (y2 - 1)) * cellSize;
				// calculate the interval
				int coor_y = coor_y1 + (coor_y2 - coor_y1) * ticks / 6;
				canvas.drawBitmap(this.scaledChessBitmaps[index - 1], coor_x, coor_y, ballPaint);
			}
		}
		// draw grid panel
		// horizontal lines
		for(int x = 1; x <= gameModel.getRows() + 1; x++) {
			// draw it
			int x1 = boardLeft;
			int y1 = topOffset + headerHeight + (x - 1) * cellSize;
			int x2 = boardLeft + gameModel.getCols() * cellSize;
			int y2 = y1;
			canvas.drawLine(x1, y1, x2, y2, gridPaint);
		}
		// vertical lines
		for(int y = 1; y <= gameModel.getCols() + 1; y++) {
			// draw it
			int x1 = (y - 1) * cellSize + boardLeft + 1;
			int y1 = topOffset + headerHeight;
			int x2 = x1 + 1;
			int y2 = topOffset + headerHeight + gameModel.getRows() * cellSize;
			canvas.drawLine(x1, y1, x2, y2, gridPaint);
		}
		// draw compact line
		int line_num = gameModel.getMoveCount();
		for(int x = 1; x <= line_num; x++) {
			// draw it
			// start point
			int x1 = (gameModel.getMoveStartY(x) - 1) * cellSize + boardLeft + cellSize / 2;
			int y1 = topOffset + headerHeight + (gameModel.getRows() - gameModel.getMoveStartX(x)) * cellSize + cellSize / 2;
			// end point
			int x2 = (gameModel.getMoveEndY(x) - 1) * cellSize + boardLeft + cellSize / 2;
			int y2 = topOffset + headerHeight + (gameModel.getRows() - gameModel.getMoveEndX(x)) * cellSize + cellSize / 2;
			// draw line
			canvas.drawLine(x1, y1, x2, y2, linePaint);
		}
		// draw hint
		if (hintFromRow > 0 && hintFromCol > 0 && hintToRow > 0 && hintToCol > 0) {
			canvas.drawLine(hintStartX, hintStartY, hintEndX, hintEndY, selectPaint);
		}
		// draw game over banner
		if (gameModel.isGameOver()) {
			if (gameModel.isVictory()) {
				gameOverBanner.draw(canvas, 1);
			} else {
				gameOverBanner.draw(canvas, 0);
			}
		}
		// draw message area
		if (gameModel.messageTicks > 0) {
			// messageKind picks how many resource strings are combined. Kinds 2 and 3 also read
			// the detail resource ids, so those must be valid resource ids whenever these kinds are
			// set.
			if (gameModel.messageKind == 1) {
				// string only
				String str1 = this.getResources().getString(gameModel.messageResId);
				messageArea.setLabel(str1 + gameModel.messageText);
			}
			if (gameModel.messageKind == 2) {
				// string +digit ==> two labels
				String str1 = this.getResources().getString(gameModel.messageResId);
				String str2 = this.getResources().getString(gameModel.messageDetailResId);
				messageArea.setTwoLabels(str1 + gameModel.messageText, str2 + gameModel.messageDetail);
			}
			if (gameModel.messageKind == 3) {
				// string + digit, string + digit
				String str1 = this.getResources().getString(gameModel.messageResId);
				String str2 = this.getResources().getString(gameModel.messageDetailResId);
				String str3 = this.getResources().getString(gameModel.messageDetail2ResId);
				messageArea.setThreeLabels(str1 + gameModel.messageText, str2 + gameModel.messageDetail, str3 + gameModel.messageDetail2);
			}
			// set y position
			int yPos = utils.min(gameModel.messageTicks * 50 - messageArea.getHeight(), (screenHeight - messageArea.getHeight()) / 2);
			messageArea.posY = yPos;
			messageArea.draw(canvas, 0);
		}
		
		// draw mark toast
		if (gameModel.inputTicks > 0) {
			markToast.setLabel("" + gameModel.selectedText);
			// set x position, translate
			int x0 = (gameModel.pickStartY - 1) * cellSize + boardLeft + cellSize / 2 - markToast.getWidth();
			// Clamping to 0 keeps toasts near the left edge from being drawn partly off screen.
			x0 = utils.max(x0, 0);
			// Subtracting inputTicks moves the toast by one pixel per tick of input. Adding
			// cellSize places it one cell below the picked cell's centre.
			int y0 = topOffset + headerHeight + (gameModel.getRows() - gameModel.pickStartX - 1) * cellSize + cellSize / 2 - gameModel.inputTicks + cellSize;
			// set position
			markToast.posX = x0;
			markToast.posY = y0;
			// draw mark toast
			markToast.draw(canvas, 0);
		}
		// scan the markToasts available or not
		for(int x = 1; x <= markToastTimers.length; x++) {
			// Each free toast slot takes one queued highlight. The score, column and row are
			// popped in that order, so keep the call order matched to the model's queue.
			if (markToastTimers[x - 1] == 0 && gameModel.getHighlightCount() > 0) {
				// set text display
				markToasts[x - 1].setLabel("" + gameModel.popHighlightScore());
				// set x position, translate
				int x0 = (gameModel.popHighlightCol() - 1) * cellSize + boardLeft + cellSize / 2 - markToasts[x - 1].getWidth();
				x0 = utils.max(x0, 0);
				int y0 = topOffset + headerHeight + (gameModel.getRows() - gameModel.popHighlightRow() - 1) * cellSize + cellSize / 2;
				// set position
				markToasts[x - 1].posX = x0;
				markToasts[x - 1].posY = y0;
				// hold this toast till  tick out
				markToastTimers[x - 1] = 20;
			}
		}
		// draw mark toast's frame
		for (int x = 1; x <= markToastTimers.length; x++) {
			if (markToastTimers[x - 1] > 0) {
				// toast rises a little each frame
				markToasts[x - 1].posY -= 1;
				// draw it
				markToasts[x - 1].draw(canvas, 0);
				markToastTimers[x - 1] -= 1;
			}
		}
		
		// draw compact mode indicator
		if (gameModel.compactMode == true) {
			canvas.drawText("" + gameModel.hint, 10, 150, textPaint);
		}
	}
	
	private void playSounds() {
		// Each counter is reduced by one per frame, so several queued events of the same kind play
		// on successive frames instead of all at once.
		if (gameModel.markedCount > 0) {
			// mark count up, ball breaking sound effect
			// play it
			playBallBreakSound();
			// accept the sound effect
			gameModel.markedCount--;
		}
		if (gameModel.clearedCount > 0) {
			// ball dropping sound effect
			// play it
			playBallDropSound();
			// accept the sound effect
			gameModel.clearedCount--;
		}
		if (gameModel.shiftCount > 0) {
			playGotMarkSound();
			// accept the sound effect
			gameModel.shiftCount--;
		}
		// Flags are cleared after playing, so each one gives a single sound however many times it
		// was set.
		if (gameModel.inputLineFlag > 0) {
			// line input confirm
			playInputLineSound();
			// refresh the sound effect
			gameModel.inputLineFlag = 0;
		}
		if (gameModel.moveFailed > 0) {
			// line input failure
			playInputLineFailSound();
			// refresh the failure flag
			gameModel.moveFailed = 0;
		}
		if (gameModel.loseFlag > 0) {
			// game over sound effect
			playGameOverSound();
			// refresh it
			gameModel.loseFlag = 0;
		}
		if (gameModel.winFlag > 0) {
			// level passed sound effect
			playLevelPassSound();
			// refresh it
			gameModel.winFlag = 0;
		}
	}
	
	private void playClickSound() {
		if (soundEnabled) {
			// Arguments are: sound id, left and right volume, priority, no loop, and normal rate.
			soundPool.play(soundClick, 2, 2, 0, 0, 1.0f);
		}
	}
	
	private void playBallBreakSound() {
		if (soundEnabled) {
			soundPool.play(ballBreakSound, 2, 2, 0, 0, 1.0f);
		}
	}
	
	private void playBallDropSound() {
		if (soundEnabled) {
			soundPool.play(ballDropSound, 2, 2, 0, 0, 1.0f);
		}
	}
	
	private void playGotMarkSound() {
		if (soundEnabled) {
			soundPool.play(gotMarkSound, 2, 2, 0, 0, 1.0f);
		}
	}

	private void playInputLineSound() {
		if (soundEnabled) {
			soundPool.play(inputLineSound, 2, 2, 0, 0, 1.0f);
		}
	}
	
	private void playInputLineFailSound() {
		if (soundEnabled) {
			soundPool.play(inputLineFailSound, 2, 2, 0, 0, 1.0f);
		}
	}
	
	private void playGameOverSound() {
		if (soundEnabled) {
			soundPool.play(gameOverSound, 2, 2, 0, 0, 1.0f);
		}
	}
	
	private void playLevelPassSound() {
		if (soundEnabled) {
			soundPool.play(levelPassSound, 2, 2, 0, 0, 1.0f);
		}
	}

	private void updateScene() {
		// The ad banner's height is only known after layout, so the top offset is picked up on the
		// first frame where it is non-zero. Screen content is then pushed down by that amount.
		layoutBackground();
			loadSounds();
		// load image drawable for menu screen
		if (soundsLoaded) {
			layoutMenu();
			// load image drawable for level select screen
			if (menuLoaded) {
				layoutModeSelect();
				// load image drawable for game screen
				if (modeSelectLoaded) {
					layoutGame();
					if (gameLoaded) {
						// check pending actions
						if (pendingAction != 0) {
							dispatchAction();
							pendingAction = 0;
						}
					}
				}
			}
		}
	}

	private void setScreenState(int screenState) {
		this.screenState = screenState;
	}

	/**
	 * A touch outside the board leaves the previous hint unchanged.
	 */
	private void startHint(int x, int y) {
		// put the point into the range of possible selection
		boolean startPointTouched = false;
		if (x >= this.boardLeft && x <= this.boardLeft + cellSize * gameModel.getCols()
				&& y >= this.topOffset + headerHeight && y <= this.topOffset + headerHeight + cellSize * gameModel.getRows()) {
			startPointTouched = true;
		}
		if (startPointTouched == true) {
			// set start point of the hint line
			hintFromRow = gameModel.getRows() - ((y - this.topOffset - headerHeight) / cellSize);
			hintFromRow = utils.max(hintFromRow, 1);
			hintFromRow = utils.min(hintFromRow, gameModel.getRows());
			hintStartY = this.topOffset + headerHeight + (gameModel.getRows() - hintFromRow) * cellSize + cellSize / 2;
			// Screen x is turned into a 1-based column, clamped so a touch on the right edge stays
			// in the last column.
			hintFromCol = (x - this.boardLeft) / cellSize + 1;
			hintFromCol = utils.max(hintFromCol, 1);
			hintFromCol = utils.min(hintFromCol, gameModel.getCols());
			hintStartX = this.boardLeft + (hintFromCol - 1) * cellSize + cellSize / 2;
			// set end point same as the start
			hintEndX = hintStartX;
			hintEndY = hintStartY;
			hintToRow = hintFromRow;
			hintToCol = hintFromCol;
		}
	}

	private void dispatchAction() {
		if (pendingAction == actionNormalMode) {
			selectNormalMode();
		} else if (pendingAction == actionAdvanceMode) {
			selectAdvanceMode();
		} else if (pendingAction == actionToggleSound) {
			toggleSound();
		} else if (pendingAction == actionSelectLevel) {
			tryStartLevel();
		} else if (pendingAction == actionNewGame) {
			startSelectedLevel();
		} else if (pendingAction == actionTake) {
			takeAction();
		} else if (pendingAction == actionRetry) {
			retryAction();
		} else if (pendingAction == actionPlaceMark) {
			placeMark();
		}
	}

	/**
	 * Only the end point changes while dragging. The start stays where the finger went down.
	 */
	private void moveHint(int x, int y) {
		// put the point into the range of possible selection
		boolean endPointTouched = false;
		if (x >= this.boardLeft && x <= this.boardLeft + cellSize * gameModel.getCols()
				&& y >= this.topOffset + headerHeight && y <= this.topOffset + headerHeight + cellSize * gameModel.getRows()) {
			endPointTouched = true;
		}
		if (endPointTouched == true) {
			// set end point of the hint line
			hintToRow = gameModel.getRows() - ((y - this.topOffset - headerHeight) / cellSize);
			hintToRow = utils.max(hintToRow, 1);
			hintToRow = utils.min(hintToRow, gameModel.getRows());
			hintEndY = this.topOffset + headerHeight + (gameModel.getRows() - hintToRow) * cellSize + cellSize / 2;
			hintToCol = (x - this.boardLeft) / cellSize + 1;
			hintToCol = utils.max(hintToCol, 1);
			hintToCol = utils.min(hintToCol, gameModel.getCols());
			hintEndX = this.boardLeft + (hintToCol - 1) * cellSize + cellSize / 2;
		}
	}
	
	/**
	 * All close up operations, including level selection, level up, new game, retry, conduct, plays
	 */
	// select normal mode button click action
	private void selectNormalMode() {
		// set mode
		gameMode = GameLogic.MODE_CLASSMODE;
		setScreenState(stateModeSelect);
	}

	private void handleMove(int x, int y) {
		if (screenState == stateMenu) {
			playButton.checkHit(touchX, touchY);
			advanceButton.checkHit(touchX, touchY);
			soundToggleButton.checkHit(touchX, touchY);
		} else {
			if(screenState == stateModeSelect) {
				// check each level button
				for(int x1 = 1; x1 <= gameModel.levelCount; x1++) {
					levelButtons[x1 - 1].checkHit(x, y);
				}
			} else {
				// Board input and game buttons are ignored while the model is still resolving a
				// turn.
				if (screenState == stateGame && gameModel.isTurnDone()) {
					// check the hint operation
					moveHint(x, y);
					// check each button on game screen
					newButton.checkHit(touchX, touchY);
					takeButton.checkHit(touchX, touchY);
					retryButton.checkHit(touchX, touchY);
				}
			}
		}
	}

	// select acvance mode button click action
	private void selectAdvanceMode() {
		// set mode
		gameMode = GameLogic.MODE_RELAXMODE;
		setScreenState(stateModeSelect);
	}

	private void handleDown(int x, int y) {
		if (screenState == stateMenu) {
			playButton.checkHit(touchX, touchY);
			advanceButton.checkHit(touchX, touchY);
			soundToggleButton.checkHit(touchX, touchY);
			// The click sound plays on press. The action is chosen on release in handleUp.
			if (playButton.isPressed()) {
				playClickSound();
			}
			if (advanceButton.isPressed()) {
				playClickSound();
			}
			if (soundToggleButton.isPressed()) {
				playClickSound();
			}
		} else {
			if(screenState == stateModeSelect) {
				// check each level button
				for(int x1 = 1; x1 <= gameModel.levelCount; x1++) {
					levelButtons[x1-1].checkHit(x, y);
					if (levelButtons[x1-1].isPressed()) {
						playClickSound();
					}
				}
			} else {
				if (screenState == stateGame && gameModel.isTurnDone()) {
					// record if the hint point is in the area
					startHint(x, y);
					newButton.checkHit(touchX, touchY);
					takeButton.checkHit(touchX, touchY);
					retryButton.checkHit(touchX, touchY);
					if (newButton.isPressed()) {
						playClickSound();
					}
					if (takeButton.isPressed()) {
						playClickSound();
					}
					if (retryButton.isPressed()) {
						playClickSound();
					}
				}
			}
		}
	}

	private void toggleSound(){
		soundEnabled = !soundEnabled;
	}
	
	private void handleUp(int x, int y) {
		if (screenState == stateMenu) {
			if (playButton.isPressed()) {
				pendingAction = actionNormalMode;
			}
			if (advanceButton.isPressed()) {
				pendingAction = actionAdvanceMode;
			}
			if (soundToggleButton.isPressed()) {
				pendingAction = actionToggleSound;
			}
			// release the buttons
			playButton.release();
			advanceButton.release();
			soundToggleButton.release();
		} else {
			if(screenState == stateModeSelect) {
				// check each level button
				for(int x1 = 1; x1 <= gameModel.levelCount; x1++) {
					// When several buttons report pressed, the highest level wins, because later
					// assignments overwrite earlier ones.
					if (levelButtons[x1-1].isPressed()) {
						selectedLevel = x1;
					pendingAction = actionSelectLevel;
					}
					levelButtons[x1-1].release();
				}
			} else {
				if (screenState == stateGame && gameModel.isTurnDone()) {
					// check each button on game screen
					if (newButton.isPressed()) {
						pendingAction = actionNewGame;
					}
					if (takeButton.isPressed()) {
						pendingAction = actionTake;
					}
					if (retryButton.isPressed()) {
						pendingAction = actionRetry;
					}
					newButton.release();
					takeButton.release();
					retryButton.release();
					// check the line input operation
					// if the touch is released on the board, the line input will be carried out
					if (hintFromRow > 0 && hintFromCol > 0 && hintToRow > 0 && hintToCol > 0) {
						pendingAction = actionPlaceMark;
					} else {
						// reset hint starting point
						hintFromRow = -1;
						hintFromCol = -1;
						hintToRow = -1;
						hintToCol = -1;
					}
				}
			}
		}
	}

	private void tryStartLevel() {
		boolean allowedToPlay = false;
		// A level is playable when it is within the unlocked count for the current mode, or
		// whenever compactMode is on.
		if (selectedLevel <= gameModel.scores.getCanSelect(this.gameMode)) {
			allowedToPlay = true;
		}
		// compactMode bypasses the unlock check.
		if (gameModel.compactMode == true) {
			allowedToPlay = true;
		}
		if (allowedToPlay) {
			beginLevel();
		}
	}

	private void startSelectedLevel() {
		beginLevel();
	}

	private void takeAction() {
		takeLines();
	}

	private void retryAction() {
		retryLine();
	}

	private void placeMark() {
		// The hint indices are reset after submitting, so the same line is not submitted twice.
		gameModel.selectLine(hintFromRow, hintFromCol, hintToRow, hintToCol);
		// reset hint starting point
		hintFromRow = -1;
		hintFromCol = -1;
		hintToRow = -1;
		hintToCol = -1;
	}

	/**
	 * New Game
	 */
	// enter a selected level
	private void beginLevel() {
		gameModel.startGame(this.gameMode, this.selectedLevel);
		// switch to game screen
		setScreenState(stateGame);
		// Load corresponding level and mode's record
		bestLabel.setLabelText("" + gameModel.scores.getBest(gameModel.mode, gameModel.level));
		cumLabel.setLabelText("" + gameModel.scores.getCum(gameModel.mode, gameModel.level));
		levelLabel.setLabelText("" + gameModel.level);
		// reset hint line coordinates
		hintStartX = -1;
		hintStartY = -1;
		hintEndX = -1;
		hintEndY = -1;
		// reset the ball image size
		cellSize = (screenWidth - 20) / gameModel.getCols();
		for(int x = 1; x <= this.chessBitmaps.length; x++) {
			this.scaledChessBitmaps[x - 1] = utils.scaleBitmap(this.chessBitmaps[x - 1], cellSize, cellSize);
		}
	}

	// commit the pending lines
	private void takeLines() {
		gameModel.commitMove();
	}

	// take back the last pending line
	private void retryLine() {
		gameModel.undoLastMove();
	}
	
	// game model update
	/**
	 * Call Game model's each tick method
	 */
	// advance the game model one step while on the game screen
	private void updateGame() {
		if (screenState == stateGame) {
			stepGame();
		}
	}
	
	// engine processing
	private void stepGame() {
		gameModel.tick();
	}
	
	/**
	 * A lot of resource loading, set up routines
	 */
	// load splash screen after surface created.
	// constant screen width and screen height
	private void loadSplash() {
		if (!backgroundLoaded) {
			this.backgroundSprite = new ButtonSprite(context, R.drawable.background_splash, screenWidth, screenHeight);
			this.backgroundSprite.posX = 0;
			this.backgroundSprite.posY = 0;
			// set status to splash
			this.setScreenState(stateSplash);
			backgroundLoaded = true;
		}
	}
	
	private void layoutBackground() {
		// The background is rebuilt only once, when the ad height first becomes known. It is
		// shrunk by that height and moved below the banner.
		if (this.topOffset <= 0 && activity.adView.getHeight() != 0) {
			this.topOffset = activity.adView.getHeight();
		if (this.backgroundSprite != null) {
			this.backgroundSprite = new ButtonSprite(context, R.drawable.background_splash, screenWidth, screenHeight - topOffset);
			this.backgroundSprite.posX = 0;
			this.backgroundSprite.posY = topOffset;
			backgroundLoaded = true;
		}
		}
	}
	
	// play background music for later
	private void playBackgroundMusic() {
		// Looping silent track. It is stopped and released in surfaceDestroyed.
		blankMusic = MediaPlayer.create(context, R.raw.background_blank);
		blankMusic.setLooping(true);
		blankMusic.start();
	}
	// sounds loading
	private void loadSounds() {
		if (!soundsLoaded) {
			try{
			// load background music
			backgroundMusic = MediaPlayer.create(context, R.raw.background_sound);
			backgroundMusic.setLooping(false);
			// start to play
			backgroundMusic.start();
			// The player is released and the field cleared on completion, so surfaceDestroyed does
			// not stop a finished player.
			backgroundMusic.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
					BallBoardView.this.backgroundMusic = null;
				}
			});
			// load sounds
			soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
			soundClick = soundPool.load(context, R.raw.sound_click, 1);
			ballBreakSound = soundPool.load(context, R.raw.ball_break, 1);
			ballDropSound = soundPool.load(context, R.raw.ball_drop, 1);
			gotMarkSound = soundPool.load(context, R.raw.gotmark, 1);
			inputLineSound = soundPool.load(context, R.raw.input_line, 1);
			inputLineFailSound = soundPool.load(context, R.raw.input_line_fail, 1);
			gameOverSound = soundPool.load(context, R.raw.sound_gameover, 1);
			levelPassSound = soundPool.load(context, R.raw.sound_levelpass, 1);
			// create the object for ball drawing
			ballPaint = new Paint();
			ballPaint.setColor(Color.WHITE);
			textPaint = new Paint();
			textPaint.setColor(Color.BLACK);
			textPaint.setTextSize(30);
			textPaint.setAntiAlias(true);
			gridPaint = new Paint();
			gridPaint.setColor(Color.MAGENTA);
			linePaint = new Paint();
			linePaint.setColor(Color.DKGRAY);
			linePaint.setTextSize(30);
			linePaint.setAntiAlias(true);
			linePaint.setStrokeWidth(3);
			selectPaint = new Paint();
			selectPaint.setColor(Color.RED);
			selectPaint.setTextSize(30);
			selectPaint.setAntiAlias(true);
			selectPaint.setStrokeWidth(5);
			// draw background
			backgroundSprite = new ButtonSprite(context, R.drawable.background_01, screenWidth, screenHeight);
			backgroundSprite.posX = 0;
			backgroundSprite.posY = 0;
			// draw background2
			advanceBackground = new ButtonSprite(context, R.drawable.background_02, screenWidth, screenHeight);
			advanceBackground.posX = 0;
			advanceBackground.posY = 0;

			soundsLoaded = true;
			} catch(Exception e) { }
		}
	}
	
	// this method will layout the menu
	private void layoutMenu() {
		if (!menuLoaded) {
			try{
			// basic unit size
			int basicSize = (int) ((screenHeight - topOffset) / 4.5);
int titleWidth = screenWidth * 5 / 6;
			int xPos = (screenWidth - titleWidth) / 2;
			int yPos = topOffset + basicSize / 3;
			this.menuSprite = new ButtonSprite(context, R.drawable.menu, titleWidth, (int) (basicSize * 1.5));
			this.menuSprite.posX = xPos;
			this.menuSprite.posY = yPos;
			int button1Width = screenWidth * 2 / 3;
			int button1Height = (int) (basicSize * 0.9);
			int xPos2 = (screenWidth - button1Width) / 2;
			int yPos2 = topOffset + basicSize * 2;
			// load menu
			this.playButton = new ButtonSprite(context, R.drawable.button, button1Width, button1Height);
			this.playButton.setLabel("" + this.getResources().getString(R.string.play));
			this.playButton.setLabelSize((button1Height * 2) / 6);
			this.playButton.setLabelColor(Color.BLUE);
			this.playButton.posX = xPos2;
			this.playButton.posY = yPos2;
			// load advance menu
			int button2Width = screenWidth / 3 * 2;
			int button2Height = (int) (basicSize * 0.9);
			int xPos3 = (screenWidth - button2Width) / 2;
			int yPos3 = topOffset + basicSize * 3;
			// load menu
			this.advanceButton = new ButtonSprite(context, R.drawable.button, button2Width, button2Height);
			this.advanceButton.setLabel("" + this.getResources().getString(R.string.advance));
			this.advanceButton.setLabelSize((button2Height * 2) / 6);
			this.advanceButton.setLabelColor(Color.BLUE);
			this.advanceButton.posX = xPos3;
			this.advanceButton.posY = yPos3;
			// load sound toggle button
			int smallSize = utils.min(basicSize, screenWidth / 10);
			int xPos4 = screenWidth - smallSize * 2;
			int yPos4 = basicSize * 4 + topOffset;
			this.soundToggleButton = new ButtonSprite(context, R.drawable.button_sound_yes, smallSize, smallSize);
			this.soundToggleButton.posX = xPos4;
			this.soundToggleButton.posY = yPos4;
			this.soundToggleButton.setFrame(1, R.drawable.button_sound_no);

			menuLoaded = true;
			// set status to menu
			this.setScreenState(stateMenu);
			} catch(Exception e) { }
		}
	}
	
	// this method will draw the level select page
	private void layoutModeSelect() {
		if (!modeSelectLoaded) {
			try{
			// top button size
			int topButtonSize = utils.min(screenWidth / 7, (screenHeight - topOffset) / 11);
			// top level label
			modeLabel = new TextLabel(context);
			modeLabel.setLabelText("GameMode");
			modeLabel.setLabelSize(topButtonSize * 2 / 3);
			modeLabel.setLabelColor(Color.RED);
			modeLabel.posX = (screenWidth - (topButtonSize * 7)) / 2;
			modeLabel.posY = topOffset + 0;
			// load level selection buttons, seven per row
			levelButtons = new ButtonSprite[gameModel.levelCount];
			for(int x= 1; x <= gameModel.levelCount; x++) {
				// calculate row and col of current button
				int row = utils.ceilDiv(x, 7);
				int col = utils.mod(x, 7);
				// calculate x and y of current button
				int xPos = (col - 1) * topButtonSize + (screenWidth - (topButtonSize * 7)) / 2;
				int yPos = topOffset + topButtonSize + (row - 1) * topButtonSize;
				// create button
				levelButtons[x - 1] = new ButtonSprite(context, R.drawable.ball_red, topButtonSize, topButtonSize);
				// set label
				levelButtons[x - 1].setLabelSize(topButtonSize / 2);
				levelButtons[x - 1].setLabelColor(Color.BLUE);
				// set position
				levelButtons[x - 1].posX = xPos;
				levelButtons[x - 1].posY = yPos;
				// set secondary image
				levelButtons[x - 1].setFrame(1, R.drawable.tick);
			}
			modeSelectLoaded = true;
			} catch(Exception e) { }
		}
	}

	// load the game screen for the selected level
	private void layoutGame() {
		if (!gameLoaded) {
			try{
			// dynamic layout of the game screen
			// calculate cellSize according to the rows and cols of the game
			int labelSize = (int) (screenWidth * 0.05);
			int levelAreaWidth = (int) (screenWidth * 0.14);
			int timerAreaWidth = (int) (screenWidth * 0.17);
			// The header is capped at a seventh of the width so labels fit on narrow screens.
			headerHeight = utils.min(headerHeight, screenWidth / 7);
			boardLeft = 10;
			cellSize = 10;
			// This counts how many rows fit for each column count from 6 to 12. The height left
			// after the top offset and two header bars is divided by the cell width for that
			// column count. For example, with a screen of 720x1280, headerHeight 60 and offset
			// 100, 6 columns give 1060 / (700 / 6 = 116) = 9 rows.
			int baseRows = (screenHeight - this.headerHeight * 2 - this.topOffset) 
					/ ((screenWidth - this.boardLeft * 2) / 6);
			int baseRows2 = (screenHeight - this.headerHeight * 2 - this.topOffset)
					/ ((screenWidth - this.boardLeft * 2) / 7);
			int baseRows3 = (screenHeight - this.headerHeight * 2 - this.topOffset)
					/ ((screenWidth - this.boardLeft * 2) / 8);
			int baseRows4 = (screenHeight - this.headerHeight * 2 - this.topOffset)
					/ ((screenWidth - this.boardLeft * 2) / 9);
			int baseRows5 = (screenHeight - this.headerHeight * 2 - this.topOffset)
					/ ((screenWidth - this.boardLeft * 2) / 10);
			int baseRows6 = (screenHeight - this.headerHeight * 2 - this.topOffset)
					/ ((screenWidth - this.boardLeft * 2) / 11);
			int baseRows7 = (screenHeight - this.headerHeight * 2 - this.topOffset)
					/ ((screenWidth - this.boardLeft * 2) / 12);
			this.gameModel.setBoardSizes(baseRows, baseRows2, baseRows3, baseRows4,
					baseRows5, baseRows6, baseRows7);
			// load ball images
			chessBitmaps = new Bitmap[22];
			scaledChessBitmaps = new Bitmap[22];
			chessBitmaps[0] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.chess_01);
			chessBitmaps[1] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.chess_02);
			chessBitmaps[2] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.chess_03);
			chessBitmaps[3] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.chess_04);
			chessBitmaps[4] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.chess_05);
			chessBitmaps[5] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.chess_06);
			chessBitmaps[6] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.chess_07);
			chessBitmaps[7] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.chess_08);
			chessBitmaps[8] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.chess_09);
			chessBitmaps[9] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.chess_10);
			chessBitmaps[10] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.chess_11);
			chessBitmaps[11] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.chess_12);
			chessBitmaps[12] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.chess_13);
			chessBitmaps[13] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.chess_14);
			chessBitmaps[14] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.chess_15);
			// load button one by one
			chessBitmaps[15] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.chess_b01);
			chessBitmaps[16] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.chess_b02);
			chessBitmaps[17] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.chess_b03);
			chessBitmaps[18] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.chess_b04);
			chessBitmaps[19] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.chess_b05);
			// breaking ball
			chessBitmaps[20] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ball_break1);
			chessBitmaps[21] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ball_break2);
			// size of a cell
			cellSize = (screenWidth - 20) / gameModel.getCols();
			// scale down large bitmaps to reduce memory consuming
			for (int x = 1; x <= chessBitmaps.length; x++) {
				scaledChessBitmaps[x - 1] = utils.scaleBitmap(chessBitmaps[x - 1], cellSize, cellSize);
			}
			
			// top information bar
			// score label
			scoreLabel = new TextLabel(context);
			scoreLabel.setLabelColor(Color.rgb(255, 100, 0));
			scoreLabel.setLabelText("" + this.getResources().getString(R.string.score));
			scoreLabel.setLabelSize(labelSize);
			// The top bar is split into four equal columns of (width - 20) / 4, starting 10 pixels
			// in. Each title is followed by its value half a header lower.
			scoreLabel.posX = (screenWidth - 20) / 4 * 0 + 10;
			scoreLabel.posY = topOffset + 0;
			// mark got label
			markGotLabel = new TextLabel(context);
			markGotLabel.setLabelColor(Color.rgb(255, 100, 0));
			markGotLabel.setLabelText("MarkGot");
			markGotLabel.setLabelSize(labelSize);
			markGotLabel.posX = (screenWidth - 20) / 4 * 0 + 10;
			markGotLabel.posY = topOffset + headerHeight / 2;
			
			// ready label
			readyLabel = new TextLabel(context);
			readyLabel.setLabelColor(Color.rgb(255, 100, 0));
			readyLabel.setLabelText("" + this.getResources().getString(R.string.ready));
			readyLabel.setLabelSize(labelSize);
			readyLabel.posX = (screenWidth - 20) / 4 * 1 + 10;
			readyLabel.posY = topOffset + 0;
			// mark on stage
			markOsLabel = new TextLabel(context);
			markOsLabel.setLabelColor(Color.rgb(255, 100, 0));
			markOsLabel.setLabelText("MarkOS");
			markOsLabel.setLabelSize(labelSize);
			markOsLabel.posX = (screenWidth - 20) / 4 * 1 + 10;
			markOsLabel.posY = topOffset + headerHeight / 2;
			
			// best label
			bestTitleLabel = new TextLabel(context);
			bestTitleLabel.setLabelColor(Color.rgb(255, 100, 0));
			bestTitleLabel.setLabelText("" + this.getResources().getString(R.string.best));
			bestTitleLabel.setLabelSize(labelSize);
			bestTitleLabel.posX = (screenWidth - 20) / 4 * 2 + 10;
			bestTitleLabel.posY = topOffset + 0;
			// best value
			bestLabel = new TextLabel(context);
			bestLabel.setLabelColor(Color.rgb(255, 100, 0));
			bestLabel.setLabelText("Best");
			bestLabel.setLabelSize(labelSize);
			bestLabel.posX = (screenWidth - 20) / 4 * 2 + 10;
			bestLabel.posY = topOffset + headerHeight / 2;
			// cum label
			cumTitleLabel = new TextLabel(context);
			cumTitleLabel.setLabelColor(Color.rgb(255, 100, 0));
			cumTitleLabel.setLabelText("" + this.getResources().getString(R.string.cum));
			cumTitleLabel.setLabelSize(labelSize);
			cumTitleLabel.posX = (screenWidth - 20) / 4 * 3 + 10;
			cumTitleLabel.posY = topOffset + 0;
			// cumulative value
			cumLabel = new TextLabel(context);
			cumLabel.setLabelColor(Color.rgb(255, 100, 0));
			cumLabel.setLabelText("Cum");
			cumLabel.setLabelSize(labelSize);
			cumLabel.posX = (screenWidth - 20) / 4 * 3 + 10;
			cumLabel.posY = topOffset + headerHeight / 2;
			
			// bottom information bar
			// level label
			levelTitleLabel = new TextLabel(context);
			levelTitleLabel.setLabelColor(Color.rgb(255, 100, 0));
			levelTitleLabel.setLabelText("" + this.getResources().getString(R.string.level));
			levelTitleLabel.setLabelSize(labelSize);
			levelTitleLabel.posX = 10 + 0;
			levelTitleLabel.posY = screenHeight - headerHeight;
			// level value
			levelLabel = new TextLabel(context);
			levelLabel.setLabelColor(Color.rgb(255, 100, 0));
			levelLabel.setLabelText("Level=" + this.gameModel.level);
			levelLabel.setLabelSize(labelSize);
			levelLabel.posX = 10 + 0;
			levelLabel.posY = screenHeight - headerHeight / 2;
			// button: new game
			int newButtonWidth = ((screenWidth - 20) - levelAreaWidth - timerAreaWidth) / 3;
			int newButtonHeight = headerHeight;
			int newButtonY = screenHeight - headerHeight;
			newButton = new ButtonSprite(context, R.drawable.button, newButtonWidth, newButtonHeight);
			newButton.setLabelColor(Color.BLUE);
			newButton.setLabel("" + this.getResources().getString(R.string.new1));
			newButton.setLabelSize(labelSize);
			newButton.posX = 10 + levelAreaWidth + newButtonWidth * 0;
			newButton.posY = newButtonY;
			// button: retry;
			int retryButtonWidth = ((screenWidth - 20) - levelAreaWidth - timerAreaWidth) / 3;
			int retryButtonHeight = headerHeight;
			int retryButtonY = screenHeight - headerHeight;
			retryButton = new ButtonSprite(context, R.drawable.button, retryButtonWidth, retryButtonHeight);
			retryButton.setLabelColor(Color.BLUE);
			retryButton.setLabel("" + this.getResources().getString(R.string.retry));
			retryButton.setLabelSize(labelSize);
			retryButton.posX = 10 + levelAreaWidth + retryButtonWidth * 1;
			retryButton.posY = retryButtonY;
			// button: take;
			int takeButtonWidth = ((screenWidth - 20) - levelAreaWidth - timerAreaWidth) / 3;
			int takeButtonHeight = headerHeight;
			int takeButtonY = screenHeight - headerHeight;
			takeButton = new ButtonSprite(context, R.drawable.button, takeButtonWidth, takeButtonHeight);
			takeButton.setLabelColor(Color.BLUE);
			takeButton.setLabel("" + this.getResources().getString(R.string.take));
			takeButton.setLabelSize(labelSize);
			takeButton.posX = 10 + levelAreaWidth + takeButtonWidth * 2;
			takeButton.posY = takeButtonY;
			// title timer
			int timerTitleY = screenHeight - headerHeight;
			timerTitleLabel = new TextLabel(context);
			timerTitleLabel.setLabelText(""
					+ this.getResources().getString(R.string.timer));
			timerTitleLabel.setLabelColor(Color.rgb(255, 100, 0));
			timerTitleLabel.setLabelSize(labelSize);
			timerTitleLabel.posX = 10 + levelAreaWidth + takeButtonWidth * 3;
			timerTitleLabel.posY = timerTitleY;
			// timer
			int timerLabelY = screenHeight - headerHeight / 2;
			// timer label
			timerLabel = new TextLabel(context);
			timerLabel.setLabelColor(Color.rgb(255, 100, 0));
			timerLabel.setLabelText("Timer");
			timerLabel.setLabelSize(labelSize);
			timerLabel.posX = takeButtonWidth * 3 + (10 + levelAreaWidth);
			timerLabel.posY = timerLabelY;
			// message area
			int messageAreaWidth = screenWidth * 4 / 5;
			int messageAreaHeight = (screenHeight - topOffset) * 1 / 3;
			int messageAreaX = (screenWidth - messageAreaWidth) / 2;
			int messageAreaY = (screenHeight - messageAreaHeight) / 2;
			messageArea = new ButtonSprite(context, R.drawable.message, messageAreaWidth, messageAreaHeight);
			messageArea.setThreeLabels("Message", "Display", "Area");
			messageArea.setLabelSize((int) (screenWidth * 0.06));
			messageArea.posX = messageAreaX;
			messageArea.posY = messageAreaY;
			// mark toast
			markToast = new ButtonSprite(context, R.drawable.background_marktoast, 150, 30);
			markToast.setLabelColor(Color.RED);
			markToast.setLabel("MarkToast");
			markToast.setLabelSize((int) (screenWidth * 0.06));
			markToast.posX = 10;
			markToast.posY = 10;
			// game conclusion banner
			int gameOverWidth = screenWidth * 2 / 3;
			int gameOverHeight = (screenHeight - topOffset - headerHeight * 2) * 2 / 3;
			int gameOverX = (screenWidth - gameOverWidth) / 2;
			int gameOverY = (screenHeight - gameOverHeight) / 2;
			gameOverBanner = new ButtonSprite(context, R.drawable.gameover, gameOverWidth, gameOverHeight);
			gameOverBanner.setLabelColor(Color.RED);
			gameOverBanner.setLabel("");
			gameOverBanner.setLabelSize(40);
			gameOverBanner.posX = gameOverX;
			gameOverBanner.posY = gameOverY;
			gameOverBanner.setFrame(1, R.drawable.levelpass);
			
			// load mark toasts
			markToasts = new ButtonSprite[20];
			markToastTimers = new int[20];
			// load them into memory but keep invisible
			for(int x = 1; x <= markToasts.length; x++) {
				markToasts[x - 1] = new ButtonSprite(context, R.drawable.background_marktoast, 75, 30);
				markToasts[x - 1].setLabelColor(Color.RED);
				markToasts[x - 1].setLabel("MarkMarkMark");
				markToasts[x - 1].setLabelSize((int) (screenWidth * 0.06));
				markToasts[x - 1].posX = 10;
				markToasts[x - 1].posY = 10;
				markToastTimers[x - 1] = 0;
			}
			
			gameLoaded = true;
			} catch(Exception e) { }
		}
	}
	
	/**
	 * Draw the components on proper place
	 */
	// draw object to the screen according to the current screenState
	private void drawFrame() {
		try{
			// start drawing
			canvas = surfaceHolder.lockCanvas();
			if (canvas != null) {
				// select corresponding screen by screenState
				drawCurrentState();
			}
		} catch(Exception e) {
		} finally{
			// finish drawing operation
			if (canvas != null) {
				// unlockCanvasAndPost runs in finally, so a drawing exception still releases the
				// canvas and the next frame can lock it.
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	// draw the screen matching the current state
	private void drawCurrentState() {
		if (screenState == stateSplash) {
			drawSplash();
		} else if (screenState == stateMenu) {
			drawMenu();
		} else if (screenState == stateModeSelect) {
			drawModeSelect();
		} else if (screenState == stateGame) {
			drawGame();
		}
	}

	private void drawSplash() {
		// draw background
		if (backgroundLoaded) {
			backgroundSprite.draw(canvas, 0);
		}
	}

	// draw menu screen objects when menu loaded
	private void drawMenu() {
		// draw background
		backgroundSprite.draw(canvas, 0);
		// draw menu sprites
		menuSprite.draw(canvas, 0);
		// draw buttons
		playButton.draw(canvas, 0);
		// draw advance button
		advanceButton.draw(canvas, 0);
		// draw sound button
		if (soundEnabled) {
			soundToggleButton.draw(canvas, 0);
		}
		else {
			// set to no frame
			soundToggleButton.draw(canvas, 1);
		}
	}
	/**
	 * Responds to user's click and tap
	 */
	// upon key pressed
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		
		return super.onKeyDown(keyCode, msg);
	}
	
	// upon screen touched
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// switch into corresponding REAL procedure for touch event handling
		touchX = (int) event.getX();
		touchY = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			handleMove(touchX, touchY);
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			handleDown(touchX, touchY);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			handleUp(touchX, touchY);
		}
		return true;
	}
	
	// main entry of the game loop
	@Override
	public void run() {
		// One pass of the loop plays the sounds from the previous tick, draws, advances loading
		// and actions, then ticks the model.
		while(running) {
			// get current time to decide how much time should be fill the loop
			long start_time = System.currentTimeMillis();
			// sound update here
			if (gameLoaded) {
			    playSounds();
			}
			// draw the scene
			drawFrame();
			// update the scene's loading progress
			updateScene();
			// update gameModel
			if (gameLoaded) {
			     updateGame();
			}
			// sleep till a proper time for next loop
			long end_time = System.currentTimeMillis();
			// This holds the loop to at most about 50 frames per second. Slower frames are not
			// delayed further.
			if (end_time - start_time < 20) {
				// keep each frame at least 20 milliseconds
				try{
					Thread.sleep(20 - (end_time - start_time));
				} catch(InterruptedException exception) {
					exception.printStackTrace();
				}
			}
		}
	}

	// surface changed
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	// get the size of the screen
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// get the screen dimension
		this.screenWidth = getWidth();
		this.screenHeight = getHeight();
		// first load splash screen objects
		this.running = true;
		this.loadSplash();
		// play background music
		this.playBackgroundMusic();
		// set properties to the draw thread
		this.gameThread = new Thread(this);
		// run the game loop on its own thread
		this.gameThread.start();
	}

	// surface destructed
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// stop draw thread
		this.running = false;
		// wait for the loop to end, so that a new surface never sees it run on
		try {
			this.gameThread.join();
		} catch (InterruptedException exception) {
			exception.printStackTrace();
		}
		// stop music
		if (this.backgroundMusic != null) {
			this.backgroundMusic.stop();
			this.backgroundMusic.release();
			this.backgroundMusic = null;
		}
		if (this.blankMusic != null) {
			this.blankMusic.stop();
			this.blankMusic.release();
			this.blankMusic = null;
		}
	}
}
