/*
 * Holds one particle emitter's settings as public mutable fields and converts them to and from a
 * CompoundTag. toTag writes scalars directly, the four 3-float vectors as nested compounds with x,
 * y and z keys, and the two enums by constant name. fromTag builds a fresh default instance and
 * reads each stored key over it, so tags written before a field existed still load. The same tag
 * form is what the emitter screen shows and edits as SNBT text.
 */
package com.zallatro.particle.emitter;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;

/**
 * Settings of one particle emitter. Every field is written by toTag under its own name; fromTag
 * keeps the default for an absent key, and throws for an unknown type or controller name.
 */
public class EmitterData {
    public boolean enabled = true;
    public int amount = 1;
    public int rate = 5;
    public int age = 0;
    /**
     * Red, green, blue and alpha on 0-255. A negative colour means unset.
     */
    public int[] rgbStart = {-1, -1, -1, 255};
    /**
     * Each vector needs at least three entries, because vecTag reads indices 0 to 2 and a shorter
     * array throws ArrayIndexOutOfBoundsException.
     */
    public float[] velocity = {0.0f, 0.05f, 0.0f};
    public float[] offset = {0.0f, 0.0f, 0.0f};
    public float[] spread = {0.0f, 0.0f, 0.0f};
    public float[] target = {0.0f, 2.0f, 0.0f};
    public float scale = 0.04f;
    public float gravity = 0.0f;
    public ParticleTypes type = ParticleTypes.SPARKLE;
    public ParticleControllerTypes controller = ParticleControllerTypes.VELOCITY;
    public boolean randomColor = false;
    public boolean randomScale = false;
    public boolean randomTarget = false;
    public boolean randomSpeed = false;
    public boolean mirror = false;
    public boolean collision = false;

    public enum ParticleTypes {
        AIR, ARCANE, MAGELIGHT, BLUEFLAME, BLUESPARKLE, BONE, COZY_SMOKE, DRIP, DUST, EARTH, ENCHANT, ENDER, FLAME, FROST,
        GLOW, HEART, SOUL, SPARKLE, TRAIL, WATER, LIGHTNING;

        /**
         * The Type button's cycle: the following constant, wrapping after the last.
         */
        public ParticleTypes next() {
            // For example, SPARKLE (ordinal 17) is followed by TRAIL. LIGHTNING (ordinal 20) wraps
            // to AIR because 21 % 21 is 0.
            return values()[(ordinal() + 1) % values().length];
        }

        /**
         * Id of the bundled particle type file, e.g. "cozy_smoke" for cozy_smoke.json.
         */
        public String defaultDefinitionId() {
            // Locale.ROOT keeps the id the same under every default locale, for example no dotless
            // i under a Turkish locale.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public enum ParticleControllerTypes {
        BEZIER, LERP, ORBIT, RING, VELOCITY
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("enabled", enabled);
        tag.m_128405_("amount", amount);
        tag.m_128405_("rate", rate);
        tag.m_128405_("age", age);
        // The int array is written as it stands, so an array of any length round-trips.
        tag.m_128385_("rgbStart", rgbStart);
        tag.m_128365_("velocity", vecTag(velocity));
        tag.m_128365_("offset", vecTag(offset));
        tag.m_128365_("spread", vecTag(spread));
        tag.m_128365_("target", vecTag(target));
        tag.m_128350_("scale", scale);
        tag.m_128350_("gravity", gravity);
        // Names, not ordinals, are stored. Reordering constants keeps saved data loadable, but
        // renaming one makes fromTag throw for tags holding the old name.
        tag.m_128359_("type", type.name());
        tag.m_128359_("controller", controller.name());
        tag.m_128379_("randomColor", randomColor);
        tag.m_128379_("randomScale", randomScale);
        tag.m_128379_("randomTarget", randomTarget);
        tag.m_128379_("randomSpeed", randomSpeed);
        tag.m_128379_("mirror", mirror);
        tag.m_128379_("collision", collision);
        return tag;
    }

    public static EmitterData fromTag(CompoundTag tag) {
        // The defaults come from the field initialisers, so changing an initial value also changes
        // what old tags lacking that key load as.
        EmitterData data = new EmitterData();
        data.enabled = tag.m_128441_("enabled") ? tag.m_128471_("enabled") : data.enabled;
        data.amount = tag.m_128441_("amount") ? tag.m_128451_("amount") : data.amount;
        data.rate = tag.m_128441_("rate") ? tag.m_128451_("rate") : data.rate;
        data.age = tag.m_128441_("age") ? tag.m_128451_("age") : data.age;
        // The stored array replaces the default outright, whatever its length.
        data.rgbStart = tag.m_128441_("rgbStart") ? tag.m_128465_("rgbStart") : data.rgbStart;
        data.velocity = readVec(tag, "velocity", data.velocity);
        data.offset = readVec(tag, "offset", data.offset);
        data.spread = readVec(tag, "spread", data.spread);
        data.target = readVec(tag, "target", data.target);
        data.scale = tag.m_128441_("scale") ? tag.m_128457_("scale") : data.scale;
        data.gravity = tag.m_128441_("gravity") ? tag.m_128457_("gravity") : data.gravity;
        // valueOf throws IllegalArgumentException for a name that matches no constant, such as
        // "NOPE", so callers must handle a thrown exception here.
        data.type = tag.m_128441_("type") ? ParticleTypes.valueOf(tag.m_128461_("type")) : data.type;
        data.controller = tag.m_128441_("controller") ? ParticleControllerTypes.valueOf(tag.m_128461_("controller")) : data.controller;
        data.randomColor = tag.m_128441_("randomColor") ? tag.m_128471_("randomColor") : data.randomColor;
        data.randomScale = tag.m_128441_("randomScale") ? tag.m_128471_("randomScale") : data.randomScale;
        data.randomTarget = tag.m_128441_("randomTarget") ? tag.m_128471_("randomTarget") : data.randomTarget;
        data.randomSpeed = tag.m_128441_("randomSpeed") ? tag.m_128471_("randomSpeed") : data.randomSpeed;
        data.mirror = tag.m_128441_("mirror") ? tag.m_128471_("mirror") : data.mirror;
        data.collision = tag.m_128441_("collision") ? tag.m_128471_("collision") : data.collision;
        return data;
    }

    /**
     * Indices past 2 are dropped, so only the first three entries survive a save.
     */
    private static CompoundTag vecTag(float[] vec) {
        CompoundTag tag = new CompoundTag();
        tag.m_128350_("x", vec[0]);
        tag.m_128350_("y", vec[1]);
        tag.m_128350_("z", vec[2]);
        return tag;
    }

    private static float[] readVec(CompoundTag tag, String key, float[] fallback) {
        // An absent key returns the fallback array itself, which is the default instance's own
        // array, not a copy.
        if (!tag.m_128441_(key)) {
            return fallback;
        }
        CompoundTag vec = tag.m_128469_(key);
        return new float[]{vec.m_128457_("x"), vec.m_128457_("y"), vec.m_128457_("z")};
    }
}
