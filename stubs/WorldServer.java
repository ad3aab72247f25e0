// A plain stand-in for the world simulator server, with no game logic. It serves one client at a
// time: it prints each line the client sends and sends it straight back, closes the connection on
// "bye", and sends each line typed on its own standard input (such as "kick") to the client.
// Run: java stubs/WorldServer.java [port]   (default port 4011)

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class WorldServer {

    private static volatile PrintWriter client;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 4011;
        Thread console = new Thread(() -> {
            try (BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in))) {
                String line;
                while (null != (line = stdin.readLine())) {
                    PrintWriter out = client;
                    if (null != out) {
                        out.println(line);
                    }
                }
            } catch (IOException ex) {
                System.out.println("Standard input closed: " + ex.getMessage());
            }
        });
        console.setDaemon(true);
        console.start();
        try (ServerSocket server = new ServerSocket(port)) {
            System.out.println("Listening on port " + port);
            while (true) {
                try (Socket socket = server.accept();
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
                    System.out.println("Client connected: " + socket.getRemoteSocketAddress());
                    client = out;
                    String line;
                    while (null != (line = in.readLine())) {
                        System.out.println("received: " + line);
                        if ("bye".equals(line.trim())) {
                            break;
                        }
                        out.println(line);
                    }
                } catch (IOException ex) {
                    System.out.println("Connection lost: " + ex.getMessage());
                } finally {
                    client = null;
                }
                System.out.println("Client disconnected.");
            }
        }
    }
}
