/*
 * Holds the game's text and numeric constants as public static arrays, so callers read entries by
 * index; no code runs here beyond initialising the arrays when the class loads. The largest table,
 * texts, is one flat array addressed only by position: menu labels, tutorial and legal passages,
 * result messages and play names come first, and three strings packed with octal character escapes
 * sit at its end as numeric tables. Several of the smaller label arrays are parallel, so one index
 * picks matching entries across them. Inserting or removing any entry shifts every later index in
 * that array.
 */
package com.ixvovio.game;

/**
 * The last three texts entries store one value per character as an octal escape, so each value is
 * the char code at its position. Each formationData row has 22 values, 11 for downs one to three
 * then 11 for fourth down, three rows per formation, so formation f, row d starts at (f*3 + d)*22;
 * formation 1 row 1 starts at 88, its fourth-down half at 99. playData has 21 values per play,
 * seven per player, in the same order as the 38 play names before it, so play 4 starts at 84.
 * yardData holds 77 values.
 */
public class GameText {
	/**
	 * Entries 0 to 4 follow the t= markers; the legal passage then spans three consecutive entries
	 * (5 to 7), and three empty strings fill 8 to 10. Repeated strings such as "accepted", "Main
	 * menu" and "TOUCHDOWN!" each hold their own index and must stay, as must the empty strings,
	 * or later indices move. The three stat labels are each padded to 14 characters, so values
	 * appended after them start in one column in a fixed-width font. Every + joins literals only,
	 * so each entry is a compile-time constant.
	 */
	public static final String[] texts = {
			// TUTORIAL TITLES
			"Rules", 		// t = 0
			// TUTORIAL TEXT
			"" 
					+ "SELECT PLAY\n"
					+ "D-pad left/right to choose.... OK to select.\n"
					+ "RUN PLAY\n"
					+ "D-PAD to look left/right\n"
					+ "1 = Hand-off\n"
					+ "1 = Pass to WR1\n"
					+ "2 = Pass to WR2\n"
					+ "3 = Pass to WR3\n"
					+ "5 = Throw Away\n"
			+ "" 
					+ "SACK\n"
					+ "Count-down Timer to QB sack\n"
					+ "DEFENSE\n"
					+ "1,2,3 to select double"
					+ " coverage on a receiver", // t=1
			// CREDITS TITLE
			"Credits", 		// t=2
			// CREDITS TEXT
			"Apex Sports Football '04\n"
					+ "conceived by\n"
					+ "Paul Brenner\n"
					+ "\n"
					+ "Design\n"
					+ "Mark Delaney\n"
					+ "\n"
					+ "CTO\n"
					+ "Tom Ashford\n"
					+ "\n"
					+ "Engineers\n"
					+ "Neil Warren\n"
					+ "Owen Fletcher\n"
					+ "Lin Park\n"
					+ "Victor Hale\n"
					+ "\n"
					+ "Art\n"
					+ "Ray Quinn\n"
					+ "Carlos Vega\n"
					+ "\n"
					+ "Exec. Producer\n"
					+ "Mark Delaney\n"
					+ "\n"
					+ "Senior Producer\n"
					+ "Henrik Sand\n"
					+ "\n"
					+ "Associate Producer\n"
					+ "Laura Finch\n"
					+ "\n"
					+ "Tech. Director\n"
					+ "Bruce Kellan\n"
					+ "\n"
					+ "QA Manager\n"
					+ "Ivan Morrow\n"
					+ "\n"
					+ "QA Leads\n"
					+ "Nina Cole\n"
					+ "Sam Pryor\n"
					+ "Rob Tanner\n"
					+ "\n"
					+ "Marketing\n"
					+ "Eric Dunn\n"
					+ "Amy Blake\n"
					+ "\n"
					+ "Special Thanks\n"
					+ "QA team\n"
					+ "Ruth Calder\n"
					+ "Leo Garrett\n"
					+ "Frank Lowell\n"
					+ "Adam Kerr\n"
					+ "Peter Voss", // t=3

			// LEGAL TITLE
			"Legal notice", // T=4
			// LEGAL NOTES TEXT

			 "Terms of use:"
			+ " By accessing Nimbus's services, you accept and"
					+ " agree to the terms of service and agree to"
					+ " be bound by them. For complete information"
					+ " on legal notices and terms of service, go to"
					+ " our web site" + "\nwww.nimbus.example from your PC"
					+ " browser. ",
					
			"\nLiabilities:"
					+ " Nimbus advises against use of its service during"
					+ " activities, such as automobile driving,"
					+ " where distractions may produce a significant risk"
					+ " of accident. You acknowledge that use of Nimbus's services"
					+ " or games during such activities is at your sole risk and Nimbus"
					+ " will not be responsible for any direct, incidental, consequential,"
					+ " special or punitive damages resulting from your failure to comply"
					+ " with this warning. Nimbus will not"
					+ " be liable for Service Provider charges"
					+ " incurred while accessing our content. ",

			"\nApex Sports is a registered trademark of Apex Interactive Television, LLC.\n"
					+ "Apex NFL Theme\n"
					+ "Written by\n"
					+ "John T. Marsh,\n"
					+ "Dean Wilkes\n"
					+ "and Colin Ashe\n"
					+ "Published by Apex Film\n"
					+ "Music Corporation\n"
					+ "(BMI)\n\n"
					+ "Copyright(c) 2003\n"
					+ "Nimbus, Inc.\n"
					+ "All Rights Reserved",
			
			"", "", "", 
			"Welcome",
			"Lobby",
			"Searching for\nan opponent...",
			"\n\nOr press OK to\n" + "\"Find a friend\n",
			"Enter friend's name:",
			"Name",
			"Friend not available...",
			"Try again?",
			"New search?",
			"Searching...",
			"Please wait.", 
			"Matched", 
			"Opponent Info", 
			"accepted",
			"accepted",
			"All players busy",
			"Search again...",
			"Search for opponent",
			"Find a friend",
			"Connection check",
			"Quit",
			"Exit",
			"Back",
			"Restart",
			"Continue",
			"",
			"Offense",
			"Defense",
			"Time: 1:00\n",
			"Welcome",
			"Warning!", 
			"Warning! Do not use games while driving a motor vehicle. Serious risk of accident.", 
			"Choose MP",
			"Stats",
			"",
			"Strength:     ",
			"Speed:        ",
			"Intelligence: ",
			"Half Time stats",
			"Scoring",
			"Stats for ",
			"", 
			" pts.\n", 
			"", 
			"Slams: ", 
			"Blocks: ", 
			"Score: ", 
			"Points: ", 
			"Game stats", 
			"Score: ", 
			"Play again?",
			"Rematch?",
			"YES",
			"", 
			"All time best", 
			"Quick guide",
			"Options menu", 
			"Play", 
			"Change MP", 
			"Main menu",
			"Main menu",
			"Single Player",
			"Competition", 
			"Game Rules", 
			"Credits",
			"Legal",
			"Lobby Room",
			"Get Match",
			"Find Friend",
			"Connection error",
			"", 
			"Congrats! You advance to level ",
			"Way to go! You advances to level ",
			"Great job! Your character advances to level ",		
			"Welcome to another level! Go to level ",
			"Advance to level ", 
			
			"Tough break. You drop back a level.",
			"Unfortunately you drop back a level.",
			"Looks like some new tactics are needed. Drop back a level.",
			"A bit more practice might help. Drops back a level.",
			"Sorry, but you drop a level.",
			
			"You WIN!",
			"You LOSE",
			"TIED GAME",		
			"Head-to-head play not available at this time.",
			"List not available at this time.", 
			"Stats not available at this time.", 
			// Tutorials
			"How to play",
			"Practice", 
			"Competition", 
			"Offense",
			"Defense", 
			"Sack Timer", 
			"Scoring", 
			"Skill sets", 
			"Navigation Tips", 
			// Tutorial Text
			"Get ready to meet the playing field in Apex Sports Football '04. First person views will bring the game to you from INSIDE your helmet and bring the opposition up-close and personal.  Call your own plays from the provided playbook. Then watch as the play unfolds live, looking for open receivers through the eyes of your digital character.",
			"Practice games are off-line and allow you to get into a game quickly. There is no need to choose a character to play. Your opponent is always the computer AI.",
			"Competition games require a server connection and allow Head-to-Head match-ups between online players or BOTS (Mobile A.I. bots).",
			"", "", "", "", "", "",
			"QB SACK!",
			"Completion",
			"Hand-off",
			"Incomplete",
			"INTERCEPTED!",
			"FUMBLE!",
			"TOUCHDOWN!",
			"TOUCHDOWN!",
			"Thrown away",
			"DRAW",
			"SLANT SCREEN",
			"SWEEP R",
			"HOOK R",
			"SLANT",
			"HOOK L",
			"BOMB",
			"POST R",
			"DBL SLANT",
			"CROSS",
			"FLOOD R",
			"SQUARE-OUT",
			"COMEBACK",
			"STREAK",
			"SQUARE-IN",
			"FLOOD L",
			"DEEP IN",
			"DEEP OUT",
			"FLOOD R",
			"SHORT X",
			"SHORT POST",
			"STRETCH",
			"CORNER",
			"POST CORNER",
			"BLAST",
			"CROSS",
			"SCRAMBLE",
			"HITCH",
			"ROLL R",
			"SHORT OUT",
			"QUICK-IN",
			"QUICK TOSS",
			"QUICK X",
			"SHORT DROP",
			"QUICK HITCH",
			"SHORT TOSS",
			"QUICK-OUT",
			"SWEEP L",
			// formationData: per formation and defensive play, 1st-3rd down then 4th down:
			// rush min, max yards; for the RB, WR1, WR2: open chance (x10 %), min, max yards
			"\010\016\007\002\007\006\004\016\006\004\016" + "\010\016\006\002\007\005\004\016\005\004\016" + // 0: ZONE D
			"\012\020\010\003\011\006\004\012\006\004\012" + "\012\020\007\003\011\005\004\012\005\004\012" + // 0: PREVENT D
			"\012\024\003\004\014\003\010\036\003\010\036" + "\012\024\002\004\014\002\010\036\002\010\036" + // 0: SUPERBLITZ
			"\010\016\007\002\007\006\004\016\006\004\016" + "\010\016\006\002\007\005\004\016\005\004\016" + // 1: ZONE D
			"\011\022\005\003\012\004\006\031\004\006\031" + "\011\022\004\003\012\003\006\031\003\006\031" + // 1: BLITZ
			"\012\024\003\004\014\003\010\036\003\010\036" + "\012\024\002\004\014\002\010\036\002\010\036" + // 1: SUPERBLITZ
			"\010\016\007\002\007\006\004\016\006\004\016" + "\010\016\006\002\007\005\004\016\005\004\016" + // 2: ZONE D
			"\012\020\010\003\011\006\004\012\006\004\012" + "\012\020\007\003\011\005\004\012\005\004\012" + // 2: PREVENT D
			"\012\024\003\004\014\003\010\036\003\010\036" + "\012\024\002\004\014\002\010\036\002\010\036" + // 2: SUPERBLITZ
			"\010\015\006\002\010\005\005\020\005\005\020" + "\010\015\005\002\010\004\005\020\004\005\020" + // 3: MAN-MAN
			"\011\022\005\003\012\004\006\031\004\006\031" + "\011\022\004\003\012\003\006\031\003\006\031" + // 3: BLITZ
			"\012\024\003\004\014\003\010\036\003\010\036" + "\012\024\002\004\014\002\010\036\002\010\036" + // 3: SUPERBLITZ
			"\010\016\007\002\007\006\004\016\006\004\016" + "\010\016\006\002\007\005\004\016\005\004\016" + // 4: ZONE D
			"\012\020\010\003\011\006\004\012\006\004\012" + "\012\020\007\003\011\005\004\012\005\004\012" + // 4: PREVENT D
			"\012\024\003\004\014\003\010\036\003\010\036" + "\012\024\002\004\014\002\010\036\002\010\036" + // 4: SUPERBLITZ
			"\010\015\006\002\010\005\005\020\005\005\020" + "\010\015\005\002\010\004\005\020\004\005\020" + // 5: MAN-MAN
			"\011\022\005\003\012\004\006\031\004\006\031" + "\011\022\004\003\012\003\006\031\003\006\031" + // 5: BLITZ
			"\012\024\003\004\014\003\010\036\003\010\036" + "\012\024\002\004\014\002\010\036\002\010\036" + // 5: SUPERBLITZ
			"\010\015\006\002\010\005\005\020\005\005\020" + "\010\015\005\002\010\004\005\020\004\005\020" + // 6: MAN-MAN
			"\010\016\007\002\007\006\004\016\006\004\016" + "\010\016\006\002\007\005\004\016\005\004\016" + // 6: ZONE D
			"\012\024\003\004\014\003\010\036\003\010\036" + "\012\024\002\004\014\002\010\036\002\010\036" + // 6: SUPERBLITZ
			"\010\015\006\002\010\005\005\020\005\005\020" + "\010\015\005\002\010\004\005\020\004\005\020" + // 7: MAN-MAN
			"\011\022\005\003\012\004\006\031\004\006\031" + "\011\022\004\003\012\003\006\031\003\006\031" + // 7: BLITZ
			"\012\024\003\004\014\003\010\036\003\010\036" + "\012\024\002\004\014\002\010\036\002\010\036" + // 7: SUPERBLITZ
			"\010\015\006\002\010\005\005\020\005\005\020" + "\010\015\005\002\010\004\005\020\004\005\020" + // 8: MAN-MAN
			"\010\016\007\002\007\006\004\016\006\004\016" + "\010\016\006\002\007\005\004\016\005\004\016" + // 8: ZONE D
			"\012\024\003\004\014\003\010\036\003\010\036" + "\012\024\002\004\014\002\010\036\002\010\036" + // 8: SUPERBLITZ
			"\010\015\006\002\010\005\005\020\005\005\020" + "\010\015\005\002\010\004\005\020\004\005\020" + // 9: MAN-MAN
			"\011\022\005\003\012\004\006\031\004\006\031" + "\011\022\004\003\012\003\006\031\003\006\031" + // 9: BLITZ
			"\012\024\003\004\014\003\010\036\003\010\036" + "\012\024\002\004\014\002\010\036\002\010\036" + // 9: SUPERBLITZ
			"\007\012\005\001\004\005\003\014\005\003\014" + "\007\012\004\001\004\004\003\014\004\003\014" + // 10: SHRT YRDAGE
			"\011\022\005\003\012\004\006\031\004\006\031" + "\011\022\004\003\012\003\006\031\003\006\031" + // 10: BLITZ
			"\012\024\003\004\014\003\010\036\003\010\036" + "\012\024\002\004\014\002\010\036\002\010\036", // 10: SUPERBLITZ
			// playData: per formation and play, the RB, WR1, WR2 routes:
			// start x, y; first leg to x, y; second leg to x, y (0, 0: none); one more x (0)
			"\060\134\060\124\062\074\000\024\125\024\024\000\000\000\114\125\114\024\000\000\000" + // 0: DRAW
			"\060\134\070\132\110\124\000\024\125\024\116\050\074\000\114\125\114\116\070\074\000" + // 0: SLANT SCREEN
			"\060\134\074\132\106\112\000\024\125\024\074\026\101\000\114\125\114\101\122\101\000" + // 0: SWEEP R
			"\060\134\050\130\026\120\000\024\125\024\101\016\101\000\114\125\114\074\112\101\000" + // 1: HOOK R
			"\060\134\070\130\112\120\000\024\125\024\116\050\074\000\114\125\114\116\070\074\000" + // 1: SLANT
			"\060\134\044\132\032\112\000\024\125\024\074\026\101\000\114\125\114\101\064\101\000" + // 1: HOOK L
			"\060\134\060\124\062\074\000\024\125\024\024\000\000\000\114\125\114\024\000\000\000" + // 2: BOMB
			"\060\134\050\130\026\120\000\024\125\024\101\054\101\000\114\125\114\067\070\031\000" + // 2: POST R
			"\060\134\074\132\106\112\000\024\125\024\116\050\074\000\114\125\114\116\070\074\000" + // 2: DBL SLANT
			"\060\134\070\130\112\120\000\024\125\024\110\106\076\000\114\125\114\101\064\101\000" + // 3: CROSS
			"\060\134\074\132\106\112\000\024\125\024\110\106\076\000\114\125\114\101\122\101\000" + // 3: FLOOD R
			"\060\134\050\130\026\120\000\024\125\024\101\016\101\000\114\125\114\101\122\101\000" + // 3: SQUARE-OUT
			"\060\134\050\130\026\120\000\024\125\024\055\020\064\000\114\125\114\055\120\064\000" + // 4: COMEBACK
			"\060\134\060\124\062\074\000\024\125\024\024\000\000\000\114\125\114\024\000\000\000" + // 4: STREAK
			"\060\134\074\132\106\112\000\024\125\024\101\054\101\000\114\125\114\101\064\101\000" + // 4: SQUARE-IN
			"\060\134\050\130\026\120\000\024\125\024\101\016\101\000\114\125\114\110\032\076\000" + // 5: FLOOD L
			"\060\134\044\132\032\112\000\024\125\024\055\054\055\000\114\125\114\055\064\055\000" + // 5: DEEP IN
			"\060\134\070\130\112\120\000\024\125\024\055\016\055\000\114\125\114\055\122\055\000" + // 5: DEEP OUT
			"\060\134\074\132\106\112\000\024\125\024\110\106\076\000\114\125\114\101\122\101\000" + // 6: FLOOD R
			"\060\134\050\130\026\120\000\024\125\024\114\074\106\000\114\125\114\114\044\106\000" + // 6: SHORT X
			"\060\134\074\132\106\112\000\024\125\024\106\046\062\000\114\125\114\106\072\062\000" + // 6: SHORT POST
			"\060\134\044\132\032\112\000\024\125\024\024\000\000\000\114\125\114\101\122\101\000" + // 7: STRETCH
			"\060\134\070\130\112\120\000\024\125\024\067\012\036\000\114\125\114\067\126\036\000" + // 7: CORNER
			"\060\134\050\130\026\120\000\024\125\024\067\050\031\000\114\125\114\067\126\036\000" + // 7: POST CORNER
			"\060\134\060\124\062\074\000\024\125\024\074\026\101\000\114\125\114\074\112\101\000" + // 8: BLAST
			"\060\134\070\130\112\120\000\024\125\024\110\106\076\000\114\125\114\101\064\101\000" + // 8: CROSS
			"\060\134\044\132\032\112\000\024\125\024\074\026\101\000\114\125\114\110\032\076\000" + // 8: SCRAMBLE
			"\060\134\050\130\026\120\000\024\125\024\110\026\114\000\114\125\114\110\112\114\000" + // 9: HITCH
			"\060\134\074\132\106\112\000\024\125\024\101\016\101\000\114\125\114\101\122\101\000" + // 9: ROLL R
			"\060\134\070\130\112\120\000\024\125\024\114\016\114\000\114\125\114\101\122\101\000" + // 9: SHORT OUT
			"\060\134\050\130\026\120\000\024\125\024\114\046\114\000\114\125\114\114\072\114\000" + // 10: QUICK-IN
			"\060\134\070\132\110\124\000\024\125\024\110\026\114\000\114\125\114\110\112\114\000" + // 10: QUICK TOSS
			"\060\134\070\130\112\120\000\024\125\024\114\074\106\000\114\125\114\114\044\106\000" + // 10: QUICK X
			"\060\134\060\124\062\074\000\024\125\024\110\026\114\000\114\125\114\114\122\114\000" + // 10: SHORT DROP
			"\060\134\050\130\026\120\000\024\125\024\110\026\114\000\114\125\114\110\112\114\000" + // 10: QUICK HITCH
			"\060\134\050\132\030\124\000\024\125\024\114\016\114\000\114\125\114\114\122\114\000" + // 10: SHORT TOSS
			"\060\134\070\130\112\120\000\024\125\024\114\016\114\000\114\125\114\114\122\114\000" + // 10: QUICK-OUT
			"\060\134\044\132\032\112\000\024\125\024\074\026\101\000\114\125\114\114\072\114\000", // 10: SWEEP L
			// yardData: height above the bottom of the screen of a point so many yards ahead (perspective)
			"\003\005\006\010\011\012\014\015\016\020\021\022\023\024\025\027\030\031\032\033" +
			"\034\035\036\037\037\040\041\042\043\044\044\045\046\047\050\050\051\052\052\053" +
			"\054\054\055\056\056\057\060\060\061\061\062\062\063\064\064\065\065\066\066\067" +
			"\067\070\070\071\071\071\072\072\073\073\074\074\074\075\075\076\076",

	};

