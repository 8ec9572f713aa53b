// Stand-in for the Batch push SDK's com.batch.android.Batch (not served by Maven Central; a push service is not
// rebuilt): it keeps in this process the user attributes and identifier saved through User.editor(), the events
// given to User.trackEvent, and the messaging "do not disturb" flag; it sends nothing and takes the activity
// lifecycle calls without acting on them. The getters let tests read what the app gave it.
package com.batch.android;

import android.app.Activity;
import android.content.Intent;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Batch {

    private Batch() {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static final class User {

        private static final Map<String, Object> attributes = new HashMap<>();
        private static final List<Map.Entry<String, String>> events = new ArrayList<>();
        private static String identifier;

        private User() {
        }

        /**
         * An editor whose changes apply when save() is called.
         */
        public static BatchUserDataEditor editor() {
            return new BatchUserDataEditor();
        }

        public static synchronized void trackEvent(String event, String label) {
            events.add(new AbstractMap.SimpleImmutableEntry<>(event, label));
        }

        public static synchronized Map<String, Object> getAttributes() {
            return new HashMap<>(attributes);
        }

        public static synchronized String getIdentifier() {
            return identifier;
        }

        /**
         * The tracked events in order, each as (event, label).
         */
        public static synchronized List<Map.Entry<String, String>> getTrackedEvents() {
            return new ArrayList<>(events);
        }

        static synchronized void apply(Map<String, Object> changed, boolean identifierChanged, String newIdentifier) {
            for (Map.Entry<String, Object> entry : changed.entrySet()) {
                if (entry.getValue() == null) {
                    attributes.remove(entry.getKey());
                } else {
                    attributes.put(entry.getKey(), entry.getValue());
                }
            }
            if (identifierChanged) {
                identifier = newIdentifier;
            }
        }
    }

    public static final class Messaging {

        private static volatile boolean doNotDisturb;

        private Messaging() {
        }

        public static void setDoNotDisturbEnabled(boolean enabled) {
            doNotDisturb = enabled;
        }

        public static boolean isDoNotDisturbEnabled() {
            return doNotDisturb;
        }
    }
}
