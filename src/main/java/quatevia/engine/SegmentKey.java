package quatevia.engine;

import quatevia.model.Feature;
import quatevia.model.TilePos;

/**
 * Identifies a single feature segment on a single placed tile. Two tiles' adjacent edges
 * are joined into one {@link Feature} segment when they share a feature type, which the
 * union-find in the engine uses to find completed segments.
 */
final class SegmentKey {
    final TilePos pos;
    final Feature feature;

    SegmentKey(TilePos pos, Feature feature) {
        this.pos = pos;
        this.feature = feature;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SegmentKey)) {
            return false;
        }
        SegmentKey k = (SegmentKey) o;
        return pos.equals(k.pos) && feature == k.feature;
    }

    @Override
    public int hashCode() {
        return pos.hashCode() * 31 + feature.hashCode();
    }

    @Override
    public String toString() {
        return pos + ":" + feature;
    }
}
