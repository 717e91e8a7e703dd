package au.com.ci.zerorisk.tracker;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "au.com.ci.zerorisk.tracker";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2503;
  public static final String VERSION_NAME = "2.5.3";
}
