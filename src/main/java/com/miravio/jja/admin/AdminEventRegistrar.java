/*
 * Registers the admin command handlers on the Forge event bus given to register. The four command
 * and gamerule classes are registered as classes, and the set-command registrar is added as a
 * single listener method.
 */
package com.miravio.jja.admin;

import com.miravio.jja.admin.command.debug.JjaDebugCommand;
import com.miravio.jja.admin.command.gamerule.JjaDefaultGameruleCommand;
import com.miravio.jja.admin.command.gamerule.JjaDefaultGameruleInitializationEvents;
import com.miravio.jja.admin.command.get.JjaGetCommand;
import com.miravio.jja.admin.command.set.SetCommandRegistrar;

import net.minecraftforge.eventbus.api.IEventBus;

/**
 * 集中注册管理员命令相关事件处理器。
 */
public final class AdminEventRegistrar {
    private AdminEventRegistrar() {
    }

    /**
     * 注册所有管理员命令相关事件处理器。
     *
     * @param forgeBus Forge 事件总线
     */
    public static void register(IEventBus forgeBus) {
        forgeBus.register(JjaDebugCommand.class);
        forgeBus.register(JjaDefaultGameruleCommand.class);
        forgeBus.register(JjaDefaultGameruleInitializationEvents.class);
        forgeBus.register(JjaGetCommand.class);
        // Added as a method reference, so only this one method listens, for the event type taken
        // from its parameter.
        forgeBus.addListener(SetCommandRegistrar::register);
    }
}
