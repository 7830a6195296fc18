/*
 * Runs every inherited ServerJobsTest case with loader() returning neoforge.
 */
package host;

class ServerJobsNeoForgeTest extends ServerJobsTest {
    @Override String loader() { return "neoforge"; }
}
