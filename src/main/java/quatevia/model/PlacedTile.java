package quatevia.model;

/** Tuile posee sur le plateau : type + position + rotation multiple de 90 degres. */
public final class PlacedTile {
    private final TileType type;
    private final TilePos pos;
    private final int rotation; // quarts de tour

    public PlacedTile(TileType type, TilePos pos, int rotation) {
        this.type = type;
        this.pos = pos;
        // Normalizes to 0..3, e.g. 5 quarter turns are stored as 1.
        this.rotation = rotation % 4;
    }

    public TileType getType() { return type; }
    public TilePos getPos() { return pos; }
    public int getRotation() { return rotation; }

    /** Nature du bord visible cote absolu. */
    public Feature edgeAt(Direction absolute) {
        // Undoes the rotation. With rotation 1, absolute EST maps to canonical NORD, so the base
        // north edge now faces east.
        Direction canonical = absolute.rotate((4 - rotation) % 4);
        return type.edgeAt(canonical);
    }
}
