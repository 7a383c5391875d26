// Stand-in game: the keyboard's modifier keys, as the player holds them.
package standin;

public final class Keys {
    public static boolean shift;
    public static boolean alt;

    private Keys() {
    }
}
