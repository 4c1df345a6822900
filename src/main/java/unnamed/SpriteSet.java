package unnamed;

/**
 * The frames of one body part; 18 of them, picked by GameChar.partOffsets.
 */
public class SpriteSet extends AnimData {
}
