/*
 * Part of the backend stand-in (stubs/server, see BackendServer): coins: level, privileges, tasks, apps for coins, invites, reply board.
 * Registers its REST routes and MAT types with the server and keeps its own state.
 */
package standin;

public class CoinsApi {
    private final BackendServer server;

    CoinsApi(BackendServer server) {
        this.server = server;
    }
}
