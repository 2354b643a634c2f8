/**
 * Plain data holder for a short origin, byte extents and pixel bytes.
 */
final class Frame
{
    short originX;
    short originY;
    byte sizeX;
    byte sizeY;
    byte[] pixels;
}
