/*
 * Adds the tree built by SetCommandTree.create() to the dispatcher carried by a
 * RegisterCommandsEvent.
 */
package com.miravio.jja.admin.command.set;

import net.minecraftforge.event.RegisterCommandsEvent;

public final class SetCommandRegistrar {
    private SetCommandRegistrar() {
    }

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(SetCommandTree.create());
    }
}
