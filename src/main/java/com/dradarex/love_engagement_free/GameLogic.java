/*
 * Runs one game of a line-matching puzzle on a board of numbered cells. The player selects
 * straight lines whose ends match; selectLine validates and scores each one and pushes it onto a
 * last-in-first-out list of pending moves, undoLastMove pops it, and commitMove empties every
 * pending line's cells. tick must be called repeatedly and steps through the selection label,
 * messages, the relax-mode timeout, a combo pause, column settling, score counting and the final
 * findHint scan, in that order, pausing the game steps while a message shows. Callers read cells,
 * moves, slots and highlights through 1-based getters, and setBoardSizes must run before
 * startGame.
 */
package com.dradarex.love_engagement_free;

import android.content.Context;

import java.util.Stack;

public class GameLogic {
  public static final int CELL_EMPTY = 0;
  /**
   * Values 1 through CELL_HINTCONFLICT are ordinary cell values; 16 to 20 are special cells that
   * conflict with any non-empty value and raise a line's multiplier.
   */
  public static final int CELL_HINTCONFLICT = 15;
  public static final int CELL_TOSTAR = 16;
  public static final int CELL_TOHEART = 17;
  public static final int CELL_TOFOOTBALL = 18;
  public static final int CELL_TOBASKETBALL = 19;
  public static final int CELL_TORADIO=20;
  public static final int MODE_CLASSMODE = 1; //Classic
  public static final int MODE_RELAXMODE = 2; //Relax
  
  /**
   * Capacity of the pending-move arrays; validateLine rejects a new line once this many are
   * pending, because recordMove writes at index moveCount.
   */
  public static final int MAX_LINE_COUNT = 500;  
  
  /**
   * Row counts for each band of ten levels, set by setBoardSizes and chosen by getRows; column
   * counts come from getCols instead.
   */
  private int boardSizeBand1;
  private int boardSizeBand2;
  private int boardSizeBand3;
  private int boardSizeBand4;  
  private int boardSizeBand5;  
  private int boardSizeBand6;
  private int boardSizeBand7;
  
  private boolean turnDone = false;
  
  /**
   * Row-major board sized rows*cols in startGame; getCellAt and setCell map a 1-based (row,
   * column) pair through GameUtils.toIndex and then subtract one.
   */
  private int cells[];//Store cell index and value.
  private int moveCount = 0;
  /**
   * Parallel arrays of pending, uncommitted lines, written at index moveCount by recordMove and
   * emptied from the top by popMove; moveCells holds each line's comma-separated 1-based cell
   * indexes for the overlap check and for clearMoveCells.
   */
  private int moveStartX[] = new int[MAX_LINE_COUNT];
  private int moveStartY[] = new int[MAX_LINE_COUNT];
  private int moveEndX[] = new int[MAX_LINE_COUNT];
  private int moveEndY[] = new int[MAX_LINE_COUNT];
  private String moveCells[] = new String[MAX_LINE_COUNT];
  private int moveScores[] = new int[MAX_LINE_COUNT];
  private boolean gameOver = false;
  /**
   * While this is positive, finishTurn only counts it up past 25 and resets it, which postpones
   * the end-of-turn scan; nothing in this class makes it positive.
   */
  public int delayTicks = 0;
  private boolean pendingCheck = false; //find hint, and update scores.
  private int rollCount; //Store the rollings count.
  private boolean victory = false;
  /**
   * Epoch second after which isTimeUp reports true; it is set to now plus 30 at startGame, on each
   * accepted line and on each commit.
   */
  private long timerDeadline;

  public ScoreStore scores;
  private GameUtils utils = new GameUtils();
  public int level = 1; //from 1...N
  public int mode; //Inited during runtime.
  public String puzzleCode = "05";
  public int levelCount = 70;
  
  public boolean compactMode = false;
  public String hint = "";  
  public int points;
  public int messageKind = 0; //0 means not show
  public int messageTicks = 0;
  public String messageText = "";
  public String messageDetail = "";
  public String messageDetail2 = "";
  public String timeText = "";
  public int inputTicks = 0;
  /**
   * Set by commitMove; tickScoring keeps moving pendingScore into points while this is true and
   * clears it once nothing is left.
   */
  private boolean scoring = false;
  public int messageDetailResId = 0; //String id shown before messageDetail
  public int messageDetail2ResId = 0; //String id shown before messageDetail2
  /**
   * Set when a commit emptied at least one cell; tickCombo then holds off settling for about 20
   * ticks before clearing it.
   */
  private boolean comboStarted = false;

