// Stand-in for Forge's net.minecraftforge.client.gui.overlay.ForgeGui: the Forge HUD with its stacking heights.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;

public class ForgeGui extends Gui {
    public int leftHeight;
    public int rightHeight;

    public ForgeGui(Minecraft minecraft) {
        super(minecraft);
    }

    public boolean shouldDrawSurvivalElements() {
        return true;
    }

    public void renderHealth(int width, int height, net.minecraft.client.gui.GuiGraphics guiGraphics) {
    }
}
