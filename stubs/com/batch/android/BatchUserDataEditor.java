// Stand-in for the Batch push SDK's com.batch.android.BatchUserDataEditor (not served by Maven Central): collects
// attribute and identifier changes and hands them to the Batch stand-in on save(). A null value removes the attribute.
package com.batch.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class BatchUserDataEditor {

    private final Map<String, Object> changed = new LinkedHashMap<>();
    private boolean identifierChanged;
    private String identifier;

    BatchUserDataEditor() {
    }

    public BatchUserDataEditor setAttribute(String key, boolean value) {
        changed.put(key, value);
        return this;
    }

    public BatchUserDataEditor setAttribute(String key, String value) {
        changed.put(key, value);
        return this;
    }

    public BatchUserDataEditor setIdentifier(String identifier) {
        this.identifierChanged = true;
        this.identifier = identifier;
        return this;
    }

    public void save() {
        Batch.User.apply(changed, identifierChanged, identifier);
        changed.clear();
        identifierChanged = false;
    }
}
