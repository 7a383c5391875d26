/*
 * Places a non-solid block backed by ParticleEmitterBlockEntity, whose settings travel as a data
 * tag. A use on the side where level.m_5776_() is false sends the using ServerPlayer the block
 * position and the whole data tag, so a settings screen can open with the block's current values.
 * The particles themselves come from ParticleEmitterBlockEntity.clientTick, which the ticker
 * method installs only on the other side.
 */
package com.zallatro.block;

import com.zallatro.ZallaTro;
import com.zallatro.block.entity.ParticleEmitterBlockEntity;
import com.zallatro.network.NetworkHandler;
import com.zallatro.network.OpenParticleEmitterScreenS2CPacket;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.PacketDistributor;

/**
 * See-through block that emits particles on the client. Right-click opens its settings screen.
 */
public class ParticleEmitterBlock extends Block implements EntityBlock {

    public ParticleEmitterBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60978_(1.0f).m_60955_());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // The block entity carries the emitter settings that the screen packet later reads through
        // getDataTag.
        return new ParticleEmitterBlockEntity(pos, state);
    }

    /**
     * Only the client ticks, and only the emitter's own block entity type.
     */
    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Returning null for any other side or block entity type means no ticker runs there. For
        // example, the server copy of an emitter is never ticked by this block.
        if (!level.m_5776_() || type != ZallaTro.PARTICLE_EMITTER_BLOCK_ENTITY.get()) {
            return null;
        }
        // The double cast is needed because the method reference is typed for
        // ParticleEmitterBlockEntity while the signature wants T. The type check above guarantees
        // they match.
        return (BlockEntityTicker<T>) (BlockEntityTicker<ParticleEmitterBlockEntity>) ParticleEmitterBlockEntity::clientTick;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.m_5776_() && player instanceof ServerPlayer serverPlayer
                && level.m_7702_(pos) instanceof ParticleEmitterBlockEntity emitter) {
            // Sending the full tag lets the screen start from the block's saved settings instead
            // of defaults, for example a rate of 9 set earlier.
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
                    new OpenParticleEmitterScreenS2CPacket(pos, emitter.getDataTag()));
        }
        // Both sides get the same side-dependent result, even when the block entity is missing or
        // the player is not a ServerPlayer.
        return InteractionResult.m_19078_(level.m_5776_());
    }
}
