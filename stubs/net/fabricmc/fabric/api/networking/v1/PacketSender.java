// Stand-in for the host loader (Fabric API): the packet sender handed to connection events.
package net.fabricmc.fabric.api.networking.v1;

/**
 * Sends packets over one connection. The mod takes it in the JOIN listener and never uses it, so
 * the stand-in declares no methods; the host passes any instance (e.g. {@code new PacketSender() {}}).
 */
public interface PacketSender {
}
