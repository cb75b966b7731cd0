/*
 * Runs one shared figure pipeline through static fields. loadResource, readIntTable/readIntList,
 * initFrames and finishLoad read the pose tables from a jar resource, and setFrameRange and
 * advance run a single animation clock. A figure is then built by beginDraw, setTable, drawFrame,
 * flush, commit, setAngle and the size setters, and painted by placeSprite once bindGraphics has
 * named the target. Each step leaves its result in static state for the next one, so the calls
 * must come in this order and only one figure can be in progress at a time. drawField paints the
 * rink itself through ArenaRenderer's projection.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Animation clock, player figures and the ice. The figure part is a plain stand-in figure
 * renderer: the original renderer's art and data are missing, so each figure is a stick figure
 * of eight points (the poses in /b.bin) drawn with lines and arcs in its team's kit.
 *
 * A pose point is (f, s, h) in figure units: f forward along the heading, s to the figure's
 * left, h up from the ice; a standing figure is about 64 units tall.
 */
public class FieldRenderer {
    /** Joints of a pose, in the order the points are stored. */
    private static final int HEAD = 0, NECK = 1, HIPS = 2, TOP_HAND = 3, LOW_HAND = 4,
            LEFT_FOOT = 5, RIGHT_FOOT = 6, BLADE = 7, JOINTS = 8;
    /** Kit colours, index within a team's kit of eight. */
    private static final int SHIRT = 0, PANTS = 1, HELMET = 2, SOCKS = 3, STICK = 4, SKATES = 5,
            SKIN = 6, TRIM = 7;
    /**
     * Animation ids run 0..11; every table lookup checks against this bound before indexing.
     */
    private static final int ANIMS = 12;
    /** The ice, in world units (size and goal lines in ArenaRenderer): lines, circle, corners. */
    private static final int BLUE_LINE = 60000, CIRCLE = 24000, CORNER = 25600;

    private static DataInputStream in;
    /**
     * The first table read after loadResource; initFrames takes the animation lengths from it.
     */
    private static int[] firstTable;
    /**
     * Keyframe counts per animation; initFrames sets every entry to at least 1.
     */
    private static int[] lengths = new int[ANIMS];
    private static boolean[] oneShot = new boolean[ANIMS];

    /** Set by advance when a one-shot animation has reached its end, cleared otherwise. */
    public static boolean finished;
    /**
     * The single clock shared by setFrameRange and advance. The index is 8.8 fixed point: the
     * keyframe is in the high bits and the blend fraction in the low byte.
     */
    private static int clockAnim;
    private static int clockIndex;

    /**
     * The current skater or goalie table, three ints per animation.
     */
    private static int[] table;
    private static int height;
    /**
     * Set by drawFrame and read by flush and placeSprite; a null poseA makes flush build the
     * fallback pose.
     */
    private static int[] poseA;
    private static int[] poseB;
    private static int[] kit;
    /** Offsets of the current keyframe and the next one in list A; halved, in list B. */
    private static int keyAt;
    private static int nextAt;
    private static int fraction;
    /**
     * Blended joint coordinates in figure units, written by flush and lowered by commit.
     */
    private static int[] jf = new int[JOINTS];
    private static int[] js = new int[JOINTS];
    private static int[] jh = new int[JOINTS];
    /**
     * Screen points of the joints, filled at the start of placeSprite.
     */
    private static int[] px = new int[JOINTS];
    private static int[] py = new int[JOINTS];
    private static int angle;
    /** Pixels per figure unit, 8.8 fixed point. */
    private static int zoom;
    private static int offsetX;
    private static int offsetY;
    /**
     * Viewing distance used by setScale; setPosition keeps it at 1 or more, so setScale never
     * divides by zero.
     */
    private static int depth;
    /**
     * Pending extra dots, four ints each (part, colour, x, y), with room for three.
     */
    private static int[] dots = new int[12];
    private static int dotCount;

    private static Graphics graphics;
    private static int originX;
    private static int originY;
    /**
     * Result of project, read right after each call.
     */
    private static int outX;
    private static int outY;
    /** Screen point of world (0, 0) while drawField runs. */
    private static int fieldX;
    private static int fieldY;

