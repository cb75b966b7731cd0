/*
 * Runs the match as static state driven by the main loop. update paces frames to at least 50 ms,
 * turns the elapsed time into step and reads the keys into orders for the player's unit; tick then
 * moves all ten units, the puck and the camera. The puck is either carried, pinned ahead of its
 * carrier, or free, sliding in short moves that can score, bounce off a cage or rebound from the
 * boards. A goal switches to the 2 s pause that ends in faceOff, and the clock running out calls
 * endMatch, which stores the result in a record store. makeTeams, through startMenu, must have
 * built the goals and teams before startGame and tick use them.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

/**
 * The match: input, the frame clock, the puck, goals and face-offs, the match clock and the
 * camera; also the options, the sound and vibration cues, the stored results and the panels.
 */
public class GameLogic {
    /** Held keys, indexed by MainCanvas.mapKey; non-zero while held. */
    public static byte[] keys = new byte[64];
    /** 1 playing, 2 goal pause, 5 match over. */
    public static int gameMode;
    /** -1 while the final result waits for a key, 1 once pressed (see MainCanvas.runLoop). */
    public static int gameFlag = -1;
    /** Match time in ms. */
    public static long time;
    /** When a goalie took hold of the puck, or -1. */
    public static long lastHit = -1L;
    /** Frames drawn in the last second. */
    public static int frameRate;
    /** The view point (world) and its projection. */
    public static int viewX;
    public static int viewY;
    public static int puckX;
    public static int puckY;
    /** b.bin, markers and icons are loaded; the title images are loaded. */
    public static boolean ready;
    public static boolean loaded;
    /** Non-zero once the title's first frame has run (see MainCanvas.paint). */
    public static int phase;
    /** Sound 1/0, vibra 1/0, graphics 0 high / 1 low, time index into MINUTES. */
    public static int[] options = {1, 1, 1, 1};
    static final int[] MINUTES = {1, 2, 5, 10, 20};
    /** Stored results, newest first (see GraphicsUtil.loadScore). */
    public static String[] results = new String[4];
    static final String STORE = "scores";
    /**
     * Goals of team 0 and team 1, reset by startGame.
     */
    static int[] score = new int[2];
    /**
     * The unit under the keys; startGame and switchPlayer hand it over.
     */
    static GameUnit player;
    /**
     * Frame length in 8.8 fixed point, 256 per 50 ms, used by every move this frame.
     */
    static int step = 256;
    static int frameMillis;
    static long frameStart;
    static long secondStart;
    static int framesThisSecond;
    /**
     * Milliseconds left of the goal pause, counted down by tick.
     */
    static int goalPause;
    /**
     * The previous frame's shoot state, so a shot order fires once per press.
     */
    static boolean shootHeld;
    /**
     * The keys as they were at the end of the last update, so pressed sees a key go down only
     * once.
     */
    static byte[] lastKeys = new byte[64];
    /** Face-off spots of team 0's units (team 1 mirrored in x): defenders, forwards. */
    static final int[] SPOT_X = {-50000, -50000, -12000, -12000};
    static final int[] SPOT_Y = {-25000, 25000, -15000, 15000};

    /**
     * Frame timing and the player's input. A frame lasts at least 50 ms; step is 256 per 50 ms,
     * capped at 512, and the match clock runs only in play.
     */
    public static void update() {
        long now = System.currentTimeMillis();
        // Sleeps off the rest of the 50 ms since the previous frame began.
        if (now - frameStart < 50) {
            try { Thread.sleep(50 - (now - frameStart)); } catch (Exception e) {}
            now = System.currentTimeMillis();
        }
        frameMillis = (int) (now - frameStart);
        frameStart = now;
        // Example: a 70 ms frame gives 70 * 256 / 50 = 358. Frames over 100 ms are capped at 512,
        // so one stall moves things at most two normal frames' worth.
        step = frameMillis * 256 / 50;
        if (step > 512) step = 512;
        if (gameMode == 1) time += frameMillis;
        framesThisSecond++;
        // Counts frames for a second, then publishes the count as frameRate and starts again.
        if (now - secondStart >= 1000) {
            frameRate = framesThisSecond;
            framesThisSecond = 0;
            secondStart = now;
        }
        if (gameMode == 1) steer();
        // Copied after steer, so pressed on the next frame compares against this frame's keys.
        System.arraycopy(keys, 0, lastKeys, 0, keys.length);
    }

