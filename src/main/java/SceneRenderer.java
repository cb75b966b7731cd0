/*
 * Static scene shared by the match code: setObjects fills the ten-unit array (home team at 0 to 4,
 * away at 5 to 9) and the eleven-entry drawing list, whose last entry starts as the puck. The
 * query methods (findEnemy, setTarget and the rest) scan that array. Each frame prepare must run
 * before flip, since flip reorders objects and depths together, and drawScene then paints in the
 * resulting order. Goal nets are drawn separately by draw, from the two goals.
 */
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

/**
 * Holds the objects on the ice (the ten units, the puck and the two goals), answers the units'
 * questions about each other, and draws the goal nets and the objects back to front.
 */
public class SceneRenderer {
    public static GameUnit[] units = new GameUnit[10];
    public static ArenaRenderer puck;
    /** Goal 0 at the left end, goal 1 at the right. */
    public static ArenaRenderer[] goals = new ArenaRenderer[2];
    /** The units and the puck in drawing order, with their depths. */
    static ArenaRenderer[] objects = new ArenaRenderer[11];
    static int[] depths = new int[11];
    /** Filled by setTarget: units per team near the point, and the nearest opponent's distance. */
    public static int[] counts = new int[2];
    /**
     * Set to Integer.MAX_VALUE by setTarget and only lowered, by opponents' distances.
     */
    public static int pressure;

    /** Takes the units of both teams and the puck into the scene. */
    public static void setObjects(InGameMenu home, InGameMenu away, ArenaRenderer ball) {
        puck = ball;
        for (int i = 0; i < 5; i++) {
            units[i] = home.units[i];
            units[i + 5] = away.units[i];
        }
        // The drawing list starts in array order and is reordered in place by flip from then on.
        for (int i = 0; i < 10; i++) objects[i] = units[i];
        objects[10] = puck;
    }

    public static ArenaRenderer scanNearby(GameUnit u) {
        return puck;
    }

    /** The nearest unit of the other team within checking reach of u, else null. */
    public static GameUnit findEnemy(GameUnit u) {
        GameUnit best = null;
        int bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < units.length; i++) {
            GameUnit o = units[i];
            // Units of u's own team and those u.inRangeOf rejects are skipped; with none left the
            // result is null.
            if (o.owner == u.owner || !u.inRangeOf(o)) continue;
            int d = ArenaRenderer.distance(u, o);
            if (d < bestDist) {
                bestDist = d;
                best = o;
            }
        }
        return best;
    }

    public static GameUnit findTarget(GameUnit u, InGameMenu team) {
        return team.nearestEnemy(u);
    }

    /**
     * Counts, per team, the units other than u within w by h of (x, y) into counts, and sets
     * pressure to the distance from (x, y) to the nearest unit of u's opponents.
     */
    public static void setTarget(GameUnit u, int x, int y, int w, int h) {
        counts[0] = 0;
        counts[1] = 0;
        pressure = Integer.MAX_VALUE;
        for (int i = 0; i < units.length; i++) {
            GameUnit o = units[i];
            if (o == u) continue;
            int dx = o.posX - x;
            int dy = o.posY - y;
            // Bounds are strict: with w = 10, a unit exactly 10 to the side is not counted.
            if (dx > -w && dx < w && dy > -h && dy < h) counts[o.owner.teamId]++;
            if (o.owner != u.owner) {
                int d = TrigTable.dist(dx, dy);
                if (d < pressure) pressure = d;
            }
        }
    }

    /** The goal nets: each cage's outline behind its goal line. */
    public static void draw(Graphics g, DirectGraphics dg) {
        for (int i = 0; i < 2; i++) {
            int line = goals[i].posX;
            // side gives the direction from the goal line to the back of the cage.
            int back = line + goals[i].side * ArenaRenderer.CAGE_DEPTH;
            // The smaller of the two x values is taken as the left edge, so the rectangle's width
            // stays positive whichever way the cage faces.
            int x0 = screenX(line < back ? line : back);
            int x1 = screenX(line < back ? back : line);
            int y0 = screenY(-ArenaRenderer.CAGE_HALF_WIDTH);
            int y1 = screenY(ArenaRenderer.CAGE_HALF_WIDTH);
            g.setColor(0xe0e0e0);
            g.fillRect(x0, y0, x1 - x0, y1 - y0);
            g.setColor(0xc02020);
            g.drawRect(x0, y0, x1 - x0, y1 - y0);
        }
    }

    private static int screenX(int x) {
        // The projection is subtracted, so larger world x lands further left on screen, offset by
        // the puck and the camera.
        return ArenaRenderer.cameraX + GameLogic.puckX - ArenaRenderer.projectX(x, 0);
    }

    private static int screenY(int y) {
        return ArenaRenderer.cameraY + GameLogic.puckY - ArenaRenderer.projectY(0, y);
    }

    /** Each object's depth is its y: further up the ice is drawn first. */
    public static void prepare() {
        // Depths are read at the objects' current list positions, so this must run before flip
        // reorders them.
        for (int i = 0; i < objects.length; i++) depths[i] = objects[i].posY;
    }

    /** One pass of neighbour swaps toward back-to-front order; the order settles over frames. */
    public static void flip() {
        for (int i = 0; i + 1 < objects.length; i++) {
            // Swaps move deeper objects toward the end. Depths 5, 3, 1 become 3, 1, 5 after one
            // pass and 1, 3, 5 after the next, so a big jump takes several frames to sort.
            if (depths[i] > depths[i + 1]) {
                ArenaRenderer o = objects[i];
                objects[i] = objects[i + 1];
                objects[i + 1] = o;
                int d = depths[i];
                depths[i] = depths[i + 1];
                depths[i + 1] = d;
            }
        }
    }

    /** Draws the objects in their order, x and y being the projection of the view point. */
    public static void drawScene(Graphics g, DirectGraphics dg, int x, int y) {
        ArenaRenderer.currentGraphics = g;
        ArenaRenderer.directGraphics = dg;
        // The camera values are doubled here, handing FieldRenderer the full view size rather than
        // its centre.
        FieldRenderer.bindGraphics(g, dg, ArenaRenderer.cameraX << 1, ArenaRenderer.cameraY << 1);
        for (int i = 0; i < objects.length; i++) {
            ArenaRenderer o = objects[i];
            if (o instanceof GameUnit) {
                ((GameUnit) o).paint(x, y);
            } else {
                // Objects that are not units are drawn as a 4 by 3 dark block around their
                // projected point; the puck is the only such object.
                int sx = ArenaRenderer.cameraX + x - ArenaRenderer.projectX(o.posX, o.posY);
                int sy = ArenaRenderer.cameraY + y - ArenaRenderer.projectY(o.posX, o.posY);
                g.setColor(0x101010);
                g.fillRect(sx - 2, sy - 1, 4, 3);
            }
        }
    }
}
