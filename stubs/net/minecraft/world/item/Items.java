// Stand-in for Minecraft's net.minecraft.world.item.Items: only the members this mod calls.
package net.minecraft.world.item;

public class Items {
    public static final Item f_41852_ = new Item(new Item.Properties());
    public static final Item f_42584_ = new Item(new Item.Properties().m_41487_(16));
    public static final Item f_42747_ = new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON));

    private Items() {
    }
}
