package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/** 短信发送器 */
public final class SmsSender
{
    private static SmsSender instance; //共用的发送器
    /**
     * Static, so it reports the last flush of any instance.
     */
    private static boolean sent; //最近一条是否发送成功
    private String address; //待发送的号码
    private String text; //待发送的内容

    public static synchronized SmsSender getInstance()
    {
        if (instance == null)
            instance = new SmsSender();
        return instance;
    }

    /** 设置待发送的短信 */
    public void send(String address, String text)
    {
        // Only stores the message; nothing is sent until flush.
        this.address = address;
        this.text = text;
    }

    /** 通过WMA发送短信 */
    public void flush() throws IOException
    {
        // Cleared first, so a failed open or send leaves it false while the IOException
        // propagates.
        sent = false;
        MessageConnection conn = (MessageConnection) Connector
                .open("sms://" + address);
        try
        {
            TextMessage msg = (TextMessage) conn
                    .newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setPayloadText(text);
            conn.send(msg);
            sent = true;
        } finally
        {
            conn.close();
        }
    }

    public static boolean isSent()
    {
        return sent;
    }
}
