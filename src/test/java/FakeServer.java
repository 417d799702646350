import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Plays the IRC server in tests: one client on 127.0.0.1, the lines it sent, and lines sent back to it. */
class FakeServer implements AutoCloseable {
    final ServerSocket listener;
    final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    Socket client;
    PrintWriter out;
    irc applet;
    private int marks;

    FakeServer() throws IOException {
        // Port 0 takes any free port, and binding to loopback keeps the listener off other
        // interfaces; connect passes the chosen port to the applet.
        listener = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // A client that never connects makes accept throw after ten seconds instead of hanging the
        // test.
        listener.setSoTimeout(10000);
    }

    /** Starts the applet through the browser stand-in, logged in as tester, and accepts its connection. */
    irc connect(String... parameters) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("server", "127.0.0.1");
        map.put("port", "" + listener.getLocalPort());
        map.put("nick", "tester");
        map.put("autoconnect", "yes");
        // Arguments come as name, value pairs that override the defaults above; an odd trailing
        // name is ignored.
        for (int i = 0; i + 1 < parameters.length; i += 2) {
            map.put(parameters[i], parameters[i + 1]);
        }
        applet = AppletRunner.load(map);
        applet.init();
        applet.start();
        accept();
        return applet;
    }

    void accept() throws IOException {
        client = listener.accept();
        out = new PrintWriter(client.getOutputStream(), true);
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    received.add(line);
                }
            } catch (IOException e) {
            }
        });
        // Daemon, so a link left open never keeps the test JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    void send(String line) {
        // IRC lines end in CRLF, so println's platform separator is not used.
        out.print(line + "\r\n");
        // Autoflush covers only println and format, not print.
        out.flush();
    }

    /** The next line the client sent that contains the text, waiting up to five seconds. */
    String expect(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Lines without the text are consumed and lost; a negative remaining time makes poll
        // return at once.
        for (String line; (line = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (line.contains(text)) {
                return line;
            }
        }
        throw new AssertionError("the client sent no line with " + text);
    }

    /** Every line the client sent until it answers a PING sent now: by then every earlier server line is handled. */
    List<String> sync() throws InterruptedException {
        // Each sync uses a new mark, so a late PONG from an earlier sync cannot end this one.
        String mark = "mark" + (++marks);
        send("PING :" + mark);
        List<String> lines = new ArrayList<>();
        long end = System.currentTimeMillis() + 5000;
        for (String line; (line = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            lines.add(line);
            if (line.contains("PONG :" + mark)) {
                return lines;
            }
        }
        throw new AssertionError("no answer to PING " + mark + " after " + lines);
    }

    /** Waits up to five seconds for the condition, letting the event queue run between checks. */
    static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            EventQueue.invokeAndWait(() -> { });
            Thread.sleep(20);
        }
    }

    public void close() throws Exception {
        if (applet != null) {
            applet.stop();
            applet.destroy();
            if (applet.statusWindow != null) {
                applet.statusWindow.dispose();
            }
        }
        if (client != null) {
            // Closing the socket ends the client's reader, which the join below waits for.
            client.close();
        }
        // The session's end clears the shared ChatFrame.connecting flag: let it finish before the next test connects.
        if (applet != null && applet.statusWindow != null && applet.statusWindow.connection != null
                && applet.statusWindow.connection.reader != null) {
            applet.statusWindow.connection.reader.join(5000);
        }
        listener.close();
    }
}
