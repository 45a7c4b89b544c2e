/*
 * Builds one PGAppModelImpl by wiring services from DI together with the saved settings held in
 * the data store from providePerfectGymDataStore. Unqualified names such as token and units
 * resolve against the innermost receiver first, so the data store is checked before DI.
 */
package com.talsatro.perfectgym

/**
 * Implementing the function type lets this object be passed wherever a no-argument factory of
 * PGAppModelImpl is expected. Each invoke call runs the constructor again and returns a new model.
 */
object PGAppModelImplProvider : () -> PGAppModelImpl {
    override fun invoke(): PGAppModelImpl {
        with(DI) {
            // The data store is obtained once per invoke, and all the settings arguments below are
            // read from that same instance.
            return with(providePerfectGymDataStore()) {
                PGAppModelImpl(
                        db = providePerfectGymDb(),
                        api = providePerfectGymApi(),
                        dataRepo = provideDataRepo(),
                        qrCodeUtils = providePerfectGymQrCodeUtils(),
                        commandExecutor = provideAppCommandExecutor(),
                        facebookAuthenticatorAction = FacebookAuthenticatorAction(provideFacebookAuthenticator()),
                        accessToken = token,
                        deviceTokenRegistrationId = deviceTokenRegistrationId,
                        selectedClubsFilter = selectedClubsFilter,
                        selectedClubsIds = selectedClubsIds,
                        selectedClubIdForShopping = selectedClubIdForShopping,
                        selectedClubIdForTrainers = selectedClubIdForTrainers,
                        selectedActivityTypes = selectedActivityTypes,
                        units = units
                )
            }
        }
    }
}