  public int comboTicks = 0;
  /**
   * scoreDone, settleDue, settled, ready and idle are recomputed at the start of their tick step
   * and tell tick whether the next step may run.
   */
  public boolean scoreDone;
  public boolean settleDue;
  public boolean idle;
  public int pickStartX;
  public int pickStartY;
  public boolean ready; //False while a message shows
  public String selectedText = "";
  public int messageResId = 0;
  Context context;
  public int settleTicks;
  public boolean settled;
  /**
   * Sized 12 because that is the widest board getCols returns; a target of 0 means the column has
   * no drop in progress.
   */
  private int slotSource[] = new int[12]; //Source row per column while settling
  private int slotTarget[] = new int[12];  //Target row per column while settling
  private int slotBall[] = new int[12];  //Cell value per column while settling
  public int pendingScore;
  /**
   * markedCount, clearedCount and shiftCount only grow here, each capped at its max, as cells are
   * cleared, drops land and score steps run; nothing in this class resets them.
   */
  public int markedMax = 5;
  public int markedCount = 0;
  public int clearedMax = 10;
  public int clearedCount = 0;
  /**
   * selectLine sets inputLineFlag to 1 on success and moveFailed to 1 on rejection; this class
   * never sets either back to 0.
   */
  public int inputLineFlag = 0;
  public int moveFailed = 0; 
  public int shiftMax = 5;
  public int shiftCount = 0;
  public int loseFlag = 0; //0 means not lose
  public int winFlag = 0; //0 means not win
  
    /**
     * Endpoints of the latest selectLine call, read by validateLine, evaluateLine and tickInput; x
     * is the row and y the column.
     */
    int lineStartX;
	int lineStartY;
	int lineEndX;
	int lineEndY;  

  private boolean marked[]; //Cells cleared by the last commit
  
  /**
   * Parallel stacks that evaluateLine pushes, one entry per ordinary cell on each evaluated line;
   * getHighlightCount reads the size of the score stack.
   */
  Stack<Integer> highlightRows = new Stack<Integer>(); 
  Stack<Integer> highlightCols = new Stack<Integer>(); 
  Stack<Integer> highlightScores = new Stack<Integer>(); 
  
  
  public GameLogic(Context context) {
    this.context = context;
    this.scores = new ScoreStore(this.context);    
  } 
  /**
   * Must run before startGame: until then every band is 0, so getRows returns 0 for levels 1 to 70
   * and the board is empty.
   */
  public void setBoardSizes(int level1to10, int level11to20, int level21to30, int level31to40, int level41to50, int level51to60, int level61to70) {
	  boardSizeBand1 = level1to10;
	  boardSizeBand2 = level11to20;
	  boardSizeBand3 = level21to30;
	  boardSizeBand4 = level31to40;
	  boardSizeBand5 = level41to50;
	  boardSizeBand6 = level51to60;
	  boardSizeBand7 = level61to70;	  
	  
  }  
  public boolean isTurnDone() {
	  return turnDone;
  }
  /**
   * Bands are tested in order, so the repeated lower bound of 11 has no effect: level 25 fails the
   * first two tests and gets boardSizeBand3. Levels outside 1 to 70 get 6 rows.
   */
  public int getRows() {
	  return level >= 1 && level <= 10 ? boardSizeBand1 :
			  level >= 11 && level <= 20 ? boardSizeBand2 :
			  level >= 11 && level <= 30 ? boardSizeBand3 :
			  level >= 11 && level <= 40 ? boardSizeBand4 :
			  level >= 11 && level <= 50 ? boardSizeBand5 :
			  level >= 11 && level <= 60 ? boardSizeBand6 :
			  level >= 11 && level <= 70 ? boardSizeBand7 :
			  6;
  }
  /**
   * Move numbers are 1-based, from 1 to getMoveCount(), while the backing arrays are 0-based; the
   * other move getters follow the same rule.
   */
  public int getMoveStartX(int moveNumber) {
	  return moveStartX[moveNumber - 1];
  }
  /**
   * mode and level are set first because getRows, getCols and resetMarks read level to size the
   * new board.
   */
  public void startGame(int modeId, int levelId) {
	  mode = modeId;
	  level = levelId;
	  
	  int rows = getRows();
	  int cols = getCols();
	  int size = cols * rows;
	  resetMoves();
	  points = 0;
	  pendingScore = 0;
	  
 	  rollCount = 0;
	  
	  // Every cell starts empty; the first settleBoard passes fill the board through
	  // provideRandomBall.
	  cells = new int[size];
	  for (int i=1; i <= size; i++) {
		cells[i - 1] = CELL_EMPTY;
	  }
		
	  resetMarks();
	  gameOver = false;
	  victory = false;
	  
  	  if (mode == MODE_CLASSMODE) {
  	    puzzleCode = "05";
  	  } else {
  		//Use random code in other modes
  		int puzzleRandom = utils.randomInt(8);
  		puzzleCode = "0" + (puzzleRandom >= 5 ? puzzleRandom + 1 : puzzleRandom); //Use "05" instead "5"
  	  }
  	  resetTimer();
  }  

