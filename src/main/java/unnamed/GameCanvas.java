/*
 * Runs the main menu and the order screen on one thread, started by the constructor, that updates
 * and repaints about every 50 ms until GameData.midlet is null. Key callbacks only set flags or
 * move the selection, and update consumes the soft-key flags to open an OrderScreen for the chosen
 * row or to exit. While order is non-null, update and paint hand everything to it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** 游戏画布:主界面与订购屏幕 */
public final class GameCanvas extends Canvas implements Runnable
{
    public static boolean upHeld, downHeld; //上下键是否按住
    /**
     * Set by keyPressed and cleared only by consumeKey, so update acts on each soft-key press
     * once.
     */
    public static boolean rightSoftKeyPressed, leftSoftKeyPressed; //右软键,左软键
    public boolean urlOpened; //是否打开了更多游戏
    public OrderScreen order; //当前订购屏幕,为null时显示主界面
    public CrossAnimation cross; //购买成功动画
    public SpriteAnimation sprite; //示例精灵
    public boolean[] bought = new boolean[7]; //本次运行已购买的项目
    public int chosen; //选中的项目

    public GameCanvas()
    {
        setFullScreenMode(true);
        sprite = new SpriteAnimation("/sprite/sample.spx",
                "/sprite/sample.png");
        // Started last, after sprite exists, because update calls sprite.update on the first pass.
        new Thread(this).start();
    }

    //清除已读的按键
    public static void consumeKey()
    {
        rightSoftKeyPressed = false;
        leftSoftKeyPressed = false;
    }

    //未购买而返回主界面
    public void openPayment(int index)
    {
        order = null;
    }

    //购买成功返回主界面
    public void finishPurchase(int index)
    {
        bought[index] = true;
        cross = new CrossAnimation(200, rowY(index));
        order = null;
    }

    private static int rowY(int index)
    {
        return 37 + index * 34;
    }

    //以固定频率更新和重绘,退出游戏后结束
    public void run()
    {
        while (GameData.midlet != null)
        {
            long start = System.currentTimeMillis();
            update();
            repaint();
            serviceRepaints();
            // Sleeps for what is left of 50 ms; a 62 ms frame gives wait -12 and so a 1 ms sleep.
            long wait = 50 - (System.currentTimeMillis() - start);
            try
            {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e)
            {
            }
        }
    }

    private void update()
    {
        if (order != null)
        {
            order.update();
            return;
        }
        sprite.update();
        if (cross != null)
        {
            cross.advance();
            if (cross.finished)
                cross = null;
        }
        // Left is tested first, so with both flags set the order screen opens and the exit is
        // dropped.
        if (leftSoftKeyPressed)
        {
            consumeKey();
            order = new OrderScreen(chosen, this);
        } else if (rightSoftKeyPressed)
        {
            consumeKey();
            GameData.midlet.exitGame();
        }
    }

    protected void paint(Graphics g)
    {
        // Copied to a local so the same value is tested and drawn even if the loop thread clears
        // order meanwhile.
        OrderScreen screen = order;
        if (screen != null)
        {
            screen.render(g);
            return;
        }
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        UiUtils.drawPanel(g, 10, 10, 220, 250, 0x203060);
        g.setClip(0, 0, 240, 320);
        for (int i = 0; i < bought.length; i++)
        {
            if (i == chosen)
            {
                g.setColor(0xffff00);
                g.drawRect(20, rowY(i) - 16, 200, 32);
            }
            UiUtils.drawDigits(g, "" + (i + 1), 40, rowY(i),
                    Graphics.LEFT | Graphics.VCENTER);
            UiUtils.drawAlignedToggle(g, 0, 200, rowY(i),
                    Graphics.HCENTER | Graphics.VCENTER, bought[i]);
        }
        sprite.draw(g, 120, 290);
        CrossAnimation c = cross;
        if (c != null)
            c.draw(g);
        g.setFont(Fonts.font);
        g.setColor(0xffffff);
        g.drawString("订购", 5, 315, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("退出", 235, 315, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * UP and DOWN stop at the first and last row without wrapping, and move only while no order
     * screen is open.
     */
    protected void keyPressed(int keyCode)
    {
        if (keyCode == -6)
            leftSoftKeyPressed = true;
        else if (keyCode == -7)
            rightSoftKeyPressed = true;
        else if (keyCode == KEY_NUM0)
        {
            if (order == null)
                GameData.midlet.requestUrl(GameData.midlet
                        .getAppProperty("MIDlet-Info-URL"));
        } else if (getGameAction(keyCode) == UP)
        {
            upHeld = true;
            if (order == null && chosen > 0)
                chosen--;
        } else if (getGameAction(keyCode) == DOWN)
        {
            downHeld = true;
            if (order == null && chosen < bought.length - 1)
                chosen++;
        }
    }

    protected void keyReleased(int keyCode)
    {
        int action = getGameAction(keyCode);
        if (action == UP)
            upHeld = false;
        else if (action == DOWN)
            downHeld = false;
    }
}
