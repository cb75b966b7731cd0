/*
 * Plays parts of a match through the running MIDlet, which Phone.toMatch brings to a fresh match
 * at the start of every test. Tests that need a scene call Phone.freeze so no frame runs while
 * they move units with place and clearIce and link the puck. They then call Phone.thaw and wait
 * for the game's answer with Phone.hold or Phone.await. Directions are compared on TrigTable's
 * 256-step circle: (facing - target) & 255 near 0, or near 255, means the two agree within that
 * many steps. All state is shared statics, so a test that leaves the match returns to the title
 * for the next one.
 */
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The match, through the running MIDlet. */
public class MatchTest {
    private static ArenaRenderer puck() {
        // The puck is read from SceneRenderer on each call, so every test sees the puck of the
        // match it is in.
        return SceneRenderer.puck;
    }

    /** Puts a unit at (x, y), at rest, facing +x. */
    private static void place(ArenaRenderer u, int x, int y) {
        u.posX = x;
        u.posY = y;
        u.speed = 0;
        // Facing 64 points along +x on TrigTable's circle.
        u.setFacing(64);
    }

    /** Frees the puck, and moves every unit but the given one out of the way, to the far boards. */
    private static void clearIce(GameUnit keep) {
        // A held puck is first detached through its holder, so moving the units cannot carry it
        // along.
        if (puck().linked != null) ((GameUnit) puck().linked).detach();
        for (int i = 0; i < 10; i++) {
            GameUnit u = SceneRenderer.units[i];
            // Unit i goes to x = -150000 + i * 12000, so units 0 to 9 stand 12000 apart, from
            // -150000 to -42000, all at y 65000.
            if (u != keep) place(u, -150000 + i * 12000, 65000);
        }
    }

    @Test
    public void heldDirectionsMoveThePlayer() {
        Phone.toMatch();
        final GameUnit player = GameLogic.player;
        final int x = player.posX;
        Phone.hold('6', "a move right", new Phone.Check() {
            public boolean ok() {
                // The start x is taken before the key goes down, and the move must pass 5000 so
                // that drift alone does not satisfy the check.
                return player.posX > x + 5000;
            }
        });
        final int y = player.posY;
        Phone.hold('2', "a move up", new Phone.Check() {
            public boolean ok() {
                // Up on the screen is decreasing y.
                return player.posY < y - 5000;
            }
        });
    }

    @Test
    public void aWoundUpShotGoesAtTheGoal() {
        Phone.toMatch();
        Phone.freeze();
        final GameUnit player = GameLogic.player;
        clearIce(player);
        // The shot aims at the goalie's y: the goalie stays in its place.
        GameUnit goalie = InGameMenu.teams[1].units[4];
        // The goalie stands at x = its own goal's anchorX, at y 0, so the shot's target is y 0.
        place(goalie, goalie.owner.ownGoal.anchorX, 0);
        place(player, 60000, 0);
        player.linkTo(puck());
        Phone.thaw();
        Phone.hold('5', "the wind-up, held", new Phone.Check() {
            public boolean ok() {
                // Key 5 is held until the player is in kind 2 with blocked 1, the wind-up that the
                // check names.
                return player.kind == 2 && player.blocked == 1;
            }
        });
        Phone.await("the shot", new Phone.Check() {
            public boolean ok() {
                // After release, the shot counts once the puck is no longer linked to anyone.
                return puck().linked == null;
            }
        });
        assertTrue("hard", puck().speed > 10000);
        // The target is (GOAL_LINE, 0) seen from the puck; atan2 takes x before y, and -posY is 0
        // - posY.
        int toGoal = TrigTable.atan2(ArenaRenderer.GOAL_LINE - puck().posX, -puck().posY);
        int off = (puck().facing - toGoal) & 255;
        // Within 16 steps either side of the goal's direction, a sixteenth of the circle.
        assertTrue("at the goal: " + off, off < 16 || off > 240);
    }