  /**
   * Relax mode only. On timeout any pending lines are committed, which also resets the timer,
   * instead of ending the game. loseFlag, the message and the stored scores come only on the
   * transition into game over.
   */
  private void checkGameOver() {
    if (mode == MODE_RELAXMODE) {
    	boolean gameOverTemp = gameOver;
    	if (isTimeUp() ) {
    		//If moves are pending, commit them instead of ending the game
    		if (getMoveCount() > 0) {
    			commitMove();
    		} else {
    			gameOver = true;    		
        		if (!gameOverTemp && gameOver) {
        		  loseFlag = 1;
        		  showMessage(R.string.gameover, "");
        		  //Store best , cumulative scores
        		  if (points > scores.getBest(mode, level) ) {
        			  scores.setBest(mode, level, points);
        		  }
        		  scores.setCum(mode, level, scores.getCum(mode, level) + points);
        		}    			    			
    		}
    	}
    }
  }
  private void resetTimer() {
	  timerDeadline = utils.currentSeconds() + 30; //Give 30 seconds
  }
  /**
   * Also refreshes timeText for display. Its only caller is checkGameOver, so the clock text is
   * updated only in relax mode. The test is strictly greater, so the deadline second itself still
   * counts as time left.
   */
  private boolean isTimeUp() {
	  long now = utils.currentSeconds();
	  boolean isTimeUp = now > timerDeadline ;
	  if (!isTimeUp) {
		  long time =  timerDeadline - now;
		  long minutes = time / 60;
		  // Seconds are zero-padded: 75 seconds left gives "1:15", 65 gives "1:05".
		  timeText = minutes + ":" + (time - minutes * 60 < 10 ? "0" : "") + (time - minutes * 60);		  
	  } else {
	  	  timeText = "   -";
	  }
	  return isTimeUp;
  }
  /**
   * Columns grow by one per band of ten levels, from 6 for levels 1 to 10 up to 12 for levels 61
   * to 70; any other level gets 6.
   */
  public int getCols() {
	  return level >= 1 && level <= 10 ? 6 :
		level >= 11 && level <= 20 ? 7 :
		level >= 11 && level <= 30 ? 8 :
		level >= 11 && level <= 40 ? 9 :
		level >= 11 && level <= 50 ? 10 :
		level >= 11 && level <= 60 ? 11 :
		level >= 11 && level <= 70 ? 12 :
		6;
  }
  public int getMoveStartY(int moveNumber) {
	  return moveStartY[moveNumber - 1];
  }
  public int getCellCount() {
	  return   getRows() *  getCols();
  }  
  public int getMoveEndX(int moveNumber) {
	  return moveEndX[moveNumber - 1];  
  }
  /**
   * Only pending lines can be undone; their cells stay filled until commitMove, and popMove also
   * takes the line's score back out of pendingScore.
   */
  public void undoLastMove() {
	  if (isGameOver() || getMoveCount() == 0) {
		  return;
	  }
	  
	  popMove();
  }
  public int getMoveEndY(int moveNumber) {
	  return moveEndY[moveNumber - 1];
  }  
  /**
   * The pending cells are emptied and the move list cleared right away, and the flags hand off to
   * tick, which pauses for the combo, settles the columns, counts pendingScore into points and
   * finally runs findHint.
   */
  public void commitMove() {
	  if (isGameOver()) {
		  return;
	  }
	  
	  clearMoveCells();
	  scoring = true;
	  pendingCheck = true;
	  resetTimer();
	  
  }
  /**
   * cellIndex is 1-based, as returned by toIndex.
   */
  public boolean isMarked(int cellIndex) {
	  return marked[cellIndex - 1];
	  
  } 
  /**
   * Reallocates the array at the current board size, so a level with a different size gets a
   * matching array; it starts all false.
   */
  private void resetMarks() {
	  marked = new boolean[getCellCount()];//And then set all to false
      for (int i=1; i <= marked.length; i++) {
      	marked[i-1] = false;
      }    	  
  }
  public int getMoveCount() {
	  return moveCount;
  }
  /**
   * Column numbers are 1-based, and so are the indexes of the other slot accessors.
   */
  public int getSlotSource(int index) {
	  return slotSource[index - 1];
  }
  private void setSlotSource(int index, int value) {
	  slotSource[index - 1] = value;
  }
  public int getMoveCapacity() {
	  return moveStartX.length;
  }  
  public int getSlotTarget(int index) {
	  return slotTarget[index - 1];
  }
  private void setSlotTarget(int index, int value) {
	  slotTarget[index - 1] = value;
  }  
  public int getSlotBall(int index) {
	  return slotBall[index - 1];
  }  
  private void setSlotBall(int index, int value) {
	  slotBall[index - 1] = value;
  }  
 
  //A complete turn
  public void tick() {
	  // turnDone is cleared on every call and set only on the call where scoring has finished and
	  // finishTurn has run, which may be many calls after a commit.
	  turnDone = false;
	  tickInput(); 
	  tickMessage();
	  // All later steps are skipped while a message is pending, so timeout checks, settling and
	  // scoring freeze until the message expires.
	  if (ready) {
		  checkGameOver(); 
		  tickCombo();
		  // settleDue is false during a combo pause, so settling starts only after the pause ends.
		  if (settleDue) {
			  settleBoard();
			  if (settled) {
				  tickScoring();
				  if (scoreDone) {
					  finishTurn();
					  turnDone = true;
				  }	  			
			  }   
		  }
	  }  
  }  
  
