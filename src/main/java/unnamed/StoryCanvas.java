/*
 * Runs the story game screen: it loads shared images and sub-scenes, steps game logic from the
 * base class's numbered timer callbacks, routes keys according to the scene code in originX, and
 * paints the world, start screen, menu, dialog or fight panels. The scene codes used here are 1
 * for gameplay, 2 for the in-game menu, 3 for the start screen and 4 for the pause banner or a
 * fight panel. Timer ids 5 to 13 drive world updates and are paused, cancelled or rescheduled
 * together on scene changes. Per-level lives, health and score live in progressStore, three slots
 * per level after the highest-level slot in values[0]. onLoad is expected before update, which
 * uses world and playScreen and rebuilds them only on some paths.
 */
package unnamed;

import game.DXMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryCanvas extends GameCanvasBase
{
    private Image barImage = null;
    public Image propImage = null;
    public Animation propSheet = null;
    /**
     * Rows of { x, y, width, height } regions within prop.png, handed to propSheet when it is
     * built.
     */
    private static final short[][] levelTable;
    private Image textBgImage = null;
    public OptionsScene inGameMenu = null;
    public NumberDisplay numberView = null;
    public NumberDisplay secondaryNumberView = null;
    public StartScene playScreen = null;
    public GameLevel world = null;
    /**
     * One-based level number. Levels 3 and 5 skip the boss talk and intro in closeFight, set
     * inBattle, and have their boss dropped in enterMenu.
     */
    public int currentLevel;
    /**
     * Input gate read by onPauseKey: 1 lets start-screen, jump and spin input through, and 2
     * blocks them during setup and the curtain. startSpin also accepts 3.
     */
    public int phase;
    public boolean won;
    public boolean busy;
    /**
     * Height of the top black band in paintExit; the bottom band uses the same height.
     */
    private int curtainTop;
    /**
     * Row where the bottom black band begins in paintExit. It moves up 8 pixels per call.
     */
    private int curtainBottom;
    /**
     * Scene code saved by hideNotify before it switches to 4, and restored by the resume key in
     * onPauseKey. -1 means nothing is saved.
     */
    public int savedScene = -1;
    public MessageBox dialog;
    /**
     * While true, paintGame draws the dialog on top and gameplay keys only advance the dialog.
     */
    public boolean dialogOpen = false;
    /**
     * While true in scene 1, onPauseKey swallows all keys and clears keyState. Timer 12 or 11
     * clears it again.
     */
    public boolean dialogPending = false;
    public static boolean inBattle;
    /**
     * Three full-screen panels built from the base class's hint texts, one per fightIndex value
     * from 1 to 3. Only the panel matching fightIndex is drawn or hidden.
     */
    public SmsPanel fightOne = new SmsPanel(this, GameCanvasBase.hintTexts[0], Font.getFont(0, 0, 8),
            0, 0, GameCanvasBase.screenWidth, GameCanvasBase.screenHeight);
    public SmsPanel fightTwo = new SmsPanel(this, GameCanvasBase.hintTexts[1], Font.getFont(0, 0, 8),
            0, 0, GameCanvasBase.screenWidth, GameCanvasBase.screenHeight);
    public SmsPanel fightThree = new SmsPanel(this, GameCanvasBase.hintTexts[2], Font.getFont(0, 0, 8),
            0, 0, GameCanvasBase.screenWidth, GameCanvasBase.screenHeight);
    /**
     * Set by SaveThread.startThread when key -6 is pressed on a fight panel. Timer 18 checks it,
     * and it goes back to null when the fight ends or is abandoned.
     */
    public SaveThread encounter = null;
    /**
     * Counts timer-18 ticks in scene 4. winCount is raised only on the tick where this equals 5
     * before the increment.
     */
    public static long frameCount;
    /**
     * Loaded from the named record in startFight. A fight counts as complete at 2 for fight 1 and
     * at 1 for fights 2 and 3.
     */
    public static int winCount;
    /**
     * 0 when no fight panel is active, otherwise 1 to 3 for the panel on screen.
     */
    public static int fightIndex;

    public StoryCanvas(final DXMIDlet midlet)
    {
        super(midlet);
    }

    /**
     * Images load only once and are kept across calls, while the menu, the number displays, the
     * start scene and the world are rebuilt on every call. A failed image load only prints a stack
     * trace and leaves the field null.
     */
    @Override
    public final void onLoad()
    {
        if (this.barImage == null)
            try
            {
                this.barImage = Image.createImage("/res/tBAA/bar.png");
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        if (this.propImage == null)
        {
            try
            {
                this.propImage = Image.createImage("/res/other/prop.png");
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
            // propSheet is built whenever prop.png is attempted, even if the load failed and
            // propImage is null.
            this.propSheet = new Animation(this.propImage, StoryCanvas.levelTable);
        }
        this.inGameMenu = new OptionsScene(this);
        this.numberView = new NumberDisplay();
        this.secondaryNumberView = new NumberDisplay();
        this.playScreen = new StartScene(this);
        this.playScreen.loadAssets();
        this.world = new GameLevel(this);
        this.world.loadJackSprites();
    }

    /**
     * Starts a session with phase 2 so input stays blocked until setup ends. A dirty progressStore
     * restores the saved level. Otherwise a fresh level 1 starts with lives from the "third"
     * record, health 56 and score 0, and that state is saved. Timers 5 to 10 are then scheduled,
     * closeFight sets up the boss and talk, and startFight may switch to the first fight panel.
     */
    @Override
    public final void update()
    {
        this.phase = 2;
        super.keyState = 0;
        super.originX = 3;
        // The restore path uses world and playScreen without building them, so onLoad must have
        // run first. Its stats are read later by enterMenu.
        if (super.progressStore.dirty)
        {
            this.loadProgress();
            this.playScreen.state = 1;
        }
        else
        {
            StoryCanvas.inBattle = false;
            this.currentLevel = 1;
            if (this.world == null)
            {
                this.world = new GameLevel(this);
                this.world.loadJackSprites();
            }
            int lives;
            // A record value of 0 or less gives 0 lives. A positive value is narrowed to a byte.
            if ((lives = SaveThread.readRecord("third")) > 0)
                this.world.lives = (byte) lives;
            else
                this.world.lives = 0;
            this.world.health = 56;
            this.world.score = 0;
            if (this.playScreen == null)
            {
                this.playScreen = new StartScene(this);
                this.playScreen.loadAssets();
            }
            this.playScreen.state = 0;
            // Writes the fresh level-1 slot and raises values[0] to at least 1.
            this.saveProgress();
        }
        this.world.stageVariant = 0;
        if (this.numberView == null)
            this.numberView = new NumberDisplay();
        this.numberView.setValue(this.world.lives);
        if (this.secondaryNumberView == null)
            this.secondaryNumberView = new NumberDisplay();
        this.secondaryNumberView.setValue(this.world.score);
        this.busy = false;
        this.playScreen.enterState();
        // These ids match the onAction cases 5 to 10. The third argument differs per timer: 150,
        // 100, 100, 300, 80 and 1000.
        super.schedule(null, 5, 150);
        super.schedule(null, 6, 100);
        super.schedule(null, 7, 100);
        super.schedule(null, 8, 300);
        super.schedule(null, 9, 80);
        super.schedule(null, 10, 1000);
        this.phase = 1;
        this.closeFight();
        // The panel for "first" shows only while the stored count is below 2; otherwise the scene
        // stays at 3.
        this.startFight(this.fightOne, "first", 1);
    }

    /**
     * Re-enters play at currentLevel after enterMenu has restored its stats. It resets the read
     * offset and stage variant, puts the start scene in state 2, and runs closeFight. inBattle is
     * set only for levels 3 and 5, the levels where closeFight skips the boss and talk setup.
     */
    public final void startLoadingThread()
    {
        this.phase = 2;
        super.keyState = 0;
        super.originX = 3;
        this.busy = false;
        this.world.readOffset = 0;
        this.world.stageVariant = 0;
        this.playScreen.state = 2;
        this.playScreen.enterState();
        this.phase = 1;
        this.closeFight();
        if (this.currentLevel == 3 || this.currentLevel == 5)
        {
            StoryCanvas.inBattle = true;
            return;
        }
        StoryCanvas.inBattle = false;
    }

    /**
     * Timer callback, dispatched by id n. In scene 4 only id 18 is handled, for the fight panel.
     * Otherwise ids 5 to 13 step the start screen or the world, depending on the current scene.
     */
    @Override
    public final void onAction(final int n)
    {
        if (super.originX == 4)
        {
            if (n == 18)
            {
                // On the sixth tick, when a request exists and SaveThread is not at 2, winCount
                // rises once and SaveThread moves to state 1.
                if (StoryCanvas.frameCount == 5L && this.encounter != null && SaveThread.initialized != 2)
                {
                    ++StoryCanvas.winCount;
                    SaveThread.setInitialized(1);
                }
                StoryCanvas.frameCount += 1L;
                // While SaveThread is at 1, from the sixth tick on, the current fight's record is
                // rewritten on every tick. Fight 1 stores winCount; fights 2 and 3 store the fixed
                // values 1 and 2.
                if (SaveThread.initialized == 1 && StoryCanvas.frameCount >= 6L)
                {
                    switch (StoryCanvas.fightIndex)
                    {
                    case 1:
                        SaveThread.saveRecord("first", StoryCanvas.winCount);
                        break;
                    case 2:
                        SaveThread.saveRecord("second", 1);
                        break;
                    case 3:
                        SaveThread.saveRecord("third", 2);
                        break;
                    }
                }
                // Abandons the fight when SaveThread is at state 2 and SmsPanel.failCount is at
                // least 10. It hides the panel, drops the request, stops timer 18 and goes back to
                // scene 3. setScene(3) resets the player and the enemies.
                if (this.encounter != null && SaveThread.getInitialized() == 2 && SmsPanel.failCount >= 10)
                {
                    switch (StoryCanvas.fightIndex)
                    {
                    case 1:
                        this.fightOne.hide();
                        break;
                    case 2:
                        this.fightTwo.hide();
                        break;
                    case 3:
                        this.fightThree.hide();
                        break;
                    }
                    this.encounter = null;
                    SaveThread.initialized = 0;
                    super.cancel((DialogBox) null, 18);
                    StoryCanvas.fightIndex = 0;
                    super.originX = 3;
                    this.setScene(3);
                }
            }
        }
        else
        {
            switch (n)
            {
            // On the start screen this toggles the blink; in gameplay it runs the enemy and boss
            // attacks, then enemy states, then death checks.
            case 5:
                if (super.originX == 3)
                {
                    this.playScreen.toggleBlink();
                    return;
                }
                if (super.originX == 1)
                {
                    this.world.updateEnemyAttacks();
                    this.world.updateBossAttacks();
                    this.world.updateEnemyStates();
                    this.world.updateDeath();
                    return;
                }
                return;
            case 6:
                if (super.originX == 1)
                {
                    this.world.updatePose();
                    this.world.updateEnemyAI();
                    this.world.updateEffects();
                    this.world.updateEnemyMovement();
                    return;
                }
                return;
            // Runs input, scroll and parallax twice per tick, with a 15 ms sleep in between that
            // holds up this callback. Each pass checks the scene on its own.
            case 7:
                if (super.originX == 1)
                {
                    this.world.handleInput();
                    if (!this.world.scrollLocked)
                        this.world.updateScroll();
                    this.world.scrollParallax();
                }
                try
                {
                    Thread.sleep(15L);
                }
                catch (InterruptedException ex)
                {
                    ex.printStackTrace();
                }
                if (super.originX == 1)
                {
                    this.world.handleInput();
                    if (!this.world.scrollLocked)
                        this.world.updateScroll();
                    this.world.scrollParallax();
                    return;
                }
                return;
            case 8:
                if (super.originX == 1)
                {
                    this.world.endCombo();
                    return;
                }
                return;
            case 9:
                if (super.originX == 3)
                {
                    // In state 0 the start screen updates only after playScreen.ready is set; in
                    // other states it updates on every tick.
                    if (this.playScreen != null && (this.playScreen.state != 0 || (this.playScreen.state == 0 && this.playScreen.ready)))
                    {
                        this.playScreen.update();
                        return;
                    }
                    return;
                }
                else if (super.originX == 1)
                {
                    this.world.updateSpecialMove();
                    this.world.moveBanner();
                    this.world.updateEnemyKnockback();
                    this.world.updateFlash();
                    return;
                }
                return;
            // Scheduled once a dialog finishes. On level 1 it only calls updateBossExit. On other
            // levels it resumes timers 5 to 10, stops itself and clears dialogPending. It then
            // starts boss timer 13 if the boss shows a health bar, or sets busy and finishes the
            // stage if it does not.
            case 12:
                if (this.currentLevel == 1)
                {
                    this.world.updateBossExit();
                    return;
                }
                for (int i = 5; i < 11; ++i)
                    super.setPaused(null, i, false);
                super.cancel(null, 12);
                this.dialogPending = false;
                if (this.world.boss != null && this.world.boss.showHealthBar)
                {
                    super.schedule(null, 13, 100);
                    return;
                }
                if (this.world.boss != null && !this.world.boss.showHealthBar)
                {
                    this.busy = true;
                    this.world.finishStage();
                    return;
                }
                return;
            case 13:
                if (this.world.boss != null)
                {
                    this.world.updateBoss();
                    return;
                }
                return;
            case 10:
                if (super.originX == 1)
                {
                    this.world.launchBanner();
                    return;
                }
                return;
            // Boss-intro timer started by closeFight. Levels 3 and 5 stop it at once and clear
            // both dialog flags.
            case 11:
                if (super.originX == 1)
                {
                    if (this.currentLevel != 3 && this.currentLevel != 5)
                    {
                        this.world.updateBossIntro();
                        return;
                    }
                    super.cancel(null, 11);
                    this.dialogPending = (this.dialogOpen = false);
                    return;
                }
                return;
            default:
                return;
            }
        }
    }

    /**
     * In scene 4 with an active fight, only the fight panel is drawn over its background colour.
     * Otherwise the world is drawn first, then the start screen. After those, the open dialog, the
     * menu over scanlines, or the pause banner is drawn, and only one of the three is shown.
     */
    @Override
    public final void paintGame(final Graphics graphics, final int n)
    {
        if (super.originX == 4 && StoryCanvas.fightIndex != 0)
        {
            graphics.setColor(this.fightOne.color);
            graphics.fillRect(0, 0, GameCanvasBase.screenWidth, GameCanvasBase.screenHeight);
            switch (StoryCanvas.fightIndex)
            {
            case 1:
                this.fightOne.draw(graphics, n);
                return;
            case 2:
                this.fightTwo.draw(graphics, n);
                return;
            case 3:
                this.fightThree.draw(graphics, n);
                return;
            }
        }
        else
        {
            // The world is drawn in scenes 1 and 2, and under the start screen only when that
            // screen is in state 3.
            if ((super.originX != 3 && super.originX != 4) || (super.originX == 3 && this.playScreen.state == 3))
            {
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvasBase.screenWidth, GameCanvasBase.screenHeight);
                this.world.paint(graphics, n);
            }
            if (super.originX == 3)
                this.playScreen.draw(graphics, n);
            if (this.dialogOpen)
            {
                if (this.dialog != null)
                    this.dialog.paint(graphics);
                return;
            }
            if (super.originX == 2)
            {
                // Draws lines on every third row over the frozen world before the menu is drawn.
                graphics.setColor(5277958);
                for (int i = 0; i < GameCanvasBase.screenHeight; i += 3)
                    graphics.drawLine(0, i, GameCanvasBase.screenWidth, i);
                this.inGameMenu.draw(graphics, n);
                return;
            }
            if (super.originX == 4)
            {
                graphics.setColor(16711680);
                // Draws a 24-pixel band centred vertically: an outline, a fill starting one pixel
                // inside it, and text 4 pixels below its top at a fixed x of 60.
                graphics.drawRect(0, (GameCanvasBase.screenHeight - 24) / 2, GameCanvasBase.screenWidth, 24);
                graphics.setColor(16777215);
                graphics.fillRect(0, (GameCanvasBase.screenHeight - 24) / 2 + 1, GameCanvasBase.screenWidth, 23);
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                graphics.setColor(16711680);
                graphics.drawString("\u6e38 \u620f \u6682 \u505c \u4e2d", 60,
                        (GameCanvasBase.screenHeight - 24) / 2 + 4, 0);
            }
        }
    }

    /**
     * Key handler. Its branches are checked in order: a completed fight, a fight panel still
     * waiting, the menu or pause resume, and then dialog and gameplay input.
     */
    @Override
    public final void onPauseKey(final int n)
    {
        // A fight is complete when SaveThread is at 1 and winCount has reached its threshold of 2
        // for fight 1 or 1 for the others. Fight 3 also revives the player with health 56 and 2
        // lives and refreshes both displays.
        if (super.originX == 4 && this.encounter != null && SaveThread.getInitialized() == 1 && ((StoryCanvas.
                fightIndex == 1) ? (StoryCanvas.winCount >= 2) : (StoryCanvas.winCount >= 1)))
        {
            switch (StoryCanvas.fightIndex)
            {
            case 1:
                this.fightOne.hide();
                break;
            case 2:
                this.fightTwo.hide();
                break;
            case 3:
                this.fightThree.hide();
                this.world.hitStun = false;
                this.world.hurt = false;
                this.world.knockbackPhase = 0;
                this.world.blinking = true;
                this.world.animating = false;
                this.world.health = 56;
                this.world.lives = 2;
                this.numberView.setValue(this.world.lives);
                this.secondaryNumberView.setValue(this.world.score);
                break;
            }
            StoryCanvas.fightIndex = 0;
            super.cancel((DialogBox) null, 18);
            SaveThread.initialized = 0;
            StoryCanvas.winCount = 0;
            this.encounter = null;
            super.originX = 3;
            // setScene(0) resumes timers 5 to 10 and 13 after the fight state has been cleared.
            this.setScene(0);
            return;
        }
        // While a fight panel is waiting, key -6 starts a request and bumps SmsPanel.sendFlag. Key
        // -7 dismisses the panel and returns to scene 3, and resets SaveThread to 0 if a request
        // was started.
        if (super.originX == 4 && StoryCanvas.fightIndex != 0 && (SaveThread.initialized == 0 || ((StoryCanvas.fightIndex == 1) ?
                (StoryCanvas.winCount < 2) : (StoryCanvas.winCount < 1))))
        {
            if (n == -6)
            {
                switch (StoryCanvas.fightIndex)
                {
                case 1:
                case 2:
                case 3:
                    this.encounter = SaveThread.startThread(this);
                    break;
                }
                SmsPanel.lastSendTime = System.currentTimeMillis();
                SmsPanel.sendFlag++;
                return;
            }
            if (n == -7)
            {
                switch (StoryCanvas.fightIndex)
                {
                case 1:
                    this.fightOne.hide();
                    break;
                case 2:
                    this.fightTwo.hide();
                    break;
                case 3:
                    this.fightThree.hide();
                    break;
                }
                StoryCanvas.fightIndex = 0;
                super.originX = 3;
                this.setScene(3);
                if (this.encounter != null)
                    SaveThread.setInitialized(0);
            }
            return;
        }
        if (super.originX == 2 || super.originX == 4)
        {
            if (super.originX == 2)
            {
                this.inGameMenu.handleInput(n);
                return;
            }
            // Resumes from the pause banner on the left soft key or on any keyState bit in
            // 0x800100. It resumes timers 5 to 10 and 13, and restores savedScene when one was
            // saved.
            if (super.originX == 4 && ((super.keyState & BaseCanvas.KEY_SOFT_L) != 0x0 || (super.
                    keyState & 0x800100) != 0x0))
            {
                for (int i = 5; i < 11; ++i)
                    super.setPaused(null, i, false);
                super.setPaused(null, 13, false);
                if (this.savedScene != -1)
                {
                    super.originX = this.savedScene;
                    this.savedScene = -1;
                }
                return;
            }
        }
        else
        {
            // Blocks all input while a dialog is about to open or has just closed in gameplay.
            if (super.originX == 1 && this.dialogPending)
            {
                super.keyState = 0;
                return;
            }
            if (this.dialogOpen)
            {
                // Each press with keyState bit 0x100 or 0x800000 advances the dialog by one chunk
                // of its source. When the dialog reports finished, it closes, timer 12 is
                // scheduled, and dialogPending blocks keys until that timer clears it.
                if (((super.keyState & 0x100) != 0x0 || (super.keyState & 0x800000) != 0x0) && this.dialog != null && !this.dialog.finished)
                {
                    this.dialog.hasMore = true;
                    if (this.dialog.source != null)
                    {
                        final MessageBox dialog = this.dialog;
                        dialog.text = dialog.nextChunk(dialog.source);
                    }
                    if (this.dialog.finished)
                    {
                        this.dialogOpen = false;
                        super.schedule(null, 12, 100);
                        this.dialogPending = true;
                    }
                }
                return;
            }
            // The left soft key in gameplay pauses every world timer and opens the in-game menu as
            // scene 2.
            if ((super.keyState & BaseCanvas.KEY_SOFT_L) != 0x0 && super.originX == 1)
            {
                for (int j = 5; j < 11; ++j)
                    super.setPaused(null, j, true);
                super.setPaused(null, 13, true);
                super.originX = 2;
                this.inGameMenu.open();
            }
            if (super.originX == 3 && this.phase == 1)
                this.playScreen.handleInput();
            if (super.originX == 1 && this.phase == 1)
                this.world.handleJumpInput();
            if (super.originX == 1 && (this.phase == 1 || this.phase == 3))
                this.world.startSpin();
        }
    }

    /**
     * Each direction flag is cleared when its keyState bits are still set. keyState still holds
     * every key that is down, so releasing any key clears the flags of every direction whose keys
     * are held at that moment. Only then are the released key's bit (keyCode - 30) and its
     * game-action bit removed.
     */
    @Override
    public final void onKeyRelease(final int keyCode)
    {
        if ((super.keyState & 0x400004) != 0x0)
        {
            this.world.inputHeld[0] = false;
            this.world.moving = false;
        }
        if ((super.keyState & 0x1000020) != 0x0)
        {
            this.world.inputHeld[1] = false;
            this.world.moving = false;
        }
        if ((super.keyState & (BaseCanvas.KEY_ACTION_UP | BaseCanvas.KEY_2)) != 0x0)
        {
            this.world.inputHeld[2] = false;
            this.world.moving = false;
        }
        if ((super.keyState & (BaseCanvas.KEY_ACTION_DOWN | BaseCanvas.KEY_8)) != 0x0)
        {
            this.world.inputHeld[3] = false;
            this.world.moving = false;
        }
        final int gameAction = this.getGameAction(keyCode);
        super.keyState &= ~(1 << keyCode - 30);
        super.keyState &= ~(1 << gameAction);
    }

    /**
     * Case 0 resumes timers 5 to 10 and 13. Case 1 resumes timers 5 to 10, reloads the level's
     * stats and restarts the level. Case 2 does nothing. Case 3 cancels timers 5 to 12, sets base
     * state 3, and resets the player, enemies and read offset.
     */
    public final void setScene(final int entry)
    {
        switch (entry)
        {
        case 0:
            for (int i = 5; i < 11; ++i)
                super.setPaused(null, i, false);
            super.setPaused(null, 13, false);
            break;
        case 1:
            for (int j = 5; j < 11; ++j)
                super.setPaused(null, j, false);
            this.enterMenu();
            this.startLoadingThread();
            break;
        case 2:
            break;
        case 3:
            for (int k = 5; k < 13; ++k)
                super.cancel(null, k);
            super.setState(3);
            LoadingBar.progress = 0;
            this.world.resetJack();
            this.world.spawnEnemies();
            this.world.readOffset = 0;
            break;
        }
    }

    /**
     * Hiding the canvas during gameplay or on the start screen stops the player in pose 6 with no
     * held input, pauses timers 5 to 10 and 13, and shows the pause banner as scene 4. A second
     * hide finds scene 4 and leaves it alone, so the first saved scene is kept.
     */
    @Override
    public final void hideNotify()
    {
        super.hideNotify();
        if (super.originX == 1 || super.originX == 3)
        {
            if (super.originX == 1 && this.world != null)
            {
                this.world.moving = false;
                this.world.pose = 6;
                for (int i = 0; i < 4; ++i)
                    this.world.inputHeld[i] = false;
            }
            for (int j = 5; j < 11; ++j)
                super.setPaused(null, j, true);
            super.setPaused(null, 13, true);
            this.savedScene = super.originX;
            super.originX = 4;
        }
    }

    @Override
    public final void showNotify()
    {
        super.showNotify();
    }

    /**
     * Clears the dirty flag and reads only values[0], the highest level reached, into
     * currentLevel.
     */
    private void loadProgress()
    {
        super.progressStore.dirty = false;
        super.progressStore.open();
        super.progressStore.load();
        this.currentLevel = super.progressStore.values[0];
        super.progressStore.close();
    }

    /**
     * Stats for level L sit at values[3L-2], values[3L-1] and values[3L], so level 2 uses indices
     * 4, 5 and 6. Lives and health are narrowed to bytes. On levels 3 and 5 any boss and its
     * images are dropped first.
     */
    public final void enterMenu()
    {
        if ((this.currentLevel == 3 || this.currentLevel == 5) && this.world.boss != null)
        {
            this.world.boss.sprite = null;
            this.world.boss.overlay = null;
            this.world.boss.healthBarImage = null;
            this.world.boss = null;
        }
        super.progressStore.dirty = false;
        super.progressStore.open();
        super.progressStore.load();
        this.world.lives = (byte) super.progressStore.values[1 + (this.currentLevel - 1) * 3];
        this.world.health = (byte) super.progressStore.values[2 + (this.currentLevel - 1) * 3];
        this.world.score = super.progressStore.values[3 + (this.currentLevel - 1) * 3];
        this.numberView.setValue(this.world.lives);
        this.secondaryNumberView.setValue(this.world.score);
        super.progressStore.close();
    }

    /**
     * values[0] only rises: a stored 4 stays when level 2 is saved. An empty store takes
     * currentLevel directly, without loading. The three stat slots are then written with the same
     * index scheme as enterMenu.
     */
    public final void saveProgress()
    {
        super.progressStore.open();
        if (!super.progressStore.isEmpty())
        {
            super.progressStore.load();
            if (super.progressStore.values[0] < this.currentLevel)
                super.progressStore.values[0] = this.currentLevel;
        }
        else
            super.progressStore.values[0] = this.currentLevel;
        super.progressStore.values[1 + (this.currentLevel - 1) * 3] = this.world.lives;
        super.progressStore.values[2 + (this.currentLevel - 1) * 3] = this.world.health;
        super.progressStore.values[3 + (this.currentLevel - 1) * 3] = this.world.score;
        super.progressStore.save();
        super.progressStore.close();
    }

    /**
     * Stops timers 5 to 13, resets both curtain bands for paintExit, blocks input with phase 2 and
     * sets base state 5.
     */
    public final void beginCurtain()
    {
        super.cancel(null, 5);
        super.cancel(null, 6);
        super.cancel(null, 7);
        super.cancel(null, 8);
        super.cancel(null, 9);
        super.cancel(null, 10);
        super.cancel(null, 11);
        super.cancel(null, 12);
        super.cancel(null, 13);
        this.curtainTop = 0;
        this.curtainBottom = GameCanvasBase.screenHeight;
        this.phase = 2;
        super.state = 5;
    }

    /**
     * Each call draws two black bands and then grows them by 8 pixels. The top band covers rows 0
     * to curtainTop, and the bottom band starts at curtainBottom with height curtainTop. When
     * curtainTop passes 110, the text background is drawn over both bands. On a 320-pixel-high
     * screen the text appears on the 21st call, when curtainTop reaches 160, and phase goes back
     * to 1.
     */
    public final void paintExit(final Graphics graphics)
    {
        if (this.textBgImage == null)
            try
            {
                this.textBgImage = Image.createImage("/res/tBAA/textbg.png");
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvasBase.screenWidth, this.curtainTop);
        graphics.fillRect(0, this.curtainBottom, GameCanvasBase.screenWidth, this.curtainTop);
        this.curtainTop += 8;
        this.curtainBottom -= 8;
        if (this.textBgImage != null && this.curtainTop > 110)
            graphics.drawImage(this.textBgImage, 0, 0, 0);
        if (this.curtainTop >= GameCanvasBase.screenHeight / 2)
        {
            graphics.setColor(16711680);
            final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            graphics.setFont(font);
            // Lines are centred on the width of one wide glyph: 11 glyphs for the long lines and 5
            // for the short line.
            int n = font.charWidth('\u6211');
            if (this.won)
            {
                graphics.drawString("\u4f9d\u5a1c\u7ec8\u4e8e\u6551\u51fa\u4e86\u963f\u5065\u3002\u539f", (GameCanvasBase.
                        screenWidth - 11 * n) / 2, 25, 0);
                graphics.drawString("\u6765\u963f\u5065\u638c\u63e1\u4e86\u5b89\u59ae\u8d3f\u8d42\u88c1",
                        (GameCanvasBase.screenWidth - 11 * n) / 2, 45, 0);
                graphics.drawString("\u5224\u7684\u8bc1\u636e\u624d\u88ab\u7ed1\u67b6\u3002\u4f9d\u5a1c",
                        (GameCanvasBase.screenWidth - 11 * n) / 2, 65, 0);
                graphics.drawString("\u548c\u963f\u5065\u4e00\u540c\u5c06\u8bc1\u636e\u4ea4\u7ed9\u4e86",
                        (GameCanvasBase.screenWidth - 11 * n) / 2, 85, 0);
                graphics.drawString("\u5927\u8d5b\u7ec4\u59d4\u4f1a\u2026\u2026", (GameCanvasBase.
                        screenWidth - 11 * n) / 2, 105, 0);
                graphics.drawString("\u51e0\u5929\u540e\uff0c\u9739\u96f3\u676f\u51a0\u519b\u8d5b\u5982",
                        (GameCanvasBase.screenWidth - 11 * n) / 2, 125, 0);
                graphics.drawString("\u671f\u4e3e\u884c\uff0c\u4f9d\u5a1c\u51ed\u501f\u81ea\u5df1\u7684",
                        (GameCanvasBase.screenWidth - 11 * n) / 2, 145, 0);
                graphics.drawString("\u5b9e\u529b\u83b7\u5f97\u9739\u96f3\u676f\u51a0\u519b\u8d5b\u51a0",
                        (GameCanvasBase.screenWidth - 11 * n) / 2, 165, 0);
                graphics.drawString("\u519b\u3002\u5b89\u59ae\u88ab\u6267\u6cd5\u673a\u5173\u4f9d\u6cd5",
                        (GameCanvasBase.screenWidth - 11 * n) / 2, 185, 0);
                graphics.drawString("\u902e\u6355\uff0c\u76f8\u5173\u90e8\u95e8\u52a0\u5927\u529b\u5ea6",
                        (GameCanvasBase.screenWidth - 11 * n) / 2, 205, 0);
                graphics.drawString("\u6574\u6cbb\u4e0d\u516c\u5e73\u7ade\u4e89\u2026\u2026",
                        (GameCanvasBase.screenWidth - 11 * n) / 2, 225, 0);
                graphics.setColor(16711680);
                graphics.drawString("\u63095\u6216\u786e\u5b9a\u952e\u56de\u5230\u4e3b\u83dc\u5355", (GameCanvasBase.
                        screenWidth - 11 * n) / 2, 260, 0);
            }
            else
            {
                graphics.drawString("\u4f60\u5931\u8d25\u4e86\uff01", (GameCanvasBase.screenWidth - 5 * n) / 2,
                        130, 0);
                graphics.setColor(16711680);
                graphics.drawString("\u63095\u6216\u786e\u5b9a\u952e\u56de\u5230\u4e3b\u83dc\u5355", (GameCanvasBase.
                        screenWidth - 11 * n) / 2, 180, 0);
            }
            this.phase = 1;
        }
    }

    /**
     * On keyState bit 0x800000 or 0x100, drops the text background so that paintExit loads it
     * again next time, then resets through setScene(3).
     */
    @Override
    public final void onExitKey()
    {
        if ((super.keyState & 0x800000) != 0x0 || (super.keyState & 0x100) != 0x0)
        {
            this.textBgImage = null;
            this.setScene(3);
        }
    }

    /**
     * Builds a new dialog box on each call. iconB is set only for levels 1, 2, 4 and 6, and other
     * levels get no text source. Level 1 ignores part. On the other levels any part except 2 loads
     * the first text and sets dialogPending, while part 2 loads the second text and leaves the
     * flag unchanged.
     */
    public final void showTalk(final int level, final int part)
    {
        this.dialog = new MessageBox(3, 9, 30, 126);
        if (this.dialog.portrait == null)
            this.dialog.portrait = ImageCache.loadImage("other/dialogback.png");
        if (this.dialog.iconA == null)
            this.dialog.iconA = ImageCache.loadImage("other/0.png");
        if (this.dialog.iconB == null)
        {
            if (level == 1 || level == 2)
                this.dialog.iconB = ImageCache.loadImage("other/1.png");
            else if (level == 4)
                this.dialog.iconB = ImageCache.loadImage("other/2.png");
            else if (level == 6)
                this.dialog.iconB = ImageCache.loadImage("other/3.png");
        }
        switch (level)
        {
        case 1:
            this.dialog.source = this.dialog.loadText("/res/data/talk1.txt");
            this.dialogPending = true;
            break;
        case 2:
            if (part == 2)
            {
                this.dialog.source = this.dialog.loadText("/res/data/talk2_2.txt");
                break;
            }
            this.dialog.source = this.dialog.loadText("/res/data/talk2_1.txt");
            this.dialogPending = true;
            break;
        case 4:
            if (part == 2)
            {
                this.dialog.source = this.dialog.loadText("/res/data/talk4_2.txt");
                break;
            }
            this.dialog.source = this.dialog.loadText("/res/data/talk4_1.txt");
            this.dialogPending = true;
            break;
        case 6:
            if (part == 2)
            {
                this.dialog.source = this.dialog.loadText("/res/data/talk6_2.txt");
                break;
            }
            this.dialog.source = this.dialog.loadText("/res/data/talk6_1.txt");
            this.dialogPending = true;
            break;
        }
    }

    /**
     * Drops any boss, its images and boss timer 13. For levels other than 3 and 5 it then loads
     * boss assets, starts intro timer 11 and opens the level's first talk.
     */
    public final void closeFight()
    {
        if (this.world.boss != null)
        {
            this.world.boss.sprite = null;
            this.world.boss.overlay = null;
            this.world.boss.healthBarImage = null;
            this.world.boss = null;
            super.cancel(null, 13);
        }
        if (this.currentLevel == 3 || this.currentLevel == 5)
            return;
        this.world.loadBossAssets();
        this.dialogPending = (this.dialogOpen = false);
        super.schedule(null, 11, 100);
        this.showTalk(this.currentLevel, 1);
    }

    /**
     * SaveThread is reset to 0 and sendFlag is set to the stored count. The panel shows and scene
     * 4 starts only while that count is below the threshold: 2 for "first" and 1 for any other
     * name.
     */
    public final void startFight(final SmsPanel fightPanel, final String s, final int fightIndex)
    {
        SaveThread.initialized = 0;
        StoryCanvas.winCount = SaveThread.readRecord(s);
        SmsPanel.sendFlag = StoryCanvas.winCount;
        int flag;
        if (s.equals("first") || s == "first")
            flag = 2;
        else
            flag = 1;
        if (StoryCanvas.winCount < flag)
        {
            fightPanel.show();
            StoryCanvas.fightIndex = fightIndex;
            super.originX = 4;
        }
    }

    static
    {
        (levelTable = new short[17][])[0] = new short[] { 0, 0, 38, 38 };
        StoryCanvas.levelTable[1] = new short[] { 0, 40, 15, 16 };
        StoryCanvas.levelTable[2] = new short[] { 15, 40, 16, 14 };
        StoryCanvas.levelTable[3] = new short[] { 38, 0, 26, 21 };
        StoryCanvas.levelTable[4] = new short[] { 38, 22, 27, 22 };
        StoryCanvas.levelTable[5] = new short[] { 66, 0, 14, 14 };
        StoryCanvas.levelTable[6] = new short[] { 66, 17, 14, 14 };
        StoryCanvas.levelTable[7] = new short[] { 81, 0, 22, 20 };
        StoryCanvas.levelTable[8] = new short[] { 81, 20, 22, 20 };
        StoryCanvas.levelTable[9] = new short[] { 32, 44, 66, 14 };
        StoryCanvas.levelTable[10] = new short[] { 0, 58, 66, 14 };
        StoryCanvas.levelTable[11] = new short[] { 0, 73, 40, 13 };
        StoryCanvas.levelTable[12] = new short[] { 58, 72, 40, 13 };
        StoryCanvas.levelTable[13] = new short[] { 0, 92, 21, 21 };
        StoryCanvas.levelTable[14] = new short[] { 21, 87, 27, 28 };
        StoryCanvas.levelTable[15] = new short[] { 4, 115, 34, 41 };
        StoryCanvas.levelTable[16] = new short[] { 50, 100, 44, 56 };
        // These statics are shared by every instance and keep their values between sessions in the
        // same run.
        StoryCanvas.inBattle = false;
        StoryCanvas.frameCount = 0L;
        StoryCanvas.winCount = 0;
        StoryCanvas.fightIndex = 0;
    }
}