	//Main Game menu
    public static final String optionLabels[] = { "Sounds: ", "Difficulty: " };
	/**
	 * Seven entries with "Play" at index 0 and "Exit" last at index 6; any code that turns a
	 * selected index into an action depends on this order, so a new item needs its own slot
	 * without moving existing ones. These are separate strings from the similar labels inside
	 * texts, so editing one copy leaves the other unchanged.
	 */
	public final static String[] mainMenuItems = { "Play", "Collector Cards", "High Scores", "Options", "Help", "Legal", "Exit" };
    
    //Characters
    public final static String[] characterNames = {"Rodney", "Fender", "Piper", "Crank", "Wonderbot"};

    /**
     * Five descriptions in the same order as the five characterNames entries, so both arrays must
     * keep equal length and index i describes name i. Each is joined from literals at compile
     * time, so the source line breaks add nothing to the text; the strings contain no newline, so
     * wrapping to the screen width is left to the code that draws them.
     */
    public final static String[] characterDescriptions = {"Even though he has hand-me-down parts,"+
                                                          " Rodney Copperbottom has nerve, determination,"+
                                                          " and a unique talent for invention.",
                                                       
                                                          "Fender's head, arms, and legs always seem to fall off"+
                                                          " at the worst possible moments. Rodney helps keep Fender"+
                                                          " repaired.",

                                                          "Piper Pinwheeler is Fender's tomboy kid sister."+
                                                          " She gets mad when she is not taken seriously by the rest"+
                                                          " of the gang.",

                                                          "Like his name suggests, Crank Casey is a bit cranky. He"+
                                                          " always sees the glass as half empty.",

                                                          "Rodney Copperbottom's greatest invention, the Wonderbot,"+
                                                          " can do practically anything - from flying, to cleaning"+
                                                          " up the kitchen, to helping Rodney repair his friends"+
                                                          " when their parts fall off."};
    /**
     * Five ints, one per characterNames position; the values 4 to 8 are distinct but not
     * ascending, so an entry cannot be computed from its position and must be read from here.
     */
    public final static int[] characterIndices = {4, 7, 6, 5, 8};