  public boolean isGameOver() {
	  return gameOver;
  } 
  public boolean isVictory() {
	  return victory;
  }
  public int getHighlightCount() {
	  return highlightScores.size();
  }
  /**
   * Pop a row, a column and a score once each per highlight to keep the three stacks aligned, and
   * only while getHighlightCount is positive, since popping an empty Stack throws.
   */
  public int popHighlightRow() {
	  return highlightRows.pop();
  }
  public int popHighlightCol() {
	  return highlightCols.pop();
  }
  public int popHighlightScore() {
	  return highlightScores.pop();
  }  	
  
  /**
   * A new label, meaning selectedText is set and inputTicks is 0, starts the count at 1 and
   * records where the line started; each tick adds one, and the tick 51 calls after the start
   * clears the label. idle is true only when no label is pending.
   */
  private void tickInput() {
	  idle = false;
	  if (inputTicks > 50) {
		inputTicks = 0;
		selectedText = "";
	} else if (inputTicks > 0) {
	  inputTicks = inputTicks + 1;	  
	} else if (selectedText.length() > 0  && inputTicks == 0) { 
	  	 inputTicks = 1;
		pickStartX = lineStartX;
		pickStartY = lineStartY;
	} else {
  		idle = true;
	}
  }   

  /**
   * Works the same way for messages: showMessage sets messageKind, the next tick starts the count,
   * and about 50 ticks later every message field is cleared. ready is true only on ticks with no
   * message pending.
   */
  private void tickMessage() {
    ready = false;
    if (messageTicks > 50) {
      messageTicks = 0;
      messageKind = 0;
      messageResId = 0;
      messageDetailResId = 0;
      messageDetail2ResId = 0;
      messageText = "";
      messageDetail = "";
      messageDetail2 = "";
    } else if (messageTicks > 0) {
      messageTicks = messageTicks + 1;
    } else if (messageKind > 0 && messageTicks == 0) {
      messageTicks = 1;
    } else {
  		ready = true;
    }
  }  
  /**
   * A commit that cleared cells sets comboStarted; the pause then lasts until comboTicks passes
   * 20, and settleDue is true only on ticks with no pause pending.
   */
  private void tickCombo() {
    settleDue = false;
    if (comboTicks > 20) {
      comboTicks = 0;
      comboStarted = false; 
    } else if (comboTicks > 0) {
      comboTicks = comboTicks + 1;
    } else if (comboStarted  && comboTicks == 0) {
    	comboTicks = 1;
    } else {    	
    	settleDue = true;
    }
  }  
 
  // Moves the pending score into points step by step
  private void tickScoring() {
  	scoreDone = false;
    if (scoring) {
    	// Each tick moves the largest power of ten not above the pending score: 345 moves as 100
    	// three times, 10 four times, then 1 five times, and one more tick with 0 left ends
    	// scoring, so scoreDone comes a tick later.
    	int powerOfTen = utils.min(utils.powerOfTen(pendingScore), pendingScore);
    	if (powerOfTen == 0) scoring = false;
    	pendingScore = pendingScore - powerOfTen;
    	points = points + powerOfTen;
        if (shiftCount < shiftMax) shiftCount = shiftCount + 1;
    } else {
    	scoreDone = true;
    }
  }
  
