package net.pelvanor.mageadditions.server.temporaryblock;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** One temporarily replaced block: where it is, who placed it, and what to put back. */
public record TemporaryBlockRecord(String dimension, BlockPos pos, UUID ownerId, BlockState originalState, BlockState temporaryState) {}
