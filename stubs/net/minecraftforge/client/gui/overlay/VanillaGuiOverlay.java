// Stand-in for Forge's net.minecraftforge.client.gui.overlay.VanillaGuiOverlay: the vanilla HUD elements (drawing nothing).
package net.minecraftforge.client.gui.overlay;

import java.util.Locale;
import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    VIGNETTE,
    SPYGLASS,
    HELMET,
    FROSTBITE,
    PORTAL,
    HOTBAR,
    CROSSHAIR,
    BOSS_EVENT_PROGRESS,
    PLAYER_HEALTH,
    ARMOR_LEVEL,
    FOOD_LEVEL,
    AIR_LEVEL,
    MOUNT_HEALTH,
    JUMP_BAR,
    EXPERIENCE_BAR,
    ITEM_NAME,
    POTION_ICONS,
    DEBUG_TEXT,
    CHAT_PANEL,
    PLAYER_LIST;

    private NamedGuiOverlay type;

    public ResourceLocation id() {
        return type().id();
    }

    public NamedGuiOverlay type() {
        if (type == null) {
            // The overlay built here draws nothing, unlike Forge, where each entry renders its
            // vanilla HUD element.
            type = new NamedGuiOverlay(ResourceLocation.fromNamespaceAndPath("minecraft", name().toLowerCase(Locale.ROOT)),
                    (gui, guiGraphics, partialTick, width, height) -> {
                    });
        }
        return type;
    }
}
