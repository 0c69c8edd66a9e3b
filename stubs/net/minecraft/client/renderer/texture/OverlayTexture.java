// Stand-in for Minecraft's net.minecraft.client.renderer.texture.OverlayTexture: only the members this mod calls.
// An overlay is packed as u | v << 16.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int f_118083_ = pack(0, 10);

    public static int m_118090_(float whiteOverlayProgress, boolean hurt) {
        return pack((int) (whiteOverlayProgress * 15.0F), hurt ? 3 : 10);
    }

    private static int pack(int u, int v) {
        return u | v << 16;
    }
}
