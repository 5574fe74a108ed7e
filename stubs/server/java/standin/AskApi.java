/*
 * Part of the backend stand-in (stubs/server, see BackendServer): ask a doctor: questions, threads, ratings, thanks, history, limits, clinic Q&A, patient profiles, feedback.
 * Registers its REST routes and MAT types with the server and keeps its own state.
 */
package standin;

public class AskApi {
    private final BackendServer server;

    AskApi(BackendServer server) {
        this.server = server;
    }
}
