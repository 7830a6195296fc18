/*
 * Runs every MiningJobsTest case with the neoforge loader's mod classes.
 */
package host;

class MiningJobsNeoForgeTest extends MiningJobsTest {
    @Override String loader() { return "neoforge"; }
}
