package io.adn.sdk.internal.data.repository

import android.os.RemoteException
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener

import io.adn.sdk.internal.data.mapper.mapToInstallReferrerAttributionSource
import io.adn.sdk.internal.domain.model.ad.AttributionSource

import kotlinx.coroutines.CancellableContinuation

/**
 * Bridges the callback-based install referrer client to a suspending caller by resuming the given
 * continuation once.
 */
internal class InstallReferrerListener(
    private val referrerClient: InstallReferrerClient,
    private val cancellableContinuation: CancellableContinuation<AttributionSource>,
) : InstallReferrerStateListener {

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        when (responseCode) {
            InstallReferrerClient.InstallReferrerResponse.OK -> {
                // Read before ending the connection, since the referrer details come from the live
                // client; a service that died since setup yields Unknown, as a failed setup does.
                val attributionSource = try {
                    referrerClient.installReferrer.mapToInstallReferrerAttributionSource()
                } catch (e: RemoteException) {
                    AttributionSource.Unknown
                }

                cancellableContinuation.resumeWith(Result.success(attributionSource))
                // Connection is closed after resuming so the client is released on the success
                // path too.
                referrerClient.endConnection()
            }

            else -> {
                referrerClient.endConnection()

                // Any non-OK setup code yields Unknown as a success, never an exception, so
                // callers need not handle failure.
                cancellableContinuation.resumeWith(Result.success(AttributionSource.Unknown))
            }
        }
    }

    override fun onInstallReferrerServiceDisconnected() {
        // Guard avoids resuming twice when a disconnect arrives after setup already resumed the
        // continuation.
        if (cancellableContinuation.isActive) {
            // No reconnection attempt: fall back to an unknown attribution source
            cancellableContinuation.resumeWith(Result.success(AttributionSource.Unknown))
        }
    }
}
