/*
 * Part of the backend stand-in (stubs/server, see BackendServer): health programmes: programmes, subscriptions, tips, comments, records, rankings.
 * Registers its REST routes and MAT types with the server and keeps its own state.
 */
package standin;

public class ProgramsApi {
    private final BackendServer server;

    ProgramsApi(BackendServer server) {
        this.server = server;
    }
}
