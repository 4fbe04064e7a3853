/*
 * Draws a two-column marker that scrolls opposite the paddle and faces by which half of the screen
 * it lands in; loadImages must precede construction.
 */
package com.ixvovio.game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Pointer extends Sprite {

    public static Image[] images;

    public Pointer(int width, int height) {
        super(images, width / 2, height + (images[0].getHeight() / 4), 0, 6, width, height, 0);
        Sprite.centerX = width / 2;
    }

    public static void loadImages() throws IOException {
        images = new Image[1];
        images[0] = GameMIDlet.resources.getImage(12);
    }

    @Override
    public void tick() {
    }

    @Override
    public void update(Paddle paddle) {
        sheet = 0;
        frameWidth = images[0].getWidth() / 2;
        // Example: with centerX 88 and the paddle at 100, posX 120 lands at 108, in the right
        // half, so column 1.
        screenX = posX + (Sprite.centerX - paddle.posX);
        screenY = posY;
        if (screenX < Sprite.centerX) {
            frame = 0;
            frameCol = 0;
        } else {
            frame = 1;
            frameCol = 1;
        }
    }

    @Override
    public void draw(Graphics g) {
        super.drawClipped(g);
    }
}
