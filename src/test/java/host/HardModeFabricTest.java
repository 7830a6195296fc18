/*
 * Runs every HardModeTest case with the fabric loader's mod classes.
 */
package host;

class HardModeFabricTest extends HardModeTest {
    @Override String loader() { return "fabric"; }
}
