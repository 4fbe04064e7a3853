/*
 * Runs the game as a MIDlet. On first start it builds the display, network session, resource
 * loader, sound player and canvas, then drives every screen through a numbered state machine.
 * commandAction maps the current state, the pressed command and the selected line to a next state
 * and hands it to enterState. enterState builds a list or text dialog on the shared canvas, sets
 * its softkeys and records the state. A small byte stack carries the selected line across screens,
 * so going back restores the cursor. Frame updates are coalesced through scheduleUpdate and run on
 * the display's serial queue, and options, unlocked cards and high scores are kept as records 1, 2
 * and 3 of one store named config.
 */
package com.ixvovio.game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import com.ixvovio.resource.ResourceLoader;
import com.ixvovio.sound.SoundPlayer;
import com.ixvovio.util.RecordStorage;
import com.ixvovio.wnet.SessionInfo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Main MIDlet entry point for the Robots game client.
 * Handles initialization, state machine, and resource management.
 */
public final class GameMIDletRBT extends MIDlet implements CommandListener, Runnable {
    /**
     * Timestamps of the last two frames. The value -1 marks that no frame has run yet, which run
     * turns into an elapsed time of -1.
     */
    long previousTime  = -1,
         currentTime   = -1;

    /**
     * True while a call to run is queued or running, so at most one is pending on the serial queue
     * at a time. It is guarded by this object's lock.
     */
    boolean scheduled    = false;
    /**
     * Set by each update request and cleared by run before it draws, so a request that arrives
     * mid-frame is not lost.
     */
    boolean updateRequested  = false;

    /**
     * Coalesces update requests: repeated calls before the next frame set the flag once, and
     * callSerially is issued only when no run is already queued. For example, three calls in one
     * key burst queue a single run.
     */
    public final synchronized void scheduleUpdate() {
        if (!updateRequested) {
            updateRequested = true;

            if (!scheduled) {
                scheduled = true;
                display.callSerially(this);
            }
        }
    }
    /**
     * Executes on the display's serial queue. Clearing updateRequested before drawing lets any
     * scheduleUpdate made during the frame mark it again; the final block sees that and queues
     * another run.
     */
    public final void run() {
        if (updateRequested) {
            try {
                synchronized (this) {
                    updateRequested = false;
                }

                previousTime = currentTime;
                currentTime  = System.currentTimeMillis();

                // The first frame gives -1; after that it is the gap in milliseconds, so frames at
                // 1040 and 1090 give 50.
                int elapsedTime = (previousTime < 0) ? -1 : (int) (currentTime - previousTime);
                // Works on local copies of the canvas and scene fields, so each null check and the
                // call after it use the same reference.
                GameCanvas view = gameScreen;
                view.scrollMessage(elapsedTime);

                // Update current scene if active
                GameScene currentScene = game;
                if (currentScene != null) currentScene.update( elapsedTime);

                //Force a repaint and make sure it completes
                view.repaint();
                // serviceRepaints blocks until the pending paint has run, so the frame is drawn
                // before the next run can be queued.
                view.serviceRepaints();
            } catch (Exception e) {
            } // Ignore errors during rendering

            synchronized (this) {
                // Reschedule if another update was requested while rendering
                if (updateRequested) {
                    // Sleeps briefly on the event thread before requeueing. While requests keep
                    // arriving, this loops once per frame; once they stop, the else branch clears
                    // scheduled.
                    try { Thread.sleep(10L); } catch (Exception e) { }
                    display.callSerially( this);
                } else scheduled = false;
            }
        }
    }

    private String playerName;            // User's entered name
    /**
     * Both arrays hold exactly five entries in descending score order and are created with
     * defaults in startApp. Index 4 is the lowest kept score.
     */
    private String[] highScoreNames;      // Top 5 high score names
    private int[] highScores;             // Top 5 high score values

    /**
     * Check if score qualifies as a high score.
     */
    public boolean isHighScore(int score) {
        // The comparison is strict: with 120 in fifth place, a score of 120 fails and 121 passes.
        return score > highScores[4]; // Check against 5th place
    }

    /**
     * Add a high score and persist.
     */
    private boolean addHighScore(String name, int score) {
        // Find insertion point
        int i = 0;
        // Skips every entry greater than or equal to the new score, so a new score lands below
        // existing ties. Callers must pass isHighScore first; otherwise i can reach 5 and the
        // write below throws. Example: with scores 500,300,300,100,0, a new 300 gives i = 3.
        while (i < 5 && score <= highScores[i]) {
            i++;
        }
        // Shift lower scores down
        for (int j = 4; j > i; j--) {
            // Moves entries i to 3 down one place, working from the bottom up and dropping the old
            // fifth. In the example the list becomes 500,300,300,300,100.
            highScoreNames[j] = highScoreNames[j-1];
            highScores[j] = highScores[j-1];
        }
        // Insert new score
        playerName = name;
        highScoreNames[i] = name;
        highScores[i] = score;
        // Save to storage
        return saveHighScores();
    }

    /**
     * Load high scores from RMS storage.
     */
    public void loadHighScores() {
        try {
            // Record 3 holds five UTF name and int score pairs followed by the player name, in the
            // order saveHighScores writes them.
            DataInputStream dis = RecordStorage.read("config", 3);
            if (dis != null) {
                for (int i = 0; i < 5; i++) {
                    highScoreNames[i] = dis.readUTF();
                    highScores[i] = dis.readInt();
                    dis.close();
                }
                playerName = dis.readUTF();
            } else {
                // No record yet, so this writes the defaults set in startApp and later reads will
                // find one.
                saveHighScores();
            }
        } catch (Exception e) {
            // Corrupt data - clear and use defaults
            RecordStorage.delete("config");
        }
    }

