/*
 * Supplies a Glide transformation that returns every resource unchanged, shared through one
 * instance.
 */
package app.resource;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Transformation;

import java.security.MessageDigest;

/** A transformation that leaves resources unchanged. */
public final class IdentityTransformation implements Transformation {
  /**
   * Declared as Transformation but always holds an IdentityTransformation, so the cast in
   * getInstance succeeds.
   */
  public static final Transformation INSTANCE = new IdentityTransformation();

  public static IdentityTransformation getInstance() {
    return (IdentityTransformation) INSTANCE;
  }

  /** Do nothing. */
  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    // Do nothing.
  }

  /**
   * Returns the same resource object, ignoring the context and the requested width and height.
   */
  @Override
  public Resource transform(
      Context context, Resource resource, int outWidth, int outHeight) {
    return resource;
  }
}
