// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.fluids.FluidType;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes = new AttributeMap();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /**
     * Health is a plain field here, while the game keeps it in synced entity data.
     */
    private float health;
    private float absorption;
    private boolean dead;
    private int airSupply = 300;
    private final CombatTracker combatTracker = new CombatTracker(this);
    private LivingEntity lastHurtByMob;
    private Entity lastHurtMob;

    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    public int f_20916_;
    public int f_20917_;
    public int f_20919_;
    public boolean f_20911_;
    public InteractionHand f_20912_;
    public int f_20913_;
    public float f_20920_;
    public float f_20921_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = this.m_21233_();
    }

    @Override
    public void m_5616_(float yHeadRot) {
        this.f_20885_ = yHeadRot;
    }

    @Override
    public void m_5618_(float yBodyRot) {
        this.f_20883_ = yBodyRot;
    }

    public float m_6080_() {
        return this.f_20885_;
    }

    /**
     * Only these three attributes are added here; the game's builder also adds knockback
     * resistance, movement speed and Forge's extra attributes.
     */
    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_()
                .m_22266_(Attributes.f_22276_)
                .m_22266_(Attributes.f_22284_)
                .m_22266_(Attributes.f_22285_);
    }

    @Override
    public void m_8119_() {
        // Forge's patched tick posts LivingTickEvent first; a canceled one skips the tick.
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) {
            return;
        }
        super.m_8119_();
        this.f_20884_ = this.f_20883_;
        this.f_20886_ = this.f_20885_;
        if (this.f_20916_ > 0) {
            this.f_20916_--;
        }
        this.tickEffects();
        this.detectEquipmentUpdates();
    }

    /**
     * Expired effects get the Expired event but no removal callback here, unlike the game.
     */
    private void tickEffects() {
        Iterator<MobEffectInstance> iterator = this.activeEffects.values().iterator();
        while (iterator.hasNext()) {
            MobEffectInstance instance = iterator.next();
            if (!instance.m_19552_(this, null)) {
                MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, instance));
                iterator.remove();
            }
        }
    }

    /**
     * Unlike the game, armor and the resistance effect never reduce the amount in this method.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The events Forge's patched game posts on a hit: attack (cancelable), hurt and damage (amounts).
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        if (!super.m_6469_(source, amount) || this.m_21224_()) {
            return false;
        }
        if (source != null && source.m_7639_() instanceof LivingEntity attacker) {
            this.m_6703_(attacker);
            attacker.m_21335_(this);
        }
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        float remaining = MinecraftForge.EVENT_BUS.post(hurt) ? 0.0F : Math.max(hurt.getAmount(), 0.0F);
        // Forge stops here when the hurt event left nothing: no damage event, no health change.
        if (remaining > 0.0F) {
            float absorbed = Math.min(this.absorption, remaining);
            this.absorption -= absorbed;
            remaining = ForgeHooks.onLivingDamage(this, source, remaining - absorbed);
            this.m_21153_(this.health - remaining);
        }
        this.f_20917_ = 10;
        this.f_20916_ = 10;
        if (this.m_21224_()) {
            this.m_6667_(source);
        }
        return true;
    }

    /**
     * No LivingHealEvent is posted here, unlike Forge's game, where handlers can change the amount
     * or cancel the heal first.
     */
    public void m_5634_(float amount) {
        if (this.health > 0.0F) {
            this.m_21153_(this.health + amount);
        }
    }

    public void m_6667_(DamageSource source) {
        if (this.dead || MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        this.dead = true;
        this.m_6668_(source);
    }

    protected void m_6668_(DamageSource source) {
    }

    protected boolean m_6125_() {
        return true;
    }

    public boolean m_6149_() {
        return true;
    }

    public float m_21223_() {
        return this.health;
    }

    /**
     * Health above zero also clears the dead flag here; the game's setter only clamps and stores.
     */
    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, this.m_21233_()));
        if (this.health > 0.0F) {
            this.dead = false;
        }
    }

    public float m_21233_() {
        return (float) this.m_21133_(Attributes.f_22276_);
    }

    public boolean m_21224_() {
        return this.health <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !this.m_213877_() && this.health > 0.0F;
    }

    public void m_7911_(float absorption) {
        this.absorption = Math.max(0.0F, absorption);
    }

    public DamageSources m_269291_() {
        return new DamageSources(this.m_9236_() == null ? null : this.m_9236_().m_9598_());
    }

    public AttributeMap m_21204_() {
        return this.attributes;
    }

    public AttributeInstance m_21051_(Attribute attribute) {
        return this.attributes.m_22146_(attribute);
    }

    public double m_21133_(Attribute attribute) {
        return this.attributes.m_22181_(attribute);
    }

    public int m_21230_() {
        return (int) Math.floor(this.m_21133_(Attributes.f_22284_));
    }

    public boolean m_7292_(MobEffectInstance instance) {
        return this.m_147207_(instance, null);
    }

    /**
     * Unlike the game, effects the entity can't receive aren't refused, and neither the added nor
     * the updated callback runs.
     */
    public boolean m_147207_(MobEffectInstance instance, Entity source) {
        if (instance == null) {
            return false;
        }
        MobEffectInstance existing = this.activeEffects.get(instance.m_19544_());
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, existing, instance, source));
        if (existing == null) {
            this.activeEffects.put(instance.m_19544_(), instance);
            return true;
        }
        return existing.m_19558_(instance);
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return this.activeEffects.get(effect);
    }

    public boolean m_21023_(MobEffect effect) {
        return this.activeEffects.containsKey(effect);
    }

    /**
     * The removal callback doesn't run here, unlike the game.
     */
    public boolean m_21195_(MobEffect effect) {
        if (MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, effect))) {
            return false;
        }
        return this.activeEffects.remove(effect) != null;
    }

    /**
     * Drops every effect without Remove events or removal callbacks; Forge's game posts a
     * cancelable Remove event per effect.
     */
    public boolean m_21219_() {
        boolean any = !this.activeEffects.isEmpty();
        this.activeEffects.clear();
        return any;
    }

    public Collection<MobEffectInstance> m_21220_() {
        return this.activeEffects.values();
    }

    public ItemStack m_6844_(EquipmentSlot slot) {
        ItemStack stack = this.equipment.get(slot);
        return stack == null ? ItemStack.f_41583_ : stack;
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        this.equipment.put(slot, stack == null ? ItemStack.f_41583_ : stack);
    }

    public Iterable<ItemStack> m_6168_() {
        List<ItemStack> armor = new ArrayList<>();
        armor.add(this.m_6844_(EquipmentSlot.FEET));
        armor.add(this.m_6844_(EquipmentSlot.LEGS));
        armor.add(this.m_6844_(EquipmentSlot.CHEST));
        armor.add(this.m_6844_(EquipmentSlot.HEAD));
        return armor;
    }

    public ItemStack m_21205_() {
        return this.m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21206_() {
        return this.m_6844_(EquipmentSlot.OFFHAND);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return this.m_6844_(hand == InteractionHand.OFF_HAND ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        this.m_8061_(hand == InteractionHand.OFF_HAND ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND, stack);
    }

    /**
     * Fixed at right here; in the game each entity class supplies its own main arm.
     */
    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        this.f_20911_ = true;
        this.f_20912_ = hand;
        this.f_20913_ = 0;
    }

    public int m_20146_() {
        return this.airSupply;
    }

    public void m_20301_(int airSupply) {
        this.airSupply = airSupply;
    }

    public int m_6062_() {
        return 300;
    }

    public boolean canDrownInFluidType(FluidType type) {
        return true;
    }

    public CombatTracker m_21231_() {
        return this.combatTracker;
    }

    public void m_21166_(EquipmentSlot slot) {
    }

    public LivingEntity m_21188_() {
        return this.lastHurtByMob;
    }

    public void m_6703_(LivingEntity entity) {
        this.lastHurtByMob = entity;
    }

    public LivingEntity m_21214_() {
        return this.lastHurtMob instanceof LivingEntity living ? living : null;
    }

    public void m_21335_(Entity entity) {
        this.lastHurtMob = entity;
    }

    /**
     * Only these keys are saved, with the timestamp always 0; the game's save also holds
     * attributes and active effects.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", this.health);
        tag.m_128350_("AbsorptionAmount", this.absorption);
        tag.m_128376_("HurtTime", (short) this.f_20916_);
        tag.m_128405_("HurtByTimestamp", 0);
        tag.m_128376_("DeathTime", (short) this.f_20919_);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) {
            this.m_21153_(tag.m_128457_("Health"));
        }
        this.absorption = tag.m_128457_("AbsorptionAmount");
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
    }

    private boolean m_21262_(DamageSource source) {
        return false;
    }

    public boolean m_142066_() {
        return this.m_6084_();
    }

    public boolean m_6147_() {
        return false;
    }

    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);

    /** As the game does each tick on the server: a slot whose stack changed posts LivingEquipmentChangeEvent. */
    private void detectEquipmentUpdates() {
        if (this.m_9236_() == null || this.m_9236_().m_5776_()) {
            return;
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack from = this.lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            ItemStack to = this.m_6844_(slot);
            if (from.m_41613_() != to.m_41613_() || !ItemStack.m_41728_(from, to)) {
                MinecraftForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, from, to));
                this.lastEquipment.put(slot, to.m_41777_());
            }
        }
    }

    /** handleOnClimbable: the motion on a climbable block (targeted by the mod's scaffolding hook). */
    private net.minecraft.world.phys.Vec3 m_21297_(net.minecraft.world.phys.Vec3 motion) {
        // Unchanged here; the game caps horizontal and falling speed on climbables.
        return motion;
    }

    /** onEffectUpdated (targeted by the mod's cooldown HUD hook). */
    protected void m_141973_(MobEffectInstance effectInstance, boolean forced, Entity source) {
    }

    /** onEffectRemoved (targeted by the mod's cooldown HUD hook). */
    protected void m_7285_(MobEffectInstance effectInstance) {
    }
}
