// Stand-in for the host (Minecraft): the profiler handed to reload listeners; it records nothing here.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {};
}
