// Stand-in for firebase-auth (a sign-in service, not served by any reachable registry): the
// result of a sign-in.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
