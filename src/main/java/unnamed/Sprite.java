/*
 * Names an item with a set of bit flags, and keeps a shared 64-slot image cache filled lazily from
 * imagePaths. Equality and hashing use only the name, so two sprites with different flags are
 * equal.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class Sprite {
    public String name;
    public int flags = 64;
    public static Image[] imageCache = new Image[64];
    public static Image defaultImage = null;
    public static String[] imagePaths = new String[64];

    public Sprite(String name) {
        this.name = name;
    }

    public Sprite(String name, int flag) {
        this(name);
        this.flags = flag;
    }

    public final void addFlag(int flag) {
        this.flags |= flag;
    }

    public final void removeFlag(int flag) {
        this.flags &= ~flag;
    }

    public final boolean hasFlag(int flag) {
        if ((this.flags & flag) > 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (o instanceof Sprite) {
            Sprite s = (Sprite) o;
            if (this.name.equals(s.name)) {
                return true;
            }
        }

        return false;
    }

    public final int hashCode() {
        return this.name.hashCode();
    }

    /**
     * Id 64 returns defaultImage directly; ids 0..63 load and cache their path on first use and
     * fall back to defaultImage when there is no path or the result is null. Other ids throw
     * ArrayIndexOutOfBoundsException.
     */
    public static Image getImage(int id) {
        if (id == 64) {
            return defaultImage;
        } else {
            if (imageCache[id] == null && imagePaths[id] != null) {
                imageCache[id] = Images.prepare(ImageUtils.loadImage(imagePaths[id]),
                        Display.CHOICE_GROUP_ELEMENT);
            }

            if (imageCache[id] == null) {
                return defaultImage;
            } else {
                return imageCache[id];
            }
        }
    }
}
