package quatevia.engine;

import quatevia.model.Direction;
import quatevia.model.Feature;
import quatevia.model.Meeple;
import quatevia.model.PlacedTile;
import quatevia.model.Player;
import quatevia.model.TileCatalog;
import quatevia.model.TilePos;
import quatevia.model.TileType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The heart of the Quatevia engine: a deterministic implementation of the rules,
 * independent of any presentation.
 *
 * <p>The engine owns the full game state and exposes it through a finite {@link Phase}
 * state machine so the UI (and tests) can drive a game step by step. The tile draw order
 * is fixed by the seed.
 *
 * <p>Scoring rules covered:
 * <ul>
 *   <li>Roads score 1 pt/tile and cities 2 pts/tile when completed; the segment is scored
 *       immediately and its meeples return.</li>
 *   <li>Unfinished roads/cities at game end score 1 pt/tile.</li>
 *   <li>Monasteries score 9 pts when the 3×3 square is formed.</li>
 *   <li>Fields score 2 pts per adjacent completed city at the end of the game.</li>
 *   <li>Points of a road, city or field go to every player tied for the most meeples on it.</li>
 * </ul>
 */
public class QuateviaEngine {

    /** Where the current turn is, forming the game's finite-state machine. */
    public enum Phase {
        /** Waiting for the active player to place a tile with orientation. */
        PLACE_TILE,
        /** Waiting for the active player to place a meeple or to skip. */
        PLACE_MEEPLE,
        /** Terminal state: the deck is empty and end-game scoring has been applied. */
        GAME_OVER
    }

    private final Map<TilePos, PlacedTile> board = new HashMap<>();
    private final List<TileType> deck;
    private final List<Player> players;
    private final Random random;

    private final UnionFind<SegmentKey> uf = new UnionFind<>();
    private final List<Meeple> meeples = new ArrayList<>();

    /** Cloisters already scored this game, so each is scored exactly once. */
    private final Set<TilePos> completedCloisters = new HashSet<>();
    /** Segment members whose segment was already scored mid-game (immediately). */
    private final Set<SegmentKey> completedSegmentMembers = new HashSet<>();

    private int currentPlayerIndex;
    private TileType currentDrawnTile;
    private TilePos lastPlacedPos;
    private Phase phase;

    private final List<String> pendingLog = new ArrayList<>();

    /**
     * Create a new game with the given players and seed. Places the starting tile at the
     * origin and immediately draws the first tile for the first player.
     */
    public QuateviaEngine(List<Player> players, long seed) {
        this.players = new ArrayList<>(players);
        this.random = new Random(seed);

        TilePos start = new TilePos(0, 0);
        PlacedTile startTile = new PlacedTile(TileCatalog.startingTileType(), start, 0);
        board.put(start, startTile);
        registerTileNodes(startTile);
        log("Tuile de départ posée au centre du plateau.");

        this.deck = TileCatalog.buildDeck();
        Collections.shuffle(deck, random);
        log("Pioche mélangée : " + deck.size() + " tuiles à jouer.");

        drawTileForCurrentPlayer();
    }

    // ------------------------------------------------------------------
    // Setup
    // ------------------------------------------------------------------

    private void registerTileNodes(PlacedTile pt) {
        // Every distinct feature on the tile becomes a potential segment of interest.
        for (Feature f : new Feature[]{Feature.ROUTE, Feature.CITE, Feature.PRE}) {
            if (pt.getType().hasFeature(f)) {
                uf.makeSet(new SegmentKey(pt.getPos(), f));
            }
        }
    }

    /** Draw tiles until one has at least one legal placement, or finish the game if empty. */
    private void drawTileForCurrentPlayer() {
        while (true) {
            if (deck.isEmpty()) {
                finalizeGame();
                phase = Phase.GAME_OVER;
                return;
            }
            TileType candidate = deck.remove(deck.size() - 1);
            if (!getLegalPlacements(candidate).isEmpty()) {
                this.currentDrawnTile = candidate;
                this.phase = Phase.PLACE_TILE;
                log(getCurrentPlayer().getName() + " pioche : " + candidate.getName() + ".");
                return;
            }
            log("Tuile « " + candidate.getName() + " » écartée (aucun emplacement légal).");
        }
    }

    // ------------------------------------------------------------------
    // Basic accessors
    // ------------------------------------------------------------------

    public Phase getPhase() {
        return phase;
    }

    public List<Player> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    public Player getCurrentPlayer() {
        return players.get(currentPlayerIndex);
    }

