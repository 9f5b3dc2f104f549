/*
 * Stand-in for the SwipeRevealLayout library's com.chauthai.swipereveallayout.ViewBinderHelper:
 * keeps, per item id, whether a list row's SwipeRevealLayout is open and whether it is locked, so
 * that a recycled layout shows the state of the item it is bound to.
 */
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {

    private final Set<String> openIds = new HashSet<>();
    private final Set<String> lockedIds = new HashSet<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private final Map<SwipeRevealLayout, String> ids = new HashMap<>();

    /**
     * Shows the state kept for id on layout, which now stands for that id alone.
     */
    public void bind(SwipeRevealLayout layout, String id) {
        String oldId = ids.remove(layout);
        if (oldId != null) {
            layouts.remove(oldId);
        }
        SwipeRevealLayout oldLayout = layouts.put(id, layout);
        if (oldLayout != null) {
            ids.remove(oldLayout);
        }
        ids.put(layout, id);
        layout.setOnStateChangeListener(new SwipeRevealLayout.OnStateChangeListener() {
            @Override
            public void onStateChanged(SwipeRevealLayout changed, boolean opened) {
                String changedId = ids.get(changed);
                if (changedId != null) {
                    if (opened) {
                        openIds.add(changedId);
                    } else {
                        openIds.remove(changedId);
                    }
                }
            }
        });
        layout.setLockDrag(lockedIds.contains(id));
        if (openIds.contains(id)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
    }

    public void lockSwipe(String... idsToLock) {
        setLocked(true, idsToLock);
    }

    public void unlockSwipe(String... idsToUnlock) {
        setLocked(false, idsToUnlock);
    }

    private void setLocked(boolean lock, String... idsToChange) {
        for (String id : idsToChange) {
            if (lock) {
                lockedIds.add(id);
            } else {
                lockedIds.remove(id);
            }
            SwipeRevealLayout layout = layouts.get(id);
            if (layout != null) {
                layout.setLockDrag(lock);
            }
        }
    }

    public void closeLayout(String id) {
        openIds.remove(id);
        SwipeRevealLayout layout = layouts.get(id);
        if (layout != null) {
            layout.close(true);
        }
    }
}
