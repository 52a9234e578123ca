package quatevia.engine;

import quatevia.model.Direction;
import quatevia.model.Feature;
import quatevia.model.PlacedTile;
import quatevia.model.TilePos;
import quatevia.model.TileType;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The AI's placement and meeple decisions.
 *
 * <p>Placements follow a simple greedy heuristic; meeples go on a city first, then a road,
 * then a cloister. All choices are made against the active engine; isolated here from the
 * pure rules.
 */
public final class QuateviaAiPlayer {

    private QuateviaAiPlayer() {
    }

    /**
     * Choose a legal placement for {@code type}. Prefers positions whose edges touching
     * existing tiles carry the most valuable features (a simple greedy heuristic); ties are
     * broken at random.
     *
     * @return the chosen placement, or {@code null} if no legal placement exists
     */
    public static Placement choosePlacement(QuateviaEngine engine, TileType type, Random rng) {
        List<Placement> legal = engine.getLegalPlacements(type);
        if (legal.isEmpty()) {
            return null;
        }

        int bestScore = Integer.MIN_VALUE;
        List<Placement> bestTies = new ArrayList<>();

        for (Placement p : legal) {
            int score = scorePlacement(engine, type, p);
            if (score > bestScore) {
                bestScore = score;
                bestTies.clear();
                bestTies.add(p);
            } else if (score == bestScore) {
                bestTies.add(p);
            }
        }

        return bestTies.get(rng.nextInt(bestTies.size()));
    }

    /** A simple heuristic: weight each edge touching a neighbour by the feature on it. */
    private static int scorePlacement(QuateviaEngine engine, TileType type, Placement placement) {
        PlacedTile candidate = new PlacedTile(type, placement.getPos(), placement.getRotation());
        int score = 0;
        for (Direction d : Direction.values()) {
            TilePos np = placement.getPos().neighbor(d);
            PlacedTile neighbor = engine.getBoard().get(np);
            if (neighbor == null) {
                continue;
            }
            Feature f = candidate.edgeAt(d);
            // City edges count 3, road edges 1, anything else nothing.
            if (f == Feature.CITE) {
                score += 3;
            } else if (f == Feature.ROUTE) {
                score += 1;
            }
        }
        return score;
    }

    /**
     * Decide on a meeple: a city if offered, otherwise a road, otherwise a cloister.
     *
     * @param options the engine-provided options (already legality-filtered)
     * @return the chosen feature/cloister, or {@code null} to pass
     */
    public static Feature chooseMeepleOption(List<Feature> options) {
        if (options.contains(Feature.CITE)) {
            return Feature.CITE;
        }
        if (options.contains(Feature.ROUTE)) {
            return Feature.ROUTE;
        }
        if (options.contains(Feature.CLOITRE)) {
            return Feature.CLOITRE;
        }
        // Otherwise keep the meeple in reserve (no field placements for the AI).
        return null;
    }
}
