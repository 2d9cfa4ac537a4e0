/*
 * Runs one stage of a side-scrolling brawler. loadLevel reads the stage from a text resource into
 * a tile map, crates and enemy groups, and the host canvas drives play by calling the input, pose,
 * special-move, enemy, boss and effect updaters each tick; all of them read and write the public
 * fields declared here. Positions are kept in map space and become screen space by adding
 * tileMap.offsetX and offsetY, which clampCamera and updateScroll maintain as the camera. Attacks
 * put a box on jackBox or the shared hitBox and test it with collidesWith; a hit flips the
 * target's state flags and lowers its health, and the follow-up sequences advance one step per
 * tick through counters and one-hot flags. A stage is built by resetJack, resetGroups,
 * resetEnemies, startStage and loadEnemySprites in that order, after loadJackSprites has created
 * jackBox, and paint then draws the depth-sorted scene and the HUD.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The constructor sizes the enemy arrays to 5 and the crate, drop and spark arrays to 10, and the
 * loops below hard-code those bounds (i < 5, i < 10) next to the groupSizes limits. A change to
 * one size has to be matched in the loop limits that go with it.
 */
public final class GameLevel {

    /**
     * Host canvas. It supplies the key state, timers, phase, current level, counters and the prop
     * sheet used for crates, sparks and the banner, and this class writes its phase and several of
     * its flags.
     */
    public StoryCanvas canvas = null;
    /**
     * Taken from canvas.playScreen in the constructor. The stage-reset paths in checkStageEnd and
     * finishStage write its fireOffset and state.
     */
    public StartScene startScene = null;

    /**
     * Jack's collision Actor. originX/originY hold his screen position, which clampCamera
     * recomputes from posX/posY. Every attack, pickup, ceiling or hurt test rewrites its box with
     * setBox first, so the box it holds at any moment is whatever the last test left there.
     */
    public Actor jackBox = null;
    /**
     * Nulled as soon as jackSprite is built; from then on all drawing goes through jackSprite.
     */
    public Image jackImage = null;
    public Animation jackSprite = null;
    public Image hudIcon = null;
    /**
     * Left-facing sheet. paint draws from jackMirrorSprite with the mirrored x offsets whenever
     * facingRight is false. Its rows are the same jackFrames rectangles as the right-facing sheet.
     */
    public Image jackMirrorImage = null;
    public Animation jackMirrorSprite = null;

    /**
     * One row per pose, 26 in all (poses 0 to 25). The pose value is the row index passed to
     * drawRect on either sheet.
     */
    public static final short jackFrames[][] = {
        {0, 0, 33, 76},
        {33, 0, 28, 74},
        {61, 0, 19, 75},
        {80, 0, 37, 75},
        {117, 0, 25, 75},
        {142, 0, 17, 76},
        {159, 0, 37, 76},
        {196, 0, 26, 80},
        {0, 76, 33, 73},
        {33, 76, 62, 46},
        {33, 124, 76, 18},
        {95, 76, 64, 44},
        {136, 124, 49, 36},
        {159, 76, 27, 48},
        {187, 81, 39, 75},
        {0, 151, 46, 75},
        {0, 226, 42, 74},
        {81, 143, 54, 68},
        {141, 160, 45, 68},
        {186, 158, 50, 64},
        {44, 237, 36, 63},
        {86, 235, 32, 65},
        {46, 156, 35, 72},
        {120, 228, 45, 72},
        {166, 228, 35, 73},
        {202, 226, 34, 73}
    };

    // Per pose: x/y draw offsets in pairs; mirrored x offsets start at index 52
    public static final byte jackOffsets[] = {
        2, 2, 0, 1, 9, 0, 0, 2, 3, 1, 9, 0, 0, 2, 3, -5,
        1, 0, -33, 26, -44, 53, 0, -6, -24, 41, 0, 27, 5, 0, 9, -1,
        10, 1, 10, 8, 12, 6, 12, 6, 6, 5, 21, 5, 28, -2, 9, -10,
        22, -15, 10, -5, 0, 7, 10, 0, 7, 8, 0, 8, 4, 9, 5, -26,
        12, 10, -6, -20, -10, -24, -15, -21, -10, -16, -18, -10, -18, 0
    };

    /**
     * Raised by 400 for each score drop collected and pushed to canvas.secondaryNumberView for the
     * HUD.
     */
    public int score;

    /**
     * Row of jackFrames drawn for Jack, and the index into jackOffsets. 0 to 5 are the walk, 6
     * standing, 14 to 25 the punch and kick chain, 20 to 25 together with 7 the spin, 7 and 11 the
     * dash, and 8 to 13 the hit, fall and getting-up poses.
     */
    public byte pose;
    /**
     * Jabs thrown in the current punch chain. When it reaches 2, updatePose ends the jab phase and
     * the kick poses follow.
     */
    public byte hitCount;
    /**
     * Jack's health, capped at 56 by the respawn and by health drops; the HUD bar is health pixels
     * wide. It is a byte and damage can push it below zero, which is why every damage test uses
     * health <= 0.
     */
    public byte health;
    /**
     * Remaining lives, shown by canvas.numberView. updateDeath decrements it, saves it under
     * "third" while it is still 0 or more, and starts the third fight once it goes below 0.
     */
    public byte lives;
    /**
     * Knock-back stage. 0 and 1 are the airborne arc run by updateFlash; 2 to 6 are the ground and
     * getting-up steps run by updateDeath.
     */
    public byte knockbackPhase;
    /**
     * Tick counter shared by the knock-back arc, the ground poses and the respawn blink. Each
     * sequence returns it to 0 before the next one starts, so two of them running at once would
     * corrupt the count.
     */
    public byte phaseCount;
    /**
     * Dash stage 0 to 4, run by updateSpecialMove. dashCount counts the repeats inside stage 0 and
     * inside the alternating stages 1 and 2.
     */
    public byte dashPhase;
    public byte dashCount;

    /**
     * Jack's map position in pixels. His screen position is posX + tileMap.offsetX and posY +
     * tileMap.offsetY, which clampCamera copies into jackBox.
     */
    public int posX;
    public int posY;

    /**
     * Set while a punch chain, spin or dash owns Jack. It blocks walking in handleInput and
     * handleJumpInput and sends updatePose into its attack branch; updateEnemyAI and trackBoss
     * read it to decide when enemies dodge or the boss backs off.
     */
    public boolean busy;
    public boolean spinning;
    /**
     * Makes Jack immune to enemy and boss hits in checkEnemyHit and checkBossHit, and shifts the
     * crate alignment test in checkHit by 10.
     */
    public boolean dashing;
    public boolean attacking;
    /**
     * True during the jab phase of a punch chain. It is cleared after two jabs, and updatePose
     * then steps through the kick poses without further presses.
     */
    public boolean comboActive;
    /**
     * Allows a new punch chain. handleJumpInput resets pose to 14 and hitCount only while it is
     * set, so a punch pressed mid-chain feeds the current chain instead of restarting it.
     */
    public boolean ready;
    /**
     * Set by each punch press and cleared when a jab lands, so the jab phase advances one jab per
     * press.
     */
    public boolean swingPending;
    /**
     * Limits the spin's 8-point health cost to a single charge per spin, even though every spin
     * step runs checkHit. Cleared when the spin lands.
     */
    public boolean struck;
    /**
     * Respawn blink in progress; enemy and boss hits are ignored while it is set. blinkDone splits
     * the blink into a 6-tick refill part and a 10-tick tail.
     */
    public boolean blinking;
    public boolean blinkDone;
    /**
     * Knock-back in progress. It is set when health reaches 0 or by a heavy enemy or boss hit, and
     * updateFlash and updateDeath act only while it is set.
     */
    public boolean hurt;
    public boolean visible;
    /**
     * updatePose does nothing while this is false. It is cleared for the respawn blink and set
     * again when the blink refills health.
     */
    public boolean animating;
    public boolean facingRight;
    /**
     * Spin sub-phases, one set at a time: rise, then turn (the turnStep flags), then land (the
     * landStep flags). updateSpecialMove moves one flag forward per tick.
     */
    public boolean spinRise;
    public boolean spinTurn;
    public boolean spinLand;
    /**
     * Result of checkBlocked. It is set when Jack's foot strip overlaps a solid tile, and
     * handleInput then refuses the upward step.
     */
    public boolean ceilingHit;
    public boolean turnStepOne;
    public boolean turnStepTwo;
    public boolean turnStepThree;
    public boolean turnStepFour;
    public boolean landStepOne;
    public boolean landStepTwo;
    public boolean landStepThree;
    /**
     * Set by an enemy or boss hit. While busy and hurt are both false, updatePose shows pose 8 for
     * one tick (hitPosePending), then clears it and returns canvas.phase to 1.
     */
    public boolean hitStun;
    public boolean hitPosePending;
    public boolean moving;

    /**
     * Direction flags for left, right, up and down (indices 0 to 3), set by handleInput. A
     * left-right or up-down pair that is both set stops the walk animation.
     */
    public boolean[] inputHeld = null;
    /**
     * Offset of the current attack box from jackBox's origin, as passed to setBox. checkHit adds
     * it to the origin to place the hit spark.
     */
    public int hitOffsetX;
    public int hitOffsetY;

    public Image enemyImage = null;
    /**
     * Indexed by sprite slot, not by enemy kind: typeSlots[kind] gives the slot for a kind.
     */
    public Animation[] enemySprites = null;
    public Image enemyMirrorImage = null;
    public Animation[] enemyMirrorSprites = null;
    /**
     * Portrait per slot, drawn at the right end of the HUD next to the enemy health bar.
     */
    public Image[] enemyHudImages = null;

    /**
     * Scratch Actor shared by enemy body tests, crate tests, enemy attack boxes and enemy tile
     * tests. Each user sets the box and the origin before colliding; the enemy attack code sets
     * the box and leaves the origin to checkEnemyHit.
     */
    public Actor hitBox = null;

    /**
     * Number of entries loadLevel read into enemyTypes, at most 5. It is also the number of sprite
     * slots loadEnemySprites builds.
     */
    public byte enemyTypeCount;
    /**
     * Enemy kinds available on this stage, in file order. spawnEnemies picks a random index into
     * it.
     */
    public byte[] enemyTypes = null;
    /**
     * Maps an enemy kind to its sprite slot. For example, with enemyTypes {3, 0}, typeSlots[3] = 0
     * and typeSlots[0] = 1. Every enemy sprite and frame-size lookup goes through this map.
     */
    public byte[] typeSlots = null;
    /**
     * Starting life per kind, 56 for each kind loadEnemySprites sets. It is also the full width of
     * the enemy health bar.
     */
    public byte[] enemyHealthMax = null;

    /**
     * Enemies alive in the current group. spawnEnemies fills slots from this value up to the group
     * size, and a finished death decrements it.
     */
    public byte spawned;
    /**
     * Enemies spawned so far in the current group. Once it equals groupTotals[groupIndex], the
     * next finished death stops further spawning.
     */
    public byte spawnTotal;
    public boolean spawning;

    /**
     * Enemy health bar state. spawnEffect fills it from the last enemy Jack hit, and it is hidden
     * when an enemy finishes dying.
     */
    public boolean enemyBarVisible;
    public byte enemyBarType;
    public byte enemyBarWidth;
    public short enemyBarIconX;
    public short enemyBarX;

    /**
     * Feet boxes for isEnemyBlocked, as setBox arguments x, y, width, height: row 0 is for kinds 0
     * to 2, row 1 for kind 3. The y values 55 and 83 place a 5-pixel strip at the bottom of the
     * 60- and 88-pixel frames.
     */
    public byte[][] boxOffsets = {{0, 55, 35, 5}, {0, 83, 35, 5}};
    public Random random = null;

    /**
     * Current sprite frame per enemy. It also selects the entry in the kind's offset table for
     * drawing and collision.
     */
    public byte[] enemyFrame = null;
    /**
     * Kind of each live enemy, copied from enemyTypes. Kinds 0 to 2 share the sprite0 tables and
     * kind 3 uses the sprite1 tables.
     */
    public byte[] enemyKind = null;
    /**
     * Remaining life. Light hits take 3 and heavy ones 5, and life at 0 or below turns the next
     * lying-down step into a death.
     */
    public byte[] enemyLife = null;
    /**
     * Per-enemy tick counter shared by the knock-down arc, the ground and getting-up steps and the
     * death blink. Each of these returns it to 0 when done.
     */
    public byte[] enemyCounter = null;
    /**
     * Knock-down stage per enemy. 0 and 1 run in updateEnemyKnockback, 2 to 6 in
     * updateEnemyStates.
     */
    public byte[] enemyState = null;

    /**
     * Enemy map position. paint and the collision tests add tileMap.offsetX/offsetY to reach
     * screen space.
     */
    public short[] enemyX = null;
    public short[] enemyY = null;

    /**
     * Selects both the sheet and the offset indexing. updateFacing and the movement code set it to
     * face Jack, so an enemy facing right stands on Jack's left.
     */
    public boolean[] enemyFacingRight = null;
    /**
     * Slot in use. The enemy loops run over groupSizes[groupIndex] slots and skip inactive ones.
     */
    public boolean[] enemyActive = null;
    /**
     * Death blink running; updateEnemyKnockback frees the slot after 6 ticks.
     */
    public boolean[] enemyDying = null;
    public boolean[] enemyVisible = null;
    /**
     * False while the enemy attacks, is hurt or is knocked down. Movement, AI and updateFacing
     * skip the enemy until it is set again.
     */
    public boolean[] enemyCanMove = null;

    // Simulated key bits that drive each enemy
    public int[] enemyInput = null;

    /**
     * Result of the last isEnemyBlocked test for this enemy.
     */
    public boolean[] enemyBlocked = null;
    /**
     * An attack sequence is running. updateEnemyAI starts a new one only while this is false.
     */
    public boolean[] enemyAttacking = null;
    /**
     * Hit but not knocked down. The enemy shows one tick of its hurt frame, then movement resumes.
     */
    public boolean[] enemyHurt = null;
    public boolean[] enemyHurtStart = null;
    /**
     * Knock-down sequence running, driven by enemyState and enemyCounter.
     */
    public boolean[] enemyKnockedDown = null;
    /**
     * Attack chosen by startEnemyAttack: the strike when true, the combo when false.
     */
    public boolean[] enemyUsesStrike = null;
    /**
     * One-hot step flags that updateEnemyAttacks advances for the strike and combo sequences, one
     * step per tick.
     */
    public boolean[] strikeStart = null;
    public boolean[] strikeSwing = null;
    public boolean[] comboStart = null;
    public boolean[] comboStepOne = null;
    public boolean[] comboStepTwo = null;
    /**
     * Alignment flags set by updateEnemyAI. An attack starts only once both are set, possibly on
     * different ticks, and both are cleared when it does.
     */
    public boolean[] enemyInRangeX = null;
    public boolean[] enemyInRangeY = null;
    /**
     * Latched after a dodge is chosen, so one dodge is picked per Jack attack. Cleared once Jack
     * is no longer busy.
     */
    public boolean[] enemyDodging = null;

    /**
     * 13 frame rectangles shared by enemy kinds 0 to 2; enemyFrame is the row index.
     */
    public static final short sprite0Frames[][] = {
        {0, 0, 29, 62},
        {29, 0, 38, 61},
        {67, 0, 33, 62},
        {100, 0, 38, 66},
        {138, 0, 57, 66},
        {0, 62, 35, 71},
        {35, 61, 53, 71},
        {88, 66, 33, 63},
        {122, 66, 61, 44},
        {121, 112, 71, 17},
        {0, 133, 41, 41},
        {42, 132, 41, 41},
        {91, 129, 31, 58}
    };

    /**
     * Draw offsets for sprite0: x, y pairs for the 13 frames at indices 0 to 25, then the
     * left-facing x offsets at 26 to 38. That layout is why left-facing lookups use 26 + frame.
     */
    public static final byte sprite0Offsets[] = {
        0, 0, -9, 0, -4, 0, -10, -4, -11, -4, -7, -9, -7, -9, -7, -3,
        -35, 0, -45, 40, -16, 19, -16, 19, -6, 2, -11, -11, -11, -13, -33, -19,
        -37, -9, -9, -9, -9, -9, -9
    };

    /**
     * 14 frame rectangles for enemy kind 3.
     */
    public static final short sprite1Frames[][] = {
        {0, 0, 34, 88},
        {34, 0, 40, 86},
        {74, 0, 35, 87},
        {109, 0, 41, 85},
        {150, 0, 49, 86},
        {0, 88, 59, 84},
        {59, 88, 49, 86},
        {107, 87, 48, 91},
        {156, 86, 43, 90},
        {0, 172, 28, 88},
        {28, 174, 32, 70},
        {60, 178, 63, 50},
        {60, 229, 79, 26},
        {139, 178, 36, 72}
    };

    /**
     * Same layout as sprite0Offsets for 14 frames: pairs at 0 to 27, then left-facing x offsets at
     * 28 to 41.
     */
    public static final byte sprite1Offsets[] = {
        0, 0, -4, 2, 0, 1, -4, 3, -6, 2, -4, 5, -4, 1, -3, -4,
        -3, -2, -2, 0, 0, 18, -28, 20, -46, 63, 0, 16, -11, -11, -11, -11,
        -17, -27, -17, -16, -11, 5, 0, 0, 0, 0
    };

    /**
     * Built by loadLevel. Its offsetX and offsetY act as the camera, turning map positions into
     * screen positions throughout the class.
     */
    public TileLayer tileMap = null;
    /**
     * Optional backdrop, drawn three times side by side. It stays null when the level file names
     * none.
     */
    public Image backdrop = null;
    public Image levelImage = null;
    public Animation tileSet = null;
    /**
     * Map size in pixels: columns or rows times the tile frame size. clampCamera and updateScroll
     * keep the offsets within these.
     */
    public int mapWidthPx;
    public int mapHeightPx;
    /**
     * Read through byte casts, so values above 127 do not survive the cast.
     */
    public byte mapRows;
    public byte mapCols;
    /**
     * First list read by loadLevel; it holds up to 2 values, counted by doorCount.
     */
    public byte[] doorIds;
    /**
     * Up to 11 tile ids read from the level file. startStage hands each one to
     * tileMap.setTile.
     */
    public byte[] doorFlags;
    /**
     * Counts of the two lists. loadLevel only ever increments them, so resetGroups must zero them
     * before each load, and startStage loops over doorFlagCount entries.
     */
    public byte doorCount;
    public byte doorFlagCount;
    /**
     * x of each of the three backdrop copies. startStage lays them edge to edge and scrollParallax
     * moves them.
     */
    public short[] parallaxX = null;
    /**
     * y at which the backdrop is drawn, and the height of the colour band above it.
     */
    public short parallaxOffset;
    /**
     * Four values read from the level file and passed, with each doorFlags tile id, to
     * tileMap.setTile.
     */
    public int[][] startRect = null;
    /**
     * Bytes of the level file already consumed. loadLevel skips this many first and adds every
     * byte it reads, so each call continues where the previous one stopped and reads the next
     * stage of the same file.
     */
    public int readOffset;
    /**
     * Incremented by each startStage. It picks the background colour in paint and enables the
     * parallax scroll on level 2.
     */
    public byte stageVariant;
    /**
     * Draw list built by sortDrawables: slot index and kind (1 enemy, 2 Jack, 3 crate, 4 drop) in
     * back-to-front order, with room for 15 entries.
     */
    public byte[] drawIndex = null;
    public byte[] drawKind = null;
    public byte drawCount = 0;
    /**
     * Set while an enemy group is active. The camera stops following horizontally, clampCamera
     * holds Jack inside the right screen edge, and enemy movement and AI run only while it is set.
     */
    public boolean scrollLocked;
    /**
     * Set when a group is cleared. updateScroll slides the map until it catches up with Jack and
     * then clears it.
     */
    public boolean scrolling;
    /**
     * Current enemy group. Every enemy loop runs up to groupSizes[groupIndex].
     */
    public byte groupIndex;
    public int scrollTarget;
    /**
     * Per group: the posX that triggers it, its simultaneous enemy slots, the total enemies to
     * spawn and whether it has fired. loadLevel reads the first three as triples.
     */
    public int[] groupTriggers = null;
    public byte groupTotal;
    public byte[] groupSizes = null;
    public byte[] groupTotals = null;
    public boolean[] groupUsed = null;
    /**
     * Screen point where Jack is held while the map scrolls; clampCamera puts map x posX -
     * cameraMinX at the screen's left edge. The constructor sets it to (100, 118).
     */
    public short cameraMinX;
    public short cameraMinY;
    /**
     * Set during the dash and the knock-back. It stops clampCamera from following posY and is
     * cleared when the move ends.
     */
    public boolean inputLocked;

    /**
     * Actor used only as the box of a dropped item in collectBonuses.
     */
    public Actor pickupBox = null;

    public Image bonusImage = null;
    /**
     * Two frames: row 0 is drawn for the health drop (bonusKind 0) and row 1 for the score drop
     * (bonusKind 1).
     */
    public Animation bonusSprite = null;
    public static final short bonusFrames[][] = {{0, 0, 48, 28}, {0, 29, 48, 34}};
    /**
     * Crates read from the level file, at most 10.
     */
    public byte bonusCount = 0;
    /**
     * Crate map positions. They are shifted by (-17, -8) when a crate breaks so the broken frame
     * lines up.
     */
    public short[] bonusX = null;
    public short[] bonusY = null;
    /**
     * Prop-sheet frame of each crate: 15 while intact, 16 once broken.
     */
    public byte[] bonusFrame = null;
    public boolean[] bonusVisible = null;
    /**
     * Crate already broken. It keeps the crate from being shown again by updateTriggers or hit
     * again by checkHit.
     */
    public boolean[] bonusTaken = null;
    /**
     * Breaking blink running; updateEffects turns it into a drop after 5 ticks.
     */
    public boolean[] bonusPending = null;
    public byte[] bonusAnim = null;
    /**
     * Map position of the dropped item, 7 right of and 18 below the broken crate's shifted
     * position.
     */
    public short[] bonusDropX = null;
    public short[] bonusDropY = null;
    /**
     * 0 restores 8 health, 1 adds 400 score.
     */
    public byte[] bonusKind = null;
    public boolean[] bonusDropActive = null;
    /**
     * Map position of the level 1 banner; paint draws it 35 pixels higher.
     */
    public int[] bannerPos = null;
    /**
     * Direction of travel. It toggles at each launch, so successive passes alternate sides.
     */
    public boolean bannerLeft;
    public boolean bannerShown;
    public byte bannerFrame;
    public byte bannerStep;
    /**
     * Hit sparks: screen position, prop-sheet frame (timer 13, then 14), the enemy slot they
     * belong to, and an active flag. paint draws each spark right after its enemy.
     */
    public short[] effectX = null;
    public short[] effectY = null;
    public byte[] effectTimer = null;
    public byte[] effectTarget = null;
    public boolean[] effectActive = null;
    /**
     * x of the hit point relative to jackBox during the spin and dash; the spark is placed at
     * jackBox.originX + hitPointX.
     */
    public int hitPointX;
    /**
     * Arms the level 1 intro enemies. updateBossIntro clears it after placing them and sets it
     * again when the dialog opens.
     */
    public boolean introPending = true;