    /** Opens a resource of the jar for the reads that follow. */
    public static void loadResource(String path) {
        // A missing resource leaves in null; each readIntList then fails inside its try and
        // returns an empty list.
        InputStream stream = FieldRenderer.class.getResourceAsStream(path);
        in = stream == null ? null : new DataInputStream(stream);
        // Clearing firstTable makes the next table read from this resource the one initFrames
        // uses.
        firstTable = null;
    }

    /**
     * Reads the next table. /b.bin holds DataInputStream ints; each table or list is a count n
     * followed by n ints, in this order: skater table, skater list A, skater list B, goalie table,
     * goalie list A, goalie list B, and two empty lists. A table holds three ints per animation id
     * 0..11: its length in keyframes, where its poses start in list A and where in list B. A
     * keyframe is eight points (see JOINTS): 16 ints (f, s pairs) in list A, 8 heights in list B.
     */
    public static int[] readIntTable() {
        int[] t = readIntList();
        // Only the first table is kept; later tables are just returned to the caller.
        if (firstTable == null) firstTable = t;
        return t;
    }

    /** Reads the next list (see readIntTable); an unreadable one comes back empty. */
    public static int[] readIntList() {
        try {
            // A negative count also throws, and so also ends in an empty list.
            int[] list = new int[in.readInt()];
            for (int i = 0; i < list.length; i++) list[i] = in.readInt();
            return list;
        } catch (Exception e) {
            return new int[0];
        }
    }

    /** Takes the animation lengths from the first table read, which becomes the current one. */
    public static void initFrames() {
        for (int a = 0; a < ANIMS; a++) {
            // A missing or short table gives an animation one keyframe, and a count below 1 is
            // raised to 1.
            int n = firstTable != null && firstTable.length > a * 3 ? firstTable[a * 3] : 1;
            lengths[a] = n < 1 ? 1 : n;
        }
        // The first table also stays current until setTable picks another.
        table = firstTable;
    }

    /** Marks an animation as looping (0) or played once (1). */
    public static void setSlot(int anim, int once) {
        oneShot[anim] = once != 0;
    }

    public static void finishLoad() {
        try {
            if (in != null) in.close();
        } catch (Exception e) {
        }
        in = null;
    }

    /** Length of an animation in keyframes. */
    public static int measure(int anim) {
        return anim >= 0 && anim < ANIMS ? lengths[anim] : 1;
    }

    public static void setFrameRange(int anim, int frameIndex) {
        clockAnim = anim;
        clockIndex = frameIndex;
    }

    /**
     * Moves the frame index set by setFrameRange on by a quarter of delta and returns it: a rate
     * of 1024 over a 50 ms step of 256 is one keyframe (256). That keeps the shot's wind-up short
     * of its release (2304) when GameUnit's script reaches the hold at 1280. A looping animation
     * wraps; a one-shot one stops at length * 256 - 1 and sets finished.
     */
    public static int advance(int delta) {
        // The end in 8.8 fixed point: four keyframes give 1024.
        int end = measure(clockAnim) << 8;
        int index = clockIndex + (delta >> 2);
        finished = false;
        if (clockAnim >= 0 && clockAnim < ANIMS && oneShot[clockAnim]) {
            // Clamping at end - 1 leaves the key on the last keyframe (index >> 8 = length - 1)
            // with fraction 255.
            if (index >= end - 1) {
                index = end - 1;
                finished = true;
            }
            if (index < 0) index = 0;
        } else {
            // Looping example: end 1024, index 1000 and delta 200 (adding 50) give 1050, which
            // wraps to 26. The next line moves a negative remainder back into range.
            index %= end;
            if (index < 0) index += end;
        }
        clockIndex = index;
        return index;
    }

