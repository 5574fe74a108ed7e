/*
 * Part of the backend stand-in (stubs/server, see BackendServer): family health records: members, devices, data points, profiles.
 * Registers its REST routes and MAT types with the server and keeps its own state.
 */
package standin;

public class HealthRecordsApi {
    private final BackendServer server;

    HealthRecordsApi(BackendServer server) {
        this.server = server;
    }
}
