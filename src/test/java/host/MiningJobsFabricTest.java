/*
 * Runs every MiningJobsTest case with the fabric loader's mod classes.
 */
package host;

class MiningJobsFabricTest extends MiningJobsTest {
    @Override String loader() { return "fabric"; }
}