    private static boolean held(int key) {
        return keys[key] != 0;
    }

    private static boolean pressed(int key) {
        return keys[key] != 0 && lastKeys[key] == 0;
    }

    /** Turns the held keys into orders for the player's unit. */
    private static void steer() {
        // Keys 2/8/4/6, the diagonals 1/3/7/9 and the arrow game actions.
        int dx = 0;
        // Positive dy is up the key pad: key 2 adds one and key 8 takes one away.
        int dy = 0;
        if (held(Canvas.KEY_NUM4) || held(Canvas.KEY_NUM1) || held(Canvas.KEY_NUM7)
            || held(Canvas.LEFT)) dx--;
        if (held(Canvas.KEY_NUM6) || held(Canvas.KEY_NUM3) || held(Canvas.KEY_NUM9)
            || held(Canvas.RIGHT)) dx++;
        if (held(Canvas.KEY_NUM2) || held(Canvas.KEY_NUM1) || held(Canvas.KEY_NUM3)
            || held(Canvas.UP)) dy++;
        if (held(Canvas.KEY_NUM8) || held(Canvas.KEY_NUM7) || held(Canvas.KEY_NUM9)
            || held(Canvas.DOWN)) dy--;
        // dy goes in orderArgs[1] and dx as the order argument; no order is given when no
        // direction is held.
        if (dx != 0 || dy != 0) {
            player.orderArgs[1] = dy;
            player.setOrder(16, player, dx);
        }
        boolean shoot = held(Canvas.KEY_STAR) || held(Canvas.KEY_POUND) || held(Canvas.KEY_NUM5)
            || held(Canvas.FIRE);
        // With the puck, shoot gives order 48 on the frame it goes down, and 0 gives order 49.
        // Without it, star, pound and 0 give orders 64, 65 and 66, and 5 or fire switches control.
        if (player.linked != null) {
            if (shoot && !shootHeld) player.setOrder(48, player, 1);
            if (pressed(Canvas.KEY_NUM0)) player.setOrder(49, player, 0);
        } else {
            if (pressed(Canvas.KEY_STAR)) player.setOrder(64, player, 1);
            if (pressed(Canvas.KEY_POUND)) player.setOrder(65, player, 1);
            if (pressed(Canvas.KEY_NUM0)) player.setOrder(66, player, 1);
            if (pressed(Canvas.KEY_NUM5) || pressed(Canvas.FIRE)) switchPlayer();
        }
        // Releasing the keys lets a held wind-up go (blocked holds it at its wind-up frame).
        if (!shoot && player.kind == 2 && player.blocked != 0) player.setOrder(48, player, 0);
        shootHeld = shoot;
    }

    /** Control passes to the team's skater nearest the puck. */
    private static void switchPlayer() {
        GameUnit next = nearestSkater(InGameMenu.teams[0]);
        // Nothing changes when the current unit is already the nearest.
        if (next == player) return;
        // updateMode runs on the old unit before the new one gets setPlayerMode(0).
        player.updateMode();
        next.setPlayerMode(0);
        player = next;
    }

    private static GameUnit nearestSkater(InGameMenu team) {
        GameUnit best = null;
        int bestDist = Integer.MAX_VALUE;
        // Scans all five units but skips goalies by unitType. Ties keep the earlier unit, since
        // the test is strict, and the result is null if no skater is found.
        for (int i = 0; i < 5; i++) {
            GameUnit u = team.units[i];
            int d = ArenaRenderer.distance(u, SceneRenderer.puck);
            if (u.unitType < GameUnit.TYPE_GOALIE && d < bestDist) {
                bestDist = d;
                best = u;
            }
        }
        return best;
    }

