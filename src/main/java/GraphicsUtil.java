/*
 * Shared drawing and storage helpers for the game's screens, all static and sharing the per-frame
 * Graphics in graphics. Image slots keep their loaded pixels so that setAlpha and tintImage can
 * rebuild the shown image from the unchanged originals any number of times. Source slots are read
 * with open, cut into the marker sheet by defineRegion at the brightness set by setOffset, then
 * dropped with release; blit draws from that sheet. Spinner arms are stored by drawSprite and
 * filled together by drawCorner. loadScore reads one stored result string back into
 * GameLogic.results.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Shared drawing helpers. Image slots hold the pictures that are shown (0: the corner label, 1:
 * the logo, 2: the title picture), rebuilt from their kept pixels when faded or tinted. Source
 * slots hold pictures that are only cut up into the marker sheet, which GameUnit blits under the
 * figures. Also the spinner arms of the intro, small text, colour sums and the stored results.
 */
public class GraphicsUtil {
    /** This frame's Graphics, set by MainCanvas.paint. */
    public static Graphics graphics;
    /**
     * Shared generator for callers that need random numbers.
     */
    public static Random random = new Random();

    public static Image[] images = new Image[3];
    public static int[] widths = new int[3];
    public static int[] heights = new int[3];
    /** The loaded pixels of each image slot, and a buffer to rebuild it from them. */
    private static int[][] pixels = new int[3][];
    /**
     * One buffer per image slot, sized by loadImage to the slot's pixel count, so each rebuild
     * reuses it instead of allocating.
     */
    private static int[][] work = new int[3][];

    /**
     * Source pixels and sizes per source slot; null until open succeeds and again after release.
     */
    private static int[][] sources = new int[2][];
    private static int[] sourceWidths = new int[2];
    private static int[] sourceHeights = new int[2];
    /**
     * Per source slot, a multiplier in 256ths used by defineRegion; open resets it to 256.
     */
    private static int[] brightness = {256, 256};

    private static final int SHEET_W = 352;
    private static final int SHEET_H = 16;
    private static final int MARKER_W = 16;
    /** The marker sheet: ARGB, transparent where no region is defined. */
    private static int[] sheet;
    private static Image sheetImage;

    /**
     * Colour set by fill and read by drawHud.
     */
    private static int hudColour;
    private static Font font;

    /** Spinner arms: two quads of four points, at offsets 0 and 4, and their colours. */
    private static int[] xs = new int[8];
    private static int[] ys = new int[8];
    private static int[] armColours = new int[2];
    /**
     * Bit 0 set when arm 0 is stored, bit 1 for arm 1; drawCorner fills only the set arms, then
     * clears both.
     */
    private static int armsStored;

    /** Loads an image into a slot; a missing or broken resource leaves the slot as it was. */
    public static void loadImage(int slot, String path) {
        try {
            // Every field is written only after both createImage and pixelsOf succeed, so a
            // failure at either step leaves the slot's old image, pixels and sizes together.
            Image image = Image.createImage(path);
            pixels[slot] = pixelsOf(image);
            images[slot] = image;
            widths[slot] = image.getWidth();
            heights[slot] = image.getHeight();
            // The rebuild buffer matches the new pixel count, which setAlpha and tintImage rely
            // on.
            work[slot] = new int[pixels[slot].length];
        } catch (Exception e) {
        }
    }

