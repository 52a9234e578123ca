/*
 * Draws one board tile, and optionally a meeple, with Java2D inside a square cell of size pixels
 * whose top-left corner is (x, y). paintTile uses a PlacedTile only to learn which feature each
 * edge shows once the rotation is applied. It fills city bands, then road bands, then outlines
 * them, adds a cloister and frames the cell. paintMeeple works on its own and is called
 * separately. Both paint methods work on a copy of the caller's Graphics2D and dispose it, so the
 * caller's colour, stroke and hints stay unchanged.
 */
package quatevia.gui;

import quatevia.model.Direction;
import quatevia.model.Feature;
import quatevia.model.PlacedTile;
import quatevia.model.PlayerColor;
import quatevia.model.TilePos;
import quatevia.model.TileType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;

/**
 * Boîte a dessin d'une tuile. Tout se passe a l'interieur d'un carre de {@code size} pixels
 * place aux coordonnees ({@code x}, {@code y}) : fond, arretes avec features (route, cite,
 * cloitre) puis pions ({@link PlacedTile} servant de transposeur rotation -> points cardinaux).
 */
public final class TileGraphics {
    private TileGraphics() {}

    public static void paintTile(Graphics2D g2, int x, int y, int size, TileType type, int rotation) {
        // All colour, stroke and hint changes go to this copy, which is disposed at the end, so
        // they never leak to the caller.
        Graphics2D g = (Graphics2D) g2.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g.setColor(Theme.FIELD);
        g.fillRect(x, y, size, size);

        // The probe is only queried through edgeAt, which gives the feature each edge shows after
        // rotation.
        PlacedTile probe = new PlacedTile(type, new TilePos(0, 0), rotation);
        int cx = x + size / 2;
        int cy = y + size / 2;

        // On colore d'abord les cites, puis les routes plus fines par-dessus, enfin les pourtours.
        for (Direction d : Direction.values()) {
            // Cities use a wide 0.62 band and are filled first, so the narrower roads painted next
            // stay visible where bands meet at the centre.
            if (probe.edgeAt(d) == Feature.CITE) {
                g.setColor(Theme.CITY);
                g.fillPolygon(edgeWedge(x, y, size, d, 0.62));
            }
        }
        for (Direction d : Direction.values()) {
            if (probe.edgeAt(d) == Feature.ROUTE) {
                g.setColor(Theme.ROAD);
                g.fillPolygon(edgeWedge(x, y, size, d, 0.20));
            }
        }

        // Outlines come after every fill so no fill covers them; city outlines are drawn last and
        // end up on top of road outlines.
        g.setStroke(new BasicStroke(1.2f));
        for (Direction d : Direction.values()) {
            if (probe.edgeAt(d) == Feature.ROUTE) {
                g.setColor(Theme.ROAD_BORDER);
                g.drawPolygon(edgeWedge(x, y, size, d, 0.20));
            }
        }
        for (Direction d : Direction.values()) {
            if (probe.edgeAt(d) == Feature.CITE) {
                g.setColor(Theme.CITY_BORDER);
                g.drawPolygon(edgeWedge(x, y, size, d, 0.62));
            }
        }

        // The cloister is painted after the edge bands, so it covers their overlap at the centre.
        if (type.hasCloister()) paintCloister(g, cx, cy, size);

        g.setColor(Theme.FIELD_BORDER);
        g.setStroke(new BasicStroke(1f));
        g.drawRect(x, y, size, size);

        g.dispose();
    }

    /**
     * Rectangle reliant le milieu du bord {@code d} au centre de la case, de largeur
     * {@code size * widthRatio}.
     */
    private static Polygon edgeWedge(int x, int y, int size, Direction d, double widthRatio) {
        int cx = x + size / 2;
        int cy = y + size / 2;
        // Half of the band width, rounded. For size 80 and ratio 0.20 this gives round(8.0) = 8,
        // so the band is 16 px wide; ratio 0.62 gives round(24.8) = 25, so it is 50 px wide.
        int half = (int) Math.round(size * widthRatio / 2.0);
        Polygon p = new Polygon();
        switch (d) {
            case NORD:
                p.addPoint(cx - half, y);
                p.addPoint(cx + half, y);
                p.addPoint(cx + half, cy);
                p.addPoint(cx - half, cy);
                break;
            case EST:
                p.addPoint(x + size, cy - half);
                p.addPoint(x + size, cy + half);
                p.addPoint(cx, cy + half);
                p.addPoint(cx, cy - half);
                break;
            case SUD:
                p.addPoint(cx - half, y + size);
                p.addPoint(cx + half, y + size);
                p.addPoint(cx + half, cy);
                p.addPoint(cx - half, cy);
                break;
            // Any direction not matched above is drawn as the west band.
            default: // OUEST
                p.addPoint(x, cy - half);
                p.addPoint(x, cy + half);
                p.addPoint(cx, cy + half);
                p.addPoint(cx, cy - half);
                break;
        }
        return p;
    }

    private static void paintCloister(Graphics2D g, int cx, int cy, int size) {
        // For size 80: w = 27 and h = 20 after truncation, and the base is shifted 4 px below
        // centre. The roof apex sits 16 px above the base, with 3 px eaves on each side.
        int w = (int) (size * 0.34);
        int h = (int) (size * 0.26);
        int baseX = cx - w / 2;
        int baseY = cy - h / 2 + (int) (size * 0.06);
        g.setColor(Theme.CLOISTER_WALL);
        g.fillRect(baseX, baseY, w, h);
        g.setColor(Theme.CLOISTER_ROOF);
        Polygon roof = new Polygon();
        roof.addPoint(baseX - 3, baseY);
        roof.addPoint(cx, baseY - (int) (size * 0.20));
        roof.addPoint(baseX + w + 3, baseY);
        g.fillPolygon(roof);
        g.setColor(Theme.CITY_BORDER);
        g.drawRect(baseX, baseY, w, h);
        g.drawPolygon(roof);
    }

    /** Pion dessine sur la tuile, positionne selon la feature {@code onFeature}. */
    public static void paintMeeple(Graphics2D g2, int x, int y, int size, PlayerColor color, Feature onFeature) {
        Graphics2D g = (Graphics2D) g2.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // The anchor defaults to the cell centre. CLOITRE, null and any other feature keep that
        // centre.
        double ax = 0.5;
        double ay = 0.5;
        if (onFeature == Feature.CITE) { ax = 0.5; ay = 0.26; }
        else if (onFeature == Feature.ROUTE) { ax = 0.5; ay = 0.78; }
        else if (onFeature == Feature.PRE) { ax = 0.24; ay = 0.76; }
        else if (onFeature == Feature.CLOITRE) { ax = 0.5; ay = 0.5; }

        int mx = x + (int) (size * ax);
        int my = y + (int) (size * ay);
        // The radius scales with size but never drops below 7 px: size 80 gives 11, while size 35
        // gives 5, which is raised to 7.
        int r = Math.max(7, size / 7);
        Ellipse2D circle = new Ellipse2D.Double(mx - r, my - r, r * 2, r * 2);
        g.setColor(Theme.forPlayerColor(color));
        g.fill(circle);
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(1.4f));
        g.draw(circle);
        g.dispose();
    }
}
