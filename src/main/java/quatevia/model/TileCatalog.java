/*
 * Defines the fixed set of base-game tile types as shared constants and builds the draw pile from
 * them. Each type gives its edges in the order north, east, south, west, followed by a cloister
 * flag. The deck repeats the same TileType instances, so every copy of a type is one object, and
 * the starting tile is one of those same constants.
 */
package quatevia.model;

import java.util.ArrayList;
import java.util.List;

/** Les types de tuiles du jeu de base et la pioche. */
public final class TileCatalog {
    /**
     * Private so the class is used only through its static members.
     */
    private TileCatalog() {
    }

    // Monasteres
    public static final TileType CLOITRE_SEUL =
            new TileType("Cloître isolé", Feature.PRE, Feature.PRE, Feature.PRE, Feature.PRE, true);
    /**
     * A cloister with a road leaving from its south edge under rotation 0.
     */
    public static final TileType CLOITRE_ROUTE =
            new TileType("Cloître et route", Feature.PRE, Feature.PRE, Feature.ROUTE, Feature.PRE, true);

    // Routes
    public static final TileType ROUTE_DROITE =
            new TileType("Route droite", Feature.ROUTE, Feature.PRE, Feature.ROUTE, Feature.PRE, false);
    /**
     * Joins the north and east edges, and rotating it by quarter turns yields the other three
     * corners.
     */
    public static final TileType ROUTE_COURBE =
            new TileType("Route courbe", Feature.ROUTE, Feature.ROUTE, Feature.PRE, Feature.PRE, false);
    public static final TileType ROUTE_T =
            new TileType("Croisement en T", Feature.ROUTE, Feature.ROUTE, Feature.ROUTE, Feature.PRE, false);
    public static final TileType CARREFOUR =
            new TileType("Carrefour", Feature.ROUTE, Feature.ROUTE, Feature.ROUTE, Feature.ROUTE, false);

    // Cites
    public static final TileType CITE_SIMPLE =
            new TileType("Cité isolée", Feature.CITE, Feature.PRE, Feature.PRE, Feature.PRE, false);
    public static final TileType CITE_ROUTE =
            new TileType("Cité et route", Feature.CITE, Feature.PRE, Feature.ROUTE, Feature.PRE, false);
    public static final TileType CITE_ANGLE =
            new TileType("Cité en angle", Feature.CITE, Feature.CITE, Feature.PRE, Feature.PRE, false);
    public static final TileType CITE_ANGLE_ROUTE =
            new TileType("Cité en angle et route", Feature.CITE, Feature.CITE, Feature.ROUTE, Feature.PRE, false);
    public static final TileType CITE_U =
            new TileType("Cité en U", Feature.CITE, Feature.CITE, Feature.CITE, Feature.PRE, false);
    public static final TileType CITE_COMPLETE =
            new TileType("Cité complète", Feature.CITE, Feature.CITE, Feature.CITE, Feature.CITE, false);

    /** Tuile de depart : cite + route sur fond de pre. */
    public static TileType startingTileType() {
        // Returns the shared CITE_ROUTE constant, the same object that also appears four times in
        // buildDeck's list.
        return CITE_ROUTE;
    }

    /** Construit la pioche. */
    public static List<TileType> buildDeck() {
        // The list is filled in a fixed, unshuffled order with 46 entries:
        // 2+2+8+9+4+1+5+4+4+3+3+1.
        List<TileType> deck = new ArrayList<>();
        add(deck, CLOITRE_SEUL, 2);
        add(deck, CLOITRE_ROUTE, 2);
        add(deck, ROUTE_DROITE, 8);
        add(deck, ROUTE_COURBE, 9);
        add(deck, ROUTE_T, 4);
        add(deck, CARREFOUR, 1);
        add(deck, CITE_SIMPLE, 5);
        add(deck, CITE_ROUTE, 4);
        add(deck, CITE_ANGLE, 4);
        add(deck, CITE_ANGLE_ROUTE, 3);
        add(deck, CITE_U, 3);
        add(deck, CITE_COMPLETE, 1);
        return deck;
    }

    private static void add(List<TileType> deck, TileType type, int count) {
        // A count of zero or less adds nothing, and each iteration appends the same object.
        for (int i = 0; i < count; i++) {
            deck.add(type);
        }
    }
}
