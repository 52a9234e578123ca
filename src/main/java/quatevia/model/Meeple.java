/*
 * Immutable record of a pawn a player has placed on a tile, holding its owner, board position and
 * the feature kind it sits on, plus a cloister shortcut.
 */
package quatevia.model;

/** Pion pose par un joueur sur une feature de tuile. */
public final class Meeple {
    private final Player owner;
    private final TilePos pos;
    private final Feature feature;

    public Meeple(Player owner, TilePos pos, Feature feature) {
        this.owner = owner;
        this.pos = pos;
        this.feature = feature;
    }

    public Player getOwner() { return owner; }
    public TilePos getPos() { return pos; }
    public Feature getFeature() { return feature; }
    public boolean isOnCloister() { return feature == Feature.CLOITRE; }
}
