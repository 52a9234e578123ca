package quatevia.model;

import java.util.EnumMap;
import java.util.Map;

/** Definition immuable d'un type de tuile, bords exprimes sous leur rotation de base. */
public final class TileType {
    private final String name;
    private final Map<Direction, Feature> edges;
    private final boolean cloister;

    public TileType(String name, Feature nord, Feature est, Feature sud, Feature ouest, boolean cloister) {
        this.name = name;
        // All four directions are filled, so edgeAt returns a feature for every direction.
        this.edges = new EnumMap<>(Direction.class);
        edges.put(Direction.NORD, nord);
        edges.put(Direction.EST, est);
        edges.put(Direction.SUD, sud);
        edges.put(Direction.OUEST, ouest);
        this.cloister = cloister;
    }

    public String getName() { return name; }

    /** Nature du bord sous rotation 0, regarde vers la direction canonique. */
    public Feature edgeAt(Direction canonical) {
        // This reads rotation 0 only. Placed tiles must go through PlacedTile.edgeAt.
        return edges.get(canonical);
    }

    public boolean hasCloister() { return cloister; }

    /**
     * Only edges are checked, so catalog cloister tiles return false for CLOITRE; use hasCloister
     * instead.
     */
    public boolean hasFeature(Feature feature) {
        for (Feature f : edges.values()) {
            if (f == feature) {
                return true;
            }
        }
        return false;
    }
}
