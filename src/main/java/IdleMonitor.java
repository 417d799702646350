/**
 * Background loop that makes one pass a minute while ChatFrame.connecting is true. Each pass
 * updates the title, checks irc.serverResponding, sends the notify query, advances the elapsed
 * hours and minutes, and counts toward a keep-alive. While the server is not responding,
 * failureCount rises by one per pass up to 5. The sixth failing pass prints a timeout to every
 * window, waits ten seconds, sets irc.reconnectPending, sends the reconnect command and resets the
 * count. Keep-alives go out every keepAliveInterval passes, but only while some channel or private
 * chat is open.
 */
class IdleMonitor extends Thread {
    ClientIdentity identity;
    TitleUpdater formatter;
    ServerConnection output;
    WordList notifyList;
    irc client;
    /**
     * Starts at 1 and is reset to 1 after each keep-alive. With an interval of 3, passes one and
     * two raise it to 3, and pass three sends the keep-alive.
     */
    int keepAliveCounter = 1;
    ChannelManager listener;
    ChannelList channels;
    byte failureCount = 0;
    /**
     * hours is a byte, so counting past 127 wraps it negative.
     */
    byte hours = 0;
    byte minutes = 0;

    IdleMonitor(ClientIdentity identity, TitleUpdater formatter, ServerConnection output,
                WordList notifyList, irc client, ChannelManager listener, ChannelList channels) {
        this.identity = identity;
        this.formatter = formatter;
        this.output = output;
        this.notifyList = notifyList;
        this.client = client;
        this.listener = listener;
        this.channels = channels;
    }

    /**
     * Joins the two counters through TitleUpdater.byteToString.
     */
    String formatElapsed() {
        return TitleUpdater.byteToString(hours) + "" + TitleUpdater.byteToString(minutes);
    }

    public void run() {
        while (ChatFrame.connecting) {
            formatter.updateTitle(identity);
            String notifyQuery = notifyList.joinWords();
            if (!irc.serverResponding) {
                if (failureCount != 5) {
                    failureCount++;
                } else {
                    listener.printToAll(irc.messagePrefix + Labels.timeoutText, false);
                    channels.printToAll(irc.messagePrefix + Labels.timeoutText, false);
                    client.statusWindow.transcript.appendText(irc.messagePrefix + Labels.timeoutText, ColorPalette.channelText, false);
                    try {
                        Thread.sleep(10000L);
                    } catch (InterruptedException e) {
                    }
                    irc.reconnectPending = true;
                    client.statusWindow.transcript.appendText(irc.messagePrefix + Labels.retryText, ColorPalette.channelText, false);
                    output.send(xorDecode("") + client.reconnectArgument + "\n");
                    failureCount = 0;
                }
            }
            // Queries of four characters or fewer are not sent.
            if (notifyQuery.length() > 4)
                output.send(notifyQuery + "\n");
            try {
                Thread.sleep(60000L);
            } catch (InterruptedException e) {
            }
            // Minutes roll over at 60 into hours, so the pair counts passes of about a minute
            // each.
            if (++minutes == 60) {
                hours++;
                minutes = 0;
            }
            // A zero interval turns keep-alives off, and with no open windows the counter stays
            // where it is.
            if (client.keepAliveInterval != 0 && (listener.countOpenChannels() != 0 || channels.countConnected() != 0)) {
                if (keepAliveCounter == client.keepAliveInterval) {
                    keepAliveCounter = 1;
                    client.sendKeepAlive();
                } else
                    keepAliveCounter++;
            }
        }
    }

    /**
     * Positional XOR with five constants that repeat every five characters.
     */
    private static String xorDecode(String input) {
        char[] chars = input.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            final int idx = i;
            chars[idx] ^= (i % 5 == 0) ? 88 : (i % 5 == 1) ? 74 : (i % 5 == 2) ? 3 : (i % 5 == 3) ? 15 : 37;
        }
        return new String(chars);
    }
}
