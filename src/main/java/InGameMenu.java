/*
 * A team object and the static team-selection screen share this class. Each team owns five
 * GameUnit objects, built in the constructor with fixed roles and lanes, whose colours and ratings
 * all come from one nation through setNation. The static nation array holds each side's choice;
 * select and choose step it forward or back with wrap-around and push the new nation into the
 * matching team in teams, which must be filled before they are used. draw shows both choices with
 * an animated figure in each side's kit, and label gives the same names as one string.
 */
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A team: its five units, its nation's colours and ratings, and what it attacks and defends. The
 * static part is the team screen, where each side picks its nation.
 */
public class InGameMenu {
    /** Nation names; COLOURS holds each nation's two kits, STRENGTH its one rating. */
    static final String[] NAMES = {"Finland", "Sweden", "Canada", "Russia", "Czechia", "Slovakia"};
    /**
     * Per nation, two kits of 8 (home, then away): shirt, pants, helmet, socks, stick, skates,
     * skin, trim. No colour is pure black, the icons' transparent colour.
     */
    static final int[][] COLOURS = {
        {0xf0f0f0, 0x102060, 0x1030a0, 0x1030a0, 0x806040, 0x202020, 0xf0c8a0, 0x1030a0,
         0x1030a0, 0x102060, 0xf0f0f0, 0xf0f0f0, 0x806040, 0x202020, 0xf0c8a0, 0xf0f0f0},
        {0xf0d020, 0x1040a0, 0x1040a0, 0xf0d020, 0x806040, 0x202020, 0xf0c8a0, 0x1040a0,
         0x1040a0, 0x1040a0, 0xf0d020, 0x1040a0, 0x806040, 0x202020, 0xf0c8a0, 0xf0d020},
        {0xd02020, 0x202020, 0xf0f0f0, 0xd02020, 0x806040, 0x202020, 0xf0c8a0, 0xf0f0f0,
         0xf0f0f0, 0xd02020, 0xd02020, 0xf0f0f0, 0x806040, 0x202020, 0xf0c8a0, 0xd02020},
        {0xd02020, 0x2030a0, 0xd02020, 0xf0f0f0, 0x806040, 0x202020, 0xf0c8a0, 0x2030a0,
         0xf0f0f0, 0x2030a0, 0xf0f0f0, 0xd02020, 0x806040, 0x202020, 0xf0c8a0, 0xd02020},
        {0x2030a0, 0xf0f0f0, 0xf0f0f0, 0xd02020, 0x806040, 0x202020, 0xf0c8a0, 0xd02020,
         0xf0f0f0, 0x2030a0, 0x2030a0, 0xd02020, 0x806040, 0x202020, 0xf0c8a0, 0x2030a0},
        {0x2050c0, 0x2050c0, 0xf0f0f0, 0x2050c0, 0x806040, 0x202020, 0xf0c8a0, 0xd02020,
         0xf0f0f0, 0x2050c0, 0x2050c0, 0xf0f0f0, 0x806040, 0x202020, 0xf0c8a0, 0xd02020},
    };
    /**
     * One rating per nation, in the order of NAMES; setNation derives every unit rating from it.
     */
    static final int[] STRENGTH = {80, 85, 100, 90, 75, 65};
    /** Each side's nation: side 0 is the player's. */
    static int[] nation = {0, 1};
    /**
     * One team per side, indexed like nation; draw and change read it, so it must be set before
     * the team screen is used.
     */
    static InGameMenu[] teams;
    /** Counts up on each team screen frame to animate the two figures. */
    static int menuFrame;

    /** 0 for the player's side, 1 for the computer's. */
    public int teamId;
    /** The team's colours: its nation's two kits. */
    public int[] frames;
    /** The team holds the puck. */
    public boolean hasPuck;
    /** The goal it attacks, and the goal it defends. */
    public ArenaRenderer targetGoal;
    public ArenaRenderer ownGoal;
    /** The other team. */
    public InGameMenu opponent;
    /** Its puck carrier, and its skater nearest the puck. */
    public GameUnit focus;
    public GameUnit leader;
    /** Two defenders, two forwards, the goalie. */
    public GameUnit[] units = new GameUnit[5];

