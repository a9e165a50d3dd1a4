/*
 * Drives the game's MIDlet and board canvas through MicroEmulator's headless host, checking the
 * rules of a 9x9 colour-ball game. Commands go through the MIDlet's commandAction, keys through
 * the canvas's keyPressed. The tests read and write the canvas's public fields (board, cursor,
 * selection, score, state) directly. lay and layFullBoard set up a board after New Game, and
 * fireAt and move then play it with the keys. screen and storedHighScore read back what the canvas
 * draws and what the game saved in the record store.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.*;

/**
 * Plays the game as MicroEmulator's headless runner hosts it: commands through commandAction,
 * keys through keyPressed. Each test starts the MIDlet anew with an empty record store.
 */
public class KulkiKingusiTest {
    KulkiKingusi midlet;
    BoardCanvas canvas;

    @Before
    public void start() throws InterruptedException {
		// Loading the MIDlet through the system class loader lets the cast below reach the same
		// class the test was compiled against.
		Headless.main(new String[] {"--appclassloader", "system", "KulkiKingusi"});
		midlet = (KulkiKingusi)MIDletBridge.getCurrentMIDlet();
		canvas = midlet.canvas;
		// the host shows the canvas from its event thread
		for (int i = 0; i < 100 && display().getCurrent() != canvas; i++) {
			Thread.sleep(20);
		}
    }

    DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /**
     * chooses the command that the host shows under the given label
     */
    void command(String label) {
		// Only the commands of the UI now on screen are searched, so a command the host does not
		// show fails the test instead of being invoked.
		Vector commands = display().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command c = ((CommandUI)commands.elementAt(i)).getCommand();
			if (c.getLabel().equals(label)) {
				midlet.commandAction(c, canvas);
				return;
			}
		}
		fail("no command " + label);
    }

    /**
     * starts a new game and empties its board, then lays the given balls: {col, row, colour} each
     */
    void lay(int[][] balls) {
		// New Game first puts the canvas into play and fills nextBalls, then the three balls it
		// laid are cleared. Colour 0 means an empty cell.
		command("New Game");
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				canvas.board[x][y] = 0;
			}
		}
		for (int i = 0; i < balls.length; i++) {
			canvas.board[balls[i][0]][balls[i][1]] = balls[i][2];
		}
    }

    void press(int keyCode) {
		canvas.keyPressed(keyCode);
    }

    /**
     * walks the cursor to a cell with the keys 2/4/6/8 and presses 5 there
     */
    void fireAt(int col, int row) {
		// Columns are reached before rows. A key that did not move the cursor one step would make
		// the loop spin forever.
		while (canvas.cursorCol != col) {
			press(canvas.cursorCol < col ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4);
		}
		while (canvas.cursorRow != row) {
			press(canvas.cursorRow < row ? Canvas.KEY_NUM8 : Canvas.KEY_NUM2);
		}
		press(Canvas.KEY_NUM5);
    }

    void move(int fromCol, int fromRow, int toCol, int toRow) {
		fireAt(fromCol, fromRow);
		fireAt(toCol, toRow);
    }

    int balls() {
		int n = 0;
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				n += canvas.board[x][y] != 0 ? 1 : 0;
			}
		}
		return n;
    }

    /**
     * the strings the canvas draws on the screen of its current state
     */
    String screen() {
		final StringBuffer text = new StringBuffer();
		// Only drawString is recorded, one line per string, so the result is the drawn text in
		// paint order.
		canvas.paint(new Graphics() {
			public void setColor(int rgb) {}
			public void setFont(Font font) {}
			public void fillRect(int x, int y, int w, int h) {}
			public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {}
			public void drawString(String s, int x, int y, int anchor) {
				text.append(s).append('\n');
			}
		});
		return text.toString();
    }

    int storedHighScore() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("highscore", false);
		// The high score is expected as a single record whose first int is the score.
		assertEquals(1, rs.getNumRecords());
		byte[] b = rs.enumerateRecords(null, null, false).nextRecord();
		rs.closeRecordStore();
		return new DataInputStream(new ByteArrayInputStream(b)).readInt();
    }

    /**
     * a full board of 7 colours without two equal neighbours in any direction, except the
     * given empty cells
     */
    void layFullBoard(int[][] empty) {
		lay(new int[0][]);
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				// Colours 1..7 with right neighbours differing by 1, lower by 2, lower-right by 3
				// and lower-left by 1 (mod 7), so no two neighbours match: (0,0)=1, (1,0)=2,
				// (0,1)=3, (1,1)=4.
				canvas.board[x][y] = (x + 2 * y) % 7 + 1;
			}
		}
		for (int i = 0; i < empty.length; i++) {
			canvas.board[empty[i][0]][empty[i][1]] = 0;
		}
    }

    @Test
    public void startShowsSplashWithHighScoreAndCommands() throws Exception {
		assertSame(canvas, display().getCurrent());
		assertEquals(BoardCanvas.STATE_SPLASH, canvas.state);
		assertEquals("Kinga's Colors\n\ncopyright\nJohn Sample\nauthor@mail.example\nhiscore: 0\n", screen());
		// Keys are ignored on the splash screen: the cursor stays at column 0.
		press(Canvas.KEY_NUM6);
		assertEquals(BoardCanvas.STATE_SPLASH, canvas.state);
		assertEquals(0, canvas.cursorCol);

		// the host pauses the MIDlet, e.g. for a call, and starts it again: the game goes on
		command("New Game");
		// Pausing and restarting keeps the same canvas and the game in progress, not a new splash.
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		MIDletBridge.getMIDletAccess(midlet).startApp();
		assertSame(canvas, midlet.canvas);
		assertEquals(BoardCanvas.STATE_PLAYING, canvas.state);
		assertEquals(3, balls());
		assertSame(canvas, display().getCurrent());
    }

    @Test
    public void newGameLaysThreeBallsAndThreeNextBalls() {
		command("New Game");
		assertEquals(BoardCanvas.STATE_PLAYING, canvas.state);
		assertEquals(3, balls());
		for (int i = 0; i < 3; i++) {
			assertTrue(canvas.nextBalls[i] >= 1 && canvas.nextBalls[i] <= 8);
		}
		assertEquals(0, canvas.score);
		assertEquals(5, canvas.cursorCol);
		assertEquals(5, canvas.cursorRow);
		assertEquals(-1, canvas.selectedCol);
    }

    @Test
    public void cursorMovesWithKeysAndJoystickAndStopsAtEdges() {
		command("New Game");
		int[] keys = {Canvas.KEY_NUM2, Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_NUM8,
			Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM7, Canvas.KEY_NUM9,
			canvas.getKeyCode(Canvas.UP), canvas.getKeyCode(Canvas.LEFT),
			canvas.getKeyCode(Canvas.RIGHT), canvas.getKeyCode(Canvas.DOWN)};
		// 2/4/6/8 move up, left, right, down; 1/3/7/9 move diagonally; the joystick matches
		// 2/4/6/8. The twelve steps sum to zero, so the cursor starts and ends at 5,5 without
		// reaching an edge.
		int[][] steps = {{0, -1}, {-1, 0}, {1, 0}, {0, 1}, {-1, -1}, {1, -1}, {-1, 1}, {1, 1},
			{0, -1}, {-1, 0}, {1, 0}, {0, 1}};
		for (int i = 0; i < keys.length; i++) {
			int col = canvas.cursorCol, row = canvas.cursorRow;
			press(keys[i]);
			assertEquals("key " + keys[i], col + steps[i][0], canvas.cursorCol);
			assertEquals("key " + keys[i], row + steps[i][1], canvas.cursorRow);
		}
		// From 5,5 five presses reach the corner; the other five check that the cursor clamps at 0
		// and at 8.
		for (int i = 0; i < 10; i++) {
			press(Canvas.KEY_NUM1);
		}
		assertEquals(0, canvas.cursorCol);
		assertEquals(0, canvas.cursorRow);
		for (int i = 0; i < 10; i++) {
			press(Canvas.KEY_NUM9);
		}
		assertEquals(8, canvas.cursorCol);
		assertEquals(8, canvas.cursorRow);
    }

    @Test
    public void fireSelectsDeselectsAndSwitchesBalls() {
		lay(new int[][] {{5, 5, 1}, {6, 5, 2}});
		fireAt(5, 5);
		assertEquals(5, canvas.selectedCol);
		assertEquals(5, canvas.selectedRow);
		// FIRE on the selected ball deselects it, just as key 5 would.
		press(canvas.getKeyCode(Canvas.FIRE));
		assertEquals(-1, canvas.selectedCol);
		fireAt(5, 5);
		// Firing on another ball moves the selection to it rather than moving the first ball, so
		// the ball count stays 2.
		fireAt(6, 5);
		assertEquals(6, canvas.selectedCol);
		assertEquals(5, canvas.selectedRow);
		assertEquals(2, balls());
    }

    @Test
    public void ballMovesAlongFreePathAndNextBallsSpawn() {
		lay(new int[][] {{0, 0, 1}, {1, 0, 2}, {1, 1, 2}});
		int[] next = (int[])canvas.nextBalls.clone();
		move(0, 0, 0, 8);
		assertEquals(1, canvas.board[0][8]);
		assertEquals(-1, canvas.selectedCol);
		// The three laid balls plus three spawned ones.
		assertEquals(6, balls());
		int[] counts = new int[9];
		for (int i = 0; i < 3; i++) {
			counts[next[i]]++;
		}
		// Each colour's expected count is the preview balls plus the laid balls, so the spawned
		// balls must take exactly the preview colours.
		counts[1]++;
		counts[2] += 2;
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				counts[canvas.board[x][y]]--;
			}
		}
		for (int c = 1; c < 9; c++) {
			assertEquals("balls of colour " + c, 0, counts[c]);
		}
    }

    @Test
    public void blockedBallStaysAndSpecialBallPassesOverBalls() {
		lay(new int[][] {{0, 0, 1}, {1, 0, 2}, {0, 1, 3}, {8, 8, 8}, {7, 8, 4}, {8, 7, 5}, {7, 7, 6}});
		// The ball at 0,0 is walled in by 1,0, 0,1 and the board edge. The failed move spawns
		// nothing and the count stays 7.
		move(0, 0, 4, 4);
		assertEquals(1, canvas.board[0][0]);
		assertEquals(0, canvas.board[4][4]);
		assertEquals(7, balls());
		// Colour 8 is boxed in the same way but still moves, so it passes over balls. The three
		// spawned balls bring the count to 10.
		move(8, 8, 4, 4);
		assertEquals(8, canvas.board[4][4]);
		assertEquals(4, canvas.board[7][8]);
		assertEquals(5, canvas.board[8][7]);
		assertEquals(6, canvas.board[7][7]);
		assertEquals(10, balls());
    }

    @Test
    public void lineOfFiveIsRemovedAndScored() {
		lay(new int[][] {{0, 0, 1}, {1, 0, 1}, {2, 0, 1}, {3, 0, 1}, {4, 2, 1}});
		// Completes row 0 at columns 0..4. Five balls score 10, and nothing spawns after a
		// removal, which leaves the board empty.
		move(4, 2, 4, 0);
		assertEquals(0, balls());
		assertEquals(10, canvas.score);
    }

    @Test
    public void gameOverSavesOnlyAHigherScore() throws Exception {
		// fewer than 3 empty cells are left for the spawn
		layFullBoard(new int[][] {{0, 0}, {8, 8}});
		canvas.score = 30;
		move(1, 0, 0, 0);
		assertEquals(BoardCanvas.STATE_GAME_OVER, canvas.state);
		assertTrue(screen().endsWith("score: 30\n"));
		assertEquals(30, storedHighScore());
		// Keys are ignored once the game is over.
		press(Canvas.KEY_NUM6);
		assertEquals(BoardCanvas.STATE_GAME_OVER, canvas.state);

		// the spawn fills the last 3 empty cells
		layFullBoard(new int[][] {{0, 0}, {8, 8}, {8, 0}});
		canvas.score = 20;
		move(1, 0, 0, 0);
		assertEquals(81, balls());
		assertEquals(BoardCanvas.STATE_GAME_OVER, canvas.state);
		assertEquals(30, storedHighScore());

		command("New Game");
		assertEquals(3, balls());
		// the MIDlet exits and the host starts it anew: the new splash shows the saved score
		command("Exit");
		((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
		midlet = (KulkiKingusi)MIDletBridge.getCurrentMIDlet();
		canvas = midlet.canvas;
		assertTrue(screen().endsWith("hiscore: 30\n"));
    }

    @Test
    public void exitEndsTheMidlet() {
		command("Exit");
		assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    @Test
    public void linesAreFoundInAllFourDirections() {
		int[][] steps = {{1, 0}, {0, 1}, {1, 1}, {-1, 1}};
		for (int d = 0; d < steps.length; d++) {
			int[][] balls = new int[5][];
			for (int i = 0; i < 4; i++) {
				// the line through 4,4 lacks its middle ball, which arrives from 0,8
				int step = i < 2 ? i - 2 : i - 1;
				balls[i] = new int[] {4 + step * steps[d][0], 4 + step * steps[d][1], 3};
			}
			balls[4] = new int[] {0, 8, 3};
			lay(balls);
			move(0, 8, 4, 4);
			assertEquals("direction " + d, 0, balls());
		}
    }

    @Test
    public void specialBallCompletesAnyColour() {
		// Colour 8 fills the gap in a row of colour-2 balls and counts as colour 2.
		lay(new int[][] {{0, 0, 2}, {1, 0, 2}, {3, 0, 2}, {4, 0, 2}, {2, 5, 8}});
		move(2, 5, 2, 0);
		assertEquals(0, balls());
		assertEquals(10, canvas.score);
    }

    @Test
    public void runBrokenByColourOrEmptyCellIsNoLine() {
		// Rows 0 and 2 each hold four colour-1 balls, a gap at column 4 and a fifth at column 5.
		// The colour-2 ball dropped into row 2's gap breaks the run, so nothing is removed.
		lay(new int[][] {{0, 0, 1}, {1, 0, 1}, {2, 0, 1}, {3, 0, 1}, {5, 0, 1},
			{0, 2, 1}, {1, 2, 1}, {2, 2, 1}, {3, 2, 1}, {5, 2, 1}, {4, 5, 2}});
		move(4, 5, 4, 2);
		assertEquals(0, canvas.score);
		assertEquals(2, canvas.board[4][2]);
		assertEquals(1, canvas.board[3][2]);
		assertEquals(1, canvas.board[5][2]);
    }

    @Test
    public void longerLineScoresMorePerBall() {
		// Six colour-4 balls in row 0 score 18, against 10 for five.
		lay(new int[][] {{0, 0, 4}, {1, 0, 4}, {3, 0, 4}, {4, 0, 4}, {5, 0, 4}, {2, 5, 4}});
		move(2, 5, 2, 0);
		assertEquals(0, balls());
		assertEquals(18, canvas.score);
    }
}
