package com.talsatro.perfectgym

import io.reactivex.Single

class FacebookAuthenticatorAction(private val authenticator: FacebookAuthenticator) {

    /**
     * The access token of the Facebook sign-in.
     */
    fun signIn(): Single<String> = authenticator.signIn()
}
