// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack: only the members this mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import java.util.Collection;

/**
 * Holds who runs a command, where, and on which server. Success messages go to a player source's
 * system messages and, like failures, into lists that can be read back.
 */
public class CommandSourceStack {
    private static final SimpleCommandExceptionType NOT_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    private static final SimpleCommandExceptionType NOT_ENTITY = new SimpleCommandExceptionType(new LiteralMessage("An entity is required to run this command here"));

    private final CommandSource source;
    private final Entity entity;
    private final Vec3 position;
    private final Vec2 rotation;
    private final String textName;
    private final Component displayName;
    private final ServerLevel level;
    private final int permissionLevel;
    private final MinecraftServer server;
    private final List<Component> successes;
    private final List<Component> failures;

    public CommandSourceStack(CommandSource source, Vec3 position, Vec2 rotation, ServerLevel level, int permissionLevel,
            String textName, Component displayName, MinecraftServer server, Entity entity) {
        this(source, entity, position, rotation, textName, displayName, level, permissionLevel, server, new ArrayList<>(), new ArrayList<>());
    }

    /** A source for an entity (or the console when entity is null) at a position. */
    public CommandSourceStack(Entity entity, Vec3 position, ServerLevel level, int permissionLevel, MinecraftServer server) {
        this(CommandSource.f_80164_, entity, position, Vec2.f_82462_, entity == null ? "Server" : entity.m_7755_().getString(),
                entity == null ? Component.m_237113_("Server") : entity.m_7755_(), level, permissionLevel, server,
                new ArrayList<>(), new ArrayList<>());
    }

    private CommandSourceStack(CommandSource source, Entity entity, Vec3 position, Vec2 rotation, String textName,
            Component displayName, ServerLevel level, int permissionLevel, MinecraftServer server,
            List<Component> successes, List<Component> failures) {
        this.source = source == null ? CommandSource.f_80164_ : source;
        this.entity = entity;
        this.position = position;
        this.rotation = rotation;
        this.textName = textName;
        this.displayName = displayName;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.server = server;
        this.successes = successes;
        this.failures = failures;
    }

    public Entity m_81373_() {
        return entity;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw NOT_PLAYER.create();
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public ServerLevel m_81372_() {
        return level;
    }

    public Vec3 m_81371_() {
        return position;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /**
     * broadcastToAdmins is ignored, and a player entity gets the message regardless; Minecraft
     * sends only when the source accepts success output, and may also inform operators.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        Component component = message.get();
        successes.add(component);
        if (entity instanceof ServerPlayer player) {
            player.m_213846_(component);
        } else if (source.m_6999_()) {
            source.m_213846_(component);
        }
    }

    /**
     * Failures are sent unstyled; Minecraft colours them red before sending.
     */
    public void m_81352_(Component message) {
        failures.add(message);
        if (entity instanceof ServerPlayer player) {
            player.m_213846_(message);
        } else if (source.m_7028_()) {
            source.m_213846_(message);
        }
    }

    /**
     * These lists record every message from m_288197_ and m_81352_; Minecraft's class keeps no
     * such record.
     */
    public List<Component> successMessages() {
        return successes;
    }

    public List<Component> failureMessages() {
        return failures;
    }

    public Collection<String> m_5982_() {
        List<String> names = new ArrayList<>();
        for (ServerPlayer player : this.m_81377_().m_6846_().m_11314_()) {
            names.add(player.m_36316_().getName());
        }
        return names;
    }
}