    /**
     * Boss sheets. The left sheet becomes the SpriteLayer's main animation and the right sheet its
     * overlay, and boss.alternateFrames chooses between them.
     */
    public Image bossRightImage = null;
    public Image bossLeftImage = null;
    public Image bossBodyImage = null;
    public Animation bossRightSprite = null;
    public Animation bossLeftSprite = null;
    /**
     * Boss's map y; boss.originY is bossBaseY + tileMap.offsetY. All boss vertical hit tests
     * compare Jack's bottom with bossBaseY plus the current frame's bottom.
     */
    public int bossBaseY = 0;
    public SpriteLayer boss = null;

    /**
     * Rectangles in boss 1's right sheet, one per boss frame index used by the frame sequences
     * below.
     */
    public short boss1RightBoxes[][] = {
        {0, 0, 45, 75},
        {45, 0, 45, 75},
        {90, 0, 45, 75},
        {135, 0, 45, 75},
        {179, 9, 61, 66},
        {241, 2, 75, 26},
        {241, 28, 73, 51},
        {0, 75, 45, 75},
        {47, 75, 49, 74},
        {98, 75, 85, 72},
        {185, 78, 60, 71}
    };
    public short boss1LeftBoxes[][] = {
        {0, 2, 75, 26},
        {2, 28, 73, 51},
        {75, 9, 61, 66},
        {136, 0, 45, 75},
        {181, 0, 45, 75},
        {226, 0, 45, 75},
        {271, 0, 45, 75},
        {71, 78, 60, 71},
        {132, 75, 86, 72},
        {219, 75, 50, 74},
        {271, 75, 45, 75}
    };
    public short boss2RightBoxes[][] = {
        {0, 2, 35, 72},
        {46, 0, 22, 74},
        {79, 0, 25, 74},
        {105, 0, 25, 74},
        {0, 74, 33, 73},
        {35, 74, 36, 73},
        {72, 74, 20, 74},
        {92, 88, 49, 60},
        {64, 148, 75, 33},
        {0, 181, 75, 15},
        {49, 196, 82, 52}
    };
    public short boss2LeftBoxes[][] = {
        {10, 0, 25, 74},
        {37, 0, 25, 74},
        {73, 0, 21, 74},
        {107, 2, 34, 72},
        {0, 88, 49, 60},
        {49, 74, 19, 74},
        {70, 74, 36, 73},
        {108, 74, 33, 73},
        {3, 148, 75, 33},
        {66, 181, 75, 15},
        {10, 196, 82, 52}
    };
    public short boss3RightBoxes[][] = {
        {0, 0, 33, 72},
        {33, 8, 49, 62},
        {83, 0, 32, 87},
        {114, 8, 49, 62},
        {164, 0, 47, 84},
        {213, 0, 81, 69},
        {0, 89, 40, 75},
        {40, 89, 40, 75},
        {84, 89, 25, 75},
        {117, 94, 74, 15},
        {119, 115, 56, 54},
        {176, 126, 72, 35}
    };
    public short boss3LeftBoxes[][] = {
        {0, 0, 80, 69},
        {82, 0, 47, 85},
        {129, 8, 49, 62},
        {178, 0, 33, 86},
        {210, 8, 49, 62},
        {260, 0, 33, 72},
        {102, 93, 74, 16},
        {45, 126, 71, 35},
        {118, 115, 56, 54},
        {184, 89, 24, 75},
        {213, 89, 40, 75},
        {254, 90, 40, 75}
    };
    /**
     * Same widths and heights as boss1RightBoxes, with x and y zero. They become
     * boss.altFrameBoxes, so a boss collision box takes its position from the offset tables alone.
     */
    public short boss1Hitboxes[][] = {
        {0, 0, 45, 75},
        {0, 0, 45, 75},
        {0, 0, 45, 75},
        {0, 0, 45, 75},
        {0, 0, 61, 66},
        {0, 0, 75, 26},
        {0, 0, 73, 51},
        {0, 0, 45, 75},
        {0, 0, 49, 74},
        {0, 0, 85, 72},
        {0, 0, 60, 71}
    };
    /**
     * Widths and heights of boss1LeftBoxes with zero x and y, handed to the SpriteLayer
     * constructor as the left-sheet frame sizes.
     */
    public short boss1Frames[][] = {
        {0, 0, 75, 26},
        {0, 0, 73, 51},
        {0, 0, 61, 66},
        {0, 0, 45, 75},
        {0, 0, 45, 75},
        {0, 0, 45, 75},
        {0, 0, 45, 75},
        {0, 0, 60, 71},
        {0, 0, 86, 72},
        {0, 0, 50, 74},
        {0, 0, 45, 75}
    };
    /**
     * Boss 2's right-sheet sizes, built the same way as boss1Hitboxes.
     */
    public short boss2Hitboxes[][] = {
        {0, 0, 35, 72},
        {0, 0, 22, 74},
        {0, 0, 25, 74},
        {0, 0, 25, 74},
        {0, 0, 33, 73},
        {0, 0, 36, 73},
        {0, 0, 20, 74},
        {0, 0, 49, 60},
        {0, 0, 75, 33},
        {0, 0, 75, 15},
        {0, 0, 82, 52}
    };
    public short boss2Frames[][] = {
        {0, 0, 25, 74},
        {0, 0, 25, 74},
        {0, 0, 21, 74},
        {0, 0, 34, 72},
        {0, 0, 49, 60},
        {0, 0, 19, 74},
        {0, 0, 36, 73},
        {0, 0, 33, 73},
        {0, 0, 75, 33},
        {0, 0, 75, 15},
        {0, 0, 82, 52}
    };
    /**
     * Boss 3's right-sheet sizes, built the same way; boss 3 has 12 frames where the others have
     * 11.
     */
    public short boss3Hitboxes[][] = {
        {0, 0, 33, 72},
        {0, 0, 49, 62},
        {0, 0, 32, 87},
        {0, 0, 49, 62},
        {0, 0, 47, 84},
        {0, 0, 81, 69},
        {0, 0, 40, 75},
        {0, 0, 40, 75},
        {0, 0, 25, 75},
        {0, 0, 74, 15},
        {0, 0, 56, 54},
        {0, 0, 72, 35}
    };
    public short boss3Frames[][] = {
        {0, 0, 80, 69},
        {0, 0, 47, 85},
        {0, 0, 49, 62},
        {0, 0, 33, 86},
        {0, 0, 49, 62},
        {0, 0, 33, 72},
        {0, 0, 74, 16},
        {0, 0, 71, 35},
        {0, 0, 56, 54},
        {0, 0, 24, 75},
        {0, 0, 40, 75},
        {0, 0, 40, 75}
    };

    /**
     * Per-frame x, y draw offsets for boss 1's left sheet (boss.frameOffsets). The collision boxes
     * add them too.
     */
    public short boss1LeftOffsets[][] = {
        {0, 49},
        {0, 24},
        {-16, 9},
        {0, 0},
        {0, 0},
        {0, 0},
        {0, 0},
        {0, 4},
        {-15, 3},
        {-5, 1},
        {0, 0}
    };

    /**
     * Offsets for boss 1's right sheet (boss.altFrameOffsets).
     */
    public short boss1RightOffsets[][] = {
        {0, 0},
        {0, 0},
        {0, 0},
        {0, 0},
        {0, 9},
        {-30, 49},
        {-28, 24},
        {0, 0},
        {0, 1},
        {0, 3},
        {-15, 4}
    };

    public short boss2LeftOffsets[][] = {
        {-2, 0},
        {-2, 0},
        {0, 0},
        {-7, 2},
        {-30, 14},
        {0, 0},
        {-8, 0},
        {-6, 0},
        {0, 41},
        {0, 59},
        {-62, 22}
    };

    public short boss2RightOffsets[][] = {
        {-7, 2},
        {0, 0},
        {-2, 0},
        {-2, 0},
        {-6, 0},
        {-8, 0},
        {0, 0},
        {0, 14},
        {-55, 41},
        {-55, 59},
        {0, 22}
    };

    public short boss3LeftOffsets[][] = {
        {-56, 0},
        {-23, -10},
        {-25, 13},
        {-9, -11},
        {-25, 13},
        {0, 3},
        {0, 59},
        {0, 40},
        {-17, 0},
        {0, 0},
        {-15, 0},
        {-15, 0}
    };

    public short boss3RightOffsets[][] = {
        {-8, 3},
        {0, 13},
        {0, -12},
        {0, 13},
        {0, 6},
        {0, 0},
        {0, 0},
        {0, 0},
        {0, 0},
        {-49, 60},
        {-14, 0},
        {-47, 40}
    };

