/*
 * Block entity that holds one EmitterData, saves it as a compound under the EmitterData key and
 * sends it to clients through the update tag and data packet. clientTick feeds the current data to
 * EmitterParticleSpawner from the block's centre each time it is called.
 */
package com.zallatro.block.entity;

import com.zallatro.ZallaTro;
import com.zallatro.particle.emitter.EmitterData;
import com.zallatro.particle.emitter.EmitterParticleSpawner;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ParticleEmitterBlockEntity extends BlockEntity {
    private static final String EMITTER_DATA_TAG = "EmitterData";

    /**
     * getData returns this same instance, so edits made through it skip the m_6596_ and m_7260_
     * calls that setDataTag makes; load and setDataTag replace it with a new object instead.
     */
    private EmitterData data = new EmitterData();

    public ParticleEmitterBlockEntity(BlockPos pos, BlockState blockState) {
        super(ZallaTro.PARTICLE_EMITTER_BLOCK_ENTITY.get(), pos, blockState);
    }

    public EmitterData getData() {
        return this.data;
    }

    public CompoundTag getDataTag() {
        return this.data.toTag();
    }

    /**
     * Replaces the whole data from the tag, then marks the entity changed and, when it has a
     * level, calls m_7260_ with the unchanged state.
     */
    public void setDataTag(CompoundTag tag) {
        this.data = EmitterData.fromTag(tag);
        this.m_6596_();
        if (this.f_58857_ != null) {
            BlockState state = this.m_58900_();
            this.f_58857_.m_7260_(this.f_58858_, state, state, 2);
        }
    }

    /**
     * Returns without spawning when level.m_46805_(pos) is false. Forward is always the +X
     * direction, whatever the block state.
     */
    public static void clientTick(Level level, BlockPos pos, BlockState state, ParticleEmitterBlockEntity blockEntity) {
        if (!level.m_46805_(pos)) {
            return;
        }

        Vec3 origin = Vec3.m_82512_(pos);
        Vec3 forward = new Vec3(1, 0, 0);
        EmitterParticleSpawner.spawn(blockEntity.data, level, origin, forward);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_(EMITTER_DATA_TAG, this.data.toTag());
    }

    /**
     * A tag without the key resets the data to a default EmitterData, while handleUpdateTag below
     * keeps the current data in that case.
     */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128441_(EMITTER_DATA_TAG)) {
            this.data = EmitterData.fromTag(tag.m_128469_(EMITTER_DATA_TAG));
        } else {
            this.data = new EmitterData();
        }
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        tag.m_128365_(EMITTER_DATA_TAG, this.data.toTag());
        return tag;
    }

    public void handleUpdateTag(CompoundTag tag) {
        if (tag.m_128441_(EMITTER_DATA_TAG)) {
            this.data = EmitterData.fromTag(tag.m_128469_(EMITTER_DATA_TAG));
        }
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        CompoundTag tag = pkt.m_131708_();
        if (tag != null) {
            handleUpdateTag(tag);
        }
    }
}
