/*
 * Holds one player's fixed identity (name, color, AI flag) alongside two mutable counters: a
 * running score changed only through addScore, and a pawn stock.
 */
package quatevia.model;

public class Player {
    public static final int STARTING_MEEPLES = 7;

    private final String name;
    private final PlayerColor color;
    private final boolean ai;
    private int score;
    /**
     * Each player starts with STARTING_MEEPLES pawns, and takeMeeple and returnMeeple move the
     * count by one with no bound check.
     */
    private int meeplesAvailable = STARTING_MEEPLES;

    public Player(String name, PlayerColor color, boolean ai) {
        this.name = name;
        this.color = color;
        this.ai = ai;
    }

    public String getName() { return name; }
    public PlayerColor getColor() { return color; }
    public boolean isAi() { return ai; }
    public int getScore() { return score; }
    public int getMeeplesAvailable() { return meeplesAvailable; }

    public void addScore(int points) { score += points; }
    public void takeMeeple() { meeplesAvailable--; }
    public void returnMeeple() { meeplesAvailable++; }
}
