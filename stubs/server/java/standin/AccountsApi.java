/*
 * Part of the backend stand-in (stubs/server, see BackendServer): the rest of the account jobs: SMS registration, quick and third-party login, bind phone, profile, settings, test settings.
 * Registers its REST routes and MAT types with the server and keeps its own state.
 */
package standin;

public class AccountsApi {
    private final BackendServer server;

    AccountsApi(BackendServer server) {
        this.server = server;
    }
}
