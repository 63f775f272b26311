// Stand-in for the TT ad network SDK's dislike reason (FilterWord) of its public entry.
package com.bytedance.sdk.openadsdk;

import java.util.ArrayList;
import java.util.List;

public class FilterWord {
    private final String id;
    private final String name;
    private boolean isSelected;
    private final List<FilterWord> options = new ArrayList<>();

    public FilterWord(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    /**
     * Accepts an empty id or name, where the real FilterWord requires both to be non-empty.
     */
    public boolean isValid() {
        return id != null && name != null;
    }

    public boolean hasSecondOptions() {
        return !options.isEmpty();
    }

    public List<FilterWord> getOptions() {
        return options;
    }
}
