/*
 * Drives the real MIDlet for the tests. start launches it once, headless in the test JVM, and
 * waits for MainCanvas and MenuScreen, while toTitle, toTeams and toMatch build on one another to
 * reach each screen from any earlier one. Keys go straight to MainCanvas.keyPressed and
 * keyReleased, and list picks to MenuScreen.commandAction, with the same objects the device would
 * pass. Every wait polls a Check every 10 ms and fails the test after 20 s. freeze and thaw
 * bracket a test's changes to the scene by pausing and reshowing the canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Test harness: starts the real MIDlet once, headless, in the test JVM, and drives it the way the
 * phone does: key codes into MainCanvas, commands into MenuScreen.
 */
public class Phone {
    /** Key codes: soft keys, select, and the canvas's arrow and fire codes. */
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;
    public static final int SELECT = -5;
    /**
     * Set under the class lock in start, so Headless.main runs once per JVM however many tests
     * call start.
     */
    private static boolean started;

    /** A condition to wait for. */
    public interface Check {
        boolean ok();
    }

    /** Starts the MIDlet (once) and waits until it shows the title screen. */
    public static synchronized void start() {
        if (!started) {
            started = true;
            // No --quit, so that Exit does not end the test JVM.
            Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "Main"});
        }
        // Waits on later calls too; the check then holds at once.
        await("the canvas", new Check() {
            public boolean ok() {
                return MainCanvas.instance != null && MenuScreen.instance != null;
            }
        });
    }

    /** Starts the MIDlet, and brings it to the title screen (after its intro). */
    public static void toTitle() {
        start();
        // A restart is needed only after the intro has finished and something else is shown or the
        // canvas is in another state.
        if (MainCanvas.introStep == 4
            && (current() != MainCanvas.instance || MainCanvas.state != MainCanvas.STATE_INTRO)) {
            // switching clears only once the intro has asked for the canvas, so no later
            // screen that a test shows can be covered by it.
            MainCanvas.pauseForMenu();
            MainCanvas.restartIntro();
        }
        // Waiting for switching to clear as well keeps a pending screen change from landing after
        // the test has begun.
        await("the title", new Check() {
            public boolean ok() {
                return MainCanvas.introStep == 4 && MainCanvas.state == MainCanvas.STATE_INTRO
                    && current() == MainCanvas.instance && !MainCanvas.switching;
            }
        });
    }

    /** From the title to the team screen, once its teams are made (enterMenu sets state first). */
    public static void toTeams() {
        toTitle();
        // Key 0 on the title opens the team screen.
        tap('0');
        awaitState(MainCanvas.STATE_MENU);
        await("the teams", new Check() {
            public boolean ok() {
                return InGameMenu.teams != null;
            }
        });
    }

    /** From the team screen to a new match. */
    public static void toMatch() {
        toTeams();
        // Key 5 on the team screen starts the match.
        tap('5');
        awaitState(MainCanvas.STATE_GAME);
        await("the match", new Check() {
            public boolean ok() {
                // The clock above 0 shows the match has run at least one frame.
                return GameLogic.gameMode == 1 && GameLogic.time > 0;
            }
        });
    }

    /** Stops the frames (as a menu does), so a test can set the scene up. */
    public static void freeze() {
        MainCanvas.pauseForMenu();
        // A frame queued before runLoop saw the flag may still run: this waits for it to end.
        sleep(100);
        // Flushes a queued paint, so the frame noted above has finished before the test changes
        // the scene.
        MainCanvas.instance.serviceRepaints();
    }

    /** Lets the frames run again. */
    public static void thaw() {
        MainCanvas.showCanvas();
    }

    public static void awaitState(final int state) {
        await("state " + state, new Check() {
            public boolean ok() {
                return MainCanvas.state == state && !MainCanvas.switching;
            }
        });
    }

    public static void await(String what, Check check) {
        // A 20 s deadline for every wait.
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            // fail throws, which ends the loop.
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            sleep(10);
        }
    }

    /** Lets the game run for about that long. */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked so that callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    public static void press(int key) {
        MainCanvas.instance.keyPressed(key);
    }

    public static void release(int key) {
        MainCanvas.instance.keyReleased(key);
    }

    /** Holds the key until the game has answered it (the check holds), then releases it. */
    public static void hold(int key, String what, Check check) {
        press(key);
        await(what, check);
        release(key);
    }

    /** Press and release, with two frames between, as a finger would. */
    public static void tap(int key) {
        press(key);
        // 120 ms between press and release.
        sleep(120);
        release(key);
    }

    /** The key code of a game action on this canvas. */
    public static int action(int gameAction) {
        // The key code the canvas maps to that game action.
        return MainCanvas.instance.getKeyCode(gameAction);
    }

    /** Picks the row that starts with label in a list. */
    public static void choose(List list, String label) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).startsWith(label)) {
                // The row is selected before SELECT_COMMAND is sent, so the handler sees it as the
                // current choice.
                list.setSelectedIndex(i, true);
                MenuScreen.instance.commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        // Fails if no row starts with the label.
        fail("no row " + label);
    }

    /** The Back command on a list or form. */
    public static void back(Displayable screen) {
        // A new Command of type BACK is built on each call and passed with the screen it came
        // from.
        MenuScreen.instance.commandAction(new Command("Back", Command.BACK, 1), screen);
    }

    public static void awaitCurrent(final Displayable screen) {
        await("screen " + screen, new Check() {
            public boolean ok() {
                return current() == screen;
            }
        });
    }

    public static Displayable current() {
        // Whatever Main.display shows at the moment.
        return Main.display.getCurrent();
    }
}
