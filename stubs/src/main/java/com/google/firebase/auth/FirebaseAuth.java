// Stand-in for firebase-auth (a sign-in service, not served by any reachable registry): anonymous
// sign-in on the phone itself. The first sign-in makes a user with a random uid, which stays the
// current user for the life of the process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** null until a sign-in. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs in (once; later calls return the same user) and tells the listeners of a new user. */
    public Task<AuthResult> signInAnonymously() {
        boolean signedIn = false;
        synchronized (this) {
            if (currentUser == null) {
                currentUser = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""));
                signedIn = true;
            }
        }
        if (signedIn) {
            for (AuthStateListener listener : listeners) {
                listener.onAuthStateChanged(this);
            }
        }
        final FirebaseUser user = currentUser;
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }
}
