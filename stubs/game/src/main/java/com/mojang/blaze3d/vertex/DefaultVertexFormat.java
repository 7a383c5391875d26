// Stand-in for Mojang's DefaultVertexFormat: only the particle format.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat f_85813_ = new VertexFormat("PARTICLE");
}
