/*
 * Draws each synced offline-player echo as a full player model while the local player has the
 * planar sight effect, once per frame after entities. Each echo UUID maps to one cached fake
 * RemotePlayer. That cache is emptied when the client level changes and pruned against the echo
 * list whenever OfflineEchoClientState's revision moves. Each echo's stored position, rotation and
 * equipment are copied onto its model before it is drawn relative to the camera.
 */
package net.pelvanor.mageadditions.client;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.blaze3d.vertex.PoseStack;

import io.redspace.ironsspellbooks.registries.MobEffectRegistry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.pelvanor.mageadditions.MageAdditions;
import net.pelvanor.mageadditions.network.payload.OfflineEchoSyncPayload;
import net.pelvanor.mageadditions.server.offlineecho.OfflineEchoSavedData;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

public final class OfflineEchoRenderer {
    /**
     * Models hold a reference to the level they were built in, so the map is only valid for
     * lastLevel.
     */
    private static final Map<UUID, EchoRenderPlayer> MODELS = new HashMap<>();
    private static ClientLevel lastLevel;
    /**
     * -1 differs from the state's starting revision of 0, so the first frame always prunes.
     */
    private static int lastRevision = -1;

    private OfflineEchoRenderer() {
    }

    private static final class EchoRenderPlayer extends RemotePlayer {
        private EchoRenderPlayer(ClientLevel level, GameProfile profile) {
            super(level, profile);
        }

        /**
         * The skin comes from the model's own game profile, including any textures property set
         * when the model was built.
         */
        @Override
        public PlayerSkin getSkin() {
            return Minecraft.getInstance().getSkinManager().getInsecureSkin(getGameProfile());
        }
    }

    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) return;
        // This runs before the effect check, so echoes from a left dimension are cleared even
        // while nothing is drawn.
        OfflineEchoClientState.checkWorld();
        if (!minecraft.player.hasEffect(MobEffectRegistry.PLANAR_SIGHT)) return;
        if (lastLevel != minecraft.level) {
            lastLevel = minecraft.level;
            MODELS.clear();
            lastRevision = -1;
        }
        List<OfflineEchoSyncPayload.Entry> current = OfflineEchoClientState.current();
        // Pruning happens only when the list changed, so models for echoes still present keep
        // their profile and skin.
        if (lastRevision != OfflineEchoClientState.revision()) {
            var uuids = new HashSet<UUID>();
            for (OfflineEchoSyncPayload.Entry echo : current) uuids.add(echo.uuid());
            MODELS.keySet().removeIf(uuid -> !uuids.contains(uuid));
            lastRevision = OfflineEchoClientState.revision();
        }

        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        for (OfflineEchoSyncPayload.Entry echo : current) {
            double distSqr = cam.distanceToSqr(echo.x(), echo.y(), echo.z());
            // 16,384 is 128 squared, so echoes more than 128 blocks from the camera are skipped.
            if (distSqr > 16_384) continue;
            try {
                EchoRenderPlayer model = MODELS.computeIfAbsent(echo.uuid(), uuid -> {
                    GameProfile profile = new GameProfile(uuid, echo.name());
                    // A blank skin value adds no textures property, and a blank signature yields
                    // an unsigned property.
                    if (!echo.skinValue().isBlank()) {
                        profile.getProperties().put("textures", echo.skinSignature().isBlank()
                                ? new Property("textures", echo.skinValue())
                                : new Property("textures", echo.skinValue(), echo.skinSignature()));
                    }
                    EchoRenderPlayer player = new EchoRenderPlayer(minecraft.level, profile);
                    player.setCustomName(Component.literal(echo.name() + " (offline)"));
                    player.setCustomNameVisible(true);
                    return player;
                });
                model.setPos(echo.x(), echo.y(), echo.z());
                model.setYRot(echo.yaw());
                model.setXRot(echo.pitch());
                // Copying the new pose into the previous-tick fields stops partial-tick
                // interpolation from sliding the model in from its old spot.
                model.setOldPosAndRot();
                model.yBodyRot = echo.yaw();
                model.yBodyRotO = echo.yaw();
                model.yHeadRot = echo.yaw();
                model.yHeadRotO = echo.yaw();
                // Equipment is read by index parallel to SLOTS, so each echo's list needs at least
                // SLOTS.size() entries; a shorter list throws and is caught below.
                for (int i = 0; i < OfflineEchoSavedData.SLOTS.size(); i++) {
                    model.setItemSlot(OfflineEchoSavedData.SLOTS.get(i), echo.equipment().get(i));
                }
                pose.pushPose();
                try {
                    // The renderer draws relative to the pose origin, which sits at the camera,
                    // hence the echo-minus-camera offset.
                    pose.translate(echo.x() - cam.x, echo.y() - cam.y, echo.z() - cam.z);
                    // The skin's model type picks the wide or slim player renderer, and a missing
                    // one just skips the draw.
                    PlayerRenderer renderer = (PlayerRenderer) minecraft.getEntityRenderDispatcher().getSkinMap().get(model.getSkin().model());
                    if (renderer != null) {
                        renderer.render(model, echo.yaw(), event.getPartialTick().getGameTimeDeltaPartialTick(false), pose, buffers, 0xF000F0);
                    }
                } finally {
                    pose.popPose();
                }
            } catch (RuntimeException exception) {
                MageAdditions.LOGGER.warn("Failed to render offline player echo for {}", echo.name(), exception);
            }
        }
        // Flushes the batched buffers so this frame's echoes reach the screen.
        buffers.endBatch();
    }
}
