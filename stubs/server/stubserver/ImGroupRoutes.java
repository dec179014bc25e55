package stubserver;

/** Routes of the stub backend for group, secret, micro-app and official-account chats. */
final class ImGroupRoutes {
    private ImGroupRoutes() {
    }

    static void register(StubServer s) {
    }
}
