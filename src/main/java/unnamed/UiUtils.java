/*
 * Shared drawing and helper routines for a 240x320 screen. UI images are loaded once when the
 * class initializes, and cells of the sprite sheets are cut out by clipping. Random numbers come
 * from GameData.random, and text is wrapped to a pixel width. drawImageClipped is the common
 * primitive: drawDigits and drawToggle both pick sheet cells through it, and it resets the clip to
 * the whole screen afterwards. drawPanel tiles border pieces, reusing each piece through Sprite
 * transforms.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** 工具类库 */
public final class UiUtils
{
    //从资源载入图像
    private static Image buttonImage = loadImage("/ui/cb.png"); // 按钮背景
    private static Image buttonPressedImage = loadImage("/ui/cbs.png");//选中的按钮背景
    private static Image toggleImage = loadImage("/ui/ct.png"); //开关图像
    private static Image digitImage = UiUtils.loadImage("/ui/num.png"); //数字
    /**
     * Panel pieces as drawPanel uses them: 0 is the corner, 1 the horizontal edge, 2 the vertical
     * edge.
     */
    private static Image[] rectImages = new Image[3]; //矩形各部分
    public static int buttonWidth; //按钮宽度
    public static int buttonHeight; //按钮高度
    public static int toggleWidth; //开关宽度
    public static int toggleHeight; //开关高度
    public static int digitWidth, digitHeight; //数字宽度高度

    //从资源中载入图像
    static
    {
        // Runs after the field initializers above, so the images already exist. A failed load
        // leaves null, and the getWidth calls below then fail during class initialization.
        for (int i = 0; i < rectImages.length; i++)
            rectImages[i] = loadImage("/ui/rect" + i
                    + ".png");

        //获取图片数据
        buttonWidth = buttonImage.getWidth();
        buttonHeight = buttonImage.getHeight();
        // The toggle sheet is 2 columns by 3 rows, and the digit strip has 11 equal cells: 0 to 9,
        // then '/'.
        toggleWidth = toggleImage.getWidth() / 2;
        toggleHeight = toggleImage.getHeight() / 3;
        digitWidth = digitImage.getWidth() / 11;
        digitHeight = digitImage.getHeight();
    }

    //计算并绘制数字的规则
    public static void drawDigits(Graphics g,
            String digits, int x, int y, int align)
    {
        //水平对齐
        if ((align & Graphics.RIGHT) == Graphics.RIGHT)
        {
            // Converts right or centre alignment to a left edge. For example, "12" with digitWidth
            // 8 and RIGHT at x=100 starts at x=84.
            x -= digits.length() * digitWidth;
            align -= Graphics.RIGHT;
        } else if ((align & Graphics.HCENTER) == Graphics.HCENTER)
        {
            x -= digits.length() * digitWidth / 2;
            align -= Graphics.HCENTER;
        }

        // The horizontal bit is replaced by LEFT so drawImageClipped does not shift again.
        // Vertical bits pass through unchanged.
        align |= Graphics.LEFT;

        //'/'使用图中第11个字符
        for (int i = 0; i < digits.length(); i++)
        {
            // Any character other than a digit or '/' maps to a cell offset outside the 11 cells.
            if (digits.charAt(i) == '/')
                drawImageClipped(g, digitImage, 10
                        * digitWidth, 0, digitWidth,
                        digitHeight, x + i * digitWidth,
                        y, align);
            else
                drawImageClipped(g, digitImage,
                        (digits.charAt(i) - '0') * digitWidth,
                        0, digitWidth, digitHeight, x + i
                                * digitWidth, y, align);
        }
    }

