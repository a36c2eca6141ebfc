// Stand-in for the NeoForge loader and the Minecraft game: loads the mod as the loader does, then runs typed commands on one world and player.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Launcher {
    private static final Map<String, String> USAGES = new java.util.LinkedHashMap<>();
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {
    };
    private static final Pattern MOD_ID = Pattern.compile("^modId\\s*=\\s*\"([^\"]+)\"");
    private static final List<String> LOADED_MODS = new ArrayList<>();
    private static String loadReport;

    static {
        for (String usage : List.of("place X Y Z BLOCK [MODE]", "drop X Y Z ITEM [COUNT]", "hand ITEM|empty", "offhand ITEM|empty",
                "sneak on|off", "goto X Y Z", "xp LEVELS", "use X Y Z", "slot N ITEM|empty", "press N", "type TEXT", "erase N",
                "close", "tick [N]", "reload", "look", "screen")) {
            USAGES.put(usage.split(" ")[0], usage);
        }
    }

    public final ServerLevel level = new ServerLevel();
    public final ServerPlayer player = new ServerPlayer(level, 0.5, 0, 0.5);

    /** A fresh world with one connected player, the mod loaded once per process. */
    public Launcher() {
        load();
        level.players().add(player);
        PacketDistributor.connectedPlayer = player;
        Minecraft.getInstance().player = player;
        Minecraft.getInstance().setScreen(null);
    }

    public static void main(String[] args) throws IOException {
        Launcher game = new Launcher();
        System.out.print(loadReport);
        System.out.println("ready. commands: " + String.join(" | ", USAGES.values()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            game.run(line);
        }
    }

    /**
     * The loader's part: reads the mod ids from META-INF/neoforge.mods.toml, constructs each listed @Mod class
     * on a mod bus, registers the client's mod-bus subscribers, then posts the registry, payload and screen events.
     */
    public static synchronized String load() {
        if (loadReport != null) {
            return loadReport;
        }
        StringBuilder out = new StringBuilder();
        try {
            Set<String> modIds = readModIds();
            List<Class<?>> classes = scanClasses();
            // Every loaded mod gets this same bus; the loader gives each mod a bus of its own.
            IEventBus modBus = BusBuilder.builder().build();
            for (Class<?> type : classes) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && modIds.contains(mod.value())) {
                    // Only a public constructor taking exactly an IEventBus and then a
                    // ModContainer is used, and a mod class lacking one fails the whole load; the
                    // loader also accepts other orders of these, a Dist parameter, or no
                    // parameters.
                    type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, new ModContainer(mod.value()));
                    LOADED_MODS.add(mod.value());
                    out.append("loaded mod ").append(mod.value()).append(" (").append(type.getName()).append(")\n");
                }
            }
            for (Class<?> type : classes) {
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                // Only client mod-bus subscribers are registered; the loader would also put
                // game-bus subscribers on the game's event bus, which never happens here.
                if (subscriber != null && subscriber.bus() == EventBusSubscriber.Bus.MOD && LOADED_MODS.contains(subscriber.modid())
                        && List.of(subscriber.value()).contains(Dist.CLIENT)) {
                    modBus.register(type);
                }
            }
            Blocks.AIR.getClass();
            // Only these five registries get a RegisterEvent, so a mod's entries in any other
            // registry stay unbound and their get() throws; the loader fires the event for every
            // registry.
            for (ResourceKey<?> registry : List.of(Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.MENU, Registries.CREATIVE_MODE_TAB)) {
                modBus.post(new RegisterEvent(registry));
                BuiltInRegistries.get(registry).keySet().stream().filter(id -> LOADED_MODS.contains(id.getNamespace()))
                        .forEach(id -> out.append("registered ").append(registry.location()).append(' ').append(id).append('\n'));
            }
            modBus.post(new RegisterPayloadHandlersEvent());
            PayloadRegistrar.TO_SERVER.keySet().forEach(type -> out.append("registered payload ").append(type.id()).append('\n'));
            modBus.post(new RegisterMenuScreensEvent());
            RegisterMenuScreensEvent.SCREENS.forEach((type, screen) -> out.append("registered screen for menu ")
                    .append(BuiltInRegistries.getKey(Registries.MENU, type)).append('\n'));
            for (CreativeModeTab tab : BuiltInRegistries.get(Registries.CREATIVE_MODE_TAB).values()) {
                out.append("creative tab \"").append(tab.getDisplayName().getString()).append("\", icon ")
                        .append(itemName(tab.getIconItem().getItem())).append(": ")
                        .append(tab.getDisplayItems().stream().map(Launcher::itemName).collect(Collectors.joining(", "))).append('\n');
            }
        } catch (ReflectiveOperationException | IOException | URISyntaxException e) {
            throw new IllegalStateException("Loading the mods failed", e);
        }
        loadReport = out.toString();
        return loadReport;
    }

    private static Set<String> readModIds() throws IOException {
        Set<String> ids = new TreeSet<>();
        for (URL file : Collections.list(Launcher.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
            boolean inMods = false;
            for (String line : new String(file.openStream().readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                line = line.trim();
                if (line.startsWith("[")) {
                    inMods = line.equals("[[mods]]");
                }
                // A line match rather than a TOML parser: only a double-quoted modId at the start
                // of a line inside a [[mods]] table is found, so a single-quoted or inline modId
                // the loader would read is missed.
                Matcher matcher = MOD_ID.matcher(line);
                if (inMods && matcher.find()) {
                    ids.add(matcher.group(1));
                }
            }
        }
        return ids;
    }

    /** Every class compiled beside this launcher, loaded without being initialised. */
    private static List<Class<?>> scanClasses() throws IOException, URISyntaxException {
        Path root = Path.of(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).sorted().toList()) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", "");
                try {
                    classes.add(Class.forName(name, false, Launcher.class.getClassLoader()));
                } catch (ClassNotFoundException | LinkageError e) {
                    System.err.println("skipped " + name + ": " + e);
                }
            }
        }
        return classes;
    }

    private static String itemName(Item item) {
        ResourceLocation id = BuiltInRegistries.getKey(Registries.ITEM, item);
        String kind = item instanceof BlockItem ? "block." : "item.";
        return Component.translatable(kind + id.getNamespace() + "." + id.getPath()).getString() + " (" + id + ")";
    }

    /** Runs one typed command; a bad command or argument prints a usage line. */
    public void run(String line) {
        String[] args = line.trim().split("\\s+");
        if (args[0].isEmpty() || args[0].startsWith("#")) {
            return;
        }
        try {
            switch (args[0]) {
                case "place" -> place(args);
                case "drop" -> drop(args);
                case "hand", "offhand" -> hand(args);
                case "sneak" -> player.setShiftKeyDown(choice(args, "on", "off") == 0);
                case "goto" -> {
                    player.teleportTo(coordinate(args[1], true), coordinate(args[2], false), coordinate(args[3], true));
                    System.out.println("player at " + player.position());
                }
                case "xp" -> {
                    player.experienceLevel = count(args[1], 0);
                    System.out.println("levels: " + player.experienceLevel);
                }
                case "use" -> use(pos(args, 1));
                case "slot" -> slot(args);
                case "press" -> press(args);
                case "type" -> type(line.trim().substring(4).trim());
                case "erase" -> erase(args);
                case "close" -> close();
                case "tick" -> {
                    int ticks = args.length > 1 ? count(args[1], 1) : 1;
                    for (int i = 0; i < ticks; i++) {
                        tick();
                    }
                    System.out.println("ticked " + ticks + " (game time " + level.getGameTime() + ")");
                }
                case "reload" -> reload();
                case "look" -> look();
                case "screen" -> printScreen();
                default -> System.out.println("unknown command. commands: " + String.join(" | ", USAGES.values()));
            }
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            System.out.println("usage: " + USAGES.getOrDefault(args[0], args[0]));
        } catch (Problem e) {
            System.out.println(e.getMessage());
        }
    }

    private void place(String[] args) {
        BlockPos pos = pos(args, 1);
        Block block = lookup(BuiltInRegistries.get(Registries.BLOCK), args[4], "block");
        BlockState state = block.defaultBlockState();
        if (args.length > 5) {
            // MODE is a bare value given to the block's first property that has it, where the
            // game's setblock command needs name=value.
            state = withValue(state, args[5]);
        }
        level.setBlock(pos, state, Block.UPDATE_ALL);
        System.out.println("placed " + state + " at " + pos);
    }

    private static BlockState withValue(BlockState state, String value) {
        for (EnumProperty<?> property : state.getValues().keySet()) {
            BlockState changed = withValue(state, property, value);
            if (changed != null) {
                return changed;
            }
        }
        throw new Problem(state + " has no property value " + value);
    }

    private static <T extends Enum<T> & StringRepresentable> BlockState withValue(BlockState state, EnumProperty<T> property, String value) {
        return property.getPossibleValues().stream().filter(possible -> possible.getSerializedName().equals(value))
                .findFirst().map(possible -> state.setValue(property, possible)).orElse(null);
    }

    private void drop(String[] args) {
        BlockPos pos = pos(args, 1);
        ItemStack stack = new ItemStack(item(args[4]), args.length > 5 ? count(args[5], 1) : 1);
        level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, stack));
        System.out.println("dropped " + stack + " on " + pos);
    }

    /** Puts an item in a hand; what the hand held before is put away into the inventory. */
    private void hand(String[] args) {
        boolean offhand = args[0].equals("offhand");
        ItemStack stack = args[1].equals("empty") ? ItemStack.EMPTY : new ItemStack(item(args[1]));
        Inventory inventory = player.getInventory();
        ItemStack before = offhand ? inventory.offhand : inventory.getSelected();
        if (!before.isEmpty() && !inventory.add(before)) {
            throw new Problem("the inventory is full");
        }
        if (offhand) {
            inventory.offhand = stack;
        } else {
            inventory.setItem(inventory.selected, stack);
        }
        System.out.println((offhand ? "off hand: " : "main hand: ") + stack + (before.isEmpty() ? "" : "; put away " + before));
    }

    /** A right-click in the game's order, main hand then off hand: the block unless sneaking with an item, then the held item. */
    private void use(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            throw new Problem("there is no block at " + pos);
        }
        Screen before = Minecraft.getInstance().screen;
        BlockHitResult hit = new BlockHitResult(pos);
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        InteractionResult result = InteractionResult.PASS;
        for (ItemStack stack : List.of(player.getMainHandItem(), player.getOffhandItem())) {
            if (!(player.isShiftKeyDown() && holding)) {
                // Unlike the game, the block's useItemOn step and the held item's use() fallback
                // are skipped, and useWithoutItem is also asked on the off-hand pass, where the
                // game asks it only for the main hand.
                result = state.useWithoutItem(level, player, hit);
            }
            if (result == InteractionResult.PASS && !stack.isEmpty()) {
                result = stack.getItem().useOn(new UseOnContext(player, hit));
            }
            if (result != InteractionResult.PASS) {
                break;
            }
        }
        System.out.println("used " + state + " at " + pos + ": " + result);
        if (Minecraft.getInstance().screen != null && Minecraft.getInstance().screen != before) {
            printScreen();
        }
    }

    private void slot(String[] args) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null) {
            throw new Problem("no menu is open");
        }
        int index = count(args[1], 0);
        ItemStack stack = args[2].equals("empty") ? ItemStack.EMPTY : new ItemStack(item(args[2]));
        menu.slots.get(index).set(stack);
        System.out.println("slot " + index + ": " + stack);
    }

    private void press(String[] args) {
        List<Button> buttons = screen().children().stream()
                .filter(widget -> widget instanceof Button && widget.visible).map(Button.class::cast).toList();
        Button button = buttons.get(count(args[1], 0));
        System.out.println("pressed " + button.getMessage().getString() + (button.active ? "" : " (inactive: nothing happens)"));
        button.onPress();
    }

    /** Each character is a key press, then the typed character, as the keyboard sends them. */
    private void type(String text) {
        Screen screen = screen();
        if (text.isEmpty()) {
            throw new Problem("usage: " + USAGES.get("type"));
        }
        clickTextField(screen);
        for (char c : text.toCharArray()) {
            if (Minecraft.getInstance().screen != screen) {
                break;
            }
            // Letters, digits and space send their GLFW key codes, which equal the uppercase
            // character; any other character sends key 0, and no shift modifier is set, unlike a
            // real keyboard.
            screen.keyPressed(Character.isLetterOrDigit(c) || c == ' ' ? Character.toUpperCase(c) : 0, 0, 0);
            if (Minecraft.getInstance().screen == screen) {
                screen.charTyped(c, 0);
            }
        }
        System.out.println("typed " + text + (Minecraft.getInstance().screen == screen ? "" : "; the screen closed"));
    }

    /** With no widget focused, clicks into the screen's first text field. */
    private static void clickTextField(Screen screen) {
        if (screen.children().stream().noneMatch(AbstractWidget::isFocused)) {
            screen.children().stream().filter(EditBox.class::isInstance).findFirst().ifPresent(screen::setFocused);
        }
    }

    private void erase(String[] args) {
        Screen screen = screen();
        int times = count(args[1], 1);
        clickTextField(screen);
        for (int i = 0; i < times; i++) {
            screen.keyPressed(EditBox.KEY_BACKSPACE, 0, 0);
        }
        System.out.println("erased " + times);
    }

    private void close() {
        if (Minecraft.getInstance().screen != null) {
            Minecraft.getInstance().screen.onClose();
        }
        player.closeContainer();
        System.out.println("closed");
    }

    /** One game tick: the world, each carried item, the player's age, the open screen. */
    public void tick() {
        level.tick();
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty()) {
                stack.getItem().inventoryTick(stack, level, player, i, i == inventory.selected);
            }
        }
        if (!inventory.offhand.isEmpty()) {
            // The off-hand item is ticked as slot 0 and never selected; Minecraft's Inventory.tick
            // also gives it index 0 but counts it selected whenever hotbar slot 0 is.
            inventory.offhand.getItem().inventoryTick(inventory.offhand, level, player, 0, false);
        }
        player.tickCount++;
        if (Minecraft.getInstance().screen != null) {
            Minecraft.getInstance().screen.tick();
        }
    }

    /** Leaving and rejoining the world: screens close and every block entity is saved, removed as its chunk unloads, and loaded into a fresh one. */
    private void reload() {
        close();
        List<BlockEntity> blockEntities = level.getBlockEntities();
        // Each fresh block entity is loaded before its old one's setRemoved runs; in the game a
        // chunk's block entities are all removed on unload before any are loaded again.
        for (BlockEntity old : blockEntities) {
            BlockState state = old.getBlockState();
            BlockEntity fresh = ((BaseEntityBlock) state.getBlock()).newBlockEntity(old.getBlockPos(), state);
            fresh.loadWithComponents(old.saveWithoutMetadata(REGISTRIES), REGISTRIES);
            old.setRemoved();
            level.setBlockEntity(fresh);
        }
        System.out.println("reloaded " + blockEntities.size() + " block entities");
    }

    private void look() {
        level.getBlockStates().entrySet().stream()
                .sorted(Comparator.comparing((Map.Entry<BlockPos, BlockState> e) -> e.getKey().getY())
                        .thenComparing(e -> e.getKey().getX()).thenComparing(e -> e.getKey().getZ()))
                .forEach(e -> {
                    BlockEntity blockEntity = level.getBlockEntity(e.getKey());
                    System.out.println("block " + e.getKey() + ": " + e.getValue() + ", light " + e.getValue().getLightEmission()
                            + (blockEntity == null ? "" : ", data " + blockEntity.saveWithoutMetadata(REGISTRIES)));
                });
        for (Entity entity : level.getEntities()) {
            if (entity instanceof ItemEntity item && !item.isRemoved()) {
                System.out.println("item " + item.getItem() + " at " + item.position());
            }
        }
        System.out.println("player at " + player.position() + ", levels " + player.experienceLevel + ", main hand " + player.getMainHandItem()
                + ", off hand " + player.getOffhandItem() + (player.isShiftKeyDown() ? ", sneaking" : ""));
        System.out.println("chunk tickets: " + level.getChunkSource().describe());
    }

    private void printScreen() {
        Screen screen = screen();
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0);
        System.out.println("screen:");
        graphics.lines().forEach(line -> System.out.println("  " + line));
    }

    private static Screen screen() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) {
            throw new Problem("no screen is open");
        }
        return screen;
    }

    private static BlockPos pos(String[] args, int from) {
        return new BlockPos(Integer.parseInt(args[from]), Integer.parseInt(args[from + 1]), Integer.parseInt(args[from + 2]));
    }

    /** A whole-number x or z means the middle of that block, as in the game's teleport command. */
    private static double coordinate(String value, boolean centred) {
        return value.matches("-?\\d+") && centred ? Integer.parseInt(value) + 0.5 : Double.parseDouble(value);
    }

    private static int count(String value, int min) {
        int number = Integer.parseInt(value);
        if (number < min) {
            throw new NumberFormatException(value);
        }
        return number;
    }

    private static int choice(String[] args, String... choices) {
        int index = List.of(choices).indexOf(args[1]);
        if (index < 0) {
            throw new NumberFormatException(args[1]);
        }
        return index;
    }

    /** A mod item by its bare name or id; any other name is a minecraft item, made on first use. */
    private static Item item(String name) {
        Map<ResourceLocation, Item> items = BuiltInRegistries.get(Registries.ITEM);
        if (!name.contains(":") && LOADED_MODS.stream().anyMatch(mod -> items.containsKey(ResourceLocation.fromNamespaceAndPath(mod, name)))) {
            return lookup(items, name, "item");
        }
        Item item = BuiltInRegistries.item(name);
        if (item == null) {
            throw new Problem("unknown item " + name);
        }
        return item;
    }

    /** An id with its namespace, or a bare name looked up in the loaded mods, then in minecraft. */
    private static <T> T lookup(Map<ResourceLocation, T> registry, String name, String kind) {
        List<ResourceLocation> candidates = new ArrayList<>();
        if (name.contains(":")) {
            candidates.add(ResourceLocation.parse(name));
        } else {
            LOADED_MODS.forEach(mod -> candidates.add(ResourceLocation.fromNamespaceAndPath(mod, name)));
            candidates.add(ResourceLocation.parse(name));
        }
        return candidates.stream().map(registry::get).filter(java.util.Objects::nonNull).findFirst()
                .orElseThrow(() -> new Problem("unknown " + kind + " " + name));
    }

    /** A mistake in what was typed, told to the user as it is. */
    private static final class Problem extends RuntimeException {
        private Problem(String message) {
            super(message);
        }
    }
}
