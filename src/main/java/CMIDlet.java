import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start of the game: creates the one RallyGame, shows it and runs its loop; pauses and resumes it
 * with the MIDlet.
 */
public final class CMIDlet extends MIDlet {
    public static CMIDlet instance;
    private RallyGame game;

    public CMIDlet() {
        instance = this;
    }

    protected final void startApp() {
        // started again after a pause: the canvas is still current and its loop still runs
        if (this.game != null) {
            this.game.resume();
            return;
        }
        this.game = new RallyGame();
        Display.getDisplay(this).setCurrent(this.game);
        // The loop runs on its own thread so that startApp returns at once. Only the first start
        // creates the canvas and the thread.
        new Thread(this.game).start();
    }

    protected final void pauseApp() {
        this.game.pause();
    }

    public final void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
