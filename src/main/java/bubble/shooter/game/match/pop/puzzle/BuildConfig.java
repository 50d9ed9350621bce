package bubble.shooter.game.match.pop.puzzle;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "bubble.shooter.game.match.pop.puzzle";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.2201";
  public static final int VERSION_CODE = 22201;
}
