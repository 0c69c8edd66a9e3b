// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.client.screens.OverlaySixEyesOverlay: only the members this mod calls.
package net.mcreator.jujutsucraft.client.screens;

import net.minecraftforge.client.event.RenderGuiEvent;

public class OverlaySixEyesOverlay {
    public static void eventHandler(RenderGuiEvent.Pre event) {
    }
}
