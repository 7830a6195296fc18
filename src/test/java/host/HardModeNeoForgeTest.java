/*
 * Runs every HardModeTest case with the neoforge loader's mod classes.
 */
package host;

class HardModeNeoForgeTest extends HardModeTest {
    @Override String loader() { return "neoforge"; }
}
