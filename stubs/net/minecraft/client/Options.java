// Stand-in for Minecraft's net.minecraft.client.Options: only the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public boolean f_92062_;
    public boolean f_92063_;
    /**
     * All three mappings share one key here, while Minecraft binds sneak to left shift, use to the
     * right mouse button and attack to the left.
     */
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", InputConstants.f_84822_.m_84873_(), "key.categories.movement");
    public final KeyMapping f_92095_ = new KeyMapping("key.use", InputConstants.f_84822_.m_84873_(), "key.categories.gameplay");
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", InputConstants.f_84822_.m_84873_(), "key.categories.gameplay");
    private final OptionInstance<GraphicsStatus> graphicsMode = new OptionInstance<>(GraphicsStatus.FANCY);

    public OptionInstance<GraphicsStatus> m_232060_() {
        return graphicsMode;
    }
}
