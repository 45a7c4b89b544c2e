// Stands in for the Facebook sign-in SDK that FacebookAuthenticatorAction wraps: sign-in services are
// not rebuilt here, so every sign-in answers that Facebook sign-in is not available.
package com.talsatro.perfectgym

import io.reactivex.Single

class FacebookAuthenticator {

    fun signIn(): Single<String> = Single.error(UnsupportedOperationException("Facebook sign-in is not available"))
}
