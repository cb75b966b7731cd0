package com.nokia.mid.ui;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the phone's Nokia UI API (not served by any registry). The emulator's mutable
 * images are opaque, so an image created with a transparent colour (alpha 0) is remembered with
 * that colour, and drawImage leaves its pixels that still hold the colour undrawn, as the phone's
 * transparent mutable image would.
 */
public class DirectUtils {
    /** Image to its transparent key colour (0xRRGGBB). */
    static final Hashtable keys = new Hashtable();

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new Direct(g);
    }

    public static Image createImage(int width, int height, int argb) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(argb & 0xffffff);
        g.fillRect(0, 0, width, height);
        // Only alpha 0 is kept as a key here, so any partial alpha gives an opaque image, while
        // the Nokia image keeps the given alpha.
        if ((argb >>> 24) == 0) keys.put(image, new Integer(argb & 0xffffff));
        return image;
    }

    /** DirectGraphics over a plain Graphics. */
    static class Direct implements DirectGraphics {
        private final Graphics g;

        Direct(Graphics g) {
            this.g = g;
        }

        public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
            Integer key = (Integer) keys.get(img);
            if (key != null) {
                // Rebuilt with alpha so the key colour shows through.
                int w = img.getWidth();
                int h = img.getHeight();
                int[] pixels = new int[w * h];
                img.getRGB(pixels, 0, w, 0, 0, w, h);
                for (int i = 0; i < pixels.length; i++) {
                    if ((pixels[i] & 0xffffff) == key.intValue()) pixels[i] = 0;
                }
                img = Image.createRGBImage(pixels, w, h, true);
            }
            // Any manipulation bit other than FLIP_HORIZONTAL is ignored here.
            int transform = (manipulation & FLIP_HORIZONTAL) != 0
                ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
        }

        public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset,
                                int nPoints, int argbColor) {
            // Split into a fan of triangles from the first point: right for the convex quads the
            // game draws.
            g.setColor(argbColor & 0xffffff);
            for (int i = 1; i + 1 < nPoints; i++) {
                g.fillTriangle(xPoints[xOffset], yPoints[yOffset],
                    xPoints[xOffset + i], yPoints[yOffset + i],
                    xPoints[xOffset + i + 1], yPoints[yOffset + i + 1]);
            }
        }
    }
}
