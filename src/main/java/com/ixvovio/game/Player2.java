/*
 * Moves a thrown or handed-off sprite through a play and decides its result. throwPass and handOff
 * set the shared Sprite.state to 15 with a subState, and each update advances it. A throw exits
 * right (18), re-enters moving left (19), climbs to an apex (17) and descends to the receiver
 * (16), while a handoff drops off the bottom (22). On arrival, frameCounter plus team ratings
 * selects intercept, incomplete, short or full catch, which record stats and queue an action;
 * subState 33 then counts delayLeft down and sets the countdown.
 */
package com.ixvovio.game;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Player2 extends Sprite {

    /**
     * Wraps through 0..99 on every update; its value when the pass lands serves as the outcome
     * roll.
     */
    private int frameCounter;
    private Enemy target;
    public static Image[] frames;

    public void handOff(Enemy enemy) {
        GameMIDlet.playKind = 2;
        target = enemy;
        Sprite.state = 15;
        Sprite.subState = 22;
    }

    /**
     * A charge above 10 makes a bullet pass: steps of 7 instead of 4, a lower apex, and a direct
     * low arc after re-entry.
     */
    public void throwPass(Enemy enemy, int charge) {
        GameMIDlet.playKind = 15;
        target = enemy;
        Sprite.state = 15;
        Sprite.subState = 18;
        GameMIDlet.bulletPass = charge > 10;
    }

    /**
     * Apex lies halfway between the current posX and a point 25 pixels beside the target, 45
     * pixels above it (25 for a bullet pass); the side and the target's screen half set the
     * direction of the offset.
     */
    void planHighArc() {
        int offsetX = target.screenX;
        if (offsetX < Sprite.centerX) {
            offsetX += (target.side == 1) ? -25 : 25;
        } else if (offsetX > Sprite.centerX) {
            offsetX += (target.side == 2) ? 25 : -25;
        }
        targetX = (posX + offsetX) / 2;
        targetY = target.screenY - 45;
        if (GameMIDlet.bulletPass) {
            targetY += 20;
        }
        deltaX = targetX - posX;
        deltaY = targetY - posY;
        frame = 2;
        Sprite.subState = 17;
    }

    /**
     * Aims straight at a point 10 pixels beside the target, chosen as in planHighArc, and 35
     * pixels above it.
     */
    private void planLowArc() {
        int offsetX = target.screenX;
        if (offsetX < Sprite.centerX) {
            offsetX += (target.side == 1) ? -10 : 10;
        } else if (offsetX > Sprite.centerX) {
            offsetX += (target.side == 2) ? 10 : -10;
        }
        targetX = offsetX;
        targetY = target.screenY - 35;
        deltaX = targetX - posX;
        deltaY = targetY - posY;
        Sprite.subState = 16;
        frame = 1;
    }

    public Player2(int width, int height) {
        // frame 0 is the first of three whole images, because the inherited Sprite.draw indexes
        // images by frame.
        super(frames, width / 2, height, 0, 10, width, height, 1);
        frame = 0;
        Sprite.centerX = width / 2;
    }

    @Override
    public void tick() {
    }

    public static void loadImages() throws IOException {
        frames = new Image[3];
        for (int i = 0; i < 3; i++) {
            frames[i] = GameMIDlet.resources.getImage(2 + i);
        }
    }

    @Override
    public void update(Paddle paddle) {
        if (++frameCounter > 99) {
            frameCounter = 0;
        }
        switch (Sprite.state) {
            // These states record themselves as playKind and then, like state 1, hide the sprite.
            case 0:
            case 3:
            case 8:
            case 9:
            case 11:
                GameMIDlet.playKind = Sprite.state;
            /* fall through */
            case 1:
                hidden = true;
                break;

            case 14:
            case 12:
                frame = 0;
                hidden = false;
                break;

            case 15:
                switch (Sprite.subState) {
                    case 16:
                    // Re-planning on every update keeps the target on the receiver's current
                    // screen position.
                    case 17: {
                        if (Sprite.subState == 16) {
                            planLowArc();
                        } else {
                            planHighArc();
                        }

                        // Each axis steps half its remaining distance but at least velocity, and a
                        // zero axis stays put. Example: 30 left gives a step of 15; 6 left gives
                        // max(3, 4) = 4.
                        int absDX = Math.abs(posX - targetX);
                        int absDY = Math.abs(posY - targetY);
                        int velocity = GameMIDlet.bulletPass ? 7 : 4;

                        if (absDY != 0) {
                            absDY >>= 1;
                            if (absDY < velocity) {
                                absDY = velocity;
                            }
                        }
                        if (absDX != 0) {
                            absDX >>= 1;
                            if (absDX < velocity) {
                                absDX = velocity;
                            }
                        }
                        posY += posY > targetY ? -absDY : absDY;
                        posX += posX > targetX ? -absDX : absDX;
                        absDY = Math.abs(posY - targetY);
                        absDX = Math.abs(posX - targetX);
                        // Arrival needs both axes within velocity, then snaps exactly; reaching
                        // the apex switches to the low arc.
                        if (absDX < velocity && absDY < velocity) {
                            if (Sprite.subState == 17) {
                                posX = targetX;
                                posY = targetY;
                                planLowArc();
                            } else {
                                posX = targetX;
                                posY = targetY;

                                // Roll = frameCounter + passCharge / 4 + offenseBase -
                                // defenseOffset + the side's bonus; when the user is not on
                                // offense, offenseFlag lowers thresholds and yardPenalty narrows
                                // the incomplete band.
                                frameCounter += GameMIDlet.passCharge / 4;
                                if (GameMIDlet.userOnOffense) {
                                    frameCounter += GameMIDlet.offenseBase - GameMIDlet.defenseOffset + GameMIDlet.offenseBonus;
                                } else {
                                    frameCounter += GameMIDlet.offenseBase - GameMIDlet.defenseOffset + GameMIDlet.defenseBonus;
                                }

                                int offenseFlag = 0;
                                int yardPenalty = 0;
                                if (!GameMIDlet.userOnOffense) {
                                    offenseFlag = 1;
                                    yardPenalty = GameMIDlet.randomYards / 5;
                                }

                                boolean targetOpen = false;
                                if (GameMIDlet.gameCanvas != null
                                        && GameMIDlet.gameCanvas.receivers != null
                                        && GameMIDlet.targetReceiver != GameMIDlet.coveredReceiver) {
                                    targetOpen = GameMIDlet.gameCanvas.receivers[GameMIDlet.targetReceiver].open;
                                }

                                // Fumble or interception flags go to catchPass; an open target
                                // catches above 5 (user not on offense) or 10.
                                if (GameMIDlet.fumbled || GameMIDlet.intercepted || targetOpen) {
                                    if (GameMIDlet.intercepted || GameMIDlet.fumbled || frameCounter > (offenseFlag != 0 ? 5 : 10)) {
                                        catchPass();
                                    } else {
                                        incompletePass();
                                    }
                                } else if (GameMIDlet.targetReceiver == GameMIDlet.coveredReceiver) {
                                    if (frameCounter < (offenseFlag != 0 ? 5 : 10)) {
                                        interceptPass();
                                    } else if (frameCounter < (offenseFlag != 0 ? 75 - yardPenalty : 75)) {
                                        incompletePass();
                                    } else if (frameCounter < (offenseFlag != 0 ? 95 : 95)) {
                                        catchShortPass();
                                    } else {
                                        catchPass();
                                    }
                                } else {
                                    if (frameCounter < (offenseFlag != 0 ? 3 : 5)) {
                                        interceptPass();
                                    } else if (frameCounter < (offenseFlag != 0 ? 25 - yardPenalty / 2 : 35)) {
                                        incompletePass();
                                    } else if (frameCounter < (offenseFlag != 0 ? 70 : 90)) {
                                        catchShortPass();
                                    } else {
                                        catchPass();
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 18:
                        frame = 0;
                        posX += 16;
                        posY -= 6;
                        if (posX > screenWidth) {
                            Sprite.subState = 19;
                        }
                        break;
                    case 19:
                        // Moves 28 left and 10 up with posY held at screenHeight or more, until
                        // posX falls below screenHeight * 8 / 10.
                        frame = 0;
                        posX -= 28;
                        posY -= 10;
                        if (posY < screenHeight) {
                            posY = screenHeight;
                        }
                        if (posX < (screenHeight << 3) / 10) {
                            posX = (screenHeight * 7) / 10;
                            posY -= frameHeight;
                            if (GameMIDlet.bulletPass) {
                                planLowArc();
                                frame = 2;
                            } else {
                                planHighArc();
                            }
                        }
                        break;
                    case 22:
                        // After dropping below the screen, a fumble or a roll under 95 runs for
                        // chosen yards minus 10 (8 - 10 = -2 when coveredReceiver is 0); otherwise
                        // it enters state 5 with zero yards.
                        posY += 16;
                        if (posY > screenHeight + frameHeight) {
                            hidden = true;
                            if (GameMIDlet.fumbled || frameCounter < 95) {
                                GameMIDlet.gameCanvas.chooseYards(true, 0);
                                if (GameMIDlet.coveredReceiver == 0) {
                                    GameMIDlet.playYards = 8;
                                }
                                GameMIDlet.playYards -= 10;
                                finishHandOff();
                            } else {
                                GameMIDlet.countdown = 1;
                                Sprite.state = 5;
                                GameMIDlet.playYards = 0;
                                GameMIDlet.queueAction(5);
                            }
                        }
                        break;
                    case 33:
                        // At zero the countdown is 10 + 2 * playYards for a handoff, 2 *
                        // (playYards - catchDepth) for a user pass, or otherwise playYards / 2,
                        // then capped at yardLine and floored at 3. Example: a 5 yard run gives
                        // 20, which becomes 12 when yardLine is 12.
                        GameMIDlet.delayLeft--;
                        if (GameMIDlet.delayLeft == 0) {
                            if (GameMIDlet.playKind == 2) {
                                GameMIDlet.countdown = 10 + 2 * GameMIDlet.playYards;
                            } else if (GameMIDlet.userOnOffense) {
                                GameMIDlet.countdown = 2 * (GameMIDlet.playYards - GameMIDlet.catchDepth);
                            } else {
                                GameMIDlet.countdown = GameMIDlet.playYards / 2;
                            }
                            if (GameMIDlet.countdown > GameMIDlet.yardLine) {
                                GameMIDlet.countdown = GameMIDlet.yardLine;
                            }
                            if (GameMIDlet.countdown < 3) {
                                GameMIDlet.countdown = 3;
                            }
                            if (GameMIDlet.gameCanvas.isGoalReached()) {
                                // Reaching the goal overrides the clamps.
                                GameMIDlet.countdown = 100 * paddle.posY;
                            }
                            Sprite.state = 1;
                            Sprite.subState = 36;
                        }
                    default:
                        break;
                }
                break;

            default:
                // Parks the sprite just below the screen in any other state.
                posY = screenHeight + frameHeight;
                break;
        }
        screenX = posX;
        screenY = posY - depth;
    }

    /**
     * Enters subState 33 with resultTimer and delayLeft at 10, the top indices of Enemy's
     * bonusFrames and bonusOffsets.
     */
    void finishHandOff() {

        if (GameMIDlet.gameCanvas.isGoalReached()) {
            GameMIDlet.rushingTds++;
            GameMIDlet.countdown += 20;
        }
        GameMIDlet.rushAttempts++;
        GameMIDlet.rushYards += GameMIDlet.playYards;
        Sprite.subState = 33;
        GameMIDlet.resultTimer = 10;
        GameMIDlet.delayLeft = 10;
        GameMIDlet.queueAction(2);

    }

    void catchPass() {
        GameMIDlet.gameCanvas.chooseYards(false, GameMIDlet.targetReceiver);
        GameMIDlet.playYards = GameMIDlet.playYards < 3 ? 3 : GameMIDlet.playYards;
        completePass();

    }

    /**
     * Tail shared by both catches; it starts the same subState 33 delay as finishHandOff.
     */
    void completePass() {
        GameMIDlet.passAttempts++;
        GameMIDlet.completions++;
        if (GameMIDlet.gameCanvas.isGoalReached()) {
            GameMIDlet.passingTds++;
            GameMIDlet.countdown += 20;
        }
        GameMIDlet.passYards += GameMIDlet.playYards;
        hidden = true;
        Sprite.subState = 33;
        GameMIDlet.resultTimer = 10;
        GameMIDlet.delayLeft = 10;
        GameMIDlet.queueAction(1);

    }

    void incompletePass() {
        GameMIDlet.passAttempts++;
        posY += 20;
        GameMIDlet.countdown = 2;
        GameMIDlet.playYards = 0;
        Sprite.state = 3;
        GameMIDlet.queueAction(3);

    }

    /**
     * Keeps 20% of the chosen yards, at least 3: 24 yards gives 48 / 10 = 4.
     */
    void catchShortPass() {
        GameMIDlet.gameCanvas.chooseYards(false, GameMIDlet.targetReceiver);
        GameMIDlet.playYards = (GameMIDlet.playYards * 2 / 10) < 3 ? 3 : (GameMIDlet.playYards * 2) / 10;
        completePass();

    }

    void interceptPass() {
        GameMIDlet.passAttempts++;
        GameMIDlet.countdown = 2;
        hidden = true;
        GameMIDlet.playYards = 0;
        Sprite.state = 4;
        GameMIDlet.queueAction(4);

    }
}
