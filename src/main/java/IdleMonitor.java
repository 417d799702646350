class IdleMonitor extends Thread {
    ClientIdentity identity;
    TitleUpdater formatter;
    ServerConnection output;
    WordList settings;
    irc client;
    int attempts = 1;
    ChannelManager listener;
    ChannelList channels;
    byte failureCount = 0;
    byte minutes = 0;
    byte seconds = 0;

    IdleMonitor(ClientIdentity identity, TitleUpdater formatter, ServerConnection output,
                WordList settings, irc client, ChannelManager listener, ChannelList channels) {
        this.identity = identity;
        this.formatter = formatter;
        this.output = output;
        this.settings = settings;
        this.client = client;
        this.listener = listener;
        this.channels = channels;
    }

    String formatElapsed() {
        return TitleUpdater.byteToString(minutes) + "" + TitleUpdater.byteToString(seconds);
    }

    public void run() {
        while (ChatFrame.connecting) {
            formatter.updateTitle(identity);
            String idleMessage = settings.joinWords();
            if (!irc.serverResponding) {
                if (failureCount != 5) {
                    failureCount++;
                } else {
                    listener.broadcastFlag(irc.messagePrefix + Labels.timeoutText, false);
                    channels.setModeAll(irc.messagePrefix + Labels.timeoutText, false);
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
            if (idleMessage.length() > 4)
                output.send(idleMessage + "\n");
            try {
                Thread.sleep(60000L);
            } catch (InterruptedException e) {
            }
            if (++seconds == 60) {
                minutes++;
                seconds = 0;
            }
            if (client.keepAliveInterval != 0 && (listener.countOpenChannels() != 0 || channels.countConnected() != 0)) {
                if (attempts == client.keepAliveInterval) {
                    attempts = 1;
                    client.sendKeepAlive();
                } else
                    attempts++;
            }
        }
    }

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
