/*
 * A type with no members, held by ItemTypes as an NPC's attachment.
 */
package unnamed;

public class Attachment {
}
