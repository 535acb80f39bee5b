package lormerex.timibz.com.Utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal gutters for a grid: spacing around every cell, the outer edges included, with each
 * column getting the same width.
 */
public class ItemDecorationAlbumColumns extends RecyclerView.ItemDecoration {

    private int spacing;
    private int columns;

    public ItemDecorationAlbumColumns(int spacingPx, int columns) {
        this.spacing = spacingPx;
        this.columns = columns;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % columns;

        // Each column gives up the same total width: the left and right insets of a column add up
        // to spacing * (columns + 1) / columns.
        outRect.left = spacing - column * spacing / columns;
        outRect.right = (column + 1) * spacing / columns;
        if (position < columns) {
            outRect.top = spacing;
        }
        outRect.bottom = spacing;
    }
}
