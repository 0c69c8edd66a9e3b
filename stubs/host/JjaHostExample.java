// Stand-in for the host program (Forge's loader and a Minecraft server): the short example that does the
// host's part here. It builds the buses and the loading context, constructs the @Mod class, posts the
// lifecycle events in Forge's order, registers @Mod.EventBusSubscriber classes as FML does, puts one
// player on a stand-in server, then runs each given line as that player's command or as `tick N`.
package host;

import com.miravio.jja.JjaMod;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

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
    private int playerMessagesSeen;

    private JjaHostExample(boolean client) throws IOException {
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        modBus = new EventBus();
        FMLJavaModLoadingContext.install(new FMLJavaModLoadingContext(modBus));
        ModLoadingContext.get().reset();

        ModList.install(Set.of("forge", "minecraft", "jujutsucraft", JjaMod.MOD_ID));

        // Mod construction, then FML's automatic subscribers.
        new JjaMod();
        ClassLoader loader = JjaHostExample.class.getClassLoader();
        AutomaticEventSubscriber.inject("jujutsucraft", AutomaticEventSubscriber.scan("net.mcreator.jujutsucraft", loader));
        AutomaticEventSubscriber.inject(JjaMod.MOD_ID, AutomaticEventSubscriber.scan("com.miravio.jja", loader));

        // Registration, entity attributes, capabilities and configs, then setup.
        ForgeRegistries.registries().forEach(registry -> modBus.post(new RegisterEvent(registry.getRegistryKey(), registry)));
        modBus.post(new EntityAttributeCreationEvent(new HashMap<>()));
        modBus.post(new RegisterCapabilitiesEvent());
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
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
        // spawn position, then it starts.
        server = new MinecraftServer();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        ServerLifecycleHooks.handleServerAboutToStart(server);
        MinecraftForge.EVENT_BUS.post(new LevelEvent.CreateSpawnPosition(server.m_129783_()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));

        // One player joins.
        ServerLevel overworld = server.m_129783_();
        player = new ServerPlayer(server, overworld, new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes()), "Dev"));
        overworld.m_7967_(player);
        server.m_6846_().add(player);
        SimpleChannel.setClientSender(() -> player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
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
            String text = value instanceof String || value instanceof Enum<?> ? "\"" + value + "\"" : String.valueOf(value);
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
            replies.add("[console] ticked " + count + ", server tick " + server.m_129921_());
        } else {
            CommandSourceStack source = new CommandSourceStack(player, player.m_20182_(), player.m_284548_(), 4, server);
            int result = server.m_129892_().m_230957_(source, trimmed);
            replies.add("[console] /" + trimmed.replaceFirst("^/", "") + " -> " + result);
        }
        List<Component> messages = player.clientMessages();
        for (; playerMessagesSeen < messages.size(); playerMessagesSeen++) {
            replies.add("[Dev] " + messages.get(playerMessagesSeen).getString());
        }
        console.addAll(replies);
        return replies;
    }

    private void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, server));
        for (ServerPlayer each : List.copyOf(server.m_6846_().m_11314_())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, each));
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, each));
        }
        server.runTick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, server));
    }

    /** Runs the lines given as arguments, or else each line of standard input, and prints the replies. */
    public static void main(String[] args) throws IOException {
        boolean client = args.length > 0 && "--client".equals(args[0]);
        JjaHostExample host = start(client);
        System.out.println("[console] jja started (" + FMLEnvironment.dist + "), player Dev joined");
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
            return;
        }
        lines.forEach(line -> host.run(line).forEach(System.out::println));
    }
}
