/*
 * Lists the commands a client can send, each paired with the exact word that WorldClient.doSend
 * writes at the start of an outgoing line, before any space-separated parameters. The constants
 * are grouped by prefix into client, game, waypoint, entity and creature commands. Several words
 * are mixed case, such as "setgoTo" or "getfullstatus3D", and are sent exactly as written.
 */
package worldclient.type;

/**
 * This class represents all commands that can be sent to a world simulator server.
 */
public enum Command {

    CLIENT_DISCONNECT("bye"),

    GAME_HELP("help"),
    GAME_MEMORY("memory"),
    GAME_CLOCK("getclock"),
    GAME_QUIT("quit"),
    GAME_START("startGame"),
    GAME_SHUTDOWN("shutdown"),
    GAME_VERSION("version"),
    GAME_SETENV("setenv"),
    GAME_ENVIRONMENT("getenvironment"),
    GAME_WORLD_SITUATION("getworldsituation"),

    WAYPOINT_NEW("newwp"),
    WAYPOINT_DEL("delwp"),

    ENTITY_BRICK("brick"),
    ENTITY_DELIVER("deliver"),
    ENTITY_DROP("drop"),
    ENTITY_FOOD("food"),
    ENTITY_JEWEL("jewel"),
    ENTITY_CAGE("cage"),
    ENTITY_LEAFLET("leaflet"),

    CREATURE_NEW("new"),
    CREATURE_CAMERA("camera"),
    CREATURE_START("start"),
    CREATURE_STOP("stop"),
    CREATURE_GOTO("setgoTo"),
    CREATURE_SET_TURN("setTurn"),
    CREATURE_SET_ANGLE("setAngle"),
    CREATURE_FULLSTATUS("getfullstatus3D"),
    CREATURE_AFFORDANCES("affordances"),
    CREATURE_REFUEL("refuel");

    private String value;

    private Command(String value) {
        this.value = value;
    }

    /**
     * Returns the word sent on the wire, not the constant's name.
     */
    public String getValue() {
        return this.value;
    }

}