    public TileType getCurrentDrawnTile() {
        return currentDrawnTile;
    }

    public Map<TilePos, PlacedTile> getBoard() {
        return Collections.unmodifiableMap(board);
    }

    public List<Meeple> getMeeples() {
        return Collections.unmodifiableList(meeples);
    }

    public int getRemainingDeckSize() {
        return deck.size();
    }

    public TilePos getLastPlacedPos() {
        return lastPlacedPos;
    }

    /** Drain pending log lines, leaving the engine's log empty. */
    public List<String> drainLog() {
        List<String> copy = new ArrayList<>(pendingLog);
        pendingLog.clear();
        return copy;
    }

    /** Players tied for the highest score (1 winner, or several on a draw). */
    public List<Player> getWinners() {
        int max = -1;
        for (Player p : players) {
            if (p.getScore() > max) {
                max = p.getScore();
            }
        }
        List<Player> winners = new ArrayList<>();
        for (Player p : players) {
            if (p.getScore() == max) {
                winners.add(p);
            }
        }
        return winners;
    }

    // ------------------------------------------------------------------
    // Placement rules
    // ------------------------------------------------------------------

    /** All (position, rotation) pairs where {@code type} can legally be placed right now. */
    public List<Placement> getLegalPlacements(TileType type) {
        List<Placement> result = new ArrayList<>();
        // Empty positions adjacent to at least one placed tile (the 1st tile being at origin).
        Set<TilePos> candidates = new HashSet<>();
        for (TilePos p : board.keySet()) {
            for (Direction d : Direction.values()) {
                TilePos np = p.neighbor(d);
                if (!board.containsKey(np)) {
                    candidates.add(np);
                }
            }
        }
        for (TilePos pos : candidates) {
            for (int rotation = 0; rotation < 4; rotation++) {
                if (isLegal(type, pos, rotation)) {
                    result.add(new Placement(pos, rotation));
                }
            }
        }
        return result;
    }

    private boolean isLegal(TileType type, TilePos pos, int rotation) {
        if (board.containsKey(pos)) {
            return false;
        }
        PlacedTile candidate = new PlacedTile(type, pos, rotation);
        boolean hasNeighbor = false;
        for (Direction d : Direction.values()) {
            TilePos np = pos.neighbor(d);
            PlacedTile neighbor = board.get(np);
            if (neighbor == null) {
                continue;
            }
            hasNeighbor = true;
            if (candidate.edgeAt(d) != neighbor.edgeAt(d.opposite())) {
                return false;
            }
        }
        return hasNeighbor;
    }

    // ------------------------------------------------------------------
    // Tile placement
    // ------------------------------------------------------------------

    public void placeTile(TilePos pos, int rotation) {
        requirePhase(Phase.PLACE_TILE);
        if (!isLegal(currentDrawnTile, pos, rotation)) {
            throw new IllegalStateException("Placement illégal à " + pos + ".");
        }
        PlacedTile pt = new PlacedTile(currentDrawnTile, pos, rotation);
        board.put(pos, pt);
        lastPlacedPos = pos;
        registerTileNodes(pt);
        // Union same-feature edges with all four neighbors.
        for (Direction d : Direction.values()) {
            TilePos np = pos.neighbor(d);
            PlacedTile neighbor = board.get(np);
            if (neighbor == null) {
                continue;
            }
            Feature f = pt.edgeAt(d);
            if (f == Feature.ROUTE || f == Feature.CITE || f == Feature.PRE) {
                uf.union(new SegmentKey(pos, f), new SegmentKey(np, f));
            }
        }
        log(getCurrentPlayer().getName() + " pose « " + currentDrawnTile.getName()
                + " » en " + pos + ".");
        currentDrawnTile = null;
        phase = Phase.PLACE_MEEPLE;
    }

    // ------------------------------------------------------------------
    // Meeple placement
    // ------------------------------------------------------------------

    /**
     * The features of the just-placed tile that the active player may occupy with a meeple
     * right now: free segments (legal) plus the cloister if present. Returns an empty list
     * if the player has no meeples left.
     */
    public List<Feature> getMeepleOptions() {
        List<Feature> options = new ArrayList<>();
        if (getCurrentPlayer().getMeeplesAvailable() <= 0) {
            return options;
        }
        PlacedTile pt = board.get(lastPlacedPos);
        for (Feature f : new Feature[]{Feature.ROUTE, Feature.CITE, Feature.PRE}) {
            if (pt.getType().hasFeature(f) && !isClaimed(lastPlacedPos, f)) {
                options.add(f);
            }
        }
        if (pt.getType().hasCloister()) {
            options.add(Feature.CLOITRE);
        }
        return options;
    }

