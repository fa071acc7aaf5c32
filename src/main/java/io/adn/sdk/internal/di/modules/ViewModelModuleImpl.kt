/*
 * Builds the view models for fullscreen and native ads, combining SDK-wide pieces from
 * SdkInjector.sdkModule with per-ad objects and passing the caller's DiagnosticReporter into every
 * tracker, scene delegate and measurement controller it creates. A fullscreen ad gets one scene
 * view model per scene: each scene has its own state flow, state updater and close-metrics
 * collector, while one assets-preparation use case is shared across all scenes of the ad. A native
 * ad gets a media view model chosen by the runtime type of its main media, or none at all.
 * External links in both kinds of ad go through a navigator built around the given activity.
 */
package io.adn.sdk.internal.di.modules

import android.app.Activity

import io.adn.sdk.internal.data.repository.SceneCloseMetricsCollector
import io.adn.sdk.internal.data.service.ExternalLinkNavigatorImpl
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.creativeAnalyticsType
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.usecase.PrepareFullscreenSceneAssetsUseCase
import io.adn.sdk.internal.thirdparty.omsdk.NativeDisplayAdMeasurementController
import io.adn.sdk.internal.thirdparty.omsdk.VideoAdMeasurementController
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementConfiguration
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource
import io.adn.sdk.internal.thirdparty.omsdk.omid.OmidNativeSessionProvider
import io.adn.sdk.internal.thirdparty.omsdk.omid.OmidVideoSessionProvider
import io.adn.sdk.internal.ui.fullscreen.mapper.mapToFullscreenHtmlSceneUiState
import io.adn.sdk.internal.ui.fullscreen.mapper.mapToFullscreenImageSceneUiState
import io.adn.sdk.internal.ui.fullscreen.mapper.mapToFullscreenVideoSceneUiState
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenAdViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenHtmlSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenImageSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenSceneViewModelImpl
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenVideoSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.stateupdaters.FullscreenHtmlSceneStateUpdater
import io.adn.sdk.internal.ui.fullscreen.viewmodel.stateupdaters.FullscreenImageSceneStateUpdater
import io.adn.sdk.internal.ui.fullscreen.viewmodel.stateupdaters.FullscreenVideoSceneStateUpdater
import io.adn.sdk.internal.ui.nativead.NativeAdViewModel
import io.adn.sdk.internal.ui.nativead.NativeImageMediaViewModel
import io.adn.sdk.internal.ui.nativead.NativeMediaViewModel
import io.adn.sdk.internal.ui.nativead.NativeVideoMediaViewModel
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Implementation of [ViewModelModule] that provides view models.
 */
internal class ViewModelModuleImpl : ViewModelModule {

    /**
     * All scenes of one ad share this ad's reporter and a single
     * PrepareFullscreenSceneAssetsUseCase, while the ad-level tracker and navigator are built once
     * for the ad.
     */
    override fun fullscreenAdViewModel(
        activity: Activity,
        ad: FullscreenAdEntity,
        diagnosticReporter: DiagnosticReporter,
    ): FullscreenAdViewModel {
        val sdkModule = SdkInjector.sdkModule
        // Created once rather than per scene, so every scene view model and its delegate prepare
        // assets through the same use case instance backed by sdkModule.fullscreenSceneLoader.
        val prepareFullscreenSceneAssetsUseCase = PrepareFullscreenSceneAssetsUseCase(
            fullscreenSceneLoader = sdkModule.fullscreenSceneLoader,
        )
        // The tracker is obtained from the SDK module bound to the caller's reporter, so tracking
        // reports land in the same reporter as the view model's own reports.
        val adTracker = sdkModule.createFullscreenAdTracker(
            diagnosticReporter = diagnosticReporter,
        )

        return FullscreenAdViewModel(
            ad = ad,
            sceneViewModels = createFullscreenSceneViewModels(
                scenes = ad.scenes,
                prepareAssetsUseCase = prepareFullscreenSceneAssetsUseCase,
                diagnosticReporter = diagnosticReporter,
            ),
            linkNavigator = ExternalLinkNavigatorImpl(activity),
            diagnosticReporter = diagnosticReporter,
            adTracker = adTracker,
        )
    }

