// Stand-in for the host program (Forge's loader and a Minecraft server): the short example that does the
// host's part here. It builds the buses and the loading context, constructs the @Mod class, posts the
// lifecycle events in Forge's order, registers @Mod.EventBusSubscriber classes as FML does, puts one
// player on a stand-in server with a level for each dimension the mod ships (and, on a client start, the
// client's own copy of it in a client level), with -Djja.immersivePortals=true Immersive Portals loaded beside
// the mod, then runs each given line as that player's command, as `tick N`, or on a client start as `key NAME`
// or `click X Y`. Run as a program, it does so with the mod's mixins applied (HostMixinService); for the
// stand-ins only, a class whose mixins cannot all apply (an injector's call absent from a stand-in's empty
// body fails its `require = 1`) is loaded unwoven and named on standard error.
package host;

import com.miravio.jja.JjaMod;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.AutomaticEventSubscriber;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class JjaHostExample {
    public final IEventBus modBus;
    public final MinecraftServer server;
    public final ServerPlayer player;
    public final List<String> console = new ArrayList<>();
    /** On a client start: the key mappings and entity renderers the mod registered. */
    public final RegisterKeyMappingsEvent keyMappings = new RegisterKeyMappingsEvent();
    public final EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
    private final boolean client;
    private int playerMessagesSeen;
    private Object screenSeen;

    private JjaHostExample(boolean client) throws IOException {
        this.client = client;
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        modBus = new EventBus();
        FMLJavaModLoadingContext.install(new FMLJavaModLoadingContext(modBus));
        ModLoadingContext.get().reset();

        // With -Djja.immersivePortals=true, Immersive Portals is loaded beside the mod, as a user may run the game.
        boolean immersivePortals = Boolean.parseBoolean(System.getProperty("jja.immersivePortals", "false"));
        Set<String> mods = new HashSet<>(Set.of("forge", "minecraft", "jujutsucraft", JjaMod.MOD_ID));
        if (immersivePortals) {
            mods.add("immersive_portals");
        }
        ModList.install(mods);

        // Mod construction, then FML's automatic subscribers.
        new JjaMod();
        ClassLoader loader = JjaHostExample.class.getClassLoader();
        AutomaticEventSubscriber.inject("jujutsucraft", AutomaticEventSubscriber.scan("net.mcreator.jujutsucraft", loader));
        AutomaticEventSubscriber.inject(JjaMod.MOD_ID, AutomaticEventSubscriber.scan("com.miravio.jja", loader));
        if (immersivePortals) {
            AutomaticEventSubscriber.inject("immersive_portals", AutomaticEventSubscriber.scan("qouteall.imm_ptl", loader));
        }

        // Registration, entity attributes, capabilities and configs, then setup.
        ForgeRegistries.registries().forEach(registry -> modBus.post(new RegisterEvent(registry.getRegistryKey(), registry)));
        modBus.post(new EntityAttributeCreationEvent(new HashMap<>()));
        modBus.post(new RegisterCapabilitiesEvent());
        bindTags();
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            readValues(config, Path.of(System.getProperty("jja.runDir", "run"), "config"));
            writeDefaults(config, Path.of(System.getProperty("jja.runDir", "run"), "config"));
            modBus.post(new ModConfigEvent.Loading(config));
        }
        modBus.post(new FMLCommonSetupEvent());
        if (client) {
            modBus.post(keyMappings);
            modBus.post(renderers);
            modBus.post(new EntityRenderersEvent.AddLayers(Map.of(
                    "default", new PlayerRenderer(new EntityRendererProvider.Context(), false),
                    "slim", new PlayerRenderer(new EntityRendererProvider.Context(), true))));
            modBus.post(new RegisterDimensionSpecialEffectsEvent(new HashMap<>()));
            modBus.post(new FMLClientSetupEvent());
        }

        // The server: commands are registered as it builds its command tree, a new world gets its
        // spawn position, the levels of the other dimensions are created, then it starts.
        server = new MinecraftServer();
        registerEffectCommand(server.m_129892_().m_82094_());
        registerEntityCommands(server.m_129892_().m_82094_());
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        ServerLifecycleHooks.handleServerAboutToStart(server);
        MinecraftForge.EVENT_BUS.post(new LevelEvent.CreateSpawnPosition(server.m_129783_()));
        for (ResourceKey<Level> dimension : shippedDimensions(loader)) {
            server.addLevel(new ServerLevel(server, dimension));
        }
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));

        // One player joins.
        ServerLevel overworld = server.m_129783_();
        player = new ServerPlayer(server, overworld, new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes()), "Dev"));
        overworld.m_7967_(player);
        server.m_6846_().add(player);
        SimpleChannel.setClientSender(() -> player);
        if (client) {
            // The client gets its level and its own player (with a game mode) before the login events.
            Minecraft minecraft = Minecraft.m_91087_();
            minecraft.f_91073_ = new ClientLevel(Level.f_46428_);
            minecraft.f_91074_ = new LocalPlayer(minecraft.f_91073_, player.m_36316_());
            minecraft.f_91072_ = new MultiPlayerGameMode();
            minecraft.f_91073_.m_7967_(minecraft.f_91074_);
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /**
     * The dimensions the mod ships, as the game reads them from its data: one for each file in the
     * `data/jja/dimension/` folders on the class path (directories or jars), named jja:FILE.
     */
    private static List<ResourceKey<Level>> shippedDimensions(ClassLoader loader) throws IOException {
        String folder = "data/" + JjaMod.MOD_ID + "/dimension";
        List<ResourceKey<Level>> dimensions = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources(folder))) {
            Path dir;
            try {
                URI uri = url.toURI();
                if ("jar".equals(uri.getScheme())) {
                    try {
                        FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException open) {
                        // the jar is open already
                    }
                }
                dir = Path.of(uri);
            } catch (URISyntaxException exception) {
                throw new IOException(exception);
            }
            try (Stream<Path> files = Files.list(dir)) {
                for (Path file : files.sorted().toList()) {
                    String name = file.getFileName().toString();
                    if (name.endsWith(".json")) {
                        dimensions.add(ResourceKey.m_135785_(Registries.f_256858_,
                                new ResourceLocation(JjaMod.MOD_ID, name.substring(0, name.length() - 5))));
                    }
                }
            }
        }
        return dimensions;
    }

    /** Binds the tags the mod reads to the members the game's data gives them (vanilla 1.20.1 damage type tags). */
    private static void bindTags() {
        Map<TagKey<DamageType>, String> damageTypes = Map.ofEntries(
                Map.entry(DamageTypeTags.f_268549_, "fall stalagmite"),
                Map.entry(DamageTypeTags.f_268745_, "in_fire on_fire lava hot_floor unattributed_fireball fireball"),
                Map.entry(DamageTypeTags.f_268415_, "explosion player_explosion bad_respawn_point fireworks"),
                Map.entry(DamageTypeTags.f_268419_, "freeze"),
                Map.entry(DamageTypeTags.f_268725_, "lightning_bolt"),
                Map.entry(DamageTypeTags.f_268524_, "arrow trident mob_projectile unattributed_fireball fireball wither_skull thrown"),
                Map.entry(DamageTypeTags.f_268490_, BYPASSES_ARMOR),
                Map.entry(DamageTypeTags.f_276146_, BYPASSES_ARMOR + " falling_anvil falling_stalactite"),
                Map.entry(DamageTypeTags.f_268738_, "out_of_world generic_kill"),
                Map.entry(DamageTypeTags.f_268630_, "out_of_world generic_kill"),
                Map.entry(DamageTypeTags.f_268437_, "starve"),
                Map.entry(DamageTypeTags.f_268413_, "sonic_boom"));
        damageTypes.forEach((tag, members) -> {
            for (String member : members.split(" ")) {
                tag.bind(ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(member)));
            }
        });
        // jujutsucraft:barrier: the blocks JujutsuCraft builds barriers and domains of (its domain hole is no barrier).
        TagKey<Block> barrier = BlockTags.create(new ResourceLocation("jujutsucraft", "barrier"));
        for (String id : "domain domain_fence domain_grass domain_sand domain_stone_bricks domain_water in_barrier jujutsu_barrier".split(" ")) {
            barrier.bind(ForgeRegistries.BLOCKS.getValue(new ResourceLocation("jujutsucraft", id)));
        }
    }

    private static final String BYPASSES_ARMOR = "on_fire in_wall cramming drown fly_into_wall generic wither dragon_breath"
            + " starve fall freeze stalagmite magic indirect_magic out_of_world generic_kill sonic_boom outside_border";

    /** The game's `effect give <player> <effect> <seconds> [amplifier]` command, which the server registers itself. */
    private static void registerEffectCommand(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("effect").then(Commands.m_82127_("give")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_()).then(Commands.m_82129_("effect", RESOURCE_ID)
                        .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 1000000)).executes(context -> giveEffect(context, 0))
                                .then(Commands.m_82129_("amplifier", IntegerArgumentType.integer(0, 255))
                                        .executes(context -> giveEffect(context, IntegerArgumentType.getInteger(context, "amplifier")))))))));
    }

    private static int giveEffect(CommandContext<CommandSourceStack> context, int amplifier) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(context, "player");
        ResourceLocation id = context.getArgument("effect", ResourceLocation.class);
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(id);
        if (effect == null || !target.m_7292_(new MobEffectInstance(effect, IntegerArgumentType.getInteger(context, "seconds") * 20, amplifier))) {
            context.getSource().m_81352_(Component.m_237113_("Unable to apply " + id + " to " + target.m_7755_().getString()));
            return 0;
        }
        context.getSource().m_288197_(() -> Component.m_237113_("Applied effect " + id + " to " + target.m_7755_().getString()), true);
        return 1;
    }

    /** One word of the line, up to the next space. */
    private static final ArgumentType<String> WORD = reader -> {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        return reader.getString().substring(start, reader.getCursor());
    };
    private static final ArgumentType<ResourceLocation> RESOURCE_ID = reader -> new ResourceLocation(WORD.parse(reader));

    /**
     * The game's `summon <entity> [x y z] [nbt]` (a coordinate a number, `~` or `~N`) and `data merge entity
     * <target> <nbt>` commands, which the server registers itself; the target here is a player (the only
     * entities the stand-in selector finds). Unlike the game, which refuses to modify a player's data, this
     * host merges it, so that a line can set Dev's persistent data (`ForgeData`).
     */
    private static void registerEntityCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        ArgumentType<CompoundTag> nbt = JjaHostExample::readCompound;
        dispatcher.register(Commands.m_82127_("summon").then(Commands.m_82129_("entity", RESOURCE_ID)
                .executes(context -> summon(context, false, new CompoundTag()))
                .then(Commands.m_82129_("x", WORD).then(Commands.m_82129_("y", WORD).then(Commands.m_82129_("z", WORD)
                        .executes(context -> summon(context, true, new CompoundTag()))
                        .then(Commands.m_82129_("nbt", nbt).executes(context -> summon(context, true, context.getArgument("nbt", CompoundTag.class)))))))));
        dispatcher.register(Commands.m_82127_("data").then(Commands.m_82127_("merge").then(Commands.m_82127_("entity")
                .then(Commands.m_82129_("target", EntityArgument.m_91466_()).then(Commands.m_82129_("nbt", nbt).executes(context -> {
                    ServerPlayer target = EntityArgument.m_91474_(context, "target");
                    UUID uuid = target.m_20148_();
                    target.m_20258_(target.m_20240_(new CompoundTag()).m_128391_(context.getArgument("nbt", CompoundTag.class)));
                    target.m_20084_(uuid);
                    context.getSource().m_288197_(() -> Component.m_237113_("Modified entity data of " + target.m_7755_().getString()), true);
                    return 1;
                }))))));
    }

    private static int summon(CommandContext<CommandSourceStack> context, boolean placed, CompoundTag nbt) {
        ResourceLocation id = context.getArgument("entity", ResourceLocation.class);
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        ServerLevel level = context.getSource().m_81372_();
        Entity entity = type == null ? null : type.m_20615_(level);
        if (entity == null) {
            context.getSource().m_81352_(Component.m_237113_("Unable to summon entity"));
            return 0;
        }
        entity.m_20258_(nbt);
        Vec3 at = context.getSource().m_81371_();
        entity.m_7678_(placed ? coordinate(context, "x", at.f_82479_) : at.f_82479_, placed ? coordinate(context, "y", at.f_82480_) : at.f_82480_,
                placed ? coordinate(context, "z", at.f_82481_) : at.f_82481_, entity.m_146908_(), entity.m_146909_());
        level.m_7967_(entity);
        context.getSource().m_288197_(() -> Component.m_237113_("Summoned new " + entity.m_7755_().getString()), true);
        return 1;
    }

    private static double coordinate(CommandContext<CommandSourceStack> context, String name, double base) {
        String text = context.getArgument(name, String.class);
        return text.startsWith("~") ? base + (text.length() > 1 ? Double.parseDouble(text.substring(1)) : 0.0D) : Double.parseDouble(text);
    }

    /**
     * Stands in for the game's SNBT reader (`TagParser`), only as far as these lines need it: a compound of
     * quoted or plain strings, numbers (`1.0d` double, `1.5f` float, `1b` byte, `1` int, `1.5` double) and
     * nested compounds.
     */
    private static CompoundTag readCompound(StringReader reader) throws CommandSyntaxException {
        CompoundTag compound = new CompoundTag();
        reader.expect('{');
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            String key = reader.readString();
            reader.skipWhitespace();
            reader.expect(':');
            reader.skipWhitespace();
            compound.m_128365_(key, readValue(reader));
            reader.skipWhitespace();
            if (!reader.canRead() || reader.peek() != ',') {
                break;
            }
            reader.skip();
            reader.skipWhitespace();
        }
        reader.expect('}');
        return compound;
    }

    private static final String DECIMAL = "[-+]?[0-9]*\\.?[0-9]+";

    private static Tag readValue(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '{') {
            return readCompound(reader);
        }
        if (reader.canRead() && StringReader.isQuotedStringStart(reader.peek())) {
            return StringTag.m_129297_(reader.readQuotedString());
        }
        String text = reader.readUnquotedString();
        if (text.isEmpty()) {
            throw new SimpleCommandExceptionType(new LiteralMessage("Expected value")).createWithContext(reader);
        }
        String number = text.substring(0, text.length() - 1);
        char suffix = Character.toLowerCase(text.charAt(text.length() - 1));
        if (text.matches("[-+]?[0-9]+")) {
            return IntTag.m_128679_(Integer.parseInt(text));
        } else if (text.matches(DECIMAL)) {
            return DoubleTag.valueOf(Double.parseDouble(text));
        } else if (number.matches(DECIMAL) && (suffix == 'd' || suffix == 'f')) {
            return suffix == 'd' ? DoubleTag.valueOf(Double.parseDouble(number)) : FloatTag.m_128566_(Float.parseFloat(number));
        } else if (number.matches("[-+]?[0-9]+") && suffix == 'b') {
            return ByteTag.m_128266_(Byte.parseByte(number));
        }
        return StringTag.m_129297_(text);
    }

    /** Reads a config file that exists as FML does: each value the spec accepts is set, one it refuses keeps its default. */
    private static void readValues(ModConfig config, Path directory) throws IOException {
        Path file = directory.resolve(config.getFileName());
        if (!Files.exists(file) || !(config.getSpec() instanceof ForgeConfigSpec spec)) {
            return;
        }
        String section = "";
        for (String line : Files.readAllLines(file)) {
            String text = line.strip();
            if (text.startsWith("[")) {
                section = text.substring(1, text.length() - 1).strip() + ".";
            } else if (!text.isEmpty() && !text.startsWith("#") && text.contains("=")) {
                String key = section + text.substring(0, text.indexOf('=')).strip();
                ForgeConfigSpec.ConfigValue<?> value = spec.getValues().get(key);
                if (value != null) {
                    load(value, text.substring(text.indexOf('=') + 1).strip(), config.getFileName() + " " + key);
                }
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void load(ForgeConfigSpec.ConfigValue value, String text, String where) {
        Object def = value.getDefault();
        String bare = text.startsWith("\"") && text.endsWith("\"") && text.length() > 1 ? text.substring(1, text.length() - 1) : text;
        Object read;
        try {
            if (def instanceof Boolean) {
                read = bare.equals("true") ? Boolean.TRUE : bare.equals("false") ? Boolean.FALSE : null;
            } else if (def instanceof Integer) {
                read = Integer.valueOf(bare);
            } else if (def instanceof Long) {
                read = Long.valueOf(bare);
            } else if (def instanceof Double) {
                read = Double.valueOf(bare);
            } else if (def instanceof Enum<?> e) {
                read = Enum.valueOf(e.getDeclaringClass(), bare);
            } else if (def instanceof List<?>) {
                String inner = bare.substring(bare.indexOf('[') + 1, bare.lastIndexOf(']')).strip();
                List<String> items = new ArrayList<>();
                for (String item : inner.isEmpty() ? new String[0] : inner.split(",")) {
                    String each = item.strip();
                    items.add(each.startsWith("\"") && each.endsWith("\"") && each.length() > 1 ? each.substring(1, each.length() - 1) : each);
                }
                read = items;
            } else {
                read = bare;
            }
        } catch (RuntimeException exception) {
            read = null;
        }
        if (read != null && value.test(read)) {
            value.set(read);
        } else {
            System.err.println("[config] " + where + " = " + text + " refused, default " + def + " kept");
        }
    }

    /** Writes a config that has no file yet as FML does: its values with their defaults, by section. */
    private static void writeDefaults(ModConfig config, Path directory) throws IOException {
        Path file = directory.resolve(config.getFileName());
        if (Files.exists(file) || !(config.getSpec() instanceof ForgeConfigSpec spec)) {
            return;
        }
        StringBuilder toml = new StringBuilder();
        String section = "";
        for (Map.Entry<String, ForgeConfigSpec.ConfigValue<?>> entry : spec.getValues().entrySet()) {
            int dot = entry.getKey().lastIndexOf('.');
            String valueSection = dot < 0 ? "" : entry.getKey().substring(0, dot);
            if (!valueSection.equals(section)) {
                section = valueSection;
                toml.append("\n[").append(section).append("]\n");
            }
            for (String line : entry.getValue().getComment()) {
                toml.append("# ").append(line).append('\n');
            }
            Object value = entry.getValue().getDefault();
            String text = value instanceof String || value instanceof Enum<?> ? "\"" + value + "\""
                    : value instanceof List<?> list ? list.stream().map(item -> item instanceof String ? "\"" + item + "\"" : String.valueOf(item))
                            .collect(java.util.stream.Collectors.joining(", ", "[", "]")) : String.valueOf(value);
            toml.append(entry.getKey().substring(dot + 1)).append(" = ").append(text).append('\n');
        }
        Files.createDirectories(directory);
        Files.writeString(file, toml.toString().stripLeading());
    }

    /** Starts the mod as a dedicated server (client false) or as a client with its integrated server. */
    public static JjaHostExample start(boolean client) {
        try {
            return new JjaHostExample(client);
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to scan the mod's classes", exception);
        }
    }

    /** Runs one line: `tick N`, or a command as the player types it. Returns what the mod sent back. */
    public List<String> run(String line) {
        String trimmed = line.trim();
        List<String> replies = new ArrayList<>();
        if (trimmed.startsWith("tick")) {
            String[] words = trimmed.split("\\s+");
            int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
            for (int i = 0; i < count; i++) {
                tick();
            }
            replies.add("[console] ticked " + count + ", server tick " + server.m_129921_() + "; Dev's effects:" + effects());
        } else if (client && trimmed.startsWith("key ")) {
            replies.add("[console] key " + pressKey(trimmed.substring(4).strip()));
        } else if (client && trimmed.startsWith("click ")) {
            String[] words = trimmed.split("\\s+");
            replies.add("[console] " + trimmed + " -> " + click(Double.parseDouble(words[1]), Double.parseDouble(words[2])));
        } else {
            CommandSourceStack source = new CommandSourceStack(player, player.m_20182_(), player.m_284548_(), 4, server);
            int result = server.m_129892_().m_230957_(source, trimmed);
            replies.add("[console] /" + trimmed.replaceFirst("^/", "") + " -> " + result);
        }
        List<Component> messages = player.clientMessages();
        for (; playerMessagesSeen < messages.size(); playerMessagesSeen++) {
            replies.add("[Dev] " + messages.get(playerMessagesSeen).getString());
        }
        Screen screen = client ? Minecraft.m_91087_().f_91080_ : null;
        if (screen != screenSeen) {
            screenSeen = screen;
            replies.add("[client] screen " + (screen == null ? "closed" : screen.getClass().getSimpleName()));
        }
        console.addAll(replies);
        return replies;
    }

    private String effects() {
        StringBuilder text = new StringBuilder();
        for (MobEffectInstance effect : player.m_21220_()) {
            text.append(' ').append(ForgeRegistries.MOB_EFFECTS.getKey(effect.m_19544_())).append(' ').append(effect.m_19557_());
        }
        return text.length() == 0 ? " none" : text.toString();
    }

    /** Presses a registered key mapping for one client tick, as the game's keyboard handler does, then lets it go. */
    private String pressKey(String name) {
        for (KeyMapping key : keyMappings.getMappings()) {
            if (key.getName().equals(name)) {
                key.clickCount++;
                key.m_7249_(true);
                MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
                MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
                key.m_7249_(false);
                return name + " pressed";
            }
        }
        return name + ": no such key";
    }

    /** A left click (press and release) at X Y of the open screen, in its 427 x 240 window. */
    private boolean click(double x, double y) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen == null) {
            return false;
        }
        boolean handled = screen.m_6375_(x, y, 0);
        screen.m_6348_(x, y, 0);
        return handled;
    }

    /**
     * One server tick as the game runs it: each level with every entity in it but the players and each block
     * entity with its ticker, then each player (its own tick between the player tick events); on a client start, a client tick after it.
     */
    private void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, server));
        for (ServerLevel level : server.m_129785_()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level, () -> true));
            for (Entity entity : level.entityList()) {
                if (!(entity instanceof ServerPlayer) && !entity.m_213877_()) {
                    entity.m_8119_();
                }
            }
            level.tickBlockEntities();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level, () -> true));
        }
        for (ServerPlayer each : List.copyOf(server.m_6846_().m_11314_())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, each));
            each.m_8119_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, each));
        }
        server.runTick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, server));
        if (client) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
    }

    /** The host ends: the server posts that it is stopping. */
    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    /** Runs the lines given as arguments, or else each line of standard input, and prints the replies. */
    public static void main(String[] args) throws IOException {
        if (HostMixinService.weave(JjaHostExample.class, args)) {
            return;
        }
        boolean client = args.length > 0 && "--client".equals(args[0]);
        JjaHostExample host = start(client);
        if (client) {
            // Run as a program, the client is connected, so that the woven channel sends (SimpleChannelMixin).
            Minecraft.m_91087_().setConnection(new ClientPacketListener());
        }
        System.out.println("[console] jja started (" + FMLEnvironment.dist + "), player Dev joined (UUID " + host.player.m_20149_() + ")");
        List<String> lines = new ArrayList<>();
        for (int i = client ? 1 : 0; i < args.length; i++) {
            lines.add(args[i]);
        }
        if (lines.isEmpty()) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!line.isBlank()) {
                    host.run(line).forEach(System.out::println);
                }
            }
        } else {
            lines.forEach(line -> host.run(line).forEach(System.out::println));
        }
        host.stop();
    }
}
