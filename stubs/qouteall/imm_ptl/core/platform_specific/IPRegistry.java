// Stand-in for Immersive Portals' qouteall.imm_ptl.core.platform_specific.IPRegistry: only the members this mod calls.
// The portal entity type is absent until the registry event, where it is registered as immersive_portals:portal
// with the portal's factory (on the mod bus, as a mod registers its types; the host subscribes it when that mod is loaded).
package qouteall.imm_ptl.core.platform_specific;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

import qouteall.imm_ptl.core.portal.Portal;

@Mod.EventBusSubscriber(modid = "immersive_portals", bus = Mod.EventBusSubscriber.Bus.MOD)
public class IPRegistry {
    public static Optional<EntityType<Portal>> PORTAL = Optional.empty();

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(ForgeRegistries.Keys.ENTITY_TYPES, helper -> {
            EntityType<Portal> type = EntityType.Builder.<Portal>m_20704_(Portal::new, MobCategory.MISC).m_20712_("portal");
            helper.register(new ResourceLocation("immersive_portals", "portal"), type);
            PORTAL = Optional.of(type);
        });
    }
}
