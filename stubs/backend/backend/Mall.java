// Endpoints of the backend stand-in (see Backend) for one group of the app's jobs.
package backend;

final class Mall {
    private Mall() {
    }

    static void register(Backend b) {
    }
}
