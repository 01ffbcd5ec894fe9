package nl.welmemex.tcommtelematics.installer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "nl.workspace.tcommtelematics.installer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "installer";
  public static final int VERSION_CODE = 25;
  public static final String VERSION_NAME = "1.3.0";
  public static final boolean INSTALLER = true;
  public static final boolean PLANNER = false;
}
