/*
 * Runs a command string on the server as if the given entity issued it, at permission level 4 and
 * from its position and rotation; makeInvulnerable builds on it.
 */
package com.miravio.jja.world.command;

import java.util.Objects;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class EntityCommands {
    private EntityCommands() {}

    public static boolean execute(Entity entity, String command) {
        // Client-side entities, or entities with no server, get false and run nothing; true only
        // means the command was handed to the server's command handling, since its result is not
        // read.
        if (!(entity.m_9236_() instanceof ServerLevel level) || entity.m_20194_() == null) return false;

        // Run the command with permission level 4, sourced from the entity's position and rotation
        Objects.requireNonNull(level.m_7654_())
            .m_129892_()
            .m_230957_(
                new CommandSourceStack(
                    Objects.requireNonNull(CommandSource.f_80164_),
                    Objects.requireNonNull(entity.m_20182_()),
                    Objects.requireNonNull(entity.m_20155_()),
                    level,
                    4,
                    Objects.requireNonNull(entity.m_7755_().getString()),
                    Objects.requireNonNull(entity.m_5446_()),
                    Objects.requireNonNull(level.m_7654_()),
                    entity
                ),
                Objects.requireNonNull(command)
            );
        return true;
    }

    public static boolean makeInvulnerable(Entity entity) {
        // @s resolves to this entity, because execute passes it as the source entity.
        return execute(entity, "data merge entity @s {Invulnerable:1b}");
    }
}
