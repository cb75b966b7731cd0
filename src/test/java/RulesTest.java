/*
 * Checks the rules the game rests on, using the real MIDlet's objects after startUp has started it
 * once and called GameLogic.startMenu, without running a match. The tests call the game's methods
 * directly: TrigTable, unit resets, colour clamping, option cycling, stored results, the animation
 * clock, cages, boards, goals, box counts and the nations' ratings. Many change shared statics, so
 * restore puts back gameMode, the score, the puck, both nations and the options after every test.
 * It does so from the copies the class takes as it loads, before any test has run.
 */
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules the game rests on, from trigonometry to the nations' ratings, tested on the real
 * MIDlet's objects while it stays on its title screen.
 */
public class RulesTest {
    /**
     * Copies taken as the class loads; restore steps each side back to these nations.
     */
    private static final int[] NATIONS = InGameMenu.nation.clone();
    private static final int[] OPTIONS = GameLogic.options.clone();

    @BeforeClass
    public static void startUp() {
        Phone.start();
        GameLogic.startMenu();
    }

    /** Restores the match, the nations and the options. */
    @After
    public void restore() {
        GameLogic.gameMode = 0;
        GameLogic.score[0] = GameLogic.score[1] = 0;
        // The puck back at the origin, still, facing 0, with kind 0.
        puck(0, 0, 0, 0);
        for (int t = 0; t < 2; t++) {
            while (InGameMenu.nation[t] != NATIONS[t]) InGameMenu.select(t);
        }
        // Copied into the existing array, so any code holding GameLogic.options sees the restored
        // values.
        System.arraycopy(OPTIONS, 0, GameLogic.options, 0, OPTIONS.length);
        // Rebuilds the menu labels from the restored options.
        MenuScreen.refreshLabels();
    }

    /** Puts the free puck in play at (x, y), heading f at that speed. */
    private static ArenaRenderer puck(int x, int y, int f, int speed) {
        ArenaRenderer p = SceneRenderer.puck;
        p.posX = x;
        p.posY = y;
        p.setFacing(f);
        p.speed = speed;
        // Kind 0 is the free puck this method sets up.
        p.kind = 0;
        return p;
    }

    @Test
    public void trigCoversTheCircle() {
        assertEquals(256, TrigTable.sin(64));
        assertEquals(-256, TrigTable.sin(192));
        assertEquals(-256, TrigTable.cos(128));
        // sin(-64) and sin(320) go through the wrap to 192 and 64.
        assertEquals(-256, TrigTable.sin(-64));
        assertEquals(256, TrigTable.sin(256 + 64));
        // Scaling the vector by 100000 keeps the rounding of the table values small relative to
        // its length.
        int r = 100000;
        for (int a = 0; a < 256; a++) {
            // Subtraction binds tighter than &, so err is (atan2 - a) & 255, and 255 means one
            // step low.
            int err = TrigTable.atan2(TrigTable.sin(a) * r, TrigTable.cos(a) * r) - a & 255;
            assertTrue("angle " + a, err <= 1 || err == 255);
        }
        assertEquals(0, TrigTable.atan2(0, 1));
        assertEquals(64, TrigTable.atan2(1, 0));
        assertEquals(128, TrigTable.atan2(0, -1));
        assertEquals(192, TrigTable.atan2(-1, 0));
        // The 3-4-5 triangle.
        assertEquals(5, TrigTable.dist(3, 4));
        // The rink's diagonal: sqrt(178598707200) = 422609.4
        assertEquals(422609, TrigTable.dist(399360, 138240), 1);
    }

    @Test
    public void resetPutsAUnitInStateZero() {
        GameUnit u = new GameUnit();
        // A new unit starts with modeTable row 0's maxSpeed.
        assertEquals(GameUnit.modeTable[0][3], u.maxSpeed);
        u.setState(3);
        // reset after setState(3) must give kind 0 and row 0's turnRate.
        u.reset();
        assertEquals(0, u.kind);
        assertEquals(GameUnit.modeTable[0][2], u.turnRate);
    }

    @Test
    public void rgbClampsEachChannel() {
        // Channel by channel: 0xe0 + 100 = 324 clamps to 0xff, 0xc0 - 300 clamps to 0, 0x70 + 0
        // stays.
        assertEquals(0xff0070, GraphicsUtil.rgb(0xe0c070, 100, -300, 0));
        // 0 - 1 clamps to 0, 0xff + 1 to 0xff, and 0x80 + 200 = 328 to 0xff.
        assertEquals(0x00ffff, GraphicsUtil.rgb(0x00ff80, -1, 1, 200));
        // In range, each channel just adds: 0x10 + 1 = 0x11.
        assertEquals(0x112233, GraphicsUtil.rgb(0x102030, 1, 2, 3));
    }

