package com.views;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options type of the generated Glide API ({@link GlideRequests} applies it).
 *
 * <p>Written in the form Glide's annotation processor generates, which this build does not run.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