    /**
     * Five colours, one per characterNames position, each with a zero top byte so it fits the
     * 0xRRGGBB form that MIDP Graphics.setColor takes; e.g. 0x00B05000 splits into red 0xB0, green
     * 0x50 and blue 0x00.
     */
    public final static int[] characterColors = {0x000080D0,
                                                 0x00B05000,
                                                 0x00E8E800,
                                                 0x00509000,
                                                 0x00C0C0C0};    

    //Pause Menu
    public final static String[] pauseMenuItems = { "Resume", "Quit Game", "Options" };

    //City Menu
    public final static String[] cityMenuItems = { "Resume", "Back to City", "Options" };

    //game over
    public final static String[] gameOverLabels = { " Points", "Try Again?" };
    /**
     * Two entries, "Yes" at index 0 and "No" at index 1; confirmYesNo below holds the same two
     * strings as a separate array, so a change to one is not seen through the other.
     */
    public final static String[] yesNoLabels = { "Yes", "No" };

    /**
     * Four messages for five characters: the second entry covers two characters at once, so an
     * index here counts unlock events, not characterNames positions. Entries contain no newline,
     * so any wrapping is up to the drawing code.
     */
    public final static String[] unlockMessages = { "You've helped me earn the Copper"+
                                                    " Bolt and unlocked my Collector Card!",

                                                    "You've helped Piper Pinwheeler and"+
                                                    " Crank Casey collect enough oil"+
                                                    " for the Wonderbot and unlocked their"+
                                                    " Collector Cards!",

                                                    "You've helped Fender win the Champion"+
                                                    " Microchip and unlocked his Collector Card!",

                                                    "Wow! You've helped us collect all the"+
                                                    " parts I needed to repair the Wonderbot."+
                                                    " You've unlocked the Wonderbot's Collector"+
                                                    " Card!"};
    
