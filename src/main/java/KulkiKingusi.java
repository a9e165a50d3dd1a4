import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class KulkiKingusi extends MIDlet implements CommandListener {
	private Display display = Display.getDisplay(this);
	private Command exitCommand;
	private Command newGameCommand;
	BoardCanvas canvas;

	public KulkiKingusi() {
		newGameCommand = new Command("New Game", Command.ITEM, 2);
		exitCommand = new Command("Exit", Command.ITEM, 2);
	}

	public void startApp() {
		// The BoardCanvas constructor makes itself the current displayable, so the splash shows
		// without a setCurrent call here. When the host resumes a paused MIDlet, the canvas and
		// its game stay as they were.
		if (canvas != null) {
			return;
		}
		canvas = new BoardCanvas(display);
		canvas.addCommand(exitCommand);
		canvas.addCommand(newGameCommand);
		canvas.setCommandListener(this);
	}

	public void destroyApp(boolean unconditional) {
	}

	public void commandAction(Command c, Displayable displayable) {
		if (c == exitCommand) {
			destroyApp(false);
			notifyDestroyed();
		}

		// Only reacts once startApp has created the canvas; this replaces the splash or game-over
		// screen with a fresh board.
		if (c == newGameCommand) {
			canvas.newGame();
		}
	}

	public void pauseApp() {
	}
}
