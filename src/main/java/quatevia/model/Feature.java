package quatevia.model;

/** Nature du terrain d'un bord de tuile. */
public enum Feature {
    /**
     * The catalog never uses CLOITRE as an edge; cloisters are flagged separately on TileType.
     */
    ROUTE, CITE, PRE, CLOITRE
}
