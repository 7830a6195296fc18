// Stand-in for the host loader (NeoForge/FML): marker of mod-bus events.
package net.neoforged.fml.event;

/**
 * Marks events that are posted on a mod's own bus rather than on {@code NeoForge.EVENT_BUS}. A mod
 * bus is built with {@code BusBuilder.builder().markerType(IModBusEvent.class).build()}.
 */
public interface IModBusEvent {
}