    /** 画一个面板 */
    public static void drawPanel(Graphics g, int x,
            int y, int pw, int ph, int fc)
    {
        g.setColor(fc);
        // The clip stays at the panel rectangle on return, so the border pieces drawn below are
        // trimmed to the panel.
        g.setClip(x, y, pw, ph);
        g.fillRect(x, y, pw, ph);
        //上下边框
        for (int i = 0; i < pw
                / rectImages[1].getWidth() + 1; i++)
        {
            // pw / width + 1 tiles cover the whole edge. With pw 100 and 16-pixel tiles, seven
            // tiles span 112 pixels and the clip trims the last 12.
            g.drawImage(rectImages[1], x + i
                    * rectImages[1].getWidth(), y,
                    Graphics.LEFT | Graphics.TOP);
            // The bottom and right edges and three corners reuse one image, mirrored or rotated
            // by drawRegion.
            SpriteAnimation.drawRegion(g, rectImages[1],
                    0, 0, rectImages[1].getWidth(),
                    rectImages[1].getHeight(),
                    Sprite.TRANS_ROT180,
                    x + i * rectImages[1].getWidth(), y
                            + ph, Graphics.LEFT
                            | Graphics.BOTTOM);
        }
        //左右边框
        for (int i = 0; i < ph
                / rectImages[2].getHeight() + 1; i++)
        {
            // Left edge as drawn, right edge mirrored and anchored by its right side at x + pw.
            g.drawImage(rectImages[2], x, y + i
                    * rectImages[2].getHeight(),
                    Graphics.LEFT | Graphics.TOP);
            SpriteAnimation.drawRegion(g, rectImages[2],
                    0, 0, rectImages[2].getWidth(),
                    rectImages[2].getHeight(),
                    Sprite.TRANS_MIRROR,
                    x + pw, y + i
                            * rectImages[2].getHeight(),
                    Graphics.RIGHT | Graphics.TOP);
        }

        //四个角
        g.drawImage(rectImages[0], x, y,
                Graphics.LEFT | Graphics.TOP);
        // One corner image serves all four corners through mirror and rotation transforms.
        SpriteAnimation.drawRegion(g, rectImages[0], 0,
                0, rectImages[0].getWidth(), rectImages[0]
                        .getHeight(),
                Sprite.TRANS_MIRROR, x
                        + pw, y, Graphics.RIGHT
                        | Graphics.TOP);

        SpriteAnimation.drawRegion(g, rectImages[0], 0,
                0, rectImages[0].getWidth(), rectImages[0]
                        .getHeight(),
                Sprite.TRANS_MIRROR_ROT180,
                x, y + ph, Graphics.LEFT
                        | Graphics.BOTTOM);

        SpriteAnimation.drawRegion(g, rectImages[0], 0,
                0, rectImages[0].getWidth(), rectImages[0]
                        .getHeight(),
                Sprite.TRANS_ROT180, x + pw, y
                        + ph, Graphics.RIGHT
                        | Graphics.BOTTOM);
    }

    /** 画出开关 */
    public static void drawToggle(Graphics g,
            int index, int x, int y, boolean isTrue)
    {
        // On uses the pressed background and sheet column 0, off uses the normal background and
        // column 1. index picks the row, and the cell is centred on the button.
        if (isTrue)
        {
            //画出被选中的背景
            g.drawImage(UiUtils.buttonPressedImage, x, y,
                    Graphics.LEFT | Graphics.TOP);
            //画出开关
            UiUtils.drawImageClipped(g, toggleImage, 0,
                    index * toggleHeight, toggleWidth,
                    toggleHeight,
                    x + (buttonWidth - toggleWidth) / 2, y
                            + (buttonHeight - toggleHeight)
                            / 2, Graphics.LEFT
                            | Graphics.TOP);
        } else
        {
            //画出没被选中的按钮背景
            g.drawImage(buttonImage, x, y, Graphics.LEFT
                    | Graphics.TOP);
            UiUtils.drawImageClipped(g, toggleImage,
                    toggleWidth, index * toggleHeight,
                    toggleWidth, toggleHeight, x
                            + (buttonWidth - toggleWidth)
                            / 2, y
                            + (buttonHeight - toggleHeight)
                            / 2, Graphics.LEFT
                            | Graphics.TOP);
        }
    }

    /** 画出可配置的开关 */
    public static void drawAlignedToggle(Graphics g,
            int index, int x, int y, int flag,
            boolean isTrue)
    {
        // Converts the anchor to a top-left position using the button size. HCENTER is checked
        // before RIGHT, and VCENTER before BOTTOM.
        if ((flag & Graphics.HCENTER) == Graphics.HCENTER)
            x -= UiUtils.buttonImage.getWidth() / 2;
        else if ((flag & Graphics.RIGHT) == Graphics.RIGHT)
            x -= UiUtils.buttonImage.getWidth();
        if ((flag & Graphics.VCENTER) == Graphics.VCENTER)
            y -= UiUtils.buttonImage.getHeight() / 2;
        else if ((flag & Graphics.BOTTOM) == Graphics.BOTTOM)
            y -= UiUtils.buttonImage.getHeight();
        drawToggle(g, index, x, y, isTrue);
    }