    /**
     * Starts a figure: height is its size (35 a skater, 33 a goalie), drawn height * layer / 24
     * pixels tall. Resets the heading to 64 (facing right), the in-game size and the extra dots.
     */
    public static void beginDraw(int h) {
        height = h;
        angle = 64;
        offsetX = 0;
        offsetY = 0;
        // Depth 400 makes setScale(400) give 2.5 times the in-game size.
        depth = 400;
        dotCount = 0;
        // Runs after height is set, because zoom is derived from height.
        setLayer(10);
    }

    /** Picks the skater or the goalie table for the poses that follow. */
    public static void setTable(int[] t) {
        table = t;
    }

    /**
     * Takes the keyframe of anim at frameIndex from the current table's poses in listA/listB,
     * and the team's colours for placeSprite. A looping animation wraps, a one-shot one clamps.
     */
    public static void drawFrame(int anim, int frameIndex, int[] listA, int[] listB,
                                 int[] colours) {
        poseA = listA;
        poseB = listB;
        kit = colours;
        // The table must hold all three ints of this animation; otherwise len is 0 and the pose is
        // dropped.
        int len = anim >= 0 && anim < ANIMS && table != null && table.length > anim * 3 + 2
                ? table[anim * 3] : 0;
        if (len < 1) {
            // A null poseA makes flush build the fallback pose for every joint.
            poseA = null;
            return;
        }
        int end = len << 8;
        if (oneShot[anim]) {
            frameIndex = frameIndex < 0 ? 0 : frameIndex >= end ? end - 1 : frameIndex;
        } else {
            frameIndex %= end;
            if (frameIndex < 0) frameIndex += end;
        }
        int key = frameIndex >> 8;
        // On the last keyframe a one-shot animation blends toward itself, so it holds still. A
        // looping one blends toward keyframe 0, so the loop runs on without a jump.
        int next = key + 1 < len ? key + 1 : oneShot[anim] ? key : 0;
        // Each keyframe takes JOINTS * 2 = 16 ints in list A; an animation starting at 32 puts key
        // 2 at 64. flush reads list B at half these offsets, 8 heights per keyframe.
        keyAt = table[anim * 3 + 1] + key * JOINTS * 2;
        nextAt = table[anim * 3 + 1] + next * JOINTS * 2;
        fraction = frameIndex & 255;
    }

    /** Blends the keyframe taken by drawFrame toward the next one. */
    public static void flush() {
        for (int j = 0; j < JOINTS; j++) {
            // Testing the larger of the two offsets keeps both reads of this joint inside list A,
            // and its halved index inside list B.
            int last = (keyAt > nextAt ? keyAt : nextAt) + j * 2;
            if (poseA == null || poseB == null || last + 1 >= poseA.length
                    || (last >> 1) >= poseB.length) {
                jf[j] = 0;
                js[j] = 0;
                // Fallback: every joint sits at the figure's origin with the head lifted to 54.
                // commit leaves this unchanged, because the lowest point is already 0.
                jh[j] = j == HEAD ? 54 : 0;
                continue;
            }
            jf[j] = blend(poseA[keyAt + j * 2], poseA[nextAt + j * 2]);
            js[j] = blend(poseA[keyAt + j * 2 + 1], poseA[nextAt + j * 2 + 1]);
            jh[j] = blend(poseB[(keyAt >> 1) + j], poseB[(nextAt >> 1) + j]);
        }
    }

    private static int blend(int a, int b) {
        // Linear blend: a 10, b 30 and fraction 128 give 10 + (20 * 128 >> 8) = 20.
        return a + (((b - a) * fraction) >> 8);
    }

    /** Stands the figure on the ice: its lowest point goes to height 0. */
    public static void commit() {
        // Subtracting the lowest height lets poses be stored at any height; heights -4..60 become
        // 0..64.
        int low = jh[0];
        for (int j = 1; j < JOINTS; j++) if (jh[j] < low) low = jh[j];
        for (int j = 0; j < JOINTS; j++) jh[j] -= low;
    }

    /** Turns the figure to heading dir (0..255, heading vector (sin, cos), y down the screen). */
    public static void setAngle(int dir) {
        angle = dir & 255;
    }