    /** Whether any meeple already sits (directly or via connectivity) on this segment. */
    private boolean isClaimed(TilePos pos, Feature feature) {
        Object root = uf.find(new SegmentKey(pos, feature));
        for (Meeple m : meeples) {
            if (m.getFeature() != feature) {
                continue;
            }
            if (root.equals(uf.find(new SegmentKey(m.getPos(), feature)))) {
                return true;
            }
        }
        return false;
    }

    /** Place the active player's meeple on a feature (or CLOITRE) of the just-placed tile. */
    public void placeMeeple(Feature featureOrCloister) {
        requirePhase(Phase.PLACE_MEEPLE);
        if (!getMeepleOptions().contains(featureOrCloister)) {
            throw new IllegalStateException("Ce pion ne peut pas être posé ici.");
        }
        Player p = getCurrentPlayer();
        p.takeMeeple();
        meeples.add(new Meeple(p, lastPlacedPos, featureOrCloister));
        log(p.getName() + " pose un pion (" + featureOrCloister + ").");
        afterMeepleDecision();
    }

    /** Decline to place a meeple. */
    public void skipMeeple() {
        requirePhase(Phase.PLACE_MEEPLE);
        afterMeepleDecision();
    }

    private void afterMeepleDecision() {
        scanAndScoreCompletedSegments();
        scanAndScoreCloisters();
        if (deck.isEmpty()) {
            finalizeGame();
            phase = Phase.GAME_OVER;
            return;
        }
        currentPlayerIndex = (currentPlayerIndex + 1) % players.size();
        drawTileForCurrentPlayer();
    }

    // ------------------------------------------------------------------
    // Scoring
    // ------------------------------------------------------------------

    /** Score every closed ROUTE/CITE segment that has not yet been scored. */
    private void scanAndScoreCompletedSegments() {
        Set<Object> handledRoots = new HashSet<>();
        for (SegmentKey key : new ArrayList<>(uf.keys())) {
            if (key.feature == Feature.PRE) {
                continue; // PRE segments are only scored at the end of the game.
            }
            if (completedSegmentMembers.contains(key)) {
                continue;
            }
            Object root = uf.find(key);
            String rootMarker = key.feature + "@" + root;
            if (!handledRoots.add(rootMarker)) {
                continue;
            }
            List<SegmentKey> members = membersOf(key.feature, root);
            if (isComplete(members, key.feature)) {
                scoreSegment(members, key.feature,
                        key.feature == Feature.ROUTE ? 1 : 2, "complétée");
                completedSegmentMembers.addAll(members);
            }
        }
    }

    /** All segment members (same feature + same connectivity root) across the whole board. */
    private List<SegmentKey> membersOf(Feature feature, Object root) {
        List<SegmentKey> members = new ArrayList<>();
        for (SegmentKey k : uf.keys()) {
            if (k.feature == feature && uf.find(k).equals(root)) {
                members.add(k);
            }
        }
        return members;
    }

    /**
     * A segment is closed when no edge pointing outside it reaches an empty position.
     * We check every member tile: any matching edge whose neighbor position is empty
     * means the segment is still open.
     */
    private boolean isComplete(List<SegmentKey> members, Feature feature) {
        for (SegmentKey k : members) {
            PlacedTile tile = board.get(k.pos);
            for (Direction d : Direction.values()) {
                if (tile.edgeAt(d) != feature) {
                    continue;
                }
                TilePos np = k.pos.neighbor(d);
                if (!board.containsKey(np)) {
                    return false;
                }
            }
        }
        return true;
    }

    private void scoreSegment(List<SegmentKey> members, Feature feature, int perTile, String state) {
        int points = members.size() * perTile;
        Map<Player, Integer> tally = tallyMeeples(members, feature);
        awardMajority(tally, points,
                describeFeature(feature) + " " + state + " ("
                        + members.size() + " tuile(s), " + points + " pt(s))");
        removeMeeples(members, feature);
    }

