/*
 * Stand-in for the delivery backend (see DlvServer): the endpoints of one area of the app.
 */
package stubs.backend;

final class ShipDeliveryApi {

    private ShipDeliveryApi() {
    }

    static void register(DlvServer s) {
    }
}
