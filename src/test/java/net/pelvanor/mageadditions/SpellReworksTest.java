/*
 * Tests the spell reworks: firefly swarm lifespan, targeting and damage budget, ray of siphoning
 * lock-on and pulse ramp, and Aeromancy's updraft lift and slowness. It also covers attribute
 * modifiers from a staff held in the off hand. Each test starts a fresh server with one player,
 * "Mage", at the origin. After the test the server stops, the config file is deleted and the
 * overrides are reloaded, so a section saved through set does not carry into the next test. The
 * helpers spawn zombies, build damage sources, cast and fetch the swarm, tick until a condition
 * holds, and record per-tick health loss from repeated ray casts.
 */
package net.pelvanor.mageadditions;

import static org.junit.jupiter.api.Assertions.*;

import io.redspace.ironsspellbooks.entity.spells.firefly_swarm.FireflySwarmProjectile;
import io.redspace.ironsspellbooks.item.weapons.StaffItem;
import java.nio.file.*;
import java.util.*;
import java.util.function.BooleanSupplier;
import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.*;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.*;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.*;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.*;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.pelvanor.mageadditions.config.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class SpellReworksTest {
    static final String SWARM = "irons_spellbooks:firefly_swarm", RAY = "irons_spellbooks:ray_of_siphoning";
    static Path dir;
    static Host host;
    ServerLevel lvl;
    ServerPlayer p;

    /**
     * The host loads Aeromancy for the updraft tests; the server itself starts in join before each
     * test.
     */
    @BeforeAll static void start(@TempDir Path d) { dir = d; host = Host.start(false, d, "aeromancy"); }
    @BeforeEach void join() { lvl = host.startServer().overworld(); p = host.join("Mage", lvl, 0.5, 64, 0.5); }
    /**
     * Deleting the file and reloading drops any section a test saved.
     */
    @AfterEach void stop() throws Exception { host.stopServer(); Files.delete(dir.resolve("mage_additions.json")); CastTimeOverrides.reload(); }

    /**
     * Zombies spawn at y 64, the player's height, and are marked on the ground.
     */
    Zombie zombie(double x, double z) { Zombie e = EntityType.ZOMBIE.create(lvl); e.setPos(x, 64, z); e.setOnGround(true); lvl.addFreshEntity(e); return e; }
    /**
     * Both the direct and the causing entity are e, so owner, ally and attacker checks see e as
     * the attacker.
     */
    static DamageSource by(Entity e) { return new DamageSource(Holder.direct(new DamageType("mob", 0)), e, e); }
    /**
     * The test fails at once if the section cannot be saved.
     */
    static void set(String key, Object section) { assertTrue(CastTimeOverrides.saveSection(key, section).success()); }
    /**
     * Returns the first swarm found anywhere in the level, since the null bounding box searches
     * the whole level.
     */
    FireflySwarmProjectile swarm(int level) { assertTrue(host.cast(p, SWARM, level)); return lvl.getEntitiesOfClass(FireflySwarmProjectile.class, null, e -> true).get(0); }
    /**
     * Stops after 200 ticks even if the condition never holds; callers assert the outcome
     * afterwards.
     */
    void until(BooleanSupplier done) { for (int i = 0; i < 200 && !done.getAsBoolean(); i++) host.tick(1); }
    /** Casts the ray once a tick; returns the health the target lost on each tick. */
    List<Float> ray(LivingEntity target, int ticks) {
        List<Float> lost = new ArrayList<>();
        // Health is read before and right after the cast, before the tick, so each entry is what
        // that cast alone removed.
        for (int i = 0; i < ticks; i++) { float h = target.getHealth(); host.cast(p, RAY, 1); lost.add(h - target.getHealth()); host.tick(1); }
        return lost;
    }

    @Test void fireflySwarmOutlivesItsTimerFollowsItsOwnerAndStingsHostiles() {
        FireflySwarmProjectile swarm = swarm(1);
        // 250 ticks is past the point where the swarm with its switch off is removed, which
        // happens on tick 201.
        host.tick(250);
        assertTrue(swarm.isAlive());
        p.teleportTo(40.5, 64, 0.5);
        host.tick(1);
        assertEquals(40.5, swarm.getX());
        // After teleporting, the swarm snaps to the owner's x and to 0.75 of 1.8 above the feet,
        // 64 + 1.35 = 65.35.
        assertEquals(64 + 1.8 * 0.75, swarm.getY(), 1e-6);
        p.teleportTo(48.5, 64, 0.5);
        host.tick(40);
        // Within 5 blocks, since 25 is the squared distance.
        assertTrue(swarm.distanceToSqr(p) < 25, "follows its owner");
        Zombie z = zombie(43.5, 0.5);
        until(() -> z.getHealth() < 20);
        // A single sting at level 1 takes the zombie from 20 to 18.
        assertEquals(18, z.getHealth());
    }

    @Test void swarmTargetsWhatTheOwnerHitThenWhatHitTheOwnerThenTheNearestHostileNeverACreativePlayer() {
        host.join("Builder", lvl, 2.5, 64, 0.5).setGameMode(GameType.CREATIVE);
        ServerPlayer rogue = host.join("Rogue", lvl, 6.5, 64, 0.5);
        // The near zombie is 5 blocks from the owner and the hit one is 8, while the creative
        // Builder is only 2 away.
        Zombie near = zombie(0.5, 5.5), hit = zombie(-7.5, 0.5);
        host.hurt(p, by(rogue), 1);
        host.hurt(hit, by(p), 1);
        FireflySwarmProjectile swarm = swarm(1);
        // The cast's own aimed target is cleared, so the swarm picks a target on its own ticks.
        assertNull(swarm.getTarget(), "the target aimed at by the cast is dropped");
        host.tick(10);
        // Priority one: what the owner last hurt, even though it is the farthest.
        assertEquals(hit, swarm.getTarget());
        hit.setHealth(0);
        host.tick(10);
        // After that target dies, the swarm turns to what hurt the owner.
        assertEquals(rogue, swarm.getTarget());
        rogue.setHealth(0);
        host.tick(10);
        // Last, the nearest hostile; the closer creative player is never chosen.
        assertEquals(near, swarm.getTarget());
    }

    @SuppressWarnings("unchecked")
    @Test void budgetSwarmTakesNoDamageCountsOnlyHealthRemovedKeepsItThroughSaveAndDiesWhenSpent() {
        FireflySwarmConfig c = new FireflySwarmConfig();
        c.damage_budget = 10;
        set("firefly_swarm", c);
        Zombie weak = zombie(0.5, 3.5);
        weak.setHealth(2);
        FireflySwarmProjectile swarm = swarm(3);
        // In budget mode the swarm cannot be picked and refuses damage, so its health stays 20.
        assertFalse(swarm.isPickable());
        assertFalse(host.hurt(swarm, by(weak), 5));
        assertEquals(20, swarm.getHealth());
        // The weak zombie had 2 health, so only 2 counts toward the budget, not the full sting.
        until(() -> !weak.isAlive());
        Zombie strong = zombie(0.5, 8.5);
        until(() -> strong.getHealth() < 20);
        // The strong zombie loses one 6-point sting, for 8 spent in total, still under 10.
        assertEquals(14, strong.getHealth());
        assertTrue(swarm.isAlive(), "2 + 6 dealt of 10");
        FireflySwarmProjectile loaded = new FireflySwarmProjectile((EntityType<FireflySwarmProjectile>) swarm.getType(), lvl);
        // The swarm is copied into a fresh entity through save and load, and the old one is
        // discarded. If the spent 8 were lost, the copy would need two more stings and leave the
        // zombie at 2.
        loaded.load(swarm.saveWithoutId(new CompoundTag()));
        swarm.discard();
        lvl.addFreshEntity(loaded);
        until(loaded::isRemoved);
        assertTrue(loaded.isRemoved());
        // One more 6-point sting takes the spent total to 14, past 10, and the swarm is removed.
        // The sting is not cut down to the 2 left.
        assertEquals(8, strong.getHealth());
    }

    @Test void healthSwarmHasTheConfiguredHealthAndIgnoresItsOwnerAndAllies() {
        FireflySwarmConfig c = new FireflySwarmConfig();
        c.lifespan_mode = "health";
        c.health = 30;
        set("firefly_swarm", c);
        var board = host.server.getScoreboard();
        var team = board.addPlayerTeam("guild");
        ServerPlayer ally = host.join("Ally", lvl, 2.5, 64, 0.5);
        board.addPlayerToTeam("Mage", team);
        board.addPlayerToTeam("Ally", team);
        FireflySwarmProjectile swarm = swarm(1);
        // Health mode uses the configured 30 as the swarm's health and leaves it pickable.
        assertEquals(30, swarm.getHealth());
        assertTrue(swarm.isPickable());
        assertFalse(host.hurt(swarm, by(p), 5));
        // Hits from the owner and from a teammate on the same scoreboard team are refused.
        assertFalse(host.hurt(swarm, by(ally), 5));
        assertTrue(host.hurt(swarm, by(zombie(5, 5)), 5));
        // A zombie's 5-point hit is taken, 30 to 25.
        assertEquals(25, swarm.getHealth());
    }

    @Test void swarmWithItsSwitchOffKeepsTheCastTargetAndItsTimer() {
        FireflySwarmConfig c = new FireflySwarmConfig();
        c.enabled = false;
        set("firefly_swarm", c);
        Zombie z = zombie(0.5, 5.5);
        FireflySwarmProjectile swarm = swarm(1);
        // With the switch off, the target aimed at by the cast is kept.
        assertEquals(z, swarm.getTarget());
        host.tick(200);
        assertTrue(swarm.isAlive());
        host.tick(1);
        // It is alive after 200 ticks and removed on the next one, so the original timer ends it.
        assertTrue(swarm.isRemoved());
    }

    @Test void rayLocksOnAtTheConfiguredRangeAndDrainsInPulsesPastHurtCooldownWhileTheAimMoves() {
        Zombie z = zombie(0.5, 14.5);
        // Another zombie's hit first puts the target in its hurt cooldown, so the ray must drain
        // past it.
        host.hurt(z, by(zombie(9, 9)), 5);
        List<Float> lost = ray(z, 1);
        // Turning 90 degrees away after lock-on shows the lock no longer needs the aim.
        p.setYRot(90);
        lost.addAll(ray(z, 9));
        // Damage lands on even ticks only, one pulse every other tick across all ten.
        for (int i = 0; i < 10; i++) assertEquals(i % 2 == 0, lost.get(i) > 0, "pulse on tick " + i);
        // The first pulse is 0.2 of 1.75, that is 0.35.
        assertEquals(1.75F * 0.2F, lost.get(0), 1e-4);
        assertTrue(z.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
    }

    @Test void rayPulsesRampToTheMaxMultiplierOverTheRampTime() {
        Zombie z = zombie(0.5, 6.5);
        List<Float> lost = ray(z, 41);
        assertEquals(0.35F, lost.get(0), 1e-4);
        // Pulses ramp linearly from 0.35 to twice that over 30 ticks. At tick 16 this is 0.35 * (1
        // + 16/30) ≈ 0.537; from tick 30 on it stays at 0.7.
        assertEquals(0.35F * (1 + 16 / 30F), lost.get(16), 1e-4);
        assertEquals(0.7F, lost.get(30), 1e-4);
        assertEquals(0.7F, lost.get(40), 1e-4);
    }

    @Test void rayLockEndsWhenSightOrRangeIsLostAndSlowsOnlyWhenSet() {
        RayOfSiphoningConfig c = new RayOfSiphoningConfig();
        c.slow_target = false;
        set("ray_of_siphoning", c);
        Zombie z = zombie(0.5, 6.5);
        ray(z, 1);
        p.setYRot(90);
        // Facing away and with stone between player and target, line of sight is lost: the lock
        // ends and no new lock forms.
        lvl.setBlock(new BlockPos(0, 65, 3), Blocks.STONE.defaultBlockState(), 3);
        assertEquals(List.of(0F, 0F, 0F, 0F), ray(z, 4));
        lvl.setBlock(new BlockPos(0, 65, 3), Blocks.AIR.defaultBlockState(), 3);
        p.setYRot(0);
        ray(z, 1);
        // Moving the relocked target to 17 blocks, past the 14.5 that locked earlier, ends the
        // lock again.
        z.setPos(0.5, 64, 17.5);
        assertEquals(List.of(0F, 0F, 0F, 0F), ray(z, 4));
        assertFalse(z.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
    }

    @Test void rayWithItsSwitchOffKeepsItsRangeDamageAndHurtCooldown() {
        RayOfSiphoningConfig c = new RayOfSiphoningConfig();
        c.enabled = false;
        set("ray_of_siphoning", c);
        Zombie far = zombie(0.5, 14.5);
        // With the switch off, a target at 14 blocks is out of range.
        assertEquals(List.of(0F), ray(far, 1));
        far.discard();
        Zombie z = zombie(0.5, 6.5);
        // A 1-point hit on the first tick, then nothing for four ticks while the hurt cooldown
        // holds.
        assertEquals(List.of(1F, 0F, 0F, 0F, 0F), ray(z, 5));
        assertFalse(z.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
    }

    @Test void updraftLiftsHarderSoftensItsSlownessAndSendsAPlayerItsMotion() {
        ServerPlayer target = host.join("Target", lvl, 3.5, 64, 0.5);
        Zombie z = zombie(0.5, 3.5);
        host.finishRecast(p, "aeromancy:updraft", z, target);
        for (LivingEntity e : List.of(z, target)) {
            // Zombies and players are both lifted to y velocity 1.6 and get slowness amplifier 1
            // for 100 ticks.
            assertEquals(1.6, e.getDeltaMovement().y, 1e-9);
            assertEquals(1, e.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
            assertEquals(100, e.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getDuration());
        }
        // The player is also sent its new motion, so the lift reaches the client.
        assertEquals(1.6, target.connection.sentPackets().stream().filter(k -> k instanceof ClientboundSetEntityMotionPacket).map(k -> (ClientboundSetEntityMotionPacket) k).findFirst().orElseThrow().getYa(), 1e-9);
    }

    @Test void updraftLeavesOtherSlownessAndWithItsSwitchOffActsAsItsOwn() {
        Zombie slowed = zombie(0.5, 3.5);
        slowed.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200, 3));
        host.finishRecast(p, "aeromancy:updraft", slowed);
        // A stronger slowness already on the target (amplifier 3) is not replaced by the rework's
        // amplifier 1.
        assertEquals(3, slowed.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        UpdraftConfig c = new UpdraftConfig();
        c.enabled = false;
        set("updraft", c);
        ServerPlayer target = host.join("Target", lvl, 3.5, 64, 0.5);
        host.finishRecast(p, "aeromancy:updraft", target);
        // With the switch off, the lift is 1.0 and slowness amplifier 3, and no motion packet is
        // sent.
        assertEquals(1.0, target.getDeltaMovement().y, 1e-9);
        assertEquals(3, target.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertTrue(target.connection.sentPackets().stream().noneMatch(k -> k instanceof ClientboundSetEntityMotionPacket));
    }

    static ResourceLocation id(String ns, String path) { return ResourceLocation.fromNamespaceAndPath(ns, path); }
    /**
     * Three modifiers in the given slot group: +10 max health, +5 attack damage and -2 attack
     * speed, all added as flat values.
     */
    static Item.Properties staffMods(EquipmentSlotGroup group) {
        return new Item.Properties().attributes(ItemAttributeModifiers.builder()
                .add(Attributes.MAX_HEALTH, new AttributeModifier(id("irons_spellbooks", "staff_health"), 10, AttributeModifier.Operation.ADD_VALUE), group)
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(id("irons_spellbooks", "staff_damage"), 5, AttributeModifier.Operation.ADD_VALUE), group)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(id("irons_spellbooks", "staff_speed"), -2, AttributeModifier.Operation.ADD_VALUE), group).build());
    }
    /**
     * Registers the item under a hashCode-based id so each call gets its own registry entry, puts
     * it in the off hand and returns max health.
     */
    double offhandHealth(Item item) { p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Registry.register(BuiltInRegistries.ITEM, id("test", "i" + item.hashCode()), item))); return p.getAttributeValue(Attributes.MAX_HEALTH); }

    @Test void staffInTheOffHandGivesItsMainHandModifiersButAttackDamageAndSpeed() {
        // The off-hand staff adds its +10 health, 20 to 30, under an id rewritten as
        // mageadditions:offhand_staff/<namespace>/<path>.
        assertEquals(30, offhandHealth(new StaffItem(staffMods(EquipmentSlotGroup.MAINHAND))));
        assertNotNull(p.getAttribute(Attributes.MAX_HEALTH).getModifier(id("mageadditions", "offhand_staff/irons_spellbooks/staff_health")));
        assertEquals(2, p.getAttributeValue(Attributes.ATTACK_DAMAGE));
        // Attack damage and speed stay at 2 and 4, so the staff's +5 and -2 are not applied from
        // the off hand.
        assertEquals(4, p.getAttributeValue(Attributes.ATTACK_SPEED));
    }

    @Test void onlyStavesAndStaffTaggedItemsGiveOffHandModifiersAndOnlyOnce() {
        // A plain item with the same main-hand modifiers adds nothing.
        assertEquals(20, offhandHealth(new Item(staffMods(EquipmentSlotGroup.MAINHAND))));
        Item wand = new Item(staffMods(EquipmentSlotGroup.MAINHAND));
        ((MappedRegistry<Item>) BuiltInRegistries.ITEM).bindTags(Map.of(TagKey.create(Registries.ITEM, id("irons_spellbooks", "staff")), List.of(Holder.direct(wand))));
        // Binding an item to the irons_spellbooks staff tag is enough for it to count as a staff.
        assertEquals(30, offhandHealth(wand));
        assertEquals(30, offhandHealth(new StaffItem(staffMods(EquipmentSlotGroup.HAND))));
        // A HAND-group modifier already applies in the off hand, so it is counted once: 30, not
        // 40, and no offhand_staff copy is added.
        assertNull(p.getAttribute(Attributes.MAX_HEALTH).getModifier(id("mageadditions", "offhand_staff/irons_spellbooks/staff_health")));
    }
}
