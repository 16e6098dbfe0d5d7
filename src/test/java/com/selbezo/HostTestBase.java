package com.selbezo;

import com.selbezo.catalog.CatalogEditor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.neoforged.host.Host;

import org.junit.jupiter.api.BeforeEach;

/** Boots the game once per JVM through the host launcher; each test starts from a reset player and no editor edits. */
public abstract class HostTestBase {
    protected static final Path GAME_DIR = Path.of("target", "test-game");
    protected Host host;
    private int mark;

    @BeforeEach
    void resetGame() {
        host = Host.boot(GAME_DIR);
        CatalogEditor.applyAll(Map.of(), Map.of(), Map.of(), Map.of());
        host.reset();
        mark = Host.OUTPUT.size();
    }

    /** Runs launcher commands and returns the lines they printed. */
    protected List<String> run(String... commands) {
        int start = Host.OUTPUT.size();
        for (String command : commands) host.run(command);
        return List.copyOf(Host.OUTPUT.subList(start, Host.OUTPUT.size()));
    }

    /** Every line printed since the test began. */
    protected List<String> output() {
        return List.copyOf(Host.OUTPUT.subList(mark, Host.OUTPUT.size()));
    }

    /** Every text the last rendered frame drew, in order. */
    protected List<String> texts() {
        return host.lastFrame().texts();
    }

    /** Writes a data pack file, data/<file> under the pack folder. */
    protected static void writePackFile(Path pack, String file, String json) throws IOException {
        Path path = pack.resolve("data").resolve(file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, json);
    }

    protected ItemStack slot(int index) {
        return host.player().getInventory().getItem(index);
    }
}
