// Endpoints of the backend stand-in (see Backend) for one group of the app's jobs.
package backend;

final class Renovation {
    private Renovation() {
    }

    static void register(Backend b) {
    }
}
