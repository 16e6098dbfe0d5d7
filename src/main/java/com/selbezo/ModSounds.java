/*
 * Queues four interface sound events under the "mc_box" namespace, each named by its id passed
 * through SelbeZo.id, and exposes holders that resolve to the registered events.
 */
package com.selbezo;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Sound events used by the case opening interface. */
public final class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "mc_box");

    public static final DeferredHolder<SoundEvent, SoundEvent> TICK = register("ui.case_tick");
    public static final DeferredHolder<SoundEvent, SoundEvent> STOP = register("ui.case_stop");
    public static final DeferredHolder<SoundEvent, SoundEvent> REVEAL = register("ui.case_reveal");
    public static final DeferredHolder<SoundEvent, SoundEvent> RARE_REVEAL = register("ui.case_rare_reveal");

    private static DeferredHolder<SoundEvent, SoundEvent> register(String id) {
        // A variable-range event takes its hearing distance from the volume it is played at rather
        // than from a fixed range.
        return SOUNDS.register(id, () -> SoundEvent.createVariableRangeEvent(SelbeZo.id(id)));
    }

    private ModSounds() {}
}
