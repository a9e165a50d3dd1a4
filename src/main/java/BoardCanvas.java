import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

class BoardCanvas extends Canvas {
    Display display;
    static final int MIN_LINE_LENGTH = 5;
    static final int STATE_SPLASH = 1;		// splash screen
    static final int STATE_PLAYING = 2;		// gameplay
    static final int STATE_GAME_OVER = 3;	// game over screen
    /**
     * colors used for drawing
     */
    static final int COLOR_BLUE = 0x5555ff;
    static final int COLOR_WHITE = 0xffffff;
    static final int EMPTY_CELL = 0x00;
    static final int COLOR_GREEN = 0x00ff00;
    /**
     * delay after every step of the move and removal animations
     * this is another big factor in terms of speed, the bigger the slower
     */
    static final int REMOVE_DELAY_MS = 50;
    static final int NO_SELECTION = 0x00;
    static final int BOARD_SIZE = 9;
    static final int SELECTOR_IMAGE_INDEX = 0x0a;
    static final int SPECIAL_BALL = 0x08;
    /**
     * name of the record store keeping the high score
     */
    static final String HIGHSCORE_RECORD = "highscore";
    /**
     * game images used: background cell, 8 balls, cursor, selector
     */
    String[] imageFiles =
    {
		"/gfx/back.png", 
		"/gfx/ball1.png", 
		"/gfx/ball2.png",
		"/gfx/ball3.png",
		"/gfx/ball4.png",
		"/gfx/ball5.png",
		"/gfx/ball6.png",
		"/gfx/ball7.png",
		"/gfx/ball8.png",
		"/gfx/back2.png",
		"/gfx/back3.png",
    };

    /**
     * loaded images
     */
    Image[] images = new Image[imageFiles.length];
    /**
     * game engine: board
     * table with board cells values
     */
    int[][] board = new int[BOARD_SIZE][BOARD_SIZE];
    /**
     * board of cell graphical states, used as a condition for repaints
     */
    int[][] renderedBoard = new int[BOARD_SIZE][BOARD_SIZE];
    /**
     * 3 next balls track
     */
    int[] nextBalls = new int[3];
    /**
     * per next ball flags, cleared whenever the next balls are generated
     */
    int[] nextBallFlags = new int[3];
    /**
     * coordinates of player's cursor
     */
    int cursorCol, cursorRow;
    /**
     * selector coordinates, -1 when nothing is selected
     */
    int selectedCol, selectedRow;
    /**
     * player's current score
     */
    int score;
    /**
     * level of objects to redraw
     * 0 or 4 redraws everything, 1 only the board cells and cursor,
     * 2 also the next balls, 3 also the score
     */
    int redrawLevel;
    /**
     * random function source
     */
    Random random = new Random(System.currentTimeMillis());
    Image backgroundImage;
    Class canvasClass;
    /**
     * current state
     */
    int state;
    /**
     * These are static and shared by every recordStep call. The Vector returned by recordStep is
     * this same object, so a caller must read it before the next call changes it.
     */
    private static Vector pathPoints = new Vector();
    private static int pathCounter = 0;

    /**
     * class construcotr gets display object, loads graphic cells and displays the splash
     * @param d display to show the canvas on
     */
    public BoardCanvas(Display d) {
		display = d;
		canvasClass = this.getClass();
		try {
			/**
			 * load all game images from the image array
			 */
			for (int i = 0; i < imageFiles.length; i++) {
				images[i] = Image.createImage(imageFiles[i]);
			}
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}

		display.setCurrent(this);
		state = STATE_SPLASH;
		/**
		 * build the screen
		 */
		repaint();
    }

    /**
     * basic game function responsible for initializing new game
     */
    public void newGame() {
		// -1 never equals a board value, so every cell counts as changed and is drawn on the next
		// paint.
		fillBoard(renderedBoard, -1);
		fillBoard(board, EMPTY_CELL);
		// The cursor starts at column 5, row 5; valid positions are 0..8 in both directions.
		cursorRow = 5;
		cursorCol = 5;
		selectedRow = -1;
		selectedCol = -1;
		state = STATE_PLAYING;
		score = 0;
		generateNextBalls();
		// Runs after generateNextBalls because spawnBalls places the current nextBalls and then
		// draws a new set.
		spawnBalls();
		redrawLevel = 4;
		repaint();
    }

