package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.views.MGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * Hands Glide the app's {@link MGlideModule}; Glide looks this class up by name when it starts.
 *
 * <p>Written in the form Glide's annotation processor generates, which this build does not run.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final MGlideModule appGlideModule;

  public GeneratedAppGlideModuleImpl(Context context) {
    // The context is not used. One module is built per instance, and every call below forwards to
    // it.
    appGlideModule = new MGlideModule();
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide,
      @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @Override
  @NonNull
  public Set<Class<?>> getExcludedModuleClasses() {
    // No library modules are excluded.
    return Collections.emptySet();
  }

  @Override
  @NonNull
  GeneratedRequestManagerFactory getRequestManagerFactory() {
    // Glide then builds every request manager as a GlideRequests instead of a plain
    // RequestManager.
    return new GeneratedRequestManagerFactory();
  }
}
