/*
 * Part of the backend stand-in (stubs/server, see BackendServer): the home: user centre, message centre, notifications.
 * Registers its REST routes and MAT types with the server and keeps its own state.
 */
package standin;

public class HomeApi {
    private final BackendServer server;

    HomeApi(BackendServer server) {
        this.server = server;
    }
}