    /**
     * function responsible for drawing the splash screen
     */
    private void drawSplash(Graphics g) {
		String lines[] =
		{
			"Kinga's Colors", "", "copyright", "John Sample", "author@mail.example"
		};

		int hiscore = loadHighScore();
		String Hi = "hiscore: " + hiscore;

		Font helvBig = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		Font helvSmall = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		/**
		 * clear game area
		 */
		g.setColor(COLOR_BLUE);
		g.fillRect(0, 0, getWidth(), getHeight());
		/**
		 * draw title
		 */
		g.setColor(COLOR_WHITE);
		g.setFont(helvBig);
		g.drawString(lines[0], getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
		g.setFont(helvSmall);

		/**
		 * print credits
		 */
		for (int y = 1; y < lines.length; y++) {
			g.drawString(lines[y], getWidth() / 2, helvBig.getHeight() + (y - 1) * helvSmall.getHeight(), Graphics.TOP | Graphics.HCENTER);
		}
		/**
		 * draw highscore
		 */
		g.setColor(COLOR_GREEN);
		g.drawString(Hi, getWidth() / 2, getHeight() - (helvSmall.getHeight() + 2), Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * painting the game area, the parts drawn depend on redrawLevel
     */
    private void drawGame(Graphics g) {
		/**
		 * current font
		 */
		Font f = g.getFont();
		/**
		 * 9x9 grid occupies 81x81 pixels
		 */
		int offSetY = (getHeight() - 81) / 2;
		int offSetX = (getWidth() - 81) / 2;
		/**
		 * if no level is specified do a full draw
		 */
		if (redrawLevel == 0) {
			// Repaints that the system asks for without a level end up here and draw everything.
			redrawLevel = 4;
		}

		/**
		 * on a full redraw repaint the blue background
		 */
		if (redrawLevel > 3) {
			/**
			 * clear canvas area.
			 */
			g.setColor(COLOR_BLUE);
			g.fillRect(0, 0, getWidth(), getHeight());

			g.setColor(COLOR_WHITE);

			/**
			 * draw background board for game
			 */
			g.setColor(0x00aaff);
			g.fillRoundRect(offSetX - 5, offSetY - 5, 91, 91, 10, 10);
		}

		/**
		 * redraw the board cells that changed, the cursor and the selection
		 */
		if (redrawLevel > 0) {

			/**
			 * for every cell on the board
			 */
			for (int y = 0; y < BOARD_SIZE; y++) {
				for (int x = 0; x < BOARD_SIZE; x++) {
					/**
					 * check if the cell is perhaps already in the same state
					 * in some cases it is possible to avoid redrawing this cell
					 */
					if (renderedBoard[x][y] != board[x][y] || redrawLevel == 4) {

						/**
						 * store the coordinates in pixels
						 * cells are placed every 9 pixels
						 */
						int px = offSetX + x * 9;
						int py = offSetY + y * 9;

						/**
						 * clear the cell's field of the board using the background image
						 */
						g.drawImage(images[0], px, py, 0);
						/**
						 * now draw the ball's image from array
						 * (stored in board)
						 */
						g.drawImage(images[board[x][y]], px, py, 0);

						/**
						 * mark that cell has been rendered
						 */
						renderedBoard[x][y] = board[x][y];
					}

				}// 9x9 cells rendered
			}

			/**
			 * draw player's cursor
			 * it is moved while you use keys
			 */
			g.drawImage(images[9], offSetX + cursorCol * 9, offSetY + cursorRow * 9, 0);
			// The cursor image covers the cell, so a ball under it is drawn again on top to stay
			// visible.
			if (board[cursorCol][cursorRow] != EMPTY_CELL) {
				g.drawImage(images[board[cursorCol][cursorRow]], offSetX + cursorCol * 9, offSetY + cursorRow * 9, 0);
			}

			/**
			 * selected field has different color
			 */
			if (selectedCol != -1) {
				// selectedRow is only checked through selectedCol; both are set and cleared
				// together.
				g.drawImage(images[SELECTOR_IMAGE_INDEX], offSetX + selectedCol * 9, offSetY + selectedRow * 9, 0);
				if (board[selectedCol][selectedRow] != EMPTY_CELL) {
					g.drawImage(images[board[selectedCol][selectedRow]], offSetX + selectedCol * 9, offSetY + selectedRow * 9, 0);
				}
			}
		}

		/**
		 * draw the 3 next balls
		 */
		int nextY = (getHeight() - 9 * 4) / 2;
		int nextX = ((getWidth() - 90) / 2 - 10) / 2;


		/**
		 * if we are going to draw next balls we have to draw the default backgrounds
		 */
		if (redrawLevel > 1) {
			g.setColor(0x000000);
			g.fillRoundRect(nextX, nextY, 10, 9 * 4, 3, 3);
			for (int i = 0; i < 3; i++) {
				// Balls are drawn 12 pixels apart down the 36-pixel column.
				g.drawImage(images[nextBalls[i]], nextX, nextY + i * 4 * 3 /* scale */, 0);
			}
		}

		/**
		 * draw player's score real time
		 */
		if (redrawLevel > 2) {
			StringBuffer sb = new StringBuffer(Integer.toString(score));
			// The digits are stacked vertically and centred. For example, score 123 with a
			// 12-pixel font on a 160-pixel screen gives sy = (160-36)/2 = 62.
			int sy = (getHeight() - f.getHeight() * sb.length()) / 2;
			// This centres one digit width in the right margin, which starts 90 pixels right of
			// the left margin.
			int sx = ((getWidth() - 90) / 2 - f.stringWidth("0")) / 2 + (getWidth() - 90) / 2 + 90;
			//clear
			g.setColor(COLOR_BLUE);
			// Clears a 10x100 strip so a shorter or shifted score leaves no old digits behind.
			g.fillRect(sx, sy, 10, 100);

			//draw score digits one below another
			g.setColor(COLOR_WHITE);
			for (int i = 0; i < sb.length(); i++) {
				g.drawChar(sb.charAt(i), sx, sy + f.getHeight() * i, 0);
			}

		}
		/**
		 * reset redraw level after we are finished with the game
		 */
		redrawLevel = 0;
    }

    /**
     * function which displays the last game-over screen with current score
     */
	private void drawGameOver(Graphics g) {

		Font helvBig = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		Font helvSmall = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		String sc = "score: " + score;

		g.setFont(helvBig);
		g.setColor(COLOR_WHITE);
		// Drawn over whatever the last game frame left, without clearing the screen first.
		g.fillRoundRect(0, getHeight() / 2, getWidth(), helvBig.getHeight() + helvSmall.getHeight(), 5, 5);
		g.setColor(COLOR_BLUE);
		g.drawString("Game Over", getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
		g.setFont(helvSmall);
		g.drawString(sc, getWidth() / 2, getHeight() / 2 + helvBig.getHeight(), Graphics.TOP | Graphics.HCENTER);
	}

    /**
     * draws the screen belonging to the current state
     * @param graphics
     */
    public void paint(Graphics graphics) {
		switch (state) {
			case STATE_SPLASH:
				drawSplash(graphics);
				break;
			case STATE_PLAYING:
				drawGame(graphics);
				break;
			case STATE_GAME_OVER:
				drawGameOver(graphics);
				break;
		}
    }

    /**
     * function responsible for filling the board 2D array with given value
     * @param board 2dBoard
     * @param value value written to every cell
     */
    private void fillBoard(int[][] board, int value) {
		for (int i = 0; i < board.length; i++) {
			for (int j = 0; j < board[i].length; j++) {
				board[i][j] = value;
			}
		}
    }

    /**
     * function responsible for handling keys that have assigned action
     * @param keyCode
     */
    protected void keyPressed(int keyCode) {
		/**
		 * last pressed key translated to common game actions
		 */
		int gameAction = 0;

		/**
		 * clear renderedBoard[cursorCol][cursorRow]
		 * on the render it will cause redraw of this cell
		 */
		renderedBoard[cursorCol][cursorRow] = -1;

		/**
		 * ignore keys if state not playing
		 */
		if (state != STATE_PLAYING) {
			return;
		}

		/**
		 * map the numeric keypad to game actions,
		 * keys 1, 3, 7 and 9 additionally move the cursor sideways
		 */
		switch (keyCode) {
			case Canvas.KEY_NUM1:
				gameAction = Canvas.UP;
				cursorCol--;
				if (cursorCol < 0) {
					cursorCol = 0;
				}
				break;
			case Canvas.KEY_NUM3:
				gameAction = Canvas.UP;
				cursorCol++;
				if (cursorCol > 8) {
					cursorCol = 8;
				}
				break;
			case Canvas.KEY_NUM5:
				gameAction = Canvas.FIRE;
				break;
			case Canvas.KEY_NUM7:
				gameAction = Canvas.DOWN;
				cursorCol--;
				if (cursorCol < 0) {
					cursorCol = 0;
				}
				break;
			case Canvas.KEY_NUM9:
				gameAction = Canvas.DOWN;
				cursorCol++;
				if (cursorCol > 8) {
					cursorCol = 8;
				}
				break;
			case Canvas.KEY_NUM4:
				gameAction = Canvas.LEFT;
				break;
			case Canvas.KEY_NUM6:
				gameAction = Canvas.RIGHT;
				break;
			case Canvas.KEY_NUM2:
				gameAction = Canvas.UP;
				break;
			case Canvas.KEY_NUM8:
				gameAction = Canvas.DOWN;
				break;
		}

		/**
		 * ask for keys to respond to
		 */
		if (gameAction == 0) {
			gameAction = getGameAction(keyCode);
		}

		/**
		 * when the keys were recognized translate them into cursor movement
		 */
		switch (gameAction) {
			case Canvas.FIRE:
				selectCell();
				break;
			case Canvas.UP:
				cursorRow--;
				if (cursorRow < 0) {
					cursorRow = 0;
				}
				break;
			case Canvas.DOWN:
				cursorRow++;
				if (cursorRow > 8) {
					cursorRow = 8;
				}
				break;
			case Canvas.RIGHT:
				cursorCol++;
				if (cursorCol > 8) {
					cursorCol = 8;
				}
				break;
			case Canvas.LEFT:
				cursorCol--;
				if (cursorCol < 0) {
					cursorCol = 0;
				}
				break;
		}

		/**
		 * redraw the game with 1st level since there is no need to
		 * redraw the background or next balls
		 */
		redrawLevel = 1;
		repaint();
    }

    /*
     * function for basic tracking the user does his action without lifting 
     * the finger - every new action is invoked from press
     */
    protected void keyRepeated(int keyCode) {
		// Auto-repeat simply repeats the press, including FIRE.
		keyPressed(keyCode);
    }

    /**
     * responsible for choosing the cell after pressing FIRE
     */
    private void selectCell() {
		/**
		 * if no cell is chosen (-1) and user has selected the non-empty cell
		 * select it
		 */
		if (selectedCol == -1 && board[cursorCol][cursorRow] != EMPTY_CELL) {
			selectedCol = cursorCol;
			selectedRow = cursorRow;
			/**
			 * mark the cell to be re rendered
			 */
			renderedBoard[selectedCol][selectedRow] = -1;
		}/**
		 * if the cursor is on the selected cell then deselect it
		 */
		else if (cursorCol == selectedCol && cursorRow == selectedRow) {
			renderedBoard[selectedCol][selectedRow] = -1;
			selectedCol = -1;
			selectedRow = -1;
		}/**
		 * if a selection exists and another ball is chosen, move the selection
		 */
		else if (selectedCol != -1 && selectedRow != -1 && board[cursorCol][cursorRow] != EMPTY_CELL) {
			/**
			 * mark the old selection out
			 */
			renderedBoard[selectedCol][selectedRow] = -1;
			selectedCol = cursorCol;
			selectedRow = cursorRow;
			/**
			 * update the selection actual
			 */
			renderedBoard[selectedCol][selectedRow] = -1;
		}/**
		 * if a selection exists and an empty cell is chosen try to move
		 * the selected ball there
		 */
		else if (selectedCol != -1 && selectedRow != -1 && board[cursorCol][cursorRow] == EMPTY_CELL) {
			Vector path;
			if (board[selectedCol][selectedRow] == SPECIAL_BALL) {
				/**
				 * the special ball may pass over other balls, so search an empty board
				 */
				path = findPath(new int[BOARD_SIZE][BOARD_SIZE], selectedCol, selectedRow, cursorCol, cursorRow);
			} else {
				/**
				 * ordinary balls move only through empty cells
				 */
				path = findPath(board, selectedCol, selectedRow, cursorCol, cursorRow);
			}
			/**
			 * if some path was found, propel the balls
			 */
			if (path != null) {
				/**
				 * mark the selected cell
				 */
				renderedBoard[selectedCol][selectedRow] = -1;

				/**
				 * get all moves from the path found
				 */
				Enumeration e = path.elements();

				/**
				 * take the moving ball off its cell
				 */
				int ball = board[selectedCol][selectedRow];
				// From here on, lastX/lastY and replace keep track of what the moving ball covers.
				// This lets a special ball pass over other balls and put them back behind it.
				int lastX = selectedCol;
				int lastY = selectedRow;
				board[selectedCol][selectedRow] = EMPTY_CELL;

				/**
				 * content of the cell the ball currently covers,
				 * the selection is cleared
				 */
				int replace = 0;
				selectedCol = -1;
				selectedRow = -1;
				int[] buf;
				/**
				 * get the next coordinate and perform the propel action
				 */
				while (e.hasMoreElements()) {
					// The path begins with the start cell itself, whose content was just cleared,
					// so the first step puts the ball back where it was.
					buf = (int[])e.nextElement();

					/**
					 * restore what was under the ball at its previous position
					 */
					board[lastX][lastY] = replace;

					/**
					 * remember the original content of the cell's position
					 * and put the ball there
					 */
					replace = board[buf[0]][buf[1]];
					board[buf[0]][buf[1]] = ball;

					lastX = buf[0];
					lastY = buf[1];

					/**
					 * animate the move
					 */
					redrawLevel = 1;
					repaint();
					// Forces each step to be shown before the busy wait; otherwise only the final
					// position would appear.
					serviceRepaints();

					/**
					 * delay for smooth animation
					 */
					for (long start = System.currentTimeMillis(); start > (System.currentTimeMillis() - REMOVE_DELAY_MS);) {
					}
				}

				/**
				 * if the move did not complete a line new balls are added
				 */
				if (removeLines(true) == 0) {

					/**
					 * no points have been earned, so we should spawn new balls
					 * and check if we can continue or not
					 */
					spawnBalls();

					/**
					 * finally we can check for Game Over
					 */
					int emptyCells = 0;
					for (int j = 0; j < BOARD_SIZE; j++) {
						for (int i = 0; i < BOARD_SIZE; i++) {
							if (board[j][i] == EMPTY_CELL) {
								emptyCells++;
							}
						}
					}
					/**
					 * after moving there was not even one cell left - this means that 
					 * game over has finally occurred
					 */
					if (emptyCells == 0) {
						/**
						 * check for highscore
						 */
						if (loadHighScore() < score) {
							saveHighScore(score);
						}

						/**
						 * change state again
						 */
						state = STATE_GAME_OVER;
						repaint();
						serviceRepaints();
						return;
					}

				}
			}

		}

    }

    /**
     * function responsible for generating 3 next balls
     */
    private void generateNextBalls() {
		for (int i = 0; i < 3; i++) {
			// The absolute value of nextInt % 100 lies in 0..99, so values 96..99 give the special
			// ball about 4% of the time.
			if (Math.abs(random.nextInt() % 100) > 95) {
				nextBalls[i] = SPECIAL_BALL;
			} else {
				// The result is in 1..7, which are the ordinary colours; 8 is kept for the special
				// ball.
				nextBalls[i] = Math.abs(random.nextInt() % 7) + 1;
			}

			/**
			 * clear the flag of this ball
			 */
			nextBallFlags[i] = 0;
		}
    }

    /**
     * utility function spawning balls
     */
    private void spawnBalls() {
		/**
		 * indexes of the empty cells that receive the new balls
		 */
		int p[] = new int[3];

		/**
		 * check if there is space to fill in balls
		 */
		int emptyCells = 0;
		for (int j = 0; j < BOARD_SIZE; j++) {
			for (int i = 0; i < BOARD_SIZE; i++) {
				if (board[j][i] == EMPTY_CELL) {
					emptyCells++;
				}
			}
		}

		/**
		 * not enough space for thr balls
		 */
		if (emptyCells < 3) {
			/**
			 * Game Over should occur
			 */
			if (loadHighScore() < score) {
				saveHighScore(score);
			}

			/**
			 * change state
			 */
			state = STATE_GAME_OVER;
			repaint();
			serviceRepaints();
			return;
		}

		/**
		 * as long as we generated three numbers separated numbers
		 * continue searching for proper numbers which satisfy the condition
		 */
		while (p[0] == p[1] || p[1] == p[2] || p[0] == p[2]) {
			/**
			 * generate 3 numbers which determine the index to fill
			 */
			for (int k = 0; k < 3; k++) {
				// Each index counts empty cells in scan order (column by column, row within
				// column). For example, p = {0, 4, 7} fills the 1st, 5th and 8th empty cells
				// found.
				p[k] = Math.abs(random.nextInt() % emptyCells);
			}
		}

		/**
		 * counts the empty cells passed so far
		 */
		int cnt = 0;
		for (int j = 0; j < BOARD_SIZE; j++) {
			for (int i = 0; i < BOARD_SIZE; i++) {
				/**
				 * when you will found an empty cell
				 */
				if (board[j][i] == EMPTY_CELL) {
					/**
					 * iterate over three numbers we generated before
					 */
					for (int k = 0; k < 3; k++) {
						/**
						 * if we found that we are standing on a field we should
						 * try to spawn ball there
						 */
						if (cnt == p[k]) {
							/**
							 * assign corresponding color to that cell
							 */
							board[j][i] = nextBalls[k];
						}
					}
					/**
					 * update the value
					 */
					cnt++;
				}
			}
		}

		/**
		 * regenerate the next balls
		 */
		generateNextBalls();

		/**
		 * redraw game area and next balls
		 */
		redrawLevel = 2;
		repaint();
		serviceRepaints();

		/**
		 * remove lines if there are any
		 */
		removeLines(false);
    }

    /**
     * removes lines with defined minimum length
     */
    private int removeLines(boolean addScore) {
		// SPECIAL_BALL is passed as the wildcard colour that matches any other ball in a line.
		Vector line = findLines(board, MIN_LINE_LENGTH, SPECIAL_BALL);

		/**
		 * there is no line - on the board, none to remove
		 */
		if (line == null) {
			return 0;
		}

		/**
		 * there is a line to remove
		 */
		Enumeration e = line.elements();
		int[] cur;
		while (e.hasMoreElements()) {
			cur = (int[])e.nextElement();

			/**
			 * remove the current line's coordinate
			 */
			board[cur[0]][cur[1]] = EMPTY_CELL;

			/**
			 * increment score for particular lines
			 */
			if (addScore) {
				// Points are added once per removed cell, and the total counts every cell found in
				// this call. For example, one 5-cell line gives 5*2 = 10 and one 6-cell line gives
				// 6*3 = 18. Two crossing lines form one larger total.
				score += 2 + (line.size() - MIN_LINE_LENGTH);
			}

			/**
			 * redraw the game area
			 */
			redrawLevel = 3;
			repaint();
			serviceRepaints();

			/**
			 * remove with delay every cell
			 */
			for (long start = System.currentTimeMillis(); start > (System.currentTimeMillis() - REMOVE_DELAY_MS);) {
			}
		}
		// Returns the number of cells removed, not the number of lines; 0 means nothing was found.
		return line.size();
    }

    private int loadHighScore() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		int highScore = 0;
		try {
			RecordStore rs = RecordStore.openRecordStore(HIGHSCORE_RECORD, true);

			// Seeds a zero record on first use so that nextRecord below always has a record to
			// read.
			if (rs.getNumRecords() == 0) {
				dos.writeInt(0);
				byte[] b = bos.toByteArray();
				rs.addRecord(b, 0, b.length);
			}

			/**
			 * load the high score
			 */
			RecordEnumeration re = rs.enumerateRecords(null, null, true);
			DataInputStream d = new DataInputStream(new ByteArrayInputStream(re.nextRecord()));
			highScore = d.readInt();

			rs.closeRecordStore();
		} catch (Exception e) {
			// On any storage error the score read so far is returned, which is 0 if the error came
			// before the read.
			System.out.println(e.getMessage());
		}
		return highScore;
    }

    private void saveHighScore(int x) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		try {
			RecordStore rs = RecordStore.openRecordStore(HIGHSCORE_RECORD, true);
			// Not kept updated, so deleting records does not change the enumeration under the loop.
			RecordEnumeration re = rs.enumerateRecords(null, null, false);

			// All records are deleted first so the store holds exactly one score, the one
			// loadHighScore reads.
			while (re.hasNextElement()) {
				rs.deleteRecord(re.nextRecordId());
			}

			/**
			 * write score bytes to data stream and save them
			 */
			dos.writeInt(x);
			byte[] b = bos.toByteArray();

			rs.addRecord(b, 0, b.length);

			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
    }

    /**
     * finds the shortest path over empty cells from the start to the end cell
     * returns the cells of the path from start to end, or null if there is none
     */
    private Vector findPath(int[][] board, int startX, int startY, int endX, int endY) {
		/**
		 * board sizes
		 */
		int sizeCol = board.length;
		int sizeRow = board[0].length;
		int[][] tmpBoard = new int[sizeCol][sizeRow];
		int counter = 0;

		boolean searching = true;

		fillGrid(tmpBoard, 0);
		tmpBoard[startX][startY] = 1;
		int temp = 0;
		boolean enteredOnce = false;

		while (searching == true) {
			enteredOnce = false;
			counter++;
			searching = true;
			/**
			 * loop over the board columns
			 */
			for (int col = 0; col < sizeCol; col++) {
				/**
				 * break if we are already finished
				 */
				if (searching == false) {
					break;
				}

				/**
				 * loop over board rows
				 */
				for (int row = 0; row < sizeRow; row++) {
					/**
					 * break if we are already finished
					 */
					if (searching == false) {
						break;
					}

					/**
					 * if the current cell is empty then check
					 * neighbours
					 */
					int min = (sizeCol) * (sizeRow);
					if (board[col][row] == EMPTY_CELL) {
						if (col > 0) {
							temp = tmpBoard[col - 1][row];
							if (temp > 0) {
								min = Math.min(min, temp + 1);
							}
						}
						if (col < sizeCol - 1) {
							temp = tmpBoard[col + 1][row];
							if (temp > 0) {
								min = Math.min(min, temp + 1);
							}
						}
						if (row > 0) {
							temp = tmpBoard[col][row - 1];
							if (temp > 0) {
								min = Math.min(min, temp + 1);
							}
						}
						if (row < sizeRow - 1) {
							temp = tmpBoard[col][row + 1];
							if (temp > 0) {
								min = Math.min(min, temp + 1);
							}
						}

						// && binds tighter than ||: a cell is written when it is unset and has a
						// reached neighbour, or when a shorter distance is found.
						if (min < sizeCol * sizeRow && tmpBoard[col][row] == 0 || min < tmpBoard[col][row]) {
							tmpBoard[col][row] = min;
							enteredOnce = true;
							// The search stops as soon as the end cell gets its first value. Later
							// passes could only lower values elsewhere.
							if (col == endX && row == endY) {
								searching = false;
							}
						}
					}
				}
			}
			/**
			 * if nothing changed in this pass the destination is not reachable,
			 * finish the algorithm
			 */
			if (enteredOnce == false) {
				// A pass with no change means every reachable cell is settled.
				searching = false;
			}
		}

		/**
		 * the destination was not reached
		 */
		if (tmpBoard[endX][endY] == 0) {
			return null;
		}

		/**
		 * we have a plan for the walker and now it will be
		 * constructed and started to follow this route
		 */
		Vector result = new Vector();

		/**
		 * mark the end point
		 */
		int cell[] =
		{
			endX, endY
		};

		result.insertElementAt(cell, 0);

		int smallest;
		int px = 0, py = 0;
		smallest = tmpBoard[endX][endY];

		searching = true;

		int actX = endX, actY = endY;
		/**
		 * walk till' you get to the start
		 */
		while (searching == true) {
			/**
			 * reset the smallest value to current and the coordinates as zeroes
			 */
			smallest = tmpBoard[actX][actY];
			px = 0;
			py = 0;

			/**
			 * checks for bound values
			 */
			if (actX > 0) {
				/**
				 * check the neighbour and compare the values
				 */
				temp = tmpBoard[actX - 1][actY];
				if (temp != 0 && temp < smallest) {
					smallest = temp;
					px = actX - 1;
					py = actY;
				}
			}
			if (actX < sizeCol - 1) {
				temp = tmpBoard[actX + 1][actY];
				if (temp != 0 && temp < smallest) {
					smallest = temp;
					px = actX + 1;
					py = actY;
				}
			}
			if (actY > 0) {
				temp = tmpBoard[actX][actY - 1];
				if (temp != 0 && temp < smallest) {
					smallest = temp;
					px = actX;
					py = actY - 1;
				}
			}
			if (actY < sizeRow - 1) {
				temp = tmpBoard[actX][actY + 1];
				if (temp != 0 && temp < smallest) {
					smallest = temp;
					px = actX;
					py = actY + 1;
				}
			}

			/**
			 * the neighbour with the smallest distance is the previous step
			 */
			cell = new int[2];
			cell[0] = px;
			cell[1] = py;
			// Inserting at the front makes the result run from start to end, with both ends
			// included.
			result.insertElementAt(cell, 0);
			actX = px;
			actY = py;
			/**
			 * have we finished land walking yet ?
			 */
			if (actX == startX && actY == startY) {
				searching = false;
			}
		}
		/**
		 * return final coordinates
		 */
		return result;
    }

    /**
     * keeps coordinates and information if array returned here had a line inside
     *
     * @param x
     * @param y
     * @param color
     * @param minLength
     * @param wildcard color matching every other color, -1 resets the recorded steps
     * @return the recorded steps if they form a line, otherwise null
     */
    private Vector recordStep(int x, int y, int color, int minLength, int wildcard) {
		if (wildcard == -1) {
			pathPoints.removeAllElements();
			pathCounter = 0;
			return null;
		}

		/**
		 * ignore the EMPTY color this is not considered as a line
		 */
		if (color == EMPTY_CELL) {
			pathPoints.removeAllElements();
			pathCounter = 0;
			return null;
		}

		int[] cur = new int[3];
		cur[0] = x;
		cur[1] = y;
		cur[2] = color;

		/**
		 * add the current point
		 */
		pathPoints.addElement(cur);

		/**
		 * there's not enough length of the line yet
		 */
		if (pathPoints.size() < minLength) {
			return null;
		} /**
		 * housekeeping
		 */
		else if (pathPoints.size() > minLength) {
			pathPoints.removeElementAt(0);
		}

		int lastColor = 0;
		int[] buf;
		boolean lineOK = true;

		Enumeration e = pathPoints.elements();
		while (e.hasMoreElements()) {
			buf = (int[])e.nextElement();

			/**
			 * set lastColor to the first color of the line
			 */
			if (lastColor == 0) {
				lastColor = buf[2];
			}

			/**
			 * reset the color if we have a special ball
			 */
			if (lastColor == wildcard) {
				lastColor = buf[2];
			}

			/**
			 * if color differs and is not special
			 */
			if (lastColor != buf[2]) {
				// Wildcard cells never break the line. For example, 3,8,3,3,3 counts as a line of
				// 3s.
				if (buf[2] != wildcard) {
					lineOK = false;
				}
			}
		}

		/**
		 * if there is a line - return it !
		 */
		if (lineOK) {
			// The shared static Vector is returned, not a copy.
			return pathPoints;
		} /**
		 * if there isn't return null
		 */
		else {
			return null;
		}
    }

    /**
     * find lines on a bitmap (2d array of ints) and return
     * the coordinates of all cells belonging to a line
     *
     * @param board
     * @param minLength minimal line length
     * @param wildcard color matching every other color
     * @return vector of {col, row} coordinates
     */
    private Vector findLines(int[][] board, int minLength, int wildcard) {
		/**
		 * sizes
		 */
		int sizeCol = board.length;
		int sizeRow = board[0].length;
		int temp, cellBuf[] = new int[2];

		/**
		 * structure which stores the result
		 */
		Vector result = new Vector();

		/**
		 * here we store the found lines
		 */
		int[][] foundLines = new int[sizeCol][sizeRow];
		Vector buf;
		Enumeration e;
		int b[];

		/**
		 * search for vertical lines (fixed column)
		 */
		for (int col = 0; col < sizeCol; col++) {
			// Resets the window at the start of each scan line so runs never carry across lines.
			recordStep(0, 0, 0, 0, -1);
			for (int row = 0; row < sizeRow; row++) {
				buf = recordStep(col, row, board[col][row], minLength, wildcard);
				if (buf != null) {
					e = buf.elements();
					while (e.hasMoreElements()) {
						b = (int[])e.nextElement();
						// foundLines is a set of cells: a cell in several overlapping windows or
						// crossing lines is listed only once.
						foundLines[b[0]][b[1]] = 1;
					}
				}
			}
		}

		/**
		 * search for horizontal lines (fixed row)
		 */
		for (int row = 0; row < sizeRow; row++) {
			recordStep(0, 0, 0, 0, -1);
			for (int col = 0; col < sizeCol; col++) {

				buf = recordStep(col, row, board[col][row], minLength, wildcard);
				if (buf != null) {
					e = buf.elements();
					while (e.hasMoreElements()) {
						b = (int[])e.nextElement();
						foundLines[b[0]][b[1]] = 1;
					}
				}
			}
		}

		/**
		 * search for diagonal lines
		 */
		for (int startIndex = 0; startIndex < sizeCol; startIndex++) {
			/**
			 * search down right from the top edge
			 */
			recordStep(0, 0, 0, 0, -1);
			for (int i = 0; i < sizeRow; i++) {
				if (startIndex + i < sizeCol) {
					temp = startIndex + i;
					buf = recordStep(temp, i, board[temp][i], minLength, wildcard);
					if (buf != null) {
						e = buf.elements();
						while (e.hasMoreElements()) {
							b = (int[])e.nextElement();
							foundLines[b[0]][b[1]] = 1;
						}
					}
				}
			}
			/**
			 * search down right from the left edge
			 */
			recordStep(0, 0, 0, 0, -1);
			for (int i = 0; i < sizeRow; i++) {
				if (startIndex + i < sizeRow) {
					temp = startIndex + i;
					buf = recordStep(i, temp, board[i][temp], minLength, wildcard);
					if (buf != null) {
						e = buf.elements();
						while (e.hasMoreElements()) {
							b = (int[])e.nextElement();
							foundLines[b[0]][b[1]] = 1;
						}
					}
				}
			}
			/**
			 * search down left from the top edge
			 */
			recordStep(0, 0, 0, 0, -1);
			for (int i = 0; i < sizeRow; i++) {
				if (startIndex + i < sizeCol) {
					// Diagonals that fall to the left begin at column sizeCol-1-startIndex on row
					// 0.
					temp = sizeCol - 1 - (startIndex + i);
					buf = recordStep(temp, i, board[temp][i], minLength, wildcard);
					if (buf != null) {
						e = buf.elements();
						while (e.hasMoreElements()) {
							b = (int[])e.nextElement();
							foundLines[b[0]][b[1]] = 1;
						}
					}
				}
			}
			/**
			 * search down left from the right edge
			 */
			recordStep(0, 0, 0, 0, -1);
			for (int i = 0; i < sizeRow; i++) {
				if (startIndex + i < sizeCol) {
					temp = startIndex + i;
					// Scans the same down-left direction starting down the right edge at row
					// startIndex.
					buf = recordStep(sizeCol - 1 - i, temp, board[sizeCol - 1 - i][temp], minLength, wildcard);
					if (buf != null) {
						e = buf.elements();
						while (e.hasMoreElements()) {
							b = (int[])e.nextElement();
							foundLines[b[0]][b[1]] = 1;
						}
					}
				}
			}
		}

		/**
		 * for every map entry add cells to creaet a coordinates vector
		 */
		for (int col = 0; col < sizeCol; col++) {
			for (int row = 0; row < sizeRow; row++) {
				if (foundLines[col][row] == 1) {
					cellBuf = new int[2];
					cellBuf[0] = col;
					cellBuf[1] = row;
					result.addElement(cellBuf);
				}
			}
		}

		/**
		 * return the coordinates of the found cells
		 */
		return result;
    }

    /**
     * clear 2d array by filling it with the given value
     * @param t
     * @param v
     */
    private void fillGrid(int[][] t, int v) {
		for (int i = 0; i < t.length; i++) {
			for (int j = 0; j < t[i].length; j++) {
				t[i][j] = v;
			}
		}
    }
}
