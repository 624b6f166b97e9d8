// Stand-in for Firebase Remote Config (not served here): nothing is fetched, and the app sets
// no defaults, so every key has no value and getString gives "" (the SDK's value for a key
// without one).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public String getString(String key) {
        return "";
    }
}
