/*
 * Full-screen Nokia canvas that draws the game in four ordered layers, shows timed messages, runs
 * a two-step splash that ends by shutting the midlet down, and lays out a scrollable text or list
 * dialog with optional intro images above its text. A key press goes first to the emulated soft
 * keys, then to a visible dialog, then wakes a waiting splash, and otherwise becomes a bit in
 * pendingKeys, which the game loop drains with takePendingKeys. beginSession must run before keys
 * can be queued, because it creates the input lock that resetScreen later clears. Dialog content
 * set by showTextDialog or showListDialog is turned into row counts by recalcDialog, which
 * paintDialog and handleAction then read.
 */
package com.ixvovio.game;

import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Implements Runnable only for the splash sequence that showScreen starts on its own thread.
 */
public class GameCanvas extends FullCanvas implements Runnable
{
    /**
     * Soft-key slots: addCommand puts OK-type commands in the left slot and every other type in
     * the right one, so a later command for the same side replaces the earlier one.
     */
    private Command leftCommand;
    private Command rightCommand;
    private CommandListener commandListener;
    /**
     * Pixels reserved at the bottom for command labels; getHeight reports this much less than the
     * real panel.
     */
    private final int softKeyBarHeight = 15;
    public void setCommandListener(CommandListener l) { commandListener = l; }
    public void addCommand(Command c) {
        if (c.getCommandType() == Command.OK) leftCommand = c;
        else rightCommand = c;
    }
    /**
     * A slot is cleared only when it holds this exact Command object, so passing null or an
     * unrelated command leaves both slots as they were.
     */
    public void removeCommand(Command c) {
        if (c == rightCommand) rightCommand = null;
        if (c == leftCommand) leftCommand = null;
    }
    /**
     * Every size the constructor captures comes through this override, so screen, dialog and
     * message layout all exclude the soft-key bar, while super.getHeight still gives the full
     * panel.
     */
    public int getHeight() { return super.getHeight() - softKeyBarHeight; }
    /**
     * Key code -6 triggers the left command and -7 the right one; any exception thrown by the
     * listener is swallowed so key handling continues.
     */
    private void fireSoftKey(int keyCode) {
        try {
            if (commandListener == null) return;
            if (keyCode == -6 && leftCommand != null)
                commandListener.commandAction(leftCommand, this);
            else if (keyCode == -7 && rightCommand != null)
                commandListener.commandAction(rightCommand, this);
        } catch (Exception ignored) {}
    }
    /**
     * Paints the bar only when at least one command is set: a black strip below getHeight, with
     * the labels bottom-anchored at the full panel height, the left one at x 0 and the right one
     * against the right edge.
     */
    private void drawSoftKeys(Graphics g) {
        try {
            if (leftCommand == null && rightCommand == null) return;
            int barY = super.getHeight();
            g.setClip(0, getHeight(), super.getWidth(), softKeyBarHeight);
            g.setColor(0x000000);
            g.fillRect(0, getHeight(), super.getWidth(), softKeyBarHeight);
            g.setFont(Font.getDefaultFont());
            g.setColor(0xFFFFFF);
            if (leftCommand != null) {
                g.drawString(leftCommand.getLabel(), 0, barY, Graphics.LEFT | Graphics.BOTTOM);
            }
            if (rightCommand != null) {
                g.drawString(rightCommand.getLabel(), super.getWidth(), barY, Graphics.RIGHT | Graphics.BOTTOM);
            }
        } catch (Exception ignored) {}
    }
    GameMIDletRBT midlet;
	
    /**
     * Static copies of the screen size, written by the constructor and readable without an
     * instance.
     */
    int screenWidth, screenHeight;
    public static int sharedWidth;
    public static int sharedHeight;
    int centerX, centerY;
    private int focusIndex;

    /**
     * Both flags are set by beginSession and resetScreen and are cleared by layer 1 of paint after
     * the game has drawn.
     */
    public boolean needsRepaint;
    boolean refreshPending; 
    private Font titleFont;
    private int titleFontHeight;
    int baseY;
    
    int marginY;
    int bottomY;
    int bottomMargin;
    int topY;
    int contentBottom;

    // screen mode of operation
    static final int MODE_NORMAL = 0;    
    static final int MODE_FADEIN = 1;
    static final int MODE_FADEOUT = 2;
    static final int MODE_ALLBLACK = 3;
    static final int MODE_FRAMED = 4;
    private int mode;            // how the screen is being drawn
    Image backgroundImage; // shown while fading in
    Image overlayImage;   // shown while fading out
    Image thumbnailImage;
    /**
     * Colour for the one-time clear in the non-normal modes; setMode chooses it.
     */
    private int backgroundColor = 0x00FFFFFF;
    /**
     * Set by setMode and showScreen; layer 0 does one full clear and then resets it.
     */
    public boolean clearPending;

    /**
     * Centred multi-line message drawn downward from the screen middle; scrollMessage removes it
     * on the call after messageScroll drops below zero.
     */
    private String[] messageLines;
    private int messageScroll;
    
    /**
     * Banner text and its remaining milliseconds, counted down by scrollMessage.
     */
    private String messageText;
    private int messageTimer;
    private int messageDuration;
    
