package danmu.xaxige.com;

public final class BuildConfig {
  public static final String APPLICATION_ID = "danmu.xaxige.com";
  public static final String BUILD_TYPE = "release";
  public static final String OAK = "YOUR_OAK_HERE";
  public static final String UTSVersion = "38363533354337";
  public static final int VERSION_CODE = 103;
  public static final String VERSION_NAME = "1.0.3";
  public static final boolean DEBUG = false;
}