    /** setAngle snapped to the nearest of eight directions. */
    public static void setAngleTurn(int dir) {
        // Adding 16, half a 32-step, before keeping the top three bits rounds to the nearest
        // multiple of 32. So 47 gives 32, 48 gives 64, and 250 wraps to 0.
        angle = (dir + 16) & 0xE0;
    }

    /** In-game size: the figure is height * s / 24 pixels tall (layer 10: 14-15 px). */
    public static void setLayer(int s) {
        // Height 35 at layer 10 gives zoom 58, about 0.23 px per unit, so a 64-unit figure is
        // about 14.5 px tall.
        zoom = height * s / 6;
        offsetX = 0;
        offsetY = 0;
    }

    /** The large menu figure: offset (x, y) in pixels, seen from depth z (see setScale). */
    public static void setPosition(int x, int y, int z) {
        offsetX = x;
        offsetY = y;
        depth = z > 0 ? z : 1;
    }

    /** Lens of the large figure: s / depth times 2.5 the in-game size (400 at 400: 2.5x). */
    public static void setScale(int s) {
        // Example: height 35, s 400 and depth 400 give 35 * 25 * 400 / 2400 = 145, which is 2.5
        // times the in-game 58.
        zoom = height * 25 * s / (6 * depth);
    }

    /**
     * Adds an extra dot to the next figure: part 17 the stick blade, 18 the puck in front of it,
     * in kit colour colour, for the figure placed at (x, y) (the placeSprite offsets).
     */
    public static void addSprite(int part, int colour, int x, int y) {
        // Dots beyond the third are dropped without a write.
        if (dotCount + 4 > dots.length) return;
        dots[dotCount++] = part;
        dots[dotCount++] = colour;
        dots[dotCount++] = x;
        dots[dotCount++] = y;
    }

    /** Figures are drawn on g from now on, with the centre of w x h as origin. */
    public static void bindGraphics(Graphics g, DirectGraphics dg, int w, int h) {
        graphics = g;
        // Placements are measured from the centre of the w x h area.
        originX = w >> 1;
        originY = h >> 1;
    }