    public int messageTopY;
    public int messageLeftX;
    public int messageWidth;
    
    
    /**
     * Created by beginSession and nulled by resetScreen; while it is null, queueKey drops every
     * key.
     */
    private Object inputLock;
    long pendingKeys;   // a bitset of keys waiting to be processed
    /**
     * Maps a key code or game action, used as the index, to a single-bit mask; -1 entries and any
     * index at or past the table length are ignored by queueKey.
     */
    private static long keyCodeToBit[] = {
        -1,
        1,
        2,
        -1,
        -1,
        4,
        8,
        -1,
        16,
        32,
        64,
        128,
        256,
        -1,
        -1,
        -1,
        -1,
        -1,
        -1,
        -1,
        -1,
        -1,
        -1,
        -1,
        -1,
        -1,
        -1,
        -1,
        -1,
        -1,
        -1,
        -1,
        -1,
        -1,
        -1,
        512,
        -1,
        -1,
        -1,
        -1,
        -1,
        -1,
        1024,
        -1,
        -1,
        -1,
        -1,
        -1,
        2048,
        4096,
        8192,
        16384,
        32768,
        65536,
        131072,
        262144,
        524288,
        1048576,
        -1,
        -1

    };

    public final static long actionBits[] = 
    {
        1,
        8,
        2,
        4,
        16
    };
    
    /**
     * Bits of the latest queued key while any of the four lowest pending bits is set; every key
     * release clears it.
     */
    public long lastKeyBits;

    /**
     * Sound played when the splash moves to its second image (negative means none), and the wait
     * in milliseconds before each splash step.
     */
    private int splashSound;
    private int waitMillis;

    public static final Command blankCommand = new Command ("", Command.ITEM, 1000);
    
    /**
     * Id of the cached content image, -1 for none; setContentImage reloads only when the id
     * changes.
     */
    private int imageId;
    /**
     * Extra header pixels that recalcDialog adds; setContentImage resets it to zero.
     */
    private int extraHeight;
    private Image contentImage;

    private int imageX, imageY, imageAnchor;

    private String[] dialogLines;
    private Command dialogLeftCommand, dialogRightCommand;
    /**
     * Forces layer 0 to repaint the fill and content image on the next paint, even when rounded
     * corners would otherwise skip it.
     */
    private boolean contentRedraw;
    public int fillColor = 0x00FFFFFF;

    /**
     * Drawable size captured once in the constructor, already without the soft-key bar.
     */
    private int fullWidth, fullHeight;
    /**
     * Row pitch for dialog text, one pixel less than the body font height.
     */
    private int lineHeight;
    private Font bodyFont;
    private Font listFont;
    private int listLineHeight;
    
    /**
     * Entry w holds the number of newline splits at or before row w, so w minus its entry is the
     * index of the original item that row came from.
     */
    private int[] wrappedLineMap = new int[15]; // mapping from wrapped lines to index of actual list items

    /**
     * How many items wrapDialogLines split at a newline, which is how many more rows listItems has
     * than there were items.
     */
    private int paragraphBreaks;
    private String[] listItems;
    /**
     * Optional right-aligned text for each row, indexed like the rows of listItems.
     */
    private String[] rightColumns;
    private boolean scrollbarEnabled;
    private int dialogBackgroundColor;
    private int highlightColor;
    private int textColor;

    /**
     * While set, handleDialogKey uses any key only to wake threads waiting on this canvas.
     */
    private boolean waitingForKey;
    private boolean dialogVisible; 
    /**
     * True for text dialogs and non-scrolling lists: no row highlight, scrolling moves the top
     * row, and FIRE sends dialogRightCommand.
     */
    private boolean useDialogCommands;
    /**
     * selectedIndex is the chosen item, or the top row in text dialogs; scrollIndex is its offset
     * below the first visible row, so their difference is the first row drawn.
     */
    private int scrollIndex;
    private int selectedIndex;
    private int innerWidth;
    /**
     * Height of the text area below the header, which recalcDialog snaps to whole rows plus
     * padding.
     */
    private int dialogInnerHeight;
    private int visibleLineCount;
    private int headerHeight;
    int dialogX, dialogWidth, dialogY, dialogHeight;
    int dialogPadding;
    boolean roundedCorners;
    
    /**
     * dialogLines must exist before layoutDialog runs, because recalcDialog reads its title slot;
     * the default layout is an 8-pixel margin and padding with a scrollbar and the default
     * colours.
     */
    public GameCanvas(GameMIDletRBT midlet)
    {
        this.midlet = midlet;
        this.imageId = -1;
        this.extraHeight = 0;
        this.selectedIndex = 0;
        this.contentImage = null;
        this.fullWidth = getWidth();
        this.fullHeight = getHeight();
        bodyFont = this.midlet.defaultFont;
        // Dialog rows are spaced one pixel tighter than the font height.
        this.lineHeight = bodyFont.getHeight() - 1;
        listFont = this.midlet.boldFont;
        this.listLineHeight = listFont.getHeight();
        
        this.dialogLines = new String[2];
        layoutDialog(8, 8, true, 0, 0x00FFD700, 0x00FFFFFF);
        sharedWidth = screenWidth = getWidth();
        centerX = screenWidth / 2;
        sharedHeight = screenHeight = getHeight();
        centerY = screenHeight / 2;
        
        titleFont = this.midlet.defaultFont;
        titleFontHeight = titleFont.getHeight();
        
        messageTopY = 15;
        
        messageLeftX = 12;
        
        messageWidth = screenWidth - messageLeftX;

    }
    
