// Stand-in host (stubs/): plays NeoForge's mod loader and the game around the mod, in the game's order: constructs
// the mods, fires the registry, payload and creative-tab events, runs a server with the overworld, the nether and
// Iron's pocket dimension, lets players join, act, cast and leave, and stops. `main` is the start command for each side.
package standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.api.events.SpellPreCastEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.capabilities.magic.MultiTargetEntityCastData;
import io.redspace.ironsspellbooks.capabilities.magic.PocketDimensionManager;
import io.redspace.ironsspellbooks.capabilities.magic.RecastInstance;
import io.redspace.ironsspellbooks.capabilities.magic.RecastResult;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import net.pelvanor.mageadditions.MageAdditions;
import net.pelvanor.mageadditions.MageAdditionsClient;

public final class Host {
    private static Host current;
    public final boolean client;
    public final IEventBus modBus = BusBuilder.builder().build();
    public final IEventBus ironsBus = BusBuilder.builder().build();
    /** Saved data of every dimension, kept across server restarts as a world folder would be. */
    public final Map<String, Map<String, CompoundTag>> savedData = new HashMap<>();
    /** Blocks of every dimension, kept across server restarts as a world folder would be. */
    public final Map<String, Map<BlockPos, BlockState>> savedBlocks = new HashMap<>();
    public MinecraftServer server;

    private Host(boolean client) { this.client = client; }

    /** The loader's part: constructs Iron's and this mod (and the client side), then fires the loading events once. */
    public static synchronized Host start(boolean client, Path configDir, String... optionalMods) {
        FMLPaths.CONFIGDIR.set(configDir);
        // The mods already constructed stay loaded; the optional ones are those this run names.
        ModList.get().loadedIds().retainAll(List.of("irons_spellbooks", "mageadditions"));
        ModList.get().loadedIds().addAll(List.of("minecraft", "neoforge"));
        ModList.get().loadedIds().addAll(List.of(optionalMods));
        if (current == null) {
            Host host = new Host(client);
            new IronsSpellbooks(host.ironsBus, new ModContainer("irons_spellbooks", host.ironsBus));
            if (List.of(optionalMods).contains("aeromancy")) com.snackpirate.aeromancy.spells.AASpells.register(host.ironsBus);
            ModContainer container = new ModContainer("mageadditions", host.modBus);
            new MageAdditions(host.modBus, container);
            if (client) new MageAdditionsClient(host.modBus, container);
            host.fireRegistries();
            host.modBus.post(new RegisterPayloadHandlersEvent());
            host.buildCreativeTabs();
            current = host;
        }
        return current;
    }

