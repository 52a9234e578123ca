package quatevia.model;

/** Case du plateau, immuable : x croit vers l'est, y vers le sud. */
public final class TilePos {
    public final int x;
    public final int y;

    public TilePos(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Case voisine dans la direction donnee. */
    public TilePos neighbor(Direction d) {
        return new TilePos(x + d.dx(), y + d.dy());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TilePos)) {
            return false;
        }
        TilePos p = (TilePos) o;
        return x == p.x && y == p.y;
    }

    @Override
    public int hashCode() {
        return x * 31 + y;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
