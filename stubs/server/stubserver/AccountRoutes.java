package stubserver;

/** Routes of the stub backend for account: profile, password, settings, collections, QR cards. */
final class AccountRoutes {
    private AccountRoutes() {
    }

    static void register(StubServer s) {
    }
}
