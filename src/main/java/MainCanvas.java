/*
 * Runs the game's full-screen canvas as a small state machine: the static state field picks what
 * paint draws, whether game frames, the animated intro and title loop, the team-choice menu or a
 * result flash. runLoop is a busy loop that repaints whenever no paint is underway and no menu
 * switch is pending. Requests set on other screens through requestMenu, requestGame and
 * restartIntro are applied on that loop's thread by the enter methods. Those methods end in
 * showCanvas, which clears the painting and switching flags. Key handlers write into
 * GameLogic.keys during play, move the title cursor in the intro, or pick teams in the menu.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class MainCanvas extends FullCanvas {
    public static final int STATE_SPLASH = 0;
    public static final int STATE_GAME = 1;
    public static final int STATE_MENU = 2;
    public static final int STATE_INTRO = 3;
    public static final int STATE_PAUSE = 4;
    public static final int STATE_RESULT = 5;
    public static int state;
    public static DirectGraphics directGraphics;
    public static MainCanvas instance;
    /**
     * Set at the start of paint and cleared at its end (and by showCanvas); runLoop skips repaint
     * while it is set.
     */
    private static volatile boolean painting;
    /**
     * Zero until the first paint, which fills the whole screen black once and sets it to 1.
     */
    private int backgroundCleared;
    public static int flash;
    public static int lightTick;
    public static int reserveCounter;
    public static int frameCount;
    public static int angle;
    public static int logoAlpha = 1;
    public static int tick;
    public static int scroll;
    public static int introPhase;
    public static int introStep;
    public static int titleStep;
    /**
     * A value of -1 means no panel is picked yet, so the next nextCursor call yields panel 0.
     */
    public static int cursor = -1;
    public static int soundFlag;
    static int creditIndex;
    /**
     * Three credit pages shown in turn by the title loop, each for 4 s, centred with 7 pixels per
     * line.
     */
    private static final String[][] creditLines = {
        {"GAME BY", "ACME GAMES", "", "JOHN DOE", "JANE ROE",
         "ALEX SMITH", "", "MUSIC BY", "SAM TAYLOR"},
        {"WWW>ACMEGAMES>EXAMPLE"},
        {"SUPER SHOT", "VERSION 1>0", "", "COPYRIGHT 2003", "ACME GAMES LTD"}
    };
    /**
     * Set by pauseForMenu while a menu list is on screen; runLoop stops repainting until
     * showCanvas clears it.
     */
    static volatile boolean switching;
    static volatile boolean running = true;
    int phase;
    /**
     * Amount added to a key's slot in GameLogic.keys on each press or repeat.
     */
    private static byte keyStep = 1;
    /**
     * Time the current title page or panel began; each is shown until 4000 ms have passed since
     * then.
     */
    private static long stateStart;
    // Set from other threads and polled by runLoop, hence volatile.
    public static volatile byte toMenuRequest;
    public static volatile byte toGameRequest;
    public static volatile byte toIntroRequest;

    public MainCanvas() {
        backgroundCleared = 0;
        phase = 0;
        // Starts in STATE_PAUSE, so keyPressed ignores keys and paint draws only the black
        // background until an enter method sets another state.
        state = STATE_PAUSE;
        instance = this;
    }

    // Draws two rotating arms from the screen centre, rotated by the current angle
    public void drawSpinner(int r, int outerRadius) {
        // Each arm end is the half-screen vector (cx, cy) rotated by the table sin and cos and
        // scaled down by 256 with >> 8; the second arm is offset by 128 table units of angle.
        int cx = getWidth() >> 1;
        int cy = getHeight() >> 1;
        int armWidth = cx;
        int armHeight = cy;
        int color = GraphicsUtil.rgb(0xe0c070, r, r, r);
        for (int arm = 0; arm < 2; arm++) {
            int s = TrigTable.sin(angle + 128 * arm);
            int c = TrigTable.cos(angle + 128 * arm);
            GraphicsUtil.drawSprite(
                cx + ((armWidth * c + armHeight * s) >> 8),
                cy + ((armHeight * c - armWidth * s) >> 8),
                cx, cy,
                outerRadius,
                color,
                4 * arm);
        }
        GraphicsUtil.drawCorner();
    }

    public static int nextCursor() {
        // Entering panel mode from another title page starts at -1, so this call returns 0; within
        // panel mode it counts 0, 1, 2, 3 and wraps back to 0.
        if (titleStep != 2) cursor = -1;
        titleStep = 2;
        cursor++;
        if (cursor >= 4) cursor = 0;
        return cursor;
    }

    public static void prevCursor() {
        // Entering panel mode from another page starts at 4, so the first step back lands on panel
        // 3; it then wraps from 0 to 3.
        if (titleStep != 2) cursor = 4;
        titleStep = 2;
        cursor--;
        if (cursor < 0) cursor = 3;
    }

    public static void resetCursor() {
        titleStep = 2;
        cursor = 0;
    }

    public void paint(Graphics graphics) {
        painting = true;
        graphics.setClip(0, 0, getWidth(), getHeight());

        if (backgroundCleared == 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            backgroundCleared = 1;
        }

        directGraphics = DirectUtils.getDirectGraphics(graphics);
        GraphicsUtil.graphics = graphics;

        // GameLogic.update and tick run inside paint, so the game advances exactly one step per
        // painted frame, between the field and scene drawing.
        if (state == STATE_GAME) {
            if (!GameLogic.ready) GameLogic.load();
            ArenaRenderer.draw(graphics, directGraphics);
            FieldRenderer.drawField(graphics, directGraphics, GameLogic.viewX, GameLogic.viewY);
            GameLogic.update();
            GameLogic.tick();
            SceneRenderer.draw(graphics, directGraphics);
            SceneRenderer.prepare();
            SceneRenderer.flip();
            SceneRenderer.drawScene(graphics, directGraphics, GameLogic.puckX, GameLogic.puckY);
            GameLogic.drawOverlay(graphics, directGraphics);
            GameLogic.drawStatus(graphics);
            GameLogic.drawPanel(graphics, directGraphics);
            painting = false;
            return;
        }

        if (state == STATE_INTRO) {
            // Paces the intro and title to about 20 frames a second, as on the phone; an
            // interruption is ignored.
            try { Thread.sleep(50L); } catch (Exception e) {}
            if (!GameLogic.loaded) GameLogic.init();

            // Intro stages are tested from 4 down to 0, so a stage set during this frame is first
            // drawn on the next frame and never twice in one paint.
            if (introStep == 4) {
                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, getWidth(), getHeight());

                // enterIntro zeroes GameLogic.phase, so this start-up runs on entering the intro
                // and restarts the title timer.
                if (GameLogic.phase == 0) {
                    GameLogic.shakeStart(introPhase);
                    introPhase = 1;
                    stateStart = System.currentTimeMillis();
                }

                if (titleStep == 0) {
                    GraphicsUtil.tintImage(2, 0, 0, 0, 0);
                    GraphicsUtil.drawImage(directGraphics, 2,
                        getWidth() - GraphicsUtil.widths[2],
                        getHeight() - GraphicsUtil.heights[2]);

                    // Clamped so the logo never starts above the screen: height 128 with a
                    // 60-pixel logo gives 64 - 30 - 40 = -6, drawn at 0.
                    int logoY = (getHeight() >> 1) - (GraphicsUtil.heights[1] >> 1) - 40;
                    if (logoY < 0) logoY = 0;

                    // The logo alpha swings around 0x180 as tick advances, giving a pulsing title
                    // logo.
                    GraphicsUtil.setAlpha(1, TrigTable.sin(tick * 0x10) + 0x180);
                    GraphicsUtil.drawImage(directGraphics, 1,
                        (getWidth() >> 1) - (GraphicsUtil.widths[1] >> 1),
                        logoY);

                    // After 4 s of logo the title moves to the credit pages, starting at page 0.
                    if (System.currentTimeMillis() - stateStart > 4000L) {
                        stateStart = System.currentTimeMillis();
                        titleStep = 1;
                        creditIndex = 0;
                    }
                } else if (titleStep == 1) {
                    GraphicsUtil.setAlpha(2, 100);
                    GraphicsUtil.drawImage(directGraphics, 2,
                        getWidth() - GraphicsUtil.widths[2],
                        getHeight() - GraphicsUtil.heights[2]);

                    // Centres the page vertically: nine lines on a 128-pixel screen start at 64 -
                    // (63 >> 1) = 33.
                    int y = (getHeight() >> 1) - (creditLines[creditIndex].length * 7 >> 1);
                    for (int i = 0; i < creditLines[creditIndex].length; i++) {
                        GraphicsUtil.drawText(creditLines[creditIndex][i], getWidth() >> 1, y);
                        y += 7;
                    }

                    if (System.currentTimeMillis() - stateStart > 4000L) {
                        stateStart = System.currentTimeMillis();
                        creditIndex++;
                        // After the third page creditIndex reaches 3, and nextCursor switches to
                        // panel mode at panel 0, so creditIndex is not read again until it is
                        // reset.
                        if (creditIndex >= creditLines.length) {
                            nextCursor();
                        }
                    }
                } else if (titleStep == 2) {
                    GraphicsUtil.setAlpha(2, 100);
                    GraphicsUtil.drawImage(directGraphics, 2,
                        getWidth() - GraphicsUtil.widths[2],
                        getHeight() - GraphicsUtil.heights[2]);

                    GameLogic.drawPanelAt(graphics, directGraphics, cursor);

                    if (System.currentTimeMillis() - stateStart > 4000L) {
                        stateStart = System.currentTimeMillis();
                        // Panels 0 to 3 show for 4 s each; when the cursor wraps to 0 the loop
                        // returns to the logo, then credits, then panels again.
                        if (nextCursor() == 0) {
                            titleStep = 0;
                        }
                    }
                }

                tick++;
            }

            // Final stage: tick continues from stage 2 (282 to 291 from a start of 0), the
            // background greys up as scroll rises by 30 a frame, and then stage 4 begins.
            if (introStep == 3) {
                if (GraphicsUtil.random.nextInt() > 200000000) {
                    GameLogic.shake(100 - scroll, 10);
                }

                int gray = scroll + GraphicsUtil.random.nextInt() % 32;
                graphics.setColor(GraphicsUtil.rgb(0, gray, gray, gray));
                graphics.fillRect(0, 0, getWidth(), getHeight());

                // The spinner and logo are drawn only while tick is below 289, so the last frames
                // show the background alone.
                if (tick < 289) {
                    angle = 82 + GraphicsUtil.random.nextInt() % 15;
                    drawSpinner(GraphicsUtil.random.nextInt() % 256 + scroll, 25);
                    GraphicsUtil.setAlpha(1, logoAlpha);
                    GraphicsUtil.drawImage(directGraphics, 1,
                        (getWidth() >> 1) - (GraphicsUtil.widths[1] >> 1),
                        (getHeight() >> 1) - (GraphicsUtil.heights[1] >> 1));
                }

                // The logo alpha falls by 120 per frame while scroll lightens the background by 30.
                logoAlpha -= 120;
                scroll += 30;
                frameCount++;
                tick++;
                if (tick > 290) {
                    introStep = 4;
                    // Restarting the timer here gives the first title page its full 4 s.
                    stateStart = System.currentTimeMillis();
                }
            }

            if (introStep == 2) {
                if (GraphicsUtil.random.nextInt() > 200000000) {
                    GameLogic.shake(100 - scroll, 10);
                }

                graphics.setColor(0);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                angle = 82 + GraphicsUtil.random.nextInt() % 10;
                drawSpinner(GraphicsUtil.random.nextInt() % 256 + scroll, 25);
                GraphicsUtil.setAlpha(1, logoAlpha);
                GraphicsUtil.drawImage(directGraphics, 1,
                    (getWidth() >> 1) - (GraphicsUtil.widths[1] >> 1),
                    (getHeight() >> 1) - (GraphicsUtil.heights[1] >> 1));
                logoAlpha += 68;
                frameCount++;
                tick++;
                // From a start of 0, tick runs 267 to 281 here, so this fade-up lasts 15 frames
                // with logoAlpha rising from 0 to 1020.
                if (tick > 280) introStep = 3;
            }

            // Stage 1 begins with logoAlpha at 256 and fades it by 35 a frame; from tick 264 it
            // lasts two frames (265, then 266 > 265).
            if (introStep == 1) {
                if (GraphicsUtil.random.nextInt() > 200000000) {
                    GameLogic.shake(100 - scroll, 10);
                }

                graphics.setColor(0);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                angle = 82 + GraphicsUtil.random.nextInt() % 10;
                drawSpinner(GraphicsUtil.random.nextInt() % 256 + scroll, 25);
                GraphicsUtil.setAlpha(1, logoAlpha);
                GraphicsUtil.drawImage(directGraphics, 1,
                    (getWidth() >> 1) - (GraphicsUtil.widths[1] >> 1),
                    (getHeight() >> 1) - (GraphicsUtil.heights[1] >> 1));
                logoAlpha -= 35;
                frameCount++;
                tick++;
                // Image slot 1 is replaced by the second logo here, and logoAlpha restarts at 0 for
                // the fade-up in step 2.
                if (tick > 265) {
                    logoAlpha = 0;
                    Main.cleanUp();
                    GraphicsUtil.loadImage(1, "/sk96.cbp");
                    introStep = 2;
                }
            }

            if (introStep == 0) {
                // The first logo is loaded only when slot 1 is empty, not on every frame.
                if (GraphicsUtil.images[1] == null) {
                    GraphicsUtil.loadImage(1, "/cblogo.cbp");
                }

                if (GraphicsUtil.random.nextInt() > 150000000) {
                    GameLogic.shake(logoAlpha, tick >> 4);
                }

                graphics.setColor(0);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                angle = 82 + GraphicsUtil.random.nextInt() % 10;
                // The brightness offset -(256 - tick) rises toward 0 as tick grows, so the spinner
                // brightens through this stage.
                drawSpinner(GraphicsUtil.random.nextInt() % 256 - (256 - tick), 25);
                GraphicsUtil.setAlpha(1, GraphicsUtil.random.nextInt() % 256 + logoAlpha);
                GraphicsUtil.drawImage(directGraphics, 1,
                    (getWidth() >> 1) - (GraphicsUtil.widths[1] >> 1),
                    (getHeight() >> 1) - (GraphicsUtil.heights[1] >> 1));
                logoAlpha += 60;
                tick += 12;
                // With tick starting at 0 this stage lasts 22 frames (12 × 22 = 264 > 256), then
                // logoAlpha is pinned at 256 for the fade-down in stage 1.
                if (tick > 256) {
                    logoAlpha = 256;
                    introStep = 1;
                }
            }

            // keep the backlight on during the intro
            lightTick++;
            // Re-issued every 20 intro frames rather than each frame; index 0 is the display light
            // and 100 its full level.
            if (lightTick >= 20) {
                lightTick = 0;
                DeviceControl.setLights(0, 100);
            }
            drawCorner();
        }

        if (state == STATE_RESULT) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            // A flash draws one randomly sized, bright spinner for a single frame, since flash is
            // cleared right after.
            if (flash == 1) {
                drawSpinner(400 + GraphicsUtil.random.nextInt() % 200,
                    20 + GraphicsUtil.random.nextInt() % 10);
            }
            GameLogic.shake(30, 20);
            flash = 0;
            angle -= GraphicsUtil.random.nextInt();
        }

        if (state == STATE_MENU) {
            // A short sleep keeps the menu loop from spinning at full speed.
            try { Thread.sleep(5L); } catch (Exception e) {}
            if (!GameLogic.ready) GameLogic.load();
            FieldRenderer.drawField(graphics, directGraphics, GameLogic.viewX, GameLogic.viewY);
            InGameMenu.draw(graphics, directGraphics);
            drawCorner();
        }

        painting = false;
    }

    public void runLoop() {
        instance = this;
        running = true;

        while (running) {
            // In mode 5, any key during play turns gameFlag from -1 to 1 (see keyPressed), so the
            // game is reset and the title restarts.
            if (GameLogic.gameMode == 5 && GameLogic.gameFlag == 1) {
                GameLogic.reset();
                restartIntro();
            }

            // state switches requested from other screens are applied on this thread
            if (toMenuRequest != 0) enterMenu();
            if (toGameRequest != 0) enterGame();
            if (toIntroRequest != 0) enterIntro();

            // No repaint is queued while a paint is running or a menu list is shown;
            // serviceRepaints waits for the queued paint to finish.
            if (!switching && !painting) {
                repaint();
                serviceRepaints();
            }
        }
    }

    public void drawCorner() {
        // phase grows by 10 per call, so the tint of image 0 pulses with the sine table.
        int val = TrigTable.sin(phase) >> 2;
        GraphicsUtil.tintImage(0, 0, val, val, val);
        GraphicsUtil.fill(0);
        GraphicsUtil.drawHud(directGraphics, 0, 5, getHeight() - 5);
        phase += 10;
    }

    public void drawFooter() {
        GraphicsUtil.drawHud(directGraphics, 0, 5, getHeight() - 5);
    }

    // key codes from '#' to '9' are passed through, others map to game actions
    public int mapKey(int keyCode) {
        // The result indexes GameLogic.keys, so raw key codes in this range and game action codes
        // share one array.
        if (keyCode >= KEY_POUND && keyCode <= KEY_NUM9) {
            return keyCode;
        }
        return getGameAction(keyCode);
    }

    public void keyPressed(int keyCode) {
        // STATE_PAUSE and STATE_RESULT ignore presses.
        if (state >= STATE_PAUSE) return;

        // Key -6 opens a menu; pauseForMenu runs first so runLoop stops repainting while the list
        // is shown. In STATE_SPLASH nothing is shown.
        if (keyCode == -6) {
            pauseForMenu();
            if (state == STATE_INTRO) {
                Main.display.setCurrent(MenuScreen.mainMenu);
            }
            if (state == STATE_MENU) {
                MenuScreen.setFirstItem(InGameMenu.label(" vs "));
                Main.display.setCurrent(MenuScreen.mainMenu);
                return;
            }
            if (state == STATE_GAME) {
                Main.display.setCurrent(MenuScreen.pauseMenu);
            }
            return;
        }

        if (state == STATE_GAME) {
            // Key -7 cycles the camera tilt and is not stored as a held key.
            if (keyCode == -7) {
                GameLogic.nextTilt();
                return;
            }
            if (GameLogic.gameMode == 5 && GameLogic.gameFlag == -1) {
                GameLogic.gameFlag = 1;
            }
            // Key -5 is stored in the FIRE slot directly, without mapping.
            if (keyCode == -5) {
                GameLogic.keys[FIRE] = keyStep;
                return;
            }
            int key = mapKey(keyCode);
            GameLogic.keys[key] = keyStep;
            return;
        }

        if (state == STATE_MENU) {
            // Key -5, 5, UP or DOWN start the match; 1 and 3 choose a side outright, while LEFT,
            // RIGHT and the keys beside 1 and 3 only move the selection.
            if (keyCode == -5) {
                requestGame();
                return;
            }
            keyCode = mapKey(keyCode);
            if (keyCode == LEFT) InGameMenu.select(0);
            if (keyCode == RIGHT) InGameMenu.select(1);
            if (keyCode == UP || keyCode == DOWN) requestGame();
            if (keyCode == KEY_NUM1) InGameMenu.choose(0);
            if (keyCode == KEY_NUM4) InGameMenu.select(0);
            if (keyCode == KEY_NUM7) InGameMenu.select(0);
            if (keyCode == KEY_STAR) InGameMenu.select(0);
            if (keyCode == KEY_NUM3) InGameMenu.choose(1);
            if (keyCode == KEY_NUM6) InGameMenu.select(1);
            if (keyCode == KEY_NUM9) InGameMenu.select(1);
            if (keyCode == KEY_POUND) InGameMenu.select(1);
            if (keyCode == KEY_NUM5) requestGame();
        }

        if (state == STATE_INTRO) {
            // Key -5 skips to the team menu; other keys step panels or also go to the menu.
            if (keyCode == -5) {
                pauseForMenu();
                requestMenu();
                return;
            }
            int key = mapKey(keyCode);
            if (key == LEFT || key == KEY_NUM4 || key == UP) {
                // Resetting the timer gives the newly picked panel a full 4 s before auto-advance.
                stateStart = System.currentTimeMillis();
                prevCursor();
                return;
            }
            if (key == RIGHT || key == KEY_NUM6 || key == DOWN) {
                stateStart = System.currentTimeMillis();
                nextCursor();
                return;
            }
            requestMenu();
        }
    }

    public void keyRepeated(int keyCode) {
        if (state == STATE_GAME) {
            if (keyCode == -5) {
                // Each repeat adds keyStep to the hold count; once the sum wraps below zero it is
                // pinned at 127.
                GameLogic.keys[FIRE] += keyStep;
                if (GameLogic.keys[FIRE] < 0) {
                    GameLogic.keys[FIRE] = 127;
                }
                return;
            }
            int key = mapKey(keyCode);
            GameLogic.keys[key] += keyStep;
            if (GameLogic.keys[key] < 0) {
                GameLogic.keys[key] = 127;
            }
        }
    }

    public void keyReleased(int keyCode) {
        if (state == STATE_GAME) {
            if (keyCode == -5) {
                // Release clears the slot so the game sees the key as up.
                GameLogic.keys[FIRE] = 0;
                return;
            }
            int key = mapKey(keyCode);
            GameLogic.keys[key] = 0;
        }
    }

    /**
     * Only sets a flag; runLoop then calls enterMenu on its own thread.
     */
    public static void requestMenu() { toMenuRequest = 1; }
    public static void requestGame() { toGameRequest = 1; }

    public static void restartIntro() {
        GameLogic.gameMode = 0;
        GameLogic.gameFlag = -1;
        GameLogic.loaded = false;
        // introStep 4 skips the logo animation and goes straight to the title loop; loaded false
        // makes paint call GameLogic.init again.
        introStep = 4;
        toIntroRequest = 1;
    }

    public static void enterMenu() {
        // The request flag is cleared before the switch, so a request set during startMenu is kept
        // for the next loop pass.
        toMenuRequest = 0;
        state = STATE_MENU;
        GameLogic.startMenu();
        showCanvas();
    }

    public static void enterGame() {
        toGameRequest = 0;
        state = STATE_GAME;
        GameLogic.startGame();
        showCanvas();
    }

    public static void enterIntro() {
        toIntroRequest = 0;
        GameLogic.phase = 0;
        state = STATE_INTRO;
        showCanvas();
    }

    /**
     * Ends every switch: it resumes the game, shows this canvas and clears both flags so runLoop
     * repaints again.
     */
    public static void showCanvas() {
        GameLogic.resume();
        Main.display.setCurrent(instance);
        switching = false;
        painting = false;
    }

    public static void pauseForMenu() {
        GameLogic.pause();
        switching = true;
    }
}
