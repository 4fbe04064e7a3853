/*
 * Base for every drawn sprite: it holds position, projected screen position and frame selection,
 * plus statics that all sprites share, namely state and subState for the play phase and centerX
 * for the screen centre. Subclasses compute screenX, screenY and frame in update, then draw either
 * a whole image or one clipped cell of a strip.
 */
package com.ixvovio.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Sprite {

    public static int ticks;
    public int posX;
    public int posY;
    public int depth;
    public int frameWidth;
    public boolean hidden = false;
    public int screenX;
    public int screenY;
    protected int frameCol = 0;
    public int frame;
    protected int sheet;
    public Image[] images;
    public int frameHeight;
    public int screenWidth;
    public int screenHeight;
    public int deltaX;
    public int deltaY;
    public int targetX;
    public int targetY;
    /**
     * Static, so a write from any sprite changes the phase that every sprite sees.
     */
    public static int state;
    public static int subState;
    public int frameCount;
    public int mode;
    public int delay;
    public int animTime;
    public int phase;
    public int spin;
    public static int centerX;
    public int pivot;
    public int anchor;
    public int burst;
    public int side;

    public Sprite(Image[] imgs, int x, int y, int z, int frames, int width, int height, int mode) {
        this.images = imgs;
        setPosition(x, y, z);
        this.frameWidth = imgs[0].getWidth();
        this.frameHeight = imgs[0].getHeight();
        this.frameCount = frames;
        this.animTime = 0;
        this.phase = 0;
        this.screenWidth = width;
        this.screenHeight = height;
        this.mode = mode;
    }

    public void setPosition(int x, int y, int z) {
        posX = x;
        posY = y;
        depth = z;
    }

    public void update(Paddle paddle) {
    }

    public void tick() {
        ticks++;
    }

    public void draw(Graphics g) {
        if (!hidden) {
            g.drawImage(images[frame], screenX, screenY, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    public void drawClipped(Graphics g) {
        if (!hidden) {

            // Saves the caller's clip, because clipRect only narrows it and it must be restored
            // afterwards.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();

            // Example: with frameWidth 20, frameCol 3 and screenX 100, the strip is drawn from x
            // 30, so cell 3 fills the clip from 90 to 110.
            int left = screenX - (frameWidth / 2);
            g.clipRect(left, screenY - frameHeight, frameWidth, frameHeight);
            // shift the strip left so only the selected column falls inside the clip
            int i = left - (frameCol * frameWidth);
            g.drawImage(images[sheet], i, screenY, Graphics.BOTTOM | Graphics.LEFT);

            g.setClip(clipX, clipY, clipW, clipH);

        }
    }
}
