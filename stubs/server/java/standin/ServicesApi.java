/*
 * Part of the backend stand-in (stubs/server, see BackendServer): the paid services up to the payment: consultations, add-registration, private doctor, emergency call, custom demand, VIP, service goods, recharge.
 * Registers its REST routes and MAT types with the server and keeps its own state.
 */
package standin;

public class ServicesApi {
    private final BackendServer server;

    ServicesApi(BackendServer server) {
        this.server = server;
    }
}
