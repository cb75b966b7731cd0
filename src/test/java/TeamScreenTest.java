/*
 * Picks both nations with keys on the team screen, then checks that the main menu's first row
 * names them and that the match's units wear their kits. iconHolds reads GameUnit's private
 * iconImages by reflection and scans one icon's pixels for a colour.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The team screen, through the running MIDlet. */
public class TeamScreenTest {
    @Test
    public void keysPickTheNationsThatTheMenuAndTheMatchFollow() throws Exception {
        Phone.toTeams();
        // Each side's five keys make four steps one way and one the other, a net three: 0 goes to
        // 3 and 1 to 4.
        int[] opponent = {'6', '#', '9', Phone.action(Canvas.RIGHT), '3'};
        int[] player = {'4', '*', '7', Phone.action(Canvas.LEFT), '1'};
        for (int i = 0; i < 5; i++) {
            Phone.tap(opponent[i]);
            Phone.tap(player[i]);
        }
        // Four steps forward and one back, from nations 0 and 1.
        assertEquals(3, InGameMenu.nation[0]);
        assertEquals(4, InGameMenu.nation[1]);
        // Icon 5 must show colour 8 of nation 4's kit.
        assertTrue("icons in the new kit", iconHolds(5, InGameMenu.COLOURS[4][8]));
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitCurrent(MenuScreen.mainMenu);
        assertEquals("Russia vs Czechia", MenuScreen.mainMenu.getString(0));
        MenuScreen.mainMenu.setSelectedIndex(0, true);
        MenuScreen.instance.commandAction(javax.microedition.lcdui.List.SELECT_COMMAND,
            MenuScreen.mainMenu);
        Phone.awaitState(MainCanvas.STATE_GAME);
        assertEquals(1, GameLogic.gameMode);
        for (int i = 0; i < 5; i++) {
            // Both teams' units wear the chosen kits, compared by identity.
            assertSame(InGameMenu.COLOURS[3], InGameMenu.teams[0].units[i].frames);
            assertSame(InGameMenu.COLOURS[4], InGameMenu.teams[1].units[i].frames);
        }
    }

    /** Whether team icon n shows that colour. */
    private static boolean iconHolds(int n, int colour) throws Exception {
        Field field = GameUnit.class.getDeclaredField("iconImages");
        // The field is private, so access is opened before reading it.
        field.setAccessible(true);
        Image icon = ((Image[]) field.get(null))[n];
        int[] pixels = new int[icon.getWidth() * icon.getHeight()];
        icon.getRGB(pixels, 0, icon.getWidth(), 0, 0, icon.getWidth(), icon.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // The mask drops alpha before comparing.
            if ((pixels[i] & 0xffffff) == colour) return true;
        }
        return false;
    }
}