    /**
     * Three entries, so any index used with this array must be 0 to 2; a larger one throws
     * ArrayIndexOutOfBoundsException.
     */
    public final static String[] failureMessages = { "Crash!",
                                                     "Spilled!",
                                                     "Oops!" };
    
    /**
     * The question is split over two entries; MIDP Graphics.drawString draws no line breaks, so
     * showing the whole question needs both entries drawn on separate rows, in this order.
     */
    public final static String[] quitConfirmLines = { "Are you sure you", 
                                                      "want to quit?" };
    
    /**
     * Same Yes/No pair as yesNoLabels, index 0 for yes and 1 for no, but a distinct array object.
     */
    public final static String[] confirmYesNo = { "Yes", "No" };

    /**
     * Three texts in the same order as levelTitles entries 1 to 3, so levelInstructions[i] goes
     * with levelTitles[i + 1]. A double newline opens a gap before the control list and single
     * newlines separate its items, so drawing that ignores newlines runs the list together. Only
     * the last entry ends with a trailing newline. The level counts quoted are plain words, tied
     * to no number in this class.
     */
    public final static String[] levelInstructions = { "My Dad is a dishwasher, and I'm helping him" +
                                                       " at his work. You can help, too. When we" +
                                                       " finish 5 levels, we'll earn enough to get" +
                                                       " the Copper Bolt for the Wonderbot. But be" +
                                                       " careful - we can't let any plates hit"+
                                                       " the floor!\n\n- Press LEFT on the D-Pad to"+
                                                       " move Rodney left\n- Rodney will automatically" +
                                                       " move back to the right once the D-Pad is released",
														
                                                       "My friends Piper Pinwheeler and Crank Casey"+
                                                       " are collecting oil. Help them finish 8 levels"+
                                                       " so they can get enough oil for the Wonderbot.\n\n"+ 
                                                       "- Use the D-Pad to place Piper in the correct"+
                                                       " location to catch the oil\n- Press OK to signal"+
                                                       " for Crank to pour",
											
                                                       "My friend Fender entered the dance contest at"+
                                                       " Bigweld's Ball. First Prize is the Champion"+
                                                       " Microchip that we need for the Wonderbot. Help"+
                                                       " him win by completing 8 levels.\n\n- Memorize"+
                                                       " the dance moves as they appear\n- When the circle"+
                                                       " lights up, it's your turn to dance\n- Use the D-Pad"+ 
                                                       " to repeat the dance moves in the correct order\n" };