    /** Per-player meeple count on a set of member tiles' union-find root, this feature only. */
    private Map<Player, Integer> tallyMeeples(List<SegmentKey> members, Feature feature) {
        Set<Object> memberRoots = new HashSet<>();
        for (SegmentKey k : members) {
            memberRoots.add(uf.find(k));
        }
        Map<Player, Integer> tally = new HashMap<>();
        for (Meeple m : meeples) {
            if (m.getFeature() != feature) {
                continue;
            }
            if (memberRoots.contains(uf.find(new SegmentKey(m.getPos(), feature)))) {
                tally.put(m.getOwner(), tally.getOrDefault(m.getOwner(), 0) + 1);
            }
        }
        return tally;
    }

    /** Award {@code points} to every player tied for the highest meeple count (no one if empty). */
    private void awardMajority(Map<Player, Integer> tally, int points, String reason) {
        if (tally.isEmpty()) {
            log(reason + " — aucun pion, personne ne marque.");
            return;
        }
        int max = 0;
        for (int c : tally.values()) {
            if (c > max) {
                max = c;
            }
        }
        List<String> names = new ArrayList<>();
        for (Map.Entry<Player, Integer> e : tally.entrySet()) {
            if (e.getValue() == max) {
                e.getKey().addScore(points);
                names.add(e.getKey().getName());
            }
        }
        log(reason + " — " + points + " pt(s) pour " + names + ".");
    }

    private void removeMeeples(List<SegmentKey> members, Feature feature) {
        Set<Object> memberRoots = new HashSet<>();
        for (SegmentKey k : members) {
            memberRoots.add(uf.find(k));
        }
        List<Meeple> toRemove = new ArrayList<>();
        for (Meeple m : meeples) {
            if (m.getFeature() != feature) {
                continue;
            }
            if (memberRoots.contains(uf.find(new SegmentKey(m.getPos(), feature)))) {
                toRemove.add(m);
            }
        }
        for (Meeple m : toRemove) {
            m.getOwner().returnMeeple();
            meeples.remove(m);
        }
    }

    /** Score every newly-completed cloister square. */
    private void scanAndScoreCloisters() {
        for (PlacedTile pt : new ArrayList<>(board.values())) {
            if (!pt.getType().hasCloister()) {
                continue;
            }
            if (completedCloisters.contains(pt.getPos())) {
                continue;
            }
            if (isCloisterComplete(pt.getPos())) {
                scoreCloister(pt.getPos(), 9);
                completedCloisters.add(pt.getPos());
            }
        }
    }