    /**
     * Draws the figure with its feet at origin + (x, y) in the colours of the kit that starts at
     * kitStart (0 home, 8 away), then the pending extra dots, which it clears.
     */
    public static void placeSprite(int kitStart, int x, int y) {
        Graphics g = graphics;
        // Nothing is drawn before bindGraphics has supplied a Graphics.
        if (g == null) return;
        int bx = originX + offsetX + x;
        int by = originY + offsetY + y;
        for (int j = 0; j < JOINTS; j++) {
            project(bx, by, jf[j], js[j], jh[j]);
            px[j] = outX;
            py[j] = outY;
        }
        // Stroke width gains one pixel per 128 of zoom: it is 1 at the in-game zoom 58 and 2 at
        // 145.
        int limb = 1 + (zoom >> 7);
        for (int foot = LEFT_FOOT; foot <= RIGHT_FOOT; foot++) {
            // The knee sits 9/16 of the way from hips to foot; pants run above it and socks below.
            int kx = px[HIPS] + ((px[foot] - px[HIPS]) * 9 >> 4);
            int ky = py[HIPS] + ((py[foot] - py[HIPS]) * 9 >> 4);
            line(g, colour(kitStart, PANTS), px[HIPS], py[HIPS], kx, ky, limb + 1);
            line(g, colour(kitStart, SOCKS), kx, ky, px[foot], py[foot], limb);
            // The skate runs 6 figure units forward of each foot.
            project(bx, by, jf[foot] + 6, js[foot], jh[foot]);
            line(g, colour(kitStart, SKATES), px[foot], py[foot], outX, outY, limb);
        }
        // The torso is drawn twice the limb width plus one, so it stays wider than the arms at
        // every zoom.
        line(g, colour(kitStart, SHIRT), px[NECK], py[NECK], px[HIPS], py[HIPS], 2 * limb + 1);
        // The shirt's trim: a stripe across the torso, a third of the way up.
        int tx = px[HIPS] + (px[NECK] - px[HIPS]) / 3;
        int ty = py[HIPS] + (py[NECK] - py[HIPS]) / 3;
        line(g, colour(kitStart, TRIM), tx - limb, ty, tx + limb, ty, 1);
        line(g, colour(kitStart, SHIRT), px[NECK], py[NECK], px[TOP_HAND], py[TOP_HAND], limb);
        line(g, colour(kitStart, SHIRT), px[NECK], py[NECK], px[LOW_HAND], py[LOW_HAND], limb);
        line(g, colour(kitStart, STICK), px[TOP_HAND], py[TOP_HAND], px[BLADE], py[BLADE], 1);
        // The stick blade runs 7 units forward of the BLADE joint.
        project(bx, by, jf[BLADE] + 7, js[BLADE], jh[BLADE]);
        line(g, colour(kitStart, STICK), px[BLADE], py[BLADE], outX, outY, limb);
        g.setColor(colour(kitStart, HELMET));
        g.fillRect(px[TOP_HAND] - (limb >> 1), py[TOP_HAND] - (limb >> 1), limb, limb);
        g.fillRect(px[LOW_HAND] - (limb >> 1), py[LOW_HAND] - (limb >> 1), limb, limb);
        // The head radius is 7 figure units, rounded: zoom 58 gives (406 + 128) >> 8 = 2. It is
        // never below 1.
        int r = (7 * zoom + 128) >> 8;
        if (r < 1) r = 1;
        g.setColor(colour(kitStart, SKIN));
        // Skin first as a full circle, then the helmet over its upper half (0 to 180 degrees).
        g.fillArc(px[HEAD] - r, py[HEAD] - r, 2 * r + 1, 2 * r + 1, 0, 360);
        g.setColor(colour(kitStart, HELMET));
        g.fillArc(px[HEAD] - r, py[HEAD] - r, 2 * r + 1, 2 * r + 1, 0, 180);
        for (int d = 0; d < dotCount; d += 4) {
            // Each dot is placed from its own base offsets, not from the figure's.
            int dx = originX + offsetX + dots[d + 2];
            int dy = originY + offsetY + dots[d + 3];
            g.setColor(colour(kitStart, dots[d + 1]));
            if (dots[d] == 18) {
                // The puck dot sits 11 units ahead of the blade joint at ice height.
                project(dx, dy, jf[BLADE] + 11, js[BLADE], 0);
                g.fillArc(outX - 1, outY - 1, 4, 3, 0, 360);
            } else {
                // The blade dot keeps the blade's offset from the figure's base and moves it to
                // the dot's base.
                g.fillRect(px[BLADE] - bx + dx - 1, py[BLADE] - by + dy - 1, 2, 2);
            }
        }
        dotCount = 0;
    }

    /**
     * Screen point of figure point (f, s, h) for a figure standing at (bx, by): turned to the
     * heading, the ground plane squashed to half its depth, height up the screen.
     */
    private static void project(int bx, int by, int f, int s, int h) {
        // The heading rotates the figure point: f runs along (sin, cos) and s at right angles to
        // it.
        int sin = TrigTable.sin(angle);
        int cos = TrigTable.cos(angle);
        int wx = (f * sin + s * cos) >> 8;
        int wy = (f * cos - s * sin) >> 8;
        outX = bx + ((wx * zoom + 128) >> 8);
        // The ground term is shifted by 9 instead of 8, which halves depth on screen. Height is
        // subtracted at full scale, because screen y grows downward.
        outY = by + ((wy * zoom + 256) >> 9) - ((h * zoom + 128) >> 8);
    }

    /** A line w pixels wide: w parallel one-pixel lines, stacked across the line's main axis. */
    private static void line(Graphics g, int rgb, int x1, int y1, int x2, int y2, int w) {
        g.setColor(rgb);
        // Stacking across the minor axis keeps a steep line as wide as a flat one; w = 3 gives
        // offsets -1, 0 and 1.
        boolean flat = Math.abs(x2 - x1) >= Math.abs(y2 - y1);
        for (int i = 0; i < w; i++) {
            int d = i - (w >> 1);
            if (flat) {
                g.drawLine(x1, y1 + d, x2, y2 + d);
            } else {
                g.drawLine(x1 + d, y1, x2 + d, y2);
            }
        }
    }

