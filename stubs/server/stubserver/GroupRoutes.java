package stubserver;

/** Routes of the stub backend for groups and teams, discussions, feeds, web apps. */
final class GroupRoutes {
    private GroupRoutes() {
    }

    static void register(StubServer s) {
    }
}