  /**
   * Runs the end-of-turn scan once per commit, because pendingCheck is cleared before findHint. On
   * game over, a win raises the mode's selectable level to level + 1 when level is at least the
   * stored value, and on either outcome the best and cumulative scores are stored.
   */
  private void finishTurn() {
    if (delayTicks > 25) {
		delayTicks = 0;
	} else if (delayTicks > 0) {
	  delayTicks = delayTicks + 1;	  
	} else {    	    	
		delayTicks = 0;
		if (pendingCheck) {
			pendingCheck = false;
			findHint();
			if (gameOver) {
				if (victory) {
				  if (level >= scores.getCanSelect(mode)) { scores.setCanSelect(mode, level + 1); }
					winFlag = 1;
				} else {
					loseFlag = 1;
				}
				//Store best , cumulative scores
				if (points > scores.getBest(mode, level) ) {
					scores.setBest(mode, level, points);
				}
				scores.setCum(mode, level, scores.getCum(mode, level) + points);
			 	
			}
	
		}
	
	}
	  
  }
  /**
   * Starts by assuming the game is over and clears gameOver as soon as any line on the board could
   * still be played, storing it in hint. A line counts when GameUtils.hasConflict finds two equal
   * non-empty values on it, or a special value together with any other non-empty value. Rows are
   * scanned first, then columns, then four families of diagonals, and only the first playable line
   * found is kept.
   */
  private void findHint() {
	gameOver = true;
	
	if (gameOver) { //Check each rows	
		for (int r=1; r <= getRows(); r = r + 1) {
			int size=getCols();
			String str =listLineCells(r, 1, r, size);
			if (utils.hasConflict(str)) {
        hint = "Row From{" + r + ",1}  To{" + r + "," + size +  "}";
				gameOver = false;
				break;
			}
		}
		
	}
	
	if (gameOver) {	//Check each cols
		for (int c=1; c <= getCols(); c = c + 1) {
			int size=getRows();
			String str =listLineCells(1, c, size, c);
			if (utils.hasConflict(str)) {
        hint = "Col From{1," + c + "}  To{" + size + "," + c +  "}";
				gameOver = false;
				break;
			}
		}	
	}

	if (gameOver) {
		// Down-right diagonals starting in column 1, rows 1 to rows-1, with the length cut by
		// whichever edge comes first: on a 6x6 board pillar 1 runs from (1,1) to (6,6) and pillar
		// 5 from (5,1) to (6,2).
		for (int pillar=1; pillar <= getRows() - 1; pillar = pillar + 1) {
	      int len = utils.min(getCols() - 1, getRows() - pillar);
			String str =listLineCells(pillar, 1, pillar + len, 1 + len);
			if (utils.hasConflict(str)) {
        hint = "Area1 From{" + pillar + ",1}  To{" + (pillar + len) + "," + (1 + len ) +  "}";
				gameOver = false;
				break;
			}
		}
	}
	
  	
	if (gameOver) {
		// Down-right diagonals starting in row 1 from column 2: the main diagonal was already
		// covered by pillar 1 above, and the last column would give a single cell.
		for (int pillar=2; pillar <= getCols() - 1; pillar = pillar + 1) {
		  int len = utils.min(getRows() - 1, getCols() - pillar);
			String str =listLineCells(1, pillar, 1 + len, pillar + len);
			if (utils.hasConflict(str)) {
        hint = "Area2 From{1," + pillar + "}  To{" + (1 + len) + "," + (pillar + len ) +  "}";
				gameOver = false;
				break;
			}
		}
	}
	
  	
	if (gameOver) {
		// Up-right diagonals starting in column 1, from row 2 to the bottom row; row 1 would give
		// a single cell.
		for (int pillar=2; pillar <= getRows(); pillar = pillar + 1) {
			int len = utils.min(getCols() - 1, pillar - 1);
			String str =listLineCells(pillar, 1, pillar - len, 1 + len);
			if (utils.hasConflict(str)) {
        hint = "Area3 From{" + pillar + ",1}  To{" + (pillar - len) + "," + (1 + len ) +  "}";
				gameOver = false;
				break;
			}
		}
	}
	
  	
	if (gameOver) {
		// Up-right diagonals starting in the bottom row from column 2; column 1 of that row was
		// covered by the last Area3 pillar.
		for (int pillar=2; pillar <= getCols() - 1; pillar = pillar + 1) {
			int len = utils.min(getRows() - 1, getCols() - pillar);
			String str =listLineCells(getRows(), pillar, getRows() - len, pillar + len);
			if (utils.hasConflict(str)) {
        hint = "Area4 From{" + getRows() + "," + pillar + "}  To{" + (getRows() - len) + "," + (pillar + len ) +  "}";
				gameOver = false;
				break;
			}
		}
	}

	//Then check no conflicts in whole screen
	if (gameOver) {
		  // With no playable line left, the game is won only if no ordinary value from 1 to 15
		  // remains; empty and special cells do not count against a win.
		  victory = true;
			for (int cellIndex=1; cellIndex <= getCellCount(); cellIndex = cellIndex + 1) {
				int cellValue = getCell(cellIndex);
				if (cellValue >= 1 && cellValue <= CELL_HINTCONFLICT) {
					victory = false;
					break;
				}
			}
	}
	

  }

  /**
   * Clears the whole capacity rather than just the pending count, so entries from earlier lines
   * cannot show up again.
   */
  private void resetMoves() {
	  for (int i=1; i <= getMoveCapacity(); i = i + 1) {
	      moveStartX[i - 1] = 0;
	      moveStartY[i - 1] = 0;
	      moveEndX[i - 1] = 0;
	      moveEndY[i - 1] = 0;
	      moveCells[i - 1] = "";
	      moveCount = 0;
	  }  
  }



  /**
   * Builds a comma-separated list of values from start to end inclusive, stepping -1, 0 or 1 on
   * each axis for as many cells as the longer axis span: (3,1) to (1,3) reads (3,1), (2,2) and
   * (1,3). Callers pass only horizontal, vertical or 45-degree lines.
   */
  private String listLineCells(int startX, int startY, int endX, int endY) {
    int size = Math.max(Math.abs(startX - endX) + 1, Math.abs(startY - endY) + 1);
    int moveX = startX > endX ? -1 : 0;
    if (startX < endX) {
      moveX = 1;
    }
    int moveY = startY > endY ? -1 : 0;
    if (startY < endY) {
      moveY = 1;
    }
    String temp = "";
    for (int i=1; i <= size; i = i + 1) {
      int cellValue = getCellAt(startX + moveX * (i - 1), startY + moveY * (i - 1));
        if (temp.length() > 0) {
           temp = temp + ",";
        }
        temp = temp + String.valueOf(cellValue);
    }
    return temp;
  }

