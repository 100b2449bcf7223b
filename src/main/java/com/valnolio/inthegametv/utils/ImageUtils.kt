/*
 * String entry points go through the environment to get a BiUrl, and every entry point returns
 * early on an empty one. Otherwise each passes a Glide builder to request, which attaches one
 * shared listener both to a webp request and to the original request it falls back to. Callers
 * learn the outcome only through the callbacks they pass in, and the suspend variant waits on
 * those same callbacks.
 */
package com.valnolio.inthegametv.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.network.ITGEnvironment
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Loads the overlay's images with Glide. A resource path is made absolute by the environment and
 * tried first as its webp variant, then as the original. An empty path counts as loaded.
 */
object ImageUtils {

    /**
     * A null url is passed on as an empty string.
     */
    fun loadImage(context: Context, url: String?, onSuccess: () -> Unit = {}, onError: () -> Unit = {}) =
        loadImage(context, LibraryModule.environment.prepareResourceBiUrl(url.orEmpty()), onSuccess, onError)

    fun loadImage(context: Context, url: ITGEnvironment.BiUrl, onSuccess: () -> Unit = {}, onError: () -> Unit = {}) {
        if (!url.isNotEmpty()) return onSuccess()
        // The application context keeps the preload off any view or activity lifecycle, and
        // preload fetches into Glide's cache without a target.
        request(Glide.with(context.applicationContext).asDrawable(), url, onSuccess, onError).preload()
    }

    fun loadImageDrawable(imageView: ImageView, url: String?, onSuccess: () -> Unit = {}, onError: () -> Unit = {}) {
        val biUrl = LibraryModule.environment.prepareResourceBiUrl(url.orEmpty())
        // With nothing to load, the view is cleared so that an earlier image does not stay
        // visible, and the caller still sees success.
        if (!biUrl.isNotEmpty()) {
            imageView.setImageDrawable(null)
            return onSuccess()
        }
        // Glide.with(imageView) ties the request to the view's lifecycle, and into replaces any
        // earlier request on the same view.
        request(Glide.with(imageView).asDrawable(), biUrl, onSuccess, onError)
            .transition(DrawableTransitionOptions.with(DrawableWhenNoCacheCrossFadeFactory()))
            .into(imageView)
    }

    fun loadImageAsBitmap(url: ITGEnvironment.BiUrl, context: Context, onReady: (Bitmap?) -> Unit) {
        if (!url.isNotEmpty()) return onReady(null)
        // There is no success callback here because a loaded bitmap reaches onReady through the
        // target; only a failure of the original request reports null.
        request(Glide.with(context.applicationContext).asBitmap(), url, {}, { onReady(null) })
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) = onReady(resource)
                // Nothing to release, since the bitmap is handed to onReady and the target keeps
                // no reference.
                override fun onLoadCleared(placeholder: Drawable?) {}
            })
    }

    /**
     * Returns once the image is loaded or has failed.
     */
    suspend fun loadBiImageSuspend(context: Context, url: String) = suspendCancellableCoroutine { continuation ->
        loadImage(context, url, { if (continuation.isActive) continuation.resume(Unit) }, { if (continuation.isActive) continuation.resume(Unit) })
    }

    private fun <T> request(
        builder: RequestBuilder<T>,
        url: ITGEnvironment.BiUrl,
        onSuccess: () -> Unit,
        onError: () -> Unit,
    ): RequestBuilder<T> {
        val listener = object : RequestListener<T> {
            // Called for the webp request and again for its fallback; the model tells the two
            // apart.
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>, isFirstResource: Boolean): Boolean {
                // the webp request fails over to the original: only the original's failure counts
                if (model == url.originalUrl) onError()
                // Returning false lets Glide go on to the error request and to the target as
                // usual.
                return false
            }

            override fun onResourceReady(resource: T & Any, model: Any, target: Target<T>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                onSuccess()
                // Returning false lets Glide deliver the resource to the target.
                return false
            }
        }
        // Cloned first, because load changes the builder it is called on, and the webp load below
        // would otherwise overwrite this fallback.
        val original = builder.clone().load(url.originalUrl).listener(listener)
        // Example: with webp a.webp and original a.png, a.webp is tried first; if it fails, a.png
        // loads, and only a failure of a.png calls onError. Without a webp url, the original alone
        // is requested.
        return url.webpUrl?.let { builder.load(it).listener(listener).error(original) } ?: original
    }
}
