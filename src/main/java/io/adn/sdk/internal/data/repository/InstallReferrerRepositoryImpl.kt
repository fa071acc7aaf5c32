/*
 * Asks the install referrer service for the attribution source, suspending until a listener
 * resumes the coroutine. Each call builds a new client, and InstallReferrerListener receives both
 * the client and the continuation, so the result and its resumption come from it.
 */
package io.adn.sdk.internal.data.repository

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import io.adn.sdk.internal.domain.model.ad.AttributionSource
import io.adn.sdk.internal.domain.repository.InstallReferrerRepository
import kotlinx.coroutines.suspendCancellableCoroutine

internal class InstallReferrerRepositoryImpl(
    private val context: Context,
) : InstallReferrerRepository {
    override suspend fun getAttributionSource(): AttributionSource =
        suspendCancellableCoroutine { continuation ->
            val referrerClient = InstallReferrerClient.newBuilder(context).build()
            referrerClient.startConnection(InstallReferrerListener(referrerClient, continuation))
        }
}