  public int getCell(int cellIndex) {
    return cells[cellIndex - 1];
  }

  /**
   * posX is the row and posY the column, both 1-based: (2,3) on a 6-column board is cell 9, stored
   * at cells[8].
   */
  public int getCellAt(int posX, int posY) {
    int index = utils.toIndex(posX, posY, getCols());
    return cells[index - 1];
  }

  private void setCell(int posX, int posY, int value) {
    int index = utils.toIndex(posX, posY, getCols());
    cells[index - 1] = value;
  }

  /**
   * Order matters: validateLine checks the endpoints, evaluateLine fills moveBase, cellList,
   * moveLabel and moveScore and checks for overlap, and only then does recordMove store those
   * values. A rejected line leaves a message and moveFailed set, and does not reset the timer.
   */
  public void selectLine(int startX, int startY, int endX, int endY) {
	  lineStartX = startX;
	  lineStartY = startY;
	  lineEndX = endX;
	  lineEndY = endY;
	  if (!validateLine()) {
		  moveFailed = 1;
		  return;
	  }
	  if (!evaluateLine()) {
		  moveFailed = 1;
		  return;
	  }
	  recordMove(startX, startY, endX, endY);
	  inputLineFlag = 1;
	  resetTimer();
  }  

  /**
   * Scratch results of the latest evaluateLine, valid only until the next selectLine call.
   */
  int moveBase;
  String cellList;
  String moveLabel;
  int moveScore;
  
  /**
   * The checks run in order and the first failure picks the message shown. Both ends must be
   * non-empty; two ordinary ends must hold equal values, while a special end may pair with
   * anything. (1,1) to (4,4) passes the slope test, but (1,1) to (3,4) fails it.
   */
  private boolean validateLine() {
    if (isGameOver()) {
    	showMessage(R.string.err_gameoveralready, "");
      return false;
    }
    if (getMoveCount() >= MAX_LINE_COUNT) {
      showMessage(R.string.err_overlinelimit, " " + MAX_LINE_COUNT);
      return false;
    }
    if (lineStartX == lineEndX && lineStartY == lineEndY) {
    	showMessage(R.string.err_notaline, "");
      return false;
    }
    if (getCellAt(lineStartX, lineStartY) == CELL_EMPTY) {
    	showMessage(R.string.err_lineendscannotempty, "");
      return false;
    }
    if (getCellAt(lineEndX, lineEndY) == CELL_EMPTY) {
    	showMessage(R.string.err_lineendscannotempty, "");
      return false;
    }
    if (getCellAt(lineStartX, lineStartY) >= 1 
        && getCellAt(lineStartX, lineStartY) <= CELL_HINTCONFLICT
        && getCellAt(lineEndX, lineEndY) >= 1
        && getCellAt(lineEndX, lineEndY) <= CELL_HINTCONFLICT
        && getCellAt(lineStartX, lineStartY) != getCellAt(lineEndX, lineEndY)) {
      showMessage(R.string.err_lineendsshouldbesame, "");
      return false;
    }
    if (!(lineStartX == lineEndX || lineStartY == lineEndY || Math.abs(lineStartX - lineEndX) == Math.abs(lineStartY - lineEndY))) {
      showMessage(R.string.err_notinsameslope, "");
      return false;
    }
    return true;

  }

  /**
   * Walks every cell from start to end. An ordinary cell adds 30 to the base when it equals either
   * end value and 10 otherwise, a special cell raises the multiplier by 1 to 5 according to its
   * type, and an empty cell adds nothing. Example: a third line of five cells with three matching
   * values, one other ordinary value and one CELL_TOHEART has base 100 and multiplier 3, giving
   * the label 3 x 100 x 3 and a score of 900.
   */
  private boolean evaluateLine() {
    int size = Math.max(Math.abs(lineStartX - lineEndX) + 1, Math.abs(lineStartY - lineEndY) + 1);
    int moveX = lineStartX > lineEndX ? -1 : 0;
    if (lineStartX < lineEndX) {
      moveX = 1;
    }
    int moveY = lineStartY > lineEndY ? -1 : 0;
    if (lineStartY < lineEndY) {
      moveY = 1;
    }

    int multiplier = 1;
    moveBase = 0;
    cellList = "";
    moveScore = 0;
    moveLabel = "";
    int startValue = getCellAt(lineStartX, lineStartY);
    int endValue = getCellAt(lineEndX, lineEndY);
    for (int i=1; i <= size; i = i + 1) {
      int x = lineStartX + moveX * (i - 1);
      int y = lineStartY + moveY * (i - 1);
      int index = utils.toIndex(x, y, getCols());
      int cellValue = getCellAt(x, y);
      if (cellValue >= 1 && cellValue <= CELL_HINTCONFLICT) {
        if (cellValue == startValue) { moveBase += 30; addHighlight(x, y, 30); }
        else if (cellValue == endValue) { moveBase += 30; addHighlight(x, y, 30); }
        else { moveBase += 10; addHighlight(x, y, 10);} 
      }
      if (cellValue == CELL_TOSTAR) { multiplier += 1;  }
      if (cellValue == CELL_TOHEART) { multiplier += 2;  }
      if (cellValue == CELL_TOFOOTBALL) { multiplier += 3;  }
      if (cellValue == CELL_TOBASKETBALL) { multiplier += 4;  }
      if (cellValue == CELL_TORADIO) { multiplier += 5;  }
      if (cellList.length() > 0) {  cellList = cellList + ","; }
      cellList = cellList + index;
    }
    
    moveLabel = "" + (moveCount + 1) + " x "  + moveBase;
    if (multiplier > 1) moveLabel = moveLabel + " x " + multiplier ;
 	moveScore = (moveCount + 1) * moveBase * multiplier;
 	    

    //Check if the line is overlap with the previous lines.
   
   int overlapOrCrossPrevious = checkOverlap();
   if (overlapOrCrossPrevious == 1) {
     	showMessage(R.string.err_mustcrosspreviousline, "");
   	return false;
   }
   if (overlapOrCrossPrevious == 2) {
    	showMessage(R.string.err_overlapline, "");
    return false;
   }
   return true;
  }
     
