package stubserver;

/** Routes of the stub backend for chat: messages, groups and their members, records, official accounts. */
final class ImRoutes {
    private ImRoutes() {
    }

    static void register(StubServer s) {
    }
}
