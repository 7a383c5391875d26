// Stand-in for PlayState (GeckoLib): only what ZallaTro calls.
package software.bernie.geckolib.core.object;

public enum PlayState {
    CONTINUE,
    STOP
}