    /** One step of the match: units, puck, goals, face-offs, the clock and the camera. */
    public static void tick() {
        // Runs only in play (1) and in the goal pause (2); the finished match (5) stays frozen.
        if (gameMode != 1 && gameMode != 2) return;
        InGameMenu[] teams = InGameMenu.teams;
        // Leaders are recomputed before the units tick, so every unit this frame sees the same
        // leader.
        teams[0].leader = nearestSkater(teams[0]);
        teams[1].leader = nearestSkater(teams[1]);
        for (int i = 0; i < 10; i++) {
            SceneRenderer.units[i].tick(step);
            SceneRenderer.units[i].updateMotion(step);
        }
        movePuck();
        if (gameMode == 2) {
            // The pause counts real frame time; time itself does not run here, since update adds
            // to it only in mode 1.
            goalPause -= frameMillis;
            if (goalPause <= 0) {
                faceOff();
                gameMode = 1;
            }
        } else {
            GameUnit carrier = (GameUnit) SceneRenderer.puck.linked;
            // A goalie holding the puck for more than 3000 ms of match time forces a face-off;
            // lastHit marks when the hold began, and -1 means no hold.
            if (carrier == null || carrier.unitType != GameUnit.TYPE_GOALIE) {
                lastHit = -1L;
            } else if (lastHit < 0) {
                lastHit = time;
            } else if (time - lastHit > 3000) {
                faceOff();
            }
            // The limit is MINUTES[options[3]] minutes: index 2 gives 5 * 60000 = 300000 ms.
            if (time >= MINUTES[options[3]] * 60000L) endMatch();
        }
        // The view closes an eighth of its distance to the puck each tick, so a gap of 8000
        // shrinks by 1000.
        viewX += (SceneRenderer.puck.posX - viewX) >> 3;
        viewY += (SceneRenderer.puck.posY - viewY) >> 3;
        // puckX/puckY hold the view point's projection, which drawOverlay adds to the camera
        // centre.
        puckX = ArenaRenderer.projectX(viewX, viewY);
        puckY = ArenaRenderer.projectY(viewX, viewY);
    }

    /** The carried puck stays at its carrier's stick; the free one slides, in short moves. */
    static void movePuck() {
        ArenaRenderer puck = SceneRenderer.puck;
        if (puck.linked != null) {
            ArenaRenderer c = puck.linked;
            // The puck sits 16 times the carrier's unit heading ahead of it: 256 << 4 = 4096 world
            // units, 8 pixels.
            int x = c.posX + (c.velX << 4);
            int y = c.posY + (c.velY << 4);
            // Never into a cage, or the puck could not leave it.
            if (ArenaRenderer.inCage(x, y)) {
                x = c.posX;
                y = c.posY;
            }
            puck.posX = x;
            puck.posY = y;
            return;
        }
        // A dead puck, left in the net after a goal, does not move.
        if (puck.kind != 0) return;
        // Short moves, so that a fast puck can neither skip a cage nor pass through it.
        int n = 1 + ((puck.speed * step) >> 8) / 8000;
        // Stops the remaining moves once a goal has changed gameMode.
        for (int i = 0; i < n && gameMode == 1; i++) slide(puck, step / n);
        // Friction takes step / 8192 of the speed, 1/32 at step 256: 20000 loses 625.
        puck.speed -= (puck.speed * step) >> 13;
    }

    /** One move of the free puck: into a mouth is a goal; off a cage or the boards it bounces. */
    static void slide(ArenaRenderer puck, int s) {
        int x = puck.posX + (((puck.velX * puck.speed) >> 8) * s >> 8);
        int y = puck.posY + (((puck.velY * puck.speed) >> 8) * s >> 8);
        for (int i = 0; i < 2; i++) {
            ArenaRenderer goal = SceneRenderer.goals[i];
            // A goal is the old position on the rink side of the goal line and the new one on or
            // past it, with y inside the mouth. It is tested before integrate, whose cage check
            // rejects any step that ends inside the cage.
            if ((goal.posX - puck.posX) * goal.side > 0 && (goal.posX - x) * goal.side <= 0
                && y > -ArenaRenderer.CAGE_HALF_WIDTH && y < ArenaRenderer.CAGE_HALF_WIDTH) {
                scoreGoal(goal, x, y);
                return;
            }
        }
        if (puck.integrate(s) < 0) {
            // Off a cage, mirrored across the face it hit (back in x, side in y), and slowed.
            int half = ArenaRenderer.CAGE_HALF_WIDTH;
            if (puck.posY > -half && puck.posY < half) {
                puck.setVelocity(-puck.velX, puck.velY);
            } else {
                puck.setVelocity(puck.velX, -puck.velY);
            }
            // Each cage hit halves the speed.
            puck.speed >>= 1;
        }
        if (puck.posX < -ArenaRenderer.RINK_X || puck.posX > ArenaRenderer.RINK_X) {
            // The puck is put back on the board line and reflected, so it never stays outside the
            // rink after a move.
            puck.posX = puck.posX < 0 ? -ArenaRenderer.RINK_X : ArenaRenderer.RINK_X;
            puck.setVelocity(-puck.velX, puck.velY);
        }
        if (puck.posY < -ArenaRenderer.RINK_Y || puck.posY > ArenaRenderer.RINK_Y) {
            puck.posY = puck.posY < 0 ? -ArenaRenderer.RINK_Y : ArenaRenderer.RINK_Y;
            puck.setVelocity(puck.velX, -puck.velY);
        }
    }

