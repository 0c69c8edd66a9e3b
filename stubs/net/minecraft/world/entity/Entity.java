// Stand-in for Minecraft's net.minecraft.world.entity.Entity: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;

public abstract class Entity extends CapabilityProvider<Entity> {
    private Component customName;
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement;
    private CompoundTag persistentData;
    private final SynchedEntityData entityData;
    private final RandomSource random = RandomSource.m_216327_();
    private EntityDimensions dimensions;
    private Pose pose = Pose.STANDING;
    private Entity vehicle;
    private boolean removed;
    private boolean addedToWorld;
    private boolean noGravity;
    private boolean silent;
    private boolean invulnerable;
    private boolean shiftKeyDown;
    private boolean onGround;
    private boolean sprinting;
    private float maxUpStep = 0.6F;

    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    public float f_19859_;
    public float f_19860_;
    public int f_19797_;
    public boolean f_19864_;
    public boolean f_19850_ = true;
    public float f_19789_;
    public boolean f_19794_;
    public boolean f_19812_;

    public Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        this.deltaMovement = new Vec3(0.0D, 0.0D, 0.0D);
        this.dimensions = type == null ? EntityDimensions.m_20395_(0.6F, 1.8F) : type.m_20680_();
        this.entityData = new SynchedEntityData(this);
        this.m_8097_();
    }

    protected void m_8097_() {
    }

    /**
     * Records the old position and rotation and counts the tick; in Minecraft the level does that
     * bookkeeping before calling tick, which then runs baseTick.
     */
    public void m_8119_() {
        this.f_19854_ = this.x;
        this.f_19855_ = this.y;
        this.f_19856_ = this.z;
        this.f_19859_ = this.yRot;
        this.f_19860_ = this.xRot;
        this.f_19797_++;
    }

    /**
     * Returns true unless invulnerable or removed, while Minecraft's base hurt marks the entity
     * hurt and returns false.
     */
    public boolean m_6469_(DamageSource source, float amount) {
        return !this.invulnerable && !this.removed;
    }

    public EntityType<?> m_6095_() {
        return this.type;
    }

    public Level m_9236_() {
        return this.level;
    }

    protected void setLevel(Level level) {
        this.level = level;
    }

    /**
     * Stand-in only: moves the entity into another level as the game does between dimensions: it leaves
     * its level's entity list, then, its level being the target, joins the target's (EntityJoinLevelEvent).
     */
    public void changeLevel(Level target) {
        if (target == this.level) {
            return;
        }
        if (this.level != null) {
            this.level.removeEntity(this);
        }
        this.level = target;
        target.m_7967_(this);
    }

    public MinecraftServer m_20194_() {
        return this.level == null ? null : this.level.m_7654_();
    }

    public int m_19879_() {
        return this.id;
    }

    public UUID m_20148_() {
        return this.uuid;
    }

    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    public String m_20149_() {
        return this.uuid.toString();
    }

    public CompoundTag getPersistentData() {
        if (this.persistentData == null) {
            this.persistentData = new CompoundTag();
        }
        return this.persistentData;
    }

    public SynchedEntityData m_20088_() {
        return this.entityData;
    }

    public RandomSource m_217043_() {
        return this.random;
    }

    public Component m_5446_() {
        return this.type == null ? Component.m_237113_("entity") : this.type.m_20676_();
    }

    public Component m_7755_() {
        return this.customName != null ? this.customName : this.m_5446_();
    }

    public void m_6593_(Component name) {
        this.customName = name;
    }

    public double m_20185_() {
        return this.x;
    }

    public double m_20186_() {
        return this.y;
    }

    public double m_20189_() {
        return this.z;
    }

    public Vec3 m_20182_() {
        return new Vec3(this.x, this.y, this.z);
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(this.x, this.y, this.z);
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_146884_(Vec3 pos) {
        this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        this.m_6034_(x, y, z);
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
        this.m_146922_(yRot);
        this.m_146926_(xRot);
        this.f_19859_ = yRot;
        this.f_19860_ = xRot;
    }

    public float m_146908_() {
        return this.yRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public float m_146909_() {
        return this.xRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    public void m_5616_(float yHeadRot) {
    }

    public void m_5618_(float yBodyRot) {
    }

    public Vec2 m_20155_() {
        return new Vec2(this.xRot, this.yRot);
    }

    /**
     * Angles are not wrapped and old rotations are not synced: dx = dz = -1 gives yaw -225 here
     * but 135 in Minecraft.
     */
    public void m_7618_(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? this.m_146892_() : this.m_20182_();
        double dx = target.f_82479_ - from.f_82479_;
        double dy = target.f_82480_ - from.f_82480_;
        double dz = target.f_82481_ - from.f_82481_;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        this.m_146926_((float) -(Math.atan2(dy, horizontal) * 180.0D / Math.PI));
        this.m_146922_((float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F);
        this.m_5616_(this.yRot);
    }

    public Vec3 m_20184_() {
        return this.deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    public EntityDimensions m_6972_(Pose pose) {
        return this.type == null ? this.dimensions : this.type.m_20680_();
    }

    public void m_6210_() {
        this.dimensions = this.m_6972_(this.pose);
    }

    public void m_7350_(EntityDataAccessor<?> key) {
    }

    public Pose m_20089_() {
        return this.pose;
    }

    public void m_20124_(Pose pose) {
        this.pose = pose;
    }

    public float m_20205_() {
        return this.dimensions.f_20377_;
    }

    public float m_20206_() {
        return this.dimensions.f_20378_;
    }

    public float m_20192_() {
        return this.m_20206_() * 0.85F;
    }

    public AABB m_20191_() {
        double halfWidth = this.m_20205_() / 2.0D;
        return new AABB(this.x - halfWidth, this.y, this.z - halfWidth, this.x + halfWidth, this.y + this.m_20206_(), this.z + halfWidth);
    }

    public float m_6143_() {
        return 0.0F;
    }

    public double m_20188_() {
        return this.y + this.m_20192_();
    }

    public Vec3 m_146892_() {
        return new Vec3(this.x, this.m_20188_(), this.z);
    }

    public Vec3 m_20299_(float partialTick) {
        double px = this.f_19854_ + (this.x - this.f_19854_) * partialTick;
        double py = this.f_19855_ + (this.y - this.f_19855_) * partialTick + this.m_20192_();
        double pz = this.f_19856_ + (this.z - this.f_19856_) * partialTick;
        return new Vec3(px, py, pz);
    }

    /**
     * partialTick is ignored; Minecraft interpolates from the previous rotation when it is below
     * 1.
     */
    public Vec3 m_20252_(float partialTick) {
        double pitch = this.xRot * (Math.PI / 180.0D);
        double yaw = -this.yRot * (Math.PI / 180.0D);
        double cosYaw = Math.cos(yaw);
        double sinYaw = Math.sin(yaw);
        double cosPitch = Math.cos(pitch);
        double sinPitch = Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public Vec3 m_20154_() {
        return this.m_20252_(1.0F);
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(this.m_20280_(other));
    }

    public double m_20280_(Entity other) {
        double dx = this.x - other.x;
        double dy = this.y - other.y;
        double dz = this.z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20238_(Vec3 pos) {
        double dx = this.x - pos.f_82479_;
        double dy = this.y - pos.f_82480_;
        double dz = this.z - pos.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20275_(double px, double py, double pz) {
        double dx = this.x - px;
        double dy = this.y - py;
        double dz = this.z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * vehicle is never assigned in this stub, so this always gives the entity itself and m_20202_
     * gives null.
     */
    public Entity m_20201_() {
        Entity root = this;
        while (root.vehicle != null) {
            root = root.vehicle;
        }
        return root;
    }

    /**
     * Yields just this entity; Minecraft's stream also includes all passengers, recursively.
     */
    public Stream<Entity> m_20199_() {
        return Stream.of(this);
    }

    public Entity m_20202_() {
        return this.vehicle;
    }

    public boolean m_20147_() {
        return this.invulnerable;
    }

    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void m_20225_(boolean silent) {
        this.silent = silent;
    }

    public boolean m_20142_() {
        return this.sprinting;
    }

    public void m_5496_(SoundEvent sound, float volume, float pitch) {
    }

    public void m_146850_(GameEvent event) {
    }

    public boolean m_6144_() {
        return this.shiftKeyDown;
    }

    public void m_20260_(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean m_20096_() {
        return this.onGround;
    }

    public void m_6853_(boolean onGround) {
        this.onGround = onGround;
    }

    /** In water: this stand-in has no fluids. */
    public boolean m_20072_() {
        return false;
    }

    /** In lava: this stand-in has no fluids. */
    public boolean m_20077_() {
        return false;
    }

    /**
     * Always false; Minecraft reads the invisible flag from synched data.
     */
    public boolean m_20145_() {
        return false;
    }

    public float m_274421_() {
        return this.maxUpStep;
    }

    public void m_274367_(float maxUpStep) {
        this.maxUpStep = maxUpStep;
    }

    public BlockState m_146900_() {
        return this.level == null ? null : this.level.m_8055_(this.m_20183_());
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_6072_() {
        return true;
    }

    public boolean m_6097_() {
        return false;
    }

    public boolean m_6087_() {
        return false;
    }

    public boolean m_6084_() {
        return !this.removed;
    }

    public boolean m_213877_() {
        return this.removed;
    }

    public void m_146870_() {
        this.removed = true;
    }

    public void m_6074_() {
        this.m_146870_();
    }

    public boolean isAddedToWorld() {
        return this.addedToWorld;
    }

    public void onAddedToWorld() {
        this.addedToWorld = true;
    }

    public void onRemovedFromWorld() {
        this.addedToWorld = false;
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        return null;
    }

    protected void m_7380_(CompoundTag tag) {
    }

    protected void m_7378_(CompoundTag tag) {
    }

    /**
     * Writes no position, motion or custom name, unlike Minecraft's save, so a round trip does not
     * restore them.
     */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128362_("UUID", this.uuid);
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.m_128566_(this.yRot));
        rotation.add(FloatTag.m_128566_(this.xRot));
        tag.m_128365_("Rotation", rotation);
        tag.m_128379_("Invulnerable", this.invulnerable);
        tag.m_128379_("NoGravity", this.noGravity);
        tag.m_128379_("Silent", this.silent);
        if (this.persistentData != null) {
            tag.m_128365_("ForgeData", this.persistentData.m_6426_());
        }
        this.m_7380_(tag);
        return tag;
    }

    /**
     * Reads no Rotation back although m_20240_ writes it; Minecraft's load restores position,
     * motion and rotation.
     */
    public void m_20258_(CompoundTag tag) {
        if (tag.m_128403_("UUID")) {
            this.uuid = tag.m_128342_("UUID");
        }
        this.invulnerable = tag.m_128471_("Invulnerable");
        this.noGravity = tag.m_128471_("NoGravity");
        this.silent = tag.m_128471_("Silent");
        if (tag.m_128425_("ForgeData", 10)) {
            this.persistentData = tag.m_128469_("ForgeData").m_6426_();
        }
        this.m_7378_(tag);
    }

    /**
     * Ignores the source; Minecraft also treats removed entities as invulnerable and lets some
     * sources bypass invulnerability.
     */
    public boolean m_6673_(DamageSource source) {
        return this.invulnerable;
    }

    public boolean m_20068_() {
        return this.noGravity;
    }

    public boolean m_204029_(TagKey<Fluid> fluidTag) {
        return false;
    }

    public boolean m_5830_() {
        return false;
    }

    /**
     * Always false; Minecraft's base entity accepts a passenger while it has none.
     */
    public boolean m_7337_(Entity entity) {
        return false;
    }

    /**
     * Empty here; Minecraft pushes the two entities apart.
     */
    public void m_7334_(Entity entity) {
    }

    protected void m_6088_() {
        this.m_146870_();
    }
}
