/*
 * Loads a sprite resource: a binary file with a header, a flags byte, then tiles, frames and
 * actions, plus either one image or one image per tile. The constructor first calls readSplitFlag
 * to decide which images to load, then loadData parses the whole stream into short arrays whose
 * leading entries hold sizes and counts. Loading errors are printed, not thrown, so fields may be
 * left partly filled.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class SpriteData {

    // Bit in the flags byte of the sprite file
    static final int SPX_SPLITTED_TEXTURES = 2;

    // PART0: Global structs
    public Image image;
    /**
     * Set from the flags byte. loadData can only switch it on.
     */
    public boolean splitImages;
    /**
     * One entry per tile in split mode. A tile whose image failed to load leaves null.
     */
    public Image[] images;

    // PART1: Tiles
    public short[][] tiles;
    /**
     * Read as an int and cast to short. In split mode it is also the number of images loaded.
     */
    public short tileCount;

    // PART2: Frames
    public short[][] frames;
    /**
     * Read as an int and cast to byte, so only stored counts from 0 to 127 keep their value.
     */
    public byte frameCount;

    // PART3: Actions
    public short[][] actions;
    /**
     * Cast to byte like frameCount, with the same 0 to 127 range.
     */
    public byte actionCount;

    public SpriteData(String filename, String imageName) {

        splitImages = readSplitFlag(filename);
        if (splitImages) {
            // No image is passed here, so the image field stays null in split mode.
            loadData(filename, null);

            String prefix = null;
            String postfix = null;

            int size = imageName.length();
            // The name is split at its last dot. For example, "hero.png" with 3 tiles loads
            // hero0.png, hero1.png and hero2.png. A name without a dot just gets the number
            // appended.
            for (int i = size - 1; i >= 0; i--) {
                char c = imageName.charAt(i);
                if (c == '.') {
                    postfix = imageName.substring(i);
                    prefix = imageName.substring(0, i);
                    break;
                }
            }

            if (postfix == null) {
                prefix = imageName;
                postfix = "";
            }

            // tileCount is only known after loadData. If parsing stopped before it was read, it
            // stays 0 and the array is empty.
            images = new Image[tileCount];

            for (int i = 0; i < tileCount; i++) {
                String name = new StringBuffer().append(prefix).append(i).append(postfix).toString();
                Image image = null;
                try {
                    image = Image.createImage(name);
                } catch (IOException e) {
                    System.out.println("can't load spx image\n");
                }
                images[i] = image;
            }

        } else {
            Image img = null;
            try {
                // If this fails, null reaches loadData, which still reads all data but leaves
                // image null.
                img = Image.createImage(imageName);
            } catch (IOException e) {
                System.out.println("can't load spx image\n");
            }
            loadData(filename, img);
        }
    }

    private void loadData(String resource, Image image) {
        InputStream is = null;
        try {
            is = "".getClass().getResourceAsStream(resource);
            DataInputStream dis = new DataInputStream(is);

            // skipped header fields
            dis.readInt();
            dis.readByte();

            byte flags = dis.readByte();

            if ((flags & SPX_SPLITTED_TEXTURES) != 0)
                splitImages = true;


            // PART1: Tiles
            tileCount = (short) dis.readInt();

            System.out.println("tileCount:" + tileCount);
            // Split files hold no tile rectangles, and tiles stays null. Otherwise each tile is
            // four shorts.
            if (!splitImages) {
                tiles = new short[tileCount][4];

                for (int i = 0; i < tileCount; ++i) {
                    tiles[i][0] = dis.readShort();
                    tiles[i][1] = dis.readShort();
                    tiles[i][2] = dis.readShort();
                    tiles[i][3] = dis.readShort();
                }
            }

            // PART2: Frames
            frameCount = (byte) dis.readInt();

            System.out.println("frameCount:" + frameCount);

            frames = new short[frameCount][];

            for (short i = 0; i < frameCount; ++i) {
                // Each count is stored as an int and cast to short.
                short rectangleCount = (short) dis.readInt();

                System.out.println("frameTileCount:" + rectangleCount);

                short verticalCount = (short) dis.readInt();
                short horizontalCount = (short) dis.readInt();

                // reference, rectangles, vertical rectangles, horizontal rectangles
                short size = (short) (8 + rectangleCount * 4 + verticalCount * 4 + horizontalCount * 2);

                // Row layout: [0] size, [1..3] the three counts, [4..7] four reference shorts,
                // then 4 shorts per rectangle, 4 per vertical and 2 per horizontal entry. For
                // example, counts 2, 1, 3 give 8+8+4+6 = 26 shorts.
                frames[i] = new short[size];
                frames[i][0] = size;
                frames[i][1] = rectangleCount;
                frames[i][2] = verticalCount;
                frames[i][3] = horizontalCount;

                frames[i][4] = dis.readShort();
                frames[i][5] = dis.readShort();
                frames[i][6] = dis.readShort();
                frames[i][7] = dis.readShort();

                // Entries start after the eight header slots and are filled in file order.
                short offset = 8;

                for (short j = 0; j < rectangleCount; ++j) {
                    frames[i][ 0 + offset ] = dis.readShort();
                    frames[i][ 1 + offset ] = dis.readShort();
                    frames[i][ 2 + offset ] = dis.readShort();
                    frames[i][ 3 + offset ] = dis.readShort();
                    offset += 4;
                }

                for (short j = 0; j < verticalCount; ++j) {
                    frames[i][ 0 + offset ] = dis.readShort();
                    frames[i][ 1 + offset ] = dis.readShort();
                    frames[i][ 2 + offset ] = dis.readShort();
                    frames[i][ 3 + offset ] = dis.readShort();
                    offset += 4;
                }

                for (short j = 0; j < horizontalCount; ++j) {
                    frames[i][ 0 + offset ] = dis.readShort();
                    frames[i][ 1 + offset ] = dis.readShort();
                    offset += 2;
                }
            }

            // PART3: Actions
            actionCount = (byte) dis.readInt();
            System.out.println("actionCount:" + actionCount);
            actions = new short[actionCount][];

            for (short i = 0; i < actionCount; ++i) {
                // Stored as an int and cast to byte.
                byte sequenceLength = (byte) dis.readInt();

                System.out.println("sequenceLength:" + sequenceLength);

                byte timedFlag = dis.readByte();

                System.out.println("delay:" + timedFlag);
                short size = 0;

                // A timed flag of 1 means two shorts per entry; any other value means one. For
                // example, a length of 5 gives 14 or 9 shorts.
                if (timedFlag == 1) {
                    // size + sequence length + timed flag + transform bits + two shorts per entry
                    size = (short) (4 + sequenceLength * 2);
                } else {
                    // size + sequence length + timed flag + transform bits + one short per entry
                    size = (short) (4 + sequenceLength);
                }

                // Row layout: [0] size, [1] sequence length, [2] timed flag, [3] transform bits,
                // then the entries from index 4.
                actions[i] = new short[size];
                actions[i][0] = size;
                actions[i][1] = sequenceLength;
                actions[i][2] = timedFlag;

                // The transform is stored as an int and cast to short.
                actions[i][3] = (short) dis.readInt();
                System.out.println("actionData[i][" + "ACTION_TRANSFORM_BIT" + "]:" + actions[i][3]);
                short offset = 4;

                if (timedFlag == 1) {
                    for (short j = 0; j < sequenceLength; ++j) {
                        actions[i][offset + 0] = dis.readShort();
                        actions[i][offset + 1] = dis.readShort();
                        offset += 2;
                    }
                } else {
                    for (short j = 0; j < sequenceLength; ++j) {
                        actions[i][offset + 0] = dis.readShort();
                        System.out.println("actionData[i][" + "offset" + "]:" + actions[i][offset + 0]);
                        offset += 1;
                    }
                }
            }

            // A null image raises an exception here, which the catch below swallows. All data
            // fields are already filled at that point.
            setImage(image);

        } catch (Exception e) {
            // Whatever was read before the failure stays in the fields.
            e.printStackTrace();
        } finally {
            close(is);
        }
    }

    // Reads only the flags byte after the header, so the constructor knows which images to load.
    private static boolean readSplitFlag(String resource) {
        // If the resource is missing or too short, the exception is caught and the result is
        // false, so the constructor loads a single image.
        InputStream is = "".getClass().getResourceAsStream(resource);
        try {
            DataInputStream dis = new DataInputStream(is);
            dis.readInt();
            dis.readByte();
            return (dis.readByte() & SPX_SPLITTED_TEXTURES) != 0;
        } catch (Exception e) {
            return false;
        } finally {
            close(is);
        }
    }

    /**
     * Close failures are ignored.
     */
    private static void close(InputStream is) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Rejecting null makes a missing image end loadData through its catch.
     */
    private void setImage(Image image) {
        if (image == null) {
            throw new NullPointerException();
        }
        this.image = image;
    }

}
