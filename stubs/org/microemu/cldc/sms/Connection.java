/*
 * Stand-in for the phone's SMS radio. MicroEmulator's own sms Connection opens nothing, so this
 * class, compiled with the game, is found ahead of it. A sent message is printed and, when the
 * system property "sms.log" names a file, appended to it as one line: address, a tab, the text.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        address = name.substring(name.indexOf("://") + 3);
        return this;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String address) {
        Text message = new Text();
        message.setAddress(address);
        return message;
    }

    /**
     * Always 1 in this stub, whatever the text length; WMA counts the segments needed, or gives 0
     * if the message cannot be sent.
     */
    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("no incoming messages");
    }

    public void send(Message message) throws IOException {
        String text = ((TextMessage) message).getPayloadText();
        System.out.println("SMS to " + message.getAddress() + ": " + text);
        String log = System.getProperty("sms.log");
        if (log != null) {
            Writer out = new OutputStreamWriter(new FileOutputStream(log, true), "UTF-8");
            try {
                out.write(message.getAddress() + "\t" + text + "\n");
            } finally {
                out.close();
            }
        }
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }

    static class Text implements TextMessage {
        private String address;
        private String text;

        public String getAddress() { return address; }
        public void setAddress(String address) { this.address = address; }
        public Date getTimestamp() { return null; }
        public String getPayloadText() { return text; }
        public void setPayloadText(String text) { this.text = text; }
    }
}
