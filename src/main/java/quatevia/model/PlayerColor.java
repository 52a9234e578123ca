/*
 * Fixes the four player colors, each paired with an integer RGB value.
 */
package quatevia.model;

public enum PlayerColor {
    ROUGE(0xD8342A), BLEU(0x1E6FD9), JAUNE(0xE0B020), VERT(0x2E9E4C);

    private final int rgb;

    PlayerColor(int rgb) { this.rgb = rgb; }

    public int getRgb() { return rgb; }
}
