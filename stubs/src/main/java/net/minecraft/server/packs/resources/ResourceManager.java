// Stand-in for the host (Minecraft): the server's data packs, in load order (later packs win).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public final class ResourceManager {
    private final List<Path> packs;

    /** Each pack is a folder holding data/<namespace>/... */
    public ResourceManager(List<Path> packs) {
        this.packs = List.copyOf(packs);
    }

    /** Every data/<ns>/<directory>/**.json as id ns:relative-path, with each pack's file in load order. */
    public Map<ResourceLocation, List<Path>> listResourceStacks(String directory) {
        // Ids here drop the directory and the .json ending, and there is no filter argument,
        // whereas Minecraft's listResourceStacks takes a filter and keys each stack by its full
        // path, directory and ending included.
        Map<ResourceLocation, List<Path>> found = new TreeMap<>();
        for (Path pack : packs) {
            Path data = pack.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path namespace : namespaces.sorted().toList()) {
                    Path root = namespace.resolve(directory);
                    if (!Files.isDirectory(root)) continue;
                    try (Stream<Path> files = Files.walk(root)) {
                        for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                            String path = root.relativize(file).toString().replace('\\', '/');
                            ResourceLocation id = ResourceLocation.tryParse(namespace.getFileName() + ":" + path.substring(0, path.length() - 5));
                            if (id != null) found.computeIfAbsent(id, k -> new ArrayList<>()).add(file);
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }
}
