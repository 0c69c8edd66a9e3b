/*
 * Runs once at mod load. It registers the config with a reload callback, then creates the deferred
 * registers and hands each content holder its RegistryObjects. After that it subscribes the area
 * registrars, then a few loose handler classes, to the buses. The mod bus carries load-time events
 * such as registry creation, attribute creation and packet setup, while MinecraftForge.EVENT_BUS
 * carries gameplay events. The client registrar is wired last.
 */
package com.miravio.jja.registration;

import com.miravio.jja.JjaMod;
import com.miravio.jja.admin.AdminEventRegistrar;
import com.miravio.jja.equipment.EquipmentEventRegistrar;
import com.miravio.jja.equipment.item.JjaItems;
import com.miravio.jja.integration.forge.PlatformEventRegistrar;
import com.miravio.jja.integration.forge.combat.ForgeCombatEventRegistrar;
import com.miravio.jja.integration.forge.config.ForgeConfigRegistration;
import com.miravio.jja.jujutsu.barrier.curtain.CurtainBlocks;
import com.miravio.jja.jujutsu.body.BodyHealthEntities;
import com.miravio.jja.jujutsu.body.BodyHealthEvents;
import com.miravio.jja.jujutsu.body.physical.normalization.JjcNonPlayerStatNormalizationEvents;
import com.miravio.jja.jujutsu.ce.CEPoolScalingSync;
import com.miravio.jja.jujutsu.ct.character.higuruma.HigurumaConfiscationItems;
import com.miravio.jja.jujutsu.ct.character.kurourushi.KurourushiCockroachDamageEvents;
import com.miravio.jja.jujutsu.ct.character.mahoraga.MahoragaSounds;
import com.miravio.jja.jujutsu.ct.character.megumi.MegumiShadowBlocks;
import com.miravio.jja.jujutsu.ct.character.megumi.MegumiShadowMenus;
import com.miravio.jja.jujutsu.ct.character.okkotsu.OkkotsuRikaMenus;
import com.miravio.jja.jujutsu.ct.effect.JjaMobEffects;
import com.miravio.jja.jujutsu.ct.management.TechniqueManagementDirtyEvents;
import com.miravio.jja.jujutsu.ct.management.TechniqueManagementMenus;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyItems;
import com.miravio.jja.player.PlayerEventRegistrar;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Puts the mod's config, content registries and registrars on the mod and Forge event buses.
 */
final class JjaForgeRegistration {
    private JjaForgeRegistration() {
    }

    /**
     * The client registrar goes last, so it is wired after every common listener.
     */
    static void register(FMLJavaModLoadingContext context) {
        // The mod bus is taken from the loading context, and the Forge bus is the global static
        // one.
        IEventBus modBus = context.getModEventBus();
        IEventBus forgeBus = MinecraftForge.EVENT_BUS;
        // No settings port caches a config value; a common config reload marks every cursed-energy pool for a refresh.
        ForgeConfigRegistration.register(context, CEPoolScalingSync::markDirty);
        // Content goes before the registrars, so every holder already has its RegistryObjects by
        // the time any registrar below runs.
        registerContent(modBus);
        // Registrars given both buses may listen to load-time and gameplay events. Those given
        // only the Forge bus cannot add mod-bus listeners.
        PlatformEventRegistrar.register(modBus, forgeBus);
        ForgeCombatEventRegistrar.register(forgeBus);
        EquipmentEventRegistrar.register(modBus, forgeBus);
        PlayerEventRegistrar.register(forgeBus);
        AdminEventRegistrar.register(forgeBus);
        SorceryEventRegistrar.register(modBus, forgeBus);
        // Handler classes that no registrar lists. Registering a class binds only its static
        // @SubscribeEvent methods.
        forgeBus.register(BodyHealthEvents.class);
        // Each of these classes is registered as a class, not an instance, so only static handlers
        // are subscribed.
        forgeBus.register(JjcNonPlayerStatNormalizationEvents.class);
        forgeBus.register(KurourushiCockroachDamageEvents.class);
        forgeBus.register(TechniqueManagementDirtyEvents.class);
        // The lifecycle composition is subscribed on the Forge bus like the handler classes above.
        forgeBus.register(PlayerLifecycleComposition.class);
        // Packet setup runs when the mod bus posts the event that JjaPacketCatalog::register
        // takes, rather than during this method.
        modBus.addListener(JjaPacketCatalog::register);
        ClientEventRegistrarLoader.register(modBus, forgeBus);
    }