    @Test
    public void timeOptionCyclesAndWraps() {
        GameLogic.options[3] = 0;
        for (int i = 1; i <= 5; i++) {
            GameLogic.toggleTime();
            MenuScreen.refreshLabels();
            // Five values, so the fifth toggle returns to 0.
            assertEquals(i % 5, GameLogic.options[3]);
            assertEquals(MenuScreen.TIME_LABEL + MenuScreen.TIME_OPTIONS[i % 5],
                MenuScreen.mainMenu.getString(MenuScreen.timeIndex));
        }
    }

    @Test
    public void lastFourResultsAreKeptNewestFirst() {
        for (int i = 0; i < 5; i++) GameLogic.storeResult("result " + i);
        // The in-memory results are cleared first, so the asserts below see only what loadScore
        // reads back.
        GameLogic.resetScores();
        assertNull(GameLogic.results[0]);
        for (int n = 0; n < 4; n++) GraphicsUtil.loadScore(n);
        // Newest first: result 4 at slot 0 and result 1 at slot 3; result 0, the fifth back, is
        // gone.
        assertEquals("result 4", GameLogic.results[0]);
        assertEquals("result 1", GameLogic.results[3]);
        // Clears again so later tests start with no results.
        GameLogic.resetScores();
    }

    @Test
    public void animationClockLoopsOrStops() {
        // 1 loops, 2 plays once (stateTable row 2 waits for 2304); a quarter of delta counts.
        FieldRenderer.setFrameRange(1, FieldRenderer.measure(1) * 256 - 100);
        // Starting 100 short of the loop's end, 800 counts as 200, so the index passes the end by
        // 100 and wraps to 100.
        assertEquals(100, FieldRenderer.advance(800));
        assertFalse(FieldRenderer.finished);
        // The length of animation 2 in the same units as the index.
        int end = FieldRenderer.measure(2) * 256;
        assertTrue(end > 2304);
        FieldRenderer.setFrameRange(2, 0);
        // From 0, 1200 counts as 300.
        assertTrue(FieldRenderer.advance(1200) == 300 && !FieldRenderer.finished);
        int index = 300;
        // Enough steps to carry the index past the end.
        for (int i = 0; i < end / 300 + 2; i++) {
            index = FieldRenderer.advance(1200);
            assertTrue(index <= end);
        }
        assertTrue(FieldRenderer.finished);
        // The last index is within one frame (256) of the end, and further calls keep it there.
        assertTrue(index >= end - 256);
        assertEquals(index, FieldRenderer.advance(1200));
    }

    @Test
    public void cagesStopMovesIntoThem() {
        // 2000 behind the back of the cage.
        int x = ArenaRenderer.GOAL_LINE + ArenaRenderer.CAGE_DEPTH + 2000;
        ArenaRenderer o = new ArenaRenderer();
        // Facing 192 points along -x, toward the cage.
        o.setFacing(192);
        o.speed = 4000;
        o.posX = x;
        // A blocked move returns a negative value and leaves posX where it was.
        assertTrue(o.integrate(256) < 0);
        assertEquals(x, o.posX);
        // Beside the cage the same move goes through.
        o.posY = ArenaRenderer.CAGE_HALF_WIDTH + 5000;
        assertEquals(0, o.integrate(256));
        // A step of 256 moves the full speed, 4000.
        assertEquals(x - 4000, o.posX);
    }

    @Test
    public void freePuckBouncesOffTheBoards() {
        GameLogic.gameMode = 1;
        int rx = ArenaRenderer.RINK_X;
        int ry = ArenaRenderer.RINK_Y;
        // Toward each board in turn: +y, +x, -y, -x (y = 30000 keeps clear of the cages).
        int[][] starts = {{0, ry - 1000}, {rx - 1000, 30000}, {0, 1000 - ry}, {1000 - rx, 30000}};
        for (int f = 0; f < 4; f++) {
            // Facing f * 64 gives +y, +x, -y, -x in turn; each start is 1000 from the board ahead
            // at speed 6000.
            ArenaRenderer p = puck(starts[f][0], starts[f][1], f * 64, 6000);
            GameLogic.slide(p, 256);
            assertTrue(Math.abs(p.posX) <= rx && Math.abs(p.posY) <= ry);
            // The component toward that board must have reversed: velY negative for f 0, velX
            // negative for f 1, then positive for f 2 and f 3.
            assertTrue((f % 2 == 0 ? p.velY : p.velX) * (f < 2 ? 1 : -1) < 0);
        }
    }

