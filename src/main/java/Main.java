/*
 * MIDlet entry point: the first startApp creates the canvas and menu screen, sets the menu labels,
 * asks for the intro and runs MainCanvas.runLoop on its own thread. Pausing does nothing;
 * destroyApp and killApp both stop that loop through MainCanvas.running.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. The first startApp builds the canvas and the menus, asks for the intro and starts
 * the thread that runs MainCanvas.runLoop.
 */
public class Main extends MIDlet {
    public static Display display;
    static Main midlet;

    protected void startApp() {
        // startApp runs again after each pause; only the first call sets things up.
        if (midlet == this) return;
        midlet = this;
        display = Display.getDisplay(this);
        new MainCanvas();
        new MenuScreen();
        MenuScreen.refreshLabels();
        // A request picked up by the loop, which is started only after the canvas and menus it
        // uses exist.
        MainCanvas.toIntroRequest = 1;
        new Thread(new Runnable() {
            public void run() {
                MainCanvas.instance.runLoop();
            }
        }).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Only clears the loop flag; the thread ends when runLoop next checks it.
        MainCanvas.running = false;
    }

    /** Asks for a garbage collection, to make room on the phone's small heap. */
    public static void cleanUp() {
        System.gc();
    }

    /** Exit: stops the loop and ends the MIDlet. */
    public static void killApp() {
        MainCanvas.running = false;
        // notifyDestroyed does not call destroyApp, so the loop flag is cleared first, by hand.
        midlet.notifyDestroyed();
    }
}
