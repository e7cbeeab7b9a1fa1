// Endpoints of the backend stand-in (see Backend) for one group of the app's jobs.
package backend;

final class Account {
    private Account() {
    }

    static void register(Backend b) {
    }
}
