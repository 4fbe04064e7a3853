/*
 * Builds a single-image sprite that starts hidden, sits at the bottom of the screen, and is drawn
 * no more than 40 pixels either side of the horizontal centre. loadImages must run first: the
 * constructor reads images[0] and throws NullPointerException otherwise.
 */
package com.ixvovio.game;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Paddle extends Sprite {

    private static Image images[];

    public Paddle (int screenWidth, int screenHeight) {
        super(images, screenWidth/2, screenHeight - images[0].getHeight(),
            0, 12, screenWidth, screenHeight, 1);
        hidden = true;
        centerX = screenWidth/2;
        anchor = centerX - 40;
        burst = centerX + 40;
    }

    public static void loadImages() throws IOException {
        images = new Image[1];
        images[0] = GameMIDlet.resources.getImage(2);        
    }

    /**
     * Copies posX and posY into the drawn position, clamping x to the same bounds stored in anchor
     * and burst; with centreX 88, posX 150 becomes 128 and posX 10 becomes 48.
     */
    public void update(Paddle r) {
        // keep the paddle within 40 pixels of the center
        screenX = posX;
        if (screenX < centerX - 40)
        	screenX = centerX - 40;
        if (screenX > centerX + 40)
        	screenX = centerX + 40;
        screenY = posY;
    }
}