    /** Blocks first, then items, then every other registry, as NeoForge orders its RegisterEvents. */
    private void fireRegistries() {
        List<Registry<?>> order = new ArrayList<>();
        order.add(BuiltInRegistries.BLOCK);
        order.add(BuiltInRegistries.ITEM);
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) if (!order.contains(registry)) order.add(registry);
        for (Registry<?> registry : order) {
            net.neoforged.neoforge.registries.RegisterEvent event = new net.neoforged.neoforge.registries.RegisterEvent(registry);
            ironsBus.post(event);
            modBus.post(event);
        }
    }

    /** The creative tabs are built as the game does, each tab's generator then NeoForge's build event on every mod bus. */
    public void buildCreativeTabs() {
        CreativeModeTabs.tryRebuildTabContents(FeatureFlagSet.of(), false, RegistryAccess.EMPTY);
    }

    // ---- the server ----

    public MinecraftServer startServer() {
        List<ResourceKey<Level>> dimensions = List.of(Level.OVERWORLD, Level.NETHER, PocketDimensionManager.POCKET_DIMENSION);
        if (client) {
            IntegratedServer integrated = new IntegratedServer(savedData, dimensions);
            Minecraft.getInstance().singleplayerServer = integrated;
            server = integrated;
        } else {
            server = new MinecraftServer(savedData, dimensions);
        }
        for (ServerLevel level : server.getAllLevels()) savedBlocks.getOrDefault(level.dimension().location().toString(), Map.of()).forEach((pos, state) -> level.setBlock(pos, state, 3));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        return server;
    }

    public ServerLevel overworld() { return server.overworld(); }
    public ServerLevel pocket() { return server.getLevel(PocketDimensionManager.POCKET_DIMENSION); }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(server));
            // NeoForge posts ServerTickEvent.Pre and Post from inside tickServer, but this host
            // posts them around the call. The supplier here always reports time left, whereas the
            // real server's supplier turns false once the tick's time budget is spent.
            server.tickServer(() -> true);
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        }
    }

    public void stopServer() {
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) leave(player);
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.saveAllChunks(true, true, true);
        for (ServerLevel level : server.getAllLevels()) savedBlocks.put(level.dimension().location().toString(), new HashMap<>(level.blockMap()));
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        if (client) Minecraft.getInstance().singleplayerServer = null;
    }

    // ---- players acting as in the game ----

    public ServerPlayer join(String name, ServerLevel level, double x, double y, double z) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(id, name));
        player.teleportTo(x, y, z);
        server.getPlayerList().placeNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void leave(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().remove(player);
    }

    public void changeDimension(ServerPlayer player, ServerLevel to, double x, double y, double z) {
        ResourceKey<Level> from = player.serverLevel().dimension();
        player.teleportTo(to, x, y, z, player.getYRot(), player.getXRot());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, from, to.dimension()));
    }

    /** Right-click on a block: the event, then the block's useItemOn, then useWithoutItem when it passes. */
    public void useOn(ServerPlayer player, InteractionHand hand, BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        BlockState state = player.level().getBlockState(pos);
        ItemStack stack = player.getItemInHand(hand);
        // Unlike the game's server-side block use, this never falls back to the held item's own
        // useOn when the block passes. It also runs useWithoutItem for either hand, and it reads
        // nothing from the event beyond cancellation.
        if (stack.isEmpty() || state.useItemOn(stack, player.level(), player, hand, hit) == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
            state.useWithoutItem(player.level(), player, hit);
        }
    }

    /** Right-click with an item: the event, then the item's use unless cancelled. */
    public InteractionResult use(ServerPlayer player, InteractionHand hand) {
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return event.getCancellationResult();
        // The game also puts the stack returned by use back into the player's hand and checks item
        // cooldowns first; here the returned holder is reduced to its result and the hand is left
        // as it was.
        return player.getItemInHand(hand).getItem().use(player.level(), player, hand).getResult();
    }

    public boolean place(ServerPlayer player, BlockPos pos, BlockState state, ItemStack stack) {
        // NeoForge fires EntityPlaceEvent after the block is set and restores the old block when
        // the event is cancelled. Here the event is fired before the block is set, so handlers
        // still see the old block at pos, and the stack is never consumed.
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(player.level(), pos, state, player)).isCanceled()) return false;
        player.level().setBlock(pos, state, 3);
        state.getBlock().setPlacedBy(player.level(), pos, state, player, stack);
        return true;
    }

    public boolean breakBlock(ServerPlayer player, BlockPos pos) {
        BlockState state = player.level().getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(player.level(), pos, state, player)).isCanceled()) return false;
        // A real player break also runs the block's destroy hooks and drops its items; here the
        // block only becomes air.
        return player.level().setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
    }

    /** A (sticky) piston at pos facing dir extends, pushing its line of blocks, or retracts, pulling one back; unless cancelled. */
    public boolean piston(ServerLevel level, BlockPos pos, Direction dir, boolean extend) {
        if (NeoForge.EVENT_BUS.post(new PistonEvent.Pre(level, pos, dir, extend)).isCanceled()) return false;
        PistonStructureResolver resolver = new PistonStructureResolver(level, pos, dir, extend);
        if (!resolver.resolve()) return false;
        // Blocks the piston would destroy become air here without dropping anything.
        resolver.getToDestroy().forEach(p -> level.setBlock(p, Blocks.AIR.defaultBlockState(), 3));
        int step = extend ? 1 : -1;
        for (int i = resolver.getToPush().size() - 1; i >= 0; i--) {
            BlockPos p = resolver.getToPush().get(i);
            // The game moves these blocks through moving-piston block entities over several ticks,
            // places the piston head and then fires PistonEvent.Post. Here every block jumps to
            // its new cell at once, no head is placed and no Post event follows.
            level.setBlock(p.offset(dir.getStepX() * step, dir.getStepY() * step, dir.getStepZ() * step), level.getBlockState(p), 3);
            level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
        }
        return true;
    }

    /** An explosion destroys the breakable blocks within radius of centre, less those the Detonate event takes out. */
    public void explode(ServerLevel level, BlockPos centre, int radius) {
        List<BlockPos> affected = new ArrayList<>();
        for (int x = -radius; x <= radius; x++) for (int y = -radius; y <= radius; y++) for (int z = -radius; z <= radius; z++) {
            BlockPos p = centre.offset(x, y, z);
            // The game traces rays from the centre and stops them by blast resistance, and
            // NeoForge fires ExplosionEvent.Start before that. Here the explosion takes a solid
            // sphere of every non-air block whose destroy speed is not negative, with no Start
            // event.
            if (x * x + y * y + z * z <= radius * radius && !level.getBlockState(p).isAir() && level.getBlockState(p).getDestroySpeed(level, p) >= 0) affected.add(p);
        }
        // The game's Detonate event also carries the entities the blast will hit; here only the
        // block list is offered, and no entity is damaged and no block drops anything.
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, affected));
        affected.forEach(p -> level.setBlock(p, Blocks.AIR.defaultBlockState(), 3));
    }

    /** A cast as Iron's makes it: the pre-cast event, the spell's own conditions, then onCast. */
    public boolean cast(ServerPlayer player, String spellId, int level) {
        AbstractSpell spell = SpellRegistry.getSpell(ResourceLocation.parse(spellId));
        // Iron's Restrictions refuses a cast whose rarity the player has not unlocked.
        if (ModList.get().isLoaded("irons_restrictions") && !spell.irons_Restrictions$hasUnlockedRarity(spell, level, player)) return false;
        if (NeoForge.EVENT_BUS.post(new SpellPreCastEvent(player, spellId)).isCanceled()) return false;
        // Iron's keeps one magic data per player, so mana, cooldowns and cast time apply to each
        // cast. A fresh MagicData here means every cast starts with none of them, and onCast runs
        // at once.
        MagicData data = new MagicData();
        if (!spell.checkPreCastConditions(player.level(), level, player, data)) return false;
        spell.onCast(player.level(), level, player, CastSource.SPELLBOOK, data);
        return true;
    }

    /** A recast spell's recasts end as Iron's ends them: the spell's onRecastFinished with the targets its cast kept. */
    public void finishRecast(ServerPlayer player, String spellId, LivingEntity... targets) {
        SpellRegistry.getSpell(ResourceLocation.parse(spellId)).onRecastFinished(player, new RecastInstance(spellId), RecastResult.USED_ALL_RECASTS, new MultiTargetEntityCastData(targets));
    }

    public boolean hurt(LivingEntity target, DamageSource source, float amount) {
        LivingIncomingDamageEvent event = new LivingIncomingDamageEvent(target, source, amount);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return false;
        return target.hurt(source, event.getAmount());
    }

    // ---- the start commands ----

    public static void main(String[] args) throws Exception {
        boolean client = args.length > 0 && args[0].equals("client");
        String dir = System.getProperty("mageadditions.configDir");
        Path config = dir != null ? Files.createDirectories(Path.of(dir)) : Files.createTempDirectory("mageadditions-config");
        Host host = start(client, config);
        MageAdditions.LOGGER.info("Registered: {}", host.registered());
        try (var files = Files.list(config)) {
            files.sorted().forEach(file -> MageAdditions.LOGGER.info("Settings loaded from {}", file));
        }
        List<String> expected = loadMixinTargets();
        MageAdditions.LOGGER.info("Mixins applied: {} of {} for this side {}", StandinAgent.APPLIED.size(), expected.size(), new TreeSet<>(StandinAgent.APPLIED));
        if (!StandinAgent.APPLIED.containsAll(expected) || !StandinAgent.FAILURES.isEmpty()) {
            throw new IllegalStateException("Mixins not applied: " + expected.stream().filter(m -> !StandinAgent.APPLIED.contains(m)).toList() + " " + StandinAgent.FAILURES);
        }
        host.startServer();
        ServerPlayer player = host.join("Dev", host.overworld(), 0.5, 64, 0.5);
        host.tick(40);
        MageAdditions.LOGGER.info("Server ticked {} times with {} player(s)", host.server.getTickCount(), host.server.getPlayerList().getPlayers().size());
        if (client) ClientSide.run(host, player, args.length > 1 ? Path.of(args[1]) : Path.of("target"));
        host.stopServer();
        MageAdditions.LOGGER.info("Mixins applied: {}; failed: {}", StandinAgent.APPLIED.size(), StandinAgent.FAILURES);
        System.exit(StandinAgent.FAILURES.isEmpty() ? 0 : 1);
    }

    /**
     * Loads the target classes of every mixin listed for this side in mageadditions.mixins.json, so each is applied
     * (or fails) now, and returns the listed mixin class names.
     */
    public static List<String> loadMixinTargets() throws Exception {
        JsonObject config;
        try (var in = ClassLoader.getSystemResourceAsStream("mageadditions.mixins.json")) {
            config = JsonParser.parseReader(new java.io.InputStreamReader(in)).getAsJsonObject();
        }
        String pkg = config.get("package").getAsString();
        List<String> mixins = new ArrayList<>();
        for (String section : StandinAgent.client ? List.of("mixins", "client") : List.of("mixins")) {
            if (config.has(section)) config.getAsJsonArray(section).forEach(e -> mixins.add(pkg + "." + e.getAsString()));
        }
        for (String mixin : mixins) {
            ClassNode node = new ClassNode();
            try (var in = ClassLoader.getSystemResourceAsStream(mixin.replace('.', '/') + ".class")) {
                new ClassReader(in.readAllBytes()).accept(node, ClassReader.SKIP_CODE);
            }
            for (AnnotationNode annotation : node.invisibleAnnotations == null ? List.<AnnotationNode>of() : node.invisibleAnnotations) {
                if (!annotation.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) continue;
                for (int i = 0; i < annotation.values.size(); i += 2) {
                    Object value = annotation.values.get(i + 1);
                    if (!(value instanceof List<?> list)) continue;
                    for (Object target : list) {
                        String name = target instanceof Type type ? type.getClassName() : target.toString();
                        Class.forName(name, true, ClassLoader.getSystemClassLoader());
                    }
                }
            }
        }
        return mixins;
    }

    /** Ids this mod put into each registry. */
    public Map<String, List<String>> registered() {
        Map<String, List<String>> out = new java.util.TreeMap<>();
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            for (ResourceLocation id : registry.keySet()) {
                if (id.getNamespace().equals("mageadditions")) out.computeIfAbsent(registry.key().location().toString(), k -> new ArrayList<>()).add(id.getPath());
            }
        }
        return out;
    }
}
