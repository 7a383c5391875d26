// Stand-in for GeckoLib's entry point (GeckoLib): only what ZallaTro calls.
package software.bernie.geckolib;

public final class GeckoLib {
    public static void initialize() {
    }
}
