package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the phone's Nokia UI API (not served by any registry): the extra drawing calls
 * that the game uses, on top of a plain Graphics. See DirectUtils.getDirectGraphics.
 */
public interface DirectGraphics {
    /**
     * Only FLIP_HORIZONTAL is declared here, while the Nokia interface also has vertical flip and
     * rotation values.
     */
    int FLIP_HORIZONTAL = 0x2000;

    /** Draws img like Graphics.drawImage; manipulation FLIP_HORIZONTAL mirrors it. */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);

    /** Fills the polygon of nPoints points, read from the arrays at the offsets, in argbColor. */
    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints,
                     int argbColor);
}
