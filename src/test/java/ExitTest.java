/*
 * Opens the main menu from the title with the left soft key, chooses Exit and expects
 * MainCanvas.running to be false.
 */
import org.junit.Test;

import static org.junit.Assert.assertFalse;

/** Exit ends the MIDlet; in a JVM of its own, as nothing runs after it. */
public class ExitTest {
    @Test
    public void exitEndsTheMidlet() {
        Phone.toTitle();
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose(MenuScreen.mainMenu, "Exit");
        assertFalse(MainCanvas.running);
    }
}
