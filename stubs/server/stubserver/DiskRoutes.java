package stubserver;

/** Routes of the stub backend for online disk: folders, files, uploads, downloads. */
final class DiskRoutes {
    private DiskRoutes() {
    }

    static void register(StubServer s) {
    }
}
