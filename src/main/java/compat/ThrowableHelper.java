/*
 * Sends addSuppressed to the platform Throwable.addSuppressed when the detected SDK level is 19 or
 * higher, and otherwise to the inherited ThrowableSuppressor version. The SDK level is read once,
 * when the nested holder class is first used, and then kept in a static field.
 */
package compat;

import app.suppress.ThrowableSuppressor;

public abstract class ThrowableHelper extends ThrowableSuppressor {
  private final boolean isSdkAtLeast(int sdk) {
    Integer sdkVersion = SdkVersion.sdkInt;
    // A null level counts as new enough, so a plain JVM without android.os.Build takes the
    // platform path.
    return sdkVersion == null || sdkVersion >= sdk;
  }

  @Override
  public void addSuppressed(Throwable throwable, Throwable exception) {
    if (isSdkAtLeast(19))
      throwable.addSuppressed(exception);
    else
      super.addSuppressed(throwable, exception);
  }

  private static final class SdkVersion {
    public static final SdkVersion INSTANCE;
    public static final Integer sdkInt;

    // Reads Build.VERSION.SDK_INT by reflection; stays null when unavailable or not positive.
    static {
      Integer result = null;
      SdkVersion instance = new SdkVersion();
      INSTANCE = instance;

      Integer value;
      try {
        Object field = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
        value = field instanceof Integer ? (Integer) field : null;
      } catch (Throwable e) {
        value = null;
      }

      if (value != null) {
        int version = value.intValue();
        if (version > 0)
          result = value;
      }

      sdkInt = result;
    }
  }
}