    /** Builds the team's units; GameUnit.initResources must have run (see setUnitType). */
    public InGameMenu(int teamId) {
        this.teamId = teamId;
        for (int i = 0; i < 5; i++) {
            GameUnit u = new GameUnit();
            u.owner = this;
            // Units 0 and 1 get type 0, units 2 and 3 type 1, and unit 4 TYPE_GOALIE.
            u.setUnitType(i < 2 ? 0 : i < 4 ? 1 : GameUnit.TYPE_GOALIE);
            // Even indices take lane -1 and odd ones lane 1, so each pair of skaters of one type
            // is split across the two lanes.
            u.lane = (i & 1) == 0 ? -1 : 1;
            u.mass = 40;
            // The AI decides every other tick: on every tick, the aim that updateMotion mirrors
            // off the boards is turned back at once, and the skater stays on them.
            u.setCooldown(1);
            u.updateMode();
            units[i] = u;
        }
        // Both start on unit 2, the first type 1 unit.
        focus = units[2];
        leader = units[2];
        // The nation is applied last, because setNation writes into every unit built above.
        setNation(nation[teamId]);
    }

    /** Takes the nation's kits and sets every unit's ratings from its strength. */
    void setNation(int n) {
        frames = COLOURS[n];
        int s = STRENGTH[n];
        for (int i = 0; i < 5; i++) {
            GameUnit u = units[i];
            // Every unit shares the team's colour array rather than a copy.
            u.frames = frames;
            // All ratings rise with the nation's strength: at strength 80, aggression 160, morale
            // 80, bonusDamage 230, skill 60, sightRange 480, health 280 and boostA 320.
            u.aggression = 120 + (s >> 1);
            u.morale = 40 + (s >> 1);
            u.bonusDamage = 150 + s;
            u.skill = 20 + (s >> 1);
            u.sightRange = 400 + s;
            u.health = 200 + s;
            u.boostA = s << 2;
        }
    }

    /** The member of this team nearest u, u excluded. */
    public GameUnit nearestEnemy(GameUnit u) {
        GameUnit best = null;
        int bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < 5; i++) {
            if (units[i] == u) continue;
            int d = ArenaRenderer.distance(u, units[i]);
            // Strictly closer only, so on a tie the lower index wins; with u excluded four units
            // remain, so a result is always found.
            if (d < bestDist) {
                bestDist = d;
                best = units[i];
            }
        }
        return best;
    }

    /** This team's unit of that unitType. */
    public GameUnit findNeighbor(GameUnit u, int type) {
        for (int i = 0; i < 5; i++) {
            // The first match in index order: for type 0 that is always unit 0, never unit 1; u
            // itself is not looked at.
            if (units[i].unitType == type) return units[i];
        }
        return null;
    }

    /** The team screen: both nations, a figure of each in its kit, and the keys. */
    public static void draw(Graphics g, DirectGraphics dg) {
        int w = g.getClipWidth();
        int h = g.getClipHeight();
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);
        g.setColor(0x102040);
        g.drawString(NAMES[nation[0]], w >> 2, 4, Graphics.TOP | Graphics.HCENTER);
        g.drawString("vs", w >> 1, 4, Graphics.TOP | Graphics.HCENTER);
        g.drawString(NAMES[nation[1]], w * 3 >> 2, 4, Graphics.TOP | Graphics.HCENTER);
        String[] help = {"4/6 change teams", "1/3 previous team", "5 start game"};
        for (int i = 0; i < help.length; i++) {
            // The help lines are stacked upward: the last line's bottom sits at h - 16, and each
            // earlier line is one font height above the next.
            g.drawString(help[i], w >> 1, h - 16 - (help.length - 1 - i) * font.getHeight(),
                Graphics.BOTTOM | Graphics.HCENTER);
        }
        FieldRenderer.bindGraphics(g, dg, w, h);
        // Advanced on every drawn frame, so the figures' animation speed follows the frame rate.
        menuFrame += 40;
        for (int side = 0; side < 2; side++) {
            // Each figure faces the other, in its side's kit.
            GameUnit.drawFrameStatic(1, menuFrame, teams[side].frames, side << 3,
                side == 0 ? 64 : 192, (side == 0 ? -w : w) >> 2, 20);
        }
    }

    /** The two nations' names: the main menu's first row on the team screen. */
    public static String label(String sep) {
        return NAMES[nation[0]] + sep + NAMES[nation[1]];
    }

    /** Next nation for that side. */
    public static void select(int side) {
        change(side, 1);
    }

    /** Previous nation for that side. */
    public static void choose(int side) {
        // Adding NAMES.length - 1 is one step back under the modulo in change, so the sum never
        // goes negative: from 0 it gives 5.
        change(side, NAMES.length - 1);
    }

    private static void change(int side, int by) {
        // Wraps past the last nation to the first: from 5, one step forward gives (5 + 1) % 6 = 0.
        nation[side] = (nation[side] + by) % NAMES.length;
        teams[side].setNation(nation[side]);
        // Without loaded resources there are no icons yet; GameLogic.load draws them.
        if (GameLogic.ready) GameUnit.drawTeamIcons(teams[side]);
    }
}
