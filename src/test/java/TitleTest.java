/*
 * Walks the intro, the title panels and the menus through the running MIDlet: backlight and title
 * images, stepping panels by key, opening the team screen, the main and pause menus with their
 * option rows, Help and About, Scores and vibration. DeviceControl here exposes lightLevel,
 * vibrating and vibraMillis as fields the tests read. Most tests start from Phone.toTitle and end
 * back on the title, since the MIDlet and its statics are shared by all tests in the JVM.
 */
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The intro, the title screen and the menus, through the running MIDlet. */
public class TitleTest {
    @Test
    public void introReachesTheTitleWithTheBacklightOn() {
        Phone.toTitle();
        // The level expected while the backlight is kept on is 100.
        assertEquals("backlight kept on", 100, DeviceControl.lightLevel);
        assertNotNull("second logo shown on the title", GraphicsUtil.images[1]);
        assertEquals(96, GraphicsUtil.widths[1]);
        assertNotNull("title picture", GraphicsUtil.images[2]);
        // Starting again after panel 3: the panel stays 4 s, then the logo returns.
        MainCanvas.titleStep = 0;
        long tapped = System.currentTimeMillis();
        // Key 4 from the logo steps back to panel 3, shown with titleStep 2.
        Phone.tap('4');
        assertEquals(2, MainCanvas.titleStep);
        assertEquals(3, MainCanvas.cursor);
        Phone.await("the logo", new Phone.Check() {
            public boolean ok() {
                return MainCanvas.titleStep == 0;
            }
        });
        // More than 4000 ms passed from the tap until the logo returned.
        assertTrue("the panel stayed 4 s", System.currentTimeMillis() - tapped > 4000);
    }

    @Test
    public void keysStepThePanelsOrOpenTheTeamScreen() {
        Phone.toTitle();
        // From the logo, forward starts at panel 0 and back at panel 3; both wrap.
        MainCanvas.titleStep = 0;
        int[] forward = {'6', Phone.action(Canvas.RIGHT), Phone.action(Canvas.DOWN), '6', '6'};
        for (int i = 0; i < forward.length; i++) {
            Phone.tap(forward[i]);
            // The fifth forward key wraps: i = 4 gives cursor 0.
            assertEquals(i % 4, MainCanvas.cursor);
        }
        int[] back = {'4', Phone.action(Canvas.LEFT), Phone.action(Canvas.UP)};
        for (int i = 0; i < back.length; i++) {
            Phone.tap(back[i]);
            // Back from panel 0 wraps to 3, then 2 and 1.
            assertEquals(3 - i, MainCanvas.cursor);
        }
        assertEquals(MainCanvas.STATE_INTRO, MainCanvas.state);
        // Key 0 opens the team screen; SELECT below does too.
        Phone.tap('0');
        Phone.awaitState(MainCanvas.STATE_MENU);
        Phone.toTitle();
        Phone.tap(Phone.SELECT);
        Phone.awaitState(MainCanvas.STATE_MENU);
    }

    @Test
    public void leftSoftKeyOpensTheMainMenuAndBackReturns() {
        Phone.toTitle();
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitCurrent(MenuScreen.mainMenu);
        // The menu already holds Main and Scores, so addMainItems adds no second pair after Exit.
        MenuScreen.addMainItems();
        // The last row is still Exit.
        assertEquals("Exit", MenuScreen.mainMenu.getString(MenuScreen.mainMenu.size() - 1));
        Phone.back(MenuScreen.mainMenu);
        Phone.toTitle();
    }

