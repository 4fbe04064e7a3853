/*
 * Projects a field sprite onto the screen on each update. A yard-line lookup turns its depth into
 * screenY, a perspective spread around centerX plus a paddle-driven shift gives screenX, and the
 * height picks one of three distance sheets. The shared Sprite.state and subState and the
 * GameMIDlet flags then swap in open, catch or result frames. The final frame number becomes a
 * sheet, a column width and a column that drawClipped cuts from a strip; loadImages must run
 * before construction.
 */
package com.ixvovio.game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Enemy extends Sprite {

    /**
     * Frame offset per height band (idx / 3, which is 0..2): sprites highest on screen add 8 for
     * sheet 2, the middle band adds 4 for sheet 1, and the lowest adds 0 for sheet 0.
     */
    static final int[] frameStep = {8, 4, 0, 0, 0, 0};
    /**
     * Indexed by frame >> 2, so running frames 0..11 use -1, 2 or 6, lifting sprites in the higher
     * bands more.
     */
    static final int[] heightDrop = {-1, 2, 6, -1, 2, 6, -1, -1, -1, -1, -1, 2, 6, -1, 2, 6, -1, 2, 6};
    private static Image[] frames;
    private static int centerX;
    public boolean open;
    /**
     * Frames 0 and 1 become 31 and 32, and frames 12 and 13 become 33 and 34 (sheet 0 columns 8 to
     * 11); every other index maps to itself.
     */
    private static final int[] frameRemap = {31, 32, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 33, 34, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23};
    /**
     * Indexed by resultTimer (0..10) to pick a sheet 3 frame; bonusOffsets below is indexed by
     * delayLeft and raises the catch frame by that many pixels plus 3.
     */
    private static final int[] bonusFrames = {30, 30, 30, 30, 30, 30, 30, 29, 28, 27, 26};
    private static final int[] bonusOffsets = {0, 3, 4, 4, 5, 5, 5, 4, 4, 3, 0};
    int age;
    static int tickCount = 0;

    public Enemy(int width, int height) {
        super(frames, width / 2, height, 0, 8, width, height, 0);
        centerX = width / 2;
    }

    public static void loadImages() throws IOException {
        frames = new Image[6];
        for (int i = 0; i < 6; i++) {
            frames[i] = GameMIDlet.resources.getImage(6 + i);
        }
    }

    @Override
    public void update(Paddle paddle) {
        int[] confettiFrames = {35, 35, 35};
        // Alternates frames 35 and 36 every 8 ticks of the shared tickCount, drifts right 3 pixels
        // per update and bobs screenY by up to 7 pixels using the low bits of screenX.
        if (GameMIDlet.touchdownShown) {
            frame = confettiFrames[GameMIDlet.pickIndex] + ((++tickCount >> 3) & 1);
            screenX += 3;
            hidden = false;
            screenY = screenHeight + 5 + (screenX & 0x7);
        } else {
            age++;
            if (Sprite.state != 32 && Sprite.state != 31) {
                if (Sprite.state == 12 || Sprite.state == 1
                        || Sprite.state == 15 || Sprite.state == 2
                        || Sprite.state == 3 || Sprite.state == 4
                        || Sprite.state == 34) {
                    frame = age & 3;
                    // Row in yardData, taken from the paddle's posY relative to the yard line and
                    // clamped before the lookup; only the targeted receiver in state 1 past row 76
                    // is hidden.
                    int idx = paddle.posY - (GameMIDlet.yardLine - (85 - posY));
                    boolean pastField = false;
                    if (idx < 0) {
                        idx = 0;
                    }

                    if (idx > 76) {
                        if (GameMIDlet.gameCanvas.receivers[GameMIDlet.targetReceiver] == this && Sprite.state == 1) {
                            pastField = true;
                        }
                        idx = 76;
                    } else if (idx > screenHeight - 21) {
                        idx = screenHeight - 21;
                    }

                    screenY = screenHeight + 12 - GameMIDlet.yardData.charAt(idx);
                    hidden = pastField || screenY > screenHeight - 1;

                    // Spread from centre grows with screenY by 1.2 / centerX. Example: centerX 88
                    // and posX 60 give shift 98; at screenY 100 the spread is (10 * 100 * 12 / 10)
                    // / 88 = 13, so screenX = 101.
                    int shift = (posX + centerX) - 50;
                    if (shift >= centerX) {
                        int spread = ((shift - centerX) * screenY * 12 / 10) / centerX;
                        screenX = centerX + spread;
                    } else {
                        int spread = ((centerX - shift) * screenY * 12 / 10) / centerX;
                        screenX = centerX - spread;
                    }

                    int rel = paddle.posX - centerX;
                    // Shifts opposite to the paddle offset, more for sprites higher on screen; the
                    // division truncates before the doubling.
                    screenX -= rel * (screenHeight * 110 / 100 - screenY) / centerX * 2;

                    // Bands of 5 pixels counted from 50 above the bottom, clamped to 0..8.
                    idx = ((screenY - (screenHeight - 50)) / 5);
                    if (idx < 0) {
                        idx = 0;
                    }
                    if (idx > 8) {
                        idx = 8;
                    }

                    frame += frameStep[idx / 3];
                    screenY -= heightDrop[frame >> 2];

                    // side 2 adds 12 for the mirrored columns, side 1 never does, and any other
                    // side mirrors only left of centre.
                    if (side == 2) {
                        frame += 12;
                    } else if (side != 1) {
                        frame += shift < centerX ? 12 : 0;
                    }

                    if (Sprite.subState != 33 || Sprite.state == 1) {
                        // With the result timer running and no countdown, the targeted receiver
                        // takes a bonusFrames frame while yardLine exceeds playYards; otherwise an
                        // open receiver uses its remapped frame.
                        if (Sprite.subState == 36 && GameMIDlet.resultTimer != 0 && GameMIDlet.countdown == 0) {
                            if (GameMIDlet.yardLine - GameMIDlet.playYards > 0 && GameMIDlet.gameCanvas.receivers[GameMIDlet.targetReceiver] == this) {
                                frame = bonusFrames[GameMIDlet.resultTimer];
                                screenY += 4;
                            }
                        } else if (open && GameMIDlet.countdown == 0) {
                            frame = frameRemap[frame];
                        }
                    } else if (GameMIDlet.gameCanvas.receivers[GameMIDlet.targetReceiver] == this && GameMIDlet.playKind != 2) {
                        // Sound plays only when delayLeft is 9, and frame 24 or 25 keeps the
                        // facing chosen above.
                        if (GameMIDlet.delayLeft == 9 && GameMIDlet.soundOn) {
                            GameMIDlet.soundPlayer.play(4, 0);
                        }
                        screenY -= bonusOffsets[GameMIDlet.delayLeft] + 3;
                        if (frame < 12) {
                            frame = 24;
                        } else {
                            frame = 25;
                        }
                    }
                }
            }
        }

        // Sheet 0 has 12 columns (0-3, 12-15, 31-34), sheets 1 and 2 have 8 (4-7 with 16-19, 8-11
        // with 20-23), sheet 4 holds 24-25, sheet 3 holds 26-30 and sheet 5 holds 35-36.
        switch (frame) {
            case 0:
            case 1:
            case 2:
            case 3:
                sheet = 0;
                frameWidth = frames[0].getWidth() / 12;
                frameCol = frame;
                break;

            case 4:
            case 5:
            case 6:
            case 7:
                sheet = 1;
                frameWidth = frames[1].getWidth() / 8;
                frameCol = frame - 4;
                break;

            case 8:
            case 9:
            case 10:
            case 11:
                sheet = 2;
                frameWidth = frames[2].getWidth() / 8;
                frameCol = frame - 8;
                break;

            case 12:
            case 13:
            case 14:
            case 15:
                sheet = 0;
                frameWidth = frames[0].getWidth() / 12;
                frameCol = (frame - 12) + 4;
                break;

            case 16:
            case 17:
            case 18:
            case 19:
                sheet = 1;
                frameWidth = frames[1].getWidth() / 8;
                frameCol = (frame - 16) + 4;
                break;

            case 20:
            case 21:
            case 22:
            case 23:
                sheet = 2;
                frameWidth = frames[2].getWidth() / 8;
                frameCol = (frame - 20) + 4;
                break;

            case 24:
            case 25:
                sheet = 4;
                frameWidth = frames[4].getWidth() / 2;
                frameCol = frame - 24;
                break;

            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
                sheet = 3;
                frameWidth = frames[3].getWidth() / 5;
                frameCol = frame - 26;
                break;

            case 31:
            case 32:
            case 33:
            case 34:
                sheet = 0;
                frameWidth = frames[0].getWidth() / 12;
                frameCol = (frame - 31) + 8;
                break;

            case 35:
            case 36:
                sheet = 5;
                frameWidth = frames[5].getWidth() / 2;
                frameCol = frame - 35;
                break;
            default:
                System.out.println("Error in WR.java");
        }
        frameHeight = frames[sheet].getHeight();
    }

    @Override
    public void draw(Graphics g) {
        super.drawClipped(g);
    }
}
