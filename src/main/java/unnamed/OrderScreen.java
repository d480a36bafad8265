/*
 * Runs the purchase page for one of seven items paid for by SMS: it shows the price text, sends
 * messages on a background Worker, counts each successful send and hands a completed purchase to
 * host.finishPurchase. update is a state machine over five pages (info, bought, pay-again prompt,
 * sending, send result) driven by the soft keys and the worker's done flag, and render draws the
 * page for the current state. Send counts for all items live in the static counts array and are
 * saved together in record "feewap"; each screen caches its fee data in record "feewap" + index.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class OrderScreen
{

    private int state; //此屏幕的当前状态0-信息,1-购买成功,2-提示支付,3-发送中...,4-发送完毕
    private int scrollY;
    private boolean scrollable;
    private int index; //此屏幕的序号
    private String[] lines;
    public PaymentResult feeInfo; //计费信息
    public boolean fuzzyMode = false; //是否采用模糊模式
    public SmsSender smsSender = null;
    public Worker worker;
    public GameCanvas host;
    /**
     * Height of the text band that starts at y=10. For example, with a 16-pixel line height it is
     * 310 - 16 - 10 = 284 pixels.
     */
    public final int viewHeight = 310 - Fonts.lineHeight - 10; //滚动区域的高度
    /**
     * Sends needed to finish a purchase: the fee count, plus one for the free message when a free
     * code exists. It is static, so every screen shares the value set by the most recent
     * loadFeeData.
     */
    private static int maxCount; //最大发送条数
    /**
     * Successful sends per item, indexed by screen index. loadCounts and saveCounts read and write
     * all seven entries at once.
     */
    private static int[] counts = { 0, 0, 0, 0, 0, 0, 0 }; //所有屏幕已发送条数

    /**
     * Total price per item, shown in the text and passed to createPayment as a string.
     */
    private final int[] fees = { 2, 2, 2, 2, 2, 2, 2 };//收费

    //购买成功后是否保留已发送条数
    private final boolean[] keepCount = { false, true, false, false, true,
            true, true };

    //各项目的描述
    private static final String[] descriptions = {
            "自古英雄出炼狱。角色满血复活。",
            "打通任督二脉，提高主角的攻击力。",
            "服用大还丹，可以立即回满生命与内力（皇气）。",
            "飞镖不够用？没关系，只需一条短信即可兑换30个飞镖。",
            "学习易筋经，提高主角的内力恢复速度。",
            "激活游戏，体验“高手”完整剧情。",
            "激活游戏，体验“皇帝”完整剧情。" };

    //未完成付费时显示此字符串
    private final String[] payPromptLines = UiUtils
            .wrapText("您还未完成付费，建议您继续付费",
                    210);

    /**
     * 返回第几个订购屏幕
     * 
     * @param index
     *            第几个屏幕
     * @param host
     *            父域
     */
    public OrderScreen(int index, GameCanvas host)
    {
        // index must be 0..6, since it selects entries of counts, fees, keepCount and descriptions
        // and names the fee record.
        this.index = index;
        this.host = host;
        // Loads fee data before building the text, because buildMessage reads feeInfo, maxCount
        // and fuzzyMode.
        initialize();
    }

    /** 初始化 */
    private void initialize()
    {
        //从记录库获取计费信息
        loadFeeData();

        //设置ui
        loadText();
    }

    /** 载入ui并初始化 */
    private void loadText()
    {
        //获取描述文字,根据模糊模式获取最终的描述文字
        lines = UiUtils.wrapText(buildMessage(index),
                210);

        //判断是否可以滚动
        if ((lines.length * Fonts.lineHeight) > viewHeight)
            scrollable = true;
        else
            scrollable = false;

        //查询是否还有发送条数,有则 操作页状态, 否则 订购成功页状态
        if (hasCredits())
            state = 0;
        else
            state = 1;
    }

    /** 渲染 */
    public final void render(Graphics g)
    {
        //清屏
        g.setColor(0);
        // The full-screen clip must be reset first, because state 0 leaves a narrowed clip from
        // the previous frame's text drawing.
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);

        //渲染字符串
        switch (state)
        {
        //操作页
        case 0:
            g.setColor(0xffffff);
            // Text is clipped to the scroll band, so lines moved above y=10 or below the band by
            // scrollY are cut off.
            g.setClip(0, 10, 240, viewHeight);
            for (int i = 0; i < lines.length; i++)
                g.drawString(lines[i], 10, 10
                        + i * Fonts.lineHeight - scrollY, Graphics.LEFT | Graphics.TOP);
            if (scrollable)
            {
                g.setColor(0xffffff);
                g.fillRect(230, 10, 3, viewHeight);
                g.setColor(0xc2d3fc);
                // The thumb's top and length scale the band by the visible share of the text. For
                // example, with viewHeight 284, 320 pixels of text and scrollY 52, the top is 10 +
                // 284*52/320 = 56 and the length is 284*284/320 = 252.
                g
                        .fillRect(
                                230,
                                10 + (viewHeight * scrollY)
                                        / (lines.length * Fonts.lineHeight),
                                3, (viewHeight * viewHeight)
                                        / (lines.length * Fonts.lineHeight));
            }
            g.setColor(0xffffff);
            g.setClip(0, 0, 240, 320);
            // The labels sit in the two soft-key corners.
            g.drawString("点播", 5, 315, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("返回", 235, 315, Graphics.RIGHT | Graphics.BOTTOM);
            break;

        //订购成功页
        case 1:
            g.setColor(0xffffff);
            g.drawString("购买成功", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawString("返回", 235, 315, Graphics.RIGHT | Graphics.BOTTOM);
            break;

        case 2:
            //绘制未完成付费页
            g.setColor(0xffffff);
            // Centres the prompt vertically: two 16-pixel lines give (320 - 32) >> 1 = 144.
            int y = (320 - payPromptLines.length
                    * Fonts.lineHeight) >> 1;
            // A single wrapped line is centred at x=120. Several lines are left-aligned at x=10.
            if (payPromptLines.length == 1)
            {
                g
                        .drawString(payPromptLines[0], 120, y, Graphics.HCENTER | Graphics.TOP);
            } else
            {
                for (int i = 0; i < payPromptLines.length; i++)
                    g.drawString(payPromptLines[i], 10, y
                            + i * Fonts.lineHeight, Graphics.LEFT | Graphics.TOP);
            }
            g.drawString("付费", 5, 315, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("退出", 235, 315, Graphics.RIGHT | Graphics.BOTTOM);
            break;

        //等待消息发送页
        case 3:
            g.setColor(0xffffff);
            g.drawString("发送中……", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
            break;

        //发送结果页
        case 4:
            g.setColor(0xffffff);
            // Reads the same SmsSender.isSent result that update used to decide between this page
            // and the bought page.
            if (SmsSender.isSent())
                g.drawString("发送成功", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
            else
                g.drawString("发送失败", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawString("返回", 235, 315, Graphics.RIGHT | Graphics.BOTTOM);
            break;
        }
    }

    /** 更新操作 */
    public final void update()
    {
        //开始根据状态作更新处理...	
        switch (state)
        {
        //操作页
        case 0:
            //移动滚动条
            if (scrollable)
            {
                // Scrolls 8 pixels per update while a key is held. Up takes priority when both are
                // held.
                if (GameCanvas.upHeld)
                {
                    scrollY -= 8;
                    if (scrollY < 0)
                        scrollY = 0;
                } else if (GameCanvas.downHeld)
                {
                    scrollY += 8;
                    // The lower limit lets the text scroll one extra line past its end. With 20
                    // lines of 16 pixels and a band of 284, scrollY stops at 320 + 16 - 284 = 52.
                    if (scrollY
                            + viewHeight > lines.length
                            * Fonts.lineHeight + Fonts.lineHeight)
                        scrollY = lines.length * Fonts.lineHeight
                                + Fonts.lineHeight
                                - viewHeight;
                }
            }

            // A partial payment (some sends but fewer than maxCount) shows the prompt page first.
            // For example, with maxCount 3 and one send made, state 2 is shown instead of calling
            // openPayment.
            if (GameCanvas.rightSoftKeyPressed)
            {
                GameCanvas.consumeKey();

                //已发送过但未发送完
                if (counts[index] > 0
                        && counts[index] < maxCount)
                    state = 2; //未完成付费页
                else
                    host.openPayment(index);
            }

            // return skips the rest of this frame's handling once sending has started.
            if (GameCanvas.leftSoftKeyPressed)
            {
                GameCanvas.consumeKey();

                //点播
                startSending(); //开始发送消息
                return;
            }
            break;

        //订购成功页
        case 1:
            if (GameCanvas.rightSoftKeyPressed)
            {
                GameCanvas.consumeKey();

                //是否保存发送条数
                if (!keepCount[index])
                {
                    counts[index] = 0;
                    saveCounts();
                }

                host.finishPurchase(index);
                return;
            }
            break;

        //提示付费页
        case 2:
            if (GameCanvas.leftSoftKeyPressed)
            {
                GameCanvas.consumeKey();
                startSending();
                return;
            } else if (GameCanvas.rightSoftKeyPressed)
            {
                GameCanvas.consumeKey();
                host.openPayment(index);
            }
            break;

        case 3:
            //发送完成
            if (worker.done)
            {
                // Only a successful send is counted and saved. With maxCount 3, sends one and two
                // show the result page, and the third moves straight to the bought page.
                if (SmsSender.isSent())
                {
                    counts[index]++;
                    saveCounts();
                    if (counts[index] < maxCount)
                        state = 4;//发送结果页
                    else
                        state = 1; //订购成功页
                } else
                    state = 4;//发送结果页
            }
            break;

        case 4:
            // initialize reloads the records, rebuilds the text and picks state 0 or 1 again from
            // the updated count.
            if (GameCanvas.rightSoftKeyPressed)
            {
                GameCanvas.consumeKey();
                //重新初始化并刷新状态
                initialize();
            }
            break;
        }
    }

    //开始运行发送任务
    private void startSending()
    {
        // The Worker starts its thread in its own constructor. update then polls worker.done while
        // in state 3.
        worker = new Worker();
        state = 3;
    }

    //是否还有信用
    private boolean hasCredits()
    {
        // True while the sends made for this item are still below maxCount.
        if (counts[index] < maxCount)
            return true;
        else
            return false;
    }

    //生成消息内容
    private String buildMessage(int i)
    {
        String message;
        // In fuzzy mode the total shown is maxCount. Otherwise the free message is left out of the
        // total but not out of the remaining count. For example, with a fee count of 2 and a free
        // code, maxCount is 3, so the text shows a total of 2 with 3 - counts still to send, plus
        // the note about the free message.
        if (fuzzyMode)
            message = descriptions[i]
                    //模糊模式
                    + buildInfo(counts[i], maxCount, maxCount
                            - counts[i]);
        else
            //规则模式
            message = descriptions[i]
                    + buildInfo(counts[i], maxCount - 1, maxCount
                            - counts[i])
                    + "第一条免费短信是用来接收免费游戏信息。";
        return message;
    }

    //生成信息
    private String buildInfo(int sent, int total, int remaining)
    {
        // Reads feeInfo, so loadFeeData must have run first.
        return "信息费" + feeInfo.unitPrice + "元/条，" + "共"
                + total + "条，" + "合计" + fees[index]
                + "元，不含通信费。" + "\n点击“点播”开始享受服务，返回则不扣费。客服电话：000-00000000。\n"
                //收费提示语
                + feeInfo.hint + "\n您已经发送" + sent
                + "条短信，还需发送" + remaining + "条短信。";
    }

    //从记录库中获取计费信息
    private void loadFeeData()
    {
        //引入消息发送次数数据
        loadCounts();

        //从记录库中获取数据
        if (RecordStorage.sizeOf("feewap" + index) > 0)
        {
            // Record layout: free code, free content, fee code, fee content, count and unit price,
            // then hint. The write branch below uses the same order, and the two must stay in
            // step.
            try
            {
                ByteArrayInputStream b = new ByteArrayInputStream(
                        RecordStorage.read("feewap" + index, 1));
                DataInputStream in = new DataInputStream(b);
		 	//将读取的字段封装称Fee对象 
                feeInfo = new PaymentResult();
                String free = in.readUTF();
                // An empty string stands for null, because writeUTF cannot store null.
                feeInfo.freeCode = free.equals("") ? null
                        : free;
                free = in.readUTF();
                feeInfo.freeContent = free.equals("") ? null
                        : free;
                feeInfo.feeCode = in.readUTF();
                feeInfo.feeContent = in.readUTF();
                feeInfo.count = in.readInt();
                feeInfo.unitPrice = in.readInt();
                feeInfo.hint = in.readUTF();
                in.close();
                b.close();
            } catch (Exception e)
            {
                // Errors are only printed; loading then goes on with whatever feeInfo holds.
                e.printStackTrace();
            }
        } else
        {
            //将获取的字段封装称Fee对象
            feeInfo = PaymentCodes.createPayment("517",
                    "012", "01", "102", "" + fees[index]);

            //存入数据库
            try
            {
                //创建一个记录数据到记录库的数据存储输出流
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                // Writes the fields in the order the read branch expects, storing null codes as
                // empty strings.
                DataOutputStream out = new DataOutputStream(
                        b);

                //将对象信息写入流
                out
                        .writeUTF(feeInfo.freeCode == null ? ""
                                : feeInfo.freeCode);
                out
                        .writeUTF(feeInfo.freeContent == null ? ""
                                : feeInfo.freeContent);
                out.writeUTF(feeInfo.feeCode);
                out.writeUTF(feeInfo.feeContent);
                out.writeInt(feeInfo.count);
                out.writeInt(feeInfo.unitPrice);
                out.writeUTF(feeInfo.hint);

                //存入记录库中
                RecordStorage.write("feewap" + index, b
                        .toByteArray());
                out.close();
                b.close();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        System.out.println("免费号码:" + feeInfo.freeCode);
        System.out.println("免费内容:" + feeInfo.freeContent);
        System.out.println("收费号码:" + feeInfo.feeCode);
        System.out.println("收费内容:" + feeInfo.feeContent);
        System.out.println("收费条数:" + feeInfo.count);
        System.out.println("收费单价:" + feeInfo.unitPrice);
        System.out.println("收费提示语:" + feeInfo.hint);

        //如果没有免费号码设置模糊指令
        if (feeInfo.freeCode == null)
        {
            // With no free code every message goes to the fee code, so the fee count alone
            // completes the purchase.
            fuzzyMode = true;
            maxCount = feeInfo.count;

        } else
            maxCount = feeInfo.count + 1;

        System.out.println("模糊指令: " + fuzzyMode);
    }

    //获取发送短信条数
    private static void loadCounts()
    {
        try
        {
            // When the record is absent, counts keep their current values, which are all zero on
            // first use.
            if (RecordStorage.sizeOf("feewap") > 0)
            {
                ByteArrayInputStream b = new ByteArrayInputStream(
                        RecordStorage.read("feewap", 1));
                DataInputStream in = new DataInputStream(b);
                // Reads exactly counts.length ints, matching what saveCounts writes.
                for (int i = 0; i < counts.length; i++)
                    counts[i] = in.readInt();
                in.close();
                b.close();
            }
        } catch (Exception e)
        {
            System.out.println(e.getMessage());
        }
    }

    //保存发送条数
    private static void saveCounts()
    {
        try
        {
            // Serializes all seven counts as ints, then overwrites record 1 of "feewap", or
            // creates the record on the first save.
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(b);

            //向记录集合写入信息
            for (int i = 0; i < counts.length; i++)
            {
                out.writeInt(counts[i]);
            }
            //存入记录集合
            if (RecordStorage.sizeOf("feewap") > 0)
                RecordStorage.overwrite("feewap", 1, b
                        .toByteArray());
            else
                RecordStorage.write("feewap", b.toByteArray());
            out.close();
            b.close();
        } catch (Exception e)
        {
            System.out.println(e.getMessage());
        }
    }

    //发送短信的线程
    private class Worker extends Thread
    {
        /**
         * Set only at the end of run, so update can poll it from the UI side.
         */
        public boolean done;

        public Worker()
        {
            done = false;
            this.start();
        }

        public final void run()
        {
            try
            {
                // In fuzzy mode every send goes to the fee code. Otherwise the first send for this
                // item, while its count is 0, goes to the free code, and later sends go to the fee
                // code.
                smsSender = SmsSender.getInstance();

                //非模糊模式且尚未发送过时发往免费号码,否则发往收费号码
                if (fuzzyMode)
                {
                    smsSender.send(feeInfo.feeCode, feeInfo.feeContent);
                } else if (OrderScreen.getCounts()[OrderScreen
                        .getIndex(OrderScreen.this)] == 0)
                {
                    smsSender.send(feeInfo.freeCode, feeInfo.freeContent);
                } else
                {
                    smsSender.send(feeInfo.feeCode, feeInfo.feeContent);
                }
                smsSender.flush();
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            // Set even when sending threw, so state 3 always ends; whether it succeeded is read
            // from SmsSender.isSent.
            done = true;
        }
    }

    public static int[] getCounts()
    {
        // Returns the shared static array itself, so the Worker sees the counts update works with.
        return counts;
    }

    public static int getIndex(OrderScreen os)
    {
        return os.index;
    }
}
