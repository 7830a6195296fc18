package architectury_inject_orevein_common_b8181662590b4ab0adf83f74ce382282_f56d98b8f571a26cadedead012e260d5aef91d201c9462d15828457121b00960oreveincommon1111devjar;

/**
 * Reports Fabric as the current platform target.
 */
public final class PlatformMethods_fabric {
    /**
     * Fixed literal, no runtime detection; every call returns the same lowercase name.
     */
    public static String getCurrentTarget() {
        return "fabric";
    }
}
