/*
 * Shows one whole image chosen by screenState. Screens 10 and 11 centre it, and screen 32 pans it
 * opposite the paddle, clamped to the image's spare width. loadImages must run before
 * construction, because the constructor reads images[0].
 */
package com.ixvovio.game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Splash extends Sprite {

    public static Image[] images;

    public Splash(int width, int height) {
        super(images, 0, 180, 0, 0, width, height, 0);
        Sprite.centerX = width / 2;
    }

    public static void loadImages() throws IOException {
        images = new Image[1];
        switch (GameMIDlet.screenState) {
            case 11:
                images[0] = GameMIDlet.resources.getImage(1);
                break;
            case 10:
                images[0] = GameMIDlet.resources.getImage(0);
                break;
            default:
                images[0] = GameMIDlet.resources.getImage(5);
                break;

        }
    }

    @Override
    public void update(Paddle paddle) {
        switch (GameMIDlet.screenState) {
            case 10:
            case 11:
                screenX = Sprite.centerX;
                // Drawing anchors at the bottom edge, so adding half the frame height centres the
                // image vertically.
                screenY = (screenHeight / 2) + (frameHeight / 2);
                break;
            case 32: {
                screenY = screenHeight;
                // Pans by 1.5 times the paddle offset; range keeps the image edges off screen.
                // Example: a 300-wide image on a 176-wide screen gives range 62.
                screenX = posX = Sprite.centerX - ((3 * (paddle.posX - Sprite.centerX)) / 2);
                int range = (frameWidth - screenWidth) / 2;
                if (screenX < Sprite.centerX - range) {
                    screenX = Sprite.centerX - range;
                }
                if (screenX > Sprite.centerX + range) {
                    screenX = Sprite.centerX + range;
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void tick() {
    }

    @Override
    public void draw(Graphics g) {
        super.draw(g);
        if (GameMIDlet.screenState == 11) {
            g.drawString("v1.0", GameMIDlet.canvasWidth - 20, GameMIDlet.canvasHeight - 3, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }
}
