/*
 * Drives a two-player QuateviaEngine through tile placement, meeple options, the scoring of closed
 * roads, cities and cloisters, end-of-game scoring and the computer player. Each test starts from
 * a fresh engine built in newGame, with Alice seated before Bob. Most tests fix the drawn tile
 * with debugSetCurrentDrawnTile, or lay tiles with debugPlaceRaw, and add meeples through claim,
 * so their results do not depend on the deck order. Scoring is then triggered by placeMeeple,
 * debugScanScoring or debugFinalize, and checked on the players' scores and meeple counts.
 */
package quatevia.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import quatevia.model.Feature;
import quatevia.model.Meeple;
import quatevia.model.Player;
import quatevia.model.PlayerColor;
import quatevia.model.TileCatalog;
import quatevia.model.TilePos;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/** The rules jobs, driven through the engine as the window drives it. */
public class QuateviaEngineTest {
    private Player alice;
    private Player bob;
    /**
     * Rebuilt before every test, so no test sees tiles, meeples or scores left by another.
     */
    private QuateviaEngine engine;

    @Before
    public void newGame() {
        alice = new Player("Alice", PlayerColor.ROUGE, false);
        bob = new Player("Bob", PlayerColor.BLEU, false);
        engine = new QuateviaEngine(Arrays.asList(alice, bob), 7L);
    }

    private static TilePos at(int x, int y) {
        return new TilePos(x, y);
    }

    /** Put a meeple directly on a segment, as if it had been placed earlier. */
    private void claim(Player owner, TilePos pos, Feature feature) {
        // Takes one meeple from the owner's supply first, so that returning it on scoring brings
        // the count back to Player.STARTING_MEEPLES, as the tests assert.
        owner.takeMeeple();
        // Adds straight to the engine's meeple list, bypassing the phase and option checks of
        // placeMeeple, so several meeples may sit on one connected segment.
        engine.debugMeeples().add(new Meeple(owner, pos, feature));
    }

    @Test
    public void newGameHasStartTileAndDrawnTile() {
        assertEquals(TileCatalog.startingTileType(), engine.getBoard().get(at(0, 0)).getType());
        assertNotNull(engine.getCurrentDrawnTile());
        assertEquals(QuateviaEngine.Phase.PLACE_TILE, engine.getPhase());
        assertEquals(alice, engine.getCurrentPlayer());
        assertEquals(TileCatalog.buildDeck().size() - 1, engine.getRemainingDeckSize());
    }

    @Test
    public void legalPlacementMovesToMeeplePhaseAndIllegalOneChangesNothing() {
        engine.debugSetCurrentDrawnTile(TileCatalog.ROUTE_DROITE);
        // Road onto the start tile's city, then a cell touching no tile.
        assertThrows(IllegalStateException.class, () -> engine.placeTile(at(0, -1), 0));
        // (3, 3) is refused because no placed tile touches it, the board holding only the start
        // tile.
        assertThrows(IllegalStateException.class, () -> engine.placeTile(at(3, 3), 0));
        // Both refusals throw with no side effect: the board still holds one tile and the phase
        // stays PLACE_TILE.
        assertEquals(1, engine.getBoard().size());
        assertEquals(QuateviaEngine.Phase.PLACE_TILE, engine.getPhase());

        // (0, 1) is south of the start tile, where the straight road with rotation 0 matches; a
        // legal lay moves to PLACE_MEEPLE and records the position.
        engine.placeTile(at(0, 1), 0);
        assertEquals(QuateviaEngine.Phase.PLACE_MEEPLE, engine.getPhase());
        assertEquals(at(0, 1), engine.getLastPlacedPos());
        // A second tile in the same turn is refused, since laying is only allowed in PLACE_TILE.
        assertThrows(IllegalStateException.class, () -> engine.placeTile(at(0, 2), 0));

        // A cell already holding a tile is refused, even where the edges would match.
        engine.skipMeeple();
        // skipMeeple ends Alice's turn; the drawn tile is set again so that the occupied cell is
        // the only reason left for a refusal.
        engine.debugSetCurrentDrawnTile(TileCatalog.ROUTE_DROITE);
        assertThrows(IllegalStateException.class, () -> engine.placeTile(at(0, 1), 0));
        assertEquals(2, engine.getBoard().size());
    }

