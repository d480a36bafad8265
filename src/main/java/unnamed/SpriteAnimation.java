/*
 * Draws and animates a sprite built from parts, with the sprite description shared through a
 * static cache keyed by sprite name. The constructor takes the SpriteData from the cache or builds
 * and stores it. update reads the clock and passes it to tick, which moves through the current
 * action's steps when that action is timed. Each step picks a frame row, and that row supplies the
 * bounds used by getTop, getBottom, getLeft and getRight and the parts that draw renders. draw
 * places each part for the action's transform and skips parts outside the clip.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteAnimation {
    // Combined transform lookup: row = part transform, column = sprite transform.
    public static final int[][] transformTable = {
        {0, 1, 2, 3, 4, 5, 6, 7},
        {1, 0, 3, 2, 5, 4, 7, 6},
        {2, 3, 0, 1, 6, 7, 4, 5},
        {3, 2, 1, 0, 7, 6, 5, 4},
        {4, 6, 5, 7, 0, 2, 1, 3},
        {5, 7, 4, 6, 1, 3, 0, 2},
        {6, 4, 7, 5, 2, 0, 3, 1},
        {7, 5, 6, 4, 3, 1, 2, 0}
    };
    /**
     * action indexes data.actions, and step indexes the step list inside that action; both are
     * bytes.
     */
    public byte action;
    public byte step;
    /**
     * Holds a currentTimeMillis value and is meaningful only while stepTimerStarted is true.
     */
    public long stepStartTime;
    public boolean stepTimerStarted;
    /**
     * While paused, update does nothing, so the step never advances.
     */
    public boolean paused;
    /**
     * posX and posY shift only the bounds getters; draw takes its position from its arguments
     * instead.
     */
    public int posX;
    public int posY;
    /**
     * draw subtracts these from its x and y, so the anchor point lands on the given position.
     */
    public int anchorX;
    public int anchorY;
    public boolean visible;
    public SpriteData data;

    /**
     * Instances already built keep their own SpriteData reference; only later constructors load
     * data again.
     */
    public static void clearCache() {
        cache.clear();
    }
    /**
     * When spriteKey is already cached, imagePath is not used and the existing SpriteData is
     * shared, so every instance with that key sees the same data.
     */
    public SpriteAnimation(String spriteKey, String imagePath) {
        if (cache.containsKey(spriteKey)) {
            data = (SpriteData)cache.get(spriteKey);
        } else {
            data = new SpriteData(spriteKey, imagePath);
            cache.put(spriteKey, data);
        }

        this.visible = true;
    }
    private boolean isActive() {
        return !this.paused;
    }
    /**
     * Changing the action restarts at step 0 with the timer unset, so the first step gets its full
     * duration.
     */
    public void setAction(byte action) {
        if (action >= 0 && action < this.data.actionCount) {
            this.action = action;
            this.step = 0;
            this.stepTimerStarted = false;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }
    /**
     * The upper bound is the step count of the current action, so call setAction first when
     * changing both.
     */
    public void setStep(byte step) {
        if (step >= 0 && step < this.getStepCount()) {
            this.step = step;
            this.stepTimerStarted = false;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }
    private int getTransform() {
        // Index 3 of an action row holds its Sprite transform constant.
        return this.data.actions[this.action][3];
    }
    private void advanceStep() {
        // Wraps to the first step: with 3 steps, step 2 becomes (2 + 1) % 3 = 0.
        this.step = (byte)((this.step + 1) % this.getStepCount());
        this.stepTimerStarted = false;
    }
    /**
     * The elapsed argument is an absolute clock reading from update, not a time difference.
     */
    private void tick(long elapsed) {
        if (this.isActive()) {
            if (this.isTimed()) {
                // The first tick of a step only records the time, so a step never advances on the
                // tick that starts it.
                if (!this.stepTimerStarted) {
                    this.stepTimerStarted = true;
                    this.stepStartTime = elapsed;
                }

                int delta = this.getStepDuration();
                // With stepStartTime 1000 and a duration of 100, a tick at 1099 keeps the step and
                // a tick at 1100 advances it.
                if (elapsed - this.stepStartTime >= delta) {
                    this.advanceStep();
                    // advanceStep has cleared the timer flag, so the next tick records its own
                    // time as the start of the new step.
                    this.stepStartTime = elapsed;
                }
            }
        }
    }
    public void update() {
        if (this.isActive()) {
            // Untimed actions ignore this call because tick checks isTimed.
            long current = System.currentTimeMillis();
            this.tick(current);
        }
    }
    private int getPartRow() {
        // Timed actions store (frame row, duration) pairs from index 4, and untimed actions store
        // only rows; for step 2 that is index 8 for a timed action and index 6 for an untimed one.
        return this.isTimed() ? this.data.actions[this.action][4 + this.step * 2] : this.data.actions[this.action][4 + this.step];
    }
    public int getStepCount() {
        // Index 1 of an action row is its step count.
        return this.data.actions[this.action][1];
    }
    private boolean isTimed() {
        // Any value other than 1 at index 2 makes the action untimed.
        return this.data.actions[this.action][2] == 1;
    }
    private int getStepDuration() {
        // This is the slot right after the step's frame row; for step 2 it is index 9.
        return this.data.actions[this.action][4 + this.step * 2 + 1];
    }
    private static boolean intersects(int l1x, int l1y, int w, int h, int l2x, int l2y, int w2, int h2) {
        // Edges are inclusive, so rectangles that only touch count as overlapping; a part from x
        // 10 with width 20 still counts against a clip starting at x 30.
        return l2y + h2 >= l1y && l2y <= l1y + h && l2x + w2 >= l1x && l2x <= l1x + w;
    }
    public int getTop() {
        // Indexes 4 and 5 of a frame row are its top and bottom offsets, which do not depend on
        // the transform.
        return this.data.frames[this.getPartRow()][4] + this.posY;
    }
    public int getBottom() {
        return this.data.frames[this.getPartRow()][5] + this.posY;
    }
    public int getLeft() {
        int transform = this.getTransform();
        switch(transform) {
            case Sprite.TRANS_MIRROR:
                // Under the mirror transform the left and right bounds swap and are negated around
                // the sprite position, so left comes from the stored right edge at index 7; every
                // other transform uses the stored bounds as they are.
                return -this.data.frames[this.getPartRow()][7] + this.posX;
            default:
                return this.data.frames[this.getPartRow()][6] + this.posX;
        }
    }
    public int getRight() {
        int transform = this.getTransform();
        switch(transform) {
            case Sprite.TRANS_MIRROR:
                // This mirrors getLeft: under the mirror transform, right comes from the stored left
                // edge at index 6.
                return -this.data.frames[this.getPartRow()][6] + this.posX;
            default:
                return this.data.frames[this.getPartRow()][7] + this.posX;
        }
    }
    public int getWidth() {
        // Under the mirror transform both edges are negated and swapped, so the width stays the
        // same as untransformed.
        return this.getRight() - this.getLeft();
    }
    public int getHeight() {
        return this.getBottom() - this.getTop();
    }
    public void draw(Graphics g, int x, int y) {
        if (g == null) {
            throw new NullPointerException();
        } else {
            if (this.visible) {
                // startX and startY are the sprite origin that each part's offset is measured
                // from.
                int startX = x - this.anchorX;
                int startY = y - this.anchorY;
                // The clip is read once and used only to skip parts that cannot be seen.
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipW = g.getClipWidth();
                int clipH = g.getClipHeight();
                int tr;
                int partTr;
                int image;
                int partX;
                int partY;
                int counter;
                int iX;
                int iY;
                int iW;
                int iH;
                int relX;
                int relY;
                int mapTR;
                int partI;
                // With no sprite transform, each part is drawn at its stored offset with its own
                // transform, and tr is reused to hold that part transform.
                if ((tr = this.getTransform()) == Sprite.TRANS_NONE) {
                    int row = this.getPartRow();
                    int partCount = this.data.frames[row][1];
                    // Part records start at index 8 of the frame row, four ints each: image or
                    // tile index, x offset, y offset and transform.
                    partI = 8;
                    
                    for(counter = 0; counter < partCount; ++counter) {
                        // With splitImages each part draws a whole image from data.images;
                        // otherwise it draws a tile rectangle cut from the single data.image.
                        if (this.data.splitImages) {
                            image = this.data.frames[row][0 + partI];
                            partX = this.data.frames[row][1 + partI] + startX;
                            partY = this.data.frames[row][2 + partI] + startY;
                            tr = this.data.frames[row][3 + partI];
                            iW = this.data.images[image].getWidth();
                            iH = this.data.images[image].getHeight();
                            if (intersects(partX, partY, iW, iH, clipX, clipY, clipW, clipH)) {
                                // partX and partY give the top left corner of the drawn region.
                                drawRegion(g, this.data.images[image], 0, 0, iW, iH, tr, partX, partY, Graphics.LEFT | Graphics.TOP);
                            }
                        } else {
                            image = this.data.frames[row][0 + partI];
                            partX = this.data.frames[row][1 + partI] + startX;
                            partY = this.data.frames[row][2 + partI] + startY;
                            tr = this.data.frames[row][3 + partI];
                            // A tile row holds the source x, y, width and height within
                            // data.image.
                            iX = this.data.tiles[image][0];
                            iY = this.data.tiles[image][1];
                            iW = this.data.tiles[image][2];
                            iH = this.data.tiles[image][3];
                            if (intersects(partX, partY, iW, iH, clipX, clipY, clipW, clipH)) {
                                drawRegion(g, this.data.image, iX, iY, iW, iH, tr, partX, partY, Graphics.LEFT | Graphics.TOP);
                            }
                        }

                        // Moves to the next four-int part record.
                        partI += 4;
                    }
                } else {
                    int row = this.getPartRow();
                    int partCount = this.data.frames[row][1];
                    partI = 8;

                    for(counter = 0; counter < partCount; ++counter) {
                        if (this.data.splitImages) {
                            image = this.data.frames[row][0 + partI];
                            partX = this.data.frames[row][1 + partI] + startX;
                            partY = this.data.frames[row][2 + partI] + startY;
                            partTr = this.data.frames[row][3 + partI];
                            iW = this.data.images[image].getWidth();
                            iH = this.data.images[image].getHeight();
                            // relX and relY are the negated part offsets, which the repositioning
                            // below needs.
                            relX = startX - partX;
                            relY = startY - partY;
                            // The part's own transform is combined with the sprite transform, so
                            // the part is drawn with the final orientation.
                            mapTR = transformTable[partTr][tr];
                            // Reposition the part about the sprite origin for the sprite's transform.
                            switch(tr) {
                                case Sprite.TRANS_MIRROR_ROT180:
                                    partY = startY - (iH - relY);
                                    break;
                                case Sprite.TRANS_MIRROR:
                                    // A part at offset 5 with width 10 and origin 100 starts at
                                    // 105 and spans to 115; here relX is -5 and partX becomes 100
                                    // - (10 + 5) = 85, so it spans 85 to 95, mirrored about the
                                    // origin.
                                    partX = startX - (iW - relX);
                                    break;
                                case Sprite.TRANS_ROT180:
                                    partX = startX - (iW - relX);
                                    partY = startY - (iH - relY);
                                    break;
                                case Sprite.TRANS_MIRROR_ROT270:
                                    partX = startX - relY;
                                    partY = startY - relX;
                                    break;
                                case Sprite.TRANS_ROT90:
                                    // The 90 and 270 degree cases use height for x and width for
                                    // y, because a quarter turn swaps the part's drawn width and
                                    // height.
                                    partX = startX - (iH - relY);
                                    partY = startY - relX;
                                    break;
                                case Sprite.TRANS_ROT270:
                                    partX = startX - relY;
                                    partY = startY - (iW - relX);
                                    break;
                                case Sprite.TRANS_MIRROR_ROT90:
                                    partX = startX - (iH - relY);
                                    partY = startY - (iW - relX);
                                    break;
                                default:
                                    break;
                            }

                            // The clip test uses the stored iW and iH even for rotated parts.
                            if (intersects(partX, partY, iW, iH, clipX, clipY, clipW, clipH)) {
                                drawRegion(g, this.data.images[image], 0, 0, iW, iH, mapTR, partX, partY, Graphics.LEFT | Graphics.TOP);
                            }

                            partI += 4;
                        } else {
                            image = this.data.frames[row][0 + partI];
                            partX = this.data.frames[row][1 + partI] + startX;
                            partY = this.data.frames[row][2 + partI] + startY;
                            partTr = this.data.frames[row][3 + partI];
                            iX = this.data.tiles[image][0];
                            iY = this.data.tiles[image][1];
                            iW = this.data.tiles[image][2];
                            iH = this.data.tiles[image][3];
                            relX = startX - partX;
                            relY = startY - partY;
                            mapTR = transformTable[partTr][tr];
                            // The repositioning matches the split-image branch, using the tile
                            // size in place of the image size.
                            switch(tr) {
                                case Sprite.TRANS_MIRROR_ROT180:
                                    partY = startY - (iH - relY);
                                    break;
                                case Sprite.TRANS_MIRROR:
                                    partX = startX - (iW - relX);
                                    break;
                                case Sprite.TRANS_ROT180:
                                    partX = startX - (iW - relX);
                                    partY = startY - (iH - relY);
                                    break;
                                case Sprite.TRANS_MIRROR_ROT270:
                                    partX = startX - relY;
                                    partY = startY - relX;
                                    break;
                                case Sprite.TRANS_ROT90:
                                    partX = startX - (iH - relY);
                                    partY = startY - relX;
                                    break;
                                case Sprite.TRANS_ROT270:
                                    partX = startX - relY;
                                    partY = startY - (iW - relX);
                                    break;
                                case Sprite.TRANS_MIRROR_ROT90:
                                    partX = startX - (iH - relY);
                                    partY = startY - (iW - relX);
                                    break;
                                default:
                                    break;
                            }

                            if (intersects(partX, partY, iW, iH, clipX, clipY, clipW, clipH)) {
                                // The source rectangle comes from the tile, and mapTR orients it.
                                drawRegion(g, this.data.image, iX, iY, iW, iH, mapTR, partX, partY, Graphics.LEFT | Graphics.TOP);
                            }

                            partI += 4;
                        }
                    }
                }

            }
        }
    }

    /**
     * Delegates to Graphics.drawRegion with its arguments unchanged; every part is drawn through
     * this method.
     */
    public static void drawRegion(Graphics g, Image image, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
        g.drawRegion(image, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
    }

    /**
     * Maps sprite keys to their SpriteData, shared by all instances and emptied only by
     * clearCache.
     */
    public static Hashtable cache = new Hashtable();
}
