/*
 * Immutable pair of a board position and a rotation, built by the engine's legal-placement search
 * and scored by the AI.
 */
package quatevia.engine;

import quatevia.model.TilePos;

/** A tile position with the chosen orientation. */
public final class Placement {
    private final TilePos pos;
    /**
     * The engine's search only yields rotations 0 to 3; this constructor does not check the range.
     */
    private final int rotation;

    public Placement(TilePos pos, int rotation) {
        this.pos = pos;
        this.rotation = rotation;
    }

    public TilePos getPos() {
        return pos;
    }

    public int getRotation() {
        return rotation;
    }
}
