// Stand-in for Minecraft's net.minecraft.client.renderer.LightTexture: only the members this mod calls.
package net.minecraft.client.renderer;

public class LightTexture {

    /** turnOffLightLayer / turnOnLightLayer: rendering does nothing here. */
    public void m_109891_() {
    }

    public void m_109896_() {
    }
}
