/*
 * Static fields shared across the game; GameCanvas keeps its loop running only while midlet is
 * non-null.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Display;

import com.game.engine.midlet.StartMidlet;

/** 全局数据 */
public final class GameData
{
    public static StartMidlet midlet; //当前MIDlet
    public static Display display; //显示
    public static GameCanvas currentScene; //当前画布
    public static Random random = new Random(); //随机数
}