    /**
     * The optional in-app browser launcher is passed through unchanged; the same activity is given
     * both to the view model and to a new ExternalLinkNavigatorImpl.
     */
    override fun nativeAdViewModel(
        activity: Activity,
        ad: NativeAdEntity,
        inAppBrowserLauncher: AdnInAppBrowserLauncher?,
        diagnosticReporter: DiagnosticReporter,
    ): NativeAdViewModel {
        val sdkModule = SdkInjector.sdkModule
        // The native tracker is bound to the caller's reporter in the same way as the fullscreen
        // tracker.
        val adTracker = sdkModule.createNativeAdTracker(
            diagnosticReporter = diagnosticReporter,
        )

        // mediaViewModel may be null when the ad has no main media or its media is neither video
        // nor image, so NativeAdViewModel has to accept a missing media view model.
        return NativeAdViewModel(
            activity = activity,
            nativeAd = ad,
            mediaViewModel = createNativeAdMediaViewModel(
                ad.mainMedia,
                ad.adMeasurementVerificationResources,
                diagnosticReporter,
            ),
            adTracker = adTracker,
            externalLinkNavigator = ExternalLinkNavigatorImpl(activity),
            inAppBrowserLauncher = inAppBrowserLauncher,
            diagnosticReporter = diagnosticReporter,
        )
    }

    /**
     * Scenes map one-to-one and keep their order, so element i of the result belongs to scenes[i],
     * and an ad with no scenes gets an empty list.
     */
    private fun createFullscreenSceneViewModels(
        scenes: List<FullscreenAdScene>,
        prepareAssetsUseCase: PrepareFullscreenSceneAssetsUseCase,
        diagnosticReporter: DiagnosticReporter,
    ): List<FullscreenSceneViewModel> {
        val sdkModule = SdkInjector.sdkModule
        // The close delay for metrics is taken from scene.config.closeConfig.delay (seconds), so
        // the collector knows each scene's own delay.
        return scenes.map { scene ->
            val metricsCollector = SceneCloseMetricsCollector(
                sceneId = scene.id,
                creativeType = scene.creativeAnalyticsType(),
                closeDelayMs = scene.config.closeConfig.delay * 1000,
            )
            // This when is the map's result expression, so the compiler requires it to cover every
            // FullscreenAdScene subtype, and adding a scene type means adding a branch here.
            when (scene) {
                is FullscreenAdScene.Html -> {
                    // The same MutableStateFlow goes to the state updater and to the scene view
                    // model, so values the updater writes through the delegate are exactly what
                    // the view model exposes, starting from the state mapped from the scene.
                    val stateFlow = MutableStateFlow(value = mapToFullscreenHtmlSceneUiState(scene))
                    val stateUpdater = FullscreenHtmlSceneStateUpdater(sceneUiState = stateFlow)
                    // Besides the delegate, the HTML view model also receives the scene and the
                    // shared assets use case directly.
                    FullscreenHtmlSceneViewModel(
                        htmlScene = scene,
                        prepareAssetsUseCase = prepareAssetsUseCase,
                        delegate = FullscreenSceneViewModelImpl(
                            scene = scene,
                            prepareAssetsUseCase = prepareAssetsUseCase,
                            diagnosticReporter = diagnosticReporter,
                            stateUpdater = stateUpdater,
                            sceneCloseMetricsCollector = metricsCollector,
                        ),
                        sceneUiState = stateFlow,
                    )
                }

                is FullscreenAdScene.Image -> {
                    // The image state flow is seeded from the scene in the same way, and the
                    // updater is created inline because only the delegate holds it.
                    val stateFlow = MutableStateFlow(value = mapToFullscreenImageSceneUiState(scene))
                    // The image view model is given only the delegate and the state flow, so
                    // anything it needs from the scene has to come through them.
                    FullscreenImageSceneViewModel(
                        delegate = FullscreenSceneViewModelImpl(
                            scene = scene,
                            prepareAssetsUseCase = prepareAssetsUseCase,
                            diagnosticReporter = diagnosticReporter,
                            stateUpdater = FullscreenImageSceneStateUpdater(sceneUiState = stateFlow),
                            sceneCloseMetricsCollector = metricsCollector,
                        ),
                        sceneUiState = stateFlow,
                    )
                }

                is FullscreenAdScene.Video -> {
                    // The video branch wires its state flow the same way as the HTML branch,
                    // sharing one flow between the updater and the view model.
                    val stateFlow = MutableStateFlow(value = mapToFullscreenVideoSceneUiState(scene))
                    val stateUpdater = FullscreenVideoSceneStateUpdater(sceneUiState = stateFlow)
                    // Each video scene gets its own tracker, created from that scene's URL and
                    // tracking data together with the ad's reporter.
                    val videoTracker = sdkModule.createAdVideoTracker(scene.url, scene.tracking, diagnosticReporter)
                    // The video view model receives the SDK's streaming player factory, so players
                    // are created by the view model rather than here.
                    FullscreenVideoSceneViewModel(
                        videoScene = scene,
                        streamingVideoPlayerFactory = sdkModule.streamingVideoPlayerFactory,
                        videoTracker = videoTracker,
                        delegate = FullscreenSceneViewModelImpl(
                            scene = scene,
                            prepareAssetsUseCase = prepareAssetsUseCase,
                            diagnosticReporter = diagnosticReporter,
                            stateUpdater = stateUpdater,
                            sceneCloseMetricsCollector = metricsCollector,
                        ),
                        sceneUiState = stateFlow,
                    )
                }
            }
        }
    }