    @Test
    public void zeroPassesToATeammate() {
        Phone.toMatch();
        Phone.freeze();
        GameUnit player = GameLogic.player;
        clearIce(player);
        GameUnit mate = InGameMenu.teams[0].units[3];
        place(player, 0, 0);
        // The mate stands 40000 right and 20000 off the player at the origin.
        place(mate, 40000, 20000);
        player.linkTo(puck());
        Phone.thaw();
        Phone.hold('0', "the pass", new Phone.Check() {
            public boolean ok() {
                // GameLogic.player is read at each check, so a change of the controlled unit also
                // ends the wait.
                return puck().linked != GameLogic.player;
            }
        });
        int toMate = TrigTable.atan2(mate.posX - puck().posX, mate.posY - puck().posY);
        int off = (puck().facing - toMate) & 255;
        // A pass gets a wider margin than the shot: 24 steps either side.
        assertTrue("toward the mate: " + off, off < 24 || off > 232);
    }

    @Test
    public void fiveWithoutThePuckHandsControlToTheNearestSkater() {
        Phone.toMatch();
        Phone.freeze();
        GameUnit player = GameLogic.player;
        final GameUnit nearest = InGameMenu.teams[0].units[0];
        // Null keeps nobody, so the player is moved too and then placed far from the puck, and the
        // chosen skater 10000 from it.
        clearIce(null);
        place(player, -100000, -40000);
        place(nearest, 10000, 0);
        place(puck(), 0, 0);
        Phone.thaw();
        Phone.hold('5', "the switch", new Phone.Check() {
            public boolean ok() {
                return GameLogic.player == nearest;
            }
        });
        // After the switch the new player has playerMode 0 and the old one 3.
        assertEquals(0, nearest.playerMode);
        assertEquals(3, player.playerMode);
    }

    @Test
    public void aComputerSkaterOnTheBoardsLeavesThemForThePuck() {
        Phone.toMatch();
        Phone.freeze();
        GameUnit player = GameLogic.player;
        final GameUnit forward = InGameMenu.teams[1].units[2];
        clearIce(player);
        place(player, 60000, 0);
        player.linkTo(puck());
        // Skating up into the boards, away from the puck.
        place(forward, 60000, -69000);
        forward.setFacing(128);
        forward.setHeading(128);
        forward.speed = 4000;
        // The limit is 1500 on GameLogic's clock after the start, so a stuck skater ends the wait
        // rather than the 20 s timeout.
        final long start = GameLogic.time;
        Phone.thaw();
        Phone.await("off the boards, or 1.5 s of play", new Phone.Check() {
            public boolean ok() {
                return forward.posY > -65000 || GameLogic.time > start + 1500;
            }
        });
        // Repeated after the wait, so ending on the time limit fails with the skater's y in the
        // message.
        assertTrue("off the boards at y " + forward.posY, forward.posY > -65000);
    }

    @Test
    public void aGoalCountsThenPausesThenFacesOff() {
        Phone.toMatch();
        Phone.freeze();
        clearIce(null);
        // place faces the puck along +x, and the speed set next moves it the last 6000 toward the
        // goal line.
        place(puck(), ArenaRenderer.GOAL_LINE - 6000, 0);
        puck().speed = 8000;
        Phone.thaw();
        Phone.await("the goal", new Phone.Check() {
            public boolean ok() {
                return GameLogic.gameMode == 2;
            }
        });
        // Team 0 scores at the +x goal.
        assertEquals(1, GameLogic.score[0]);
        assertEquals(0, GameLogic.score[1]);
        Phone.await("the face-off", new Phone.Check() {
            public boolean ok() {
                return GameLogic.gameMode == 1;
            }
        });
        assertEquals(0, puck().kind);
        // The face-off brings the puck back within 20000 of centre x.
        assertTrue(Math.abs(puck().posX) < 20000);
    }

    @Test
    public void aGoalieHoldingThePuckOverThreeSecondsBringsAFaceOff() {
        Phone.toMatch();
        Phone.freeze();
        GameUnit goalie = InGameMenu.teams[1].units[4];
        clearIce(goalie);
        // Its skaters behind the goal, where the goalie does not pass to them.
        for (int i = 0; i < 4; i++) place(InGameMenu.teams[1].units[i], 190000, i * 12000 - 40000);
        goalie.linkTo(puck());
        GameLogic.time = 10000;
        // With frames stopped, the test sets the clock and runs single ticks itself; the first
        // records the hold's start in lastHit.
        GameLogic.tick();
        assertEquals("the hold starts", GameLogic.time, GameLogic.lastHit);
        // Backdating lastHit by 3001 makes the hold last just over 3000 on the next tick.
        GameLogic.lastHit = GameLogic.time - 3001;
        GameLogic.tick();
        assertNull(puck().linked);
        assertEquals(0, puck().posX);
        // Frames are restarted so the next test gets a running match.
        Phone.thaw();
    }

