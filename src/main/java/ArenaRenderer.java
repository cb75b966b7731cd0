/*
 * Holds the state every object on the ice shares (position, a length-256 velocity vector with its
 * facing and speed, and the puck–carrier link) and the static camera that turns world points into
 * screen offsets. setFacing or setVelocity keep velX/velY and facing in step, and integrate moves
 * by that vector times speed. integrate refuses any step that would end inside a goal cage. The
 * static draw runs first in a frame, because it sets cameraX and cameraY, which later placements
 * add to projected offsets.
 */
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

/**
 * An object on the ice (the base of GameUnit; also the puck and the two goals), and the camera
 * that projects world points to the screen. World units: the rink is x -199680..199680 and
 * y -69120..69120, and a screen pixel is 512 of them (y scaled by the camera tilt).
 */
public class ArenaRenderer {
    public static final int RINK_X = 199680;
    public static final int RINK_Y = 69120;
    /** The goal lines, where the cage mouths open toward centre ice. */
    public static final int GOAL_LINE = 170000;
    public static final int CAGE_DEPTH = 8000;
    public static final int CAGE_HALF_WIDTH = 9000;

    /** Screen point of the view centre. */
    public static int cameraX;
    public static int cameraY;
    /** Camera tilt: y is scaled by tilt / 256 (see GameLogic.nextTilt). */
    public static int tilt = 256;
    /** Where figures are drawn. */
    public static Graphics currentGraphics;
    public static DirectGraphics directGraphics;

    public int posX;
    public int posY;
    /** Direction of motion, length 256. */
    public int velX;
    /**
     * Starts as (0, 256), which has the required length of 256 before any setFacing call.
     */
    public int velY = 256;
    public int speed;
    public int facing;
    public int mass;
    public int drag;
    /** Reach. */
    public int range;
    /** A unit's state; for the puck 0 while in play, non-zero while it is dead. */
    public int kind;
    /** A unit's rating. */
    public int health;
    /** Puck and carrier point at each other. */
    public ArenaRenderer linked;
    /** Non-zero: not moved by itself. */
    public int inFlight;
    public int orderHeading;
    /** Goals only: the goalie's spot and the shooting spot in front of the goal. */
    public int anchorX;
    public int guardX;
    /** Goals only: (posX - p.posX) * side >= 0 when p is on the rink side of the goal. */
    public int side;

    /**
     * Recomputes velX/velY from the angle, so facing and velocity agree after this call; writing
     * velX/velY directly would leave facing stale.
     */
    public void setFacing(int f) {
        facing = f;
        velX = TrigTable.sin(f);
        velY = TrigTable.cos(f);
    }

    /** Points the motion along (x, y), which need not be of unit length. */
    public void setVelocity(int x, int y) {
        setFacing(TrigTable.atan2(x, y));
    }

    /**
     * Moves by vel * speed * step (vel and step are 8.8 fixed point). Returns -1, and keeps the
     * old position, when the move would enter a goal cage; else 0.
     */
    public int integrate(int step) {
        // Example: velX 256, speed 4000 and step 256 give (256 * 4000) >> 8 = 4000, then 4000 *
        // 256 >> 8 = 4000 units this frame.
        int x = posX + (((velX * speed) >> 8) * step >> 8);
        int y = posY + (((velY * speed) >> 8) * step >> 8);
        // The whole step is rejected, not clipped, so GameLogic.slide sees -1 and bounces the
        // puck.
        if (inCage(x, y)) return -1;
        posX = x;
        posY = y;
        return 0;
    }

    /** True inside either cage: behind a goal line, within the cage's depth and width. */
    public static boolean inCage(int x, int y) {
        // Folding x to its absolute value lets one test cover both cages, which mirror each other
        // about x = 0.
        int ax = x < 0 ? -x : x;
        return ax >= GOAL_LINE && ax <= GOAL_LINE + CAGE_DEPTH
            && y > -CAGE_HALF_WIDTH && y < CAGE_HALF_WIDTH;
    }

    public boolean inRangeOf(ArenaRenderer o) {
        return inRange(posX, posY, range, o.posX, o.posY, o.range);
    }

    public static boolean inRange(int x, int y, int r, int x2, int y2, int r2) {
        return TrigTable.dist(x2 - x, y2 - y) < r + r2;
    }

    public static int distance(ArenaRenderer a, ArenaRenderer b) {
        return TrigTable.dist(b.posX - a.posX, b.posY - a.posY);
    }

    /** Screen x offset of a world point, sign flipped. */
    public static int projectX(int x, int y) {
        // The shift divides by 512, rounding toward negative infinity, so 1000 becomes 1 and -1000
        // becomes -2 before the sign flips.
        return -(x >> 9);
    }

    /** Screen y offset of a world point, sign flipped and scaled by the tilt. */
    public static int projectY(int x, int y) {
        // Example with tilt 128: y = 69120 gives 135, then 135 * 128 >> 8 = 67, so the result is
        // -67.
        return -(((y >> 9) * tilt) >> 8);
    }

    /**
     * First thing of a game frame: the camera at the screen centre, and the screen filled with the
     * boards and stands colour.
     */
    public static void draw(Graphics g, DirectGraphics dg) {
        // Screen placements read these two fields, so draw must run before anything else in the
        // frame.
        cameraX = g.getClipWidth() >> 1;
        cameraY = g.getClipHeight() >> 1;
        g.setColor(0x303848);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
    }
}