    /**
     * Sets the play layout, with content running from topY 0 down to 36 pixels above the bottom,
     * creates the input lock so keys start queuing, and enters MODE_ALLBLACK with a full clear
     * pending. Example: a screenHeight of 193 gives bottomY and contentBottom of 157.
     */
    public void beginSession() {
        topY = 0;
        bottomMargin = 36;
        bottomY = screenHeight - bottomMargin;
        contentBottom = screenHeight - bottomMargin - topY;
        marginY = 30;
        baseY = topY;
        inputLock = new Object();
        pendingKeys = 0;
        refreshPending = true;
        needsRepaint = true;
        setMode(MODE_ALLBLACK);
    }

    /**
     * The fade modes and MODE_ALLBLACK clear to black and MODE_FRAMED to white; MODE_NORMAL keeps
     * the previous colour, since its painting uses fillColor instead. A full clear is requested
     * for every mode.
     */
    public final void setMode(int newMode)
    {
        switch (newMode)
        {
            case MODE_FADEIN:
                this.backgroundColor = 0x00000000;
                break;
            case MODE_FADEOUT:
                this.backgroundColor = 0x00000000;
                break;
            case MODE_ALLBLACK:
                this.backgroundColor = 0x00000000;
                break;
            case MODE_FRAMED:
                this.backgroundColor = 0x00FFFFFF;
                break;
        }
        
        this.clearPending = true;

        this.mode = newMode;
    }
    
    /**
     * Returns to MODE_NORMAL and drops the queued keys, both messages and the lock, so later keys
     * are discarded until beginSession runs again.
     */
    public void resetScreen()
    {
        this.inputLock = null;
        this.pendingKeys = 0;
        this.refreshPending = true;
        this.needsRepaint = true;
        this.messageLines = null;
        this.messageText = null;
        this.messageScroll = 0;
        this.messageTimer = 0;
        this.setMode(MODE_NORMAL);
    }
    
    
    /**
     * Advances the message timers by elapsed milliseconds, but only in MODE_ALLBLACK while the
     * game is not paused. A counter is cleared on the call after it goes negative: with
     * messageTimer at 3000 and elapsed at 1000, it reads 2000, 1000, 0, then -1000, and the fifth
     * call removes the text.
     */
    public void scrollMessage(int elapsed) {
        // Negative steps are ignored, so the timers never move backwards.
        if (elapsed<0) return;
        if ((mode != MODE_ALLBLACK) || midlet.game.isPaused()) return;
        if (messageLines != null) {
            if (messageScroll < 0) { messageLines = null; } // all done
            messageScroll -= elapsed;
        }
        if (messageText != null) {
            if (messageTimer < 0) { messageText = null; } // all done
            else messageTimer -= elapsed;
        }
    }

