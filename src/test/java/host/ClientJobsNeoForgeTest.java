/*
 * Runs every ClientJobsTest case with the neoforge loader's mod classes.
 */
package host;

class ClientJobsNeoForgeTest extends ClientJobsTest {
    @Override String loader() { return "neoforge"; }
}