    /**
     * Four titles; the first has no counterpart in levelInstructions, and the rest follow its
     * three entries in order. levelIntroTexts also has four entries in the same order, so one
     * index selects a matching title and intro text.
     */
    public final static String[] levelTitles = { "ROBOTS: The City",
                                                  "Rodney",
                                                  "Piper & Crank",
                                                  "Fender" };
    
    /**
     * Four intro texts matching levelTitles index for index. The first is one long literal with
     * escaped quotes around a menu name; each of the others restates the matching
     * levelInstructions entry in the third person, so changing the controls described in one
     * leaves the other out of step.
     */
    public final static String[] levelIntroTexts = { "Welcome to Robots: The Game!\n\nScan the City with the magnetic Robot Finder to find Rodney Copperbottom and his friends.  Help them earn new parts for Rodney's greatest invention - the Wonderbot! You'll also unlock Collector Cards introducing characters from Robots: the Movie. Select \"Collector Cards\" from the main menu screen to view the cards you've unlocked.",
                                                     "Rodney Copperbottom is helping his dad wash"+
                                                        " dishes at work. Help him finish 5 levels to"+
                                                        " earn the Copper Bolt for the Wonderbot."+
                                                        " But, don't let the dishes hit the floor!\n\n"+
                                                        "- Press LEFT on the D-Pad to move Rodney\n"+
                                                        "- Release the D-Pad button and Rodney will automatically move right",
											
                                                        
                                                        
                                                     "Piper Pinwheeler and Crank Casey are collecting oil. "+
                                                        "Help them complete 8 levels so they can get enough "+
                                                        "oil for the Wonderbot.\n\n- Use the D-Pad to move"+
                                                        " Piper to the correct location\n- Press OK and"+
                                                        " Crank will pour",
											
                                                        
                                                     "Fender has entered the dance contest at"+
                                                        " Bigweld's Ball. Finish 8 levels to win"+
                                                        " First Prize: the Champion Microchip.\n\n"+
                                                        "- Memorize the dance moves as they appear\n"+
                                                        "- When the circle lights up, it's your "+
                                                        "turn to dance\n- Use the D-Pad to repeat "+
                                                        "the dance moves in the correct order" };
}
