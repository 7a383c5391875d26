/*
 * Hooks the start of Jade's overlay shouldShow so that the overlay is hidden while the crosshair
 * targets a block of this mod's model or particle emitter type. @Pseudo and require = 0 let the
 * mixin apply without failing when Jade is absent.
 */
package com.zallatro.mixin.compat;

import com.zallatro.ZallaTro;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "snownee.jade.overlay.OverlayRenderer", remap = false)
public class MixinJadeOverlayRenderer {
    @Inject(method = "shouldShow", at = @At("HEAD"), cancellable = true, require = 0)
    private static void zallatro$hideOurBlocks(CallbackInfoReturnable<Boolean> cir) {
        Minecraft mc = Minecraft.m_91087_();
        // When this field is null the callback returns untouched, leaving Jade's result.
        if (mc.f_91073_ == null) {
            return;
        }
        if (mc.f_91077_ instanceof BlockHitResult blockHit) {
            Block block = mc.f_91073_.m_8055_(blockHit.m_82425_()).m_60734_();
            if (block == ZallaTro.MODEL_BLOCK.get()
                    || block == ZallaTro.PARTICLE_EMITTER_BLOCK.get()) {
                // Setting a return value on this cancellable callback skips the rest of
                // shouldShow.
                cir.setReturnValue(false);
            }
        }
    }
}