    /**
     * Each content holder receives its RegistryObjects here, before any registry event fires. The
     * entries are created when Forge posts the registry events, blocks before items and block
     * entity types, so the item and block entity factories that read a block find it registered.
     */
    private static void registerContent(IEventBus modBus) {
        // All six registers use JjaMod.MOD_ID as their namespace, so each entry's id is that
        // namespace plus the path given to register.
        DeferredRegister<Block> blocks = DeferredRegister.create(ForgeRegistries.BLOCKS, JjaMod.MOD_ID);
        DeferredRegister<Item> items = DeferredRegister.create(ForgeRegistries.ITEMS, JjaMod.MOD_ID);
        DeferredRegister<BlockEntityType<?>> blockEntityTypes =
                DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, JjaMod.MOD_ID);
        DeferredRegister<EntityType<?>> entityTypes = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, JjaMod.MOD_ID);
        DeferredRegister<MenuType<?>> menuTypes = DeferredRegister.create(ForgeRegistries.MENU_TYPES, JjaMod.MOD_ID);
        DeferredRegister<MobEffect> mobEffects = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, JjaMod.MOD_ID);

        // register returns a RegistryObject at once, but the supplier, here createPudding, runs
        // only when Forge fires the item registry event. Holders must not call get() on it before
        // then.
        JjaItems.installPudding(items.register("pudding", JjaItems::createPudding));
        TwinnedBodyItems.installMasteryItem(items.register("item_master_twinned_body", TwinnedBodyItems::createMasteryItem));
        HigurumaConfiscationItems.installTransparentConfiscatedArmor(
                items.register("transparent_confiscated_armor", HigurumaConfiscationItems::createTransparentConfiscatedArmor));
        // The curtain's block and block entity type share the path "curtain". This is allowed
        // because ids only need to be unique within each registry.
        CurtainBlocks.install(
                blocks.register("curtain", CurtainBlocks::createCurtain),
                blockEntityTypes.register("curtain", CurtainBlocks::createCurtainBlockEntityType));
        // The shadow block is registered in three registries under one path. All three
        // RegistryObjects are handed to MegumiShadowBlocks together.
        MegumiShadowBlocks.install(
                blocks.register("shadow_block", MegumiShadowBlocks::createShadowBlock),
                items.register("shadow_block", MegumiShadowBlocks::createShadowBlockItem),
                blockEntityTypes.register("shadow_block", MegumiShadowBlocks::createShadowBlockEntityType));
        // BODY_PART_DROP is installed here, and the attribute listener added at the end of this
        // method reads it.
        BodyHealthEntities.installBodyPartDrop(
                entityTypes.register("body_part_drop", BodyHealthEntities::createBodyPartDropType));
        // IForgeMenuType.create wraps a factory that also receives the buffer sent when the server
        // opens the menu. The Rika and technique management menus below use the same wrapper.
        MegumiShadowMenus.installShadowStorage(menuTypes.register("megumi_shadow_storage",
                () -> IForgeMenuType.create(MegumiShadowMenus::createStorageMenu)));
        OkkotsuRikaMenus.installRikaInventory(menuTypes.register("okkotsu_rika_inventory",
                () -> IForgeMenuType.create(OkkotsuRikaMenus::createInventoryMenu)));
        TechniqueManagementMenus.install(menuTypes.register("technique_management",
                () -> IForgeMenuType.create(TechniqueManagementMenus::create)));
        // All five effects go into one install call, so JjaMobEffects' parameter order must match
        // the order of these names.
        JjaMobEffects.install(
                mobEffects.register("cooldown_time_teleport", JjaMobEffects::createTeleportCooldown),
                mobEffects.register("cooldown_time_doll", JjaMobEffects::createDollCooldown),
                mobEffects.register("cooldown_time_rika", JjaMobEffects::createRikaCooldown),
                mobEffects.register("sukuna_suppression", JjaMobEffects::createSukunaSuppression),
                mobEffects.register("red_flowing_scale", JjaMobEffects::createRedFlowingScale));

        // Attaching each register to the mod bus is what makes Forge create its entries. Without
        // these calls the RegistryObjects above would never resolve.
        blocks.register(modBus);
        items.register(modBus);
        blockEntityTypes.register(modBus);
        entityTypes.register(modBus);
        menuTypes.register(modBus);
        mobEffects.register(modBus);
        // MahoragaSounds keeps its own sound register and attaches it to the mod bus itself.
        MahoragaSounds.register(modBus);
        // Reads BODY_PART_DROP, so it is added after the entity type was installed above.
        modBus.addListener(BodyHealthEntities::registerAttributes);
    }
}
