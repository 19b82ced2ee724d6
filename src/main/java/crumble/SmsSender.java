/*
 * Sends one text message to the given number over an sms connection on whatever thread runs it,
 * then reports the outcome through a notice.
 */
package crumble;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {

    private String url;
    private String message;

    public SmsSender(String url, String message) {
        this.url = url;
        this.message = message;
    }

    public final void run() {
        MessageConnection conn = null;
        try {
            conn =
		 (MessageConnection) Connector.open("sms://" + this.url);
            TextMessage txtMessage =
		(TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);

            txtMessage.setPayloadText(this.message);
            // A completed send shows a notice with status 1; any failure other than
            // IllegalArgumentException shows status 0, and that one shows nothing.
            conn.send(txtMessage);

			// report the result
	    Notice.show(Messages.smsStatus, 1);
        } catch (IllegalArgumentException e) {
            // ignore
        } catch (Exception e) {
            Notice.show(Messages.smsStatus, 0);
        } finally {
            // The connection is closed whether or not sending succeeded, and a failing close is
            // ignored.
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