  private int checkOverlap() {
	  int overlapPrevious = 0;  // 0: crosses a previous line, 1: crosses no previous line, 2: overlaps a previous line
	  // The first pending line needs no crossing.
	  if (getMoveCount() == 0) return overlapPrevious; //No previous line	  
      int crossCount = 0;
      // A new line must share exactly one cell with at least one pending line and never two or
      // more with any of them; a shared pair ends the scan early.
      for(int i = 1; i <= getMoveCount(); i = i + 1) { 
    	  int overlap = countSharedCells(cellList, moveCells[i - 1]);
      	  if (overlap == 1) crossCount = crossCount + 1;
        if (overlap >= 2) {
        	return 2;
        }
      }  
      if (crossCount == 0) overlapPrevious = 1;   
      return overlapPrevious;
  }   
  
  
  /**
   * Counts equal indexes in the two lists and stops at 2, because the caller only tells none, one
   * and several apart. Each list is one straight line, so two lines share two cells only when they
   * run along each other.
   */
  private int countSharedCells(String cellList1, String cellList2) {
	  int same=0;
	    String[] cells1 = cellList1.split(",");
	    String[] cells2 = cellList2.split(",");

	      for(int i = 1; i <= cells1.length; i = i + 1) {   
	    	  for(int j = 1; j <= cells2.length; j = j + 1) {   
	    		  if (Integer.parseInt(cells1[i - 1]) == Integer.parseInt(cells2[j - 1])) same = same + 1;
	    		  if (same >= 2) {
	    			  return same;
	    		  }
	      }
	}

	    return same;
    
  }
  
  
     /**
      * Empties every cell of every pending line, marks it for isMarked and then clears the list. A
      * crossing cell shared by two lines is visited twice. The lines' scores stay in pendingScore
      * for tickScoring.
      */
     private void clearMoveCells() {
    	resetMarks();
    	boolean someCleared = false;
        for(int i = 1; i <= getMoveCount(); i = i + 1) {
            String[] indexes = moveCells[i - 1].split(",");
        	for(int j = 1; j <= indexes.length; j = j + 1) {   
        		int index = Integer.parseInt(indexes[j - 1]);   
                cells[index - 1] = CELL_EMPTY;
                marked[index - 1] = true;
                if (markedCount < markedMax)  markedCount = markedCount + 1;
                someCleared = true;
            }
        }
        if (someCleared) comboStarted = true;
		resetMoves();
    }
  
  /**
   * Stores the line at index moveCount and then increments it, so the getters see it as move
   * number moveCount; its score goes into pendingScore now and comes out again in popMove.
   */
  private void recordMove(int startX, int startY, int endX, int endY) {
    pendingScore += moveScore; 
    setSelectedText(moveLabel);
	moveStartX[moveCount] = startX;
	moveStartY[moveCount] = startY;
	moveEndX[moveCount] = endX;
	moveEndY[moveCount] = endY;
	moveCells[moveCount] = cellList;
	moveScores[moveCount] = moveScore;
	moveCount = moveCount + 1;  //LIFO
    
  }