    @Test
    public void meepleOptionsLeaveOutClaimedSegmentsAndEmptyHands() {
        engine.debugSetCurrentDrawnTile(TileCatalog.ROUTE_DROITE);
        engine.placeTile(at(0, 1), 0);
        // Both segments of the new tile are unclaimed, so both are offered, road before field.
        assertEquals(Arrays.asList(Feature.ROUTE, Feature.PRE), engine.getMeepleOptions());
        engine.placeMeeple(Feature.ROUTE);
        assertEquals(Player.STARTING_MEEPLES - 1, alice.getMeeplesAvailable());
        // Placing a meeple takes one from Alice's supply and passes the turn to Bob.
        assertEquals(bob, engine.getCurrentPlayer());

        // Bob extends Alice's road: only the field is free.
        engine.debugSetCurrentDrawnTile(TileCatalog.CLOITRE_ROUTE);
        // With rotation 2 the cloister tile's road joins Alice's road at (0, 1), so that connected
        // road is already claimed.
        engine.placeTile(at(0, 2), 2);
        assertEquals(Arrays.asList(Feature.PRE, Feature.CLOITRE), engine.getMeepleOptions());
        // A feature that is not among the options is refused with an exception.
        assertThrows(IllegalStateException.class, () -> engine.placeMeeple(Feature.ROUTE));

        // Emptying Bob's supply removes every option, though the field and the cloister are still
        // free.
        while (bob.getMeeplesAvailable() > 0) {
            bob.takeMeeple();
        }
        assertEquals(Collections.emptyList(), engine.getMeepleOptions());
    }

    @Test
    public void closedRoadScoresAtOnceAndReturnsTheMeeple() {
        engine.debugSetCurrentDrawnTile(TileCatalog.CLOITRE_ROUTE);
        // Rotated by 2 south of the start tile, the cloister tile ends the start tile's road, so a
        // road of two tiles closes at once.
        engine.placeTile(at(0, 1), 2);
        engine.placeMeeple(Feature.ROUTE);
        // Two tiles give 2 points, scored as soon as the meeple is placed; the meeple comes
        // straight back, leaving Alice's supply full.
        assertEquals(2, alice.getScore());
        assertEquals(Player.STARTING_MEEPLES, alice.getMeeplesAvailable());
        assertTrue(engine.debugIsSegmentCompleted(at(0, 0), Feature.ROUTE));
    }

    @Test
    public void closedCityGoesToTheMajorityAndTiesAllScore() {
        // Alice holds two meeples and Bob one on the start city before it closes; claim lets them
        // share a segment that placeMeeple would refuse.
        claim(alice, at(0, 0), Feature.CITE);
        claim(alice, at(0, -1), Feature.CITE);
        claim(bob, at(0, -1), Feature.CITE);
        // The city tile north of the start tile with rotation 2 closes a city of two tiles;
        // debugPlaceRaw only lays it, and debugScanScoring does the scoring.
        engine.debugPlaceRaw(TileCatalog.CITE_SIMPLE, at(0, -1), 2);
        engine.debugScanScoring();
        // Two meeples beat one, so Alice alone gets 4 points for the two-tile city; Bob scores
        // nothing but still gets his meeple back.
        assertEquals(4, alice.getScore());
        assertEquals(0, bob.getScore());
        assertTrue(engine.getMeeples().isEmpty());
        assertEquals(Player.STARTING_MEEPLES, bob.getMeeplesAvailable());

        // Closing the start road with the cloister tile and giving each player one meeple on it
        // makes a tie of one meeple apiece.
        engine.debugPlaceRaw(TileCatalog.CLOITRE_ROUTE, at(0, 1), 2);
        claim(alice, at(0, 0), Feature.ROUTE);
        claim(bob, at(0, 1), Feature.ROUTE);
        engine.debugScanScoring();
        // On a tie both holders take the full 2 points of the two-tile road: Alice goes from 4 to
        // 6, Bob from 0 to 2.
        assertEquals(6, alice.getScore());
        assertEquals(2, bob.getScore());
    }

    @Test
    public void surroundedCloisterScoresNine() {
        // (10, 10) touches no tile, so debugPlaceRaw does not apply the adjacency rule that
        // placeTile enforces.
        engine.debugPlaceRaw(TileCatalog.CLOITRE_SEUL, at(10, 10), 0);
        claim(bob, at(10, 10), Feature.CLOITRE);
        // Seven of the eight cells around the cloister; (11, 11) is held back.
        int[][] around = {{9, 9}, {10, 9}, {11, 9}, {9, 10}, {11, 10}, {9, 11}, {10, 11}};
        for (int[] c : around) {
            engine.debugPlaceRaw(TileCatalog.CITE_COMPLETE, at(c[0], c[1]), 0);
        }
        engine.debugScanScoring();
        // With one neighbour missing the cloister is still open and scores nothing.
        assertEquals(0, bob.getScore());

        engine.debugPlaceRaw(TileCatalog.CITE_COMPLETE, at(11, 11), 0);
        engine.debugScanScoring();
        // The eighth neighbour completes the cloister: 9 points, for the cloister tile and its
        // eight neighbours, and the meeple returns.
        assertEquals(9, bob.getScore());
        assertEquals(Player.STARTING_MEEPLES, bob.getMeeplesAvailable());
    }

