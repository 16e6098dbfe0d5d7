// Stand-in for the host (Minecraft): loads every data/<ns>/<directory>/*.json of the top pack that has it.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private final Gson gson;
    private final String directory;

    protected SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    /**
     * This stub loads and applies in one call on the calling thread and passes apply an empty
     * profiler, unlike Minecraft, whose listener prepares and applies in separate stages across a
     * reload barrier.
     */
    @Override
    public void reload(ResourceManager resourceManager) {
        Map<ResourceLocation, JsonElement> files = new HashMap<>();
        for (Map.Entry<ResourceLocation, List<Path>> entry : resourceManager.listResourceStacks(directory).entrySet()) {
            Path file = entry.getValue().getLast();
            try (Reader reader = Files.newBufferedReader(file)) {
                files.put(entry.getKey(), gson.fromJson(reader, JsonElement.class));
            } catch (IOException | JsonParseException e) {
                org.slf4j.LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class).error("Couldn't parse data file {} from {}", entry.getKey(), file, e);
            }
        }
        apply(files, resourceManager, ProfilerFiller.EMPTY);
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resourceManager, ProfilerFiller profiler);
}
