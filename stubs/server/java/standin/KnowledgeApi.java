/*
 * Part of the backend stand-in (stubs/server, see BackendServer): knowledge: search, disease, drug and checkup pages, nearby hospitals, pharmacies and doctors.
 * Registers its REST routes and MAT types with the server and keeps its own state.
 */
package standin;

public class KnowledgeApi {
    private final BackendServer server;

    KnowledgeApi(BackendServer server) {
        this.server = server;
    }
}
