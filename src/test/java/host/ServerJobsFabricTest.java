/*
 * Runs every inherited ServerJobsTest case with loader() returning fabric.
 */
package host;

class ServerJobsFabricTest extends ServerJobsTest {
    @Override String loader() { return "fabric"; }
}
