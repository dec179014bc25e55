package stubserver;

/** Routes of the stub backend for meeting groups, sign-in, party lectures, exercises. */
final class MeetingRoutes {
    private MeetingRoutes() {
    }

    static void register(StubServer s) {
    }
}
