/** Stand-in for the Bolts framework's CancellationTokenSource: what a closing registration calls; nothing here registers one. */
package bolts;

public class CancellationTokenSource {

    void unregister(CancellationTokenRegistration registration) {
    }
}