    /**
     * Layers run in the fixed order 0 to 3; an exception in one layer skips the rest, but the
     * soft-key bar is still drawn last, on top of everything.
     */
    public void paint(Graphics g)
    {
        try
        {
            for (int i = 0; i < 4; i++)
            {
                paintLayer(g, i);
            }
        }
        catch (Exception e)
        {
        }
        drawSoftKeys(g);
    }
    
    
    /**
     * Layer 0 is the background, layer 1 the game and messages, and layer 2 the dialog and its
     * header; layer 3 draws nothing in any mode.
     */
    protected void paintLayer(Graphics g, int layer)
    {
        boolean clearScreen = this.clearPending;

        switch (layer)
        {
            case 0:
                switch (this.mode)
                {
                    case MODE_FADEIN:
                    case MODE_FADEOUT:
                    case MODE_ALLBLACK:
                    case MODE_FRAMED:
                        // The clear happens once per request, over a fixed 176 by 208 rectangle;
                        // later frames paint over the previous picture.
                        if (clearScreen)
                        {
                            clearPending = false;
                            g.setColor(this.backgroundColor);
                            g.setClip(0, 0, 176, 208);
                            g.fillRect(0, 0, 176, 208);
                        }
                        // The first splash step shows overlayImage and the second step shows
                        // backgroundImage, both at the top-left corner.
                        if ((this.mode == MODE_FADEOUT) && (overlayImage != null))
                        {
                            g.drawImage(overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                        }
                        else if ((this.mode == MODE_FADEIN) && (backgroundImage != null))
                        {
                            g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                    case MODE_NORMAL:
                    default:
                        // With rounded corners, the fill and image are repainted only on request,
                        // while waiting for a key, or when there is no image; without rounded
                        // corners they are repainted on every paint. The caller's colour is
                        // restored for the later layers.
                        if (!this.roundedCorners || this.contentRedraw || this.waitingForKey || contentImage == null)
                        {
                            int oldColor = g.getColor();
                            g.setColor(this.fillColor);
                            g.fillRect(0, 0, this.fullWidth, this.fullHeight);
                            g.setColor(oldColor);
                            this.contentRedraw = false;
                            if (contentImage != null)
                            {
                                g.setClip(0, 0, fullWidth, fullHeight);
                                g.drawImage(contentImage, imageX, imageY, imageAnchor);
                            }
                        }
                }
                break;
            case 1:
                switch (this.mode)
                {
                    case MODE_ALLBLACK:
                    case MODE_FRAMED:
                        // The game draws first so that the messages appear over it.
                        midlet.game.paint(g);
                        
                        // Either flag clears refreshPending here; needsRepaint is cleared without
                        // condition after the messages are drawn.
                        if (refreshPending | (needsRepaint))
                        {
                            refreshPending = false;

                        }   
                        
                        g.setClip(0, 0, screenWidth, screenHeight);
                        
                        if (messageLines != null)
                        {
                            // Lines stack downward from the vertical centre, one list-font row
                            // apart.
                            int textY = centerY;
                            int lineCount = messageLines.length;
                            g.setFont(this.listFont);
                    
                            for (int i = 0; i < lineCount; i++)
                            {
                                GameCanvas.drawText(g, messageLines[i], centerX, textY, 0x00FFFFFF, 0, Graphics.TOP | Graphics.HCENTER);
                                textY += listLineHeight;
                            }
                        }
                        
                        if (messageText != null)
                        {
                            // The banner starts half a row above messageTopY and is clipped to one
                            // title-font row; with messageTopY at 15 and a 14-pixel row, it starts
                            // at y 8.
                            int textY = messageTopY - listLineHeight / 2;
                            g.setFont(this.listFont);
                            g.setClip(messageLeftX, textY, messageWidth, titleFontHeight);
                            GameCanvas.drawText(g, messageText, messageLeftX, textY, 0x00000000, 0x00FFFFFF, Graphics.TOP | Graphics.LEFT);
                        }
                        
                        needsRepaint = false;
                        
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                if (this.isDialogVisible() == true)
                {
                    paintDialog(g);
                }
                
                // The header is laid out bottom-up: y starts on the last header row, the subtitle
                // goes there and the title one row above. Example: dialogY 8, lineHeight 12 and
                // both lines set give headerHeight 24, so the subtitle is at y 20 and the title at
                // y 8. The header is drawn whenever a title exists, even when the dialog is
                // hidden.
                int y = this.headerHeight + this.dialogY - lineHeight;
                int x = this.dialogX + (this.dialogWidth >> 1);
                
                if (dialogLines[0] != null)
                {
                    g.setFont(bodyFont);
                    
                    g.setColor(this.textColor);

                    if (dialogLines[1] != null)
                    {
                        g.drawString(dialogLines[1], x, y, Graphics.TOP | Graphics.HCENTER);
                        y -= lineHeight;
                    }

                    g.drawString(dialogLines[0], x, y, Graphics.TOP | Graphics.HCENTER);
                }
                
                break;
            case 3:
                switch (this.mode)
                {
                    case MODE_FRAMED:
                        break;
                    default:
                        break;
                }
                break;
        }
    }
    
    /**
     * Marks the midlet paused; when the midlet is in state 23, it is moved to the state that
     * returnState reports.
     */
    public void hideNotify() {
        midlet.paused = true;
        if (midlet.state == 23) midlet.enterState(midlet.returnState());
    }

    public void showNotify() {
        midlet.paused = false;
    }    
    
    
    public void clearMessages()
    {
        messageLines = null;
        messageText = null;
    }
    
    public final void showMessage(String text)
    {
        this.showMessageFor(text, 3000);
    }
    
    public final boolean hasMessage()
    {
        return (this.messageText != null);
    }
    
    /**
     * In MODE_FRAMED the timers are left untouched, and since scrollMessage counts down only in
     * MODE_ALLBLACK, the text stays until it is cleared or a later countdown removes it.
     */
    public final void showMessageFor(String text, int timeout)
    {
        this.messageText = text;
        if (this.mode != MODE_FRAMED)
        {
            this.messageDuration = timeout;
            this.messageTimer = timeout;
        }
    }

    /**
     * The unlocked check is a fast path for the empty case; the read and the reset happen together
     * under the lock, so a key queued between them is not lost. Each call returns every bit
     * gathered since the previous call.
     */
    public long takePendingKeys() {
        long keys = 0;
        if (pendingKeys != 0) {
            synchronized( inputLock ) {
                keys = pendingKeys;
                pendingKeys = 0;
            }
        }
        return keys;
    }


    /**
     * Soft keys fire on every press, even when a dialog then consumes the key. A visible dialog
     * takes the key under the midlet's lock; during either splash step, a key wakes run so the
     * splash moves on early; only otherwise is the key queued for the game.
     */
    public void keyPressed(int keyCode) {
        fireSoftKey(keyCode);
        synchronized( midlet ) {
            if( isDialogVisible() ) {
                handleDialogKey( keyCode );
                return;
            }
        }
        if( ( mode == MODE_FADEIN ) || ( mode == MODE_FADEOUT ) ) {
            // Stop!
            synchronized( this ) {
                notifyAll();
            }
            return;
        }

        queueKey(keyCode);
    }
    
    public void keyReleased(int keyCode)
    {
        lastKeyBits = 0;
    }
    
    /**
     * Key code 20 and every negative code are replaced by their game action before the table
     * lookup. Codes past the table end or mapping to -1 are dropped, and so is every key while
     * inputLock is null.
     */
    private void queueKey( int keyCode ) {
        long keyBits;
        if( keyCode == 20 ) {
            keyCode = getGameAction( keyCode );
        }
        if (keyCode < 0) keyCode = getGameAction(keyCode);
        keyBits = ((keyCode < keyCodeToBit.length) ? keyCodeToBit[ keyCode ] : -1L);
        if( keyBits > 0 && inputLock != null ) {
            synchronized( inputLock ) {
                pendingKeys |= keyBits;
            }
            // This tests all pending bits, not just this key's: once any of the four lowest bits
            // is pending, each further queued key becomes lastKeyBits.
            if ( ( pendingKeys & 0xFL ) != 0 ) lastKeyBits = keyBits;
        }
        
    }

    /**
     * Acts only if the mode is the first splash step when the thread starts: it shows the overlay,
     * waits waitMillis or until a key notifies this canvas, switches to the second image, plays
     * splashSound unless it is negative, waits again, then shuts the midlet down.
     */
    public void run()
    {
        try
        {
            if (mode == MODE_FADEOUT)
            {
                repaint();
                // serviceRepaints pushes the image onto the screen before the wait begins.
                serviceRepaints();
                synchronized (this)
                {
                    this.wait(this.waitMillis);
                }
                this.setMode(MODE_FADEIN);
                repaint();
                serviceRepaints();
                if (splashSound >= 0)
                {
                    midlet.playSound(splashSound, 0);
                }
                synchronized (this)
                {
                    this.wait(this.waitMillis);
                }
                midlet.shutdown();
            }
        }
        catch (Exception e)
        {}
    }


    /**
     * Makes this canvas current and enters the first splash step. The thread starts only for a
     * positive sleepTime, since wait(0) would block until a key arrives; with 0 or less the
     * overlay stays up and no shutdown follows.
     */
    public void showScreen(int sound, int sleepTime)
    {
        Display.getDisplay(midlet).setCurrent(this);
        this.clearPending = true;
        this.splashSound = sound;
        this.waitMillis = sleepTime;
        this.setMode(MODE_FADEOUT);
        if (sleepTime > 0)
        {
            new Thread(this).start();
        }
    }

    public final static void drawText(Graphics g, String text, int x, int y, int color1, int color2, int alignment)
    {
        g.setColor(color1);
        g.drawString(text, x, y, alignment);
    }
    
    /**
     * Greedy wrap to dotWidth pixels: characters are added until a newline or until the next one
     * would overflow. A line that stops on a space or newline breaks there and drops that
     * character. A line that stops mid-word backs up to its last space or, if it has none, splits
     * the word and carries the overflow character to the next line. Empty text gives no lines.
     */
    public final static String[] wrapText(String text, int dotWidth, Font font) {
        int limit = text.length();
        // The initial capacity is the whole text width divided by dotWidth, so dotWidth must be
        // positive.
        Vector v = new Vector( font.stringWidth( text )/dotWidth, 4 );
        boolean added = false;
        int width = 0;
        int start = 0;
        int last = -1;
        int i = 0;
        for( ;i < limit; ) {
            last = -1;
            //--- determine the text range to draw
            for( ; i < limit; i++ ) {
                char c = text.charAt( i );
                if( c == '\n' ) break;
                int charWidth = font.charWidth( c );
                if( width + charWidth > dotWidth ) break;
                width += charWidth;
                if( c == ' ' ) last = i;
            }
            // last is an absolute index, so a space at index 0 of the whole text never counts as a
            // break point.
            if( i < limit ) {
                switch( text.charAt( i ) ) {
                    case ' ':
                    case '\n':
                        break;

                    default:
                        // Oops, we've just ended in the middle of a word.
                        if( last > 0 ) {
                            // ..but, we can back off a bit if we've passed any spaces
                            i = last;
                        } else {
                            // ..otherwise, we will have to break this word.
                            added = true;
                        }
                }
            }
            // Example with 6-pixel characters and dotWidth 30: "hello world" stops on the space at
            // index 5 and gives "hello", then "world". "abcdefg" has no space, so it gives
            // "abcde", and the next line restarts at f with f already counted, giving "fg".
            v.addElement( i > start ? text.substring( start, i ) : "" );
            i++;
            // After a forced split, start steps back one so the overflow character begins the next
            // line, and width is seeded with that character because the scan resumes just after
            // it.
            start = i - ( added ? 1 : 0 );
            width = added ? font.charWidth( text.charAt( start ) ) : 0;
            added = false;
        }
        String[] lines = new String[ v.size() ];
        for( i=0; i<lines.length; i++) {
            lines[i] = (String)v.elementAt( i );
        }
        return lines;
    }
    
    public void showCenteredWindow( int id ) {
        setContentImage( id, fullWidth/2, fullHeight/2, Graphics.VCENTER | Graphics.HCENTER );
    }
    
    public Image getContentImage()
    {
        return this.contentImage;
    }

    /**
     * The cached image is kept when the id is unchanged, so repeated calls only move it; a new id
     * drops it, and a non-negative id loads it through midlet.getImage. extraHeight is reset here,
     * but header sizes change only at the next recalcDialog.
     */
    public void setContentImage( int id, int x, int y, int anchor )
    {
        imageX = x;
        imageY = y;
        imageAnchor = anchor;
        extraHeight = 0;
        if( id != imageId ) contentImage = null;
        imageId = id;
        if( ( contentImage == null ) && ( imageId >= 0 ) )
        {
            contentImage = midlet.getImage( imageId, 0 );
        }
    }
    
    /**
     * Commands are swapped only when they differ by identity. The slot each one lands in is
     * decided by its command type in addCommand, not by which argument carried it.
     */
    public void setDialogCommands(  Command left, Command right ) {
        if( left != dialogLeftCommand ) {
            removeCommand( dialogLeftCommand );
            if( left != null ) addCommand( left );
        }

        if( right != dialogRightCommand ) {
            removeCommand( dialogRightCommand );
            if( right != null ) addCommand( right );
        }
        dialogLeftCommand = left;
        dialogRightCommand = right;
    }
    
    public void requestRedraw()
    {
        contentRedraw = true;
    }

    /**
     * Hides the dialog and drops its rows, columns, header and soft keys; the layout is not
     * recomputed here, because the show methods do that afterwards.
     */
    public void clearDialog() {
        requestRedraw();
        dialogVisible = false;
        waitingForKey = false;
        listItems = null;
        rightColumns = null;
        setDialogCommands( null, null );
        dialogLines[1] = dialogLines[0] = null;
    }
    

    /**
     * While waitingForKey is set, any key only wakes the waiters. Otherwise the key becomes a game
     * action; only UP and DOWN report handled, so only they schedule a midlet update.
     */
    public void handleDialogKey( int keyCode ) {
        if( waitingForKey ) {
            synchronized( this ) {
                notifyAll();
            }
            return;
        }
        boolean handled = false;
        if( isDialogVisible() )
            handled = handleAction( getGameAction( keyCode ) );
        if (handled) midlet.scheduleUpdate();
    }

    public boolean isDialogVisible() {return dialogVisible;}
    public boolean isListDialog() {return dialogVisible && !useDialogCommands;}

    /**
     * Wraps to the inner width: the dialog width minus padding on both sides, minus 5 pixels for
     * an enabled scrollbar, for example 160 - 16 - 5 = 139. These rows are not split again by
     * wrapDialogLines, because useDialogCommands is true.
     */
    public void showTextDialog( String title, String subtitle, String text, int selection ) {
        clearDialog();
        dialogLines[0] = title;
        dialogLines[1] = subtitle;
        listItems = wrapText( text, dialogWidth - 2*dialogPadding - (scrollbarEnabled ? 5 : 0), bodyFont );
        dialogVisible = true;
        useDialogCommands = true;
        recalcDialog();
    }

    /**
     * With disableScroll true, the list behaves like a text dialog. After layout, selectedLineNum
     * is read as a row number and turned into an item index by subtracting its wrappedLineMap
     * entry, and that many DOWN steps are replayed, each sending blankCommand to the midlet.
     * Example: for rows A, B, C (from "B\nC") and D, row 3 has entry 1, so two steps select D.
     */
    public void showListDialog( String title, String subtitle, String[] items, String[] rightColumns, boolean disableScroll, int selectedLineNum ) {
        clearDialog();
        dialogLines[0] = title;
        dialogLines[1] = subtitle;
        listItems = items;
        this.rightColumns = rightColumns;
        dialogVisible = true;
        useDialogCommands = disableScroll;
        recalcDialog();
        int scroll = selectedLineNum - wrappedLineMap[ selectedLineNum ]; // calculate wrapped line number
        while (scroll-- > 0)
        {
            handleAction( Canvas.DOWN );
        }
    }

    /**
     * Centres the dialog with an equal margin on every side and rounded corners; margin 8 on a 176
     * by 193 area gives a 160 by 177 box at 8, 8.
     */
    public void layoutDialog( int margin, int padding, boolean scrollbar, int bkgrd, int hilite, int color ) {
        setDialogLayout( margin, margin, fullWidth - margin*2, fullHeight - margin*2, padding, scrollbar, true, bkgrd, hilite, color );
    }
    
    /**
     * Stores the geometry and colours, then recomputes the rows, which also resets the selection
     * to the top.
     */
    public void setDialogLayout(
        int x, int y, 
        int w, int h, 
        int padding,
        boolean scrollbar, boolean roundes,
        int bkgrd, 
        int hilite, int color ) {
        dialogX = x;   
        dialogY = y;
        dialogWidth = w;  
        dialogHeight = h;
        dialogPadding = padding;
        scrollbarEnabled = scrollbar;
        roundedCorners = roundes;
        dialogBackgroundColor = bkgrd;
        highlightColor = hilite;
        textColor = color;
        recalcDialog();
    }
    
    /**
     * Draws rows from firstItem up to displayCount, highlighting every row of the selected item in
     * list dialogs. The background is filled here only with rounded corners; otherwise the fill
     * from layer 0 shows through.
     */
    private void paintDialog( Graphics g ) {
        int oldColor = g.getColor();
        Font oldFont = g.getFont();
        
        g.setFont( isListDialog() ? listFont : bodyFont );
          
        g.setClip( dialogX, dialogY, innerWidth, dialogInnerHeight+headerHeight );
        
        g.setColor( dialogBackgroundColor );
        
        if ( roundedCorners )
        {
            g.fillRoundRect( dialogX, dialogY, innerWidth, dialogInnerHeight+headerHeight, 10, 10 );
        }
        
        // In text dialogs scrollIndex stays 0, so the window starts at the selection and scrolls
        // one row per step.
        int firstItem = selectedIndex - scrollIndex;
        int displayCount = firstItem + visibleLineCount;
        int x = dialogX + dialogPadding;
        int rightEdge = fullWidth - x - 2;
        int y = dialogY + headerHeight + dialogPadding;
        // Intro images take imageHeight pixels above the text and scroll away with it as the
        // selection moves down.
        boolean hasImage = midlet.introImages != null;
        int imageHeight = 0;        
        int lineSkip = 0;
           
        if (hasImage)
        {
            
            imageHeight = midlet.introImages[0].getHeight();
            // skip is how many image pixels are still visible. Example: imageHeight 40, lineHeight
            // 12 and selectedIndex 1 give skip 28, lineSkip 3 and itemSkip 1, so one row fewer is
            // drawn, the text starts 28 pixels lower, and the images are drawn 12 pixels above
            // dialogY + 3.
            int skip = imageHeight - ( selectedIndex * lineHeight );
            lineSkip = imageHeight / lineHeight;
            if (skip >= 0)
            {
                int itemSkip = (imageHeight - skip)/lineHeight;
                firstItem -= itemSkip;
                if (firstItem < 0)
                {
                    firstItem = 0;
                }
                y += skip;
                displayCount -= itemSkip;
            }
            else
            {
                // Past the image, its height is subtracted as whole rows: selectedIndex 5 gives
                // skip -20 and moves the window back by 3 rows.
                firstItem -= lineSkip;
                displayCount -= lineSkip;
            }
            if (skip > 0)
            {
                int rows = midlet.introImages.length;
                if (rows != 0)
                {
                   int imageWidth = midlet.introImages[0].getWidth();
                   int gap = 3;
                   // The images sit side by side with 3-pixel gaps, centred: three 40-pixel images
                   // need 126 pixels, so on a 176-pixel screen they start at x 25.
                   int imageLeft = (screenWidth - ( (rows*imageWidth) + ((rows-1)*gap) ))/2;
                   int imageTop = (dialogY + gap) - ( imageHeight - skip );
                   int ourStep = imageWidth + gap;
                   
                   for (int scan = 0; scan < midlet.introImages.length; scan++)
                    {
                        g.drawImage(midlet.introImages[scan], imageLeft, imageTop, Graphics.TOP | Graphics.LEFT);
                        imageLeft += ourStep;
                    }
                }
            }
        }
        for( int i = firstItem; i < displayCount; i++ ) {
            int color;
            String line = listItems[i];
            
            // Row i belongs to item i minus wrappedLineMap[i], so both rows of a split item are
            // highlighted together.
            if( isListDialog() && ( i - wrappedLineMap[i] == selectedIndex ) )
            {
                color = highlightColor;
            }
            else
            {
                color = textColor;
            }
            g.setColor( color );
            g.drawString( line, x, y, Graphics.TOP | Graphics.LEFT );
            
            if( rightColumns != null )
            {
                // rightColumns is indexed by row, so it needs an entry for every row drawn.
                g.drawString( rightColumns[i], rightEdge, y, Graphics.TOP | Graphics.RIGHT );
            }
            y += lineHeight;
        }

        // The bar appears only when the rows plus the image height exceed the window and
        // scrollbars are enabled; the thumb's position and length are proportional to the
        // selection and the visible rows out of the total rows.
        if( ( ( listItems.length * lineHeight + imageHeight ) > visibleLineCount * lineHeight ) && scrollbarEnabled  )
        {
            int scX = dialogX + innerWidth - 5;
            int scY = dialogY + headerHeight + 5;
            int scW = 2;
            int scH = dialogInnerHeight - 10;
            int totalLines = listItems.length + lineSkip;
            int indX = (selectedIndex * scH) / totalLines;
            int indH = (visibleLineCount * scH) / totalLines;  
            
            // The thumb is clipped at the track end: scH 100, 20 rows, 5 visible and selectedIndex
            // 18 give indX 90 and indH 25, which is cut to 10.
            if ((scY + indX + indH) > (scY + scH))
            {
                indH = indH - ((scY + indX + indH) - (scY + scH));
            }
            g.setColor( 0x00000000 );
            g.fillRect( scX, scY, scW, scH );
            g.setColor( 0x00FFFFFF );
            g.fillRect( scX, scY+indX, scW, indH );
        }
        g.setClip( 0, 0, fullWidth, fullHeight );
        g.setFont( oldFont );
        g.setColor( oldColor );
    }
    
    
    /**
     * Moves the selection for UP and DOWN, or picks a command for FIRE, LEFT and RIGHT, and passes
     * any chosen command to midlet.commandAction. Only UP and DOWN return true, and they do so
     * even when the selection is already at a limit.
     */
    private boolean handleAction( int action ) {
        boolean handled = false;
        Command cmd = null;
        switch( action ) {
            case Canvas.DOWN:
            {
                // scroll list
                int maxSelectedIndex = listItems.length - 1 - paragraphBreaks;
                if (useDialogCommands ) maxSelectedIndex -= ( visibleLineCount - 1 );
                if (midlet.introImages != null)
                {
                    maxSelectedIndex += (midlet.introImages[0].getHeight()/lineHeight);
                }
                if( selectedIndex < maxSelectedIndex ) {
                    selectedIndex++;
                    // In list dialogs the cursor moves down inside the window until it reaches the
                    // last visible slot, after which the window scrolls instead.
                    if( !useDialogCommands && ( scrollIndex < visibleLineCount - 1 - paragraphBreaks ) ) scrollIndex++;
                    cmd = blankCommand;
                }
                handled = true;
                break;
            }
            case Canvas.UP:
            {
                // scroll list
                if( selectedIndex > 0 ) {
                    selectedIndex--;
                    if( !useDialogCommands && ( scrollIndex > 0 ) ) scrollIndex--;
                    cmd = blankCommand;
                }
                handled = true;
                break;
            }
            case Canvas.FIRE:
            {
                // FIRE sends dialogRightCommand in text dialogs and the standard list select
                // command otherwise.
                cmd = useDialogCommands ? dialogRightCommand : List.SELECT_COMMAND;
    
                break;
            }

            case Canvas.RIGHT:
            {
                cmd = midlet.nextCommand;
    
                break;
            }

            case Canvas.LEFT:
            {
                cmd = midlet.prevCommand;
    
                break;
            }

            default: handled = false;
        }
        if( cmd != null )
            midlet.commandAction( cmd, this );
        return handled;
    }

    /**
     * Adds the map entry at the selected index to it; for rows A, B, C (from "B\nC") and D, item 2
     * gives 2 + 1 = 3. Returns 0 when the index is past the map.
     */
    public int getSelectionLine()
    {
        if (selectedIndex < this.wrappedLineMap.length)
        {
            return selectedIndex + this.wrappedLineMap[selectedIndex];
        }
        else
        {
            return 0;
        }
    }
    
    /**
     * Resets the selection, then sizes the header as extraHeight plus one row for the title and
     * one for a subtitle, with the subtitle counted only when a title exists. Example: height 177,
     * a 24-pixel header, padding 8 and 12-pixel rows fit 11 rows, so 30 rows show 11 at a time and
     * the inner height becomes 148.
     */
    private void recalcDialog() {
        selectedIndex = scrollIndex = 0;
        paragraphBreaks = 0;
        headerHeight = 0;
        if( extraHeight > 0 ) headerHeight += extraHeight;
        if( dialogLines[0] != null ) {
            headerHeight += lineHeight;
            if( dialogLines[1] != null ) headerHeight += lineHeight;
        }
        innerWidth = dialogWidth;
        dialogInnerHeight = dialogHeight - headerHeight;   
        if( dialogLeftCommand != null ) dialogInnerHeight -= lineHeight + 2;
        // List rows are split at newlines first, so the counts include the extra rows; when
        // listItems is null, the previous visibleLineCount is kept and only capped.
        if( listItems != null ) {
            if( !useDialogCommands ) {
                wrapDialogLines( listItems );
            }
            visibleLineCount = listItems.length;
        }
        visibleLineCount = Math.min( visibleLineCount, ( dialogInnerHeight - 2*dialogPadding ) / lineHeight );
        dialogInnerHeight = ( visibleLineCount * lineHeight ) + 2*dialogPadding;

        requestRedraw();
    }
    
    /**
     * Splits each item at its first newline only, into two rows, and any later newline stays
     * inside the second row. The map grows to twice the item count when too small and never
     * shrinks. listItems is replaced by the resulting rows.
     */
    public void wrapDialogLines( String[]lines ) {
        Vector v = new Vector();
        int wrappedCount = 0;
        int lineCount = 0;
        paragraphBreaks = 0;
        if (2 * lines.length > wrappedLineMap.length) wrappedLineMap = new int[2 * lines.length]; // at most two lines an item
        for (int line = 0; line < lines.length; line++)
        {
            if (lines[line].indexOf("\n") != -1)
            {
                v.addElement( lines[line].substring(0, lines[line].indexOf("\n")) );
                // lineCount counts the splits so far: the first half of a split keeps the count
                // before the split, and the second half gets the count after it.
                wrappedLineMap[wrappedCount++] = lineCount++;

                v.addElement( lines[line].substring(lines[line].indexOf("\n") + 1, lines[line].length()) );
                wrappedLineMap[wrappedCount++] = lineCount;
                paragraphBreaks++;
            }
            else
            {
                wrappedLineMap[wrappedCount++] = lineCount;
                v.addElement( lines[line] );
            }
        }
        listItems = new String[ v.size() ];
        for (int i = 0; i < v.size(); i++ )
        {
            listItems[i] = (String)v.elementAt(i);
        }
    }
}
