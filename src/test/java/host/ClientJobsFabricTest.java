/*
 * Runs every ClientJobsTest case with the fabric loader's mod classes.
 */
package host;

class ClientJobsFabricTest extends ClientJobsTest {
    @Override String loader() { return "fabric"; }
}
