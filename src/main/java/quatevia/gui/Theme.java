package quatevia.gui;

import quatevia.model.PlayerColor;

import java.awt.Color;
import java.awt.Font;

/** Palette et police de la fenetre de jeu. */
public final class Theme {
    private Theme() {}

    // Tuiles : pre vert, route claire, cite ocre, cloitre blanc au toit rouge.
    public static final Color FIELD = new Color(0x8DB255);
    public static final Color FIELD_BORDER = new Color(0x5E7F38);
    public static final Color ROAD = new Color(0xF2EBD9);
    public static final Color ROAD_BORDER = new Color(0x7D705A);
    public static final Color CITY = new Color(0xC0703A);
    public static final Color CITY_BORDER = new Color(0x5A3418);
    public static final Color CLOISTER_WALL = new Color(0xEDE3CC);
    public static final Color CLOISTER_ROOF = new Color(0xB03A2E);

    // Fenetre et panneaux.
    public static final Color BOARD_BG = new Color(0x2B3A42);
    public static final Color BG_TOP = new Color(0x1F2A30);
    public static final Color PANEL_BG = new Color(0x24313A);
    public static final Color PANEL_BG_LIGHT = new Color(0x3E5260);
    public static final Color ACCENT = new Color(0xF0B43C);
    public static final Color HIGHLIGHT = new Color(0xFFF176);
    /** Cases jouables, translucides par-dessus le plateau. */
    public static final Color CELL_CANDIDATE = new Color(240, 180, 60, 70);
    public static final Color CELL_SELECTED = new Color(240, 180, 60, 160);
    public static final Color TEXT_LIGHT = new Color(0xECEFF1);
    public static final Color TEXT_DARK = new Color(0x1B1B1B);

    public static Font bodyFont() {
        return new Font(Font.SANS_SERIF, Font.PLAIN, 13);
    }

    /** Couleur d'affichage d'un joueur. */
    public static Color forPlayerColor(PlayerColor color) {
        return new Color(color.getRgb());
    }
}
