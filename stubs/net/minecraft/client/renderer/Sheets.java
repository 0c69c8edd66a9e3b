// Stand-in for Minecraft's net.minecraft.client.renderer.Sheets: only the members this mod calls.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class Sheets {
    public static final ResourceLocation f_265912_ = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/atlas/armor_trims.png");
    private static final RenderType ARMOR_TRIMS_SHEET = new RenderType("armor_trims", f_265912_);

    public static RenderType m_266442_() {
        return ARMOR_TRIMS_SHEET;
    }
}