    /** The team that attacks this goal scores; the puck lies dead in the net for the pause. */
    static void scoreGoal(ArenaRenderer goal, int x, int y) {
        ArenaRenderer puck = SceneRenderer.puck;
        // Team 0 scores when the goal is its target; any other goal counts for team 1.
        score[InGameMenu.teams[0].targetGoal == goal ? 0 : 1]++;
        // The puck lies half a cage depth behind the goal line; for the right goal (side 1) that
        // is 174000.
        puck.posX = goal.posX + goal.side * (ArenaRenderer.CAGE_DEPTH >> 1);
        puck.posY = y;
        puck.speed = 0;
        // A non-zero kind keeps movePuck from moving the puck until faceOff clears it.
        puck.kind = 1;
        gameMode = 2;
        goalPause = 2000;
    }

    /** The puck at centre ice in play, each unit at its spot in state 0. */
    static void faceOff() {
        ArenaRenderer puck = SceneRenderer.puck;
        // Breaks the puck–carrier link from both ends.
        if (puck.linked != null) puck.linked.linked = null;
        puck.linked = null;
        puck.posX = 0;
        puck.posY = 0;
        puck.speed = 0;
        puck.kind = 0;
        lastHit = -1L;
        for (int t = 0; t < 2; t++) {
            InGameMenu team = InGameMenu.teams[t];
            team.hasPuck = false;
            // Team 0 defends the left goal, team 1 the right.
            int sign = t == 0 ? 1 : -1;
            for (int i = 0; i < 5; i++) {
                GameUnit u = team.units[i];
                u.linked = null;
                u.speed = 0;
                u.blocked = 0;
                u.stuckCount = 0;
                u.hasGoal = 0;
                u.pauseTicks = 0;
                u.reloadTimer = 0;
                // Units 0..3 take the face-off spots, mirrored for team 1 (defender 0 at x 50000).
                // Unit 4 goes to its own goal's anchorX at y 0.
                u.posX = i < 4 ? sign * SPOT_X[i] : team.ownGoal.anchorX;
                u.posY = i < 4 ? SPOT_Y[i] : 0;
                u.setState(0);
                // Team 0 faces 64 and team 1 faces 192; setHeading is given the new facing.
                u.setFacing(t == 0 ? 64 : 192);
                u.setHeading(u.facing);
            }
        }
    }

    /** The clock has run out: the result is stored, then shown until a key is pressed. */
    static void endMatch() {
        // The result is stored before gameMode becomes 5, so the stored text has the final score.
        storeResult(resultText());
        gameMode = 5;
        gameFlag = -1;
    }

    static String resultText() {
        return InGameMenu.NAMES[InGameMenu.nation[0]] + " " + score[0] + "-" + score[1] + " "
            + InGameMenu.NAMES[InGameMenu.nation[1]];
    }

