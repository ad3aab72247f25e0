// Connects to a world simulator server, sends a few commands, prints the lines that come back and
// disconnects. Run after the build: java -cp target/classes example/WorldClientExample.java [host] [port]

import worldclient.WorldClient;
import worldclient.type.Command;

public class WorldClientExample {

    public static void main(String[] args) throws InterruptedException {
        String host = args.length > 0 ? args[0] : "localhost";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 4011;
        WorldClient client = new WorldClient(host, port);
        if (!client.connect()) {
            System.out.println("Could not connect to " + host + ":" + port);
            return;
        }
        System.out.println("Connected to " + host + ":" + port);
        client.send(Command.GAME_START);
        client.send(Command.CREATURE_NEW, 100, 100, 0);
        client.send(Command.CREATURE_GOTO, 0, 300, 200);
        Thread.sleep(500);
        String line;
        while (null != (line = client.receive())) {
            System.out.println("Server answered: " + line);
        }
        client.disconnect();
    }
}