  private void popMove() {
    if (moveCount < 1) {
      return;
    }    
	moveCount = moveCount - 1;  //LIFO
	pendingScore -= moveScores[moveCount];
	moveStartX[moveCount] = 0;
	moveStartY[moveCount] = 0;
	moveEndX[moveCount] = 0;
	moveEndY[moveCount] = 0;
	moveCells[moveCount] = "";
	moveScores[moveCount] = 0; 
  }       

  
  // Pulls the next non-empty cell down into the first empty cell of each column, or refills it
  private void settleBoard() {
    // Each pass handles at most one drop per column. With settleTicks at 0 it finds each column's
    // lowest-numbered empty row, then either lifts the nearest non-empty cell above it into the
    // slot arrays or queues a new value when nothing is above. settleTicks then counts up, and the
    // call that finds it at 5 writes every slot value into its target row. A pass with nothing to
    // do sets settled, which happens once the board is full or no new values are left.
    settled = false;
    if(settleTicks >= 5) {
    	for(int col = 1; col <= getCols(); col = col + 1) {
            if (getSlotTarget(col) != 0){
                setCell(getSlotTarget(col), col, getSlotBall(col));
            	setSlotSource(col, 0);
              setSlotTarget(col, 0);   
              setSlotBall(col, 0);            	
              if (clearedCount < clearedMax) clearedCount = clearedCount + 1;              
            }          
    	}      
    	
    	settleTicks = 0;
    } else if (settleTicks >0) { 
    	settleTicks = settleTicks + 1; 
    } else {
    	boolean hasGravityActions = false;
    	boolean hasRefillActions = false;
	    for(int col = 1; col <= getCols(); col = col + 1) {
	      for(int row = 1; row <= getRows(); row = row + 1) {
	    	if (getCellAt(row, col) == CELL_EMPTY) {
	    	  for(int pullRow = row + 1; pullRow <= getRows(); pullRow = pullRow + 1) {
	    	    if (getCellAt(pullRow, col) != CELL_EMPTY) {
	    	      setSlotSource(col, pullRow);
	    	      setSlotTarget(col, row);  
	    	      setSlotBall(col, getCellAt(pullRow, col));
			    	setCell(pullRow, col, CELL_EMPTY);
			    	hasGravityActions = true;
			    	break;
	    	    }
	    	  }
	    	  // hasGravityActions is shared by all columns, so once any column has lifted a cell
	    	  // in this pass, later columns with nothing above their gap get no new value until a
	    	  // later pass.
	    	  if (!hasGravityActions) {
	    		int newValue = provideRandomBall();
	    		if (newValue != 0) {
	        	  setSlotSource(col, 0);
			      setSlotTarget(col, row);  
			      setSlotBall(col, newValue);
				  hasRefillActions = true;  	    			
	    		}
	    	  	
	    	  }
	          row = getRows() + 99; //break the loop
	    	}
	      }
	    }
	    if(!hasGravityActions && !hasRefillActions) {
	    	settled = true;
	    	settleTicks = 0;
	    } else {
	    	settleTicks = 1; //auto start ticking
	    }
    }    
  } 
  
  /**
   * Returns 0 once rollLimit values have been produced in this game, which leaves the remaining
   * gaps empty and lets settling finish. Otherwise it returns a value from 1 to maxBallValue(), or
   * in classic mode, rarely, a special value: a roll from 1 to rows*cols*8 that lands on 16 to 20,
   * each with a chance of 1 in 288 on a 6x6 board.
   */
  private int provideRandomBall() {
    if (rollCount >= rollLimit()) return 0; //0 means no more balls
    rollCount = rollCount + 1;
    int index = utils.randomInt(maxBallValue());
    if (mode == MODE_CLASSMODE) {
      int rndstar = utils.randomInt(getRows() * getCols() * 8);
      if (rndstar == CELL_TOSTAR) { return CELL_TOSTAR;}
      if (rndstar == CELL_TOHEART) { return CELL_TOHEART;}
      if (rndstar == CELL_TOFOOTBALL) { return CELL_TOFOOTBALL;}
      if (rndstar == CELL_TOBASKETBALL) { return CELL_TOBASKETBALL;}
      if (rndstar == CELL_TORADIO) { return CELL_TORADIO;}
    }    
    return index;
  }
  
  /**
   * Caps the values produced per game at eight board-fulls, or one in compactMode, so in
   * compactMode the first fill uses them all and gaps are never refilled.
   */
  private int rollLimit() {
    return compactMode ? getRows() * getCols() * 1 : getRows() * getCols() * 8;
  }
  
  /**
   * Highest ordinary value for the level, which is 5 plus the level's position within its band of
   * ten: level 1 gives 6, level 10 gives 15 and level 11 drops back to 6, so for positive levels
   * it never exceeds CELL_HINTCONFLICT.
   */
  private int maxBallValue() {
    return (level) - (((level - 1) / 10)) * 10 + 5;
  } 
  
  private void addHighlight(int row, int col, int score) {
	  highlightRows.add(row);
	  highlightCols.add(col); 
	  highlightScores.add(score);      
  }
  
  /**
   * Holds only one message, so a new call replaces any message still pending, and the detail
   * string goes into messageText.
   */
  private void showMessage(int msgId, String detail) {
    messageKind = 1;
    messageResId = msgId;
    messageDetailResId = 0;
    messageDetail2ResId = 0;
    messageText = detail;
    messageDetail = "";
    messageDetail2 = "";
  }  
  /**
   * Resetting inputTicks makes tickInput treat this as a new label and start its display count.
   */
  private void setSelectedText(String str) {
	inputTicks = 0; 
	selectedText= str;
  } 
}
