/*
 * Exposes the app's C2D_MESSAGE permission name as a constant.
 */
package dalsanex.me.maze;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "dalsanex.me.maze.permission.C2D_MESSAGE";
    }
}
