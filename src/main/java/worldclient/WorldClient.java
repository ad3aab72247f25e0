/*
 * Keeps a line-based text connection to a server over a TCP socket. connect() opens the socket and
 * an auto-flushing writer, then starts a background thread that reads lines, trims them and queues
 * the non-empty ones, which receive() hands out in arrival order. send() writes one line made of a
 * command's text and its space-separated parameters. The instance lock guards the queue, the
 * outgoing buffer and the socket and writer fields. The reader thread closes the connection itself
 * when the stream ends or a "kick" line arrives.
 */
package worldclient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.LinkedList;
import java.util.Queue;

import worldclient.type.Command;

/**
 * This class represents a client that is able to connect to a world simulator.
 */
public class WorldClient {

    private Socket socket;
    private PrintWriter out;

    private final String host;
    private final int port;

    private final StringBuilder outToServer;
    private final Queue<String> inFromServer;
    /**
     * Set by doConnect and cleared by doDisconnectRequest; the reader loop checks it, and
     * isConnected also requires an open socket.
     */
    private boolean connected;

    public WorldClient(String host, int port) {
        if (null == host || host.isEmpty()) {
            throw new IllegalArgumentException("Instantiating a WorldClient with a null or empty host.");
        }
        // Only ports 1025 through 65535 pass, so 1024 is rejected and 8080 is accepted.
        if (port <= 1024 || port > 65535) {
            throw new IllegalArgumentException("Instantiating a WorldClient with an invalid port.");
        }
        this.host = host;
        this.port = port;
        this.outToServer = new StringBuilder();
        this.inFromServer = new LinkedList<>();
        this.connected = false;
    }

    /**
     * Returns false without reconnecting while a live connection exists; if the Socket constructor
     * throws, connected stays false and the IOException reaches connect().
     */
    private synchronized boolean doConnect() throws IOException {
        if (isConnected()) {
            return false;
        }
        if (null != socket && !socket.isClosed()) {
            socket.close();
        }
        socket = new Socket(host, port);
        // Auto-flush makes each println in doSend go out at once.
        out = new PrintWriter(socket.getOutputStream(), true);
        connected = true;
        // Clear the outgoing buffer and any previously received lines.
        outToServer.delete(0, outToServer.length());
        inFromServer.clear();
        // Start listener in a separate thread.
        Runnable listener = new Runnable() {
            @Override
            public void run() {
                try (final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));) {
                    String inputLine;
                    // Ends when readLine returns null at end of stream, or when connected has been
                    // cleared by a disconnect.
                    while (connected && null != (inputLine = in.readLine())) {
                        if (!(inputLine = inputLine.trim()).isEmpty()) {
                            System.out.println("received: " + inputLine);
                            // receive() and doConnect() use the queue under the same lock.
                            synchronized (WorldClient.this) {
                                inFromServer.add(inputLine);
                            }
                        }
                        // The line was trimmed on the line above, so " kick " also matches, and it
                        // has already been queued, so receive() still returns it.
                        if ("kick".equalsIgnoreCase(inputLine)) {
                            System.out.println("We're kicked!");
                            break;
                        }
                    }
                    // Reached both at end of stream and after a kick, so the socket and writer are
                    // released either way.
                    doDisconnectRequest();
                } catch (Exception ex) {
                    System.out.println("An exception was caught in Receiver.run: " + ex);
                }
            }
        };
        new Thread(listener).start();
        return true;
    }

    public boolean connect() {
        boolean result = false;
        try {
            result = doConnect();
        } catch (IOException ex) {
            System.out.println("Unable to connect with host " + host + ":" + port + " : " + ex.getMessage());
        }
        return result;
    }

    private synchronized void doDisconnectRequest() throws IOException {
        if (null != out) {
            out.close();
            out = null;
        }
        if (null != socket) {
            socket.close();
            socket = null;
        }
        this.connected = false;
        System.out.println("Disconnected from server.");
    }

    /**
     * The disconnect command must go out before doDisconnectRequest runs, because doSend silently
     * does nothing once out is null.
     */
    private boolean doDisconnect() throws IOException {
        if (!isConnected()) {
            return false;
        }
        send(Command.CLIENT_DISCONNECT);
        doDisconnectRequest();
        return true;
    }

    public boolean disconnect() {
        boolean result = false;
        try {
            result = doDisconnect();
        } catch (IOException ex) {
            System.out.println("Exception while disconnect from host " + host + ":" + port + " : " + ex.getMessage());
        }
        return result;
    }

    /**
     * Commands are dropped without error when not connected. For example, CREATURE_GOTO with
     * parameters 3 and 5.0 becomes the line "setgoTo 3 5.0".
     */
    private synchronized void doSend(Command command, Object... params) throws IOException {
        if (!isConnected() || null == out) {
            return;
        }
        outToServer.append(command.getValue());
        for (Object object : params) {
            outToServer.append(" ");
            outToServer.append(String.valueOf(object));
        }
        System.out.println("Sending command '" + outToServer.toString() + "' to host " + host + ":" + port);
        out.println(outToServer.toString());
        // Clearing the shared buffer here lets the next command start empty.
        outToServer.delete(0, outToServer.length());
    }

    public void send(Command command, Object... params) {
        try {
            doSend(command, params);
        } catch (IOException ex) {
            System.out.println("Unable to send command " + command + " to host " + host + ":" + port + " : " + ex.getMessage());
        }
    }

    public void send(Command command) {
        this.send(command, new Object[]{});
    }

    /**
     * Returns the oldest queued line, or null when none is waiting; each line is returned only
     * once.
     */
    public synchronized String receive() {
        return this.inFromServer.poll();
    }

    public boolean isConnected() {
        return null != socket && socket.isConnected() && ! socket.isClosed() && connected;
    }
}