    @Test
    public void statusArrowAndGoalMessageAreDrawn() {
        Phone.toMatch();
        Phone.freeze();
        place(puck(), 0, 0);
        place(GameLogic.player, -20000, 0);
        Image image = Image.createImage(176, 208);
        Graphics g = image.getGraphics();
        GameLogic.drawStatus(g);
        GameLogic.drawOverlay(g, DirectUtils.getDirectGraphics(g));
        // drawPanel runs with gameMode 2, the mode after a goal, and mode 1 is restored before
        // anything else can see it.
        GameLogic.gameMode = 2;
        GameLogic.drawPanel(g, DirectUtils.getDirectGraphics(g));
        GameLogic.gameMode = 1;
        int[] pixels = new int[176 * 208];
        image.getRGB(pixels, 0, 176, 0, 0, 176, 208);
        assertEquals("status bar", 0, pixels[0] & 0xffffff);
        // Index 104 * 176 + 10 is row 104, column 10 of the 176-wide image; the mask drops alpha.
        assertEquals("goal message box", 0x102040, pixels[104 * 176 + 10] & 0xffffff);
        boolean arrow = false;
        // The arrow is found by its colour anywhere in the image.
        for (int i = 0; i < pixels.length; i++) arrow |= (pixels[i] & 0xffffff) == 0xffe000;
        assertTrue("arrow", arrow);
        Phone.thaw();
    }

    @Test
    public void rightSoftKeyCyclesTheCamera() {
        Phone.toMatch();
        // Three taps give these tilts in turn.
        int[] tilts = {192, 128, 256};
        for (int i = 0; i < 3; i++) {
            Phone.tap(Phone.RIGHT_SOFT);
            assertEquals(tilts[i], ArenaRenderer.tilt);
        }
    }

    @Test
    public void thePauseMenuStopsTheClockAndGraphicsSwitchesTheFigures() {
        Phone.toMatch();
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitCurrent(MenuScreen.pauseMenu);
        final long time = GameLogic.time;
        // A second spent in the pause menu, which the clock must not count.
        Phone.sleep(1000);
        Phone.choose(MenuScreen.pauseMenu, "Graphics:");
        // One Graphics toggle from the default sets lowDetail to 0.
        assertEquals(0, GameUnit.lowDetail);
        long resumed = System.currentTimeMillis();
        Phone.choose(MenuScreen.pauseMenu, "Continue");
        Phone.await("the clock", new Phone.Check() {
            public boolean ok() {
                return GameLogic.time > time;
            }
        });
        // Counting the second in the menu would put the clock ahead of the time since Continue.
        assertTrue("not counted while paused",
            GameLogic.time - time <= System.currentTimeMillis() - resumed);
        Phone.choose(MenuScreen.pauseMenu, "Graphics:");
        assertEquals(1, GameUnit.lowDetail);
        // The second toggle restored lowDetail 1, and the match is left through Main to the title.
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose(MenuScreen.pauseMenu, "Main");
        Phone.toTitle();
    }

    @Test
    public void theEndOfTheClockStoresTheResultAndAKeyReturnsToTheTitle() {
        Phone.toMatch();
        Phone.freeze();
        // 100 units before the two-minute mark.
        GameLogic.time = 2 * 60000 - 100;
        GameLogic.score[1] = 2;
        Phone.thaw();
        Phone.await("the end", new Phone.Check() {
            public boolean ok() {
                return GameLogic.gameMode == 5;
            }
        });
        // Results are cleared in memory, then slot 0 is read back from storage.
        GameLogic.resetScores();
        GraphicsUtil.loadScore(0);
        assertEquals("Finland 0-2 Sweden", GameLogic.results[0]);
        // Any key here; '1' is used.
        Phone.tap('1');
        Phone.await("the title", new Phone.Check() {
            public boolean ok() {
                return MainCanvas.state == MainCanvas.STATE_INTRO && MainCanvas.introStep == 4;
            }
        });
        // Small ints are cached by Integer, so assertNotSame on them acts as an inequality check.
        assertNotSame(5, GameLogic.gameMode);
    }
}