    /**
     * Frame sequences, not timings. loadBossAssets assigns boss1Delays to boss.rightFrames,
     * boss1Counts to leftFrames, boss1Steps to upFrames, boss1Ranges to downFrames, boss1Widths to
     * idleFrames and boss1Heights to hurtFrames. Each value is a row index into the boss frame
     * tables.
     */
    public int boss1Delays[] = {5, 4, 5, 6};
    public int boss1Counts[] = {7};
    public int boss1Steps[] = {1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public int boss1Ranges[] = {10, 9, 8, 10};
    public int boss1Widths[] = {3, 2, 2, 2, 3};
    public int boss1Heights[] = {2, 6, 6, 6, 5, 5, 2};

    /**
     * Boss 2's sequences, assigned the same way. For example, boss2Ranges {5, 4, 10, 5} is its
     * left-sheet punch, and updateBossAttacks tests only the frame-10 step for a hit on level 4.
     */
    public int boss2Delays[] = {5, 6, 5, 7};
    public int boss2Counts[] = {3};
    public int boss2Steps[] = {8, 8, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9};
    public int boss2Ranges[] = {5, 4, 10, 5};
    public int boss2Widths[] = {5, 0, 2, 1, 5};
    public int boss2Heights[] = {2, 6, 6, 6, 5, 5, 2};

    /**
     * Boss 3's sequences. boss3Heights {9, 8, 8, 8, 0, 0, 9} is its left-sheet leap, in which
     * bossLeap raises it 10 on each frame 8 and drops it 15 on each frame 0, a net change of 0.
     */
    public int boss3Delays[] = {9, 10, 9, 11};
    public int boss3Counts[] = {5};
    public int boss3Steps[] = {7, 7, 7, 6, 6, 6, 6, 6, 6, 6, 6, 6};
    public int boss3Ranges[] = {9, 4, 3, 3, 9};
    public int boss3Widths[] = {9, 2, 1, 9};
    public int boss3Heights[] = {9, 8, 8, 8, 0, 0, 9};

    /**
     * Right-sheet sequences for boss 1: boss1Pauses goes to altIdleFrames, boss1Rests to
     * altRightFrames, boss1Speeds to altLeftFrames, boss1Frames2 to altUpFrames, boss1Extra to
     * altDownFrames and boss1Extra2 to deathFrames.
     */
    public int boss1Pauses[] = {1, 2, 1, 0};
    public int boss1Rests[] = {10};
    public int boss1Speeds[] = {6, 6, 6, 5, 5, 5, 5, 5, 5, 5, 5, 5};
    public int boss1Frames2[] = {7, 8, 9, 7};
    public int boss1Extra[] = {3, 4, 4, 4, 3};
    public int boss1Extra2[] = {2, 5, 5, 5, 6, 6, 2};

    /**
     * Boss 2's right-sheet sequences, in the same order of assignment as boss 1's.
     */
    public int boss2Speeds[] = {6, 5, 6, 4};
    public int boss2Rests[] = {0};
    public int boss2Speeds2[] = {8, 8, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9};
    public int boss2Frames2[] = {6, 7, 10, 6};
    public int boss2Extra[] = {6, 3, 1, 2, 6};
    public int boss2Extra2[] = {2, 5, 5, 5, 6, 6, 2};

    /**
     * Boss 3's right-sheet sequences; boss3Extra2 is the right-sheet leap that bossLeap steps
     * through.
     */
    public int boss3Speeds[] = {8, 7, 8, 6};
    public int boss3Rests[] = {0};
    public int boss3Speeds2[] = {11, 11, 11, 9, 9, 9, 9, 9, 9, 9, 9, 9};
    public int boss3Frames2[] = {8, 1, 2, 2, 8};
    public int boss3Extra[] = {8, 3, 4, 8};
    public int boss3Extra2[] = {8, 10, 10, 10, 5, 5, 8};

    /**
     * Allocates every fixed-size array and the shared hitBox. The sheets, map and boss are created
     * later by loadJackSprites, startStage, loadEnemySprites and loadBossAssets.
     */
    public GameLevel(StoryCanvas canvas) {
        this.canvas = canvas;
        startScene = canvas.playScreen;
        inputHeld = new boolean[4];
        hitBox = new Actor(canvas.propSheet);
        enemyTypes = new byte[5];
        enemyHealthMax = new byte[5];
        typeSlots = new byte[5];
        random = new Random();
        enemyKind = new byte[5];
        enemyLife = new byte[5];
        enemyFrame = new byte[5];
        enemyCounter = new byte[5];
        enemyState = new byte[5];
        enemyX = new short[5];
        enemyY = new short[5];
        enemyFacingRight = new boolean[5];
        enemyActive = new boolean[5];
        enemyDying = new boolean[5];
        enemyVisible = new boolean[5];
        enemyCanMove = new boolean[5];
        enemyInput = new int[5];
        enemyAttacking = new boolean[5];
        enemyHurt = new boolean[5];
        enemyHurtStart = new boolean[5];
        enemyKnockedDown = new boolean[5];
        enemyBlocked = new boolean[5];
        enemyUsesStrike = new boolean[5];
        strikeStart = new boolean[5];
        strikeSwing = new boolean[5];
        comboStart = new boolean[5];
        comboStepOne = new boolean[5];
        comboStepTwo = new boolean[5];
        enemyInRangeX = new boolean[5];
        enemyInRangeY = new boolean[5];
        enemyDodging = new boolean[5];
        groupTriggers = new int[10];
        groupSizes = new byte[10];
        groupTotals = new byte[10];
        groupUsed = new boolean[10];
        doorIds = new byte[2];
        doorFlags = new byte[11];
        startRect = new int[1][4];
        parallaxX = new short[3];
        bannerPos = new int[2];
        bonusX = new short[10];
        bonusY = new short[10];
        bonusFrame = new byte[10];
        bonusVisible = new boolean[10];
        bonusTaken = new boolean[10];
        bonusAnim = new byte[10];
        bonusPending = new boolean[10];
        bonusDropX = new short[10];
        bonusDropY = new short[10];
        bonusKind = new byte[10];
        bonusDropActive = new boolean[10];
        effectX = new short[10];
        effectY = new short[10];
        effectTimer = new byte[10];
        effectTarget = new byte[10];
        effectActive = new boolean[10];
        drawIndex = new byte[15];
        drawKind = new byte[15];

        // Sets the screen point where the camera holds Jack while scrolling.
        setCameraMin(100, 118);
    }

    /**
     * Builds Jack's two sheets, the HUD portrait and the drop sheet, and creates jackBox and
     * pickupBox over jackSprite. It must run before resetJack, clampCamera or any collision test,
     * all of which dereference jackBox.
     */
    public final void loadJackSprites() {
        jackImage = ImageCache.loadImage("other/jack.png");
        jackSprite = new Animation(jackImage, jackFrames);
        ImageCache.releaseImage("other/jack.png");
        jackImage = null;
        jackMirrorImage = ImageCache.loadImage("other/jack1.png");
        jackMirrorSprite = new Animation(jackMirrorImage, jackFrames);
        ImageCache.releaseImage("other/jack1.png");
        jackMirrorImage = null;
        hudIcon = ImageCache.loadImage("other/jackb.png");
        jackBox = new Actor(jackSprite);
        bonusImage = ImageCache.loadImage("other/bm.png");
        bonusSprite = new Animation(bonusImage, bonusFrames);
        ImageCache.releaseImage("other/bm.png");
        bonusImage = null;
        pickupBox = new Actor(jackSprite);
        // Fixed 26 x 70 body. jackBox.height is the value every vertical alignment test adds to
        // posY to find Jack's feet.
        jackBox.width = 26;
        jackBox.height = 70;
    }

    /**
     * Loads the next stage of the current level and prepares the map, backdrop and triggers.
     * resetGroups must have zeroed doorFlagCount and the group state first, as finishStage does.
     */
    public final void startStage() {
        loadLevel(canvas.currentLevel);
        // Each tile id from the second list is applied with the same startRect.
        for (int i = 0; i < doorFlagCount; i++) {
            tileMap.setTile(doorFlags[i], startRect);
        }
        // Counts the stages loaded; paint and scrollParallax switch on it.
        stageVariant++;
        if (backdrop != null) {
            // Three copies at x 0, w and 2w, where w is the backdrop width.
            for (int i = 0; i < 3; i++) {
                parallaxX[i] = (short) (backdrop.getWidth() * i);
            }
        }
        switch (canvas.currentLevel) {
            case 1:
                parallaxOffset = 0;
                break;
            case 2:
                if (stageVariant < 3) {}
                parallaxOffset = 0;
                break;
            default:
                break;
        }
        // Whatever the switch chose, the backdrop ends up drawn from y 0.
        parallaxOffset = 0;
        // Shows crates already on screen and fires the first group if its trigger is at or before
        // posX.
        updateTriggers();
    }

    /**
     * Drops the stage's map, tile set and backdrop before the next load.
     */
    public final void unloadStage() {
        backdrop = null;
        tileMap = null;
        tileSet = null;
    }

    /**
     * Builds one sprite slot per entry of enemyTypes and records the kind-to-slot map in
     * typeSlots. Sheets are loaded for kinds 0 and 3. The frameWidth and frameHeight set here are
     * the body size that the AI, the hit tests and the depth sort use.
     */
    public final void loadEnemySprites() {
        enemySprites = new Animation[enemyTypeCount];
        enemyMirrorSprites = new Animation[enemyTypeCount];
        enemyHudImages = new Image[enemyTypeCount];
        for (int i = 0; i < enemyTypeCount; i++) {
            if (enemyTypes[i] == 0) {
                enemyImage = ImageCache.loadImage("other/e0.png");
                enemyMirrorImage = ImageCache.loadImage("other/e01.png");
                enemyHudImages[i] = ImageCache.loadImage("other/ex0.png");
                enemySprites[i] = new Animation(enemyImage, sprite0Frames);
                enemyMirrorSprites[i] = new Animation(enemyMirrorImage, sprite0Frames);
                ImageCache.releaseImage("other/e0.png");
                ImageCache.releaseImage("other/e01.png");
            } else if (enemyTypes[i] == 3) {
                enemyImage = ImageCache.loadImage("other/e1.png");
                enemyMirrorImage = ImageCache.loadImage("other/e11.png");
                enemyHudImages[i] = ImageCache.loadImage("other/ex1.png");
                enemySprites[i] = new Animation(enemyImage, sprite1Frames);
                enemyMirrorSprites[i] = new Animation(enemyMirrorImage, sprite1Frames);
                ImageCache.releaseImage("other/e1.png");
                ImageCache.releaseImage("other/e11.png");
            }
            enemyImage = null;
            enemyMirrorImage = null;
            // Records this kind's slot; a kind listed twice ends up mapped to its later slot.
            typeSlots[enemyTypes[i]] = (byte) i;
            switch (enemyTypes[i]) {
                case 0:
                    enemySprites[i].frameWidth = 30;
                    enemySprites[i].frameHeight = 60;
                    enemyHealthMax[0] = 56;
                    break;
                case 1:
                    enemySprites[i].frameWidth = 30;
                    enemySprites[i].frameHeight = 60;
                    enemyHealthMax[1] = 56;
                    break;
                case 2:
                    enemySprites[i].frameWidth = 30;
                    enemySprites[i].frameHeight = 60;
                    enemyHealthMax[2] = 56;
                    break;
                // Kind 3 is larger, 35 x 88 against 30 x 60 for the other kinds.
                case 3:
                    enemySprites[i].frameWidth = 35;
                    enemySprites[i].frameHeight = 88;
                    enemyHealthMax[3] = 56;
                    break;
                default:
                    break;
            }
        }
    }

    public final void releaseEnemySprites() {
        enemySprites = null;
        enemyMirrorSprites = null;
        enemyHudImages = null;
    }

    /**
     * Places Jack at map (18, 72), standing in pose 6, facing right, with no move in progress.
     * jackBox.originX holds cameraMinX until clampCamera recomputes it from posX.
     */
    public final void resetJack() {
        posX = 18;
        posY = 72;
        jackBox.originX = cameraMinX;
        visible = true;
        animating = true;
        busy = false;
        hitStun = false;
        moving = false;
        facingRight = true;
        blinking = false;
        phaseCount = 0;
        knockbackPhase = 0;
        pose = 6;
        ready = true;
        hurt = false;
        dashing = false;
        spinning = false;
        dashPhase = 0;
        dashCount = 0;
        bannerShown = false;
        enemyBarVisible = false;
        blinking = false;
        blinkDone = false;
    }

    /**
     * Clears group and crate progress and the list counts, so the next loadLevel starts counting
     * from zero.
     */
    public final void resetGroups() {
        groupIndex = 0;
        doorFlagCount = 0;
        doorCount = 0;
        scrollLocked = false;
        scrolling = false;
        inputLocked = false;
        groupTotal = 0;
        for (int i = 0; i < 10; i++) {
            groupUsed[i] = false;
            groupSizes[i] = 0;
            groupTotals[i] = 0;
            bonusVisible[i] = false;
            bonusTaken[i] = false;
            bonusAnim[i] = 0;
            bonusPending[i] = false;
            bonusDropActive[i] = false;
        }
    }

    /**
     * Frees every enemy slot and clears the spawn counts and per-enemy counters and states.
     */
    public final void resetEnemies() {
        spawned = 0;
        spawnTotal = 0;
        spawning = false;
        for (int i = 0; i < 5; i++) {
            enemyActive[i] = false;
            enemyAttacking[i] = false;
            enemyHurt[i] = false;
            enemyCounter[i] = 0;
            enemyState[i] = 0;
        }
    }

    /**
     * Draws one frame: colour band, backdrop copies, the tile layer given, the boss, then enemies,
     * Jack, crates and drops in depth order, the banner and finally the HUD.
     */
    public final void paint(Graphics graphics, int layer) {
        // Colour depends on the level and, for levels 2 and 6, on the stage within the level.
        switch (canvas.currentLevel) {
            case 1:
                graphics.setColor(6450912);
                break;
            case 2:
                if (stageVariant < 3) {
                    graphics.setColor(5781568);
                    break;
                }
                graphics.setColor(2105376);
                break;
            case 3:
                graphics.setColor(3166216);
                break;
            case 4:
                graphics.setColor(2631720);
                break;
            case 5:
                graphics.setColor(3158064);
                break;
            case 6:
                switch (stageVariant) {
                    case 1:
                        graphics.setColor(6450912);
                        break;
                    case 2:
                        graphics.setColor(2631720);
                        break;
                    case 3:
                        graphics.setColor(3158064);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Fills the band above the backdrop, whose height is parallaxOffset.
        graphics.fillRect(0, 0, GameCanvasBase.screenWidth, parallaxOffset);
        if (backdrop != null) {
            graphics.drawImage(backdrop, parallaxX[0], parallaxOffset, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(backdrop, parallaxX[1], parallaxOffset, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(backdrop, parallaxX[2], parallaxOffset, Graphics.TOP | Graphics.LEFT);
        }
        tileMap.draw(graphics, layer);
        sortDrawables();
        // The boss is drawn before the depth-sorted list, so it is always behind enemies and Jack.
        if (boss != null) {
            boss.paint(graphics);
            // Prop-sheet frame 14 marks a boss that is hurt but not knocked down. It is placed
            // from the current frame's offsets for whichever sheet is showing.
            if (canvas.propSheet != null && boss.hurt && !boss.knockedDown) {
                if (boss.alternateFrames) {
                    canvas.propSheet.drawRect(graphics, 14, boss.originX + boss.altFrameOffsets[boss.frames[boss.frame]][0] + 15, boss.originY + boss.altFrameOffsets[boss.frames[boss.frame]][1]);
                } else {
                    canvas.propSheet.drawRect(graphics, 14, boss.originX + boss.frameOffsets[boss.frames[boss.frame]][0] + 2, boss.originY + boss.frameOffsets[boss.frames[boss.frame]][1]);
                }
            }
        }
        // Draw enemies, Jack, crates and drops in depth order
        for (int i = 0; i < drawCount; i++) {
            // drawIndex is the enemy, crate or drop slot, and 0 for Jack.
            byte index = drawIndex[i];
            switch (drawKind[i]) {
                case 1: {
                    int x = enemyX[index] + tileMap.offsetX;
                    int y = enemyY[index] + tileMap.offsetY;
                    byte[] offsets = null;
                    int mirrorBase = 0;
                    // Kinds 0 to 2 share sprite0's offsets, whose left-facing x values start at
                    // 26; kind 3's start at 28.
                    if (enemyKind[index] == 0 || enemyKind[index] == 1 || enemyKind[index] == 2) {
                        offsets = sprite0Offsets;
                        mirrorBase = 26;
                    } else if (enemyKind[index] == 3) {
                        offsets = sprite1Offsets;
                        mirrorBase = 28;
                    }
                    if (enemyVisible[index]) {
                        if (enemyFacingRight[index]) {
                            enemySprites[typeSlots[enemyKind[index]]].drawRect(graphics, enemyFrame[index], x + offsets[enemyFrame[index] * 2], y + offsets[enemyFrame[index] * 2 + 1]);
                        } else {
                            // Facing left, x comes from mirrorBase + frame while y still comes
                            // from the pair. For example, kind 0 on frame 4 draws at (x - 11, y -
                            // 4) facing right and at (x - 33, y - 4) facing left, from
                            // sprite0Offsets[8], [9] and [30].
                            enemyMirrorSprites[typeSlots[enemyKind[index]]].drawRect(graphics, enemyFrame[index], x + offsets[mirrorBase + enemyFrame[index]], y + offsets[enemyFrame[index] * 2 + 1]);
                        }
                    }
                    // Sparks are drawn right after their enemy, so they layer with it in the depth
                    // order.
                    for (int j = 0; j < 10; j++) {
                        if (effectActive[j] && effectTarget[j] == index) {
                            canvas.propSheet.drawRect(graphics, effectTimer[j], effectX[j], effectY[j]);
                        }
                    }
                    break;
                }
                case 2:
                    if (visible) {
                        if (facingRight) {
                            // For example, pose 11 facing right draws at originX + jackOffsets[22]
                            // = +0 and originY + jackOffsets[23] = -6. Facing left, its x comes
                            // from jackOffsets[52 + 11] = -26.
                            int x = jackBox.originX + jackOffsets[pose * 2];
                            int y = jackBox.originY + jackOffsets[pose * 2 + 1];
                            jackSprite.drawRect(graphics, pose, x, y);
                            break;
                        }
                        int x = jackBox.originX + jackOffsets[52 + pose];
                        int y = jackBox.originY + jackOffsets[pose * 2 + 1];
                        jackMirrorSprite.drawRect(graphics, pose, x, y);
                    }
                    break;
                case 3:
                    canvas.propSheet.drawRect(graphics, bonusFrame[index], bonusX[index] + tileMap.offsetX, bonusY[index] + tileMap.offsetY);
                    break;
                case 4:
                    bonusSprite.drawRect(graphics, bonusKind[index], bonusDropX[index] + tileMap.offsetX, bonusDropY[index] + tileMap.offsetY);
                    break;
                default:
                    break;
            }
        }
        // The banner is drawn only on level 1 and only during passes that travel right.
        if (canvas.currentLevel == 1 && bannerShown && bannerLeft) {
            canvas.propSheet.drawRect(graphics, bannerFrame, bannerPos[0] + tileMap.offsetX, bannerPos[1] + tileMap.offsetY - 35);
        }
        // HUD: portrait, a health bar 2 pixels tall and health pixels wide, the lives and score
        // counters, and the bar of the last enemy hit.
        if (StoryCanvas.inBattle) {
            graphics.drawImage(hudIcon, 0, 5, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(16306192);
            graphics.fillRect(22, 16, health, 2);
            canvas.numberView.draw(graphics, 67, 21);
            canvas.secondaryNumberView.draw(graphics, 40, 4);
            if (enemyBarVisible) {
                graphics.drawImage(enemyHudImages[typeSlots[enemyBarType]], enemyBarIconX, 5, Graphics.TOP | Graphics.LEFT);
                graphics.fillRect(enemyBarX, 16, enemyBarWidth, 2);
            }
        }
    }

    // Handles direction presses that start walking, attacks and the dash
    public final void handleJumpInput() {
        int keys;
        // Nothing happens while KEY_SOFT_L is held. Direction bits are tested first, so punch and
        // dash are read only when no direction is pressed.
        if (((keys = canvas.keyState) & BaseCanvas.KEY_SOFT_L) == 0) {
            // These bits are the ones handleInput moves left on. Turning away from the current
            // facing cancels a punch chain through endCombo.
            if ((keys & 0x400004) != 0) {
                if (facingRight) {
                    endCombo();
                }
                facingRight = false;
                // Only starts the walk from pose 0; the steps themselves are taken in handleInput.
                if (!busy && !moving) {
                    pose = 0;
                    moving = true;
                    return;
                }
            } else if ((keys & 0x1000020) != 0) {
                if (!facingRight) {
                    endCombo();
                }
                facingRight = true;
                if (!busy && !moving) {
                    pose = 0;
                    moving = true;
                    return;
                }
            } else if ((keys & (BaseCanvas.KEY_ACTION_UP | BaseCanvas.KEY_2)) != 0) {
                if (!busy && !moving) {
                    pose = 0;
                    moving = true;
                    return;
                }
            } else if ((keys & (BaseCanvas.KEY_ACTION_DOWN | BaseCanvas.KEY_8)) != 0) {
                if (!busy && !moving) {
                    pose = 0;
                    moving = true;
                    return;
                }
            } else {
                // Punch. Each press sets swingPending; a new chain at pose 14 starts only when
                // ready, otherwise the press feeds the current chain.
                if ((keys & 0x800100) != 0) {
                    busy = true;
                    attacking = true;
                    swingPending = true;
                    if (ready) {
                        ready = false;
                        pose = 14;
                        hitCount = 0;
                        comboActive = true;
                    }
                    canvas.resetTimer(null, 8);
                    return;
                }
                // Dash to the left. It sets canvas.phase to 2 and locks input, and
                // updateSpecialMove then runs it.
                if ((keys & 0x80000) != 0) {
                    facingRight = false;
                    busy = true;
                    dashing = true;
                    inputLocked = true;
                    canvas.phase = 2;
                    return;
                }
                if ((keys & 0x200000) != 0) {
                    facingRight = true;
                    busy = true;
                    dashing = true;
                    inputLocked = true;
                    canvas.phase = 2;
                }
            }
        }
    }

    // Starts the spinning special attack, which needs at least 9 health
    public final void startSpin() {
        // The spin costs 8 health once it lands a hit, so requiring 9 leaves at least 1: a landed
        // spin from 9 ends at 1.
        if ((canvas.keyState & 0x40000) != 0 && !dashing && !hurt && health >= 9) {
            canvas.phase = 2;
            busy = true;
            spinning = true;
            attacking = false;
            ready = true;
            pose = 20;
            spinRise = true;
            // Shifts originX to line up pose 20. The spin's later shifts cancel this one; facing
            // right they are -16, +16, +16, -32 and +16, which sum to 0, so Jack lands where he
            // started.
            if (facingRight) {
                jackBox.originX -= 16;
                return;
            }
            jackBox.originX += 20;
        }
    }

    // Processes d-pad movement
    public final void handleInput() {
        // Runs only while canvas.originX is 1 and canvas.phase is 1. The dash, spin and hit code
        // set phase to 2 or 3, which stops walking until they restore 1.
        if (canvas.originX == 1 && canvas.phase == 1) {
            int keys;
            if (((keys = canvas.keyState) & 0x400004) != 0) {
                inputHeld[0] = true;
                facingRight = false;
                if (!busy) {
                    moving = true;
                    // 4 pixels per tick horizontally and 2 vertically. Each step re-clamps the
                    // camera and picks up any drop underfoot.
                    posX -= 4;
                    updateFacing();
                    clampCamera();
                    collectBonuses();
                }
            }
            if ((keys & 0x1000020) != 0) {
                inputHeld[1] = true;
                facingRight = true;
                if (!busy) {
                    moving = true;
                    posX += 4;
                    updateFacing();
                    clampCamera();
                    // Only moving right can reach a group trigger or the map's right end, so those
                    // checks are made here only.
                    updateTriggers();
                    checkStageEnd();
                    collectBonuses();
                }
            }
            if ((keys & (BaseCanvas.KEY_ACTION_UP | BaseCanvas.KEY_2)) != 0) {
                inputHeld[2] = true;
                if (!busy) {
                    // Upward movement is refused when Jack's foot strip touches a solid tile.
                    // Downward movement is limited instead by clampCamera's map-bottom clamp.
                    checkBlocked();
                    if (!ceilingHit) {
                        moving = true;
                        posY -= 2;
                        clampCamera();
                        collectBonuses();
                    }
                }
            }
            if ((keys & (BaseCanvas.KEY_ACTION_DOWN | BaseCanvas.KEY_8)) != 0) {
                inputHeld[3] = true;
                if (!busy) {
                    moving = true;
                    posY += 2;
                    clampCamera();
                    collectBonuses();
                }
            }
            // Opposing directions held together cancel the walk animation.
            for (int i = 0; i < 4; i++) {
                if (inputHeld[0] && inputHeld[1] || inputHeld[2] && inputHeld[3]) {
                    moving = false;
                }
            }
        }
    }

    // Cancels a running punch combo
    public final void endCombo() {
        // Acts only during a punch chain. busy stays set if a spin or dash is also running.
        if (attacking) {
            attacking = false;
            hitCount = 0;
            comboActive = false;
            swingPending = false;
            ready = true;
            if (!spinning && !dashing) {
                busy = false;
            }
        }
    }

    // Finishes the stage once the map has scrolled to its right end
    private void checkStageEnd() {
        // This offset is the lowest value clampCamera allows, so the test is true only once the
        // map's right edge is on screen.
        if (tileMap.offsetX == GameCanvasBase.screenWidth - mapWidthPx) {
            // canvas.busy is set by loadLevel when the stage ends with '#'. In that case the level
            // number advances and a new level loads on the loading thread; otherwise the next
            // stage of the same level file is loaded in place.
            if (canvas.busy) {
                canvas.currentLevel++;
                // Past level 6 the game is won.
                if (canvas.currentLevel > 6) {
                    canvas.won = true;
                    canvas.beginCurtain();
                } else {
                    releaseEnemySprites();
                    unloadStage();
                    canvas.saveProgress();
                    canvas.startLoadingThread();
                }
                // Moving on to level 4 also starts the second fight.
                if (canvas.currentLevel == 4) {
                    canvas.startFight(canvas.fightTwo, "second", 2);
                    return;
                }
            } else {
                // Same-level reload. The order matters: startStage needs resetGroups' zeroed
                // counts, and loadEnemySprites needs the enemyTypes that startStage's loadLevel
                // fills.
                canvas.originX = 3;
                startScene.fireOffset = 50;
                startScene.state = 3;
                unloadStage();
                releaseEnemySprites();
                resetJack();
                resetGroups();
                resetEnemies();
                startStage();
                loadEnemySprites();
                clampCamera();
            }
        }
    }

    /**
     * Same stage change as checkStageEnd, without the map-edge test and without the level 4 fight.
     */
    public final void finishStage() {
        if (canvas.busy) {
            canvas.currentLevel++;
            if (canvas.currentLevel > 6) {
                canvas.won = true;
                canvas.beginCurtain();
                return;
            }
            unloadStage();
            releaseEnemySprites();
            canvas.saveProgress();
            canvas.startLoadingThread();
            return;
        }
        canvas.originX = 3;
        startScene.fireOffset = 50;
        startScene.state = 3;
        unloadStage();
        releaseEnemySprites();
        resetJack();
        resetGroups();
        resetEnemies();
        startStage();
        loadEnemySprites();
        clampCamera();
    }

    // Advances the spin attack and the dash sequences
    public final void updateSpecialMove() {
        // Advances one step per tick of the spin (spinRise, spinTurn, spinLand) or of the dash.
        // Each step sets the attack box on jackBox and runs checkHit with heavy set to true.
        if (busy) {
            if (spinning) {
                if (spinRise) {
                    // pose goes 21, 22, 23. The first two steps raise Jack 10 each and the third
                    // ends the rise; the landing's two 10-pixel drops bring him back to his
                    // starting height.
                    pose++;
                    if (pose <= 22) {
                        jackBox.originY -= 10;
                        switch (pose) {
                            case 21:
                                if (facingRight) {
                                    hitOffsetX = jackOffsets[42] + 24;
                                    hitPointX = hitOffsetX + 9;
                                } else {
                                    // Facing left, the x offset comes from the mirrored part of
                                    // the table, at 52 + pose = 73.
                                    hitOffsetX = jackOffsets[73];
                                    hitPointX = hitOffsetX;
                                    jackBox.originX -= 4;
                                }
                                hitOffsetY = jackOffsets[43];
                                jackBox.setBox(hitOffsetX, hitOffsetY, 9, 7);
                                // checkHit runs on every step, but struck makes only the first
                                // landed hit cost 8 health.
                                if (checkHit(hitPointX, hitOffsetY, true) && !struck) {
                                    struck = true;
                                    health -= 8;
                                    return;
                                }
                                return;
                            case 22:
                                if (facingRight) {
                                    hitOffsetX = jackOffsets[44] + 24;
                                    hitPointX = hitOffsetX + 6;
                                } else {
                                    hitOffsetX = jackOffsets[74];
                                    hitPointX = hitOffsetX;
                                    jackBox.originX += 2;
                                }
                                hitOffsetY = jackOffsets[45];
                                jackBox.setBox(hitOffsetX, hitOffsetY, 6, 27);
                                if (checkHit(hitPointX, hitOffsetY, true) && !struck) {
                                    struck = true;
                                    health -= 8;
                                    break;
                                }
                                return;
                            default:
                                break;
                        }
                        return;
                    }
                    // Pose 23 uses the widest box, 35 x 24, with the hit point at its far edge
                    // when facing right.
                    if (facingRight) {
                        hitOffsetX = jackOffsets[46] + 17;
                        hitPointX = hitOffsetX + 35;
                        jackBox.originX += 16;
                    } else {
                        hitOffsetX = jackOffsets[75];
                        hitPointX = hitOffsetX;
                        jackBox.originX -= 18;
                    }
                    hitOffsetY = jackOffsets[47] + 32;
                    jackBox.setBox(hitOffsetX, hitOffsetY, 35, 24);
                    if (checkHit(hitPointX, hitOffsetY, true) && !struck) {
                        struck = true;
                        health -= 8;
                    }
                    spinRise = false;
                    spinTurn = true;
                    turnStepOne = true;
                    return;
                }
                if (spinTurn) {
                    if (turnStepOne) {
                        // The turn flips facing twice over four ticks, so the spin strikes both
                        // sides and ends facing the original way.
                        facingRight = !facingRight;
                        if (facingRight) {
                            hitOffsetX = jackOffsets[46] + 17;
                            hitPointX = hitOffsetX + 35;
                        } else {
                            hitOffsetX = jackOffsets[75];
                            hitPointX = hitOffsetX;
                        }
                        hitOffsetY = jackOffsets[47] + 32;
                        jackBox.setBox(hitOffsetX, hitOffsetY, 35, 24);
                        if (checkHit(hitPointX, hitOffsetY, true) && !struck) {
                            struck = true;
                            health -= 8;
                        }
                        turnStepOne = false;
                        turnStepTwo = true;
                        return;
                    }
                    if (turnStepTwo) {
                        pose = 22;
                        if (facingRight) {
                            hitOffsetX = jackOffsets[44] + 24;
                            hitPointX = hitOffsetX + 6;
                            jackBox.originX -= 16;
                        } else {
                            hitOffsetX = jackOffsets[74];
                            hitPointX = hitOffsetX;
                            jackBox.originX += 16;
                        }
                        hitOffsetY = jackOffsets[45];
                        jackBox.setBox(hitOffsetX, hitOffsetY, 6, 27);
                        if (checkHit(hitPointX, hitOffsetY, true) && !struck) {
                            struck = true;
                            health -= 8;
                        }
                        turnStepTwo = false;
                        turnStepThree = true;
                        return;
                    }
                    if (turnStepThree) {
                        facingRight = !facingRight;
                        if (facingRight) {
                            hitOffsetX = jackOffsets[44] + 24;
                            hitPointX = hitOffsetX + 6;
                            jackBox.originX -= 32;
                        } else {
                            hitOffsetX = jackOffsets[74];
                            hitPointX = hitOffsetX;
                            jackBox.originX += 34;
                        }
                        hitOffsetY = jackOffsets[45];
                        jackBox.setBox(hitOffsetX, hitOffsetY, 6, 27);
                        if (checkHit(hitPointX, hitOffsetY, true) && !struck) {
                            struck = true;
                            health -= 8;
                        }
                        turnStepThree = false;
                        turnStepFour = true;
                        return;
                    }
                    if (turnStepFour) {
                        pose = 23;
                        if (facingRight) {
                            hitOffsetX = jackOffsets[46] + 17;
                            hitPointX = hitOffsetX + 35;
                            jackBox.originX += 16;
                        } else {
                            hitOffsetX = jackOffsets[75];
                            hitPointX = hitOffsetX;
                            jackBox.originX -= 18;
                        }
                        hitOffsetY = jackOffsets[47] + 32;
                        jackBox.setBox(hitOffsetX, hitOffsetY, 35, 24);
                        if (checkHit(hitPointX, hitOffsetY, true) && !struck) {
                            struck = true;
                            health -= 8;
                        }
                        spinTurn = false;
                        spinLand = true;
                        turnStepFour = false;
                        landStepOne = true;
                        return;
                    }
                } else if (spinLand) {
                    // Landing: down 10 with pose 25, down 10 with pose 7, then busy is released
                    // and phase returns to 1.
                    if (landStepOne) {
                        jackBox.originY += 10;
                        pose = 25;
                        landStepOne = false;
                        landStepTwo = true;
                        return;
                    }
                    if (landStepTwo) {
                        jackBox.originY += 10;
                        pose = 7;
                        landStepTwo = false;
                        landStepThree = true;
                        return;
                    }
                    if (landStepThree) {
                        spinLand = false;
                        landStepThree = false;
                        busy = false;
                        spinning = false;
                        struck = false;
                        canvas.phase = 1;
                        return;
                    }
                }
            } else if (dashing) {
                // Dash: dashPhase 0 rises 3 × 10 pixels. Phases 1 and 2 then alternate three times,
                // each moving 10 pixels forward and hitting, with phase 2 also dropping 10. The
                // total drop is 30, matching the rise.
                switch (dashPhase) {
                    case 0:
                        posY -= 10;
                        pose = 7;
                        dashCount++;
                        if (dashCount == 3) {
                            dashCount = 0;
                            dashPhase = 1;
                        }
                        clampCamera();
                        return;
                    case 1:
                        pose = 11;
                        // Facing right, the box starts at jackOffsets[22] + 23 = 23 and the hit
                        // point lies 42 further, at 65. Facing left, it starts at jackOffsets[63]
                        // = -26, the mirrored entry 52 + 11.
                        if (facingRight) {
                            hitOffsetX = jackOffsets[22] + 23;
                            posX += 10;
                            hitPointX = hitOffsetX + 42;
                            // Only the rightward dash moves toward the next group trigger, so only
                            // it checks triggers.
                            updateTriggers();
                        } else {
                            hitOffsetX = jackOffsets[63];
                            hitPointX = hitOffsetX;
                            posX -= 10;
                        }
                        hitOffsetY = jackOffsets[23] + 27;
                        jackBox.setBox(hitOffsetX, hitOffsetY, 42, 11);
                        checkHit(hitPointX, hitOffsetY, true);
                        dashPhase = 2;
                        updateFacing();
                        clampCamera();
                        return;
                    case 2:
                        if (facingRight) {
                            hitOffsetX = jackOffsets[22] + 23;
                            posX += 10;
                            hitPointX = hitOffsetX + 42;
                            updateTriggers();
                        } else {
                            hitOffsetX = jackOffsets[63];
                            hitPointX = hitOffsetX;
                            posX -= 10;
                        }
                        posY += 10;
                        hitOffsetY = jackOffsets[23] + 27;
                        jackBox.setBox(hitOffsetX, hitOffsetY, 42, 11);
                        checkHit(hitPointX, hitOffsetY, true);
                        dashPhase = 1;
                        dashCount++;
                        if (dashCount == 3) {
                            dashCount = 0;
                            dashPhase = 3;
                        }
                        updateFacing();
                        clampCamera();
                        return;
                    // Two settling ticks: pose 7, then back to pose 0 with input unlocked and
                    // phase 1 restored.
                    case 3:
                        pose = 7;
                        dashPhase = 4;
                        return;
                    case 4:
                        pose = 0;
                        dashing = false;
                        busy = false;
                        inputLocked = false;
                        dashPhase = 0;
                        canvas.phase = 1;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // Updates Jack's animation frame for walking, standing, hit poses and the punch combo
    public final void updatePose() {
        // Called each tick. With animating cleared by the respawn blink, Jack's pose is frozen.
        if (!animating) {
            return;
        }
        if (!busy) {
            if (moving) {
                // Walk cycle 0, 1, 2, 3, 4, 5, then back to 0.
                pose = (byte) (pose > 4 ? 0 : pose + 1);
                return;
            }
            // Idle: stand in pose 6.
            if (!hitStun) {
                pose = 6;
                return;
            }
            // A light hit shows pose 8 for one tick, then hitStun ends and canvas.phase returns to
            // 1. A heavy hit leaves hurt set, and updateFlash and updateDeath take over.
            if (!hurt) {
                if (hitPosePending) {
                    pose = 8;
                    hitPosePending = false;
                    return;
                }
                hitStun = false;
                canvas.phase = 1;
                return;
            }
        } else if (attacking) {
            // Jab phase: each tick with a pending press flips between 14 and 15, and only landing
            // on 15 throws the jab. A first press from ready sets 14 and the next tick jabs on 15.
            // A second press flips back to 14 and then jabs on 15 one tick later, and hitCount 2
            // ends the jab phase.
            if (comboActive && swingPending) {
                pose = (byte) (pose == 14 ? 15 : 14);
                if (pose == 15) {
                    if (facingRight) {
                        hitOffsetX = jackOffsets[30] + 34;
                    } else {
                        hitOffsetX = jackOffsets[67];
                    }
                    hitOffsetY = jackOffsets[31];
                    jackBox.setBox(hitOffsetX, hitOffsetY, 16, 50);
                    checkHit(hitOffsetX, hitOffsetY, false);
                    hitCount++;
                    swingPending = false;
                    if (hitCount == 2) {
                        comboActive = false;
                        return;
                    }
                }
            } else if (!comboActive) {
                // Kick phase: one pose per tick with no further presses. Poses 16 to 19, 21 and 22
                // strike lightly, 23 jumps to 24 for the only heavy strike of the chain, and 26
                // returns Jack to standing.
                pose++;
                switch (pose) {
                    case 16:
                        if (facingRight) {
                            hitOffsetX = jackOffsets[32] + 34;
                        } else {
                            hitOffsetX = jackOffsets[68];
                        }
                        hitOffsetY = jackOffsets[33] + 18;
                        jackBox.setBox(hitOffsetX, hitOffsetY, 7, 10);
                        checkHit(hitOffsetX, hitOffsetY, false);
                        return;
                    case 17:
                        if (facingRight) {
                            hitOffsetX = jackOffsets[34] + 40;
                        } else {
                            hitOffsetX = jackOffsets[69];
                        }
                        hitOffsetY = jackOffsets[35] + 13;
                        jackBox.setBox(hitOffsetX, hitOffsetY, 19, 7);
                        checkHit(hitOffsetX, hitOffsetY, false);
                        return;
                    case 18:
                        if (facingRight) {
                            hitOffsetX = jackOffsets[36] + 38;
                        } else {
                            hitOffsetX = jackOffsets[70];
                        }
                        hitOffsetY = jackOffsets[37] + 13;
                        jackBox.setBox(hitOffsetX, hitOffsetY, 7, 13);
                        checkHit(hitOffsetX, hitOffsetY, false);
                        return;
                    case 19:
                        if (facingRight) {
                            hitOffsetX = jackOffsets[38] + 41;
                        } else {
                            hitOffsetX = jackOffsets[71];
                        }
                        hitOffsetY = jackOffsets[39] + 3;
                        jackBox.setBox(hitOffsetX, hitOffsetY, 10, 11);
                        checkHit(hitOffsetX, hitOffsetY, false);
                        return;
                    case 21:
                        if (facingRight) {
                            hitOffsetX = jackOffsets[42] + 24;
                        } else {
                            hitOffsetX = jackOffsets[73];
                        }
                        hitOffsetY = jackOffsets[43];
                        jackBox.setBox(hitOffsetX, hitOffsetY, 9, 7);
                        checkHit(hitOffsetX, hitOffsetY, false);
                        return;
                    case 22:
                        if (facingRight) {
                            hitOffsetX = jackOffsets[44] + 24;
                        } else {
                            hitOffsetX = jackOffsets[74];
                        }
                        hitOffsetY = jackOffsets[45];
                        jackBox.setBox(hitOffsetX, hitOffsetY, 6, 27);
                        checkHit(hitOffsetX, hitOffsetY, false);
                        return;
                    case 23:
                        pose = 24;
                        if (facingRight) {
                            hitOffsetX = jackOffsets[48] + 25;
                        } else {
                            hitOffsetX = jackOffsets[76];
                        }
                        hitOffsetY = jackOffsets[49] + 5;
                        jackBox.setBox(hitOffsetX, hitOffsetY, 11, 26);
                        checkHit(hitOffsetX, hitOffsetY, true);
                        return;
                    case 26:
                        // Pose 26 has no frame; it is replaced by 6 on the same tick.
                        pose = 6;
                        busy = false;
                        ready = true;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // Drives the knock-back arc and the respawn blinking
    public final void updateFlash() {
        // Arc: phase 0 moves back 8 and up 10 for three ticks, phase 1 back 8 and down 10 for
        // three, so Jack lands 48 pixels back at his starting height. Back means against his
        // facing, which the heavy-hit code turns toward the attacker.
        if (hurt) {
            switch (knockbackPhase) {
                case 0:
                    pose = 9;
                    if (facingRight) {
                        posX -= 8;
                    } else {
                        posX += 8;
                    }
                    posY -= 10;
                    phaseCount++;
                    if (phaseCount == 3) {
                        knockbackPhase = 1;
                    }
                    updateFacing();
                    clampCamera();
                    return;
                case 1:
                    pose = 9;
                    if (facingRight) {
                        posX -= 8;
                    } else {
                        posX += 8;
                    }
                    posY += 10;
                    phaseCount--;
                    if (phaseCount == 0) {
                        knockbackPhase = 2;
                    }
                    updateFacing();
                    clampCamera();
                    break;
                default:
                    break;
            }
            return;
        }
        // Respawn blink: visibility toggles each tick. After 6 ticks health refills to 56 and
        // animation and input resume; 10 more ticks follow before the blink ends with Jack
        // visible. Enemy and boss hits are ignored while it lasts.
        if (blinking) {
            visible = !visible;
            if (!blinkDone) {
                phaseCount++;
                if (phaseCount == 6) {
                    phaseCount = 0;
                    animating = true;
                    pose = 6;
                    health = 56;
                    blinkDone = true;
                    inputLocked = false;
                    canvas.phase = 1;
                    return;
                }
            } else {
                phaseCount++;
                if (phaseCount == 10) {
                    phaseCount = 0;
                    blinking = false;
                    blinkDone = false;
                    visible = true;
                }
            }
        }
    }

    // Handles lying on the ground after a knock-back, losing a life when health is gone
    public final void updateDeath() {
        // Ground sequence after the arc: pose 10 for 2 ticks, then poses 12 and 10 alternate. The
        // second return to pose 10 decides the outcome.
        if (hurt) {
            switch (knockbackPhase) {
                case 2:
                    pose = 10;
                    phaseCount++;
                    if (phaseCount == 2) {
                        phaseCount = 0;
                        knockbackPhase = 3;
                        return;
                    }
                    break;
                case 3:
                    pose = 12;
                    knockbackPhase = 4;
                    return;
                case 4:
                    pose = 10;
                    knockbackPhase = 3;
                    phaseCount++;
                    if (phaseCount == 2) {
                        phaseCount = 0;
                        // Out of health, so a life is lost. At 0 or more lives the record is saved
                        // and the respawn blink starts; below 0 the third fight begins.
                        if (health <= 0) {
                            lives--;
                            if (lives >= 0) {
                                SaveThread.saveRecord("third", lives);
                            }
                            hitStun = false;
                            hurt = false;
                            knockbackPhase = 0;
                            canvas.numberView.setValue(lives);
                            if (lives < 0) {
                                canvas.startFight(canvas.fightThree, "third", 3);
                                return;
                            }
                            blinking = true;
                            animating = false;
                            return;
                        }
                        // Still alive: pose 13 for a tick, then Jack stands up in pose 0 with
                        // input unlocked.
                        knockbackPhase = 5;
                        return;
                    }
                    break;
                case 5:
                    pose = 13;
                    knockbackPhase = 6;
                    return;
                case 6:
                    hitStun = false;
                    hurt = false;
                    knockbackPhase = 0;
                    inputLocked = false;
                    pose = 0;
                    canvas.phase = 1;
                    break;
                default:
                    break;
            }
        }
    }

    // Tests Jack's current attack box against enemies, crates and the boss
    private boolean checkHit(int pointX, int pointY, boolean heavy) {
        // Returns true if any enemy or the boss was hit; breaking a crate does not count as a hit.
        boolean hit = false;
        // Only slots of the current group are checked.
        for (int i = 0; i < groupSizes[groupIndex]; i++) {
            if (enemyActive[i]) {
                if (enemyFacingRight[i]) {
                    // Both tests take the absolute value of the same difference, Jack's bottom
                    // minus the enemy's bottom, so together they accept bottoms within 8 pixels of
                    // each other.
                    if (Math.abs(posY + jackBox.height - enemyY[i] - enemySprites[typeSlots[enemyKind[i]]].frameHeight) <= 2
                            || Math.abs(enemyY[i] + enemySprites[typeSlots[enemyKind[i]]].frameHeight - posY - jackBox.height) <= 8) {
                        if (enemyKind[i] == 0 || enemyKind[i] == 1 || enemyKind[i] == 2) {
                            // Body box: 25 x 60 for kinds 0 to 2 and 21 x 88 for kind 3, placed at
                            // the enemy's drawn screen position.
                            hitBox.setBox(0, 0, 25, 60);
                            hitBox.originX = enemyX[i] + sprite0Offsets[enemyFrame[i] * 2] + tileMap.offsetX;
                            hitBox.originY = enemyY[i] + sprite0Offsets[enemyFrame[i] * 2 + 1] + tileMap.offsetY;
                        } else if (enemyKind[i] == 3) {
                            hitBox.setBox(0, 0, 21, 88);
                            hitBox.originX = enemyX[i] + sprite1Offsets[enemyFrame[i] * 2] + tileMap.offsetX;
                            hitBox.originY = enemyY[i] + sprite1Offsets[enemyFrame[i] * 2 + 1] + tileMap.offsetY;
                        }
                        // Any hit interrupts the enemy's attack and movement. A light hit takes 3
                        // life and knocks down only when life drops to 0 or below; a heavy hit
                        // takes 5 and always knocks down. For example, 56 life becomes 53 after a
                        // light hit.
                        if (jackBox.collidesWith(hitBox, false)) {
                            enemyHurt[i] = true;
                            enemyHurtStart[i] = true;
                            enemyAttacking[i] = false;
                            enemyCanMove[i] = false;
                            hit = true;
                            if (heavy) {
                                enemyKnockedDown[i] = true;
                                enemyAttacking[i] = false;
                                enemyLife[i] -= 5;
                                enemyCanMove[i] = false;
                            } else {
                                enemyLife[i] -= 3;
                                if (enemyLife[i] <= 0) {
                                    enemyAttacking[i] = false;
                                    enemyKnockedDown[i] = true;
                                    enemyCanMove[i] = false;
                                }
                            }
                            // Starts a spark at the hit point and updates the enemy bar.
                            spawnEffect(jackBox.originX + pointX, jackBox.originY + pointY, i);
                        }
                    }
                } else if (Math.abs(posY + jackBox.height - (enemyY[i] + enemySprites[typeSlots[enemyKind[i]]].frameHeight)) <= 0
                        || Math.abs(enemyY[i] + enemySprites[typeSlots[enemyKind[i]]].frameHeight - posY - jackBox.height) <= 8) {
                    if (enemyKind[i] == 0 || enemyKind[i] == 1 || enemyKind[i] == 2) {
                        hitBox.setBox(0, 0, 25, 60);
                        hitBox.originX = enemyX[i] + sprite0Offsets[26 + enemyFrame[i]] + tileMap.offsetX;
                        hitBox.originY = enemyY[i] + sprite0Offsets[enemyFrame[i] * 2 + 1] + tileMap.offsetY;
                    } else if (enemyKind[i] == 3) {
                        hitBox.setBox(0, 0, 21, 88);
                        hitBox.originX = enemyX[i] + sprite1Offsets[28 + enemyFrame[i]] + tileMap.offsetX;
                        hitBox.originY = enemyY[i] + sprite1Offsets[enemyFrame[i] * 2 + 1] + tileMap.offsetY;
                    }
                    if (jackBox.collidesWith(hitBox, false)) {
                        enemyHurt[i] = true;
                        enemyHurtStart[i] = true;
                        enemyAttacking[i] = false;
                        enemyCanMove[i] = false;
                        hit = true;
                        if (heavy) {
                            enemyKnockedDown[i] = true;
                            enemyAttacking[i] = false;
                            enemyLife[i] -= 5;
                        } else {
                            enemyLife[i] -= 3;
                            if (enemyLife[i] <= 0) {
                                enemyKnockedDown[i] = true;
                                enemyAttacking[i] = false;
                            }
                        }
                        spawnEffect(jackBox.originX + pointX, jackBox.originY + pointY, i);
                    }
                }
            }
        }
        // Crates: Jack's feet must be within 10 pixels of the crate's base, bonusY + 36, in screen
        // space.
        for (int i = 0; i < 10; i++) {
            if (bonusVisible[i] && !bonusTaken[i]) {
                int dy = jackBox.originY + jackBox.height - (bonusY[i] + tileMap.offsetY + 36);
                // During a dash the difference is raised by 10.
                if (dashing) {
                    dy += 10;
                }
                if (dy >= 0 && dy <= 10 || -dy >= 0 && -dy <= 10) {
                    hitBox.setBox(0, 0, 40, 36);
                    hitBox.originX = bonusX[i] + tileMap.offsetX;
                    hitBox.originY = bonusY[i] + tileMap.offsetY;
                    // A hit breaks the crate: frame 16, shifted 17 left and 8 up, and
                    // updateEffects starts the breaking blink.
                    if (jackBox.collidesWith(hitBox, false)) {
                        bonusTaken[i] = true;
                        bonusPending[i] = true;
                        bonusFrame[i] = 16;
                        bonusY[i] -= 8;
                        bonusX[i] -= 17;
                        bonusAnim[i] = 0;
                    }
                }
            }
        }
        // The boss can be hit only while its health bar is showing.
        if (boss != null && boss.showHealthBar) {
            int bottom;
            if (boss.alternateFrames) {
                bottom = boss.altFrameBoxes[boss.frames[boss.frame]][3] + boss.altFrameOffsets[boss.frames[boss.frame]][1];
            } else {
                bottom = boss.frameBoxes[boss.frames[boss.frame]][3] + boss.frameOffsets[boss.frames[boss.frame]][1];
            }
            if (boss.alternateFrames) {
                // With d = Jack's bottom - bossBaseY - frame bottom, this rejects unless -13 <= d
                // <= 10. For example, d = 12 misses and d = -5 passes.
                if ((posY + jackBox.height - bossBaseY - bottom < 0 || posY + jackBox.height - bossBaseY - bottom > 10)
                        && (posY + jackBox.height - bossBaseY - bottom > 0 || posY + jackBox.height - bossBaseY - bottom < -13)) {
                    return false;
                }
                if (boss.hurt) {
                    boss.setBox(0, 0, 0, 0);
                }
                // The box takes its size from the current frame and its position from the offsets
                // alone, because the box tables' x and y are 0.
                boss.setBox(boss.altFrameBoxes[boss.frames[boss.frame]][0] + boss.altFrameOffsets[boss.frames[boss.frame]][0],
                        boss.altFrameBoxes[boss.frames[boss.frame]][1] + boss.altFrameOffsets[boss.frames[boss.frame]][1],
                        boss.altFrameBoxes[boss.frames[boss.frame]][2], boss.altFrameBoxes[boss.frames[boss.frame]][3]);
            } else {
                if ((posY + jackBox.height - bossBaseY - bottom < 0 || posY + jackBox.height - bossBaseY - bottom > 10)
                        && (posY + jackBox.height - bossBaseY - bottom > 0 || posY + jackBox.height - bossBaseY - bottom < -13)) {
                    return false;
                }
                if (boss.hurt) {
                    boss.setBox(0, 0, 0, 0);
                }
                boss.setBox(boss.frameBoxes[boss.frames[boss.frame]][0] + boss.frameOffsets[boss.frames[boss.frame]][0],
                        boss.frameBoxes[boss.frames[boss.frame]][1] + boss.frameOffsets[boss.frames[boss.frame]][1],
                        boss.frameBoxes[boss.frames[boss.frame]][2], boss.frameBoxes[boss.frames[boss.frame]][3]);
            }
            if (!boss.hurt) {
                // A leaping boss cannot be hit.
                if (boss.attacking && boss.leaping) {
                    return false;
                }
                // A hit cancels the boss's attack and restarts its frame. A light hit takes 1 from
                // maxHealth and knocks down only at 0 or below; a heavy hit takes 5 and always
                // knocks down.
                if (jackBox.collidesWith(boss, false)) {
                    boss.hurt = true;
                    boss.attacking = false;
                    boss.attackLanded = false;
                    boss.punching = false;
                    boss.charging = false;
                    boss.leaping = false;
                    boss.frame = 0;
                    if (boss.alternateFrames) {
                        if (heavy) {
                            boss.maxHealth -= 5;
                            boss.knockedDown = true;
                            boss.setFrames(boss.altLeftFrames);
                        } else {
                            boss.maxHealth--;
                            if (boss.maxHealth <= 0) {
                                boss.knockedDown = true;
                                boss.setFrames(boss.altRightFrames);
                            } else {
                                boss.knockedDown = false;
                                boss.setFrames(boss.altRightFrames);
                            }
                        }
                    } else if (heavy) {
                        boss.maxHealth -= 5;
                        boss.knockedDown = true;
                        boss.setFrames(boss.upFrames);
                    } else {
                        boss.maxHealth--;
                        if (boss.maxHealth <= 0) {
                            boss.knockedDown = true;
                            boss.setFrames(boss.upFrames);
                        } else {
                            boss.knockedDown = false;
                            boss.setFrames(boss.leftFrames);
                        }
                    }
                    hit = true;
                }
            }
        }
        return hit;
    }

    // Reads the level file: header, tile animations, crates, enemy types, groups and the tile map
    private void loadLevel(int level) {
        // Parses one stage of /res/data/level<level>.txt, starting at readOffset. Numbers are
        // ASCII digits each ended by ',', lists end with '*', and two bytes follow each '*'. The
        // order is: header (columns, rows), two tile-id lists, four startRect values, crate x/y
        // pairs, enemy kinds, group triples, tile sheet name, tile width, tile height, backdrop
        // name, then the cells row by row with two bytes after each row, and a final marker byte.
        int[] header = new int[3];
        int headerCount = 0;
        InputStream resourceAsStream = getClass().getResourceAsStream("/res/data/level" + level + ".txt");
        DataInputStream stream = new DataInputStream(resourceAsStream);
        try {
            // Skips the stages already read.
            stream.skip(readOffset);
            char c;
            // readOffset counts every byte read. For example, the header "12,8,*" adds 5 in this
            // loop and 3 afterwards, covering the '*' and its two trailing bytes, for 8 in all.
            while ((c = (char) stream.readByte()) != '*') {
                readOffset++;
                String s = "";
                while (c != ',') {
                    s += c;
                    c = (char) stream.readByte();
                    readOffset++;
                }
                header[headerCount] = Integer.parseInt(s);
                headerCount++;
            }
            // The header array holds up to 3 numbers; columns and rows are the first two.
            mapCols = (byte) header[0];
            mapRows = (byte) header[1];
            stream.skip(2L);
            readOffset += 3;
            // List 0 fills doorIds (room for 2) and list 1 fills doorFlags (room for 11).
            for (int list = 0; list < 2; list++) {
                int count = 0;
                char c1;
                while ((c1 = (char) stream.readByte()) != '*') {
                    String s = "";
                    readOffset++;
                    while (c1 != ',') {
                        s += c1;
                        c1 = (char) stream.readByte();
                        readOffset++;
                    }
                    int value = Integer.parseInt(s);
                    if (list == 0) {
                        doorIds[count] = (byte) value;
                        doorCount++;
                    } else {
                        doorFlags[count] = (byte) value;
                        doorFlagCount++;
                    }
                    count++;
                }
                readOffset++;
            }
            // Four comma-ended numbers with no '*' after them.
            for (int i = 0; i < 4; i++) {
                String s = "";
                char c1;
                while ((c1 = (char) stream.readByte()) != ',') {
                    s += c1;
                    readOffset++;
                }
                int value = Integer.parseInt(s);
                startRect[0][i] = value;
                readOffset++;
            }
            readOffset += 2;
            stream.skip(2L);
            bonusCount = 0;
            int field = 0;
            char c1;
            // Values alternate x and y; every second value completes one crate.
            while ((c1 = (char) stream.readByte()) != '*') {
                String s = "";
                readOffset++;
                while (c1 != ',') {
                    s += c1;
                    c1 = (char) stream.readByte();
                    readOffset++;
                }
                int value = Integer.parseInt(s);
                switch (field) {
                    case 0:
                        bonusX[bonusCount] = (short) value;
                        break;
                    case 1:
                        bonusY[bonusCount] = (short) value;
                        break;
                    default:
                        break;
                }
                if (++field == 2) {
                    field = 0;
                    bonusCount++;
                }
            }
            readOffset += 3;
            stream.skip(2L);
            enemyTypeCount = 0;
            char c2;
            while ((c2 = (char) stream.readByte()) != '*') {
                String s = "";
                readOffset++;
                while (c2 != ',') {
                    s += c2;
                    c2 = (char) stream.readByte();
                    readOffset++;
                }
                int value = Integer.parseInt(s);
                enemyTypes[enemyTypeCount] = (byte) value;
                enemyTypeCount++;
            }
            readOffset += 3;
            stream.skip(2L);
            groupTotal = 0;
            int groupField = 0;
            char c3;
            // Values come in threes: trigger x, slot count and total enemies.
            while ((c3 = (char) stream.readByte()) != '*') {
                String s = "";
                readOffset++;
                while (c3 != ',') {
                    s += c3;
                    c3 = (char) stream.readByte();
                    readOffset++;
                }
                int value = Integer.parseInt(s);
                switch (groupField) {
                    case 0:
                        groupTriggers[groupTotal] = value;
                        break;
                    case 1:
                        groupSizes[groupTotal] = (byte) value;
                        break;
                    case 2:
                        groupTotals[groupTotal] = (byte) value;
                        break;
                    default:
                        break;
                }
                if (++groupField == 3) {
                    groupField = 0;
                    groupTotal++;
                }
            }
            readOffset += 3;
            stream.skip(2L);
            String tileFile = "";
            char c4;
            // File names and tile sizes are plain text, each ended by ','.
            while ((c4 = (char) stream.readByte()) != ',') {
                tileFile += c4;
                readOffset++;
            }
            readOffset++;
            String widthText = "";
            char c5;
            while ((c5 = (char) stream.readByte()) != ',') {
                widthText += c5;
                readOffset++;
            }
            readOffset++;
            byte tileWidth = (byte) Integer.parseInt(widthText);
            String heightText = "";
            char c6;
            while ((c6 = (char) stream.readByte()) != ',') {
                heightText += c6;
                readOffset++;
            }
            readOffset++;
            byte tileHeight = (byte) Integer.parseInt(heightText);
            String backdropFile = "";
            char c7;
            while ((c7 = (char) stream.readByte()) != ',') {
                backdropFile += c7;
                readOffset++;
            }
            readOffset++;
            // readChar consumes two bytes, hence the += 2.
            stream.readChar();
            readOffset += 2;
            levelImage = ImageCache.loadImage("other/" + tileFile);
            tileSet = new Animation(levelImage, tileWidth, tileHeight);
            ImageCache.releaseImage("other/" + tileFile);
            levelImage = null;
            // An empty name means no backdrop, and the copies are then not drawn.
            if (!backdropFile.equals("")) {
                backdrop = ImageCache.loadImage("other/" + backdropFile);
            }
            tileMap = new TileLayer(tileSet, mapCols, mapRows);
            // For example, 60 columns with 16-pixel-wide frames give a 960-pixel map.
            mapWidthPx = mapCols * tileSet.frameWidth;
            mapHeightPx = mapRows * tileSet.frameHeight;
            for (int row = 0; row < mapRows; row++) {
                for (int col = 0; col < mapCols; col++) {
                    char c8 = (char) stream.readByte();
                    readOffset++;
                    String cell = "";
                    while (c8 != ',') {
                        cell += c8;
                        c8 = (char) stream.readByte();
                        readOffset++;
                    }
                    int value = Integer.parseInt(cell);
                    tileMap.setCell(col, row, value);
                }
                stream.readChar();
                readOffset += 2;
            }
            // A trailing '#' marks that another stage follows
            if ((char) stream.readByte() == '#') {
                canvas.busy = true;
            }
            stream.readChar();
            readOffset += 3;
            resourceAsStream.close();
        } catch (IOException e) {
            // An IOException, including running past the end of the file, is only printed; the
            // stage keeps whatever was loaded before it.
            e.printStackTrace();
        }
    }

    private void setCameraMin(int x, int y) {
        cameraMinX = (short) x;
        cameraMinY = (short) y;
    }

    // Keeps Jack inside the map and scrolls the tile map to follow him
    public final void clampCamera() {
        // posX stops at 0, and posY is held so that Jack's feet do not pass the map bottom.
        posX = posX < 0 ? 0 : posX;
        posY = posY > mapHeightPx - jackBox.height ? mapHeightPx - jackBox.height : posY;
        // Horizontal follow happens only while Jack faces right, no group is active, no catch-up
        // scroll runs, and Jack is at or past cameraMinX on screen, so the map is not scrolled
        // back left here. For example, posX 300 gives target -200; on a 960-pixel map with a
        // 240-pixel screen the limit is -720, so offsetX becomes -200 and Jack sits at screen x
        // 100.
        if (!scrollLocked && facingRight && jackBox.originX >= cameraMinX && !scrolling) {
            int target = -(posX - cameraMinX);
            tileMap.offsetX = target <= 0 ? target : 0;
            int limit = -(mapWidthPx - GameCanvasBase.screenWidth);
            tileMap.offsetX = tileMap.offsetX < limit ? limit : tileMap.offsetX;
        }
        // Vertical follow is suspended while inputLocked is set, so the camera does not bob with
        // the dash or the knock-back.
        if (!inputLocked) {
            tileMap.offsetY = -(posY - cameraMinY);
            int limit = -(mapHeightPx - GameCanvasBase.screenHeight);
            tileMap.offsetY = tileMap.offsetY < limit ? limit : tileMap.offsetY;
        }
        jackBox.originX = posX + tileMap.offsetX;
        jackBox.originY = posY + tileMap.offsetY;
        // Stops Jack at the screen's left edge, since the map does not scroll back to show what is
        // behind him.
        if (jackBox.originX <= 0) {
            posX = -tileMap.offsetX;
        }
        // During a fight, or at the map's right end, Jack is held fully on screen at the right
        // edge.
        if (scrollLocked && jackBox.originX >= GameCanvasBase.screenWidth - jackBox.width) {
            posX = GameCanvasBase.screenWidth - jackBox.width - tileMap.offsetX;
        }
        if (tileMap.offsetX == GameCanvasBase.screenWidth - mapWidthPx && jackBox.originX >= GameCanvasBase.screenWidth - jackBox.width) {
            posX = GameCanvasBase.screenWidth - jackBox.width - tileMap.offsetX;
        }
    }

    // Slides the map towards Jack after a cleared enemy group
    public final void updateScroll() {
        // Moves 12 pixels a tick toward the same target clampCamera would use, and gives 8 back if
        // that overshoots. For example, going from -100 to a target of -124 takes two ticks.
        if (scrolling) {
            int target = -(posX - cameraMinX);
            scrollTarget = target <= 0 ? target : 0;
            int limit = -(mapWidthPx - GameCanvasBase.screenWidth);
            scrollTarget = scrollTarget < limit ? limit : scrollTarget;
            if (tileMap != null && tileMap.offsetX > scrollTarget) {
                tileMap.offsetX -= 12;
                if (tileMap.offsetX < scrollTarget) {
                    tileMap.offsetX += 8;
                }
                jackBox.originX = posX + tileMap.offsetX;
                return;
            }
            scrolling = false;
        }
    }

    // Tests whether the tile map blocks Jack from moving up
    private void checkBlocked() {
        // Uses a 35 x 5 strip, 65 pixels below the pose's y offset, as Jack's feet and asks the
        // tile map for an overlapping cell; -1 means none.
        if (facingRight) {
            jackBox.setBox(jackOffsets[pose * 2], jackOffsets[pose * 2 + 1] + 65, 35, 5);
        } else {
            jackBox.setBox(jackOffsets[52 + pose], jackOffsets[pose * 2 + 1] + 65, 35, 5);
        }
        int cell = jackBox.collidesWithTile(tileMap, false);
        ceilingHit = false;
        if (cell != -1) {
            ceilingHit = true;
        }
    }

    // Starts the flying background object on the first level
    public final void launchBanner() {
        // Fires once per pass on level 1. The banner starts off screen at x -170 moving right or
        // at 200 moving left, depending on the toggled side.
        if (canvas.currentLevel == 1 && !bannerShown) {
            bannerShown = true;
            bannerLeft = !bannerLeft;
            if (bannerLeft) {
                bannerPos[0] = -170;
                bannerPos[1] = -30;
            } else {
                bannerPos[0] = 200;
                bannerPos[1] = -30;
            }
            // bannerStep runs 1, 2, 3, 1, ..., choosing frame 9, 11 or 12 for the pass.
            bannerStep = (byte) (bannerStep > 2 ? 1 : bannerStep + 1);
            switch (bannerStep) {
                case 1:
                    bannerFrame = 9;
                    return;
                case 2:
                    bannerFrame = 11;
                    return;
                case 3:
                    bannerFrame = 12;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Moves 2 pixels per tick until the banner leaves the far side. On step 1 the frame flips
     * between 9 and 10 each tick.
     */
    public final void moveBanner() {
        if (bannerShown) {
            if (bannerLeft) {
                bannerPos[0] += 2;
                if (bannerPos[0] >= GameCanvasBase.screenWidth) {
                    bannerShown = false;
                }
            } else {
                bannerPos[0] -= 2;
                if (bannerPos[0] <= -70) {
                    bannerShown = false;
                }
            }
            switch (bannerStep) {
                case 1:
                    bannerFrame = (byte) (bannerFrame > 9 ? 9 : 10);
                    break;
                default:
                    break;
            }
        }
    }

    // Locks scrolling and spawns the next enemy group once Jack reaches its trigger; shows crates in view
    private void updateTriggers() {
        // A group fires at most once, only while no group is active, when posX reaches its
        // trigger.
        if (!scrollLocked && !groupUsed[groupIndex] && posX >= groupTriggers[groupIndex] && groupIndex < groupTotal) {
            groupUsed[groupIndex] = true;
            scrollLocked = true;
            spawning = true;
            spawnEnemies();
        }
        // Crates count as on screen from 40 pixels left of the screen edge to the right edge. A
        // crate coming into view is shown intact unless it is already broken.
        for (int i = 0; i < bonusCount; i++) {
            int x;
            if ((x = bonusX[i] + tileMap.offsetX) >= -40 && x <= GameCanvasBase.screenWidth) {
                if (!bonusVisible[i] && !bonusTaken[i]) {
                    bonusVisible[i] = true;
                    bonusFrame[i] = 15;
                }
            } else {
                bonusVisible[i] = false;
            }
        }
    }

    // Picks up dropped items that Jack walks over
    private void collectBonuses() {
        // A drop is taken when Jack's feet are within 20 pixels of its base (y + 30) and a 5-pixel
        // strip along his bottom, shifted 5 when facing left, overlaps its 28 x 30 box, which
        // starts 10 pixels in.
        for (int i = 0; i < 10; i++) {
            if (bonusDropActive[i]) {
                int x = bonusDropX[i] + tileMap.offsetX;
                int y = bonusDropY[i] + tileMap.offsetY;
                int dy;
                if ((dy = jackBox.originY + jackBox.height + jackOffsets[pose * 2 + 1] - y - 30) >= 0 && dy <= 20 || -dy >= 0 && -dy <= 20) {
                    pickupBox.setBox(10, 0, 28, 30);
                    pickupBox.originX = x;
                    pickupBox.originY = y;
                    if (facingRight) {
                        jackBox.setBox(0, jackOffsets[pose * 2 + 1] + jackBox.height - 5, jackBox.width - 5, 5);
                    } else {
                        jackBox.setBox(5, jackOffsets[pose * 2 + 1] + jackBox.height - 5, jackBox.width - 5, 5);
                    }
                    if (jackBox.collidesWith(pickupBox, false)) {
                        bonusDropActive[i] = false;
                        switch (bonusKind[i]) {
                            case 0:
                                // Health drop: +8, capped at 56, so 52 becomes 56.
                                health += 8;
                                if (health > 56) {
                                    health = 56;
                                }
                                break;
                            case 1:
                                score += 400;
                                canvas.secondaryNumberView.setValue(score);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    // Fills free enemy slots of the current group with random enemy types
    public final void spawnEnemies() {
        // Adds one enemy for every free slot from spawned up to the group size, each in the first
        // inactive array slot. A random index into enemyTypes picks the kind, and its parity picks
        // the side: even enters 40 pixels left of the screen facing right, odd enters at the right
        // edge facing left.
        if (spawning) {
            for (int slot = spawned; slot < groupSizes[groupIndex]; slot++) {
                spawned++;
                spawnTotal++;
                // Math.abs of the remainder keeps the index within 0..enemyTypeCount-1, even when
                // nextInt is negative.
                int type = Math.abs(random.nextInt() % enemyTypeCount);
                int i = 0;
                while (i < groupSizes[groupIndex]) {
                    if (enemyActive[i]) {
                        i++;
                        continue;
                    }
                    enemyActive[i] = true;
                    enemyCanMove[i] = true;
                    enemyVisible[i] = true;
                    enemyFacingRight[i] = type % 2 == 0;
                    if (enemyFacingRight[i]) {
                        enemyX[i] = (short) (-tileMap.offsetX - 40);
                    } else {
                        enemyX[i] = (short) (-tileMap.offsetX + GameCanvasBase.screenWidth);
                    }
                    enemyFrame[i] = 0;
                    // Rows are staggered 10 pixels by slot: with a group of 3 and spawned at 1,
                    // the new enemies stand at y 78 and 88.
                    enemyY[i] = (short) (68 + slot * 10);
                    enemyKind[i] = enemyTypes[type];
                    // Full life for its kind, from enemyHealthMax.
                    enemyLife[i] = enemyHealthMax[enemyKind[i]];
                    enemyInput[i] = 0;
                    break;
                }
            }
        }
    }

    // Places the two enemies shown during the first level's boss intro
    private void spawnIntroEnemies() {
        // Two enemies of the stage's first kind at fixed spots: slot 0 at x 250 facing left, slot
        // 1 at x -40 facing right, both at y 130.
        if (spawning) {
            spawned++;
            spawnTotal++;
            enemyActive[0] = true;
            enemyCanMove[0] = true;
            enemyVisible[0] = true;
            enemyFacingRight[0] = false;
            enemyX[0] = 250;
            enemyY[0] = 130;
            enemyFrame[0] = 0;
            enemyKind[0] = enemyTypes[0];
            enemyLife[0] = enemyHealthMax[enemyKind[0]];
            enemyInput[0] = 0;
            spawned++;
            spawnTotal++;
            enemyActive[1] = true;
            enemyCanMove[1] = true;
            enemyVisible[1] = true;
            enemyFacingRight[1] = true;
            enemyX[1] = -40;
            enemyY[1] = 130;
            enemyFrame[1] = 0;
            enemyKind[1] = enemyTypes[0];
            enemyLife[1] = enemyHealthMax[enemyKind[0]];
            enemyInput[1] = 0;
        }
    }

    // Moves enemies according to their simulated key bits
    public final void updateEnemyMovement() {
        // Runs only while a group is active. The simulated keys use the same bits as Jack's: kinds
        // 0 to 2 move 3 horizontally and 2 vertically per tick, kind 3 moves 5 and 4. A horizontal
        // move also turns the enemy toward Jack.
        if (scrollLocked) {
            for (int i = 0; i < groupSizes[groupIndex]; i++) {
                if (enemyActive[i] && enemyCanMove[i]) {
                    int input;
                    if (((input = enemyInput[i]) & 0x400004) != 0) {
                        if (enemyKind[i] == 0 || enemyKind[i] == 1 || enemyKind[i] == 2) {
                            enemyX[i] -= 3;
                        } else if (enemyKind[i] == 3) {
                            enemyX[i] -= 5;
                        }
                        advanceEnemyFrame(i);
                        if (enemyX[i] > posX) {
                            enemyFacingRight[i] = false;
                        } else {
                            enemyFacingRight[i] = true;
                        }
                    } else if ((input & 0x1000020) != 0) {
                        if (enemyKind[i] == 0 || enemyKind[i] == 1 || enemyKind[i] == 2) {
                            enemyX[i] += 3;
                        } else if (enemyKind[i] == 3) {
                            enemyX[i] += 5;
                        }
                        advanceEnemyFrame(i);
                        if (enemyX[i] > posX) {
                            enemyFacingRight[i] = false;
                        } else {
                            enemyFacingRight[i] = true;
                        }
                    }
                    // Upward moves stop at solid tiles; downward moves stop once the enemy's feet
                    // reach the map bottom.
                    if ((input & (BaseCanvas.KEY_ACTION_UP | BaseCanvas.KEY_2)) != 0) {
                        advanceEnemyFrame(i);
                        if (!isEnemyBlocked(i)) {
                            if (enemyKind[i] == 0 || enemyKind[i] == 1 || enemyKind[i] == 2) {
                                enemyY[i] -= 2;
                            } else if (enemyKind[i] == 3) {
                                enemyY[i] -= 4;
                            }
                        }
                    } else if ((input & (BaseCanvas.KEY_ACTION_DOWN | BaseCanvas.KEY_8)) != 0) {
                        advanceEnemyFrame(i);
                        if (enemyY[i] + enemySprites[typeSlots[enemyKind[i]]].frameHeight < mapHeightPx) {
                            if (enemyKind[i] == 0 || enemyKind[i] == 1 || enemyKind[i] == 2) {
                                enemyY[i] += 2;
                            } else if (enemyKind[i] == 3) {
                                enemyY[i] += 4;
                            }
                        }
                    }
                }
            }
        }
    }

    // Decides each enemy's movement keys: chase Jack, dodge his attacks or start an attack when in range
    public final void updateEnemyAI() {
        // Four cases by facing. An enemy behind Jack (both facing the same way) chases him, or
        // backs off while he spins. An enemy Jack faces picks one dodge while Jack is busy and
        // chases otherwise. Chasing holds the horizontal key until the gap is under the reach and
        // the vertical key until the feet line up, and an attack starts once both are aligned.
        if (scrollLocked) {
            for (int i = 0; i < groupSizes[groupIndex]; i++) {
                if (enemyActive[i] && enemyCanMove[i]) {
                    // Offset index for the enemy's current frame and facing, computed as in paint.
                    int index = 0;
                    byte[] offsets = null;
                    if (enemyKind[i] == 0 || enemyKind[i] == 1 || enemyKind[i] == 2) {
                        if (enemyFacingRight[i]) {
                            index = enemyFrame[i] * 2;
                        } else {
                            index = 26 + enemyFrame[i];
                        }
                        offsets = sprite0Offsets;
                    } else if (enemyKind[i] == 3) {
                        if (enemyFacingRight[i]) {
                            index = enemyFrame[i] * 2;
                        } else {
                            index = 28 + enemyFrame[i];
                        }
                        offsets = sprite1Offsets;
                    }
                    if (enemyFacingRight[i]) {
                        if (facingRight) {
                            enemyInput[i] = 0;
                            if (spinning) {
                                if (enemyX[i] > 0) {
                                    enemyInput[i] |= 0x400004;
                                }
                            } else {
                                // For example, a kind-0 enemy on frame 0 (offset 0) 40 pixels left
                                // of posX keeps walking, since 40 >= 30; at 29 pixels it stops and
                                // marks horizontal range.
                                if (posX - enemyX[i] - offsets[index] >= enemySprites[typeSlots[enemyKind[i]]].frameWidth) {
                                    enemyInput[i] |= 0x1000020;
                                } else {
                                    // 0xfeffffdf equals ~0x1000020, so this clears the rightward
                                    // bits.
                                    enemyInput[i] &= 0xfeffffdf;
                                    enemyInRangeX[i] = true;
                                    if (!enemyAttacking[i] && enemyInRangeY[i]) {
                                        enemyInRangeX[i] = false;
                                        enemyInRangeY[i] = false;
                                        startEnemyAttack(i);
                                    }
                                }
                                // Jack's feet more than 2 below the enemy's means step down; the
                                // enemy's feet more than 6 below Jack's means step up. Otherwise
                                // the feet count as aligned, a window of -6 to 2.
                                if (posY + jackBox.height - (enemyY[i] + enemySprites[typeSlots[enemyKind[i]]].frameHeight) > 2) {
                                    enemyInput[i] |= (BaseCanvas.KEY_ACTION_DOWN | BaseCanvas.KEY_8);
                                } else if (enemyY[i] + enemySprites[typeSlots[enemyKind[i]]].frameHeight - (posY + jackBox.height) > 6) {
                                    enemyInput[i] |= (BaseCanvas.KEY_ACTION_UP | BaseCanvas.KEY_2);
                                } else {
                                    enemyInput[i] &= ~(BaseCanvas.KEY_ACTION_DOWN | BaseCanvas.KEY_8);
                                    enemyInput[i] &= ~(BaseCanvas.KEY_ACTION_UP | BaseCanvas.KEY_2);
                                    enemyInRangeY[i] = true;
                                    if (!enemyAttacking[i] && enemyInRangeX[i]) {
                                        enemyInRangeX[i] = false;
                                        enemyInRangeY[i] = false;
                                        startEnemyAttack(i);
                                    }
                                }
                            }
                        } else if (!enemyDodging[i]) {
                            enemyInput[i] = 0;
                            // Jack is attacking, so one move is chosen at random: back off left
                            // while still right of map x 0, or a vertical step. The vertical step
                            // is random when more than 50 pixels separate them, and otherwise
                            // moves away from Jack's row.
                            if (busy) {
                                if (enemyX[i] + offsets[index] > 0) {
                                    switch (Math.abs(random.nextInt() % 2)) {
                                        case 0:
                                            enemyInput[i] |= 0x400004;
                                            break;
                                        case 1:
                                            if (posX - enemyX[i] > 50) {
                                                switch (Math.abs(random.nextInt() % 2)) {
                                                    case 0:
                                                        enemyInput[i] |= (BaseCanvas.KEY_ACTION_DOWN | BaseCanvas.KEY_8);
                                                        break;
                                                    case 1:
                                                        enemyInput[i] |= (BaseCanvas.KEY_ACTION_UP | BaseCanvas.KEY_2);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            }
                                            if (enemyY[i] + enemySprites[typeSlots[enemyKind[i]]].frameHeight - (posY + jackBox.height) > 0) {
                                                enemyInput[i] |= (BaseCanvas.KEY_ACTION_DOWN | BaseCanvas.KEY_8);
                                                break;
                                            }
                                            enemyInput[i] |= (BaseCanvas.KEY_ACTION_UP | BaseCanvas.KEY_2);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // Latches the choice until Jack stops being busy.
                                enemyDodging[i] = true;
                            } else {
                                if (posX - enemyX[i] - offsets[index] >= enemySprites[typeSlots[enemyKind[i]]].frameWidth) {
                                    enemyInput[i] |= 0x1000020;
                                } else {
                                    enemyInput[i] &= 0xfeffffdf;
                                    enemyInRangeX[i] = true;
                                    if (!enemyAttacking[i] && enemyInRangeY[i]) {
                                        enemyInRangeX[i] = false;
                                        enemyInRangeY[i] = false;
                                        startEnemyAttack(i);
                                    }
                                }
                                if (posY + jackBox.height - (enemyY[i] + enemySprites[typeSlots[enemyKind[i]]].frameHeight) > 2) {
                                    enemyInput[i] |= (BaseCanvas.KEY_ACTION_DOWN | BaseCanvas.KEY_8);
                                } else if (enemyY[i] + enemySprites[typeSlots[enemyKind[i]]].frameHeight - (posY + jackBox.height) > 6) {
                                    enemyInput[i] |= (BaseCanvas.KEY_ACTION_UP | BaseCanvas.KEY_2);
                                } else {
                                    enemyInput[i] &= ~(BaseCanvas.KEY_ACTION_DOWN | BaseCanvas.KEY_8);
                                    enemyInput[i] &= ~(BaseCanvas.KEY_ACTION_UP | BaseCanvas.KEY_2);
                                    enemyInRangeY[i] = true;
                                    if (!enemyAttacking[i] && enemyInRangeX[i]) {
                                        enemyInRangeX[i] = false;
                                        enemyInRangeY[i] = false;
                                        startEnemyAttack(i);
                                    }
                                }
                            }
                        } else if (!busy) {
                            enemyDodging[i] = false;
                        }
                    } else if (facingRight) {
                        if (!enemyDodging[i]) {
                            enemyInput[i] = 0;
                            if (busy) {
                                // Mirror of the case above for an enemy on Jack's right; 250 is
                                // the screen x it backs off to.
                                if (enemyX[i] + offsets[index] + tileMap.offsetX < 250) {
                                    switch (Math.abs(random.nextInt() % 2)) {
                                        case 0:
                                            enemyInput[i] |= 0x1000020;
                                            break;
                                        case 1:
                                            if (enemyX[i] - posX > 50) {
                                                switch (Math.abs(random.nextInt() % 2)) {
                                                    case 0:
                                                        enemyInput[i] |= (BaseCanvas.KEY_ACTION_DOWN | BaseCanvas.KEY_8);
                                                        break;
                                                    case 1:
                                                        enemyInput[i] |= (BaseCanvas.KEY_ACTION_UP | BaseCanvas.KEY_2);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            }
                                            if (enemyY[i] + enemySprites[typeSlots[enemyKind[i]]].frameHeight - (posY + jackBox.height) > 0) {
                                                enemyInput[i] |= (BaseCanvas.KEY_ACTION_DOWN | BaseCanvas.KEY_8);
                                                break;
                                            }
                                            enemyInput[i] |= (BaseCanvas.KEY_ACTION_UP | BaseCanvas.KEY_2);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                enemyDodging[i] = true;
                            } else {
                                // When approaching from the right, Jack's box width is the reach.
                                if (enemyX[i] + offsets[index] - posX >= jackBox.width) {
                                    enemyInput[i] |= 0x400004;
                                } else {
                                    enemyInput[i] &= ~0x400004;
                                    enemyInRangeX[i] = true;
                                    if (!enemyAttacking[i] && enemyInRangeY[i]) {
                                        enemyInRangeX[i] = false;
                                        enemyInRangeY[i] = false;
                                        startEnemyAttack(i);
                                    }
                                }
                                if (posY + jackBox.height - (enemyY[i] + enemySprites[typeSlots[enemyKind[i]]].frameHeight) > 2) {
                                    enemyInput[i] |= (BaseCanvas.KEY_ACTION_DOWN | BaseCanvas.KEY_8);
                                } else if (enemyY[i] + enemySprites[typeSlots[enemyKind[i]]].frameHeight - (posY + jackBox.height) > 6) {
                                    enemyInput[i] |= (BaseCanvas.KEY_ACTION_UP | BaseCanvas.KEY_2);
                                } else {
                                    enemyInput[i] &= ~(BaseCanvas.KEY_ACTION_DOWN | BaseCanvas.KEY_8);
                                    enemyInput[i] &= ~(BaseCanvas.KEY_ACTION_UP | BaseCanvas.KEY_2);
                                    enemyInRangeY[i] = true;
                                    if (!enemyAttacking[i] && enemyInRangeX[i]) {
                                        enemyInRangeX[i] = false;
                                        enemyInRangeY[i] = false;
                                        startEnemyAttack(i);
                                    }
                                }
                            }
                        } else if (!busy) {
                            enemyDodging[i] = false;
                        }
                    } else {
                        enemyInput[i] = 0;
                        // While Jack spins, the enemy backs off right until it reaches screen x
                        // 250.
                        if (spinning) {
                            if (enemyX[i] + tileMap.offsetX < 250) {
                                enemyInput[i] |= 0x1000020;
                            }
                        } else {
                            if (enemyX[i] + offsets[index] - posX >= jackBox.width) {
                                enemyInput[i] |= 0x400004;
                            } else {
                                enemyInput[i] &= ~0x400004;
                                enemyInRangeX[i] = true;
                                if (!enemyAttacking[i] && enemyInRangeY[i]) {
                                    enemyInRangeX[i] = false;
                                    enemyInRangeY[i] = false;
                                    startEnemyAttack(i);
                                }
                            }
                            if (posY + jackBox.height - (enemyY[i] + enemySprites[typeSlots[enemyKind[i]]].frameHeight) > 2) {
                                enemyInput[i] |= (BaseCanvas.KEY_ACTION_DOWN | BaseCanvas.KEY_8);
                            } else if (enemyY[i] + enemySprites[typeSlots[enemyKind[i]]].frameHeight - (posY + jackBox.height) > 6) {
                                enemyInput[i] |= (BaseCanvas.KEY_ACTION_UP | BaseCanvas.KEY_2);
                            } else {
                                enemyInput[i] &= ~(BaseCanvas.KEY_ACTION_DOWN | BaseCanvas.KEY_8);
                                enemyInput[i] &= ~(BaseCanvas.KEY_ACTION_UP | BaseCanvas.KEY_2);
                                enemyInRangeY[i] = true;
                                if (!enemyAttacking[i] && enemyInRangeX[i]) {
                                    enemyInRangeX[i] = false;
                                    enemyInRangeY[i] = false;
                                    startEnemyAttack(i);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Chooses an attack for an enemy; type 3 always strikes
    private void startEnemyAttack(int i) {
        // Stops the enemy's movement and sets the first step flag of the chosen sequence, which
        // updateEnemyAttacks then plays.
        int choice = Math.abs(random.nextInt() % 2);
        enemyAttacking[i] = true;
        enemyCanMove[i] = false;
        if (enemyKind[i] == 3) {
            choice = 0;
        }
        if (choice == 0) {
            enemyUsesStrike[i] = true;
            strikeStart[i] = true;
            return;
        }
        enemyUsesStrike[i] = false;
        comboStart[i] = true;
    }

    // Steps enemy attack animations and applies damage to Jack
    public final void updateEnemyAttacks() {
        // One step per tick. For kinds 0 to 2 the strike is wind-up frame 3, hit frame 4 for 1
        // damage, then recovery; the combo is frame 3, frame 5 for 1 damage, and frame 6, a heavy
        // hit for 2. Kind 3's strike is frames 4 and 5 for 3 damage. Each attack box is set on
        // hitBox relative to the enemy's frame before checkEnemyHit.
        for (int i = 0; i < groupSizes[groupIndex]; i++) {
            if (enemyActive[i]) {
                if (enemyKind[i] == 0 || enemyKind[i] == 1 || enemyKind[i] == 2) {
                    if (enemyAttacking[i]) {
                        if (enemyUsesStrike[i]) {
                            if (strikeStart[i]) {
                                enemyFrame[i] = 3;
                                strikeStart[i] = false;
                                strikeSwing[i] = true;
                            } else if (strikeSwing[i]) {
                                enemyFrame[i] = 4;
                                strikeSwing[i] = false;
                                if (enemyFacingRight[i]) {
                                    // A 20 x 7 box 38 pixels into the frame when facing right, at
                                    // the frame's left edge, its front, when facing left.
                                    hitBox.setBox(38, 7, 20, 7);
                                } else {
                                    hitBox.setBox(0, 7, 20, 7);
                                }
                                if (checkEnemyHit(i, false)) {
                                    health--;
                                    // Health at 0 or below starts the knock-back.
                                    if (health <= 0) {
                                        hurt = true;
                                        inputLocked = true;
                                    }
                                }
                            } else {
                                enemyAttacking[i] = false;
                                enemyCanMove[i] = true;
                            }
                        } else if (comboStart[i]) {
                            comboStart[i] = false;
                            comboStepOne[i] = true;
                            enemyFrame[i] = 3;
                        } else if (comboStepOne[i]) {
                            comboStepOne[i] = false;
                            comboStepTwo[i] = true;
                            enemyFrame[i] = 5;
                            if (enemyFacingRight[i]) {
                                hitBox.setBox(26, 17, 9, 25);
                            } else {
                                hitBox.setBox(0, 17, 9, 25);
                            }
                            if (checkEnemyHit(i, false)) {
                                health--;
                                if (health <= 0) {
                                    hurt = true;
                                    inputLocked = true;
                                }
                            }
                        } else if (comboStepTwo[i]) {
                            comboStepTwo[i] = false;
                            enemyFrame[i] = 6;
                            if (enemyFacingRight[i]) {
                                hitBox.setBox(29, 22, 24, 13);
                            } else {
                                hitBox.setBox(0, 22, 24, 13);
                            }
                            if (checkEnemyHit(i, true)) {
                                health -= 2;
                                if (health <= 0) {
                                    hurt = true;
                                    inputLocked = true;
                                }
                            }
                        } else {
                            enemyAttacking[i] = false;
                            enemyCanMove[i] = true;
                        }
                    } else if (enemyHurt[i] && !enemyKnockedDown[i]) {
                        if (enemyHurtStart[i]) {
                            enemyFrame[i] = 7;
                            enemyHurtStart[i] = false;
                        } else {
                            enemyHurt[i] = false;
                            enemyCanMove[i] = true;
                        }
                    }
                } else if (enemyKind[i] == 3) {
                    if (enemyAttacking[i]) {
                        if (enemyUsesStrike[i]) {
                            if (strikeStart[i]) {
                                enemyFrame[i] = 4;
                                strikeStart[i] = false;
                                strikeSwing[i] = true;
                            } else if (strikeSwing[i]) {
                                enemyFrame[i] = 5;
                                strikeSwing[i] = false;
                                if (enemyFacingRight[i]) {
                                    hitBox.setBox(33, 19, 26, 11);
                                } else {
                                    hitBox.setBox(0, 19, 26, 11);
                                }
                                if (checkEnemyHit(i, false)) {
                                    health -= 3;
                                    if (health <= 0) {
                                        hurt = true;
                                        inputLocked = true;
                                    }
                                }
                            } else {
                                enemyAttacking[i] = false;
                                enemyCanMove[i] = true;
                            }
                        } else if (comboStart[i]) {
                            enemyFrame[i] = 6;
                            comboStart[i] = false;
                            if (enemyFacingRight[i]) {
                                hitBox.setBox(29, 12, 20, 20);
                            } else {
                                hitBox.setBox(0, 12, 20, 20);
                            }
                            if (checkEnemyHit(i, false)) {
                                canvas.phase = 2;
                                pose = 8;
                                inputLocked = true;
                                comboStepOne[i] = true;
                            }
                        } else if (comboStepOne[i]) {
                            enemyFrame[i] = 7;
                            comboStepOne[i] = false;
                            comboStepTwo[i] = true;
                            if (enemyCounter[i] != 0) {
                                // After the first cycle each step undoes the previous one: +14
                                // then -18, +18 then -14, and the x steps cancel the same way, so
                                // Jack bobs without drifting.
                                posY += 14;
                                if (enemyFacingRight[i]) {
                                    posX += 10;
                                }
                            }
                            posY -= 18;
                            if (enemyFacingRight[i]) {
                                posX -= 5;
                            }
                            clampCamera();
                        } else if (comboStepTwo[i]) {
                            enemyFrame[i] = 8;
                            comboStepTwo[i] = false;
                            comboStepOne[i] = true;
                            if (enemyCounter[i] != 0) {
                                posY += 18;
                                if (enemyFacingRight[i]) {
                                    posX += 5;
                                }
                            }
                            posY -= 14;
                            if (enemyFacingRight[i]) {
                                posX -= 10;
                            }
                            enemyCounter[i]++;
                            if (enemyCounter[i] == 20) {
                                enemyCounter[i] = 0;
                                comboStepOne[i] = false;
                            }
                            clampCamera();
                        } else {
                            enemyAttacking[i] = false;
                            enemyCanMove[i] = true;
                        }
                    } else if (enemyHurt[i] && !enemyKnockedDown[i]) {
                        if (enemyHurtStart[i]) {
                            enemyFrame[i] = 10;
                            enemyHurtStart[i] = false;
                        } else {
                            enemyHurt[i] = false;
                            enemyCanMove[i] = true;
                        }
                    }
                }
            }
        }
    }

    // Tests the boss's current attack frame against Jack
    public final void updateBossAttacks() {
        // While the boss attacks, Jack is tested only on the frame each level treats as the hit
        // frame. The punch costs 3 and is light; the charge costs 5 and the leap 8, and both are
        // heavy. The frame sequence is set again every tick to match the attack and the sheet.
        if (boss != null && boss.showHealthBar) {
            if (boss.attacking) {
                if (boss.punching) {
                    if (boss.alternateFrames) {
                        boss.setFrames(boss.altUpFrames);
                        // For example, on level 2 the right-sheet punch altUpFrames {7, 8, 9, 7}
                        // hits only on frame 9.
                        if (canvas.currentLevel == 2 && boss.frames[boss.frame] == 9 || canvas.currentLevel == 4 && boss.frames[boss.frame] == 10 || canvas.currentLevel == 6 && boss.frames[boss.frame] == 2) {
                            boss.setBox(boss.altFrameBoxes[boss.frames[boss.frame]][0] + boss.altFrameOffsets[boss.frames[boss.frame]][0],
                                    boss.altFrameBoxes[boss.frames[boss.frame]][1] + boss.altFrameOffsets[boss.frames[boss.frame]][1], boss.altFrameBoxes[boss.frames[boss.frame]][2],
                                    boss.altFrameBoxes[boss.frames[boss.frame]][3]);
                            if (checkBossHit(false)) {
                                health -= 3;
                                if (health <= 0) {
                                    hurt = true;
                                    inputLocked = true;
                                    return;
                                }
                            }
                        }
                    } else {
                        boss.setFrames(boss.downFrames);
                        if (canvas.currentLevel == 2 && boss.frames[boss.frame] == 8 || canvas.currentLevel == 4 && boss.frames[boss.frame] == 10 || canvas.currentLevel == 6 && boss.frames[boss.frame] == 3) {
                            boss.setBox(boss.frameBoxes[boss.frames[boss.frame]][0] + boss.frameOffsets[boss.frames[boss.frame]][0], boss.frameBoxes[boss.frames[boss.frame]][1] + boss.frameOffsets[boss.frames[boss.frame]][1],
                                    boss.frameBoxes[boss.frames[boss.frame]][2], boss.frameBoxes[boss.frames[boss.frame]][3]);
                            if (checkBossHit(false)) {
                                health -= 3;
                                if (health <= 0) {
                                    hurt = true;
                                    inputLocked = true;
                                    return;
                                }
                            }
                        }
                    }
                } else if (boss.charging) {
                    if (boss.alternateFrames) {
                        boss.setFrames(boss.altDownFrames);
                        // Level 4's charge hits on frames 1 to 3, the same frames on which
                        // bossCharge moves it.
                        if (canvas.currentLevel == 2 && boss.frames[boss.frame] == 4
                                || canvas.currentLevel == 4 && (boss.frames[boss.frame] == 1 || boss.frames[boss.frame] == 2 || boss.frames[boss.frame] == 3)
                                || canvas.currentLevel == 6 && boss.frames[boss.frame] == 4) {
                            boss.setBox(boss.altFrameBoxes[boss.frames[boss.frame]][0] + boss.altFrameOffsets[boss.frames[boss.frame]][0],
                                    boss.altFrameBoxes[boss.frames[boss.frame]][1] + boss.altFrameOffsets[boss.frames[boss.frame]][1], boss.altFrameBoxes[boss.frames[boss.frame]][2],
                                    boss.altFrameBoxes[boss.frames[boss.frame]][3]);
                            if (checkBossHit(true)) {
                                health -= 5;
                                if (health <= 0) {
                                    hurt = true;
                                    inputLocked = true;
                                    return;
                                }
                            }
                        }
                    } else {
                        boss.setFrames(boss.idleFrames);
                        if (canvas.currentLevel == 2 && boss.frames[boss.frame] == 2
                                || canvas.currentLevel == 4 && (boss.frames[boss.frame] == 0 || boss.frames[boss.frame] == 1 || boss.frames[boss.frame] == 2)
                                || canvas.currentLevel == 6 && boss.frames[boss.frame] == 1) {
                            boss.setBox(boss.frameBoxes[boss.frames[boss.frame]][0] + boss.frameOffsets[boss.frames[boss.frame]][0], boss.frameBoxes[boss.frames[boss.frame]][1] + boss.frameOffsets[boss.frames[boss.frame]][1],
                                    boss.frameBoxes[boss.frames[boss.frame]][2], boss.frameBoxes[boss.frames[boss.frame]][3]);
                            if (checkBossHit(true)) {
                                health -= 5;
                                if (health <= 0) {
                                    hurt = true;
                                    inputLocked = true;
                                    return;
                                }
                            }
                        }
                    }
                } else if (boss.leaping) {
                    if (boss.alternateFrames) {
                        boss.setFrames(boss.deathFrames);
                        if (canvas.currentLevel == 6 && boss.frames[boss.frame] == 5) {
                            boss.setBox(boss.altFrameBoxes[boss.frames[boss.frame]][0] + boss.altFrameOffsets[boss.frames[boss.frame]][0],
                                    boss.altFrameBoxes[boss.frames[boss.frame]][1] + boss.altFrameOffsets[boss.frames[boss.frame]][1], boss.altFrameBoxes[boss.frames[boss.frame]][2],
                                    boss.altFrameBoxes[boss.frames[boss.frame]][3]);
                            if (checkBossHit(true)) {
                                health -= 8;
                                if (health <= 0) {
                                    hurt = true;
                                    inputLocked = true;
                                    return;
                                }
                            }
                        }
                    } else {
                        boss.setFrames(boss.hurtFrames);
                        if (canvas.currentLevel == 6 && boss.frames[boss.frame] == 0) {
                            boss.setBox(boss.frameBoxes[boss.frames[boss.frame]][0] + boss.frameOffsets[boss.frames[boss.frame]][0], boss.frameBoxes[boss.frames[boss.frame]][1] + boss.frameOffsets[boss.frames[boss.frame]][1],
                                    boss.frameBoxes[boss.frames[boss.frame]][2], boss.frameBoxes[boss.frames[boss.frame]][3]);
                            if (checkBossHit(true)) {
                                health -= 8;
                                if (health <= 0) {
                                    hurt = true;
                                    inputLocked = true;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Checks whether the boss's attack box reaches Jack; a heavy hit knocks him down
    private boolean checkBossHit(boolean heavy) {
        // At most one hit per attack: attackLanded is set on a hit and cleared when the attack
        // ends.
        if (boss != null && boss.attacking && !boss.attackLanded) {
            if (facingRight) {
                int bottom;
                if (boss.alternateFrames) {
                    bottom = boss.altFrameBoxes[boss.frames[boss.frame]][3] + boss.altFrameOffsets[boss.frames[boss.frame]][1];
                } else {
                    bottom = boss.frameBoxes[boss.frames[boss.frame]][3] + boss.frameOffsets[boss.frames[boss.frame]][1];
                }
                if (boss.punching) {
                    // With d = Jack's bottom - bossBaseY - frame bottom, the punch reaches -20 <=
                    // d <= 10, the charge -23 <= d <= 10 and the leap 10 <= d <= 35.
                    if ((posY + jackBox.height - bossBaseY - bottom < 0 || posY + jackBox.height - bossBaseY - bottom > 10)
                            && (posY + jackBox.height - bossBaseY - bottom > 0 || posY + jackBox.height - bossBaseY - bottom < -20)) {
                        return false;
                    }
                    // Jack's body for this test is 23 x 71 at his pose offsets.
                    jackBox.setBox(jackOffsets[pose * 2], jackOffsets[pose * 2 + 1], 23, 71);
                } else if (boss.charging) {
                    if ((posY + jackBox.height - bossBaseY - bottom < 0 || posY + jackBox.height - bossBaseY - bottom > 10)
                            && (posY + jackBox.height - bossBaseY - bottom > 0 || posY + jackBox.height - bossBaseY - bottom < -23)) {
                        return false;
                    }
                    jackBox.setBox(jackOffsets[pose * 2], jackOffsets[pose * 2 + 1], 23, 71);
                } else if (boss.leaping) {
                    if (posY + jackBox.height - bossBaseY - bottom < 10 || posY + jackBox.height - bossBaseY - bottom > 35) {
                        return false;
                    }
                    jackBox.setBox(jackOffsets[pose * 2], jackOffsets[pose * 2 + 1], 23, 71);
                }
            } else {
                int bottom;
                if (boss.alternateFrames) {
                    bottom = boss.altFrameBoxes[boss.frames[boss.frame]][3] + boss.altFrameOffsets[boss.frames[boss.frame]][1];
                } else {
                    bottom = boss.frameBoxes[boss.frames[boss.frame]][3] + boss.frameOffsets[boss.frames[boss.frame]][1];
                }
                if (boss.punching) {
                    if ((posY + jackBox.height - bossBaseY - bottom < 0 || posY + jackBox.height - bossBaseY - bottom > 10)
                            && (posY + jackBox.height - bossBaseY - bottom > 0 || posY + jackBox.height - bossBaseY - bottom < -20)) {
                        return false;
                    }
                    jackBox.setBox(jackOffsets[52 + pose], jackOffsets[pose * 2 + 1], 23, 71);
                } else if (boss.charging) {
                    if ((posY + jackBox.height - bossBaseY - bottom < 0 || posY + jackBox.height - bossBaseY - bottom > 10)
                            && (posY + jackBox.height - bossBaseY - bottom > 0 || posY + jackBox.height - bossBaseY - bottom < -23)) {
                        return false;
                    }
                    jackBox.setBox(jackOffsets[52 + pose], jackOffsets[pose * 2 + 1], 23, 71);
                } else if (boss.leaping) {
                    if (posY + jackBox.height - bossBaseY - bottom < 10 || posY + jackBox.height - bossBaseY - bottom > 35) {
                        return false;
                    }
                    jackBox.setBox(jackOffsets[52 + pose], jackOffsets[pose * 2 + 1], 23, 71);
                }
            }
            // No hit while Jack dashes, spins or blinks.
            if (boss.collidesWith(jackBox, false) && !dashing && !spinning && !blinking) {
                moving = false;
                hitStun = true;
                hitPosePending = true;
                if (heavy) {
                    // alternateFrames is set when the boss is on Jack's left (see followJack). The
                    // flip makes Jack face the boss, so the knock-back, which moves against his
                    // facing, carries him away from it.
                    if (boss.alternateFrames && facingRight || !boss.alternateFrames && !facingRight) {
                        facingRight = !facingRight;
                    }
                    hurt = true;
                    inputLocked = true;
                }
                boss.attackLanded = true;
                canvas.phase = 3;
                return true;
            }
        }
        return false;
    }

    // Moves knocked-down enemies through their fall arc and removes defeated ones after blinking
    public final void updateEnemyKnockback() {
        // Knock-down arc: state 0 rises 8 and moves 8 away per tick for 3 ticks, and state 1 falls
        // 8 and moves 8 for 3, landing 48 pixels away at the starting height. State 2 onward runs
        // in updateEnemyStates.
        for (int i = 0; i < groupSizes[groupIndex]; i++) {
            if (enemyKnockedDown[i]) {
                switch (enemyState[i]) {
                    case 0:
                        if (enemyKind[i] == 0 || enemyKind[i] == 1 || enemyKind[i] == 2) {
                            enemyFrame[i] = 8;
                        } else if (enemyKind[i] == 3) {
                            enemyFrame[i] = 11;
                        }
                        if (enemyFacingRight[i]) {
                            enemyX[i] -= 8;
                        } else {
                            enemyX[i] += 8;
                        }
                        enemyY[i] -= 8;
                        enemyCounter[i]++;
                        if (enemyCounter[i] == 3) {
                            enemyState[i] = 1;
                        }
                        break;
                    case 1:
                        if (enemyFacingRight[i]) {
                            enemyX[i] -= 8;
                        } else {
                            enemyX[i] += 8;
                        }
                        enemyY[i] += 8;
                        enemyCounter[i]--;
                        if (enemyCounter[i] == 0) {
                            enemyState[i] = 2;
                        }
                        break;
                    default:
                        break;
                }
            } else if (enemyDying[i]) {
                // Death blink: 6 ticks, then the slot is freed and spawning continues.
                enemyVisible[i] = !enemyVisible[i];
                enemyCounter[i]++;
                if (enemyCounter[i] == 6) {
                    enemyCounter[i] = 0;
                    enemyDying[i] = false;
                    enemyActive[i] = false;
                    enemyBarVisible = false;
                    spawned--;
                    // Once the group's total has spawned, no more join. When the last one is gone,
                    // the camera unlocks, updateScroll catches up and the next group becomes
                    // current.
                    if (spawnTotal == groupTotals[groupIndex]) {
                        spawning = false;
                        if (allEnemiesDone()) {
                            spawnTotal = 0;
                            spawned = 0;
                            scrollLocked = false;
                            scrolling = true;
                            groupIndex++;
                        }
                    }
                    // Refills the freed slot if the group still has enemies to come.
                    spawnEnemies();
                }
            }
        }
    }

    /**
     * True when no slot of the current group is active.
     */
    private boolean allEnemiesDone() {
        for (int i = 0; i < groupSizes[groupIndex]; i++) {
            if (enemyActive[i]) {
                return false;
            }
        }
        return true;
    }

    // Plays the getting-up sequence of knocked-down enemies or starts their death blink
    public final void updateEnemyStates() {
        // State 2 lies down for 4 ticks and then either starts the death blink (life at 0 or
        // below) or gets up. Kinds 0 to 2 first alternate frames 10 and 11 three times in states 3
        // and 4; kind 3 goes straight to state 5. State 5 shows the rising frame for 2 ticks, and
        // state 6 stands the enemy up with movement restored.
        for (int i = 0; i < groupSizes[groupIndex]; i++) {
            if (enemyKnockedDown[i]) {
                switch (enemyState[i]) {
                    case 2:
                        if (enemyKind[i] == 0 || enemyKind[i] == 1 || enemyKind[i] == 2) {
                            enemyFrame[i] = 9;
                        } else if (enemyKind[i] == 3) {
                            enemyFrame[i] = 12;
                        }
                        enemyCounter[i]++;
                        if (enemyCounter[i] == 4) {
                            enemyCounter[i] = 0;
                            if (enemyLife[i] <= 0) {
                                enemyHurt[i] = false;
                                enemyKnockedDown[i] = false;
                                enemyState[i] = 0;
                                enemyDying[i] = true;
                                break;
                            }
                            if (enemyKind[i] == 0 || enemyKind[i] == 1 || enemyKind[i] == 2) {
                                enemyState[i] = 3;
                            } else if (enemyKind[i] == 3) {
                                enemyState[i] = 5;
                            }
                        }
                        break;
                    case 3:
                        enemyFrame[i] = 10;
                        enemyState[i] = 4;
                        break;
                    case 4:
                        enemyFrame[i] = 11;
                        enemyCounter[i]++;
                        enemyState[i] = 3;
                        if (enemyCounter[i] == 3) {
                            enemyCounter[i] = 0;
                            enemyState[i] = 5;
                        }
                        break;
                    case 5:
                        if (enemyKind[i] == 0 || enemyKind[i] == 1 || enemyKind[i] == 2) {
                            enemyFrame[i] = 12;
                        } else if (enemyKind[i] == 3) {
                            enemyFrame[i] = 13;
                        }
                        enemyCounter[i]++;
                        if (enemyCounter[i] == 2) {
                            enemyCounter[i] = 0;
                            enemyState[i] = 6;
                        }
                        break;
                    case 6:
                        enemyFrame[i] = 0;
                        enemyHurt[i] = false;
                        enemyKnockedDown[i] = false;
                        enemyCanMove[i] = true;
                        enemyState[i] = 0;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // Cycles the walk frames of an enemy
    private void advanceEnemyFrame(int i) {
        // Walk frames 0 to 2 for kinds 0 to 2, and 0 to 3 for kind 3.
        if (enemyKind[i] == 0 || enemyKind[i] == 1 || enemyKind[i] == 2) {
            enemyFrame[i] = (byte) (enemyFrame[i] > 1 ? 0 : enemyFrame[i] + 1);
        } else if (enemyKind[i] == 3) {
            enemyFrame[i] = (byte) (enemyFrame[i] > 2 ? 0 : enemyFrame[i] + 1);
        }
    }

    // Checks whether an enemy's attack box (already set on hitBox) reaches Jack
    private boolean checkEnemyHit(int i, boolean heavy) {
        // Expects the caller to have set hitBox's box relative to the enemy's frame; this places
        // it at the drawn position and tests it against Jack's 23 x 71 body. Vertical window:
        // Jack's feet 0 to 4 pixels below, or 0 to 6 above, the enemy's.
        int index = 0;
        byte[] offsets = null;
        if (enemyKind[i] == 0 || enemyKind[i] == 1 || enemyKind[i] == 2) {
            offsets = sprite0Offsets;
            if (enemyFacingRight[i]) {
                index = enemyFrame[i] * 2;
            } else {
                index = 26 + enemyFrame[i];
            }
        } else if (enemyKind[i] == 3) {
            offsets = sprite1Offsets;
            if (enemyFacingRight[i]) {
                index = enemyFrame[i] * 2;
            } else {
                index = 28 + enemyFrame[i];
            }
        }
        if (posY + jackBox.height - (enemyY[i] + enemySprites[typeSlots[enemyKind[i]]].frameHeight) >= 0
                && posY + jackBox.height - (enemyY[i] + enemySprites[typeSlots[enemyKind[i]]].frameHeight) <= 4
                || enemyY[i] + enemySprites[typeSlots[enemyKind[i]]].frameHeight - (posY + jackBox.height) >= 0
                && enemyY[i] + enemySprites[typeSlots[enemyKind[i]]].frameHeight - (posY + jackBox.height) <= 6) {
            if (enemyFacingRight[i]) {
                // Horizontal pre-check: the enemy must be within its frame width plus 8 when
                // facing right, or within Jack's width when facing left.
                if (posX - enemyX[i] - offsets[index] - 8 > enemySprites[typeSlots[enemyKind[i]]].frameWidth) {
                    return false;
                }
                if (enemyKind[i] == 0 || enemyKind[i] == 1 || enemyKind[i] == 2) {
                    hitBox.originX = enemyX[i] + tileMap.offsetX + offsets[index];
                    hitBox.originY = enemyY[i] + tileMap.offsetY + offsets[enemyFrame[i] * 2 + 1];
                } else if (enemyKind[i] == 3) {
                    hitBox.originX = enemyX[i] + tileMap.offsetX + offsets[index];
                    hitBox.originY = enemyY[i] + tileMap.offsetY + offsets[enemyFrame[i] * 2 + 1];
                }
            } else {
                if (enemyX[i] + offsets[index] - posX > jackBox.width) {
                    return false;
                }
                if (enemyKind[i] == 0 || enemyKind[i] == 1 || enemyKind[i] == 2) {
                    hitBox.originX = enemyX[i] + tileMap.offsetX + offsets[index];
                    hitBox.originY = enemyY[i] + tileMap.offsetY + offsets[enemyFrame[i] * 2 + 1];
                } else if (enemyKind[i] == 3) {
                    hitBox.originX = enemyX[i] + tileMap.offsetX + offsets[index];
                    hitBox.originY = enemyY[i] + tileMap.offsetY + offsets[enemyFrame[i] * 2 + 1];
                }
            }
            if (facingRight) {
                jackBox.setBox(jackOffsets[pose * 2], jackOffsets[pose * 2 + 1], 23, 71);
            } else {
                jackBox.setBox(jackOffsets[52 + pose], jackOffsets[pose * 2 + 1], 23, 71);
            }
            // No hit while Jack dashes, spins or blinks. Any hit stuns Jack, and heavy hits also
            // knock him back.
            if (hitBox.collidesWith(jackBox, false) && !dashing && !spinning && !blinking) {
                moving = false;
                hitStun = true;
                hitPosePending = true;
                if (heavy) {
                    // An enemy facing right stands on Jack's left; the flip turns Jack toward it,
                    // so the knock-back carries him away.
                    if (enemyFacingRight[i] && facingRight || !enemyFacingRight[i] && !facingRight) {
                        facingRight = !facingRight;
                    }
                    hurt = true;
                    inputLocked = true;
                }
                // Phase 3 pauses walking until updatePose restores 1.
                canvas.phase = 3;
                return true;
            }
            return false;
        }
        return false;
    }

    // Builds the draw list of enemies, Jack, crates and drops sorted by their bottom edge
    private void sortDrawables() {
        // Depth is each item's bottom edge on screen. The exchange sort puts them in ascending
        // order, so lower items are drawn later and overlap the ones behind; an enemy with bottom
        // 150 is drawn after Jack with bottom 140.
        short[] depth = new short[15];
        byte[] offsets = null;
        drawCount = 0;
        for (int i = 0; i < groupSizes[groupIndex]; i++) {
            if (enemyActive[i]) {
                if (enemyKind[i] == 0 || enemyKind[i] == 1 || enemyKind[i] == 2) {
                    offsets = sprite0Offsets;
                } else if (enemyKind[i] == 3) {
                    offsets = sprite1Offsets;
                }
                int bottom = enemyY[i] + offsets[enemyFrame[i] * 2 + 1] + enemySprites[typeSlots[enemyKind[i]]].frameHeight + tileMap.offsetY;
                depth[drawCount] = (short) bottom;
                drawIndex[drawCount] = (byte) i;
                drawKind[drawCount] = 1;
                drawCount++;
            }
        }
        // Jack's bottom is his pose's y offset plus the fixed body height.
        depth[drawCount] = (short) (jackBox.originY + jackOffsets[pose * 2 + 1] + jackBox.height);
        drawIndex[drawCount] = 0;
        drawKind[drawCount] = 2;
        drawCount++;
        for (int i = 0; i < bonusCount; i++) {
            if (bonusVisible[i]) {
                // Crate base 36 below bonusY and drop base 30 below bonusDropY, the same bases the
                // collision tests use.
                depth[drawCount] = (short) (bonusY[i] + tileMap.offsetY + 36);
                drawIndex[drawCount] = (byte) i;
                drawKind[drawCount] = 3;
                drawCount++;
            }
        }
        for (int i = 0; i < bonusCount; i++) {
            if (bonusDropActive[i]) {
                depth[drawCount] = (short) (bonusDropY[i] + tileMap.offsetY + 30);
                drawIndex[drawCount] = (byte) i;
                drawKind[drawCount] = 4;
                drawCount++;
            }
        }
        for (int i = 0; i < drawCount - 1; i++) {
            for (int j = i + 1; j < drawCount; j++) {
                if (depth[i] > depth[j]) {
                    short depthSwap = depth[i];
                    depth[i] = depth[j];
                    depth[j] = depthSwap;
                    byte kindSwap = drawKind[i];
                    drawKind[i] = drawKind[j];
                    drawKind[j] = kindSwap;
                    byte indexSwap = drawIndex[i];
                    drawIndex[i] = drawIndex[j];
                    drawIndex[j] = indexSwap;
                }
            }
        }
    }

    // Turns free enemies to face Jack
    private void updateFacing() {
        // 11-pixel bias: an enemy turns left only when it is more than 11 pixels right of posX.
        for (int i = 0; i < groupSizes[groupIndex]; i++) {
            if (enemyActive[i] && enemyCanMove[i]) {
                if (enemyX[i] - 11 > posX) {
                    enemyFacingRight[i] = false;
                } else {
                    enemyFacingRight[i] = true;
                }
            }
        }
    }

    // Tests whether the tile map blocks an enemy from moving up
    private boolean isEnemyBlocked(int i) {
        // Places the kind's feet box from boxOffsets at the enemy's drawn position and tests it
        // against solid tiles; -1 means no overlap.
        byte[] box = null;
        byte[] offsets = null;
        int index = 0;
        if (enemyKind[i] == 0 || enemyKind[i] == 1 || enemyKind[i] == 2) {
            offsets = sprite0Offsets;
            box = boxOffsets[0];
            if (enemyFacingRight[i]) {
                index = enemyFrame[i] * 2;
            } else {
                index = 26 + enemyFrame[i];
            }
        } else if (enemyKind[i] == 3) {
            offsets = sprite1Offsets;
            box = boxOffsets[1];
            if (enemyFacingRight[i]) {
                index = enemyFrame[i] * 2;
            } else {
                index = 28 + enemyFrame[i];
            }
        }
        int x = enemyX[i] + tileMap.offsetX + offsets[index];
        int y = enemyY[i] + tileMap.offsetY + offsets[enemyFrame[i] * 2 + 1];
        hitBox.setBox(box[0], box[1], box[2], box[3]);
        hitBox.originX = x;
        hitBox.originY = y;
        int cell = hitBox.collidesWithTile(tileMap, false);
        enemyBlocked[i] = false;
        if (cell != -1) {
            enemyBlocked[i] = true;
            return true;
        }
        return false;
    }

    // Advances hit sparks and breaking crates, which drop a random item
    public final void updateEffects() {
        // Sparks live two ticks: timer 13 from spawnEffect, 14 shifted 4 up and left, and removal
        // at 15. The timer is also the prop-sheet frame paint draws.
        for (int i = 0; i < 10; i++) {
            if (effectActive[i]) {
                effectTimer[i]++;
                if (effectTimer[i] == 14) {
                    effectX[i] -= 4;
                    effectY[i] -= 4;
                } else if (effectTimer[i] == 15) {
                    effectActive[i] = false;
                }
            }
        }
        // A breaking crate blinks for 5 ticks, then is replaced by a random drop 7 pixels right of
        // and 18 below it.
        for (int i = 0; i < 10; i++) {
            if (bonusPending[i]) {
                bonusVisible[i] = !bonusVisible[i];
                bonusAnim[i]++;
                if (bonusAnim[i] == 5) {
                    bonusAnim[i] = 0;
                    bonusVisible[i] = false;
                    bonusPending[i] = false;
                    bonusKind[i] = (byte) Math.abs(random.nextInt() % 2);
                    bonusDropActive[i] = true;
                    bonusDropX[i] = (short) (bonusX[i] + 7);
                    bonusDropY[i] = (short) (bonusY[i] + 18);
                }
            }
        }
    }

    // Shows the enemy's health bar and starts a hit spark
    private void spawnEffect(int x, int y, int k) {
        // Shows the bar for enemy k. It is enemyLife pixels wide and its right end stays at iconX
        // + 3 + max life, so it shrinks from the left; an icon at 200, max 56 and life 20 give x
        // 239 and width 20.
        enemyBarVisible = true;
        enemyBarIconX = (short) (GameCanvasBase.screenWidth - enemyHudImages[typeSlots[enemyKind[k]]].getWidth());
        enemyBarType = enemyKind[k];
        enemyBarX = (short) (enemyBarIconX + 3 + enemyHealthMax[enemyBarType] - enemyLife[k]);
        enemyBarWidth = enemyLife[k];
        // Uses the first free spark slot; with all 10 in use, no spark is shown.
        for (int j = 0; j < 10; j++) {
            if (!effectActive[j]) {
                effectActive[j] = true;
                effectTimer[j] = 13;
                effectX[j] = (short) x;
                effectY[j] = (short) y;
                effectTarget[j] = (byte) k;
                break;
            }
        }
    }

    // Scrolls the backdrop on the third part of level 2
    public final void scrollParallax() {
        // Each copy moves 8 left per tick and jumps from -96 or less to 184.
        if (canvas.currentLevel == 2 && stageVariant == 3) {
            for (int i = 0; i < 3; i++) {
                parallaxX[i] = (short) (parallaxX[i] <= -96 ? 184 : parallaxX[i] - 8);
            }
        }
    }

    // Walks Jack in before the boss appears, then slides the boss in and opens the dialog
    public final void updateBossIntro() {
        // On level 1 the two intro enemies are placed once per intro.
        if (introPending && canvas.currentLevel == 1) {
            spawning = true;
            spawnIntroEnemies();
            spawning = false;
            introPending = false;
        }
        // Jack walks right 4 pixels a tick until posX passes 50. On level 1 the intro enemies walk
        // toward x 100 and x 50 at the same time.
        if (posX <= 50) {
            facingRight = true;
            if (!busy) {
                moving = true;
                posX += 4;
                clampCamera();
                if (canvas.currentLevel == 1) {
                    if (enemyX[0] > 100) {
                        enemyX[0] -= 5;
                        enemyY[0] = 120;
                        advanceEnemyFrame(0);
                    }
                    if (enemyX[1] < 50) {
                        enemyX[1] += 5;
                        enemyY[1] = 110;
                        advanceEnemyFrame(1);
                    }
                }
            }
        } else {
            moving = false;
        }
        // Once Jack stops, the boss slides left until originX reaches 100. Then timer 11 is
        // cancelled, timers 5 to 10 are paused, and the dialog opens with its first chunk.
        if (!moving) {
            boss.originY = bossBaseY + tileMap.offsetY;
            if (boss.originX > 100) {
                boss.moveLeftStep = 6;
                boss.move(1, false);
                return;
            }
            canvas.cancel(null, 11);
            for (int i = 5; i < 11; i++) {
                canvas.setPaused(null, i, true);
            }
            canvas.dialogOpen = true;
            if (canvas.dialog != null) {
                canvas.dialog.hasMore = true;
                if (canvas.dialog.source != null) {
                    canvas.dialog.text = canvas.dialog.nextChunk(canvas.dialog.source);
                }
            }
            canvas.dialogPending = false;
            introPending = true;
            boss.frame = 0;
        }
    }

    // Slides the defeated boss off screen and restores the HUD
    public final void updateBossExit() {
        // Slides the boss right 8 pixels a move until it is off screen. It is then removed, battle
        // mode returns, timer 12 is cancelled, timers 5 to 10 are unpaused and group triggers
        // resume.
        if (boss != null) {
            boss.alternateFrames = true;
            if (boss.originX < GameCanvasBase.screenWidth) {
                boss.moveRightStep = 8;
                boss.move(0, false);
                return;
            }
            StoryCanvas.inBattle = true;
            boss.sprite = null;
            boss = null;
            canvas.cancel(null, 12);
            for (int i = 5; i < 11; i++) {
                canvas.setPaused(null, i, false);
            }
            canvas.dialogPending = false;
            updateTriggers();
        }
    }

    /**
     * Levels 1 and 2 use boss 1, level 4 boss 2 and level 6 boss 3; other levels get no boss. Each
     * starts off screen at x 250 with bossBaseY 84 or 74, playing its rightFrames sequence with
     * alternateFrames off.
     */
    public final void loadBossAssets() {
        try {
            if (canvas.currentLevel == 1 || canvas.currentLevel == 2) {
                bossLeftImage = ImageCache.loadImage("other/boss1_l.png");
                bossLeftSprite = new Animation(bossLeftImage, boss1LeftBoxes);
                ImageCache.releaseImage("other/boss1_l.png");
                bossRightImage = ImageCache.loadImage("other/boss1_r.png");
                bossRightSprite = new Animation(bossRightImage, boss1RightBoxes);
                ImageCache.releaseImage("other/boss1_r.png");
                bossBodyImage = ImageCache.loadImage("other/boss1.png");
                boss = new SpriteLayer(bossLeftSprite, boss1Frames);
                boss.frameOffsets = boss1LeftOffsets;
                boss.altFrameOffsets = boss1RightOffsets;
                // The right sheet is the overlay, used whenever alternateFrames is set.
                boss.overlay = bossRightSprite;
                boss.altFrameBoxes = boss1Hitboxes;
                boss.healthBarImage = bossBodyImage;
                ImageCache.releaseImage("other/boss1.png");
                bossLeftSprite = null;
                bossRightSprite = null;
                boss.rightFrames = boss1Delays;
                boss.leftFrames = boss1Counts;
                boss.upFrames = boss1Steps;
                boss.downFrames = boss1Ranges;
                boss.idleFrames = boss1Widths;
                boss.hurtFrames = boss1Heights;
                boss.altIdleFrames = boss1Pauses;
                boss.altRightFrames = boss1Rests;
                boss.altLeftFrames = boss1Speeds;
                boss.altUpFrames = boss1Frames2;
                boss.altDownFrames = boss1Extra;
                boss.deathFrames = boss1Extra2;
                if (canvas.currentLevel == 1) {
                    boss.setPosition(250, 140);
                    bossBaseY = 84;
                } else if (canvas.currentLevel == 2) {
                    boss.setPosition(250, 130);
                    bossBaseY = 84;
                }
                boss.setFrames(boss.rightFrames);
                boss.alternateFrames = false;
            } else if (canvas.currentLevel == 4) {
                bossLeftImage = ImageCache.loadImage("other/boss2_l.png");
                bossLeftSprite = new Animation(bossLeftImage, boss2LeftBoxes);
                ImageCache.releaseImage("other/boss2_l.png");
                bossRightImage = ImageCache.loadImage("other/boss2_r.png");
                bossRightSprite = new Animation(bossRightImage, boss2RightBoxes);
                ImageCache.releaseImage("other/boss2_r.png");
                bossBodyImage = ImageCache.loadImage("other/boss2.png");
                boss = new SpriteLayer(bossLeftSprite, boss2Frames);
                boss.frameOffsets = boss2LeftOffsets;
                boss.altFrameOffsets = boss2RightOffsets;
                boss.overlay = bossRightSprite;
                boss.altFrameBoxes = boss2Hitboxes;
                boss.healthBarImage = bossBodyImage;
                ImageCache.releaseImage("other/boss2.png");
                bossLeftSprite = null;
                bossRightSprite = null;
                boss.rightFrames = boss2Delays;
                boss.leftFrames = boss2Counts;
                boss.upFrames = boss2Steps;
                boss.downFrames = boss2Ranges;
                boss.idleFrames = boss2Widths;
                boss.hurtFrames = boss2Heights;
                boss.altIdleFrames = boss2Speeds;
                boss.altRightFrames = boss2Rests;
                boss.altLeftFrames = boss2Speeds2;
                boss.altUpFrames = boss2Frames2;
                boss.altDownFrames = boss2Extra;
                boss.deathFrames = boss2Extra2;
                boss.setPosition(250, 120);
                bossBaseY = 74;
                boss.setFrames(boss.rightFrames);
                boss.alternateFrames = false;
            } else if (canvas.currentLevel == 6) {
                bossLeftImage = ImageCache.loadImage("other/boss3_l.png");
                bossLeftSprite = new Animation(bossLeftImage, boss3LeftBoxes);
                ImageCache.releaseImage("other/boss3_l.png");
                bossRightImage = ImageCache.loadImage("other/boss3_r.png");
                bossRightSprite = new Animation(bossRightImage, boss3RightBoxes);
                ImageCache.releaseImage("other/boss3_r.png");
                bossBodyImage = ImageCache.loadImage("other/boss3.png");
                boss = new SpriteLayer(bossLeftSprite, boss3Frames);
                boss.frameOffsets = boss3LeftOffsets;
                boss.altFrameOffsets = boss3RightOffsets;
                boss.overlay = bossRightSprite;
                boss.altFrameBoxes = boss3Hitboxes;
                boss.healthBarImage = bossBodyImage;
                ImageCache.releaseImage("other/boss3.png");
                bossLeftSprite = null;
                bossRightSprite = null;
                boss.rightFrames = boss3Delays;
                boss.leftFrames = boss3Counts;
                boss.upFrames = boss3Steps;
                boss.downFrames = boss3Ranges;
                boss.idleFrames = boss3Widths;
                boss.hurtFrames = boss3Heights;
                boss.altIdleFrames = boss3Speeds;
                boss.altRightFrames = boss3Rests;
                boss.altLeftFrames = boss3Speeds2;
                boss.altUpFrames = boss3Frames2;
                boss.altDownFrames = boss3Extra;
                boss.deathFrames = boss3Extra2;
                boss.setPosition(250, 120);
                bossBaseY = 74;
                boss.setFrames(boss.rightFrames);
                boss.alternateFrames = false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // Runs the boss fight: picks an attack when Jack is close, otherwise follows him
    public final void updateBoss() {
        // Called each tick during the boss fight; it does nothing once the boss has been removed.
        if (boss == null) {
            return;
        }
        // A hidden health bar means the boss is defeated, since updateBossHurt hides it at 0
        // health. The fight ends: battle mode is left, timer 13 is cancelled and the level's
        // second talk opens.
        if (!boss.showHealthBar) {
            canvas.cancel(null, 13);
            StoryCanvas.inBattle = false;
            canvas.showTalk(canvas.currentLevel, 2);
            canvas.dialogOpen = true;
            if (canvas.dialog != null) {
                canvas.dialog.hasMore = true;
                if (canvas.dialog.source != null) {
                    canvas.dialog.text = canvas.dialog.nextChunk(canvas.dialog.source);
                }
            }
            return;
        }
        // An attack begins when posX falls within the boss's current frame span, measured with the
        // right-sheet offsets and box width, or within 30 pixels of its left-sheet edge.
        if (!boss.attacking && !boss.hurt) {
            if (boss.originX + boss.altFrameOffsets[boss.frames[boss.frame]][0] < posX
                    && boss.originX + boss.altFrameBoxes[boss.frames[boss.frame]][2] + boss.altFrameOffsets[boss.frames[boss.frame]][0] >= posX) {
                boss.attacking = true;
                boss.frame = 0;
            } else if (boss.originX + boss.altFrameOffsets[boss.frames[boss.frame]][0] > posX && boss.originX + boss.frameOffsets[boss.frames[boss.frame]][0] <= posX + 30) {
                boss.attacking = true;
                boss.frame = 0;
            } else if (boss.originX + boss.altFrameOffsets[boss.frames[boss.frame]][0] <= posX
                    && boss.originX + boss.altFrameBoxes[boss.frames[boss.frame]][2] + boss.altFrameOffsets[boss.frames[boss.frame]][0] >= posX + 30) {
                boss.attacking = true;
                boss.frame = 0;
            }
            if (boss.attacking) {
                // Attack pick: 0 is a punch (a charge on level 6); 1 a charge; 2 a punch on level
                // 2, a charge on level 4, a leap on level 6 and none on level 1; 3 none. On level
                // 2 that makes a punch 1/2, a charge 1/4 and no attack 1/4.
                switch (Math.abs(random.nextInt() % 4)) {
                    case 0:
                        if (canvas.currentLevel == 6) {
                            boss.punching = false;
                            boss.charging = true;
                            boss.leaping = false;
                            break;
                        }
                        boss.punching = true;
                        boss.charging = false;
                        boss.leaping = false;
                        break;
                    case 1:
                        boss.punching = false;
                        boss.charging = true;
                        boss.leaping = false;
                        break;
                    case 2:
                        if (canvas.currentLevel == 6) {
                            boss.punching = false;
                            boss.charging = false;
                            boss.leaping = true;
                            break;
                        }
                        if (canvas.currentLevel == 2) {
                            boss.punching = true;
                            boss.charging = false;
                            boss.leaping = false;
                            break;
                        }
                        if (canvas.currentLevel == 4) {
                            boss.punching = false;
                            boss.charging = true;
                            boss.leaping = false;
                            break;
                        }
                        boss.punching = false;
                        boss.charging = false;
                        boss.leaping = false;
                        boss.attacking = false;
                        break;
                    default:
                        boss.attacking = false;
                        break;
                }
            }
        }
        // Hurt takes priority; otherwise the chosen attack steps on, or the boss moves.
        if (boss.hurt) {
            updateBossHurt();
            return;
        }
        if (boss.attacking) {
            if (boss.punching) {
                bossPunch();
            }
            if (boss.charging) {
                bossCharge();
            }
            if (boss.leaping) {
                bossLeap();
                return;
            }
        } else {
            trackBoss();
        }
    }

    // Walks the boss towards Jack's position
    private void followJack() {
        // Keeps the boss beside Jack. When its right-sheet span ends left of posX it switches to
        // the right sheet and steps 4 right; when its left edge is more than 30 past posX it
        // switches back and steps 4 left. Vertically, bossBaseY follows posY in 4-pixel steps
        // toward the window posY to posY + 10 and stops rising at 70 or less.
        if (boss == null) {
            return;
        }
        if (tileMap == null) {
            return;
        }
        if (facingRight) {
            if (boss.maxHealth > 0) {
                if (boss.alternateFrames) {
                    boss.setFrames(boss.altIdleFrames);
                } else {
                    boss.setFrames(boss.rightFrames);
                }
                if (boss.originX + boss.altFrameBoxes[boss.frames[boss.frame]][2] + boss.altFrameOffsets[boss.frames[boss.frame]][0] < posX) {
                    boss.setFrames(boss.altIdleFrames);
                    boss.alternateFrames = true;
                    boss.originX += 4;
                }
                if (boss.originX + boss.frameOffsets[boss.frames[boss.frame]][0] > posX + 30) {
                    boss.setFrames(boss.rightFrames);
                    boss.alternateFrames = false;
                    boss.originX -= 4;
                }
                if (bossBaseY < posY) {
                    bossBaseY += 4;
                    boss.originY = bossBaseY + tileMap.offsetY;
                } else if (bossBaseY > posY + 10) {
                    if (bossBaseY > 70) {
                        bossBaseY -= 4;
                    }
                    boss.originY = bossBaseY + tileMap.offsetY;
                }
                boss.nextFrame();
                return;
            }
        } else if (boss.maxHealth > 0) {
            if (boss.alternateFrames) {
                boss.setFrames(boss.altIdleFrames);
            } else {
                boss.setFrames(boss.rightFrames);
            }
            if (boss.originX + boss.altFrameBoxes[boss.frames[boss.frame]][2] + boss.altFrameOffsets[boss.frames[boss.frame]][0] < posX) {
                boss.setFrames(boss.altIdleFrames);
                boss.alternateFrames = true;
                boss.originX += 4;
            }
            if (boss.originX + boss.frameOffsets[boss.frames[boss.frame]][0] > posX + 30) {
                boss.setFrames(boss.rightFrames);
                boss.alternateFrames = false;
                boss.originX -= 4;
            }
            if (bossBaseY < posY) {
                bossBaseY += 4;
                boss.originY = bossBaseY + tileMap.offsetY;
            } else if (bossBaseY > posY + 10) {
                if (bossBaseY > 70) {
                    bossBaseY -= 4;
                }
                boss.originY = bossBaseY + tileMap.offsetY;
            }
            boss.nextFrame();
        }
    }

    // While Jack is busy, keeps the boss backing off on the side Jack is facing
    private void trackBoss() {
        // While Jack attacks, a boss on the side Jack faces backs off 4 pixels a tick, to -25 on
        // the left or 172 on the right, and turns once Jack is past it; otherwise it follows Jack.
        if (boss != null && tileMap != null && boss.showHealthBar) {
            if (busy) {
                if (!facingRight) {
                    if (boss.alternateFrames) {
                        boss.setFrames(boss.altIdleFrames);
                        if (boss.originX < posX) {
                            if (boss.originX > -25) {
                                boss.originX -= 4;
                            }
                        } else {
                            boss.alternateFrames = false;
                            boss.setFrames(boss.rightFrames);
                            boss.frame = 0;
                        }
                        boss.nextFrame();
                        return;
                    }
                    followJack();
                    return;
                }
                if (!boss.alternateFrames) {
                    boss.setFrames(boss.rightFrames);
                    if (boss.originX > posX) {
                        if (boss.originX < 172) {
                            boss.originX += 4;
                        }
                    } else {
                        boss.alternateFrames = true;
                        boss.setFrames(boss.altIdleFrames);
                        boss.frame = 0;
                    }
                    boss.nextFrame();
                    return;
                }
            }
            followJack();
        }
    }

    // Plays the boss's hurt or knock-down animation
    private void updateBossHurt() {
        // Knock-down: over the first four frames the boss rises 10, rises 10, falls 10 and falls
        // 10, sliding 13 away on the first three within x 0 to 170, so it lands 39 away at its old
        // height. When the sequence ends, 0 health hides the bar, which updateBoss treats as
        // defeat. A light hit lasts one tick.
        if (boss != null && tileMap != null) {
            if (boss.hurt && boss.knockedDown) {
                if (boss.alternateFrames) {
                    boss.setFrames(boss.altLeftFrames);
                    if (boss.frame < boss.frames.length - 1) {
                        switch (boss.frame) {
                            case 0:
                                if (boss.originX > 0) {
                                    boss.originX -= 13;
                                }
                                bossBaseY -= 10;
                                boss.originY = bossBaseY + tileMap.offsetY;
                                break;
                            case 1:
                                if (boss.originX > 0) {
                                    boss.originX -= 13;
                                }
                                bossBaseY -= 10;
                                boss.originY = bossBaseY + tileMap.offsetY;
                                break;
                            case 2:
                                if (boss.originX > 0) {
                                    boss.originX -= 13;
                                }
                                bossBaseY += 10;
                                boss.originY = bossBaseY + tileMap.offsetY;
                                break;
                            case 3:
                                bossBaseY += 10;
                                boss.originY = bossBaseY + tileMap.offsetY;
                                break;
                            default:
                                break;
                        }
                        boss.nextFrame();
                        return;
                    }
                    boss.hurt = false;
                    boss.knockedDown = false;
                    if (boss.maxHealth <= 0) {
                        boss.showHealthBar = false;
                        return;
                    }
                    boss.setFrames(boss.altIdleFrames);
                    boss.frame = 0;
                    return;
                }
                boss.setFrames(boss.upFrames);
                if (boss.frame < boss.frames.length - 1) {
                    switch (boss.frame) {
                        case 0:
                            if (boss.originX < 170) {
                                boss.originX += 13;
                            }
                            bossBaseY -= 10;
                            boss.originY = bossBaseY + tileMap.offsetY;
                            break;
                        case 1:
                            if (boss.originX < 170) {
                                boss.originX += 13;
                            }
                            bossBaseY -= 10;
                            boss.originY = bossBaseY + tileMap.offsetY;
                            break;
                        case 2:
                            if (boss.originX < 170) {
                                boss.originX += 13;
                            }
                            bossBaseY += 10;
                            boss.originY = bossBaseY + tileMap.offsetY;
                            break;
                        case 3:
                            bossBaseY += 10;
                            boss.originY = bossBaseY + tileMap.offsetY;
                            break;
                        default:
                            break;
                    }
                    boss.nextFrame();
                    return;
                }
                boss.hurt = false;
                boss.knockedDown = false;
                if (boss.maxHealth <= 0) {
                    boss.showHealthBar = false;
                    return;
                }
                boss.setFrames(boss.rightFrames);
                boss.frame = 0;
                return;
            }
            if (boss.hurt && !boss.knockedDown) {
                if (boss.alternateFrames) {
                    boss.setFrames(boss.altIdleFrames);
                    boss.hurt = false;
                    boss.knockedDown = false;
                    return;
                }
                boss.setFrames(boss.rightFrames);
                boss.hurt = false;
                boss.knockedDown = false;
            }
        }
    }

    /**
     * Plays the punch sequence for the current sheet once through, then ends the attack and
     * returns to the idle sequence.
     */
    private void bossPunch() {
        if (boss != null && tileMap != null) {
            if (boss.attacking) {
                if (boss.alternateFrames) {
                    boss.setFrames(boss.altUpFrames);
                    if (boss.frame < boss.frames.length - 1) {
                        boss.nextFrame();
                        return;
                    }
                    boss.punching = false;
                    boss.attacking = false;
                    boss.attackLanded = false;
                    boss.setFrames(boss.altIdleFrames);
                    boss.frame = 0;
                    return;
                }
                boss.setFrames(boss.downFrames);
                if (boss.frame < boss.frames.length - 1) {
                    boss.nextFrame();
                    return;
                }
                boss.punching = false;
                boss.attacking = false;
                boss.attackLanded = false;
                boss.setFrames(boss.rightFrames);
                boss.frame = 0;
            }
        }
    }

    /**
     * Plays the charge sequence, moving 10 on the level's travel frames. On level 2 the
     * right-sheet sequence {3, 4, 4, 4, 3} moves 30 right and the left-sheet one 30 left. At the
     * end, a boss at x 170 or more, or at 0 or less, turns to face back.
     */
    private void bossCharge() {
        if (boss == null && tileMap == null) {
            return;
        }
        if (boss.attacking) {
            if (boss.alternateFrames) {
                boss.setFrames(boss.altDownFrames);
                if (boss.frame < boss.frames.length - 1) {
                    if (canvas.currentLevel == 2) {
                        switch (boss.frames[boss.frame]) {
                            case 4:
                                if (boss.originX < 170) {
                                    boss.originX += 10;
                                }
                                break;
                            default:
                                break;
                        }
                        boss.nextFrame();
                        return;
                    }
                    if (canvas.currentLevel == 4) {
                        switch (boss.frames[boss.frame]) {
                            case 1:
                            case 2:
                            case 3:
                                if (boss.originX < 170) {
                                    boss.originX += 10;
                                }
                                break;
                            default:
                                break;
                        }
                        boss.nextFrame();
                        return;
                    }
                    if (canvas.currentLevel == 6) {
                        switch (boss.frames[boss.frame]) {
                            case 3:
                                if (boss.originX < 170) {
                                    boss.originX += 10;
                                }
                                break;
                            default:
                                break;
                        }
                        boss.nextFrame();
                        return;
                    }
                } else {
                    boss.charging = false;
                    boss.attacking = false;
                    boss.attackLanded = false;
                    boss.setFrames(boss.altIdleFrames);
                    boss.frame = 0;
                    if (boss.originX >= 170) {
                        boss.setFrames(boss.rightFrames);
                        boss.alternateFrames = false;
                        return;
                    }
                }
            } else {
                boss.setFrames(boss.idleFrames);
                if (boss.frame < boss.frames.length - 1) {
                    if (canvas.currentLevel == 2) {
                        switch (boss.frames[boss.frame]) {
                            case 2:
                                if (boss.originX > 0) {
                                    boss.originX -= 10;
                                }
                                break;
                            default:
                                break;
                        }
                        boss.nextFrame();
                        return;
                    }
                    if (canvas.currentLevel == 4) {
                        switch (boss.frames[boss.frame]) {
                            case 0:
                            case 1:
                            case 2:
                                if (boss.originX > 0) {
                                    boss.originX -= 10;
                                }
                                break;
                            default:
                                break;
                        }
                        boss.nextFrame();
                        return;
                    }
                    if (canvas.currentLevel == 6) {
                        switch (boss.frames[boss.frame]) {
                            case 2:
                                if (boss.originX > 0) {
                                    boss.originX -= 10;
                                }
                                break;
                            default:
                                break;
                        }
                        boss.nextFrame();
                        return;
                    }
                } else {
                    boss.charging = false;
                    boss.attacking = false;
                    boss.attackLanded = false;
                    boss.setFrames(boss.rightFrames);
                    boss.frame = 0;
                    if (boss.originX <= 0) {
                        boss.setFrames(boss.altIdleFrames);
                        boss.alternateFrames = true;
                    }
                }
            }
        }
    }

    /**
     * updateBoss chooses a leap only on level 6. On the right sheet, {8, 10, 10, 10, 5, 5, 8}
     * rises 10 on each frame 10 and drops 15 while moving 15 on each frame 5, a net vertical
     * change of 0; the left sheet does the same with frames 8 and 0.
     */
    private void bossLeap() {
        if (boss == null && tileMap == null) {
            return;
        }
        if (boss.attacking) {
            if (boss.alternateFrames) {
                boss.setFrames(boss.deathFrames);
                if (boss.frame < boss.frames.length - 1) {
                    switch (boss.frames[boss.frame]) {
                        case 5:
                            bossBaseY += 15;
                            boss.originY = bossBaseY + tileMap.offsetY;
                            if (boss.originX < 170) {
                                boss.originX += 15;
                            }
                            break;
                        case 10:
                            bossBaseY -= 10;
                            boss.originY = bossBaseY + tileMap.offsetY;
                            break;
                        default:
                            break;
                    }
                    boss.nextFrame();
                    return;
                }
                boss.leaping = false;
                boss.attacking = false;
                boss.attackLanded = false;
                boss.setFrames(boss.altIdleFrames);
                boss.frame = 0;
                if (boss.originX > 170) {
                    boss.setFrames(boss.rightFrames);
                    boss.alternateFrames = false;
                    return;
                }
            } else {
                boss.setFrames(boss.hurtFrames);
                if (boss.frame < boss.frames.length - 1) {
                    switch (boss.frames[boss.frame]) {
                        case 0:
                            bossBaseY += 15;
                            boss.originY = bossBaseY + tileMap.offsetY;
                            if (boss.originX > 0) {
                                boss.originX -= 15;
                            }
                            break;
                        case 8:
                            bossBaseY -= 10;
                            boss.originY = bossBaseY + tileMap.offsetY;
                            break;
                        default:
                            break;
                    }
                    boss.nextFrame();
                    return;
                }
                boss.leaping = false;
                boss.attacking = false;
                boss.attackLanded = false;
                boss.setFrames(boss.rightFrames);
                boss.frame = 0;
                if (boss.originX <= 0) {
                    boss.setFrames(boss.altIdleFrames);
                    boss.alternateFrames = true;
                }
            }
        }
    }
}
