/*
 * Runs WorldClient against a local ServerSocket that plays the server and checks connect, send,
 * receive, disconnect, reset and argument rules. setUp makes a fresh server and client for each
 * test, and tearDown disconnects and closes them. connectAndAccept must run before a test touches
 * peer, fromClient or toClient, since it fills those fields. receive returns null when no line is
 * waiting, so next and waitFor poll it for up to 5 seconds.
 */
package worldclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import worldclient.type.Command;

/**
 * Runs the real WorldClient against a ServerSocket on a free port of localhost that plays the server.
 */
public class WorldClientTest {

    private ServerSocket server;
    private WorldClient client;
    private Socket peer;
    private BufferedReader fromClient;
    private PrintWriter toClient;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, and the timeout stops accept from hanging a
        // test when the client never connects.
        server = new ServerSocket(0);
        server.setSoTimeout(5000);
        client = new WorldClient("localhost", server.getLocalPort());
    }

    @After
    public void tearDown() throws IOException {
        client.disconnect();
        server.close();
    }

    /**
     * Connect comes first so accept has a pending connection to take, and each call replaces the
     * peer fields, so calling it again reconnects.
     */
    private void connectAndAccept() throws IOException {
        assertTrue(client.connect());
        peer = server.accept();
        peer.setSoTimeout(5000);
        fromClient = new BufferedReader(new InputStreamReader(peer.getInputStream()));
        toClient = new PrintWriter(peer.getOutputStream(), true);
    }

    /**
     * Checks the condition every 10 ms and fails the test once more than 5000 ms have passed
     * without it holding.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met within 5 seconds");
            }
            Thread.sleep(10);
        }
    }

    private String next() throws InterruptedException {
        // A one-element array lets the lambda store the line, because a lambda may only capture
        // effectively final locals.
        String[] line = new String[1];
        waitFor(() -> null != (line[0] = client.receive()));
        return line[0];
    }

    @Test
    public void connectOpensOneConnectionAndFailsWhereNothingListens() throws IOException {
        connectAndAccept();
        assertTrue(client.isConnected());
        assertFalse(client.connect());

        // Binding and then closing a ServerSocket gives a port that has no listener, so connecting
        // to it is expected to fail.
        int closedPort;
        try (ServerSocket unused = new ServerSocket(0)) {
            closedPort = unused.getLocalPort();
        }
        WorldClient nowhere = new WorldClient("localhost", closedPort);
        assertFalse(nowhere.connect());
        assertFalse(nowhere.isConnected());
    }

    @Test
    public void sendWritesOneLinePerCommandAndDropsItWhenNotConnected() throws IOException {
        // A client that never connected must accept send without throwing.
        new WorldClient("localhost", server.getLocalPort()).send(Command.GAME_CLOCK);

        connectAndAccept();
        client.send(Command.CREATURE_GOTO, 1, 2.5);
        client.send(Command.GAME_CLOCK);
        // Each send is expected to produce one line: the command's text, then the arguments
        // separated by single spaces.
        assertEquals("setgoTo 1 2.5", fromClient.readLine());
        assertEquals("getclock", fromClient.readLine());
    }

    @Test
    public void receiveReturnsTrimmedLinesInOrderThenNull() throws Exception {
        connectAndAccept();
        // Blank and whitespace-only lines must be skipped, and surrounding spaces trimmed.
        toClient.print("  first \n\n \t\nsecond\n");
        toClient.flush();
        assertEquals("first", next());
        assertEquals("second", next());
        assertNull(client.receive());

        // With console output silenced, lines come as fast as receive() polls, and none may be lost or reordered.
        int count = 100000;
        PrintStream console = System.out;
        System.setOut(new PrintStream(OutputStream.nullOutputStream()));
        // Each received line must equal the running counter, so a lost or reordered line fails at
        // the first gap, for example "5" arriving while received is 4.
        new Thread(() -> {
            for (int i = 0; i < count; i++) {
                toClient.print(i + "\n");
            }
            toClient.flush();
        }).start();
        int received = 0;
        // The loop stops at count lines or after 5 seconds, and the final assert tells the two
        // apart.
        for (long deadline = System.currentTimeMillis() + 5000; received < count && System.currentTimeMillis() < deadline; ) {
            String line = client.receive();
            if (null != line) {
                assertEquals(String.valueOf(received++), line);
            }
        }
        System.setOut(console);
        assertEquals(count, received);
    }

    @Test
    public void disconnectSaysByeOnce() throws IOException {
        connectAndAccept();
        // The first disconnect must return true and send "bye", and a second one must return
        // false.
        assertTrue(client.disconnect());
        assertEquals("bye", fromClient.readLine());
        assertFalse(client.isConnected());
        assertFalse(client.disconnect());
    }

    @Test
    public void kickOrClosedStreamResetsTheClient() throws Exception {
        connectAndAccept();
        // After "kick" the client must disconnect on its own, yet still return the kick line from
        // receive.
        toClient.println("kick");
        waitFor(() -> !client.isConnected());
        assertEquals("kick", client.receive());

        connectAndAccept();
        // A closed peer ends the client's stream, which must also mark it disconnected.
        peer.close();
        waitFor(() -> !client.isConnected());
    }

    @Test
    public void reconnectStartsWithNoEarlierLines() throws Exception {
        connectAndAccept();
        toClient.println("earlier");
        peer.close();
        waitFor(() -> !client.isConnected());

        connectAndAccept();
        // A line sent before the old connection closed must not appear after reconnecting.
        assertNull(client.receive());
        assertTrue(client.disconnect());
        connectAndAccept();
        assertTrue(client.isConnected());
    }

    @Test
    public void constructorAcceptsOnlyAHostAndPorts1025To65535() {
        // Each row holds a host and a port: a null or empty host, or a port just outside 1025 to
        // 65535, must throw IllegalArgumentException.
        Object[][] refused = {{null, 4011}, {"", 4011}, {"localhost", 1024}, {"localhost", 65536}};
        for (Object[] args : refused) {
            try {
                new WorldClient((String) args[0], (Integer) args[1]);
                fail("accepted " + args[0] + ":" + args[1]);
            } catch (IllegalArgumentException expected) {
                // refused as it should be
            }
        }
        // Both ends of the port range must be accepted.
        new WorldClient("localhost", 1025);
        new WorldClient("localhost", 65535);
    }
}
