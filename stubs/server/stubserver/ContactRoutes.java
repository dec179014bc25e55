package stubserver;

/** Routes of the stub backend for contacts: departments, friends and requests, labels, experts, search. */
final class ContactRoutes {
    private ContactRoutes() {
    }

    static void register(StubServer s) {
    }
}
