/*
 * Draws a full-screen score table: a bold title centred at the top, a "Name"/"Score" header with
 * an underline, then one row per activeNames entry beside the matching activeScores value. All
 * text is read from the GameMIDlet captured at construction, fresh on every repaint.
 */
package com.ixvovio.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameMIDletClosure extends Canvas {
    /**
     * Captured once when the canvas is built, so GameMIDlet.instance must already be set by then;
     * paint dereferences it and would throw NullPointerException on null.
     */
    private GameMIDlet midlet = GameMIDlet.instance;

    public void paint( Graphics g )
    {
        Font f = g.getFont();
        Font titleFont = Font.getFont( f.getFace(), Font.STYLE_BOLD, f.getSize() );  
        int lineHeight = g.getFont().getHeight();
        int nameX = getWidth() / 2 - ( 5 + titleFont.stringWidth( "Name" ) );
        int scoreX = getWidth() / 2 +  ( 5 + titleFont.stringWidth( "Score" ) );
        final int titleX = ( getWidth() - titleFont.stringWidth( midlet.listTitle ) ) / 2;
        // Centres title-plus-list vertically, and the max below keeps it under the title row. E.g.
        // height 200, 5 names at 12 px, bold height 14: (200 - (60 + 14 + 3)) / 2 = 61; with 20
        // names the result is -28 and is raised to 17.
        int headerY = ( getHeight() - ( midlet.activeNames.length * lineHeight + titleFont.getHeight() + 3 ) ) / 2;

        headerY = Math.max( headerY, titleFont.getHeight() + 3 );
        
        g.setFont( titleFont );
        g.setColor( 0xffffff );
        g.fillRect( 0, 0, getWidth(), getHeight() );
        g.setColor( 0x000000 );
        g.drawString( midlet.listTitle, titleX, 1, Graphics.TOP|Graphics.LEFT );
        g.drawString( "Name", nameX, headerY, Graphics.TOP|Graphics.LEFT );
        g.drawString( "Score", scoreX, headerY, Graphics.TOP|Graphics.RIGHT );
        g.drawLine( nameX, headerY + titleFont.getHeight() + 1, scoreX, headerY + titleFont.getHeight() + 1 );
        
        headerY += titleFont.getHeight() + 3;
        
        g.setFont( f );
        
        for (int i=0; i < midlet.activeNames.length; i++)
        {
            g.drawString( midlet.activeNames[i], 
                          nameX, 
                          headerY + i * lineHeight, 
                          Graphics.TOP|Graphics.LEFT );
            // activeScores is indexed by the same i as activeNames, so it must be at least as
            // long, or this throws ArrayIndexOutOfBoundsException.
            g.drawString( String.valueOf( midlet.activeScores[i] ), 
                          scoreX, 
                          headerY + i * lineHeight, 
                          Graphics.TOP|Graphics.RIGHT );
        }                
    }
}
