/*
 * A type with no members and no state.
 */
package unnamed;

public class ClanInfo {
}
