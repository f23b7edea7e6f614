package unnamed;

/** Holds the one game. */
public final class GameHolder {
    public static GameHolder instance;
    public Game game = new Game();
}
