/*
 * Stand-in for the phone's SMS network. MicroEmulator looks up this class for sms:// connections;
 * send delivers a text message by printing its address and text on standard output.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        if (!name.matches("sms://\\+?[0-9]+(:[0-9]+)?")) {
            throw new IllegalArgumentException("Malformed address: " + name);
        }
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, final String to) {
        return new TextMessage() {
            private String addressed = to;
            private String text;

            public String getAddress() {
                return addressed;
            }

            public void setAddress(String address) {
                addressed = address;
            }

            public Date getTimestamp() {
                return null;
            }

            public String getPayloadText() {
                return text;
            }

            public void setPayloadText(String payload) {
                text = payload;
            }
        };
    }

    public void send(Message message) throws IOException {
        System.out.println("SMS to " + message.getAddress() + ": " + ((TextMessage) message).getPayloadText());
    }

    public int numberOfSegments(Message message) {
        // The messaging API returns a segment count, or 0 for a message that cannot be sent; here
        // it always throws.
        throw new UnsupportedOperationException();
    }

    public Message receive() throws IOException {
        // The messaging API blocks here until a message arrives; here it fails at once.
        throw new IOException("Receiving is not supported");
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        throw new IOException("Receiving is not supported");
    }

    public void close() {
    }
}