    /** Kit colour part; never pure black, the icons' transparent key. */
    private static int colour(int kitStart, int part) {
        int i = kitStart + part;
        // A missing kit or an index out of range falls back to grey; only the low 24 bits of a kit
        // entry are used.
        int c = kit != null && i >= 0 && i < kit.length ? kit[i] & 0xFFFFFF : 0x808080;
        return c == 0 ? 0x101010 : c;
    }

    /**
     * Draws the rink seen from view point (viewX, viewY), which lands at the centre of the clip:
     * the clip filled with the stands first, then the boards, the ice and its markings. World x
     * maps to screen x alone (ArenaRenderer.projectX), so the lines across the rink are vertical.
     */
    public static void drawField(Graphics g, DirectGraphics dg, int viewX, int viewY) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // fieldX/fieldY is where world (0, 0) lands. projectX flips the sign, so a view point at x
        // = 5120 puts world 0 ten pixels left of the clip centre.
        fieldX = clipX + (clipW >> 1) + ArenaRenderer.projectX(viewX, viewY);
        fieldY = clipY + (clipH >> 1) + ArenaRenderer.projectY(viewX, viewY);
        g.setColor(0x283040);
        g.fillRect(clipX, clipY, clipW, clipH);
        int left = screenX(-ArenaRenderer.RINK_X);
        int right = screenX(ArenaRenderer.RINK_X);
        int top = screenY(-ArenaRenderer.RINK_Y);
        int bottom = screenY(ArenaRenderer.RINK_Y);
        // The corner arc width is (25600 >> 9) << 1 = 100 px; its height follows the tilt.
        int arcW = (CORNER >> 9) << 1;
        int arcH = Math.abs(ArenaRenderer.projectY(0, CORNER)) << 1;
        g.setColor(0xE0C850);
        // The boards are a 2-pixel ring, made by a larger rounded rectangle drawn under the ice.
        g.fillRoundRect(left - 2, top - 2, right - left + 4, bottom - top + 4, arcW + 4, arcH + 4);
        g.setColor(0xE8F0F8);
        g.fillRoundRect(left, top, right - left, bottom - top, arcW, arcH);
        g.setColor(0xD02020);
        // The centre line is 3 px wide, centred on world x = 0.
        g.fillRect(screenX(0) - 1, top, 3, bottom - top);
        for (int side = -1; side <= 1; side += 2) {
            int x = screenX(side * ArenaRenderer.GOAL_LINE);
            // The goal lines are 1 px wide and end at bottom - 1, because drawLine includes its
            // end point.
            g.drawLine(x, top, x, bottom - 1);
        }
        g.setColor(0x2040C0);
        g.fillRect(screenX(-BLUE_LINE) - 1, top, 3, bottom - top);
        g.fillRect(screenX(BLUE_LINE) - 1, top, 3, bottom - top);
        int rx = CIRCLE >> 9;
        int ry = Math.abs(ArenaRenderer.projectY(0, CIRCLE));
        int x = screenX(0);
        int y = screenY(0);
        // The centre circle is drawn twice, the second inset by one pixel, for a 2-pixel outline.
        g.drawArc(x - rx, y - ry, rx << 1, ry << 1, 0, 360);
        g.drawArc(x - rx + 1, y - ry + 1, (rx << 1) - 2, (ry << 1) - 2, 0, 360);
        g.fillArc(x - 2, y - 2, 5, 5, 0, 360);
    }

    private static int screenX(int wx) {
        // projectX negates, so subtracting it puts +x to the right: screenX(512) is fieldX + 1.
        return fieldX - ArenaRenderer.projectX(wx, 0);
    }

    private static int screenY(int wy) {
        // Likewise, +y goes down the screen, shortened by the tilt.
        return fieldY - ArenaRenderer.projectY(0, wy);
    }
}
