/*
 * Plays a ten-step animation at a fixed point while holding only two images: draw shows slot frame
 * % 2, shifted by that step's entries in offsetX and offsetY. advance moves one step every second
 * call and refills the slot just shown with the image two steps ahead. After the last step it
 * stays on step 9 and draw stops drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CrossAnimation
{

    public Image[] frames; //图形数据
    public int frame; //当前动画分片
    public int tick; //计时间
    public int posX, posY; //坐标
    public boolean finished; //是否播放完毕
    public boolean clearBackground; //是否先清屏
    /**
     * Indexed by frame, which stays within 0..9, so both tables need ten entries.
     */
    public final int[] offsetX = { 0, 0, 0, 0, 9, 9, 5, 7, 9, 5 };
    public final int[] offsetY = { 0, 0, 0, -5, 5, 7, 11, 11, 20, 20 };

    //构造器
    public CrossAnimation(int x, int y)
    {
        posX = x;
        posY = y;
        frames = new Image[2];
        for (int i = 0; i < frames.length; i++)
        {
            frames[i] = UiUtils.loadImage("/cross/" + i
                    + ".png");
        }
        tick = 0;
        frame = 0;
        finished = false;
        clearBackground = false;
    }

    /** 画出动画 */
    public final void draw(Graphics g)
    {
        if (clearBackground)
        {
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
        }
        // Once finished is set nothing is drawn, although the black fill above still runs when
        // clearBackground is on.
        if (frames != null && !finished)
            g.drawImage(frames[frame % 2], posX
                    + offsetX[frame], posY
                    + offsetY[frame],
                    Graphics.HCENTER | Graphics.VCENTER);
    }

    //更新动画帧
    public final void advance()
    {
        if (!finished)
        {
            tick++;
            if (tick == 2)
            {
                // Step 7 loads image 9 into slot 1. From step 8 on, both remaining images are
                // already loaded, so nothing more is fetched.
                if (frame < 8)
                {
                    frames[frame % 2] = UiUtils
                            .loadImage("/cross/" + (frame + 2)
                                    + ".png");
                }
                frame++;
                tick = 0;
                if (frame >= 10)
                {
                    frame = 9;
                    finished = true;
                }
            }
        }
    }

}