    @Test
    public void goalsCountOnlyThroughTheMouth() {
        GameLogic.gameMode = 1;
        // 2000 short of the goal line, heading +x into the mouth.
        ArenaRenderer p = puck(ArenaRenderer.GOAL_LINE - 2000, 0, 64, 6000);
        GameLogic.slide(p, 256);
        assertEquals(1, GameLogic.score[0]);
        assertEquals(2, GameLogic.gameMode);
        // The scored puck leaves kind 0.
        assertTrue(p.kind != 0);
        // Into the back of the cage: a bounce, no goal.
        GameLogic.score[0] = 0;
        GameLogic.gameMode = 1;
        // 3000 behind the cage's back, heading -x into it.
        p = puck(ArenaRenderer.GOAL_LINE + ArenaRenderer.CAGE_DEPTH + 3000, 0, 192, 6000);
        GameLogic.slide(p, 256);
        assertEquals(0, GameLogic.score[0] + GameLogic.score[1]);
        assertEquals(1, GameLogic.gameMode);
        // The puck comes back along +x.
        assertTrue(p.velX > 0);
    }

    @Test
    public void setTargetCountsTheBoxAndMeasuresOpponents() {
        GameUnit[] u = SceneRenderer.units;
        for (int i = 0; i < 10; i++) {
            u[i].posX = -100000 + i * 20000;
            // Everyone starts spread out along y 60000, well away from the box.
            u[i].posY = 60000;
        }
        // The box is 10000 by 5000 around (0, 0); 7 and 8 lie on its edges, 2 just outside.
        int[] at = {0, 2000, 0, 1, 9999, -4999, 2, 3000, -6000, 3, 0, -3000,
            6, -5000, 4000, 7, 10000, 0, 8, 0, 5000};
        for (int k = 0; k < at.length; k += 3) {
            u[at[k]].posX = at[k + 1];
            u[at[k]].posY = at[k + 2];
        }
        SceneRenderer.setTarget(u[0], 0, 0, 10000, 5000);
        assertEquals(2, SceneRenderer.counts[0]);
        assertEquals(1, SceneRenderer.counts[1]);
        // Unit 8, from the point (not from u[0], nor a team-mate at 3000).
        assertEquals(5000, SceneRenderer.pressure);
        SceneRenderer.setTarget(u[6], 0, 0, 10000, 5000);
        assertEquals(3, SceneRenderer.counts[0]);
        assertEquals(0, SceneRenderer.counts[1]);
        // From u[6], 2000 is u[0]'s distance from the point.
        assertEquals(2000, SceneRenderer.pressure);
    }

    @Test
    public void nationChoiceWrapsBothWays() {
        String[] names = InGameMenu.NAMES;
        int[] nation = InGameMenu.nation;
        int last = names.length - 1;
        while (nation[0] != 0) InGameMenu.select(0);
        InGameMenu.choose(0);
        assertEquals(last, nation[0]);
        // label joins the two nations' names with the given separator.
        assertEquals(names[last] + " vs " + names[nation[1]], InGameMenu.label(" vs "));
        InGameMenu.select(0);
        assertEquals(0, nation[0]);
        while (nation[1] != last) InGameMenu.select(1);
        // One step past the last nation wraps to 0.
        InGameMenu.select(1);
        assertEquals(0, nation[1]);
        assertEquals(names[0] + " vs " + names[0], InGameMenu.label(" vs "));
    }

    @Test
    public void strongerNationsRateHigher() {
        int[] s = InGameMenu.STRENGTH;
        int weak = 0;
        int strong = 0;
        for (int n = 0; n < s.length; n++) {
            if (s[n] < s[weak]) weak = n;
            if (s[n] > s[strong]) strong = n;
        }
        int[][] low = ratings(1, weak);
        int[][] high = ratings(1, strong);
        for (int i = 0; i < 5; i++) {
            for (int k = 0; k < 7; k++) {
                // Every rating of every unit must be positive, and strictly higher for the strong
                // nation.
                assertTrue(low[i][k] > 0 && high[i][k] > low[i][k]);
            }
        }
    }

    /** Picks nation n for side; checks each unit's kit and returns its seven ratings. */
    private static int[][] ratings(int side, int n) {
        while (InGameMenu.nation[side] != n) InGameMenu.select(side);
        int[][] r = new int[5][];
        for (int i = 0; i < 5; i++) {
            GameUnit u = InGameMenu.teams[side].units[i];
            // The kit is checked by identity: frames is the very array COLOURS[n].
            assertSame(InGameMenu.COLOURS[n], u.frames);
            r[i] = new int[] {u.aggression, u.morale, u.bonusDamage, u.skill, u.sightRange,
                u.health, u.boostA};
        }
        return r;
    }
}