    @Test
    public void endOfGameScoresUnfinishedSegmentsAndFieldsThenNamesTiedWinners() {
        engine.debugPlaceRaw(TileCatalog.CITE_SIMPLE, at(0, -1), 2); // closes the start city
        // Two straight roads south of the start tile extend its road to three tiles, still open at
        // (0, 2).
        engine.debugPlaceRaw(TileCatalog.ROUTE_DROITE, at(0, 1), 0);
        engine.debugPlaceRaw(TileCatalog.ROUTE_DROITE, at(0, 2), 0);
        // A lone city tile at (5, 5), joined to nothing, gives Alice an unfinished city of one
        // tile.
        engine.debugPlaceRaw(TileCatalog.CITE_SIMPLE, at(5, 5), 0);
        claim(bob, at(0, 1), Feature.ROUTE);
        claim(alice, at(5, 5), Feature.CITE);
        claim(alice, at(0, 0), Feature.PRE);
        // debugFinalize scores what is still claimed, unfinished segments and fields alike, and
        // moves to GAME_OVER.
        engine.debugFinalize();

        assertEquals(QuateviaEngine.Phase.GAME_OVER, engine.getPhase());
        assertEquals(3, bob.getScore()); // road of 3 tiles
        assertEquals(3, alice.getScore()); // city of 1 tile + field by 1 completed city
        // Alice and Bob both end on 3, so both are returned as winners, Alice first.
        assertEquals(Arrays.asList(alice, bob), engine.getWinners());
        // drainLog returns the logged text; the line for the open road names its tile count, its
        // points and who gets them.
        assertTrue(engine.drainLog().contains("Route inachevée (3 tuile(s), 3 pt(s)) — 3 pt(s) pour [Bob]."));
    }

    @Test
    public void computerPrefersCityEdgesAndMeeplesInItsOrder() {
        engine.debugSetCurrentDrawnTile(TileCatalog.CITE_SIMPLE);
        // With Random(3) the computer picks (0, -1) rotated by 2, the same cell and rotation that
        // closed the start city in the earlier tests.
        Placement p = QuateviaAiPlayer.choosePlacement(engine, TileCatalog.CITE_SIMPLE, new Random(3));
        assertEquals(at(0, -1), p.getPos());
        assertEquals(2, p.getRotation());
        engine.placeTile(p.getPos(), p.getRotation());

        assertEquals(Feature.CITE, QuateviaAiPlayer.chooseMeepleOption(engine.getMeepleOptions()));
        // The other checks pass plain lists: road is preferred over cloister and field, cloister
        // over field, and a field alone gives null, meaning no meeple.
        assertEquals(Feature.ROUTE,
                QuateviaAiPlayer.chooseMeepleOption(Arrays.asList(Feature.PRE, Feature.CLOITRE, Feature.ROUTE)));
        assertEquals(Feature.CLOITRE,
                QuateviaAiPlayer.chooseMeepleOption(Arrays.asList(Feature.PRE, Feature.CLOITRE)));
        assertNull(QuateviaAiPlayer.chooseMeepleOption(Arrays.asList(Feature.PRE)));
    }

    @Test
    public void computerPlayersFinishAGame() {
        Random rng = new Random(11);
        // Plays every turn as the window would: in PLACE_TILE the computer's placement is laid,
        // otherwise its meeple choice is placed, or the turn is skipped when it returns null.
        while (engine.getPhase() != QuateviaEngine.Phase.GAME_OVER) {
            if (engine.getPhase() == QuateviaEngine.Phase.PLACE_TILE) {
                Placement p = QuateviaAiPlayer.choosePlacement(engine, engine.getCurrentDrawnTile(), rng);
                engine.placeTile(p.getPos(), p.getRotation());
            } else {
                Feature choice = QuateviaAiPlayer.chooseMeepleOption(engine.getMeepleOptions());
                if (choice != null) {
                    engine.placeMeeple(choice);
                } else {
                    engine.skipMeeple();
                }
            }
        }
        // At game over the deck is empty, more than 30 tiles are on the board and the first winner
        // has scored.
        assertEquals(0, engine.getRemainingDeckSize());
        assertTrue(engine.getBoard().size() > 30);
        List<Player> winners = engine.getWinners();
        assertTrue(winners.get(0).getScore() > 0);
    }
}
