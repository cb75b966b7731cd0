/*
 * Runs one player unit of the arena: its per-state animation script, movement physics, AI or human
 * control, and drawing. Each game tick is expected to call tick(), which advances the animation,
 * steps the state's script in stateTable and then runs either the human branch (playerMode 0) or
 * an AI branch, while updateMotion() turns facing toward heading and applies friction and wall
 * bounces. Units talk to each other through setOrder, which stores an order on the sender and
 * calls the receiver's handleOrder at once; most orders become a state change gated by modeTable
 * priorities. Holding the shared object is a two-way link (linked) that linkTo, detach and the
 * release code keep in step with the owner's hasPuck flag. The static part loads frame tables
 * (initResources) and icon images (loadImages), which the per-unit drawing and paint() then use to
 * choose between a full sprite and a cached icon.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameUnit extends ArenaRenderer
{
	/**
	 * Frame rate that splits drawing choices: low-detail AI units use setAngleTurn below it, and a
	 * linked AI skater only gets a full sprite above it.
	 */
	private static final int FRAME_RATE_LIMIT = 7;

	private static final int STATE_ROAM = 1;

	/**
	 * Nonzero selects cheaper drawing: paint skips its first overlay and prefers cached icons to
	 * full sprites.
	 */
	public static int lowDetail = 1;

	private static final int TURN_LIMIT = 700;

	private static final int FIRE_DELAY = 10;

	public static final int MODE_IDLE = 1;

	public static final int MODE_MOVE = 2;

	public static final int MODE_ATTACK = 3;

	public static final int MODE_FLEE = 4;

	public static final int MODE_GUARD = 5;

	public static final int MODE_PATROL = 6;

	public static final int MODE_CHASE = 7;

	public static final int MODE_RETURN = 8;

	public static final int MODE_CAPTURE = 10;

	public static final int MODE_REPAIR = 11;

	private static final int ICON_W = 35;

	private static final int ICON_H = 33;

	public static int[] frameTableA;

	public static int[] frameTableB;

	public static int[] frameIdleA;

	public static int[] frameIdleB;

	public static int[] frameWalkA;

	public static int[] frameWalkB;

	private static Image[] iconImages;

	private static int iconScale;

	private static final int ICON_OFFSET_Y = 5;

	private static final int ICON_PAD = 2;

	private static final int ICON_SIZE = 18;

	private static final int ICON_SIZE_H = 18;

	private static final int OFFSET_X = -4;

	private static final int OFFSET_Y = 6;

	public static final int DIR_NONE = 0;

	public static final int DIR_UP = 1;

	public static final int DIR_DOWN = 2;

	public static final int DIR_LEFT = 3;

	public static final int DIR_RIGHT = 4;

	public static final int DIR_STOP = 5;

	public static final int DIR_MAX = 10;

	/**
	 * 0 marks the human-controlled unit, which setPlayerMode gives a boostB of 900; 2, 3 and 4
	 * pick the AI branches in tick, and updateMode gives goalies 4.
	 */
	public int playerMode = MODE_IDLE;

	public InGameMenu owner;

	public static final int SIDE_A = 1;

	public static final int SIDE_NONE = 0;

	public static final int TYPE_GOALIE = 10;

	public static final int SIDE_C = 11;

	public static final int SIDE_FREE = 0;

	/**
	 * TYPE_GOALIE (10) selects goalie frames, range and drawing table; values below 10 are
	 * skaters.
	 */
	public int unitType = SIDE_NONE;

	/**
	 * Sign and size scale the y offsets of AI positioning, e.g. lane 1 targets 12000 above the
	 * goal's y when heading to guardX and lane -1 the same distance below.
	 */
	public int lane = SIDE_NONE;

	public int speedLevel = 1;

	public int powerLevel = 10;

	public int sightRange = 0;

	/**
	 * Counted down every tick with no floor; a new link needs it below maxEnemies (2 by default),
	 * so the 6 set by detach blocks pickups for about 4 ticks and the 30 after a release for about
	 * 28.
	 */
	public int reloadTimer = 0;

	public int maxEnemies = 2;

	public int aggression = 0;

	public int morale = 0;

	public int bonusDamage = 0;

	public int skill = 0;

	public int boostA = 0;

	public int boostB = 0;

	/**
	 * Animation position returned by FieldRenderer.advance; the stateTable thresholds such as 1280
	 * and 2304 are compared against it.
	 */
	public int frameIndex = 0;

	public int[] frames;

	public int[] frameSetA;

	public int[] frameSetB;

	/**
	 * aimX and aimZ hold the sine and cosine of heading.
	 */
	public int aimX;

	public int aimY;

	public int aimZ;

	/**
	 * Desired direction, 256 steps per turn; updateMotion turns facing toward it over several
	 * calls.
	 */
	public int heading;

	public int wanderOffset;

	public int goalX;

	public int goalY;

	/**
	 * Look direction used instead of facing for drawing while hasGoal is nonzero; turnToward eases
	 * it and the goalie code clears hasGoal.
	 */
	public int goalHeading;

	public int hasGoal = SIDE_NONE;

	public static final int STATE_NONE = 0;

	public static final int STATE_ACTIVE = 1;

	private static final int STATE_MAX = 5;

	public static final int FLAG_16 = 16;

	public static final int FLAG_32 = 32;

	public static final int FLAG_48 = 48;

	public static final int FLAG_49 = 49;

	public static final int FLAG_50 = 50;

	public static final int FLAG_51 = 51;

	public static final int FLAG_64 = 64;

	public static final int FLAG_65 = 65;

	public static final int FLAG_66 = 66;

	public static final int FLAG_256 = 256;

	public static final int FLAG_80 = 80;

	/**
	 * Incremented for every order delivered through notifyOwner.
	 */
	private static int spawnCounter = SIDE_NONE;

	/**
	 * Set by setOrder on the sending unit; the receiver reads the type and orderArgs from the
	 * sender passed to handleOrder.
	 */
	public int orderType;

	public GameUnit orderSource;

	public int[] orderArgs = new int[5];

	public String[] orderNames = new String[5];

	/**
	 * Set by a steering order (16), and every tick for AI units; in states 0 and 10 it allows one
	 * tick of acceleration and is then cleared, so a human unit without fresh input stops
	 * accelerating and its animation rate drops to 0.
	 */
	private int pendingTurn = SIDE_NONE;

	/**
	 * Counts down each tick; while still above 0 after the decrement, the skater AI in state 0
	 * skips its decisions.
	 */
	int pauseTicks = SIDE_NONE;

	private static int nextId;

	private static int countA;

	private static int countB;

	private static int countC;

	static int screenX;

	static int screenY;

	public static final int SCRIPT_END = -1;

	public static final int SCRIPT_JUMP = -2;

	public static final int SCRIPT_RELEASE = -3;

	/**
	 * Per-state script: frame thresholds followed by the action they
	 * trigger; negative entries are control codes (-1 end, -2 jump,
	 * -3 release).
	 */
	public static final int[][] stateTable =
	{
		{0, 0, SCRIPT_JUMP, 0}, // 0
		{0, 0, SCRIPT_JUMP, 0}, // 1
		{0, 0, 0, 1, 1280, 2, 2304, 3, SCRIPT_END}, // 2
		{0, 0, SCRIPT_RELEASE, SCRIPT_END}, // 3
		{0, 0, SCRIPT_RELEASE, 512, 1, SCRIPT_END}, // 4
		{0, 0, SCRIPT_RELEASE, 512, 1, SCRIPT_END}, // 5
		{0, 0, SCRIPT_RELEASE, 512, 1, SCRIPT_END}, // 6
		{0, 0, SCRIPT_END}, // 7
		{0, 0, SCRIPT_JUMP, 0}, // 8
		{0, 0, 1024, 1, SCRIPT_END}, // 9
		{0, 0, SCRIPT_JUMP, 0}, // 10
		{0, 0, SCRIPT_JUMP, 0}, // 11
		{0, 0, SCRIPT_JUMP, 0}, // 12
		{0, 0, SCRIPT_JUMP, 0}, // 13
		{0, 0, SCRIPT_JUMP, 0}, // 14
		{0, 0, SCRIPT_END}, // 15
		{0, 0, SCRIPT_JUMP, 0}, // 16
		{0, 0, SCRIPT_END}, // 17
	};

	/** Per-state values: animation, start frame, rate, max speed, priority. */
	public static final int[][] modeTable =
	{
		{1, 0, 1792, 2000, 0}, // 0
		{1, 0, 1024, 0, 1}, // 1
		{2, 0, 1024, 0, 1}, // 2
		{3, 0, 1280, 0, 2}, // 3
		{4, 0, 1280, 0, 1}, // 4
		{5, 0, 1280, 0, 1}, // 5
		{6, 0, 1280, 0, 1}, // 6
		{7, 0, 1024, 1500, 1}, // 7
		{8, 0, 0, 100, 1}, // 8
		{10, 0, 1280, 0, 1}, // 9
		{11, 0, 512, 1000, 0}, // 10
		{11, 0, 1024, 500, 0}, // 11
		{1, 0, 0, 0, 0}, // 12
		{1, 0, 1792, 1200, 1}, // 13
		{1, 0, 0, 0, 0}, // 14
		{7, 0, 1024, 1500, 1}, // 15
		{1, 0, 0, 0, 0}, // 16
		{3, 0, 768, 0, 2}, // 17
	};

	public static final int TARGET_NONE = 0;

	public static final int TARGET_ENEMY = 1;

	public static final int TARGET_ALLY = 2;

	public static final int TARGET_BASE = 3;

	public static final int TARGET_POINT = 4;

	/**
	 * GameLogic.time at the last setState; state 13 gives up once more than 2000 has passed since
	 * it.
	 */
	public long lastTime = 0L;

	public int moveMode = 1;

	/**
	 * Animation rate: tick advances frameIndex by (turnRate * step) >> 8, e.g. 1024 with step 256
	 * advances it by 1024.
	 */
	public int turnRate = 128;

	/**
	 * Action number last reached in the state's script; the per-state code in tick acts on it and
	 * clears it.
	 */
	public int pendingAction = 0;

	/**
	 * Read position in stateTable[kind], reset to 0 by setState.
	 */
	public int stateIndex = 0;

	/**
	 * Base for accelerate and decelerate; overwritten from modeTable by every setState, so the
	 * constructor's setState(0) replaces this 400 with 2000.
	 */
	public int maxSpeed = 400;

	/**
	 * Priority of the current state, copied from modeTable; changeState refuses states with a
	 * lower priority.
	 */
	public int reachLimit = 0;

	/**
	 * While nonzero, tick stops advancing the animation, which holds the state at its current
	 * script step.
	 */
	public int blocked = 0;

	/**
	 * Ticks spent held at action 2 of state 2; the release at action 3 adds stuckCount squared
	 * times bonusDamage to the linked object's speed.
	 */
	public int stuckCount = 0;

	public int targetHeading;

	/**
	 * Aim point for releases and receiver for the state-9 release, where it is cast to GameUnit,
	 * so it must be a GameUnit then.
	 */
	public ArenaRenderer attackTarget;

	public static final int SLOT_0 = 0;

	public static final int SLOT_ZERO = 0;

	public static final int SLOT_1 = 1;

	public static final int SLOT_2 = 2;

	public static final int SLOT_3 = 3;

	public static final int SLOT_4 = 4;

	public static final int SLOT_5 = 5;

	public static final int SLOT_6 = 6;

	public static final int SLOT_7 = 7;

	public static final int SLOT_8 = 8;

	public static final int SLOT_9 = 9;

	public static final int SLOT_10 = 10;

	public static final int SLOT_11 = 11;

	public static final int SLOT_12 = 12;

	public static final int SLOT_13 = 13;

	public static final int SLOT_14 = 14;

	public static final int SLOT_15 = 15;

	public static final int SLOT_16 = 16;

	public static final int SLOT_17 = 17;

	private static int stampCounter = 0;

	/**
	 * AI decisions in tick run once every cooldownLimit + 1 calls: the post-incremented stamp must
	 * reach the limit and is then reset to 0.
	 */
	private int cooldownLimit = 30;

	private int cooldownStamp = 0;

	public static int rangeSeed = 141;

	/**
	 * Reads the tables from /b.bin in stream order, so the sequence of read calls must match the
	 * file layout; the two unassigned readIntList calls skip lists this class does not keep. Units
	 * built before this runs copy null frame references in setUnitType.
	 */
	public static void initResources()
	{
		FieldRenderer.loadResource("/b.bin");
		frameTableA = FieldRenderer.readIntTable();
		frameIdleA = FieldRenderer.readIntList();
		frameIdleB = FieldRenderer.readIntList();
		frameTableB = FieldRenderer.readIntTable();
		frameWalkA = FieldRenderer.readIntList();
		frameWalkB = FieldRenderer.readIntList();
		FieldRenderer.readIntList();
		FieldRenderer.readIntList();
		FieldRenderer.initFrames();
		FieldRenderer.setSlot(SLOT_1, SLOT_ZERO);
		FieldRenderer.setSlot(SLOT_2, SLOT_1);
		FieldRenderer.setSlot(SLOT_3, SLOT_1);
		FieldRenderer.setSlot(SLOT_4, SLOT_1);
		FieldRenderer.setSlot(SLOT_5, SLOT_1);
		FieldRenderer.setSlot(SLOT_6, SLOT_1);
		FieldRenderer.setSlot(SLOT_7, SLOT_1);
		FieldRenderer.setSlot(SLOT_10, SLOT_1);
		FieldRenderer.setSlot(SLOT_11, SLOT_ZERO);
		FieldRenderer.setSlot(SLOT_8, SLOT_ZERO);
		FieldRenderer.finishLoad();
	}

	/**
	 * Frees image set 1 and drops the icon images; loadImages must run again before drawIcon or
	 * drawTeamIcons is used.
	 */
	public static void releaseResources()
	{
		GraphicsUtil.release(1);

		if (iconImages != null)
		{
			for (int index = SLOT_ZERO; index < iconImages.length; index++)
			{
				iconImages[index] = null;
			}
		}

		iconImages = null;
		Main.cleanUp();
	}

	/**
	 * Loading failures are swallowed, so iconScale and the blank icon images are still set up when
	 * the file cannot be read.
	 */
	public static void loadImages()
	{
		try
		{
			GraphicsUtil.open(1, "/fobu.cbp");
			GraphicsUtil.setOffset(1, 150);
			GraphicsUtil.defineRegion(1, 0, 128, 5);
			GraphicsUtil.setOffset(1, 512);
			GraphicsUtil.defineRegion(1, 80, 208, ICON_PAD << 3);
			GraphicsUtil.setOffset(1, 450);
			GraphicsUtil.defineRegion(1, 208, 336,
					ICON_PAD << 3);
			GraphicsUtil.release(1);
		}
		catch (Exception ex)
		{
		}

		Main.cleanUp();
		// iconScale maps frameIndex to one of five icon slots: with measure(1) = 8, iconScale =
		// 160, and frameIndex 1024 gives 1024 * 160 >> 16 = 2.
		iconScale = 1280 / FieldRenderer.measure(1);
		// Ten transparent 18x18 images (ARGB 0): five animation steps for each of two teams,
		// indexed slot + teamId * 5 and filled by drawTeamIcons.
		iconImages = new Image[10];

		for (int index = 0; index < 10; index++)
		{
			iconImages[index] = DirectUtils.createImage(ICON_SIZE,
					ICON_SIZE_H, SLOT_ZERO);
			ArenaRenderer.currentGraphics = null;
		}
	}

	/**
	 * Renders five idle-animation frames into the menu team's five icon slots, starting at frame
	 * 396 and stepping one fifth of measure(1) << 8, the same division drawIcon uses to pick a
	 * slot from frameIndex. The shared graphics fields are pointed at each icon in turn and
	 * cleared afterwards.
	 */
	public static void drawTeamIcons(InGameMenu menu)
	{
		FieldRenderer.beginDraw(ICON_W);
		FieldRenderer.setTable(frameTableA);
		int step = (FieldRenderer.measure(1) << 8) / 5;
		int y = 396;

		for (int slot = SLOT_ZERO; slot < 5; slot++)
		{
			ArenaRenderer.currentGraphics = iconImages[slot
					+ menu.teamId * 5]
					.getGraphics();
			ArenaRenderer.directGraphics = DirectUtils
					.getDirectGraphics(ArenaRenderer.currentGraphics);
			FieldRenderer.bindGraphics(ArenaRenderer.currentGraphics,
					ArenaRenderer.directGraphics, ICON_SIZE, ICON_SIZE_H);
			FieldRenderer.drawFrame(1, y, frameIdleA, frameIdleB,
					menu.frames);
			FieldRenderer.flush();
			FieldRenderer.commit();
			FieldRenderer.setLayer(10);
			FieldRenderer.addSprite(SLOT_17, 4, OFFSET_X, OFFSET_Y);
			FieldRenderer.addSprite(18, 1, OFFSET_X, OFFSET_Y);
			FieldRenderer.placeSprite(menu.teamId << 3, OFFSET_X, OFFSET_Y);
			y += step;
			ArenaRenderer.currentGraphics = null;
			ArenaRenderer.directGraphics = null;
		}
	}

	public GameUnit()
	{
		reset();
	}

	/**
	 * Reapplies the current unitType, restores drag 600, clears inFlight and enters state 0 with
	 * its modeTable values.
	 */
	public void reset()
	{
		setUnitType(unitType);
		drag = 600;
		inFlight = 0;
		setState(0);
	}

	/**
	 * Types below 10 get the idle frame sets and range 9000, type 10 the walk frame sets and range
	 * 12000; any other type keeps its previous frames and range.
	 */
	public void setUnitType(int type)
	{
		unitType = type;

		if (unitType == TYPE_GOALIE)
		{
			range = 12000;
			frameSetA = frameWalkA;
			frameSetB = frameWalkB;
		}

		if (unitType < TYPE_GOALIE)
		{
			frameSetA = frameIdleA;
			frameSetB = frameIdleB;
			range = 9000;
		}
	}

	/**
	 * Mode 0 adds a boostB of 900 to every accelerate and decelerate; any other mode removes it.
	 */
	public void setPlayerMode(int mode)
	{
		playerMode = mode;

		if (mode == 0)
		{
			boostB = 900;
		}
		else
		{
			boostB = SLOT_ZERO;
		}
	}

	/**
	 * Derives the AI mode from unitType: 1 gives 3, 0 gives 2 and the goalie type gives 4; other
	 * types keep their mode, and boostB is cleared in all cases.
	 */
	public void updateMode()
	{
		boostB = 0;

		if (unitType == 1)
		{
			playerMode = 3;
		}

		if (unitType == 0)
		{
			playerMode = 2;
		}

		if (unitType == TYPE_GOALIE)
		{
			playerMode = 4;
		}
	}

	/**
	 * Sets heading from a direction vector (atan2 of x, then y) and its aim vector; facing only
	 * follows later in updateMotion.
	 */
	public void setAimPoint(int x, int y)
	{
		heading = TrigTable.atan2(x, y);
		aimX = TrigTable.sin(heading);
		aimZ = TrigTable.cos(heading);
	}

	/**
	 * heading is wrapped into 0..255, e.g. 260 becomes 4 and -3 becomes 253, while the aim vector
	 * uses the unwrapped value.
	 */
	public void setHeading(int heading)
	{
		aimX = TrigTable.sin(heading);
		aimZ = TrigTable.cos(heading);
		this.heading = heading;

		while (this.heading >= 256)
		{
			this.heading -= 256;
		}

		while (this.heading < 0)
		{
			this.heading += 256;
		}
	}

	/**
	 * Eases goalHeading a quarter of the remaining way toward (x, y) on each call, e.g. from 0
	 * toward 40 it moves to 10, then 17; hasGoal makes drawing use it.
	 */
	public void turnToward(int x, int y)
	{
		int delta = (TrigTable.atan2(x, y) - goalHeading) >> 2;
		goalHeading += delta;
		goalX = TrigTable.sin(goalHeading);
		goalY = TrigTable.cos(goalHeading);
		hasGoal = STATE_ACTIVE;
	}

	/**
	 * Delivers the stored order by calling handleOrder on orderSource, so orderSource is the unit
	 * that acts on it.
	 */
	public void notifyOwner()
	{
		spawnCounter++;
		orderSource.handleOrder(this);
	}

	public void decelerate(int step)
	{
		speed -= ((maxSpeed + boostA + boostB) * step) >> 8;
	}

	/**
	 * Orders are synchronous: the receiver runs handleOrder before setOrder returns, and passing
	 * this as source makes a unit order itself, as the AI does. Only orderArgs[0] is set here,
	 * while type 16 also reads orderArgs[1].
	 */
	public void setOrder(int type, GameUnit source, int arg)
	{
		orderType = type;
		orderSource = source;
		orderArgs[0] = arg;
		notifyOwner();
	}

	/**
	 * Type 256 enters the state in orderArgs[0] under changeState's priority rule; 16 steers; 48
	 * aims at targetGoal and enters state 2; 49 and 50 aim at a unit and enter state 9; 51 heads
	 * for scanNearby's result in state 13; 64, 65 and 66 enter states 4, 5 and 6.
	 */
	public void handleOrder(GameUnit order)
	{
		if (order.orderType == 256)
		{
			changeState(order.orderArgs[0]);

			// For the human unit entering state 3, a pulse scaled by speed is fired, e.g. speed
			// 8192 gives pulse(18, 532).
			if (playerMode == 0 && kind == 3)
			{
				GameLogic.pulse(10 + (speed >> 10), 500 + (speed >> 8));
			}
		}

		if (order.orderType == 16)
		{
			pendingTurn = STATE_ACTIVE;
			// The input is scaled by 256 and its y is negated before atan2, so a positive second
			// argument points toward negative y.
			setAimPoint(order.orderArgs[0] << 8, -order.orderArgs[1] << 8);
		}
		else if (order.orderType == 48)
		{
			// Arg above 0 starts the state-2 sequence aimed at targetGoal; arg 0 ends the hold at
			// script action 2, so the animation runs on to action 3 at frame 2304.
			if (order.orderArgs[0] > 0)
			{
				moveTo(owner.targetGoal.posX, owner.targetGoal.posY);
				attackTarget = owner.targetGoal;
				changeState(2);
			}
			else
			{
				blocked = 0;
				pendingAction = 0;
			}
		}
		else if (order.orderType == 49)
		{
			ArenaRenderer target = owner.nearestEnemy(this);
			attackTarget = target;
			moveTo(target.posX, target.posY);
			changeState(9);
		}
		else if (order.orderType == 50)
		{
			moveTo(attackTarget.posX, attackTarget.posY);
			changeState(9);
		}
		else if (order.orderType == 51)
		{
			ArenaRenderer target = SceneRenderer.scanNearby(this);
			moveTo(target.posX, target.posY);
			changeState(13);
		}

		if (order.orderType == 64)
		{
			changeState(4);
		}

		if (order.orderType == 65)
		{
			changeState(5);
		}

		if (order.orderType == 66)
		{
			changeState(6);
		}
	}

	/**
	 * Turns facing toward heading the shorter way round: diff is wrapped to about ±128, e.g.
	 * facing 250 and heading 10 give -240, which becomes 16. Each call turns floor(diff / 8) plus
	 * one more step in diff's sign, so small differences still close, e.g. 16 turns by 3; turning
	 * also costs 100 speed.
	 */
	public void updateMotion(int step)
	{
		if (facing != heading)
		{
			applyDrag(100);
			int diff = heading - facing;

			if (diff <= -128)
			{
				diff = 256 - facing + heading;
			}

			if (diff >= 128)
			{
				diff = heading - facing - 256;
			}

			setFacing(facing + ((diff << 5) >> 8));

			if (diff < 0)
			{
				setFacing(facing - 1);
			}

			if (diff > 0)
			{
				setFacing(facing + 1);
			}
		}

		if (inFlight == 0)
		{
			// A negative result from integrate sends the unit toward a point 5000 further out in x
			// and 30000 toward its own side of y, pauses the AI for a tick and costs 1000 speed;
			// friction and wall checks are skipped for that call.
			if (integrate(step) < 0)
			{
				if (posX < 0)
				{
					if (posY < 0)
					{
						moveTo(posX - 5000, -30000);
					}
					else
					{
						moveTo(posX - 5000, 30000);
					}
				}
				else if (posY < 0)
				{
					moveTo(posX + 5000, -30000);
				}
				else
				{
					moveTo(posX + 5000, 30000);
				}

				pauseTicks = 2;
				applyDrag(1000);
				return;
			}

			if (speed > 0)
			{
				// Friction grows with step, mass, drag and speed, and the clamps let it stop the
				// unit but never reverse it, e.g. (step * mass) >> 8 = 64, speed 10000 and drag
				// 600 lose 384000000 >> 16 = 5859.
				speed -= ((step * mass) >> 8) * speed * drag >> 16;

				if (speed < 0)
				{
					speed = 0;
				}
			}

			if (speed < 0)
			{
				speed += ((step * mass) >> 8) * -speed * drag >> 16;

				if (speed > 0)
				{
					speed = 0;
				}
			}
		}

		// Keeps the unit inside x ±199680 and y ±69120; hitting a side flips the matching aim
		// component for both velocity and heading, and only one side is handled per call.
		if (posX < -199680)
		{
			posX = -199680;
			setVelocity(-aimX, aimZ);
			setAimPoint(-aimX, aimZ);
			return;
		}

		if (posX > 199680)
		{
			posX = 199680;
			setVelocity(-aimX, aimZ);
			setAimPoint(-aimX, aimZ);
			return;
		}

		if (posY < -69120)
		{
			posY = -69120;
			setVelocity(aimX, -aimZ);
			setAimPoint(aimX, -aimZ);
			return;
		}

		if (posY > 69120)
		{
			posY = 69120;
			setVelocity(aimX, -aimZ);
			setAimPoint(aimX, -aimZ);
			return;
		}
	}

	/**
	 * Type-10 units draw with frameTableB and a beginDraw value 2 smaller; the angle is
	 * goalHeading while hasGoal is set, otherwise facing, and the team picks the sprite base
	 * (teamId << 3).
	 */
	public void drawSprite(int x, int y)
	{
		if (unitType == TYPE_GOALIE)
		{
			FieldRenderer.beginDraw(ICON_W - 2);
			FieldRenderer.setTable(frameTableB);
		}
		else
		{
			FieldRenderer.beginDraw(ICON_W);
			FieldRenderer.setTable(frameTableA);
		}

		FieldRenderer.drawFrame(moveMode, frameIndex, frameSetA, frameSetB,
				frames);
		FieldRenderer.flush();
		FieldRenderer.commit();
		int dir = facing;

		if (hasGoal != 0)
		{
			dir = goalHeading;
		}

		// At low detail, AI units use setAngleTurn below 7 frames a second, and setAngle otherwise.
		if (playerMode != 0 && lowDetail != 0)
		{
			if (GameLogic.frameRate < FRAME_RATE_LIMIT)
			{
				FieldRenderer.setAngleTurn(dir);
			}
			else
			{
				FieldRenderer.setAngle(dir);
			}
		}
		else
		{
			FieldRenderer.setAngle(dir);
		}

		FieldRenderer.setLayer(10);
		FieldRenderer.placeSprite(owner.teamId << 3, x, y);
	}

	/**
	 * Draws one idle-animation frame at a fixed position (0, 0, 400) and scale 400, without
	 * reference to any unit's state.
	 */
	public static void drawFrameStatic(int x, int y, int[] frames, int baseX,
			int angle, int baseY, int baseZ)
	{
		FieldRenderer.beginDraw(ICON_W);
		FieldRenderer.setTable(frameTableA);
		FieldRenderer.drawFrame(x, y, frameIdleA, frameIdleB, frames);
		FieldRenderer.flush();
		FieldRenderer.commit();
		FieldRenderer.setAngle(angle);
		FieldRenderer.setPosition(0, 0, 400);
		FieldRenderer.setScale(400);
		FieldRenderer.placeSprite(baseX, baseY, baseZ);
	}

	/**
	 * Uses a cached icon instead of a rendered sprite: the slot is teamId * 5 plus the fifth of
	 * the animation that frameIndex falls in (see iconScale).
	 */
	public void drawIcon(int x, int y)
	{
		int index = owner.teamId * 5
				+ (frameIndex * iconScale >> 16);
		int dir = facing;

		if (hasGoal != 0)
		{
			dir = goalHeading;
		}

		if (dir < 128)
		{
			// Headings of 128 and above draw the image mirrored, with the x offset on the other
			// side.
			ArenaRenderer.directGraphics.drawImage(iconImages[index], x + cameraX
					- OFFSET_X, y + cameraY - OFFSET_Y, Graphics.HCENTER | Graphics.VCENTER, 0);
		}
		else
		{
			ArenaRenderer.directGraphics.drawImage(iconImages[index], x + cameraX + OFFSET_X, y
					+ cameraY - OFFSET_Y, Graphics.HCENTER | Graphics.VCENTER,
					DirectGraphics.FLIP_HORIZONTAL);
		}
	}

	/**
	 * Converts the unit's projected position into screen coordinates relative to (x, y) and draws
	 * up to three overlay blits (at full detail, while linked, and for the human unit) before the
	 * body. The human unit uses the icon only at low detail in animation 1; an AI unit below type
	 * 10 in animation 1 gets the full sprite only while linked at full detail above 7 frames a
	 * second; other AI units always get the full sprite.
	 */
	public void paint(int x, int y)
	{
		int projX = ArenaRenderer.projectX(posX, posY);
		int projY = ArenaRenderer.projectY(posX, posY);
		screenX = x - projX;
		screenY = y - projY;

		if (lowDetail == 0)
		{
			GraphicsUtil.blit(ArenaRenderer.directGraphics, 128, 16, 5,
					screenX + cameraX - 8, screenY
							+ cameraY - 3);
		}

		if (linked != null)
		{
			GraphicsUtil.blit(ArenaRenderer.directGraphics, 208, 16, 8,
					screenX + cameraX - 8, screenY
							+ cameraY - 4);
		}

		if (playerMode == 0)
		{
			GraphicsUtil.blit(ArenaRenderer.directGraphics, 336, 16, 8,
					screenX + cameraX - 8, screenY
							+ cameraY - 4);
		}

		if (playerMode == 0)
		{
			if (lowDetail != 0 && moveMode == 1)
			{
				drawIcon(screenX, screenY);
			}
			else
			{
				drawSprite(screenX, screenY);
			}
		}
		else if (moveMode != 1)
		{
			drawSprite(screenX, screenY);
		}
		else if (unitType < TYPE_GOALIE)
		{
			if (linked != null && GameLogic.frameRate > FRAME_RATE_LIMIT
					&& lowDetail == 0)
			{
				drawSprite(screenX, screenY);
			}
			else
			{
				drawIcon(screenX, screenY);
			}
		}
		else
		{
			drawSprite(screenX, screenY);
		}
	}

	/**
	 * Enters a state unconditionally: loads its modeTable row, restarts its script at index 0 and
	 * clears pendingAction and targetHeading.
	 */
	public void setState(int state)
	{
		kind = state;
		stateIndex = 0;
		pendingAction = SLOT_ZERO;
		moveMode = modeTable[state][0];
		frameIndex = modeTable[state][1];
		turnRate = modeTable[state][2];
		maxSpeed = modeTable[state][3];
		reachLimit = modeTable[state][4];
		targetHeading = SLOT_ZERO;
		lastTime = GameLogic.time;
	}

	/**
	 * Ignores re-entering the current state and any state whose modeTable priority is below the
	 * current one, e.g. from state 3 (priority 2) a change to 9 (priority 1) is refused, while
	 * state 0 (priority 0) accepts any change.
	 */
	public void changeState(int state)
	{
		if (kind == state)
		{
			return;
		}

		if (reachLimit <= modeTable[state][4])
		{
			setState(state);
		}
		else
		{
			return;
		}
	}

	/**
	 * Hands this unit's velocity and speed to the linked object, breaks the link both ways, clears
	 * the owner's hasPuck and holds off a new pickup with reloadTimer 6.
	 */
	public void detach()
	{
		if (linked != null)
		{
			reloadTimer = 6;
			owner.hasPuck = false;
			linked.setVelocity(velX, velY);
			linked.speed = speed;
			linked.linked = null;
			linked = null;
		}
	}

	/**
	 * Points heading at (x, y) from the current position; speed is left unchanged.
	 */
	public void moveTo(int x, int y)
	{
		setAimPoint(x - posX, y - posY);
	}

	public void accelerate(int step)
	{
		speed += ((maxSpeed + boostA + boostB) * step) >> 8;
	}

	public void applyDrag(int amount)
	{
		speed -= amount;

		if (speed < 0)
		{
			speed = 0;
		}
	}

	/**
	 * Sets target's facing toward leader, with the y aim shifted by the posY of the unit that
	 * owner.opponent.findNeighbor returns, plus a scatter term: a sine of both speeds and
	 * rangeSeed, scaled by target.speed and powerLevel, so faster releases and higher powerLevel
	 * spread more.
	 */
	public void chase(ArenaRenderer target, ArenaRenderer leader, int unused)
	{
		ArenaRenderer neighbor = owner.opponent.findNeighbor(this,
				TYPE_GOALIE);
		target.setFacing(TrigTable.atan2(leader.posX - target.posX,
				leader.posY + neighbor.posY - target.posY)
				+ ((TrigTable.sin(speed + target.speed + rangeSeed)
						* target.speed >> 8) * powerLevel >> 16));
	}

	/**
	 * Leads goal by its motion, predicting goal.pos + (vel * speed * 4 >> 16), and turns steerer
	 * fully onto that point the shorter way round, since delta * 256 >> 8 equals delta.
	 */
	public static void steerTowards(ArenaRenderer steerer,
			ArenaRenderer goal, int unused)
	{
		int x = goal.posX + (goal.velX * goal.speed * 4 >> 16);
		int y = goal.posY + (goal.velY * goal.speed * 4 >> 16);
		int angle = TrigTable.atan2(x - steerer.posX, y - steerer.posY);
		int delta = angle - steerer.facing;

		if (delta <= -128)
		{
			delta = 256 - steerer.facing + angle;
		}

		if (delta >= 128)
		{
			delta = angle - steerer.facing - 256;
		}

		steerer.setFacing(steerer.facing + (delta * 256 >> 8));
	}

	/**
	 * Each call starts the count at the next shared stamp, so units given limits at different
	 * times reach them on different ticks.
	 */
	public void setCooldown(int limit)
	{
		cooldownLimit = limit;
		cooldownStamp = stampCounter++;
	}

	/**
	 * Advances the animation unless blocked, steps the state script, acts on the state's pending
	 * action, then runs the human branch or, for AI, the grab, deflect or cooldown-gated decision
	 * branches. target, the result of scanNearby, is used throughout.
	 */
	public void tick(int step)
	{
		// Kept below 32768, so that a deflection's velocity × factor × rangeSeed (attackTarget)
		// stays within an int and keeps its direction.
		rangeSeed = (rangeSeed + 1741 + speed) & 0x7FFF;
		ArenaRenderer target = SceneRenderer.scanNearby(this);
		reloadTimer--;
		pauseTicks--;

		if (blocked == 0)
		{
			FieldRenderer.setFrameRange(moveMode, frameIndex);
			frameIndex = FieldRenderer.advance((turnRate * step) >> 8);
		}

		// A non-negative entry is a frame threshold: once frameIndex reaches it, the next entry
		// becomes pendingAction and the index moves on by two. State 2, for example, yields action
		// 1 at once, 2 at frame 1280 and 3 at frame 2304, then waits at END.
		int action = stateTable[kind][stateIndex];

		if (action < 0)
		{
			// END only leaves the state once FieldRenderer.finished is set; until then the script
			// stays on END and is checked again next tick.
			if (action == SCRIPT_END && FieldRenderer.finished)
			{
				setState(0);
				return;
			}

			// JUMP sets the index from the following entry, so state 0 jumps back to index 0 and
			// repeats.
			if (action == SCRIPT_JUMP)
			{
				stateIndex = stateTable[kind][stateIndex + 1];
			}

			if (action == SCRIPT_RELEASE)
			{
				detach();
				stateIndex++;
			}
		}
		else if (frameIndex >= action)
		{
			pendingAction = stateTable[kind][stateIndex + 1];
			stateIndex += 2;
		}

		// In states 0 and 10 the animation rate follows speed (speed >> 4), and the unit
		// accelerates only on ticks with a pending turn.
		if (kind == 0 || kind == 10)
		{
			if (playerMode > 0)
			{
				pendingTurn = STATE_ACTIVE;
			}

			if (pendingTurn != 0)
			{
				turnRate = speed >> 4;
				accelerate(step);
				pendingTurn = 0;
			}
			else
			{
				turnRate = 0;
			}
		}

		// AI units in state 13 run toward the target and try to pick it up until the 2000 timeout;
		// a human unit drops straight to state 0 and carries on.
		if (kind == 13)
		{
			if (playerMode != 0)
			{
				moveTo(target.posX, target.posY);
				turnRate = speed >> 4;
				accelerate(step);
				engageTarget(target);

				if (GameLogic.time - lastTime > 2000L)
				{
					setState(0);
				}

				return;
			}

			setState(0);
		}

		// At action 1 of states 4, 5 and 6, a found enemy is, on an even chance (nextInt() < 0),
		// sent into state 3, or 17 if it is type 10; state 4 also adds this unit's speed plus 2000
		// to it and pushes it along this unit's velocity.
		if ((kind == 4 || kind == 5 || kind == 6) && pendingAction == SLOT_1)
		{
			GameUnit other = SceneRenderer.findEnemy(this);

			if (other != null)
			{
				if (playerMode == 0)
				{
					GameLogic.pulse(40, 70);
				}

				if (GraphicsUtil.random.nextInt() < 0)
				{
					if (kind == 4)
					{
						other.speed += speed + 2000;
						other.setVelocity(velX, velY);
						other.setAimPoint(aimX, aimZ);
					}

					if (other.unitType != TYPE_GOALIE)
					{
						setOrder(256, other, 3);
					}
					else
					{
						setOrder(256, other, 17);
					}
				}
			}

			pendingAction = SLOT_ZERO;
		}

		if (kind == SLOT_2)
		{
			// Action 2 holds the animation and counts held ticks; AI units let go at once with
			// stuckCount 5, while the human unit stays held until order 48 arrives with arg 0.
			if (pendingAction == 2)
			{
				blocked = STATE_ACTIVE;
				stuckCount++;

				if (playerMode != 0 && stuckCount > SLOT_0)
				{
					stuckCount = 5;
					blocked = 0;
					pendingAction = 0;
				}
			}

			if (pendingAction == 3)
			{
				if (linked != null)
				{
					if (playerMode == 0)
					{
						GameLogic.pulse(20, 50);
					}

					owner.hasPuck = false;
					linked.setVelocity(velX, velY);
					// Release speed grows with the hold, e.g. speed 4000, stuckCount 5 and
					// bonusDamage 10 give 2000 + 12000 + 250 = 14250, capped at 30000.
					linked.speed = (speed >> 1) + 12000
							+ stuckCount * stuckCount * bonusDamage;

					if (linked.speed > 30000)
					{
						linked.speed = 30000;
					}

					// chase reads linked.speed for its scatter, so it must run after the speed
					// above is set.
					chase(linked, attackTarget, SLOT_ZERO);
					linked.orderHeading = targetHeading;
					linked.linked = null;
					linked = null;
					reloadTimer = 30;
				}

				blocked = SLOT_ZERO;
				stuckCount = SLOT_ZERO;
				pendingAction = SLOT_ZERO;
			}

			return;
		}

		// At action 1 (frame 1024) attackTarget is first ordered into state 13, then the link is
		// released along this unit's velocity, steered to lead attackTarget, at half this unit's
		// speed plus 12000.
		if (kind == 9)
		{
			if (pendingAction == 1)
			{
				if (linked != null)
				{
					setOrder(51, (GameUnit) attackTarget, SLOT_ZERO);
					owner.hasPuck = false;
					linked.setVelocity(velX, velY);
					steerTowards(linked, attackTarget, SLOT_ZERO);
					linked.speed = (speed >> 1) + 12000;
					linked.linked = null;
					linked = null;
					reloadTimer = 30;
				}

				pendingAction = SLOT_ZERO;
			}

			return;
		}

		// State 16 waits until the target's health reaches 0, then falls back to state 0.
		if (kind == 16)
		{
			if (target.health != 0)
			{
				return;
			}

			changeState(0);
		}

		// Human branch: a type-10 unit leaves state 8, and while neither this unit nor its team
		// holds the link, it challenges the holder in reach and tries to pick up the target; no AI
		// logic follows.
		if (playerMode == 0)
		{
			if (unitType == TYPE_GOALIE && kind == 8)
			{
				setState(0);
				hasGoal = 0;
			}

			if (linked == null && !owner.hasPuck)
			{
				if (target.linked != null)
				{
					GameUnit other = (GameUnit) target.linked;

					if (inRangeOf(other))
					{
						releaseOther(other);
					}
				}

				engageTarget(target);
			}

			return;
		}

		// States 7 and 17 try to grab the target (factor 0); state 15 tries to deflect it with a
		// factor of 1..255 from nextInt() % 128 + 128.
		if (kind == SLOT_7 || kind == SLOT_17)
		{
			attackTarget(target, SLOT_ZERO);
		}
		else if (kind == SLOT_15)
		{
			attackTarget(target, GraphicsUtil.random.nextInt() % 128 + 128);
		}
		else if (cooldownStamp++ >= cooldownLimit)
		{
			// Everything below runs once per cooldown period; state 10 heads for owner.focus, and
			// states 11 and 12 do nothing.
			cooldownStamp = SLOT_ZERO;

			if (kind == 12)
			{
				return;
			}

			if (kind == 10)
			{
				moveTo(owner.focus.posX, owner.focus.posY);
				return;
			}

			if (kind == 11)
			{
				return;
			}

			// Mode-4 AI in state 0 challenges an opposing holder, returns to its goal anchor when
			// 30000 or more away, and otherwise enters state 8; while holding the link it enters
			// state 14.
			if (playerMode == 4)
			{
				if (kind == SLOT_ZERO)
				{
					if (linked == null)
					{
						if (target.linked != null)
						{
							GameUnit other = (GameUnit) target.linked;

							if (other.owner != owner)
							{
								releaseOther(other);
								engageTarget(target);
							}
						}

						if (TrigTable.dist(owner.ownGoal.anchorX - posX,
								owner.ownGoal.posY - posY) >= 30000)
						{
							moveTo(owner.ownGoal.anchorX,
									owner.ownGoal.posY);
							hasGoal = SLOT_ZERO;
							return;
						}

						changeState(SLOT_8);
					}
					else
					{
						changeState(SLOT_14);
					}
				}

				if (kind == SLOT_14)
				{
					if (linked != null)
					{
						GameUnit other = SceneRenderer.findTarget(this,
								owner);

						// The unit found by findTarget must lie on the own-goal side (by
						// ownGoal.side's sign); a release (order 50) follows only when the
						// opponent count around it is 0, pressure exceeds 30000 and the count is
						// again 0 around a point 32 velocity steps ahead.
						if ((owner.ownGoal.posX - other.posX)
								* owner.ownGoal.side >= 0)
						{
							SceneRenderer.setTarget(other, other.posX,
									other.posY, 50000, 50000);

							if (SceneRenderer.counts[owner.opponent.teamId] == 0
									&& SceneRenderer.pressure > 30000)
							{
								SceneRenderer.setTarget(this, posX
										+ (velX << 5),
										posY + (velY << 5), 50000,
										50000);

								if (SceneRenderer.counts[owner.opponent.teamId] == 0)
								{
									GameLogic.lastHit = -1L;
									attackTarget = other;
									setOrder(50, this, 1);
								}
							}

							return;
						}

						return;
					}
				}

				if (kind == SLOT_8)
				{
					// With the target on the own-goal side and the unit near its anchor, it rushes
					// a target closer than target.speed + 16000, choosing state 15 when
					// target.health beats a roll of 1..199 and state 7 otherwise, then tries to
					// grab at once.
					if ((owner.ownGoal.posX - target.posX)
							* owner.ownGoal.side >= 0)
					{
						if (TrigTable.dist(owner.ownGoal.anchorX - posX,
								owner.ownGoal.posY - posY) < 24000)
						{
							if (ArenaRenderer.distance(this, target) < target.speed
									+ 16000)
							{
								moveTo(target.posX, target.posY);
								accelerate(step);
								hasGoal = 0;

								if (target.health > GraphicsUtil.random.nextInt() % 100 + 100)
								{
									setOrder(256, this, SLOT_15);
								}
								else
								{
									setOrder(256, this, SLOT_7);
								}

								attackTarget(target, SLOT_ZERO);
								return;
							}

							int anchorX = owner.ownGoal.anchorX;
							// Otherwise it holds on anchorX at half the target's y, clamped to
							// ±6000 (e.g. target y 20000 gives 6000), and moves only when more
							// than 768 off.
							int midY = target.posY >> 1;

							if (midY < -6000)
							{
								midY = -6000;
							}

							if (midY > 6000)
							{
								midY = 6000;
							}

							if (TrigTable.dist(anchorX - posX, midY - posY) > 768)
							{
								moveTo(anchorX, midY);
								accelerate(step);
							}
						}
						else
						{
							moveTo(owner.ownGoal.anchorX,
									owner.ownGoal.posY);
							accelerate(step);
						}
					}
					else
					{
						// With the target on the far side it holds the same line, using half its
						// own y.
						int anchorX = owner.ownGoal.anchorX;
						int midY = posY >> 1;

						if (midY < -6000)
						{
							midY = -6000;
						}

						if (midY > 6000)
						{
							midY = 6000;
						}

						if (TrigTable.dist(anchorX - posX, midY - posY) > 768)
						{
							moveTo(anchorX, midY);
							accelerate(step);
						}
					}

					// In state 8 goalHeading tracks the target on every decision tick.
					turnToward(target.posX - posX, target.posY - posY);
				}
			}
			else if (playerMode > 0 && kind == 0)
			{
				// Skater AI in state 0; a pause set by updateMotion skips the decisions.
				if (pauseTicks > 0)
				{
					return;
				}

				// While holding the link: if the unit returned by nearestEnemy is nearer
				// targetGoal and the opponent count around it is 0, release toward it with
				// maxSpeed 500.
				if (linked != null)
				{
					GameUnit other = owner.nearestEnemy(this);

					if (ArenaRenderer.distance(this, owner.targetGoal) > ArenaRenderer.distance(
							other, owner.targetGoal))
					{
						SceneRenderer
								.setTarget(other, other.posX, other.posY,
										50000, 50000);

						if (SceneRenderer.counts[owner.opponent.teamId] == 0)
						{
							maxSpeed = 500;
							attackTarget = other;
							setOrder(50, this, 1);
							return;
						}
					}

					int dist = ArenaRenderer.distance(this, owner.targetGoal);

					// Within 150000 of targetGoal it starts state 2 (order 48) when closer than
					// 50000 * bonusDamage >> 8 (e.g. 25000 for bonusDamage 128), provided the
					// opponent count near the goal is 0 or a roll modulo the summed stats exceeds
					// 50.
					if (dist < 150000)
					{
						SceneRenderer.setTarget(this, owner.targetGoal.posX,
								owner.targetGoal.posY, 50000, 40000);

						if (SceneRenderer.counts[owner.opponent.teamId] == 0
								|| GraphicsUtil.random.nextInt()
										% (bonusDamage + powerLevel + skill + 384) > 50)
						{
							if (dist < 50000 * bonusDamage >> 8)
							{
								setOrder(48, this, 1);
								return;
							}
						}

						// An opponent closer than 7000 - 2 * skill that this unit cannot reach
						// triggers a release toward the nearestEnemy unit.
						ArenaRenderer escort = SceneRenderer.findTarget(this,
								owner.opponent);

						if (ArenaRenderer.distance(this, escort) < 7000 - (skill << 1)
								&& !inRangeOf(escort))
						{
							attackTarget = other;
							setOrder(50, this, 1);
							return;
						}

						// Rolls of 91..99 out of -99..99, or a zero offset, pick a new
						// wanderOffset in -39..39, nudged each time by the opponent's facing.
						if (GraphicsUtil.random.nextInt() % 100 > 90
								|| wanderOffset == 0)
						{
							wanderOffset = GraphicsUtil.random.nextInt() % 40;
						}

						setHeading(heading + wanderOffset
								+ (escort.facing - 128 >> 4));

						// When the target goal's x and the aim direction share a sign, the wander
						// heading is kept and the unit does not head back to its guard point.
						if (owner.targetGoal.posX * aimX > 0)
						{
							return;
						}
					}

					// Otherwise the unit heads for the goal's guardX at its lane's y offset.
					moveTo(owner.targetGoal.guardX,
							owner.targetGoal.posY + lane * 12000);
					return;
				}

				// Leader without the link: when its team holds it, mode 2 follows an opponent and
				// may start state 4 in reach on a roll of -99..99 above skill, and other modes
				// take a spot between the own goal and the target.
				if (owner.leader == this)
				{
					if (owner.hasPuck)
					{
						if (playerMode == 2)
						{
							ArenaRenderer escort = owner.opponent.nearestEnemy(this);
							moveTo(escort.posX, escort.posY);

							if (inRangeOf(escort)
									&& GraphicsUtil.random.nextInt() % 100 > skill)
							{
								setOrder(64, this, 1);
							}
						}
						else
						{
							moveTo((owner.ownGoal.posX >> 1)
									+ (target.posX + posX >> 1), lane * 25000);
						}

						return;
					}

					GameUnit other = (GameUnit) target.linked;

					if (other == null)
					{
						moveTo(target.posX, target.posY);
						engageTarget(target);
						return;
					}

					if (other.unitType == TYPE_GOALIE)
					{
						SceneRenderer.setTarget(this,
								owner.targetGoal.posX >> 1, 10000 * lane,
								30000, 20000);

						if (SceneRenderer.counts[owner.teamId] < 2)
						{
							if (SceneRenderer.counts[owner.opponent.teamId] == 0)
							{
								moveTo(owner.targetGoal.posX >> 1, 10000 * lane);
							}
							else
							{
								moveTo(owner.targetGoal.posX >> 1, -10000 * lane);
							}
						}
					}

					moveTo(target.posX, target.posY);

					// In reach of the holder it tries releaseOther; if the link survives, a roll
					// below -skill starts state 4 or 5, and if it breaks, the unit tries to pick
					// up the target.
					if (inRangeOf(other))
					{
						releaseOther(other);

						if (target.linked != null)
						{
							if (GraphicsUtil.random.nextInt() % 100 + skill < 0)
							{
								if (GraphicsUtil.random.nextInt() < 0)
								{
									setOrder(64, this, 1);
								}
								else
								{
									setOrder(65, this, SLOT_2);
								}
							}

							return;
						}

						engageTarget(target);
					}
				}
				else
				{
					// Non-leaders: mode 2 marks the nearest opponent while it is within 100000 of
					// the own goal, else takes the midpoint of own goal and target; mode 3 picks
					// random spots within ±29999 in x and lane times 1..19999 in y.
					if (playerMode == 2)
					{
						ArenaRenderer escort = owner.opponent.nearestEnemy(this);

						if (TrigTable.dist(escort.posX
								- owner.ownGoal.posX,
								escort.posY - owner.ownGoal.posY) < 100000)
						{
							moveTo(escort.posX, escort.posY);

							if (inRangeOf(escort)
									&& GraphicsUtil.random.nextInt() % 200 + skill < 0)
							{
								if (GraphicsUtil.random.nextInt() < 0)
								{
									setOrder(64, this, 1);
								}
								else
								{
									setOrder(65, this, 1);
								}
							}
						}
						else
						{
							moveTo((owner.ownGoal.posX + target.posX) >> 1,
									(owner.ownGoal.posY + target.posY) >> 1);
						}
					}

					if (playerMode == 3)
					{
						if (owner.hasPuck)
						{
							int midX = owner.targetGoal.posX >> 1;
							int midY = owner.targetGoal.posY >> 1;
							moveTo(midX + GraphicsUtil.random.nextInt() % 30000,
									midY
											+ (GraphicsUtil.random.nextInt() % 10000 + 10000)
											* lane);
						}
						else if (target.posX * owner.ownGoal.posX < 0)
						{
							moveTo(
									(target.posX >> 1) + GraphicsUtil.random.nextInt()
											% 30000,
									0
											+ (GraphicsUtil.random.nextInt() % 10000 + 10000)
											* lane);
						}
						else
						{
							moveTo(
									(target.posX >> 1) + GraphicsUtil.random.nextInt()
											% 30000,
									0
											+ (GraphicsUtil.random.nextInt() % 10000 + 10000)
											* lane);
						}
					}
				}
			}
		}
	}

	/**
	 * Picks up a free target (kind 0, not linked) when reloadTimer allows and not in state 3,
	 * testing range from a point 8 velocity steps ahead. A target faster than 25000 * (aggression
	 * - health / 16) >> 8 is refused, e.g. aggression 100 and health 160 allow up to 8789; modes 2
	 * and 3 turn toward targetGoal on pickup.
	 */
	public void engageTarget(ArenaRenderer target)
	{
		if (target.kind != 0)
		{
			return;
		}

		if (target.linked == null && reloadTimer < maxEnemies
				&& kind != 3)
		{
			if (ArenaRenderer.inRange(posX + (velX << 3),
					posY + (velY << 3), range, target.posX,
					target.posY, target.range))
			{
				if (target.speed > 25000 * (aggression - (target.health >> 4))
						>> 8)
				{
					return;
				}

				if (playerMode == 3 || playerMode == 2)
				{
					moveTo(owner.targetGoal.posX, owner.targetGoal.posY);
				}

				setState(0);
				linkTo(target);
			}
		}
	}

	/**
	 * With factor 0 it tries to grab the target (state 14, lastHit stamped); otherwise it reverses
	 * and scales the target's velocity and halves its speed. An opposing holder is first
	 * challenged through releaseOther, and a link that survives aborts the attempt.
	 */
	public void attackTarget(ArenaRenderer target, int factor)
	{
		if (target.kind != 0)
		{
			return;
		}

		if (reloadTimer < maxEnemies && inRangeOf(target))
		{
			if (target.linked != null)
			{
				GameUnit other = (GameUnit) target.linked;

				if (other.owner != owner)
				{
					releaseOther(other);
				}

				if (target.linked != null)
				{
					return;
				}
			}

			// Together the two steps leave diff in 0..255, e.g. 40 goes to -216 and back to 40,
			// and -30 becomes 226.
			int diff = target.facing - facing;

			if (diff > 0)
			{
				diff -= 256;
			}

			if (diff < 0)
			{
				diff += 256;
			}

			int turn = diff * target.velY >> 6;

			if (turn < 0)
			{
				turn = -turn;
			}

			int jitter = GraphicsUtil.random.nextInt() % 90;

			if (jitter < 0)
			{
				jitter = -jitter;
			}

			// Success needs jitter (0..89) plus target.speed * this unit's health >> 16 plus the
			// turn term to stay below sightRange, so faster targets and larger angle differences
			// make it harder.
			if (jitter + (target.speed * health >> 16) + turn < sightRange)
			{
				if (factor == 0)
				{
					GameLogic.lastHit = GameLogic.time;
					setState(14);
					linkTo(target);
				}
				else
				{
					target.velY = -target.velY * factor * rangeSeed;
					target.velX = -target.velX * factor * rangeSeed;
					target.setVelocity(target.velX, target.velY);
					target.speed >>= 1;
				}
			}
		}
	}

	/**
	 * Breaks any link the target already has. It then marks this team as holding the puck, the
	 * opponent as not, and makes this unit the focus.
	 */
	public void linkTo(ArenaRenderer target)
	{
		if (target.linked != null)
		{
			target.linked.linked = null;
		}

		linked = target;
		owner.hasPuck = true;
		owner.opponent.hasPuck = false;
		target.linked = this;
		owner.focus = this;
	}

	/**
	 * other drops its link when other.aggression - morale plus a roll of -127..127 is negative,
	 * e.g. aggression 50 and morale 80 succeed on any roll below 30, 157 of 255 values.
	 */
	public void releaseOther(GameUnit other)
	{
		if (other.aggression - morale + GraphicsUtil.random.nextInt() % 128 < 0)
		{
			other.detach();
		}
	}
}
