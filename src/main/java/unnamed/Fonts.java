/*
 * Holds one shared medium plain system font and its line height.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/** 字体 */
public final class Fonts
{
    public static Font font = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_MEDIUM); //系统字体
    public static int lineHeight = font.getHeight(); //行高
}