    /** Stores the result as result 0, the older ones moving down; four are kept. */
    static void storeResult(String text) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            while (store.getNumRecords() < 4) store.addRecord(new byte[0], 0, 0);
            // Copies 3 to 4, 2 to 3 and 1 to 2, oldest first, so no record is overwritten before
            // it is copied; the old record 4 is dropped.
            for (int id = 4; id > 1; id--) {
                byte[] data = store.getRecord(id - 1);
                if (data == null) data = new byte[0];
                store.setRecord(id, data, 0, data.length);
            }
            byte[] data = text.getBytes("UTF-8");
            store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            // Without storage the result is only shown.
        }
    }

    /** The team screen: the teams are made once, and the view is at centre ice. */
    public static void startMenu() {
        if (!ready) load();
        // The teams are built once and kept across later menus.
        if (InGameMenu.teams == null) makeTeams();
        viewX = 0;
        viewY = 0;
        puckX = 0;
        puckY = 0;
    }

    /** The goals, both teams and the puck. */
    static void makeTeams() {
        for (int i = 0; i < 2; i++) {
            ArenaRenderer goal = new ArenaRenderer();
            goal.side = i == 0 ? -1 : 1;
            goal.posX = goal.side * ArenaRenderer.GOAL_LINE;
            // For the left goal (side -1), anchorX is -162000 and guardX -130000: 8000 and 40000
            // toward centre ice from the goal line.
            goal.anchorX = goal.posX - goal.side * 8000;
            goal.guardX = goal.posX - goal.side * 40000;
            SceneRenderer.goals[i] = goal;
        }
        InGameMenu home = new InGameMenu(0);
        InGameMenu away = new InGameMenu(1);
        home.opponent = away;
        away.opponent = home;
        // Home attacks goals[1] on the right and defends goals[0]; away is the mirror.
        home.targetGoal = SceneRenderer.goals[1];
        home.ownGoal = SceneRenderer.goals[0];
        away.targetGoal = SceneRenderer.goals[0];
        away.ownGoal = SceneRenderer.goals[1];
        InGameMenu.teams = new InGameMenu[] {home, away};
        ArenaRenderer puck = new ArenaRenderer();
        // The puck's reach for inRange tests.
        puck.range = 3000;
        SceneRenderer.setObjects(home, away, puck);
        // Icons are drawn only after both teams exist.
        drawIcons();
    }

    private static void drawIcons() {
        GameUnit.drawTeamIcons(InGameMenu.teams[0]);
        GameUnit.drawTeamIcons(InGameMenu.teams[1]);
    }

    /** A new match: 0-0 at a face-off, the player on a forward of team 0. */
    public static void startGame() {
        if (!ready) load();
        score[0] = 0;
        score[1] = 0;
        time = 0;
        gameFlag = -1;
        for (int t = 0; t < 2; t++) {
            // Every unit gets updateMode before one of them is made the player.
            for (int i = 0; i < 5; i++) InGameMenu.teams[t].units[i].updateMode();
        }
        // Unit 2 starts at the first forward spot, x -12000.
        player = InGameMenu.teams[0].units[2];
        player.setPlayerMode(0);
        faceOff();
        viewX = 0;
        viewY = 0;
        gameMode = 1;
    }

    /** The animation data, the markers and the icons. */
    public static void load() {
        GameUnit.initResources();
        GameUnit.loadImages();
        // Icons are redrawn here only when teams already exist; otherwise makeTeams draws them.
        if (InGameMenu.teams != null) drawIcons();
        ready = true;
    }

    public static void clear() {
        GameUnit.releaseResources();
        ready = false;
    }

    /** The corner label and the title picture. */
    public static void init() {
        GraphicsUtil.loadImage(0, "/hud.cbp");
        GraphicsUtil.loadImage(2, "/title.cbp");
        loaded = true;
    }

    public static void reset() {
        for (int i = 0; i < keys.length; i++) keys[i] = 0;
    }

    public static void pause() {
        DeviceControl.stopVibra();
    }

    /** Restarts the frame timer, so the time spent in a menu is not counted. */
    public static void resume() {
        // Without this, the first frame after a menu would count the whole menu time.
        frameStart = System.currentTimeMillis();
    }

    /** Right soft key: the next of three camera tilts. */
    public static void nextTilt() {
        int tilt = ArenaRenderer.tilt;
        // Cycles 256, 192, 128 and back to 256; any other value goes to 256.
        ArenaRenderer.tilt = tilt == 256 ? 192 : tilt == 192 ? 128 : 256;
    }

    /** Marks the title as started; n == 0 (the first title) gives the vibra cue. */
    public static void shakeStart(int n) {
        phase = 1;
        if (n == 0) shake(50, 300);
    }

    public static void shake(int freq, int ms) {
        // Vibration only when option 1 is on.
        if (options[1] != 0) DeviceControl.startVibra(freq, ms);
    }

    public static void pulse(int note, int ms) {
        if (options[0] == 0) return;
        try {
            // The tone plays at volume 80 of 100.
            Manager.playTone(note, ms, 80);
        } catch (Exception e) {
            // No audio device: the game goes on silent.
        }
    }

    public static void toggleSound() {
        options[0] ^= 1;
    }

    public static void toggleVibra() {
        options[1] ^= 1;
    }

    /** High (0) draws shadows and full figures, Low (1) icons: see GameUnit.paint. */
    public static void toggleGraphics() {
        options[2] ^= 1;
        GameUnit.lowDetail = options[2];
    }

    public static void toggleTime() {
        // Cycles through the five match lengths.
        options[3] = (options[3] + 1) % MINUTES.length;
    }

    public static void resetScores() {
        // Clears only the shown list; the record store keeps its records.
        for (int i = 0; i < results.length; i++) results[i] = null;
    }

    /** The nations, the score and the time left. */
    public static void drawStatus(Graphics g) {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);
        g.setColor(0x000000);
        g.fillRect(0, 0, g.getClipWidth(), font.getHeight() + 2);
        g.setColor(0xffffff);
        g.drawString(shortName(0) + " " + score[0] + "-" + score[1] + " " + shortName(1), 2, 1,
            Graphics.TOP | Graphics.LEFT);
        // Time left, never below 0.
        long left = MINUTES[options[3]] * 60000L - time;
        if (left < 0) left = 0;
        // Rounding up keeps 0:01 on the clock until the last millisecond; 59001 ms gives 60 s,
        // shown as 1:00.
        int seconds = (int) ((left + 999) / 1000);
        g.drawString(seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60,
            g.getClipWidth() - 2, 1, Graphics.TOP | Graphics.RIGHT);
    }

    private static String shortName(int side) {
        // Nation names need at least three characters.
        return InGameMenu.NAMES[InGameMenu.nation[side]].substring(0, 3).toUpperCase();
    }

    /** The floating arrow above the player's unit, pointing toward the puck. */
    public static void drawOverlay(Graphics g, DirectGraphics dg) {
        ArenaRenderer puck = SceneRenderer.puck;
        // No arrow while the player carries the puck.
        if (puck.linked == player) return;
        int a = TrigTable.atan2(puck.posX - player.posX, puck.posY - player.posY);
        int s = TrigTable.sin(a);
        int c = TrigTable.cos(a);
        // The player's screen point is the camera centre plus the view's projection minus the
        // player's, raised 26 px above its feet.
        int cx = ArenaRenderer.cameraX + puckX - ArenaRenderer.projectX(player.posX, player.posY);
        int cy = ArenaRenderer.cameraY + puckY - ArenaRenderer.projectY(player.posX, player.posY)
            - 26;
        // The tip is 8 px along the direction to the puck; the two back corners are 4 px behind it
        // and 4 px to either side.
        int[] xs = {cx + (s * 8 >> 8), cx + (c * 4 >> 8) - (s * 4 >> 8),
            cx - (c * 4 >> 8) - (s * 4 >> 8)};
        int[] ys = {cy + (c * 8 >> 8), cy - (s * 4 >> 8) - (c * 4 >> 8),
            cy + (s * 4 >> 8) - (c * 4 >> 8)};
        // The colour carries full alpha in its top byte.
        dg.fillPolygon(xs, 0, ys, 0, 3, 0xffffe000);
    }

    /** The goal message; when the match is over, the final result and "press any key". */
    public static void drawPanel(Graphics g, DirectGraphics dg) {
        if (gameMode == 2) {
            drawBox(g, new String[] {"GOAL!", shortName(0) + " " + score[0] + "-" + score[1]
                + " " + shortName(1)});
        }
        if (gameMode == 5) drawBox(g, new String[] {"FINAL", resultText(), "press any key"});
    }

    /** Title panel n: stored result n, or "-". */
    public static void drawPanelAt(Graphics g, DirectGraphics dg, int n) {
        drawBox(g, new String[] {"RESULT " + (n + 1), results[n] == null ? "-" : results[n]});
    }

    /** Centred lines on a dark box in the middle of the screen. */
    private static void drawBox(Graphics g, String[] lines) {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        int w = g.getClipWidth();
        int h = font.getHeight();
        // Centres the block of lines vertically; the box adds 4 px of margin around it.
        int y = (g.getClipHeight() - lines.length * h) >> 1;
        g.setFont(font);
        g.setColor(0x102040);
        g.fillRect(4, y - 4, w - 8, lines.length * h + 8);
        g.setColor(0xffffff);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], w >> 1, y + i * h, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
