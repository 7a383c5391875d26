/*
 * Places a non-solid block that owns a ModelBlockEntity and leaves all drawing to that block
 * entity's renderer. A use while player.m_6144_() holds sends AdjustModelScaleC2SPacket to the
 * server from the side where level.m_5776_() is true. Any other use is handled on the side where
 * m_5776_ is false and the player is a ServerPlayer. That branch rescans RuntimeModelRegistry and
 * sends that one player the model id list and the block's current id, so a selection screen can
 * open there. Both branches end with the same side-dependent InteractionResult.
 */
package com.zallatro.block;

import com.zallatro.block.entity.ModelBlockEntity;
import com.zallatro.model.RuntimeModelRegistry;
import com.zallatro.network.AdjustModelScaleC2SPacket;
import com.zallatro.network.NetworkHandler;
import com.zallatro.network.OpenModelSelectionScreenS2CPacket;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.PacketDistributor;

/**
 * See-through block whose model is drawn by its block entity's renderer. Right-click opens the
 * model selection; Shift right-click grows the model by one scale step.
 */
public class ModelBlock extends Block implements EntityBlock {

    public ModelBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60978_(1.0f).m_60955_());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each placed block gets its own block entity, which holds the model id, scale and yaw
        // read by this block and the renderer.
        return new ModelBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // ENTITYBLOCK_ANIMATED keeps the block out of the normal block mesh, so only the block
        // entity renderer draws it.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (player.m_6144_()) {
            // The server applies the configured step; only the sign of SCALE_STEP is used.
            if (level.m_5776_()) {
                // The packet leaves only from the m_5776_ side. The other side does nothing in
                // this branch and gets the change through that packet.
                NetworkHandler.CHANNEL.sendToServer(new AdjustModelScaleC2SPacket(pos, ModelBlockEntity.SCALE_STEP));
            }
            // The result depends only on the side flag, so the two sides report different results
            // for the same click.
            return InteractionResult.m_19078_(level.m_5776_());
        }

        if (!level.m_5776_() && player instanceof ServerPlayer serverPlayer
                && level.m_7702_(pos) instanceof ModelBlockEntity modelBlockEntity) {
            // Rescanning before each open lets model folders added since the last use appear in
            // the list that is sent.
            RuntimeModelRegistry.rescan();
            // An empty id means no model has been chosen, and it is sent as null rather than as an
            // empty string.
            String current = modelBlockEntity.getModelId().isEmpty() ? null : modelBlockEntity.getModelId();
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
                    new OpenModelSelectionScreenS2CPacket(pos, RuntimeModelRegistry.getModelIds(), current));
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }
}
