// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.network.JujutsucraftModVariables: only the members this mod calls.
package net.mcreator.jujutsucraft.network;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public class JujutsucraftModVariables {
    public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY =
            CapabilityManager.get(new CapabilityToken<PlayerVariables>() {
            });
    private static final ResourceLocation PLAYER_VARIABLES_KEY =
            ResourceLocation.fromNamespaceAndPath("jujutsucraft", "player_variables");

    static {
        MinecraftForge.EVENT_BUS.register(CapabilityAttacher.class);
    }

    @Mod.EventBusSubscriber
    public static class CapabilityAttacher {
        @SubscribeEvent
        public static void attachCapabilities(AttachCapabilitiesEvent<Entity> event) {
            if (event.getObject() instanceof Player && !event.getCapabilities().containsKey(PLAYER_VARIABLES_KEY)) {
                event.addCapability(PLAYER_VARIABLES_KEY, new PlayerVariablesProvider());
            }
        }
    }

    /**
     * This provider is not serializable, so the values are not saved with the player, unlike
     * JujutsuCraft's provider, which writes them to NBT.
     */
    private static final class PlayerVariablesProvider implements ICapabilityProvider {
        private final PlayerVariables variables = new PlayerVariables();
        private final LazyOptional<PlayerVariables> instance = LazyOptional.of(() -> variables);

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            return PLAYER_VARIABLES_CAPABILITY.orEmpty(cap, instance);
        }
    }

    public static class PlayerVariables {
        public boolean flag_shift = false;
        public boolean flag_sukuna = false;
        public boolean FlagSixEyes = false;
        public boolean noChangeTechnique = false;
        public boolean PassiveTechnique = false;
        public boolean PhysicalAttack = false;
        public boolean PlayerFlag_A = false;
        public boolean PlayerFlag_B = false;
        public boolean SecondTechnique = false;
        public boolean use_mainSkill = false;
        public double cnt_curse1 = 0;
        public double friend_num_keep = 0;
        public double PlayerCharge = 0;
        public double PlayerCursePower = 0;
        public double PlayerCursePowerChange = 0;
        public double PlayerCursePowerFormer = 0;
        public double PlayerCursePowerMAX = 0;
        public double PlayerCurseTechnique = 0;
        public double PlayerCurseTechnique2 = 0;
        public double PlayerExperience = 0;
        public double PlayerFame = 0;
        public double PlayerLevel = 0;
        public double PlayerProfession = 0;
        public double PlayerSelectCurseTechnique = 0;
        public double PlayerSelectCurseTechniqueCost = 0;
        public double PlayerSelectCurseTechniqueCostOrgin = 0;
        public double PlayerTechniqueUsedNumber = 0;
        public String OVERLAY1 = "";
        public String OVERLAY2 = "";
        public String OverlayCost = "";
        public String OverlayCursePower = "";
        public String PlayerSelectCurseTechniqueName = "";
        public ItemStack BodyItem = ItemStack.f_41583_;

        /**
         * Does nothing in this stub, while JujutsuCraft's version sends the variables to the
         * client of a server player.
         */
        public void syncPlayerVariables(Entity entity) {
        }
    }

    public static class MapVariables {
        private static final MapVariables CLIENT = new MapVariables();
        private static final Map<Object, MapVariables> SERVER = new WeakHashMap<>();

        public double DomainExpansionRadius = 16;
        public double STRONGEST_PLAYER = 0;

        /**
         * This stub keeps the values in memory per server, so they are lost on restart, unlike
         * JujutsuCraft, which stores them as overworld saved data.
         */
        public static MapVariables get(LevelAccessor world) {
            if (world instanceof ServerLevel level) {
                Object key = level.m_7654_() != null ? level.m_7654_() : level;
                synchronized (SERVER) {
                    return SERVER.computeIfAbsent(key, k -> new MapVariables());
                }
            }
            return CLIENT;
        }

        /**
         * Does nothing in this stub, while JujutsuCraft's version marks the data dirty and sends
         * it to clients.
         */
        public void syncData(LevelAccessor world) {
        }
    }
}
