/*
 * Runs a first-person American football game on a MIDP phone, in which the player switches between
 * offense and defense against the computer over two halves of ten plays each. GameMIDlet builds
 * the menu, rules, statistics and high-score screens and keeps the number of the screen on show in
 * screenState. Every soft-key command goes through commandAction and confirmScreen, which branch
 * on that number. A once-per-second Timer task counts down pendingDelay and requestRedraw flags,
 * and after a play ends on the play canvas it applies the yards gained, the down and the
 * first-down marker, then opens the next screen. The inner GameCanvas repaints on its own thread
 * about every 90 ms, steps a play through the shared Sprite.state codes, and carries out the
 * single queued key action in pendingAction while painting. Statistics for both sides live in
 * static field pairs that swapStats exchanges, and the sound flag and the five-entry high-score
 * table are kept in record stores.
 */
package com.ixvovio.game;

import com.nokia.mid.ui.FullCanvas;
import com.ixvovio.resource.ResourceLoader;
import com.ixvovio.sound.SoundPlayer;
import com.ixvovio.wnet.SessionInfo;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public final class GameMIDlet extends MIDlet implements CommandListener {
	private SessionInfo networkSettings;
	/**
	 * sackTime holds the seconds the current play started with, and sackTimer counts down from it
	 * once per updateTimers interval. When sackTimer reaches zero in state 12, a sack action (code
	 * 0) is queued.
	 */
	private int sackTime;
	private int sackTimer;
	private boolean soundPlayed;
	private boolean trackPlayed;
	/**
	 * Set in the GameCanvas constructor and used to anchor the soft-key labels to the bottom
	 * corners of the screen.
	 */
	static int canvasHeight;
	static int canvasWidth;
	public static ResourceLoader resources;
	public static SoundPlayer soundPlayer;
	public static GameMIDlet instance;
	public static boolean paused = false;
	public static int pickIndex;
	public static long lastInputTime;
	public static int fastPlay;
	public static int resultTimer;
	public static int gainCounter;
	public static boolean gainPending = false;
	public static boolean newGame = true;
	static boolean handoffShown;
	static int animTicks;
	static boolean statsDirty;
	/**
	 * assignCoverage adds offenseBase minus defenseOffset (0 with these starting values) to every
	 * open chance while the player is on offense. On defense it uses a flat 5 instead.
	 */
	public static int offenseBase = 3;
	public static int defenseOffset = 3;
	public static int offenseBonus;
	public static int offenseRange;
	public static int defenseBonus;
	public static int defenseRange;
	public static int lastGain;
	public static boolean touchdownShown;
	/**
	 * Points the offense and the defense earned on the current play only. drawResultPanel computes
	 * them as before/after differences around tallyYards, shows them on the panel, and adds them
	 * to the scores when the panel delay ends.
	 */
	static int offensePoints;
	static int defensePoints;
	/**
	 * Result code of the play being shown. beginResult sets it. drawResultPanel may change it into
	 * a touchdown code (31 or 32) or step it from 1 through 34 to 35. The timer task resets the
	 * field after codes 4, 5, 6 and 7.
	 */
	static int currentPlayType;
	/**
	 * Read as 2 when the gain was made by the running back and as 15 for a pass. It picks the
	 * result text, the first-down counter and the completion bonus.
	 */
	static int playKind;
	/**
	 * Number of frames before advanceIfDue opens the result panel for a sack, throw-away or
	 * similar state. The sack and throw-away actions set it to 5.
	 */
	static int countdown;
	public static int delayLeft;
	public static boolean bulletPass;
	public static boolean fumbled;
	public static boolean intercepted;
	static int textY;
	public static Display display;
	static GameCanvas gameCanvas;
	static GameCanvas infoCanvas;
	static Object cachedTask;
	static Form cachedForm;
	static TimerTask timerTask;
	static Timer timer;
	static Command quitCommand;
	static Command exitCommand;
	static Command backCommand;
	static Command backToMenuCommand;
	static Command noCommand;
	static Command doneCommand;
	static Command okCommand;
	static Command cancelCommand2;
	static Command cancelCommand;
	/**
	 * Seconds left before the timer task advances the current screen. The task decrements it only
	 * while it is positive, so setDelay(-1) disables the automatic advance.
	 */
	public static int pendingDelay;
	public static boolean timerPending;
	/**
	 * Single-slot mailbox of key and timer actions for the render thread; 255 means empty.
	 * actionPending marks the slot full, queueAction fills it, and paint carries the action out
	 * and empties it.
	 */
	public static int pendingAction;
	public static boolean actionPending;
	/**
	 * While positive, the timer task decrements this every tick and requests the OK action when it
	 * reaches zero. confirmScreen sets it to -1 so it stays idle.
	 */
	public static int tickCounter;
	Displayable savedDisplayable;
	static int savedScreen = 0;
	/**
	 * Number of the screen on show. Screen 32 is the play canvas, 11 the splash canvas, 44 the
	 * progress form and 55 the score-saving form. The timer task, commandAction, confirmScreen and
	 * the canvas key handlers all branch on it.
	 */
	static int screenState = 0;
	static boolean resumeFlag = false;
	String initials = "";
	/**
	 * Table slot that insertHighScore opened for the newest score. The DONE command writes the
	 * typed initials into scoreNames at this index.
	 */
	int selectedSlot = -1;
	boolean initialsDirty = false;
	public static int targetReceiver;
	public static boolean extraFlag;
	public static int playYards;
	public static int catchDepth;
	public static int playCount;
	public static int drivePlays;
	public static int animFrame;
	public static int cadenceIndex;
	public static int coveredReceiver;
	public static int fieldY;
	public static int yardLine;
	public static int yardsToGoal;
	public static int yardsToFirst;
	static int panDir;
	/**
	 * Working high-score table kept in descending order: scores[i] pairs with scoreNames[i], and
	 * every name starts as a three-letter placeholder.
	 */
	int[] scores = new int[] { 0, 0, 0, 0, 0};
	String[] scoreNames = new String[] { "XXX", "XXX", "XXX", "XXX", "XXX"};
	boolean midletPaused;
	int[] allTimeScores = new int[] { 0, 0, 0, 0, 0};
	String[] allTimeNames = new String[] { "XXX", "XXX", "XXX", "XXX", "XXX"};
	/**
	 * Screen that opened the score list. confirmScreen returns to the main menu when it is 25 and
	 * goes on to saving scores otherwise.
	 */
	int scoreReturnScreen;
	int[] activeScores;
	String[] activeNames;
	String listTitle;
	static TextField initialsField = null;
	static Object stateLock = new Object();
	public boolean scoreSaveFailed;
	public boolean scoreLoadFailed;
	static long startTime = System.currentTimeMillis();
	static Displayable lastDisplayable;
	static Runtime runtime;
	static Random random = new Random(System.currentTimeMillis());
	/**
	 * Random 0 to 99 drawn once per game. On computer passes, chooseYards raises the maximum gain
	 * by randomYards/3 percent, so the raise is at most 33 percent.
	 */
	public static int randomYards;
	static boolean colorDisplay = false;
	static boolean userOnOffense = true;
	static boolean ballHeld = false;
	static boolean resetPending;
	public static int passCharge;
	public static boolean passInProgress;
	public static boolean gameOver;
	public static int totalPlays;
	/**
	 * Frames the result panel stays up per result stage; beginResult and the 34-to-35 step both
	 * load animTicks with it.
	 */
	public static int playDelay = 20;
	public static int defaultYard = 80;
	public static int startYardLine;
	public static boolean sessionFlag = false;
	static boolean playFinished = false;
	static boolean noFirstDownPossible = false;
	static boolean lastPlayOfHalf = false;
	static boolean fieldGoalTry = false;
	static boolean bannerShown = false;
	static boolean helpShown = false;
	static boolean canvasReady = false;
	static boolean inPlayMenu = false;
	public static boolean soundOn = true;
	static boolean winning = false;
	/**
	 * userScore and every unprefixed counter below belong to the side currently on offense, while
	 * cpuScore and the saved counters belong to the side on defense. swapStats exchanges each
	 * pair, so the same fields serve both halves.
	 */
	public static short cpuScore;
	public static short userScore;
	public static short savedInterceptions;
	public static short interceptions;
	public static short savedSacks;
	public static short sacks;
	public static short savedPassAttempts;
	public static short passAttempts;
	public static short savedCompletions;
	public static short completions;
	public static short savedRushAttempts;
	public static short rushAttempts;
	public static short savedPassYards;
	public static short passYards;
	public static short savedRushYards;
	public static short rushYards;
	public static short savedFirstDownPasses;
	public static short firstDownPasses;
	public static short savedFirstDownRushes;
	public static short firstDownRushes;
	public static short savedRushingTds;
	public static short rushingTds;
	public static short savedPassingTds;
	public static short passingTds;
	public static short savedRushingBonus;
	public static short rushingBonus;
	public static short savedPassingBonus;
	public static short passingBonus;
	public static short savedCompletionBonus;
	public static short completionBonus;
	public static short savedPendingDrivePts;
	public static short pendingDrivePts;
	public static short savedDriveBonus;
	public static short driveBonus;
	public static short savedFirstDowns;
	public static short firstDowns;
	public static short savedTds;
	public static short touchdowns;
	public static short savedSackPts;
	public static short sackPts;
	public static short savedInterceptionPts;
	public static short interceptionPts;
	public static short savedFumblePts;
	public static short fumblePts;
	public static short savedFumbleRecoveries;
	public static short fumbleRecoveries;
	public static short savedFourthDown;
	public static short fourthDown;
	static boolean helpPending;
	static int idleTicks;
	public static int downNumber;
	static String[] playerNames;
	static String[] menuTitles = new String[] { "The Game", "Offense", "Defense", "Sack Timer", "Navigation Tips"};
	static String[] statLabels;
	/**
	 * Body texts for the five rules topics, indexed by the row chosen in the rules list, in the
	 * same order as menuTitles.
	 */
	static String[] menuHelpTexts = new String[] { "Get ready to meet the playing field in Gridiron Challenge. First person views will bring the game to you from INSIDE your helmet and bring the opposition up-close and personal. Call your own plays from the provided playbook. Then watch as the play unfolds live, looking for open receivers through the eyes of the QB.\n\nCompete against the computer to win the game.\n\nTo turn sound on/off when playing the game, press # key.", "Your POV is through the eyes of the QB looking down the field. Your wide receivers are numbered 1, 2 & 3.  Use your D-pad to look left or right to find an open receiver. Players are \"open\" when they have one of their arms raised in the air. An \"X\" indicates that they are covered by the defense. \"XX\" indicates double coverage. The 1-3 keys correspond to your receivers. Press and RELEASE a key to pass the ball. Press and HOLD a key to throw a bullet pass. When the bar is filled up release the key to increase your chances of completing the pass. To Hand-off to your running back, press 1 within the first second of a play. Pressing the 5-key will throw the ball away to avoid getting sacked. ", "Choose double coverage before the ball is snapped by pressing one of the 1-3 keys. This will help decrease yardage gains if your offensive opponent also chooses the receiver you selected.", "SACK appears as soon as the ball is snapped when playing offense. Its purpose is to identify the strength of the defensive rush. To prevent a sack, throw the ball before the Timer reaches zero (3 seconds for a normal play, 2 seconds for a Blitz, 1 second for a Super Blitz).", "On smaller displays be sure to scroll from the top to the bottom of some screens in order to see info that might be hidden off of the screen. Be sure to select the Soft Key options at the bottom of your display. Pressing other keys on your keypad may affect the performance of the game."};
	static String[] helpTexts;
	static String[] resultTexts;
	static String[] playNames;
	public static String[] downNames = new String[] { "1st and ", "2nd and ", "3rd and ", "4th and "};
	static String[] formationNames;
	static String[] offenseTexts = new String[] { "You have the ball!", "You're playing offense", "Crush the defense!"};
	static String[] defenseTexts = new String[] { "Go after the QB!", "Stop the offense!", "You're playing defense"};
	boolean wasRunning;
	boolean canvasWasActive;
	public static boolean redrawPending;
	static Object screenLock = new Object();
	/**
	 * Current route positions of the three receivers in playData units. Drawing scales x by
	 * width/96 and y by height/100, and moveReceivers steps these values toward the route points.
	 */
	static int[] receiverX = new int[] { 0, 0, 0};
	static int[] receiverY = new int[] { 0, 0, 0};
	static String yardData;
	/**
	 * Sack-timer seconds indexed by coverage code. For example, code 1 (BLITZ) gives 2 and code 5
	 * (SUPERBLITZ) gives 1, matching coverageNames.
	 */
	static final int[] sackTimes = new int[] { 3, 2, 3, 3, 3, 1};
	/**
	 * Three coverage codes per formation index 0 to 10, read at 3 * formationIndex + selectedPlay.
	 * Every third entry is 5, so selectedPlay 2 is always the super blitz; formation 10, play 0
	 * gives entry 30, which is 4 (SHRT YRDAGE).
	 */
	static final int[] playTable = new int[] { 0, 2, 5, 0, 1, 5, 0, 2, 5, 3, 1, 5, 0, 2, 5, 3, 1, 5, 3, 0, 5, 3, 1, 5, 3, 0, 5, 3, 1, 5, 4, 1, 5};
	/**
	 * Six numbers per coverage code: the x,y of the three defender markers on a 96 by 110 grid.
	 * drawDefensePlays scales them to the screen.
	 */
	static final int[] targetCoords = new int[] { 20, 70, 45, 90, 70, 70, 20, 80, 45, 80, 70, 80, 20, 90, 45, 70, 70, 90, 25, 80, 45, 100, 65, 80, 20, 90, 45, 80, 70, 90, 20, 90, 45, 90, 70, 90};
	static int formationIndex;
	static int playBase;
	static int playVariant;
	static int selectedPlay;
	static int selectTicks;
	static boolean superBlitzUsed = false;
	static boolean moneyplayUsed = false;
	static boolean moneyplay = false;
	static int formationCount;
	/**
	 * Number of play variants in each formation. When the computer is on offense it picks
	 * playVariant modulo this value, so formation 10 offers 8 variants and the others 3.
	 */
	static final int[] playCounts = new int[] { 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 8};
	static int[] receiverState = new int[] { 0, 0, 0};
	/**
	 * Per-receiver reference line for catch depth: chooseYards takes (spacing - receiverY) / 2 as
	 * the minimum pass gain.
	 */
	static final int[] receiverSpacing = new int[] { 95, 85, 85};
	static final String[] playerLabels = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K"};
	static final String[] receiverLabels = new String[] { "1", "2", "3", " ", " ", " "};
	static final String[] coverageNames = new String[] { "ZONE D", "BLITZ", "PREVENT D", "MAN-MAN", "SHRT YRDAGE", "SUPERBLITZ"};
	static final String[] coverageDescriptions = new String[] { "Allow short gains", "Big pressure", "Stop big passes", "Allow short gains", "Stop short gains", "Extreme pressure"};
	static String playData;
	static String formationData;

	/**
	 * Finds the first slot whose score is at or below the new score, shifts that slot and
	 * everything under it down one place (the last entry drops off), and stores the score. Ties
	 * rank above the existing entry. For example, with {90,70,50,30,10}, a score of 70 takes slot
	 * 1 and the 10 is lost. The slot's name is replaced only when the initials are entered.
	 */
	public boolean insertHighScore(int score) {
		int count = 5;
		for (int slot = 0; slot < count; slot++) {
			if (score >= this.scores[slot]) {
				for (int index = count - 1; index > slot; index--) {
					this.scores[index] = this.scores[index - 1];
					this.scoreNames[index] = this.scoreNames[index - 1];
				}
				this.selectedSlot = slot;
				this.scores[slot] = score;
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows a wait form as screen 55 with a one-second delay, so the save runs on the next timer
	 * tick rather than inside the command callback that asked for it.
	 */
	public void showSavingScores() {
		Form form = new Form("Please wait");
		form.append("Please wait while scores are being saved...");
		setScreen(55);
		display.setCurrent(form);
		setDelay(1);
	}

	public void showScores(int screen) {
		showScoreList(screen, false);
	}

	/**
	 * Points activeScores and activeNames at the chosen table and lists it as screen 51. The OK
	 * command then goes to confirmScreen, which uses scoreReturnScreen to decide what follows.
	 */
	public void showScoreList(int returnScreen, boolean allTime) {
		this.scoreReturnScreen = returnScreen;
		if (allTime) {
			this.activeScores = this.allTimeScores;
			this.activeNames = this.allTimeNames;
			this.listTitle = "All Time Best";
		} else {
			this.activeScores = this.scores;
			this.activeNames = this.scoreNames;
			this.listTitle = "High Scores";
		}
		Form form = new Form(this.listTitle);
		form.append("\n     Name    Score\n");
		form.append("     -------------\n");
		for (int i = 0; i < this.activeNames.length; i++)
			form.append(new StringBuffer().append("     ").append(this.activeNames[i]).append("      ").append(String.valueOf(this.activeScores[i])).append("\n")
					.toString());
		form.addCommand(okCommand);
		form.setCommandListener(this);
		setScreen(51);
		display.setCurrent(form);
	}

	/**
	 * The field takes at most three characters and starts with the initials typed last time.
	 */
	public void showInitialsEntry() {
		initialsField = new TextField("", this.initials, 3, TextField.ANY);
		Form form = new Form("Enter initials...");
		form.append(initialsField);
		form.append("Enter your initials in the space above to record your score.");
		form.addCommand(doneCommand);
		form.setCommandListener(this);
		setScreen(50);
		display.setCurrent(form);
	}

	/**
	 * Holding stateLock, fills the action slot only when it is empty (255) and not already
	 * flagged. It returns false when an earlier action is still waiting, and callers use that
	 * result to decide whether to record targetReceiver.
	 */
	public static boolean queueAction(int action) {
		synchronized (stateLock) {
			if (pendingAction == 255 && !actionPending) {
				pendingAction = action;
				actionPending = true;
				return true;
			}
			return false;
		}
	}

	/**
	 * Each timer tick decrements pendingDelay only while it is positive, so a delay of n fires
	 * after about n seconds and a value of zero or below turns the countdown off.
	 */
	public static void setDelay(int delay) {
		pendingDelay = delay;
		timerPending = false;
	}

	/**
	 * Screen 49 is the exit dialog, so confirming there ends the MIDlet. Any other screen number
	 * stops the play canvas and returns to the main menu.
	 */
	void confirmQuit(int screen) {
		if (screen == 49)
			shutdown();
		else {
			if (gameCanvas != null)
				gameCanvas.suspend();
			showMainMenu();
		}
	}

	/**
	 * The store holds one record, id 1, containing "1" or "0". The first save adds it, and later
	 * saves overwrite it. Record-store errors are swallowed, and the store is always closed.
	 */
	public static void saveSoundState() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("soundState", true);
			byte[] state = null;
			if (soundOn)
				state = "1".getBytes();
			else
				state = "0".getBytes();
			if (store.getNumRecords() == 0)
				store.addRecord(state, 0, state.length);
			else
				store.setRecord(1, state, 0, state.length);
		} catch (Exception exception) {
		} finally {
			try {
				if (store != null)
					store.closeRecordStore();
			} catch (Exception exception) {
			}
		}
	}

	/**
	 * An empty store means sound stays on. Only the first byte of record 1 is read, and anything
	 * other than "1" turns sound off. Errors leave soundOn unchanged.
	 */
	public void loadSoundState() {
		RecordStore store = null;
		try {
			byte[] bytes = new byte[1];
			store = RecordStore.openRecordStore("soundState", true);
			if (store.getNumRecords() == 0)
				soundOn = true;
			else {
				store.getRecord(1, bytes, 0);
				String string = new String(bytes);
				if (string.equals("1"))
					soundOn = true;
				else
					soundOn = false;
			}
		} catch (Exception exception) {
		} finally {
			try {
				if (store != null)
					store.closeRecordStore();
			} catch (Exception exception) {
			}
		}
	}

	/**
	 * Lays the table out as ten records: odd ids hold a score as decimal text and even ids hold
	 * the matching name. On first use the records are added in that order, so their ids match the
	 * ids setRecord rewrites later.
	 */
	public void saveHighScores() {
		RecordStore store = null;
		this.scoreSaveFailed = false;
		boolean deleteStore = false;
		try {
			store = RecordStore.openRecordStore("hiscore", true);
			if (store.getNumRecords() == 0) {
				for (int i = 0; i < this.scores.length; i++) {
					byte[] scoreBytes = Integer.toString(this.scores[i]).getBytes();
					store.addRecord(scoreBytes, 0, scoreBytes.length);
					byte[] nameBytes = this.scoreNames[i].getBytes();
					store.addRecord(nameBytes, 0, nameBytes.length);
				}
			} else {
				int recordId = 1;
				for (int i = 0; i < this.scores.length; i++) {
					byte[] scoreBytes = Integer.toString(this.scores[i]).getBytes();
					store.setRecord(recordId++, scoreBytes, 0, scoreBytes.length);
					byte[] nameBytes = this.scoreNames[i].getBytes();
					store.setRecord(recordId++, nameBytes, 0, nameBytes.length);
				}
			}
		} catch (Exception exception) {
			// On any failure the store is deleted in the finally block, so the next load starts
			// from an empty store. The flag tells the saving step to show the free-space error
			// instead of the rematch question.
			this.scoreSaveFailed = true;
			deleteStore = true;
		} finally {
			try {
				if (store != null)
					store.closeRecordStore();
				if (deleteStore)
					RecordStore.deleteRecordStore("hiscore");
			} catch (Exception exception) {
			}
		}
	}

	/**
	 * Reads the same score/name record pairs that saveHighScores writes. On a new or damaged store
	 * the first missing record throws, so scoreLoadFailed is set and the store is deleted. The
	 * arrays keep whatever was read before the failure.
	 */
	public void loadHighScores() {
		RecordStore store = null;
		this.scoreLoadFailed = false;
		try {
			byte[] bytes = null;
			store = RecordStore.openRecordStore("hiscore", true);
			int recordId = 1;
			for (int i = 0; i < this.scores.length; i++) {
				bytes = store.getRecord(recordId++);
				String string = new String(bytes);
				this.scores[i] = Integer.parseInt(string.trim());
				String name = new String(store.getRecord(recordId++));
				this.scoreNames[i] = name;
			}
		} catch (Exception exception) {
			this.scoreLoadFailed = true;
		} finally {
			try {
				if (store != null)
					store.closeRecordStore();
				if (this.scoreLoadFailed)
					RecordStore.deleteRecordStore("hiscore");
			} catch (Exception exception) {
				this.scoreLoadFailed = true;
			}
		}
	}

	/**
	 * Copies fixed index ranges of GameText.texts into the label tables. The counts here (9, 5, 5,
	 * 9, 9, 38) set the sizes that the drawing code indexes into.
	 */
	void loadStrings() {
		statLabels = new String[9];
		for (int i = 0; i < 9; i++)
			statLabels[i] = GameText.texts[107 + i];
		resultTexts = new String[5];
		for (int i = 0; i < 5; i++)
			resultTexts[i] = GameText.texts[82 + i];
		helpTexts = new String[5];
		for (int i = 0; i < 5; i++)
			helpTexts[i] = GameText.texts[87 + i];
		playerNames = new String[9];
		for (int i = 0; i < 9; i++)
			playerNames[i] = GameText.texts[98 + i];
		playNames = new String[9];
		for (int i = 0; i < 9; i++)
			playNames[i] = GameText.texts[116 + i];
		formationNames = new String[38];
		for (int i = 0; i < 38; i++)
			formationNames[i] = GameText.texts[125 + i];
		// These three entries are packed tables read character by character: formationData for
		// gains and open chances, playData for receiver routes, and yardData for yard-line
		// heights.
		formationData = GameText.texts[163];
		playData = GameText.texts[164];
		yardData = GameText.texts[165];
	}

	void showMenuInfo(int index) {
		Form form = new Form(menuTitles[index]);
		form.append(menuHelpTexts[index]);
		form.addCommand(backCommand);
		form.addCommand(okCommand);
		form.setCommandListener(this);
		setScreen(35);
		display.setCurrent(form);
	}

	/**
	 * Builds the pre-play summary form (screen 12). It shows the scores from the player's side,
	 * the ball position, the down and distance, and how many plays remain in the half. It also
	 * clears the once-per-screen sound flags so the next screen can play sound again.
	 */
	public void showResults() {
		this.soundPlayed = false;
		this.trackPlayed = false;
		Form form = new Form(GameText.texts[userOnOffense ? 37 : 38]);
		// A random greeting from the side's three texts is shown only when playCount is 0 or 10.
		int i = Math.abs(random.nextInt() % 3);
		if (playCount == 0 || playCount == 10)
			form.append(new StringBuffer().append(userOnOffense ? offenseTexts[i] : defenseTexts[i]).append("\n").toString());
		form.append(new StringBuffer().append("You - ").append(userOnOffense ? userScore : cpuScore).append(" pts.\n").toString());
		form.append(new StringBuffer().append("Opponent - ").append(userOnOffense ? cpuScore : userScore).append(" pts.\n").toString());
		// yardLine counts yards to the goal the offense is attacking, so a value above 50 is in
		// the offense's own half. For example, yardLine 80 prints "Ball on your 20" for the player
		// on offense, and yardLine 30 prints "opponent's 30".
		int distance = yardLine > 50 ? 100 - yardLine : yardLine;
		if (yardLine == 50)
			form.append("Ball on the 50\n");
		else if ((yardLine >= 50 && userOnOffense) || (yardLine < 50 && !userOnOffense))
			form.append(new StringBuffer().append("Ball on your ").append(distance).append("\n").toString());
		else
			form.append(new StringBuffer().append("Ball on opponent's ").append(distance).append("\n").toString());
		// yardsToGoal is the yardLine value of the first-down marker. When it is at or below zero
		// the marker lies past the goal line, so the down reads GOAL. A yardsToFirst of 1 or less
		// reads INCHES.
		if (yardsToGoal <= 0)
			form.append(new StringBuffer().append(downNames[downNumber]).append("GOAL!\n").toString());
		else if (yardsToFirst <= 1)
			form.append(new StringBuffer().append(downNames[downNumber]).append("INCHES!\n").toString());
		else
			form.append(new StringBuffer().append(downNames[downNumber]).append(yardsToFirst).append("\n").toString());
		// gameOver is already true during the second half, which is why the same count is worded
		// as "until game over" there.
		if (totalPlays - playCount == 1)
			form.append(new StringBuffer().append("Last play of ").append(gameOver ? "game\n" : "half\n").toString());
		else
			form.append(new StringBuffer().append(totalPlays - playCount).append(" plays").append(gameOver ? " until game over\n" : " until Half Time\n").toString());
		form.addCommand(okCommand);
		form.addCommand(backToMenuCommand);
		form.setCommandListener(this);
		setScreen(12);
		display.setCurrent(form);
	}

	/**
	 * Shows the splash canvas as screen 11 and restarts the timer with a three-second delay. When
	 * the delay runs out, the timer task suspends this canvas and opens the main menu.
	 */
	void showPlayScreen() {
		stopTimer();
		setScreen(11);
		Sprite.state = 28;
		if (infoCanvas == null) {
			infoCanvas = new GameCanvas(this);
			infoCanvas.leftCommand = okCommand;
		}
		display.setCurrent(infoCanvas);
		startTimer();
		setDelay(3);
	}

	public void showSoundMenu() {
		List list = new List("Sounds", List.IMPLICIT);
		list.append("ON", null);
		list.append("OFF", null);
		list.addCommand(okCommand);
		list.addCommand(backCommand);
		list.setCommandListener(this);
		setScreen(13);
		display.setCurrent(list);
	}

	public void showAbout() {
		Form form = new Form("About");
		form.append("Gridiron Challenge v. 1.0_11.\nThe High Score feature requires a minimum of 5K free memory on your phone.\nFor customer support, please go to www.gamestudio.example from your PC browser.\n\n\n\n\n\n\n20030806-1732\n$Name: FSF04_20030806_J4 $");
		form.addCommand(backCommand);
		form.setCommandListener(this);
		setScreen(9);
		display.setCurrent(form);
	}

	/**
	 * Besides building the list, clears playFinished and gameOver and puts the player back on
	 * offense, so every game started from here begins with the player's drive.
	 */
	public void showMainMenu() {
		System.gc();
		List list = new List("Gridiron Challenge", List.IMPLICIT);
		list.append("Play", null);
		list.append("Rules", null);
		list.append("Options", null);
		list.append("High Scores", null);
		list.append("Credits", null);
		list.append("Legal", null);
		list.append("About", null);
		list.addCommand(okCommand);
		inPlayMenu = false;
		list.setCommandListener(this);
		setScreen(25);
		display.setCurrent(list);
		playFinished = false;
		gameOver = false;
		userOnOffense = true;
	}

	public void showError(String message) {
		Form form = new Form("App Error");
		if (message == null)
			form.append("App Error");
		else
			form.append(message);
		form.addCommand(exitCommand);
		form.setCommandListener(this);
		display.setCurrent(form);
	}

	/**
	 * Sets screen 44, and the timer task stops itself on any tick that finds this screen, so
	 * timing resumes only when another screen restarts the timer.
	 */
	public void showProgress(String string, Image image, Gauge gauge) {
		Form form = new Form(null);
		if (image != null) {
			ImageItem imageitem = new ImageItem(null, image, ImageItem.LAYOUT_NEWLINE_BEFORE | ImageItem.LAYOUT_NEWLINE_AFTER | ImageItem.LAYOUT_CENTER, null);
			form.append(imageitem);
		}
		if (string != null)
			form.append(string);
		if (gauge != null)
			form.append(gauge);
		form.setCommandListener(this);
		setScreen(44);
		display.setCurrent(form);
	}

	/**
	 * Runs once the resources have loaded: loads the text tables and then shows the splash canvas.
	 */
	private void initGame() {
		stopTimer();
		loadStrings();
		showPlayScreen();
	}

	void showCredits() {
		Form form = new Form(GameText.texts[2]);
		form.append(GameText.texts[3]);
		form.addCommand(backCommand);
		form.setCommandListener(this);
		setScreen(27);
		display.setCurrent(form);
	}

	void showLegal() {
		Form form = new Form(GameText.texts[4]);
		form.append(new StringBuffer().append(GameText.texts[5]).append(GameText.texts[6]).append(GameText.texts[7]).toString());
		form.addCommand(backCommand);
		form.setCommandListener(this);
		setScreen(28);
		display.setCurrent(form);
	}

	void showRulesMenu() {
		List list = new List(GameText.texts[0], List.IMPLICIT);
		for (int i = 0; i < 5; i++)
			list.append(menuTitles[i], null);
		list.addCommand(okCommand);
		list.addCommand(backCommand);
		list.setCommandListener(this);
		setScreen(30);
		display.setCurrent(list);
	}

	/**
	 * The half-time scoring is always shown from the player's side. If the player is on defense,
	 * the stats are swapped before the form is built and swapped back afterwards, leaving the side
	 * assignment unchanged.
	 */
	public void showHalfTimeStats() {
		Form form = new Form(GameText.texts[50]);
		if (!userOnOffense)
			swapStats();
		appendScoring(form);
		if (!userOnOffense)
			swapStats();
		form.addCommand(okCommand);
		form.addCommand(backToMenuCommand);
		form.setCommandListener(this);
		setScreen(37);
		display.setCurrent(form);
	}

	/**
	 * Turns rushing yards over 55 and passing yards over 85 into bonus points (for example, 70
	 * rushing yards give 15). It moves pending drive points into driveBonus, then recomputes
	 * userScore for the side on offense.
	 */
	public void updateCurrentScore() {
		rushingBonus = rushYards > 55 ? (short) (rushYards - 55) : 0;
		passingBonus = passYards > 85 ? (short) (passYards - 85) : 0;
		driveBonus += pendingDrivePts;
		pendingDrivePts = 0;
		userScore = (short) gameCanvas.sumPoints(true);
	}

	/**
	 * Shows the player's own game statistics using the same swap-around as the half-time screen,
	 * and clears the run of consecutive gains.
	 */
	public void showPassStats() {
		Form form = new Form(GameText.texts[49]);
		if (!userOnOffense)
			swapStats();
		appendStats(form);
		if (!userOnOffense)
			swapStats();
		form.addCommand(okCommand);
		form.addCommand(backToMenuCommand);
		form.setCommandListener(this);
		setScreen(7);
		display.setCurrent(form);
		gainCounter = 0;
	}

	/**
	 * Records whether the player won before the swap back, while the player's totals are still in
	 * userScore.
	 */
	public void showGameOverStats() {
		if (!userOnOffense)
			swapStats();
		winning = userScore > cpuScore;
		Form form = new Form(GameText.texts[59]);
		appendStats(form);
		form.addCommand(okCommand);
		form.addCommand(backToMenuCommand);
		form.setCommandListener(this);
		setScreen(8);
		display.setCurrent(form);
		if (!userOnOffense)
			swapStats();
	}

	/**
	 * The per-category figures print as current side first, then the saved side, for example
	 * "First downs: 30-20". The final result line appears only once gameOver is set.
	 */
	private void appendScoring(Form form) {
		if (!gameOver)
			form.append("IT'S HALF TIME!\nPlayers switch sides\n");
		else
			form.append("GAME OVER!\n");
		String string = GameText.texts[53];
		if (gameOver)
			if (userScore == cpuScore)
				form.append(new StringBuffer().append(GameText.texts[94]).append("\n").toString());
			else
				form.append(userScore > cpuScore ? new StringBuffer().append(GameText.texts[92]).append("\n").toString() : new StringBuffer()
						.append(GameText.texts[93]).append("\n").toString());
		form.append(new StringBuffer().append("***Scoring***\nYou - ").append(userScore).append(string).append("Opponent - ").append(cpuScore).append(string)
				.append("**Game pts**").append("\n").append("First downs: ").append(firstDowns).append("-").append(savedFirstDowns).append(string).append("TDs: ")
				.append(touchdowns).append("-").append(savedTds).append(string).append("4th DN con: ").append(fourthDown).append("-").append(savedFourthDown)
				.append(string).append("Sacks: ").append(sackPts).append("-").append(savedSackPts).append(string).append("Intrcptns: ").append(interceptionPts)
				.append("-").append(savedInterceptionPts).append(string).append("Fumbles: ").append(fumblePts).append("-").append(savedFumblePts).append(" pts.\n")
				.append("**Bonus pts**\n").append("Rushing: ").append(rushingBonus).append("-").append(savedRushingBonus).append(string).append("Passing: ")
				.append(passingBonus).append("-").append(savedPassingBonus).append(string).append("Completions: ").append(completionBonus).append("-")
				.append(savedCompletionBonus).append(string).append("Drives: ").append(driveBonus).append("-").append(savedDriveBonus).append(" pts.").toString());
	}

	private void appendStats(Form form) {
		form.append(new StringBuffer().append("Pass: ").append(completions).append(" of ").append(passAttempts).append(" for ").append(passYards).append("y\n")
				.append("Rush: ").append(rushAttempts).append(" for ").append(rushYards).append("y\n").append("Total yds: ").append(rushYards + passYards)
				.append("y\n").append("Fumble rec: ").append(fumbleRecoveries).append("\n").append("Sacks: ").append(sacks).append("\n").append("Intrcptns: ")
				.append(interceptions).append("\n").append("1st Dn Rushes: ").append(firstDownRushes).append("\n").append("1st Dn Passes: ")
				.append(firstDownPasses).append("\n").append("Rushing TDs: ").append(rushingTds).append("\n").append("Passing TDs: ").append(passingTds).append("\n")
				.toString());
	}

	public void showRematch() {
		Form form = new Form("Rematch?");
		form.append("Select Options to play again - NO to return to the Main menu");
		form.addCommand(noCommand);
		form.addCommand(okCommand);
		form.setCommandListener(this);
		setScreen(23);
		display.setCurrent(form);
	}

	public void showSaveError() {
		Form form = new Form("ERROR SAVING");
		form.append("You must free up space on your phone to save your high scores.");
		setScreen(56);
		form.addCommand(okCommand);
		form.setCommandListener(this);
		display.setCurrent(form);
	}

	/**
	 * Plays at most one sound until showResults clears soundPlayed again.
	 */
	public void playSound(int type, int repeat) {
		if (!this.soundPlayed) {
			soundPlayer.play(type, repeat);
			this.soundPlayed = true;
		}
	}

	/**
	 * Sends at most one track change until showResults clears trackPlayed again.
	 */
	public void playSoundOnce(int type) {
		if (!this.trackPlayed) {
			soundPlayer.onTrackChanged(type);
			this.trackPlayed = true;
		}
	}

	public void showGameIntro() {
		Form form = new Form(GameText.texts[66]);
		form.append(GameText.texts[1]);
		form.addCommand(okCommand);
		form.addCommand(backToMenuCommand);
		form.setCommandListener(this);
		setScreen(4);
		display.setCurrent(form);
	}

	public void showOptions() {
		List list = new List(GameText.texts[67], List.IMPLICIT);
		list.append(GameText.texts[68], null);
		list.append(GameText.texts[69], null);
		list.append(GameText.texts[70], null);
		list.addCommand(okCommand);
		list.addCommand(backCommand);
		list.setCommandListener(this);
		setScreen(24);
		display.setCurrent(list);
	}

	/**
	 * Creates the play canvas on first use and pauses the timer around the construction. Every
	 * later game reuses the canvas, only clearing its soft-key labels and switching to screen 32.
	 */
	void startGame() {
		if (gameCanvas == null) {
			stopTimer();
			gameCanvas = new GameCanvas(this);
			startTimer();
		}
		canvasReady = false;
		helpShown = false;
		gameCanvas.leftCommand = gameCanvas.rightCommand = null;
		setScreen(32);
		display.setCurrent(gameCanvas);
	}

	/**
	 * Returns a value from min to max inclusive. A negative min is raised to 0, and a max not
	 * above min is widened to min + 1. For example, (1, 4) yields 1 to 4, and (5, 5) yields 5 or
	 * 6.
	 */
	public static int randomInRange(int min, int max) {
		int minimum = min < 0 ? 0 : min;
		if (max <= minimum)
			max = minimum + 1;
		return Math.abs(random.nextInt() % (max - minimum + 1)) + minimum;
	}

	/**
	 * For the in-game quit question, remembers the current screen number and Displayable so that
	 * answering No can restore them exactly.
	 */
	public void showQuitDialog(boolean exitGame) {
		List list = new List(exitGame ? "Exit game?" : "Quit Game?", List.IMPLICIT);
		if (exitGame) {
			list.append(GameText.texts[64], null);
			list.append(GameText.texts[63], null);
		} else {
			list.append("No", null);
			list.append("Yes", null);
		}
		list.addCommand(okCommand);
		list.setCommandListener(this);
		if (exitGame)
			setScreen(49);
		else {
			savedScreen = screenState;
			savedDisplayable = display.getCurrent();
			setScreen(33);
		}
		display.setCurrent(list);
	}

	/**
	 * Creates all the soft-key Command objects once. Handlers compare commands by identity, so
	 * backCommand and backToMenuCommand act differently even though both are labelled Back.
	 */
	public GameMIDlet() {
		instance = this;
		paused = false;
		quitCommand = new Command("QUIT", Command.BACK, 2000);
		exitCommand = new Command("Exit", Command.EXIT, 2000);
		backCommand = new Command("Back", Command.BACK, 2000);
		backToMenuCommand = new Command("Back", Command.BACK, 2000);
		noCommand = new Command("NO", Command.BACK, 2000);
		doneCommand = new Command("DONE", Command.SCREEN, 2000);
		okCommand = new Command("OK", Command.OK, 1);
		cancelCommand = new Command("CANCEL", Command.OK, 2000);
		cancelCommand2 = new Command("CANCEL", Command.EXIT, 2000);
		runtime = Runtime.getRuntime();
	}

	/**
	 * The first call (no Display yet) loads everything. On a later resume it restores whichever
	 * canvas was running, unless the game was still initialising (screen 0, 44 or 46), in which
	 * case the whole initialisation runs again.
	 */
	protected void startApp() throws MIDletStateChangeException {
		if (display == null) {
			initResources();
			loadSoundState();
		} else {
			if (screenState != 0 && screenState != 44 && screenState != 46) {
				if (this.canvasWasActive && gameCanvas != null)
					restoreCanvas(gameCanvas);
				else if (infoCanvas != null)
					restoreCanvas(infoCanvas);
			} else {
				System.gc();
				initResources();
			}
			paused = false;
		}
	}

	/**
	 * Restarts rendering only if the canvas was suspended, and restarts the timer only if
	 * stopTimer found it running when it was last stopped.
	 */
	private void restoreCanvas(GameCanvas canvas) {
		if (canvas.isSuspended())
			canvas.resumeRender();
		if (this.wasRunning)
			startTimer();
	}

	/**
	 * The loader and sound player are created only once, even when this runs again after a pause
	 * during start-up.
	 */
	void initResources() {
		if (this.networkSettings == null)
			this.networkSettings = new SessionInfo(1, (byte) 0, (byte) 5, (byte) 1, 15, (byte) 1, 11, "sioux", "live");
		display = Display.getDisplay(this);
		colorDisplay = display.isColor();
		if (resources == null) {
			resources = new ResourceLoader(this, this.networkSettings, GameTables.ranges, GameTables.levels);
			resources.startLoading();
		}
		if (soundPlayer == null)
			soundPlayer = new SoundPlayer(this);
		showProgress("Initializing game", null, null);
		startTimer();
		setDelay(5);
	}

	/**
	 * Records in wasRunning whether a timer was actually running, so restoreCanvas brings it back
	 * only in that case.
	 */
	protected void stopTimer() {
		if (timer != null) {
			this.wasRunning = true;
			timer.cancel();
			timer = null;
			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
		} else
			this.wasRunning = false;
	}

	/**
	 * Notes whether the play canvas was running so that startApp knows which canvas to resume.
	 */
	protected void pauseApp() {
		this.midletPaused = true;
		stopTimer();
		if (gameCanvas != null) {
			this.canvasWasActive = !gameCanvas.isSuspended();
			gameCanvas.suspend();
		}
		paused = true;
	}

	/**
	 * Creates at most one timer, which ticks every second starting one second after the call.
	 */
	protected void startTimer() {
		if (timer == null) {
			timerTask = new TimerTask() {
				private final GameMIDlet midlet;

				{
					this.midlet = GameMIDlet.this;
				}

				// Each tick handles a pending redraw request first (treated like OK via
				// confirmScreen), otherwise the delayed screen advance. On screens 44 and 46 the
				// tick only stops the timer.
				public void run() {
					if (screenState != 44 && screenState != 46) {
						lastDisplayable = display.getCurrent();
						// The pre-decrement means a tickCounter of n fires on the n-th tick, and a
						// value of 0 or -1 never fires.
						if (tickCounter > 0 && --tickCounter == 0)
							GameMIDlet.requestRedraw();
						if (redrawPending) {
							this.midlet.confirmScreen();
							redrawPending = false;
						} else if (pendingDelay > 0 || playFinished) {
							// Do not advance while the play canvas is paused or hidden
							if (GameMIDlet.gameCanvas != null && screenState == 32
									&& (GameMIDlet.gameCanvas.isSuspended() || !GameMIDlet.gameCanvas.isShown()))
								return;
							// A finished play is handled on the next tick whatever the delay.
							// Otherwise the screen advances when the counter reaches zero.
							if (--pendingDelay == 0 || playFinished) {
								switch (screenState) {
									case 11:
										if (GameMIDlet.infoCanvas != null)
											GameMIDlet.infoCanvas.suspend();
										screenState = 0;
										this.midlet.showMainMenu();
										break;
									case 32:
										// Wraps up the play just shown: clears the per-play flags,
										// uses up the super blitz if it was called, and moves the
										// ball by the recorded gain.
										if (playFinished) {
											GameMIDlet.gameCanvas.suspend();
											GameMIDlet.passInProgress = false;
											moneyplay = false;
											if (selectedPlay == 2)
												GameMIDlet.superBlitzUsed = true;
											inPlayMenu = false;
											playFinished = false;
											GameMIDlet.coveredReceiver = 3;
											selectedPlay = 0;
											playVariant = 0;
											passCharge = 0;
											// A gain lowers yardLine toward the goal. For example,
											// 80 with a 12-yard gain becomes 68, and a 3-yard loss
											// becomes 83.
											yardLine -= playYards;
											// At the end of the half, bonuses are settled for both
											// sides by scoring the current side, swapping, scoring
											// the other side and swapping back.
											if (playCount == totalPlays) {
												this.midlet.updateCurrentScore();
												GameMIDlet.swapStats();
												this.midlet.updateCurrentScore();
												GameMIDlet.swapStats();
												this.midlet.showHalfTimeStats();
											} else if (yardLine == 0 || noFirstDownPossible || currentPlayType == 7 || currentPlayType == 6 || currentPlayType == 4
													|| currentPlayType == 5) {
												// Touchdowns (6, 7), turnovers (4, 5), a failed
												// fourth down or a ball at the goal line send the
												// ball back to the starting line as a new first
												// down.
												this.midlet.resetField();
												this.midlet.showResults();
											} else {
												// Trace: yardLine 80 with the marker (yardsToGoal)
												// at 70. A gain to 68 passes the marker, so the new
												// marker is 58, 10 yards to go and a first down. A
												// gain to 76 leaves 6 to go and moves to the next
												// down.
												if (yardLine > 99)
													yardLine = 99;
												if (yardLine <= yardsToGoal) {
													yardsToGoal = yardLine - 10;
													yardsToFirst = 10;
													downNumber = 0;
												} else {
													yardsToFirst = yardLine - yardsToGoal;
													downNumber++;
												}
												this.midlet.showResults();
											}
										}
										break;
									// Runs the save on the timer thread after the wait form has
									// had a tick to appear.
									case 55:
										this.midlet.saveHighScores();
										if (this.midlet.scoreSaveFailed)
											this.midlet.showSaveError();
										else
											this.midlet.showRematch();
								}
								timerPending = false;
							}
						}
					} else
						this.midlet.stopTimer();
				}
			};
			timer = new Timer();
			timer.scheduleAtFixedRate(timerTask, 1000L, 1000L);
		}
	}

	/**
	 * Under screenLock, so a request cannot slip in between setScreen clearing the flag and the
	 * new screen appearing.
	 */
	public static void requestRedraw() {
		synchronized (screenLock) {
			if (!redrawPending)
				redrawPending = true;
		}
	}

	/**
	 * Clearing redrawPending here drops any OK request made for the previous screen so that it
	 * cannot act on the new one.
	 */
	public static void setScreen(int state) {
		synchronized (screenLock) {
			screenState = state;
			redrawPending = false;
		}
	}

	/**
	 * Puts the ball back on the start line with a fresh first down; the marker sits 10 yards ahead
	 * at startYardLine - 10.
	 */
	void resetField() {
		yardLine = startYardLine;
		downNumber = 0;
		yardsToGoal = yardLine - 10;
		yardsToFirst = 10;
	}

	/**
	 * Clears only the current side's figures and userScore. resetGame clears both sides by
	 * resetting, swapping and resetting again.
	 */
	public static void resetStats() {
		pendingDrivePts = 0;
		completionBonus = 0;
		passingBonus = 0;
		rushingBonus = 0;
		fourthDown = 0;
		fumblePts = 0;
		interceptionPts = 0;
		sackPts = 0;
		touchdowns = 0;
		firstDowns = 0;
		passingTds = 0;
		rushingTds = 0;
		firstDownRushes = 0;
		firstDownPasses = 0;
		rushYards = 0;
		passYards = 0;
		fumbleRecoveries = 0;
		rushAttempts = 0;
		completions = 0;
		passAttempts = 0;
		sacks = 0;
		interceptions = 0;
		driveBonus = 0;
		userScore = 0;
		gainCounter = 0;
	}

	// Exchanges the current side's statistics with the stored ones of the other side
	public static void swapStats() {
		// Every caller that swaps to read the other side's figures swaps again afterwards, so the
		// sides end up as they were.
		short tmp = savedDriveBonus;
		savedDriveBonus = driveBonus;
		driveBonus = tmp;
		tmp = cpuScore;
		cpuScore = userScore;
		userScore = tmp;
		tmp = savedInterceptions;
		savedInterceptions = interceptions;
		interceptions = tmp;
		tmp = savedSacks;
		savedSacks = sacks;
		sacks = tmp;
		tmp = savedPassAttempts;
		savedPassAttempts = passAttempts;
		passAttempts = tmp;
		tmp = savedCompletions;
		savedCompletions = completions;
		completions = tmp;
		tmp = savedRushAttempts;
		savedRushAttempts = rushAttempts;
		rushAttempts = tmp;
		tmp = savedPassYards;
		savedPassYards = passYards;
		passYards = tmp;
		tmp = savedRushYards;
		savedRushYards = rushYards;
		rushYards = tmp;
		tmp = savedFirstDownPasses;
		savedFirstDownPasses = firstDownPasses;
		firstDownPasses = tmp;
		tmp = savedFirstDownRushes;
		savedFirstDownRushes = firstDownRushes;
		firstDownRushes = tmp;
		tmp = savedRushingTds;
		savedRushingTds = rushingTds;
		rushingTds = tmp;
		tmp = savedPassingTds;
		savedPassingTds = passingTds;
		passingTds = tmp;
		tmp = savedFirstDowns;
		savedFirstDowns = firstDowns;
		firstDowns = tmp;
		tmp = savedTds;
		savedTds = touchdowns;
		touchdowns = tmp;
		tmp = savedSackPts;
		savedSackPts = sackPts;
		sackPts = tmp;
		tmp = savedInterceptionPts;
		savedInterceptionPts = interceptionPts;
		interceptionPts = tmp;
		tmp = savedFumblePts;
		savedFumblePts = fumblePts;
		fumblePts = tmp;
		tmp = savedFumbleRecoveries;
		savedFumbleRecoveries = fumbleRecoveries;
		fumbleRecoveries = tmp;
		tmp = savedFourthDown;
		savedFourthDown = fourthDown;
		fourthDown = tmp;
		tmp = savedRushingBonus;
		savedRushingBonus = rushingBonus;
		rushingBonus = tmp;
		tmp = savedPassingBonus;
		savedPassingBonus = passingBonus;
		passingBonus = tmp;
		tmp = savedCompletionBonus;
		savedCompletionBonus = completionBonus;
		completionBonus = tmp;
		tmp = savedPendingDrivePts;
		savedPendingDrivePts = pendingDrivePts;
		pendingDrivePts = tmp;
	}

	/**
	 * Starts a game at yardLine 80 with ten plays per half and an empty action slot, clearing both
	 * sides' statistics.
	 */
	public static void resetGame() {
		randomYards = Math.abs(random.nextInt() % 100);
		startYardLine = 80;
		totalPlays = 10;
		pendingAction = 255;
		passInProgress = false;
		gainCounter = 0;
		cadenceIndex = 0;
		panDir = 0;
		animFrame = 0;
		drivePlays = 0;
		playCount = 0;
		catchDepth = 0;
		resultTimer = 0;
		countdown = 0;
		playYards = 0;
		yardLine = startYardLine;
		downNumber = 0;
		yardsToGoal = startYardLine - 10;
		yardsToFirst = 10;
		moneyplay = false;
		moneyplayUsed = false;
		superBlitzUsed = false;
		gameOver = false;
		coveredReceiver = 3;
		yardsToFirst = 10;
		ballHeld = false;
		playFinished = false;
		countdown = 0;
		animTicks = 0;
		touchdownShown = false;
		statsDirty = false;
		helpShown = false;
		inPlayMenu = false;
		Sprite.subState = 0;
		resetStats();
		swapStats();
		resetStats();
	}

	/**
	 * Exit ends the MIDlet straight away. Back-to-menu opens the quit question and then falls
	 * through the checks below without matching any of them.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (command == exitCommand)
			shutdown();
		else if (command == backToMenuCommand)
			leaveToQuit(false);
		// On the second-half and game-over statistics, Back returns to the half-time scoring. From
		// a rules topic it returns to the rules list, and from a score list it drops the cached
		// task first.
		if (command == backCommand || command == noCommand) {
			switch (screenState) {
				case 7:
				case 8:
					showHalfTimeStats();
					return;
				case 35:
					showRulesMenu();
					return;
				case 51:
					cachedTask = null;
					System.gc();
					break;
			}
			showMainMenu();
		} else if (command == quitCommand)
			leaveToQuit(true);
		else {
			// While a play call is running, OK is ignored everywhere except the quit question, and
			// the saving screen ignores every command until the timer finishes the save.
			if (screenState != 33 && ((inPlayMenu && command == okCommand) || screenState == 55)) {
				redrawPending = false;
				return;
			}
			// IMPLICIT lists report a selection as List.SELECT_COMMAND, so both that and OK read
			// the highlighted row of the list on show.
			if ((command == List.SELECT_COMMAND || command == okCommand)
					&& (screenState == 25 || screenState == 24 || screenState == 13 || screenState == 33 || screenState == 49 || screenState == 26 || screenState == 29
							|| screenState == 30 || screenState == 14 || screenState == 45)) {
				int i = ((List) displayable).getSelectedIndex();
				switch (screenState) {
					case 13:
						switch (i) {
							case 0:
								soundOn = true;
								saveSoundState();
								showMainMenu();
								break;
							case 1:
								soundOn = false;
								saveSoundState();
								showMainMenu();
								break;
						}
						return;
					case 25:
						resetGame();
						// The menu has no entry at index 3
						if (i > 2)
							i++;
						switch (i) {
							case 0:
								if (soundOn)
									soundPlayer.stopPlaying();
								userOnOffense = true;
								showGameIntro();
								break;
							case 1:
								showRulesMenu();
								break;
							case 2:
								showSoundMenu();
								break;
							case 4:
								loadHighScores();
								showScores(25);
								break;
							case 5:
								showCredits();
								break;
							case 6:
								showLegal();
								break;
							case 7:
								showAbout();
								break;
						}
						return;
					case 30:
						switch (i) {
							default:
								showMenuInfo(i);
								break;
						}
						return;
					case 33:
					case 49:
						// For the in-game quit question, the saved screen and canvas are restored
						// before acting on the answer, so No simply resumes play.
						if (screenState == 33) {
							setScreen(savedScreen);
							display.setCurrent(savedDisplayable);
							if (gameCanvas != null)
								restoreCanvas(gameCanvas);
							paused = false;
						}
						// On Yes, confirmQuit sees the restored screen number, so leaving a game
						// suspends the canvas and shows the main menu instead of exiting.
						switch (i) {
							case 0:
								if (screenState == 49)
									showMainMenu();
								break;
							case 1:
								confirmQuit(screenState);
								break;
						}
						return;
				}
				return;
			}
			// OK advances the current screen; clearing redrawPending keeps the timer from running
			// confirmScreen a second time.
			if (command == okCommand) {
				confirmScreen();
				redrawPending = false;
			} else if (command == cancelCommand) {
				this.midletPaused = true;
				showMainMenu();
			} else if (command == doneCommand) {
				switch (screenState) {
					// An empty entry is stored as a lowercase placeholder name. The typed text is
					// also remembered as the default for the next entry.
					case 50: {
						String string = "";
						if (initialsField != null) {
							string = initialsField.getString();
							this.initials = string;
							if (string == null || string.equals(""))
								this.scoreNames[this.selectedSlot] = "xxx";
							else
								this.scoreNames[this.selectedSlot] = string;
						}
						this.scoreLoadFailed = false;
						showScores(50);
					}
						break;
				}
			} else if (command == cancelCommand2) {
				switch (screenState) {
					default:
						showMainMenu();
						break;
				}
			}
		}
	}

	/**
	 * Stops the play canvas (remembering whether it was running) before showing the quit or exit
	 * question.
	 */
	void leaveToQuit(boolean exitGame) {
		if (gameCanvas != null) {
			this.canvasWasActive = !gameCanvas.isSuspended();
			gameCanvas.suspend();
			paused = true;
		}
		// Putting the empty code into the slot marks it full, so key actions are refused until the
		// canvas paints again and clears it.
		if (inPlayMenu)
			queueAction(255);
		showQuitDialog(exitGame);
	}

	/**
	 * Clears both automatic advances first, so an OK pressed by the user and a pending timer
	 * advance cannot both act on the same screen.
	 */
	void confirmScreen() {
		tickCounter = -1;
		setDelay(-1);
		switch (screenState) {
			case 3:
				showOptions();
				break;
			case 4:
			case 9:
			case 27:
			case 28:
				showResults();
				break;
			// Leaving the first-half statistics starts the second half: the sides swap statistics
			// and roles, gameOver marks the final half, and the once-per-half calls become
			// available again.
			case 7:
				superBlitzUsed = false;
				moneyplayUsed = false;
				swapStats();
				gameOver = true;
				userOnOffense = !userOnOffense;
				drivePlays = 0;
				playCount = 0;
				resetField();
				showResults();
				break;
			// The player starts every game on offense, so after the half-time swap the player's
			// total sits in cpuScore, which is the value offered to the high-score table.
			case 8:
				userOnOffense = !userOnOffense;
				loadHighScores();
				if (this.insertHighScore(cpuScore))
					showInitialsEntry();
				else {
					loadHighScores();
					showScores(8);
				}
				break;
			case 11:
				if (infoCanvas != null)
					infoCanvas.suspend();
				screenState = 0;
				showMainMenu();
				break;
			// Leaves the summary form for the play canvas. The splash canvas's thread is stopped
			// and released, and the play restarts at the defensive selection (state 23) with
			// receivers reset and the hint scroll starting at the right edge.
			case 12:
				if (infoCanvas != null) {
					infoCanvas.stopThread();
					infoCanvas = null;
				}
				System.gc();
				selectTicks = 0;
				Sprite.state = 23;
				startGame();
				gameCanvas.suspend();
				gameCanvas.queueCue(23);
				gameCanvas.resumeRender();
				gameCanvas.repaint();
				gameCanvas.serviceRepaints();
				gameCanvas.resetReceivers();
				gameCanvas.scrollX = gameCanvas.getWidth();
				break;
			case 23:
				resetGame();
				userOnOffense = true;
				showGameIntro();
				showResults();
				break;
			// On the play canvas, OK moves from the defensive selection to the offensive selection
			// when the player defends, or starts the snap count from the offensive selection when
			// the player attacks.
			case 32:
				gameCanvas.removeCommand(okCommand);
				gameCanvas.repaint();
				gameCanvas.serviceRepaints();
				if (Sprite.state == 23) {
					if (!userOnOffense) {
						gameCanvas.resetReceivers();
						Sprite.state = 9;
					}
				} else if (Sprite.state == 9) {
					if (userOnOffense)
						gameCanvas.beginPlayCall();
				} else if (Sprite.state == 37 || Sprite.state != 12) {
				}
				break;
			case 35:
				showRulesMenu();
				break;
			case 37:
				if (!gameOver)
					showPassStats();
				else
					showGameOverStats();
				break;
			case 47:
				showMainMenu();
				break;
			// Leaving a score list opened from the main menu returns there; leaving one reached
			// after a game goes on to save the table.
			case 51:
			case 60:
				cachedTask = null;
				if (this.scoreReturnScreen == 25)
					showMainMenu();
				else
					showSavingScores();
				System.gc();
				break;
			case 56:
				showRematch();
		}
		redrawPending = false;
	}

	/**
	 * A conditional destroy is refused while the render thread is running; otherwise all threads
	 * and the timer are stopped.
	 */
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		if (unconditional || gameCanvas == null || !gameCanvas.isThreadActive()) {
			shutdown();
		} else {
			throw new MIDletStateChangeException();
		}
	}

	/**
	 * Stops both canvas threads and the timer before notifying the platform. releaseCanvases
	 * repeats the canvas checks, which find the fields already null.
	 */
	private void shutdown() {
		if (gameCanvas != null) {
			gameCanvas.stopThread();
			gameCanvas = null;
		}
		if (infoCanvas != null) {
			infoCanvas.stopThread();
			infoCanvas = null;
		}
		display = null;
		if (timer != null) {
			timer.cancel();
			timer = null;
			timerTask = null;
		}
		releaseCanvases();
		notifyDestroyed();
	}

	void releaseCanvases() {
		cachedForm = null;
		if (infoCanvas != null) {
			infoCanvas.stopThread();
			infoCanvas = null;
		}
		if (gameCanvas != null) {
			gameCanvas.stopThread();
			gameCanvas = null;
		}
		System.gc();
	}

	/**
	 * Status 0 loads the five sounds and moves on to the splash screen. Any other status leaves
	 * the progress form on show.
	 */
	public void onLoadComplete(int status, String resName) {
		if (status == 0) {
			int trackTypes[] = { 0, 1, 2, 3, 4 };
			int volumes[] = { 1, 1, 1, 1, 1 };
			soundPlayer.loadSounds(trackTypes, volumes);
			System.gc();
			if (soundOn)
				playSound(0, 0);
			initGame();
		}
	}

	static void resumeCanvas(GameMIDlet midlet, GameCanvas canvas) {
		midlet.restoreCanvas(canvas);
	}

	/**
	 * Static accessors through which the inner canvas reads and writes the outer instance's sack
	 * timer fields.
	 */
	static int getSackTime(GameMIDlet midlet) {
		return midlet.sackTime;
	}

	static int getSackTimer(GameMIDlet midlet) {
		return midlet.sackTimer;
	}

	static int setSackTimer(GameMIDlet midlet, int value) {
		midlet.sackTimer = value;
		return value;
	}

	static int setSackTime(GameMIDlet midlet, int value) {
		midlet.sackTime = value;
		return value;
	}

	static int decrementSackTimer(GameMIDlet midlet) {
		return --midlet.sackTimer;
	}

	/**
	 * Full-screen canvas that draws the field, receivers and panels on its own thread. Its sprites
	 * are indexed by depth, and the thread is paused and resumed through wait and notify on the
	 * canvas.
	 */
	public final class GameCanvas extends FullCanvas implements Runnable {
		private Image offscreen;
		/**
		 * Twenty slots indexed by sprite depth; drawBackground draws slot 0 and drawLayers draws
		 * depths 1 to 9.
		 */
		private Sprite[] sprites;
		private volatile Thread thread;
		private Paddle paddle;
		private Player2 player;
		private Pointer leftPointer;
		private Pointer rightPointer;
		public Enemy[] receivers;
		int[] lineOffsets;
		int scrollX;
		boolean labelShown;
		private Splash splash;
		private int sackRoll;
		private boolean suspended;
		public int width;
		public int midX;
		public int height;
		private int cursor;
		public Command leftCommand;
		public Command rightCommand;
		private final Font commandFont;
		boolean okPending;
		byte tdFlash;
		/**
		 * Maps a receiver's animation frame to a pose; drawReceivers divides the pose by 4 to
		 * choose the label height.
		 */
		final int[] frameOrder;
		final String[] cueTexts;
		private byte anim;
		int blinkTick;
		/**
		 * Yard-line thresholds for updateFormation: each threshold the ball has reached adds 2 to
		 * the formation index.
		 */
		final int[] distanceSteps;
		final String[] pressureTexts;
		int pressureIndex;
		int lineHeight;
		String[] receiverNames;
		public boolean settled;
		/**
		 * Holds 0, 1 and 2 six times each, so a random index into it picks each receiver with
		 * equal chance.
		 */
		final int[] receiverOrder;
		private final GameMIDlet outer;

		/**
		 * Both callbacks act on the shared canvases rather than on this instance; the play canvas
		 * is resumed in preference to the splash canvas.
		 */
		public void showNotify() {
			if (gameCanvas != null) {
				GameMIDlet.resumeCanvas(outer, gameCanvas);
			} else if (infoCanvas != null) {
				GameMIDlet.resumeCanvas(outer, infoCanvas);
			}
			GameMIDlet.paused = false;
		}

		public void hideNotify() {
			if (gameCanvas != null)
				gameCanvas.suspend();
			GameMIDlet.paused = true;
		}

		public void clearCommand(Command command) {
			if (this.leftCommand == command)
				this.leftCommand = null;
			else if (this.rightCommand == command)
				this.rightCommand = null;
		}

		/**
		 * True only while a thread exists and is not suspended; suspend checks this, so suspending
		 * a stopped canvas does nothing.
		 */
		public boolean isThreadActive() {
			return thread != null && !suspended;
		}

		/**
		 * Loading the assets also builds the sprites and starts the render thread, so the canvas
		 * animates as soon as it exists.
		 */
		public GameCanvas(MIDlet midlet) {
			this.outer = GameMIDlet.this;
			this.thread = null;
			this.receivers = new Enemy[] { null, null, null};
			this.lineOffsets = new int[] { 0, 10, 20, 30, 40};
			this.cursor = 0;
			this.leftCommand = null;
			this.rightCommand = null;
			this.commandFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
			this.okPending = false;
			this.frameOrder = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 0, 1, 12, 13};
			this.cueTexts = new String[] { "\"SET\"", "\"BLUE 24\"", "\"HUT\"", "\"READY\"", "\"GREEN 32\"", "\"HUT\"", "\"SET\"", "\"80 RED\"", "\"HUT\""};
			this.distanceSteps = new int[] { 59, 39, 20, 10, 0};
			this.pressureTexts = new String[] { "Double covered", "Aggressive D!"};
			this.receiverNames = new String[] { "WR1", "WR2", "WR3"};
			this.receiverOrder = new int[] { 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2};
			loadAssets();
			Display.getDisplay(midlet);
			GameMIDlet.canvasHeight = getHeight();
			GameMIDlet.canvasWidth = getWidth();
		}

		public void updateSprites(Paddle paddle) {
			int length = this.sprites.length;
			for (int i = 0; i < length; i++) {
				Sprite sprite = this.sprites[i];
				if (sprite != null)
					sprite.update(paddle);
			}
		}

		public void tickSprites() {
			int length = this.sprites.length;
			for (int i = 0; i < length; i++) {
				Sprite sprite = this.sprites[i];
				if (sprite != null)
					sprite.tick();
			}
		}

		public void drawBackground(Graphics gfx) {
			for (int i = 0; i < 1; i++) {
				Sprite sprite = this.sprites[i];
				if (sprite != null)
					sprite.draw(gfx);
			}
		}

		/**
		 * Draws depths 1 to 9 in increasing order. Because addSprite stores each sprite at its
		 * depth, each layer has at most one sprite: pointers, then receivers, then the
		 * quarterback, then the view sprite.
		 */
		public void drawLayers(Graphics gfx) {
			int length = this.sprites.length;
			for (int layer = 1; layer < 10; layer++) {
				for (int i = 0; i < length; i++) {
					Sprite sprite = this.sprites[i];
					if (sprite != null && sprite.depth == layer) {
						sprite.draw(gfx);
						break;
					}
				}
			}
		}

		/**
		 * A sprite with the same depth as an earlier one replaces it.
		 */
		public void addSprite(Sprite sprite) {
			this.sprites[sprite.depth] = sprite;
		}

		/**
		 * Only sets the flag; the render loop notices it before the next frame and waits on the
		 * canvas monitor.
		 */
		public void suspend() {
			if (isThreadActive())
				this.suspended = true;
		}

		/**
		 * The loop runs while this thread is still the canvas's thread, so stopThread ends it by
		 * clearing the field and notifying. Each frame waits out the rest of the 90 ms budget.
		 */
		public void run() {
			int frameDelay = 90;
			Thread current = Thread.currentThread();
			try {
				while (current == this.thread) {
					if (this.suspended) {
						synchronized (this) {
							if (this.suspended)
								wait();
						}
						continue;
					}
					long frameStart = System.currentTimeMillis();
					// Clock work (pass charge, coverage re-rolls, sack timer) runs only between
					// the play call and the end of the play.
					if (GameMIDlet.inPlayMenu)
						updateTimers();
					if (!GameMIDlet.playFinished)
						stepFrame();
					repaint();
					serviceRepaints();
					long elapsed = System.currentTimeMillis() - frameStart;
					if (elapsed < frameDelay) {
						synchronized (this) {
							wait(frameDelay - elapsed);
						}
					}
				}
			} catch (InterruptedException interruptedexception) {
			}
		}

		/**
		 * Does not resume while the quit question (screen 33) is up. Otherwise it clears the flag
		 * and either starts a new thread or wakes the waiting one.
		 */
		public void resumeRender() {
			if (GameMIDlet.screenState != 33) {
				if (this.suspended) {
					this.suspended = false;
					startThread();
				}
			}
		}

		/**
		 * Clears suspended and notifies so that a thread waiting in run wakes up, sees the thread
		 * field no longer matches, and returns.
		 */
		public void stopThread() {
			this.suspended = false;
			if (this.thread != null) {
				this.thread = null;
				synchronized (this) {
					notify();
				}
			}
		}

		public boolean isSuspended() {
			return this.suspended;
		}

		/**
		 * The splash canvas (screen 10 or 11) loads only splash images. Image errors are ignored,
		 * and the sprites are built regardless.
		 */
		public void loadAssets() {
			try {
				Splash.loadImages();
				if (GameMIDlet.screenState != 10 && GameMIDlet.screenState != 11) {
					Player2.loadImages();
					Pointer.loadImages();
					Paddle.loadImages();
					Enemy.loadImages();
				}
			} catch (IOException ioexception) {
			}
			// An offscreen image is used only when the platform does not double-buffer the canvas;
			// paint then copies it to the screen.
			if (!isDoubleBuffered())
				this.offscreen = Image.createImage(getWidth(), getHeight());
			setupSprites();
			startThread();
		}

		void startThread() {
			if (this.thread == null) {
				this.thread = new Thread(this);
				this.thread.setPriority(Thread.MAX_PRIORITY);
				this.thread.start();
			} else {
				synchronized (this) {
					notify();
				}
			}
		}

		/**
		 * Draws into the offscreen image when one exists, then copies it to the screen; the
		 * soft-key labels are drawn last so they stay on top.
		 */
		public void paint(Graphics gfx) {
			gfx.setClip(0, 0, getWidth(), getHeight());
			Graphics graphics = gfx;
			if (this.offscreen != null)
				gfx = this.offscreen.getGraphics();
			gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
			// helpShown records whether OK is offered. OK appears while the player must choose a
			// play (defending at state 23, attacking at state 9) and is withdrawn during the play
			// call or once the computer's turn comes.
			if (GameMIDlet.screenState == 32) {
				if (GameMIDlet.inPlayMenu) {
					if (this.okPending) {
						GameMIDlet.gameCanvas.clearCommand(GameMIDlet.okCommand);
						this.okPending = false;
					}
				} else if (GameMIDlet.helpShown
						&& (Sprite.state == 37 || GameMIDlet.inPlayMenu || (Sprite.state == 23 && GameMIDlet.userOnOffense) || (Sprite.state == 9 && !GameMIDlet.userOnOffense))) {
					if (GameMIDlet.helpShown) {
						GameMIDlet.gameCanvas.leftCommand = GameMIDlet.gameCanvas.rightCommand = null;
						GameMIDlet.helpShown = false;
						this.okPending = true;
					}
				} else if (((!GameMIDlet.helpShown && !GameMIDlet.inPlayMenu && Sprite.state == 23 && !GameMIDlet.userOnOffense) || (Sprite.state == 9 && GameMIDlet.userOnOffense))
						&& !GameMIDlet.helpShown) {
					GameMIDlet.gameCanvas.leftCommand = GameMIDlet.okCommand;
					GameMIDlet.gameCanvas.rightCommand = null;
					GameMIDlet.helpShown = true;
					this.okPending = true;
				}
			}
			if (!GameMIDlet.playFinished) {
				// On a moneyplay that started with the three-second timer, a loss recorded before
				// the timer ran out becomes no gain.
				if (getSackTime(this.outer) > 2 && getSackTimer(this.outer) != 0 && GameMIDlet.playYards < 0 && GameMIDlet.moneyplay)
					GameMIDlet.playYards = 0;
				// Queued actions run here, on the render thread, so they change play state between
				// frames.
				if (GameMIDlet.actionPending) {
					GameMIDlet.actionPending = false;
					switch (GameMIDlet.pendingAction) {
						// A sack costs 1 to 4 yards and shows its result five frames later.
						case 0:
							GameMIDlet.countdown = 5;
							GameMIDlet.playYards = -GameMIDlet.randomInRange(1, 4);
							Sprite.state = 0;
							queueCue(0);
							break;
						// Throwing the ball away counts as a pass attempt with no gain.
						case 8:
							GameMIDlet.countdown = 5;
							GameMIDlet.passAttempts++;
							Sprite.state = 8;
							GameMIDlet.playYards = 0;
							queueCue(8);
							break;
						case 15:
							this.player.throwPass(this.receivers[GameMIDlet.targetReceiver], GameMIDlet.passCharge);
							GameMIDlet.passInProgress = false;
							break;
						case 25:
						case 26:
							queueCue(GameMIDlet.pendingAction);
							break;
						case 27:
							queueCue(27);
							break;
						case 38:
							this.player.handOff(this.receivers[0]);
							GameMIDlet.passInProgress = false;
							break;
					}
					GameMIDlet.pendingAction = 255;
				}
				// While animTicks counts down, the result panel is drawn over the field and the
				// selection screens are skipped.
				if (GameMIDlet.animTicks != 0) {
					drawBackground(gfx);
					drawYardLines(gfx);
					drawGoalPost(gfx);
					drawLayers(gfx);
					drawResultPanel(gfx);
				} else {
					switch (Sprite.state) {
						case 9:
						case 37:
							drawOffenseSelect(gfx);
							break;
						case 23:
							drawDefenseSelect(gfx);
							break;
						case 28:
							drawBar(16777215, gfx, 0, 0, this.width, this.height);
							drawBackground(gfx);
							break;
						default:
							drawBackground(gfx);
							drawYardLines(gfx);
							drawGoalPost(gfx);
							drawLayers(gfx);
							switch (Sprite.state) {
								case 11:
									GameMIDlet.playYards = 0;
									if (!GameMIDlet.userOnOffense) {
										drawFormationLabel(gfx);
										drawDoubleCoverHint(gfx);
									}
									drawPlayCall(gfx);
									break;
								case 14:
									if (!GameMIDlet.userOnOffense) {
										drawFormationLabel(gfx);
										drawDoubleCoverHint(gfx);
									}
									drawSnap(gfx);
									break;
								case 15:
									// Sub-state 18 eases the view toward the targeted receiver
									// every frame.
									if (Sprite.subState == 18) {
										approachLine(this.receivers[GameMIDlet.targetReceiver].screenX);
										GameMIDlet.resetPending = false;
									}
									// falls through
								default:
									drawReceivers(gfx);
									if (GameMIDlet.userOnOffense) {
										if (Sprite.state == 12)
											drawHandoffHint(gfx);
										drawSackText(gfx);
										if (GameMIDlet.passCharge > 2 && GameMIDlet.passInProgress)
											drawPassCharge(gfx);
									} else
										drawDoubleCoverHint(gfx);
									break;
							}
							if (GameMIDlet.touchdownShown)
								drawTouchdown(gfx);
							break;
					}
				}
			}
			// The font in use is saved and restored around the soft-key labels so later drawing
			// keeps the font it set.
			Font font = gfx.getFont();
			gfx.setColor(268435455);
			gfx.setFont(this.commandFont);
			if (this.rightCommand != null) {
				String string = this.rightCommand.getLabel();
				gfx.drawString(string, GameMIDlet.canvasWidth - 1, GameMIDlet.canvasHeight, Graphics.BOTTOM | Graphics.RIGHT);
			}
			if (this.leftCommand != null) {
				String string = this.leftCommand.getLabel();
				gfx.drawString(string, 2, GameMIDlet.canvasHeight, Graphics.BOTTOM | Graphics.LEFT);
			}
			gfx.setFont(font);
			if (gfx != graphics)
				graphics.drawImage(this.offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		/**
		 * tdFlash rises every frame. The text shows when bit 1 is set, so two frames of every
		 * four, and (tdFlash & 15) / 2 walks the eight offsets. For example, tdFlash 6 shows step
		 * 3, offset (6, 4) pixels.
		 */
		void drawTouchdown(Graphics gfx) {
			int[] offsetX = new int[] { 0, 3, 4, 3, 0, -3, -4, -3};
			int[] offsetY = new int[] { 9, 8, 5, 2, 1, 2, 5, 8};
			this.tdFlash += 1;
			if ((this.tdFlash >> 1 & 0x1) == 1) {
				Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
				gfx.setFont(font);
				int step = (this.tdFlash & 0xf) / 2;
				drawShadowText(gfx, "TOUCHDOWN!", this.midX + 2 * offsetX[step], this.height / 2 + 2 * offsetY[step], Graphics.HCENTER);
			}
		}

		void drawFormationLabel(Graphics gfx) {
			gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			String string = GameMIDlet.moneyplay ? "MONEYPLAY" : GameMIDlet.formationNames[3 * GameMIDlet.formationIndex + GameMIDlet.playVariant];
			drawShadowText(gfx, string, this.midX, this.height / 2, Graphics.HCENTER);
		}

		/**
		 * Shown while defending before the throw if no receiver is double-covered yet. The text
		 * scrolls 4 px per frame and wraps back to the right once its centre passes -midX.
		 */
		void drawDoubleCoverHint(Graphics gfx) {
			if (GameMIDlet.coveredReceiver == 3
					&& (Sprite.state == 11 || Sprite.state == 14 || Sprite.state == 12) && GameMIDlet.selectedPlay != 2) {
				Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				gfx.setFont(font);
				int fontHeight = gfx.getFont().getHeight();
				this.scrollX -= 4;
				if (this.scrollX < -this.midX)
					this.scrollX = this.width + this.midX;
				gfx.setColor(0);
				gfx.fillRect(0, 0, this.width, fontHeight + 1);
				gfx.setColor(15263744);
				gfx.drawString("Press 1,2,3 to double cover", this.scrollX, 0, Graphics.TOP | Graphics.HCENTER);
			}
		}

		/**
		 * Shown only on the first play of a half. While the running back is hidden the hand-off
		 * hint scrolls; when he appears, the pass hint restarts from two thirds of the width and
		 * stops once it scrolls off.
		 */
		void drawHandoffHint(Graphics gfx) {
			if (GameMIDlet.playCount != 0)
				return;
			Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			gfx.setFont(font);
			int fontHeight = gfx.getFont().getHeight();
			if (!this.receivers[0].hidden) {
				if (this.labelShown) {
					this.labelShown = false;
					this.scrollX = 2 * this.width / 3;
				}
				this.scrollX -= 4;
				if (this.scrollX > 0) {
					gfx.setColor(0);
					gfx.fillRect(0, 0, this.width, fontHeight + 1);
					gfx.setColor(15263744);
					gfx.drawString("Press 1,2,3 to pass", this.scrollX, 0, Graphics.TOP | Graphics.HCENTER);
				}
			} else {
				this.scrollX -= 4;
				GameMIDlet.handoffShown = true;
				this.labelShown = true;
				gfx.setColor(0);
				gfx.fillRect(0, 0, this.width, fontHeight + 1);
				gfx.setColor(15263744);
				gfx.drawString("Press 1 to Hand-off", this.scrollX, 0, Graphics.TOP | Graphics.HCENTER);
			}
		}

		/**
		 * Labels each visible receiver during the dropback (state 12) or the throw (state 15),
		 * placed above the sprite at a height that depends on its pose.
		 */
		void drawReceivers(Graphics gfx) {
			gfx.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			int[] labelHeights = new int[] { 30, 23, 15, 30, 23, 15, 30, 30, 30, 30, 30};
			for (int i = 0; i < 3; i++) {
				if (!this.receivers[i].hidden && (Sprite.state == 12 || Sprite.state == 15)) {
					boolean open = this.receivers[i].open;
					boolean doubleCovered = i == GameMIDlet.coveredReceiver && GameMIDlet.selectedPlay != 2;
					int side = this.receivers[i].side;
					int frame = this.receivers[i].frame;
					int frameIndex = this.frameOrder[frame];
					int labelY = this.receivers[i].screenY - labelHeights[frameIndex / 4] - 8;
					int labelX = this.receivers[i].screenX;
					// The label shifts 20 px in the receiver's direction of travel (side 1 left, 2
					// right). A stationary receiver's label shifts toward the centre.
					if ((labelX >= this.midX || side != 1) && (labelX < this.midX || side == 2))
						labelX += 20;
					else
						labelX -= 20;
					// XX marks the double-covered receiver, shown to an attacking player only once
					// the ball is in the air; X marks a covered receiver. A moneyplay hides both
					// marks.
					if (GameMIDlet.userOnOffense && doubleCovered && !GameMIDlet.moneyplay && Sprite.state == 15)
						drawShadowText(gfx, "XX", labelX, labelY, Graphics.HCENTER);
					else if (!GameMIDlet.userOnOffense && doubleCovered && !GameMIDlet.moneyplay)
						drawShadowText(gfx, "XX", labelX, labelY, Graphics.HCENTER);
					else if (!open && !GameMIDlet.moneyplay)
						drawShadowText(gfx, "X", labelX, labelY, Graphics.HCENTER);
					else
						drawShadowText(gfx, GameMIDlet.receiverLabels[i], labelX, labelY, Graphics.HCENTER);
				}
			}
		}

		/**
		 * Moves a quarter of the remaining distance per call, so 80 toward 40 becomes 70. Integer
		 * division halts within 3 px of the target.
		 */
		void approachLine(int x) {
			if (this.paddle.posX > x)
				this.paddle.posX -= (this.paddle.posX - x) / 4;
			else if (this.paddle.posX < x)
				this.paddle.posX += (x - this.paddle.posX) / 4;
		}

		/**
		 * For seven frames after startPlay set posY to yardLine, the quarterback rises, the
		 * pointers spread and the view centres. Then the sack timer starts and the dropback (state
		 * 12) begins.
		 */
		void drawSnap(Graphics gfx) {
			if (this.paddle.posY++ - GameMIDlet.yardLine < 7) {
				if (this.player.posY > this.height - this.player.frameHeight * 3 / 4)
					this.player.posY -= 4;
				this.leftPointer.posX -= 8;
				this.rightPointer.posX += 8;
				approachLine(this.midX);
				GameMIDlet.lastInputTime = System.currentTimeMillis();
			} else {
				this.rightPointer.hidden = true;
				this.leftPointer.hidden = true;
				// The timer comes from the coverage the defense called, for example 2 for a blitz.
				GameMIDlet.setSackTimer(this.outer, GameMIDlet.sackTimes[GameMIDlet.playTable[3 * GameMIDlet.formationIndex + GameMIDlet.selectedPlay]]);
				GameMIDlet.setSackTime(this.outer, getSackTimer(this.outer));
				// The computer quarterback throws once sackTimer falls to sackRoll or below. For
				// example, with a 3-second timer a roll of 3 throws at once and a roll of 1 throws
				// after two decrements. On a super blitz the roll of -1 stays below every timer
				// value, so it never throws.
				this.sackRoll = GameMIDlet.selectedPlay == 2 ? -1 : Math.abs(GameMIDlet.random.nextInt() % getSackTimer(this.outer)) + 1;
				resetReceivers();
				Sprite.state = 12;
			}
		}

		/**
		 * animFrame rises by 2 per frame, so the cadence lasts about 33 frames before startPlay
		 * snaps the ball. An attacking player sees the defense's call meanwhile.
		 */
		void drawPlayCall(Graphics gfx) {
			gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			if (GameMIDlet.userOnOffense) {
				String string = GameMIDlet.coverageNames[GameMIDlet.playTable[3 * GameMIDlet.formationIndex + GameMIDlet.selectedPlay]];
				drawOutlineText(gfx, string, this.midX, this.height / 2 - 25, Graphics.HCENTER);
			}
			int frame = GameMIDlet.animFrame;
			GameMIDlet.animFrame = frame + 2;
			if (GameMIDlet.animFrame <= 65) {
				drawCallFlash(gfx);
				panView();
			} else
				startPlay();
		}

		/**
		 * While the player attacks, the computer defense flickers random calls for seven ticks,
		 * holds for three, then settles on one and hands over to the offensive selection.
		 */
		void drawDefenseSelect(Graphics gfx) {
			drawDefensePlays(gfx);
			if (GameMIDlet.userOnOffense) {
				if (++GameMIDlet.selectTicks > 10) {
					// Six of the ten possible remainders lead to double coverage on a random
					// receiver.
					if (GameMIDlet.userOnOffense && Math.abs(GameMIDlet.random.nextInt() % 10) < 6)
						GameMIDlet.coveredReceiver = Math.abs(GameMIDlet.random.nextInt() % 3);
					else
						GameMIDlet.coveredReceiver = 3;
					// On fourth down with 5 or more to go, the computer spends its one super blitz
					// if still unused.
					if (GameMIDlet.downNumber == 3 && !GameMIDlet.superBlitzUsed && GameMIDlet.yardsToFirst >= 5) {
						GameMIDlet.selectedPlay = 2;
						GameMIDlet.superBlitzUsed = true;
						GameMIDlet.coveredReceiver = 3;
					} else
						GameMIDlet.selectedPlay = Math.abs(GameMIDlet.random.nextInt() % 2);
					resetReceivers();
					Sprite.state = 9;
				} else if (GameMIDlet.selectTicks < 8 && GameMIDlet.userOnOffense) {
					if (GameMIDlet.superBlitzUsed)
						GameMIDlet.selectedPlay = Math.abs(GameMIDlet.random.nextInt() % 2);
					else
						GameMIDlet.selectedPlay = Math.abs(GameMIDlet.random.nextInt() % 3);
				}
			}
		}

		/**
		 * While the player defends, the computer offense flickers a random play variant for 20
		 * ticks before starting the play call.
		 */
		void drawOffenseSelect(Graphics gfx) {
			drawOffensePlays(gfx);
			if (!GameMIDlet.userOnOffense) {
				resetReceivers();
				if (++GameMIDlet.selectTicks > 20)
					beginPlayCall();
				else if (!GameMIDlet.userOnOffense)
					GameMIDlet.playVariant = Math.abs(GameMIDlet.random.nextInt() % GameMIDlet.playCounts[GameMIDlet.formationIndex]);
			}
		}

		/**
		 * Shows the result of a play over the field for animTicks frames, then either chains to a
		 * follow-up result or marks the play finished for the timer task.
		 */
		void drawResultPanel(Graphics gfx) {
			GameMIDlet.touchdownShown = false;
			// Scores are worked out once per result: totals before and after tallyYards give this
			// play's points for each side.
			if (GameMIDlet.statsDirty) {
				GameMIDlet.lastPlayOfHalf = GameMIDlet.playCount == GameMIDlet.totalPlays - 1;
				GameMIDlet.noFirstDownPossible = GameMIDlet.downNumber == 3 && GameMIDlet.yardLine - GameMIDlet.playYards > GameMIDlet.yardsToGoal;
				GameMIDlet.userScore = (short) sumPoints(true);
				GameMIDlet.cpuScore = (short) sumPoints(false);
				tallyYards();
				GameMIDlet.offensePoints = (short) sumPoints(true) - GameMIDlet.userScore;
				GameMIDlet.defensePoints = (short) sumPoints(false) - GameMIDlet.cpuScore;
				GameMIDlet.statsDirty = false;
			}
			Sprite.state = 255;
			GameMIDlet.textY = 0;
			// Codes 0 to 8 and 35 can become touchdowns. Code 1 first becomes 34 (nothing shown)
			// and then 35 after one more delay. Code 4 counts in tallyYards as an interception,
			// and 5 as a fumble recovery.
			switch (GameMIDlet.currentPlayType) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 5:
				case 8:
				case 35:
					// A gain reaching the goal line is cut to yardLine and shown as touchdown code
					// 32 for a running-back carry or 31 otherwise.
					if (GameMIDlet.yardLine - GameMIDlet.playYards <= 0) {
						GameMIDlet.playYards = GameMIDlet.yardLine;
						if (GameMIDlet.playKind == 2) {
							Sprite.state = 32;
							GameMIDlet.currentPlayType = 32;
						} else {
							Sprite.state = 31;
							GameMIDlet.currentPlayType = 31;
						}
					} else if (GameMIDlet.currentPlayType == 1) {
						Sprite.state = 34;
						GameMIDlet.currentPlayType = 34;
					} else if (GameMIDlet.currentPlayType == 35) {
						int type = GameMIDlet.playKind == 2 ? 2 : 1;
						if (GameMIDlet.targetReceiver == GameMIDlet.coveredReceiver && !GameMIDlet.moneyplay)
							drawAggressiveText(gfx);
						drawPlayName(gfx, type);
					} else if (GameMIDlet.currentPlayType == 3) {
						if (GameMIDlet.targetReceiver == GameMIDlet.coveredReceiver)
							drawAggressiveText(gfx);
						drawPlayName(gfx, 3);
					} else if (GameMIDlet.currentPlayType == 3 || GameMIDlet.currentPlayType == 8 || GameMIDlet.currentPlayType == 0 || GameMIDlet.currentPlayType == 5)
						drawPlayName(gfx, GameMIDlet.currentPlayType);
					break;
				case 4:
					if (GameMIDlet.targetReceiver == GameMIDlet.coveredReceiver)
						drawAggressiveText(gfx);
					drawPlayName(gfx, GameMIDlet.currentPlayType);
					break;
				case 6:
				case 7:
					drawPlayName(gfx, GameMIDlet.currentPlayType);
			}
			// Touchdowns chain to results 6 or 7, which the timer task answers by resetting the
			// field. Other results end the play, count it and add this play's points to both
			// scores.
			if (--GameMIDlet.animTicks == 0) {
				if (GameMIDlet.currentPlayType == 32) {
					beginResult(6);
					GameMIDlet.statsDirty = false;
				} else if (GameMIDlet.currentPlayType == 31) {
					beginResult(7);
					GameMIDlet.statsDirty = false;
				} else if (GameMIDlet.currentPlayType == 34) {
					GameMIDlet.currentPlayType = 35;
					GameMIDlet.animTicks = GameMIDlet.playDelay;
					GameMIDlet.statsDirty = false;
				} else {
					GameMIDlet.playFinished = true;
					GameMIDlet.playCount++;
					GameMIDlet.drivePlays++;
					GameMIDlet.userScore += GameMIDlet.offensePoints;
					GameMIDlet.cpuScore += GameMIDlet.defensePoints;
				}
			}
		}

		void drawPlayName(Graphics gfx, int type) {
			drawBannerLine(gfx, GameMIDlet.playNames[type]);
			drawResultLine(gfx, type);
		}

		/**
		 * Scores the play for the offense (unprefixed fields) or, for sacks, interceptions and
		 * fumble recoveries, for the defense (saved fields).
		 */
		void tallyYards() {
			if (GameMIDlet.yardLine - GameMIDlet.playYards <= 0) {
				// Touchdown points grow with the length of the scoring play: under 16 yards 20, 16
				// to 25 yards 30, 26 to 40 yards 40, longer 50. The drive bonus is bigger for
				// fewer plays, so a TD on the fifth play of a drive adds 45.
				if (GameMIDlet.playYards < 16)
					GameMIDlet.touchdowns += 20;
				else if (GameMIDlet.playYards < 26)
					GameMIDlet.touchdowns += 30;
				else if (GameMIDlet.playYards < 41)
					GameMIDlet.touchdowns += 40;
				else
					GameMIDlet.touchdowns += 50;
				// Drive points wait in pendingDrivePts until updateCurrentScore moves them into
				// driveBonus, which is the field sumPoints counts.
				if (GameMIDlet.drivePlays < 4)
					GameMIDlet.pendingDrivePts += 50;
				else if (GameMIDlet.drivePlays < 6)
					GameMIDlet.pendingDrivePts += 45;
				else if (GameMIDlet.drivePlays < 8)
					GameMIDlet.pendingDrivePts += 40;
				else
					GameMIDlet.pendingDrivePts += 35;
				GameMIDlet.drivePlays = 0;
			} else if (GameMIDlet.yardLine - GameMIDlet.playYards <= GameMIDlet.yardsToGoal && !GameMIDlet.lastPlayOfHalf) {
				if (GameMIDlet.playKind == 15)
					GameMIDlet.firstDownPasses++;
				else
					GameMIDlet.firstDownRushes++;
				if (GameMIDlet.playYards < 16)
					GameMIDlet.firstDowns += 10;
				else if (GameMIDlet.playYards < 26)
					GameMIDlet.firstDowns += 15;
				else if (GameMIDlet.playYards < 40)
					GameMIDlet.firstDowns += 20;
				else
					GameMIDlet.firstDowns += 30;
				if (GameMIDlet.downNumber == 3)
					GameMIDlet.fourthDown += 5;
			} else if (GameMIDlet.currentPlayType == 0) {
				GameMIDlet.savedSacks++;
				GameMIDlet.savedSackPts += 5;
			} else if (GameMIDlet.currentPlayType == 4) {
				GameMIDlet.savedInterceptions++;
				GameMIDlet.savedInterceptionPts += 40;
			} else if (GameMIDlet.currentPlayType == 5) {
				GameMIDlet.savedFumbleRecoveries++;
				GameMIDlet.savedFumblePts += 10;
			} else if (GameMIDlet.playKind == 15)
				GameMIDlet.completionBonus += 5;
		}

		/**
		 * For the defending side, swaps its figures in, adds them and swaps back. Pending drive
		 * points are not part of the sum.
		 */
		int sumPoints(boolean forUser) {
			if (!forUser)
				GameMIDlet.swapStats();
			int total = GameMIDlet.firstDowns + GameMIDlet.touchdowns + GameMIDlet.fourthDown + GameMIDlet.rushingBonus + GameMIDlet.passingBonus
					+ GameMIDlet.completionBonus + GameMIDlet.sackPts + GameMIDlet.interceptionPts + GameMIDlet.fumblePts + GameMIDlet.driveBonus;
			if (!forUser)
				GameMIDlet.swapStats();
			return total;
		}

		void queueCue(int type) {
		}

		/**
		 * Rolls each receiver open or covered for this moment of the play. updateTimers calls it
		 * every interval, so openness keeps changing until the ball is thrown.
		 */
		private void assignCoverage() {
			int[] offsets = new int[] { 2, 5, 8};
			int bonus = GameMIDlet.offenseBase - GameMIDlet.defenseOffset;
			if (!GameMIDlet.userOnOffense)
				bonus = 5;
			for (int i = 0; i < 3; i++) {
				// formationData has 66 characters per formation, 22 per play and a second
				// 11-character block for fourth down. Offsets 2, 5 and 8 in a block hold each
				// receiver's open chance.
				int index = offsets[i] + GameMIDlet.formationIndex * 66 + GameMIDlet.selectedPlay * 22;
				if (GameMIDlet.downNumber > 2)
					index += 11;
				// The chance is ten times the stored value plus the bonus, in percent. For
				// example, a stored 6 with bonus 0 gives 60, and rolls 0 to 60 (61 of 100) leave
				// the receiver open.
				int chance = 10 * GameMIDlet.formationData.charAt(index) + bonus;
				int roll = Math.abs(GameMIDlet.random.nextInt() % 100);
				if (this.receivers[i] != null) {
					if (roll > chance)
						this.receivers[i].open = false;
					else
						this.receivers[i].open = true;
				}
			}
		}

		/**
		 * Snaps the ball: empties the action slot and any pass charge, rolls coverage, resets
		 * routes and view, and enters state 14, where drawSnap runs.
		 */
		private void startPlay() {
			GameMIDlet.actionPending = false;
			GameMIDlet.pendingAction = 255;
			GameMIDlet.passInProgress = false;
			GameMIDlet.passCharge = 0;
			GameMIDlet.resetPending = true;
			queueCue(30);
			Sprite.state = 14;
			Sprite.subState = 0;
			GameMIDlet.animFrame = 0;
			this.paddle.posY = GameMIDlet.yardLine;
			assignCoverage();
			resetReceivers();
			this.paddle.posX = this.midX;
			this.paddle.posY = GameMIDlet.yardLine;
			GameMIDlet.pickIndex = Math.abs(GameMIDlet.random.nextInt() % 3);
		}

		/**
		 * Each line's height comes from yardData at (view yard + offset) mod 50. Lines that would
		 * sit within 5 px below the horizon at fieldY are moved off screen to y = -1.
		 */
		private void drawYardLines(Graphics gfx) {
			gfx.setStrokeStyle(Graphics.DOTTED);
			gfx.setColor(11591856);
			int yard = this.paddle.posY;
			if (yard < 0)
				yard = 0;
			for (int i = 0; i < 5; i++) {
				int startX = 0;
				int endX = this.width;
				int index = (yard + this.lineOffsets[i]) % 50;
				int lineY;
				if ((lineY = this.height - GameMIDlet.yardData.charAt(index)) < GameMIDlet.fieldY + 5)
					lineY = -1;
				// Lines more than 38 px above the bottom are trimmed on the side the view is
				// turned away from, by the turn offset plus 7 px.
				if (lineY < this.height - 38) {
					if (this.paddle.posX < this.midX)
						startX = this.midX - this.paddle.posX - 7;
					else
						endX = this.width - (this.paddle.posX - this.midX) + 7;
				}
				gfx.drawLine(startX, lineY, endX, lineY);
			}
		}

		/**
		 * Sways the view 20 px either side of centre at 2 px per frame, reversing at each end,
		 * until a pass is being charged.
		 */
		private void panView() {
			if (!GameMIDlet.passInProgress)
				if (GameMIDlet.panDir == 0) {
					this.paddle.posX -= 2;
					if (this.paddle.posX <= this.midX - 20)
						GameMIDlet.panDir = 1;
				} else {
					this.paddle.posX += 2;
					if (this.paddle.posX >= this.midX + 20)
						GameMIDlet.panDir = 0;
				}
		}

		/**
		 * cadenceIndex selects one of the three three-word calls in cueTexts, and each word shows
		 * only during its window of animFrame values, leaving gaps between words.
		 */
		private void drawCallFlash(Graphics gfx) {
			int base = GameMIDlet.cadenceIndex * 3;
			if (GameMIDlet.animFrame > 3 && GameMIDlet.animFrame < 12)
				drawCue(gfx, base);
			else if (GameMIDlet.animFrame > 15 && GameMIDlet.animFrame < 27)
				drawCue(gfx, base + 1);
			else if (GameMIDlet.animFrame > 32 && GameMIDlet.animFrame < 45)
				drawCue(gfx, base + 1);
			else if (GameMIDlet.animFrame > 47 && GameMIDlet.animFrame < 53)
				drawCue(gfx, base + 2);
			else if (GameMIDlet.animFrame > 54 && GameMIDlet.animFrame < 60)
				drawCue(gfx, base + 2);
		}

		void drawCue(Graphics gfx, int index) {
			gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			drawShadowText(gfx, this.cueTexts[index], this.midX, this.height - 10, Graphics.HCENTER);
		}

		/**
		 * The bar is 80 percent of the width, filling 3 px per charge unit up to its inner width,
		 * with red falling by 5 per unit to a floor of 10. With a 128 px screen the bar is 102 px
		 * and is full at a charge of 34.
		 */
		private void drawPassCharge(Graphics gfx) {
			int barWidth = this.width * 80 / 100;
			int barX = this.midX - barWidth / 2;
			int barY = this.height - 20;
			int fill = GameMIDlet.passCharge * 3 >= barWidth - 2 ? barWidth - 2 : GameMIDlet.passCharge * 3;
			int red = 255 - 5 * GameMIDlet.passCharge < 10 ? 10 : 255 - 5 * GameMIDlet.passCharge;
			int green = 220;
			int blue = 100;
			drawBar(0, gfx, barX, barY, barWidth, 6);
			gfx.setColor(red, green, blue);
			gfx.fillRect(barX + 1, barY + 1, fill, 5);
		}

		/**
		 * Shows the timer less one, never below zero, so the display reaches 0 one interval before
		 * the sack is queued.
		 */
		private void drawSackText(Graphics gfx) {
			int seconds = getSackTimer(this.outer) - 1 < 1 ? 0 : getSackTimer(this.outer) - 1;
			if (Sprite.state == 12) {
				gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
				drawShadowText(gfx, new StringBuffer().append("SACK - ").append(seconds).toString(), this.midX, this.height - 18, Graphics.HCENTER);
			}
		}

		/**
		 * playData has 63 characters per formation, 21 per variant and 7 per receiver: start x,y,
		 * first turn x,y, end x,y and one more value. Receivers go back to the start and stay
		 * hidden until syncReceivers shows them.
		 */
		private void resetReceivers() {
			for (int i = 0; i < 3; i++) {
				int index = GameMIDlet.formationIndex * 63 + 21 * GameMIDlet.playVariant + 7 * i;
				GameMIDlet.receiverX[i] = GameMIDlet.playData.charAt(index + 0);
				GameMIDlet.receiverY[i] = GameMIDlet.playData.charAt(index + 1);
				GameMIDlet.receiverState[i] = 0;
				this.receivers[i].hidden = true;
			}
			GameMIDlet.handoffShown = false;
			GameMIDlet.animFrame = 0;
		}

		// Moves the receivers along the two legs of their routes in playData
		private void moveReceivers(int startFrame, boolean fast, boolean drift) {
			// Each receiver runs a small state machine: 0 heads for the first turn, 1 for the end
			// point, and 2 has finished and drifts upfield by one unit per call when drift is set.
			// While the ball is in the air (state 15) no receiver changes state.
			this.anim++;
			int xStep;
			int yStep;
			// The fast steps animate routes on the play-selection screen. In live play a receiver
			// moves 2 across and 1 or 2 down per call, with alternating smaller steps during a
			// throw.
			if (fast) {
				xStep = 6;
				yStep = 2;
			} else {
				xStep = 2;
				if (GameMIDlet.countdown != 0)
					yStep = 2;
				else
					yStep = 1;
				if (GameMIDlet.fastPlay != 0
						|| (Sprite.state == 15 && (Sprite.subState == 17 || Sprite.subState == 16))) {
					xStep = (this.anim & 0x3) == 0 ? 2 : 1;
					yStep = (this.anim & 0x1) == 0 ? 2 : 1;
				}
			}
			GameMIDlet.animFrame++;
			int passes = 1;
			// Once the goal is reached and the view sits at the goal line, two passes of
			// single-unit steps run per call.
			if (isGoalReached() && this.paddle.posY == 0) {
				yStep = 1;
				xStep = 1;
				passes = 2;
			}
			for (int pass = 0; pass < passes; pass++) {
				for (int i = 0; i < 3; i++) {
					this.receivers[i].side = 0;
					int index = GameMIDlet.formationIndex * 63 + 21 * GameMIDlet.playVariant + 7 * i;
					// side is reset to 0 each call and set to 1 or 2 only when the receiver moves
					// left or right, which positions the labels.
					if (GameMIDlet.receiverState[i] == 0) {
						// Receiver 0 stays in place until animFrame passes 12 and then runs its
						// route.
						if (GameMIDlet.animFrame >= startFrame && ((i != 0) || GameMIDlet.animFrame > 12)) {
							if (GameMIDlet.receiverX[i] == GameMIDlet.playData.charAt(index + 2)
									&& GameMIDlet.receiverY[i] == GameMIDlet.playData.charAt(index + 3)) {
								if (Sprite.state != 15)
									GameMIDlet.receiverState[i] = 1;
							} else {
								// Each step is clamped to the target: x 40 heading to 44 with a
								// step of 6 becomes 46 and is cut back to 44.
								if (GameMIDlet.playData.charAt(index + 2) > GameMIDlet.receiverX[i]) {
									GameMIDlet.receiverX[i] += xStep;
									this.receivers[i].side = 2;
									if (GameMIDlet.playData.charAt(index + 2) < GameMIDlet.receiverX[i])
										GameMIDlet.receiverX[i] = GameMIDlet.playData.charAt(index + 2);
								} else if (GameMIDlet.playData.charAt(index + 2) < GameMIDlet.receiverX[i]) {
									GameMIDlet.receiverX[i] -= xStep;
									this.receivers[i].side = 1;
									if (GameMIDlet.playData.charAt(index + 2) > GameMIDlet.receiverX[i])
										GameMIDlet.receiverX[i] = GameMIDlet.playData.charAt(index + 2);
								}
								if (GameMIDlet.playData.charAt(index + 3) > GameMIDlet.receiverY[i]) {
									GameMIDlet.receiverY[i] += yStep;
									if (GameMIDlet.playData.charAt(index + 3) < GameMIDlet.receiverY[i])
										GameMIDlet.receiverY[i] = GameMIDlet.playData.charAt(index + 3);
								} else if (GameMIDlet.playData.charAt(index + 3) < GameMIDlet.receiverY[i]) {
									GameMIDlet.receiverY[i] -= yStep;
									if (GameMIDlet.playData.charAt(index + 3) > GameMIDlet.receiverY[i])
										GameMIDlet.receiverY[i] = GameMIDlet.playData.charAt(index + 3);
								}
							}
						}
					} else if (GameMIDlet.receiverState[i] == 1) {
						// A zero end y means the route has only one leg, so the receiver finishes
						// at the first turn.
						if (GameMIDlet.playData.charAt(index + 5) != '\0') {
							if (GameMIDlet.receiverY[i] == GameMIDlet.playData.charAt(index + 5) && GameMIDlet.receiverX[i] == GameMIDlet.playData.charAt(index + 4)) {
								if (Sprite.state != 15)
									GameMIDlet.receiverState[i] = 2;
							} else {
								if (GameMIDlet.playData.charAt(index + 5) > GameMIDlet.receiverY[i]) {
									GameMIDlet.receiverY[i] += yStep;
									if (GameMIDlet.playData.charAt(index + 5) < GameMIDlet.receiverY[i])
										GameMIDlet.receiverY[i] = GameMIDlet.playData.charAt(index + 5);
								} else if (GameMIDlet.playData.charAt(index + 5) < GameMIDlet.receiverY[i]) {
									GameMIDlet.receiverY[i] -= yStep;
									if (GameMIDlet.playData.charAt(index + 5) > GameMIDlet.receiverY[i])
										GameMIDlet.receiverY[i] = GameMIDlet.playData.charAt(index + 5);
								}
								if (GameMIDlet.playData.charAt(index + 4) > GameMIDlet.receiverX[i]) {
									GameMIDlet.receiverX[i] += xStep;
									this.receivers[i].side = 2;
									if (GameMIDlet.playData.charAt(index + 4) < GameMIDlet.receiverX[i])
										GameMIDlet.receiverX[i] = GameMIDlet.playData.charAt(index + 4);
								} else if (GameMIDlet.playData.charAt(index + 4) < GameMIDlet.receiverX[i]) {
									GameMIDlet.receiverX[i] -= xStep;
									this.receivers[i].side = 1;
									if (GameMIDlet.playData.charAt(index + 4) > GameMIDlet.receiverX[i])
										GameMIDlet.receiverX[i] = GameMIDlet.playData.charAt(index + 4);
								}
							}
						} else if (Sprite.state != 15)
							GameMIDlet.receiverState[i] = 2;
					} else if (drift && Sprite.state != 15) {
						// Finished receivers keep moving upfield (y falling) one unit per call.
						GameMIDlet.receiverY[i]--;
					}
				}
			}
		}

		/**
		 * Draws the defensive selection screen: the call, its description and the three defender
		 * markers for the chosen coverage.
		 */
		private void drawDefensePlays(Graphics gfx) {
			Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			gfx.setFont(font);
			int fontHeight = gfx.getFont().getHeight();
			updateFormation();
			// Formation 10 picks a random starting variant 0 to 5, and the player's offensive
			// choices then cycle through the three variants from it. Every other formation starts
			// at variant 0.
			if (GameMIDlet.formationIndex == 10)
				GameMIDlet.playBase = GameMIDlet.playVariant = Math.abs(GameMIDlet.random.nextInt() % 6);
			else {
				GameMIDlet.playVariant = 0;
				GameMIDlet.playBase = 0;
			}
			int[] order = new int[] { 1, 0, 2};
			// A defending player can cycle only plays 0 and 1; play 2, the super blitz, is reached
			// only through key 1.
			GameMIDlet.formationCount = 2;
			drawBar(3030090, gfx, 0, 0, this.width, this.height);
			gfx.setStrokeStyle(Graphics.DOTTED);
			int playIndex = 3 * GameMIDlet.formationIndex + GameMIDlet.selectedPlay;
			int coverage = GameMIDlet.playTable[playIndex];
			this.blinkTick++;
			// An attacking player always sees WAIT FOR CALL. A defending player sees PICK A PLAY
			// and the down and distance alternate every 16 frames.
			if ((this.blinkTick >> 4 & 0x1) == 1 || GameMIDlet.userOnOffense)
				drawCallLine(gfx, GameMIDlet.userOnOffense, fontHeight * 0);
			else
				drawDownLine(gfx, fontHeight * 0);
			drawLabel(gfx, GameMIDlet.coverageNames[coverage], this.midX, fontHeight * 1);
			if (GameMIDlet.superBlitzUsed || GameMIDlet.userOnOffense)
				drawLabel(gfx, new StringBuffer().append("(").append(GameMIDlet.coverageDescriptions[coverage]).append(")").toString(), this.midX, fontHeight * 2);
			else
				drawLabel(gfx, "(SUPERBLITZ - Press 1)", this.midX, fontHeight * 2);
			if (!GameMIDlet.userOnOffense)
				drawLabel(gfx, "Dpad-change play", this.midX, fontHeight * 3);
			gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			// Markers use the 96 by 110 grid of targetCoords, and markers scaled past the bottom
			// edge are held at it.
			for (int i = 0; i < 3; i++) {
				int targetX = GameMIDlet.targetCoords[6 * coverage + i * 2];
				int targetY = GameMIDlet.targetCoords[6 * coverage + i * 2 + 1];
				int screenX = targetX * this.width / 96;
				int screenY = targetY * this.height / 110 - 10;
				if (screenY > this.height)
					screenY = this.height;
				playIndex = 3 * GameMIDlet.formationIndex + GameMIDlet.selectedPlay;
				coverage = GameMIDlet.playTable[playIndex];
				drawLabel(gfx, "X", screenX, screenY);
			}
		}

		void drawCallLine(Graphics gfx, boolean waiting, int y) {
			drawLabel(gfx, waiting ? "**WAIT FOR CALL**" : "**PICK A PLAY**", this.midX, y);
		}

		void drawDownLine(Graphics gfx, int y) {
			if (GameMIDlet.yardsToGoal <= 0)
				drawLabel(gfx, new StringBuffer().append(GameMIDlet.downNames[GameMIDlet.downNumber]).append("GOAL!").toString(), this.midX, y);
			else if (GameMIDlet.yardsToFirst <= 1)
				drawLabel(gfx, new StringBuffer().append(GameMIDlet.downNames[GameMIDlet.downNumber]).append("INCHES!").toString(), this.midX, y);
			else
				drawLabel(gfx, new StringBuffer().append(GameMIDlet.downNames[GameMIDlet.downNumber]).append(GameMIDlet.yardsToFirst).toString(), this.midX, y);
		}

		/**
		 * Draws the offensive selection screen: the line of scrimmage at 85 percent of the height,
		 * the first-down line yardsToFirst percent higher, each receiver's route, and the play
		 * name.
		 */
		private void drawOffensePlays(Graphics gfx) {
			Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			gfx.setFont(font);
			int fontHeight = gfx.getFont().getHeight();
			int centerX = this.midX;
			int scrimmageY = 85 * this.height / 100;
			updateFormation();
			this.receivers[2].hidden = true;
			this.receivers[1].hidden = true;
			this.receivers[0].hidden = true;
			drawBar(3030090, gfx, 0, 0, this.width, this.height);
			int firstDownOffset = GameMIDlet.yardsToFirst * this.height / 100;
			gfx.setStrokeStyle(Graphics.SOLID);
			gfx.setColor(13684736);
			gfx.drawLine(0, scrimmageY - firstDownOffset - 5, this.width, scrimmageY - firstDownOffset - 5);
			gfx.setColor(0);
			gfx.setStrokeStyle(Graphics.DOTTED);
			gfx.setColor(14737632);
			// Routes are scaled from playData units to the screen. A second leg whose end x is
			// zero is not drawn.
			for (int i = 0; i < 3; i++) {
				int index = GameMIDlet.formationIndex * 63 + 21 * GameMIDlet.playVariant + 7 * i;
				int[] routeX = new int[] { 0, 0, 0, 0, 0};
				int[] routeY = new int[] { 0, 0, 0, 0};
				routeX[0] = GameMIDlet.playData.charAt(index + 0);
				routeX[1] = routeX[2] = GameMIDlet.playData.charAt(index + 2);
				routeX[3] = GameMIDlet.playData.charAt(index + 4);
				routeX[4] = GameMIDlet.playData.charAt(index + 6);
				routeY[0] = GameMIDlet.playData.charAt(index + 1);
				routeY[1] = routeY[2] = GameMIDlet.playData.charAt(index + 3);
				routeY[3] = GameMIDlet.playData.charAt(index + 5);
				for (int point = 0; point < 4; point++) {
					routeX[point] = routeX[point] * this.width / 96;
					routeY[point] = routeY[point] * this.height / 100;
				}
				gfx.drawLine(routeX[0], routeY[0], routeX[1], routeY[1]);
				if (!(routeX[3] == 0))
					gfx.drawLine(routeX[2], routeY[2], routeX[3], routeY[3]);
			}
			this.blinkTick++;
			if ((this.blinkTick >> 4 & 0x1) == 1 || !GameMIDlet.userOnOffense)
				drawCallLine(gfx, !GameMIDlet.userOnOffense, fontHeight * 0);
			else
				drawDownLine(gfx, fontHeight * 0);
			drawLabel(gfx, GameMIDlet.formationNames[3 * GameMIDlet.formationIndex + GameMIDlet.playVariant], centerX, fontHeight * 1);
			if (!GameMIDlet.moneyplayUsed && GameMIDlet.userOnOffense)
				drawLabel(gfx, "(MONEYPLAY - Press 1)", centerX, fontHeight * 2);
			if (GameMIDlet.userOnOffense)
				drawLabel(gfx, "Dpad-change play", centerX, fontHeight * 3);
			gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			// Only during the offensive selection (state 9) do receivers run their routes at fast
			// speed with number labels, as a preview of the play.
			if (Sprite.state == 9) {
				moveReceivers(4, true, false);
				for (int i = 0; i < 3; i++) {
					int labelY = ((GameMIDlet.receiverY[i] + 4) * this.height / 100);
					if (labelY > this.height)
						labelY = this.height;
					drawLabel(gfx, GameMIDlet.receiverLabels[i], GameMIDlet.receiverX[i] * this.width / 96, labelY - 13);
				}
			} else
				return;
		}

		/**
		 * Chooses formation 0 to 10 from field position and distance. Ball at 80 on first down
		 * gives 0. Ball at 30, second and 6, passes 59 and 39 and then adds 1 for 9 or fewer to
		 * go, giving 5.
		 */
		private void updateFormation() {
			int index = 0;
			int toGo = GameMIDlet.yardsToFirst > GameMIDlet.yardLine ? GameMIDlet.yardLine : GameMIDlet.yardsToFirst;
			// A short-yardage down (fewer than 3 to go, past the own 10 and not first down) always
			// uses formation 10.
			if (GameMIDlet.yardsToFirst >= 3 || GameMIDlet.yardLine <= 10 || GameMIDlet.downNumber == 0)
				for (int step = 0; step < 5; step++) {
					if (GameMIDlet.yardLine <= this.distanceSteps[step])
						index += 2;
					else {
						if (step == 4) {
							if (GameMIDlet.yardsToGoal > 0)
								index++;
						} else if (!(GameMIDlet.downNumber == 0))
							if (toGo <= 9)
								index++;
						break;
					}
				}
			else
				index = 10;
			GameMIDlet.formationIndex = index;
		}

		/**
		 * Draws the text in black and then in white one pixel up and left, anchored by its bottom
		 * edge; drawOutlineText swaps the colours.
		 */
		private void drawShadowText(Graphics gfx, String text, int x, int y, int anchor) {
			gfx.setColor(0);
			gfx.drawString(text, x, y, Graphics.BOTTOM | anchor);
			gfx.setColor(16777215);
			gfx.drawString(text, x - 1, y - 1, Graphics.BOTTOM | anchor);
		}

		private void drawOutlineText(Graphics gfx, String text, int x, int y, int anchor) {
			gfx.setColor(16777215);
			gfx.drawString(text, x, y, Graphics.BOTTOM | anchor);
			gfx.setColor(0);
			gfx.drawString(text, x - 1, y - 1, Graphics.BOTTOM | anchor);
		}

		private void drawLabel(Graphics gfx, String text, int x, int y) {
			gfx.setColor(0);
			gfx.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.HCENTER);
			gfx.setColor(44783);
			gfx.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
		}

		/**
		 * Shown only when the play fell short of both the first-down marker and the goal and was
		 * not a super blitz; the phrase is chosen by pressureIndex.
		 */
		private void drawAggressiveText(Graphics gfx) {
			if (GameMIDlet.yardLine - GameMIDlet.playYards > GameMIDlet.yardsToGoal && GameMIDlet.yardLine - GameMIDlet.playYards > 0 && GameMIDlet.selectedPlay != 2) {
				this.lineHeight = gfx.getFont().getHeight();
				drawBar(12416, gfx, 0, GameMIDlet.textY, this.width, this.lineHeight);
				gfx.drawString(this.pressureTexts[this.pressureIndex], this.midX, GameMIDlet.textY, Graphics.TOP | Graphics.HCENTER);
				GameMIDlet.textY += this.lineHeight;
			}
		}

		/**
		 * lineHeight is measured with the font in use before the switch, so the banner band
		 * matches the previous text size.
		 */
		private void drawBannerLine(Graphics gfx, String string) {
			this.lineHeight = gfx.getFont().getHeight();
			gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
			drawBar(12416, gfx, 0, GameMIDlet.textY, this.width, this.lineHeight);
			gfx.drawString(string, this.midX, GameMIDlet.textY, Graphics.TOP | Graphics.HCENTER);
			GameMIDlet.textY += this.lineHeight;
		}

		/**
		 * Writes the yardage line, then any first-down, failed-fourth-down or ball-return note,
		 * then the points lines, each moving textY down by one line.
		 */
		private void drawResultLine(Graphics gfx, int type) {
			// Counts consecutive gains that come with gainPending; any non-positive gain restarts
			// the run, and the fifth gain in a row plays sound 3 and restarts it.
			if (GameMIDlet.gainPending) {
				if (GameMIDlet.playYards <= 0)
					GameMIDlet.gainCounter = 0;
				GameMIDlet.gainPending = false;
				if (++GameMIDlet.gainCounter == 5) {
					GameMIDlet.gainCounter = 0;
					if (GameMIDlet.soundOn)
						this.outer.playSound(3, 0);
				}
			}
			drawBar(12416, gfx, 0, GameMIDlet.textY, this.width, this.lineHeight);
			if (GameMIDlet.playYards == 0)
				gfx.drawString(" No gain", this.midX, GameMIDlet.textY, Graphics.TOP | Graphics.HCENTER);
			else if (GameMIDlet.playYards < 0)
				gfx.drawString(new StringBuffer().append(-GameMIDlet.playYards).append("y loss").toString(), this.midX, GameMIDlet.textY, Graphics.TOP | Graphics.HCENTER);
			else if (GameMIDlet.playKind == 2)
				gfx.drawString(new StringBuffer().append(GameMIDlet.playYards).append("y gain by RB").toString(), this.midX, GameMIDlet.textY, Graphics.TOP | Graphics.HCENTER);
			else
				gfx.drawString(new StringBuffer().append(GameMIDlet.playYards).append("y pass to ").append(this.receiverNames[GameMIDlet.targetReceiver]).toString(), this.midX,
						GameMIDlet.textY, Graphics.TOP | Graphics.HCENTER);
			GameMIDlet.textY += this.lineHeight;
			// The first-down line is suppressed on the last play of the half and on a touchdown,
			// matching tallyYards.
			if (GameMIDlet.yardLine - GameMIDlet.playYards <= GameMIDlet.yardsToGoal && !GameMIDlet.lastPlayOfHalf && !isGoalReached()) {
				drawBar(12416, gfx, 0, GameMIDlet.textY, this.width, this.lineHeight);
				gfx.drawString("FIRST DOWN!", this.midX, GameMIDlet.textY, Graphics.TOP | Graphics.HCENTER);
				GameMIDlet.textY += this.lineHeight;
			} else if (GameMIDlet.noFirstDownPossible && !GameMIDlet.lastPlayOfHalf && !isGoalReached()) {
				drawBar(12416, gfx, 0, GameMIDlet.textY, this.width, this.lineHeight);
				gfx.drawString("No 1st down or TD", this.midX, GameMIDlet.textY, Graphics.TOP | Graphics.HCENTER);
				GameMIDlet.textY += this.lineHeight;
				drawReturnNote(gfx);
			} else if (GameMIDlet.currentPlayType == 4 || GameMIDlet.currentPlayType == 5 || GameMIDlet.currentPlayType == 6 || GameMIDlet.currentPlayType == 7)
				drawReturnNote(gfx);
			// The points lines switch to the small font and take their band height from it.
			if (GameMIDlet.offensePoints != 0) {
				gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				this.lineHeight = gfx.getFont().getHeight();
				drawBar(0, gfx, 0, GameMIDlet.textY, this.width, this.lineHeight);
				gfx.drawString(new StringBuffer().append("**Offense- ").append(GameMIDlet.offensePoints).append(" pts.**").toString(), this.midX, GameMIDlet.textY, Graphics.TOP | Graphics.HCENTER);
				GameMIDlet.textY += this.lineHeight;
			}
			if (GameMIDlet.defensePoints != 0) {
				gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				this.lineHeight = gfx.getFont().getHeight();
				drawBar(0, gfx, 0, GameMIDlet.textY, this.width, this.lineHeight);
				gfx.drawString(new StringBuffer().append("**Defense- ").append(GameMIDlet.defensePoints).append(" pts.**").toString(), this.midX, GameMIDlet.textY, Graphics.TOP | Graphics.HCENTER);
				GameMIDlet.textY += this.lineHeight;
			}
		}

		/**
		 * Not shown on the half's last play, because the half ends rather than the ball being
		 * returned.
		 */
		void drawReturnNote(Graphics gfx) {
			if (GameMIDlet.playCount != GameMIDlet.totalPlays - 1) {
				drawBar(12416, gfx, 0, GameMIDlet.textY, this.width, 2 * this.lineHeight);
				gfx.drawString("Ball returns to", this.midX, GameMIDlet.textY, Graphics.TOP | Graphics.HCENTER);
				GameMIDlet.textY += this.lineHeight;
				gfx.drawString("20y line", this.midX, GameMIDlet.textY, Graphics.TOP | Graphics.HCENTER);
				GameMIDlet.textY += this.lineHeight;
			}
		}

		// Fills the rectangle and leaves the inverted color selected for text
		private void drawBar(int color, Graphics gfx, int x, int y, int width, int height) {
			gfx.setColor(color);
			gfx.fillRect(x, y, width, height);
			gfx.setColor(color ^ 0xffffff);
		}

		/**
		 * Draws the goal post from the splash sprite's x position, growing and widening as the
		 * view nears the goal and shifting with the view's sideways turn.
		 */
		private void drawGoalPost(Graphics gfx) {
			int postX = this.splash.screenX;
			int baseX = this.splash.screenX;
			int perspective = (100 - this.paddle.posY) / 4;
			gfx.setColor(11591856);
			gfx.setStrokeStyle(Graphics.DOTTED);
			gfx.setStrokeStyle(Graphics.SOLID);
			gfx.setColor(16776960);
			int bottomX = baseX;
			int bottomY = GameMIDlet.fieldY;
			int topX = baseX;
			int topY = GameMIDlet.fieldY - 5 - perspective;
			int leftX = topX - 5 - perspective + (this.paddle.posX - this.midX) * perspective / 50;
			int leftY = topY;
			int rightX = topX + 5 + perspective + (this.paddle.posX - this.midX) * perspective / 50;
			int rightY = topY;
			int leftTopX = leftX;
			int leftTopY = leftY - 10 - 2 * perspective;
			int rightTopX = rightX;
			int rightTopY = rightY - 10 - 2 * perspective;
			gfx.setColor(2105599);
			gfx.drawLine(bottomX, bottomY, topX, topY);
			gfx.drawLine(bottomX + 1, bottomY, topX + 1, topY);
			gfx.drawLine(bottomX - 1, bottomY, topX - 1, topY);
			// Brightness starts at 128 and reaches the cap of 255 once perspective is 5 or more.
			int shade = 128 + 127 * perspective / 5;
			if (shade > 255)
				shade = 255;
			gfx.setColor(shade, shade, 0);
			gfx.drawLine(topX, topY, topX, topY + perspective / 2);
			gfx.drawLine(leftX, leftY, rightX, rightY);
			gfx.drawLine(leftX, leftY, leftTopX, leftTopY);
			gfx.drawLine(rightX, rightY, rightTopX, rightTopY);
		}

		/**
		 * The # key toggles and saves sound on any screen. Everything else acts only on the play
		 * canvas while no result panel is up and the play is not finished.
		 */
		public void keyPressed(int keyCode) {
			if (keyCode == KEY_POUND) {
				soundOn = !soundOn;
				if (!soundOn)
					soundPlayer.stopPlaying();
				saveSoundState();
			}
			if (!GameMIDlet.playFinished && GameMIDlet.animTicks == 0) {
				if (GameMIDlet.screenState != 32)
					return;
				int gameAction = getGameAction(keyCode);
				// Digit keys and # and * are read only as digits, even where the device also maps
				// them to directions.
				switch (keyCode) {
					case KEY_POUND:
					case KEY_STAR:
					case KEY_NUM1:
					case KEY_NUM2:
					case KEY_NUM3:
						gameAction = 0;
				}
				// Key code -6 is handled exactly like the OK command.
				if (keyCode == -6) {
					GameMIDlet.instance.commandAction(GameMIDlet.okCommand, this);
					return;
				}
				// While defending, before the throw and without a super blitz, keys 1 to 3 pick
				// one receiver to double-cover; the choice then locks because coveredReceiver is
				// no longer 3.
				if (GameMIDlet.coveredReceiver == 3
						&& (Sprite.state == 11 || Sprite.state == 14 || Sprite.state == 12)
						&& !GameMIDlet.userOnOffense
						&& GameMIDlet.selectedPlay != 2) {
					switch (keyCode) {
						case KEY_NUM1:
							GameMIDlet.coveredReceiver = 0;
							GameMIDlet.queueAction(27);
							break;
						case KEY_NUM2:
							GameMIDlet.coveredReceiver = 1;
							GameMIDlet.queueAction(27);
							break;
						case KEY_NUM3:
							GameMIDlet.coveredReceiver = 2;
							GameMIDlet.queueAction(27);
							break;
					}
				} else if (Sprite.state == 12 && GameMIDlet.userOnOffense) {
					// During the dropback, pressing 1 to 3 starts charging a pass that is thrown
					// on release, and 5 queues the throw-away.
					switch (keyCode) {
						case KEY_NUM1:
						case KEY_NUM2:
						case KEY_NUM3:
							GameMIDlet.passInProgress = true;
							GameMIDlet.passCharge = 0;
							break;
						case KEY_NUM5:
							GameMIDlet.queueAction(8);
							break;
					}
				} else if (Sprite.state == 9 && GameMIDlet.userOnOffense && !GameMIDlet.moneyplayUsed) {
					// Key 1 calls the moneyplay, once per half, and starts the play call at once.
					switch (keyCode) {
						case KEY_NUM1:
							GameMIDlet.moneyplayUsed = true;
							GameMIDlet.moneyplay = true;
							gameCanvas.beginPlayCall();
							break;
					}
				} else if (Sprite.state == 23 && !GameMIDlet.userOnOffense && !GameMIDlet.superBlitzUsed) {
					// Key 1 calls the super blitz, once per half.
					switch (keyCode) {
						case KEY_NUM1:
							GameMIDlet.superBlitzUsed = true;
							GameMIDlet.selectedPlay = 2;
							GameMIDlet.requestRedraw();
							break;
					}
				}
				// Directions cycle the defensive call while defending, the play variant while
				// attacking, or otherwise turn the view 20 px either side of centre. One press
				// from centre turns it fully, and a second press the same way is ignored.
				if (gameAction != 0) {
					switch (gameAction) {
						case UP:
						case RIGHT:
							if (Sprite.state == 23 && !GameMIDlet.userOnOffense) {
								if (++GameMIDlet.selectedPlay > GameMIDlet.formationCount - 1)
									GameMIDlet.selectedPlay = 0;
							} else if (Sprite.state == 9 && GameMIDlet.userOnOffense) {
								if (++GameMIDlet.playVariant > GameMIDlet.playBase + 2)
									GameMIDlet.playVariant = GameMIDlet.playBase;
								resetReceivers();
							} else if (this.paddle.posX < this.midX + 20)
								this.paddle.posX += 20;
							break;
						case LEFT:
						case DOWN:
							if (Sprite.state == 23 && !GameMIDlet.userOnOffense) {
								if (--GameMIDlet.selectedPlay < 0)
									GameMIDlet.selectedPlay = GameMIDlet.formationCount - 1;
							} else if (Sprite.state == 9 && GameMIDlet.userOnOffense) {
								if (--GameMIDlet.playVariant < GameMIDlet.playBase)
									GameMIDlet.playVariant = GameMIDlet.playBase + 2;
								resetReceivers();
							} else if (this.paddle.posX > this.midX - 20)
								this.paddle.posX -= 20;
							break;
					}
				}
			}
		}

		/**
		 * Enters the play call (state 11): inPlayMenu starts the clock work in the render loop and
		 * a random cadence is chosen.
		 */
		void beginPlayCall() {
			Sprite.state = 11;
			queueCue(29);
			GameMIDlet.inPlayMenu = true;
			GameMIDlet.helpPending = false;
			GameMIDlet.animFrame = 0;
			GameMIDlet.cadenceIndex = Math.abs(GameMIDlet.random.nextInt() % 3);
		}

		/**
		 * Releasing 1 to 3 after charging queues a pass to that receiver. Key 1 hands off instead
		 * while the running back is still hidden, and targetReceiver is set only if the action was
		 * accepted.
		 */
		public void keyReleased(int keyCode) {
			if (GameMIDlet.screenState != 32)
				return;
			int gameAction = getGameAction(keyCode);
			if (GameMIDlet.userOnOffense && Sprite.state == 12 && GameMIDlet.passInProgress) {
				switch (keyCode) {
					case KEY_NUM1:
						if (this.receivers[0].hidden) {
							if (GameMIDlet.queueAction(38))
								GameMIDlet.targetReceiver = 0;
						} else if (GameMIDlet.queueAction(15))
							GameMIDlet.targetReceiver = 0;
						break;
					case KEY_NUM2:
						if (GameMIDlet.queueAction(15))
							GameMIDlet.targetReceiver = 1;
						break;
					case KEY_NUM3:
						if (GameMIDlet.queueAction(15))
							GameMIDlet.targetReceiver = 2;
				}
			}
			if (gameAction != 0) {
				switch (gameAction) {
					case LEFT:
						if (this.paddle.delay != 0 && this.paddle.spin == 1)
							this.paddle.pivot = 0;
						break;
					case RIGHT:
						if (this.paddle.delay != 0 && this.paddle.spin == 0)
							this.paddle.pivot = 0;
						break;
				}
			}
		}

		/**
		 * Rebuilds every sprite. The splash canvas (screen 10 or 11) stops after the splash, while
		 * the play canvas creates the players and then resets the whole game.
		 */
		public void setupSprites() {
			this.player = null;
			this.splash = null;
			this.paddle = null;
			this.rightPointer = null;
			this.leftPointer = null;
			this.receivers[2] = null;
			this.receivers[1] = null;
			this.receivers[0] = null;
			this.sprites = null;
			if (this.sprites == null)
				this.sprites = new Sprite[20];
			this.width = getWidth();
			this.midX = this.width >> 1;
			this.height = getHeight();
			this.splash = new Splash(this.width, this.height);
			addSprite(this.splash);
			if (GameMIDlet.screenState == 10 || GameMIDlet.screenState == 11)
				return;
			GameMIDlet.fieldY = this.height - 50;
			this.player = new Player2(this.width, this.height);
			this.leftPointer = new Pointer(this.width, this.height);
			this.rightPointer = new Pointer(this.width, this.height);
			for (int i = 0; i < 3; i++)
				this.receivers[i] = new Enemy(this.width, this.height);
			this.paddle = new Paddle(this.width, this.height);
			// Depths give the drawing order back to front: left and right pointers 1 and 2,
			// receivers 2, 3 and 1 at depths 3 to 5, quarterback 6, and view sprite 7.
			this.paddle.depth = 7;
			addSprite(this.paddle);
			this.leftPointer.depth = 1;
			this.rightPointer.depth = 2;
			this.receivers[1].depth = 3;
			this.receivers[2].depth = 4;
			this.receivers[0].depth = 5;
			this.player.depth = 6;
			addSprite(this.player);
			addSprite(this.leftPointer);
			addSprite(this.rightPointer);
			for (int i = 0; i < 3; i++)
				addSprite(this.receivers[i]);
			resetFieldState();
		}

		/**
		 * Clears both sides' statistics, positions the view and pointers, and starts a fresh game
		 * at the start line.
		 */
		public void resetFieldState() {
			System.gc();
			GameMIDlet.resetStats();
			GameMIDlet.swapStats();
			GameMIDlet.resetStats();
			this.paddle.posX = this.midX;
			this.leftPointer.posX = 10;
			this.rightPointer.posX = this.width - 10;
			this.paddle.posY = GameMIDlet.startYardLine;
			GameMIDlet.resetGame();
		}

		/**
		 * idleTicks gates the per-sprite tick, while the state update and sprite update run every
		 * frame.
		 */
		public void stepFrame() {
			updateState();
			updateSprites(this.paddle);
			if (GameMIDlet.idleTicks == 0)
				tickSprites();
		}

		/**
		 * The pass charge rises by 2 every frame while a key is held. Coverage re-rolls and sack
		 * countdown run once per interval.
		 */
		void updateTimers() {
			if (GameMIDlet.passInProgress)
				GameMIDlet.passCharge += 2;
			// When the player attacks, the interval shortens by 100 ms each play, from 2200 ms on
			// the first play to 1300 ms on the tenth. When defending it is always 1200 ms.
			long interval = 1200L;
			if (GameMIDlet.userOnOffense)
				interval = 1200 + 100 * (10 - GameMIDlet.playCount);
			if (System.currentTimeMillis() - GameMIDlet.lastInputTime > interval) {
				GameMIDlet.lastInputTime = System.currentTimeMillis();
				if (Sprite.state != 15)
					assignCoverage();
				if (Sprite.state == 12 && GameMIDlet.decrementSackTimer(this.outer) == 0)
					GameMIDlet.queueAction(0);
			}
		}

		/**
		 * Pre-decrementing means a countdown of 5 opens the result on the fifth frame, and a
		 * countdown of 0 never fires.
		 */
		private void advanceIfDue(int nextState) {
			if (GameMIDlet.countdown > 0 && --GameMIDlet.countdown == 0)
				beginResult(nextState);
		}

		/**
		 * Per-frame logic for each play state. Sack, throw-away and similar states wait for their
		 * countdown, states 1 and 2 carry the ball upfield and detect touchdowns, and the dropback
		 * moves the receivers.
		 */
		private void updateState() {
			switch (Sprite.state) {
				case 0:
					if (GameMIDlet.soundOn && !isGoalReached())
						this.outer.playSoundOnce(500);
					advanceIfDue(Sprite.state);
					GameMIDlet.gainCounter = 0;
					break;
				// While the countdown runs, the view moves toward the goal by 2 per frame until
				// the target receiver nears the bottom of the screen, then by 1.
				case 1:
				case 2:
					this.pressureIndex = Math.abs(GameMIDlet.random.nextInt() % 2);
					if (GameMIDlet.countdown > 0) {
						GameMIDlet.countdown--;
						if (this.paddle.posY <= 0 && this.paddle.posY - (GameMIDlet.yardLine - (85 - this.receivers[GameMIDlet.targetReceiver].posY)) > 60)
							GameMIDlet.countdown = 0;
						if (this.receivers[GameMIDlet.targetReceiver].screenY >= this.height - 10 && GameMIDlet.playKind != 2 && !this.settled)
							this.settled = true;
						else if (this.paddle.posY > 0) {
							if (this.receivers[GameMIDlet.targetReceiver].screenY < this.height - 10 && !this.settled)
								this.paddle.posY -= 2;
							else {
								this.paddle.posY--;
								this.settled = true;
							}
						}
					}
					// When the countdown ends a touchdown gets 60 frames of celebration with the
					// receivers moved off to the left; at frame 1 the result panel opens with code
					// 1.
					if (GameMIDlet.countdown == 0) {
						this.settled = false;
						if (!GameMIDlet.touchdownShown && isGoalReached()) {
							GameMIDlet.gainPending = false;
							GameMIDlet.gainCounter = 0;
							GameMIDlet.resultTimer = 60;
							GameMIDlet.touchdownShown = true;
							if (GameMIDlet.soundOn)
								this.outer.playSound(1, 0);
							for (int i = 0; i < 3; i++)
								gameCanvas.receivers[i].screenX = -120 + 35 * i;
						}
						if (GameMIDlet.resultTimer > 0) {
							if (isGoalReached() && this.paddle.posY < 50)
								this.paddle.posY += 4;
							GameMIDlet.resultTimer--;
							if (GameMIDlet.resultTimer == 9 && !isGoalReached()
									&& GameMIDlet.soundOn)
								this.outer.playSound(2, 0);
							if (GameMIDlet.soundOn && !isGoalReached() && GameMIDlet.soundOn)
								this.outer.playSoundOnce(500);
							if (GameMIDlet.resultTimer == 1) {
								GameMIDlet.currentPlayType = 1;
								GameMIDlet.animTicks = 1;
								GameMIDlet.statsDirty = true;
							}
						}
						break;
					}
					syncReceivers();
					break;
				case 3:
				case 8:
					advanceIfDue(Sprite.state);
					GameMIDlet.gainCounter = 0;
					break;
				case 4:
					advanceIfDue(Sprite.state);
					GameMIDlet.gainCounter = 0;
					break;
				case 5:
					if (GameMIDlet.soundOn && !isGoalReached())
						this.outer.playSoundOnce(500);
					advanceIfDue(Sprite.state);
					GameMIDlet.gainCounter = 0;
					break;
				// Lines up the pointers at the screen edges, the quarterback below the bottom and
				// the view at the line of scrimmage for the play call.
				case 11:
					this.leftPointer.posX = 0;
					this.rightPointer.posX = this.width;
					this.rightPointer.hidden = false;
					this.leftPointer.hidden = false;
					this.leftPointer.posY = this.rightPointer.posY = this.height;
					this.paddle.posY = GameMIDlet.yardLine;
					this.player.posX = this.midX;
					this.player.posY = this.height + this.player.frameHeight;
					break;
				// When the player defends, the computer quarterback decides whether to throw each
				// frame of the dropback before the receivers move.
				case 12:
					if (!GameMIDlet.userOnOffense)
						pickTarget();
					// falls through
				case 15:
					syncReceivers();
					break;
			}
		}

		/**
		 * Rolls the yards for a run (rush) or a pass to receiver, using the same formationData
		 * block as assignCoverage, where the run range sits at offsets 0 and 1 and each receiver's
		 * range at 3 and 4, 6 and 7, 9 and 10.
		 */
		public void chooseYards(boolean rush, int receiver) {
			int base = GameMIDlet.formationIndex * 66 + GameMIDlet.selectedPlay * 22;
			if (GameMIDlet.downNumber > 2)
				base += 11;
			int index = rush ? base : base + (receiver + 1) * 3;
			int minYards = GameMIDlet.formationData.charAt(index);
			int maxYards = GameMIDlet.formationData.charAt(index + 1);
			// When the defense double-covers a different receiver, the maximum grows by half, so
			// 10 becomes 15.
			if (GameMIDlet.coveredReceiver != 3 && GameMIDlet.targetReceiver != GameMIDlet.coveredReceiver)
				maxYards += maxYards / 2;
			if (rush) {
				if (GameMIDlet.userOnOffense)
					maxYards += GameMIDlet.offenseRange;
				else
					maxYards += GameMIDlet.defenseRange;
			} else {
				// A pass gains at least the catch depth; with spacing 85 and receiverY 45 that is
				// 20 yards, which is also kept in catchDepth.
				int depthYards = (GameMIDlet.receiverSpacing[receiver] - GameMIDlet.receiverY[receiver]) / 2;
				minYards = minYards > depthYards ? minYards : depthYards;
				GameMIDlet.catchDepth = minYards;
				if (GameMIDlet.userOnOffense)
					maxYards += GameMIDlet.offenseBonus;
				else {
					maxYards += GameMIDlet.defenseBonus;
					maxYards += maxYards * (GameMIDlet.randomYards / 3) / 100;
				}
			}
			if (minYards > maxYards)
				maxYards = minYards;
			// Runs gain half again after the roll (8 becomes 12); passes to the third receiver are
			// halved half the time.
			GameMIDlet.playYards = GameMIDlet.randomInRange(minYards, maxYards);
			if (rush)
				GameMIDlet.playYards += GameMIDlet.playYards / 2;
			else if (!(receiver == 1)) {
				if (receiver == 2 && GameMIDlet.randomInRange(1, 2) == 1)
					GameMIDlet.playYards /= 2;
			}
			if (getSackTime(this.outer) > 2 && getSackTimer(this.outer) != 0 && GameMIDlet.playYards < 0 && GameMIDlet.moneyplay)
				GameMIDlet.playYards = 0;
		}

		/**
		 * Opens the result panel for the given code for playDelay frames and marks the points for
		 * recomputation.
		 */
		void beginResult(int type) {
			GameMIDlet.currentPlayType = type;
			GameMIDlet.animTicks = GameMIDlet.playDelay;
			GameMIDlet.statsDirty = true;
		}

		/**
		 * Besides testing, cuts a gain that would go past the goal line down to exactly the
		 * remaining distance.
		 */
		boolean isGoalReached() {
			if (GameMIDlet.yardLine - GameMIDlet.playYards <= 0) {
				GameMIDlet.playYards = GameMIDlet.yardLine - 0;
				return true;
			}
			return false;
		}

		/**
		 * Computer quarterback: waits until the sack timer falls to its roll, then picks a random
		 * receiver, with one re-pick if he is covered and a give-up for this frame if the second
		 * is covered too.
		 */
		void pickTarget() {
			if (Sprite.state != 15)
				panView();
			if (this.sackRoll >= getSackTimer(this.outer)) {
				GameMIDlet.targetReceiver = this.receiverOrder[Math.abs(GameMIDlet.random.nextInt() % this.receiverOrder.length)];
				if (!this.receivers[GameMIDlet.targetReceiver].open) {
					GameMIDlet.targetReceiver = this.receiverOrder[Math.abs(GameMIDlet.random.nextInt() % this.receiverOrder.length)];
					if (!this.receivers[GameMIDlet.targetReceiver].open)
						return;
				}
				// A target that is double-covered gets one more random pick, which is not checked
				// again.
				if (GameMIDlet.targetReceiver == GameMIDlet.coveredReceiver)
					GameMIDlet.targetReceiver = this.receiverOrder[Math.abs(GameMIDlet.random.nextInt() % this.receiverOrder.length)];
				// The first receiver is given a hand-off while still hidden; otherwise the throw
				// gets a random charge of 0 to 29.
				if (GameMIDlet.targetReceiver == 0 && this.receivers[0].hidden)
					this.player.handOff(this.receivers[0]);
				else
					this.player.throwPass(this.receivers[GameMIDlet.targetReceiver], Math.abs(GameMIDlet.random.nextInt() % 30));
			}
		}

		/**
		 * Advances the routes with drift and copies the positions onto the now visible receiver
		 * sprites.
		 */
		void syncReceivers() {
			moveReceivers(0, false, true);
			for (int i = 0; i < 3; i++) {
				this.receivers[i].hidden = false;
				this.receivers[i].posX = GameMIDlet.receiverX[i];
				this.receivers[i].posY = GameMIDlet.receiverY[i];
			}
		}
	}
}