    private boolean isCloisterComplete(TilePos pos) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                if (dx == 0 && dy == 0) {
                    continue;
                }
                if (!board.containsKey(new TilePos(pos.x + dx, pos.y + dy))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Score a completed cloister for the single owner of any meeple on it. */
    private void scoreCloister(TilePos pos, int points) {
        Meeple found = null;
        for (Meeple m : meeples) {
            if (m.isOnCloister() && m.getPos().equals(pos)) {
                found = m;
                break;
            }
        }
        if (found == null) {
            log("Cloître complété en " + pos + " — aucun pion, personne ne marque.");
            return;
        }
        found.getOwner().addScore(points);
        log("Cloître complété en " + pos + " — " + points + " pt(s) pour "
                + found.getOwner().getName() + ".");
        found.getOwner().returnMeeple();
        meeples.remove(found);
    }

    /**
     * End-of-game scoring: score anything completed on the last turn, then every remaining
     * (unfinished) ROUTE/CITE segment at 1 pt/tile, then award 2 pts per adjacent completed
     * city to the owners of each PRE field.
     */
    private void finalizeGame() {
        // Catch any segment or cloister that became complete on the last turn.
        scanAndScoreCompletedSegments();
        scanAndScoreCloisters();
        // Incomplete ROUTE / CITE segments: 1 pt per tile.
        Set<Object> handledRoots = new HashSet<>();
        for (SegmentKey key : new ArrayList<>(uf.keys())) {
            if (key.feature == Feature.PRE) {
                continue; // fields scored last
            }
            if (completedSegmentMembers.contains(key)) {
                continue;
            }
            Object root = uf.find(key);
            String rootMarker = key.feature + "@" + root;
            if (!handledRoots.add(rootMarker)) {
                continue;
            }
            List<SegmentKey> members = membersOf(key.feature, root);
            log("Fin de partie : " + describeFeature(key.feature)
                    + " inachevée (" + members.size() + " tuile(s)).");
            scoreSegment(members, key.feature, 1, "inachevée");
        }

        // Fields: 2 pts per adjacent completed city (count per field, majority).
        scoreFields();
    }

    /**
     * Score every PRE field: count completed cities on the field's member tiles, each city
     * once, then award {@code 2*count} to majority field-owners.
     */
    private void scoreFields() {
        Set<Object> handledRoots = new HashSet<>();
        for (SegmentKey key : new ArrayList<>(uf.keys())) {
            if (key.feature != Feature.PRE) {
                continue;
            }
            Object root = uf.find(key);
            if (!handledRoots.add(root)) {
                continue;
            }
            List<SegmentKey> members = membersOf(Feature.PRE, root);
            Map<Player, Integer> tally = tallyMeeples(members, Feature.PRE);
            if (tally.isEmpty()) {
                continue;
            }
            // Count completed cities adjacent to the field's members.
            Set<Object> countedCityRoots = new HashSet<>();
            int cityCount = 0;
            for (SegmentKey m : members) {
                PlacedTile tile = board.get(m.pos);
                if (!tile.getType().hasFeature(Feature.CITE)) {
                    continue;
                }
                SegmentKey cityKey = new SegmentKey(m.pos, Feature.CITE);
                if (!completedSegmentMembers.contains(cityKey)) {
                    continue;
                }
                Object cityRoot = uf.find(cityKey);
                if (countedCityRoots.add(cityRoot)) {
                    cityCount++;
                }
            }
            if (cityCount > 0) {
                awardMajority(tally, cityCount * 2,
                        "Pré (" + members.size() + " tuile(s), "
                                + cityCount + " cité(s) complète(s) adjacente(s))");
            }
        }
    }

    private String describeFeature(Feature f) {
        if (f == Feature.ROUTE) {
            return "Route";
        }
        if (f == Feature.CITE) {
            return "Cité";
        }
        return String.valueOf(f);
    }

    // ------------------------------------------------------------------
    // Internal helpers
    // ------------------------------------------------------------------

    private void requirePhase(Phase expected) {
        if (phase != expected) {
            throw new IllegalStateException("Action impossible dans la phase " + phase + ".");
        }
    }

    private void log(String message) {
        pendingLog.add(message);
    }

    // ------------------------------------------------------------------
    // Test helpers (package-private): build precise boards without drawing randomly.
    // ------------------------------------------------------------------

    /** Force the active player (for tests). */
    void debugSetCurrentPlayerIndex(int index) {
        currentPlayerIndex = index;
    }

    /** Force the drawn tile (for tests). */
    void debugSetCurrentDrawnTile(TileType type) {
        currentDrawnTile = type;
    }

    /** Force the current phase (for tests). */
    void debugSetPhase(Phase phase) {
        this.phase = phase;
    }

    /** Force the last placed position (for meeple-option tests). */
    void debugSetLastPlacedPos(TilePos pos) {
        this.lastPlacedPos = pos;
    }

    /** Expose the raw board map for test assertions. */
    Map<TilePos, PlacedTile> debugBoard() {
        return board;
    }

    /** Place a tile directly, bypassing deck/draw logic and legality checks. */
    void debugPlaceRaw(TileType type, TilePos pos, int rotation) {
        PlacedTile pt = new PlacedTile(type, pos, rotation);
        board.put(pos, pt);
        registerTileNodes(pt);
        for (Direction d : Direction.values()) {
            TilePos np = pos.neighbor(d);
            PlacedTile neighbor = board.get(np);
            if (neighbor == null) {
                continue;
            }
            Feature f = pt.edgeAt(d);
            if (neighbor.edgeAt(d.opposite()) == f
                    && (f == Feature.ROUTE || f == Feature.CITE || f == Feature.PRE)) {
                uf.union(new SegmentKey(pos, f), new SegmentKey(np, f));
            }
        }
    }

    /** Run the scan-and-score passes manually (for tests placing features directly). */
    void debugScanScoring() {
        scanAndScoreCompletedSegments();
        scanAndScoreCloisters();
    }

    /** Force finalization and switch to GAME_OVER (for tests of end-game scoring). */
    void debugFinalize() {
        finalizeGame();
        this.phase = Phase.GAME_OVER;
    }

    /** Expose the live meeple list (for tests asserting meeple placement/removal). */
    List<Meeple> debugMeeples() {
        return meeples;
    }

    /**
     * Whether the segment containing {@code pos}'s {@code feature} has been scored as
     * completed already.
     */
    boolean debugIsSegmentCompleted(TilePos pos, Feature feature) {
        return completedSegmentMembers.contains(new SegmentKey(pos, feature));
    }
}