    /**
     * Picks the media view model by the runtime type of the asset and passes the ad's verification
     * resources to whichever measurement controller it builds.
     */
    private fun createNativeAdMediaViewModel(
        asset: NativeAdAsset.Media?,
        adMeasurementResources: List<AdMeasurementVerificationResource>,
        diagnosticReporter: DiagnosticReporter,
    ): NativeMediaViewModel? {
        val sdkModule = SdkInjector.sdkModule
        return when (asset) {
            is NativeAdAsset.Media.Video -> {
                // Video media gets its own video tracker, created from the asset's URL and
                // tracking data, and a video measurement controller whose session provider reads
                // from storageRepository with a fixed configuration.
                NativeVideoMediaViewModel(
                    asset = asset,
                    streamingVideoPlayerFactory = sdkModule.streamingVideoPlayerFactory,
                    videoTracker = sdkModule.createAdVideoTracker(asset.url, asset.tracking, diagnosticReporter),
                    adMeasurementController = VideoAdMeasurementController(
                        sessionProvider = OmidVideoSessionProvider(
                            storageRepository = sdkModule.storageRepository,
                            config = AdMeasurementConfiguration(false, 0f),
                        ),
                        adMeasurementVerificationResources = adMeasurementResources,
                        diagnosticReporter = diagnosticReporter,
                    ),
                    diagnosticReporter = diagnosticReporter,
                )
            }

            is NativeAdAsset.Media.Image -> {
                // Image media uses a native display measurement controller whose session provider
                // takes only storageRepository and no configuration.
                NativeImageMediaViewModel(
                    imageAsset = asset,
                    omController = NativeDisplayAdMeasurementController(
                        sessionProvider = OmidNativeSessionProvider(
                            storageRepository = sdkModule.storageRepository,
                        ),
                        adMeasurementVerificationResources = adMeasurementResources,
                        diagnosticReporter = diagnosticReporter,
                    ),
                    diagnosticReporter = diagnosticReporter,
                )
            }

            else -> null
        }
    }
}
