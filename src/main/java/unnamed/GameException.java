package unnamed;

// Thrown to leave a match or the game from deep inside the loops
public final class GameException extends Exception
{
}