    /**
     * Save high scores to RMS storage.
     */
    public boolean saveHighScores() {
        // Serializes the table and player name into a byte array and writes it as record 3. A
        // failed write deletes the config store by the name the options and card records also use.
        // Returns true only when the write succeeded.
        boolean success = false;
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(buf);
            for (int i = 0; i < 5; i++) {
                dos.writeUTF(highScoreNames[i]);
                dos.writeInt(highScores[i]);
            }
            // writeUTF throws on null, which the catch turns into a false result. startApp sets
            // playerName to an empty string before the first save.
            dos.writeUTF(playerName);
            success = RecordStorage.write("config", 3, buf.toByteArray());
            if (!success) {
                RecordStorage.delete("config");
            }
        } catch (Exception e) {
            // Serialization failed
        }
        return success;
    }

    /**
     * Set by pauseApp and cleared on resume in startApp.
     */
    public boolean paused   = false;
    /**
     * Null until the first startApp, which uses that to tell a first start from a resume.
     */
    private Display display;
    SessionInfo network;

	private ResourceLoader resources;
    SoundPlayer sound = null;

	private static final StringBuffer scratchBuffer = new StringBuffer(256);

    /**
     * The same canvas object as gameScreen. enterState draws menus and text dialogs through this
     * reference.
     */
    private GameCanvas screen;
    public Font defaultFont;
    public Font boldFont;

    /**
     * Shared softkey commands. commandAction tells them apart by identity, so each must stay a
     * single instance.
     */
    public final Command quitCommand = new Command("Quit", Command.CANCEL, 1000);
    public final Command optionsCommand = new Command("Options", Command.EXIT, 1000);
    public final Command okCommand         = new Command("Ok", Command.OK, 1000);
    public final Command backCommand         = new Command("Back", Command.BACK, 1000);
    public final Command yesCommand         = new Command("Yes", Command.OK, 1000);
    public final Command noCommand         = new Command("No", Command.CANCEL, 1000);
    public final Command cancelCommand         = new Command("Cancel", Command.CANCEL, 1000);

    /**
     * Left and right commands with empty labels. In the options state they flip the selected
     * option.
     */
    public final Command prevCommand = new Command("", Command.SCREEN, 2000);
    public final Command nextCommand = new Command("", Command.SCREEN, 2000);
    /**
     * A null command stands for no softkey: setDialogCommands receives it as is, and addCommand is
     * skipped for it.
     */
    public final Command noneCommand = null;

    /**
     * Created once in startApp and kept for the MIDlet's life.
     */
    GameCanvas gameScreen;
    /**
     * The current play session. It is null when no game is running, which enterState uses to
     * decide whether to start one.
     */
    GameScene game;
    /**
     * Cleared by onInitResult after a successful load. It is volatile so the polling loop in
     * shutdown sees that write.
     */
    private volatile boolean running = true;
    private boolean ready = true;

    /**
     * Exists only while the name-entry form of state 20 is shown and is cleared once a name is
     * accepted.
     */
    private TextField nameField = null;  // For high score name input
    /**
     * Text for the intro screen, set by showIntro and consumed once by state 34.
     */
    private String pendingText;
    protected Image[] introImages;
    /**
     * Maps each main-menu line to its next state: play (23), card list (200), high scores (302),
     * options (5), hint list (301), about text (7) and quit confirmation (2).
     */
    private static final int[] menuStates = { 23, 200, 302, 5, 301, 7, 2 };
    private static final int[] hintStates = { 311, 312, 313, 314 };
    /**
     * Holds -1 before the first enterState. commandAction ignores input in -1 and in 0.
     */
    int state = -1;
    /**
     * The target of Back. enterState records the old state on each change, and several screens
     * overwrite it with a fixed parent.
     */
    private int previousState;

    /**
     * One entry, index 0, which saveOptions and loadOptions treat as the sound switch: 0 is off,
     * anything else is on.
     */
    public int[] optionValues = new int[] { 1 };
    /**
     * One flag per card, 0 for locked and 1 for unlocked. The card list sums these and matches
     * exactly 1, so entries must stay 0 or 1.
     */
    public int[] cardsUnlocked = new int[] { 0, 0, 0, 0, 0 };
    /**
     * A snapshot taken when options are opened from the main, pause or city menu. Back restores
     * it.
     */
    public int[] savedOptions = new int[optionValues.length];

    /**
     * A stack of selected line indexes, 16 deep. Moving forward pushes the current line and then a
     * 0; enterState pops the top to set the new screen's cursor, leaving the old line for the
     * return trip.
     */
    private byte[] inputHistory = new byte[16];
    private byte historyCount = 0;
    /**
     * Text for the message screens 1, 32 and 33. The local variable of the same name in enterState
     * shadows it.
     */
    String message;

    /**
     * Makes the game sound set load only on the first entry to play.
     */
    private boolean musicStarted = false;
    /**
     * Keyed by Integer(file | object << 16), as built in getImage.
     */
    public Hashtable imageCache = new Hashtable(13);

    public int[] cellCoords = { 0,0, 0,1, 0,2, 0,3, 0,4, 0,5, 0,6, 0,7, 0,8, 0,9, 0,10, 0,11, 0,12, 0,13, 0,14, 0,15, 0,16, 0,17, 0,18, 0,19, 0,20, };

    /**
     * Constructor - initializes fonts (allowed before startApp).
     */
    public GameMIDletRBT() {
        // Fonts need no Display, so they can be fetched before startApp.
        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

        defaultFont = Font.getDefaultFont();
    }

    /**
     * Application lifecycle: startApp - called when app becomes active.
     * Handles both initial load and resume from pause.
     *
     * @throws MIDletStateChangeException if state change not permitted
     */
    public void startApp() throws MIDletStateChangeException {
        // Runs on the first start and on each resume; display == null tells the two apart. Any
        // exception during setup is swallowed, and whatever was built so far remains.
        try {
            // First-time initialization
            if (display == null) {
                // Initialize display reference
                display = Display.getDisplay(this);

                // Initialize game scene
                game = new GameScene(this);

                // Initialize high scores to defaults
                highScoreNames = new String[5];
                // Defaults are set before loadHighScores, so a missing record is created with
                // them.
                highScores = new int[5];
                for (int i = 0; i < 5; i++) {
                    highScoreNames[i] = "XXX";
                    highScores[i] = 0;
                }
                playerName = "";

                // Show initialization screen
                Form initForm = new Form(null);
                initForm.append("Initializing...");
                display.setCurrent(initForm);

                // Get server and device ID from JAD
                String appServer = getAppProperty("JAD_SERVER");
                // A missing JAD_SERVER property falls back to "live".
                if (appServer == null) appServer = "live";

                int appDeviceId;
                try {
                    // A missing or non-numeric JAD_DEVICE_ID makes parseInt throw, so the catch
                    // picks 85.
                    appDeviceId = Integer.parseInt(getAppProperty("JAD_DEVICE_ID"));
                } catch (Exception e) {
                    appDeviceId = 85; // Default device ID
                }

                // Initialize network connection
                network = new SessionInfo( 1, (byte) 0, (byte) 7, (byte) 1, 55, (byte) 1,
                        appDeviceId, "sioux", appServer);

                // Initialize resource loader
                resources = new ResourceLoader(this, null, AnimTables.resourceCounts, AnimTables.resourceFlags);

                // Initialize sound system
                sound = new SoundPlayer(this, resources);

                // Load all saved data
                loadOptions();
                // These loads must follow the SoundPlayer creation, because loadOptions and
                // saveOptions call into sound to apply the sound switch.
                loadCards();
                loadHighScores();

                // Create game canvas
                gameScreen = new GameCanvas(this);
                // From here on, screen and gameScreen point at the same canvas.
                screen = gameScreen;

                // Start resource loading
                resources.startLoading();

                // Clear temporary references
                game = null;
            }
            else {
                // Resume from pause
                paused = false;

                // Notify current screen
                GameCanvas currentScreen = gameScreen;
                // On resume the canvas is redrawn only if it is the current screen. A native form
                // such as name entry is left as it is.
                if ((currentScreen != null) &&
                    (display.getCurrent() == currentScreen)) {
                    gameScreen.requestRedraw();
                    // In-game resume
                    if (state == 23) {
                        // The scene is resumed only in the play state; in menus it stays paused.
                        GameScene currentGame = game;
                        if (currentGame != null) currentGame.resume();
                    }
                }
            }
        }
        catch (Exception e) {
            // Initialization failed
        }
    }

    /**
     * Application lifecycle: pauseApp - called when app becomes inactive.
     * Pauses the running game.
     */
    public void pauseApp() {
        // Sets the pause flag and pauses any running scene before yielding.
        paused = true;
        // Pause current game
        GameScene currentGame = game;
        if (currentGame != null) {
            currentGame.pause();
        }

        // Gives other threads a turn before returning to the platform.
        Thread.yield();
    }

    /**
     * Application lifecycle: destroyApp - called when app is terminated.
     * Cleans up all resources.
     *
     * @param unconditional If true, destruction cannot be refused
     */
    public void destroyApp(boolean unconditional) {
        // Close network connection
        if (network != null) {
            // The network and resource loader are released and nulled, so a repeated call skips
            // them. notifyDestroyed is called whatever the unconditional flag is.
            network.close();
            network = null;
        }

        // Release resource loader
        if (resources != null) {
            resources.clearCache();
            resources = null;
        }

        // Signal completion to platform
        notifyDestroyed();
    }

    int returnState() {
        // Picks the in-game menu: phase 0 gives the pause menu (24), and any other phase gives the
        // city menu (26). It needs a non-null game.
        return (game.phase == 0) ? 24 : 26;
    }

    /**
     * Runs under this object's lock in three steps. First the OK or select branch turns the
     * selected line into currentState. Then the history stack is updated, and the second block
     * handles Back, Cancel, Options, Quit, Yes and No. enterState runs only if processed stays
     * true, and any exception drops the command.
     */
    public synchronized void commandAction(Command c, Displayable d) {
        // Commands while initializing (0) or before any state (-1) are ignored.
        if (state != 0 && state != -1) {
            try {
                boolean isListItem = false;
                boolean processed = true;
                int currentState = state;
                // A List reports its selected index, the canvas its highlighted dialog line, and
                // any other screen -1.
                int selected = d instanceof List
                        ? ((List)d).getSelectedIndex()
                        : d instanceof GameCanvas
                        ? ((GameCanvas)d).getSelectionLine()
                        : -1;

                // Left and right commands act only in the options screen.
                if (c != okCommand && c != List.SELECT_COMMAND) {
                    if (c == prevCommand) {
                        switch (state) {
                            case 5:
                                isListItem = true;
                                toggleOption(selected, -1);
                                // toggleOption already redraws the options screen, so no second
                                // enterState is needed.
                                processed = false;
                                break;
                            default:
                                processed = false;
                                break;
                        }
                        if (processed) {
                            if (currentState != state) {
                                inputHistory[historyCount++] = 0;
                            } else {
                                inputHistory[historyCount++] = (byte) selected;
                            }
                        }
                    } else if (c == nextCommand) {
                        switch (state) {
                            case 5:
                                isListItem = true;
                                toggleOption(selected, 1);
                                processed = false;
                                break;
                            default:
                                processed = false;
                                break;
                        }
                        if (processed) {
                            if (currentState != state) {
                                inputHistory[historyCount++] = 0;
                            } else {
                                inputHistory[historyCount++] = (byte) selected;
                            }
                        }
                    }
                } else {
                    isListItem = true;
                    switch (state) {
                        case 2:
                            if (selected == 1) {
                                c = backCommand;
                                break;
                            }
                            destroyApp(true);
                            processed = false;
                            break;

                        case 3:
                            // In the main menu, menuStates maps the selected line to its screen.
                            currentState = menuStates[selected];
                            break;

                        case 5:
                            // OK on options returns to the screen the options were opened from.
                            // The values were already saved by toggleOption.
                            currentState = previousState;
                            break;

                        case 20:
                            // An empty name leads to a message screen instead of a save. If the
                            // save fails, currentState stays 20 and the name form is rebuilt.
                            if (nameField.getString().length() != 0) {
                                if (addHighScore(nameField.getString(), game.getTotalScore())) {
                                    currentState = 303;
                                }
                                nameField = null;
                                break;
                            }
                            message = "Please choose a name.";
                            currentState = 1;
                            break;

                        case 21:
                        case 34:
                            // For the level intro and welcome text, this drops any intro images
                            // and starts play.
                            skipIntro();
                            currentState = 23;
                            break;

                        case 23:
                            // OK during play causes no state change.
                            processed = false;
                            break;

                        case 24:
                        case 26:
                            if (selected == 0) {
                                currentState = 23;
                                break;
                            }
                            if (selected == 2) {
                                currentState = 5;
                                break;
                            }
                            if (state == 24) {
                                currentState = 3;
                                stopGame();
                                break;
                            }
                            saveCards();
                            game.clampScore();
                            currentState = 103;
                            break;

                        case 27:
                        case 102:
                            skipIntro();
                            // Re-applies the current level before play resumes.
                            game.setLevel(game.level);
                            currentState = 23;
                            break;

                        case 28:
                            saveCards();
                            game.clampScore();
                            if (selected == 0) {
                                game.startLevel(game.phase);
                                game.setLevel(1);
                                currentState = 102;
                                break;
                            }
                            currentState = 103;
                            break;

                        case 101:
                            skipIntro();
                            currentState = 102;
                            break;

                        case 103:
                            // After the score summary, a qualifying total asks for a name;
                            // otherwise the game resets and play starts again.
                            if (isHighScore(game.getTotalScore())) {
                                currentState = 20;
                                break;
                            }
                            game.reset();
                            currentState = 23;
                            break;

                        case 200: {
                            // Map the list index onto the card number, skipping locked cards
                            int i = selected;
                            for (int card = 0; card < 5; card++) {
                                if (cardsUnlocked[card] == 0 && i >= card) i++;
                            }
                            currentState = i + 201;
                            break;
                        }

                        case 301:
                            currentState = hintStates[selected];
                            break;

                        case 303:
                            game.reset();
                            currentState = 23;
                            break;

                        case 311:
                        case 312:
                        case 313:
                        case 314:
                            // OK on a hint text behaves like Back.
                            c = backCommand;
                            break;

                        default:
                            processed = false;
                            break;
                    }

                    if (processed && c != backCommand && state != 5) {
                        switch (currentState) {
                            case 3:
                            case 23:
                                historyCount = 0;
                                break;
                            default:
                                inputHistory[historyCount++] = (byte)selected;
                                inputHistory[historyCount++] = 0;
                                break;
                        }
                    }
                }

                // Back and Cancel go to the return branch below; other commands are matched by
                // identity.
                if (c != backCommand && c != cancelCommand) {
                    if (c == optionsCommand) {
                        if (game != null) {
                            game.pause();
                            // The Options softkey during a game pauses it and opens the pause or
                            // city menu.
                            currentState = returnState();
                        }
                    } else if (c == quitCommand) {
                        // Quit on the fatal error screen (33) exits at once; anywhere else it asks
                        // for confirmation.
                        if (state == 33) {
                            processed = false;
                            destroyApp(true);
                        } else {
                            currentState = 2;
                        }
                    } else if (c == yesCommand) {
                        if (state == 44) {}
                        currentState = 23;
                    } else if (c == noCommand) {
                        // No returns to play from state 44 and to the main menu from any other
                        // state.
                        if (state == 44) {
                            currentState = 23;
                        } else {
                            currentState = 3;
                        }
                    } else {
                        int skip = 0;
                        int pushSelected = 0;
                        int pushZero = 0;
                        // A blank softkey press from a non-list screen does nothing.
                        if (c == GameCanvas.blankCommand && !isListItem) {
                            processed = false;
                        }
                        if (currentState == 23) {
                            historyCount = 0;
                        }
                        if (pushSelected != 0) {
                            inputHistory[historyCount++] = (byte) selected;
                        }
                        if (pushZero != 0) {
                            inputHistory[historyCount++] = 0;
                        }
                        if (skip != 0) {
                            processed = false;
                        }
                    }
                } else {
                    // Back from the pause or city menu resumes play; anywhere else it returns to
                    // previousState.
                    switch (state) {
                        case 24:
                        case 26:
                            currentState = 23;
                            break;
                        default:
                            currentState = previousState;
                            if (state == 5) {
                                // Restore the options saved when the options screen was opened
                                for (int i = 0; i < optionValues.length; i++) {
                                    optionValues[i] = savedOptions[i];
                                }
                                // Persists the restored values and re-applies the sound switch
                                // through saveOptions.
                                saveOptions();
                            }
                            break;
                    }
                }

                if (processed) {
                    // The single exit into enterState, which also records the new state.
                    enterState(currentState);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stores the text for the message screens and enters the given state; a null text becomes an
     * empty string.
     */
    public void showMessage( int nextState, String s) {
        message = (s == null) ? "" : s;
        enterState( nextState);
    }

    /**
     * The label appended after each option name in the options list.
     */
    private String onOffLabel(int value) {
        return (value != 0) ? "On" : "Off";
    }

    /**
     * Builds and shows the screen for nextState, then sets state to it. Most states only fill in a
     * title, caption, message or list lines and softkeys. The shared tail turns these into a list
     * or text dialog on the canvas, restores the cursor from the history stack, makes the canvas
     * current and schedules a frame. Name entry installs its own form, the welcome intro returns
     * early, and any exception leads to error state 32 with the exception text.
     */
    public void enterState( int nextState) {
        try {
            boolean screenCreated = false;
            Displayable newScreen = null;
            String[] listTitles = null;
            String[] listIcons = null;
            // The local dialog text. It shadows the message field, which states 1, 32 and 33 read
            // through this.
            String message = null;
            String title = null;
            String caption = null;
            boolean isNewState = state != nextState;
            Command leftCmd = backCommand;
            Command centerCmd = null;
            boolean captioned = false, picture = false;

            // Pause game when leaving the play state
            if (state == 23 && game != null) {
                game.pause();
            }

            if (nextState != state) {
                // Only a real change overwrites previousState, so redrawing the same screen keeps
                // its Back target.
                previousState = state;
            }

            // Full-screen text window for these states and for fresh menus
            if (nextState == 7 || nextState == 2 || nextState == 302 || nextState > 310 && nextState < 315
                    || historyCount == 0 && nextState != 3) {
                // A full-screen dialog with a 3 pixel margin on every side. It is also used
                // whenever the history stack is empty, except for the main menu, which sets its
                // own layout.
                screen.setDialogLayout(3, 3, GameCanvas.sharedWidth - 6, GameCanvas.sharedHeight - 6, 3, true, true, 0xffffff, 0xfa191b, 0);
            }

            switch (nextState) {
                case 0:
                    message = "Initializing...";
                    break;

                case 1:
                    message = this.message;
                    break;

                case 2:
                    title = GameText.quitConfirmLines[0];
                    caption = GameText.quitConfirmLines[1];
                    listTitles = GameText.confirmYesNo;
                    centerCmd = okCommand;
                    break;

                case 3:
                    // The list area starts 74 pixels down and stops 15 pixels above the bottom
                    // margin, at full width minus 6; a 208 pixel canvas gives a height of 116.
                    // Quit is the left softkey.
                    gameScreen.setMode(GameCanvas.MODE_NORMAL);
                    listTitles = GameText.mainMenuItems;
                    screen.showCenteredWindow(3);
                    screen.setDialogLayout(3, 74, GameCanvas.sharedWidth - 3 - 3, GameCanvas.sharedHeight - 74 - 3 - 15, 3, true, false, 0xffffff, 0xfa191b, 0);
                    screen.fillColor = 0;
                    centerCmd = okCommand;
                    leftCmd = quitCommand;
                    break;

                case 5:
                    // Save current settings for cancel
                    if (state == 3 || state == 24 || state == 26) {
                        for (int i = 0; i < optionValues.length; i++) {
                            savedOptions[i] = optionValues[i];
                        }
                    }
                    // Build options display
                    listTitles = new String[optionValues.length];

                    // Each line is the option label followed by On or Off.
                    for (int i = 0; i < optionValues.length; i++) {
                        listTitles[i] = GameText.optionLabels[i];
                        listTitles[i] += onOffLabel(optionValues[i]);
                    }
                    title = "Options";
                    centerCmd = okCommand;
                    break;

                case 7:
                    message = "ROBOTS: the movie(c) Copyright 2004 Northwind Mobile Ltd. All Rights Reserved.\n\nv.1.0\n\nFor customer support, go to www.northwind-mobile.example using a PC browser.\n\nBy using this service, you agree to the following terms and conditions as well all provisions of our website Terms of Use at www.northwind-mobile.example.  Northwind Mobile grants you a limited license to download and use the content provided over this service, which is the property of Northwind Mobile Ltd. or its licensors, solely to access and play Northwind Mobile games.  You may not use the content for any other purpose.  Northwind Mobile services should not be used during activities where distractions may be hazardous.  Northwind Mobile is not responsible for any damages resulting from your failure to comply with this warning.  Northwind Mobile content services are provided on an \"as is\" and \"as available\" basis.  Northwind Mobile expressly disclaims all warranties of any kind.  Northwind Mobile is not responsible for service provider charges incurred by users while accessing this service.\n\nROBOTS TM & (c) 2005 Silverframe Pictures Ltd. All Rights Reserved.\n\n";
                    leftCmd = backCommand;
                    break;

                case 20:
                    // Prompt for name
                    Form nameForm = new Form("ROBOTS");
                    newScreen = nameForm;
                    nameForm.append("Congratulations! You made the high score list!\n\nEnter your character's name:");
                    // The name is limited to 5 characters.
                    nameField = new TextField(null, "", 5, TextField.ANY);
                    nameForm.append(nameField);
                    // On this native form Back is removed and OK added, so OK with a name is the
                    // only way out.
                    newScreen.removeCommand(backCommand);
                    newScreen.addCommand(okCommand);
                    newScreen.setCommandListener(this);
                    display.setCurrent(newScreen);
                    screenCreated = true;
                    // The form skips the tail that pops the stack, so this discards the 0 pushed
                    // by commandAction.
                    historyCount--;
                    break;

                case 21:
                    message = "Placeholder text for STR_GUIDE (instructions before starting new game)";
                    centerCmd = okCommand;
                    leftCmd = noneCommand;
                    break;

                case 22:       // begin a new game, or resume the game if it's still active
                case 23: {     // ready for playing now
                    // Both 22 and 23 end as state 23.
                    nextState = 23;
                    // Play starts with an empty cursor stack.
                    historyCount = 0;
                    this.screen.clearDialog();
                    gameScreen.refreshPending = true;
                    if (!musicStarted) {
                        musicStarted = true;
                        sound.loadSounds( AnimTables.gameSounds, AnimTables.gameSoundParams);
                    }
                    // Marks that this entry created the game, which triggers the welcome intro
                    // below.
                    int dirty = (game == null) ? 1 : 0;
                    if (game == null) startGame( (nextState == 22) );
                    if (game != null) {
                        Displayable target;
                        if (game.isPaused()) {
                            // A paused game is resumed. If resume reports false, the method
                            // returns without changing state.
                            if (!game.resume()) return;
                            target = gameScreen;
                        } else {
                            // For a game that is running and not paused, ensureScreen returns the
                            // canvas, or null on failure, in which case the local text is set to
                            // an error.
                            target = ensureScreen();
                            if (target == null ) {
                                message = "_startGame: error";
                            }
                        }
                        newScreen = target;
                    }
                    leftCmd = optionsCommand;

                    // First start: show the welcome intro
                    if (dirty != 0) {
                        // showIntro enters state 34 itself, so returning here keeps the final
                        // state assignment from overwriting 34. The game stays paused until OK is
                        // pressed on the intro.
                        showIntro(new Image[] { getImage( 8, 0) },
                                "Hi, I'm Rodney Copperbottom!\n\nMy friends Piper Pinwheeler, Crank Casey, and Fender are helping me collect parts to repair my newest invention: the Wonderbot! We're all in different areas of the City. Help us out, and you can earn each of our Robots: the Movie Collector Cards.\n\n- Move the magnetic Robot Finder to locate Rodney and his friends\n- Press OK to join their fun!");
                        game.pause();
                        return;
                    }

                    break;
                }

                case 24:
                    listTitles = GameText.pauseMenuItems;
                    centerCmd = okCommand;
                    break;

                case 26:
                    listTitles = GameText.cityMenuItems;
                    centerCmd = okCommand;
                    break;

                case 27:
                    title = game.getSubtitle();
                    message = "Attempts left: " + game.lives + "\nPress OK to start!";

                    // Divides the goal by 1000, rounding up: 45500 gives 46 and 45000 gives 45.
                    game.secondsLeft = ((game.getGoal( game.level) + 999) / 1000);
                    game.clearTextCache();
                    centerCmd = okCommand;
                    leftCmd = null;
                    break;

                case 28:
                    // The title is the score followed by the first game-over label.
                    title = game.score + GameText.gameOverLabels[0];
                    caption = GameText.gameOverLabels[1];
                    listTitles = GameText.yesNoLabels;
                    centerCmd = okCommand;
                    leftCmd = null;
                    break;

                case 32:
                    if (state == 23) {
                        // Leaving play for the error screen ends the session; Back then goes to
                        // the main menu.
                        state = 32;
                        stopGame();
                    }
                    previousState = 3;
                    message = (this.message == null) ? "" : this.message;
                    break;

                case 33:
                    message = this.message;
                    // Forced to true so the canvas is redrawn even when the error screen is shown
                    // again with new text.
                    isNewState = true;
                    leftCmd = noneCommand;
                    centerCmd = quitCommand;
                    screen.fillColor = 0;
                    break;

                // Intro screen
                case 34:
                    // pendingText is read once and cleared, so a later entry to 34 without
                    // showIntro shows no text.
                    finishIntro();
                    message = pendingText;
                    pendingText = null;
                    centerCmd = okCommand;
                    leftCmd = noneCommand;
                    break;

                case 101:
                    setIntroImages(game.getHudImages());
                    finishIntro();
                    message = game.getTitle();
                    centerCmd = okCommand;
                    leftCmd = null;
                    break;

                // Show icons for the card we just won, then show the level summary / get ready message
                case 102:
                    String description = "";
                    // A won card's icons are shown, and its description prefixed, only right after
                    // it is unlocked.
                    if (game.justUnlocked) {
                        setIntroImages(game.getIconImages());
                        finishIntro();
                        description = game.getDescription() + "\n\n";
                    }
                    message = description + "Level " + game.level + "\n";
                    // Uses the same round-up as the timer set below, so the shown seconds match
                    // secondsLeft.
                    message += "You have " + ((game.getGoal( game.level) + 999) / 1000) + " seconds" + "\n";
                    message += "Press OK to start!";
                    message += "\n\n";

                    game.secondsLeft = ((game.getGoal( game.level) + 999) / 1000);
                    game.clearTextCache();
                    centerCmd = okCommand;
                    leftCmd = null;
                    break;

                // Score summary
                case 103:
                    title = "Scores!";
                    message = "Rodney" + "\n";
                    message += game.modeOneScore + "\n\n";
                    message += "Fender" + "\n";
                    message += game.modeThreeScore + "\n\n";
                    message += "Piper & Crank" + "\n";
                    message += game.modeTwoScore + "\n\n";
                    message += "Total" + "\n";
                    // The compound assignment evaluates the right side first as int addition, so
                    // the total is numeric: 100, 200 and 50 append 350, not 10020050.
                    message += game.modeOneScore + game.modeThreeScore + game.modeTwoScore;
                    centerCmd = okCommand;
                    leftCmd = noneCommand;
                    break;

                case 200:
                    // List unlocked cards
                    int n = cardsUnlocked[0] + cardsUnlocked[1] + cardsUnlocked[2] + cardsUnlocked[3] + cardsUnlocked[4];
                    if (n > 0) {
                        String[] names = new String[n];
                        for (int i = 0, j = 0; i < 5; i++) {
                            if (cardsUnlocked[i] == 1) {
                                names[j++] = GameText.characterNames[i];
                            }
                        }
                        listTitles = names;
                        screen.showCenteredWindow(3);
                        screen.setDialogLayout(3, 74, GameCanvas.sharedWidth - 3 - 3, GameCanvas.sharedHeight - 74 - 3 - 15, 3, true, false, 0xffffff, 0xfa191b, 0);
                        screen.fillColor = 0;
                        centerCmd = okCommand;
                    } else {
                        // With no cards yet, a text replaces the empty list and there is no OK
                        // softkey.
                        message = "Complete game levels to earn Collector Cards of Rodney Copperbottom and his friends!";
                        screen.showCenteredWindow(3);
                        screen.setDialogLayout(3, 3, GameCanvas.sharedWidth - 6, GameCanvas.sharedHeight - 6 - 15, 3, true, true, 0xffffff, 0xfa191b, 0);
                        screen.fillColor = 0;
                        centerCmd = noneCommand;
                    }
                    previousState = 3;
                    leftCmd = backCommand;
                    break;

                case 201:
                case 202:
                case 203:
                case 204:
                case 205:
                    // Show card details
                    if (cardsUnlocked[nextState - 201] != 0) {
                        message = GameText.characterDescriptions[nextState - 201];
                        screen.fillColor = GameText.characterColors[nextState - 201];
                        screen.setContentImage( GameText.characterIndices[nextState - 201], 3, 3, 20);
                        Image icon = screen.getContentImage();
                        int y = 3;
                        final int k = 3;
                        // Text goes below the card image
                        if (icon != null) {
                            // The text starts 3 pixels below the image; a 60 pixel image gives y =
                            // 66 and a height of sharedHeight minus 69.
                            y += icon.getHeight() + 3;
                        }
                        final int w = GameCanvas.sharedWidth - 3 - k;
                        final int h = GameCanvas.sharedHeight - 3 - y;
                        screen.setDialogLayout(k, y, w, h, 3, true, true, 0xffffff, 0xfa191b, 0);
                    } else {
                        message = "Complete game levels to earn Collector Cards of Rodney Copperbottom and his friends!";
                        screen.setDialogLayout(3, 3, GameCanvas.sharedWidth - 6, GameCanvas.sharedHeight - 6, 3, true, true, 0xffffff, 0xfa191b, 0);
                        screen.fillColor = 0;
                    }
                    // Back from a card returns to the card list.
                    previousState = 200;
                    centerCmd = noneCommand;
                    leftCmd = backCommand;
                    break;

                case 301:
                    // Show hints menu
                    listTitles = GameText.levelTitles;
                    previousState = 3;
                    screen.setDialogLayout(3, 74, GameCanvas.sharedWidth - 3 - 3, GameCanvas.sharedHeight - 74 - 3 - 15, 3, true, false, 0xffffff, 0xfa191b, 0);
                    screen.fillColor = 0;
                    centerCmd = okCommand;
                    leftCmd = backCommand;
                    break;

                case 302:
                    // Show high scores
                    title = "High Scores";
                    // Both high score screens use the same text; this one goes back to the main
                    // menu, while 303 continues with OK into a new game.
                    message = buildHighScoreText( true);
                    previousState = 3;
                    centerCmd = noneCommand;
                    leftCmd = backCommand;
                    break;

                case 303:
                    // High scores after a finished game
                    title = "High Scores";
                    message = buildHighScoreText( true);
                    centerCmd = okCommand;
                    leftCmd = noneCommand;
                    break;

                case 311:
                case 312:
                case 313:
                case 314:
                    // Show individual hint
                    message = GameText.levelIntroTexts[nextState - hintStates[0]];
                    previousState = 301;
                    leftCmd = backCommand;
                    break;

                default:
                    break;
            }

            if (!screenCreated) {
                // With no list and no text, the state supplied a screen of its own, which is the
                // play case.
                if (listTitles == null && message == null) {
                    if (newScreen != null) {
                        // The canvas takes its softkeys through setDialogCommands; other
                        // displayables get them as commands.
                        if (newScreen == screen) {
                            // The game requested the main screen.  It needs the
                            // softkeys back.
                            screen.setDialogCommands(leftCmd, centerCmd);
                        }
                        else {
                            if (leftCmd != null) {
                                newScreen.addCommand(leftCmd);
                            }
                            if (centerCmd != null) {
                                newScreen.addCommand(centerCmd);
                            }
                        }
                    }
                } else {
                    if (isNewState) {
                        screen.requestRedraw();
                        gameScreen.needsRepaint = true;

                    }
                    if (captioned) {
                        caption = "";
                        title = "";
                    }

                    // Restore the previously selected line, if any
                    byte selected = 0;
                    if (historyCount > 0) {
                        selected = inputHistory[--historyCount];
                    } else {
                        historyCount = 0;
                    }

                    if (listTitles != null) {
                        screen.showListDialog(title, caption, listTitles, listIcons, picture, selected);
                    } else {
                        screen.showTextDialog(title, caption, message, selected);
                    }
                    screen.setDialogCommands(leftCmd, centerCmd);

                    newScreen = screen;
                }

                // Skips setCurrent when the screen is already shown.
                if (display.getCurrent() != newScreen) {
                    display.setCurrent(newScreen);
                }
                // Routes this screen's commands back to commandAction and queues a frame.
                newScreen.setCommandListener(this);
                scheduleUpdate();
            }

            // Reached only if nothing above returned or threw.
            state = nextState;
        }  catch (Exception e) {
            // A failure inside enterState shows the error screen with the exception text, and
            // showMessage turns a null text into an empty string.
            showMessage( 32, e.getMessage());
        }
    }

    /**
     * With includeName true, builds five blocks of name, score and a dashed line in table order;
     * false gives an empty string.
     */
    private String buildHighScoreText(boolean includeName) {
        String text = "";

        if (includeName) {
            for (int i = 0; i < 5; i++) {
                text += highScoreNames[i] + "\n";
                text += highScores[i] + "\n" + "----------\n";
            }
            return text;
        } else {
            return text;
        }
    }

    /**
     * Drops the scene and its images, resets the canvas and requests garbage collection. It does
     * nothing when no game exists.
     */
    private void stopGame() {
        // Clean up game
        if (game != null) {
            game.releaseHudImages();
            game = null;
            gameScreen.resetScreen();
            clearImages();
            System.gc();
        }
    }

    /**
     * Result 0 releases loader item 1, loads the menu sounds, takes the canvas images from files
     * 3, 2 and 1, and shows the canvas. Clearing running then lets shutdown proceed. Any other
     * result shows the fatal error screen 33, where Quit exits.
     */
    public void onInitResult(int result, String detail) {
        if (result == 0) {
            unloadResource(1,1);
            // Initialization complete - load sounds
            sound.loadSounds( AnimTables.menuSounds, AnimTables.menuSoundParams);
            gameScreen.backgroundImage = getImage( 3, 0);
            gameScreen.overlayImage = getImage( 2, 0);
            gameScreen.thumbnailImage = getImage( 1, 0);
            gameScreen.showScreen( 0, 3000);
            running = false;
        }
        else {
            // Show error
            String message;
            // Results 1, 3 and 4 give an empty text, 2 a network hint, and any other value a
            // generic error.
            switch (result) {
                case 1:
                    message = "";
                    break;

                case 2:
                    message = "Network access error. Please check the network settings or try again.";
                    break;

                case 3:
                case 4:
                    message = "";
                    break;

                default:
                    message = "Initialization error";
                    break;
            }

            showMessage(33, message);
        }
    }

    /**
     * Clears cached images, starts a canvas session, then creates the scene and starts its first
     * round.
     */
    private void startGame(boolean resume) {
        clearImages();
        gameScreen.beginSession();
        game = new GameScene(this);
        game.startRound();
    }

    public void playSound(int mode, int sound) {
        if (sound != 0) {
            return;
        }

        this.sound.play(mode, sound);
    }

    public void onStateEvent(int state) {
    }

    /**
     * Releases loader items 3 and 2 and the canvas images, waits for the loading flag to clear,
     * then shows the main menu.
     */
    public void shutdown() {
        gameScreen.setMode( GameCanvas.MODE_NORMAL);
        unloadResource(1, 3);

        unloadResource(1, 2);
        gameScreen.backgroundImage   = null;
        gameScreen.overlayImage   = null;
        gameScreen.thumbnailImage = null;

        // wait until initialization has finished
        while (running) {
            try {
                // Blocks the calling thread, polling every 100 ms, until onInitResult clears
                // running after a successful load.
                Thread.sleep(100);
            }
            catch (Exception e) {
            }
        }

        enterState(3);
        System.gc();
    }

    /**
     * Starts a game if none exists and returns the canvas, or null if starting threw.
     */
    private GameCanvas ensureScreen() throws Exception {
        try {
            if (game == null) startGame(false);
            return gameScreen;
        }
        catch (Exception e) {
        }

        return null;
    }

    protected void setIntroImages(Image[] images) {
        introImages = images;
    }

    protected void finishIntro() {
        onIntroFinished(false);
    }

    protected void onIntroFinished(boolean progressed) {
    }

    /**
     * Only when intro images are set are they cleared and the hook told the intro was skipped.
     */
    protected void skipIntro() {
        if (introImages != null) {
            setIntroImages(null);
            onIntroFinished(true);
        }
    }

    /**
     * Stores the text for state 34, sets the images, queues a frame and hides the Options softkey
     * on the canvas before entering 34.
     */
    private void showIntro(Image[] images, String text) {
        pendingText = text;
        setIntroImages(images);
        scheduleUpdate();

        gameScreen.removeCommand(optionsCommand);
        enterState(34);
    }

    public void toggleOption(int key, int direction) {
        // Flips between 0 and 1 and saves at once, which also applies the sound switch.
        optionValues[key] = (optionValues[key] == 0) ? 1 : 0;
        saveOptions();
        if (state == 5) {
            // Pushes the option line so the redrawn options screen keeps its cursor there;
            // enterState(5) pops it.
            inputHistory[historyCount++] = (byte) key;
            enterState(5);
        }
    }

    public void loadCards() {
        try {
            // Record 2 holds five ints in card order. A missing record is written from the current
            // flags, and a corrupt one deletes the config store.
            DataInputStream dis = RecordStorage.read("config", 2);

            if (dis != null) {
                for (int i = 0; i < cardsUnlocked.length; i++)
                    cardsUnlocked[i] = dis.readInt();

                dis.close();
            } else saveCards();
        }
        catch (Exception e) {
            // corrupt data?  clear & ignore the data
            RecordStorage.delete("config");
        }

    }

    public boolean saveCards() {
        boolean result = false;

        try {
            ByteArrayOutputStream s = new ByteArrayOutputStream();
            DataOutputStream dat = new DataOutputStream(s);
            for (int i = 0; i < cardsUnlocked.length; i++)
                dat.writeInt(cardsUnlocked[i]);
            result = RecordStorage.write("config", 2, s.toByteArray());
            if (!result) RecordStorage.delete("config");
        }
        catch (Exception e) {
            // all is lost
        }
        return result;
    }

    /**
     * Applies the sound switch to the player first, so switching it off stops playback even if the
     * write fails. Then it writes one int per option as record 1.
     */
    private boolean saveOptions() {
        // Stop sound immediately if sound option was toggled off
        if (optionValues[0] == 0) {
            sound.stopPlaying();
        }
        // Apply enabled state to sound player
        sound.setEnabled(optionValues[0] != 0); // enabled unless explicitly 0

        boolean result = false;

        try {
            ByteArrayOutputStream s = new ByteArrayOutputStream();
            DataOutputStream dat = new DataOutputStream(s);
            for (int i = 0; i < optionValues.length; i++) {
                dat.writeInt(optionValues[i]);
            }
            result = RecordStorage.write("config", 1, s.toByteArray());
            if (!result) RecordStorage.delete("config");
        }
        catch (Exception e) {
            // all is lost
        }
        return result;
    }

    private void loadOptions() {
        try {
            // Record 1 holds one int per option. The sound switch is applied after the try, so it
            // also takes effect after a missing or corrupt read.
            DataInputStream dis = RecordStorage.read("config", 1);
            if (dis != null) {
                for (int i = 0; i < optionValues.length; i++) {
                    optionValues[i] = dis.readInt();
                }
                dis.close();
            }
            else {
                // Create record with default settings
                saveOptions();
            }
        }
        catch (Exception e) {
            // corrupt data?  clear & ignore the data
            RecordStorage.delete("config");
        }
        // Apply loaded settings to sound player
        sound.setEnabled(optionValues[0] != 0); // enabled unless explicitly 0
    }

    // Image loader; images of file 0 are cached.
    Image getImage( int file, int object) {
        // Only file 0 goes through the cache. The key packs the file into the low 16 bits and the
        // object above them, so file 0 object 3 gives 196608. Other files load on each call, and
        // any exception returns null.
        try {
            if (file >= 0 && file <= 0) {
                final Integer key = new Integer(file |
                        (object << 16));
                Object image = imageCache.get(key);
                Image result;
                if (image == null) {
                    result = resources.getImageVariant( file, 0);
                    imageCache.put(key, result);
                }
                else result = (Image) image;
                return result;
            } else {
                return resources.getImageVariant( file, 0);
            }
        }
        catch (Exception e) {
            return null;
        }
    }


    public final void clearImages() {
        // Releases type 1 items 0 through 50, then empties the cache, so getImage loads again on
        // next use.
        for (int i = 0; i < 51; i++) {
            resources.releaseResource(1, i);
        }
        imageCache.clear();
        System.gc();
    }

    public void unloadResource(int type, int number) {
        resources.releaseResource(type, number);
        if (type == 1) {
            // Integer(number) equals the cache key getImage builds for that file with object 0.
            imageCache.remove(new Integer(number));
        }
    }

}
