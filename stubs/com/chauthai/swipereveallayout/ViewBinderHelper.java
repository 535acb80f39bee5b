// Stand-in for SwipeRevealLayout's ViewBinderHelper (com.chauthai.swipereveallayout): remembers which row ids are
// open across view recycling and, with setOpenOnlyOne(true), closes the other rows when one opens.
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps its open ids in memory only; unlike the real ViewBinderHelper, this stub has no saveStates
 * or restoreStates and no swipe locking.
 */
public class ViewBinderHelper {

    private final Map<String, SwipeRevealLayout> layoutsById = new HashMap<>();
    private final Set<String> openIds = new HashSet<>();
    private boolean openOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    public void bind(SwipeRevealLayout layout, String id) {
        layoutsById.values().remove(layout);
        layoutsById.put(id, layout);
        layout.setOnStateChangeListener(null);
        if (openIds.contains(id)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
        layout.setOnStateChangeListener((changed, opened) -> {
            if (!opened) {
                openIds.remove(id);
                return;
            }
            if (openOnlyOne) {
                openIds.clear();
                for (Map.Entry<String, SwipeRevealLayout> entry : layoutsById.entrySet()) {
                    if (!entry.getKey().equals(id) && entry.getValue().isOpened()) {
                        entry.getValue().close(true);
                    }
                }
            }
            openIds.add(id);
        });
    }
}
