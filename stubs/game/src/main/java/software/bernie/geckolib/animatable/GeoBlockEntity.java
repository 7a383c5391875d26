// Stand-in for GeoBlockEntity (GeckoLib): only what ZallaTro calls.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public interface GeoBlockEntity extends GeoAnimatable {
}