    @Test
    public void optionRowsCycleAndShowTheirValues() {
        Phone.start();
        assertEquals("Sound:On", MenuScreen.mainMenu.getString(MenuScreen.soundIndex));
        assertEquals("Vibra:On", MenuScreen.pauseMenu.getString(MenuScreen.pauseVibraIndex));
        assertEquals("Graphics:Low", MenuScreen.mainMenu.getString(MenuScreen.graphicsIndex));
        assertEquals("Time:2min", MenuScreen.mainMenu.getString(MenuScreen.timeIndex));
        // Each option is changed once, in one list, and then read in the other, so both lists show
        // the same settings.
        Phone.choose(MenuScreen.mainMenu, "Sound:");
        Phone.choose(MenuScreen.pauseMenu, "Vibra:");
        Phone.choose(MenuScreen.pauseMenu, "Graphics:");
        Phone.choose(MenuScreen.mainMenu, "Time:");
        assertEquals("Sound:Off", MenuScreen.pauseMenu.getString(MenuScreen.pauseSoundIndex));
        assertEquals("Vibra:Off", MenuScreen.mainMenu.getString(MenuScreen.vibraIndex));
        assertEquals("Graphics:High", MenuScreen.mainMenu.getString(MenuScreen.graphicsIndex));
        assertEquals("Time:5min", MenuScreen.mainMenu.getString(MenuScreen.timeIndex));
        // Graphics High goes with lowDetail 0.
        assertEquals(0, GameUnit.lowDetail);
        // Four more choices finish the five-value cycle back to 2min.
        for (int i = 0; i < 4; i++) Phone.choose(MenuScreen.mainMenu, "Time:");
        assertEquals("Time:2min", MenuScreen.mainMenu.getString(MenuScreen.timeIndex));
        for (int i = 0; i < MenuScreen.pauseMenu.size(); i++) {
            assertFalse(MenuScreen.pauseMenu.getString(i).startsWith("Time:"));
        }
        // These put Sound, Vibra and Graphics back to their first values.
        Phone.choose(MenuScreen.mainMenu, "Sound:");
        Phone.choose(MenuScreen.mainMenu, "Vibra:");
        Phone.choose(MenuScreen.mainMenu, "Graphics:");
        assertEquals(1, GameUnit.lowDetail);
    }

    @Test
    public void helpAndAboutReturnToTheListThatOpenedThem() {
        Phone.toTitle();
        Phone.choose(MenuScreen.mainMenu, "Help");
        Phone.awaitCurrent(MenuScreen.helpForm);
        Phone.back(MenuScreen.helpForm);
        // Back from Help returns to the main menu, and from About to the pause menu, whichever
        // list opened it.
        Phone.awaitCurrent(MenuScreen.mainMenu);
        Phone.choose(MenuScreen.pauseMenu, "About");
        Phone.awaitCurrent(MenuScreen.aboutForm);
        Phone.back(MenuScreen.aboutForm);
        Phone.awaitCurrent(MenuScreen.pauseMenu);
        Phone.toTitle();
    }

    @Test
    public void scoresShowTheStoredResultsOnThePanels() {
        Phone.toTitle();
        GameLogic.storeResult("Finland 1-0 Sweden");
        GameLogic.storeResult("Canada 2-2 Russia");
        // From the menu, as a player does: the title's panel timer is stopped meanwhile.
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitCurrent(MenuScreen.mainMenu);
        Phone.choose(MenuScreen.mainMenu, "Scores");
        Phone.toTitle();
        // Scores opens the title on the first results panel: titleStep 2, cursor 0.
        assertEquals(2, MainCanvas.titleStep);
        assertEquals(0, MainCanvas.cursor);
        // Newest first.
        assertEquals("Canada 2-2 Russia", GameLogic.results[0]);
        assertEquals("Finland 1-0 Sweden", GameLogic.results[1]);
        assertNull(GameLogic.results[2]);
    }

    @Test
    public void mainReturnsToTheTitle() {
        Phone.toTeams();
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose(MenuScreen.mainMenu, "Main");
        Phone.toTitle();
        assertEquals(4, MainCanvas.introStep);
    }

    @Test
    public void vibrationHonoursItsOption() {
        Phone.start();
        GameLogic.shake(60, 120);
        assertTrue(DeviceControl.vibrating);
        // shake's second argument sets the vibration length, 120 ms.
        assertEquals(120, DeviceControl.vibraMillis);
        GameLogic.pause();
        // pause stops the vibration.
        assertFalse(DeviceControl.vibrating);
        GameLogic.toggleVibra();
        GameLogic.shake(60, 120);
        // With Vibra off, shake starts nothing; the second toggle turns it back on for later
        // tests.
        GameLogic.toggleVibra();
        assertFalse(DeviceControl.vibrating);
    }
}
