/*
 * Holds one particle type's id and its texture list.
 */
package com.zallatro.particle;

import java.util.List;

public record ConfigParticleDefinition(String id, List<String> textures) {
}