    /** The image's ARGB pixels, row by row. */
    private static int[] pixelsOf(Image image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] px = new int[w * h];
        // Offset 0 and scan length w pack the rows with no gaps, so pixel (x, y) sits at y * w +
        // x.
        image.getRGB(px, 0, w, 0, 0, w, h);
        return px;
    }

    /** Rebuilds the slot's image from its pixels with alpha a (clamped 0..255). */
    public static void setAlpha(int slot, int a) {
        int[] px = pixels[slot];
        if (px == null) return;
        a = clamp(a);
        int[] out = work[slot];
        for (int i = 0; i < px.length; i++) {
            // scaled by the pixel's own alpha, so transparent pixels stay transparent
            out[i] = ((px[i] >>> 24) * a / 255) << 24 | (px[i] & 0xffffff);
        }
        rebuild(slot);
    }

    /** Rebuilds the slot's image from its pixels with the offsets added to each channel. */
    public static void tintImage(int slot, int a, int r, int g, int b) {
        int[] px = pixels[slot];
        if (px == null) return;
        int[] out = work[slot];
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            // The alpha offset is added to each pixel's own alpha and clamped; the colour offsets
            // go through rgb, which ignores the alpha byte of p.
            out[i] = clamp((p >>> 24) + a) << 24 | rgb(p, r, g, b);
        }
        rebuild(slot);
    }

    private static void rebuild(int slot) {
        // A new Image is made on every call, so a slot reflects only the latest setAlpha or
        // tintImage, applied to the original pixels.
        images[slot] = Image.createRGBImage(work[slot], widths[slot], heights[slot], true);
    }

    public static void drawImage(DirectGraphics dg, int slot, int x, int y) {
        if (images[slot] == null) return;
        dg.drawImage(images[slot], x, y, Graphics.TOP | Graphics.LEFT, 0);
    }

    /** Sets the colour of the box that drawHud draws behind the image. */
    public static void fill(int colour) {
        hudColour = colour;
    }

    /** Draws the image with its bottom-left corner at (x, y), over a box one pixel larger. */
    public static void drawHud(DirectGraphics dg, int slot, int x, int y) {
        if (images[slot] == null) return;
        graphics.setColor(hudColour);
        // With the image bottom-left at (x, y), its top is y - height; the box starts one pixel
        // left of and above that and is two pixels wider and taller, leaving a one-pixel border on
        // every side.
        graphics.fillRect(x - 1, y - heights[slot] - 1, widths[slot] + 2, heights[slot] + 2);
        dg.drawImage(images[slot], x, y, Graphics.BOTTOM | Graphics.LEFT, 0);
    }

    /**
     * Reads a source picture into a source slot (not an image slot). A missing resource leaves
     * the slot empty, and regions defined from it are skipped.
     */
    public static void open(int slot, String path) {
        // Cleared first so that a failed read leaves the slot empty rather than holding the
        // previous picture, and the brightness returns to unchanged.
        sources[slot] = null;
        brightness[slot] = 256;
        try {
            Image image = Image.createImage(path);
            sources[slot] = pixelsOf(image);
            sourceWidths[slot] = image.getWidth();
            sourceHeights[slot] = image.getHeight();
        } catch (Exception e) {
        }
    }

    /** Brightness for the next regions cut from the slot: 256 = unchanged, 512 = double. */
    public static void setOffset(int slot, int level) {
        brightness[slot] = level;
    }

    /**
     * Copies a marker, MARKER_W wide and h high, from column srcX of the source into the marker
     * sheet at column dstX, each colour channel scaled by the slot's brightness.
     */
    public static void defineRegion(int slot, int srcX, int dstX, int h) {
        int[] src = sources[slot];
        if (src == null) return;
        // The sheet is created once, on the first region; later regions overwrite only their own
        // columns.
        if (sheet == null) sheet = new int[SHEET_W * SHEET_H];
        int sw = sourceWidths[slot];
        int level = brightness[slot];
        // The height is held to both the sheet and the source, so rows are never read or written
        // past either.
        if (h > SHEET_H) h = SHEET_H;
        if (h > sourceHeights[slot]) h = sourceHeights[slot];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < MARKER_W; col++) {
                // Stops the row at the source's right edge or the sheet's right edge; the rest of
                // that row in the sheet keeps what it had.
                if (srcX + col >= sw || dstX + col >= SHEET_W) break;
                int p = src[row * sw + srcX + col];
                // Alpha is kept; each channel is multiplied by the level and shifted by 8, so at
                // level 384 a channel of 200 gives 300, clamped to 255.
                sheet[row * SHEET_W + dstX + col] = p & 0xff000000
                    | clamp((p >> 16 & 255) * level >> 8) << 16
                    | clamp((p >> 8 & 255) * level >> 8) << 8
                    | clamp((p & 255) * level >> 8);
            }
        }
        // The sheet Image is rebuilt after every region, so the latest defineRegion is visible to
        // blit at once.
        sheetImage = Image.createRGBImage(sheet, SHEET_W, SHEET_H, true);
    }

    /** Drops the source picture; the marker sheet cut from it stays. */
    public static void release(int slot) {
        sources[slot] = null;
    }

    /** Draws w x h of the marker sheet, from column x, at (sx, sy). */
    public static void blit(DirectGraphics dg, int x, int w, int h, int sx, int sy) {
        if (sheetImage == null || x < 0 || x >= SHEET_W) return;
        // The width is cut to what is left of the sheet: x = 340 with w = 16 draws 12 columns.
        if (w > SHEET_W - x) w = SHEET_W - x;
        if (h > SHEET_H) h = SHEET_H;
        if (w <= 0 || h <= 0) return;
        graphics.drawRegion(sheetImage, x, 0, w, h, Sprite.TRANS_NONE, sx, sy,
            Graphics.TOP | Graphics.LEFT);
    }

    /** base (0xRRGGBB) with the offsets added to its channels, each clamped 0..255. */
    public static int rgb(int base, int r, int g, int b) {
        // Each channel is taken apart, offset and clamped alone, so a carry never spills into the
        // next channel; the result has no alpha byte.
        return clamp((base >> 16 & 255) + r) << 16
            | clamp((base >> 8 & 255) + g) << 8
            | clamp((base & 255) + b);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }

    /** Draws s in the small font, dark grey, centred at x with its top at y. */
    public static void drawText(String s, int x, int y) {
        // The font is fetched once, on the first call, and reused.
        if (font == null) font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setFont(font);
        graphics.setColor(0x202020);
        graphics.drawString(s, x, y, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Stores a spinner arm at offset (0 or 4) of the point arrays: a quad of the given width
     * from (cx, cy) to (x, y), drawn by drawCorner in colour (0xRRGGBB).
     */
    public static void drawSprite(int x, int y, int cx, int cy, int width, int colour,
                                  int offset) {
        // Half-width offset across the arm: the arm's direction turned by a quarter circle.
        int heading = TrigTable.atan2(x - cx, y - cy);
        // Both parts are taken from the heading, so the offset stays perpendicular to the arm
        // whatever its direction.
        int px = TrigTable.cos(heading) * width >> 9;
        int py = -TrigTable.sin(heading) * width >> 9;
        // The four points run along one edge and back along the other (start+, end+, end-,
        // start-), so the quad never crosses itself.
        xs[offset] = cx + px;
        ys[offset] = cy + py;
        xs[offset + 1] = x + px;
        ys[offset + 1] = y + py;
        xs[offset + 2] = x - px;
        ys[offset + 2] = y - py;
        xs[offset + 3] = cx - px;
        ys[offset + 3] = cy - py;
        // offset >> 2 maps offset 0 to arm 0 and offset 4 to arm 1.
        armColours[offset >> 2] = colour;
        armsStored |= 1 << (offset >> 2);
    }

    /** Fills the arms stored since the last call. */
    public static void drawCorner() {
        for (int arm = 0; arm < 2; arm++) {
            if ((armsStored & 1 << arm) != 0) {
                // Each arm's four points start at index arm * 4 in both arrays; the colour is made
                // fully opaque, since stored colours hold no alpha.
                MainCanvas.directGraphics.fillPolygon(xs, arm << 2, ys, arm << 2, 4,
                    0xff000000 | armColours[arm]);
            }
        }
        // Clearing the bits means an arm is filled again only if drawSprite stores it anew before
        // the next call.
        armsStored = 0;
    }

    /**
     * Reads stored result n (0 newest .. 3) into GameLogic.results[n]. GameLogic stores them in
     * the RecordStore GameLogic.STORE, result n in record n + 1 as the UTF-8 bytes of a String. A
     * missing store or record, or an empty one, leaves results[n] as it is; nothing is thrown.
     */
    public static void loadScore(int n) {
        RecordStore store = null;
        try {
            // false: an existing store is opened and none is created, so with no saved results the
            // call throws and is silently caught.
            store = RecordStore.openRecordStore(GameLogic.STORE, false);
            byte[] data = store.getRecord(n + 1);
            if (data != null && data.length > 0) {
                GameLogic.results[n] = new String(data, "UTF-8");
            }
        } catch (Exception e) {
        }
        // The store is closed after the try block, so it is closed whether or not reading the
        // record failed.
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
