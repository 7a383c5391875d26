package com.zallatro.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * remap is off, so the target class and method names are used exactly as written.
 */
@Mixin(targets = "dev.nolij.toomanyrecipeviewers.JEIPlugins", remap = false)
public class MixinJEIPlugins {

    /**
     * Always passes {@code false} as the boolean argument of {@code dispatch} in {@code registerRecipes}.
     */
    @ModifyArg(method = "registerRecipes", at = @At(value = "INVOKE", target = "Ldev/nolij/toomanyrecipeviewers/JEIPlugins;dispatch(Ljava/util/List;Ljava/util/function/Consumer;Z)V"), index = 2)
    private static boolean mconlymixins$useWorkerThread(boolean onMainThread) {
        return false;
    }
}
