import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start of the game: creates the one RallyGame, shows it and runs its loop.
 */
public final class CMIDlet extends MIDlet {
    public static CMIDlet instance;
    private RallyGame game;

    public CMIDlet() {
        instance = this;
    }

    protected final void startApp() {
        if (this.game == null) {
            this.game = new RallyGame();
        }
        Display.getDisplay(this).setCurrent(this.game);
        // RallyGame.run lets only the first thread loop.
        new Thread(this.game).start();
    }

    protected final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
