package adconfig;

/**
 * A banner placement.
 */
public class PlatConfig extends AdzConfig {
}