    /** 从资源中获取图片 */
    public static Image loadImage(String filename)
    {
        // Returns null if the resource cannot be loaded; the error is only printed.
        Image img = null;
        try
        {
            img = Image.createImage(filename);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return img;
    }

    /** 获取0 ~ limit(包含limit) 的随机值 */
    public static int randomUpTo(int limit)
    {
        // >>> 1 clears the sign bit so the remainder is never negative. For example, 17 with limit
        // 5 gives 17 % 6 = 5. limit must be at least 0, since -1 would divide by zero.
        return (GameData.random.nextInt() >>> 1)
                % (limit + 1);
    }

    /** 获取 lower ~ upper (包括两者)的随机数 */
    public static int randomRange(int lower, int upper)
    {
        // For lower 3 and upper 7, the remainder is 0..4 and the result is 3..7. upper must not be
        // below lower.
        int rnd = GameData.random.nextInt() >>> 1;
        rnd %= (upper - lower + 1);
        return rnd + lower;
    }

    /** 碰撞检查 */
    public static boolean rectsOverlap(int xa, int ya,
            int wa, int ha, int xb, int yb, int wb,
            int hb)
    {
        // The tests use strict >, so rectangles that only touch still overlap. With a at x=0,
        // width 10, and b at x=10, 10 > 10 is false.
        if (xa > xb + wb)
            return false;
        if (xb > xa + wa)
            return false;
        if (ya > yb + hb)
            return false;
        if (yb > ya + ha)
            return false;
        return true;
    }

    /** 在一个锚点上画图 */
    public static void drawImageClipped(Graphics g,
            Image img, int xs, int ys, int w, int h,
            int x, int y, int anchor)
    {
        // Turns the anchor into the top-left corner of the w-by-h cell.
        if ((anchor & Graphics.HCENTER) == Graphics.HCENTER)
            x -= w / 2;
        else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT)
            x -= w;
        if ((anchor & Graphics.VCENTER) == Graphics.VCENTER)
            y -= h / 2;
        else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM)
            y -= h;

        // Clips to the destination cell and shifts the whole image by (xs, ys), so only that cell
        // shows.
        g.setClip(x, y, w, h);
        g.drawImage(img, x - xs, y - ys,
                Graphics.LEFT | Graphics.TOP);
        // Restores the full-screen clip, which also discards any clip the caller had set.
        g.setClip(0, 0, 240, 320);
    }

    //把一个字符拆换行段为多个数组	
    public static String[] wrapText(String supplyText,
            int maxWidth)
    {
        
        // Greedy wrap by pixel width: start and lastEnd always hold the same index, where the
        // current segment begins.
        int textWidth = 0; //记录宽度
        int charWidth;
        int start = 0; //前一个段落结束的地方
        int lastEnd = 0; //当前段落的最后地方
        String[] result;

        Vector segments = new Vector(20);

        for (int i = 0; i < supplyText.length(); i++)
        {
            charWidth = Fonts.font.charWidth(supplyText
                    .charAt(i));
            // The segment ends before the '\n'. The next one begins at it, and that leading '\n'
            // is stripped later.
            if (supplyText.charAt(i) == '\n')
            {
                //新的行直接换行
                segments
                        .addElement(new String(supplyText
                                .substring(start,
                                lastEnd = i)));
                textWidth = 0;
                start = i;
                continue;
            }
            textWidth += charWidth;
            // A line breaks once its width reaches maxWidth. A closing punctuation mark at the
            // break is pulled onto the current line by i++.
            if (textWidth < maxWidth)
                continue;
            //处理段尾符号
            if ("，。？！、：；’”》）】},.?!>".indexOf(supplyText
                    .charAt(i)) >= 0
                    && i < supplyText.length())
                i++;
            else if (i - 1 >= 0
                    && "“‘《（【{<".indexOf(supplyText
                            .charAt(i - 1)) >= 0)
            {
                // An opening mark just before the break moves to the next line instead.
                i--;
                charWidth = Fonts.font.charWidth(supplyText
                        .charAt(i));
            }

            //重算段落
            segments.addElement(new String(supplyText
                    .substring(start, lastEnd = i)));
            //重算位置
            start = i;
            // The next line already holds the character at i, so its width starts the new count.
            textWidth = charWidth;
        }

        //加入行尾剩余的字符串
        if (lastEnd < supplyText.length())
        {
            //去掉换行符
            if (supplyText.charAt(lastEnd)=='\n')
                lastEnd++;
            // Adds the text after the last break, dropping a '\n' left at its start.
            segments
                    .addElement(new String(supplyText
                            .substring(lastEnd,
                            supplyText.length())));
        }

        //返回值
        result = new String[segments.size()];
        for (int i = 0; i < segments.size(); i++)
        {
            result[i] = (String) segments.elementAt(i);
            // Strips the leading '\n' of earlier segments. For "A\n\nB" the segments are "A", "\n"
            // and "B", and the result is "A", "" and "B".
            if (i != segments.size() - 1
                    && !result[i].equals("")
                    && result[i].charAt(0) == '\n')
                result[i] = result[i].substring(1,
                        result[i].length());
        }

        // An empty input produces no segments and returns an empty array.
        return result;
    }
}
