/*
 * Part of the backend stand-in (stubs/server, see BackendServer): find doctors: doctors, clinics, doctor pages, reviews, follows, topics, doctor messages.
 * Registers its REST routes and MAT types with the server and keeps its own state.
 */
package standin;

public class DoctorsApi {
    private final BackendServer server;

    DoctorsApi(BackendServer server) {
        this.server = server;
    }
}
