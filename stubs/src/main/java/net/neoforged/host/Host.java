// Stand-in for the host (Minecraft with NeoForge): boots the mod as the game would and runs a player's commands.
package net.neoforged.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.inventory.Slot;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class Host {
    /** Every line the host printed, for tests to read. */
    public static final List<String> OUTPUT = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, Integer> KEYS = Map.ofEntries(Map.entry("X", 88), Map.entry("ESCAPE", 256),
            Map.entry("SPACE", 32), Map.entry("ENTER", 257), Map.entry("BACKSPACE", 259), Map.entry("LEFT", 263),
            Map.entry("RIGHT", 262), Map.entry("UP", 265), Map.entry("DOWN", 264), Map.entry("PAGE_UP", 266),
            Map.entry("PAGE_DOWN", 267));
    private static Host instance;

    private final ModContainer container = new ModContainer();
    private final ServerPlayer player;
    private final RandomSource lootRandom = RandomSource.create();
    private final List<Path> extraPacks = new ArrayList<>();
    private List<IGlobalLootModifier> lootModifiers = List.of();
    private int mouseX;
    private int mouseY;
    private GuiGraphics lastFrame;

    public static void print(String line) {
        OUTPUT.add(line);
        System.out.println(line);
    }

    public static void main(String[] args) throws IOException {
        Path gameDir = Path.of("run");
        String script = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--gameDir")) gameDir = Path.of(args[++i]);
            else script = args[i];
        }
        Host host = boot(gameDir);
        try (BufferedReader in = script == null ? new BufferedReader(new InputStreamReader(System.in)) : Files.newBufferedReader(Path.of(script))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                try {
                    host.run(line);
                } catch (RuntimeException e) {
                    print("[error] " + e.getMessage());
                }
            }
        }
        System.exit(0);
    }

    /** Boots the game once per JVM: steps 1 to 6 of the host's start. */
    public static synchronized Host boot(Path gameDir) {
        if (instance == null) instance = new Host(gameDir);
        return instance;
    }

    private Host(Path gameDir) {
        FMLPaths.setGameDir(gameDir);
        // Always the physical client here, so a subscriber limited to DEDICATED_SERVER is never
        // registered below, even though a server and a server player are created in the same
        // process.
        FMLEnvironment.dist = Dist.CLIENT;
        RegistryAccess registryAccess = VanillaContent.bootstrap();

        IEventBus modBus = BusBuilder.builder().build();
        List<Class<?>> classes = modClasses();
        for (Class<?> type : classes) {
            if (type.isAnnotationPresent(Mod.class)) {
                try {
                    type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot construct mod " + type.getName(), e.getCause() != null ? e.getCause() : e);
                }
            }
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRIES.values()) modBus.post(new RegisterEvent(registry));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        // Only the combat tab's contents event is posted and printed; the game posts this event
        // for every creative tab.
        BuildCreativeModeTabContentsEvent tab = modBus.post(new BuildCreativeModeTabContentsEvent(CreativeModeTabs.COMBAT));
        print("[creative tab] " + CreativeModeTabs.COMBAT.location() + ": "
                + tab.entries().stream().map(stack -> String.valueOf(stack.getItem())).collect(Collectors.joining(", ")));
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) NeoForge.EVENT_BUS.register(type);
        }

        MinecraftServer server = new MinecraftServer();
        ServerLifecycleHooks.setCurrentServer(server);
        player = new ServerPlayer(server, new Level(false, registryAccess));
        Minecraft.getInstance().player = player;
        reload();
        server.getPlayerList().getPlayers().add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public ServerPlayer player() { return player; }

    /** The last frame rendered, with the texts it drew. */
    public GuiGraphics lastFrame() { return lastFrame; }

    /** Puts the player and the game back as they were after boot and reloads the data packs (for tests). */
    public void reset() {
        player.getInventory().clearContent();
        player.getInventory().selected = 0;
        player.getAbilities().instabuild = false;
        player.setShiftKeyDown(false);
        for (int i = 0; i < 100; i++) player.getCooldowns().tick();
        Minecraft.getInstance().screen = null;
        container.configs().values().forEach(spec -> spec.values().values().forEach(value -> value.set(null)));
        extraPacks.clear();
        reload();
    }

    /** Runs one command line; a bad command throws. */
    public void run(String line) {
        int hash = line.indexOf('#');
        String command = (hash >= 0 ? line.substring(0, hash) : line).strip();
        if (command.isEmpty()) return;
        String[] args = command.split("\\s+");
        Minecraft minecraft = Minecraft.getInstance();
        switch (args[0]) {
            case "creative" -> player.getAbilities().instabuild = onOff(args);
            case "sneak" -> player.setShiftKeyDown(onOff(args));
            case "give" -> give(ResourceLocation.parse(arg(args, 1)), args.length > 2 ? Integer.parseInt(args[2]) : 1);
            case "select" -> player.getInventory().selected = Integer.parseInt(arg(args, 1));
            // Calls Item.use straight away and ignores its result, while the game first checks the
            // item cooldown and posts PlayerInteractEvent.RightClickItem, then puts any returned
            // stack into the hand.
            case "use" -> player.getItemInHand(InteractionHand.MAIN_HAND).getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
            case "tick" -> {
                for (int i = args.length > 1 ? Integer.parseInt(args[1]) : 1; i > 0; i--) player.getCooldowns().tick();
            }
            case "inventory" -> inventory();
            case "tooltip" -> player.getInventory().getItem(Integer.parseInt(arg(args, 1)))
                    .getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL)
                    .forEach(text -> print("[tooltip] " + text.getString()));
            case "open" -> {
                if (!arg(args, 1).equals("inventory")) throw new IllegalArgumentException("Can only open inventory");
                minecraft.setScreen(new InventoryScreen(player));
            }
            case "hover" -> {
                if (args.length > 2) mouse(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
                else hover(Integer.parseInt(arg(args, 1)));
            }
            case "key" -> key(args);
            case "click" -> {
                mouse(Integer.parseInt(arg(args, 1)), Integer.parseInt(arg(args, 2)));
                // No ScreenEvent is posted for clicks, scrolls, typed characters or frames here,
                // while the game posts Pre events for each of them; only key presses go through
                // the bus.
                screen().mouseClicked(mouseX, mouseY, args.length > 3 ? Integer.parseInt(args[3]) : 0);
            }
            case "scroll" -> {
                mouse(Integer.parseInt(arg(args, 1)), Integer.parseInt(arg(args, 2)));
                screen().mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(arg(args, 3)));
            }
            case "type" -> command.substring(4).strip().chars().forEach(c -> screen().charTyped((char) c, 0));
            case "wait" -> waitMs(Long.parseLong(arg(args, 1)));
            case "screenshot" -> screenshot(Path.of(arg(args, 1)));
            case "screen" -> print("[screen] " + (minecraft.screen == null ? "none" : minecraft.screen.getClass().getSimpleName()));
            case "loot" -> loot(args);
            case "datapack" -> {
                extraPacks.add(Path.of(arg(args, 1)));
                reload();
            }
            case "reload" -> reload();
            case "config" -> config(arg(args, 1), arg(args, 2));
            case "seed" -> {
                player.getRandom().setSeed(Long.parseLong(arg(args, 1)));
                lootRandom.setSeed(Long.parseLong(arg(args, 1)));
            }
            default -> throw new IllegalArgumentException("Unknown command: " + args[0]);
        }
        // An open screen gets one frame after each command, not a continuous stream of frames as
        // in the game; screenshot renders its own frame instead.
        if (minecraft.screen != null && !args[0].equals("screenshot")) render();
    }

    private static String arg(String[] args, int index) {
        if (index >= args.length) throw new IllegalArgumentException("Missing argument for " + args[0]);
        return args[index];
    }

    private static boolean onOff(String[] args) {
        return switch (arg(args, 1)) {
            case "on" -> true;
            case "off" -> false;
            default -> throw new IllegalArgumentException("Expected on or off: " + args[1]);
        };
    }

    private static Screen screen() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) throw new IllegalStateException("No screen is open");
        return screen;
    }

    private void give(ResourceLocation id, int count) {
        if (!BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalArgumentException("Unknown item: " + id);
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), count);
        print("[give] " + stack);
        if (!player.getInventory().add(stack)) player.drop(stack, false);
    }

    private void inventory() {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.isEmpty()) continue;
            StringBuilder line = new StringBuilder("[inventory] " + i + ": " + stack.getItem() + " x" + stack.getCount());
            if (stack.getMaxDamage() > 0) line.append(" damage=").append(stack.getDamageValue()).append('/').append(stack.getMaxDamage());
            var enchantments = EnchantmentHelper.getEnchantmentsForCrafting(stack);
            if (!enchantments.isEmpty()) {
                line.append(" enchantments=").append(enchantments.entrySet().stream()
                        .map(e -> ((net.minecraft.core.Holder.Reference<?>) e.getKey()).key().location() + " " + e.getIntValue())
                        .collect(Collectors.joining(", ", "[", "]")));
            }
            if (stack.has(DataComponents.CUSTOM_DATA)) line.append(" custom=").append(stack.get(DataComponents.CUSTOM_DATA).toString());
            print(line.toString());
        }
    }

    private void hover(int index) {
        if (!(screen() instanceof AbstractContainerScreen<?> container)) throw new IllegalStateException("The open screen has no slots");
        Slot slot = container.slots.stream().filter(s -> s.getContainerSlot() == index).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No slot " + index));
        mouse(slot.x + 8, slot.y + 8);
    }

    private void mouse(int x, int y) {
        mouseX = x;
        mouseY = y;
        screen().mouseMoved(x, y);
    }

    private void key(String[] args) {
        String name = arg(args, 1).toUpperCase();
        int code = KEYS.containsKey(name) ? KEYS.get(name) : Integer.parseInt(name);
        Screen screen = screen();
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, code, 0)).isCanceled()) screen.keyPressed(code, 0, 0);
    }

    private void waitMs(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            try {
                Thread.sleep(Math.min(50, Math.max(1, end - System.currentTimeMillis())));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            if (Minecraft.getInstance().screen != null) render();
        }
    }

    /** Renders one frame of the open screen, as the game does every frame. */
    public GuiGraphics render() {
        GuiGraphics graphics = new GuiGraphics(new BufferedImage(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, BufferedImage.TYPE_INT_ARGB));
        screen().render(graphics, mouseX, mouseY, 0.0F);
        lastFrame = graphics;
        return graphics;
    }

    private void screenshot(Path file) {
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            ImageIO.write(render().image(), "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        print("[screenshot] " + file);
    }

    private void loot(String[] args) {
        ResourceLocation table = ResourceLocation.parse(arg(args, 1));
        ObjectArrayList<ItemStack> loot = new ObjectArrayList<>();
        for (int i = 2; i < args.length; i++) {
            String[] parts = args[i].split("\\*");
            ResourceLocation id = ResourceLocation.parse(parts[0]);
            if (!BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalArgumentException("Unknown item: " + id);
            loot.add(new ItemStack(BuiltInRegistries.ITEM.get(id), parts.length > 1 ? Integer.parseInt(parts[1]) : 1));
        }
        LootContext context = new LootContext(table, lootRandom);
        for (IGlobalLootModifier modifier : lootModifiers) loot = modifier.apply(loot, context);
        print("[loot] " + table + ": " + loot.stream().map(ItemStack::toString).collect(Collectors.joining(", ")));
    }

    private void config(String path, String value) {
        for (ModConfigSpec spec : container.configs().values()) {
            ModConfigSpec.ConfigValue<?> configValue = spec.values().get(path);
            if (configValue != null) {
                String refused = configValue.setFromText(value);
                print(refused == null ? "[config] " + path + " = " + configValue.get() : "[config] refused " + path + ": " + refused);
                return;
            }
        }
        print("[config] refused: unknown path " + path);
    }

    /** Step 5: the reload listeners, item tags and global loot modifiers over the data packs, then TagsUpdatedEvent. */
    public void reload() {
        List<Path> packs = new ArrayList<>(classpathPacks());
        packs.addAll(extraPacks);
        ResourceManager resources = new ResourceManager(packs);
        // Each listener reloads here in one call on this thread, instead of the game's staged,
        // asynchronous reload.
        NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners().forEach(listener -> listener.reload(resources));

        BuiltInRegistries.ITEM.clearTags();
        VanillaContent.addItemTags();
        resources.listResourceStacks("tags/item").forEach((tag, files) -> {
            for (Path file : files) {
                List<Item> items = new ArrayList<>();
                // Each entry is read as a plain item id: a "replace" field is ignored, so every
                // file only adds to the tag, and tag references or object entries get no special
                // handling; an entry that names no known item prints a warning and is left out,
                // while the game fails the whole tag on a missing required entry.
                for (JsonElement value : readJson(file).getAsJsonArray("values")) {
                    ResourceLocation id = ResourceLocation.tryParse(value.getAsString());
                    if (id != null && BuiltInRegistries.ITEM.containsKey(id)) items.add(BuiltInRegistries.ITEM.get(id));
                    else print("[warning] unknown item " + value.getAsString() + " in tag " + tag);
                }
                BuiltInRegistries.ITEM.addToTag(TagKey.create(Registries.ITEM, tag), items);
            }
        });

        var modifierFiles = resources.listResourceStacks("loot_modifiers");
        List<ResourceLocation> entries = new ArrayList<>();
        for (Path file : modifierFiles.getOrDefault(ResourceLocation.fromNamespaceAndPath("neoforge", "global_loot_modifiers"), List.of())) {
            JsonObject json = readJson(file);
            if (json.has("replace") && json.get("replace").getAsBoolean()) entries.clear();
            json.getAsJsonArray("entries").forEach(entry -> entries.add(ResourceLocation.parse(entry.getAsString())));
        }
        List<IGlobalLootModifier> modifiers = new ArrayList<>();
        for (ResourceLocation entry : entries) {
            List<Path> files = modifierFiles.get(entry);
            if (files == null) throw new IllegalStateException("Missing loot modifier file for " + entry);
            JsonObject json = readJson(files.getLast());
            ResourceLocation type = ResourceLocation.parse(json.get("type").getAsString());
            MapCodec<? extends IGlobalLootModifier> codec = NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.get(type);
            if (codec == null) throw new IllegalStateException("Unknown loot modifier type " + type + " in " + entry);
            modifiers.add(codec.decode(json));
        }
        lootModifiers = List.copyOf(modifiers);
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent());
    }

    private static JsonObject readJson(Path file) {
        try (Reader reader = Files.newBufferedReader(file)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The classpath folders that hold data/: the mod's own resources. */
    private static List<Path> classpathPacks() {
        List<Path> packs = new ArrayList<>();
        try {
            Enumeration<URL> roots = Host.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) packs.add(Path.of(roots.nextElement().toURI()).getParent());
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list the data packs", e);
        }
        return packs;
    }

    /** The mod's classes: every class in the folder the game's classes load from, outside the host's packages. */
    private static List<Class<?>> modClasses() {
        try {
            Path root = Path.of(Host.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            List<Class<?>> classes = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    String name = root.relativize(file).toString().replace(java.io.File.separatorChar, '.').replaceAll("\\.class$", "");
                    if (name.startsWith("net.minecraft.") || name.startsWith("net.neoforged.") || name.startsWith("com.mojang.")) continue;
                    classes.add(Class.forName(name, false, Host.class.getClassLoader()));
                }
            }
            return classes;
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot list the mod's classes", e);
        }
    }
}
