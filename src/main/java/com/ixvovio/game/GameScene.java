/*
 * Runs a game scene made of a scrolling hub and three timed sub-games, chosen by phase: 0 is the
 * hub, 1 a catching game, 2 a ladder-style ball drop and 3 a direction-memory game. The midlet
 * calls update with elapsed milliseconds, which steps the active phase and reschedules itself, and
 * paint, which draws that phase plus its bar or status strip. Most positions and speeds are fixed
 * point with 8 fractional bits, sized from a 16 by 32 cell grid that startRound derives from the
 * area bounds. Choosing a marker in the hub calls startLevel, which frees the hub images and loads
 * the sub-game's. Each sub-game ends a round with a one-second score count-up or a life loss,
 * reported through midlet.enterState.
 */
package com.ixvovio.game;

import com.ixvovio.util.RandomUtil;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene {
   /**
    * Level numbers at which finishing a round first sets an unlock card: index 0 is checked by
    * mode 1, index 1 by mode 3 and index 2 by mode 2.
    */
   private static final int[] levelGoals = new int[]{5, 8, 8};
   /**
    * 0 in the hub, 1 to 3 in a sub-game, and -1 while startLevel swaps assets, so update and
    * paint, whose switches have no -1 case, do nothing in between.
    */
   int phase;
   GameMIDletRBT midlet;
   boolean paused = false;
   /**
    * Set by pause; the first update after resuming only clears it and reschedules, so that call
    * skips its game step.
    */
   boolean redrawPending = false;
   Image topBarImage = null;
   Image iconImage = null;
   Image hudImage = null;
   public int tileWidth;
   public int tileHeight;
   int centerX;
   int centerY;
   int left;
   int top;
   int right;
   int bottom;
   /**
    * Bit set read by paintHudIcon: bits 1, 2, 4, 8 and 16 show icons at the top, bottom, left,
    * right and centre of the status pad.
    */
   int hudMask;
   /**
    * Status strings are built lazily by paintHud and dropped by clearTextCache whenever score,
    * lives or secondsLeft change, so they are not rebuilt every frame.
    */
   String scoreText = null;
   String livesText = null;
   String timerText = null;
   int secondsLeft;
   public int sceneWidth;
   public int sceneHeight;
   /**
    * Finder offset from the view centre in 8-bit fixed point; updateCity keeps it within half the
    * scene width and a quarter of the scene height, pushing vertical excess into offsetY.
    */
   public int finderX;
   public int finderY;
   /**
    * View centre inside the hub tile in 8-bit fixed point; offsetX advances on its own and wraps
    * at the tile width.
    */
   public int offsetX;
   public int offsetY;
   /**
    * Speeds in fixed-point pixels per second scaled by tileWidth/217: with a 217-pixel tile,
    * scrollSpeed is 2560 (10 pixels/s) and steerAccel 10240 (40 pixels/s).
    */
   int scrollSpeed;
   int steerAccel;
   public Image[] tileImages;
   public int[] tileOffsets;
   /**
    * Marker x,y pairs in tile pixels, one pair per marker, set by initCity.
    */
   public int[] markerPositions;
   /**
    * Mode number of the marker the finder is within reach of, or -1; fire passes it to startLevel.
    */
   int lastHitIndex;
   /**
    * Closeness level 0 to 3 from the nearest marker distance; paintFinder shows the lastHitIndex
    * frame only while it is above 0.
    */
   int nearCount;
   int proximityTimer;
   int[] markerTimers;
   int[] markerFrames;
   /**
    * Durations in ms taken in turn from one shared cycle whenever any marker's frame timer runs
    * out, so the markers drift out of step.
    */
   public static final int[] markerIntervals = new int[]{203, 237, 263, 287};
   int intervalIndex;
   Image coverImage = null;
   Image bonusImage = null;
   Image stageImage = null;
   Image markerImage = null;
   /**
    * beatTimer paces the idle sound every 5 s and stepTimer the movement sound every 1 s.
    */
   private int beatTimer = 0;
   private int stepTimer = 0;
   /**
    * phaseA and phaseB cycle over 3000 and 3500 ms and feed sine; swayX and swayY hold the
    * resulting fixed-point bob of the finder.
    */
   private int phaseA = 0;
   private int phaseB = 0;
   private int swayX = 0;
   private int swayY = 0;
   Image waveImage = null;
   Image finderImage = null;
   Image stripeImage = null;
   Image flankImage = null;
   Image overlayImage = null;
   /**
    * Set when the round just finished first unlocked a card; cleared by startLevel and setLevel.
    */
   boolean justUnlocked = false;
   int score;
   int lives;
   int level;
   /**
    * Best score reached in each sub-game, raised by clampScore and summed by getTotalScore.
    */
   int modeOneScore;
   int modeThreeScore;
   int modeTwoScore;
   /**
    * Round time left in ms; roundBonus is the points earned this round, scoreBase the score when
    * the count-up began, and countdown runs the 1000 ms count-up.
    */
   private int timeRemaining;
   private int roundBonus;
   private int scoreBase;
   private int countdown;
   /**
    * Size of one cell of a 16 by 32 grid over the play area, in 8-bit fixed-point pixels.
    */
   int cellWidth;
   int cellHeight;
   /**
    * Six ints per mode 1 level: [0] emitter speed as a 1/256 fraction of track width per second,
    * [1] bound for the random time between emitter reversals in ms, [2] ms between emitted items
    * and [3] ms for an item to fall one track height; 11 levels.
    */
   private static final int[] levelTable = new int[]{64, 1000, 1000, 1000, 0, 0, 64, 2000, 900, 900, 0, 0, 64, 3000, 800, 800, 0, 0, 85, 4000, 700, 700, 0, 0, 85, 5000, 600, 600, 0, 0, 85, 6000, 500, 600, 0, 0, 128, 7000, 400, 600, 0, 0, 128, 8000, 400, 600, 0, 0, 128, 9000, 400, 600, 0, 0, 128, 10000, 400, 600, 0, 0, 256, 11000, 400, 600, 0, 0};
   /**
    * Mode 1 state: 1 while playing, 3 after a miss while items are cleared, 4 during the score
    * count-up.
    */
   private int subState;
   /**
    * After a miss, items start clearing once slideCounter passes slideLimit ms, then one more per
    * slideStep ms; paintDishMode uses the same values to fade them.
    */
   private static int slideLimit = 512;
   private static int slideStep = 128;
   /**
    * trackWidth and trackHeight size the mode 1 play area in fixed point; playerDx and playerDy
    * are pixel offsets added when drawing items.
    */
   private int trackWidth;
   private int trackHeight;
   private int playerDx;
   private int playerDy;
   /**
    * Fixed-point sizes: barWidth and blockHalfWidth are the falling item's width and height,
    * paddleWidth and paddleHeight the catcher's.
    */
   private int barWidth;
   private int blockHalfWidth;
   private int paddleWidth;
   private int paddleHeight;
   /**
    * cursorX is the catcher's position and cursorTarget the emitter's along the track; maxStep and
    * cursorSpeed are their speeds per second.
    */
   private int cursorX;
   private int cursorSpeed;
   private int cursorTarget;
   private int maxStep;
   /**
    * intervalBase bounds the random tickTimer between emitter reversals, direction is the
    * emitter's sign, and spawnPeriod with emitCountdown paces new items.
    */
   private int intervalBase;
   private int tickTimer;
   private int direction;
   private int spawnPeriod;
   private int emitCountdown;
   private int bufferSize = 20;
   private int fallSpeed;
   private int slideCounter;
   /**
    * Ring buffer of falling items as x,y pairs, with tailIndex at the oldest and headIndex at the
    * next free slot; head equal to tail means empty.
    */
   private int[] segments;
   int segmentCount;
   private int headIndex;
   private int tailIndex;
   /**
    * facing picks the catcher frame: 1 moving left, 2 moving right, 0 during the 100 ms
    * invulnTimer after a catch; beatPhase cycles every 750 ms for the wall animation.
    */
   private int facing;
   private int invulnTimer;
   private int beatPhase;
   Image plateImage;
   Image wallImage;
   Image shadowImage;
   Image rightCapImage;
   Image groundImage;
   Image rodneyImage;
   /**
    * Two ints per mode 3 level: how many directions the sequence has and the percent chance each
    * direction differs from the one before; 24 levels.
    */
   private static final int[] rowTable = new int[]{4, 25, 4, 25, 5, 25, 4, 25, 5, 35, 5, 35, 6, 35, 5, 35, 6, 45, 7, 45, 8, 45, 9, 45, 8, 75, 9, 75, 10, 75, 11, 75, 10, 75, 11, 75, 12, 75, 13, 75, 12, 75, 13, 75, 14, 75, 15, 75};
   /**
    * Six frame indices per pose, one per pin image, for the six poses that mapDirection selects.
    */
   private static final int[] indexTable = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 2, 1, 0, 0, 1, 1, 1, 2, 1, 1, 2, 1, 2, 2, 1, 0, 0, 0, 1, 1, 0, 0, 2, 0, 0, 0, 0, 0};
   /**
    * Six x,y offset pairs per pose, one per pin image, relative to the origin computed in
    * paintArrows.
    */
   private static final int[] offsetTable = new int[]{1, 2, 15, 51, 27, 53, 7, 55, 14, 69, 4, 69, 1, 2, 15, 51, 15, 53, -5, 29, 14, 69, 4, 69, 7, 3, 20, 55, 31, 29, 5, 51, 27, 72, 4, 69, 13, -3, 11, 51, 13, 53, -3, 47, 17, 65, 0, 69, 1, 2, 15, 51, 27, 25, -5, 29, 14, 69, 4, 69, 15, 0, 15, 51, 28, 54, 7, 55, 14, 69, 4, 69};
   /**
    * Fill colour of the gauge wedge for each of the four directions.
    */
   private static final int[] arcColors = new int[]{15531980, 11730396, 16757724, 13886975};
   /**
    * Mode 3 state: 1 showing the sequence, 2 taking input, 3 failed, 4 score count-up.
    */
   int danceState;
   /**
    * Directions to repeat, 0 up, 1 left, 2 down, 3 right; only the first sequenceLength entries
    * are used.
    */
   int[] keySequence;
   int sequenceLength;
   int targetIndex;
   /**
    * ms since the sequence display began; it starts at -1000 to give a one-second lead-in.
    */
   int elapsed;
   /**
    * Half sizes and centre of the gauge ellipse, in pixels relative to the play area.
    */
   int[] gaugeHalf;
   int[] gaugeCenter;
   /**
    * Counts down from 3000 ms and wraps, driving the needle frames and the star scroll.
    */
   int animTime;
   Image needleImage;
   Image backImage;
   Image ringImage;
   Image floorImage;
   Image pinWhiteImage;
   Image pinBlackImage;
   Image pinYellowImage;
   Image pinBlueImage;
   Image pinRedImage;
   Image pinSideImage;
   int waitTimer;
   /**
    * In state 2, stepIndex counts accepted inputs and stepMax trails it to replay each accepted
    * direction one second apart; stepClock times that replay and wrongStep records any mistake.
    */
   int stepIndex;
   int stepMax;
   boolean wrongStep;
   int stepClock;
   /**
    * Four ints per mode 2 level: three flags for whether each bar moves, then the time limit in
    * ms; 25 levels.
    */
   private static final int[] difficultyTable = new int[]{0, 0, 0, 10000, 0, 0, 0, 9000, 0, 0, 0, 8000, 0, 0, 0, 7000, 0, 0, 0, 6000, 0, 0, 0, 5000, 1, 0, 0, 4000, 0, 1, 0, 4000, 0, 0, 1, 4000, 1, 0, 1, 4000, 1, 1, 0, 4000, 0, 1, 1, 4000, 1, 1, 1, 4000, 1, 1, 1, 4000, 1, 1, 1, 4000, 1, 1, 1, 4000, 1, 1, 1, 4000, 1, 1, 1, 4000, 1, 1, 1, 4000, 1, 1, 1, 4000, 1, 1, 1, 4000, 1, 1, 1, 4000, 1, 1, 1, 4000, 1, 1, 1, 4000, 1, 1, 1, 4000};
   /**
    * Mode 2 state: 1 aiming, 6 ball falling, 4 failed, 5 score count-up.
    */
   int wheelState;
   int wheelWait;
   /**
    * wheelIndex is the launch lane and targetWheel the goal lane, both 0 to 3.
    */
   int wheelIndex;
   int targetWheel;
   /**
    * Bar offsets below their base row, in 8-bit fixed-point cells, bounce between minPos and
    * maxPos; wheelSpeed holds each bar's signed speed per second, 0 for a fixed bar.
    */
   int minPos;
   int maxPos;
   int[] wheelPos;
   int[] wheelSpeed;
   /**
    * Lane the ball is on and lane it heads to, which differ only while it travels along a bar;
    * ballPos is its x,y in fixed-point pixels and nearestIndex the next bar it will meet, or -1.
    */
   int currentWheel;
   int[] ballPos;
   int nextWheel;
   int nearestIndex;
   /**
    * fallRate is in fixed-point pixels per second and dotRadius in pixels; flashTimer lights the
    * launcher after a shot and indicatorTimer blinks the goal arrow.
    */
   int fallRate;
   Image extraImage;
   int dotRadius;
   int flashTimer;
   int indicatorTimer;
   Image wheelImage;
   Image arrowImage;
   /**
    * When set, the launch lane walks one lane every 2 s, with moveDir its direction and moveTimer
    * its clock.
    */
   boolean fastMode;
   int moveDir;
   int moveTimer;
   int elapsedTicks;

   // Fixed-point sine: angle in degrees scaled by 256, result scaled by 256.
   int sine(int angle) {
      // Sine is odd, so a negative angle is flipped here and the result negated at the end.
      boolean negative = false;
      if (angle < 0) {
         negative = true;
         angle = -angle;
      }

      // 92160 is 360 degrees at this scale, 23040 is 90 and 46080 is 180.
      angle %= 92160;
      int result;
      if (angle == 0) {
         result = 0;
      } else if (angle == 23040) {
         result = 256;
      } else if (angle < 23040) {
         // 205887/4096 is close to 16π, so x is the angle in radians with 12 fractional bits and
         // x2 its square with 8; for 30 degrees (7680), x is 2111, x2 is 68 and the result 131 - 5
         // + 0 = 126, about 0.49 × 256.
         byte shift = 12;
         int x = angle / 180 * 205887 >> shift;
         int x2 = x * x >> 16;
         // Taylor series x - x^3/6 + x^5/120
         result = (x >> 4) - (x2 * x >> shift) / 6 + ((x2 * x2 >> 8) * x >> shift) / 120;
      } else if (angle < 46080) {
         // From 90 to 180 degrees the value mirrors around 90.
         result = this.sine(46080 - angle);
      } else {
         // From 180 to 360 degrees the value is the negative of the sine of the angle minus 180.
         result = -this.sine(angle - 46080);
      }

      if (negative) {
         result = -result;
      }

      return result;
   }

   public void startRound() {
      GameCanvas screen = this.midlet.gameScreen;
      // The play area spans the full screen width from topY down to topY + contentBottom.
      this.setBounds(0, screen.topY, screen.screenWidth, screen.topY + screen.contentBottom);
      // Each new round clears the best score of every sub-game.
      this.modeTwoScore = this.modeThreeScore = this.modeOneScore = 0;
      int width = this.right - this.left << 8;
      int height = this.bottom - this.top << 8;
      // Example: a 176-pixel-wide area gives cellWidth 176 × 256 / 16 = 2816, that is 11 pixels
      // per cell in 8-bit fixed point.
      this.cellWidth = width / 16;
      this.cellHeight = height / 32;
      this.loadHudImages();
      this.initCity();
      this.phase = 0;
   }

   public final void loadHudImages() {
      // releaseHudImages unloads the same three image ids.
      this.topBarImage = this.midlet.getImage(16, 0);
      this.iconImage = this.midlet.getImage(22, 0);
      this.hudImage = this.midlet.getImage(23, 0);
   }

   public final void releaseHudImages() {
      this.topBarImage = null;
      this.iconImage = null;
      this.midlet.unloadResource(1, 16);
      this.midlet.unloadResource(1, 22);
      this.hudImage = null;
      this.midlet.unloadResource(1, 23);
      // Releasing the HUD also drops the hub state and its images, so startRound must run before
      // the hub is used again.
      this.releaseCity();
      System.gc();
   }

   public final synchronized void pause() {
      // Only the transition into pause sets redrawPending; a second call changes nothing.
      if (!this.paused) {
         this.redrawPending = true;
         this.paused = true;
      }

   }

   public final synchronized boolean isPaused() {
      return this.paused;
   }

   /**
    * Always returns true, whether or not the scene was paused.
    */
   public final synchronized boolean resume() {
      if (this.paused) {
         this.paused = false;
      }

      return true;
   }

   public GameScene(GameMIDletRBT midlet) {
      // The item ring holds bufferSize (20) x,y pairs; the key sequence starts with room for 16
      // directions and grows in startDanceLevel if needed.
      this.segments = new int[2 * this.bufferSize];
      this.segmentCount = this.bufferSize;
      this.plateImage = null;
      this.wallImage = null;
      this.shadowImage = null;
      this.rightCapImage = null;
      this.groundImage = null;
      this.rodneyImage = null;
      this.keySequence = new int[16];
      this.gaugeHalf = new int[2];
      this.gaugeCenter = new int[2];
      this.needleImage = null;
      this.backImage = null;
      this.ringImage = null;
      this.floorImage = null;
      this.pinWhiteImage = null;
      this.pinBlackImage = null;
      this.pinYellowImage = null;
      this.pinBlueImage = null;
      this.pinRedImage = null;
      this.pinSideImage = null;
      this.wheelPos = new int[3];
      this.wheelSpeed = new int[3];
      this.ballPos = new int[2];
      this.extraImage = null;
      this.wheelImage = null;
      this.arrowImage = null;
      this.fastMode = false;
      this.moveDir = 0;
      this.moveTimer = 0;
      this.elapsedTicks = 0;
      this.midlet = midlet;
   }

   public final void update(int delta) {
      // Paused scenes neither step nor reschedule, which ends the update chain until something
      // calls update again.
      if (!this.paused) {
         // A negative delta or a pending redraw skips the game step and only reschedules.
         if (!this.redrawPending && delta >= 0) {
            switch(this.phase) {
            case 0:
               this.updateCity(delta);
               break;
            case 1:
               this.updateDishMode(delta);
               break;
            case 2:
               this.updateWheelMode(delta);
               break;
            case 3:
               this.updateDanceMode(delta);
            }

            // paused is checked again after the step so a pause set meanwhile stops the chain
            // instead of scheduling another call.
            if (!this.paused) {
               this.midlet.scheduleUpdate();
            }

         } else {
            this.redrawPending = false;
            this.midlet.scheduleUpdate();
         }
      }
   }

   public final void setBounds(int left, int top, int right, int bottom) {
      this.centerX = (right + left) / 2;
      this.centerY = (bottom + top) / 2;
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
   }

   public final void paint(Graphics graphics) {
      // The hub draws its top bar; each sub-game draws the status strip below bottom instead.
      switch(this.phase) {
      case 0:
         this.paintCity(graphics);
         this.paintTopBar(graphics);
         break;
      case 1:
         this.paintDishMode(graphics);
         this.paintHud(graphics);
         break;
      case 2:
         this.paintWheelMode(graphics);
         this.paintHud(graphics);
         break;
      case 3:
         this.paintDanceMode(graphics);
         this.paintHud(graphics);
      }

   }

   public void paintTopBar(Graphics graphics) {
      // The top 30 pixels of the area hold the bar; the hub view starts below them.
      graphics.setClip(this.left, this.top, this.right - this.left, 30);
      if (this.topBarImage != null) {
         this.drawTiledFill(graphics, this.topBarImage, this.left, this.top, this.right, this.top + 30);
      } else {
         graphics.setColor(16760577);
         graphics.fillRect(this.left, this.top, this.right - this.left, 30);
      }

      // The cover strip is centred vertically on gameScreen.messageTopY and tiled from x 9 to the
      // right edge.
      if (this.coverImage != null) {
         int height = this.coverImage.getHeight();
         this.drawTiledFill(graphics, this.coverImage, 9, this.midlet.gameScreen.messageTopY - height / 2, this.right, this.midlet.gameScreen.messageTopY - height / 2 + height);
      }

      if (this.bonusImage != null) {
         graphics.drawImage(this.bonusImage, 9, this.midlet.gameScreen.messageTopY, Graphics.VCENTER | Graphics.RIGHT);
      }

   }

   /**
    * Draws one frame of a strip of frameCount equal frames laid side by side; the strip itself is
    * always drawn top-left, so the anchor is applied here by hand using the frame width, not the
    * strip width.
    */
   public void drawFramedImage(Graphics graphics, Image image, int frame, int frameCount, int x, int y, int anchor) {
      int frameWidth = image.getWidth() / frameCount;
      int drawX = x;
      int drawY = y;
      int height = image.getHeight();
      if ((anchor & Graphics.RIGHT) != 0) {
         drawX = x - frameWidth;
      } else if ((anchor & Graphics.HCENTER) != 0) {
         drawX = x - frameWidth / 2;
      }

      if ((anchor & Graphics.BOTTOM) != 0) {
         drawY = y - height;
      } else if ((anchor & Graphics.VCENTER) != 0) {
         drawY = y - height / 2;
      }

      // The current clip is saved, intersected with the frame's rectangle and restored afterwards,
      // so callers keep their clip.
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipRight = clipX + graphics.getClipWidth();
      int clipBottom = clipY + graphics.getClipHeight();
      int frameLeft = drawX;
      int frameTop = drawY;
      int frameRight = drawX + frameWidth;
      int frameBottom = drawY + height;
      if (drawX < clipX) {
         frameLeft = clipX;
      }

      if (drawY < clipY) {
         frameTop = clipY;
      }

      if (frameRight > clipRight) {
         frameRight = clipRight;
      }

      if (frameBottom > clipBottom) {
         frameBottom = clipBottom;
      }

      // Shifting the whole strip left by whole frames brings the wanted one under the clip: a
      // 90-pixel, 3-frame strip with frame 2 centred at x 100 gives drawX 85 and imageX 25,
      // showing strip columns 60 to 89.
      int imageX = drawX - frameWidth * frame;
      graphics.setClip(frameLeft, frameTop, frameRight - frameLeft, frameBottom - frameTop);
      graphics.drawImage(image, imageX, drawY, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(clipX, clipY, clipRight - clipX, clipBottom - clipY);
   }

   /**
    * Repeats the image from (x1, y1) in steps of its own size until the rectangle to (x2, y2) is
    * covered, clipped to that rectangle, then restores the caller's clip.
    */
   public void drawTiledFill(Graphics graphics, Image image, int x1, int y1, int x2, int y2) {
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipRight = clipX + graphics.getClipWidth();
      int clipBottom = clipY + graphics.getClipHeight();
      int height = image.getHeight();
      int width = image.getWidth();
      graphics.setClip(x1, y1, x2 - x1, y2 - y1);

      for(int y = y1; y < y2; y += height) {
         for(int x = x1; x < x2; x += width) {
            graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
         }
      }

      graphics.setClip(clipX, clipY, clipRight - clipX, clipBottom - clipY);
   }

   /**
    * Linear per-channel mix of two 0xRRGGBB colours: step 0 gives from and step equal to steps
    * gives to; red 100 to 200 at step 1 of 4 gives 125. The signed deltas add back exactly because
    * each mixed channel lies between its two inputs; steps must not be 0.
    */
   public int blendColor(int from, int to, int step, int steps) {
      int red = ((16711680 & to) >> 16) - ((16711680 & from) >> 16);
      int green = ((65280 & to) >> 8) - ((65280 & from) >> 8);
      int blue = (255 & to) - (255 & from);
      red = red * step / steps;
      green = green * step / steps;
      blue = blue * step / steps;
      red <<= 16;
      green <<= 8;
      return red + green + blue + from;
   }

   /**
    * Draws vertical and horizontal lines stepX and stepY apart across the rectangle, starting
    * startX and startY in from its left and top edges; both steps must be positive.
    */
   public void drawGridLines(Graphics graphics, int color, int x1, int y1, int x2, int y2, int stepX, int stepY, int startX, int startY) {
      // A negative start is moved forward by whole steps: startX -1 with step 10 becomes 9.
      if (startX < 0) {
         startX += (-startX / stepX + 1) * stepX;
      }

      if (startY < 0) {
         startY += (-startY / stepY + 1) * stepY;
      }

      graphics.setColor(color);
      for(int x = x1 + startX; x < x2; x += stepX) {
         graphics.drawLine(x, y1, x, y2);
      }

      for(int y = y1 + startY; y < y2; y += stepY) {
         graphics.drawLine(x1, y, x2, y);
      }

   }

   public void setHudMask(int mask) {
      this.hudMask = mask;
   }

   /**
    * Must follow any change to score, lives or secondsLeft, or paintHud keeps showing the old
    * text.
    */
   public void clearTextCache() {
      this.timerText = null;
      this.livesText = null;
      this.scoreText = null;
   }

   public void paintHud(Graphics graphics) {
      // The status strip is the 36 pixels just below bottom, outside the play area.
      graphics.setClip(this.left, this.bottom, this.right - this.left, 36);
      if (this.livesText == null) {
         this.livesText = new StringBuffer().append("x").append(String.valueOf(this.lives)).toString();
      }

      if (this.scoreText == null) {
         this.scoreText = String.valueOf(this.score);
      }

      if (this.timerText == null) {
         // Seconds get a leading zero below 10: 7 shows as ":07" and 42 as ":42".
         this.timerText = new StringBuffer().append(this.secondsLeft < 10 ? ":0" : ":").append(String.valueOf(this.secondsLeft)).toString();
      }

      if (this.topBarImage != null) {
         this.drawTiledFill(graphics, this.topBarImage, this.left, this.bottom, this.right, this.bottom + 36);
      } else {
         // Without the image, the fallback strip gets two line grids one pixel apart in different
         // colours.
         graphics.setColor(16760577);
         int width = this.right - this.left;
         graphics.fillRect(this.left, this.bottom, width, 36);
         int stepX = width / 10;
         int stepY = stepX;
         this.drawGridLines(graphics, 15247360, this.left, this.bottom, this.right, this.bottom + 36, stepX, stepY, 1, 0);
         this.drawGridLines(graphics, 16764946, this.left, this.bottom, this.right, this.bottom + 36, stepX, stepY, 0, 1);
      }

      // The pad is centred in the strip and taken as 22 by 22 when no icon image is loaded.
      int padX = (this.left + this.right) / 2;
      int padY = this.bottom + 18;
      int padWidth = 22;
      int padHeight = 22;
      if (this.iconImage != null) {
         padWidth = this.iconImage.getWidth();
         padHeight = this.iconImage.getHeight();
         graphics.drawImage(this.iconImage, padX, padY, Graphics.VCENTER | Graphics.HCENTER);
      } else {
         graphics.setColor(14470054);
         graphics.fillArc(padX - padWidth / 2, padY - padHeight / 2, padWidth, padHeight, 0, 360);
      }

      int halfWidth = padWidth / 2;
      int halfHeight = padHeight / 2;
      graphics.setColor(0);
      // Each icon is anchored to the inside of its pad edge (TOP|HCENTER at the top,
      // BOTTOM|HCENTER at the bottom, VCENTER|LEFT and VCENTER|RIGHT at the sides, centred in the
      // middle), using frames 2, 3, 0, 1 and 4 of the icon strip.
      this.paintHudIcon(graphics, 1, padX, padY - halfHeight, 17, 2);
      this.paintHudIcon(graphics, 2, padX, padY + halfHeight + 1, 33, 3);
      this.paintHudIcon(graphics, 4, padX - halfWidth, padY, 6, 0);
      this.paintHudIcon(graphics, 8, padX + halfWidth + 1, padY, 10, 1);
      this.paintHudIcon(graphics, 16, padX, padY, 3, 4);
      // Lives and score are right-aligned 4 pixels in from the right edge; the timer is
      // right-aligned 30 pixels in from the left.
      graphics.drawString(this.livesText, this.right - 4, this.bottom + 20, Graphics.TOP | Graphics.RIGHT);
      graphics.drawString(this.scoreText, this.right - 4, this.bottom + 2, Graphics.TOP | Graphics.RIGHT);
      graphics.drawString(this.timerText, this.left + 30, this.bottom + 12, Graphics.TOP | Graphics.RIGHT);
   }

   public final void initCity() {
      this.loadCityImages();
      int[] offsets = new int[2];
      offsets[0] = offsets[1] = 0;
      int width = this.tileImages[0].getWidth();
      int height = this.tileImages[0].getHeight();
      // Three markers at fractions of the tile: (0, 3/10 h), (1/3 w, 3/5 h) and (2/3 w, 2/5 h).
      int[] obstacles = new int[6];
      obstacles[0] = 0;
      obstacles[1] = 3 * height / 10;
      obstacles[2] = 1 * width / 3;
      obstacles[3] = 3 * height / 5;
      obstacles[4] = 2 * width / 3;
      obstacles[5] = 2 * height / 5;
      this.intervalIndex = 0;
      this.markerTimers = new int[3];
      this.markerFrames = new int[3];

      // Each marker's first timer comes from its own entry of markerIntervals; later ones come
      // from the shared cycle in animateMarkers.
      for(int index = 0; index < this.markerTimers.length; ++index) {
         this.markerTimers[index] = markerIntervals[index];
         this.markerFrames[index] = 0;
      }

      this.tileWidth = width;
      this.tileHeight = height;
      this.tileOffsets = offsets;
      this.markerPositions = obstacles;
      this.scrollSpeed = 2560 * this.tileWidth / 217;
      this.steerAccel = 10240 * this.tileWidth / 217;
      this.finderY = this.finderX = 0;
      // The view starts 40 pixels right of the second marker.
      this.offsetX = obstacles[2] + 40 << 8;
      // clampScroll below pulls offsetY into its allowed range and moves the difference into
      // finderY.
      this.offsetY = this.tileImages[0].getHeight() / 2;
      this.sceneWidth = this.right - this.left;
      // Scene height excludes the 30-pixel top bar.
      this.sceneHeight = this.bottom - (this.top + 30);
      this.phaseA = this.phaseB = 0;
      this.lastHitIndex = -1;
      this.beatTimer = this.stepTimer = 0;
      this.clampScroll();
   }

   public final void loadCityImages() {
      this.tileImages = new Image[1];
      this.tileImages[0] = this.midlet.getImage(11, 0);
      this.coverImage = this.midlet.getImage(9, 0);
      this.bonusImage = this.midlet.getImage(49, 0);
      this.markerImage = this.midlet.getImage(10, 0);
      // The finder images load with the hub and are released with it in releaseCityImages.
      this.loadFinderImages();
   }

   public final void releaseCity() {
      // After this, initCity must run before updateCity, since animateMarkers reads markerTimers.
      this.tileOffsets = this.markerPositions = null;
      this.markerTimers = this.markerFrames = null;
      this.releaseCityImages();
   }

   public final void releaseCityImages() {
      if (this.tileImages != null) {
         for(int index = 0; index < this.tileImages.length; ++index) {
            this.tileImages[index] = null;
         }

         this.tileImages = null;
      }

      this.coverImage = this.bonusImage = this.stageImage = null;
      this.midlet.unloadResource(1, 11);
      this.midlet.unloadResource(1, 9);
      this.midlet.unloadResource(1, 49);
      this.midlet.unloadResource(1, 10);
      this.releaseFinderImages();
      System.gc();
   }

   /**
    * Keeps the view centre at least half a scene height from the tile's top and bottom (margin is
    * sceneHeight/2 in fixed point); with tileHeight 100 and sceneHeight 80 it stays between 40 and
    * 60 pixels. Any correction moves into finderY so the finder's tile position stays put.
    */
   private void clampScroll() {
      int maxOffset = this.tileHeight << 8;
      int margin = this.sceneHeight << 7;
      int limit = maxOffset - margin;
      if (this.offsetY > limit) {
         this.finderY += this.offsetY - limit;
         this.offsetY = limit;
      }

      if (this.offsetY < margin) {
         this.finderY -= margin - this.offsetY;
         this.offsetY = margin;
      }

   }

   public final void reset() {
      // Frees every sub-game's images before reloading the hub's; a failed load is ignored and
      // phase returns to 0 either way.
      this.releaseDishAssets();
      this.releaseWheelAssets();
      this.releaseDanceAssets();
      System.gc();

      try {
         this.loadCityImages();
      } catch (Exception e) {
      }

      this.phase = 0;
   }

   public final void updateCity(int delta) {
      int dx = 0;
      int dy = 0;
      boolean fire = false;
      // Falls back to lastKeyBits when takePendingKeys returns nothing, so a held direction keeps
      // steering.
      long keys = this.midlet.gameScreen.takePendingKeys();
      if (keys == 0L) {
         keys = this.midlet.gameScreen.lastKeyBits;
      }

      if (keys != 0L) {
         if ((keys & GameCanvas.actionBits[2]) != 0L) {
            --dx;
         }

         if ((keys & GameCanvas.actionBits[3]) != 0L) {
            ++dx;
         }

         if ((keys & GameCanvas.actionBits[0]) != 0L) {
            --dy;
         }

         if ((keys & GameCanvas.actionBits[1]) != 0L) {
            ++dy;
         }

         if ((keys & GameCanvas.actionBits[4]) != 0L) {
            fire = true;
         }
      }

      // Two different periods with a quarter-turn (23040) offset between the sines make the finder
      // bob in a shifting loop rather than along a fixed line.
      this.phaseA = (this.phaseA + delta) % 3000;
      this.phaseB = (this.phaseB + delta) % 3500;
      this.swayX = this.sine((this.phaseA << 8) * 360 / 3000);
      this.swayY = this.sine(((this.phaseB << 8) * 360 / 3500 + 23040) % 92160);
      // sine returns at most ±256, so after >> 8 the sway reaches a quarter cell width across and
      // half a cell width vertically, still in fixed point.
      this.swayX = this.cellWidth * this.swayX / 4;
      this.swayY = this.cellWidth * this.swayY / 2;
      this.swayX >>= 8;
      this.swayY >>= 8;
      // The view drifts right by scrollSpeed each second and wraps into 0 to one tile width; the
      // first formula also wraps negative values.
      int wrapWidth = this.tileWidth << 8;
      int scroll = this.scrollSpeed * delta / 1000;
      this.offsetX += scroll;
      if (this.offsetX < 0) {
         this.offsetX += wrapWidth * (1 + -this.offsetX / wrapWidth);
      }

      if (this.offsetX > wrapWidth) {
         this.offsetX %= wrapWidth;
      }

      // With no direction pressed, the idle sound plays every 5 s; the wrap formula skips missed
      // beats after a long delta.
      if (dx == 0 && dy == 0) {
         this.beatTimer -= delta;
         if (this.beatTimer < 0) {
            this.beatTimer += 5000 * (1 + -this.beatTimer / 5000);
            this.midlet.playSound(0, 0);
         }
      } else {
         int step = this.steerAccel * delta / 1000;
         // 181/256 is about 1/√2, so diagonal moves cover the same distance as straight ones.
         int diagonalStep = step * 181 >> 8;
         int move = step;
         if (dx != 0 && dy != 0) {
            move = diagonalStep;
         }

         if (dx != 0) {
            this.finderX += move * dx;
            // finderX stays within half the scene width either side of centre.
            int limit = this.right - this.left << 7;
            if (this.finderX < -limit) {
               this.finderX = -limit;
            }

            if (this.finderX > limit) {
               this.finderX = limit;
            }
         }

         if (dy != 0) {
            // The finder's tile y (finderY + offsetY) must stay between 0 and tileHeight - 26
            // pixels.
            int maxY = this.tileHeight - 26 << 8;
            int limit = this.sceneHeight << 6;
            this.finderY += move * dy;
            int position = this.finderY + this.offsetY;
            if (position < 0) {
               this.finderY -= position;
               position = 0;
            }

            if (position > maxY) {
               this.finderY = maxY - this.offsetY;
            }

            // Past a quarter scene height from centre the finder stops and the view scrolls
            // instead, after which clampScroll limits the view.
            if (this.finderY < -limit) {
               this.offsetY += this.finderY + limit;
               this.finderY = -limit;
            }

            if (this.finderY > limit) {
               this.offsetY += this.finderY - limit;
               this.finderY = limit;
            }

            this.clampScroll();
         }

         // While steering, the step sound plays once a second.
         this.stepTimer -= delta;
         if (this.stepTimer < 0) {
            this.stepTimer += 1000 * (1 + -this.stepTimer / 1000);
            this.midlet.playSound(1, 0);
         }
      }

      this.animateMarkers(delta);
      if (this.markerPositions != null) {
         // Finder position in tile pixels including sway, wrapped into 0 to tileWidth.
         int playerX = (this.finderX + this.offsetX >> 8) + (this.swayX >> 8);
         if (playerX < 0) {
            playerX += this.tileWidth * (1 + -playerX / this.tileWidth);
         }

         if (playerX > this.tileWidth) {
            playerX %= this.tileWidth;
         }

         int playerY = (this.finderY + this.offsetY >> 8) + (this.swayY >> 8);
         int halfWidth = this.tileWidth / 2;
         int quarterWidth = halfWidth / 2;
         int threeQuarterWidth = halfWidth + quarterWidth;
         int hitIndex = -1;
         String name = null;
         int nearest = 21;
         // proximityTimer cycles every 500 ms while any marker is close.
         if (this.nearCount > 0) {
            this.proximityTimer -= delta;
            if (this.proximityTimer < 0) {
               this.proximityTimer += 500 * (1 + -this.proximityTimer / 500);
            }
         }

         int checkY = playerY + 0;

         for(int index = 0; index < this.markerPositions.length; index += 2) {
            int checkX = playerX;
            // Markers in the left quarter are compared with a finder in the right quarter shifted
            // one tile left, and the reverse, so distance counts across the wrap: with a 200-pixel
            // tile, a marker at 10 and the finder at 190 give checkX -10 and distX 20.
            if (this.markerPositions[index] < quarterWidth && playerX > threeQuarterWidth) {
               checkX = playerX - this.tileWidth;
            }

            if (this.markerPositions[index] > threeQuarterWidth && playerX < quarterWidth) {
               checkX = playerX + this.tileWidth;
            }

            int distX = checkX - this.markerPositions[index];
            if (distX < 0) {
               distX = -distX;
            }

            int distY = checkY - this.markerPositions[index + 1];
            if (distY < 0) {
               distY = -distY;
            }

            // Distance is the larger of the two axis gaps, so each reach area is a square.
            int distance = distX;
            if (distance < distY) {
               distance = distY;
            }

            // Among markers within 15 pixels the closest wins: the first selects mode 1, the
            // second mode 3 and the third mode 2, each with its label.
            if (distance < nearest && distance <= 15) {
               switch(index / 2) {
               case 0:
                  hitIndex = 1;
                  name = "Rodney";
                  break;
               case 1:
                  hitIndex = 3;
                  name = "Fender";
                  break;
               case 2:
                  hitIndex = 2;
                  name = "Piper & Crank";
               }
            }

            if (nearest > distance) {
               nearest = distance;
            }
         }

         // Thresholds 20, 15 and 10 pixels give closeness 0 to 3; a change restarts proximityTimer
         // at 250 ms when moving away and 500 ms when closing in.
         int closeness = 0;
         if (nearest < 20) {
            ++closeness;
         }

         if (nearest < 15) {
            ++closeness;
         }

         if (nearest < 10) {
            ++closeness;
         }

         if (closeness < this.nearCount) {
            this.nearCount = closeness;
            this.proximityTimer = 250;
         } else if (closeness > this.nearCount) {
            this.nearCount = closeness;
            this.proximityTimer = 500;
         }

         // The label is shown on entering a marker's reach and shown again whenever the canvas has
         // no message while the finder stays there.
         if (hitIndex != this.lastHitIndex) {
            this.lastHitIndex = hitIndex;
            if (hitIndex != -1) {
               this.midlet.gameScreen.showMessageFor(name, 1);
            }
         } else if (hitIndex != -1 && !this.midlet.gameScreen.hasMessage()) {
            this.midlet.gameScreen.showMessageFor(name, 1);
         }

         // Fire near a marker clears the label, plays that mode's sound, sets up the mode and
         // enters state 101; fire elsewhere goes to onStateEvent(250).
         if (fire) {
            if (this.lastHitIndex != -1) {
               this.midlet.gameScreen.showMessage(null);
               switch(this.lastHitIndex) {
               case 1:
               case 3:
                  this.midlet.playSound(2, 0);
                  break;
               case 2:
                  this.midlet.playSound(7, 0);
               }

               this.startLevel(this.lastHitIndex);
               this.midlet.enterState(101);
               this.lastHitIndex = -1;
            } else {
               this.midlet.onStateEvent(250);
            }
         }

      }
   }

   public final void paintCity(Graphics graphics) {
      // The origin puts the view centre (offsetX, offsetY) at the middle of the scene below the
      // top bar.
      int originX = (-this.offsetX >> 8) + this.left + this.sceneWidth / 2;
      int originY = (-this.offsetY >> 8) + this.top + 30 + this.sceneHeight / 2;
      graphics.setClip(this.left, this.top + 30, this.sceneWidth, this.sceneHeight);
      int width = this.sceneWidth;
      if (this.tileImages != null) {
         for(int tile = 0; tile < this.tileImages.length; ++tile) {
            int slot = tile << 1;
            int x1 = this.tileOffsets[slot] + originX;
            int x2 = x1 + this.tileImages[tile].getWidth();
            int y1 = this.tileOffsets[slot + 1] + originY;
            int y2 = y1 + this.tileImages[tile].getHeight();
            // Tiles outside the visible band are skipped.
            if (y1 <= this.bottom && y2 >= this.top + 30) {
               // The first copy is moved to or left of the scene's left edge in whole tiles, then
               // copies are laid rightwards until past right, covering the wrapped strip.
               if (x1 > this.left) {
                  int shift = this.tileWidth * (1 + x1 / this.tileWidth);
                  x1 -= shift;
                  x2 -= shift;
               }

               if (x2 - 1 < this.left) {
                  int shift = this.tileWidth * (1 + -x2 / this.tileWidth);
                  x1 += shift;
                  x2 += shift;
               }

               int drawn = 0;

               while(x1 < this.right) {
                  graphics.drawImage(this.tileImages[tile], x1, y1, Graphics.TOP | Graphics.LEFT);
                  x1 += this.tileWidth;
                  x2 += this.tileWidth;
                  ++drawn;
               }
            }
         }
      }

      // The finder is drawn at the view centre plus its own offset and sway.
      int playerX = (this.offsetX >> 8) + originX;
      int playerY = (this.offsetY >> 8) + originY;
      this.paintMarkers(graphics, originX, originY);
      this.paintFinder(graphics, playerX + (this.finderX + this.swayX >> 8), playerY + (this.finderY + this.swayY >> 8));
   }

   /**
    * Each marker's timer counts down; on expiry its frame advances, wrapping at
    * AnimTables.frameTable's length, and its next interval is the next entry of the shared
    * markerIntervals cycle.
    */
   private void animateMarkers(int delta) {
      for(int index = 0; index < 3; ++index) {
         this.markerTimers[index] -= delta;
         if (this.markerTimers[index] < 0) {
            this.markerFrames[index] = (this.markerFrames[index] + 1) % AnimTables.frameTable.length;
            this.markerTimers[index] = markerIntervals[this.intervalIndex++];
            if (this.intervalIndex >= markerIntervals.length) {
               this.intervalIndex = 0;
            }
         }
      }

   }

   private void paintMarkers(Graphics graphics, int originX, int originY) {
      if (this.markerPositions != null && this.markerImage != null) {
         int width = this.markerImage.getWidth();
         int minX = this.left - width / 2;
         int slot = 0;

         // Markers use the same origin as the tiles and are shifted by whole tiles toward the left
         // edge; AnimTables.frameTable maps each marker's step to a frame of the 3-frame strip.
         for(int index = 0; slot < this.markerPositions.length; ++index) {
            int x1 = this.markerPositions[slot] + originX;
            int x2 = x1 + width;
            if (x1 > this.left) {
               int shift = this.tileWidth * (1 + x1 / this.tileWidth);
               x1 -= shift;
               x2 -= shift;
            }

            if (x1 < minX) {
               int shift = this.tileWidth * (1 + -x2 / this.tileWidth);
               x1 += shift;
               x2 -= shift;
            }

            int y = this.markerPositions[slot + 1] + originY;
            this.drawFramedImage(graphics, this.markerImage, AnimTables.frameTable[this.markerFrames[index]], 3, x1, y, Graphics.VCENTER | Graphics.HCENTER);
            slot += 2;
         }

      }
   }

   public void loadFinderImages() {
      this.waveImage = this.midlet.getImage(15, 0);
      this.finderImage = this.midlet.getImage(12, 0);
      this.flankImage = this.midlet.getImage(14, 0);
      this.stripeImage = this.midlet.getImage(13, 0);
      this.overlayImage = this.midlet.getImage(50, 0);
   }

   public void releaseFinderImages() {
      this.waveImage = this.finderImage = this.flankImage = this.stripeImage = null;
      this.midlet.unloadResource(1, 15);
      this.midlet.unloadResource(1, 12);
      this.midlet.unloadResource(1, 14);
      this.midlet.unloadResource(1, 13);
      this.overlayImage = null;
      this.midlet.unloadResource(1, 50);
   }

   public void paintFinder(Graphics graphics, int x, int y) {
      // The clip is reset to the whole screen because the ground, waves and stripes drawn here run
      // below the scene.
      graphics.setClip(0, 0, this.midlet.gameScreen.screenWidth, this.midlet.gameScreen.screenHeight);
      // Ground begins at the tile's bottom edge or the area bottom, whichever is higher.
      int groundY = this.top + 30 + this.tileHeight;
      if (groundY > this.bottom) {
         groundY = this.bottom;
      }

      if (this.topBarImage != null) {
         this.drawTiledFill(graphics, this.topBarImage, this.left, groundY, this.right, this.midlet.gameScreen.screenHeight);
      } else {
         graphics.setColor(16760577);
         graphics.fillRect(this.left, groundY - 1, this.right - this.left, this.midlet.gameScreen.screenHeight - groundY + 1);
         int stepX = (this.right - this.left) / 10;
         int stepY = stepX;
         int pad = (this.right - this.left - stepX * 10) / 2;
         this.drawGridLines(graphics, 15247360, this.left, groundY - 1, this.right, this.midlet.gameScreen.screenHeight, stepX, stepY, pad + 1, 0);
         this.drawGridLines(graphics, 16764946, this.left, groundY - 1, this.right, this.midlet.gameScreen.screenHeight, stepX, stepY, pad, 1);
      }

      // middleY is halfway between the ground top and the screen bottom; the wave strip and flanks
      // are centred on it.
      int middleY = (this.midlet.gameScreen.screenHeight + groundY) / 2;
      if (this.waveImage != null) {
         int frameWidth = this.waveImage.getWidth() / 2;
         this.waveImage.getHeight();
         // The wave frame flips every half frame width of x and its tiling starts at or left of 0,
         // so the waves shift with the finder.
         int frame = x * 2 / frameWidth % 2;
         int waveX = x % frameWidth;
         if (waveX > 0) {
            waveX -= frameWidth;
         }

         while(waveX < this.midlet.gameScreen.screenWidth) {
            this.drawFramedImage(graphics, this.waveImage, frame, 2, waveX, middleY, Graphics.VCENTER | Graphics.LEFT);
            waveX += frameWidth;
         }
      }

      int finderHeight = 10;
      if (this.finderImage != null) {
         finderHeight = this.finderImage.getHeight();
         int frame;
         // Near a marker the finder shows frame lastHitIndex, using 0 when none is in reach.
         if (this.nearCount > 0) {
            frame = this.lastHitIndex - 0;
            if (frame < 0) {
               frame = 0;
            }
         } else {
            frame = 0;
         }

         this.drawFramedImage(graphics, this.finderImage, frame, 4, x, y, Graphics.VCENTER | Graphics.HCENTER);
      }

      int stripeWidth = 6;
      if (this.stripeImage != null) {
         stripeWidth = this.stripeImage.getWidth() / 3;
      }

      int flankHeight = 10;
      // Flank and stripe frames follow the finder's height above middleY in 4-pixel steps; the two
      // flanks cycle their frames in opposite orders.
      int frame = (middleY - y) / 4 % 3;
      if (this.flankImage != null) {
         flankHeight = this.flankImage.getHeight();
         this.drawFramedImage(graphics, this.flankImage, (frame + 2) % 3, 3, x - stripeWidth / 2 + 4, middleY, Graphics.VCENTER | Graphics.RIGHT);
         this.drawFramedImage(graphics, this.flankImage, 3 - frame - 1, 3, x + stripeWidth / 2 - 4, middleY, Graphics.VCENTER | Graphics.LEFT);
      }

      if (this.overlayImage != null) {
         // Overlay copies fill from the finder's lower edge down to the top of the flanks, and
         // stripe copies from there to the screen bottom.
         for(int overlayY = y + finderHeight / 2; overlayY < middleY - flankHeight / 2; overlayY += this.overlayImage.getHeight()) {
            graphics.drawImage(this.overlayImage, x, overlayY, Graphics.TOP | Graphics.HCENTER);
         }
      }

      if (this.stripeImage != null) {
         for(int stripeY = middleY - flankHeight / 2; stripeY < this.midlet.gameScreen.screenHeight; stripeY += this.stripeImage.getHeight()) {
            this.drawFramedImage(graphics, this.stripeImage, frame, 3, x, stripeY, Graphics.TOP | Graphics.HCENTER);
         }
      }

   }

   public String getTitle() {
      // Indexes by phase - 1, so it is valid only in a sub-game (phase 1 to 3); getSubtitle and
      // getDescription share this rule.
      return GameText.levelInstructions[this.phase - 1];
   }

   public Image[] getHudImages() {
      Image[] images = null;
      // One image for modes 1 and 3, two for mode 2 and null in the hub.
      switch(this.phase) {
      case 1:
         images = new Image[]{this.midlet.getImage(4, 0)};
         break;
      case 2:
         images = new Image[]{this.midlet.getImage(6, 0), this.midlet.getImage(5, 0)};
         break;
      case 3:
         images = new Image[]{this.midlet.getImage(7, 0)};
      }

      return images;
   }

   public Image[] getIconImages() {
      Image[] images = null;
      switch(this.phase) {
      case 1:
         images = new Image[]{this.midlet.getImage(51, 0)};
         break;
      case 2:
         images = new Image[]{this.midlet.getImage(52, 0)};
         break;
      case 3:
         images = new Image[]{this.midlet.getImage(53, 0)};
      }

      return images;
   }

   public String getSubtitle() {
      return GameText.failureMessages[this.phase - 1];
   }

   public String getDescription() {
      int unlocked = this.midlet.cardsUnlocked[0] + this.midlet.cardsUnlocked[1] + this.midlet.cardsUnlocked[2] + this.midlet.cardsUnlocked[3] + this.midlet.cardsUnlocked[4];
      String text = new StringBuffer().append("\n\n").append(GameText.unlockMessages[this.phase - 1]).toString();
      // The fourth unlock message is added only when all five cards are set.
      if (unlocked == 5) {
         text = new StringBuffer().append(text).append("\n\n").append(GameText.unlockMessages[3]).toString();
      }

      return text;
   }

   public int getGoal(int level) {
      return this.computeGoal(level, this.phase);
   }

   public int clampLevel(int level) {
      return this.clampLevelIndex(level, this.phase);
   }

   /**
    * Maps a 1-based level onto a row of the mode's table (11 rows for mode 1, 25 for mode 2, 24
    * for mode 3); other modes give 0.
    */
   private int clampLevelIndex(int level, int mode) {
      int result = level;
      int[] table;
      int stride;
      switch(mode) {
      case 1:
         table = levelTable;
         stride = 6;
         break;
      case 2:
         table = difficultyTable;
         stride = 4;
         break;
      case 3:
         table = rowTable;
         stride = 2;
         break;
      default:
         return 0;
      }

      int count = table.length / stride;
      // Past the last level, cycle through the second half of the table.
      if (result > count) {
         // With 24 rows, firstRepeat is 11 and the cycle covers rows 12 to 24: level 25 maps to 12
         // and level 30 to 12 + 18 % 13 = 17. Levels up to the row count, including 0 or below,
         // pass through unchanged.
         int last = count - 1;
         int index = result - 1;
         int firstRepeat = count / 2 - 1;
         result = 1 + firstRepeat + (index - firstRepeat) % (last - firstRepeat + 1);
      }

      return result;
   }

   /**
    * Gives the round's time limit in ms: 16000 in mode 1, the level row's fourth entry in mode 2,
    * and 2000 per direction in mode 3.
    */
   private int computeGoal(int level, int mode) {
      if (mode == 1) {
         return 16000;
      } else {
         int clamped = this.clampLevelIndex(level, mode);
         switch(mode) {
         case 2:
            return difficultyTable[(clamped - 1) * 4 + 3];
         case 3:
            return rowTable[(clamped - 1) * 2 + 0] * 2000;
         default:
            return 0;
         }
      }
   }

   public final void startLevel(int mode) {
      // phase is -1 while assets swap, so update and paint step and draw nothing.
      this.phase = -1;
      this.justUnlocked = false;
      // Every mode starts at level 1 with 3 lives and no score.
      this.lives = 3;
      this.level = 1;
      this.score = 0;
      // Rounds ms up to whole seconds: 16000 gives 16 and 4001 gives 5.
      this.secondsLeft = (this.computeGoal(this.level, mode) + 999) / 1000;
      this.clearTextCache();
      this.releaseCityImages();
      switch(mode) {
      case 1:
         this.initDishMode();
         break;
      case 2:
         this.initWheelMode();
         break;
      case 3:
         this.initDanceMode();
      }

      this.phase = mode;
   }

   /**
    * Each start*Level method sets timeRemaining, which is read right after for the display; the
    * level is clamped inside those methods.
    */
   public void setLevel(int level) {
      this.justUnlocked = false;
      this.level = level;
      this.roundBonus = 0;
      switch(this.phase) {
      case 1:
         this.startDishLevel(level);
         break;
      case 2:
         this.startWheelLevel(level);
         break;
      case 3:
         this.startDanceLevel(level);
      }

      // Truncates to whole seconds, while the update loops round up.
      this.secondsLeft = this.timeRemaining / 1000;
      this.clearTextCache();
   }

   public int getTotalScore() {
      return this.modeOneScore + this.modeThreeScore + this.modeTwoScore;
   }

   /**
    * Only raises the active mode's best score, never lowers it.
    */
   public void clampScore() {
      switch(this.phase) {
      case 1:
         if (this.modeOneScore < this.score) {
            this.modeOneScore = this.score;
         }
         break;
      case 2:
         if (this.modeTwoScore < this.score) {
            this.modeTwoScore = this.score;
         }
         break;
      case 3:
         if (this.modeThreeScore < this.score) {
            this.modeThreeScore = this.score;
         }
      }

   }

   public void initDishMode() {
      this.subState = 1;
      this.tailIndex = 0;
      this.headIndex = 0;
      int width = this.right - this.left << 8;
      this.cursorX = this.cursorTarget = width / 2;
      this.playerDx = 0;
      this.playerDy = 0;
      this.trackWidth = width;
      // The top 29 percent of the area is left above the track: with a 200-pixel area, trackHeight
      // becomes 142 and playerDy 41 pixels.
      this.trackHeight = this.bottom - this.top;
      this.trackHeight -= 29 * this.trackHeight / 100;
      this.playerDy += 29 * this.trackHeight / 100;
      this.trackHeight <<= 8;
      // Sizes are fixed fractions of the track: the item is 15/132 of its width and 15/84 of its
      // height, the catcher 41/132 and 13/84.
      this.barWidth = this.trackWidth * 15 / 132;
      this.blockHalfWidth = this.trackHeight * 15 / 84;
      this.paddleWidth = this.trackWidth * 41 / 132;
      this.paddleHeight = this.trackHeight * 13 / 84;
      this.loadDishImages();
      // Only the left status icon shows in this mode.
      this.setHudMask(4);
   }

   public void loadDishImages() {
      this.plateImage = this.midlet.getImage(24, 0);
      this.wallImage = this.midlet.getImage(25, 0);
      this.shadowImage = this.midlet.getImage(26, 0);
      this.rightCapImage = this.midlet.getImage(27, 0);
      this.groundImage = this.midlet.getImage(28, 0);
      this.rodneyImage = this.midlet.getImage(29, 0);
   }

   public void startDishLevel(int level) {
      this.timeRemaining = 16000;
      int width = this.right - this.left;
      int height = this.bottom - this.top;
      int scaledWidth = width << 8;
      int scaledHeight = height << 8;
      this.cursorX = this.cursorTarget = this.trackWidth / 2;
      // clampLevel keeps repeat levels inside the 11 rows; each row is six ints.
      int base = (this.clampLevel(level) - 1) * 6;
      this.spawnPeriod = levelTable[base + 2];
      this.intervalBase = levelTable[base + 1];
      this.emitCountdown = 0;
      // The first emitter reversal comes after a random delay drawn with intervalBase as its
      // bound.
      this.tickTimer = RandomUtil.randomInt(this.intervalBase);
      // Level 1's value 64 moves the emitter a quarter of the track width per second; the catcher
      // moves twice as fast.
      this.maxStep = this.trackWidth * levelTable[base + 0] >> 8;
      // An item crosses one track height in levelTable[base + 3] ms: 1000 means one track height
      // per second.
      this.fallSpeed = this.trackHeight * 1000 / levelTable[base + 3];
      this.direction = 1;
      this.cursorSpeed = 2 * this.maxStep;
      this.tailIndex = 0;
      this.headIndex = 0;

      // Every slot is marked -1 and the ring is empty with head equal to tail.
      for(int index = 0; index < this.segmentCount; ++index) {
         int slot = 2 * index;
         this.segments[slot + 1] = -1;
         this.segments[slot] = -1;
      }

      this.beatPhase = 0;
      this.invulnTimer = 0;
      this.facing = 0;
      this.subState = 1;
   }

   public void releaseDishAssets() {
      this.releaseDishImages();
   }

   public void releaseDishImages() {
      this.plateImage = this.wallImage = this.shadowImage = this.rightCapImage = this.groundImage = this.rodneyImage = null;
      this.midlet.unloadResource(1, 24);
      this.midlet.unloadResource(1, 25);
      this.midlet.unloadResource(1, 26);
      this.midlet.unloadResource(1, 27);
      this.midlet.unloadResource(1, 28);
      this.midlet.unloadResource(1, 29);
   }

   public void updateDishMode(int delta) {
      // The catcher always moves: right by default, left while the left key is reported.
      int moveDirection = 1;
      long keys = this.midlet.gameScreen.takePendingKeys();
      // Checked before the fallback to lastKeyBits, so the sound plays only when takePendingKeys
      // reports left.
      if ((keys & GameCanvas.actionBits[2]) != 0L) {
         this.midlet.playSound(3, 0);
      }

      if (keys == 0L) {
         keys = this.midlet.gameScreen.lastKeyBits;
      }

      if (keys != 0L && (keys & GameCanvas.actionBits[2]) != 0L) {
         moveDirection = -1;
      }

      switch(this.subState) {
      case 1:
         // The emitter wanders at maxStep per second and bounces off both ends.
         this.cursorTarget += this.direction * this.maxStep * delta / 1000;
         if (this.cursorTarget < 0) {
            this.cursorTarget = 0;
            this.direction = 1;
         }

         if (this.cursorTarget > this.trackWidth) {
            this.cursorTarget = this.trackWidth;
            this.direction = -1;
         }

         // When tickTimer runs out the emitter turns around and a new random delay is added.
         this.tickTimer -= delta;
         if (this.tickTimer < 0) {
            this.direction = -this.direction;
            this.tickTimer += RandomUtil.randomInt(this.intervalBase);
         }

         this.beatPhase -= delta;
         if (this.beatPhase < 0) {
            this.beatPhase += 750 * (1 + -this.beatPhase / 750);
         }

         int previousX = this.cursorX;
         this.facing = 0;
         // While invulnTimer runs after a catch, facing stays 0.
         if (this.invulnTimer > 0) {
            this.invulnTimer -= delta;
            if (this.invulnTimer < 0) {
               this.invulnTimer = 0;
            }
         } else {
            if (moveDirection > 0) {
               this.facing = 2;
            }

            if (moveDirection < 0) {
               this.facing = 1;
            }
         }

         // The catcher moves at cursorSpeed and is clamped to the track.
         this.cursorX += moveDirection * this.cursorSpeed * delta / 1000;
         if (this.cursorX < 0) {
            this.cursorX = 0;
         }

         if (this.cursorX > this.trackWidth) {
            this.cursorX = this.trackWidth;
         }

         // Boxes are [x0, y0, x1, y1, width, height]; the catcher's centre sits half its height
         // above the track bottom.
         int index = this.tailIndex;
         int[] item = new int[6];
         int[] paddle = new int[6];
         int[] unused = null;
         item[4] = this.barWidth;
         item[5] = this.blockHalfWidth;
         paddle[4] = this.paddleWidth;
         paddle[5] = this.paddleHeight;
         paddle[1] = paddle[3] = this.trackHeight - this.paddleHeight / 2;
         paddle[0] = previousX;
         paddle[2] = this.cursorX;

         // Items are walked from oldest to newest and every one falls by fallSpeed; collisions are
         // checked only until the first item still out of the catcher's reach, since newer items
         // are higher.
         for(boolean passed = false; index != this.headIndex; index = (index + 1) % this.segmentCount) {
            int slot = 2 * index;
            int oldY = this.segments[slot + 1];
            int newY = oldY + this.fallSpeed * delta / 1000;
            this.segments[slot + 1] = newY;
            if (!passed) {
               item[0] = item[2] = this.segments[slot];
               item[1] = oldY;
               item[3] = newY;
               // passed means the item's centre is more than the combined half heights above the
               // catcher's centre, so it cannot overlap yet.
               if (paddle[3] - item[3] > (item[5] + paddle[5]) / 2) {
                  passed = true;
               }

               if (!passed && overlaps(item, paddle, unused)) {
                  int previous;
                  // Remove the caught item by shifting older items up one slot.
                  for(int current = index; current != this.tailIndex; current = previous) {
                     // Steps back one slot with wrap, adding segmentCount first so the index never
                     // goes negative.
                     previous = (current + this.segmentCount - 1) % this.segmentCount;
                     int fromSlot = 2 * previous;
                     int toSlot = 2 * current;
                     this.segments[toSlot] = this.segments[fromSlot];
                     this.segments[toSlot + 1] = this.segments[fromSlot + 1];
                  }

                  // Advancing the tail drops the now-duplicated oldest slot; continue then moves
                  // on to the next newer item, as the shifted older items already fell this frame.
                  this.tailIndex = (this.tailIndex + 1) % this.segmentCount;
                  // Each catch adds 10 to the round bonus.
                  this.roundBonus += 10;
                  this.invulnTimer = 100;
                  this.facing = 0;
                  continue;
               }

               // An item falling more than one item height past the track bottom is a miss and
               // ends play.
               if (newY > this.trackHeight + this.blockHalfWidth) {
                  passed = true;
                  this.subState = 3;
                  this.slideCounter = 0;
                  this.midlet.playSound(5, 0);
               }
            }
         }

         // While time remains the displayed seconds round up and items are emitted; once it
         // reaches zero, the round ends only after every item is caught.
         if (this.timeRemaining > 0) {
            this.timeRemaining -= delta;
            if (this.timeRemaining < 1) {
               this.timeRemaining = 0;
            }

            if (this.secondsLeft != (this.timeRemaining + 999) / 1000) {
               this.secondsLeft = (this.timeRemaining + 999) / 1000;
               this.clearTextCache();
            }

            this.emitCountdown -= delta;
            if (this.emitCountdown < 0) {
               // New items start at the emitter's x, 29/20 track heights above the track, and come
               // into view through the perspective in paintDishMode.
               int slot = 2 * this.headIndex;
               this.headIndex = (this.headIndex + 1) % this.segmentCount;
               this.segments[slot] = this.cursorTarget;
               this.segments[slot + 1] = 0;
               this.segments[slot + 1] -= 29 * this.trackHeight / 20;
               this.emitCountdown += this.spawnPeriod;
            }
         } else if (this.headIndex == this.tailIndex) {
            this.subState = 4;
            this.countdown = 1000;
            this.scoreBase = this.score;
         }
         break;
      case 3:
         this.slideCounter += delta;

         // Items vanish oldest first, one per slideStep ms once slideCounter passes slideLimit.
         while(this.headIndex != this.tailIndex && this.slideCounter > slideLimit) {
            this.tailIndex = (this.tailIndex + 1) % this.segmentCount;
            this.slideCounter -= slideStep;
         }

         // Once all are gone a life is lost and the level drops by one but not below 1; state 28
         // follows when lives run out, else 27.
         if (this.headIndex == this.tailIndex) {
            --this.lives;
            this.level = this.level > 1 ? this.level - 1 : 1;
            if (this.lives < 1) {
               this.midlet.enterState(28);
            } else {
               this.clearTextCache();
               this.midlet.enterState(27);
            }
         }
         break;
      case 4:
         this.countdown -= delta;
         if (this.countdown >= 0) {
            // Count-up: with roundBonus 50 and 400 ms elapsed, the score shows scoreBase + 20.
            int gained = this.roundBonus * (1000 - this.countdown) / 1000;
            this.score = this.scoreBase + gained;
            this.clearTextCache();
         } else {
            this.score = this.scoreBase + this.roundBonus;
            // Finishing level levelGoals[0] for the first time sets card 0, and card 4 once cards
            // 0 to 3 are all set.
            if (this.level == levelGoals[0] && this.midlet.cardsUnlocked[0] == 0) {
               this.justUnlocked = true;
               this.midlet.cardsUnlocked[0] = 1;
               if (this.midlet.cardsUnlocked[0] + this.midlet.cardsUnlocked[1] + this.midlet.cardsUnlocked[2] + this.midlet.cardsUnlocked[3] > 3) {
                  this.midlet.cardsUnlocked[4] = 1;
               }
            }

            ++this.level;
            this.clearTextCache();
            this.midlet.enterState(102);
         }
      }

   }

   public void paintDishMode(Graphics graphics) {
      graphics.setClip(this.left, this.top, this.right - this.left, this.bottom - this.top);
      // A band 3/8 of the track height begins playerDy below the top.
      int waterY = this.top + this.playerDy;
      int waterHeight = (this.trackHeight >> 8) * 3 / 8;
      graphics.setColor(956573);
      graphics.fillRect(this.left, waterY, this.right - this.left, waterHeight);
      int wallY = this.top;
      int wallHeight = 35;
      if (this.wallImage != null) {
         // Wall frames advance 0, 1, 2, one per 250 ms of the 750 ms beatPhase cycle.
         int frame = 3 - this.beatPhase / 250 % 3 - 1;
         wallHeight = this.wallImage.getHeight();
         int frameWidth = this.wallImage.getWidth() / 3;

         for(int x = this.left; x < this.right; x += frameWidth) {
            this.drawFramedImage(graphics, this.wallImage, frame, 3, x, wallY, Graphics.TOP | Graphics.LEFT);
         }
      } else {
         graphics.setColor(0);
         graphics.fillRect(this.left, this.top, this.right - this.left, wallHeight);
      }

      if (this.shadowImage != null) {
         if (wallHeight < this.shadowImage.getHeight()) {
            wallHeight = this.shadowImage.getHeight();
         }

         graphics.drawImage(this.shadowImage, this.left, wallY, Graphics.TOP | Graphics.LEFT);
      }

      if (this.rightCapImage != null) {
         if (wallHeight < this.wallImage.getHeight()) {
            this.wallImage.getHeight();
         }

         graphics.drawImage(this.rightCapImage, this.right, wallY, Graphics.TOP | Graphics.RIGHT);
      }

      int groundY = waterY + waterHeight;
      if (this.groundImage != null) {
         this.drawTiledFill(graphics, this.groundImage, this.left, groundY, this.right, this.bottom);
      } else {
         graphics.setColor(8064256);
         graphics.fillRect(this.left, groundY, this.right - this.left, this.bottom - groundY);
         int stepX = (this.right - this.left) / 12;
         int stepY = 2 * stepX;
         int pad = (this.right - this.left - stepX * 12) / 2;
         this.drawGridLines(graphics, 6556416, this.left, groundY, this.right, this.bottom, stepX, stepY, pad - 1, -1);
         this.drawGridLines(graphics, 9438976, this.left, groundY, this.right, this.bottom, stepX, stepY, pad, 0);
      }

      // The catcher is drawn with its bottom on the area bottom at cursorX.
      int playerX = (this.cursorX >> 8) + this.left;
      int playerY = this.bottom;
      if (this.rodneyImage != null) {
         this.drawFramedImage(graphics, this.rodneyImage, this.facing, 3, playerX, playerY, Graphics.BOTTOM | Graphics.HCENTER);
      } else {
         graphics.drawRect(playerX - this.paddleWidth / 2, playerY - this.paddleHeight, this.paddleWidth, this.paddleHeight);
      }

      // Item count with wrap: head 2 and tail 18 in a 20-slot ring gives 4.
      int count = this.headIndex - this.tailIndex;
      // During play fade is -1 so every item has gray 0; after a miss the oldest item is brightest
      // and each newer one slideStep lower: 3 items with slideCounter 300 give 44, 172 and 300
      // from newest to oldest.
      int fade = this.subState == 1 ? -1 : this.slideCounter;
      if (count < 0) {
         count += this.segmentCount;
      }

      int shade = fade - (count - 1) * slideStep;
      int index = this.headIndex;
      int strokeStyle = graphics.getStrokeStyle();
      graphics.setColor(0);

      // Walks from newest to oldest, so older items are drawn over newer ones.
      while(index != this.tailIndex) {
         index = (index + this.segmentCount - 1) % this.segmentCount;
         int slot = 2 * index;
         int x = this.segments[slot];
         int y = this.segments[slot + 1];
         int gray = shade;
         if (gray < 0) {
            gray = 0;
         }

         int frame = 2;
         if (y < 0) {
            // Items still above the play area are drawn smaller and pulled toward the centre.
            y = y * 20 / 100;
            // A new item at -29/20 track heights is drawn at about -29 percent, giving
            // heightPercent near 0 (frame 0) and perspective near 12, so x is pulled about 12
            // percent toward the centre.
            int heightPercent = 29 + y * 100 / this.trackHeight;
            if (this.plateImage != null && y < 0) {
               frame = 1;
               if (heightPercent < 25) {
                  frame = 0;
               }
            }

            int perspective = -y * 100 / this.trackHeight * 12 / 29;
            x -= (x - this.trackWidth / 2) * perspective / 100;
         }

         // Any fading item uses frame 3.
         if (gray > 0) {
            frame = 3;
         }

         int screenX = (x >> 8) + this.left;
         int screenY = (y >> 8) + this.top;
         int drawX = screenX + this.playerDx;
         int drawY = screenY + this.playerDy;
         if (this.plateImage != null) {
            this.drawFramedImage(graphics, this.plateImage, frame, 4, drawX, drawY, Graphics.VCENTER | Graphics.HCENTER);
         } else {
            // Without the strip, items are ellipses that turn dotted and grow with gray once
            // fading.
            if (gray > 0 && strokeStyle != Graphics.DOTTED) {
               strokeStyle = Graphics.DOTTED;
               graphics.setStrokeStyle(strokeStyle);
            }

            graphics.setColor(gray + (gray << 8) + (gray << 16));
            graphics.drawArc(drawX - 5 - (gray >> 5), drawY - 3 - (gray >> 6), 10 + (gray >> 4), 6 + (gray >> 5), 0, 360);
         }

         shade += slideStep;
      }

      // The stroke style is set back to solid for later drawing.
      if (strokeStyle != Graphics.SOLID) {
         graphics.setStrokeStyle(Graphics.SOLID);
      }

   }

   /**
    * True when two boxes centred at [2],[3] with sizes [4],[5] overlap with positive area; edges
    * that only touch do not count.
    */
   public static boolean overlaps(int[] first, int[] second, int[] unused) {
      int distX = first[2] - second[2];
      int distY = first[3] - second[3];
      if (distX < 0) {
         distX = -distX;
      }

      if (distY < 0) {
         distY = -distY;
      }

      return distX < (first[4] + second[4]) / 2 && distY < (first[5] + second[5]) / 2;
   }

   public void initDanceMode() {
      this.danceState = 1;
      this.animTime = 0;
      this.loadDanceImages();
      // All four edge icons show in this mode.
      this.setHudMask(15);
      this.stepIndex = 0;
      this.stepMax = 0;
      this.wrongStep = false;
      this.stepClock = 0;
      // cellWidth × 16 is the area width in fixed point, so the gauge is centred horizontally 7/8
      // of the way down and spans 7/8 of the width and 3/16 of the height; a 176-pixel width puts
      // its centre at x 88.
      this.gaugeCenter[0] = this.cellWidth / 2 * 16 >> 8;
      this.gaugeCenter[1] = this.cellHeight * 32 * 7 / 8 >> 8;
      this.gaugeHalf[0] = this.cellWidth * 16 * 7 / 16 >> 8;
      this.gaugeHalf[1] = this.cellHeight * 32 * 3 / 32 >> 8;
   }

   public void loadDanceImages() {
      this.needleImage = this.midlet.getImage(31, 0);
      this.backImage = this.midlet.getImage(32, 0);
      this.ringImage = this.midlet.getImage(33, 0);
      this.floorImage = this.midlet.getImage(34, 0);
      this.pinWhiteImage = this.midlet.getImage(39, 0);
      this.pinBlackImage = this.midlet.getImage(38, 0);
      this.pinYellowImage = this.midlet.getImage(40, 0);
      this.pinBlueImage = this.midlet.getImage(41, 0);
      this.pinRedImage = this.midlet.getImage(36, 0);
      this.pinSideImage = this.midlet.getImage(37, 0);
   }

   public void releaseDanceAssets() {
      this.releaseDanceImages();
   }

   public void releaseDanceImages() {
      this.needleImage = this.backImage = this.ringImage = this.floorImage = null;
      this.midlet.unloadResource(1, 31);
      this.midlet.unloadResource(1, 32);
      this.midlet.unloadResource(1, 33);
      this.midlet.unloadResource(1, 34);
      this.pinWhiteImage = this.pinBlackImage = this.pinYellowImage = this.pinBlueImage = this.pinRedImage = this.pinSideImage = null;
      this.midlet.unloadResource(1, 39);
      this.midlet.unloadResource(1, 38);
      this.midlet.unloadResource(1, 40);
      this.midlet.unloadResource(1, 41);
      this.midlet.unloadResource(1, 36);
      this.midlet.unloadResource(1, 37);
   }

   public void startDanceLevel(int level) {
      int base = (this.clampLevel(level) - 1) * 2;
      this.sequenceLength = rowTable[base + 0];
      int changeChance = rowTable[base + 1];
      this.targetIndex = 0;
      // A too-short array is replaced with one twice the needed length.
      if (this.keySequence.length < this.sequenceLength) {
         this.keySequence = new int[this.sequenceLength * 2];
      }

      this.keySequence[0] = RandomUtil.randomInt(4);

      for(int index = 1; index < this.sequenceLength; ++index) {
         this.keySequence[index] = this.keySequence[index - 1];
         if (RandomUtil.randomInt(100) < changeChance) {
            // Pick one of the three other directions.
            this.keySequence[index] = RandomUtil.randomInt(3);
            // Bumping draws at or above the previous direction skips it: after direction 1, a draw
            // of 1 becomes 2 and a draw of 0 stays 0.
            if (this.keySequence[index] >= this.keySequence[index - 1]) {
               this.keySequence[index]++;
            }
         }
      }

      // 2 s per direction: level 1's four directions allow 8000 ms.
      this.timeRemaining = this.sequenceLength * 2000;
      int height = this.bottom - this.top << 8;
      // The display starts one second before the first cue.
      this.elapsed = -1000;
      this.danceState = 1;
      this.stepIndex = 0;
      this.stepMax = 0;
      this.wrongStep = false;
      this.stepClock = 0;
   }

   public void updateDanceMode(int delta) {
      int dx = 0;
      int dy = 0;
      boolean fire = false;
      // Only takePendingKeys is read here, with no fallback to lastKeyBits as in the hub and mode
      // 1.
      long keys = this.midlet.gameScreen.takePendingKeys();
      if (keys != 0L) {
         if ((keys & GameCanvas.actionBits[2]) != 0L) {
            --dx;
         }

         if ((keys & GameCanvas.actionBits[3]) != 0L) {
            ++dx;
         }

         if ((keys & GameCanvas.actionBits[0]) != 0L) {
            --dy;
         }

         if ((keys & GameCanvas.actionBits[1]) != 0L) {
            ++dy;
         }

         if ((keys & GameCanvas.actionBits[4]) != 0L) {
            fire = true;
         }
      }

      // animTime counts down and wraps at 3000 ms.
      this.animTime -= delta;
      if (this.animTime < 0) {
         this.animTime += 3000 * (1 + -this.animTime / 3000);
      }

      switch(this.danceState) {
      case 1:
         // Input begins once the last cue's second has passed.
         if (this.elapsed > 1000 * this.sequenceLength) {
            this.danceState = 2;
            break;
         }

         int previous = this.elapsed;
         this.elapsed += delta;
         // The cue index is elapsed/1000, -1 during the lead-in; a sound plays once each time the
         // index changes, one sound per direction.
         int previousStep = previous < 0 ? -1 : previous / 1000;
         int step = this.elapsed < 0 ? -1 : this.elapsed / 1000;
         if (step != previousStep && step < this.sequenceLength) {
            switch(this.keySequence[step]) {
            case 0:
               this.midlet.playSound(8, 0);
               break;
            case 1:
               this.midlet.playSound(10, 0);
               break;
            case 2:
               this.midlet.playSound(9, 0);
               break;
            case 3:
               this.midlet.playSound(11, 0);
            }
         }
         break;
      case 2:
         // Replay: after an accepted input stepMax sits one behind stepIndex; the clock, already
         // below 0, advances it at once and plays that direction's sound, and a second later it
         // catches up and the clock stops.
         if (this.stepIndex != this.stepMax) {
            this.stepClock -= delta;
            if (this.stepClock < 0) {
               // The loop also covers a delta longer than one second.
               while(this.stepClock < 0) {
                  this.stepClock += 1000;
                  ++this.stepMax;
               }

               if (this.stepIndex != this.stepMax) {
                  switch(this.keySequence[this.stepMax]) {
                  case 0:
                     this.midlet.playSound(8, 0);
                     break;
                  case 1:
                     this.midlet.playSound(10, 0);
                     break;
                  case 2:
                     this.midlet.playSound(9, 0);
                     break;
                  case 3:
                     this.midlet.playSound(11, 0);
                  }
               } else {
                  this.stepClock = 0;
               }
            }
         }

         // Running out of time with directions left counts as a mistake.
         if (this.timeRemaining < 1) {
            this.wrongStep |= this.stepIndex < this.sequenceLength;
         } else {
            this.timeRemaining -= delta;
            if (this.timeRemaining < 1) {
               this.timeRemaining = 0;
            }

            if (this.secondsLeft != (this.timeRemaining + 999) / 1000) {
               this.secondsLeft = (this.timeRemaining + 999) / 1000;
               this.clearTextCache();
            }

            // Direction 0 needs up, 1 left, 2 down and 3 right; any other direction pressed is a
            // mistake.
            if (!this.wrongStep && this.stepIndex < this.sequenceLength && (dx != 0 || dy != 0)) {
               boolean wrong = true;
               switch(this.keySequence[this.stepIndex]) {
               case 0:
                  if (dy == -1) {
                     wrong = false;
                  }
                  break;
               case 1:
                  if (dx == -1) {
                     wrong = false;
                  }
                  break;
               case 2:
                  if (dy == 1) {
                     wrong = false;
                  }
                  break;
               case 3:
                  if (dx == 1) {
                     wrong = false;
                  }
               }

               this.wrongStep |= wrong;
               // With no replay pending, stepMax drops one below so the replay of this input
               // starts on the next step.
               if (this.stepIndex == this.stepMax) {
                  --this.stepMax;
                  this.stepClock = 0;
               }

               if (!this.wrongStep) {
                  ++this.stepIndex;
               }
            }
         }

         // Results wait for the replay to catch up: a mistake leads to state 3, a complete
         // sequence to the count-up with 10 points per direction.
         if (this.stepMax == this.stepIndex) {
            if (this.wrongStep) {
               this.waitTimer = 0;
               this.danceState = 3;
               this.stepClock = 0;
            } else if (this.stepMax == this.sequenceLength) {
               this.scoreBase = this.score;
               this.roundBonus = this.sequenceLength * 10;
               this.countdown = 1000;
               this.danceState = 4;
            }
         }
         break;
      case 3:
         // After 500 ms in this state a life is lost and the level drops by one, not below 1.
         if (this.waitTimer > 500) {
            --this.lives;
            this.level = this.level > 1 ? this.level - 1 : 1;
            if (this.lives < 1) {
               this.midlet.enterState(28);
            } else {
               this.clearTextCache();
               this.midlet.enterState(27);
            }
         }

         this.waitTimer += delta;
         break;
      case 4:
         this.countdown -= delta;
         if (this.countdown >= 0) {
            int gained = this.roundBonus * (1000 - this.countdown) / 1000;
            this.score = this.scoreBase + gained;
            this.clearTextCache();
         } else {
            this.score = this.scoreBase + this.roundBonus;
            // Finishing level levelGoals[1] for the first time sets card 1, and card 4 once cards
            // 0 to 3 are all set.
            if (this.level == levelGoals[1] && this.midlet.cardsUnlocked[1] == 0) {
               this.justUnlocked = true;
               this.midlet.cardsUnlocked[1] = 1;
               if (this.midlet.cardsUnlocked[0] + this.midlet.cardsUnlocked[1] + this.midlet.cardsUnlocked[2] + this.midlet.cardsUnlocked[3] > 3) {
                  this.midlet.cardsUnlocked[4] = 1;
               }
            }

            ++this.level;
            this.clearTextCache();
            this.midlet.enterState(102);
         }
      }

   }

   public void paintDanceMode(Graphics graphics) {
      graphics.setClip(this.left, this.top, this.right - this.left, this.bottom - this.top);
      int height = this.bottom - this.top;
      int width = this.right - this.left;
      int topY = this.top;
      // Scenery fills the upper half, a horizon band starts at the middle and the floor fills the
      // rest; the gauge, stars, needle and the posed figure follow.
      this.paintScenery(graphics, topY, height, width);
      int groundY = this.paintHorizon(graphics, topY + height / 2, height);
      if (this.floorImage != null) {
         this.drawTiledFill(graphics, this.floorImage, this.left, groundY, this.right, this.bottom);
      } else {
         graphics.setColor(2571847);
         graphics.fillRect(this.left, groundY, width, this.bottom - groundY);
      }

      int direction = this.paintGauge(graphics);
      int needleX = (this.right + this.left) / 2;
      // Fallback size when the needle image is missing; with it, half its height is used.
      int needleSize = (this.bottom + this.top) / 8;
      if (this.needleImage != null) {
         needleSize = this.needleImage.getHeight() / 2;
      }

      this.paintDanceStars(graphics, needleX, needleSize);
      if (this.needleImage != null) {
         // The needle advances one of its 3 frames per 250 ms of animTime.
         this.drawFramedImage(graphics, this.needleImage, this.animTime / 250 % 3, 3, this.left + needleX, this.top + needleSize, Graphics.VCENTER | Graphics.HCENTER);
      } else {
         graphics.setColor(16777215);
         graphics.fillRect(needleX - needleSize / 2, this.top, needleSize, needleSize);
      }

      this.paintArrows(graphics, direction);
   }

   /**
    * Returns the direction on show, or -1. While the sequence plays, a plain disc shows each cue
    * for the first 750 ms of its second; during input a ringed disc shows the replayed direction
    * while stepClock is above 250.
    */
   private int paintGauge(Graphics graphics) {
      int direction = -1;
      int x = this.left + this.gaugeCenter[0] - this.gaugeHalf[0];
      int y = this.top + this.gaugeCenter[1] - this.gaugeHalf[1];
      int width = 2 * this.gaugeHalf[0];
      int height = 2 * this.gaugeHalf[1];
      if (this.danceState == 2) {
         this.paintBall(graphics, x, y, width, height, true);
         if (this.stepMax != this.stepIndex && this.stepClock > 250) {
            direction = this.keySequence[this.stepMax];
         }
      } else {
         graphics.setColor(5075583);
         graphics.fillArc(x, y, width, height, 0, 360);
         if (this.elapsed > 0) {
            int step = this.elapsed / 1000;
            boolean visible = true;
            if (this.danceState != 2) {
               visible = this.elapsed % 1000 < 750;
            }

            if (step < this.sequenceLength && visible) {
               direction = this.keySequence[step];
            }
         }
      }

      if (direction != -1) {
         int colorIndex = direction - 0;
         int startAngle = 0;
         int arcAngle = 0;
         // Arcs run anticlockwise from three o'clock in degrees, so up and down fill 160-degree
         // halves and left and right thin 20-degree wedges at nine and three o'clock.
         switch(direction - 0) {
         case 0:
            startAngle = 10;
            arcAngle = 160;
            break;
         case 1:
            startAngle = 170;
            arcAngle = 20;
            break;
         case 2:
            startAngle = 190;
            arcAngle = 160;
            break;
         case 3:
            startAngle = 350;
            arcAngle = 20;
         }

         graphics.setColor(arcColors[colorIndex]);
         graphics.fillArc(x, y, width, height, startAngle, arcAngle);
      }

      return direction;
   }

   /**
    * The ring is the outer ellipse; the inner disc is inset 2 pixels on each side.
    */
   private void paintBall(Graphics graphics, int x, int y, int width, int height, boolean withRing) {
      if (withRing) {
         graphics.setColor(12186879);
         graphics.fillArc(x, y, width, height, 0, 360);
      }

      graphics.setColor(5075583);
      graphics.fillArc(x + 2, y + 2, width - 4, height - 4, 0, 360);
   }

   /**
    * Draws one frame of the 5-frame icon strip when its bit is set in hudMask; nothing when the
    * strip is missing.
    */
   private void paintHudIcon(Graphics graphics, int bit, int x, int y, int anchor, int frame) {
      if ((this.hudMask & bit) != 0) {
         Image image = this.hudImage;
         if (image != null) {
            this.drawFramedImage(graphics, image, frame, 5, x, y, anchor);
         }
      }

   }

   private void paintScenery(Graphics graphics, int topY, int height, int width) {
      if (this.backImage == null) {
         graphics.setColor(142648);
         graphics.fillRect(this.left, this.top, width, height / 2);
         int stepX = (this.right - this.left) / 12;
         int stepY = stepX;
         int pad = (this.right - this.left - stepX * 12) / 2;
         this.drawGridLines(graphics, 71196, this.left, this.top, this.right, this.top + height / 2, stepX, stepY, pad - 1, -1);
         this.drawGridLines(graphics, 1788001, this.left, this.top, this.right, this.top + height / 2, stepX, stepY, pad, 0);
         // Widths round up: a 176-pixel area gives posts 6 pixels wide at x 22, 66, 110 and 154,
         // each with a 3-pixel dark strip on its left.
         int postWidth = (width + 31) / 32;
         int edgeWidth = (width + 63) / 64;

         for(int x = width / 8; x < width; x += width / 4) {
            graphics.setColor(11110692);
            graphics.fillRect(x, topY, postWidth, height / 2);
            graphics.setColor(0);
            graphics.fillRect(x - edgeWidth, topY, edgeWidth, height / 2);
         }

      } else {
         this.drawTiledFill(graphics, this.backImage, this.left, topY, this.right, topY + height / 2);
      }
   }

   private void paintDanceStars(Graphics graphics, int centerX, int curveY) {
      int rows = 29;
      int columns = 13;
      int scale = (this.right - this.left) * (this.bottom - this.left);
      int[] colors = new int[]{3722494, 5887482, 11467775};

      // Only the top three quarters of the 29 rows (21 rows) get stars.
      for(int row = 0; row < rows * 3 / 4; ++row) {
         int rowY = row * (this.bottom - this.top) / rows;

         for(int column = 0; column < columns; ++column) {
            // A fixed hash picks which cells hold a star and its colour, so the pattern is the
            // same every frame: row 0, column 0 gives 338861, whose remainder mod 223 is 124, not
            // below 13, so no star there.
            int hash = (row + 17) * (column + 31) * 643;
            if (hash % 223 < 13) {
               // Stars shift by one area width over each 3000 ms cycle of animTime and wrap.
               int starX = ((this.right - this.left) * column / columns + (this.right - this.left) * this.animTime / 3000) % (this.right - this.left);
               int offset = starX - centerX;
               // Each star is pushed away from curveY in proportion to its squared distance from
               // centerX, bending the rows into curves.
               int starY = (rowY - curveY) * (offset * offset) / scale + rowY;
               graphics.setColor(colors[hash % colors.length]);
               graphics.fillRect(starX, starY, 2, 2);
            }
         }
      }

   }

   /**
    * Returns the y just below the horizon band, where the floor starts.
    */
   private int paintHorizon(Graphics graphics, int y, int height) {
      int bottomY;
      if (this.ringImage != null) {
         bottomY = y + this.ringImage.getHeight();
         this.drawTiledFill(graphics, this.ringImage, this.left, y, this.right, bottomY);
      } else {
         bottomY = this.paintGradient(graphics, y, height);
      }

      return bottomY;
   }

   private int paintGradient(Graphics graphics, int y, int height) {
      // The band is a quarter of the height, one blended line per pixel: height 160 gives 40
      // lines.
      int lines = (height + 3) / 4;

      for(int line = 0; line < lines; ++line) {
         graphics.setColor(this.blendColor(597035, 2571847, line, lines));
         graphics.drawLine(this.left, y + line, this.right, y + line);
      }

      return y + lines;
   }

   /**
    * Pose rows: up 4, left 1, down 3, right 2 and none 0; the failed state overrides them with 5.
    */
   private int mapDirection(int direction) {
      byte pose;
      switch(direction) {
      case 0:
         pose = 4;
         break;
      case 1:
         pose = 1;
         break;
      case 2:
         pose = 3;
         break;
      case 3:
         pose = 2;
         break;
      default:
         pose = 0;
      }

      if (this.danceState == 3) {
         pose = 5;
      }

      return pose;
   }

   /**
    * The pose selects six frames from indexTable (base pose × 6) and six x,y pairs from
    * offsetTable (base pose × 12); up, pose 4, reads from 24 and 48. Pieces are drawn in the order
    * 1, 0, 4, 5, 2, 3, so later ones cover earlier ones.
    */
   private void paintArrows(Graphics graphics, int direction) {
      int pose = this.mapDirection(direction);
      int indexBase = pose * 6;
      int offsetBase = pose * 6 * 2;
      int originX = (this.right + this.left) / 2 - 20;
      int originY = (this.bottom + this.top) / 2 - 58;
      int frame = indexTable[indexBase + 1];
      int x = offsetTable[offsetBase + 2] + originX;
      int y = offsetTable[offsetBase + 2 + 1] + originY;
      if (this.pinBlackImage != null) {
         this.drawFramedImage(graphics, this.pinBlackImage, frame, 2, x, y, Graphics.TOP | Graphics.LEFT);
      } else {
         graphics.setColor(16711680);
         graphics.drawRect(x, y, 10, 10);
      }

      frame = indexTable[indexBase + 0];
      x = offsetTable[offsetBase + 0] + originX;
      y = offsetTable[offsetBase + 0 + 1] + originY;
      if (this.pinWhiteImage != null) {
         this.drawFramedImage(graphics, this.pinWhiteImage, frame, 3, x, y, Graphics.TOP | Graphics.LEFT);
      } else {
         graphics.setColor(16777215);
         graphics.drawRect(x, y, 5, 10);
      }

      frame = indexTable[indexBase + 4];
      x = offsetTable[offsetBase + 8] + originX;
      y = offsetTable[offsetBase + 8 + 1] + originY;
      if (this.pinRedImage != null) {
         this.drawFramedImage(graphics, this.pinRedImage, frame, 2, x, y, Graphics.TOP | Graphics.LEFT);
      } else {
         graphics.setColor(0);
         graphics.drawRect(x, y, 5, 15);
      }

      frame = indexTable[indexBase + 5];
      x = offsetTable[offsetBase + 10] + originX;
      y = offsetTable[offsetBase + 10 + 1] + originY;
      if (this.pinSideImage != null) {
         this.drawFramedImage(graphics, this.pinSideImage, frame, 2, x, y, Graphics.TOP | Graphics.LEFT);
      } else {
         graphics.setColor(0);
         graphics.drawRect(x, y, 5, 15);
      }

      frame = indexTable[indexBase + 2];
      x = offsetTable[offsetBase + 4] + originX;
      y = offsetTable[offsetBase + 4 + 1] + originY;
      if (this.pinYellowImage != null) {
         this.drawFramedImage(graphics, this.pinYellowImage, frame, 3, x, y, Graphics.TOP | Graphics.LEFT);
      } else {
         graphics.setColor(16776960);
         graphics.drawRect(x, y, 5, 10);
      }

      frame = indexTable[indexBase + 3];
      x = offsetTable[offsetBase + 6] + originX;
      y = offsetTable[offsetBase + 6 + 1] + originY;
      if (this.pinBlueImage != null) {
         this.drawFramedImage(graphics, this.pinBlueImage, frame, 3, x, y, Graphics.TOP | Graphics.LEFT);
      } else {
         graphics.setColor(16776960);
         graphics.drawRect(x, y, 5, 10);
      }
   }

   public void initWheelMode() {
      this.wheelState = 1;
      this.targetWheel = 3;
      this.wheelIndex = 0;

      for(int index = 0; index < this.wheelPos.length; ++index) {
         // Initial offsets 0, 426 and 853 (0, 1 2/3 and 3 1/3 cells); startWheelLevel replaces
         // them.
         this.wheelPos[index] = (5 * index << 8) / 3;
      }

      this.minPos = 0;
      // Bars move within 0 to 5 cells below their base row (1280 is 5 << 8).
      this.maxPos = 1280;
      // The ball moves 16 cells per second.
      this.fallRate = this.cellHeight * 16;
      // The ball radius is half a cell width in pixels, capped at two cell heights.
      this.dotRadius = this.cellWidth >> 9;
      int limit = this.cellHeight >> 7;
      if (limit < this.dotRadius) {
         this.dotRadius = limit;
      }

      this.indicatorTimer = 0;
      this.flashTimer = 0;
      this.loadWheelImages();
      // Left, right and centre icons show in this mode.
      this.setHudMask(28);
   }

   public void loadWheelImages() {
      this.wheelImage = this.midlet.getImage(42, 0);
      this.arrowImage = this.midlet.getImage(43, 0);
   }

   public void startWheelLevel(int level) {
      this.wheelIndex = RandomUtil.randomInt(4);
      this.targetWheel = RandomUtil.randomInt(4);
      int clamped = this.clampLevel(level);
      // Levels 5, 6 and 10 onward, after clampLevel, make the launch lane walk.
      if (clamped != 5 && clamped != 6 && clamped <= 9) {
         this.fastMode = false;
      } else {
         this.fastMode = true;
         this.moveDir = this.wheelIndex == 3 ? -1 : 1;
         this.moveTimer = 0;
      }

      int base = (clamped - 1) * 4;

      for(int index = 0; index < this.wheelPos.length; ++index) {
         boolean duplicate;
         do {
            duplicate = false;
            // Each bar gets a whole-cell offset from 0 to 4 cells unlike the bars before it, drawn
            // again until unique.
            this.wheelPos[index] = RandomUtil.randomInt(5) << 8;

            for(int other = 0; other < index; ++other) {
               if (this.wheelPos[index] == this.wheelPos[other]) {
                  duplicate = true;
               }
            }
         } while(duplicate);

         if (difficultyTable[base + index] == 0) {
            this.wheelSpeed[index] = 0;
         } else {
            // Moving bars get a random sign and a speed of (1 + r) half cells per second: r = 3
            // gives 512, two cells per second.
            this.wheelSpeed[index] = RandomUtil.randomInt(2) == 0 ? -1 : 1;
            this.wheelSpeed[index] *= ((1 + RandomUtil.randomInt(10)) * 5 << 8) / 10;
         }
      }

      this.timeRemaining = difficultyTable[base + 3];
      this.indicatorTimer = 0;
      this.flashTimer = 0;
      this.wheelState = 1;
   }

   public void releaseWheelAssets() {
      this.releaseWheelImages();
   }

   public void releaseWheelImages() {
      this.wheelImage = this.arrowImage = null;
      this.midlet.unloadResource(1, 42);
      this.midlet.unloadResource(1, 43);
   }

   public void updateWheelMode(int delta) {
      int dx = 0;
      int dy = 0;
      boolean fire = false;
      // Only left, right and fire are read, from takePendingKeys alone.
      long keys = this.midlet.gameScreen.takePendingKeys();
      if (keys != 0L) {
         if ((keys & GameCanvas.actionBits[2]) != 0L) {
            --dx;
         }

         if ((keys & GameCanvas.actionBits[3]) != 0L) {
            ++dx;
         }

         if ((keys & GameCanvas.actionBits[4]) != 0L) {
            fire = true;
         }
      }

      switch(this.wheelState) {
      case 1:
         // Left and right move the goal lane within 0 to 3.
         if (dx != 0) {
            this.targetWheel += dx;
            if (this.targetWheel < 0) {
               this.targetWheel = 0;
            }

            if (this.targetWheel > 3) {
               this.targetWheel = 3;
            }
         }

         // Moving bars bounce between minPos and maxPos by reversing their speed.
         for(int index = 0; index < this.wheelSpeed.length; ++index) {
            if (this.wheelSpeed[index] != 0) {
               this.wheelPos[index] += this.wheelSpeed[index] * delta / 1000;
               if (this.wheelPos[index] < this.minPos) {
                  this.wheelPos[index] = this.minPos;
                  this.wheelSpeed[index] = -this.wheelSpeed[index];
               }

               if (this.wheelPos[index] > this.maxPos) {
                  this.wheelPos[index] = this.maxPos;
                  this.wheelSpeed[index] = -this.wheelSpeed[index];
               }
            }
         }

         // In fast mode the launch lane steps every 2 s, turning at lanes 0 and 3.
         if (this.fastMode) {
            this.moveTimer += delta;
            if (this.moveTimer > 2000) {
               this.wheelIndex += this.moveDir;
               if (this.wheelIndex == 0) {
                  this.moveDir = 1;
               }

               if (this.wheelIndex == 3) {
                  this.moveDir = -1;
               }

               this.moveTimer %= 2000;
            }
         }

         // When time runs out, a shot fires automatically.
         if (this.timeRemaining < 1) {
            fire = true;
         } else {
            this.timeRemaining -= delta;
            if (this.timeRemaining < 1) {
               this.timeRemaining = 0;
            }
         }

         if (this.secondsLeft != (this.timeRemaining + 999) / 1000) {
            this.secondsLeft = (this.timeRemaining + 999) / 1000;
            this.clearTextCache();
         }

         if (fire) {
            // Before launch, a bar at the same offset as its left neighbour is nudged by one frame
            // of its own speed.
            for(int index = 1; index < this.wheelSpeed.length; ++index) {
               if (this.wheelPos[index] == this.wheelPos[index - 1]) {
                  this.wheelPos[index] += this.wheelSpeed[index] * delta / 1000;
                  if (this.wheelPos[index] < this.minPos) {
                     this.wheelPos[index] = this.minPos;
                  }

                  if (this.wheelPos[index] > this.maxPos) {
                     this.wheelPos[index] = this.maxPos;
                  }
               }
            }

            this.currentWheel = this.nextWheel = this.wheelIndex;
            // The ball starts on the launch lane's post 12 cells down, and its first bar is
            // searched from depth 0.
            this.ballPos[0] = (2 + 4 * this.currentWheel) * this.cellWidth;
            this.ballPos[1] = this.cellHeight * 12;
            this.nearestIndex = this.nearestWheel(this.currentWheel, 0);
            this.midlet.playSound(6, 0);
            this.flashTimer = 500;
            this.wheelState = 6;
            this.elapsedTicks = 0;
         }
         break;
      case 4:
         // After 500 ms of the closing ellipse a life is lost and the level drops by one, not
         // below 1.
         if (this.wheelWait > 500) {
            --this.lives;
            this.level = this.level > 1 ? this.level - 1 : 1;
            if (this.lives < 1) {
               this.midlet.enterState(28);
            } else {
               this.clearTextCache();
               this.midlet.enterState(27);
            }
         }

         this.wheelWait += delta;
         break;
      case 5:
         this.countdown -= delta;
         this.indicatorTimer -= delta;
         if (this.indicatorTimer < 0) {
            // indicatorTimer wraps every 500 ms to blink the goal arrow.
            this.indicatorTimer += (-this.indicatorTimer / 500 + 1) * 500;
         }

         if (this.countdown >= 0) {
            int gained = this.roundBonus * (1000 - this.countdown) / 1000;
            this.score = this.scoreBase + gained;
            this.clearTextCache();
         } else {
            this.score = this.scoreBase + this.roundBonus;
            // Finishing level levelGoals[2] for the first time sets cards 2 and 3, and card 4 if
            // cards 0 to 3 are all set.
            if (this.level == levelGoals[2] && this.midlet.cardsUnlocked[2] == 0) {
               this.justUnlocked = true;
               int[] cards = this.midlet.cardsUnlocked;
               this.midlet.cardsUnlocked[3] = 1;
               cards[2] = 1;
               if (this.midlet.cardsUnlocked[0] + this.midlet.cardsUnlocked[1] + this.midlet.cardsUnlocked[2] + this.midlet.cardsUnlocked[3] > 3) {
                  this.midlet.cardsUnlocked[4] = 1;
               }
            }

            ++this.level;
            this.clearTextCache();
            this.midlet.enterState(102);
         }
         break;
      case 6:
         // The same step serves for travel along a bar and for falling.
         int step = this.fallRate * delta / 1000;
         if (this.flashTimer > 0) {
            this.flashTimer -= delta;
         }

         this.elapsedTicks += delta;
         if (this.currentWheel != this.nextWheel) {
            if (this.currentWheel > this.nextWheel) {
               step = -step;
            }

            this.ballPos[0] += step;
            // Posts stand at 2 + 4k cells. Moving left adds one, so the lane matches only after x
            // passes below the target post: from lane 1 to 0 it matches once x drops under 2
            // cells, then x snaps onto the post.
            int column = this.ballPos[0] / this.cellWidth - 2;
            int lane = column < 0 ? -1 : column / 4;
            if (step < 0) {
               ++lane;
            }

            if (lane == this.nextWheel) {
               this.currentWheel = this.nextWheel;
               this.ballPos[0] = (2 + 4 * this.currentWheel) * this.cellWidth;
               // The next bar is searched below the bar just crossed, whose depth is 512 plus its
               // offset; -1 stays -1.
               this.nearestIndex = this.nearestIndex < 0 ? -1 : this.nearestWheel(this.currentWheel, 512 + this.wheelPos[this.nearestIndex]);
            }
            break;
         }

         this.ballPos[1] += step;
         // A bar stops the ball at 14 cells plus its offset; the ball then turns to lane current +
         // 1 if the bar is on its right (index equal to the lane), otherwise to the bar's index.
         int stopY = 14 * this.cellHeight;
         if (this.nearestIndex > -1) {
            stopY += this.wheelPos[this.nearestIndex] * this.cellHeight >> 8;
         }

         if (this.nearestIndex > -1 && this.ballPos[1] > stopY) {
            this.ballPos[1] = stopY;
            this.nextWheel = this.nearestIndex == this.currentWheel ? this.currentWheel + 1 : this.nearestIndex;
         }

         // Past 20 cells the ball has left the ladder; the goal lane scores 10 per remaining
         // second, at least 10.
         if (this.ballPos[1] > this.cellHeight * 20) {
            if (this.currentWheel == this.targetWheel) {
               this.flashTimer = 0;
               this.indicatorTimer = 500;
               this.wheelState = 5;
               this.countdown = 1000;
               this.scoreBase = this.score;
               this.roundBonus = (this.timeRemaining + 999) / 1000;
               if (this.roundBonus < 1) {
                  this.roundBonus = 1;
               }

               this.roundBonus *= 10;
               this.midlet.playSound(4, 0);
               break;
            }

            this.midlet.playSound(4, 0);
            this.wheelState = 4;
            this.wheelWait = 0;
         }
      }

   }

   /**
    * Among the bars touching post wheel (bar wheel on its right for lanes below 3, bar wheel - 1
    * on its left for lanes above 0), returns the higher one lying strictly below depth position,
    * or -1. Depths are 512 + offset below the ball's start row in fixed-point cells; 2304 (9
    * cells) is the starting bound, and the right bar wins a tie.
    */
   private int nearestWheel(int wheel, int position) {
      int nearestPos = 2304;
      int nearest = -1;
      if (wheel < 3 && position < 512 + this.wheelPos[wheel]) {
         nearest = wheel;
         nearestPos = 512 + this.wheelPos[nearest];
      }

      if (wheel > 0) {
         int leftPos = 512 + this.wheelPos[wheel - 1];
         if (leftPos < nearestPos && position < leftPos) {
            nearest = wheel - 1;
         }
      }

      return nearest;
   }

   public void paintWheelMode(Graphics graphics) {
      graphics.setClip(this.left, this.top, this.right - this.left, this.bottom - this.top);
      int topY = this.top;
      // Bands are 8 cells, then 20 cells of grid, then the rest down to bottom.
      int skyHeight = 8 * this.cellHeight >> 8;
      graphics.setColor(5383796);
      graphics.fillRect(this.left, topY, this.right - this.left, skyHeight);
      int grassY = topY + skyHeight;
      int grassHeight = 20 * this.cellHeight >> 8;
      graphics.setColor(6623082);
      graphics.fillRect(this.left, grassY, this.right - this.left, grassHeight);
      int stepX = (this.right - this.left) / 12;
      int stepY = stepX;
      int pad = (this.right - this.left - stepX * 12) / 2;
      this.drawGridLines(graphics, 4524616, this.left, grassY, this.right, grassY + grassHeight, stepX, stepY, pad - 1, -1);
      this.drawGridLines(graphics, 8454281, this.left, grassY, this.right, grassY + grassHeight, stepX, stepY, pad, 0);
      int floorY = grassY + grassHeight;
      int floorHeight = this.bottom - floorY;
      graphics.setColor(12956626);
      graphics.fillRect(this.left, floorY, this.right - this.left, floorHeight);
      int unitX = this.cellWidth >> 8;
      int unitY = this.cellHeight >> 8;
      int postX = 2 * this.cellWidth;
      int postTop = this.top + (12 * this.cellHeight >> 8);
      int postHeight = 9 * this.cellHeight >> 8;

      // Four posts at 2 + 4k cells, each drawn as three nested bars narrowing inward: a dotRadius
      // of 4 gives half widths 4, 3 and 1.
      for(int post = 0; post < 4; ++post) {
         int x = this.left + (postX >> 8);
         int radius = this.dotRadius;
         if (radius > 0) {
            graphics.setColor(6507282);
            graphics.fillRect(x - radius, postTop, 2 * radius + 1, postHeight);
            radius -= (radius + 3) / 4;
         }

         if (radius > 0) {
            graphics.setColor(10520100);
            graphics.fillRect(x - radius, postTop, 2 * radius + 1, postHeight);
            radius -= (radius + 1) / 2;
         }

         if (radius < 0) {
            radius = 0;
         }

         graphics.setColor(15450727);
         graphics.fillRect(x - radius, postTop, 2 * radius + 1, postHeight);
         postX += 4 * this.cellWidth;
      }

      int barX = 2 * this.cellWidth;
      int barWidth = 4 * this.cellWidth >> 8;

      // Bar k joins posts k and k + 1, 4 cells long, shaded the same way as the posts.
      for(int index = 0; index < this.wheelPos.length; ++index) {
         int y = this.top + 14 * this.cellHeight + (this.wheelPos[index] * this.cellHeight >> 8) >> 8;
         int x = this.left + (barX >> 8);
         int radius = this.dotRadius;
         if (radius > 0) {
            graphics.setColor(6507282);
            graphics.fillRect(x + radius, y - radius, barWidth - 2 * radius + 1, 2 * radius + 1);
            radius -= (radius + 3) / 4;
         }

         if (radius > 0) {
            graphics.setColor(10520100);
            graphics.fillRect(x + radius, y - radius, barWidth - 2 * radius + 1, 2 * radius + 1);
            radius -= (radius + 1) / 2;
         }

         if (radius < 0) {
            radius = 0;
         }

         graphics.setColor(15450727);
         graphics.fillRect(x + radius, y - radius, barWidth - 2 * radius + 1, 2 * radius + 1);
         barX += 4 * this.cellWidth;
      }

      // The launcher sits at the top of the launch lane's post and shows its lit frame while
      // flashTimer runs.
      int launcherX = this.left + ((2 + 4 * this.wheelIndex) * this.cellWidth >> 8);
      if (this.wheelImage != null) {
         this.drawFramedImage(graphics, this.wheelImage, this.flashTimer > 0 ? 1 : 0, 2, launcherX, postTop, Graphics.BOTTOM | Graphics.RIGHT);
      } else {
         int launcherY = this.top + (4 * this.cellHeight >> 8);
         graphics.setColor(0);
         graphics.fillRect(launcherX - 10, launcherY - 5, 20, 10);
      }

      // The ball is drawn only while falling, as three nested discs.
      if (this.wheelState == 6) {
         int radius = this.dotRadius;
         graphics.setColor(0);
         graphics.fillArc(this.left + (this.ballPos[0] >> 8) - radius, this.top + (this.ballPos[1] >> 8) - radius, 2 * radius + 1, 2 * radius + 1, 0, 360);
         int inner = radius - (radius + 1) / 2;
         if (inner > -1) {
            graphics.setColor(8355711);
            graphics.fillArc(this.left + (this.ballPos[0] >> 8) - inner, this.top + (this.ballPos[1] >> 8) - inner, 2 * inner + 1, 2 * inner + 1, 0, 360);
            inner -= (inner + 1) / 2;
         }

         if (inner > -1) {
            graphics.setColor(16777215);
            graphics.fillArc(this.left + (this.ballPos[0] >> 8) - inner, this.top + (this.ballPos[1] >> 8) - inner, 2 * inner + 1, 2 * inner + 1, 0, 360);
         }
      }

      int goalX = this.left + ((2 + 4 * this.targetWheel) * this.cellWidth >> 8);
      if (this.arrowImage != null) {
         // The goal arrow sits below the posts and alternates frames each 250 ms of
         // indicatorTimer.
         this.drawFramedImage(graphics, this.arrowImage, this.indicatorTimer < 250 ? 0 : 1, 2, goalX, postTop + postHeight, Graphics.TOP | Graphics.HCENTER);
      } else {
         int goalY = this.top + (28 * this.cellHeight >> 8);
         graphics.setColor(65280);
         graphics.fillRect(goalX - 10, goalY - 5, 20, 10);
      }

      // After a failed drop a black ellipse grows from the ball, its radii reaching the area's
      // width and height at 500 ms.
      if (this.wheelState == 4) {
         graphics.setColor(0);
         int radiusX = (this.right - this.left) * this.wheelWait / 500;
         int radiusY = (this.bottom - this.top) * this.wheelWait / 500;
         graphics.fillArc(this.left + (this.ballPos[0] >> 8) - radiusX, this.top + (this.ballPos[1] >> 8) - radiusY, 2 * radiusX + 1, 2 * radiusY + 1, 0, 360);
      }

   }
}
