/*
 * Adds no members of its own; implementing it means implementing BoardListener.
 */
package unnamed;

public interface GameListener extends BoardListener {
}
