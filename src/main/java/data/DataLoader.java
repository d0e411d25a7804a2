package data;

/**
 * Reads the app's bundled data (assets) for the city.
 */
public class DataLoader {
}
