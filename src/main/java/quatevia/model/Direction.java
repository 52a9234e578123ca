package quatevia.model;

public enum Direction {
    NORD, EST, SUD, OUEST;

    private static final Direction[] VALUES = Direction.values();

    /** Direction opposee : nord <-> sud, est <-> ouest. */
    public Direction opposite() {
        // Adding two quarter turns gives the opposite side, which relies on the constants being
        // declared clockwise.
        return VALUES[(ordinal() + 2) % 4];
    }

    public int dx() {
        return this == EST ? 1 : (this == OUEST ? -1 : 0);
    }

    public int dy() {
        // The y axis grows southward, so NORD moves up by -1.
        return this == SUD ? 1 : (this == NORD ? -1 : 0);
    }

    /** Tourne la direction : nombre de quarts de tour a ajouter. */
    public Direction rotate(int quarts) {
        return VALUES[(ordinal() + quarts) % 4];
    }
}
