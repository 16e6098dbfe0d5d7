// Stand-in for the host (NeoForge): posted after tags are (re)loaded.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

public final class TagsUpdatedEvent extends Event {
}
